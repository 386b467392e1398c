/*
 * Builds the vehicle step of an overnight parking request as a list of seven FormData rows drawn
 * by RAI_FormDataAdapter and prefilled from the answers already kept in AppPreference.
 * onCreateView reads the dropdown lists from the content database and the saved answers. The order
 * in which it adds the rows fixes the positions that value() reads in onClick. onClick checks the
 * required rows, saves each answer together with its position in the matching dropdown list, then
 * replaces the content frame with OnpLocation_Fr on the back stack.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_FormDataAdapter;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.US_State;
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
 * Vehicle step of an overnight parking request: date of the request, plate number and state, make, model, colour
 * and VIN, the makes, models, colours and states coming from the content database. Next keeps the answers with
 * AppPreference.saveONPFormData for OnpAddNotes_Fr and goes on to OnpLocation_Fr.
 */
public class OnpForm_Fr extends BaseFragment implements View.OnClickListener {

    /**
     * Row order is date, plate, plate state, make, model, colour, VIN; value(int) and the indexes
     * in onClick depend on these positions.
     */
    private final List<FormData> fields = new ArrayList<>();
    /**
     * Kept from onCreateView so onClick can turn each chosen text back into its index in the same
     * list.
     */
    private String[] makes, models, colors, states;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rai_submit_formdetail, container, false);
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        makes = parser.get_MakeList();
        models = parser.get_ModelList();
        colors = parser.get_ColorList();
        List<String> stateList = new ArrayList<>();
        for (US_State state : parser.get_USStateList(DBParser.getUSStates)) {
            stateList.add(state.getState_short());
        }
        states = stateList.toArray(new String[0]);

        // The slots read below line up with the argument positions passed to saveONPFormData in
        // onClick: 0 date, 1 plate, 3 make, 5 model, 7 colour, 9 state, 10 VIN.
        String[] saved = AppPreference.getInstance(getActivity()).getONPFormData();
        fields.clear();
        fields.add(field(6, "Date of request", saved[0], null));
        fields.add(field(2, "Plate number", saved[1], null));
        fields.add(field(4, "Plate state", saved[9], states));
        fields.add(field(4, "Make", saved[3], makes));
        fields.add(field(4, "Model", saved[5], models));
        fields.add(field(4, "Color", saved[7], colors));
        fields.add(field(2, "VIN", saved[10], null));
        // Only the date and plate rows are required; field() first marks every row "0".
        fields.get(0).setIsInputRequired("1");
        fields.get(1).setIsInputRequired("1");

        ListView listView = v.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setAdapter(new RAI_FormDataAdapter(getActivity(), fields));
        v.findViewById(R.id.rai_nextBt).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On the way back to the ONP home after a submit this step is passed through, as OnpLocation_Fr is.
        if (Constants.goto_OnpMyReport || Constants.goto_OnpHome) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Rows with options or of type 6 get the "Select" placeholder, others "Enter " plus the
     * lower-cased caption, e.g. "Enter plate number". A null saved value becomes an empty string,
     * so the row starts as empty text.
     */
    private static FormData field(int type, String caption, String value, String[] options) {
        FormData formData = new FormData();
        formData.setType(type);
        formData.setCaption(caption);
        formData.setPlaceholder(options != null || type == 6 ? "Select" : "Enter " + caption.toLowerCase());
        formData.setIsInputRequired("0");
        if (options != null) {
            formData.setDropdownOptions(new JSONArray(Arrays.asList(options)));
        }
        formData.setCaptionvalue(value == null ? "" : value);
        return formData;
    }

    @Override
    public void onClick(View v) {
        Functions.hideKeyboard(getActivity(), v);
        for (FormData field : fields) {
            // Whitespace-only answers count as empty, and the first missing required row stops the
            // step with a toast.
            if (field.isInputRequired() && field.getCaptionvalue().trim().length() == 0) {
                showToast(field.getCaption() + " " + getString(R.string.is_required_field));
                return;
            }
        }
        String make = value(3), model = value(4), color = value(5), state = value(2);
        // indexOf gives -1 for a text not in its list, e.g. an empty colour, and that -1 is saved
        // with it.
        AppPreference.getInstance(getActivity()).saveONPFormData(value(0), value(1),
                Arrays.asList(makes).indexOf(make), make, Arrays.asList(models).indexOf(model), model,
                Arrays.asList(colors).indexOf(color), color, Arrays.asList(states).indexOf(state), state, value(6));
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new OnpLocation_Fr())
                .addToBackStack(getClass().getName())
                .commit();
    }

    private String value(int field) {
        return fields.get(field).getCaptionvalue().trim();
    }
}
