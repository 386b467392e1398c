package com.my.city.app.requestpatrol.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.requestpatrol.model.RPPersonInfo;

/**
 * A person on the patrol request detail page, either someone who holds a key to the house or the
 * emergency contact: name and phone number.
 */
public class KeysLeftInfoView {

    private final InfoRowBuilder row;
    private final TextView name, phone;
    private RPPersonInfo data;

    private KeysLeftInfoView(LayoutInflater inflater) {
        row = new InfoRowBuilder(inflater.getContext());
        name = row.addLine("Name");
        phone = row.addLine("Phone number");
    }

    public static KeysLeftInfoView create(LayoutInflater inflater) {
        return new KeysLeftInfoView(inflater);
    }

    public void setData(RPPersonInfo data) {
        this.data = data;
    }

    /**
     * number counts from 1.
     */
    public void updateUI(int number) {
        try {
            row.setHeading("Contact " + number);
            if (data != null) {
                name.setText(InfoRowBuilder.valueOrDash(data.getPersonName()));
                phone.setText(InfoRowBuilder.valueOrDash(data.getPersonPhoneNumber()));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public View getView() {
        return row.getView();
    }
}
