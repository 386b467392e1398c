/*
 * Backs a list of report categories or, in a second mode, the subcategories of one parent
 * category. The mode is fixed at construction, and every count, item and view call branches on
 * isCategory. getView binds each row's title and icon, then asks the hosting fragment to mark the
 * row selected or unselected from the selection held in Constants. It then greys rows that the
 * current multiple selection or offline state rules out, and records that lock by clearing the
 * row's plain tag. ItemFilter narrows the shown list by name against a copy of the full list taken
 * at construction, then refreshes the list.
 */
package com.my.city.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.RAI.LogIntoIssue;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.RAI.SubCategory_Fr;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RAI_categoryAdapter extends BaseAdapter implements Filterable {

	Context mContext;
	List<RaiCategory> mRaiCategories;
	List<RaiSubcategory> mRaiSubcategories;
	/**
	 * Chooses between the category and subcategory lists; the subcategory constructor always sets
	 * it false.
	 */
	boolean isCategory;

	/**
	 * Full copies taken at construction, which filtering always reads, while mRaiCategories and
	 * mRaiSubcategories are replaced by each filter result, so a later, wider search can bring
	 * items back.
	 */
	private final ArrayList<RaiCategory> mOrignalRaiCategories = new ArrayList<>();
	private final ArrayList<RaiSubcategory> mOrignalRaiSubcategories = new ArrayList<>();

	private RaiCategory parentRaiCategory = null;
	Fragment mFragment;

	private LayoutInflater inflater;

	private boolean isEnable_custom_bg = false;
	private ItemFilter mFilter = new ItemFilter();
	/**
	 * Built from Constants.urlPlaceholder on the first category row that needs it, then reused for
	 * later rows of this adapter.
	 */
	private BitmapDrawable bitmapDrawable = null;

	public RAI_categoryAdapter(Context mContext, List<RaiCategory> mRaiCategories, Fragment mFragment,
							   boolean isCategory, boolean isEnable_custom_bg) {
		this.mContext = mContext;
		this.mFragment = mFragment;
		this.mRaiCategories = mRaiCategories;
		this.mOrignalRaiCategories.addAll(mRaiCategories);
		this.isCategory = isCategory;
		this.isEnable_custom_bg = isEnable_custom_bg;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public RAI_categoryAdapter(Context mContext, List<RaiSubcategory> mRaiSubcategories,
							   RaiCategory parentRaiCategory, Fragment mFragment,
							   boolean isEnable_custom_bg) {
		this.mContext = mContext;
		this.mFragment = mFragment;
		this.mRaiSubcategories = mRaiSubcategories;
		this.mOrignalRaiSubcategories.addAll(mRaiSubcategories);
		this.isCategory = false;
		this.isEnable_custom_bg = isEnable_custom_bg;
		this.parentRaiCategory = parentRaiCategory;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (isCategory) {
			return mRaiCategories.size();
		} else {
			return mRaiSubcategories.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (isCategory) {
			return mRaiCategories.get(position);
		} else {
			return mRaiSubcategories.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rai_category_child, null);
			holder = new ViewHolder();

			holder.tvTitle = convertView
					.findViewById(R.id.category_title);
			holder.categoryIcon = convertView
					.findViewById(R.id.category_imgicon);
			holder.checkMark = convertView
					.findViewById(R.id.category_sel);

			// Text colour is set only when a row view is first inflated; recycled views keep the
			// colour they already have.
			if (isEnable_custom_bg) {
				holder.tvTitle.setTextColor(Constants.font_color);
			} else {
				holder.tvTitle.setTextColor(Color.BLACK);
			}

			// The holder is stored under a keyed tag because the plain tag is reused below for the
			// row position or a null lock marker.
			convertView.setTag(R.string.holderTag, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.holderTag);
		}

		if (isCategory) {
			holder.tvTitle.setText(mRaiCategories.get(position).getRai_cat_name());
			boolean isPlaceholder = false;
			// A non-null shared placeholder bitmap takes precedence over the bundled ic_blank
			// drawable, both for remote loads and for rows with no image.
			if (null != Constants.urlPlaceholder) {
				isPlaceholder = true;
				if (bitmapDrawable == null)
					bitmapDrawable = new BitmapDrawable(
							mContext.getResources(), Constants.urlPlaceholder);
			}

			// An empty image string skips Glide and sets the placeholder directly on the icon.
			if (!mRaiCategories.get(position).getRai_cat_image().equals("")) {
				if (isPlaceholder && bitmapDrawable != null) {

					Glide.with(mContext)
							.load(mRaiCategories.get(position)
									.getRai_cat_image())
							.placeholder(bitmapDrawable)
							.into(holder.categoryIcon);
				} else {
					Glide.with(mContext)
							.load(mRaiCategories.get(position)
									.getRai_cat_image())
							.transition( DrawableTransitionOptions.withCrossFade( Utils.getDrawableCrossFadeFactory() ))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.ic_blank)
							.into(holder.categoryIcon);
				}
			} else {
				if (isPlaceholder && bitmapDrawable != null) {
					holder.categoryIcon.setImageDrawable(bitmapDrawable);
				} else {
					holder.categoryIcon.setImageResource(R.drawable.ic_blank);
				}
			}

			holder.categoryIcon.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitle.setText(mRaiSubcategories.get(position).getRaiSubcat_name());
			holder.categoryIcon.setVisibility(View.GONE);
		}

		// The check mark starts hidden on every bind; any visible state comes from the fragment's
		// setSelected or setUnSelected.
		holder.checkMark.setVisibility(View.INVISIBLE);

		// Position goes in the plain tag; the multiple-selection branch replaces it with null on
		// rows it greys, and that null is read near the end of this method.
		convertView.setTag(position);

		// Three exclusive cases: a single selected category index, a single selected subcategory
		// index, or a list of selected subcategories; with none of them set the row is left
		// unmarked.
		if (isCategory && Constants.selCategory > -1) {
			if (Constants.selCategory == position) {
				if (mFragment instanceof LogIntoIssue)
					((LogIntoIssue) mFragment).setSelected(convertView, position);
				else if (mFragment instanceof RaiListing)
					((RaiListing) mFragment).setSelected(convertView,
							position);
			} else {
				if (mFragment instanceof LogIntoIssue)
					((LogIntoIssue) mFragment).setUnSelected(convertView);
				else if (mFragment instanceof RaiListing)
					((RaiListing) mFragment).setUnSelected(convertView);
			}
		} else if (!isCategory && Constants.selSubcategory > -1) {
			if (Constants.selSubcategory == position) {
				((SubCategory_Fr) mFragment).setSelected(convertView,
						position);
			} else {
				((SubCategory_Fr) mFragment).setUnSelected(convertView,
						position);
			}
		} else if (!isCategory && null != Constants.mSubcategoryList && Constants.mSubcategoryList.size() > 0) {

			// The first selected subcategory sets the type that the rest of the rows are compared
			// against.
			RaiSubcategory subcatObj = Constants.mSubcategoryList.get(0);
			// Walks the selection until an entry's id matches this row; each non-matching entry
			// before the match calls setUnSelected, so a row with no match ends unselected.
			for (RaiSubcategory categoryObj : Constants.mSubcategoryList) {
				if ( mRaiSubcategories.get(position).getId().equalsIgnoreCase(categoryObj.getId())) {
					((SubCategory_Fr) mFragment).setSelected(convertView,
							position);
					break;
				} else {
					((SubCategory_Fr) mFragment).setUnSelected(convertView,
							position);
				}
			}

			// *** multiple selection code ***
			String previousType = subcatObj.getRaiSubcat_type();
			String selectedSubcatId = "";
			boolean isThirdParty = false;

			// Takes the id of the first selected entry flagged as a third-party issue type, if
			// there is one.
			for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
				if( Constants.mSubcategoryList.get(i).isThirdPartyIssueType() ) {
					isThirdParty = true;
					selectedSubcatId = Constants.mSubcategoryList.get(i).getRaiSubcat_id();
					break;
				}
			}

			boolean isPreviousMiltipleSel = false;
			// True whenever the first selected type is non-blank, because of the last test, or
			// equals one of the three RAI_TYPE entries named.
			if (previousType.equalsIgnoreCase(Constants.RAI_TYPE[7]) ||
					previousType.equalsIgnoreCase(Constants.RAI_TYPE[8]) ||
					previousType.equalsIgnoreCase(Constants.RAI_TYPE[2]) ||
					!previousType.trim().isEmpty()) {
				isPreviousMiltipleSel = true;
			}

			// Example: with the first selected entry of type T and id 5, a row of type U is greyed
			// at once; a row of type T and id 7 is greyed because the types match, multiple
			// selection is on and the ids differ; the row with id 5 is left transparent.
			String currentType = mRaiSubcategories.get(position).getRaiSubcat_type();
			if (previousType.equalsIgnoreCase(currentType)) {
				if(isPreviousMiltipleSel &&
						!mRaiSubcategories.get(position).getRaiSubcat_id().equalsIgnoreCase(subcatObj.getRaiSubcat_id())) {
					convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text) );
					convertView.setTag(null);
				}else if(isThirdParty) {
					boolean isGray = false;
					if(!mRaiSubcategories.get(position).getRaiSubcat_id().equalsIgnoreCase(selectedSubcatId) &&
							mRaiSubcategories.get(position).isThirdPartyIssueType()){
						isGray = true;
					}else{
						isGray = false;
					}
					if(isGray) {
						convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text) );
						convertView.setTag(null);

					}else{
						convertView.setBackgroundColor(Color.TRANSPARENT );
					}
				}else {
					convertView.setBackgroundColor(Color.TRANSPARENT );
				}
			} else {
				// A type that differs from the first selected entry's type is greyed and locked
				// with a null tag.
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text) );
				convertView.setTag(null);
			}
		}

		// Runs after the selection logic and overwrites its background for category rows. Offline,
		// a category that needs login or location is greyed and made clickable; a clickable row
		// view consumes its own touches, so the list's item click does not fire for it.
		if(isCategory) {
			if (!Constants.isOnline(mContext) &&
					(mRaiCategories.get(position).getIsLoginRequired() || mRaiCategories.get(position).getLocation_required().equalsIgnoreCase("yes"))) {
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
				convertView.setClickable(true);
			} else {
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
				convertView.setClickable(false);
			}
		}

		if(!isCategory) {
			// Rows greyed by the selection logic above have a null tag and keep their grey.
			boolean isLockedBySelection = convertView.getTag() == null;
			if (!isLockedBySelection)
				convertView.setBackgroundColor(Color.TRANSPARENT);
			// The offline check can grey even locked rows, and uses the same clickable rule as
			// categories.
			if (!Constants.isOnline(mContext) && (mRaiSubcategories.get(position).isLoginRequired() || mRaiSubcategories.get(position).isLocationRequired())) {
				convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_gray_text));
				convertView.setClickable(true);
			} else {
				if (!isLockedBySelection)
					convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
				convertView.setClickable(false);
			}
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The same ItemFilter instance is returned on every call.
		return mFilter;
	}

	private class ViewHolder {
		CustomTextView tvTitle;
		ImageView categoryIcon;
		ImageView checkMark;
		boolean isSet;
	}

	/**
	 * custom filter class which handle the categories by filter
	 */
	private class ItemFilter extends Filter {
		/**
		 * Runs off the main thread under Android's Filter contract. It reads only the original
		 * copies, so each search starts from the full list, and matches by lowercase substring, so
		 * a blank constraint keeps every item. Example: "park" keeps "City Parks" but drops
		 * "Roads".
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			if (isCategory) {
				final ArrayList<RaiCategory> list = mOrignalRaiCategories;

				int count = list.size();
				final ArrayList<RaiCategory> nlist = new ArrayList<>();

				RaiCategory filterableCategory;

				for (int i = 0; i < count; i++) {
					filterableCategory = list.get(i);
					if (filterableCategory.getRai_cat_name().toLowerCase().contains(filterString)) {
						nlist.add(filterableCategory);
					}
				}

				results.values = nlist;
				results.count = nlist.size();
			} else {
				final ArrayList<RaiSubcategory> list = mOrignalRaiSubcategories;

				int count = list.size();
				final ArrayList<RaiSubcategory> nlist = new ArrayList<>();

				RaiSubcategory filterableSubcategory;

				for (int i = 0; i < count; i++) {
					filterableSubcategory = list.get(i);
					if (filterableSubcategory.getRaiSubcat_name().toLowerCase()
							.contains(filterString)) {
						nlist.add(filterableSubcategory);
					}
				}

				results.values = nlist;
				results.count = nlist.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread; swaps the displayed list for the filtered one, leaving the
			// originals intact, and redraws the list.
			if (isCategory)
				mRaiCategories = (ArrayList<RaiCategory>) results.values;
			else
				mRaiSubcategories = (ArrayList<RaiSubcategory>) results.values;

			notifyDataSetChanged();
		}

	}
}
