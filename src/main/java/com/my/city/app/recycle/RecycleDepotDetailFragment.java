/*
 * Shows the details of one depot: a set of info rows, plus a map with a pin when the depot has
 * valid coordinates, under a mask and progress dialog until loading ends. onViewCreated binds the
 * views and sets the shared action bar. updateUI then builds RecycleInfoViewHolder rows and,
 * through addStreamMAP, a map whose fragment is looked up in a posted runnable and set up once the
 * map is ready. webStateCounter counts loads that callers report through addWebViewStateCount and
 * minusWebViewStateCount; reaching 0 removes the mask 1.5 seconds later.
 */
package com.my.city.app.recycle;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;
import com.my.city.app.recycle.viewholder.RecycleInfoViewHolder;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.WorkaroundMapFragment;

import java.util.ArrayList;

public class RecycleDepotDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "fullDetail" argument and handed to every row holder together with the depot.
     */
    public Recycle fullDetail;
    DepotObject depotObject;
    /**
     * -1 means no load has been reported yet, a positive value is the number of loads still
     * running, and 0 means all are done, which triggers the mask removal.
     */
    public MutableLiveData<Integer> webStateCounter = new MutableLiveData<>();
    private LinearLayout mInfoContainer, mInfoContainer2;
    private ArrayList<RecycleInfoViewHolder> infoViewHolders = new ArrayList<>();
    /**
     * Filled by addDepotObjects and read by setUpMAP. It holds at most the one depot, and only
     * when its coordinates are valid.
     */
    private ArrayList<DepotObject> depotObjectArrayListWithValidLatLong = new ArrayList<>();

    private LayoutInflater inflater;
    private View mapView;
    private View mapLayout, moveToCurrentLocation;
    private View mImageContainer, mMask;
    private ImageView mImage;

    private GoogleMap googleMap;
    /**
     * Built by setUpMAP from the pin positions and reused by zoomToMap on every scroll.
     */
    private LatLngBounds bounds;

    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    /**
     * Stored so the map fragment, found later inside a posted runnable, can be given this state in
     * its onCreate.
     */
    private Bundle savedInstanceState;
    private TextView mTitle;
    private WorkaroundMapFragment mMapFragment;

    public MutableLiveData<Integer> getWebStateCounter() {
        return webStateCounter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. Without arguments this throws from onCreate, outside
        // any catch.
        depotObject = getArguments().getParcelable("data");
        fullDetail = getArguments().getParcelable("fullDetail");

        // Set before observing, so the first value the observer receives is -1, which it ignores.
        webStateCounter.setValue(-1);

        // Tied to the fragment's lifecycle, so changes are delivered only while it is started, and
        // the observer is removed on destroy.
        webStateCounter.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                try {
                    Print.printMessage("WebStateCounter : " + integer);
                    // Only an exact 0 acts. After 1500 ms the mask is hidden and the dialog from
                    // updateUI is dismissed; an exception there, such as a null mMask, is ignored.
                    if (integer == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mMask.setVisibility(View.GONE);
                                    dismissProgressDialog();
                                } catch (Exception e) {
                                }
                            }
                        }, 1500);
                    }
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.lyt_recycle_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // The order matters: updateUI uses the views that initUI looks up, and savedInstanceState
        // is stored before the map code reads it.
        initUI(view, savedInstanceState);
        updateHeader();
        updateUI();
    }


    private void updateHeader() {
        try {
            // Writes to static views held by MainActivity; any failure is logged and the header is
            // left unchanged.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            Utils.setCityNumber(MainActivity.btn_city_no, false);
            // The back button shown here is hidden again in onDestroyView.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI(View view, Bundle savedInstanceState) {
        try {
            nestedScrollView = view.findViewById(R.id.nestedScrollView);

            mTitle = view.findViewById(R.id.title);
            mImage = view.findViewById(R.id.image);
            mImageContainer = view.findViewById(R.id.card_view);
            mInfoContainer = view.findViewById(R.id.container_info);
            mInfoContainer2 = view.findViewById(R.id.container_info2);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setEnabled(false);
            mImage.setVisibility(View.GONE);
            mMask = view.findViewById(R.id.mask);
            swipeRefreshLayout.setEnabled(false);
            // Every scroll re-fits the camera to the depot bounds. View.OnScrollChangeListener
            // requires API 23 or later.
            nestedScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    zoomToMap();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Uses 150 px padding, wider than the 50 px of the first fit in setUpMAP. While googleMap is
     * still null, the exception is silently ignored.
     */
    private void zoomToMap() {
        try {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        } catch (Exception e) {
        }
    }

    private void updateUI() {
        try {
            // In this class the dialog is dismissed only when webStateCounter drops to 0.
            showProgressDialog();
            mTitle.setVisibility(View.GONE);
            mImageContainer.setVisibility(View.GONE);
            setInfoInContainer();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Clearing first lets the rows be rebuilt without duplicates, and resetting the counter to -1
     * discards counts left from earlier rows. The inflater is assigned here because addStreamUI
     * and addStreamMAP use it. addDepotObjects must run before addStreamMAP because it fills the
     * coordinate list that the map reads.
     */
    private void setInfoInContainer() {
        try {
            mInfoContainer.removeAllViews();
            mInfoContainer2.removeAllViews();
            infoViewHolders.clear();
            inflater = LayoutInflater.from(getContext());
            getWebStateCounter().setValue(-1);
            addDepotObjects();
            addStreamMAP();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addDepotObjects() {
        // With no depot, nothing is added.
        if (depotObject != null) {
            depotObjectArrayListWithValidLatLong.clear();
            DepotObject streamObject = depotObject;
            // The heading row is always added, without a divider. Each optional row below adds a
            // divider after itself.
            addStreamUI("UI_DEPORT_2", mInfoContainer, false, streamObject);
            // A null description or address throws here. The exception reaches
            // setInfoInContainer's catch, so the remaining rows and the map are not added.
            if (streamObject.getDescription().trim().length() > 0) {
                addStreamUI("UI_DEPORT_description", mInfoContainer, true, streamObject);
            }
            if (streamObject.hasHourOperation()) {
                addStreamUI("UI_DEPORT_hour_op", mInfoContainer, true, streamObject);
            }
            if (streamObject.hasWebSite()) {
                addStreamUI("UI_DEPORT_website", mInfoContainer, true, streamObject);
            }

            if (streamObject.getAddress().length() > 0) {
                addStreamUI("UI_DEPORT_address", mInfoContainer, true, streamObject);
            }

            if (streamObject.hasPhoneNumber()) {
                addStreamUI("UI_DEPORT_phonenumber", mInfoContainer, true, streamObject);
            }

            if (streamObject.hasValidLatLng()) {
                depotObjectArrayListWithValidLatLong.add(streamObject);
            }

        }
    }

    /**
     * Creates the row holder for the given layout id and keeps it in infoViewHolders. It attaches
     * the holder's view to the container, then calls updateUI on it.
     */
    private RecycleInfoViewHolder addStreamUI(String id, LinearLayout container, boolean isAdddivider, StreamObject streamObject) {
        RecycleInfoViewHolder infoViewHolder = RecycleInfoViewHolder.createUI(this, getActivity(), inflater, fullDetail, streamObject, id);
        infoViewHolders.add(infoViewHolder);
        container.addView(infoViewHolder.getView());
        infoViewHolder.updateUI();
        if (isAdddivider)
            container.addView(inflater.inflate(R.layout.divider, null));
        return infoViewHolder;
    }

    /**
     * The map view is inflated once and kept. Adding it again on a rebuild works because
     * setInfoInContainer has already removed it from mInfoContainer.
     */
    private void addStreamMAP() {
        try {
            if (depotObjectArrayListWithValidLatLong.size() > 0) {
                if (mapView == null) {
                    mapView = inflater.inflate(R.layout.recycle_map, null);
                    mapLayout = mapView.findViewById(R.id.mapLayout);
                    mapLayout.setVisibility(View.VISIBLE);
                    moveToCurrentLocation = mapView.findViewById(R.id.moveToCurrentLocation);
                    moveToCurrentLocation.setContentDescription("Move Location");
                    moveToCurrentLocation.setOnClickListener(this);
                }
                mInfoContainer.addView(mapView);
                mInfoContainer.addView(inflater.inflate(R.layout.divider, null));
                // Deferred with post, so the lookup runs after the current pass, once the inflated
                // map view has been added; the map fragment is found by id through the fragment
                // manager.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMapFragment = (WorkaroundMapFragment) getFragmentManager().findFragmentById(R.id.map);
                        mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                            @Override
                            public void onTouch() {
                                // Keeps the scroll view from taking over touch events while the
                                // user drags the map.
                                RecycleDepotDetailFragment.this.nestedScrollView.requestDisallowInterceptTouchEvent(true);
                            }
                        });
                        // Forwards the saved state, then requests the map; onMapReady is called
                        // later on the main thread.
                        mMapFragment.onCreate(savedInstanceState);
                        mMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                try {
                                    googleMap = map;
                                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    try {
                                        // This needs location permission. Without it the
                                        // SecurityException is logged and setup continues without
                                        // the my-location layer.
                                        googleMap.setMyLocationEnabled(true);
                                    } catch (SecurityException e) {
                                        Print.log(e);
                                    }
                                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    googleMap.getUiSettings().setCompassEnabled(true);
                                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                                    // Places the pins now that the map exists.
                                    setUpMAP();
                                } catch (Exception e) {
                                    Print.log(e);
                                }
                            }
                        });
                    }

                });
                // Also runs right away. On a rebuild googleMap is already set and the pins are
                // redrawn at once. On the first build googleMap is still null, and the resulting
                // exception is logged.
                setUpMAP();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setUpMAP() {
        try {


            if (googleMap != null) {
                // Removes earlier pins so a rebuild does not stack duplicates.
                googleMap.clear();
            }
            if (depotObjectArrayListWithValidLatLong.size() > 0) {
                mapLayout.setVisibility(View.VISIBLE);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each non-null coordinate extends the bounds and gets a pin titled with the depot
                // title. The address becomes the snippet only when it is not blank.
                for (int i = 0; i < depotObjectArrayListWithValidLatLong.size(); i++) {
                    DepotObject object = depotObjectArrayListWithValidLatLong.get(i);
                    LatLng latLng = depotObjectArrayListWithValidLatLong.get(i).getLatLng();
                    if (latLng != null) {
                        builder.include(latLng);
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                        // Centers the icon on the point rather than anchoring it at its bottom
                        // edge.
                        markerOptions.anchor(0.5f, 0.5f);
                        markerOptions.title(object.getTitle());
                        if (object.getAddress().trim().length() > 0) {
                            markerOptions.snippet(object.getAddress());
                        }
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_icon_mappin));
                        googleMap.addMarker(markerOptions);
                        // Tapping a pin's info window opens directions to that pin's position and
                        // title. Setting the listener inside the loop replaces it with an
                        // identical one for each pin.
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                try {
                                    Functions.showDirection(getContext(), marker.getPosition(), marker.getTitle());
                                } catch (Exception e) {
                                    Print.log(e);
                                }
                            }
                        });
                    }
                }
                // With one depot the bounds collapse to a single point, which the camera fits with
                // 50 px padding. If no point was included, build throws and the catch logs it.
                bounds = builder.build();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } else {
                // With no valid coordinates the map area is hidden.
                mapLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * The first call jumps from -1 straight to 1, skipping 0 so the observer does not remove the
     * mask; later calls add 1. Example: -1 goes to 1, then 2, and two minusWebViewStateCount calls
     * bring it to 0.
     */
    public void addWebViewStateCount() {
        Integer integer = webStateCounter.getValue();
        if (integer.intValue() == -1) {
            webStateCounter.setValue(integer + 2);
        } else {
            webStateCounter.setValue(integer + 1);
        }
    }

    /**
     * Floors at 0, so an extra call still reports completion. Calling it while the value is -1
     * also sets 0, which triggers the dismissal.
     */
    public void minusWebViewStateCount() {
        Integer integer = webStateCounter.getValue();
        if (integer > 0) {
            webStateCounter.setValue(integer - 1);
        } else {
            webStateCounter.setValue(0);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mMapFragment != null) {
                getFragmentManager().beginTransaction().remove(mMapFragment).commit();
            }
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            if (UILApplication.application != null) {
                UILApplication.application.setIsOpenCameraGalleryApp(false);
            }
        } catch (Exception e) {

        }
    }
}
