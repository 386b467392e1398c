/*
 * Shows one business from a list read out of the local database on a scrollable detail screen with
 * a header image, action buttons, a small map, a smiley rating row and a loyalty punch card, and
 * lets the user page to the neighbouring entries. init loads the list, finds the requested
 * business's index in currID and then posts initComponent followed by setData. Each redraw goes
 * through setData for businesses_obj.get(currID), so the arrow handlers only move currID and call
 * it again. setMapData runs both from setData and from the map-ready callback, and does nothing
 * until the map exists. Check-in either posts stored user details or first collects them in a
 * dialog, and both paths end in callCheckInAPI.
 */
package com.my.city.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.adapter.PlaceImageSlider;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.BuzzCheckInAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.ExpandableTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ViewMoreTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose own onClick handles the paging arrows, header shadow, punch button, check-in
 * button and rating views. The other buttons get anonymous listeners inside setData, and these are
 * replaced each time setData runs.
 */
public class BusinessDetailFragment extends Fragment implements OnClickListener {

    /**
     * The id, name and parent id all come from the fragment arguments in init. business_id is used
     * only to find the starting index, and business_parent_id fills the non-local-deal database
     * query.
     */
    String business_id;
    String business_name;
    String business_parent_id;
    /**
     * The businesses the user can page through. Its order decides what the next and previous
     * arrows show, and currID indexes into it.
     */
    List<Business> businesses_obj;
    View v;
    CustomTextView tvTitle;
    CustomTextView tvWebsite_bt;
    CustomTextView tvOpenHours;
    CustomTextView tvCheckIn_Bt;
    CustomTextView tvStyle;
    CustomTextView tvDistance;
    CustomTextView tvAddress;
    CustomTextView tvLoyaltyDescription;
    CustomTextView tvFeaturedealDescription;
    CustomTextView tvLocaldealsDescription;
    CustomTextView tvNewdealsDescription;
    CustomTextView tv_loyaltyHeader;
    CustomTextView tv_loyaltyRating;
    CustomTextView tv_featureDealHeader;
    CustomTextView tv_localDealsHeader;
    CustomTextView phoneView;
    CustomTextView tvPhone;
    CustomTextView openView;
    CustomTextView styleView;
    CustomTextView tvNew_bt;
    CustomTextView tvFeatured_bt;
    CustomTextView tvLocal_bt;
    CustomTextView tvFavorite_bt;
    CustomTextView tvRestra_bt;
    CustomTextView tvCall_bt;
    CustomTextView tvMap_bt;
    CustomTextView tvDirection_bt;
    CustomTextView tvShare_bt;
    CustomTextView tvPunchNow_Bt;
    CustomTextView tvMessage_Manager;
    CustomTextView tv_newDealsHeader;
    Business business;
    GoogleMap googleMap;
    /**
     * The current business's coordinates as parsed by setMapData. Both are reset to 0.0 before
     * each parse, so an empty coordinate string leaves a zero here.
     */
    Double latitude = 0.0, longitude = 0.0;

    RelativeLayout businessMainContainer;
    RelativeLayout rl_ImageView;
    ImageView img_HeaderBg, img_whiteShadow, img_dummy;
    LinearLayout messanger_Container, ll_RateChooser, ll_RateSelected;
    private TextView tvCross, tvsubHeader;
    ExpandableTextView loyaltyExpandableTV;
    ExpandableTextView newDealsExpandableTV;
    ExpandableTextView localDealsExpandableTV;
    ExpandableTextView featureDealExpandableTV;
    private EditText firstName, lastName, eMail, phoneNumber;
    private CustomTextView cancelBt, submitBt;
    ViewMoreTextView lmTv_Description;
    MapView mMapView;
    ImageView ivNext, ivPrev;
    ParallaxScrollView businessScrollView;
    CustomTextView releaseToView;
    Location currentLocation;


    private Dialog UserDetailDialog;
    private View shareLayout, callLayout, webLayout, checkInLayout, mapLayoutButton, directionLayout, hoursLayout, favLayout;
    private ImageView shareImg, callImg, webImg, mapImg, checkInImg, favImg, hoursImg, directionImg;
    private PlaceImageSlider mBusinessImageSlider;
    private View mIVRate1;
    private View mIVRate2;
    private View mIVRate3;
    private View mIVRate4;
    private View mIVRate5;
    ImageView imgRated;
    ImageView imgRate1;
    ImageView imgRate2;
    ImageView imgRate3;
    ImageView imgRate4;
    ImageView imgRate5;

    /**
     * The smiley index from 1 to 5 that was last picked on this screen, or 0 if none has been
     * picked. It is not reset when paging, so setData lets a non-zero value here override the
     * smiley stored for the business being shown.
     */
    private int mSelectedRatingIndex = 0;
    private TextView tvOpenHours_bt;
    /**
     * The header image height in pixels that the release-to-view scale is measured against.
     * setData sets it to 200 times the screen density.
     */
    int initialheight;
    /**
     * The user details sent in the check-in request. directCallCheckInAPI fills them from the
     * stored user when one exists, and validateForm overwrites them with the dialog input.
     */
    private String first = "", last = "", email = "", phone = "";
    private String cityId;
    /**
     * The header container that receives the combined accessibility description built by
     * setADAContent.
     */
    private View headerBuzzInfo;

    public BusinessDetailFragment() {

    }

    // get sub business in list
    final int items_get = 0;
    /**
     * Both this value and items_get are passed unchanged to every DBParser.getBusiness call in
     * init.
     */
    final int items_to_get = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id that initComponent and the dialogs look up. A
        // missing id would surface later as a null view inside the try blocks.
        View rootView = inflater.inflate(R.layout.business_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the root view so that init and the deferred initComponent can look up children
        // after this method has returned.
        v = view;
        init(savedInstanceState);
        // The action bar is restyled here unless an earlier setData set the static
        // from_business_frag flag. This check runs before this instance's own deferred setData.
        if (!Constants.from_business_frag)
            updateHeader();
    }

    /**
     * Joins the visible header texts into one spoken description so a screen reader announces the
     * block as a single item. For example, a title "Cafe" with hours "9-5" gives a newline,
     * "Cafe", a newline, the openView label, a space and "9-5".
     */
    private void setADAContent() {
        try {
            // Each part starts with a newline or a space, so the result begins with a newline
            // whenever the title is present. Views that are null, empty or hidden are skipped.
            String adaText = "";
            if (tvTitle != null && tvTitle.getText().toString().trim().length() > 0)
                adaText += "\n" + tvTitle.getText().toString();
            if (openView != null && tvOpenHours != null && tvOpenHours.getText().toString().trim().length() > 0)
                adaText += "\n" + openView.getText() + " " + tvOpenHours.getText();
            if (styleView != null && styleView.getVisibility() == View.VISIBLE)
                adaText += "\n" + styleView.getText();
            if (tvStyle != null && tvStyle.getText().toString().trim().length() > 0 && tvStyle.getVisibility() == View.VISIBLE)
                adaText += " " + tvStyle.getText();
            if (tvDistance != null && tvDistance.getText().toString().trim().length() > 0)
                adaText += "\nDistance " + tvDistance.getText();
            if (tvNew_bt != null && tvNew_bt.getVisibility() == View.VISIBLE)
                adaText += "\nBusiness  " + tvNew_bt.getText();
            if (tvFeatured_bt != null && tvFeatured_bt.getVisibility() == View.VISIBLE)
                adaText += "\nBusiness tag as " + tvFeatured_bt.getText();
            if (tvLocal_bt != null && tvLocal_bt.getVisibility() == View.VISIBLE)
                adaText += "\nBusiness has " + tvLocal_bt.getText();
            // Making the container focusable lets accessibility focus land on it as a whole rather
            // than on its child texts one by one. Any exception here is only logged.
            headerBuzzInfo.setContentDescription(adaText);
            headerBuzzInfo.setFocusable(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the arguments and builds businesses_obj before any view work. getArguments must carry
     * a "business_id" key, because that value is compared against each row to find currID.
     */
    private void init(Bundle savedInstanceState) {
        headerBuzzInfo = v.findViewById(R.id.rl_busi_item);
        // Dismisses a soft keyboard left open by the previous screen before this one is filled in.
        Functions.hideKeyboard(getActivity(), v);
        Bundle bundle = getArguments();
        business_id = bundle.getString("business_id");
        business_name = bundle.getString("business_name");
        business_parent_id = bundle.getString("business_parent_id");
        cityId = AppPreference.getInstance(getContext()).getCityId();

        // When the lower-cased, trimmed section title contains the local-deal string, the list is
        // every business flagged "YES" for local deals. Otherwise it is the businesses under
        // business_parent_id.
        if (Functions.trim(Constants.RIP_Title.toLowerCase()).contains(Functions.trim(Constants.localDeal_String))) {
            if (MainActivity.instance.hasUserLocation()) {
                Location loc = UILApplication.getCurrentLocation(getContext());
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // With a user location, a squared coordinate-difference expression is appended to
                // the end of the template query. For a user at (40.0, -86.0) and a row at (40.1,
                // -86.2), the expression is 0.01 + 0.04 = 0.05.
                String query = DBParser.getBusiness_Local + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))";
                query = String.format(query, "YES", loc.getLatitude(), loc.getLatitude(), loc.getLongitude(), loc.getLongitude());
                businesses_obj = parser.getBusiness(query, items_get, items_to_get);
            } else {
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                String query = DBParser.getBusiness_Local;
                query = String.format(query, "YES");
                businesses_obj = parser.getBusiness(query, items_get, items_to_get);
            }
        } else {
            if (MainActivity.instance.hasUserLocation()) {
                Location loc = UILApplication.getCurrentLocation(getContext());
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                String query = DBParser.getBusiness_Some + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))";
                query = String.format(query, business_parent_id, loc.getLatitude(), loc.getLatitude(), loc.getLongitude(), loc.getLongitude());
                businesses_obj = parser.getBusiness(query, items_get, items_to_get);
            } else {
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                String query = DBParser.getBusiness_Some;
                query = String.format(query, business_parent_id);
                businesses_obj = parser.getBusiness(query, items_get, items_to_get);
            }
        }
        // Linear search for the argument id, compared without regard to case. The first match
        // wins, so a duplicate id lands on its earliest position.
        for (int i = 0; i < businesses_obj.size(); i++) {// find index of the current business
            if (businesses_obj.get(i).getBusiness_item_id().equalsIgnoreCase(business_id)) {
                currID = i;
                break;
            }
        }

        // currID stays -1 when the id is not in the list. In that case the activity is handed a
        // back key press and init stops, because every later step indexes businesses_obj with
        // currID.
        if (currID == -1) {
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return;
        }

        // currentLocation is set only when the app has a location that passes
        // UILApplication.isValid. Otherwise it stays null for the distance calculation in setData.
        if (UILApplication.getCurrentLocation(getContext()) != null && UILApplication.isValid(UILApplication.getCurrentLocation(getContext()))) {
            currentLocation = UILApplication.getCurrentLocation(getContext());
        }

        // The posted runnable runs on a later main-loop pass, after onViewCreated has returned.
        // Views are therefore looked up and filled only after the fragment's view is attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initComponent(savedInstanceState);
                setData();
            }
        });
    }

    /**
     * When this page becomes visible to the user, it clears the shared content id and name that
     * other screens read, such as the one the map button sets.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Constants.content_id = "";
            Constants.content_name = "";
        }
    }

    /**
     * Binds the views and wires the map and the paging arrows. The whole body sits in one try
     * block, so a failed lookup logs the error and leaves any later fields null.
     */
    private void initComponent(Bundle savedInstanceState) {
        try {

            releaseToView = (CustomTextView) v.findViewById(R.id.tv_release2View);
            releaseToView.setTextColor(Constants.topBar_Color);
            businessMainContainer = (RelativeLayout) v.findViewById(R.id.business_MainContainer);
            businessScrollView = (ParallaxScrollView) v.findViewById(R.id.businessScrollView);
            rl_ImageView = (RelativeLayout) v.findViewById(R.id.rl_busiBg_Layout);
            img_HeaderBg = (ImageView) v.findViewById(R.id.business_detail_bg_img);
            img_whiteShadow = (ImageView) v.findViewById(R.id.business_img_shadow);
            tvTitle = (CustomTextView) v.findViewById(R.id.busi_title);
            phoneView = (CustomTextView) v.findViewById(R.id.busi_phoneView);
            tvPhone = (CustomTextView) v.findViewById(R.id.busi_phone);
            openView = (CustomTextView) v.findViewById(R.id.busi_openHoursView);
            tvOpenHours = (CustomTextView) v.findViewById(R.id.busi_openHours);
            styleView = (CustomTextView) v.findViewById(R.id.busi_styleView);
            tvStyle = (CustomTextView) v.findViewById(R.id.busi_style);
            tvDistance = (CustomTextView) v.findViewById(R.id.busi_distance);
            tvNew_bt = (CustomTextView) v.findViewById(R.id.busi_bt_new);
            tvFeatured_bt = (CustomTextView) v.findViewById(R.id.busi_bt_featured);
            tvLocal_bt = (CustomTextView) v.findViewById(R.id.busi_bt_local);
            tvShare_bt = (CustomTextView) v.findViewById(R.id.busi_tv_share);
            tvOpenHours_bt = (TextView) v.findViewById(R.id.busi_openHourBtn);
            tvWebsite_bt = (CustomTextView) v.findViewById(R.id.busi_tv_website);
            tvMap_bt = (CustomTextView) v.findViewById(R.id.busi_map);
            tvDirection_bt = (CustomTextView) v.findViewById(R.id.busi_direction);
            tvFavorite_bt = (CustomTextView) v.findViewById(R.id.busi_favorite);
            tvCall_bt = (CustomTextView) v.findViewById(R.id.busi_call_bt);
            tvRestra_bt = (CustomTextView) v.findViewById(R.id.busi_restra_bt);
            img_dummy = (ImageView) v.findViewById(R.id.img_dummy);
            lmTv_Description = (ViewMoreTextView) v.findViewById(R.id.viewMore_description);

            // runOnUiThread runs the block at once when called on the UI thread, which is where
            // the posted runnable from init already runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Map initialisation is done once per process and is recorded on the shared
                    // MainActivity instance, so later detail screens skip it.
                    if (!MainActivity.instance.mapInitialized) {
                        MapsInitializer.initialize(getActivity());
                        MainActivity.instance.mapInitialized = true;
                    }

                    mMapView = (MapView) v.findViewById(R.id.map);
                    // A MapView has to receive the host's lifecycle calls. onCreate and onResume
                    // are forwarded here, and the overrides below forward onResume, onPause and
                    // onDestroy.
                    mMapView.onCreate(savedInstanceState);
                    mMapView.onResume();
                    // The map view itself is disabled for input. Touches meant for it are managed
                    // through the overlay image listener that follows.
                    mMapView.setEnabled(false);
                    // The map arrives asynchronously. It is stored in googleMap and then drawn by
                    // setMapData, which covers the case where setData ran before the map was
                    // ready.
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap mMap) {
                            googleMap = mMap;
                            googleMapInit(googleMap);
                            setMapData();
                        }
                    });

                    // keep the scroll view from stealing touches meant for the map
                    img_dummy.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // On down and move, the parent scroll view is told not to intercept,
                            // so a drag that starts on the map area does not scroll the page.
                            // Returning false lets the event pass on to the views underneath.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    // Lifting the finger hands interception back to the scroll
                                    // view and consumes the up event.
                                    businessScrollView.requestDisallowInterceptTouchEvent(false);
                                    return true;

                                case MotionEvent.ACTION_DOWN:
                                    businessScrollView.requestDisallowInterceptTouchEvent(true);
                                    return false;

                                case MotionEvent.ACTION_MOVE:
                                    businessScrollView.requestDisallowInterceptTouchEvent(true);
                                    return false;
                            }
                            // Other actions, such as cancel, are consumed without changing the
                            // interception state.
                            return true;
                        }
                    });
                }
            });

            tvAddress = (CustomTextView) v.findViewById(R.id.tv_busi_address);
            tvCheckIn_Bt = (CustomTextView) v.findViewById(R.id.tv_busi_CheckIn);

            // Loyalty Reward container
            loyaltyExpandableTV = (ExpandableTextView) v.findViewById(R.id.expand_tv_loyaltyReward);
            // The header, punch count, punch button and body text are children of the loyalty
            // expandable view. The deal sections below reuse the same child ids, so each lookup
            // has to be scoped to its own container.
            tv_loyaltyHeader = (CustomTextView) loyaltyExpandableTV.findViewById(R.id.expand_collapse);
            tv_loyaltyRating = (CustomTextView) loyaltyExpandableTV.findViewById(R.id.extra_tv_punch);
            tvPunchNow_Bt = (CustomTextView) loyaltyExpandableTV.findViewById(R.id.punch_now);
            tvLoyaltyDescription = (CustomTextView) loyaltyExpandableTV.findViewById(R.id.expandable_text);


            newDealsExpandableTV = (ExpandableTextView) v.findViewById(R.id.expand_tv_newDeals);
            tv_newDealsHeader = (CustomTextView) newDealsExpandableTV.findViewById(R.id.expand_collapse);
            tvNewdealsDescription = (CustomTextView) newDealsExpandableTV.findViewById(R.id.expandable_text);

            localDealsExpandableTV = (ExpandableTextView) v.findViewById(R.id.expand_tv_localDeals);
            tv_localDealsHeader = (CustomTextView) localDealsExpandableTV.findViewById(R.id.expand_collapse);
            tvLocaldealsDescription = (CustomTextView) localDealsExpandableTV.findViewById(R.id.expandable_text);

            featureDealExpandableTV = (ExpandableTextView) v.findViewById(R.id.expand_tv_featuredDeals);
            tv_featureDealHeader = (CustomTextView) featureDealExpandableTV.findViewById(R.id.expand_collapse);
            tvFeaturedealDescription = (CustomTextView) featureDealExpandableTV.findViewById(R.id.expandable_text);

            messanger_Container = (LinearLayout) v.findViewById(R.id.messanger_Container);
            tvMessage_Manager = (CustomTextView) v.findViewById(R.id.tvMessage_Manager);

            ll_RateChooser = (LinearLayout) v.findViewById(R.id.ll_RateChooser);
            ll_RateSelected = (LinearLayout) v.findViewById(R.id.ll_RateSelected);

            imgRated = (ImageView) v.findViewById(R.id.iv_rated);
            imgRate1 = (ImageView) v.findViewById(R.id.iv_rate1);
            mIVRate1 = v.findViewById(R.id.ivRate1);
            // The tags 1 to 5 on each rating icon and its bar are read back in clickOnRated as the
            // chosen index. Both views of a pair carry the same number.
            imgRate1.setTag(1);
            mIVRate1.setTag(1);

            imgRate2 = (ImageView) v.findViewById(R.id.iv_rate2);
            mIVRate2 = v.findViewById(R.id.ivRate2);
            imgRate2.setTag(2);
            mIVRate2.setTag(2);
            imgRate3 = (ImageView) v.findViewById(R.id.iv_rate3);
            mIVRate3 = v.findViewById(R.id.ivRate3);
            imgRate3.setTag(3);
            mIVRate3.setTag(3);
            imgRate4 = (ImageView) v.findViewById(R.id.iv_rate4);
            mIVRate4 = v.findViewById(R.id.ivRate4);
            imgRate4.setTag(4);
            mIVRate4.setTag(4);
            imgRate5 = (ImageView) v.findViewById(R.id.iv_rate5);
            mIVRate5 = v.findViewById(R.id.ivRate5);
            imgRate5.setTag(5);
            mIVRate5.setTag(5);

            ivNext = (ImageView) v.findViewById(R.id.busi_iv_next);
            ivPrev = (ImageView) v.findViewById(R.id.busi_iv_prev);

            ivNext.setOnClickListener(this);
            ivPrev.setOnClickListener(this);

            // At the first position there is nothing earlier, so the previous arrow is hidden. It
            // is made invisible rather than gone, so the layout keeps its space.
            if (currID == 0) {
                ivPrev.setVisibility(View.INVISIBLE);
            }

            // Likewise, the next arrow is hidden on the last entry. A one-element list hides both
            // arrows.
            if (currID == businesses_obj.size() - 1) {
                ivNext.setVisibility(View.INVISIBLE);
            }

            shareLayout = v.findViewById(R.id.shareLayout);
            callLayout = v.findViewById(R.id.callLayout);
            shareImg = (ImageView) v.findViewById(R.id.shareImg);
            callImg = (ImageView) v.findViewById(R.id.callImg);
            webLayout = v.findViewById(R.id.webLayout);
            webImg = (ImageView) v.findViewById(R.id.webImg);
            mapLayoutButton = v.findViewById(R.id.mapLayout);
            mapImg = (ImageView) v.findViewById(R.id.mapImg);
            checkInLayout = v.findViewById(R.id.checkInLayout);
            checkInImg = (ImageView) v.findViewById(R.id.checkInImg);
            favLayout = v.findViewById(R.id.favLayout);
            favImg = (ImageView) v.findViewById(R.id.favImg);
            hoursLayout = v.findViewById(R.id.hoursLayout);
            hoursImg = (ImageView) v.findViewById(R.id.hoursImg);
            directionLayout = v.findViewById(R.id.directionLayout);
            directionImg = (ImageView) v.findViewById(R.id.directionImg);

            // Runs after all the button views are bound, since it writes to them directly.
            updateButtonsTheme();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Gives each action button the top bar colour for its label and icon tint, plus a fresh
     * background drawable. A null view stops the remaining buttons and is only logged.
     */
    private void updateButtonsTheme() {
        try {
            tvShare_bt.setTextColor(Constants.topBar_Color);
            shareLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            shareImg.setColorFilter(Constants.topBar_Color);

            tvCall_bt.setTextColor(Constants.topBar_Color);
            callLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            callImg.setColorFilter(Constants.topBar_Color);

            tvWebsite_bt.setTextColor(Constants.topBar_Color);
            webLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            webImg.setColorFilter(Constants.topBar_Color);

            tvMap_bt.setTextColor(Constants.topBar_Color);
            mapLayoutButton.setBackground(Constants.getMaterialIconDrawable(getContext()));
            mapImg.setColorFilter(Constants.topBar_Color);

            tvCheckIn_Bt.setTextColor(Constants.topBar_Color);
            checkInLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            checkInImg.setColorFilter(Constants.topBar_Color);

            tvFavorite_bt.setTextColor(Constants.topBar_Color);
            favLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            favImg.setColorFilter(Constants.topBar_Color);

            tvOpenHours_bt.setTextColor(Constants.topBar_Color);
            hoursLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            hoursImg.setColorFilter(Constants.topBar_Color);

            tvDirection_bt.setTextColor(Constants.topBar_Color);
            directionLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
            directionImg.setColorFilter(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Sets up the detail map as hybrid, with no zoom buttons or my-location button, with the
     * compass shown and rotation disabled, while keeping pinch zoom.
     */
    private void googleMapInit(GoogleMap mMap) {
        if (mMap != null) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
        }
    }

    /**
     * Index of the shown business in businesses_obj. It stays -1 until init finds the requested
     * id, and it must be between 0 and size - 1 whenever setData, setMapData or a click handler
     * runs.
     */
    int currID = -1;

    /**
     * Redraws the whole screen for businesses_obj.get(currID). It is called once from init and
     * again after each arrow click, so every listener it sets replaces the previous one.
     */
    private void setData() {
        // Clears the release-to-view state so that a threshold reached on the previous business
        // does not open the gallery for this one.
        iscalled = false; //release2view
        releaseToView.setVisibility(View.GONE); //release2view
        business = businesses_obj.get(currID);
        // Scrolling back to the top is posted so it runs after the new content has been laid out.
        businessScrollView.post(new Runnable() {
            @Override
            public void run() {
                businessScrollView.smoothScrollTo(0, businessScrollView.getTop());
            }
        });
        // The thumb field holds a comma-separated list of image URLs, and the first one is used
        // for the header. An empty field still splits into one empty string, so thumbnail[0]
        // always exists.
        String[] thumbnail = business.getBusiness_thumb().toString().split(",");
        // For example, a density of 2.0 gives 400 pixels.
        initialheight = (int) (Global.density * 200.0F);
        // With images, the header and shadow are shown and the title texts turn white to sit over
        // the picture. Without images, the header is hidden and the texts turn black.
        if (!business.getBusiness_thumb().toString().equalsIgnoreCase("")) {// have thumbs
            if (!thumbnail[0].equalsIgnoreCase("")) {// have image
                img_whiteShadow.setVisibility(View.VISIBLE);
                rl_ImageView.setVisibility(View.VISIBLE);
                // A downloaded placeholder bitmap takes the place of the bundled no_image drawable
                // whenever one has been set.
                if (Constants.urlPlaceholder != null) {
                    Glide.with(getContext())
                            .load(thumbnail[0])
                            .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(img_HeaderBg);
                } else {
                    Glide.with(getContext())
                            .load(thumbnail[0])
                            .placeholder(R.drawable.no_image)
                            .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img_HeaderBg);
                }
                // Only reached when the first URL is non-empty, so a thumb string that starts with
                // a comma leaves the title colour as it was.
                updateTitleColor(R.color.white);
            }
            img_whiteShadow.setOnClickListener(this);
        } else {
            // Hiding the container also hides the header image, but img_HeaderBg still gets a
            // placeholder so the parallax view has a drawable.
            img_whiteShadow.setVisibility(View.GONE);
            rl_ImageView.setVisibility(View.GONE);
            if (Constants.urlPlaceholder != null)
                img_HeaderBg.setImageDrawable(new BitmapDrawable(getResources(), Constants.urlPlaceholder));
            else {
                img_HeaderBg.setImageResource(R.drawable.no_image);
                if (!thumbnail[0].equalsIgnoreCase(""))
                    Glide.with(getContext())
                            .load(thumbnail[0])
                            .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_image)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(img_HeaderBg);
            }
            img_whiteShadow.setOnClickListener(this);
            // Black title text is used because no picture sits behind the title in this case.
            updateTitleColor(R.color.black);
        }

        // The scroll view stretches this image on overscroll. MyGestureDetector measures that
        // stretch to decide when to show the release-to-view label.
        businessScrollView.setImageViewToParallax(img_HeaderBg);

        // The gesture listener replaces any touch listener the scroll view had before. It both
        // feeds the gesture detector and opens the gallery on release.
        businessScrollView.setOnTouchListener(gestureListener);
        tvTitle.setText(business.getBusiness_name());
        // The header restyling below applies only to the Businesses menu when the stored city id
        // matches the city_id_indiana_dnr string resource. The static flag it sets makes later
        // instances skip updateHeader in onViewCreated.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((Constants.menuType.equalsIgnoreCase("Businesses"))
                        && (AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr)))) {
                    // user interface for indiana =============>

                    Constants.from_business_frag = true;

                    try {
                        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
                        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                        Utils.setCityNumber(MainActivity.btn_city_no, false);
                        MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.header_location_detail));
                        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
                        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            }
        });

        // The website, call and custom-link buttons are shown only when their field holds text.
        // The custom link button takes its label from the business.
        if (TextUtils.isEmpty(business.getBusiness_website())) {
            webLayout.setVisibility(View.GONE);
        } else {
            webLayout.setVisibility(View.VISIBLE);
        }

        Log.e("TAG", "getBusiness_phone: >>>" + business.getBusiness_phone());
        if (business.getBusiness_phone().equals("")) {
            callLayout.setVisibility(View.GONE);
        } else {
            callLayout.setVisibility(View.VISIBLE);
        }
        if (business.getBusiness_custom_url().equalsIgnoreCase("")) {
            tvRestra_bt.setVisibility(View.GONE);
            tvRestra_bt.setText("");
        } else {
            tvRestra_bt.setVisibility(View.VISIBLE);
            tvRestra_bt.setText(business.getBusiness_custom_url_button_title());
        }
        // With opening hours, the full text is set first and then handed to Functions.todayTiming.
        // Both the hours button and the label open the hours-of-operation screen.
        if (!business.getBusiness_open_hours().equalsIgnoreCase("")) {

            tvOpenHours.setText(business.getBusiness_open_hours());
            hoursLayout.setVisibility(View.VISIBLE);
            openView.setVisibility(View.VISIBLE);

            // for dnr todays hour
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gets the activity, business and text view, so today's timing can replace the
                    // full hours text set just above.
                    com.my.city.app.utils.Functions.todayTiming(getActivity(), business, tvOpenHours);
                }
            });

            // The listener captures the business field as it is when this listener runs, so after
            // paging it opens the hours of the business now on screen.
            hoursLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHoursOfOpertionPage(business);
                }
            });
            openView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHoursOfOpertionPage(business);
                }
            });
        } else {
            hoursLayout.setVisibility(View.GONE);
            tvOpenHours.setText("");
            openView.setVisibility(View.GONE);
            // no open hours page to redirect to
            openView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // The sub-category text appears when present. Its label view styleView is hidden in both
        // branches.
        if (!business.getBusiness_sub_category().equalsIgnoreCase("")) {
            tvStyle.setText(business.getBusiness_sub_category());
            tvStyle.setVisibility(View.VISIBLE);
            styleView.setVisibility(View.GONE);
        } else {
            tvStyle.setVisibility(View.GONE);
            styleView.setVisibility(View.GONE);
        }
        tvAddress.setText(business.getBusiness_address());

        // Starts as a provider-less Location whose coordinates stay 0.0 unless the business
        // supplies them. Each coordinate is parsed separately, so one missing value leaves only
        // that axis at zero.
        Location myLocation = new Location("");

        if (!business.getBusiness_latitude().equals(""))
            myLocation.setLatitude(Functions.getDouble(business.getBusiness_latitude()));

        if (!business.getBusiness_longitude().equals(""))
            myLocation.setLongitude(Functions.getDouble(business.getBusiness_longitude()));
        // currentLocation may be null here when no valid user location was found in init.
        Functions.getDistanceMile(tvDistance, currentLocation, myLocation);

        // The new, featured and local-deal badges are shown only for an exact "YES", compared
        // without regard to case.
        if (business.getBusiness_isNew().equalsIgnoreCase("YES")) {
            tvNew_bt.setVisibility(View.VISIBLE);
        } else {
            tvNew_bt.setVisibility(View.GONE);
        }

        if (business.getBusiness_isFeatured().equalsIgnoreCase("YES")) {
            tvFeatured_bt.setVisibility(View.VISIBLE);
        } else {
            tvFeatured_bt.setVisibility(View.GONE);
        }

        if (business.getBusiness_local_deal().equalsIgnoreCase("YES")) {
            tvLocal_bt.setVisibility(View.VISIBLE);
        } else {
            tvLocal_bt.setVisibility(View.GONE);
        }
        // share button
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String imgString = "";
                // The thumb list is split again at click time. The shared text is the name, a
                // newline and the description, and the first image URL, possibly empty, is
                // attached.
                String[] thumbnail = business.getBusiness_thumb().toString().split(",");
                if (thumbnail.length > 0) {
                    imgString = thumbnail[0];
                }

                Functions.setShare(getActivity(), business.getBusiness_name() + "\n" + business.getBusiness_description(), imgString);
            }
        });

        // buzz website button
        webLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.openBrowser(BusinessDetailFragment.this, business.getBusiness_website(), business.getBusiness_name());
            }
        });

        // map button
        mapLayoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the shown business as the shared content id before opening the map
                // screen, which gets the id, parent id and name with "from" set to "map".
                Constants.content_id = business.getBusiness_item_id();
                Bundle bundle = new Bundle();
                bundle.putString("business_id", businesses_obj.get(currID).getBusiness_item_id());
                bundle.putString("business_parent_id", businesses_obj.get(currID).getBusiness_parent_id());
                bundle.putString("business_name", businesses_obj.get(currID).getBusiness_name());
                bundle.putString("from", "map");
                final Fragment mSubFragment = new BusinessMapFragment();
                mSubFragment.setArguments(bundle);
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mSubFragment);
                // The back stack entry is named after the class of the fragment currently in
                // content_frame. This call needs a fragment there, or findFragmentById returns
                // null and the call throws.
                mFragmentTransaction.addToBackStack(mFragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
                mFragmentTransaction.commit();
            }
        });

        // direction button
        directionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDirection();
            }
        });

        // add To menu favorite button
        favLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgString = "";
                String[] thumbnail = business.getBusiness_thumb().toString().split(",");
                if (thumbnail.length > 0) {
                    imgString = thumbnail[0];
                }

                // Creates a home-screen shortcut tagged "FAVORITE MENU" and "Record" from the menu
                // id, menu type, parent id, item id, name and first thumb of the shown business.
                Functions.createShortcut(getActivity(), businesses_obj.get(currID).getBusiness_menu_id(),
                        Constants.menuType, businesses_obj.get(currID).getBusiness_parent_id(), businesses_obj.get(currID)
                                .getBusiness_item_id(), businesses_obj.get(currID).getBusiness_name(), imgString, "FAVORITE MENU", "Record");
            }
        });

        // call button
        callLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //call to business
                Functions.callPerson(getActivity(), business.getBusiness_phone());
            }
        });

        // custom url button
        tvRestra_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = business.getBusiness_custom_url();
                // When the business asks for it, the device id is added as a query parameter. A
                // URL that already holds "?" gets "&device_id=", and one without gets
                // "?device_id=".
                if (business.getBusiness_custom_url_device_id_needed().equalsIgnoreCase("yes"))
                    url = url + (url.contains("?") ? "&" : "?") + "device_id=" + Constants.android_DeviceId;

                // "yes" opens the link outside the app. Any other value opens the in-app browser,
                // after resetting the shared navigation type and then applying the business's own
                // type.
                if (business.getBusiness_custom_url_open_external().equalsIgnoreCase("yes"))
                    Functions.openWebURL(MainActivity.instance, url, true);
                else {
                    Constants.navigationType = -1;
                    Functions.setWebNavigationType(business.getBusiness_custom_url_navigation_type());
                    Functions.openBrowser_Act(MainActivity.instance, url, "", "");
                }
            }
        });

        if (!business.getBusiness_description().equalsIgnoreCase("")) {
            // Line breaks are turned into newlines before the HTML is parsed, and only plain text
            // is kept. An empty description hides the view.
            lmTv_Description.setText(Html.fromHtml(business.getBusiness_description().toString().replaceAll("<br>", "\n")).toString());
            lmTv_Description.setVisibility(View.VISIBLE);
        } else lmTv_Description.setVisibility(View.GONE);

        // The new-deal and featured-deal sections are always hidden. Only the local-deal section
        // is shown, with its HTML description, when the flag is "YES".
        newDealsExpandableTV.setVisibility(View.GONE);

        if (business.getBusiness_local_deal().equalsIgnoreCase("YES")) {
            localDealsExpandableTV.setVisibility(View.VISIBLE);
            localDealsExpandableTV.setText(Html.fromHtml(business.getBusiness_local_deal_description().toString()));
        } else localDealsExpandableTV.setVisibility(View.GONE);

        featureDealExpandableTV.setVisibility(View.GONE);
        tvPunchNow_Bt.setOnClickListener(this);
        checkInLayout.setOnClickListener(this);
        // Called here for paging. On the first run it does nothing if the map callback has not yet
        // stored googleMap.
        setMapData();

        // rating manage
        int i = AppPreference.getInstance(getActivity()).getSmiley(businesses_obj.get(currID).getBusiness_item_id());
        // Shows the smiley stored for this business id, where 0 means none. The in-memory choice
        // below can override it.
        setSmiley(i);

        tvMessage_Manager.setOnClickListener(this);
        ll_RateSelected.setOnClickListener(this);
        imgRated.setOnClickListener(this);
        imgRate1.setOnClickListener(this);
        mIVRate1.setOnClickListener(this);
        imgRate2.setOnClickListener(this);
        mIVRate2.setOnClickListener(this);
        imgRate3.setOnClickListener(this);
        mIVRate3.setOnClickListener(this);
        imgRate4.setOnClickListener(this);
        mIVRate4.setOnClickListener(this);
        imgRate5.setOnClickListener(this);
        mIVRate5.setOnClickListener(this);

        // A rating picked earlier on this screen wins over the stored smiley, including after
        // paging to another business.
        if (mSelectedRatingIndex > 0)
            setSmiley(mSelectedRatingIndex);
        // Runs last so that it reads the final text and visibility of the header views set above.
        setADAContent();
    }

    /**
     * The one detector shared by all scroll touches. Its onScroll is what turns on the
     * release-to-view label.
     */
    GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
    /**
     * On finger lift, the gallery opens only if the stretch threshold was crossed during this
     * gesture. In that case iscalled is true and the label is visible.
     */
    View.OnTouchListener gestureListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //release2view
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (releaseToView.getVisibility() == View.VISIBLE && iscalled) {
                    showImageViewer(currID);
                }
            }
            // Every event is also passed to the detector, and its result decides whether the touch
            // counts as consumed.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Set once the header stretch passes the threshold in the current gesture. It is cleared by
     * setData and onResume so that the gallery opens at most once per stretch.
     */
    boolean iscalled = false;

    /**
     * Replaces the content frame with the hours screen and passes the business as a serializable
     * "data" argument. Back returns to a fragment of the current frame's class.
     */
    private void openHoursOfOpertionPage(Business business) {
        try {
            HoursOfOperationFragment hoursOfOperationFragment = new HoursOfOperationFragment();
            Bundle Xbundle = new Bundle();
            Xbundle.putSerializable("data", business);
            hoursOfOperationFragment.setArguments(Xbundle);
            FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, hoursOfOperationFragment);
            ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
            ft.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Applies one colour resource to the title and info texts. Any failure is ignored, leaving the
     * colours unchanged.
     */
    private void updateTitleColor(int color) {
        try {
            tvTitle.setTextColor(getResources().getColor(color));
            openView.setTextColor(getResources().getColor(color));
            tvOpenHours.setTextColor(getResources().getColor(color));
            styleView.setTextColor(getResources().getColor(color));
            tvStyle.setTextColor(getResources().getColor(color));
            tvDistance.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
        }
    }

    /**
     * The switch handles navigation, gallery, punch and check-in. clickOnRated runs after the
     * switch for every click and acts only on the rating views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.busi_iv_next:
                // Moves one step forward, shows both arrows, redraws, then hides next at the end.
                // For a list of 3 at index 1, currID becomes 2, and since 2 >= 2 the next arrow is
                // hidden.
                if (currID < businesses_obj.size() - 1) {
                    currID++;
                    ivPrev.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    setData();
                    if (currID >= businesses_obj.size() - 1)
                        ivNext.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.busi_iv_prev:
                if (currID > 0) {
                    currID--;
                    ivPrev.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    setData();
                    if (currID <= 0)
                        ivPrev.setVisibility(View.INVISIBLE);
                }
                break;
            // Tapping the shadow over the header opens the image gallery for the shown business.
            case R.id.business_img_shadow:
                showImageViewer(currID);
                break;
            case R.id.punch_now:

                // A null text view means the punch dialog only saves the count and does not update
                // any label on this screen.
                punchDialog(getActivity(), businesses_obj.get(currID).getBusiness_item_id(), null);
                break;
            case R.id.checkInLayout:
                // With stored credentials, check-in posts at once. Otherwise the user first fills
                // the detail dialog, whose submit runs validateForm.
                if (AppPreference.getInstance(getActivity()).haveCredential())
                    directCallCheckInAPI(getActivity(), businesses_obj.get(currID).getBusiness_item_id());
                else
                    showUserDetailDialog(getActivity(), businesses_obj.get(currID).getBusiness_item_id());
                break;
        }
        // Runs for every id, including the cases above. Non-rating ids fall through its id check
        // without effect.
        clickOnRated(v);
    }

    /**
     * Each rating view's tag holds its index. For the selected smiley views, setSmiley writes the
     * current index into the tag, so tapping them opens feedback again with the same value.
     */
    private void clickOnRated(View v) {
        try {
            if ((v.getId() == R.id.iv_rate1) || (v.getId() == R.id.iv_rate2) || (v.getId() == R.id.iv_rate3)
                    || (v.getId() == R.id.iv_rate4) || (v.getId() == R.id.iv_rate5) || (v.getId() == R.id.ivRate1)
                    || (v.getId() == R.id.ivRate2) || (v.getId() == R.id.ivRate3) || (v.getId() == R.id.ivRate4)
                    || (v.getId() == R.id.ivRate5) || (v.getId() == R.id.iv_rated) || (v.getId() == R.id.ll_RateSelected)) {

                // The tag must be an Integer, or the cast throws and is caught and logged.
                mSelectedRatingIndex = (Integer) v.getTag();

                updateRatingBars();
                setSmiley(mSelectedRatingIndex);
                // Opening feedback replaces this fragment in the content frame, after the bars and
                // smiley have been updated.
                openFeedbackNoteFragment(mSelectedRatingIndex);


            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Resets all five bars to white with the rating tint, then marks only the selected one. The
     * ends use rounded drawables and the middle three use a solid colour.
     */
    private void updateRatingBars() {
        try {
            mIVRate5.setBackgroundColor(Color.WHITE);
            mIVRate4.setBackgroundColor(Color.WHITE);
            mIVRate3.setBackgroundColor(Color.WHITE);
            mIVRate2.setBackgroundColor(Color.WHITE);
            mIVRate1.setBackgroundColor(Color.WHITE);

            imgRate1.setColorFilter(getResources().getColor(R.color.rating_color));
            imgRate2.setColorFilter(getResources().getColor(R.color.rating_color));
            imgRate3.setColorFilter(getResources().getColor(R.color.rating_color));
            imgRate4.setColorFilter(getResources().getColor(R.color.rating_color));
            imgRate5.setColorFilter(getResources().getColor(R.color.rating_color));

            // An index of 0, or anything above 5, leaves every bar in its reset state.
            if (mSelectedRatingIndex > 0) {
                if (mSelectedRatingIndex == 1) {
                    imgRate1.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate1.setBackground(getResources().getDrawable(R.drawable.rounded_rating_left));

                } else if (mSelectedRatingIndex == 2) {
                    imgRate2.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate2.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));

                } else if (mSelectedRatingIndex == 3) {
                    imgRate3.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate3.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));

                } else if (mSelectedRatingIndex == 4) {
                    imgRate4.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate4.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));

                } else if (mSelectedRatingIndex == 5) {
                    imgRate5.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate5.setBackground(getResources().getDrawable(R.drawable.rounded_rating_right));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the feedback note screen with "from" set to "from_buzz", the shown business and the
     * chosen index.
     */
    private void openFeedbackNoteFragment(Integer position) {
        try {
            FeedbackNoteFragment mSubFragment = new FeedbackNoteFragment();
            Bundle Xbundle = new Bundle();
            Xbundle.putString("from", "from_buzz");
            // Sends the business at currID, which is the one on screen when the rating was tapped.
            Xbundle.putSerializable("data", businesses_obj.get(currID));
            Xbundle.putInt("position", position);
            mSubFragment.setArguments(Xbundle);
            FragmentManager mFragmentManager = MainActivity.instance.getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content_frame, mSubFragment);
            mFragmentTransaction.addToBackStack(mFragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
            mFragmentTransaction.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Index 0 shows the five-smiley chooser. Values 1 to 5 hide it and show the matching smiley.
     * Any other value only updates the tags.
     */
    private void setSmiley(int position) {
        imgRated.setTag(position);
        ll_RateSelected.setTag(position);
        switch (position) {
            case 0:
                ll_RateChooser.setVisibility(View.VISIBLE);
                ll_RateSelected.setVisibility(View.GONE);
                break;
            case 1:
                ll_RateChooser.setVisibility(View.GONE);
                ll_RateSelected.setVisibility(View.VISIBLE);
                imgRated.setImageResource(R.drawable.smily1);
                break;
            case 2:
                ll_RateChooser.setVisibility(View.GONE);
                ll_RateSelected.setVisibility(View.VISIBLE);
                imgRated.setImageResource(R.drawable.smily2);
                break;
            case 3:
                ll_RateChooser.setVisibility(View.GONE);
                ll_RateSelected.setVisibility(View.VISIBLE);
                imgRated.setImageResource(R.drawable.smily3);
                break;
            case 4:
                ll_RateChooser.setVisibility(View.GONE);
                ll_RateSelected.setVisibility(View.VISIBLE);
                imgRated.setImageResource(R.drawable.smily4);
                break;
            case 5:
                ll_RateChooser.setVisibility(View.GONE);
                ll_RateSelected.setVisibility(View.VISIBLE);
                imgRated.setImageResource(R.drawable.smily5);
                break;
        }

    }

    /**
     * Draws the shown business on the map. It is a no-op until getMapAsync has delivered the map
     * and after onDestroyView has cleared it.
     */
    private void setMapData() {
        if (googleMap != null) {
            MarkerOptions closeMarkerOptions = null;
            // Clearing removes the marker of the previously shown business when the user pages.
            googleMap.clear();
            latitude = 0.0;
            longitude = 0.0;
            if (!businesses_obj.get(currID).getBusiness_latitude().equalsIgnoreCase(""))
                latitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_latitude());
            if (!businesses_obj.get(currID).getBusiness_longitude().equalsIgnoreCase(""))
                longitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_longitude());
            // Both coordinates must be non-zero to place the marker at zoom 16. For example,
            // (39.7, 0.0) counts as missing and falls back to the city centre.
            if (latitude != 0.0 && longitude != 0.0) {
                mMapView.setVisibility(View.VISIBLE);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                closeMarkerOptions = new MarkerOptions().position(new LatLng(latitude, longitude));
                closeMarkerOptions.title(businesses_obj.get(currID).getBusiness_address());
                closeMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr));
                googleMap.addMarker(closeMarkerOptions);
            } else {
                // Centres on the first entry of MainActivity.cityInfo at zoom 16 without a marker.
                // That list must have at least one entry.
                mMapView.setVisibility(View.VISIBLE);
                double cityLatitude = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                double cityLongitude = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(cityLatitude, cityLongitude)).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Opens directions to the shown business. It uses the address when both parsed coordinates are
     * 0.0, otherwise the coordinates.
     */
    private void callDirection() {
        double latitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_latitude());
        double longitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_longitude());
        // Unlike setMapData, a single zero coordinate still counts as a location here. Only 0.0
        // and 0.0 together switch to the address.
        if (latitude == 0.0 && longitude == 0.0)
            Functions.showDirection(getActivity(), businesses_obj.get(currID).getBusiness_address(), businesses_obj.get(currID).getBusiness_name());
        else {
            LatLng dest = new LatLng(latitude, longitude);
            Functions.showDirection(getActivity(), dest, businesses_obj.get(currID).getBusiness_name());
        }
    }

    /**
     * Launches the gallery activity for the business at the given index. The index must be valid
     * for businesses_obj.
     */
    public void showImageViewer(int index) {

        Intent i = new Intent(getActivity(), ImageGallery.class);
        Bundle bundle1 = new Bundle();
        // Passes every comma-separated thumb URL, so an empty thumb field sends one empty string.
        bundle1.putStringArray("IMG_URLS", businesses_obj.get(index).getBusiness_thumb().toString().split(","));
        bundle1.putString("CONTENT_NAME", businesses_obj.get(index).getBusiness_name());
        bundle1.putString("PARENT_NAME", Constants.parent_name);
        bundle1.putString("DATE_DETAIL", "");
        bundle1.putString("OTHER_DETAIL", businesses_obj.get(index).getBusiness_description());
        bundle1.putString("CONTENT_ID", businesses_obj.get(index).getBusiness_item_id());
        i.putExtras(bundle1);
        startActivity(i);
    }

    /**
     * Sets the shared action bar: hides the back and phone buttons, updates the city number button
     * and shows the parent name on the top bar colour. Failures are only logged.
     */
    private void updateHeader() {
        try {
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            com.my.city.app.utils.Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the gallery or another screen starts with the release label hidden, so a
        // stale threshold cannot open the gallery again.
        iscalled = false;
        if (releaseToView != null) {
            releaseToView.setVisibility(View.GONE);
        }
        if (mMapView != null)
            mMapView.onResume();
    }

    /**
     * Pauses the map along with the fragment. The null check covers pauses before initComponent
     * has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            // The map view is destroyed with the fragment's view and both references are cleared.
            // After that, onResume, onPause and setMapData skip the map.
            mMapView.onDestroy();
            mMapView = null;
        }
        googleMap = null;
        super.onDestroyView();
    }

    // SHOWING USER DETAIL DIALOG
    public void showUserDetailDialog(Context mContext, String buzzContentId) {
        // A new dialog is built on each call and stored in the field, so validateForm can dismiss
        // the one currently shown.
        UserDetailDialog = new Dialog(mContext);
        UserDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UserDetailDialog.setContentView(R.layout.rai_login_dialog);
        if (UserDetailDialog.getWindow() != null)
            UserDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        firstName = (EditText) UserDetailDialog.findViewById(R.id.edt_firstName);
        lastName = (EditText) UserDetailDialog.findViewById(R.id.edt_lastName);
        eMail = (EditText) UserDetailDialog.findViewById(R.id.edt_email);
        phoneNumber = (EditText) UserDetailDialog.findViewById(R.id.edt_phoneNumber);
        tvCross = (TextView) UserDetailDialog.findViewById(R.id.tvCross);
        cancelBt = (CustomTextView) UserDetailDialog.findViewById(R.id.rai_login_cancel);
        submitBt = (CustomTextView) UserDetailDialog.findViewById(R.id.rai_login_submit);
        tvsubHeader = (TextView) UserDetailDialog.findViewById(R.id.dialogTitle);
        // In valet mode the subheader is collapsed to zero height without margin, while still
        // staying in the layout.
        if (Utils.isValet_Menu) {
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) tvsubHeader.getLayoutParams();
            layoutParam.topMargin = 0;
            layoutParam.height = 0;
        }
        tvCross.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserDetailDialog.dismiss();
            }
        });

        cancelBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserDetailDialog.dismiss();
            }
        });

        // Submit validates and posts. The dialog stays open when validation fails, and the reason
        // is shown as a toast.
        submitBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                validateForm(mContext, buzzContentId);
            }
        });

        UserDetailDialog.show();
    }

    // direct called after user already logged in ...
    /*
     * create JSON parsing object
     * */
    public void directCallCheckInAPI(Context mContext, String businessContentId) {
        // Builds the check-in payload from stored user data when it exists, otherwise from the
        // values last held in the fields.
        JSONObject jobj = new JSONObject();
        UserInfo user = AppPreference.getInstance(mContext).getUserData();
        // A null user leaves first, last, email and phone at whatever they last held, which is
        // empty strings on a fresh fragment.
        if (user != null) {
            first = user.getFirstName();
            last = user.getLastName();
            email = user.getEmail();
            phone = user.getPhoneNumber();
        }

        try {
            jobj.put("api_version", "6.0");
            jobj.put("deviceuid", Constants.android_DeviceId);
            jobj.put("device_id", Constants.android_DeviceId);
            jobj.put("first_name", first);
            jobj.put("last_name", last);
            jobj.put("email_address", email);
            jobj.put("phone_number", phone);
            jobj.put("city_id", Utils.city_UDID);
            jobj.put("business_id", businessContentId);

            // A web login session is preferred when the user is logged in. Otherwise the app
            // session id is used, and with neither, no sessionkey is sent.
            if (AppPreference.getInstance(mContext).isHasWebLoginSession() && AppPreference.getInstance(mContext).isUserLogin())
                jobj.put("sessionkey", AppPreference.getInstance(mContext).getWebLoginSession());
            else if (AppPreference.getInstance(mContext).hasSessionData() && AppPreference.getInstance(mContext).isUserLogin())
                jobj.put("sessionkey", AppPreference.getInstance(mContext).getSessionId());

        } catch (JSONException e) {
        }
        // Posts even if a put above failed, since the JSONException is ignored and the partly
        // built object is sent.
        callCheckInAPI(mContext, jobj.toString());
    }

    /**
     * Checks fields in order and stops at the first failure: first name, last name, email
     * (non-empty and valid), then phone (non-empty and valid), each with its own toast.
     */
    private void validateForm(Context mContext, String businessContentId) {
        first = "";
        last = "";
        email = "";
        phone = "";
        first = firstName.getText().toString();
        last = lastName.getText().toString();
        email = eMail.getText().toString();
        phone = phoneNumber.getText().toString();

        if (Functions.trim(first).length() > 0) {
            if (Functions.trim(last).length() > 0) {
                if (Functions.trim(email).length() > 0 && Functions.validateEmail(email)) {
                    if (Functions.trim(phone).length() > 0 && Functions.validatePhoneNumber(phone)) {

                        // On success the details are saved as the default login and the user icon
                        // is added. A later check-in then takes the direct path when
                        // haveCredential reports the saved data.
                        AppPreference.getInstance(mContext).saveUserInfoForDefaultLoginType(first, last, email, phone);
                        MainActivity.instance.addUserIcon();
                        /* create JSON parsing object */
                        JSONObject jobj = new JSONObject();
                        // This payload has no api_version and no sessionkey, unlike the one from
                        // directCallCheckInAPI.
                        try {
                            jobj.put("device_id", Constants.android_DeviceId);
                            jobj.put("deviceuid", Constants.android_DeviceId);
                            jobj.put("first_name", firstName.getText().toString());
                            jobj.put("last_name", lastName.getText().toString());
                            jobj.put("email_address", eMail.getText().toString());
                            jobj.put("phone_number", phoneNumber.getText().toString());
                            jobj.put("city_id", Utils.city_UDID);
                            jobj.put("business_id", businessContentId);
                        } catch (JSONException e) {
                        }

                        // The dialog is dismissed before the request so the progress dialog shown
                        // in pre is not hidden behind it.
                        if (UserDetailDialog != null)
                            UserDetailDialog.dismiss();
                        callCheckInAPI(mContext, jobj.toString());

                    } else {
                        Functions.showToast(mContext, getString(R.string.phone_number_validation));
                    }
                } else {
                    Functions.showToast(mContext, "Please enter a valid email address.");
                }
            } else {
                Functions.showToast(mContext, "Please enter last name.");
            }
        } else {
            Functions.showToast(mContext, "Please enter first name.");
        }
    }

    /* Check-in API controller call */
    private void callCheckInAPI(final Context mContext, String JsonPost) {
        // The request sends the JSON text as a single "POST_JSON" part through the shared check-in
        // controller.
        BuzzCheckInAPIController apiController = BuzzCheckInAPIController.getController(mContext);
        apiController.addPart("POST_JSON", JsonPost);
        apiController.setWebControllerCallback(new WebControllerCallback<String>() {

            @Override
            public void pre() {
                // A progress dialog covers the request. The success, failure, network-error and
                // token-expiry callbacks each dismiss it.
                MainActivity.showProgressDialog();
            }

            @Override
            public void postSuccess(String response) {
                // The success path leaves dismissing the progress dialog to the parser.
                parseBuzzCheckInAPIControllerResponse(mContext, response);
            }

            // Failure, network error and token expiry all show the same toast and close the
            // progress dialog.
            @Override
            public void postFail(APIController jsoncontroller, String message) {
                Functions.showToast(mContext, "Submit fail..");
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                Functions.showToast(mContext, "Submit fail..");
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                Functions.showToast(mContext, "Submit fail..");
                MainActivity.dismissProgressDialog();
            }
        });
        // postData selects the POST method before the web service starts.
        apiController.postData().startWebService();
    }

    /**
     * Punches still missing out of 8. It is recomputed when the dialog opens and on each rating
     * change.
     */
    int restPunch = 0;

    /**
     * Parse BuzzCheckIn API Controller Response
     *
     * @param mContext Context
     * @param response String
     */
    private void parseBuzzCheckInAPIControllerResponse(Context mContext, String response) {

        // Dismisses the progress dialog first, so it closes even when the response cannot be
        // parsed.
        MainActivity.dismissProgressDialog();
        try {
            // Reads the "response_status" object, where a missing code counts as 0 and a missing
            // message counts as empty.
            JSONObject object = (new JSONObject(response)).getJSONObject("response_status");
            int responseCode = object.optInt("response_code", 0);
            String responseMessage = object.optString("response_message", "");
            // Codes 0 and 1 each show a non-empty server message as a toast. Other codes, or an
            // empty message, show nothing.
            if (responseCode == 0) {

                if (!responseMessage.equalsIgnoreCase(""))
                    Functions.showToast(mContext, responseMessage);
            } else if (responseCode == 1) {
                if (!responseMessage.equalsIgnoreCase(""))
                    Functions.showToast(mContext, responseMessage);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows the loyalty card for one business as 8 stars. The stored count fills the stars, and
     * the submit button saves the star count rounded to a whole number.
     */
    public void punchDialog(final Activity activity, final String BusinessContentId, final CustomTextView textview) {

        // A translucent full-screen theme without title lets the card layout draw its own
        // backdrop.
        final Dialog punchDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        punchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        punchDialog.setContentView(R.layout.loyalty_reward_dialog);

        // The current punch count is read from preferences for this business id, with 6 as the
        // second argument of getPunched.
        int punchNo = AppPreference.getInstance(activity).getPunched(BusinessContentId, 6);
        // For example, 3 stored punches show "3", " / 8" and "5 MORE PUNCHES".
        restPunch = 8 - punchNo;
        final CustomTextView tv_punchRated = (CustomTextView) punchDialog.findViewById(R.id.tv_punchRated);
        tv_punchRated.setText(String.valueOf(punchNo));

        CustomTextView tv_punchTotal = (CustomTextView) punchDialog.findViewById(R.id.tv_punchTotal);
        tv_punchTotal.setText(" / 8");
        final CustomTextView tv_restPunches = (CustomTextView) punchDialog.findViewById(R.id.tv_restPunches);
        tv_restPunches.setText(restPunch + " MORE PUNCHES");
        final RatingBar punch_ratingBar1 = (RatingBar) punchDialog.findViewById(R.id.punch_ratingBar1);

        // Eight stars make one star per punch. setRating takes star units, so a count of 3 fills
        // three stars.
        punch_ratingBar1.setNumStars(8);
        punch_ratingBar1.setMax(100);
        punch_ratingBar1.setRating(punchNo);

        punch_ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Only user drags are handled. The setRating call below fires this listener again
                // with fromUser false, and that call passes this check without effect, so it does
                // not loop.
                if (fromUser) {
                    int punch = Math.round(rating);
                    tv_punchRated.setText(String.valueOf(punch));
                    restPunch = 8 - punch;
                    tv_restPunches.setText(restPunch + " MORE PUNCHES");
                    // Snaps the bar to whole stars. For example, a drag to 4.5 rounds to 5 and
                    // shows "3 MORE PUNCHES".
                    ratingBar.setRating(punch);
                }

            }
        });

        CustomTextView tv_punchSubmit = (CustomTextView) punchDialog.findViewById(R.id.tv_puchBt);
        tv_punchSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves the rounded star count for this business id, whether or not the user
                // changed it.
                AppPreference.getInstance(activity).savePunched(BusinessContentId, Math.round(punch_ratingBar1.getRating()));

                // A caller's label is updated to the punch text followed by " -", the count and
                // "/8". This fragment passes null, so here only the saved count changes.
                if (textview != null) {
                    String puchNow = activity.getResources().getString(R.string.punch_now);
                    puchNow = puchNow + " -" + Math.round(punch_ratingBar1.getRating()) + "/8";
                    textview.setText(puchNow);
                }
                punchDialog.dismiss();
            }
        });

        CustomTextView btnClose = (CustomTextView) punchDialog.findViewById(R.id.punch_btn_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                punchDialog.dismiss();
            }
        });

        punchDialog.show();
    }

    // for release to view ===============================================================>

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning false leaves single taps unconsumed, so they reach the views in the scroll
         * content.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        /**
         * Measures how far the header image has been stretched past its starting height. The first
         * time this crosses the threshold in a gesture, the release label appears.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) img_HeaderBg.getLayoutParams());

            // The stretch is a percentage of the start height. At density 2, a start height of 400
            // and a current height of 640 give 240 / 400 × 100 = 60.
            float scaleOfOriginalHeight = (float) (params.height - initialheight) / (float) initialheight;
            scaleOfOriginalHeight = (scaleOfOriginalHeight * 100);

            // The threshold is 30 times the density, which is 60 at density 2, so the example
            // above just reaches it. The iscalled check keeps this from repeating within the same
            // stretch.
            if (scaleOfOriginalHeight >= (int) (Global.density * 30.0F) && iscalled == false) {
                iscalled = true;
                releaseToView.setVisibility(View.VISIBLE);
            }

            // The superclass result is returned, so the scroll itself is left to the scroll view.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


}
