package com.my.city.app.wastercalendar.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Constants;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.ArrayList;

/**
 * Waste collection calendar of one address (argument "new_account", an Account whose zones came
 * from get_calendars_by_address): the address, then one row per collection calendar with its
 * name, description and next pickup. Tapping a calendar, or "Set reminders" for the first one,
 * opens NotificationPreferencesFragment, which saves the address and its pickup reminders.
 */
public class WasteCalendarFragment extends BaseFragment implements View.OnClickListener {

    private Account account;
    private String flowEndFragment;
    private LinearLayout mZoneContainer;
    private TextView mNoRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * The arguments are cleared by NotificationPreferencesFragment once the reminders are saved;
     * the account read before is kept.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("new_account") != null) {
                account = (Account) bundle.getSerializable("new_account");
            }
            flowEndFragment = bundle.getString("flowEndFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waste_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackHeader(getString(R.string.when_is_collection_day));
        initUI(view);
        updateUI(view);
    }

    private void initUI(View view) {
        mZoneContainer = view.findViewById(R.id.ll_Container);
        mNoRecord = view.findViewById(R.id.no_record);
        Button continueButton = view.findViewById(R.id.btn_continue);
        try {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            background.setColor(Constants.topBar_Color);
            continueButton.setBackground(background);
            continueButton.setTextColor(Constants.font_color);
        } catch (Exception e) {
            Print.log(e);
        }
        continueButton.setOnClickListener(this);
    }

    private void updateUI(View view) {
        try {
            TextView address = view.findViewById(R.id.txt_address);
            address.setText(account != null ? account.getFullAddress() : "");

            mZoneContainer.removeAllViews();
            ArrayList<WasteAddressZone> zones = account != null ? account.getZones() : null;
            if (zones == null || zones.size() == 0) {
                mNoRecord.setVisibility(View.VISIBLE);
                return;
            }
            mNoRecord.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < zones.size(); i++) {
                mZoneContainer.addView(createZoneRow(inflater, zones.get(i), i));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private View createZoneRow(LayoutInflater inflater, WasteAddressZone zone, final int index) {
        View row = inflater.inflate(android.R.layout.simple_list_item_2, mZoneContainer, false);
        TextView name = row.findViewById(android.R.id.text1);
        TextView detail = row.findViewById(android.R.id.text2);

        String title = notEmpty(zone.getWaste_calendar_name()) ? zone.getWaste_calendar_name()
                : zone.getWaste_calendar_category_name();
        name.setText(title);

        StringBuilder info = new StringBuilder();
        if (notEmpty(zone.getWaste_calendar_description())) {
            info.append(zone.getWaste_calendar_description());
        }
        if (notEmpty(zone.getNext_recurring_timestamp())) {
            if (info.length() > 0) {
                info.append("\n");
            }
            info.append("Next pickup: ").append(zone.getNext_recurring_timestamp());
        }
        detail.setText(info.toString());
        row.setContentDescription(title + ". " + info);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationPreferencesPage(index);
            }
        });
        return row;
    }

    private static boolean notEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            openNotificationPreferencesPage(0);
        }
    }

    private void openNotificationPreferencesPage(int zoneIndex) {
        try {
            if (account == null) {
                return;
            }
            NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            bundle.putInt("zone_index", zoneIndex);
            if (flowEndFragment != null) {
                bundle.putString("flowEndFragment", flowEndFragment);
            }
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
