/*
 * Adapts a list of NoticeBulletin items to news_item rows in a BaseAdapter. getView reuses
 * recycled row views and fills in the title and subtitle, hiding a blank subtitle. It formats the
 * timestamp, which is in seconds, as a date and hides the row image whenever the layout has one.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.List;

/**
 * Rows of a notice board list: title, subtitle and the bulletin's date.
 */
public class BulletinAdpt extends BaseAdapter {

    private final Context context;
    private final List<NoticeBulletin> bulletins;

    public BulletinAdpt(Context context, List<NoticeBulletin> bulletins) {
        this.context = context;
        this.bulletins = bulletins;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return bulletins == null ? 0 : bulletins.size();
    }

    @Override
    public NoticeBulletin getItem(int position) {
        return bulletins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_item, parent, false);
        }
        NoticeBulletin bulletin = getItem(position);
        TextView title = convertView.findViewById(R.id.news_itm_title);
        TextView subtitle = convertView.findViewById(R.id.news_itm_cat);
        TextView date = convertView.findViewById(R.id.news_itm_date);
        ImageView image = convertView.findViewById(R.id.news_itm_img);

        title.setText(bulletin.getTitle());
        subtitle.setText(bulletin.getSubtitle());
        // A null, empty or whitespace-only subtitle hides its view. Visibility is set in both
        // directions because rows are recycled.
        subtitle.setVisibility(isEmpty(bulletin.getSubtitle()) ? View.GONE : View.VISIBLE);
        // Timestamps are stored in seconds
        long seconds = Functions.getLong(bulletin.getDate_timestamp());
        // Example: 1600000000 seconds is passed on as 1600000000000 ms. A value of 0 or less
        // leaves the date empty.
        date.setText(seconds > 0 ? Utils.getMilli2BulletinFormat(seconds * 1000) : "");
        // Bulletin rows show no image. The null check covers a layout that has no image view.
        if (image != null) {
            image.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
