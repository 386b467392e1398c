/*
 * Turns a list of News items into list rows showing a title, a date line, a fixed category label
 * and an optional thumbnail. The constructor initialises the shared ImageLoader, and getView
 * reuses recycled rows through a Holder kept in each row's tag. Thumbnails load asynchronously
 * with display options chosen from Constants.urlPlaceholder, and a listener swaps each loaded
 * bitmap for a cropped copy.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.my.city.app.R;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	private Animation animation;
	private LayoutInflater inflator;
	private Context context;
	Fragment frg;
	/**
	 * Holder of the row being bound; getView reassigns it on every call, so it only ever describes
	 * the current row.
	 */
	Holder holder;
	String title = "";
	private boolean isSocial;
	List<News> mNews_Content;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public NewsListAdapter(Context context, List<News> mNews, Fragment frg,
			String title, boolean isSocial) {
		this.mNews_Content = mNews;
		this.context = context;
		this.frg = frg;
		this.title = title;
		this.isSocial = isSocial;
		inflator = LayoutInflater.from(context);
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		// Initialises the shared loader with a default configuration for this context so that
		// displayImage can run in getView.
		imageLoader.init(config);
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	@Override
	public int getCount() {
		return mNews_Content.size();
	}

	@Override
	public Object getItem(int position) {
		return mNews_Content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's hash code as its id, so items that are equal under News.equals get the
		// same id.
		return mNews_Content.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row is available, so one is inflated, its views are
		// looked up once and they are stored in the tag; otherwise the stored Holder is reused.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.news_item, null);
			holder = new Holder();
			holder.news_itm_title = (CustomTextView) convertView
					.findViewById(R.id.news_itm_title);

			holder.news_itm_date = (CustomTextView) convertView
					.findViewById(R.id.news_itm_date);

			holder.news_itm_cat = (CustomTextView) convertView
					.findViewById(R.id.news_itm_cat);

			holder.news_itm_img = (ImageView) convertView
					.findViewById(R.id.news_itm_img);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.news_itm_img
					.getLayoutParams();
			// Scales 65 by Global.density and truncates, so a density of 1.5 gives 97 for both
			// sides of the thumbnail.
			linearParams.height = (int) (65 * Global.density);
			linearParams.width = (int) (65 * Global.density);
			holder.news_itm_img.setLayoutParams(linearParams);

			convertView.setTag(holder);

		} else
			holder = (Holder) convertView.getTag();

		if (!isSocial)
			holder.news_itm_title.setText(mNews_Content.get(position)
					.getNews_title());
		else
			holder.news_itm_title.setText(mNews_Content.get(position)
					.getNews_title());

		// With a placeholder bitmap present, the options are rebuilt with arguments 68 and true on
		// every call; otherwise they are built once with 0 and false and then reused.
		if (Constants.urlPlaceholder != null) {
			options = Functions.getDisplayOptions(context, 68, true);
		} else {
			if (options == null) {
				options = Functions.getDisplayOptions(context, 0, false);
			}
		}

		// An empty thumbnail string hides the image view, so a recycled row that showed a picture
		// before does not keep it.
		if (!mNews_Content.get(position).getNews_thumb_image()
				.equalsIgnoreCase("")) {
			holder.news_itm_img.setVisibility(View.VISIBLE);

			// The thumbnail field may hold several comma-separated URLs and only the first is
			// loaded, e.g. "a.jpg,b.jpg" loads "a.jpg".
			String[] split_img_url = mNews_Content.get(position)
					.getNews_thumb_image().toString().split(",");
			imageLoader.displayImage(split_img_url[0].toString(),
					holder.news_itm_img, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View loadedView) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View loadedView,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View loadedView,
								Bitmap bitmap) {
							// On success, the view shows the result of Functions.getCroppedBitmap
							// called with the bitmap and its own width instead of the raw bitmap.
							if (loadedView != null) {
								((ImageView) loadedView)
										.setImageBitmap(Functions
												.getCroppedBitmap(bitmap,
														bitmap.getWidth()));
								loadedView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View loadedView) {
						}
					});
		} else {
			holder.news_itm_img.setVisibility(View.GONE);
		}

		// The date line is Utils.getDay applied to the raw date, then a comma, then the raw date
		// itself.
		holder.news_itm_date.setText(Utils.getDay(mNews_Content.get(position)
				.getNews_date())
				+ ", "
				+ mNews_Content.get(position).getNews_date());

		// Every row shows the title passed to the constructor as its category.
		holder.news_itm_cat.setText(title);

		return convertView;
	}

	private class Holder {
		CustomTextView news_itm_title;
		CustomTextView news_itm_date;
		ImageView news_itm_img;
		CustomTextView news_itm_cat;
	}

	private void initializeView(final int position, final Holder rowHolder) {
	}

}
