/*
 * Shows one place from a group of sibling places on a Google map and lets the user step through
 * the group with next and previous buttons. onCreateView reads the arguments, loads every place
 * sharing the parent id from the local database, finds the starting index and starts the MapView;
 * once the map is ready, setData draws the place at currID. Depending on the "from" argument and
 * whether the place has a KML url, setData zooms to a single marker, draws a route between the
 * place and the device through DownloadTask and ParserTask, or downloads and caches a KML file
 * through GetKml and overlays it. setData needs a ready googleMap and a non-empty place list, so
 * each caller checks both first.
 */
package com.my.city.app;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.beans.Places;
import com.my.city.app.database.DBParser;
import com.my.city.app.parser.DirectionsJSONParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.DownloadTask;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PlaceMapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; getKmlDirectory sets it, and GetKml dereferences
     * it, which is why onCreateView calls getKmlDirectory before any KML download can start.
     */
    private static File dirFile;
    public List<Places> place = new ArrayList<>();
    public View v;
    /**
     * Index into place of the place being shown; it stays 0 when place_id matches no loaded place,
     * and onClick moves it one step at a time.
     */
    public int currID = 0;
    public ImageView place_map_next, place_map_prev;
    /**
     * from selects the drawing mode in setData: "map" or "kml" shows a marker, "direction" draws a
     * route; it must be non-null because equalsIgnoreCase is called on it.
     */
    public String place_id, lat, lon, place_parent_id, place_name, from;
    public CameraUpdate cu;
    private GoogleMap googleMap;
    private MapView mMapView;
    private KmlLayer kmlLayer;
    private GetKml getKml;
    /**
     * In direction mode currentlocation holds the place's coordinates and classlocation the
     * device's position, which is (0,0) when no position is known.
     */
    public LatLng classlocation, currentlocation;
    public Double longitude, latitude;

    public PlaceMapFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this callback runs before onCreateView has assigned mMapView, initialiMap throws and
        // the exception is ignored; onCreateView then starts the map itself.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    initialiMap();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }


        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_place_map, container, false);
        if (!Constants.content_id.equals(""))
            Constants.objType = 2;
        // Expects arguments carrying place_id, place_name, from and place_parent_id; without
        // arguments getArguments returns null and the next line throws.
        Bundle getplace_id = this.getArguments();
        place_id = getplace_id.getString("place_id");
        place_name = getplace_id.getString("place_name");
        from = getplace_id.getString("from");
        place_parent_id = getplace_id.getString("place_parent_id");
        // Loads the whole group of places under the same parent, so next and previous walk through
        // siblings of the opened place.
        place = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getPlaces(String.format(DBParser.getPlaces_Some, place_parent_id), 0, 0);

        // Case-insensitive linear search for the opened place; the first match wins.
        for (int i = 0; i < place.size(); i++) {
            if (place.get(i).getPlace_id().equalsIgnoreCase(place_id)) {
                currID = i;
                break;
            }
        }

        // In direction mode a usable cached position is taken at once; otherwise a location update
        // is requested, and the app-wide isShown_place flag makes that request happen only once
        // per application run.
        if (from.equalsIgnoreCase("direction")) {
            Location myLocation = UILApplication.getCurrentLocation(getContext());
            if (myLocation != null && UILApplication.isValid(myLocation)) {
                classlocation = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
            } else if (!UILApplication.application.isShown_place) {
                UILApplication.updateLocation(true, getActivity());
                UILApplication.application.isShown_place = true;
            }
        }
        // Sets dirFile before any GetKml can run.
        getKmlDirectory(MainActivity.instance);
        MapsInitializer.initialize(getActivity());

        mMapView = (MapView) v.findViewById(R.id.map);
        // A MapView must receive the fragment's lifecycle calls itself, which is why onResume,
        // onPause, onDestroy and onLowMemory below forward to it.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately

        initComponent();

        // getMapAsync delivers the map later; the check below draws immediately only when
        // googleMap is already set from an earlier callback, otherwise onMapReady calls setData.
        initialiMap();
        if (place != null && place.size() > 0 && googleMap != null)
            setData();

        return v;
    }

    /**
     * create the directory to save kml files in device
     */
    public static File getKmlDirectory(Activity activity) {
        // Created lazily from the first caller's external cache directory; later calls ignore
        // their argument and return the same File. The directory itself is created by GetKml.
        if (dirFile == null)
            dirFile = new File(activity.getExternalCacheDir(),
                    "mycitykmlFiles");
        return dirFile;
    }

    @Override
    public void onResume() {
        // A classlocation latitude of exactly 0 means direction mode found no device position and
        // used the (0,0) placeholder, so the route is redrawn on return in case a position is now
        // available.
        if (googleMap != null && place != null && place.size() > 0) {
            if (classlocation != null && classlocation.latitude == 0) {
                setData();
            }
        }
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
    public void onDestroy() {
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    private void setData() {

        // Removes the markers, lines and overlays of the previously shown place before drawing the
        // new one.
        googleMap.clear();
        MainActivity.actionbar_tv_title.setText(place.get(currID).getPlace_title().toString());
        latitude = Functions.getDouble(place.get(currID).getPlace_latitude());
        longitude = Functions.getDouble(place.get(currID).getPlace_longitude());

        // The marker and route modes need both coordinates non-zero and no KML url. For example, a
        // place with latitude 0 and a KML url takes the KML branch, and one with latitude 0 and no
        // KML url shows the alert.
        if (latitude != 0 && longitude != 0 && place.get(currID).getPlace_kml().equalsIgnoreCase("")) {

            if (from.equalsIgnoreCase("map") || from.equalsIgnoreCase("kml")) {
                // Zoom 20 is a very close street-level view centred on the place.
                CameraPosition mCameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude)).zoom(20).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(mCameraPosition));

                MarkerOptions markerOptionsCategory = new MarkerOptions().position(
                        new LatLng(latitude, longitude));
                markerOptionsCategory.title(place.get(currID).getPlace_title());
                markerOptionsCategory.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_blue));

                googleMap.addMarker(markerOptionsCategory);

                // setMyLocationEnabled throws a SecurityException without location permission, so
                // each call in this class is guarded by the permission check.
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(true);

            } else if (from.equalsIgnoreCase("direction")) {

                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(true);

                currentlocation = new LatLng(latitude, longitude);

                MarkerOptions markerOptionsCategory = new MarkerOptions().position(currentlocation);

                markerOptionsCategory.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_green));

                markerOptionsCategory.title(place.get(currID).getPlace_title());
                googleMap.addMarker(markerOptionsCategory);


                // Device position is taken from the map's own location layer first, then from the
                // application's cached location, and falls back to (0,0).
                if (isLocationPermissionEnable() && googleMap.getMyLocation() != null) {
                    classlocation = new LatLng(googleMap.getMyLocation().getLatitude(),
                            googleMap.getMyLocation().getLongitude());

                } else if (UILApplication.getCurrentLocation(getContext()) != null) {
                    Location mylocaton = UILApplication.getCurrentLocation(getContext());
                    classlocation = new LatLng(mylocaton.getLatitude(),
                            mylocaton.getLongitude());
                } else {
                    classlocation = new LatLng(0, 0);
                }

                // The blue dot is switched off again after being read because the device position
                // is drawn as a map_blue marker instead.
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(false);

                MarkerOptions markerupdate = new MarkerOptions().position(classlocation);
                markerupdate.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_blue));

                // The (0,0) placeholder gets an invisible marker so no fake "Current location" pin
                // appears.
                if (classlocation.latitude == 0 && classlocation.longitude == 0) {
                    markerupdate.visible(false);
                } else {
                    markerupdate.title("Current location");
                }

                googleMap.addMarker(markerupdate);

                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(markerOptionsCategory.getPosition());
                b.include(markerupdate.getPosition());

                // This overload fits the two points into a 200 by 200 pixel area with 50 pixels of
                // padding, and unlike the padding-only form it does not need the map to have been
                // laid out.
                cu = CameraUpdateFactory.newLatLngBounds(b.build(), 200, 200, 50);

                try {
                    // Run on the UI thread because camera calls must happen there; an exception,
                    // for example when the fragment is no longer attached, is ignored.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            googleMap.moveCamera(cu);
                            googleMap.animateCamera(cu);
                        }
                    });
                } catch (Exception e) {

                }
                // Requests a route from the place (currentlocation) to the device (classlocation);
                // DownloadTask fetches the response text and its onPostExecute hands it to
                // ParserTask, which draws the line.
                String url = Functions
                        .getDirectionsUrl(currentlocation, classlocation);
                new Functions();
                DownloadTask downloadTask = new DownloadTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        ParserTask parserTask = new ParserTask();
                        // Invokes the thread for parsing the JSON data
                        parserTask.execute(result);
                    }
                };
                // Start downloading json data from Google Directions API
                downloadTask.execute(url);
            }
        } else if (!place.get(currID).getPlace_kml().equalsIgnoreCase("")) {

            if (isLocationPermissionEnable())
                googleMap.setMyLocationEnabled(true);
            // GetKml reads this static url to derive the cache file name, so it must be set before
            // execute.
            Constants.rai_kml_url = place.get(currID).getPlace_kml();
            // A cancelled AsyncTask does not call onPostExecute, so cancelling the previous
            // download keeps an older KML layer from being drawn over the newly selected place.
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            getKml = new GetKml(currID);
            getKml.execute();
        } else {
            // Reached when the place has no KML url and at least one coordinate is zero.
            new AlertDialogManager(MainActivity.instance, true,
                    "Alert",
                    "Unable to point on Map", "Ok", new AlertDialogManager.AlertListener() {
                @Override
                public void onAlertClick(int i) {

                }
            }).show();

        }
    }


    private void initComponent() {
        this.place_map_next = v.findViewById(R.id.place_map_next);
        this.place_map_prev = v.findViewById(R.id.place_map_prev);

        place_map_next.setOnClickListener(this);
        place_map_prev.setOnClickListener(this);

        // The buttons are hidden at the ends of the list; a group with a single place hides both.
        if (currID == 0) {
            place_map_prev.setVisibility(View.INVISIBLE);
        }
        if (currID == place.size() - 1) {
            place_map_next.setVisibility(View.INVISIBLE);
        }

    }

    private void initialiMap() {
        // onMapReady runs on the main thread, so setData can touch the map and views directly.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    PlaceMapFragment.this.googleMap = googleMap;


                    googleMapInit(PlaceMapFragment.this.googleMap);


                    if (place != null && place.size() > 0 && PlaceMapFragment.this.googleMap != null) {
                        setData();
                    }


                } catch (Exception e) {
                    Print.log(e);
                }

            }
        });
    }

    /**
     * The my-location layer starts off and is only switched on by setData; zoom controls, compass,
     * rotate and zoom gestures are enabled, while the my-location button stays hidden.
     */
    private void googleMapInit(GoogleMap googleMap) {
        if (googleMap != null) {
            try {
                if (isLocationPermissionEnable())
                    googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
            } catch (Exception e) {
                Print.log(e);
            }

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.place_map_next:
                // The index is moved before it is checked. For example, with 3 places and currID
                // 1, next makes currID 2, redraws, and hides next because 2 equals size minus 1.
                currID++;
                if (currID < place.size()) {
                    place_map_prev.setVisibility(View.VISIBLE);
                    place_map_next.setVisibility(View.VISIBLE);
                    if (googleMap != null) {
                        setData();
                    }
                    if (currID >= place.size() - 1) {
                        place_map_next.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.place_map_prev:
                // Mirrors next: from currID 1, previous makes it 0, redraws and hides the previous
                // button.
                currID--;
                if (currID >= 0) {
                    place_map_prev.setVisibility(View.VISIBLE);
                    place_map_next.setVisibility(View.VISIBLE);
                    if (googleMap != null) {
                        setData();
                    }
                    if (currID <= 0) {
                        place_map_prev.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }


    }


    /**
     * Parses the KML stream into a kmlLayer object, adds it to the map and
     * moves the camera onto it
     */
    private void loadLayer(InputStream inputStream) {
        // Only the reference is dropped; the old layer's drawing is removed by googleMap.clear in
        // setData.
        if (kmlLayer != null) {
            kmlLayer = null;
        }
        try {
            // Parsing happens on the main thread here because loadLayer is called from
            // GetKml.onPostExecute.
            kmlLayer = new KmlLayer(googleMap, inputStream,
                    MainActivity.instance);
            kmlLayer.addLayerToMap();
            moveCameraToKml(kmlLayer);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this method will move the map to the bounds of the points provided in kml
     */
    private void moveCameraToKml(KmlLayer kmlLayer2) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // accessContainers collects the KML points into the builder; build throws
            // IllegalStateException when no point was added, and that case is caught below so the
            // camera simply stays put.
            Functions.accessContainers(kmlLayer2.getContainers(), builder);
            LatLngBounds bounds = builder.build();
            if (googleMap != null)
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, 50));
        } catch (Exception e) {
        }
    }

    /**
     * Async Task to get the kml file from the given url & calls the loadLayer
     * when kml is downloaded from the url
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {
        private int index;
        private boolean isInterrupted = false;

        public GetKml(int i) {
            index = i;
        }

        @Override
        protected void onPreExecute() {

            // The progress dialog shown here is dismissed in onPostExecute after a normal
            // completion.
            MainActivity.showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... arg0) {
            // The file name is the text after the last slash, for example a url ending in
            // "/tracks/a.kml" gives "a.kml"; prefixing the city id and place id keeps equal file
            // names from different places apart.
            int i = Constants.rai_kml_url.lastIndexOf("/");
            String fileName = Constants.rai_kml_url.substring(i + 1);
            String kmlFile = Utils.city_UDID+"_"+place.get(currID).getPlace_id()+"_"+fileName;

            // Creates the cache directory on first use, including missing parents.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(dirFile, kmlFile);

            // A cached file is reused as is and never downloaded again.
            if (file.exists()) {
                // reuse the cached kml file
                try {
                    InputStream inputStream = new FileInputStream(file);
                    return inputStream;
                } catch (FileNotFoundException e) {
                    return null;
                }
            } else {
                try {
                    URL url = new URL((place.get(currID).getPlace_kml().toString()));
                    InputStream stream = url.openStream();
                    // The whole download is read into memory in 16 KB chunks so it can be saved to
                    // the cache in one call.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[16384];
                    while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    Functions.saveKml(dirFile,
                            outputStream.toByteArray(), kmlFile);
                    // After saving, the layer is read back from the cached file; if no file was
                    // written the network stream is returned instead.
                    if (file.exists()) {
                        try {
                            InputStream inputStream = new FileInputStream(file);
                            return inputStream;
                        } catch (FileNotFoundException e) {
                            return null;
                        }
                    } else {
                        return stream;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached after a malformed url or an IO error; onPostExecute then skips loading.
            return null;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // The layer is loaded only for a non-null stream on a task that was not cancelled.
            if (inputStream != null && !isCancelled()) {
                loadLayer(inputStream);
            }
            super.onPostExecute(inputStream);
            MainActivity.dismissProgressDialog();
        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            // Any parse failure, including empty or non-JSON input, is swallowed and leaves routes
            // null, which onPostExecute treats as no route.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Each route becomes a list running from the place coordinates through the decoded
            // points to the device position, drawn red at width 2.
            ArrayList<LatLng> points = null;
            PolylineOptions polyLineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // Traversing through all the routes
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Fetching i-th route
                    points = new ArrayList<LatLng>();
                    polyLineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    points.add(currentlocation);
                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point map carries its coordinates as "lat" and "lng" strings,
                        // converted with Functions.getDouble.
                        double lat = Functions.getDouble(point.get("lat"));
                        double lng = Functions.getDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                    points.add(classlocation);

                    // Adding all the points in the route to LineOptions
                    polyLineOptions.addAll(points);
                    polyLineOptions.width(2);
                    polyLineOptions.color(Color.RED);
                }

                // polyLineOptions is replaced on every pass of the loop, so the line added here is
                // built from the last route in the result.
                googleMap.addPolyline(polyLineOptions);
            } else if (result != null) {
                result.size();
            }
        }
    }
}
