/*
 * Backs a scrolling list of places, with one row per Places entry in the list passed to the
 * constructor. getView inflates place_item_4 once per recycled row and caches its child views in a
 * Holder. It then binds the title, address and first thumbnail, and shows the distance from the
 * user's last stored location. Opening hours and the call, website, map and direction buttons are
 * bound in initializeView, which is posted to the hosting fragment's activity UI thread. The map
 * button replaces the fragment in content_frame with a PlaceMapFragment and records the pager
 * position in Constants, so frg must be attached to an activity whenever rows are bound or
 * clicked.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PlaceAdapter_4 extends BaseAdapter {
    List<Places> list;
    private Context context;
    private LayoutInflater inflator;
    private DisplayImageOptions options;
    boolean hasHolder = false;
    /**
     * Shared Universal Image Loader singleton, which the constructor initialises with a default
     * configuration.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Fragment frg;
    int pagerPosition;
    /**
     * One entry per place, sized from the list at construction, so it does not grow if the list
     * later gets longer.
     */
    String[] itemFlags;
    private Animation animation;
    private String mDisplyType;

    /**
     * pos is the pager page this list belongs to; the map click copies it into Constants.Cat_Pos
     * or Constants.SubCat_Pos. type is stored in mDisplyType.
     */
    public PlaceAdapter_4(Context context, int pos, List<Places> list, Fragment frg, String type) {
        this.list = list;
        this.context = context;
        this.frg = frg;
        this.pagerPosition = pos;
        inflator = LayoutInflater.from(context);
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        itemFlags = new String[list.size()];
        for (int i = 0; i < itemFlags.length; i++) {
            itemFlags[i] = "0";
        }
        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        mDisplyType = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the item's hashCode, so two equal or colliding items report the same id.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final Holder h;
        try {
            // A null row means there is nothing to recycle, so the layout is inflated and its
            // views are looked up once and stored as the row's tag. Recycled rows skip every
            // findViewById call.
            if (row == null) {
                row = inflator.inflate(R.layout.place_item_4, null);
                h = new Holder();
                h.place_tv_address = (CustomTextView) row.findViewById(R.id.place_tv_address);
                h.weekdays = (CustomTextView) row.findViewById(R.id.place_tv_weekdaystxt);
                h.place_tv_weekdays = (CustomTextView) row.findViewById(R.id.place_tv_weekdays);
                h.weekends = (CustomTextView) row.findViewById(R.id.place_tv_weekendtxt);
                h.place_tv_weekend = (CustomTextView) row.findViewById(R.id.place_tv_weekend);

                h.place_tv_call = (CustomTextView) row.findViewById(R.id.place_tv_call);
                h.place_tv_website = (CustomTextView) row.findViewById(R.id.place_tv_website);
                h.place_tv_map = (CustomTextView) row.findViewById(R.id.place_tv_map);
                h.place_tv_direction = (CustomTextView) row.findViewById(R.id.place_tv_direction);
                h.place_tv_title = (CustomTextView) row.findViewById(R.id.place_tv_title);

                h.place_ll_main = (LinearLayout) row.findViewById(R.id.place_ll_main);
                h.place_iv_icon = (ImageView) row.findViewById(R.id.place_iv_icon);

                h.distance = (TextView) row.findViewById(R.id.distance);

                h.callLayout = row.findViewById(R.id.callLayout);
                h.callImg = (ImageView) row.findViewById(R.id.callImg);
                h.webLayout = row.findViewById(R.id.webLayout);
                h.webImg = (ImageView) row.findViewById(R.id.webImg);
                h.mapLayout = row.findViewById(R.id.mapLayout);
                h.mapImg = (ImageView) row.findViewById(R.id.mapImg);
                h.directionLayout = row.findViewById(R.id.directionLayout);
                h.directionImg = (ImageView) row.findViewById(R.id.directionImg);

                h.fl_root_image = (FrameLayout) row.findViewById(R.id.fl_root_image);


                // Sizes the thumbnail to 85 density units; for example, Global.density 2.0 gives
                // 170 by 170 pixels.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h.place_iv_icon
                        .getLayoutParams();
                params.height = (int) (Global.density * 85);
                params.width = (int) (Global.density * 85);
                h.place_iv_icon.setLayoutParams(params);

                row.setTag(h);
            } else {
                h = (Holder) row.getTag();
            }

            // The theme colours are reapplied on every bind, so a recycled row picks up the
            // current Constants.topBar_Color.
            updateButtonsTheme(h);
            h.place_tv_title.setText(list.get(position).getPlace_title());

            // An empty address leaves the view INVISIBLE rather than GONE, so the row keeps the
            // same height.
            if (!list.get(position).getPlace_address().equalsIgnoreCase("")) {
                h.place_tv_address.setText(list.get(position).getPlace_address());
                h.place_tv_address.setVisibility(View.VISIBLE);
            } else
                h.place_tv_address.setVisibility(View.INVISIBLE);

            // Display options are built lazily. When a placeholder bitmap exists they are built
            // once with size 85, and hasHolder stops further rebuilds. Otherwise they are built
            // once with size 0 and false. If the placeholder appears after the fallback options
            // were built, the first branch rebuilds them one time.
            if (Constants.urlPlaceholder != null) {
                if (!hasHolder) {
                    hasHolder = true;
                    options = Functions.getDisplayOptions(context,
                            85, true);
                }
            } else {
                if (options == null) {
                    options = Functions.getDisplayOptions(context,
                            0, false);
                }
            }

            // Place_thumb may hold several comma-separated URLs and only the first is shown. For
            // example, "a.jpg,b.jpg" loads "a.jpg", while an empty value passes "" to the loader.
            String[] arr;
            if (!list.get(position).getPlace_thumb().toString()
                    .equalsIgnoreCase(""))
                arr = list.get(position).getPlace_thumb().toString().split(",");
            else
                arr = new String[]{""};
            final Holder h1 = h;

            imageLoader.displayImage(arr[0].toString(), h.place_iv_icon, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                            // On a failed or cancelled load the global placeholder bitmap is shown
                            // instead.
                            h1.place_iv_icon
                                    .setImageBitmap(Constants.urlPlaceholder);
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap bitmap) {
                            // The loaded bitmap is passed through Functions.getCroppedBitmap with
                            // its own width before it is set on the view.
                            if (arg1 != null && bitmap != null) {
                                ((ImageView) arg1)
                                        .setImageBitmap(Functions.getCroppedBitmap(
                                                bitmap, bitmap.getWidth()));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                            h1.place_iv_icon
                                    .setImageBitmap(Constants.urlPlaceholder);
                        }
                    });

            // Hours and action buttons are bound in a Runnable on the activity's UI thread, so
            // they may be applied after getView has returned the row.
            frg.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initializeView(position, h);
                }
            });


            // An empty latitude or longitude string leaves that coordinate at the Location default
            // of 0.
            Location clickedLocation = new Location("");

            if (!list.get(position).getPlace_latitude().equals(""))
                clickedLocation.setLatitude(Functions.getDouble(list.get(position).getPlace_latitude()));
            if (!list.get(position).getPlace_longitude().equals(""))
                clickedLocation.setLongitude(Functions.getDouble(list.get(position).getPlace_longitude()));

            LatLng latLng = AppPreference.getInstance(context).getUserLastLocation();
            Location userLocation = new Location("");
            userLocation.setLatitude(latLng.latitude);
            userLocation.setLongitude(latLng.longitude);

            // A stored last location of exactly (0, 0) is treated as no known location, so the
            // distance label is hidden.
            if (latLng.latitude == 0 && latLng.longitude == 0) {
                h.distance.setVisibility(View.GONE);
            } else {
                h.distance.setVisibility(View.VISIBLE);
                Functions.getDistanceMile(h.distance, userLocation, clickedLocation);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        return row;
    }

    private void initializeView(final int position, final Holder h) {
        // Non-blank daily hours show the "open hours" label and today's timing, which
        // Functions.todayTiming writes into place_tv_weekdays. The weekend views are always
        // cleared and hidden in both branches.
        if (list.get(position).getPlaceDailyOpenHours().trim().length() > 0) {
            frg.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.todayTiming(frg.getActivity(), list.get(position), h.place_tv_weekdays);
                }
            });
            h.weekdays.setVisibility(View.VISIBLE);
            h.weekdays.setText(context.getString(R.string.open_hours));
            h.place_tv_weekdays.setVisibility(View.VISIBLE);

            h.place_tv_weekend.setText("");
            h.place_tv_weekend.setVisibility(View.GONE);
            h.weekends.setVisibility(View.GONE);
        } else {
            h.place_tv_weekdays.setText("");
            h.weekdays.setVisibility(View.GONE);
            h.place_tv_weekdays.setVisibility(View.GONE);

            h.place_tv_weekend.setText("");
            h.place_tv_weekend.setVisibility(View.GONE);
            h.weekends.setVisibility(View.GONE);
        }

        if (list.get(position).getPlace_phone().equalsIgnoreCase("")) {
            h.callLayout.setVisibility(View.GONE);
        } else {
            h.callLayout.setVisibility(View.GONE);
            // The list position is stored as the view's tag so the click handler can look the
            // place up again by index. The same pattern is used for the website, map and direction
            // buttons.
            h.callLayout.setTag(position);
            h.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    try {
                        // Constants.isCalling is set before the call is placed, and any exception
                        // from the call is ignored.
                        Constants.isCalling = true;
                        Functions.callPerson(context, list.get(index)
                                .getPlace_phone());
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (list.get(position).getPlace_website().equalsIgnoreCase("")) {
            h.webLayout.setVisibility(View.GONE);
        } else {
            h.webLayout.setVisibility(View.VISIBLE);
            h.webLayout.setTag(position);
            h.webLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    Functions.openBrowser(frg, list.get(index)
                            .getPlace_website(), list.get(index).getPlace_title());
                }
            });
        }

        // The map button is hidden only when both the latitude and the KML value are empty, so a
        // place with only KML data still gets a map.
        if (list.get(position).getPlace_latitude().equalsIgnoreCase("") && list.get(position).getPlace_kml().equalsIgnoreCase("")) {
            h.mapLayout.setVisibility(View.GONE);
        } else {
            h.mapLayout.setVisibility(View.VISIBLE);
            h.mapLayout.setTag(position);
        }

        // Directions need coordinates, so this button depends on latitude alone.
        if (list.get(position).getPlace_latitude().equalsIgnoreCase("")) {
            h.directionLayout.setVisibility(View.GONE);
        } else {
            h.directionLayout.setVisibility(View.VISIBLE);
            h.directionLayout.setTag(position);
        }

        h.mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = Integer.parseInt(view.getTag().toString());

                // The page position goes into SubCat_Pos or Cat_Pos depending on
                // CommonFragment.HAS_SUB, so the category screen knows which page was showing.
                if (CommonFragment.HAS_SUB) {
                    Constants.SubCat_Pos = pagerPosition;
                } else {
                    Constants.Cat_Pos = pagerPosition;
                }
                Bundle bundle = new Bundle();
                bundle.putString("place_id",
                        list.get(index).getPlace_id());
                bundle.putString("place_parent_id",
                        list.get(index).getPlace_category_id());
                bundle.putString("place_name",
                        list.get(index).getPlace_title());
                // A non-empty KML value opens the map fragment with "from" set to "kml"; otherwise
                // it is set to "map".
                if (!list.get(index).getPlace_kml().equalsIgnoreCase("")) {
                    bundle.putString("from",
                            "kml");
                } else
                    bundle.putString("from",
                            "map");
                PlaceMapFragment fragment = new PlaceMapFragment();
                fragment.setArguments(bundle);

                FragmentManager frgManager = frg.getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction ft = frgManager.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                // The back-stack entry is named after the class of the fragment currently in
                // content_frame. A fragment must therefore already be there, or findFragmentById
                // returns null and getClass throws.
                ft.addToBackStack(frgManager
                        .findFragmentById(R.id.content_frame)
                        .getClass()
                        .getName()
                        .toString());
                ft.commit();
            }
        });

        h.directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = Integer.parseInt(view.getTag().toString());
                // The coordinate strings are converted with Functions.getDouble, and directions
                // are opened through MainActivity.instance rather than frg's activity.
                double lat = Functions.getDouble(list.get(index)
                        .getPlace_latitude());
                double lon = Functions.getDouble(list.get(index)
                        .getPlace_longitude());
                Functions.showDirection(MainActivity.instance, new LatLng(lat, lon), list.get(index)
                        .getPlace_title());
            }
        });
    }

    /**
     * Opens PlaceMapFragment for one place with "from" set to "direction", recording the pager
     * position and back-stack name the same way as the map button.
     */
    private void gotoMap(int position) {
        if (CommonFragment.HAS_SUB) {
            Constants.SubCat_Pos = pagerPosition;
        } else {
            Constants.Cat_Pos = pagerPosition;
        }
        Bundle bundle = new Bundle();
        bundle.putString("place_id", list.get(position).getPlace_id());
        bundle.putString("place_parent_id",
                list.get(position).getPlace_category_id());
        bundle.putString("place_name", list.get(position).getPlace_title());
        bundle.putString("from",
                "direction");
        PlaceMapFragment fragment = new PlaceMapFragment();
        fragment.setArguments(bundle);

        FragmentManager frgManager = frg.getActivity()
                .getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(frgManager
                .findFragmentById(R.id.content_frame)
                .getClass()
                .getName()
                .toString());
        ft.commit();
    }

    /**
     * Tints all four action buttons' labels and icons with the top-bar colour and gives each its
     * own drawable from Constants.getMaterialIconDrawable. Any failure is logged and the rest are
     * skipped.
     */
    private void updateButtonsTheme(Holder h) {
        try {
            h.place_tv_website.setTextColor(Constants.topBar_Color);
            h.webLayout.setBackground(Constants.getMaterialIconDrawable(context));
            h.webImg.setColorFilter(Constants.topBar_Color);
            h.place_tv_call.setTextColor(Constants.topBar_Color);
            h.callLayout.setBackground(Constants.getMaterialIconDrawable(context));
            h.callImg.setColorFilter(Constants.topBar_Color);
            h.place_tv_map.setTextColor(Constants.topBar_Color);
            h.mapLayout.setBackground(Constants.getMaterialIconDrawable(context));
            h.mapImg.setColorFilter(Constants.topBar_Color);
            h.place_tv_direction.setTextColor(Constants.topBar_Color);
            h.directionLayout.setBackground(Constants.getMaterialIconDrawable(context));
            h.directionImg.setColorFilter(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Caches the child views of one inflated row so that recycled rows can be rebound without new
     * lookups.
     */
    private class Holder {
        LinearLayout place_ll_callView;
        CustomTextView weekdays, weekends, place_tv_call, place_tv_website,
                place_tv_map, place_tv_direction, place_tv_weekdays,
                place_tv_weekend, place_tv_title, place_tv_address;
        LinearLayout place_ll_main;
        ImageView place_iv_icon;
        public TextView distance;
        public View callLayout, webLayout, mapLayout, directionLayout;
        public ImageView callImg, webImg, mapImg, directionImg;
        public FrameLayout fl_root_image;
    }

}
