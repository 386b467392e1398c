/*
 * Lets the user pick a location on a map and fill street, city, state and zip fields for a
 * RequestPatrol. When the camera rests for 500 ms, the map centre becomes the working location and
 * is looked up into the address fields. Typing three or more characters in the street field
 * fetches suggestions after a 500 ms pause, and Done or Enter on any address field looks up the
 * typed address and moves the camera. The ignoredCameraMove and
 * locationChangedManaualAddressChanged flags stop a programmatic camera move from overwriting
 * chosen fields, and let Next warn about manually typed addresses. On Next the location is checked
 * against a KML polygon or a 100-mile radius, written into the RequestPatrol and handed to the
 * next fragment.
 */
package com.my.city.app.requestpatrol;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own editor-action, click and text-change listener, and registers itself as the
 * TextWatcher on the street field so it can detach and reattach itself around programmatic text
 * changes.
 */
public class RPLocation_Fr extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher {

    /**
     * Root view saved in onViewCreated; initView finds every widget through it, and
     * getAddressLines passes it to hideKeyboard.
     */
    private View v;
    private EditText Pole_numEdt,mCityEdt, mStateEdt, mZipEdt;
    private ImageView nextBT, iv_current_location, iv_center_location;
    private AutoCompleteTextView Street_Edt;
    private MapView mMapView;
    private GoogleMap googleMap;
    private RelativeLayout rl_current_location;
    /**
     * Static, so it is shared across instances; setData resets it to 2 each time the view is
     * built.
     */
    public static int radioChecked = 2;
    private RequestPatrol requestPatrol;
    /**
     * Read from Constants in initView; when true, a location outside the border blocks Next, and
     * otherwise it is accepted anyway.
     */
    private boolean isLocationINCity;
    private KmlLayer kmlLayer;
    /**
     * Static flag that selects the polygon test in onNextButton and the bounds fit in
     * MapZoomToCenter; checkForKMLDownload clears it to false.
     */
    public static boolean isKMLAvail;

    public RPLocation_Fr() {
    }

    /**
     * In miles, compared with Functions.getDistanceMile from the first cityInfo entry.
     */
    final double cityRadious = 100.0;//mile
    /**
     * Debounce for suggestion lookups in afterTextChanged.
     */
    private final long DELAY = 500; // milliseconds
    /**
     * 0,0 means no location is known, and onNextButton also treats -1,-1 as undetermined; the
     * lastSelected pair copies each settled camera centre and is zeroed when no location is found.
     */
    public double userLocationLat = 0, userLocationLong = 0, lastSelectedLat = 0, lastSelectedLong = 0;


    boolean performing = false;
    /**
     * Set in onPause and consumed once in onResume, so backFromSetting runs only on a resume that
     * follows a pause, not on the first resume.
     */
    boolean isFromPause = false;
    /**
     * Inside the anonymous callbacks "this" is the callback object, so this reference is what lets
     * them remove and re-add the fragment as the street field's TextWatcher.
     */
    RPLocation_Fr selfRef = this;

    /**
     * Passed to newLatLngBounds with 50 px padding when isKMLAvail is set.
     */
    private LatLngBounds Bounds = null;
    private Marker marker = null;


    /**
     * Backing list handed to the autocomplete adapter; it is cleared and refilled in place so the
     * adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<>();
    private AutocompleteAddressAdapter autocompleteAddressAdapter;
    private boolean disableTextWatcher = false;
    /**
     * When non-null it is cancelled with cancel(true) before each new suggestion timer is
     * scheduled.
     */
    private Connection searchAddressTextAPI = null;
    /**
     * One-shot flag: set before a programmatic camera move so the next settled camera change still
     * updates the coordinates but skips the address lookup, then resets to false.
     */
    private boolean ignoredCameraMove=false;
    /**
     * True after a Done/Enter address lookup, whether it succeeds or fails; false after a
     * camera-driven lookup or a picked suggestion; when true, Next asks for confirmation first.
     */
    private boolean locationChangedManaualAddressChanged = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle to hold the RequestPatrol under "data".
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");

        // Blanks the fields and sets both coordinates to "0", which reloadLocalData reads as "no
        // saved location".
        resetData();
        // At this point in the lifecycle the map view is not created yet, so loadMap does nothing
        // until googleMap is set; the onMapReady path then calls loadMap again through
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

    private void resetData() {
        try {
            requestPatrol.setStreetAddress("");
            requestPatrol.setCity("");
            requestPatrol.setState("");
            requestPatrol.setZip("");
            requestPatrol.setAddressLat("0");
            requestPatrol.setAddressLng("0");
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pan mode moves the window for the keyboard instead of resizing it, so the map layout
        // keeps its size while a field is edited.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // MapView needs the fragment's lifecycle forwarded to it by hand; it is null before
        // onViewCreated.
        if (mMapView != null)
            mMapView.onResume();
        if (isFromPause) {
            isFromPause = false;
            backFromSetting();
        }
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the fragment's view is torn down.
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        View fragView = inflater.inflate(R.layout.onp_new_location, null);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.v = view;
        // initView must run first, because setData uses the widgets it looks up.
        initView(savedInstanceState);
        setData();
    }


    /*
     * Initial Util UI layouts
     */
    private void initView(Bundle savedInstanceState) {
        // The flag is on only for the text "yes", compared ignoring case.
        isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes");

        Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
        Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);
        mCityEdt = (EditText) v.findViewById(R.id.city);
        mStateEdt = (EditText) v.findViewById(R.id.state);
        mZipEdt = (EditText) v.findViewById(R.id.zip);
        nextBT = (ImageView) v.findViewById(R.id.rai_nextBt);
        iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
        iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
        rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);

        // Maps must be initialized before the MapView is used.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) v.findViewById(R.id.map);
        // The saved state goes to the MapView, and it is resumed at once; later onResume and
        // onPause calls keep it in step.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.setEnabled(false);

        // When offline, googleMap stays null; tapping the current-location control later retries
        // initGoogleMap.
        if (Constants.isOnline(getActivity()))
            initGoogleMap();
        else
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");

        // Besides the adapter, this attaches the fragment as the street field's TextWatcher and
        // editor listener, so every later setText on that field fires afterTextChanged unless the
        // watcher is detached first.
        setAutoCompleteText();
        Street_Edt.setOnEditorActionListener(this);
        mCityEdt.setOnEditorActionListener(this);
        mStateEdt.setOnEditorActionListener(this);
        mZipEdt.setOnEditorActionListener(this);

    }

    /**
     * getMapAsync returns at once; only in onMapReady is googleMap stored, after which
     * reloadLocalData restores fields and calls loadMap when online.
     */
    private void initGoogleMap() {
        try {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    RPLocation_Fr.this.googleMap = googleMap;
                    if (requestPatrol!=null) {
                        reloadLocalData(RPLocation_Fr.this.requestPatrol);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void setData() {
        radioChecked = 2;

        // Constants.CATEGORY_TYPE is compared with entry 3 of Constants.RAI_TYPE.
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            Pole_numEdt.setVisibility(View.GONE);
        } else {
            Pole_numEdt.setVisibility(View.GONE);
        }
        nextBT.setOnClickListener(this);
        rl_current_location.setOnClickListener(this);
        // Both location icons are tinted with the app's top-bar colour.
        iv_current_location.setColorFilter(Constants.topBar_Color);
        iv_center_location.setColorFilter(Constants.topBar_Color);

        // The watcher is already attached here, so a prefilled street of three or more characters
        // schedules a suggestion lookup 500 ms later.
        if (!Constants.Inspect_street.equalsIgnoreCase(""))
            Street_Edt.setText(Constants.Inspect_street);
    }

    /**
     * Restores the saved address and moves the camera when both stored coordinates are non-"0";
     * otherwise the working location is zeroed. In both cases it finishes by configuring the map
     * through loadMap when online.
     */
    private void reloadLocalData(RequestPatrol requestPatrol) {
        // This is a string compare, so "0.0" passes it and parses to 0.0; the numeric check below
        // then skips the camera move.
        if (!requestPatrol.getAddressLat().equalsIgnoreCase("0") && !requestPatrol.getAddressLng().equalsIgnoreCase("0")) {
            userLocationLat = Double.parseDouble(requestPatrol.getAddressLat());
            userLocationLong = Double.parseDouble(requestPatrol.getAddressLng());

            if (!requestPatrol.getStreetAddress().equalsIgnoreCase(""))
                Street_Edt.setText(requestPatrol.getStreetAddress());

            mCityEdt.setText(requestPatrol.getCity());
            mStateEdt.setText("" + requestPatrol.getState());
            mZipEdt.setText("" + requestPatrol.getZip());

            // Set before the move so the settled camera callback keeps the restored fields instead
            // of replacing them with a lookup.
            ignoredCameraMove=true;

            if (userLocationLat != 0 && userLocationLong != 0) {
                // Zoom 16 is the street-level zoom used by every centring move in this class.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } else {
            userLocationLat = 0;
            userLocationLong = 0;

            // When nothing is restored, Done becomes the street field's keyboard action, and
            // onEditorAction turns it into an address lookup.
            Street_Edt.setOnEditorActionListener(this);
            Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        }
        if (Constants.isOnline(getActivity()))
            loadMap();
        else
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");

    }

    /**
     * Does nothing while googleMap is null. The my-location layer is enabled only with permission,
     * and the built-in button is hidden because rl_current_location serves that role.
     * checkForKMLDownload then tries to centre on the user, and the camera listener is installed
     * last.
     */
    private void loadMap() {
        if (googleMap != null) {

            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);

            checkForKMLDownload();
            setMapCameraListener();
        }
    }

    private void setMapCameraListener() {
        // Each camera change cancels the pending timer and schedules a new one, so only the
        // position where the camera rests for 500 ms is handled; changes at 0, 200 and 400 ms
        // yield one run at 900 ms for the 400 ms position.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                try {

                    // The same timer field is used by afterTextChanged, so a camera change also
                    // cancels a pending suggestion lookup, and typing cancels a pending camera
                    // lookup.
                    if (timer != null) timer.cancel();

                    timer = new Timer();
                    long delay = 500;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Timer tasks run on a background thread, so the field and map
                                // updates go back to the UI thread; if the fragment has detached,
                                // getActivity fails and the exception is swallowed.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            LatLng latLng = cameraPosition.target;
                                            // The coordinates update on every settle, ignored or
                                            // not, so Next always uses the resting map centre.
                                            userLocationLat = latLng.latitude;
                                            userLocationLong = latLng.longitude;
                                            lastSelectedLat = userLocationLat;
                                            lastSelectedLong = userLocationLong;

                                            // The flag is consumed by the first settle after a
                                            // programmatic move; every later settle triggers a
                                            // lookup.
                                            if (!ignoredCameraMove) {


                                                getAddressLines(userLocationLat, userLocationLong);
                                                // An address filled from the pin position counts as
                                                // not manual, so Next will not show the confirmation
                                                // dialog.
                                                locationChangedManaualAddressChanged = false;

                                            }
                                            else{
                                                ignoredCameraMove = false;
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    }, delay);

                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == nextBT) {
                // A null listener on the negative button just closes the dialog so the user can
                // move the pin; Continue goes on to the same validation as a direct tap.
                if(locationChangedManaualAddressChanged){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm Location");
                    builder.setMessage("You have entered your address manually, please make sure that your location is showing on the map correctly.");
                    builder.setNegativeButton(getString(R.string.lbl_use_pin), null);
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onNextButton();
                        }
                    });

                    builder.show();
                }
                else {
                    onNextButton();
                }
            } else if (v == rl_current_location) {
                // getMapAsync is asynchronous, so on this same tap googleMap may still be null
                // when checkUserLocation runs; an exception from that is caught and logged below.
                if (googleMap == null) {
                    if (Constants.isOnline(getActivity()))
                        initGoogleMap();
                    else
                        Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
                }
                setUserLocationitNeeded(checkUserLocation());
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Checks run in order: undetermined location (-1,-1 with text, or 0,0, or an empty street),
     * then any empty address field, then the border test. Only a location that passes, or any
     * location when isLocationINCity is false, reaches saveValidate.
     */
    private void onNextButton() {
        try {
            if (userLocationLat == -1 && userLocationLong == -1 && Street_Edt.getText().toString().trim().length() > 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (userLocationLat == 0 && userLocationLong == 0 || Street_Edt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (Street_Edt.getText().toString().trim().length() == 0 ||
                    mCityEdt.getText().toString().trim().length() == 0 ||
                    mStateEdt.getText().toString().trim().length() == 0 ||
                    mZipEdt.getText().toString().trim().length() == 0) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.address_required));
            } else {

                if (isKMLAvail) {
                    // checkLocationIsUnderRect returns false when there is no kmlLayer, so in that
                    // case the point counts as outside.
                    if (!checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    } else {
                        saveValidate();
                    }
                } else {

                    // Without a polygon, the border is a 100-mile circle around the first cityInfo
                    // entry; a point 120 miles away shows the outside-border toast when
                    // isLocationINCity is true and is saved otherwise. A zero latitude or
                    // longitude also counts as outside.
                    Location locationAddress = new Location("");
                    locationAddress.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                    locationAddress.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
                    Location locationBound = new Location("");
                    locationBound.setLatitude(userLocationLat);
                    locationBound.setLongitude(userLocationLong);
                    double distance = Functions.getDistanceMile(locationAddress, locationBound);

                    if (userLocationLat == 0 || userLocationLong == 0 || distance > cityRadious) {
                        if (isLocationINCity) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    } else {
                        saveValidate();
                    }

                }
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public boolean onEditorAction(TextView taggerview, int actionId, KeyEvent event) {
        try {
            // Because of short-circuit evaluation, event is read only when actionId is neither
            // SEARCH nor DONE.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                Functions.hideKeyboard(getActivity());

                // Builds "street city,state zip", e.g. "1 Main St Town,ST 12345", from the four
                // fields as typed.
                String latlng_old = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();

                if (Constants.isOnline(getActivity())) {
                    MainActivity.showProgressDialog();
                    // Despite its name, this call receives the address text and answers with a
                    // GeoResult that carries coordinates.
                    getMapRequest().reverseGeocode(latlng_old, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult result) {
                            try {

                                // Any typed lookup, even a failed one, marks the address as manual
                                // so Next asks for confirmation.
                                locationChangedManaualAddressChanged = true;
                                if (result!=null && result.hasLocation()) {
                                    // Keeps the user's own street text as the result's formatted
                                    // address.
                                    result.setFormattedAddress(Street_Edt.getText().toString());
                                    // The camera will move to the result; this flag stops the
                                    // settled callback from replacing the typed fields, while the
                                    // coordinates still update.
                                    ignoredCameraMove = true;

                                    moveCameraToSelectedLocation(result);

                                } else {
                                    // On a failed lookup this recentres on the user only if no
                                    // location is known yet.
                                    checkForKMLDownload();
                                    showToast(getString(R.string.error_due_to_error));
                                }
                                MainActivity.dismissProgressDialog();

                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            try {

                                MainActivity.dismissProgressDialog();
                                checkForKMLDownload();
                                if(errorMsg!=null){
                                    showToast(errorMsg);
                                }
                                else {
                                    showToast(getString(R.string.error_due_to_error));
                                }
                                locationChangedManaualAddressChanged = true;
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }
                    });

                } else {
                    Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet));
                }
                // The action is consumed whether or not a request was sent.
                return true;
            }
        } catch (Exception e) {
            Print.logMint("onEditorAction", "onEditorAction", e);
        }
        return false;
    }


    @Override
    public void onPause() {
        isFromPause = true;
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    /*
     * Back from google setting.
     */
    private void backFromSetting() {
        // On a resume after a pause, such as coming back from settings, the map is set up again
        // only when location can now be read, no location is known and the street is empty.
        boolean isNetworkEnabled = BaseActivity.canGetLocation(getActivity());
        if (isNetworkEnabled && userLocationLat == 0 && userLocationLong == 0 && Street_Edt.getText().toString().trim().length() == 0) {
            if (userLocationLat == 0 && userLocationLong == 0) {
                loadMap();
            }
        }
    }


    /*
     * Validation Util required.
     */
    private void saveValidate() {
        // Stores the trimmed field values; the coordinates are turned into strings by
        // concatenation, so 40.5 becomes "40.5" and 0 becomes "0.0".
        requestPatrol.setStreetAddress(Street_Edt.getText().toString().trim());
        requestPatrol.setCity(mCityEdt.getText().toString().trim());
        requestPatrol.setState(mStateEdt.getText().toString().trim());
        requestPatrol.setZip(mZipEdt.getText().toString().trim());
        requestPatrol.setAddressLat(userLocationLat + "");
        requestPatrol.setAddressLng(userLocationLong + "");

        performNext();

    }

    /**
     * Swaps in RPSegmentBasicInfo2Fragment with the same RequestPatrol under "data"; the back
     * stack entry lets Back return here, and commitAllowingStateLoss avoids an exception if state
     * was already saved.
     */
    private void performNext() {
        try {
            FragmentManager mFragmentManager = getFragmentManager();
            Fragment fr_Frag = new RPSegmentBasicInfo2Fragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", requestPatrol);
            fr_Frag.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.content_frame, fr_Frag).addToBackStack(null).commitAllowingStateLoss();
        } catch (Exception e) {
            Print.logMint("", "openRequestPatrolSegment", e);
        }

    }

    /*
     * Fetch current address on time on Map moving
     */
    public void getAddressLines(Double lat, Double lon) {
        MainActivity.showProgressDialog();
        nextBT.setEnabled(false);


        if (lat != null && lon != null && Constants.isOnline(getActivity())) {
            // This call receives coordinates and returns the address lines used to fill the four
            // fields.
            getMapRequest().geocode(lat, lon,new MapRequestCallback<GeoResult>(){
                @Override
                public void onResult(GeoResult result) {
                    try {
                        // The watcher is detached so filling the street field does not start a
                        // suggestion lookup.
                        Street_Edt.removeTextChangedListener(selfRef);

                        Street_Edt.setText(result.getStreetLine());
                        mCityEdt.setText(result.getCityLine());
                        mStateEdt.setText(result.getStateLine());
                        mZipEdt.setText(result.getPostalCode());
                        Street_Edt.addTextChangedListener(selfRef);

                    } catch (Exception e) {
                        Print.log(e);
                    }
                    // Runs after the try block, so the dialog closes and Next is re-enabled even
                    // when filling the fields throws.
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);
                }

                @Override
                public void onError(String errorMsg) {
                    MainActivity.dismissProgressDialog();
                    nextBT.setEnabled(true);
                    if (errorMsg == null) {
                        Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                    } else {
                        Functions.showToast(getActivity(), errorMsg);
                    }
                    // Clears the fields so an address from an earlier pin does not stay next to
                    // the new coordinates.
                    blankAddressField();
                }
            });

            Functions.hideKeyboard(getActivity(),v);

        } else {
            Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));


            // When no request is started, the progress dialog closes and Next is enabled again
            // here; otherwise the request callbacks do this once the address comes back.
            MainActivity.dismissProgressDialog();
            nextBT.setEnabled(true);
        }
    }

    /**
     * Empties all four fields with the street watcher detached, so clearing does not trigger
     * suggestions.
     */
    private void blankAddressField() {

        try {
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText("");
            mCityEdt.setText("");
            mStateEdt.setText("");
            mZipEdt.setText("");
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Tests the point against the polygons taken from the KML containers; with no layer loaded the
     * answer is false.
     */
    private boolean checkLocationIsUnderRect(double userLocationLat, double userLocationLong) {
        boolean result = false;

        if (kmlLayer != null) {
            LatLng latLng = new LatLng(userLocationLat, userLocationLong);
            result = Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), latLng);
        }

        return result;
    }

    /**
     * Clearing isKMLAvail makes Next use the radius check and makes MapZoomToCenter use the city
     * centre; a location is only sought when none is known.
     */
    private void checkForKMLDownload() {
        isKMLAvail = false;
        if (userLocationLat == 0 && userLocationLong == 0) {
            setUserLocationitNeeded(checkUserLocation());
        }
    }

    /*
     * set user location on google map on current basis.
     */
    private boolean checkUserLocation() {
        // googleMap is used directly here, so the map must be ready.
        if (isLocationPermissionEnable() && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();
            if (userLocationLat == 0 && userLocationLong == 0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            } else {
                return true;
            }
        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
            if (userLocationLat == 0 && userLocationLong == 0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            } else {
                return true;
            }
        } else {
            userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
            return false;
        }
    }

    private void setUserLocationitNeeded(boolean isFind) {
        try {
            // On success it zooms to the found position. On failure it discards even the
            // city-centre fallback, zeroes all coordinates and recentres, and the next camera
            // settle then sets the location from the map centre.
            if (isFind) {
                setLocationDependOnZone(true);
            } else {
                userLocationLat = 0;
                userLocationLong = 0;
                lastSelectedLat = 0;
                lastSelectedLong = 0;
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
                MapZoomToCenter();
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * A position farther than 100 miles from the city centre, or with a zero coordinate, clears
     * the street field; any position with both coordinates non-zero is zoomed to, and the settle
     * that follows looks up its address.
     */
    private void setLocationDependOnZone(boolean isFind) {
        Location locationAddress = new Location("");
        locationAddress.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
        locationAddress.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
        Location locationBound = new Location("");
        locationBound.setLatitude(userLocationLat);
        locationBound.setLongitude(userLocationLong);
        double distance = Functions.getDistanceMile(locationAddress, locationBound);

        if (userLocationLat == 0 || userLocationLong == 0 || distance > cityRadious) {
            Street_Edt.setText("");
            if (userLocationLat != 0 && userLocationLong != 0)
                setMarkerForZoom();
        } else {
            if (userLocationLat != 0 && userLocationLong != 0)
                setMarkerForZoom();
        }

    }

    private void setMarkerForZoom() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void MapZoomToCenter() {
        if (isKMLAvail) {
            // newLatLngBounds with padding needs non-null bounds and a map that has already been
            // laid out.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(Bounds, 50));
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Shared by the camera debounce and the text debounce; each cancels whatever the other
     * scheduled.
     */
    private Timer timer;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int pos, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int pos, int i1, int i2) {
    }


    /**
     * Text shorter than 3 characters leaves any pending timer alone. Typing "Mai" schedules a
     * lookup, and typing "n" within 500 ms cancels it and schedules one that reads "Main".
     */
    @Override
    public void afterTextChanged(final Editable editable) {

        try {

            if(editable.length() >= 3)
            {
                if(timer!=null){
                    timer.cancel();
                }

                if(searchAddressTextAPI!=null){
                    searchAddressTextAPI.cancel(true);
                }


                timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // editable is the live field content, so the query is whatever
                                    // the field holds when the timer fires.
                                    call_getSuggestionAddress(editable.toString());
                                }
                            });

                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                }, DELAY);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * On success the suggestion list is replaced in place, and the adapter is told to redraw from
     * it.
     */
    private void call_getSuggestionAddress(String query) {
        if(Constants.isOnline(getActivity())){
            getMapRequest().getAddressSuggestion(query, new MapRequestCallback<ArrayList<GeoResult>>() {
                @Override
                public void onResult(ArrayList<GeoResult> result) {
                    try {
                        addressModelArrayList.clear();
                        addressModelArrayList.addAll(result);
                        autocompleteAddressAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    try {
                        if(errorMsg!=null){
                            Functions.showToast(getActivity(),errorMsg);
                        }else {
                            Functions.showToast(getActivity(),getString(R.string.not_determin_location));
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
        }
        else{
            Functions.showToast(getActivity(),getString(R.string.no_internet));
        }

    }

    private void setAutoCompleteText() {
        autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);
        Street_Edt.setAdapter(autocompleteAddressAdapter);

        Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id)
            {
                try
                {

                    // pos indexes the shared backing list that the adapter displays.
                    if (addressModelArrayList.get(pos) != null)
                    {
                        if (Street_Edt != null && pos < addressModelArrayList.size())
                        {

                            GeoResult mAddressModel = addressModelArrayList.get(pos);



                            // Some suggestions need an addressById call to get their location
                            // first; the others already carry it and are applied at once.
                            if (mAddressModel.isAdditionalCallRequired()) {
                                showProgressDialog();
                                getMapRequest().addressById(mAddressModel, new MapRequestCallback<GeoResult>() {
                                    @Override
                                    public void onResult(GeoResult result) {

                                        updateMapLocation(result);

                                        dismissProgressDialog();

                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        dismissProgressDialog();
                                        if(errorMsg==null){
                                            Functions.showToast(getContext(),getString(R.string.not_determin_location));
                                        }else {
                                            Functions.showToast(getContext(),errorMsg);
                                        }
                                    }
                                });

                                // While the details load, the street field is cleared with the
                                // watcher detached, and the flags mark the coming camera move as
                                // programmatic and the address as not manual.
                                Street_Edt.removeTextChangedListener(selfRef);
                                Street_Edt.setText("");
                                ignoredCameraMove = true;
                                locationChangedManaualAddressChanged = false;
                                Street_Edt.addTextChangedListener(selfRef);

                            } else {
                                updateMapLocation(mAddressModel);
                            }


                        }
                    }


                    Functions.hideKeyboard(getActivity());
                } catch (Exception e) {

                }
            }
        });

        Street_Edt.setOnEditorActionListener(this);
        Street_Edt.addTextChangedListener(this);
    }

    /**
     * Fills the fields from the result with the watcher detached, then moves the camera with
     * ignoredCameraMove set; the settle that follows takes the new coordinates but keeps these
     * fields.
     */
    private void updateMapLocation(GeoResult result) {
        Street_Edt.removeTextChangedListener(selfRef);

        Street_Edt.setText(result.getStreetLine());
        mCityEdt.setText(result.getCityLine());
        mStateEdt.setText(result.getStateLine());
        mZipEdt.setText(result.getPostalCode());

        ignoredCameraMove = true;
        locationChangedManaualAddressChanged = false;

        moveCameraToSelectedLocation(result);


        Street_Edt.addTextChangedListener(selfRef);
    }

    /**
     * Move camera for entered location for map
     */
    private void moveCameraToSelectedLocation(GeoResult result) {
        // Any exception, for example while googleMap is still null, is swallowed, so the camera
        // simply stays put.
        try {
            double lat = result.getLatitude();
            double lng = result.getLongitude();
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(16).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
        }
    }
    public void asynAddress() {

    }

}
