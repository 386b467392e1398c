/*
 * Shows one category's businesses from the local database as a pageable list or as clustered
 * markers on a Google map, and switches between the two on the toggle icons. prepareQuery builds
 * the SQL that every load uses: LoadMoreAsync fills the shared businesses list behind the list
 * adapter, while LoadMarkerData turns rows into cluster items and setData2Map draws them and picks
 * the camera. Commands arrive as local broadcasts for sort, search and list position. When the
 * view is not ready yet, the latest command is held in savePendingLastAction and replayed from
 * setUserVisibleHint. The map's info windows find businesses by cluster item index in mapAllData,
 * so that list must match the index order the markers were built with. Static fields in Constants
 * and BusinessFragment carry the page, the mode and the last opened business between this page,
 * its parent and the detail screen.
 */
package com.my.city.app.common.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.BusinessDetailFragment;
import com.my.city.app.BusinessMapFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.BusinessListAdapter;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.helper.DefaultClusterRenderer;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives search and sort calls through BusinessListener.SearchListener when its page is the
 * current child, and receives broadcast intents through OnBroadCastListener so that a queued
 * intent can be handled later by the same method.
 */
public class BusinessPagerFragment extends Fragment implements BusinessListener.SearchListener, LocalBroadCastAttachListener.OnBroadCastListener {

    /**
     * Used as the log tag when LoadMarkerData reports how many businesses it loaded.
     */
    public static String TAG = "Business";
    private View v;
    private CustomTextView listCounter;
    /**
     * Pager position of this page. Search and sort requests carry an id and act only when it
     * equals this value, and performBusinessClick stores it in Constants so the same page can be
     * found again.
     */
    private int mContent = 0;
    private Category categories = null;
    /**
     * Backs the list adapter. It is loaded in onCreateView, and LoadMoreAsync clears it at offset
     * 0 and appends each page to it; its size becomes rowIndex.
     */
    private List<Business> businesses;
    /**
     * The businesses that the current cluster item indices point into. The info window and every
     * marker action read from it by the index stored in the view tag.
     */
    private List<Business> mapAllData = new ArrayList<Business>();
    private BusinessListAdapter mAdapter;
    private FrameLayout frameProgressBar;
    private ListView mListView;
    private ImageView ivListView, ivMapView;
    /**
     * Row offset for the next list query. At 0, LoadMoreAsync clears businesses before loading;
     * after each load it is set to businesses.size(), e.g. 25 rows loaded gives an offset of 25.
     */
    private int rowIndex = 0;
    private LinearLayout noResult_ll;
    private Thread mThread;
    /**
     * isFragmentLoaded makes initDefaultLayout run once; isCenteringDone limits the progress
     * dialog and the camera choice to the first marker load; isFiltered is true while a non-empty
     * search is active.
     */
    private boolean isFragmentLoaded = false, isCenteringDone = false, isFiltered = false;
    /**
     * Search text with single quotes doubled and trimmed; it is put into the filtered query
     * templates.
     */
    private String searchString = "";
    private LoadMarkerData loadMarkerData;
    /**
     * Saved from onViewCreated so that a layout setup delayed until setUserVisibleHint can still
     * pass the state to MapView.onCreate.
     */
    private Bundle savedInstance;
    /**
     * Camera move chosen by setData2Map, kept in a field so the map-loaded fallback can apply the
     * same move later.
     */
    private CameraUpdate cu;
    Resources resources;
    private MapWrapperLayout mapWrapperLayout;
    private MapView mMapView;
    private GoogleMap googleMap;
    BusinessListener business_SearchListener;
    /**
     * Most recent broadcast received before the view was ready; a newer intent overwrites an older
     * one, and it is cleared once handled.
     */
    private Intent savePendingLastAction;

    /**
     * Builds the page for pager position content showing the given category; both values go
     * straight into fields, not into the arguments bundle.
     */
    public static BusinessPagerFragment newInstance(int content, Category category) {
        BusinessPagerFragment f = new BusinessPagerFragment();
        f.mContent = content;
        f.categories = category;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The receiver currently registered, kept so it can be unregistered on re-registration and in
     * onDestroy.
     */
    private BroadcastReceiver broadReceiver;

    /**
     * Listens for the sort, search and list-position actions through LocalBroadcastManager. Any
     * earlier receiver is unregistered first, so a second onCreateView does not leave two
     * receivers handling every intent twice. Failures are only logged.
     */
    private void registerLocalBroadcast() {
        try {
            Print.printMessage("BusinessQuery", "Register broadcast");
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getContext());
            if (broadReceiver != null)
                bManager.unregisterReceiver(broadReceiver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_alphabat_sort");
            intentFilter.addAction("action_search");
            intentFilter.addAction("action_list_pos");


            // Each intent goes to onBroadCastReceived, which handles it now or queues it until the
            // layout exists.
            broadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage("BusinessQuery", "Register broadcast" + mContent + " isViewCreatedCalled " + isViewCreatedCalled);
                        onBroadCastReceived(intent);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };

            bManager.registerReceiver(broadReceiver, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration runs on every view creation. The first page of businesses is read
        // synchronously from the readable database with offset 0. When categories is null,
        // businesses stays null.
        registerLocalBroadcast();
        resources = getResources();
        if (categories != null)
            businesses = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusiness(prepareQuery("", BusinessFragment.isAlphabeticSorting), 0, 0);

        // performBusinessClick sets objType to 2 and records the business id, its category id and
        // this page. When this page's view is created again while those values remain, the detail
        // screen is pushed again right away.
        if (Constants.objType == 2 && !Constants.content_id.equalsIgnoreCase("") && Constants.businessPager_Pos == mContent) {
            performBusinessClick(Constants.content_id, Constants.subCategory_id, Constants.content_name);
        }
        return inflater.inflate(R.layout.business_main_layout, null);
    }

    /**
     * Toggles between list mode (list shown, map wrapper gone) and map mode (list gone, wrapper
     * shown). mMapView is made visible in both branches, so only the list and the wrapper change.
     * The static BusinessFragment.isMap and changeSorterVisibility keep the parent's sorter in
     * step with the mode.
     */
    private View.OnClickListener viewChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivListView) {
                mListView.setVisibility(View.VISIBLE);
                mapWrapperLayout.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);

                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                BusinessFragment.isMap = false;
            } else {
                mListView.setVisibility(View.GONE);
                mapWrapperLayout.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.VISIBLE);

                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                BusinessFragment.isMap = true;
            }
            BusinessFragment.changeSorterVisibility();
        }
    };

    /**
     * Gates onBroadCastReceived: false means intents are queued. It becomes true after the layout
     * is set up in onViewCreated, or when setUserVisibleHint replays a pending intent.
     */
    private boolean isViewCreatedCalled = false;

    /**
     * The view is stored before anything else because initDefaultLayout and setUserVisibleHint
     * look up child views through v. Setup runs here only while the page's menu is visible,
     * meaning it is the current pager page; other pages wait for setUserVisibleHint.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.v = view;
        super.onViewCreated(view, savedInstanceState);
        this.savedInstance = savedInstanceState;
        if (!isFragmentLoaded && isMenuVisible()) {
            isFragmentLoaded = true;
            initDefaultLayout(savedInstance);
            isViewCreatedCalled = true;
        }

        Print.printMessage("BusinessQuery", " onViewCreated isViewCreatedCalled " + isViewCreatedCalled);
    }

    /**
     * Finds the views and hides the list and the no-result panel until data is set. The map, the
     * adapter and the starting mode are set up in a runnable posted to the UI thread. Callers such
     * as onResume therefore see mMapView as null until that runnable has run.
     */
    private void initDefaultLayout(Bundle savedInstanceState) {
        noResult_ll = v.findViewById(R.id.ll_noResult);
        noResult_ll.setVisibility(View.GONE);
        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setVisibility(View.GONE);

        listCounter = (CustomTextView) v.findViewById(R.id.tv_listCounter);

        frameProgressBar = (FrameLayout) v.findViewById(R.id.frameProgress);

        ivListView = (ImageView) v.findViewById(R.id.iv_busi_ListView);
        ivMapView = (ImageView) v.findViewById(R.id.iv_busi_mapView);

        // The worker thread only posts a runnable back to the UI thread, so all view and map work
        // below runs on the main thread after the current message finishes.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // MapsInitializer is called once per process, tracked by a flag on
                        // MainActivity.
                        if (!MainActivity.instance.mapInitialized) {
                            MapsInitializer.initialize(getActivity());
                            MainActivity.instance.mapInitialized = true;
                        }

                        mMapView = (MapView) v.findViewById(R.id.map);
                        mapWrapperLayout = (MapWrapperLayout) v
                                .findViewById(R.id.map_relative_layout);

                        mapWrapperLayout.setVisibility(View.GONE);
                        mMapView.setVisibility(View.VISIBLE);

                        // MapView needs the fragment's lifecycle forwarded by hand. The fragment's
                        // own onResume may already have run while mMapView was still null, so the
                        // view is resumed here directly.
                        mMapView.onCreate(savedInstanceState);
                        mMapView.onResume();
                        // googleMap is assigned asynchronously; googleMapInit then sets up
                        // clustering and the first marker load. Until then, setData2Map only
                        // dismisses the progress dialog.
                        mMapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                BusinessPagerFragment.this.googleMap = googleMap;
                                googleMapInit();
                            }
                        });
                        // setData needs mListView, listCounter and noResult_ll, which were found
                        // above, and it fills the list before the map is ready.
                        setData();
                        frameProgressBar.setVisibility(View.GONE);

                        if (mListView != null && mMapView != null) {
                            // A category whose display type is "5" opens in map mode; any other
                            // value opens in list mode. setUserVisibleHint repeats the same
                            // choice.
                            if (categories.getCategory_display_type().equalsIgnoreCase("5")) {
                                mListView.setVisibility(View.GONE);
                                mapWrapperLayout.setVisibility(View.VISIBLE);
                                mMapView.setVisibility(View.VISIBLE);

                                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                                BusinessFragment.isMap = true;
                            } else {
                                mListView.setVisibility(View.VISIBLE);
                                mapWrapperLayout.setVisibility(View.GONE);
                                mMapView.setVisibility(View.VISIBLE);

                                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                                BusinessFragment.isMap = false;
                            }
                            BusinessFragment.changeSorterVisibility();


                        }
                    }
                });

                mThread.interrupt();
            }
        });
        mThread.start();
        getResources().getDisplayMetrics();
    }

    /**
     * mClusterManager is created when the map is ready. mClickedClusterItem holds the item last
     * tapped and is read when its info window is built.
     */
    private ClusterManager<ClusterItemBean> mClusterManager;
    /**
     * A copy-on-write list, so the UI thread can pass it to the cluster manager while a background
     * task may append to it.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();
    /**
     * Collects every valid marker position so mBounds can frame them all; LoadMarkerData replaces
     * it on each reset.
     */
    private com.google.android.gms.maps.model.LatLngBounds.Builder builder = new LatLngBounds.Builder();
    private LatLngBounds mBounds;
    private ClusterItemBean mClickedClusterItem;

    /**
     * Sets a terrain map with a ClusterManager and the custom renderer, and sends marker taps to
     * the cluster manager so it can tell item taps from cluster taps. The camera goes to the city
     * centre now and again once tiles load. Then all markers are queried from the database unless
     * a search is active.
     */
    private void googleMapInit() {
        try {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                mClusterManager = new ClusterManager<ClusterItemBean>(MainActivity.instance, googleMap);
                mClusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, mClusterManager));
                googleMap.setOnCameraChangeListener(getCameraChangeListener());
                googleMap.setOnMarkerClickListener(mClusterManager);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                loadCityCenter();
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        loadCityCenter();
                        // While a search is active, markers come from the search path (filterBy or
                        // LoadMoreAsync), so the full set is not loaded over them.
                        if (!isFiltered) {
                            startLoadingMarkers(0, true, null, "", false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Centres the camera on the first city entry at zoom 12. Nothing happens when cityInfo or its
     * location is null; an exception, such as get(0) on an empty list, is only logged.
     */
    private void loadCityCenter() {
        try {
            if (MainActivity.cityInfo != null) {
                CityInfo cI = MainActivity.cityInfo.get(0);
                if (cI.getCityLocation() != null) {
                    CameraPosition c = new CameraPosition.Builder()
                            .target(cI.getCityLocation()).zoom(12)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(c));
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Every camera change installs the cluster manager as the idle listener, so clusters are
     * recomputed once the camera stops moving.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                googleMap.setOnCameraIdleListener(mClusterManager);
            }
        };
    }

    /**
     * The pager calls this with true when the page becomes current. It runs the delayed layout
     * setup, reapplies the mode for the category, and makes this page's listener the parent's
     * current child listener so searches reach the visible page. Any pending intent is replayed
     * whether the page is becoming visible or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // v is non-null only after onViewCreated. If the hint arrives first, setup is left to
        // onViewCreated, which checks isMenuVisible.
        if (!isFragmentLoaded && v != null) {
            isFragmentLoaded = true;
            initDefaultLayout(savedInstance);
        }
        super.setUserVisibleHint(isVisibleToUser);
        // The mode is reapplied only once the posted setup has created mMapView; before that, the
        // posted runnable sets the mode itself.
        if (isVisibleToUser && mListView != null && mMapView != null) {
            if (categories.getCategory_display_type().equalsIgnoreCase("5")) {
                mListView.setVisibility(View.GONE);
                mapWrapperLayout.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.VISIBLE);
                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_unselected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_selected));
                BusinessFragment.isMap = true;
            } else {
                mListView.setVisibility(View.VISIBLE);
                mapWrapperLayout.setVisibility(View.GONE);
                mMapView.setVisibility(View.VISIBLE);
                ivListView.setImageDrawable(resources.getDrawable(R.drawable.menu_selected));
                ivMapView.setImageDrawable(resources.getDrawable(R.drawable.location_unselected));
                BusinessFragment.isMap = false;
            }
            BusinessFragment.changeSorterVisibility();
        }
        if (isVisibleToUser) {
            business_SearchListener = new BusinessListener();
            business_SearchListener.registerSearchListener(this);
            BusinessFragment.setCurrChildListener(business_SearchListener.searchListener);
        }
        if (savePendingLastAction != null) {
            // Setting the flag first makes onBroadCastReceived handle the intent instead of
            // queueing it again.
            isViewCreatedCalled = true;
            Print.printMessage("BusinessQuery", "save pending intent found " + mContent);
            onBroadCastReceived(savePendingLastAction);
        } else {
            Print.printMessage("BusinessQuery", "save pending intent not found " + mContent);
        }
    }

    /**
     * Builds a new adapter over the businesses list and hands it listCounter and noResult_ll to
     * update. rowIndex is then set to the list size so the next page starts after it, e.g. 25 rows
     * gives an offset of 25. The toggle icons get their click listener here.
     */
    private void setData() {

        if (businesses != null) {
            mAdapter = new BusinessListAdapter(MainActivity.instance, mContent, businesses, this,
                    listCounter, noResult_ll);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
        }

        rowIndex = businesses.size();

        ivListView.setOnClickListener(viewChangeListener);
        ivMapView.setOnClickListener(viewChangeListener);
    }


    @Override
    public void setSearch(String searchBy, int id) {
        // Called through the parent's current child listener; the id is the page the search
        // targets.
        FilterListby(searchBy, id);
    }

    /**
     * Quotes are doubled for use inside an SQL string literal, e.g. "Joe's " becomes "Joe''s". A
     * non-empty search filters only when an adapter exists and id matches this page. An empty
     * search clears the filter on every page that receives it, whatever the id. Markers are
     * reloaded only if a filter was active, then the list reloads from offset 0 with the loader
     * shown.
     */
    public void FilterListby(String queryStr, int id) {
        String qStr = queryStr.replace("'", "''").trim();
        if (qStr != null) {
            searchString = qStr;
            if (qStr.length() > 0) {
                isFiltered = true;
                if (mAdapter != null && mContent == id) {
                    filterBy();
                }
            } else {
                if (isFiltered) {
                    mapAllData.clear();
                    startLoadingMarkers(0, true, null, "", false);
                }
                isFiltered = false;
                rowIndex = 0;
                new LoadMoreAsync("", true).execute();

            }
        }
    }

    /**
     * Categories not of display type "5" reload the list from offset 0 with the search;
     * LoadMoreAsync then rebuilds the markers from the result because isFiltered is set. Display
     * type "5" queries markers directly with isMapSeach true, and that task also refreshes the
     * adapter when it finishes.
     */
    private void filterBy() {

        if (!categories.getCategory_display_type().equalsIgnoreCase("5")) {
            rowIndex = 0;
            new LoadMoreAsync(searchString, true).execute();
        } else {
            mapAllData.clear();
            startLoadingMarkers(0, true, null, searchString, true);
        }
    }

    /**
     * Only the most recently started task is held in loadMarkerData, and that is the one onDestroy
     * cancels.
     */
    private void startLoadingMarkers(int index, boolean toReset, List<Business> businesses, String searchIt, boolean isMapSeach) {
        loadMarkerData = new LoadMarkerData(index, toReset, businesses, searchIt, isMapSeach);
        loadMarkerData.execute();
    }

    /**
     * Builds cluster items in the background in one of two modes. With a non-empty list given, it
     * uses that list. Otherwise it queries the database with searchIt and appends the rows to
     * mapAllData. Each item stores its position in the processed list, and the info window looks
     * that position up in mapAllData. Callers that query clear mapAllData first, and LoadMoreAsync
     * replaces it with a copy of the list it passes in.
     */
    private class LoadMarkerData extends AsyncTask<Void, Void, List<Business>> {
        private int index;
        private List<Business> mBusinesses;
        private boolean toReset, isCancelled = false, isMapSeach;
        private String searchIt;

        public LoadMarkerData(int index, boolean toReset, List<Business> businesses, String searchIt, boolean isMapSeach) {
            this.toReset = toReset;
            this.index = index;
            this.mBusinesses = businesses;
            this.searchIt = searchIt;
            this.isMapSeach = isMapSeach;
        }

        /**
         * The dialog is shown only before the first centring; later marker refreshes run without
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCenteringDone)
                MainActivity.showProgressDialog();
        }

        @Override
        protected List<Business> doInBackground(Void... voids) {
            List<Business> list = new ArrayList<Business>();
            // A reset drops the previous items and starts a fresh bounds builder, so old positions
            // do not widen the new bounds.
            if (toReset) {
                if (mClusterManager != null)
                    mClusterManager.clearItems();
                mClusterItemBeans = new CopyOnWriteArrayList<>();
                builder = new LatLngBounds.Builder();
            }
            if (mBusinesses != null && mBusinesses.size() != 0) {
                mClusterManager.clearItems();
                boolean isLocationPresent = false;
                for (int i = 0; i < mBusinesses.size(); i++) {
                    Business business = mBusinesses.get(i);
                    double Latitude = 0, Longitude = 0;
                    // An empty string leaves the coordinate at 0. Adding 0.0 turns a negative zero
                    // into positive zero; either way a zero coordinate fails the check below.
                    if (!business.getBusiness_latitude().equals("")) {
                        Latitude = Functions.getDouble(business.getBusiness_latitude()) + 0.0;
                    }
                    if (!business.getBusiness_longitude().equals("")) {
                        Longitude = Functions.getDouble(business.getBusiness_longitude()) + 0.0;
                    }

                    // A business is mapped only when both coordinates are non-zero. For example,
                    // latitude 12.5 with an empty longitude gives no marker and no bounds point.
                    if (Latitude != 0 && Longitude != 0) {
                        mClusterItemBeans.add(new ClusterItemBean(Latitude, Longitude, i, Constants.topBar_Color, business.getBusiness_name(), false));
                        builder.include(new LatLng(Latitude, Longitude));
                        isLocationPresent = true;
                    }
                }
                // LatLngBounds.Builder.build throws if no point was included, so mBounds is
                // rebuilt only when at least one location was added; otherwise it keeps its
                // previous value.
                if (mBusinesses != null && isLocationPresent) {
                    mBounds = builder.build();
                }
            } else {
                // Query mode runs the same prepareQuery used by the list, with no offset. A null
                // category leaves the list empty.
                if (categories != null)
                    list = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusiness(prepareQuery(searchIt, BusinessFragment.isAlphabeticSorting), 0, 0);
                if (list.size() > 0)
                    mapAllData.addAll(list);
                boolean isLocationPresent = false;
                for (int i = 0; i < list.size(); i++) {
                    Business business = list.get(i);
                    double Latitude = 0, Longitude = 0;
                    if (!business.getBusiness_latitude().equals("")) {
                        Latitude = Functions.getDouble(business.getBusiness_latitude()) + 0.0;
                    }
                    if (!business.getBusiness_longitude().equals("")) {
                        Longitude = Functions.getDouble(business.getBusiness_longitude()) + 0.0;
                    }

                    if (Latitude != 0 && Longitude != 0) {
                        mClusterItemBeans.add(new ClusterItemBean(Latitude, Longitude, i, Constants.topBar_Color, business.getBusiness_name(), false));
                        builder.include(new LatLng(Latitude, Longitude));
                        isLocationPresent = true;
                    }
                }
                if (list != null && isLocationPresent) {
                    mBounds = builder.build();
                }
            }
            // In given-list mode this list stays empty, and onPostExecute uses mBusinesses
            // instead.
            return list;
        }

        @Override
        protected void onPostExecute(List<Business> businesses) {
            if (mBusinesses != null && mBusinesses.size() != 0) {
                setData2Map(mBusinesses, toReset);
            } else {
                Print.printMessage(TAG, "Number Of Business List " + businesses.size());
                if (businesses.size() != 0)
                    setData2Map(businesses, toReset);
                else {
                    MainActivity.dismissProgressDialog();
                }
                if (isMapSeach) {
                    if (mAdapter != null) {
                        mAdapter.updateList(businesses);
                        mAdapter.setFilterResult(true);
                    } else
                        setData();
                }
            }
            super.onPostExecute(businesses);
        }

        @Override
        protected void onCancelled() {
            // Records cancellation, which onDestroy triggers through cancel(true).
            isCancelled = true;
            super.onCancelled();
        }
    }

// Task : Add Marker to Map
// ************************************************************************************************

    private synchronized void setData2Map(final List<Business> businesses, final boolean haveToReset) {
        // Does nothing but dismiss the dialog until the map is ready. All map work goes through
        // the UI thread. The first run picks the camera: fit mBounds, then zoom 4 on the city when
        // there are more than 5 items, then zoom 13 on the user when nearby. Later runs reuse the
        // bounds fit, or the last cu if mBounds is null. Example: 12 items with the user 5 miles
        // from the city gives zoom 13 on the user; 20 miles away gives zoom 4 on the city.
        if (googleMap != null) {
            // The lock on the list is held only while the thread is created and started, not while
            // the posted work runs.
            synchronized (businesses) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity.instance.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A reset clears every marker drawn on the map; cluster() below
                                // redraws the ones now held by the cluster manager.
                                if (haveToReset)
                                    googleMap.clear();
                                mClusterManager.addItems(mClusterItemBeans);

                                mapWrapperLayout.init(googleMap, 39);
                                // The 200 px padding keeps edge markers off the screen border. A
                                // bounds update with padding needs the map to be laid out first,
                                // which is why moveCamera below is guarded.
                                if (mBounds != null) {
                                    cu = CameraUpdateFactory.newLatLngBounds(mBounds, 200);
                                }

                                if (!isCenteringDone) {
                                    MainActivity.dismissProgressDialog();
                                    isCenteringDone = true;
                                    // Both locations start at 0,0. When the device location is
                                    // missing or invalid, the user location stays at zero and
                                    // fails the zero check below, so the camera does not zoom to
                                    // the user.
                                    Location userLocation = new Location("");
                                    Location cityLocation = new Location("");
                                    Location myLoc = UILApplication.getCurrentLocation(getActivity());

                                    if (myLoc != null && UILApplication.isValid(myLoc)) {
                                        userLocation.setLatitude(myLoc.getLatitude());
                                        userLocation.setLongitude(myLoc.getLongitude());

                                    }

                                    cityLocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                                    cityLocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

                                    if (mClusterItemBeans != null) {

                                        // For example, 6 items move the camera to the city at zoom
                                        // 4, or to the first item when the city coordinates are
                                        // zero; 5 or fewer keep the bounds fit.
                                        if (mClusterItemBeans.size() > 5) {
                                            if (cityLocation.getLatitude() != 0 && cityLocation.getLongitude() != 0) {
                                                cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                                                        cityLocation.getLatitude(),
                                                        cityLocation.getLongitude()), 4);
                                            } else if (mClusterItemBeans != null && mClusterItemBeans.size() > 0) {
                                                cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
                                                        mClusterItemBeans.get(0).getPosition().latitude,
                                                        mClusterItemBeans.get(0).getPosition().longitude), 4);
                                            }
                                        }

                                    }

                                    // Zoom in on the user when within 8 miles of the city centre
                                    if (cityLocation.getLatitude() != 0 && cityLocation.getLongitude() != 0 && userLocation.getLatitude() != 0 && userLocation.getLongitude() != 0 &&
                                            Functions.roundToDecimal((cityLocation.distanceTo(userLocation)) * 0.000621371) <= 8) {
                                        // distanceTo gives metres, and multiplying by 0.000621371
                                        // converts to miles: 10,000 m is about 6.21 miles, which
                                        // passes, while 14,000 m is about 8.70 and does not. This
                                        // choice overrides both earlier ones.
                                        cu = CameraUpdateFactory.newLatLngZoom(
                                                new LatLng(userLocation.getLatitude(),
                                                        userLocation.getLongitude()), 13);
                                    }

                                }

                                MainActivity.dismissProgressDialog();
                                try {
                                    // If the map is not laid out yet, the same move is applied
                                    // once tiles load. That callback replaces the one set in
                                    // googleMapInit.
                                    if (cu != null)
                                        googleMap.moveCamera(cu);
                                } catch (IllegalStateException error) {
                                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                        @Override
                                        public void onMapLoaded() {
                                            if (cu != null)
                                                googleMap.moveCamera(cu);
                                        }
                                    });
                                }

                                // cluster() renders the items added above. The info window
                                // handlers are then registered again on each marker load.
                                mClusterManager.cluster();
                                setting_MapInfo_Window();
                            }
                        });
                    }
                }).start();
            }
        } else {
            MainActivity.dismissProgressDialog();
        }
    }

    /**
     * The map-level info window adapter becomes the cluster manager's MarkerManager, so each
     * marker collection can supply its own window. Taps on a cluster item are recorded before the
     * window is requested. An empty listener ends up as the map's info window click handler.
     */
    private synchronized void setting_MapInfo_Window() {
        googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        // Replaced by the empty click listener set at the end of this method.
        googleMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager
                .setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
                    @Override
                    public void onClusterInfoWindowClick(
                            Cluster<ClusterItemBean> cluster) {
                    }
                });
        mClusterManager
                .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
                    @Override
                    public boolean onClusterItemClick(ClusterItemBean item) {
                        // Returning false lets the map go on with its default marker tap handling,
                        // which opens the info window built below from this item.
                        mClickedClusterItem = item;
                        return false;
                    }
                });

        mClusterManager.getMarkerCollection().setInfoWindowAdapter(

                new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        // Used only when getInfoWindow returns null; since this also returns null,
                        // the map then shows its default window.
                        return null;
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View v = inflater.inflate(R.layout.map_info_window, null);

                        marker.getPosition();

                        final CustomTextView markerTitle = (CustomTextView) v.findViewById(R.id.marker_info_title);
                        final CustomTextView markerAddress = (CustomTextView) v.findViewById(R.id.marker_info_addr);
                        ImageView markerCall = (ImageView) v.findViewById(R.id.marker_info_call);
                        ImageView markerWebSite = (ImageView) v.findViewById(R.id.marker_info_website);
                        ImageView markerDirection = (ImageView) v.findViewById(R.id.marker_info_direction);
                        ImageView favorite_imageview = (ImageView) v.findViewById(R.id.marker_info_favorite);

                        // Without a tapped item, the window is returned as inflated, without
                        // business data or handlers.
                        if (mClickedClusterItem == null)
                            return v;
                        // The index goes into tags on the root and on each action view, and each
                        // handler parses it back to find its business in mapAllData.
                        v.setTag(mClickedClusterItem.getIndex());

                        int index = mClickedClusterItem.getIndex();
                        try {
                            // An index beyond mapAllData leaves the layout's default texts. The
                            // action handlers still run on a tap, and their own catch blocks log
                            // the failure.
                            if (mapAllData.size() > index) {
                                markerTitle.setText(mapAllData.get(index).getBusiness_name());
                                markerAddress.setText(mapAllData.get(index).getBusiness_address());
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }

                        markerTitle.setTag(index);
                        // The map draws an info window as a flat image, so its child views get no
                        // ordinary clicks. Taps are handled by the OnInfoWindowElemTouchListener,
                        // whose onClickConfirmed opens the business. The click listener acts only
                        // in accessibility mode, where the window is shown as a real dialog.
                        markerTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openBusiness(v);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        markerTitle.setOnTouchListener(new OnInfoWindowElemTouchListener(markerTitle, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                openBusiness(v);
                            }
                        });

                        markerAddress.setTag(index);
                        markerAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openBusiness(v);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        markerAddress.setOnTouchListener(new OnInfoWindowElemTouchListener(markerAddress, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                openBusiness(v);
                            }
                        });

                        markerCall.setTag(index);
                        markerCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (Functions.isAccessibleOn(getContext()))
                                        openCall(v);
                                } catch (Exception e) {
                                    Print.printMessage(e);
                                }
                            }
                        });
                        markerCall.setOnTouchListener(new OnInfoWindowElemTouchListener(markerCall, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                openCall(v);
                            }
                        });

                        markerWebSite.setTag(index);
                        markerWebSite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Functions.isAccessibleOn(getContext()))
                                    openWebsite(v);
                            }
                        });
                        markerWebSite.setOnTouchListener(new OnInfoWindowElemTouchListener(markerWebSite, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                openWebsite(v);
                            }
                        });

                        markerDirection.setTag(index);
                        markerDirection.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Functions.isAccessibleOn(getContext()))
                                    openDirection(v);
                            }
                        });
                        markerDirection.setOnTouchListener(new OnInfoWindowElemTouchListener(markerDirection, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                openDirection(v);
                            }
                        });

                        favorite_imageview.setTag(index);
                        favorite_imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Functions.isAccessibleOn(getContext()))
                                    makeBuzzFavorites(v);
                            }
                        });
                        favorite_imageview.setOnTouchListener(new OnInfoWindowElemTouchListener(favorite_imageview, null, null) {
                            @Override
                            protected void onClickConfirmed(View v, Marker marker) {
                                makeBuzzFavorites(v);
                            }
                        });

                        if (Functions.isAccessibleOn(getContext())) {
                            // Title and address form the content description the dialog sets on
                            // the window root, so a screen reader announces both.
                            String desc = markerTitle.getText() + "\n address " + markerAddress.getText();
                            showMarkerInfoDialog(v, desc);
                            return null;
                        } else {
                            // Registering the marker and view lets the wrapper route touches to
                            // the window's child views.
                            mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
                            return v;
                        }
                    }

                });
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
    }

    /**
     * Creates a home-screen shortcut for the business. The thumbnail field is split on commas and
     * the first part is used: "a.png,b.png" gives "a.png", while "," splits into no parts and
     * gives "". A bad tag or index is only logged.
     */
    private void makeBuzzFavorites(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            String bus_thumb[] = mapAllData.get(index).getBusiness_thumb().toString().split(",");
            String bus_name;
            if (bus_thumb.length > 0) {
                bus_name = bus_thumb[0];
            } else {
                bus_name = "";
            }
            Functions.createShortcut(MainActivity.instance, mapAllData.get(index).getBusiness_menu_id(), Constants.menuType, mapAllData.get(index).getBusiness_parent_id(), mapAllData.get(index).getBusiness_item_id(),
                    mapAllData.get(index).getBusiness_name(), bus_name, "FAVORITE MENU", "Record");
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openDirection(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            // Coordinates are converted with Functions.getDouble, the same way the markers were
            // built.
            double distLat = Functions.getDouble(mapAllData.get(index).getBusiness_latitude());
            double distLong = Functions.getDouble(mapAllData.get(index).getBusiness_longitude());
            Functions.showDirection(MainActivity.instance, new LatLng(distLat, distLong), mapAllData.get(index).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openWebsite(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            // The fragment itself is passed to Functions.openBrowser along with the URL and the
            // title.
            Functions.openBrowser(this, mapAllData.get(index).getBusiness_website(), mapAllData.get(index).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openCall(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            // Passes the stored phone string to Functions.callPerson; failures are logged.
            Functions.callPerson(MainActivity.instance, mapAllData.get(index).getBusiness_phone());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openBusiness(View v) {
        try {
            int index = Integer.parseInt(v.getTag().toString());
            // Opens the detail screen with the business item id, its parent id and its name.
            performBusinessClick(mapAllData.get(index).getBusiness_item_id(),
                    mapAllData.get(index).getBusiness_parent_id(),
                    mapAllData.get(index).getBusiness_name());
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reuses the freshly inflated info window, which has no parent, as the dialog's content. The
     * bottom bar is made visible only in this dialog, and the close view dismisses it. Back also
     * dismisses it, because the dialog is cancelable.
     */
    private void showMarkerInfoDialog(final View markerView, String contentDesc) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = markerView.findViewById(R.id.rl_root);
        view.setContentDescription(contentDesc);
        dialog.setCancelable(true);
        dialog.setContentView(markerView);

        markerView.findViewById(R.id.bottombar).setVisibility(View.VISIBLE);

        View close = markerView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Records this page in SubCat_Pos or Cat_Pos depending on CommonFragment.HAS_SUB, and stores
     * what onCreateView needs to reopen the business. removeSmiley is skipped when objType is
     * already 2, as it is when onCreateView replays the open. There must be a fragment in
     * content_frame, because its class name labels the back stack entry.
     */
    public void performBusinessClick(String id, String category_id, String title) {
        if (CommonFragment.HAS_SUB)
            Constants.SubCat_Pos = mContent;
        else
            Constants.Cat_Pos = mContent;
        if (Constants.objType != 2) {
            AppPreference.getInstance(MainActivity.instance).removeSmiley(id);
        }
        Constants.content_id = id;
        Constants.content_name = title;
        Constants.objType = 2;
        Constants.subCategory_id = categories.getCategory_id();
        Constants.subCategory_name = categories.getCategory_name();
        Constants.businessPager_Pos = mContent;
        BusinessFragment.isFocus = true;

        Bundle bundle = new Bundle();
        bundle.putString("business_id", id);
        bundle.putString("business_parent_id", category_id);
        bundle.putString("business_name", title);

        BusinessDetailFragment fragment = new BusinessDetailFragment();
        fragment.setArguments(bundle);

        FragmentManager mFragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.content_frame, fragment);
        mFragmentTransaction.addToBackStack(mFragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        mFragmentTransaction.commit();
    }

    /**
     * Opens BusinessMapFragment in the same way. The "from" argument is "direction" when
     * isDirection is true and "map" otherwise.
     */
    private void goToMapScreen(String id, String category_id, String title, boolean isDirection) {
        Constants.businessPager_Pos = mContent;

        Bundle bundle = new Bundle();
        bundle.putString("business_id", id);
        bundle.putString("business_parent_id", category_id);
        bundle.putString("business_name", title);
        if (!isDirection)
            bundle.putString("from", "map");
        else
            bundle.putString("from", "direction");

        BusinessMapFragment fragment = new BusinessMapFragment();
        fragment.setArguments(bundle);

        FragmentManager mFragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.content_frame, fragment);
        mFragmentTransaction.addToBackStack(mFragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        mFragmentTransaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until the posted setup in initDefaultLayout has run, and that setup
        // resumes the map itself.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment, the reverse of the order in onResume.
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Nulling the view makes onResume and onPause skip it until a new one is created.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Cancels the latest marker task with interruption, stops the setup thread and
            // unregisters the receiver. Any exception is logged, so onDestroy does not throw.
            if (loadMarkerData != null)
                loadMarkerData.cancel(true);
            super.onDestroy();
            if (mThread != null) {
                if (mThread != null) {
                    mThread.interrupt();
                    mThread = null;
                }
            }
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadReceiver);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reloads the list from offset 0 with the current search and no loader, only on the page whose
     * id matches. The sort order is read from BusinessFragment.isAlphabeticSorting when the query
     * is built.
     */
    @Override
    public void setQuerySorting(final boolean isChecked, final int id) {
        try {
            Print.printMessage("BusinessQuery", id + " == " + mContent);
            if (id == mContent) {

                rowIndex = 0;
                new LoadMoreAsync(searchString, false).execute();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Chooses one of four DBParser templates: unfiltered or filtered, and "local deal" categories
     * (found by trimmed, lower-cased name) or others. Distance ordering is used only when sorting
     * is not alphabetic and the user's location is known; otherwise names sort alphabetically. The
     * category-filtered branch fills its three search placeholders from the searchString field,
     * not from the parameter.
     */
    private String prepareQuery(String searchString, boolean isAlphabetic) {
        String query = "";
        Location newLocation = UILApplication.getCurrentLocation(getContext());
        if (searchString.length() == 0 && !isFiltered) {
            if (Functions.trim((categories.getCategory_name().toLowerCase())).contains(Functions.trim("local deal"))) {
                // The distance key is squared degree differences with no square root, since only
                // the order matters. For a user at (40, -75) and a business at (40.1, -75.2): 0.01
                // + 0.04 = 0.05.
                if (!isAlphabetic && MainActivity.instance.hasUserLocation())
                    query = String.format(DBParser.getBusiness_Local + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", "YES", newLocation.getLatitude(), newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getLongitude());
                else
                    query = String.format(DBParser.getBusiness_Local + ", business_name * 1 DESC, business_name ASC", "YES");
            } else {
                if (!isAlphabetic && MainActivity.instance.hasUserLocation())
                    query = String.format(DBParser.getBusiness_Some + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", categories.getCategory_id(), newLocation.getLatitude(), newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getLongitude());
                else
                    query = String.format(DBParser.getBusiness_Some + ", business_name * 1 DESC, business_name ASC", categories.getCategory_id());
            }

        } else {
            if (Functions.trim((categories.getCategory_name().toLowerCase())).contains(Functions.trim("local deal"))) {
                if (!isAlphabetic && MainActivity.instance.hasUserLocation())
                    query = String.format(DBParser.getBusiness_Local_Filtered + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", "YES", searchString, newLocation.getLatitude(), newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getLongitude());
                else
                    query = String.format(DBParser.getBusiness_Local_Filtered + ", business_name * 1 DESC, business_name ASC", "YES", searchString);
            } else {
                if (!isAlphabetic && MainActivity.instance.hasUserLocation())
                    query = String.format(DBParser.getBusiness_Filtered + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", this.searchString, this.searchString, this.searchString, categories.getCategory_id(), newLocation.getLatitude(), newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getLongitude());
                else
                    query = String.format(DBParser.getBusiness_Filtered + ", business_name * 1 DESC, business_name ASC", this.searchString, this.searchString, this.searchString, categories.getCategory_id());
            }
        }
        Print.printMessage("BusinessQuery", query);
        Print.printMessage("BusinessQuery" + " content page " + mContent);
        return query;
    }

    /**
     * Loads a page of list rows at offset rowIndex into businesses, showing the loader when asked.
     * Every caller shown sets rowIndex to 0 first, so the list is rebuilt from its first row.
     */
    private class LoadMoreAsync extends AsyncTask<Void, Void, List<Business>> {
        private String searchIt;
        private boolean showLoader;

        public LoadMoreAsync(String searchIt, boolean showLoader) {
            this.searchIt = searchIt;
            this.showLoader = showLoader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoader)
                MainActivity.showProgressDialog();
        }

        @Override
        protected List<Business> doInBackground(Void... voids) {
            List<Business> list = null;
            if (rowIndex >= 0) {
                if (rowIndex == 0) {
                    // Offset 0 means a fresh result, so old rows are dropped before the new page
                    // is appended.
                    businesses.clear();
                }
                if (categories != null)
                    list = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusiness(prepareQuery(searchIt, BusinessFragment.isAlphabeticSorting), rowIndex, 0);
            }

            if (list != null && list.size() > 0) {
                businesses.addAll(list);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Business> businesses1) {
            super.onPostExecute(businesses1);
            if (mAdapter != null && rowIndex != 0) {
                mAdapter.updateList(businesses);
            } else {
                setData();
            }
            if (isFiltered) {
                mAdapter.setFilterResult(true);
                mapAllData.clear();
                mapAllData = new ArrayList<>(businesses);
                startLoadingMarkers(0, true, businesses, "", false);
            } else {
                MainActivity.dismissProgressDialog();
            }

            rowIndex = businesses.size();
            // This runs after the marker task starts but before it can finish, because that task's
            // onPostExecute waits for this one to return. The map stays blank until setData2Map
            // redraws it.
            if (isFiltered && googleMap != null) {
                googleMap.clear();
                MainActivity.dismissProgressDialog();
            }
        }
    }

    /**
     * Before setup, the intent is stored, replacing any earlier one. Afterwards, sort reloads this
     * page using its own mContent, so the id check always passes. Search forwards the text and
     * target id, with -1 when none is given. List position scrolls to Constants.businessList_Pos
     * and resets it to 0. An intent with no action throws, and the exception is logged.
     */
    @Override
    public void onBroadCastReceived(Intent savePendingLastAction) {
        try {
            if (isViewCreatedCalled) {
                Print.printMessage("BusinessQuery", "Content Number : " + mContent + " ");
                if (savePendingLastAction.getAction().equalsIgnoreCase("action_alphabat_sort")) {
                    setQuerySorting(savePendingLastAction.getBooleanExtra("data", false), mContent);
                    Print.printMessage("BusinessQuery", "Sorting value: " + savePendingLastAction.getBooleanExtra("data", false) + " ");
                }
                if (savePendingLastAction.getAction().equalsIgnoreCase("action_search")) {
                    FilterListby(savePendingLastAction.getStringExtra("data"), savePendingLastAction.getIntExtra("id", -1));
                }
                if (savePendingLastAction.getAction().equalsIgnoreCase("action_list_pos")) {
                    mListView.setSelection(Constants.businessList_Pos);
                    Constants.businessList_Pos = 0;
                }
                this.savePendingLastAction = null;
            } else {
                Print.printMessage("BusinessQuery", "save pending intent " + mContent);
                this.savePendingLastAction = savePendingLastAction;
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

}
