/*
 * Shows a list of Places as rows with a title, address, today's opening hours, distance from the
 * user's last stored location, and call, website, map and direction buttons. getView binds a
 * recycled or freshly inflated Holder and tints the buttons with the theme colour. It then runs
 * initializeView through the fragment's activity to fill in the hours and decide which buttons
 * show and what they do. Each button keeps its row position in its tag, and its click listener
 * reads that tag back to find the Places entry. The map and direction actions use static state in
 * Constants and navigate by replacing the fragment in content_frame.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.MainActivity;
import com.my.city.app.PlaceMapFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Places;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PlaceAdapter extends BaseAdapter {

	List<Places> list;
	private LayoutInflater inflator;
	private Context context;
	/**
	 * Host fragment; its activity supplies the UI thread, the fragment manager and the context for
	 * opening the browser.
	 */
	Fragment frg;
	/**
	 * Set once the placeholder-based display options have been built, so getView builds them at
	 * most once.
	 */
	boolean hasHolder = false;
	/**
	 * The pager page this list belongs to, copied into Constants.Cat_Pos or Constants.SubCat_Pos
	 * when a map is opened.
	 */
	int pagerPosition;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	String[] flags;
	private Animation animation;

	public PlaceAdapter(Context context, int pagerPosition, List<Places> list,
			Fragment frg, String title) {
		this.list = list;
		this.context = context;
		this.frg = frg;
		this.pagerPosition = pagerPosition;
		inflator = LayoutInflater.from(context);
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		// Initialises the shared ImageLoader singleton with a default configuration for this
		// context.
		imageLoader.init(config);
		flags = new String[list.size()];
		for (int i = 0; i < flags.length; i++)
			flags[i] = "0";
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each Places object's hash code, so equal entries share an id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, and the row is returned as far as
		// it got.
		try {
			Holder holder;
			// Views are looked up only when a new row is inflated; recycled rows get their Holder
			// back from the tag.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.place_item_new, null);
				holder = new Holder();
				holder.ll_top_view = (LinearLayout) convertView
						.findViewById(R.id.ll_top_view);
				holder.place_tv_address = (CustomTextView) convertView
						.findViewById(R.id.place_tv_address);
				holder.weekdays = (CustomTextView) convertView
						.findViewById(R.id.place_tv_weekdaystxt);
				holder.place_tv_weekdays = (CustomTextView) convertView
						.findViewById(R.id.place_tv_weekdays);
				holder.weekends = (CustomTextView) convertView
						.findViewById(R.id.place_tv_weekendtxt);
				holder.place_tv_weekend = (CustomTextView) convertView
						.findViewById(R.id.place_tv_weekend);
				holder.place_tv_website = (CustomTextView) convertView
						.findViewById(R.id.place_tv_website);

				holder.place_tv_map = (CustomTextView) convertView
						.findViewById(R.id.place_tv_map);
				holder.place_tv_direction = (CustomTextView) convertView
						.findViewById(R.id.place_tv_direction);

				holder.place_tv_title = (CustomTextView) convertView
						.findViewById(R.id.place_tv_title);
				holder.place_ll_main = (LinearLayout) convertView
						.findViewById(R.id.place_ll_main);
				holder.ll_right_view = (LinearLayout) convertView
						.findViewById(R.id.ll_right_view);
				holder.callLayout = convertView.findViewById(R.id.callLayout);
				holder.callImg = (ImageView) convertView
						.findViewById(R.id.callImg);

				holder.webLayout = convertView.findViewById(R.id.webLayout);
				holder.webImg = (ImageView) convertView
						.findViewById(R.id.webImg);

				holder.mapLayout = convertView.findViewById(R.id.mapLayout);
				holder.mapImg = (ImageView) convertView
						.findViewById(R.id.mapImg);

				holder.directionLayout = convertView
						.findViewById(R.id.directionLayout);
				holder.directionImg = (ImageView) convertView
						.findViewById(R.id.directionImg);

				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);

				holder.ll_bottom_view = (LinearLayout) convertView
						.findViewById(R.id.ll_bottom_view);
				convertView.setTag(holder);

			} else
				holder = (Holder) convertView.getTag();

			// Theme colours are applied before any visibility decisions and are reapplied on every
			// bind, recycled rows included.
			updateButtonsTheme(holder);

			holder.place_tv_title.setText(list.get(position).getPlace_title());

			// An empty address hides its view, so a recycled row does not keep a previous place's
			// address.
			if (!list.get(position).getPlace_address()
					.equalsIgnoreCase("")) {
				holder.place_tv_address.setText(list.get(position)
						.getPlace_address());
				holder.place_tv_address.setVisibility(View.VISIBLE);
			} else {
				holder.place_tv_address.setVisibility(View.GONE);
			}

			// With a placeholder present, the options are built with arguments 85 and true,
			// guarded by hasHolder; otherwise they are built with 0 and false only while they are
			// still null.
			if (Constants.urlPlaceholder != null) {
				if (!hasHolder) {
					hasHolder = true;
					options = Functions.getDisplayOptions(context, 85, true);
				}
			} else {
				if (options == null) {
					options = Functions.getDisplayOptions(context, 0, false);
				}
			}


			String[] split_img_url = null;
			if (!list.get(position).getPlace_thumb().toString()
					.equalsIgnoreCase("")) {
				split_img_url = list.get(position).getPlace_thumb().toString()
						.split(",");
			} else {
				split_img_url = new String[1];
				split_img_url[0] = "";
			}

			final Holder rowHolder = holder;

			// getView runs on the UI thread, and runOnUiThread runs the task at once when called
			// there. So initializeView has already set the button visibilities before the
			// bottom-bar check below reads them.
			frg.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initializeView(position, rowHolder);
				}
			});

			// A blank latitude or longitude leaves that coordinate at the Location default of 0.
			Location dest_location = new Location("");
			if (!list.get(position).getPlace_latitude().equals(""))
				dest_location.setLatitude(Functions
						.getDouble(list.get(position).getPlace_latitude()));
			if (!list.get(position).getPlace_longitude().equals(""))
				dest_location.setLongitude(Functions
						.getDouble(list.get(position).getPlace_longitude()));

			LatLng userLastLatLng = AppPreference.getInstance(context)
					.getUserLastLocation();

			Location user_location = new Location("");
			user_location.setLatitude(userLastLatLng.latitude);
			user_location.setLongitude(userLastLatLng.longitude);

			// A stored location of exactly 0,0 is treated as no known user position and hides the
			// distance; otherwise Functions.getDistanceMile writes the distance into the view.
			if (userLastLatLng.latitude == 0 && userLastLatLng.longitude == 0) {
				holder.distance.setVisibility(View.GONE);
			} else {
				holder.distance.setVisibility(View.VISIBLE);
				Functions.getDistanceMile(holder.distance, user_location,
						dest_location);
			}

			// The bottom bar is hidden when none of its buttons are shown, and shown otherwise.
			if (holder.webLayout.getVisibility() == View.GONE
					&& holder.mapLayout.getVisibility() == View.GONE
					&& holder.directionLayout.getVisibility() == View.GONE) {
				holder.ll_bottom_view.setVisibility(View.GONE);
			} else {
				holder.ll_bottom_view.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			Print.printMessage(e);
		}
		return convertView;
	}

	private class Holder {
		ImageView place_iv_icon;
		CustomTextView place_tv_address;
		CustomTextView weekdays;
		CustomTextView place_tv_weekdays;
		CustomTextView weekends;
		CustomTextView place_tv_website;
		CustomTextView place_tv_title;
		CustomTextView place_tv_weekend;
		CustomTextView place_tv_call;
		CustomTextView place_tv_map;
		CustomTextView place_tv_direction;
		public View callLayout;
		public ImageView callImg;
		LinearLayout place_ll_callView;
		LinearLayout place_ll_main;
		LinearLayout ll_right_view;
		LinearLayout ll_top_view;
		public View directionLayout;
		public ImageView directionImg;
		public View mapLayout;
		public ImageView mapImg;
		public View webLayout;
		public ImageView webImg;
		public TextView distance;
		LinearLayout ll_bottom_view;
	}

	/**
	 * Fills in the opening hours and sets up the four action buttons for one row. Every branch
	 * sets visibility explicitly because the row may be recycled from another place.
	 */
	private void initializeView(final int position, final Holder rowHolder) {

		// Non-blank daily hours show the open_hours label and today's timing from
		// Functions.todayTiming in the weekday field. The weekend label and text are always
		// cleared and hidden.
		if (list.get(position).getPlaceDailyOpenHours().trim()
				.length() > 0) {

			frg.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Functions.todayTiming(frg.getActivity(),
							list.get(position),
							rowHolder.place_tv_weekdays);
				}
			});
			rowHolder.weekdays.setVisibility(View.VISIBLE);
			rowHolder.weekdays.setText(context.getString(R.string.open_hours));
			rowHolder.place_tv_weekdays.setVisibility(View.VISIBLE);
			rowHolder.place_tv_weekend.setText("");
			rowHolder.place_tv_weekend.setVisibility(View.GONE);
			rowHolder.weekends.setVisibility(View.GONE);
		} else {
			// With no hours, the text is cleared and both label pairs are hidden, so nothing stale
			// remains from a recycled row.
			rowHolder.place_tv_weekdays.setText("");
			rowHolder.weekdays.setVisibility(View.GONE);
			rowHolder.place_tv_weekdays.setVisibility(View.GONE);
			rowHolder.place_tv_weekend.setText("");
			rowHolder.place_tv_weekend.setVisibility(View.GONE);
			rowHolder.weekends.setVisibility(View.GONE);
		}

		// The call button appears only for a non-empty phone number; its tag holds the row
		// position, which the listener parses back.
		if (list.get(position).getPlace_phone()
				.equalsIgnoreCase("")) {
			rowHolder.callLayout.setVisibility(View.GONE);
		} else {
			rowHolder.callLayout.setVisibility(View.VISIBLE);
			rowHolder.callLayout.setTag(position);
			rowHolder.callLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							int pos = Integer
									.parseInt(clicked.getTag().toString());
							try {
								// Constants.isCalling is set before Functions.callPerson runs, and
								// any exception from the call is ignored.
								Constants.isCalling = true;
								Functions.callPerson(
										context,
										list.get(pos)
												.getPlace_phone());
							} catch (Exception e) {

							}

						}
					});
		}

		// The website button works the same way and opens the URL through Functions.openBrowser
		// with the place title.
		if (list.get(position).getPlace_website()
				.equalsIgnoreCase("")) {
			rowHolder.webLayout.setVisibility(View.GONE);
		} else {
			rowHolder.webLayout.setVisibility(View.VISIBLE);
			rowHolder.webLayout.setTag(position);
			rowHolder.webLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							int pos = Integer
									.parseInt(clicked.getTag().toString());
							Functions
									.openBrowser(
											frg,
											list.get(pos)
													.getPlace_website(),
											list.get(pos).getPlace_title());
						}
					});
		}

		// The map button shows when the place has a latitude or a KML value, e.g. a place with
		// only KML gets a map button but no direction button.
		if (list.get(position).getPlace_latitude().equalsIgnoreCase("")
				&& list.get(position).getPlace_kml().equalsIgnoreCase("")) {
			rowHolder.mapLayout.setVisibility(View.GONE);
		} else {
			rowHolder.mapLayout.setVisibility(View.VISIBLE);
			rowHolder.mapLayout.setTag(position);
		}

		// Directions need a latitude, so an empty one hides the button.
		if (list.get(position).getPlace_latitude()
				.equalsIgnoreCase("")) {
			rowHolder.directionLayout.setVisibility(View.GONE);
		} else {
			rowHolder.directionLayout.setVisibility(View.VISIBLE);
			rowHolder.directionLayout.setTag(position);
		}

		// This listener is attached regardless of visibility; it only matters while the button is
		// visible, which is also when the tag was set to this row's position.
		rowHolder.mapLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());

						// Records which pager page opened the map: in SubCat_Pos when
						// CommonFragment.HAS_SUB is set, and in Cat_Pos otherwise.
						if (CommonFragment.HAS_SUB) {
							Constants.SubCat_Pos = pagerPosition;
						} else {
							Constants.Cat_Pos = pagerPosition;
						}
						Bundle args = new Bundle();
						args.putString("place_id", list.get(pos)
								.getPlace_id());
						args.putString("place_parent_id", list.get(pos)
								.getPlace_category_id());
						args.putString("place_name", list.get(pos)
								.getPlace_title());

						// The "from" argument is "kml" when the place has a KML value, else "map".
						if (!list.get(pos).getPlace_kml()
								.equalsIgnoreCase("")) {
							args.putString("from", "kml");
						} else {
							args.putString("from", "map");
						}

						PlaceMapFragment mapFragment = new PlaceMapFragment();
						mapFragment.setArguments(args);
						// Replace whatever is in the content frame with this
						// fragment and add the transaction to the back stack
						FragmentManager fragmentManager = frg
								.getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						transaction.replace(R.id.content_frame, mapFragment);
						// The back-stack entry is named after the class of the fragment currently
						// in content_frame, which is read before commit replaces it.
						transaction
								.addToBackStack(fragmentManager
										.findFragmentById(
												R.id.content_frame)
										.getClass().getName().toString());
						transaction.commit();
					}
				});

		rowHolder.directionLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						// The coordinates are parsed with Functions.getDouble and passed with a
						// title to Functions.showDirection, with MainActivity.instance as the
						// first argument.
						double latitude = Functions.getDouble(list.get(pos)
								.getPlace_latitude());
						double longitude = Functions.getDouble(list.get(
								pos).getPlace_longitude());

						Functions.showDirection(MainActivity.instance,
								new LatLng(latitude, longitude), list.get(
										position).getPlace_title());
					}
				});

	}

	/**
	 * Opens PlaceMapFragment for the given row the same way the map button does, but with "from"
	 * set to "direction".
	 */
	private void gotoMap(int pos) {

		if (CommonFragment.HAS_SUB) {
			Constants.SubCat_Pos = pagerPosition;
		} else {
			Constants.Cat_Pos = pagerPosition;
		}

		Bundle args = new Bundle();
		args.putString("place_id", list.get(pos).getPlace_id());
		args.putString("place_parent_id", list.get(pos).getPlace_category_id());
		args.putString("place_name", list.get(pos).getPlace_title());
		args.putString("from", "direction");

		PlaceMapFragment mapFragment = new PlaceMapFragment();
		mapFragment.setArguments(args);
		// Replace whatever is in the content frame with this fragment
		// and add the transaction to the back stack
		FragmentManager fragmentManager = frg.getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, mapFragment);
		transaction.addToBackStack(fragmentManager
				.findFragmentById(R.id.content_frame).getClass().getName()
				.toString());
		transaction.commit();
	}

	/**
	 * Tints the website, map and direction labels and all four button icons with
	 * Constants.topBar_Color. It gives each button layout a background from
	 * Constants.getMaterialIconDrawable, and any exception is printed and ignored.
	 */
	private void updateButtonsTheme(Holder holder) {
		try {
			holder.place_tv_website.setTextColor(Constants.topBar_Color);

			holder.webLayout.setBackground(Constants
					.getMaterialIconDrawable(context));
			holder.webImg.setColorFilter(Constants.topBar_Color);

			holder.callLayout.setBackground(Constants
					.getMaterialIconDrawable(context));
			holder.callImg.setColorFilter(Constants.topBar_Color);

			holder.place_tv_map.setTextColor(Constants.topBar_Color);

			holder.mapLayout.setBackground(Constants
					.getMaterialIconDrawable(context));
			holder.mapImg.setColorFilter(Constants.topBar_Color);

			holder.place_tv_direction.setTextColor(Constants.topBar_Color);

			holder.directionLayout.setBackground(Constants
					.getMaterialIconDrawable(context));
			holder.directionImg.setColorFilter(Constants.topBar_Color);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}
}
