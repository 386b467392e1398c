/*
 * Binds a list of PeopleObject entries to grid cells showing a picture, a name and a gender/age
 * line. getView inflates and styles a cell only when no recycled view is given, and keeps the
 * cell's views in a ViewHolder stored under the R.string.holderTag key. It then fills in the text
 * and hands the picture to Glide.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PeopleObjAdapter extends BaseAdapter {

	private List<PeopleObject> peopleObjects;

	private Context mContext;

	/**
	 * The adapter ends up holding the caller's list itself, not a copy, so later changes to that
	 * list show up once the adapter is told its data changed.
	 */
	public PeopleObjAdapter(Context context, List<PeopleObject> objPeoples) {
		super();
		this.peopleObjects = new ArrayList<>();
		this.mContext = context;
		this.peopleObjects = objPeoples;

	}

	@Override
	public int getCount() {
		return peopleObjects.size();
	}

	@Override
	public PeopleObject getItem(int position) {
		return peopleObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the slot rather than the person when the list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.lyt_people_grid_item, null);

			viewHolder = new ViewHolder();

			viewHolder.ivPeople = (ImageView) view
					.findViewById(R.id.iv_people);
			viewHolder.tvPeopleName = (CustomTextView) view
					.findViewById(R.id.tv_peopleName);

			viewHolder.tvPeopleAge = (CustomTextView) view
					.findViewById(R.id.tv_peopleAge);

			// Fixes the picture at 90 by 110 scaled by Global.density, e.g. 180 by 220 at a
			// density of 2.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) (90 * Global.density), (int) (110 * Global.density));
			viewHolder.ivPeople.setLayoutParams(layoutParams);

			// Colour and text size are set only at inflation because recycled cells keep them.
			viewHolder.tvPeopleName.setTextColor(Color.BLACK);
			viewHolder.tvPeopleAge.setTextColor(Color.BLACK);

			viewHolder.tvPeopleName.setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, 16);
			viewHolder.tvPeopleAge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					14);

			// Stores the holder under a keyed tag, which needs a resource id as its key and leaves
			// the plain tag free.
			view.setTag(R.string.holderTag, viewHolder);
		} else {

			viewHolder = (ViewHolder) view.getTag(R.string.holderTag);
		}

		PeopleObject peopleObj = getItem(position);

		viewHolder.tvPeopleName.setText(peopleObj.getName().toString());

		String strGenger = peopleObj.getGender();

		String strAge = "";

		// A non-empty gender gets a " / " separator, so gender "Male" with age 30 gives "Male /
		// 30", while an empty gender gives just "30".
		if (peopleObj.getGender().length() > 0) {
			strGenger = peopleObj.getGender() + " / ";
		}

		strAge = strGenger + peopleObj.getAge();

		viewHolder.tvPeopleAge.setText(strAge);

		String image = peopleObj.getImage();

		// Only a non-null, non-empty URL is loaded. The bitmap in Constants.urlPlaceholder, when
		// set, is used as the placeholder; otherwise the load cross-fades, caches on disk with ALL
		// and shows the launcher icon while loading.
		if (image != null && !image.equalsIgnoreCase("")) {
			if (Constants.urlPlaceholder != null) {
				Glide.with(mContext)
						.load(image)
						.placeholder(
								new BitmapDrawable(mContext.getResources(),
										Constants.urlPlaceholder))
						.into(viewHolder.ivPeople);
			} else {
				Glide.with(mContext)
						.load(image)
						.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_launcher)
						.into(viewHolder.ivPeople);

			}
		} else {
			// Cancels any Glide load still bound to this recycled view, so an older row's image
			// cannot arrive after the static placeholder is set.
			Glide.with(mContext).clear(viewHolder.ivPeople);
			if (Constants.urlPlaceholder != null) {
				viewHolder.ivPeople.setImageDrawable(new BitmapDrawable(
						mContext.getResources(), Constants.urlPlaceholder));
			} else {
				viewHolder.ivPeople.setImageResource(R.drawable.ic_launcher);
			}
		}
		return view;
	}

	private class ViewHolder {
		public ImageView ivPeople;
		public CustomTextView tvPeopleName;
		public CustomTextView tvPeopleAge;

	}

}
