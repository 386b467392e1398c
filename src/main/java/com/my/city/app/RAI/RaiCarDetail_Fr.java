/*
 * Builds four FormData rows, a plate field and three pick lists filled from the trimmed make,
 * model and colour lists of the content database, and hands them to RAI_FormDataAdapter. onClick
 * reads the answers back from the same FormData objects given to the adapter, so the list and its
 * row order are shared between the two. Only the plate is required. Each pick is stored together
 * with its index in its list, under the vehicle slot given by Constants.vehicalIndex.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_FormDataAdapter;
import com.my.city.app.beans.FormData;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vehicle step of a report (abandoned vehicle, or a form report with a car): plate number, and
 * make, model and colour picked from the content database's car lists. The answers are saved as
 * vehicle Constants.vehicalIndex for the submit step; Next goes on to the location step.
 * Arguments: RAI_CAT, RAI_SUB_CAT.
 */
public class RaiCarDetail_Fr extends RaiStepFragment {

    /**
     * Row order is fixed: onClick reads index 0 as plate, 1 as make, 2 as model and 3 as colour.
     */
    private final List<FormData> fields = new ArrayList<>();
    /**
     * These are the same arrays shown as dropdown options, so the indexOf lookups in onClick find
     * a picked value at the index it had in the list.
     */
    private String[] makes, models, colors;
    private View nextBt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rai_submit_formdetail, container, false);
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // trimAll drops null and blank entries and trims the rest before the lists are used for
        // options and for index lookup alike.
        makes = trimAll(parser.get_MakeList());
        models = trimAll(parser.get_ModelList());
        colors = trimAll(parser.get_ColorList());

        // Slots 0, 2, 4 and 6 are read as the plate, make, model and colour text, the same places
        // those values take in the argument list of saveVehicleData in onClick.
        String[] saved = AppPreference.getInstance(getActivity()).getRAIVehicleData(Constants.vehicalIndex);
        // The view is rebuilt when the user comes Back from the location step while this fragment
        // and its list survive; without clearing, the four rows would be added twice.
        fields.clear();
        fields.add(field(2, 1, "Plate Number", "Enter plate number", null, saved[0]));
        fields.add(field(4, 2, "Make", "Select make", makes, saved[2]));
        fields.add(field(4, 3, "Model", "Select model", models, saved[4]));
        fields.add(field(4, 4, "Color", "Select color", colors, saved[6]));

        ListView listView = v.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setAdapter(new RAI_FormDataAdapter(getActivity(), fields));
        nextBt = v.findViewById(R.id.rai_nextBt);
        nextBt.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // In single-menu mode the drawer is locked and its toggle hidden; any exception, such
            // as a host that is not MainActivity, is only logged.
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Only sortOrder 1, the plate, is marked required ("1"). Options become a JSONArray when
     * given, and a null value becomes "" so later trim and indexOf calls never see null.
     */
    private static FormData field(int type, int sortOrder, String caption, String placeholder, String[] options, String value) {
        FormData formData = new FormData();
        formData.setType(type);
        formData.setSort_order(sortOrder);
        formData.setCaption(caption);
        formData.setPlaceholder(placeholder);
        formData.setIsInputRequired(sortOrder == 1 ? "1" : "0");
        if (options != null) {
            formData.setDropdownOptions(new JSONArray(Arrays.asList(options)));
        }
        formData.setCaptionvalue(value == null ? "" : value);
        return formData;
    }

    /**
     * Returns a new array of the trimmed, non-blank entries in their original order, or an empty
     * array for null input; e.g. {" Red ", "", null, "Blue"} gives {"Red", "Blue"}.
     */
    private static String[] trimAll(String[] values) {
        List<String> result = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value != null && value.trim().length() > 0) {
                    result.add(value.trim());
                }
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    public void onClick(View v) {
        if (v != nextBt) {
            return;
        }
        Functions.hideKeyboard(getActivity(), v);
        // The plate is trimmed and must not be empty; make, model and colour may be left empty.
        String plate = fields.get(0).getCaptionvalue().trim();
        if (plate.length() == 0) {
            Functions.showToast(getActivity(), fields.get(0).getCaption() + " " + getString(R.string.is_required_field));
            return;
        }
        String make = fields.get(1).getCaptionvalue();
        String model = fields.get(2).getCaptionvalue();
        String color = fields.get(3).getCaptionvalue();
        // indexOf gives -1 for a value not in its list, e.g. an empty make gives index -1 with
        // make "".
        AppPreference.getInstance(getActivity()).saveVehicleData(Constants.vehicalIndex, plate,
                Arrays.asList(makes).indexOf(make), make,
                Arrays.asList(models).indexOf(model), model,
                Arrays.asList(colors).indexOf(color), color);
        openLocationStep();
    }
}
