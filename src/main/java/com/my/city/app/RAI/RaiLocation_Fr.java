package com.my.city.app.RAI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.adapter.AutocompleteAddressAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CheckDuplicateIssueAPIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.GetSearchNearestIssueAPIController;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.wastercalendar.apicontroller.GetWasteAddressZonesAPIController;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;
import com.my.city.helper.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class RaiLocation_Fr extends BaseFragment implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener {

    /**
     * Log tag; getAddressLines passes it to Print when its lookup throws.
     */
    public static String TAG = "RaiLocation_Fr";
    /**
     * Static, so it is shared by every instance. setData puts it back to 2 each time the form is
     * built, and callSubmitAPI hands saveLocation the boolean radioChecked == 1.
     */
    public static int radioChecked = 2;//radion selecteced by User
    /**
     * Cache folder for downloaded KML files, built lazily by getKmlDirectory. GetKml reads this
     * field directly, so getKmlDirectory (called from initView) has to run before a download
     * starts.
     */
    private static File dirFile;
    /**
     * Static, and set by checkForKMLDownload as soon as a KML link exists, before the download
     * finishes. It makes onNextButton and setLocationDependOnZone use the polygon test instead of
     * the 100-mile radius.
     */
    public static boolean isKMLAvail;
    /**
     * Current pin, updated by each settled camera move, picked suggestion and restored location. A
     * value of 0.0 in either coordinate is read as no location by onNextButton,
     * checkNearIssueReportRequired and the zone checks.
     */
    public double userLocationLat = 0.0f;
    public double userLocationLong = 0.0f;
    /**
     * Last settled camera target. It is written together with the pin and zeroed when no device
     * location could be found.
     */
    public double lastSelectedLat = 0.0f;
    public double lastSelectedLong = 0.0f;
    SupportMapFragment mapFragment;
    /**
     * Radius in miles. It is compared with Functions.getDistanceMile from the city center when no
     * KML boundary is available.
     */
    final double cityRadious = 100.0f;
    boolean performing = false;
    /**
     * Set in onPause and consumed in onResume, which then runs backFromSetting once.
     */
    boolean isFromPause = false;
    /**
     * This fragment acting as TextWatcher. It is removed before the code fills the street field
     * and added back afterwards, so programmatic text neither clears geoResult nor starts a
     * suggestion lookup.
     */
    RaiLocation_Fr selfRef = this;
    /**
     * Delay in milliseconds before a suggestion without coordinates is geocoded from its address
     * text.
     */
    private final long DELAY = 500;
    /**
     * Root view saved in onViewCreated; initView looks up all its views from it, and
     * getAddressLines hides the keyboard against it.
     */
    private View v;
    private EditText Pole_numEdt, emailAddress, accountName, phoneNumberAccount, mCityEdt, mStateEdt, mZipEdt;
    private AutoCompleteTextView Street_Edt;
    /**
     * Next or Save button; getAddressLines disables it while a pin lookup is running.
     */
    private View nextBT;
    private RelativeLayout rl_zone_location;
    private RelativeLayout rl_current_location;
    /**
     * Parsed boundary layer. It stays null until a GetKml load succeeds, and
     * checkLocationIsUnderRect treats null as outside.
     */
    private KmlLayer kmlLayer;
    private GoogleMap googleMap;
    /**
     * Bounds of the KML geometry, set by moveCameraToKml; MapZoomToCenter fits the camera to them
     * when they exist.
     */
    private LatLngBounds bounds = null;
    private Marker marker = null;
    /**
     * KML task in progress; checkForKMLDownload cancels it before starting a new one.
     */
    private GetKml getKml;

    private TextInputLayout poleNumberLayout;
    private View accountDetailForm;

    /**
     * Backing list of autocompleteAddressAdapter. It is cleared and refilled in place, so the
     * adapter keeps the same list and the item click can index into it by position.
     */
    private ArrayList<GeoResult> addressModelArrayList = new ArrayList<>();

    /**
     * Kept so that a new nearby-issue request can cancel the previous one.
     */
    private GetSearchNearestIssueAPIController mGetSearchNearstIssueAPIController;

    /**
     * One debounce timer shared by typing and camera moves. Each use cancels it and creates a new
     * Timer, because a cancelled java.util.Timer cannot schedule again. As a result, a camera move
     * drops a pending suggestion lookup, and typing drops a pending pin lookup.
     */
    private Timer timer = new Timer();

    /**
     * One-shot flag set just before the code moves the camera. The next settled move clears it
     * instead of looking up the pin's address, so the address already in the form is kept.
     */
    private boolean ignoredCameraMove = false;

    /**
     * Set in initView when Constants.location_in_city_mandatory is "yes" in any letter case. When
     * true, an out-of-boundary pin is refused while online, and the zone button can be shown.
     */
    private boolean isLocationINCity;

    /**
     * True after callReverseGeoCoder has geocoded the typed address, so Next first asks the person
     * to confirm the pin. A picked suggestion or a settled camera lookup sets it back to false.
     */
    private boolean locationChangedManaualAddressChanged = false;

    /**
     * Result of checkNearIssueReportRequired; fetchNearestRAIReportsIfRequired loads nearby issues
     * only while this is true.
     */
    private boolean isCallNearestIssuesTypeSearch = true;

    /**
     * Nearby issues from the server. Each ClusterItemBean keeps its index in this list, and the
     * info window and moveToRaiDetail use that index to read the issue back.
     */
    private ArrayList<NearestIssue> nearestDataList = new ArrayList<>();

    private ImageView iv_center_location, iv_current_location, iv_zone_location;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private MapWrapperLayout mapWrapperLayout;
    /**
     * Created once in setupCluster and kept for the life of the page.
     */
    private ClusterManager<ClusterItemBean> clusterManager;
    /**
     * Markers built from nearestDataList; populateClusterManager replaces this list each time it
     * runs.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<>();
    /*
    * AutocompleteAddressAdapter
    * */
    private AutocompleteAddressAdapter autocompleteAddressAdapter;
    /**
     * Item last tapped in the cluster. The click listener stores it before the map asks for its
     * info window, and the info-window tap reads its index.
     */
    private ClusterItemBean clickedClusterItem;
    // we will capture the page from where it was called
    private String mFromPage = "PAGE_FOR_SUBMIT_RAI";//default
    /**
     * Account passed from previous page that is updated in this case.
     */
    private Account mAccount;
    /**
     * Location result for the form. In report mode, Next refuses while it is null, and typing
     * clears it. The waste modes create it or overwrite it with the form values before their API
     * calls.
     */
    private GeoResult geoResult = null;
    /**
     * Set by setCallback. deleteUserAccount replies through it with the list position, while
     * accountAddedSuccessfully replies only when it is non-null.
     */
    private Callback<Bundle> callback;
    /**
     * List position of the edited account, read from "pos" in edit mode; it stays -1 when not
     * given.
     */
    private int accountPosition = -1;
    private boolean doesShowDeleteButton = false;
    /**
     * Shown in place of the current-location button while offline. If it is visible at submit,
     * callSubmitAPI zeroes the pin.
     */
    private View noMapLayout;
    /**
     * Set by setOverlayCenter when the pin has been put on the city's default point. Next then
     * asks for confirmation, and a camera change not flagged by ignoredCameraMove clears it.
     */
    private boolean isDefaultLocation = false;
    /**
     * Runs backFromSetting when the view is attached again after a pause.
     */
    onAttachedToWindowListener attachedToWindowListener = new onAttachedToWindowListener() {
        @Override
        public void onAttachedToWindow() {
            if (isFromPause) {
                backFromSetting();
            }
        }
    };
    /**
     * Category and subcategories taken from the RAI_CAT and RAI_SUB_CAT arguments. They feed the
     * duplicate check and are forwarded to the notes page.
     */
    private RaiCategory raiCategory;
    private ArrayList<RaiSubcategory> raiSubcategories;

    /**
     * Returns a File under MainActivity's external cache folder. It only builds the path; GetKml
     * creates the folder with mkdirs when it is missing. Because the field is static, every
     * instance shares the first path built.
     */
    public static File getKmlDirectory() {
        if (dirFile == null)
            dirFile = new File(MainActivity.instance.getExternalCacheDir(),
                    "mycitykmlFiles");
        return dirFile;
    }

    /**
     * Reads the category pair only when RAI_CAT is present. A failed cast is logged and leaves the
     * two fields as they were.
     */
    private void readArguments() {
        try {
            if (getArguments().containsKey("RAI_CAT")) {
                raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
                raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the mode first, since onCreateView, the toolbar setup and most later branches depend
     * on mFromPage. When arguments exist without "from", the mode becomes an empty string; without
     * any arguments it keeps the report-mode default.
     */
    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            if (getArguments() != null) {
                mFromPage = getArguments().getString("from", "");
                if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                    mAccount = (Account) getArguments().getSerializable("account");
                    accountPosition = getArguments().getInt("pos", -1);
                }
                doesShowDeleteButton = getArguments().getBoolean("doesShowDeleteButton", false);
                readArguments();
            }
            // If permission is granted after the map is ready, the map is set up again with the
            // permission in place. Before the map is ready, onMapReady does that setup instead.
            checkLocationPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    if (googleMap != null) {
                        reInitGoogleMap();
                    }
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            });
            // Image options for info-window photos, sized using Global.density.
            options = Functions.getDisplayOptions(MainActivity.instance, (int) (Global.density * 84.0F), true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adjust-pan keeps the map from being resized when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (isFromPause) {
            isFromPause = false;
            backFromSetting();
        }

        // Refreshes the offline layout and the zone button each time the page comes back.
        checkNetwork();
    }

    /**
     * Swaps the no-map layout and the current-location button according to network state. Both
     * views must already be bound, so before initView only the zone button is updated.
     */
    private void checkNetwork() {
        try {
            if (noMapLayout != null && rl_current_location != null) {
                if (Constants.isOnline(getContext())) {
                    noMapLayout.setVisibility(View.GONE);
                    rl_current_location.setVisibility(View.VISIBLE);

                } else {
                    noMapLayout.setVisibility(View.VISIBLE);
                    rl_current_location.setVisibility(View.GONE);

                }
            }
            updateZoneButtonVisiblity();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Only report mode gets the report layout. Every other mode, including an empty mode string,
     * gets the waste layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            return inflater.inflate(R.layout.rai_new_submit_location, null);
        } else {
            return inflater.inflate(R.layout.lyt_waste_location, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            super.onViewCreated(view, savedInstanceState);
            updateToolbarUI(view);
            v = view;

            // When performNext has already set Constants.goto_Addnotes, or location is not
            // required, the form is skipped. The notes page then replaces this one without a
            // back-stack entry, so Back does not return to the map.
            if (!Constants.goto_Addnotes && Constants.isLocation_required) {
                initView(savedInstanceState);
                setData();
            } else {
                performing = true;
                performNext(false);
            }

            handleIsOnlySingleRAICondition();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * UpdateToolbarUI
     *
     * @param view
     */
    private void updateToolbarUI(View view) {
        // Only the waste modes change the shared MainActivity toolbar; report mode leaves it as
        // the previous page set it. Add mode locks the drawer, and resetHeader unlocks it again on
        // destroy.
        if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.automaticallyChangeNavBarIcons = false;
            MainActivity.actionbar_tv_title.setText(getString(R.string.add_waste_address));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
        } else if (mFromPage.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT")) {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.automaticallyChangeNavBarIcons = false;
            MainActivity.actionbar_tv_title.setText(getString(R.string.title_edit_waste_info));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Handle Only single RAI  Menu condition
     */
    private void handleIsOnlySingleRAICondition() {
        try {
            // With a single report menu, the drawer is locked and its icon hidden; a failed cast
            // or a missing view is ignored.
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    private void initView(Bundle savedInstanceState) {

        try {

            isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes") ? true : false;

            // The label only groups the view lookups; nothing breaks out of it.
            MapInitMethod:
            {
                mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);
                Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
                poleNumberLayout = (TextInputLayout) v.findViewById(R.id.poleNumberLayout);
                accountDetailForm = v.findViewById(R.id.accountDetailForm);
                emailAddress = (EditText) v.findViewById(R.id.emailAddress);
                accountName = (EditText) v.findViewById(R.id.accountName);
                phoneNumberAccount = (EditText) v.findViewById(R.id.phoneNumber);

                //For new EditText
                Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);
                mCityEdt = (EditText) v.findViewById(R.id.city);
                mStateEdt = (EditText) v.findViewById(R.id.state);
                mZipEdt = (EditText) v.findViewById(R.id.zip);
                nextBT = v.findViewById(R.id.rai_nextBt);
                iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
                iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
                iv_zone_location = (ImageView) v.findViewById(R.id.iv_zone_location);
                rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);
                rl_zone_location = (RelativeLayout) v.findViewById(R.id.rl_zone_location);
                noMapLayout = v.findViewById(R.id.noMapLayout);

            }
            updateZoneButtonVisiblity();
            // Sets dirFile, which GetKml needs before any download.
            getKmlDirectory();
            MapsInitializer.initialize(getActivity());
            // The map is requested only once per instance. onMapReady keeps the map and runs the
            // mode-specific setup.
            if (googleMap == null) {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        RaiLocation_Fr.this.googleMap = googleMap;
                        reInitGoogleMap();
                    }
                });
            }

            setAutoCompleteText();

            // Keyboard search or done on the address fields geocodes the typed address only when
            // isESRIMapServiceEnable is false.
            if (!AppPreference.getInstance(getContext()).isESRIMapServiceEnable()) {
                Street_Edt.setOnEditorActionListener(this);
                mCityEdt.setOnEditorActionListener(this);
                mStateEdt.setOnEditorActionListener(this);
                mZipEdt.setOnEditorActionListener(this);
            }


            // When isESRIMapServiceEnable is true, city, state and zip cannot be typed into
            // (TYPE_NULL), and touching them only hides the keyboard. They are filled from lookups
            // instead.
            if (AppPreference.getInstance(getContext()).isESRIMapServiceEnable()) {
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Functions.hideKeyboard(getActivity());
                        return false;
                    }
                };
                //make disable city ,state and zip
                mCityEdt.setInputType(InputType.TYPE_NULL);
                mCityEdt.setOnTouchListener(onTouchListener);
                mStateEdt.setInputType(InputType.TYPE_NULL);
                mStateEdt.setOnTouchListener(onTouchListener);
                mZipEdt.setInputType(InputType.TYPE_NULL);
                mZipEdt.setOnTouchListener(onTouchListener);

            }

            if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
                nextBT.setContentDescription(getString(R.string.submit).toLowerCase());
            }

            phoneNumberAccount.addTextChangedListener(new PhoneNumberFormattingTextWatcher());


            // Edit mode relabels Next as Save and shows the notification-editor link and, when
            // requested, the delete button; both route to onClick.
            if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                //set  button text to save

                if (nextBT instanceof Button) {
                    ((Button) nextBT).setText(getString(R.string.save));
                }


                View notifyView = v.findViewById(R.id.notifyUI);
                TextView btEdit = (TextView) v.findViewById(R.id.tv_editNotificationPreference);
                btEdit.setVisibility(View.VISIBLE);
                notifyView.setVisibility(View.VISIBLE);
                btEdit.setOnClickListener(this);
                v.findViewById(R.id.deleteBtn).setOnClickListener(this);

                if (doesShowDeleteButton) {
                    v.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
                }
            }

            // The background is tinted in place. This requires the button's drawable to be a
            // GradientDrawable; any other type throws into the catch below.
            GradientDrawable gd = (GradientDrawable) nextBT.getBackground();
            gd.setColor(ContextCompat.getColor(getContext(), R.color.primary));

            nextBT.setBackground(gd);

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Chooses the starting point by mode. Report mode restores the last saved location from
     * preferences, edit mode uses the account, and the other modes call loadMap directly.
     */
    private void reInitGoogleMap() {
        try {
            if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
                String storedDATA[] = AppPreference.getInstance(getActivity()).getRAILocationDATA();
                // Only an array of exactly 9 entries is used. reloadLocalData reads index 1 as the
                // street, 3 as the pole number, 4 and 5 as the coordinates, and 6 to 8 as city,
                // state and zip.
                if (storedDATA != null && storedDATA.length == 9) {


                    reloadLocalData(storedDATA);
                    // Centers on the restored pin at zoom 16. reloadLocalData has set
                    // ignoredCameraMove for a restored pin, so this move keeps the restored
                    // address.
                    if (userLocationLat != 0.0 && userLocationLong != 0.0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(userLocationLat, userLocationLong)).
                                        zoom(16).build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    }

                }
            } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {

                initMapWithAccountInfo();

            } else {
                // A new waste address has nothing saved: the map starts from the phone or the city.
                loadMap();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * InitMapWithAccountInfo
     */
    private void initMapWithAccountInfo() {
        try {
            // Fills the form and the pin from the account and flags the coming camera move, so its
            // settle does not replace the saved address with a lookup. Without an account the pin
            // is zero and the IME action becomes Done.
            if (mAccount != null) {
                userLocationLat = mAccount.getWasteLocationLat();
                userLocationLong = mAccount.getWasteLocationLng();
                Street_Edt.setText(mAccount.getServiceAddress());
                mCityEdt.setText(mAccount.getServiceAddressCity());
                mStateEdt.setText(mAccount.getServiceAddressState());
                mZipEdt.setText(mAccount.getServiceAddressZip());
                ignoredCameraMove = true;
            } else {
                userLocationLat = 0f;
                userLocationLong = 0f;
                Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }


            // Offline, only a toast is shown and loadMap is skipped, but the camera still moves to
            // the account's point.
            if (Constants.isOnline(getActivity())) {
                loadMap();

            } else {
                Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
            }
            if (userLocationLat != 0.0 && userLocationLong != 0.0) {

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(userLocationLat, userLocationLong)).
                                zoom(16).build();

                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Set Autocomplete Adapter
     */
    private void setAutoCompleteText() {
        try {
            // The adapter and this fragment share addressModelArrayList.
            autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);
            Street_Edt.setAdapter(autocompleteAddressAdapter);


            // A picked suggestion is handled in one of three ways. One that needs a second call is
            // fetched by id; one without coordinates is geocoded from its text after DELAY; one
            // with coordinates is used directly.
            Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position,
                                        long id) {
                    try {

                        // A null entry or an unbound field does nothing except hide the keyboard.
                        if (addressModelArrayList.get(position) == null || Street_Edt == null) {
                        } else {
                            final GeoResult address = addressModelArrayList.get(position);
                            if (address.isAdditionalCallRequired()) {
                                showProgressDialog();
                                // On success, the full result is stored and the map moves. On
                                // failure, the message or a fallback text is shown and the form is
                                // blanked.
                                getMapRequest().addressById(address, new MapRequestCallback<GeoResult>() {
                                    @Override
                                    public void onResult(GeoResult result) {
                                        geoResult = result;
                                        updateMapLocation(result);
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        dismissProgressDialog();
                                        if (errorMsg == null) {
                                            Functions.showToast(getContext(), getString(R.string.not_determin_location));
                                        } else {
                                            Functions.showToast(getContext(), errorMsg);
                                        }
                                        blankAddressField();

                                    }
                                });
                                // While the lookup runs, the street field is emptied with the
                                // watcher detached, so clearing it does not start a suggestion
                                // lookup, and the coming camera move is flagged.
                                Street_Edt.removeTextChangedListener(selfRef);
                                Street_Edt.setText("");
                                ignoredCameraMove = true;
                                locationChangedManaualAddressChanged = false;
                                Street_Edt.addTextChangedListener(selfRef);
                            } else if (!address.hasLocation()) {
                                // Fills the fields from the suggestion before the geocode; the
                                // geocode result then becomes geoResult.
                                updateMapLocation(address);

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The text takes the form street, a space, city, a comma,
                                        // state, a space, zip, the same shape onEditorAction
                                        // builds.
                                        String addressLine = address.getStreetLine() + " " +
                                                address.getCityLine() + "," +
                                                address.getStateLine() + " " +
                                                address.getPostalCode();

                                        callReverseGeoCoder(addressLine);
                                    }
                                }, DELAY);
                            } else {
                                geoResult = address;
                                updateMapLocation(address);
                            }
                        }
                        Functions.hideKeyboard(getActivity());

                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Copies the result into the form and the pin with the watcher detached. It then flags the
     * camera move so its settle keeps this address, clears the manual-entry flag, and moves the
     * camera.
     */
    private void updateMapLocation(GeoResult address) {
        try {
            Street_Edt.removeTextChangedListener(selfRef);

            Street_Edt.setText(address.getStreetLine());
            mCityEdt.setText(address.getCityLine());
            mStateEdt.setText(address.getStateLine());
            mZipEdt.setText(address.getPostalCode());
            userLocationLat = address.getLatitude();
            userLocationLong = address.getLongitude();
            ignoredCameraMove = true;
            locationChangedManaualAddressChanged = false;
            moveCameraToSelectedLocation(address);

            Street_Edt.addTextChangedListener(selfRef);
            Functions.hideKeyboard(getActivity());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Checks whether nearby issues must be fetched for the new point, then moves the camera to it
     * at zoom 16. Any exception here, such as when there is no map yet, is dropped.
     */
    private void moveCameraToSelectedLocation(GeoResult address) {
        try {
            final double latitude = address.getLatitude();
            final double longitude = address.getLongitude();

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).
                            zoom(16).build();

            checkNearIssueReportRequired(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception exception) {

        }
    }

    /**
     * Works in report mode only and compares the new point with the current pin. A search is
     * needed when the pin is unset, the list is empty, or the move is longer than (17 − zoom) ×
     * 1000 m, with zoom capped at 16. At zoom 14 the limit is 3000 m and at zoom 16 or more it is
     * 1000 m, so a 1500 m move searches again at zoom 16 but not at zoom 14.
     */
    private void checkNearIssueReportRequired(double latitude, double longitude) {
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            Location first = new Location("");
            first.setLatitude(userLocationLat);
            first.setLongitude(userLocationLong);


            Location second = new Location("");
            second.setLatitude(latitude);
            second.setLongitude(longitude);

            if (userLocationLat != 0.0f && userLocationLong != 0.0f) {
                double radius = Functions.getDistanceInMeter(second, first);
                Print.printMessage("NearISSUE", "Radius " + radius);
                float zoomLevel = googleMap.getCameraPosition().zoom;
                Print.printMessage("MapZoom", zoomLevel + " Map zoom");
                zoomLevel = zoomLevel > 16f ? 16f : zoomLevel;//zoom level is capped at 16 for the radius
                float radiusGiven = (17 - zoomLevel) * 1000;
                Print.printMessage("NearISSUE", " Radius Con " + radiusGiven);
                isCallNearestIssuesTypeSearch = radius > radiusGiven ? true : false;

                // A search is also needed when no issues have been loaded yet.
                if (nearestDataList == null || nearestDataList != null && nearestDataList.size() == 0) {
                    isCallNearestIssuesTypeSearch = true;
                }
            } else
                isCallNearestIssuesTypeSearch = true;

        }

    }

    /**
     * Set Data to view
     */
    private void setData() {
        // Static value, reset each time the form is built.
        radioChecked = 2;


        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {


            // The pole-number field shows only for the category type equal to
            // Constants.RAI_TYPE[3].
            if ((Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3]))) {
                changePoleNumberVisiblity(View.VISIBLE);
            } else {
                changePoleNumberVisiblity(View.GONE);
            }


            // The account form stays hidden in every mode handled here. Report mode tints the map
            // buttons with the city's top-bar color, and the waste modes use the app's primary
            // color.
            accountDetailForm.setVisibility(View.GONE);
            iv_current_location.setColorFilter(Constants.topBar_Color);
            iv_center_location.setColorFilter(Constants.topBar_Color);
            iv_zone_location.setColorFilter(Constants.topBar_Color);
        } else if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT") ||
                mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            changePoleNumberVisiblity(View.GONE);
            accountDetailForm.setVisibility(View.GONE);
            iv_current_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
            iv_center_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
            iv_zone_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));

        }

        nextBT.setOnClickListener(this);
        rl_current_location.setOnClickListener(this);
        rl_zone_location.setOnClickListener(this);

        // Prefills the street from Constants.Inspect_street. The watcher is already attached, so a
        // value of 2 or more characters also schedules a suggestion lookup.
        if (!Constants.Inspect_street.equalsIgnoreCase("")) {
            Street_Edt.setText(Constants.Inspect_street);
        }

    }

    /**
     * Hides or shows the whole input layout when it exists, otherwise only the edit text.
     */
    private void changePoleNumberVisiblity(int visiblity) {
        try {
            if (poleNumberLayout != null) {
                poleNumberLayout.setVisibility(visiblity);
            } else {
                if (Pole_numEdt != null) {
                    Pole_numEdt.setVisibility(visiblity);
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reload Data on performing check
     *
     * @param storedDATA Local data of the field present
     */
    private void reloadLocalData(String[] storedDATA) {

        // Coordinates stored as the string "0" mean there is no saved pin; the pin is then zeroed
        // and the IME action becomes Done. Otherwise the pin and fields are restored and the
        // coming camera move is flagged.
        if (!(storedDATA[4].equalsIgnoreCase("0")) && !(storedDATA[5].equalsIgnoreCase("0"))) {

            userLocationLat = Double.parseDouble(storedDATA[4]);
            userLocationLong = Double.parseDouble(storedDATA[5]);

            if (!storedDATA[1].equalsIgnoreCase("")
                    || !storedDATA[2].equalsIgnoreCase("")) {

                if (storedDATA[1] != null && !storedDATA[1].equalsIgnoreCase("")) {
                    Street_Edt.setText(storedDATA[1].toString());

                }

            }
            mCityEdt.setText(storedDATA[6].toString());
            mStateEdt.setText(storedDATA[7].toString());
            mZipEdt.setText(storedDATA[8].toString());

            ignoredCameraMove = true;
        } else {
            userLocationLat = 0f;
            userLocationLong = 0f;
            Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        }

        // Offline, the map is not set up and only a toast is shown.
        if (Constants.isOnline(getActivity())) {
            loadMap();
        } else {
            Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
        }

        // The pole number is restored only for the same category type that shows the field.
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            Pole_numEdt.setText(storedDATA[3]);
        }
    }

    /**
     * Show  GoogleMap
     */
    private void loadMap() {
        // Does nothing until the map is ready. The map's own location button is turned off because
        // rl_current_location does that job. After clustering is set up, the boundary KML is
        // requested and the camera listener is installed.
        if (googleMap != null) {

            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);


            setupCluster();

            checkForKMLDownload(new KmlCallback() {
                @Override
                public void onLayerCreated() {
                    // A loaded boundary is added to the map and the camera is fitted to it.
                    kmlAddToMapAndZoom(true);
                }

                @Override
                public void onFail() {
                }
            });
            setMapCameraListener();

        }
    }

    private void setupCluster() {
        if (googleMap != null) {

            // The manager is created once and kept, but a new renderer is set on each call. Marker
            // taps go to the manager, and its items are filled once the map reports that it has
            // loaded.
            if (clusterManager == null) {
                clusterManager = new ClusterManager<ClusterItemBean>(getActivity(),
                        googleMap);
            }
            clusterManager.setRenderer(new DefaultClusterRenderer(MainActivity.instance, googleMap, clusterManager));

            googleMap.setOnMarkerClickListener(clusterManager);
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    populateClusterManager();
                }
            });

        }
    }

    /**
     * Add the nearest issues to the cluster manager
     */
    private void populateClusterManager() {


        // Rebuilds all markers from nearestDataList. An issue with latitude or longitude 0 gets no
        // marker. The others keep their position po as their index, so the indexes still match the
        // list.
        mClusterItemBeans = new CopyOnWriteArrayList<>();
        clusterManager.clearItems();
        clusterManager.getClusterMarkerCollection().clear();
        for (int po = 0; po < nearestDataList.size(); po++) {
            NearestIssue modelinfo = nearestDataList.get(po);

            double lat = 0, lng = 0;

            if (modelinfo.getLatitude() != 0.0f) {
                lat = modelinfo.getLatitude();
            }
            if (modelinfo.getLongitude() != 0.0f) {
                lng = modelinfo.getLongitude();
            }

            if (lat != 0.0 && lng != 0.0) {
                mClusterItemBeans.add(new ClusterItemBean(lat, lng, po, Functions.getParseColor(modelinfo.getIssue_status_colorcode(), 0), modelinfo.getIssue_name(), false));
            }
        }

        clusterManager.addItems(mClusterItemBeans);
        // Prepares MapWrapperLayout, which setMarkerWithInfoWindow later uses for the custom
        // window.
        mapWrapperLayout.init(googleMap, 39);
        clusterManager.cluster();
        setting_MapInfo_Window();

    }

    /**
     * Setting  the info window for  to nearest issue reported  corrosponding to Map Marker
     */
    private synchronized void setting_MapInfo_Window() {

        // The marker manager supplies the info window, so the adapter set on the manager's marker
        // collection below is the one used for item markers.
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        // This click listener is replaced at the end of this method by the one that opens the
        // issue detail.
        googleMap.setOnInfoWindowClickListener(clusterManager);


        clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {

            @Override
            public void onClusterInfoWindowClick(Cluster<ClusterItemBean> cluster) {
                System.out.println("" + cluster.getPosition());
            }
        });
        // Stores the tapped item. Returning false lets the map's default marker handling continue,
        // which opens the info window built below.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
            @Override
            public boolean onClusterItemClick(ClusterItemBean clusterItemBean) {
                clickedClusterItem = clusterItemBean;
                return false;
            }
        });
        clusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                final LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view;
                // The accessible layout is used when Functions.isAccessibleOn reports
                // accessibility as on.
                if (Functions.isAccessibleOn(getContext())) {
                    view = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
                } else {
                    view = inflater.inflate(R.layout.rai_listing_info_window, null);
                }

                // Without a tapped item, the empty layout is returned.
                if (clickedClusterItem == null)
                    return view;

                view.setTag(clickedClusterItem.getIndex());
                final TextView titleTV = ((TextView) view.findViewById(R.id.txt_title));
                final TextView listAddressTV = ((TextView) view.findViewById(R.id.txt_subTitle));
                listAddressTV.setVisibility(View.VISIBLE);
                final ImageView iv = ((ImageView) view.findViewById(R.id.imageView));
                final TextView address_TV = ((TextView) view.findViewById(R.id.txt_address));
                final TextView date_TV = ((TextView) view.findViewById(R.id.txt_submited));
                final TextView description_TV = ((TextView) view.findViewById(R.id.txt_comment));
                final TextView status_TV = ((TextView) view.findViewById(R.id.txt_status));
                final RelativeLayout root = ((RelativeLayout) view.findViewById(R.id.rl_root));
                final RelativeLayout rl_root_child = ((RelativeLayout) root.findViewById(R.id.rl_root_child));


                if (!Functions.isAccessibleOn(getContext())) {
                    // Margins are taken from the layout's width as measured against the screen
                    // size: 8% left and right, 6% top. A 1000 px width gives 80, 80 and 60 px.
                    Point point = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                    root.measure(point.x, point.y);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_root_child.getLayoutParams();
                    params.leftMargin = (int) (root.getMeasuredWidth() * 0.08);
                    params.rightMargin = (int) (root.getMeasuredWidth() * 0.08);
                    params.topMargin = (int) (root.getMeasuredWidth() * 0.06);
                    rl_root_child.setLayoutParams(params);
                    rl_root_child.requestLayout();
                }


                int index = clickedClusterItem.getIndex();

                titleTV.setText(nearestDataList.get(index).getIssue_name());
                listAddressTV.setText(nearestDataList.get(index).getSubType());
                address_TV.setText(nearestDataList.get(index).getIssue_address().trim());
                status_TV.setText(nearestDataList.get(index).getIssue_status().toUpperCase());


                status_TV.setTextColor(Functions.getParseColor(nearestDataList.get(index).getIssue_status_colorcode(),
                        0));

                // An empty description shows a placeholder text.
                if (nearestDataList.get(index).getIssue_description().length() > 0) {
                    description_TV.setText(nearestDataList.get(index).getIssue_description());
                } else {
                    description_TV.setText("- No Comments -");
                }


                // The submitted time is in seconds, while Date takes milliseconds, so it is
                // multiplied by 1000L. For example, 86400 seconds becomes 86,400,000 ms, and the
                // long literal makes this a long multiplication.
                date_TV.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(nearestDataList.get(index).getIssue_submitted_date() * 1000L)));


                // The photo shows only when the issue has at least one image URL and
                // showInfoWindowImage allows it. The first URL is loaded with the shared options.
                if (nearestDataList.get(index).getIssue_image() != null && nearestDataList.get(index).getIssue_image().size() > 0 && nearestDataList.get(index).showInfoWindowImage()) {
                    imageLoader.displayImage(nearestDataList.get(index).getIssue_image().get(0), iv, options);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // With accessibility on, the details are joined into one content description and
                // shown in a dialog. Returning null makes the map fall back to getInfoContents,
                // which also returns null, so the map's default window is used.
                if (Functions.isAccessibleOn(getContext())) {
                    String txtTitle = ((TextView) view.findViewById(R.id.txt_title)).getText()
                            + "\n submitted on" + date_TV.getText();
                    txtTitle = txtTitle + "\n address " + address_TV.getText();
                    txtTitle = txtTitle + "\n status " + status_TV.getText();
                    txtTitle = txtTitle + "\n comment " + description_TV.getText();


                    final View openBtm = view.findViewById(R.id.open);


                    openBtm.setTag(clickedClusterItem.getIndex());
                    showMarkerInfoDialog(view, txtTitle);
                    return null;
                }


                // Registers the marker and the view built here with MapWrapperLayout.
                mapWrapperLayout.setMarkerWithInfoWindow(marker, view);


                return view;

            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // Opens the detail of the item stored by the click listener.
                moveToRaiDetail(clickedClusterItem.getIndex());

            }
        });
    }


    private void showMarkerInfoDialog(View view, String txtTitle) {


        // Shows the accessible info window as a cancelable dialog with no title and a transparent
        // background. The Open button's tag holds the issue index set in getInfoWindow, and a tap
        // dismisses the dialog before opening the detail.
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout rootLayout = ((RelativeLayout) view.findViewById(R.id.rl_root));

        rootLayout.setContentDescription(txtTitle);

        alertDialog.setCancelable(true);
        alertDialog.setContentView(view);

        View closeBtmn = view.findViewById(R.id.close);

        closeBtmn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        final View openBtm = view.findViewById(R.id.open);

        openBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    alertDialog.dismiss();
                    moveToRaiDetail((Integer) v.getTag());
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });


        alertDialog.show();
    }

    private void moveToRaiDetail(int index) {
        // Stored on MainActivity.instance before the try, even when no detail is opened.
        MainActivity.instance.cameraPosition = googleMap.getCameraPosition();
        try {
            // Only report mode opens details, and only for issues that allow it. The issue's JSON
            // is parsed into the argument, and the back-stack entry is named after the current
            // fragment class. An index out of range is logged.
            if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {

                NearestIssue issue = nearestDataList.get(index);
                if (issue.isAllowOpenDetail()) {
                    RaiListingDetailFragment raiListingDetail = new RaiListingDetailFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("reportedIssue", ResponseParser.parse_ReportedIssue(issue.jsonObject));
                    raiListingDetail.setArguments(args);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, raiListingDetail);
                    fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(
                            R.id.content_frame).getClass().getName().toString());
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut", e);
        }
    }


    /**
     * listener observing change in camera movement
     * <p/>
     * To determine city boundry
     * Changing  marker respect current center point
     */
    private void setMapCameraListener() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {

                // A camera change that was not flagged ends the default-location state, so Next no
                // longer asks for confirmation.
                if (isDefaultLocation) {
                    if (!ignoredCameraMove) {
                        isDefaultLocation = false;
                    }
                }

                // Clustering is on while the zoom is below the map's maximum minus 4; with a
                // maximum of 21 that means below 17.
                Constants.shouldCluster_zoom = (cameraPosition.zoom < (googleMap.getMaxZoomLevel() - 4f)) ? true : false;
                if (clusterManager != null) {
                    // The cluster manager is registered as the idle listener so that it
                    // re-clusters when the camera stops.
                    googleMap.setOnCameraIdleListener(clusterManager);
                }
                // Restarts the shared 500 ms timer, so only the last of a burst of changes is
                // handled.
                timer.cancel();
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // The timer runs on its own thread, and the fragment may be detached by
                        // the time it fires. The work is posted to the UI thread because it
                        // touches views and the map.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    LatLng target = cameraPosition.target;

                                    // Runs before the pin is replaced, so the distance is measured
                                    // from the previous pin.
                                    checkNearIssueReportRequired(target.latitude, target.longitude);

                                    userLocationLat = target.latitude;
                                    userLocationLong = target.longitude;
                                    lastSelectedLat = userLocationLat;
                                    lastSelectedLong = userLocationLong;

                                    // A reverse geocode runs unless the move was flagged as
                                    // programmatic (also the centering on the default location, which
                                    // keeps the typed address). A flagged move consumes the flag here,
                                    // so the next user drag geocodes normally.
                                    if (!ignoredCameraMove) {

                                        getAddressLines(userLocationLat, userLocationLong);


                                        locationChangedManaualAddressChanged = false;
                                    } else
                                        ignoredCameraMove = false;
                                    if (isDefaultLocation) {
                                        ignoredCameraMove = false;
                                    }
                                    checkNetwork();
                                }
                            });

                        }


                    }
                }, 500);


            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == nextBT) {

                //if promt  user entered address manually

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
                } else if (isDefaultLocation()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm Location");
                    builder.setMessage("Are you sure you would like to report this issue on the default address location?");
                    builder.setNegativeButton("Cancel", null);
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
                // When a device position is found, the camera goes to it. Otherwise the pin is
                // cleared, a toast is shown and the map is centered on the city.
                if (checkUserLocation()) {
                    setUserLocationitNeeded(true);
                } else {
                    setUserLocationitNeeded(false);
                }
            } else if (v == rl_zone_location) {

                // The zone button works only under the city-boundary rule.
                if (isLocationINCity)
                    MapZoomToCenter();
            } else if (v.getId() == R.id.tv_editNotificationPreference) {
                //open notification preferences
                if (mAccount != null) {
                    openNotificationPreferencesPage(mAccount, true);
                }
            } else if (v.getId() == R.id.deleteBtn) {
                deleteWasteAccount();
            }
        } catch (
                Exception e
                )

        {
            Print.log(e);
        }

    }

    private boolean isDefaultLocation() {
        return isDefaultLocation;
    }

    private void deleteWasteAccount() {
        try {
            // Asks for a non-cancelable confirmation before deleting, with the account's full
            // address in the message. With no account, the exception is dropped and no dialog is
            // shown.
            AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
            d.setTitle("Delete!");
            d.setMessage(getString(R.string.delete_confirm_msg, mAccount.getFullAddress()));
            d.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteUserAccount();
                }
            });
            d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            d.setCancelable(false);
            d.show();
        } catch (Exception exception) {

        }
    }

    private void deleteUserAccount() {
        try {
            // Posts the account type and identifier, sets the callback, then starts the request.
            // On success, callback gets the list position, the target fragment gets RESULT_OK, and
            // the page closes.
            Account a = mAccount;
            String accountType = a.getAccountType();
            String accountNumber = a.getAccountIdentifier();


            DeleteUserAccountAPIController controller = DeleteUserAccountAPIController.getController(getContext());
            controller.postData(accountType, accountNumber);

            controller.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String message) {
                    try {
                        Functions.showToast(getContext(), message);
                        dismissProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", accountPosition);
                        callback.reply(bundle);

                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                        getActivity().onBackPressed();

                    } catch (Exception exception) {
                        Print.printMessage(exception);
                    }
                }

                @Override
                public void postFail(APIController controller, String errorMessage) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), errorMessage);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.something_wrong));
                }
            });
            Bundle bundle = new Bundle();
            bundle.putInt("pos", accountPosition);
            controller.startWebService();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void onNextButton() {
        try {
            // A location result is required first. A missing geoResult, coordinates of -1 or 0, or
            // any empty address field each block submission with a toast. The coordinate checks
            // apply only while online. The waste modes build their result from the pin and the
            // typed address (getCalendarsInfo, getTrashDayInfo), so they need no looked-up one.
            if (geoResult == null && !mFromPage.contains("WASTE")) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (userLocationLat == -1 && userLocationLong == -1
                    && Street_Edt.getText().toString().trim().length() > 0 && Constants.isOnline(getContext())) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if ((userLocationLat == 0.0 || userLocationLong == 0.0) && Constants.isOnline(getContext())) {
                Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
            } else if (Street_Edt.getText().toString().trim().length() == 0 ||
                    mCityEdt.getText().toString().trim().length() == 0 ||
                    mStateEdt.getText().toString().trim().length() == 0 ||
                    mZipEdt.getText().toString().trim().length() == 0) {

                Functions.showToast(getActivity(), getActivity().getString(R.string.address_required));
            } else {


                // Boundary check. Outside the boundary, the pin is refused only while online and
                // under the city-boundary rule; offline, any point goes on to saveValidate.
                // isKMLAvail is set before the download finishes, so with no layer yet
                // checkLocationIsUnderRect returns false and the pin counts as outside.
                if (isKMLAvail) {
                    if (checkLocationIsUnderRect(userLocationLat, userLocationLong) && Constants.isOnline(getContext())) {
                        saveValidate();

                    } else {
                        if (isLocationINCity && Constants.isOnline(getContext())) {
                            Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
                        } else {
                            saveValidate();
                        }
                    }
                } else {
                    // Without KML, the boundary is a circle of cityRadious miles around the city
                    // center. A pin 120 miles away is refused while online under the rule, while
                    // one 30 miles away goes on to saveValidate.
                    Location exitingPoint1 = new Location("");
                    exitingPoint1.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
                    exitingPoint1.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

                    Location exitingPoint2 = new Location("");
                    exitingPoint2.setLatitude(userLocationLat);
                    exitingPoint2.setLongitude(userLocationLong);
                    double distance_mile = Functions.getDistanceMile(exitingPoint1, exitingPoint2);

                    if (userLocationLat == 0.0 || userLocationLong == 0.0
                            || distance_mile > cityRadious) {

                        if (isLocationINCity && Constants.isOnline(getContext())) {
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
    public void onPause() {
        // Marks the pause so onResume re-runs backFromSetting, and turns off the map's my-location
        // layer.
        isFromPause = true;
        super.onPause();
        removeMyLocation();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {

        // Suggestions are requested only once at least 2 characters have been typed, and only
        // after 500 ms without further typing. A looked-up geoResult is cleared, so a location must
        // be picked again before Next is accepted; a pin that no address was found for keeps its
        // place for the address the person types.
        if (editable.length() >= 2) {
            // Uses the shared timer, so this also cancels a pending camera-settle lookup.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // getActivity() is null after detach; the resulting exception is caught
                        // and logged.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (geoResult != null && geoResult.toString().length() > 0) {
                                    geoResult = null;
                                }
                                call_getSuggestionAddress(editable.toString());
                            }
                        });


                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            }, 500);
        }


    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {

            // Handles search, done, or an Enter key press. For other IME actions the event is
            // null, so that exception is logged and false is returned.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Functions.hideKeyboard(getActivity());
                callReverseGeoCoder(Street_Edt.getText() + " " +
                        mCityEdt.getText() + "," +
                        mStateEdt.getText() + " " +
                        mZipEdt.getText());
                return true;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    private void callReverseGeoCoder(String addressLine) {
        try {
            // Offline, nothing happens and no message is shown.
            if (Constants.isOnline(getActivity())) {
                MainActivity.showProgressDialog();
                getMapRequest().reverseGeocode(addressLine, new MapRequestCallback<GeoResult>() {
                    @Override
                    public void onResult(GeoResult result) {
                        try {

                            // Any answer marks the address as manual. With coordinates, the typed
                            // street becomes the formatted address and the camera moves with the
                            // flag set, so the settle keeps the typed fields. Without coordinates,
                            // the pin falls back to the city's default point.
                            geoResult = result;
                            MainActivity.dismissProgressDialog();

                            locationChangedManaualAddressChanged = true;

                            if (result != null && result.hasLocation()) {
                                result.setFormattedAddress(Street_Edt.getText().toString());
                                ignoredCameraMove = true;
                                moveCameraToSelectedLocation(result);


                            } else {
                                showToast(getString(R.string.error_due_to_error));
                                setOverlayCenter();
                            }
                        } catch (Exception exception) {
                            Print.log(exception);
                        }

                    }

                    @Override
                    public void onError(String errorMsg) {
                        try {
                            MainActivity.dismissProgressDialog();

                            setOverlayCenter();
                            showToast(getString(R.string.error_due_to_error));
                            locationChangedManaualAddressChanged = true;

                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
            }
        } catch (Exception exception) {
            Print.printMessage(exception);
        }
    }


    private void setOverlayCenter() {
        try {
            // Both flags are set before the camera moves, and Next asks for confirmation of the
            // default address. The pin goes to the city's default location (also without a map to
            // report the camera's move), with the address as typed.
            isDefaultLocation = true;
            ignoredCameraMove = true;
            userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
            // A result holding only coordinates lets the geoResult check in onNextButton pass.
            geoResult = pinResult(userLocationLat, userLocationLong);
            MapZoomToCenter();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onDetach() {
        // Drops the attach listener held by MainActivity.
        if (MainActivity.instance != null) {
            MainActivity.instance.attachStateChangeListener = null;
        }
        super.onDetach();
    }

    private void backFromSetting() {
        // Runs only when location is required and can be obtained, and both the pin and the street
        // field are empty. Edit mode first reloads the account, and then the map is set up again.
        if (Constants.isLocation_required) {
            if (!BaseActivity.canGetLocation(getActivity())) {

            } else {
                if (userLocationLat == 0.0 && userLocationLong == 0.0
                        && Street_Edt.getText().toString().trim().length() == 0) {

                    if (userLocationLat == 0.0 && userLocationLong == 0.0) {

                        if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                            if (mAccount != null)
                                initMapWithAccountInfo();
                        }

                        MainActivity.instance.attachStateChangeListener = null;
                        loadMap();
                    }
                }
            }

        }
    }

    private void saveValidate() {


        // Only report mode can run the duplicate check, and only when isPreventDuplicateOn is
        // true; everything else submits directly.
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
            if (isPreventDuplicateOn()) {
                callPreventDuplicateAPI();
            } else
                callSubmitAPI();
        } else
            callSubmitAPI();
    }


    /**
     * API response for the Data to be valid or not
     */
    private void callPreventDuplicateAPI() {
        try {
            // Subcategory ids are joined with commas, so ids 4 and 7 give "4,7". Without a
            // category, both id strings stay empty.
            CheckDuplicateIssueAPIController duplicateIssueAPIController = CheckDuplicateIssueAPIController.newInstance(getContext());
            String rai_cat_id = "";
            String rai_subcat_ids = "";
            if (raiCategory != null) {
                rai_cat_id = raiCategory.getRai_cat_id();
                if (raiSubcategories != null) {
                    for (RaiSubcategory raiSubCategory : raiSubcategories) {
                        if (rai_subcat_ids.length() == 0) {
                            rai_subcat_ids = raiSubCategory.getRaiSubcat_id();
                        } else {
                            rai_subcat_ids = rai_subcat_ids + "," + raiSubCategory.getRaiSubcat_id();

                        }
                    }
                }
            }
            duplicateIssueAPIController.postData("" + userLocationLat, "" + userLocationLong,
                    Street_Edt.getText().toString(), mCityEdt.getText().toString(),
                    mStateEdt.getText().toString(), mZipEdt.getText().toString(), rai_cat_id, rai_subcat_ids);
            duplicateIssueAPIController.setWebControllerCallback(new WebControllerCallback<Bundle>() {
                @Override
                public void pre() {
                    MainActivity.showProgressDialog();
                }

                @Override
                public void postSuccess(Bundle data) {
                    try {
                        MainActivity.dismissProgressDialog();
                        String message = data.getString("message");
                        // A value of "2" shows only a Cancel button, and "1" also offers Submit. A
                        // missing or any other value, which defaults to "-1", submits without
                        // asking.
                        String allowDuplicateIssueSubmission = "-1";
                        if (data.containsKey("allowDuplicate")) {
                            allowDuplicateIssueSubmission = data.getString("allowDuplicate");
                        }
                        if (allowDuplicateIssueSubmission.equalsIgnoreCase("2"))//block duplicate
                        {
                            showConfirmationDialog(message, allowDuplicateIssueSubmission);

                        } else if (allowDuplicateIssueSubmission.equalsIgnoreCase("1"))//non block duplicate - allow user to submit if they want
                        {
                            showConfirmationDialog(message, allowDuplicateIssueSubmission);
                        } else {
                            callSubmitAPI();
                        }

                    } catch (Exception ignored) {
                        Print.printMessage(ignored);
                    }
                }

                @Override
                public void postFail(APIController controller, String error_msg) {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), error_msg);
                }

                @Override
                public void onNetworkError() {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    MainActivity.dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.something_wrong));
                }
            });
            duplicateIssueAPIController.startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public void showConfirmationDialog(String message, final String duplicate) {

        // Cancel is on the positive button and only closes the dialog. Submit is added on the
        // negative button only for "1".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (duplicate.equalsIgnoreCase("1")) {
            builder.setNegativeButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callSubmitAPI();
                }
            });
        }
        builder.show();

    }

    private void callSubmitAPI() {
        MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
        // While the offline layout is visible, zero coordinates are sent.
        if (noMapLayout.getVisibility() == View.VISIBLE) {
            userLocationLat = 0.0;
            userLocationLong = 0.0;
        }
        if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {

            MainActivity.actionbar_tv_title.setText(Constants.parent_name);

            ((MainActivity) getActivity()).unlockSlidingDrawer();
            // The argument order matches the indexes reloadLocalData reads: street second, an
            // empty third value, the pole number fourth, the coordinates fifth and sixth, then
            // city, state and zip. The notes page is then opened with a back-stack entry.
            AppPreference.getInstance(getActivity()).saveLocation(
                    radioChecked == 1, Street_Edt.getText().toString(), "",
                    Pole_numEdt.getText().toString(), userLocationLat + "",
                    userLocationLong + "", mCityEdt.getText().toString(),
                    mStateEdt.getText().toString(), mZipEdt.getText().toString());

            performNext(true);
        } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
            Print.printMessage("On Save Waste" + userLocationLat + " " + userLocationLong);
            getTrashDayInfo(Street_Edt.getText().toString().trim(),
                    mCityEdt.getText().toString().trim(),
                    mStateEdt.getText().toString().trim(),
                    mZipEdt.getText().toString().trim(),
                    userLocationLat,
                    userLocationLong);

        } else if (mFromPage.equalsIgnoreCase("WASTE_CALENDAR_FRAGMENT") ||
                mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
            Print.printMessage("On Save Waste" + userLocationLat + " " + userLocationLong);
            getCalendarsInfo(Street_Edt.getText().toString().trim(),
                    mCityEdt.getText().toString().trim(),
                    mStateEdt.getText().toString().trim(),
                    mZipEdt.getText().toString().trim(),
                    userLocationLat,
                    userLocationLong);

        }
    }

    private void getCalendarsInfo(final String street, final String city,
                                  final String state, String zip, final double latitude, final double longitude) {
        // A ZIP+4 is cut to its first part, so "12345-6789" becomes "12345".
        if (zip.contains("-")) {
            String arr[] = TextUtils.split(zip, "-");
            zip = arr[0];
        }
        // The form values overwrite any looked-up result, so the request uses exactly what is on
        // screen.
        if (geoResult == null) {
            geoResult = new GeoResult();
        }
        geoResult.setLongitude(longitude);
        geoResult.setLatitude(latitude);
        geoResult.setCityLine(city);
        geoResult.setStreetLine(street);
        geoResult.setPostalCode(zip);
        geoResult.setStateLine(state);
        GetWasteAddressZonesAPIController controller = GetWasteAddressZonesAPIController.getController(getContext());
        controller.postData(geoResult);


        final String temp_zip = zip;
        controller.setWebControllerCallback(new WebControllerCallback<ArrayList<WasteAddressZone>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<WasteAddressZone> data) {
                dismissProgressDialog();
                // The fields are read again at response time and trimmed; addWasteAddress turns
                // this bundle into an account.
                Bundle bundle = new Bundle();

                bundle.putString("street_address", Street_Edt.getText().toString().trim());
                bundle.putString("lat", "" + userLocationLat);
                bundle.putString("lng", "" + userLocationLong);
                bundle.putString("city", mCityEdt.getText().toString().trim());
                bundle.putString("state", mStateEdt.getText().toString().trim());
                bundle.putString("zip", temp_zip);
                bundle.putString("account_type", "WA");

                addWasteAddress(bundle, data);
            }

            @Override
            public void postFail(APIController controller, String error_msg) {
                dismissProgressDialog();
                showToast(error_msg);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });

        controller.startWebService();
    }

    /**
     * Call save trash day info api
     *
     * @param street
     * @param city
     * @param state
     * @param zip
     * @param latitude
     * @param longitude
     */
    private void getTrashDayInfo(final String street, final String city,
                                 final String state, final String zip, double latitude, double longitude) {
        // In edit mode, the account number identifies the saved address; without an account it is
        // null. The zip is sent as given, unlike getCalendarsInfo, which cuts it at a hyphen.
        String address_id = null;
        if (mAccount != null) {
            address_id = mAccount.getAccountNumber();
        }

        if (geoResult == null) {
            geoResult = new GeoResult();
        }
        geoResult.setLongitude(longitude);
        geoResult.setLatitude(latitude);
        geoResult.setCityLine(city);
        geoResult.setStreetLine(street);
        geoResult.setPostalCode(zip);
        geoResult.setStateLine(state);
        final SaveWasteAddressAPIController controller = SaveWasteAddressAPIController.getController(getContext());
        controller.postData(geoResult, address_id);


        controller.setWebControllerCallback(new WebControllerCallback<ArrayList<TrashInfo>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<TrashInfo> dataItems) {
                dismissProgressDialog();

                // The account returned by the server, read from the controller, decides the
                // address id and the update.
                createEventForTrashDay(dataItems, controller.getWasteAccount());
            }

            @Override
            public void postFail(APIController controller, String error_msg) {
                dismissProgressDialog();
                showToast(error_msg);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });

        controller.startWebService();
    }

    /**
     * to notify user to add event for trash day
     */
    private void createEventForTrashDay(ArrayList<TrashInfo> dataItems, Account account) {
        try {

            // The address id comes from the returned account, or otherwise from the first trash
            // item; the contact details come from the stored user. Add mode registers the address,
            // edit mode updates it, and other modes do nothing more.
            Bundle bundle = new Bundle();

            bundle.putString("street_address", Street_Edt.getText().toString().trim());
            bundle.putString("lat", "" + userLocationLat);
            bundle.putString("lng", "" + userLocationLong);
            bundle.putString("city", mCityEdt.getText().toString().trim());
            bundle.putString("state", mStateEdt.getText().toString().trim());
            bundle.putString("zip", mZipEdt.getText().toString().trim());
            bundle.putString("account_type", "WA");
            if (account != null) {
                bundle.putString("waste_address_id", account.getAccountNumber());

            } else if (dataItems != null && dataItems.size() > 0) {
                bundle.putString("waste_address_id", dataItems.get(0).getWasteAddressId());
            }


            UserInfo info = AppPreference.getInstance(getContext()).getUserData();

            if (info != null) {
                bundle.putString("email", info.getEmail());
                bundle.putString("phone", info.getPhoneNumber());
            }


            if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
                registerWasteAddress(bundle);
            } else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
                updateWasteAddress(bundle, account);
            }


        } catch (Exception exception) {
            Print.printMessage(exception);
        }
    }

    /**
     * update the edited account with the saved waste address
     *
     * @param bundle
     */
    private void updateWasteAddress(Bundle bundle, Account account) {
        // Copies the server's account values into mAccount, the account this page was given. The
        // toast and the page close happen in either case.
        if (mAccount != null && account != null) {
            mAccount.setAccountType(account.getAccountType());
            mAccount.setAccountIdentifier(account.getAccountIdentifier());
            mAccount.setAccountNumber(account.getAccountNumber());

            mAccount.setLongitude(account.getWasteLocationLng());
            mAccount.setLatitude(account.getWasteLocationLat());

            mAccount.setServiceAddress(account.getServiceAddress());
            mAccount.setServiceAddressCity(account.getServiceAddressCity());
            mAccount.setServiceAddressState(account.getServiceAddressState());
            mAccount.setServiceAddressZip(account.getServiceAddressZip());
            mAccount.setWasteNotificationInfo(account.getWasteNotificationInfo());

        }


        Functions.showToast(getContext(), getString(R.string.account_updated));
        getActivity().onBackPressed();

    }


    /**
     * perform next operation
     *
     * @param isAddtoBackStack
     */
    private void performNext(boolean isAddtoBackStack) {
        // Passes the pin, the categories and geoResult to the notes page. Constants.goto_Addnotes
        // is global, so while it stays true, a new location page skips straight to the notes page.
        Fragment fragment = new RaiAddNotes_Fr();
        Bundle args = new Bundle();
        args.putDouble("userlat", userLocationLat);
        args.putDouble("userlong", userLocationLong);
        args.putSerializable("RAI_CAT", raiCategory);
        args.putSerializable("RAI_SUB_CAT", raiSubcategories);
        args.putSerializable("geoResult", geoResult);
        fragment.setArguments(args);
        Constants.goto_Addnotes = true;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        if (isAddtoBackStack) {
            fragmentTransaction
                    .addToBackStack(fragmentManager.findFragmentById(
                            R.id.content_frame).getClass().getName().toString());
        }
        fragmentTransaction.commit();
    }

    private boolean isPreventDuplicateOn() {
        // Returns true when any subcategory has a preventDuplicateIssue value above 0, otherwise
        // when the category does, and false in all other cases; an exception also returns true.
        // For example, subcategories [0, 0] with category 1 give true.
        boolean z = true;
        try {
            boolean z1 = false;
            if (raiSubcategories != null) {
                for (int i = 0; i < raiSubcategories.size(); i++) {
                    if (raiSubcategories.get(i).getPreventDuplicateIssue() > 0) {
                        z1 = true;
                        break;
                    }
                }
            }
            if (!z1) {
                if (raiCategory != null && raiCategory.getPreventDuplicateIssue() > 0) {
                    return z;
                }
            }
            z = z1;
            return z;
        } catch (Exception e) {
            Print.printMessage(e);
            return true;
        }
    }

    /**
     * This is called from the camera-idle task on the UI thread. The progress dialog and Next
     * button are restored when the request returns.
     */
    public void getAddressLines(Double lat, Double lng) {
        try {
            // The progress dialog is shown and Next is disabled first. With null coordinates or
            // while offline, no request is made and both are restored at once.
            MainActivity.showProgressDialog();

            nextBT.setEnabled(false);
            if (lat == null || lng == null) {
            } else {
                if (Constants.isOnline(getActivity())) {


                    getMapRequest().geocode(lat, lng, new MapRequestCallback<GeoResult>() {
                        @Override
                        public void onResult(GeoResult result) {
                            try {
                                // Fills the form with the watcher detached, then loads nearby
                                // issues if checkNearIssueReportRequired asked for them.
                                geoResult = result;
                                Street_Edt.removeTextChangedListener(selfRef);
                                Street_Edt.setText(result.getStreetLine());
                                mCityEdt.setText(result.getCityLine());
                                mStateEdt.setText(result.getStateLine());
                                mZipEdt.setText(result.getPostalCode());
                                fetchNearestRAIReportsIfRequired();
                                Street_Edt.addTextChangedListener(selfRef);

                            } catch (Exception exception) {
                                Print.log(exception);
                            }
                            MainActivity.dismissProgressDialog();
                            nextBT.setEnabled(true);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            MainActivity.dismissProgressDialog();
                            nextBT.setEnabled(true);
                            if (errorMsg == null) {
                                Functions.showToast(getActivity(),
                                        getActivity().getString(R.string.not_determin_location));
                            } else
                                Functions.showToast(getActivity(), errorMsg);

                            // No address for the pin: the pin still places the report, with the
                            // address the person types.
                            geoResult = pinResult(lat, lng);
                            blankAddressField();

                        }
                    });
                    // v here is this fragment's root view, not a clicked view.
                    Functions.hideKeyboard(getActivity(), v);
                    return;
                }
            }

            MainActivity.dismissProgressDialog();
            nextBT.setEnabled(true);

        } catch (Exception e) {
            Print.printMessage(RaiLocation_Fr.TAG, "getAddressLines", e);
        }

    }

    /**
     * A location result for a point that no address was found for.
     */
    private static GeoResult pinResult(double lat, double lng) {
        // Only the coordinates are set; the address parts keep GeoResult's defaults.
        GeoResult result = new GeoResult();
        result.setLatitude(lat);
        result.setLongitude(lng);
        return result;
    }

    private void blankAddressField() {
        try {
            // The watcher is detached so clearing does not start a lookup; geoResult is left
            // unchanged.
            Street_Edt.removeTextChangedListener(selfRef);
            Street_Edt.setText("");
            mCityEdt.setText("");

            mStateEdt.setText("");

            mZipEdt.setText("");


            Street_Edt.addTextChangedListener(selfRef);
        } catch (Exception exe) {
            Print.log(exe);
        }
    }

    private void loadLayer(InputStream stream) {
        // The old layer reference is dropped before parsing. If parsing throws, kmlLayer stays
        // null and GetKml reports onFail.
        if (kmlLayer != null) {
            kmlLayer = null;
        }

        try {
            kmlLayer = new KmlLayer(googleMap, stream, MainActivity.instance);

        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());

        }
    }

    private void kmlAddToMapAndZoom(boolean moveCamera) {
        try {
            // Throws when no layer exists; the exception is logged.
            kmlLayer.addLayerToMap();
            updateZoneButtonVisiblity();
            if (moveCamera) {
                moveCameraToKml(kmlLayer);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void updateZoneButtonVisiblity() {
        // Shown only under the city-boundary rule and while online.
        if (rl_zone_location != null) {
            if (isLocationINCity) {
                if (Constants.isOnline(getContext())) {
                    rl_zone_location.setVisibility(View.VISIBLE);
                } else {
                    rl_zone_location.setVisibility(View.GONE);
                }
            } else {
                rl_zone_location.setVisibility(View.GONE);
            }

        }
    }

    private void moveCameraToKml(KmlLayer kmlLayer2) {
        try {
            // Builds bounds from the layer's geometry. When no points are counted, bounds keeps
            // its earlier value. Afterwards, if there is no pin yet, the device position is tried.
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            int count = Functions.accessContainers(kmlLayer2.getContainers(), b);
            if (count > 0)
                bounds = b.build();
            MapZoomToCenter();

            if (userLocationLat == 0 && userLocationLong == 0) {
                setUserLocationitNeeded(checkUserLocation());
            } else
                setUserLocationitNeeded(true);

        } catch (Exception e) {
            Print.logMint("RaiLocation_Fr.java -> moveCameraToKml()", e);
        }
    }

    private boolean checkLocationIsUnderRect(double lat, double lng) {
        boolean isUnderArea = false;
        // Returns false while no layer is loaded.
        if (kmlLayer != null) {

            LatLng myLocation = new LatLng(lat, lng);

            isUnderArea = Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), myLocation);
        }
        return isUnderArea;
    }

    private void checkForKMLDownload(KmlCallback kmlCallback) {
        // Constants.rai_kml_url is preferred over the city's KML link, and any running download is
        // cancelled first. The cache name joins Utils.city_UDID, Constants.ITEM_MENU_ID and the
        // last path segment of rai_kml_url with underscores.
        if (!Constants.rai_kml_url.equalsIgnoreCase("")) {
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            int leng = Constants.rai_kml_url.lastIndexOf("/");
            String file_name = Constants.rai_kml_url.substring(leng + 1);
            String file_link = Constants.rai_kml_url;
            String fName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + file_name;
            getKml = new GetKml(fName, file_link, kmlCallback);
            getKml.execute();


        } else if (!MainActivity.cityInfo.get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
            isKMLAvail = true;
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            // In this branch rai_kml_url is empty, so lastIndexOf gives -1, file_name is empty,
            // and the cache name ends with the underscore.
            int leng = Constants.rai_kml_url.lastIndexOf("/");
            String file_name = Constants.rai_kml_url.substring(leng + 1);
            String file_link = MainActivity.cityInfo.get(0)
                    .getCity_Map_Kml();
            String fName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + file_name;
            getKml = new GetKml(fName, file_link, kmlCallback);
            getKml.execute();
        } else {
            isKMLAvail = false;

            rl_zone_location.setVerticalGravity(4);
            // Without KML, a missing pin is filled from the device or the city.
            if (userLocationLat == 0 && userLocationLong == 0) {
                setUserLocationitNeeded(checkUserLocation());
            }
        }
    }


    /**
     * InnerClass
     * <p/>
     * GetKml
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {

        /**
         * Returns a stream on the cached KML file, downloading the file first when it is missing.
         * The parsed layer is then reported to callback on the UI thread.
         */
        private final KmlCallback callback;
        private String fileName;
        private String link;

        public GetKml(String fName, String file_link, KmlCallback kmlCallback) {
            fileName = fName;
            if (file_link.startsWith("http://")) {
                file_link = "https://" + file_link.substring(7);
            }
            link = file_link;
            callback = kmlCallback;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in onPostExecute, which AsyncTask does not call for a
            // cancelled task.
            MainActivity.showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... params) {
            System.out.println("Exception for KML link11=" + link + "file="
                    + fileName);

            // dirFile is set by getKmlDirectory; the folder is created here when missing.
            if (!dirFile.exists()) {
                System.out.println("Exception for KML link12=" + link);
                dirFile.mkdirs();
            }

            File exitingFile = new File(dirFile, fileName);
            // While getNewKmlFile returns 0, every cached file is deleted first, so the KML is
            // downloaded again. onPostExecute calls setNewKmlFile after a load.
            if (AppPreference.getInstance(getActivity()).getNewKmlFile() == 0) {
                try {


                    if (dirFile.isDirectory()) {
                        String[] children = dirFile.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dirFile, children[i]).delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (exitingFile.exists()) {
                try {
                    return new FileInputStream(exitingFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }

            try {
                URL url;
                url = new URL(link);
                InputStream in = url.openStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 16 × 1024 = 16384 bytes at a time into memory, then saves the whole file.
                final int BUFFER_SIZE = 16 * 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                while (true) {
                    int count = in.read(buffer, 0, BUFFER_SIZE);
                    if (count == -1) {
                        break;
                    }
                    out.write(buffer, 0, count);
                }
                out.flush();

                Functions.saveKml(dirFile, out.toByteArray(), fileName);
                // If the saved file exists, a new stream on that file is returned.
                if (exitingFile.exists()) {
                    try {
                        return new FileInputStream(exitingFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                return in;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure returns null, and onPostExecute then skips both callbacks.
            return null;
        }

        @Override
        protected void onPostExecute(InputStream in) {
            // A null stream adds no layer and calls neither callback.
            if (in != null && !isCancelled()) {
                loadLayer(in);

                if (kmlLayer != null) {
                    callback.onLayerCreated();

                } else {
                    callback.onFail();
                }
                AppPreference.getInstance(getActivity()).setNewKmlFile();
            }
            super.onPostExecute(in);
            MainActivity.dismissProgressDialog();
        }

    }


    private boolean checkUserLocation() {
        // Tries three sources in order: the map's my-location (needs permission and a map), then
        // the application's stored coordinates when location can be obtained, then the city
        // center. It returns true only for a non-zero device position; each false case leaves the
        // city center in the pin.
        if (isLocationPermissionEnable() && googleMap != null && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();
            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            }
            return true;

        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();

            if (userLocationLat == 0.0 && userLocationLong == 0.0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            }
            return true;
        } else {
            userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
            return false;
        }

    }

    private void setUserLocationitNeeded(boolean correctLocationNeeded) {
        try {
            // On false, the pin is cleared again, replacing the city center that checkUserLocation
            // may have set, and the camera centers on the city.
            if (correctLocationNeeded) {
                setLocationDependOnZone(true);
            } else {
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

    private void setLocationDependOnZone(boolean setLocation) {
        // With KML, a pin inside the zone or any non-zero pin gets the camera moved to it when
        // setLocation is true. Without KML, any non-zero pin does, whatever its distance. In the
        // remaining cases, only the street field is emptied.
        if (isKMLAvail) {
            if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                if (setLocation) {
                    setMarkerForZoom();
                }
            } else {
                if (userLocationLat != 0.0
                        && userLocationLong != 0.0) {
                    if (setLocation) {
                        setMarkerForZoom();
                    }
                } else {
                    Street_Edt.setText("");
                }
            }

        } else {
            Location exitingPoint1 = new Location("");
            exitingPoint1.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
            exitingPoint1.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

            Location exitingPoint2 = new Location("");
            exitingPoint2.setLatitude(userLocationLat);
            exitingPoint2.setLongitude(userLocationLong);
            double distance_mile = Functions.getDistanceMile(exitingPoint1, exitingPoint2);
            if (userLocationLat != 0.0
                    && userLocationLong != 0.0 && distance_mile <= cityRadious) {
                if (setLocation) {
                    setMarkerForZoom();
                }
            } else {
                if (userLocationLat != 0.0
                        && userLocationLong != 0.0) {
                    if (setLocation) {
                        setMarkerForZoom();
                    }
                } else {
                    Street_Edt.setText("");
                }
            }
        }
    }


    private void setMarkerForZoom() {
        // No ignoredCameraMove is set, so the settle after this move looks up the pin's address
        // and writes it into the form.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(userLocationLat, userLocationLong)).
                        zoom(16).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    private void MapZoomToCenter() {
        try {
            // Fits the KML bounds with 50 px padding when they exist, otherwise centers on the
            // city at zoom 16. newLatLngBounds throws if the map has not been laid out yet, and
            // the catch then centers on the city.
            if (isKMLAvail && bounds != null) {

                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()),
                                Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).
                                zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }


        } catch (Exception e) {
            Print.log(e);
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()),
                                Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).
                                zoom(16).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } catch (Exception e1) {
                Print.log(e1);
            }
        }
    }


    private void call_getSuggestionAddress(String s) {
        try {
            // Replaces the suggestions in place and refreshes the adapter; on error, the message
            // or a fallback text is shown. An exception thrown by the request call is dropped.
            getMapRequest().getAddressSuggestion(s, new MapRequestCallback<ArrayList<GeoResult>>() {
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
                        if (errorMsg != null)
                            Functions.showToast(getActivity(), errorMsg);
                        else
                            Functions.showToast(getActivity(), getString(R.string.not_determin_location));
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });


        } catch (Exception e) {

        }
    }


    public interface KmlCallback {
        /**
         * onLayerCreated runs when GetKml has parsed a layer, and onFail when parsing produced
         * none.
         */
        public void onLayerCreated();

        public void onFail();
    }

    public interface onAttachedToWindowListener {
        public void onAttachedToWindow();
    }

    private void fetchNearestRAIReportsIfRequired() {

        // Needs both the distance rule and the global duplicate-issue switch to be on.
        if (isCallNearestIssuesTypeSearch && (Constants.ENABLE_DUPLICATE_ISSUE)) {
            fetchNearesRAIReports();
        }
        else
        {
            Print.printMessage("NearISSUE","Near issue OFF");
        }
    }

    /**
     * This  is being used to show  the Nearest
     * Reported Issue for submission
     */
    private void fetchNearesRAIReports() {
        try {
            // Cancels the request still running, so only the latest answer replaces the list.
            if (mGetSearchNearstIssueAPIController != null) {
                mGetSearchNearstIssueAPIController.cancelWebService();
            }
            if (Constants.isOnline(getActivity())) {
                mGetSearchNearstIssueAPIController = GetSearchNearestIssueAPIController.getSearchNearestIssueAPIController(getActivity());
                mGetSearchNearstIssueAPIController.postData(
                        Constants.ISSUE_CAT_ID,
                        Constants.ITEM_MENU_ID
                );

                mGetSearchNearstIssueAPIController.startWebService(new WebControllerCallback<ArrayList<NearestIssue>>() {
                    @Override
                    public void pre() {
                        Print.printMessage("NearISSUE","Pre api call");
                    }

                    @Override
                    public void postSuccess(final ArrayList<NearestIssue> data) {

                        Print.printMessage("NearISSUE","post success"+data.size());
                        // The list is replaced, the cluster setup runs again, and a missing
                        // boundary is loaded without moving the camera.
                        nearestDataList = data;
                        setupCluster();
                        if (kmlLayer == null) {
                            checkForKMLDownload(new KmlCallback() {
                                @Override
                                public void onLayerCreated() {

                                    kmlAddToMapAndZoom(false);
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String error_msg) {
                        Print.printMessage("NearISSUE","post fail");
                    }

                    @Override
                    public void onNetworkError() {
                        Print.printMessage("NearISSUE","network error");
                    }

                    @Override
                    public void onTokenExp() {
                    }
                });

            }
        } catch (Exception exe) {
            Print.log(exe);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        removeMyLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns off the my-location layer, sets the global clustering flag back to true, and
        // restores the toolbar that add mode changed.
        removeMyLocation();
        Constants.shouldCluster_zoom = true;
        resetHeader();
    }

    /**
     * Reset Header
     */
    private void resetHeader() {
        try {
            if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    private void removeMyLocation() {
        try {
            // Without a map, the exception is dropped.
            googleMap.setMyLocationEnabled(false);
        } catch (Exception ex) {

        }
    }

    public Callback<Bundle> getCallback() {
        return callback;
    }

    public void setCallback(Callback<Bundle> callback) {
        // Must be set before a delete succeeds, since deleteUserAccount replies through it.
        this.callback = callback;
    }

    private void openNotificationPreferencesPage(Account account, boolean isEdit) {
        try {
            NotificationPreferencesFragment notificationPreferencesFragment = new NotificationPreferencesFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);

            // A flowEndFragment argument is passed on and takes precedence over the edit action.
            Bundle args = getArguments();
            if (args != null && args.containsKey("flowEndFragment")) {
                bundle.putString("flowEndFragment", args.getString("flowEndFragment"));

            } else if (isEdit) {
                bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }


            notificationPreferencesFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getActivity().
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, notificationPreferencesFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception exe) {
            Print.printMessage(exe);
        }
    }


    /**
     * Open waste calendar
     */
    private void openWasteCalendarPage(Account account) {
        try {
            WasteCalendarFragment subscribePopUp = new WasteCalendarFragment();
            Bundle bundle = new Bundle();
            // The account is passed as new_account, together with this page's flowEndFragment
            // argument, which is null when absent.
            bundle.putSerializable("new_account", account);
            bundle.putString("flowEndFragment", getArguments().getString("flowEndFragment"));
            subscribePopUp.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getActivity().
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, subscribePopUp, WasteCalendarFragment.class.getName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception exe) {
            Print.printMessage(exe);
        }
    }

    /**
     * addWasteAddress
     *
     * @param bundle  bundle
     * @param zoneIds zoneIds   pass it to the waste collection fragment.
     */
    private void addWasteAddress(Bundle bundle, ArrayList<WasteAddressZone> zoneIds) {
        try {

            // In edit mode the given account object itself is updated; otherwise a new one is
            // created. The coordinates come back from strings built as "" + double, so 41.5
            // round-trips through "41.5".
            Account account = new Account();

            if (mAccount != null) {
                account = mAccount;
            }

            account.setAccountType(bundle.getString("account_type"));
            account.setServiceAddress(bundle.getString("street_address"));
            account.setServiceAddressCity(bundle.getString("city"));
            account.setServiceAddressState(bundle.getString("state"));
            account.setServiceAddressZip(bundle.getString("zip"));
            account.setLatitude(Double.parseDouble(bundle.getString("lat")));
            account.setLongitude(Double.parseDouble(bundle.getString("lng")));
            account.setZones(zoneIds);


            openWasteCalendarPage(account);


        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * registerWasteAddress
     *
     * @param bundle bundle
     */
    private void registerWasteAddress(Bundle bundle) {
        try {

            Account account = new Account();

            if (mAccount != null) {
                account = mAccount;
            }

            // The server's waste address id becomes both the account number and the identifier,
            // and "WA" is removed from the linking options before the calendar opens.
            account.setAccountType(bundle.getString("account_type"));
            account.setServiceAddress(bundle.getString("street_address"));
            account.setServiceAddressCity(bundle.getString("city"));
            account.setServiceAddressState(bundle.getString("state"));
            account.setServiceAddressZip(bundle.getString("zip"));
            account.setAccountNumber(bundle.getString("waste_address_id"));
            account.setAccountIdentifier(bundle.getString("waste_address_id"));

            updateAccountLinkingOptions();

            openWasteCalendarPage(account);


        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Update Account Option
     */
    private void updateAccountLinkingOptions() {
        Set<String> accountOptions = AppPreference.getInstance(getContext()).getMultipleAccountLinkingOptions();
        // Removes "WA" from the set that AppPreference returns.
        if (!accountOptions.isEmpty() && accountOptions.contains("WA")) {
            accountOptions.remove("WA");
        }
    }

    /**
     * WebControllerCallback
     *
     * @param dataValue datavalue
     * @return WebControllerCallback
     */
    private WebControllerCallback getSubmitAccountAPIControllerCallback(final Bundle dataValue) {
        // On success, replies with dataValue and closes the page. Token expiry shows the
        // no-internet message, the same as a network error.
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(String data) {
                accountAddedSuccessfully(dataValue);
                dismissProgressDialog();
            }

            @Override
            public void postFail(APIController controller, String error_msg) {
                dismissProgressDialog();
                Functions.showToast(getActivity(), error_msg);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        };
    }

    /**
     * Account added successfully
     *
     * @param dataValue dataValue
     */
    private void accountAddedSuccessfully(Bundle dataValue) {
        try {

            // The reply is optional here; the page closes first and then the success toast is
            // shown.
            if (callback != null) {
                callback.reply(dataValue);
            }
            getActivity().onBackPressed();
            Functions.showToast(getContext(), getString(R.string.succesfully_add_account));

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


}
