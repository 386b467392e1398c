/*
 * Fills a grid of report categories, inflating round_menu_item for each cell to show the category
 * name under an icon sized to 60 dp. Glide loads the icon from the category's image URL. It uses
 * Constants.urlPlaceholder as the placeholder when that is set and the bundled launcher icon
 * otherwise. A null or empty URL shows that same placeholder without starting a load.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.List;

public class ReportMenuGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflator;
	/**
	 * A single field shared across getView calls rather than a holder kept per row; its views are
	 * looked up again on every call.
	 */
	Holder holder;
	Fragment frg;
	List<Category> mCategories;
	/**
	 * Screen density factor used to turn dp into pixels; 1.0 until the constructor reads the
	 * display metrics.
	 */
	float density = 1.0f;

	public ReportMenuGridAdapter(Context context, List<Category> mCategories,
                                 int size, Fragment frg) {
		super();

		density = context.getResources().getDisplayMetrics().density;

		this.context = context;
		this.frg = frg;
		this.mCategories = mCategories;

		this.inflator = ((LayoutInflater) context
				.getSystemService("layout_inflater"));

	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Category at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.round_menu_item, null);
			holder = new Holder();
		}
		holder.iconView = (ImageView) convertView
				.findViewById(R.id.business_icon_img);
		holder.customTextView = (CustomTextView) convertView
				.findViewById(R.id.rnd_tv);
		holder.customTextView.setText(mCategories.get(position)
				.getCategory_name().toString());
		holder.customTextView.setTextColor((Constants.font_color));
		// 60 dp in pixels: at density 2.0 the icon becomes 120 by 120 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (60 * this.density), (int) (60 * this.density));
		// Padding is in raw pixels, unlike the text size, which is set in dp on the next line.
		holder.customTextView.setPadding(0, 8, 0, 0);
		holder.customTextView.setBackgroundColor(0);
		holder.customTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		holder.customTextView.setTypeFace("OpenSans-SemiBold.ttf");
		holder.iconView.setVisibility(View.VISIBLE);
		holder.iconView.setLayoutParams(params);

			String iconUrl = mCategories.get(position).getCategory_image_url();

			if (iconUrl != null
					&& !iconUrl.equalsIgnoreCase("")) {
				// A new BitmapDrawable is built from the shared placeholder bitmap on every bind.
				if (null != Constants.urlPlaceholder) {

					Glide.with(this.context)
							.load(iconUrl)
							.placeholder(
									new BitmapDrawable(frg.getResources(),
											Constants.urlPlaceholder))
							.into(holder.iconView);
				} else {
					Glide.with(this.context)
							.load(iconUrl)
							.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.ic_launcher)
							.into(holder.iconView);
				}
			} else {
				if (null != Constants.urlPlaceholder) {
					holder.iconView.setImageDrawable(new BitmapDrawable(frg
							.getResources(), Constants.urlPlaceholder));
				} else {
					holder.iconView.setImageResource(R.drawable.ic_launcher);
				}
			}
		return convertView;
	}

	private class Holder {
		ImageView iconView;
		CustomTextView customTextView;
	}

}
