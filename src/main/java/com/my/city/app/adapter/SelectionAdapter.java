/*
 * Shows a list of ChoiceOption rows, each with its text and a check mark that is visible only when
 * the option reports itself selected. The constructor keeps the given list as the full source and
 * a separate copy as the displayed list. getCount, getItem and getView read only the displayed
 * copy, which CustomFilter replaces with a case-insensitive substring match over the source list.
 */
package com.my.city.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;

import com.my.city.app.R;
import com.my.city.app.beans.ChoiceOption;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends BaseAdapter {
	private ViewHolder lastSelectedHolder;
	Context mContext;
	/**
	 * Full source list, stored as given; filtering reads it in both of its branches.
	 */
	List<ChoiceOption> objects;
	LayoutInflater inflater;
	/**
	 * Displayed list; it starts as a copy of objects and is swapped for each filter result.
	 */
	private List<ChoiceOption> mObjects = new ArrayList<>();
	boolean singleOption = true;
	private CustomFilter mFilter;

	public SelectionAdapter(Context mContext, List<ChoiceOption> objects) {
		this.mContext = mContext;
		this.objects = objects;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mObjects.addAll(objects);
	}

	public SelectionAdapter(Context mContext, List<ChoiceOption> objects, boolean singleOption) {
		this.mContext = mContext;
		this.objects = objects;
		this.singleOption = singleOption;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mObjects.addAll(objects);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public ChoiceOption getItem(int index) {
		return mObjects.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent without attaching applies the parent's layout params to the
			// row.
			convertView = inflater.inflate(R.layout.muliple_option_row, parent, false);
			holder = new ViewHolder();
			holder.textView = (CustomTextView) convertView.findViewById(R.id.common_custom_textview);
			holder.imgSelectUser = (ImageView) convertView.findViewById(R.id.img_select);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The check image carries the row's position in the current filtered list, not in the
		// source list, readable later through getTag.
		holder.imgSelectUser.setTag(position);

		// Selection state lives on the ChoiceOption, so the check mark follows the item through
		// filtering and view recycling.
		if( mObjects.get(position).isSelected() ) {
			holder.imgSelectUser.setImageResource(R.drawable.rai_check_sign);
			holder.imgSelectUser.setVisibility(View.VISIBLE);
		}else {
			holder.imgSelectUser.setImageResource(R.drawable.rai_check_sign);
			holder.imgSelectUser.setVisibility(View.GONE);
		}

		holder.textView.setText(mObjects.get(position).getData());

		return convertView;
	}

	public Filter getFilter() {
		// The filter is created on first request and reused afterwards.
		if (mFilter == null) {
			mFilter = new CustomFilter();
		}
		return mFilter;
	}

	private class CustomFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();        
			// A null or empty constraint restores a copy of the full source list; otherwise, for
			// example, "ap" keeps "Apple" and "Grape".
			if( constraint != null && constraint.length() != 0 ){
				ArrayList<ChoiceOption> filterList = new ArrayList<ChoiceOption>();
				for (int i = 0; i < objects.size(); i++) {
					if ( (objects.get(i).getData().toLowerCase())
							.contains(constraint.toString().toLowerCase()) ) {
						ChoiceOption choiceObj = objects.get(i);
						filterList.add(choiceObj);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			}else{
				ArrayList<ChoiceOption> filterList = new ArrayList<ChoiceOption>(objects);
				results.count = filterList.size();
				results.values = filterList;
			}
			return results;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Replacing the displayed list leaves objects untouched, so a later, wider search
			// still sees every option.
			mObjects = (ArrayList<ChoiceOption>) results.values;
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		CustomTextView textView;
		ImageView imgSelectUser;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
