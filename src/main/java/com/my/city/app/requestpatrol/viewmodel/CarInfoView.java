package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.requestpatrol.model.VechileInfo;

/**
 * One vehicle left at the house, on the patrol request detail page: make, model, colour and plate
 * number (kept in the VIN field of the model).
 */
public class CarInfoView {

    private final InfoRowBuilder row;
    private final TextView make, model, color, plate;
    private VechileInfo data;

    private CarInfoView(LayoutInflater inflater) {
        row = new InfoRowBuilder(inflater.getContext());
        make = row.addLine("Make");
        model = row.addLine("Model");
        color = row.addLine("Color");
        plate = row.addLine("Plate number");
    }

    public static CarInfoView create(LayoutInflater inflater) {
        return new CarInfoView(inflater);
    }

    public void setData(VechileInfo data) {
        this.data = data;
    }

    /**
     * number counts from 1.
     */
    public void updateUI(int number) {
        try {
            row.setHeading("Vehicle " + number);
            if (data != null) {
                make.setText(InfoRowBuilder.valueOrDash(data.getVMake()));
                model.setText(InfoRowBuilder.valueOrDash(data.getVModel()));
                color.setText(InfoRowBuilder.valueOrDash(data.getVColor()));
                plate.setText(InfoRowBuilder.valueOrDash(data.getVVIN()));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public View getView() {
        return row.getView();
    }
}
