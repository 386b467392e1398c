/*
 * ListView adapter for a page of businesses shown inside BusinessPagerFragment. It keeps the
 * caller's result counter and no-results panel in line with the list, and getView reuses rows
 * through a tag-stored ViewHolder. Each row gets recoloured buttons and business details, and the
 * row's position is stored in view tags that the click handlers read. A row tap saves its position
 * in Constants and calls performBusinessClick on the fragment. The map button saves the pager
 * position and replaces the content frame with BusinessMapFragment.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.BusinessMapFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Business;
import com.my.city.app.common.fragment.BusinessPagerFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

public class BusinessListAdapter extends BaseAdapter {
    /**
     * Public backing list; updateList swaps in a new list, so holding a reference to the old one
     * does not track later updates.
     */
    public List<Business> mBusinesses;
    Context mContext;
    LayoutInflater inflater;
    String punchStatic = "";
    /**
     * The counter and no-results panel belong to the caller's layout; this adapter only sets their
     * text and visibility.
     */
    CustomTextView listCounter;
    LinearLayout noResult_ll;
    Fragment frg;
    /**
     * Index of the pager page this list belongs to; goToMapScreen writes it to
     * Constants.businessPager_Pos.
     */
    int pagerPosition;
    private ViewHolder holder;
    /**
     * May be set in the constructor, but initializeView overwrites it on every bind with the saved
     * last location.
     */
    Location currentLocation;
    private String cityId;

    public BusinessListAdapter(Context context, int position, List<Business> list,
                               Fragment frg, CustomTextView listCounter, LinearLayout noResult_ll) {
        this.mContext = context;
        this.mBusinesses = list;
        this.pagerPosition = position;
        this.frg = frg;
        this.listCounter = listCounter;
        this.noResult_ll = noResult_ll;
        // The counter text is filled in but hidden; only setFilterResult(true) shows it. For
        // example, 3 businesses give "3 " followed by the business_found string.
        this.listCounter.setVisibility(View.GONE);
        this.listCounter.setText(mBusinesses.size() + " " + MainActivity.instance.getResources().getString(R.string.business_found));
        if (mBusinesses.size() > 0) {
            noResult_ll.setVisibility(View.GONE);
        } else {
            noResult_ll.setVisibility(View.VISIBLE);
        }
        inflater = LayoutInflater.from(mContext);
        punchStatic = context.getResources().getString(R.string.punch_now);
        // Assigned only when a location is available, so currentLocation stays null otherwise.
        if (UILApplication.getCurrentLocation(mContext) != null) {
            currentLocation = UILApplication.getCurrentLocation(mContext);
        }

        // The city id comes from preferences and is only logged here.
        cityId = AppPreference.getInstance(mContext).getCityId();
        Log.e("TAG", "BusinessListAdapter: cityId>>> " + cityId);
    }

    public void updateList(List<Business> results) {
        // Copies the results into a fresh list, so the adapter does not share the caller's list.
        // The counter and the no-results panel are left as they are until setFilterResult is
        // called.
        mBusinesses = new ArrayList<Business>();
        mBusinesses.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBusinesses.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views looked up only when there is no recycled view;
        // later passes reuse the ViewHolder stored as the view's plain tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.business_list_item, null);
            holder = new ViewHolder();
            holder.ll_frontView = (LinearLayout) convertView
                    .findViewById(R.id.front);
            holder.Title = (CustomTextView) convertView
                    .findViewById(R.id.busi_title);
            holder.address = (CustomTextView) convertView
                    .findViewById(R.id.busi_addr);

            holder.Distance = (CustomTextView) convertView.findViewById(R.id.busi_distance);
            holder.tv_Style = (CustomTextView) convertView.findViewById(R.id.busi_styleView);
            holder.Style = (CustomTextView) convertView.findViewById(R.id.busi_style);
            holder.tv_timming = (CustomTextView) convertView.findViewById(R.id.busi_timmingView);
            holder.Timming = (CustomTextView) convertView.findViewById(R.id.busi_timming);

            holder.Call_bt = (CustomTextView) convertView
                    .findViewById(R.id.busi_call);
            holder.Website_bt = (CustomTextView) convertView
                    .findViewById(R.id.busi_website);
            holder.Map_bt = (CustomTextView) convertView
                    .findViewById(R.id.busi_map);
            holder.Direction_bt = (CustomTextView) convertView
                    .findViewById(R.id.busi_direction);

            holder.New_bt = (CustomTextView) convertView.findViewById(R.id.busi_bt_new);
            holder.FeaturedDeals_bt = (CustomTextView) convertView.findViewById(R.id.busi_bt_featuredDeals);
            holder.LocalDeals_bt = (CustomTextView) convertView.findViewById(R.id.busi_bt_localDeals);

            holder.callLayout = convertView.findViewById(R.id.callLayout);
            holder.callImg = (ImageView) convertView.findViewById(R.id.callImg);
            holder.webLayout = convertView.findViewById(R.id.webLayout);
            holder.webImg = (ImageView) convertView.findViewById(R.id.webImg);
            holder.mapLayout = convertView.findViewById(R.id.mapLayout);
            holder.mapImg = (ImageView) convertView.findViewById(R.id.mapImg);
            holder.directionLayout = convertView.findViewById(R.id.directionLayout);
            holder.directionImg = (ImageView) convertView.findViewById(R.id.directionImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colours from Constants are applied again on every bind, recycled rows included.
        updateButtonsTheme(holder);

        initializeView(position, holder);

        // The position goes under a keyed tag because the plain tag already holds the ViewHolder;
        // the click handler reads it back, so a recycled row reports its current position.
        convertView.setTag(R.string.positionTag, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frg must be a BusinessPagerFragment; the position chooses which id, parent id
                // and name are passed on.
                int position = Integer.parseInt(v.getTag(R.string.positionTag).toString());
                Constants.businessList_Pos = position;
                ((BusinessPagerFragment) frg).performBusinessClick(mBusinesses.get(position).getBusiness_item_id(),
                        mBusinesses.get(position).getBusiness_parent_id(), mBusinesses.get(position).getBusiness_name());
            }
        });


        return convertView;
    }


    private void initializeView(final int position, final ViewHolder holder) {
        holder.Title.setText(mBusinesses.get(position).getBusiness_name());
        holder.address.setText(mBusinesses.get(position).getBusiness_address());
        // This Location only holds coordinates; its latitude and longitude stay 0 when the
        // business coordinates are blank.
        Location businessEventLocation = new Location("");
        if (!mBusinesses.get(position).getBusiness_latitude().equals(""))
            businessEventLocation.setLatitude(Functions.getDouble(mBusinesses.get(position).getBusiness_latitude()));
        if (!mBusinesses.get(position).getBusiness_latitude().equals(""))
            businessEventLocation.setLongitude(Functions.getDouble(mBusinesses.get(position).getBusiness_longitude()));
        // The user's last saved location from preferences replaces currentLocation on each bind.
        LatLng latLng = AppPreference.getInstance(mContext).getUserLastLocation();
        currentLocation = new Location("");
        currentLocation.setLatitude(latLng.latitude);
        currentLocation.setLongitude(latLng.longitude);
        // A 0,0 coordinate pair counts as unknown. If either the user or the business is at 0,0,
        // the distance is hidden; otherwise Functions writes the mile distance into the view.
        if ((latLng.latitude == 0 && latLng.longitude == 0)
                || (businessEventLocation.getLatitude() == 0 && businessEventLocation.getLongitude() == 0)) {
            holder.Distance.setVisibility(View.GONE);
        } else {
            holder.Distance.setVisibility(View.VISIBLE);
            Functions.getDistanceMile(holder.Distance, currentLocation, businessEventLocation);
        }
        // Only the sub-category value is shown; its label view tv_Style is hidden in both
        // branches.
        if (!mBusinesses.get(position).getBusiness_sub_category().equalsIgnoreCase("")) {
            holder.Style.setText(mBusinesses.get(position).getBusiness_sub_category());
            holder.tv_Style.setVisibility(View.GONE);
            holder.Style.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Style.setVisibility(View.GONE);
            holder.Style.setVisibility(View.GONE);
        }

        holder.ll_frontView.setTag(position);

        // Today's hours are computed through Functions.todayTiming, posted to the UI thread of the
        // fragment's activity, so frg must be attached.
        if (!mBusinesses.get(position).getBusiness_open_hours().equals("")) {
            frg.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.todayTiming(frg.getActivity(), mBusinesses.get(position), holder.Timming);
                }
            });

            holder.tv_timming.setVisibility(View.VISIBLE);
            holder.Timming.setVisibility(View.VISIBLE);
            holder.Timming.setTag(position);
            holder.tv_timming.setTag(position);
        } else {
            // The text is cleared so a recycled row does not keep the previous business's hours.
            holder.Timming.setText("");
            holder.Timming.setVisibility(View.GONE);
            holder.tv_timming.setVisibility(View.GONE);
        }

        // The call button is hidden when the phone number is null or empty; the click listener is
        // attached either way.
        if (TextUtils.isEmpty(mBusinesses.get(position).getBusiness_phone())) {
            holder.callLayout.setVisibility(View.GONE);
        } else {
            holder.callLayout.setVisibility(View.VISIBLE);
        }
        holder.callLayout.setTag(position);
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                // Constants.isCalling is set before the dialer is started, for other screens to
                // read.
                Constants.isCalling = true;
                Functions.callPerson(mContext, mBusinesses.get(position).getBusiness_phone());
            }
        });

        if (TextUtils.isEmpty(mBusinesses.get(position).getBusiness_website())) {
            holder.webLayout.setVisibility(View.GONE);
        } else {
            holder.webLayout.setVisibility(View.VISIBLE);
        }
        holder.webLayout.setTag(position);
        holder.webLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                Functions.openBrowser(frg, mBusinesses.get(position).getBusiness_website(), mBusinesses.get(position).getBusiness_name());

            }
        });

        // The map button is always visible here; its handler reads the position tag and opens the
        // map screen, not directions.
        holder.mapLayout.setTag(position);

        holder.mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                goToMapScreen(position, false);

            }
        });
        // The coordinates are parsed once per bind, and the directions listener captures them.
        final double latitude = Functions.getDouble(mBusinesses.get(position).getBusiness_latitude());
        final double longitude = Functions.getDouble(mBusinesses.get(position).getBusiness_longitude());
        // Directions are hidden only when both coordinates are 0 and there is no address; either a
        // position or an address is enough to show the button.
        if (latitude == 0 && longitude == 0 && (mBusinesses.get(position).getBusiness_address() == null || mBusinesses.get(position).getBusiness_address().length() == 0)) {
            holder.directionLayout.setVisibility(View.GONE);
        } else {
            holder.directionLayout.setVisibility(View.VISIBLE);
            holder.directionLayout.setTag(position);


            holder.directionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    // With coordinates 0,0, directions fall back to the address text; otherwise
                    // the coordinates are used. For example, lat 0, lon 0 and "12 Main St" routes
                    // by address.
                    if (latitude == 0 && longitude == 0) {
                        Functions.showDirection(mContext, mBusinesses.get(position).getBusiness_address(), mBusinesses.get(position).getBusiness_name());
                    } else {
                        Functions.showDirection(mContext, new LatLng(latitude, longitude), mBusinesses.get(position).getBusiness_name());
                    }
                }
            });
        }


        // The badge flags are compared with "YES" ignoring case; any other value, including empty,
        // hides the badge, and a null flag would throw.
        if (mBusinesses.get(position).getBusiness_isNew().equalsIgnoreCase("YES")) {
            holder.New_bt.setVisibility(View.VISIBLE);
        } else {
            holder.New_bt.setVisibility(View.GONE);

        }

        if (mBusinesses.get(position).getBusiness_isFeatured().equalsIgnoreCase("YES")) {
            holder.FeaturedDeals_bt.setVisibility(View.VISIBLE);
        } else {
            holder.FeaturedDeals_bt.setVisibility(View.GONE);
        }

        if (mBusinesses.get(position).getBusiness_local_deal().equalsIgnoreCase("YES")) {
            holder.LocalDeals_bt.setVisibility(View.VISIBLE);
        } else {
            holder.LocalDeals_bt.setVisibility(View.GONE);

        }


    }


    /**
     * isDirection only picks the "from" value, "map" or "direction"; the caller here passes false.
     * The back stack entry is named after the fragment currently in content_frame, looked up
     * before the replace is committed, so one must be present there.
     */
    private void goToMapScreen(int position, boolean isDirection) {
        Constants.businessPager_Pos = pagerPosition;
        Bundle bundleMapOnly = new Bundle();
        bundleMapOnly.putString(
                "business_id",
                mBusinesses.get(position)
                        .getBusiness_item_id());
        bundleMapOnly.putString(
                "business_parent_id",
                mBusinesses.get(position)
                        .getBusiness_parent_id());

        bundleMapOnly
                .putString(
                        "business_name",
                        mBusinesses.get(position)
                                .getBusiness_name());
        if (!isDirection) {
            bundleMapOnly.putString(
                    "from",
                    "map");
        } else {
            bundleMapOnly.putString(
                    "from",
                    "direction");
        }
        Fragment fragment = new BusinessMapFragment();
        fragment.setArguments(bundleMapOnly);
        FragmentManager fragmentManager = frg.getActivity()
                .getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(
                fragmentManager
                        .findFragmentById(
                                R.id.content_frame)
                        .getClass().getName()
                        .toString());
        fragmentTransaction.commit();
    }


    /**
     * Recomputes the counter text and the no-results panel from the current list, for example
     * after updateList. isSetterList controls only whether the counter is visible.
     */
    public void setFilterResult(boolean isSetterList) {
        if (isSetterList) {
            listCounter.setVisibility(View.VISIBLE);
        } else {
            listCounter.setVisibility(View.GONE);
        }
        if (mBusinesses.size() > 0) {
            noResult_ll.setVisibility(View.GONE);
        } else {
            noResult_ll.setVisibility(View.VISIBLE);
        }
        // The counter string here comes from frg's resources, while the constructor uses
        // MainActivity's.
        listCounter.setText(mBusinesses.size() + " " + frg.getResources().getString(R.string.business_found));
        notifyDataSetChanged();
    }


    /**
     * Child views of one row, looked up once when it is inflated and kept as the row's plain tag.
     */
    private class ViewHolder {
        LinearLayout ll_frontView;
        CustomTextView Title;
        CustomTextView address;
        CustomTextView Distance;
        CustomTextView tv_Style;
        CustomTextView Style;
        CustomTextView tv_timming;
        CustomTextView Timming;
        CustomTextView Call_bt;
        CustomTextView Website_bt;
        CustomTextView Map_bt;
        CustomTextView Direction_bt;
        CustomTextView New_bt;
        CustomTextView FeaturedDeals_bt;
        CustomTextView LocalDeals_bt;
        public View callLayout, webLayout, mapLayout, directionLayout;
        public ImageView callImg, webImg, mapImg, directionImg;
    }

    /**
     * Gives the call, web, direction and map buttons the top bar colour and a drawable from
     * Constants. Any exception is printed, so getView carries on binding even if theming fails.
     */
    private void updateButtonsTheme(ViewHolder holder) {
        try {
            holder.Call_bt.setTextColor(Constants.topBar_Color);
            holder.callLayout.setBackground(Constants.getMaterialIconDrawable(mContext));
            holder.callImg.setColorFilter(Constants.topBar_Color);
            holder.Website_bt.setTextColor(Constants.topBar_Color);
            holder.webLayout.setBackground(Constants.getMaterialIconDrawable(mContext));
            holder.webImg.setColorFilter(Constants.topBar_Color);
            holder.Direction_bt.setTextColor(Constants.topBar_Color);
            holder.directionLayout.setBackground(Constants.getMaterialIconDrawable(mContext));
            holder.directionImg.setColorFilter(Constants.topBar_Color);
            holder.Map_bt.setTextColor(Constants.topBar_Color);
            holder.mapLayout.setBackground(Constants.getMaterialIconDrawable(mContext));
            holder.mapImg.setColorFilter(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
