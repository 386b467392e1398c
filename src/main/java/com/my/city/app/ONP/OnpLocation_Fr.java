/*
 * Lets the user pick the location of a report, either by panning a Google map or by typing or
 * choosing an address, and then opens the add-notes screen with that location. A pan is debounced
 * for 500 ms and then reverse geocoded into the street, city, state and zip fields. Typed text of
 * three or more characters fetches autocomplete suggestions, and pressing Done geocodes the typed
 * address and moves the map. Shared fields such as userLocationLat/userLocationLong,
 * ignoredCameraMove and locationChangedManaualAddressChanged tie these paths together. Pressing
 * Next checks the fields and the distance from the city, saves the location to preferences and
 * replaces the fragment.
 */
package com.my.city.app.ONP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.AutocompleteAddressAdapter;
import com.my.city.app.apicontroller.Connection;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment also acts as its own editor-action listener, click listener and text watcher for
 * the address fields, so one set of callbacks serves every field it registers on.
 */
public class OnpLocation_Fr extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {
    private View v;
    private MapView mMapView;
    private GoogleMap googleMap;
    private ImageView nextBT, iv_current_location, iv_center_location;
    private RelativeLayout rl_current_location;
    /**
     * Upper limit for the value returned by Functions.getDistanceMile between the city center
     * (cityInfo[0]) and the chosen point; at or below it the point counts as inside the city.
     */
    final double cityRadious = 100.0;
    private Marker marker = null;
    /*Address field*/
    private AutoCompleteTextView Street_Edt;
    private EditText mCityEdt, mStateEdt, mZipEdt, Pole_numEdt;
    /**
     * Coordinates that are sent on to the next screen and saved; 0.0/0.0 is treated throughout as
     * "no location yet".
     */
    public double userLocationLat = 0.0, userLocationLong = 0.0;
    /**
     * Mirror of the last debounced camera target, and zeroed together with userLocation when no
     * location can be found.
     */
    public double lastSelectedLat = 0.0, lastSelectedLong = 0.0;
    /**
     * Static, so the flag outlives this instance; checkForKMLDownload resets it to false, and
     * onNextButton and MapZoomToCenter branch on it.
     */
    public static boolean isKMLAvail = false;
    boolean performing = false;
    boolean isFromPause = false;
    /**
     * Static value that setData resets to 2 each time the view is set up.
     */
    public static int radioChecked = 2;
    private LatLngBounds bounds = null;
    /**
     * Kept so the anonymous callbacks can detach and reattach this fragment as the street field's
     * TextWatcher, where a bare this would refer to the inner class.
     */
    OnpLocation_Fr selfRef = this;
    private KmlLayer kmlLayer;
    /**
     * Backing list for the autocomplete adapter; call_getSuggestionAddress clears and refills it
     * in place, and item clicks index into it by position.
     */
    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<GeoResult>();
    private AutocompleteAddressAdapter autocompleteAddressAdapter;
    /**
     * isLocationINCity is true when the city-boundary check in onNextButton must block points
     * outside the boundary instead of letting them through.
     */
    private boolean disableTextWatcher = false, isLocationINCity;
    /**
     * When non-null, cancelled before each new debounced suggestion search is scheduled.
     */
    private Connection searchAddressTextAPI = null;
    /**
     * One timer is shared by the camera debounce and the text debounce, so a new camera change
     * cancels a pending suggestion search and a new keystroke cancels a pending camera update.
     */
    private Timer timer;
    private final long DELAY = 500; // in ms
    /**
     * ignoredCameraMove makes the next debounced camera update skip reverse geocoding after a
     * programmatic move. locationChangedManaualAddressChanged marks that the position came from a
     * typed address, which makes Next ask for confirmation.
     */
    private boolean ignoredCameraMove = false, locationChangedManaualAddressChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Map setup on permission grant is wrapped because googleMap is still null here; loadMap
        // then does nothing, and the map is set up again later from onMapReady via
        // reloadLocalData.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    loadMap();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pan mode keeps the focused address field visible above the keyboard without resizing the
        // map.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // isFromPause is set in onPause, so backFromSetting only runs when the fragment returns
        // from a pause, for example after the user visits the location settings.
        if (isFromPause) {
            isFromPause = false;
            backFromSetting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_new_location, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Navigation flags set elsewhere ask this screen to unwind: it pops itself and skips
        // building the view.
        if (Constants.goto_OnpMyReport || Constants.goto_OnpHome) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        v = view;
        /*skip location*/
        if (Constants.goto_Addnotes || !Constants.isLocation_required) {
            performing = true;
            performNext();
            return;
        }
        initView(savedInstanceState);
        setData();
    }

    private void initView(Bundle savedInstanceState) {
        // Only the exact word "yes", in any letter case, makes the in-city rule mandatory.
        isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes");
        Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);

        Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);

        mCityEdt = (EditText) v.findViewById(R.id.city);
        mStateEdt = (EditText) v.findViewById(R.id.state);
        mZipEdt = (EditText) v.findViewById(R.id.zip);
        nextBT = (ImageView) v.findViewById(R.id.rai_nextBt);
        iv_current_location = (ImageView) v
                .findViewById(R.id.iv_current_location);
        iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
        rl_current_location = (RelativeLayout) v
                .findViewById(R.id.rl_current_location);
        // google map view

        // initialize the Maps SDK
        MapsInitializer.initialize(this.getActivity());

        mMapView = (MapView) v.findViewById(R.id.map);
        // A MapView embedded in a fragment must receive lifecycle calls by hand; onCreate and
        // onResume are forwarded here so the map starts rendering.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.setEnabled(false);
        initGoogleMap();
        setAutoCompleteText();
        Street_Edt.setOnEditorActionListener(this);
        mCityEdt.setOnEditorActionListener(this);
        mStateEdt.setOnEditorActionListener(this);
        // The city, state and zip fields share the same Done handler, so pressing Done in any of
        // them geocodes the combined address.
        mZipEdt.setOnEditorActionListener(this);
    }

    private void initGoogleMap() {
        // The map is only requested when online; offline, googleMap stays null and onClick retries
        // through this method on the next tap.
        if (Constants.isOnline(getActivity())) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    OnpLocation_Fr.this.googleMap = googleMap;
                    String[] location_Data = AppPreference.getInstance(
                            getActivity()).getONPLocationData();
                    // Saved location data is used only when exactly seven entries are present,
                    // matching the seven values saveValidate passes to saveONPLocation.
                    if (location_Data != null && location_Data.length == 7) {
                        reloadLocalData(location_Data);
                    }
                }
            });
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }
    }

    private void setData() {
        radioChecked = 2;
        // Both branches hide the pole-number field.
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3]))
            Pole_numEdt.setVisibility(View.GONE);
        else
            Pole_numEdt.setVisibility(View.GONE);
        nextBT.setOnClickListener(this);
        rl_current_location.setOnClickListener(this);

        iv_current_location.setColorFilter(Constants.topBar_Color);
        iv_center_location.setColorFilter(Constants.topBar_Color);

        // An inspection street carried in Constants pre-fills the street field; an empty string
        // leaves the field as it is.
        if (!Constants.Inspect_street.equalsIgnoreCase(""))
            Street_Edt.setText(Constants.Inspect_street);
    }


    /**
     * Reads index 0 as the street, 2 and 3 as the coordinates, and 4 to 6 as city, state and zip,
     * the same order in which saveValidate passes them to saveONPLocation.
     */
    private void reloadLocalData(String[] location_Data) {
        // A stored "0" for either coordinate means no usable saved position, so the coordinates
        // reset to 0.0. loadMap then calls checkForKMLDownload, which looks up the device
        // location.
        if (location_Data[2].equalsIgnoreCase("0")
                || location_Data[3].equalsIgnoreCase("0")) {
            userLocationLat = 0.0;
            userLocationLong = 0.0;
            String defLocation = "";
            if (Constants.selectedDashboardMenu != null)
                defLocation = Constants.selectedDashboardMenu.getDefault_city() + " "
                        + Constants.selectedDashboardMenu.getDefault_state();
            else if (Constants.selectedMenu != null)
                defLocation = Constants.selectedMenu.getDefault_city() + " "
                        + Constants.selectedMenu.getDefault_state();
            // The IME action is Done in both branches; only the editor listener differs, and it is
            // removed when no default city or state is configured.
            if (defLocation.trim().length() > 0) {
                Street_Edt.setOnEditorActionListener(this);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                Street_Edt.setOnEditorActionListener(null);
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else {
            // Double.parseDouble throws on non-numeric text; the exception goes up to onMapReady,
            // which does not catch it.
            userLocationLat = Double.parseDouble(location_Data[2]);
            userLocationLong = Double.parseDouble(location_Data[3]);

            if (!location_Data[0].equalsIgnoreCase("")) {
                Street_Edt.setText(location_Data[0].toString());
            }
            mCityEdt.setText(location_Data[4].toString());
            mStateEdt.setText(location_Data[5].toString());
            mZipEdt.setText(location_Data[6].toString());

            // Set before the programmatic moveCamera so the debounced camera callback keeps the
            // restored fields and does not overwrite them by reverse geocoding.
            ignoredCameraMove = true;
            // Example: a stored pair "40.71","-74.00" parses to non-zero values, so the camera
            // centers there at zoom 16; if either value is 0 the camera is left where it is.
            if (userLocationLat != 0 && userLocationLong != 0) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        if (Constants.isOnline(getActivity())) {
            loadMap();
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }

        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3]))
            Pole_numEdt.setText(location_Data[3]);
    }


    /**
     * Does nothing until onMapReady has stored googleMap. After that it configures the UI,
     * resolves a starting location if none is set, and installs the camera listener.
     */
    private void loadMap() {
        if (googleMap != null) {
            // The my-location dot is shown only with permission, while the built-in button stays
            // hidden because rl_current_location plays that role.
            if (isLocationPermissionEnable())
                googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            checkForKMLDownload();
            setMapCameraListener();
        }
    }

    /**
     * Debounces camera movement: each change cancels the pending timer, so only the position held
     * for 500 ms is used. For example, three quick drags 100 ms apart produce a single update 500
     * ms after the last one.
     */
    private void setMapCameraListener() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                try {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread; field updates and the geocode
                            // request are posted back to the UI thread, while the screen is still
                            // attached.
                            if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The coordinates are updated even when geocoding is skipped,
                                    // so a programmatic move still sets the location that Next
                                    // will submit.
                                    LatLng target = cameraPosition.target;
                                    userLocationLat = target.latitude;
                                    userLocationLong = target.longitude;
                                    lastSelectedLat = userLocationLat;
                                    lastSelectedLong = userLocationLong;
                                    // A skipped callback consumes the flag, so only the first
                                    // settled camera update after a programmatic move is ignored.
                                    if (!ignoredCameraMove) {
                                        getAddressLines(userLocationLat, userLocationLong);
                                        // A pin position chosen by panning replaces any typed
                                        // address, so Next no longer needs the confirmation
                                        // dialog.
                                        locationChangedManaualAddressChanged = false;
                                    } else {
                                        ignoredCameraMove = false;
                                    }
                                }
                            });
                        }
                    }, DELAY);
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // Retries map creation on any tap when the map was not ready, for example after being
            // offline at startup.
            if (googleMap == null)
                initGoogleMap();
            if (v == nextBT) {
                // After a typed address was geocoded, the user must confirm the pin; the negative
                // button only closes the dialog so the pin can be adjusted.
                if (locationChangedManaualAddressChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm Location");
                    builder.setMessage("You have entered your address manually, please make sure that your location is showing on the map correctly.");
                    builder.setNegativeButton(getString(R.string.lbl_use_pin), null);
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNextButton();
                        }
                    });
                    builder.show();
                } else {
                    onNextButton();
                }
            } else if (v == rl_current_location) {
                // The current-location button resolves a position and then either zooms to it or,
                // on failure, zeroes the coordinates and shows the city center.
                boolean isCurrentLocationFind = checkUserLocation();
                setUserLocationitNeeded(isCurrentLocationFind);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Checks run in order: the -1/-1 pair with a street entered, then missing coordinates or an
     * empty street, then all four address fields non-empty, then the boundary test. Only a point
     * that passes, or any point when the in-city rule is off, is saved.
     */
    private void onNextButton() {
        try {
            if (userLocationLat == -1 && userLocationLong == -1 && Street_Edt.getText().toString().trim().length() > 0) {
                Functions.showToast(
                        getActivity(),
                        getActivity().getString(R.string.not_determin_location));
            } else if ((userLocationLat == 0.0 && userLocationLong == 0.0) || Street_Edt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (Street_Edt.getText().toString().trim().length() != 0
                    && mCityEdt.getText().toString().trim().length() != 0 && mStateEdt.getText().toString().trim().length() != 0
                    && mZipEdt.getText().toString().trim().length() != 0) {
                // With boundary data the point must fall inside a polygon. Otherwise the distance
                // to cityInfo[0] is used: a distance of 42 passes against the 100 limit, while 150
                // is rejected only when isLocationINCity is true.
                if (isKMLAvail) {
                    if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                        saveValidate();
                    } else {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    }
                } else {
                    /*zone*/
                    Location zoneLoc = new Location("");
                    zoneLoc.setLatitude(Functions.getDouble(MainActivity.cityInfo
                            .get(0).getLatitude()));
                    zoneLoc.setLongitude(Functions.getDouble(MainActivity.cityInfo
                            .get(0).getLongitude()));
                    /*user*/
                    Location currentLoc = new Location("");
                    currentLoc.setLatitude(userLocationLat);
                    currentLoc.setLongitude(userLocationLong);
                    double distance_km = Functions.getDistanceMile(zoneLoc, currentLoc);
                    if ((userLocationLat != 0.0 && userLocationLong != 0.0) && distance_km <= cityRadious) {
                        saveValidate();
                    } else {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    }
                }
            } else {
                Functions.showToast(getActivity(),
                        getActivity().getString(R.string.address_required));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            // Because && binds tighter than ||, event is only read when actionId is neither SEARCH
            // nor DONE. An exception there is logged and false is returned.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Functions.hideKeyboard(getActivity());
                // Builds "street city,state zip"; for example "12 Main St Springfield,IL 62701".
                String address = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();
                if (Constants.isOnline(getActivity())) {
                    MainActivity.showProgressDialog();
                    getMapRequest().reverseGeocode(address, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult geoResult) {
                            try {
                                // Set on success and on error, so Next asks for confirmation
                                // whenever the position may not match what was typed.
                                locationChangedManaualAddressChanged = true;
                                if (geoResult != null && geoResult.hasLocation()) {
                                    // Keeps the user's own street text as the formatted address,
                                    // not the geocoder's wording.
                                    geoResult.setFormattedAddress(Street_Edt.getText().toString());
                                    // The camera is about to move programmatically; the flag stops
                                    // the debounced callback from replacing the typed fields with
                                    // a reverse-geocoded address.
                                    ignoredCameraMove = true;
                                    moveCameraToSelectedLocation(geoResult);
                                } else {
                                    // On failure the boundary flag is reset and, when no
                                    // coordinates exist yet, a device or city-center location is
                                    // resolved.
                                    checkForKMLDownload();
                                    showToast(getString(R.string.error_due_to_error));
                                }
                                MainActivity.dismissProgressDialog();
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }
                        @Override
                        public void onError(String error) {
                            try {
                                MainActivity.dismissProgressDialog();
                                checkForKMLDownload();
                                if (error != null) {
                                    showToast(error);
                                } else {
                                    showToast(getString(R.string.error_due_to_error));
                                }
                                locationChangedManaualAddressChanged = true;
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }
                    });
                } else {
                    Functions.showToast(getActivity(),
                            getActivity().getString(R.string.no_internet));
                }
                return true;
            }
        } catch (Exception e) {
            Print.logMint("onEditorAction", "onEditorAction", e);
        }
        return false;
    }


    @Override
    public void onPause() {
        // Marked before the pause so onResume knows to run backFromSetting; the my-location layer
        // is turned off while the screen is not visible.
        isFromPause = true;
        super.onPause();
        removeMyLocation();
    }

    /**
     * Refill field after pressing back key on setting
     */
    private void backFromSetting() {
        // Runs only when a location is required, location can be obtained, and neither coordinates
        // nor a street are set yet. This is the case of returning from settings after enabling
        // location with nothing entered.
        if ((Constants.isLocation_required
                && BaseActivity.canGetLocation(getActivity())) && userLocationLat == 0.0
                && userLocationLong == 0.0 && Street_Edt.getText().toString().trim().length() == 0) {
            if ((userLocationLat == 0.0 && userLocationLong == 0.0)) {
                // The listener is cleared before loadMap re-resolves the starting location.
                MainActivity.instance.attachStateChangeListener = null;
                loadMap();
            }
        }
    }

    /**
     * validation for next button
     */
    private void saveValidate() {
        // Restores the main screen's left slider, title and drawer before leaving, since add-notes
        // is shown next.
        MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        ((MainActivity) getActivity()).unlockSlidingDrawer();
        // Coordinates are stored as strings by concatenation, for example 40.7128 becomes
        // "40.7128". The second slot is always "", and reloadLocalData reads back indices 0, 2, 3,
        // 4, 5 and 6.
        AppPreference.getInstance(getActivity()).saveONPLocation(
                Street_Edt.getText().toString(), "", userLocationLat + "", userLocationLong + "",
                mCityEdt.getText().toString(), mStateEdt.getText().toString(), mZipEdt.getText().toString()
        );
        performNext();
    }


    /**
     * Opens the add-notes screen with the selected location
     */
    private void performNext() {
        // Passes the coordinates as "userlat"/"userlong" extras. Setting goto_Addnotes makes a
        // later re-created view of this fragment forward straight here again.
        Fragment fr = new OnpAddNotes_Fr();
        Bundle bundle = new Bundle();
        bundle.putDouble("userlat", userLocationLat);
        bundle.putDouble("userlong", userLocationLong);
        fr.setArguments(bundle);
        Constants.goto_Addnotes = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fr);
        // The back-stack entry is named after the class currently in content_frame, which is this
        // fragment when the call comes from it.
        ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass()
                .getName().toString());
        ft.commit();
    }

    public void getAddressLines(Double latitude, Double longitude) {
        MainActivity.showProgressDialog();
        // Next stays disabled until the reverse-geocode callback or the offline branch re-enables
        // it, so a location without an address cannot be submitted mid-request.
        nextBT.setEnabled(false);
        /*get address from lat-long*/
        if (latitude != null && longitude != null && Constants.isOnline(getActivity())) {
            getMapRequest().geocode(latitude, longitude, new MapRequestCallback<GeoResult>() {
                @Override
                public void onResult(GeoResult geoResult) {
                    try {
                        // The watcher is detached while fields are filled from the geocoder;
                        // otherwise setText would trigger a suggestion search for the address just
                        // found.
                        Street_Edt.removeTextChangedListener(selfRef);
                        Street_Edt.setText(geoResult.getStreetLine());
                        mCityEdt.setText(geoResult.getCityLine());
                        mStateEdt.setText(geoResult.getStateLine());
                        mZipEdt.setText(geoResult.getPostalCode());
                        Street_Edt.addTextChangedListener(selfRef);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);
                }

                @Override
                public void onError(String error) {
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);
                    if (error == null) {
                        Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                    } else {
                        Functions.showToast(getActivity(), error);
                    }
                    // On error all four fields are emptied, so onNextButton then reports that the
                    // location could not be determined.
                    blankAddressField();
                }
            });
            Functions.hideKeyboard(getActivity(), v);
        } else {
            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            MainActivity.dismissProgressDialog();
            nextBT.setEnabled(true);
        }
    }

    //clear the address field
    private void blankAddressField() {
        try {
            // The watcher is detached so clearing the street field cannot start a suggestion
            // search.
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText("");
            mCityEdt.setText("");
            mStateEdt.setText("");
            mZipEdt.setText("");
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * This method checks that the provided location is inside the downloaded KML or not
     */
    private boolean checkLocationIsUnderRect(double lat, double lng) {
        // Without a loaded layer the point is never inside, so onNextButton then rejects it when
        // isLocationINCity is true.
        if (kmlLayer != null) {
            LatLng latLng = new LatLng(lat, lng);
            return Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), latLng);
        } else {
            return false;
        }
    }

    /**
     * Resets the KML flag and determines the user location if none is set
     */
    private void checkForKMLDownload() {
        // Clears the boundary flag each time. The current location is looked up only while both
        // coordinates are 0.0, so an existing choice is never overwritten.
        isKMLAvail = false;
        if (userLocationLat == 0.0 && userLocationLong == 0.0) {
            boolean isCurrentLocationFind = checkUserLocation();
            setUserLocationitNeeded(isCurrentLocationFind);
        }
    }

    /**
     * This method returns false if any location could not be determined
     */
    private boolean checkUserLocation() {
        // Location sources are tried in order: the map's my-location fix, the application-level
        // stored position when location can be obtained, then the city center from cityInfo[0].
        if (isLocationPermissionEnable() && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();
            // A fix of exactly 0.0/0.0 counts as missing: the city center is substituted and false
            // is returned.
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLongitude());
                return false;
            }
            return true;
        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo
                        .get(0).getLongitude());
                return false;
            }
            return true;
        } else {
            userLocationLat = Functions.getDouble(MainActivity.cityInfo
                    .get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo
                    .get(0).getLongitude());
            return false;
        }
    }

    /**
     * This method sets the user location
     */
    private void setUserLocationitNeeded(boolean isCurrentLocationFine) {
        try {
            // On failure the city-center coordinates that checkUserLocation substituted are
            // discarded and the pair is zeroed, so Next reports that no location was found.
            if (isCurrentLocationFine) {
                setLocationDependOnZone(true);
            } else {
                /*unable to find location */
                userLocationLat = 0.0;
                userLocationLong = 0.0;
                lastSelectedLat = 0.0;
                lastSelectedLong = 0.0;
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                MapZoomToCenter();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setLocationDependOnZone(boolean isCurrentLocationFine) {
        /*zone*/
        Location zoneLoc = new Location("");
        zoneLoc.setLatitude(Functions.getDouble(
                MainActivity.cityInfo.get(0).getLatitude()));
        zoneLoc.setLongitude(Functions.getDouble(
                MainActivity.cityInfo.get(0).getLongitude()));
        /*user*/
        Location currentLoc = new Location("");
        currentLoc.setLatitude(userLocationLat);
        currentLoc.setLongitude(userLocationLong);
        double distance_km = Functions.getDistanceMile(zoneLoc, currentLoc);
        // Example: a point 30 from the center is within 100, so the camera zooms to it. A point
        // 250 away also gets zoomed to, but the street field is cleared first.
        if ((userLocationLat != 0.0 && userLocationLong != 0.0)
                && distance_km <= cityRadious) {

            setMarkerForZoom();
        } else {
            Street_Edt.setText("");
            if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                setMarkerForZoom();
            }

        }
    }

    /**
     * Moves the camera to the user location with a fixed zoom
     */
    private void setMarkerForZoom() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    /**
     * Moves the camera to the KML bounds or to the city center
     */
    private void MapZoomToCenter() {
        // With the boundary flag set, bounds must already be assigned; the 50-pixel padding keeps
        // the edges of the area off the screen border.
        if (isKMLAvail) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(Functions
                            .getDouble(MainActivity.cityInfo
                                    .get(0)
                                    .getLatitude()), Functions
                            .getDouble(MainActivity.cityInfo
                                    .get(0)
                                    .getLongitude()))).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        try {
            // Searches start at three characters: "Mai" schedules a lookup, "Ma" does not. Typing
            // "Main" within 500 ms cancels the "Mai" timer, so only "Main" is queried.
            if (editable.length() >= 3) {
                if (timer != null) {
                    timer.cancel();
                }
                if (searchAddressTextAPI != null) {
                    searchAddressTextAPI.cancel(true);
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // TimerTask runs on a background thread, so the request is posted to
                            // the UI thread before touching views or the adapter.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    call_getSuggestionAddress(editable.toString());
                                }
                            });
                        } catch (Exception e1) {
                            Print.log(e1);
                        }
                    }
                }, DELAY);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // (calling autoComplete suggestion API)
    private void call_getSuggestionAddress(String strSearchTexts) {
        if (Constants.isOnline(getActivity())) {
            getMapRequest().getAddressSuggestion(strSearchTexts,
                    new MapRequestCallback<ArrayList<GeoResult>>() {
                        @Override
                        public void onResult(ArrayList<GeoResult> geoResults) {
                            try {
                                // The list is replaced in place rather than reassigned, because
                                // the adapter was built with this list object.
                                addressModelArrayList.clear();
                                addressModelArrayList.addAll(geoResults);
                                autocompleteAddressAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A null error falls back to the generic "location not determined"
                            // message.
                            try {
                                if (error != null)
                                    Functions.showToast(getActivity(), error);
                                else
                                    Functions.showToast(getActivity(), getString(R.string.not_determin_location));
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }
                    });
        } else {
            Functions.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void setAutoCompleteText() {
        // The adapter shows suggestions from addressModelArrayList. Item clicks look up the same
        // list by position, so the list must not change between display and click.
        autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);
        Street_Edt.setAdapter(autocompleteAddressAdapter);
        Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                try {
                    if (addressModelArrayList.get(position) != null
                            && Street_Edt != null && position < addressModelArrayList.size()) {
                        GeoResult selectedAddressModel = addressModelArrayList.get(position);

                        // Some suggestions carry no coordinates and need a lookup by id first.
                        // Meanwhile the typed text is cleared without triggering a search, and the
                        // next camera move is marked as programmatic.
                        if (selectedAddressModel.isAdditionalCallRequired()) {
                            showProgressDialog();
                            getMapRequest().addressById(selectedAddressModel,
                                    new MapRequestCallback<GeoResult>() {
                                        @Override
                                        public void onResult(GeoResult geoResult) {
                                            updateMapLocation(geoResult);
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            dismissProgressDialog();
                                            if (error == null) {
                                                Functions.showToast(getContext(), getString(R.string.not_determin_location));
                                            } else {
                                                Functions.showToast(getContext(), error);
                                            }
                                        }
                                    });

                            Street_Edt.removeTextChangedListener(selfRef);
                            Street_Edt.setText("");
                            ignoredCameraMove = true;
                            locationChangedManaualAddressChanged = false;
                            Street_Edt.addTextChangedListener(selfRef);
                        } else {
                            updateMapLocation(selectedAddressModel);
                        }
                    }
                    Functions.hideKeyboard(getActivity());
                } catch (Exception e) {
                }
            }
        });
        Street_Edt.setOnEditorActionListener(this);
        // The watcher is attached once here; every later programmatic setText detaches and
        // reattaches it through selfRef.
        Street_Edt.addTextChangedListener(this);
    }

    private void updateMapLocation(GeoResult model) {
        try {
            // Detaching the watcher keeps the filled-in street line from triggering a new
            // suggestion search.
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText(model.getStreetLine());

            mCityEdt.setText(model.getCityLine());
            mStateEdt.setText(model.getStateLine());
            mZipEdt.setText(model.getPostalCode());

            // The move below is programmatic, so the debounced callback keeps these fields. The
            // address is chosen rather than typed, so Next skips the confirmation dialog.
            ignoredCameraMove = true;
            locationChangedManaualAddressChanged = false;
            moveCameraToSelectedLocation(model);
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void moveCameraToSelectedLocation(GeoResult model) {
        // googleMap is null until onMapReady, so the move can throw; the exception is swallowed
        // and the fields stay filled without a camera change.
        try {
            double latitude = model.getLatitude();
            double longitude = model.getLongitude();
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(latitude, longitude)).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        } catch (Exception e) {
        }
    }

    /*enables the my-location layer if permitted*/
    private void addMyLocation() {
        // The try covers a googleMap that is still null in onStart before the map is ready.
        try {
            if (isLocationPermissionEnable())
                googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables the dot that onPause turned off, when permission is still granted.
        addMyLocation();
    }

    private void removeMyLocation() {
        try {
            // Called from onPause and onDestroy; the try absorbs a googleMap that was never
            // created.
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeMyLocation();
    }

    public void asynAddress() {
    }
}
