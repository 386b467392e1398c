/*
 * Shows a business's opening hours as a list. The Business comes from the arguments and getRows
 * turns its seven per-day strings into {day, hours} pairs. An anonymous BaseAdapter hands each
 * pair to Functions.getHoursItem for its row view. An empty row list swaps the list for the
 * no-data view. The title is set on MainActivity's shared top bar.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.beans.Business;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening hours of a business (argument "data"), one row per weekday from Sunday to Saturday.
 * A day may hold several "||"-separated time slots; a day without slots shows "Closed". When no
 * day has slots, the business's free-text opening hours are shown instead.
 */
public class HoursOfOperationFragment extends BaseFragment {

    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public HoursOfOperationFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view, container, false);
        ListView listView = v.findViewById(R.id.listview);
        View noResult = v.findViewById(R.id.ll_noResult);
        TextView noResultText = v.findViewById(R.id.noResult_Tv);

        // Missing arguments or a missing "data" entry give a null business, which getRows turns
        // into no rows and so the no-data view.
        Business business = getArguments() != null ? (Business) getArguments().getSerializable("data") : null;
        final List<String[]> rows = getRows(business);

        // Set before the empty check, so the no-data view has the title too.
        MainActivity.actionbar_tv_title.setText(getString(R.string.txt_hour_oper));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        if (rows.isEmpty()) {
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            noResultText.setText(getString(R.string.noDataAvailable));
            return v;
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused; each call builds a fresh row from the day name and
                // hours text.
                return Functions.getHoursItem(inflater, rows.get(position)[0], rows.get(position)[1]);
            }
        });
        return v;
    }

    /**
     * Each row is {day name, hours text}.
     */
    private static List<String[]> getRows(Business business) {
        List<String[]> rows = new ArrayList<>();
        if (business == null) {
            return rows;
        }
        // Same order as DAY_NAMES, so index i pairs each day with its hours.
        String[] dayHours = {business.getBusiness_hours_sun(), business.getBusiness_hours_mon(),
                business.getBusiness_hours_tue(), business.getBusiness_hours_wed(), business.getBusiness_hours_thu(),
                business.getBusiness_hours_fri(), business.getBusiness_hours_sat()};
        boolean hasSlots = false;
        for (int i = 0; i < DAY_NAMES.length; i++) {
            StringBuilder hours = new StringBuilder();
            if (dayHours[i] != null) {
                // Example: "9-12|| 13-17||" splits to "9-12" and " 13-17" (split drops the
                // trailing empty piece), giving "9-12\n13-17". Blank pieces are skipped, so a
                // value of only "||" leaves the day Closed.
                for (String slot : dayHours[i].split("\\|\\|")) {
                    if (slot.trim().length() > 0) {
                        if (hours.length() > 0) {
                            hours.append("\n");
                        }
                        hours.append(slot.trim());
                    }
                }
            }
            // Becomes true as soon as any day has a slot, and stays true.
            hasSlots |= hours.length() > 0;
            rows.add(new String[]{DAY_NAMES[i], hours.length() > 0 ? hours.toString() : "Closed"});
        }
        // With no slots on any day, the seven Closed rows are dropped. What remains is one row
        // with an empty day name and the trimmed free text, or no rows when that text is blank
        // too.
        if (!hasSlots) {
            rows.clear();
            String openHours = business.getBusiness_open_hours();
            if (openHours != null && openHours.trim().length() > 0) {
                rows.add(new String[]{"", openHours.trim()});
            }
        }
        return rows;
    }
}
