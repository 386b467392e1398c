/*
 * A custom LinearLayout that lists notice bulletins for one day, with a row of category tabs above
 * the list and a date label that opens a date picker. setData copies the categories, builds the
 * tabs, and reads the selected category's first bulletin from the local database to choose the
 * starting day. setList turns a day into a start and end query and runs it on a background task,
 * whose result refills the list, the date label and the empty-state panel. Tab clicks and picked
 * dates reset the collected rows before calling setList again, and a row click swaps the main
 * content frame for a detail screen. The selected tab is kept in Constants.Cat_Pos, so it is
 * shared with other screens, and setData must run before any click because the tabs, listeners and
 * noticeCategories come from it.
 */
package com.my.city.app.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.BulletinAdpt;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.opinion.OpinionSubmission_view;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoticeBulletineSegmentView extends LinearLayout {
    private ListView listView;
    private BulletinAdpt adapter;


    /**
     * Index into noticeCategories of the highlighted tab, seeded from Constants.Cat_Pos in init.
     */
    private int selectedTab = 0;
    private LinearLayout llTabContainer;

    private GradientDrawable tabContainerDrawable, leftCorner_light,
            leftCorner_dark, rightcorner_light, rightcorner_dark;
    /**
     * Rows gathered by the loads; cleared on a tab or date change, and each new adapter is built
     * over this same list.
     */
    private List<NoticeBulletin> bulletins = new ArrayList<>();
    /**
     * Offset for the next load: set to bulletins.size() after each load and reset to 0 whenever
     * the tab or date changes.
     */
    private int rowIndex = 0;

    private CustomTextView tvTitle;
    private CustomTextView tvDateText;

    private LinearLayout ll_noResult;
    private CustomTextView tvNoResult;

    /**
     * Day currently shown; a tab click re-queries this same day under the new category.
     */
    private Date mSelectedDate = Calendar.getInstance().getTime();

    private FrameLayout tabFrame;
    private View tabBottomDiv;
    private View headerBottom;
    private List<NoticeCategory> noticeCategories;
    /**
     * Latest started load, kept so a newer query can cancel it; a cancelled AsyncTask does not
     * reach onPostExecute, so stale rows are not added.
     */
    private BulletinLoadMoreAsync currentLoad;

    public NoticeBulletineSegmentView(Context context) {
        super(context);
        inflateLayout();

        // Must follow inflateLayout, because init looks up views that exist only after inflation.
        init();

    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.lyt_bulletin_list, this);
    }

    private void init() {


        selectedTab = Constants.Cat_Pos;
        View topBar = findViewById(R.id.headerDivider_1);
        topBar.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvHeaderTitle);
        tvDateText = findViewById(R.id.tvDateText);

        headerBottom = findViewById(R.id.headerDivider_2);

        tabFrame = findViewById(R.id.tabFrame);
        llTabContainer = findViewById(R.id.ll_tab_container);
        tabBottomDiv = findViewById(R.id.tabBottom_divider_2);
        tabBottomDiv.setVisibility(VISIBLE);

        ll_noResult = findViewById(R.id.ll_noResult);
        tvNoResult = findViewById(R.id.noResult_Tv);
        tvNoResult.setText(getResources().getString(R.string.noRecordFound));

        listView = (ListView) findViewById(R.id.listview);
        listView.setPadding(0, 0, 0, 0);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        tvTitle.setText(Constants.parent_name);
        initDrawables();
    }


    /**
     * Builds a white (light) and a topBar_Color (dark) copy of each corner shape, used by
     * setDrawableToTab for unselected and selected tabs.
     */
    private void initDrawables() {
        leftCorner_light = (GradientDrawable) getResources().getDrawable(R.drawable.left_corner_slate);
        leftCorner_dark = (GradientDrawable) getResources().getDrawable(R.drawable.left_corner_slate);
        leftCorner_light.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        leftCorner_dark.setColorFilter(Constants.topBar_Color, PorterDuff.Mode.SRC_ATOP);

        rightcorner_light = (GradientDrawable) getResources().getDrawable(R.drawable.right_corner_slate);
        rightcorner_dark = (GradientDrawable) getResources().getDrawable(R.drawable.right_corner_slate);
        rightcorner_light.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        rightcorner_dark.setColorFilter(Constants.topBar_Color, PorterDuff.Mode.SRC_ATOP);

        tabContainerDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.rounded_slate_shape2);
        tabContainerDrawable.setColor(Constants.topBar_Color);
        tabContainerDrawable.setStroke(2, Constants.topBar_Color);
    }


    /**
     * Expects a non-empty list and a Constants.Cat_Pos within its range, since get(selectedTab)
     * throws otherwise.
     */
    public void setData(List<NoticeCategory> data) {
        noticeCategories = new ArrayList<>(data);
        setTabBar();
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // Local category objects use the menu query template, others the plain one; both are
        // filled with the category id.
        String query = String.format(Functions.isLocalNoticeCategoryObject(data.get(selectedTab)) ? BulletinListView.initQueryByMenu : BulletinListView.initQuery, data.get(selectedTab).getNotice_cat_id());
        List<NoticeBulletin> list = parser.getBulletins(query, 0, 0);

        // Start on the date of the latest bulletin, or today if there is none
        if (list != null && list.size() > 0) {
            // Stored timestamps are in seconds, so they are scaled to milliseconds for setList; a
            // stored 86400 becomes 86400000.
            setList(Functions.getLong(list.get(0).getDate_timestamp().toString()) * 1000);
        } else {
            setList(Calendar.getInstance().getTimeInMillis());
        }

        setListener();
    }

    /**
     * Tab views in index order, kept so every tab can be repainted when the selection changes.
     */
    private List<LinearLayout> tabButtons = new ArrayList<>();

    private void setTabBar() {


        tabFrame.setVisibility(View.VISIBLE);
        llTabContainer.setVisibility(View.VISIBLE);
        // Drops the old tab views so a rebuild does not stack a second row beside the first.
        llTabContainer.removeAllViewsInLayout();
        llTabContainer.setBackgroundDrawable(tabContainerDrawable);


        for (int i = 0; i < noticeCategories.size(); i++) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_button, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Equal weights split the container width evenly between the tabs.
            params.weight = 1.0f;

            CustomTextView textView = layout.findViewById(R.id.tv_tab_button);

            textView.setText(noticeCategories.get(i).getName());
            setDrawableToTab(textView, i);
            // The tag holds the tab index, which the click handler parses back into the selected
            // position.
            layout.setTag(i);
            layout.setOnClickListener(tabClickListener);
            llTabContainer.addView(layout, params);
            tabButtons.add(layout);
        }


    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        // Blocks a second click from being handled while one is in progress; reset in finally so
        // an exception cannot leave the tabs inert.
        boolean buttonClick = false;

        @Override
        public void onClick(View v) {

            try {
                if ((v instanceof LinearLayout) && !buttonClick) {
                    buttonClick = true;
                    // Written back to the shared constant so the next view built through init
                    // opens on this tab.
                    Constants.Cat_Pos = Integer.parseInt(v.getTag().toString());
                    selectedTab = Constants.Cat_Pos;
                    rowIndex = 0;
                    bulletins.clear();
                    // Shows the list up front; onPostExecute switches to the empty panel if the
                    // load finds nothing.
                    showList(true);
                    setList(mSelectedDate.getTime());

                    // Every tab is repainted because both the old and the new selection change
                    // look.
                    for (int j = 0; j < tabButtons.size(); j++) {

                        setDrawableToTab(tabButtons.get(j).findViewById(R.id.tv_tab_button), j);

                    }


                }
            } catch (Exception ex) {

                Print.log(ex);

            } finally {

                buttonClick = false;
            }

        }
    };

    /**
     * Chooses a tab background by position: the first gets the left-rounded shape, the last the
     * right-rounded one and middle tabs a plain colour, dark with white text when selected and the
     * inverse otherwise. With three tabs and tab 1 selected, tab 0 gets leftCorner_light, tab 1
     * plain topBar_Color and tab 2 rightcorner_light.
     */
    private void setDrawableToTab(CustomTextView textView, int index) {


        if (index == selectedTab) {

            textView.setTextColor(Color.WHITE);

            if (index == 0) {
                textView.setBackgroundDrawable(leftCorner_dark);

            } else if (index == noticeCategories.size() - 1) {
                textView.setBackgroundDrawable(rightcorner_dark);
            } else {
                textView.setBackgroundColor(Constants.topBar_Color);
            }

            // With one category, index 0 is both first and last, so a fresh white shape with
            // radius 6 on all corners replaces the left-corner background.
            if (noticeCategories.size() == 1) {
                GradientDrawable leftCorner_light = (GradientDrawable) getResources().getDrawable(R.drawable.left_corner_slate);
                leftCorner_light.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                leftCorner_light.setCornerRadius(6);

                textView.setBackgroundDrawable(leftCorner_light);
            }
        } else {

            textView.setTextColor(Constants.topBar_Color);

            if (index == 0) {
                textView.setBackgroundDrawable(leftCorner_light);
            } else if (index == noticeCategories.size() - 1) {
                textView.setBackgroundDrawable(rightcorner_light);
            } else {
                textView.setBackgroundColor(Color.WHITE);
            }
        }
    }


    /**
     * A new adapter is made on every load so the list redraws the whole bulletins list.
     */
    private void setAdapter(List<NoticeBulletin> data) {
        adapter = new BulletinAdpt(getContext(), data);
        listView.setAdapter(adapter);
    }

    /**
     * Takes seconds as a decimal string; a non-numeric value makes Long.parseLong throw.
     */
    private void setDate(String timestamp) {
        mSelectedDate = new Date(Long.parseLong(timestamp) * 1000);
        tvDateText.setText(Utils.getMilli2BulletinFormat(Long.parseLong(timestamp) * 1000));
    }

    /**
     * Takes milliseconds; the day bounds are converted to seconds to match the stored timestamps,
     * so a midnight start of 86400000 ms becomes 86400.
     */
    private void setList(long timestamp) {


        long start = (BulletinListView.getStartOfDay(timestamp) / 1000);
        long end = (BulletinListView.getEndOfDay(timestamp) / 1000);

        // Arguments are the category id, start and end, in that order; the all-category template
        // is used for local category objects.
        String query = String.format(Functions.isLocalNoticeCategoryObject(noticeCategories.get(selectedTab)) ? BulletinListView.allCatQuery : BulletinListView.dateQuery, noticeCategories.get(selectedTab).getNotice_cat_id(), "" + start, "" + end);

        if (currentLoad != null) {
            currentLoad.cancel(false);
        }
        BulletinLoadMoreAsync async = new BulletinLoadMoreAsync(query, rowIndex, 0);
        currentLoad = async;
        // SERIAL_EXECUTOR runs queued loads one after another in submission order.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    private void setListener() {

        tvDateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                datePickerDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (position < 0)
                    return;

                // The title passed on is the selected tab's name, not a field of the tapped
                // bulletin.
                performBulletinClick(adapter.getItem(position).getNotice_id(), adapter.getItem(position).getCategory_id(), noticeCategories.get(selectedTab).getName());
            }
        });

    }

    /**
     * Opens the detail screen in content_frame, handing over the notice id, category id and title
     * under fixed bundle keys.
     */
    private void performBulletinClick(String noticeId, String catId, String title) {

        Bundle mBundle = new Bundle();
        mBundle.putString("content_Id", noticeId);
        mBundle.putString("parent_Id", catId);
        mBundle.putString("_title", title);

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment mFragment = new BulletinDetailScreen();
        mFragment.setArguments(mBundle);
        ft.replace(R.id.content_frame, mFragment);
        // The back stack entry is named after the class of the fragment now in content_frame, so a
        // fragment must be there before this call.
        ft.addToBackStack((fragmentManager.findFragmentById(R.id.content_frame).getClass().getName()).toString());
        ft.commit();

    }

    private void showList(boolean isShow) {
        if (isShow) {
            ll_noResult.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
        } else {
            ll_noResult.setVisibility(VISIBLE);

            listView.setVisibility(GONE);

        }
    }

    /**
     * Reformats the label from "EEE MM/dd/yyyy" to "dd/MM/yyyy" and splits it into day, month and
     * year; if that yields an empty string, today is used, with one added because Calendar months
     * start at zero.
     */
    private String[] getDateFromView() {
        String[] dateArray;
        String date = Utils.getFormatedDate(tvDateText.getText().toString(), "EEE MM/dd/yyyy", "dd/MM/yyyy");
        if (date.equalsIgnoreCase("")) {
            Calendar cal = Calendar.getInstance();
            dateArray = new String[]{"" + cal.get(Calendar.DAY_OF_MONTH),
                    "" + (cal.get(Calendar.MONTH) + 1), "" + cal.get(Calendar.YEAR)};
        } else {
            dateArray = date.split("/");
        }
        return dateArray;
    }

    private void datePickerDialog() {
        String[] date = getDateFromView();

        // The array is day, month, year, so it is passed in reverse as year, month, day.
        OpinionSubmission_view.DatePickerFragment dpFragment = new OpinionSubmission_view.DatePickerFragment(null, date[2].trim(),
                date[1].trim(), date[0].trim(),
                new OpinionSubmission_view.DatePickerFragment.OnDateSet() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Rebuilds the pick as dd/MM/yyyy; monthOfYear starts at zero, so day 5
                        // with month index 2 gives "05/03/…".
                        String date1 = String.format("%02d", dayOfMonth) + "/"
                                + String.format("%02d", monthOfYear + 1) + "/"
                                + String.format("%02d", year);

                        rowIndex = 0;
                        bulletins.clear();
                        listView.smoothScrollToPosition(0);
                        // setDate wants seconds as a string, so the parsed milliseconds are
                        // divided by 1000 first.
                        setDate("" + (Utils.getFormatedDate(date1, "dd/MM/yyyy") / 1000));
                        setList(Utils.getFormatedDate(date1, "dd/MM/yyyy"));

                    }
                });
        dpFragment.show(MainActivity.instance.getSupportFragmentManager(),
                "Choose Date");
    }


    /**
     * Runs one bulletin query off the main thread and merges its rows into the view on completion.
     */
    private class BulletinLoadMoreAsync extends AsyncTask<Void, Void, List<NoticeBulletin>> {

        private String query;
        private int index;
        private int limit;

        public BulletinLoadMoreAsync(String query, int index, int limit) {
            this.query = query;
            this.index = index;
            this.limit = limit;
        }

        @Override
        protected List<NoticeBulletin> doInBackground(Void... param) {

            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            List<NoticeBulletin> tempContainerList = parser.getBulletins(query, index, limit);

            return tempContainerList;
        }

        @Override
        protected void onPostExecute(List<NoticeBulletin> list) {
            super.onPostExecute(list);

            // The date label follows the first returned row; with no rows the label keeps its
            // previous text.
            if (list != null && list.size() > 0) {
                bulletins.addAll(list);
                setDate(list.get(0).getDate_timestamp().toString());
            }
            setAdapter(bulletins);

            // The next load starts after every row gathered so far.
            rowIndex = bulletins.size();

            // An empty result shows the "no record found" panel in place of the list.
            if (rowIndex == 0) {
                showList(false);
            } else {
                showList(true);
            }

        }
    }

}
