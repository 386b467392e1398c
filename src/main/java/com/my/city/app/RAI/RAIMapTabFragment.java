/*
 * Shows the parent fragment's reported issues as clustered markers on a Google Map, optionally
 * under a KML overlay, and asks the parent to fetch issues around the camera as the user pans. A
 * map is used once both the location permission callback and onMapReady have run loadMap. After
 * the map loads, populateClusterManager rebuilds the markers from the parent's arrReportedIssueMap
 * and then calls checkForKMLDownload. That step either downloads or reads a cached KML in GetKml
 * and positions the camera after the layer loads, or positions the camera straight away; both
 * paths end in callMAPPinAPI. Local broadcasts redraw markers, toggle the loading view and trigger
 * API calls. Camera moves are debounced for 3 s before a distance check decides whether a new
 * request is needed.
 */
package com.my.city.app.RAI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.google.maps.android.kml.KmlLayer;
import com.google.maps.android.kml.KmlPolygon;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.helper.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class RAIMapTabFragment extends BaseFragment {

    private MapView mMapView;
    private GoogleMap googleMap;
    /**
     * Static, so it is shared by every instance; checkForKMLDownload sets it.
     * setLocationDependOnZone and MapZoomToCenter read it to choose KML-based positioning over
     * city-distance positioning.
     */
    public static boolean isKMLAvail = false;
    private KmlLayer kmlLayer;
    private File dirFile;
    /**
     * Built from every KML container in moveCameraToKml; MapZoomToCenter fits the camera to it
     * when a KML is present and no earlier camera target is stored.
     */
    private LatLngBounds bounds;
    private BroadcastReceiver receiver;
    private DisplayImageOptions options;
    private ClusterManager<ClusterItemBean> clusterManager;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * 0.0 in both fields means no usable user location; checkUserLocation fills them, falling back
     * to the city centre when it returns false.
     */
    public double userLocationLat = 0.0, userLocationLong;
    /**
     * Replaced with a fresh list on each populateClusterManager call, so markers never accumulate
     * across refreshes.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<>();
    /**
     * Zoom used when centring on the user or the city without a remembered camera state.
     */
    private static int ZOOM_LEVEL = 14;
    /**
     * Compared with Functions.getDistanceMile, so the unit is miles: a user within 25 miles of the
     * city centre gets the camera moved to them.
     */
    int cityRadious = 25;
    /**
     * Set only by the listener from setCameraChangeListener; once non-null, ChangeMapFocus and
     * MapZoomToCenter restore this view instead of the user or city position.
     */
    private LatLng lastTarget = null;
    private float lastZoomLevel = 14;
    private View mLoadingLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by the cluster item click listener; its index points into
     * parentFragment.arrReportedIssueMap and is read by the info window adapter and the info
     * window click handler.
     */
    private ClusterItemBean clickedClusterItem;
    /**
     * Stays false until an ACTION_RAI_MAP_GET broadcast arrives; while false, callMAPPinAPI calls
     * the parent's API even when shouldCheck is false.
     */
    private boolean isOnMapLoadAPICall = false;
    /**
     * Holds the pending debounced request; each camera change cancels it and creates a new Timer,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer waitTimer = new Timer();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Camera centre of the last parent API request; 0 in either coordinate makes
     * checkNearIssueReportRequired return true.
     */
    private double maplat = 0d;
    private double maplng = 0d;
    /**
     * The running KML load, cancelled before a new one starts so a stale result is not added;
     * onPostExecute checks isCancelled.
     */
    private GetKml getKml;
    private final RaiListing parentFragment;

    /**
     * Registers the broadcast receiver at construction, before any view or map exists. Broadcasts
     * that arrive early can therefore fail on null fields; the receiver catches and logs those
     * failures.
     */
    public RAIMapTabFragment(RaiListing parentFragment) {
        this.parentFragment = parentFragment;
        setUpBroadcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the map is not ready yet, loadMap does nothing; onMapReady calls it again through
        // googleMapInit, so setup happens once both conditions hold.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadMap();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        });
    }

    /**
     * Uses the application's LocalBroadcastManager instance; the receiver stays registered until
     * onDestroy unregisters it.
     */
    private void setUpBroadcastReceiver() {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(UILApplication.application);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Marks the data as loaded through the map flow and redraws markers from
                        // the parent's list; from now on callMAPPinAPI only requests data when
                        // shouldCheck is true.
                        if (intent.getAction().equalsIgnoreCase("ACTION_RAI_MAP_GET")) {
                            isOnMapLoadAPICall = true;
                            populateClusterManager();

                        } else if (intent.getAction().equalsIgnoreCase("ACTION_HIDE_PROGRESS_BAR_MAP")) {
                            dismissProgressDialog();
                        } else if (intent.getAction().equalsIgnoreCase("ACTION_SHOW_PROGRESS_BAR_MAP")) {
                            showProgressDialog();
                        } else if (intent.getAction().equalsIgnoreCase("ACTION_RAI_MAP_CALL_API")) {
                            // shouldCheck true with isNetworkCall false skips the distance check
                            // in callMAPPinAPI, so the parent API is always called for the current
                            // camera centre.
                            callMAPPinAPI(true, false);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_RAI_MAP_GET");
            filter.addAction("ACTION_RAI_MAP_CALL_API");
            filter.addAction("ACTION_SHOW_PROGRESS_BAR_MAP");
            filter.addAction("ACTION_HIDE_PROGRESS_BAR_MAP");
            localBroadcastManager.registerReceiver(receiver, filter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rai_listing_map_tab, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialises the Maps SDK before any map or CameraUpdateFactory use in this fragment.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) view.findViewById(R.id.map);

        mLoadingLayout = view.findViewById(R.id.loadinLayout);

        // Image options for the info window thumbnail, sized at 84 density-independent pixels
        // scaled by the screen density.
        options = Functions.getDisplayOptions(MainActivity.instance, (int) (Global.density * 84.0F), true);
        mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);
        mapWrapperLayout.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);

        // MapView needs the host's lifecycle events forwarded by hand; onResume is called here as
        // well as in the fragment's onResume so the map starts rendering right after creation.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMapInit();

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Before onMapReady, googleMap is null; the resulting exception is caught and ignored, and
        // loadMap enables the location layer later.
        addMyLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    private void addMyLocation() {
        try {
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from onDestroy to turn off the location layer before the MapView is destroyed;
     * failures are only logged.
     */
    private void removeMyLocation() {
        try {
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    private void googleMapInit() {
        try {
            loadMap();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * if map is initialized, set up clustering, listeners and UI settings
     */
    private void loadMap() {
        if (googleMap != null) {

            // Must run before checkForKMLDownload, because GetKml.doInBackground dereferences
            // dirFile.
            dirFile = getKmlDirectory();

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // A new ClusterManager replaces any earlier one on each loadMap call, together with
            // its renderer.
            clusterManager = new ClusterManager<ClusterItemBean>(MainActivity.instance, googleMap);

            clusterManager.setRenderer(new DefaultClusterRenderer<ClusterItemBean>(MainActivity.instance, googleMap, clusterManager));

            // Temporary listener that only updates the clustering flag; populateClusterManager
            // replaces it through setCameraChangeListener.
            googleMap.setOnCameraChangeListener(getCameraChangeListener());

            // Routes marker clicks to the cluster manager so its item click listener can record
            // clickedClusterItem.
            googleMap.setOnMarkerClickListener(clusterManager);

            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // Waiting for the loaded callback means the map is laid out before
            // populateClusterManager moves the camera, which newLatLngBounds with padding
            // requires.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    populateClusterManager();
                }
            });
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in the constructor, then turns off the location layer and
        // forwards onDestroy to the MapView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        removeMyLocation();
        if (mMapView != null)
            mMapView.onDestroy();
    }

    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Turns the global clustering flag off when zoom is within 4 levels of the
                // maximum: with a maximum of 21, zoom 17 and above stop clustering.
                Constants.shouldCluster_zoom = !(position.zoom >= (googleMap.getMaxZoomLevel() - 4));
                Print.printMessage("ZOOM Level", position.zoom + "  " + (googleMap.getMaxZoomLevel() - 5));
            }
        };
    }


    /**
     * Add cluster item bean
     */
    private void populateClusterManager() {
        // Rebuilds all markers from the parent's list. An issue is skipped when its latitude or
        // its longitude is exactly 0. The list position i is kept in the bean, so a list of three
        // whose second issue has latitude 0 gives beans with indices 0 and 2.
        try {
            mClusterItemBeans = new CopyOnWriteArrayList<>();
            clusterManager.clearItems();

            for (int i = 0; i < parentFragment.arrReportedIssueMap.size(); i++) {
                double lat = 0.0, lng = 0.0;
                ReportedIssue issue = parentFragment.arrReportedIssueMap.get(i);
                if (issue.getIssue_latitude() != 0d)
                    lat = issue.getIssue_latitude();
                if (issue.getIssue_longitude() != 0.0)
                    lng = issue.getIssue_longitude();
                if (lat != 0.0 && lng != 0d)
                    mClusterItemBeans.add(new ClusterItemBean(lat, lng, i, parentFragment.getRaiStatusColor(issue), issue.getIssue_name(), false));
            }

            // Clears every map overlay, including an earlier KML layer, before adding items;
            // checkForKMLDownload below adds the layer again.
            googleMap.clear();
            clusterManager.addItems(mClusterItemBeans);
            mapWrapperLayout.init(googleMap, 39);
            // Items are only drawn after cluster() runs, so it must follow addItems.
            clusterManager.cluster();
            // Order matters: KML and camera first, then info window wiring, then the debounced
            // camera listener, so the camera moves made here happen before that listener is
            // installed.
            checkForKMLDownload();
            setting_MapInfo_Window();
            setCameraChangeListener();
        } catch (Exception e) {
            Print.printMessage("RaiMapTabFragment", "populateClusterManager", e);
        }
    }

    /**
     * The KML source is picked in priority order: the module URL in Constants.rai_kml_url, then
     * the city map KML, and otherwise no overlay.
     */
    private void checkForKMLDownload() {
        if (!Constants.rai_kml_url.equalsIgnoreCase("")) {
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            // The cache file name is the URL's last path segment prefixed with city and menu ids,
            // so ".../zones/area.kml" becomes "<city_UDID>_<ITEM_MENU_ID>_area.kml".
            int position = Constants.rai_kml_url.lastIndexOf("/");
            String fileName = Constants.rai_kml_url.substring(position + 1);
            fileName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileName;
            String link = Constants.rai_kml_url;

            getKml = new GetKml(fileName, link);
            getKml.execute();
        } else if (!MainActivity.instance.cityInfo.get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
            isKMLAvail = true;

            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }

            int position = Constants.rai_kml_url.lastIndexOf("/");
            String fileName = Constants.rai_kml_url.substring(position + 1);
            fileName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileName;
            String link = MainActivity.instance.cityInfo.get(0).getCity_Map_Kml();

            getKml = new GetKml(fileName, link);
            getKml.execute();
        } else {
            isKMLAvail = false;
            ChangeMapFocus();
            callMAPPinAPI(false, true);
        }
    }

    /**
     * Camera priority: a position saved on the activity, then this fragment's last camera target,
     * then the user location or city fallback.
     */
    private void ChangeMapFocus() {
        if (MainActivity.instance.cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainActivity.instance.cameraPosition));
        } else if (lastTarget != null) {
            MapZoomToCenter();
        } else {
            setUserLocationitNeeded(checkUserLocation());
        }
    }

    /**
     * checkUserLocation returns false after copying the city centre into the user fields;
     * resetting them to 0 stops MapZoomToCenter from treating that fallback as a user location.
     */
    private void setUserLocationitNeeded(boolean canTakeUserLocation) {
        if (canTakeUserLocation) {
            setLocationDependOnZone(true);
        } else {
            userLocationLat=0;
            userLocationLong=0;
            MapZoomToCenter();
        }
    }

    /**
     * if kml is available then check user location is under kml rectangle ,if it is move to camera to user current location
     * else zoom to kml center
     * <p>
     * if kml is not available then check user location is near the city location, if it is move to camera to user current location
     * else zoom to fullCenter
     *
     * @param canTakeUserLocation
     */
    private void setLocationDependOnZone(boolean canTakeUserLocation) {
        if (isKMLAvail) {
            // Requires kmlLayer to be loaded, since checkLocationIsUnderRect reads its containers;
            // zoom 18 is used when the user lies inside any KML polygon.
            if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {    //current location is under kml
                CameraPosition camPos = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(18).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            } else {
                MapZoomToCenter();
            }
        } else {
            Location locationCity = new Location("");
            locationCity.setLatitude(Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLatitude()));
            locationCity.setLongitude(Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLongitude()));

            Location locationCurrent = new Location("");
            locationCurrent.setLatitude(userLocationLat);
            locationCurrent.setLongitude(userLocationLong);

            // Example: a user 10 miles from the city centre gets zoom 18 on their position; at 30
            // miles, or with either coordinate at 0, MapZoomToCenter decides instead.
            double distance = Functions.getDistanceMile(locationCity, locationCurrent);
            if (userLocationLat != 0.0 && userLocationLong != 0.0 && distance <= cityRadious) {
                CameraPosition camPos = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(18).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            } else {
                MapZoomToCenter();
            }
        }
    }

    /**
     * zoom to fullCenter
     */
    private void MapZoomToCenter() {
        // When reached from setLocationDependOnZone, the user coordinates are still set, so with
        // no lastTarget this branch applies and centres on the user at zoom 14.
        if (userLocationLat != 0.0 && userLocationLong != 0.0 && lastTarget == null) {
            CameraPosition camPos = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(ZOOM_LEVEL).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
        } else if (isKMLAvail && lastTarget == null) {
            // Fits the KML bounds with 50 px padding; bounds must already be built by
            // moveCameraToKml.
            if (googleMap != null)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else if (lastTarget != null) {


            // Restores the exact target and zoom recorded by the camera listener.
            CameraPosition camPos = new CameraPosition.Builder().target(lastTarget).zoom(lastZoomLevel).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
        } else {
            // Last resort: the first city record's coordinates at the default zoom.
            CameraPosition camPos = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLatitude()),
                    Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLongitude()))).zoom(ZOOM_LEVEL).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
        }
    }

    /**
     * check user location is available or not
     * if its available assign to userLocationLat & userLocationLong
     * if not get the location from city lat long
     *
     * @return
     */
    private boolean checkUserLocation() {

        // Prefer the map's own location when permission is granted
        if (isLocationPermissionEnable()) {
            // Uses the map's location layer fix, falling through to the application's stored
            // location when the map has none yet.
            if (googleMap != null) {
                if (googleMap.getMyLocation() != null) {
                    userLocationLat = googleMap.getMyLocation().getLatitude();
                    userLocationLong = googleMap.getMyLocation().getLongitude();
                    if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                        userLocationLat = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLatitude());
                        userLocationLong = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLongitude());
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        // Returns true only when a non-zero location was found; every false path leaves the city
        // centre in the user fields.
        if (BaseActivity.canGetLocation(getActivity())) {

            userLocationLat = ((UILApplication) (getActivity()).getApplication()).getLatitude();

            userLocationLong = ((UILApplication) (getActivity()).getApplication()).getLongitude();

            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLongitude());
                return false;
            } else {
                return true;
            }
        } else {
            userLocationLat = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.instance.cityInfo.get(0).getLongitude());
            return false;
        }
    }

    /**
     * Must run after clusterManager exists. The item click listener stores the clicked bean, and
     * the adapter builds the window from it. The final info window click listener replaces the one
     * set on the first lines, because GoogleMap keeps a single listener.
     */
    synchronized private void setting_MapInfo_Window() {

        // Lets the cluster manager's marker manager dispatch info window requests to the adapter
        // set on its marker collection below.
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        googleMap.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
            @Override
            public void onClusterInfoWindowClick(Cluster<ClusterItemBean> cluster) {
                System.out.println("" + cluster.getPosition());
            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
            @Override
            public boolean onClusterItemClick(ClusterItemBean pokemonClusterItem) {
                clickedClusterItem = pokemonClusterItem;
                // Returning false keeps the default marker click behaviour, so the info window is
                // still requested for this marker.
                return false;
            }
        });

        clusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                // An accessibility-specific layout is used when Functions.isAccessibleOn reports
                // true; the rest of the method branches on the same check.
                if (Functions.isAccessibleOn(getContext()))
                    v = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
                else
                    v = inflater.inflate(R.layout.rai_listing_info_window, null);

                // With no item clicked yet, the bare layout is returned without data.
                if (clickedClusterItem == null) {
                    return v;
                } else {
                    // The tag carries the list index so later handlers can open the right issue.
                    v.setTag(clickedClusterItem.getIndex());
                    final RelativeLayout rl_Root;
                    TextView txt_title, txt_address, txt_submited, txt_comment, txt_sub_header, txt_status;
                    txt_title = v.findViewById(R.id.txt_title);
                    txt_sub_header = v.findViewById(R.id.txt_subTitle);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    txt_address = v.findViewById(R.id.txt_address);
                    txt_submited = v.findViewById(R.id.txt_submited);
                    txt_comment = v.findViewById(R.id.txt_comment);
                    txt_status = v.findViewById(R.id.txt_status);
                    rl_Root = v.findViewById(R.id.rl_root);
                    RelativeLayout rl_child_root = rl_Root.findViewById(R.id.rl_root_child);

                    if (txt_sub_header != null)
                        txt_sub_header.setVisibility(View.VISIBLE);

                    // Margins are fractions of the measured root width: at 1000 px, left and right
                    // margins are 80 px and the top margin is 60 px.
                    if (!Functions.isAccessibleOn(getContext())) {
                        Point size = new Point();
                        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                        rl_Root.measure(size.x, size.y);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_child_root.getLayoutParams();
                        params.leftMargin = (int) (rl_Root.getMeasuredWidth() * 0.08);
                        params.rightMargin = (int) (rl_Root.getMeasuredWidth() * 0.08);
                        params.topMargin = (int) (rl_Root.getMeasuredWidth() * 0.06);
                        rl_child_root.setLayoutParams(params);
                        rl_child_root.requestLayout();
                    }

                    // The index must still be valid in arrReportedIssueMap; markers are rebuilt
                    // whenever populateClusterManager runs, keeping indices aligned with the list
                    // they came from.
                    int currentIndex = clickedClusterItem.getIndex();
                    txt_title.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_name());
                    txt_sub_header.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getSubtype());
                    txt_title.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_name());
                    txt_address.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_address().trim());
                    txt_status.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_status().toUpperCase());
                    String statusColorCode = parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_status_colorcode();
                    txt_status.setTextColor(Functions.getParseColor(statusColorCode, Color.TRANSPARENT));
                    // An empty description shows a placeholder instead of a blank line.
                    if (parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_description().length() > 0)
                        txt_comment.setText(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_description());
                    else
                        txt_comment.setText("- No Comments -");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
                    // The submitted date is stored in seconds, and java.util.Date expects
                    // milliseconds, hence the multiplication by 1000.
                    String dateString = sdf1.format(new Date(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_submitted_date() * 1000L));
                    txt_submited.setText(dateString);
                    // Only the first image is shown; the image view is hidden when the list is
                    // null or empty.
                    if (parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_image() != null && parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_image().size() > 0) {
                        imageLoader.displayImage(parentFragment.arrReportedIssueMap.get(currentIndex).getIssue_image().get(0), imageView, options);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // In accessible mode the window is shown as a dialog with a spoken summary.
                    // Returning null makes the map fall back to getInfoContents, which also
                    // returns null, so the map draws its default window.
                    if (Functions.isAccessibleOn(getContext())) {
                        String infoWindowStr = txt_title.getText().toString() + "\n" + " submitted on" + txt_submited.getText();
                        infoWindowStr += "\n" + " address " + txt_address.getText();
                        infoWindowStr += "\n" + " status " + txt_status.getText();
                        infoWindowStr += "\n" + " comment " + txt_comment.getText();
                        v.findViewById(R.id.open).setTag(clickedClusterItem.getIndex());
                        showMarkerInfoDialog(v, infoWindowStr);
                        return null;
                    } else {
                        // Hands the marker and its view to the wrapper layout that
                        // populateClusterManager initialised.
                        mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
                    }
                    return v;
                }
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Opens the detail for the last clicked item.
                parentFragment.moveToRaiDetail(clickedClusterItem.getIndex(), googleMap);
            }
        });

    }

    /**
     * Shows the info window view as a cancelable, title-less dialog with a transparent background
     * for accessibility users. The root view gets infoWindowStr as its content description.
     */
    private void showMarkerInfoDialog(View v, String infoWindowStr) {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        v.findViewById(R.id.rl_root).setContentDescription(infoWindowStr);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(v);

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        v.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The index comes from the tag set on the open button in getInfoWindow; a
                    // failed cast or navigation is logged and the dialog stays open.
                    parentFragment.moveToRaiDetail((int) view.getTag(), googleMap);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Each camera change records the target and zoom and updates the clustering flag. It then
     * cancels any pending request and schedules a new one 3 s later, so moves at 0 s, 1 s and 2 s
     * produce a single request at about 5 s.
     */
    public void setCameraChangeListener() {
        try {
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(final CameraPosition cameraPosition) {
                    lastTarget = cameraPosition.target;
                    lastZoomLevel = cameraPosition.zoom;
                    Constants.shouldCluster_zoom = !(cameraPosition.zoom >= (googleMap.getMaxZoomLevel() - 4));
                    // Timer work is posted through the main-thread handler; the map camera is read
                    // inside callMAPPinAPI, which runs on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                waitTimer.cancel();

                                TimerTask pendingTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callMAPPinAPI(true, true);
                                            }
                                        });
                                    }
                                };

                                waitTimer = new Timer();
                                waitTimer.schedule(pendingTask, 3000);

                            } catch (Exception e) {
                                Print.printMessage(e);
                            }
                        }
                    });
                }
            });

            // The cluster manager reclusters when the camera goes idle; marker clicks are routed
            // to it again.
            googleMap.setOnCameraIdleListener(clusterManager);
            googleMap.setOnMarkerClickListener(clusterManager);

        } catch (Exception e) {

        }
    }

    /**
     * Builds a KML layer from the stream, draws it and positions the camera; any failure leaves
     * the map without an overlay and skips the camera move and pin request.
     */
    private void loadLayer(InputStream inputStream) {

        if (kmlLayer != null)
            kmlLayer = null;
        try {
            // Instantiate the kmllayer
            kmlLayer = new KmlLayer(googleMap, inputStream, MainActivity.instance);
            kmlLayer.addLayerToMap();
            moveCameraToKml(kmlLayer);
        } catch (Exception e) {
        }
    }

    /**
     * Extends the bounds over every container in the layer, then focuses the camera and requests
     * pins, as the no-KML branch of checkForKMLDownload does.
     */
    private void moveCameraToKml(KmlLayer kmlLayer1) {

        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Functions.accessContainers(kmlLayer1.getContainers(), builder);

            bounds = builder.build();

            ChangeMapFocus();
            callMAPPinAPI(false, true);

        } catch (Exception e) {

        }
    }

    /**
     * Cases: (true, true) from the debounce replaces shouldCheck with the distance test; (true,
     * false) from a broadcast always requests; (false, true) requests only before the first
     * ACTION_RAI_MAP_GET.
     */
    private void callMAPPinAPI(boolean shouldCheck, boolean isNetworkCall) {
        try {

            if (shouldCheck && isNetworkCall) {
                shouldCheck = checkNearIssueReportRequired(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                Print.printMessage("NearISSUE", "can call " + shouldCheck);
            }

            // Evaluated as (parentFragment != null && !isOnMapLoadAPICall) || shouldCheck, because
            // && binds tighter than ||.
            if (parentFragment != null && !isOnMapLoadAPICall || shouldCheck) {
                // Stores the requested centre so the next distance check measures from it.
                maplat = googleMap.getCameraPosition().target.latitude;
                maplng = googleMap.getCameraPosition().target.longitude;
                parentFragment.callGetReportedIssueMapAPI(maplat + "", maplng + "");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * check distance from the last requested map centre to the current focused lat long
     * if it is more than the zoom dependent radius (17 - min(zoom, 16)) km then return true
     *
     * @param latitude
     * @param longitude
     * @return
     */
    private boolean checkNearIssueReportRequired(double latitude, double longitude) {
        try {
            Location selectedMapPosition = new Location("");
            selectedMapPosition.setLatitude(maplat);
            selectedMapPosition.setLongitude(maplng);

            Location currentMapPosition = new Location("");
            currentMapPosition.setLatitude(latitude);
            currentMapPosition.setLongitude(longitude);

            // With no earlier request, a fetch is always needed.
            if (maplat != 0d && maplng != 0d) {
                double radius = Functions.getDistanceInMeter(currentMapPosition, selectedMapPosition);
                Print.printMessage("NearISSUE", "Radius " + radius);

                float zoomLevel = googleMap.getCameraPosition().zoom;
                Print.printMessage("MapZoom", zoomLevel + " Map zoom");
                // The required distance is (17 - min(zoom, 16)) km: zoom 14 needs 3000 m, zoom 18
                // is clamped to 16 and needs 1000 m, and zoom 5 needs 12000 m.
                if (zoomLevel > 16)
                    zoomLevel = 16;
                zoomLevel = (17 - zoomLevel);
                float radiusReq = (zoomLevel * 1) * 1000;
                Print.printMessage("NearISSUE", " Radius Con " + radiusReq);
                if (radius > radiusReq)
                    return true;
            } else
                return true;

            return false;
        } catch (Exception e) {
            Print.printMessage(e);
            return false;
        }
    }


    /**
     * Get latlong check under the rectangle or not if its under return true
     *
     * @param userLocationLat
     * @param userLocationLong
     * @return
     */
    private boolean checkLocationIsUnderRect(double userLocationLat, double userLocationLong) {
        // Tests the point against polygons from every container of the loaded KML layer; this
        // needs kmlLayer to be non-null.
        LatLng userLocation = new LatLng(userLocationLat, userLocationLong);
        List<KmlPolygon> kmlPolygonList = Functions.getPolygons(kmlLayer.getContainers());
        if (Functions.liesOnPolygon(kmlPolygonList, userLocation)) {
            return true;
        }

        return false;
    }


    /**
     * The directory is created lazily and only as a File object; GetKml.doInBackground makes it on
     * disk with mkdirs.
     */
    public File getKmlDirectory() {
        if (dirFile == null)
            dirFile = new File(MainActivity.instance.getExternalCacheDir(), "mycitykmlFiles");

        return dirFile;
    }

    /**
     * Shows the loading view, and on a background thread gets a KML stream. A cached file with the
     * same name is reused without contacting the link. Otherwise the file is downloaded into
     * memory, saved through Functions.saveKml and reopened from disk. Any I/O failure yields null,
     * and no layer is loaded.
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {

        private String fileName, link;

        public GetKml(String fileName, String link) {
            this.fileName = fileName;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... params) {
            InputStream is = null;
            int BUFFER_SIZE = 16384;
            if (!dirFile.exists())
                dirFile.mkdirs();
            File file = new File(dirFile, fileName);
            if (file.exists()) {
                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            } else {
                try {
                    URL ulrn = new URL(link);

                    is = ulrn.openStream();

                    ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                    byte[] buf = new byte[BUFFER_SIZE];
                    while (true) {
                        // Copies the download in 16 KB chunks until read returns -1 at end of
                        // stream.
                        int len = is.read(buf, 0, BUFFER_SIZE);
                        if (len == -1) {
                            break;
                        }
                        bytestream.write(buf, 0, len);
                    }
                    bytestream.flush();
                    Functions.saveKml(dirFile, bytestream.toByteArray(), fileName);


                    // If the save produced the file, a stream on the saved copy is returned
                    // instead of the network stream that was just read.
                    if (file.exists()) {
                        try {
                            is = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            return null;
                        }
                    }
                    return is;
                } catch (IOException e) {
                    return null;
                }
            }

            return is;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A cancelled or failed task adds no layer, but the loading view is hidden in every
            // case.
            if (inputStream != null && !isCancelled())
                loadLayer(inputStream);

            super.onPostExecute(inputStream);
            dismissProgressDialog();
        }
    }

    @Override
    public void showProgressDialog() {
        // Shows or hides the in-layout loading view; before onViewCreated the view is null and
        // both methods do nothing.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(View.GONE);
    }
}
