package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.requestpatrol.model.PetInfo;

/**
 * One pet of a patrol request on the detail page.
 */
public class PetRowView {

    private final InfoRowBuilder row;
    private final TextView petName;
    private PetInfo data;

    private PetRowView(LayoutInflater inflater) {
        row = new InfoRowBuilder(inflater.getContext());
        petName = row.addLine("Type of pet");
    }

    public static PetRowView create(LayoutInflater inflater) {
        return new PetRowView(inflater);
    }

    public void setData(PetInfo data) {
        this.data = data;
    }

    /**
     * index is zero-based; the heading counts from 1.
     */
    public void updateUI(int index) {
        try {
            row.setHeading("Pet " + (index + 1));
            if (data != null) {
                petName.setText(InfoRowBuilder.valueOrDash(data.getPetName()));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public void markAsLast() {
        row.hideDivider();
    }

    public View getView() {
        return row.getView();
    }
}
