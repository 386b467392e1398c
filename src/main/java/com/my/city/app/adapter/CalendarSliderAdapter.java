/*
 * Feeds a sectioned list in which each CalendarParent is a section headed by its name, and each
 * Event in its getCalendarObj list is a row showing date, original start date and title. Each
 * row's header view carries a "row-section" tag. Tapping it copies that section's events into
 * Constants.calendarParents, passes the row as "eventPosition", and swaps a CalendarDetailFragment
 * into content_frame on the back stack. Header view types alternate by section parity, and
 * getSectionHeaderViewTypeCount declares the two types.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.CalendarDetailFragment;
import com.my.city.app.R;
import com.my.city.app.beans.CalendarParent;
import com.my.city.app.beans.Event;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class CalendarSliderAdapter extends SectionAdapter {
    Context _context;

    ArrayList<CalendarParent> continentList;

    Fragment frg;

    public CalendarSliderAdapter(Context context,
            ArrayList<CalendarParent> continentList, Fragment frg) {
        super();
        this._context = context;
        this.continentList = continentList;
        this.frg = frg;
    }

    @Override
    public int numberOfSections() {
        return continentList.size();
    }

    @Override
    public int numberOfRows(int section) {
        // A null list or a section past the end gives 0 rows; a negative section is clamped to 0
        // and reads the first section's count.
        if (continentList != null && section < continentList.size()) {
            if (section < 0) {
                section = 0;
            }

            return continentList.get(section).getCalendarObj().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getRowItem(int section, int row) {
        // Has no bounds check, so an out-of-range section or row throws.
        return continentList.get(section).getCalendarObj().get(row);
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        try {
            // Exceptions such as an index past the end are caught and give false.
            if (continentList.get(section) != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    String[] dateArr;


    int diffInDays;

    @Override
    public View getRowView(int section, int row, View convertView,
            ViewGroup parent) {
        Object item;

        exp_child holder = null;
        // If the lookup or cast fails, updts keeps the event of the row bound before.
        try {
            item = getRowItem(section, row);
            updts = (Event) item;
        } catch (Exception ex) {
        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_login_child_expand_data1,
                    null);
        }
        // A fresh holder is made on every call and never stored on the view, so each bind repeats
        // the findViewById lookups.
        holder = new exp_child();
        holder.header = convertView.findViewById(R.id.header);
        holder.cal_iv_add = convertView.findViewById(R.id.cal_iv_add);
        holder.cal_tv_date = convertView.findViewById(R.id.cal_tv_date);
        holder.cal_tv_day_time = convertView.findViewById(R.id.cal_tv_day_time);
        holder.cal_tv_title = convertView.findViewById(R.id.cal_tv_title);

        // The text after the first comma of the parsed date is shown, so a result without a comma
        // makes index 1 throw.
        String str_date = Utils.parseDate1(updts.getEvent_startdate());

        String[] str = str_date.split(",");

        dateArr = str;

        holder.cal_tv_date.setText(dateArr[1]);
        holder.cal_tv_date.setContentDescription("Date " + dateArr[1]);
        holder.cal_tv_day_time.setText(updts.getEvent_OriginalStartDate()
                .toString());
        holder.cal_tv_title.setText(updts.getEvent_title());

        // Tag holds "row-section"
        holder.header.setTag(row + "-" + section);


        holder.header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag splits back into vt[0], the row, and vt[1], the section.
                String contactData = v.getTag().toString();

                String[] vt = contactData.split("-");
                final Bundle args = new Bundle();
                args.putString("eventPosition",
                        vt[0]);
                try {
                    // Passes a copy of the tapped section's events to the detail screen through a
                    // shared constant; if this fails, the previous value stays.
                    Constants.calendarParents = new ArrayList<>(continentList.get(Integer.parseInt(vt[1])).getCalendarObj());
                } catch (Exception ex) {

                }


                CalendarDetailFragment ctt = new CalendarDetailFragment();
                ctt.setArguments(args);

                FragmentManager mFragmentManager = frg.getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager
                        .beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, ctt);

                // findFragmentById runs before commit, so the back stack entry is named after the
                // class of the fragment being replaced.
                mFragmentTransaction.addToBackStack(mFragmentManager
                        .findFragmentById(R.id.content_frame).getClass()
                        .getName().toString());
                mFragmentTransaction.commit();

            }
        });

        return convertView;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        // Parity gives 0 or 1, within the two types declared by getSectionHeaderViewTypeCount.
        return section % 2;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
            ViewGroup parent) {

        CalendarParent item = (CalendarParent) getSectionHeaderItem(section);
        exp_parent holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_custom_parent,
                    null);
        }

        holder = new exp_parent();
        holder.lblListHeader = convertView
                .findViewById(R.id.txtexpandname);
        // The header is restyled with the shared colours on every bind, since recycled views are
        // not tracked.
        if (holder.lblListHeader != null) {
            holder.lblListHeader.setBackgroundColor(Constants.topBar_Color);
            holder.lblListHeader.setTextColor(Constants.font_color);
            holder.lblListHeader.setText(item.getName());
        }

        return convertView;
    }

    @Override
    public Object getSectionHeaderItem(int section) {
        try {
            return continentList.get(section);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On failure it returns the Integer 0 rather than a CalendarParent.
        return 0;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 2;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section,
            int row, long id) {
        super.onRowItemClick(parent, view, section, row, id);
    }

    public static class exp_parent {
        CustomTextView lblListHeader;
    }

    String Studio_id = "";
    String business_name = "";
    String activityname = "";
    /**
     * Holds the event of the row bound last; getRowView reads it even when the current lookup
     * fails.
     */
    Event updts = null;

    public static class exp_child {
        LinearLayout header;

        ImageView cal_iv_add;
        CustomTextView cal_tv_date, cal_tv_day_time, cal_tv_title;
    }

}
