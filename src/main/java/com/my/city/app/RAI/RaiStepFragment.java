package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;

/**
 * Base of the report steps that collect details before the location step (vehicle, commended
 * officer, crime people): reads the report's category and subcategories from arguments RAI_CAT
 * and RAI_SUB_CAT and passes them on to the next step.
 */
public abstract class RaiStepFragment extends Fragment implements View.OnClickListener {

    protected RaiCategory raiCategory;
    protected ArrayList<RaiSubcategory> raiSubcategories;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments throw here and are only logged. The category and subcategories then
        // stay null and are passed on as null.
        try {
            raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
            raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Arguments for the next step, holding the report's category and subcategories.
     */
    protected Bundle nextStepArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("RAI_CAT", raiCategory);
        // Each step passes these on unchanged, so every step in the chain carries the same
        // category and subcategories.
        bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);
        return bundle;
    }

    protected void openLocationStep() {
        Constants.goto_Location = true;
        Bundle bundle = nextStepArguments();
        // The location step receives "from" = "PAGE_FOR_SUBMIT_RAI".
        bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
        openStep(new RaiLocation_Fr(), bundle);
    }

    /**
     * Replaces this step with fragment; Back returns here.
     */
    protected void openStep(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // The entry is named after this class. Back pops to this step, which rebuilds its view and
        // refills it from what was saved.
        ft.addToBackStack(getClass().getName());
        ft.commit();
    }

    protected static String text(EditText editText) {
        // Trimming makes input that is only spaces count as empty in every length check.
        return editText.getText().toString().trim();
    }
}
