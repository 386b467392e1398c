package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.BaseFragment;
import com.my.city.app.DetailPage;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One notice board bulletin: title, subtitle and date, and its HTML text. The arrows step through
 * the other bulletins of the category. Arguments: content_Id (notice id), parent_Id (category id),
 * _title (shown in the action bar).
 */
public class BulletinDetailScreen extends BaseFragment implements View.OnClickListener {

    private List<NoticeBulletin> bulletins = new ArrayList<>();
    private int currID = 0;
    private DetailPage page;

    public BulletinDetailScreen() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_detail, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String noticeId = args.getString("content_Id", "");
        String parentId = args.getString("parent_Id", "");
        MainActivity.actionbar_tv_title.setText(args.getString("_title", ""));

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            bulletins = parser.getBulletins(String.format(DBParser.getBulletin_Some, parentId), 0, 0);
            if (bulletins == null || bulletins.isEmpty()) {
                bulletins = parser.getBulletins(String.format(DBParser.getBulletin, noticeId), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        for (int i = 0; i < bulletins.size(); i++) {
            if (bulletins.get(i).getNotice_id().equalsIgnoreCase(noticeId)) {
                currID = i;
                break;
            }
        }

        page = new DetailPage(this, v, this);
        if (!bulletins.isEmpty()) {
            setData();
        }
        return v;
    }

    private void setData() {
        NoticeBulletin bulletin = bulletins.get(currID);
        page.setArrows(currID, bulletins.size());
        StringBuilder sub = new StringBuilder();
        if (!TextUtils.isEmpty(bulletin.getSubtitle())) {
            sub.append(bulletin.getSubtitle());
        }
        // Timestamps are stored in seconds
        long seconds = Functions.getLong(bulletin.getDate_timestamp());
        if (seconds > 0) {
            if (sub.length() > 0) {
                sub.append("\n");
            }
            sub.append(Utils.getMilli2BulletinFormat(seconds * 1000));
        }
        String body = !TextUtils.isEmpty(bulletin.getHtml_description()) ? bulletin.getHtml_description() : bulletin.getHtml_short_description();
        page.show(bulletin.getTitle(), sub.toString(), "", body, bulletin.getCategory_id(), false);
    }

    @Override
    public void onClick(View v) {
        if (v == page.next && currID < bulletins.size() - 1) {
            currID++;
            setData();
        } else if (v == page.prev && currID > 0) {
            currID--;
            setData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    public void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        page.destroy();
        super.onDestroyView();
    }
}
