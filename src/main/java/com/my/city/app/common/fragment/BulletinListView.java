package com.my.city.app.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Notice board page for one bulletin category (one tab of the notice board pager): all its
 * bulletins, newest first; a tap opens BulletinDetailScreen. The query strings are shared with
 * NoticeBulletineSegmentView; their arguments are ids from the content database and day bounds
 * in seconds.
 */
public class BulletinListView extends LinearLayout {

    /**
     * The "* 1" makes SQLite compare date_timestamp and sort_order as numbers. Compared as text,
     * "999" would sort above "1000". Ids are inserted as quoted text by String.format.
     */
    private static final String TABLE = "notice_bulletin";

    /** Bulletins of a category (arg: category id), newest first. */
    public static final String initQuery = "SELECT * FROM " + TABLE + " WHERE category_id = '%s' ORDER BY date_timestamp * 1 DESC";
    /** Bulletins of every category of a menu (arg: menu id), newest first. */
    public static final String initQueryByMenu = "SELECT * FROM " + TABLE + " WHERE menu_id = '%s' ORDER BY date_timestamp * 1 DESC";
    /** Bulletins of a category dated within [start, end] seconds (args: category id, start, end). */
    public static final String dateQuery = "SELECT * FROM " + TABLE + " WHERE category_id = '%s' AND date_timestamp * 1 >= %s AND date_timestamp * 1 <= %s ORDER BY sort_order * 1";
    /** Bulletins of a menu dated within [start, end] seconds (args: menu id, start, end). */
    public static final String allCatQuery = "SELECT * FROM " + TABLE + " WHERE menu_id = '%s' AND date_timestamp * 1 >= %s AND date_timestamp * 1 <= %s ORDER BY sort_order * 1";

    private final int position;
    private final ListView listView;
    private final View noResult;
    private final List<NoticeBulletin> bulletins = new ArrayList<>();
    /**
     * Stays null until setData gets a category. openBulletin then titles the detail screen with
     * Constants.parent_name instead.
     */
    private NoticeCategory category;

    /**
     * position is the page index in the notice board pager; it is kept as Constants.Cat_Pos when a
     * bulletin is opened so the pager returns to this page.
     */
    public BulletinListView(Context context, int position) {
        super(context);
        this.position = position;
        LayoutInflater.from(context).inflate(R.layout.lyt_bulletin_list, this);

        // The segment tabs and the date line of the shared layout are not used here
        hide(R.id.tabFrame);
        hide(R.id.ll_tab_container);
        hide(R.id.tabBottom_divider_2);
        hide(R.id.tvDateText);
        TextView title = findViewById(R.id.tvHeaderTitle);
        title.setText(Constants.parent_name);
        TextView noResultText = findViewById(R.id.noResult_Tv);
        noResultText.setText(getResources().getString(R.string.noRecordFound));
        noResult = findViewById(R.id.ll_noResult);

        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A position outside the loaded bulletins is ignored.
                if (pos >= 0 && pos < bulletins.size()) {
                    openBulletin(bulletins.get(pos));
                }
            }
        });
    }

    public void setData(NoticeCategory category) {
        this.category = category;
        // The list is cleared before querying, so a failed query shows the no-result view rather
        // than the previous category's bulletins.
        bulletins.clear();
        try {
            if (category != null) {
                // For a local category object, its notice_cat_id is used as the menu id, which
                // lists the bulletins of every category in that menu.
                String query = String.format(Functions.isLocalNoticeCategoryObject(category) ? initQueryByMenu : initQuery,
                        category.getNotice_cat_id());
                bulletins.addAll(new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBulletins(query, 0, 0));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        listView.setAdapter(new BulletinAdpt(getContext(), bulletins));
        listView.setVisibility(bulletins.isEmpty() ? GONE : VISIBLE);
        noResult.setVisibility(bulletins.isEmpty() ? VISIBLE : GONE);
    }

    private void openBulletin(NoticeBulletin bulletin) {
        // Stored before leaving, so the pager can reopen this page when the user comes back.
        Constants.Cat_Pos = position;
        Bundle args = new Bundle();
        args.putString("content_Id", bulletin.getNotice_id());
        args.putString("parent_Id", bulletin.getCategory_id());
        args.putString("_title", category != null ? category.getName() : Constants.parent_name);

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new BulletinDetailScreen();
        fragment.setArguments(args);
        ft.replace(R.id.content_frame, fragment);
        Fragment current = fragmentManager.findFragmentById(R.id.content_frame);
        // The back stack entry is named after the fragment being replaced, or is null when the
        // frame is empty.
        ft.addToBackStack(current != null ? current.getClass().getName() : null);
        ft.commit();
    }

    /**
     * Midnight (local time) of the day holding timeMillis, in milliseconds.
     */
    public static long getStartOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Uses the device's default time zone, so "midnight" is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Last millisecond (local time) of the day holding timeMillis.
     */
    public static long getEndOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay(timeMillis));
        // Adds a calendar day rather than 86400000 ms, so a 23 or 25 hour day across a daylight
        // saving change still ends at the next midnight.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // For example, a start of 00:00:00.000 gives 23:59:59.999 of the same day.
        return calendar.getTimeInMillis() - 1;
    }

    private void hide(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(GONE);
        }
    }
}
