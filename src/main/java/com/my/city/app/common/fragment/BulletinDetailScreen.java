/*
 * Supplies DetailPageFragment with the bulletins to page through and renders one of them.
 * loadItems fills items from the content database, trying the whole category before the single
 * opened notice, and sets currID to the opened notice's index. setData joins subtitle and date
 * into one block and picks the body text before passing both to page.show.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.city.app.DetailPageFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

/**
 * One notice board bulletin: title, subtitle and date, and its HTML text. The arrows step through
 * the other bulletins of the category. Arguments: content_Id (notice id), parent_Id (category id),
 * _title (shown in the action bar).
 */
public class BulletinDetailScreen extends DetailPageFragment<NoticeBulletin> {

    public BulletinDetailScreen() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    protected void loadItems(Bundle args) {
        String noticeId = args.getString("content_Id", "");
        String parentId = args.getString("parent_Id", "");
        MainActivity.actionbar_tv_title.setText(args.getString("_title", ""));

        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // Loads every bulletin of the category so the arrows can move among them; the id is
            // inserted into the query text with String.format.
            items = parser.getBulletins(String.format(DBParser.getBulletin_Some, parentId), 0, 0);
            if (items == null || items.isEmpty()) {
                // Falls back to the opened bulletin alone, so a notice whose category query yields
                // nothing is still shown.
                items = parser.getBulletins(String.format(DBParser.getBulletin, noticeId), 0, 0);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // If no id matches noticeId, currID keeps the value it had before this loop.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNotice_id().equalsIgnoreCase(noticeId)) {
                currID = i;
                break;
            }
        }
    }

    @Override
    protected void setData(NoticeBulletin bulletin) {
        StringBuilder sub = new StringBuilder();
        if (!TextUtils.isEmpty(bulletin.getSubtitle())) {
            sub.append(bulletin.getSubtitle());
        }
        // Timestamps are stored in seconds
        long seconds = Functions.getLong(bulletin.getDate_timestamp());
        // Only a positive timestamp adds a date line; 0 or a negative value leaves just the
        // subtitle.
        if (seconds > 0) {
            // The newline goes in only after a subtitle, so a bulletin without one starts with the
            // date.
            if (sub.length() > 0) {
                sub.append("\n");
            }
            // Seconds to milliseconds: 1700000000 becomes 1700000000000 before formatting.
            sub.append(Utils.getMilli2BulletinFormat(seconds * 1000));
        }
        // The full HTML text is preferred; the short text is used only when the full one is null
        // or empty.
        String body = !TextUtils.isEmpty(bulletin.getHtml_description()) ? bulletin.getHtml_description() : bulletin.getHtml_short_description();
        page.show(bulletin.getTitle(), sub.toString(), "", body, bulletin.getCategory_id(), false);
    }
}
