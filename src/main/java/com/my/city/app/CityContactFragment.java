/*
 * Shows a city's contact phone entries as a list in a bottom sheet and as clustered markers on a
 * Google map. Setup runs in a fixed order: the view is inflated, the header is styled, then the
 * map is requested asynchronously. Once the map is ready and loaded, the city info is fetched, and
 * its phone details fill the shared phoneDetails list. That list drives both the list adapter and
 * an AsyncTask that rebuilds cluster items and moves the camera. The googleMap, clusterManager and
 * cityInfo fields stay null until those callbacks run, so later steps rely on this order.
 */
package com.my.city.app;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.adapter.CityContactAdapter;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.CityPhoneDetails;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.helper.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CityContactFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "CityContactFragment";

    /**
     * Owned by this fragment and refilled in place on each fetch, so the adapter and the map task
     * always read the same list object.
     */
    private ArrayList<CityPhoneDetails> phoneDetails = new ArrayList<CityPhoneDetails>();
    private CityInfo cityInfo;
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans;
    private ClusterManager<ClusterItemBean> clusterManager;
    private GoogleMap googleMap;
    private MapWrapperLayout mapWrapperLayout;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerView listView;
    private ImageView currentLocationBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_city_contact, null);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The header is set before the UI so the title shows at once, while the map and data
        // arrive later through callbacks.
        updateHeader();
        initUI(contentView);
    }

    private void initUI(View contentView) {
        try {
            listView = (RecyclerView) contentView.findViewById(R.id.listView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            mapWrapperLayout = (MapWrapperLayout) contentView.findViewById(R.id.mapLayout);
            View bottomSheet = contentView.findViewById(R.id.bottomSheet);
            mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // The sheet starts collapsed and cannot be dragged fully off screen, so the list stays
            // reachable over the map.
            mBottomSheetBehavior.setHideable(false);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            currentLocationBtn = (ImageView) contentView.findViewById(R.id.iv_current_location);
            currentLocationBtn.setOnClickListener(this);
            // The map fragment is nested in this fragment's layout, so it is looked up through the
            // child fragment manager. googleMap stays null until onMapReady.
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    CityContactFragment.this.googleMap = googleMap;
                    initGoogleMap();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initGoogleMap() {
        try {
            // The my-location layer is enabled only when the permission check passes; the map call
            // needs location permission.
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            // The built-in location button is hidden because iv_current_location, handled in
            // onClick, takes its place.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            setupCluster();

            // After the first idle event, camera idle events go to the cluster manager
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // setupCluster, called just above, creates clusterManager whenever googleMap
                    // is set, so the handoff normally happens on the first idle.
                    if (clusterManager != null) {
                        googleMap.setOnCameraIdleListener(clusterManager);
                    }

                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateMapLayout(){
        try {
            // Each call creates a fresh task, because an AsyncTask instance can be executed only
            // once.
            UpdateMapLayoutAsyncTask updateMapLayoutAsyncTask = new UpdateMapLayoutAsyncTask();
            updateMapLayoutAsyncTask.execute();
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.city_contact));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            Utils.setCityNumber(MainActivity.btn_city_no, false);

            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // The slider icon and drawer unlock are applied only when the activity instance
            // exists.
            if (MainActivity.instance != null) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
            // A "title" argument overrides the default title set above. When the key is missing,
            // the same default string is used again.
            final Bundle bundle = getArguments();
            if (bundle != null) {
                MainActivity.actionbar_tv_title.setText(bundle.getString("title", getString(R.string.city_contact)));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void fetchCityInfoDetail(Activity activity) {
        try {
            // The callback replaces phoneDetails' contents with clear then addAll, rather than
            // assigning a new list, and then refreshes both list and map through updateUI.
            MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {

                @Override
                public void reply(CityInfo cityInfo) {
                    CityContactFragment.this.cityInfo = cityInfo;
                    List<CityPhoneDetails> cityPhoneDetails = CityContactFragment.this.cityInfo.getCityPhoneDetails();
                    CityContactFragment.this.phoneDetails.clear();
                    CityContactFragment.this.phoneDetails.addAll(cityPhoneDetails);
                    updateUI();
                }
            });
        } catch (Exception e) {
            Print.printMessage(TAG, "fetchCityInfoDetail", e);
        }
    }

    private void updateUI() {
        try {
            // A new adapter is built on every refresh, so the list always matches the latest
            // phoneDetails.
            CityContactAdapter baseAdapter = new CityContactAdapter(CityContactFragment.this);
            baseAdapter.setData(phoneDetails);
            listView.setAdapter(baseAdapter);
            // Starts the background marker rebuild; it reads cityInfo and phoneDetails as set by
            // the fetch callback.
            updateMapLayout();
            currentLocationBtn.setColorFilter(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View clickView) {
        try {
            switch (clickView.getId()) {
                case R.id.iv_current_location:
                    final Application application = getActivity().getApplication();
                    final double latitude = ((UILApplication) application).getLatitude();
                    final double longitude = ((UILApplication) application).getLongitude();
                    // Centres on the latitude and longitude held by the application object at zoom
                    // 16, closer than the zoom 15 and 12 used for the city view.
                    final CameraPosition position = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16f).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    break;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setupCluster() {
        if (googleMap != null) {
            if (null == clusterManager) {
                clusterManager = new ClusterManager<>(getActivity(), googleMap);
            }
            // The renderer is replaced on every call, even when an existing cluster manager is
            // reused.
            clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));
            // Marker taps go to the cluster manager so it can handle taps on clusters and on
            // single items.
            googleMap.setOnMarkerClickListener(clusterManager);
            // The data fetch waits until the map has finished loading, so the camera moves in
            // updateMapLayout act on a fully laid-out map.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    fetchCityInfoDetail(getActivity());
                }
            });
        }

    }

    private void moveToCurrentLocation() {
        try {
            final LatLng cityLocation = cityInfo.getCityLocation();
            LatLng userLatLng = AppPreference.getInstance(getContext()).getUserLastLocation();
            // The city's own location is preferred, and the user's last stored location is used
            // only when the city has none. After the move, the zoom is animated to 15.
            CameraUpdate update = CameraUpdateFactory.newLatLng(cityLocation == null ? userLatLng : cityLocation);
            final float zoomLevel = 15f;
            CameraUpdate zoomTo = CameraUpdateFactory.zoomTo(zoomLevel);
            googleMap.moveCamera(update);
            googleMap.animateCamera(zoomTo);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The result is a bounds builder, or null when there is nothing to fit.
     */
    private class UpdateMapLayoutAsyncTask extends AsyncTask<Void, Void, LatLngBounds.Builder>{
        /**
         * Per-task state: the first valid marker point, later replaced by the bounds centre in
         * onPostExecute.
         */
        private LatLng firstMarkerLocation = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes all markers and shapes from earlier runs before new cluster items are added.
            googleMap.clear();
            if (cityInfo != null && phoneDetails != null && phoneDetails.size() > 0 && googleMap != null) {
                clusterManager.getClusterMarkerCollection().clear();
                mapWrapperLayout.init(googleMap, 39);
            }
        }

        @Override
        protected LatLngBounds.Builder doInBackground(Void... voids) {
            LatLngBounds.Builder builder = null;
            try {
                if (cityInfo != null && phoneDetails != null && phoneDetails.size() > 0 && googleMap != null) {
                    // A fresh list plus clearItems keeps repeated runs from adding duplicate
                    // markers.
                    mClusterItemBeans = new CopyOnWriteArrayList<>();
                    clusterManager.clearItems();

                    builder = LatLngBounds.builder();
                    int markersCount = 0;
                    final LatLng cityLatLng = cityInfo.getCityLocation();
                    // The city location is included in the bounds when present, so the fitted area
                    // covers the city centre as well as the markers.
                    if (null != cityLatLng) {
                        builder.include(cityLatLng);
                    }
                    for (int index = 0; index < phoneDetails.size(); index++) {
                        final CityPhoneDetails phoneDetail = phoneDetails.get(index);
                        // A coordinate of exactly 0.0 counts as missing, and an entry needs both
                        // values non-zero. For example, entries (12.9, 77.6), (0, 77.5) and (13.0,
                        // 77.7) give two items, with positions 0 and 2.
                        double latitude = 0, longitude = 0;
                        if (phoneDetail.getLatitude() != 0.0) {
                            latitude = phoneDetail.getLatitude();
                        }
                        if (phoneDetail.getLongitude() != 0.0) {
                            longitude = phoneDetail.getLongitude();
                        }
                        if (latitude != 0 && longitude != 0) {
                            // The entry's position in phoneDetails is passed along with its name,
                            // so each item can be matched back to its list row.
                            mClusterItemBeans.add(new ClusterItemBean(latitude, longitude, index, -1, phoneDetail.getName(), true));
                            final LatLng latLng = new LatLng(phoneDetails.get(index).getLatitude(), phoneDetails.get(index).getLongitude());
                            builder.include(latLng);
                            markersCount += 1;
                            if (this.firstMarkerLocation == null) {
                                this.firstMarkerLocation = latLng;
                            }
                        }
                    }

                    clusterManager.addItems(mClusterItemBeans);
                    // With no valid markers, the builder is dropped even if it holds the city
                    // location, so no bounds fit is attempted.
                    if (markersCount == 0) {
                        builder = null;
                    }
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
            return builder;
        }

        @Override
        protected void onPostExecute(LatLngBounds.Builder builders) {
            super.onPostExecute(builders);
            try {
                // Re-renders the map from the items added in doInBackground.
                clusterManager.cluster();
                if (builders != null) {
                    // build() needs at least one included point; a non-null builder always has
                    // one, because it is returned only when markersCount is above zero.
                    final LatLngBounds bounds = builders.build();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 39));
                    // For the two points above, the centre is about (12.95, 77.65). It becomes the
                    // fallback target when the city has no location.
                    this.firstMarkerLocation = bounds.getCenter();
                }
                if (null != clusterManager) {
                    if (null != this.firstMarkerLocation && null != clusterManager) {
                        final LatLng cityLocation = cityInfo.getCityLocation();
                        // The final view is the city location, or else the bounds centre, at zoom
                        // 12. This replaces the bounds fit made just above.
                        LatLng location = (null == cityLocation) ? this.firstMarkerLocation : cityLocation;
                        CameraUpdate zoomTo = CameraUpdateFactory.zoomTo(12f);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                        googleMap.animateCamera(zoomTo);
                    } else {
                        // With no marker position to use, the camera falls back to the city or the
                        // user's last location.
                        moveToCurrentLocation();
                    }
                } else {
                    moveToCurrentLocation();
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }
}
