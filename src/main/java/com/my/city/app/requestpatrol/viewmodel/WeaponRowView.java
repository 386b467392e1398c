package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.requestpatrol.model.Weapon;

/**
 * One weapon of a patrol request on the detail page: make, type, model and serial number.
 */
public class WeaponRowView {

    private final InfoRowBuilder row;
    private final TextView make, type, model, serial;
    private Weapon data;

    private WeaponRowView(LayoutInflater inflater) {
        row = new InfoRowBuilder(inflater.getContext());
        make = row.addLine("Make");
        type = row.addLine("Type");
        model = row.addLine("Model");
        serial = row.addLine("Serial number");
    }

    public static WeaponRowView create(LayoutInflater inflater) {
        return new WeaponRowView(inflater);
    }

    public void setData(Weapon data) {
        this.data = data;
    }

    /**
     * index is zero-based; the heading counts from 1.
     */
    public void updateUI(int index) {
        try {
            row.setHeading("Weapon " + (index + 1));
            if (data != null) {
                make.setText(InfoRowBuilder.valueOrDash(data.getWeaponMake()));
                type.setText(InfoRowBuilder.valueOrDash(data.getWeaponType()));
                model.setText(InfoRowBuilder.valueOrDash(data.getWeaponModel()));
                serial.setText(InfoRowBuilder.valueOrDash(data.getWeaponSerial()));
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
