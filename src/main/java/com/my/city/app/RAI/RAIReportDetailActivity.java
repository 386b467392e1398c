/*
 * Shows one citizen report in a two-tab screen and lets the user add notes or photos to it.
 * onCreate resolves the issue id from one of three intent extras. It then loads the issue from the
 * server, from the local cache when offline, or from the stored raw JSON and unzipped media of a
 * report that has not been synced yet. Every load funnels into updateUIAfterValidIssueBeanObject,
 * which stores the shared issueBean field and re-renders the screen through setData and
 * updateReportUI. New notes and images go through call_submitApi. When there is no connection or
 * the request fails, they are saved through saveCommentOffline instead, and local broadcasts keyed
 * on the issue id trigger reloads.
 */
package com.my.city.app.RAI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.BottomMenuDialogFragment;
import com.my.city.app.RAI.adapter.IssueHistoryAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchRAIReportDetailAPIController;
import com.my.city.app.apicontroller.RAIReportCommentAPIController;
import com.my.city.app.apicontroller.ReadHistoryTimelineAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CarDetail;
import com.my.city.app.beans.CommendInfo;
import com.my.city.app.beans.CrimeInfo;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.IssueStatus;
import com.my.city.app.beans.IssueStatusView;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.beans.Report;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.UnZipFiles;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.WorkaroundMapFragment;
import com.my.city.app.utils.ZIPCreatorTask;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, alert, status-change and local-broadcast listener. The broadcast actions
 * it receives are fixed at the end of onCreate from ISSUE_ID and actionSyncID, so changing those
 * ids later does not change what is registered.
 */
public class RAIReportDetailActivity extends BaseActivity implements View.OnClickListener,
        AlertDialogManager.AlertListener, IssueStatusView.StatusChangeListener,
        LocalBroadCastAttachListener.OnBroadCastListener {
    /**
     * Created in onCreate and used by genReport to inflate one key/value row per report detail
     * entry.
     */
    private LayoutInflater inflater;
    private CustomTextView tv_reportHeader, detailsTABText, activityTABText;
    private CustomTextView tv_status, tv_address, tv_description;
    private View activityTAB, detailsTAB, activityTABLayout, detailTABLayout, no_record, descriptionDivider;
    private LinearLayout ll_SrollContainer, reportDetail_Container, reportCotainerLayout;
    private RecyclerView historyActivityData;
    private HorizontalScrollView horizontalScroll;
    private EditText commentTextView;
    private View addNoteLoader, botoomBar;
    private ImageButton ib_bottom_indicator;
    private View dashActivity, dashDetail;
    private CustomTextView tv_lbl_address, tv_lbl_offline_rai, tv_descriptionLBL;
    private HorizontalScrollView mStatusList;
    private LinearLayout mStatusContainer;
    private ArrayList<IssueStatus> mIssueStatuses;
    private ArrayList<IssueStatusView> mStatusViews;
    private RecyclerView mStatusListView, mAssignWorkerList, mAssignSupportWorkerList;
    private IssueHistoryAdapter mHistoryAdapter;
    private CustomTextView tv_subtype;
    private CustomTextView tv_date;
    private GoogleMap googleMap;
    private WorkaroundMapFragment mMapFragment;
    private LinearLayout ll_Container, ll_mainContainer;
    /**
     * mTitle starts as "#" plus the id in onCreate and is replaced by the display work-order text
     * once a detail bean arrives. cacheDirPath is the app cache directory, which
     * saveRAIHistoryNote uses as the base for offline note media.
     */
    private String mTitle = "", cacheDirPath;
    private NestedScrollView scrollView;
    /**
     * MediaStore row that the camera writes into. It is saved in onSaveInstanceState and restored
     * in onCreate, so the TAKE_PHOTO result can still be resolved if the activity is recreated
     * while the camera app is in front.
     */
    private Uri mCapturedImageURI;
    /**
     * Archive of the images for the current upload, built by postImage. It is reset to null for
     * text-only notes, handed to postZipFile, and deleted after a server reply.
     */
    private File zipFile;
    private ZIPCreatorTask zipCreator;
    /**
     * Images picked for the current upload. The list is recreated or cleared at the start of each
     * onActivityResult, so only the latest pick is ever zipped.
     */
    private ArrayList<MediaObject> mediaObjectsComment;
    /**
     * Notes for this report that were saved offline and not yet posted. They are prepended to the
     * history of every bean loaded afterwards.
     */
    private ArrayList<HistoryObject> pendingHistoryObject;
    /**
     * The currently displayed issue, shared by all rendering methods. It is replaced by detail
     * loads, note-submit responses and the comment broadcast.
     */
    private IssueBean issueBean;
    private Report mReport;
    private View tabToolbarHeader, appBarLayout;
    private View mainContentContainer, mAssignWorker, mAssignSupportWorker;
    private View mapLayout, imageGallery;
    private ImageView backBt;
    private CustomTextView actionbar_tv_title;
    private RelativeLayout topbar_rl_bg;
    /**
     * 0 means the Details tab and 1 means the Activity tab. updateTabLayout ignores any other
     * value.
     */
    private int currentTABPosition = 0;
    private TextView badge;
    /**
     * Index of the status entry whose name matches the report status, set while building the
     * status row.
     */
    private int statusPos = 0;
    /**
     * Server id of the issue. It starts empty and may be replaced by the id carried in an
     * ACTION_RAI broadcast once an offline report syncs.
     */
    private String ISSUE_ID = "";
    /**
     * Offline timestamp written by createPostKeyValueJson and reused when the same note is saved
     * offline, so both copies carry the same value.
     */
    private long timeStamp = 0;
    /**
     * False only for a report passed in the "data" extra that was stored locally and never synced.
     * That case reads from the zip cache instead of the API and skips the read-marking call.
     */
    private boolean isSync = true;
    /**
     * Kept so the map fragment can receive the same saved state when configGoogleMap runs after
     * the data arrives.
     */
    private Bundle savedInstanceState;
    private PushNotification pushData;
    /**
     * Suffix for the ACTION_RAI broadcast actions. It is the local sync id for unsynced reports
     * and ISSUE_ID otherwise, and stays empty when the screen was opened from a push or the
     * "near_rai" extra.
     */
    private String actionSyncID;
    private ProgressDialog mDialog;
    private FetchRAIReportDetailAPIController mFetchRAIReportDetailAPIController;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        savedInstanceState = b;
        // Restores the camera output URI saved by onSaveInstanceState before any activity result
        // is delivered.
        if (b != null)
            mCapturedImageURI = b.getParcelable("mCapturedImageURI");
        // The window feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rai_report_detail);
        inflater = LayoutInflater.from(this);
        // Screen metrics go into static Constants fields that addImageToLayout and the dynamic
        // layouts use to turn dp into pixels.
        initConstant();
        initUI();
        if (getIntent().hasExtra("data")) {
            mReport = (Report) getIntent().getSerializableExtra("data");
            mTitle = "#" + mReport.getReport_id();
            ISSUE_ID = mReport.getReport_id();
        } else if (getIntent().hasExtra("extra_push_data")) {
            pushData = (PushNotification) getIntent().getSerializableExtra(
                    "extra_push_data");
            ISSUE_ID = pushData.getIssueID();
            mTitle = "#" + pushData.getIssueID();
            // Opening from a notification jumps straight to the Activity tab. The click handler
            // also marks the timeline as read, and the explicit call below sends a second read
            // request.
            activityTAB.performClick();
            markNotificationAsRead();
        } else if (getIntent().hasExtra("near_rai")) {
            ISSUE_ID = getIntent().getStringExtra("near_rai");
            mTitle = "#" + ISSUE_ID;
        } else {
            finish();
        }
        initAppHeader();
        updateUI();
        // For a Report extra, unsynced reports listen on their local sync id and synced ones on
        // the server id. The other entry paths leave actionSyncID empty and isSync true.
        actionSyncID = "";
        if (mReport != null) {
            pendingHistoryObject = fetchPendingRequest(mReport.getReport_id());
            isSync = mReport.getIsSync();
            if (!isSync) {
                actionSyncID = mReport.getSyncId();
            } else {
                actionSyncID = ISSUE_ID;
            }
        }
        // Synced or id-only reports go through the API and cache path. Unsynced ones are rebuilt
        // from the raw JSON stored with the Report.
        if (isSync) {
            getIssueDetail(ISSUE_ID, b);
        } else {
            getIssueDetailFromNonSyncRAI(mReport);
        }
        // The observer ties the broadcast receiver to this activity's lifecycle. MY_REPORT_
        // triggers a full reload, ACTION_RAI_ carries the server id after sync, and
        // ACTION_RAI_COMMENT_ carries an updated bean.
        getLifecycle().addObserver(new LocalBroadCastAttachListener(this, this,
                "MY_REPORT_" + ISSUE_ID, "ACTION_RAI_" + actionSyncID, "ACTION_RAI_COMMENT_" + actionSyncID));
        cacheDirPath = getCacheDir().getAbsolutePath();
        ((UILApplication) getApplication()).postPendingRequest(getApplicationContext(), false);
    }

    /**
     * Rebuilds a report that exists only locally. Its zip archive is unpacked into the cache
     * directory while the bean is built at once from the saved raw JSON, media names, sync id and
     * zip path. The gallery may therefore be drawn before the files exist, so the success callback
     * rebuilds it 5000 ms later on the main thread.
     */
    private void getIssueDetailFromNonSyncRAI(Report report) {
        try {
            SyncDBHelper.unZipIntoCacheDir(getApplicationContext(),
                    report.getZipFilePath(), new UnZipFiles.Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addMediaObjects();
                                        } catch (Exception ex) {
                                        }
                                    }
                                }, 5000);

                            } catch (Exception ex) {
                                Print.log(ex);
                            }
                        }
                    });
            JSONObject rawJSON = new JSONObject(report.getRawText());
            // The bean factory needs the media names and zip path so the image list can point at
            // the unzipped cache files.
            IssueBean bean = IssueBean.createIssueBeanFromRAICacheReport(getApplicationContext(), rawJSON, report.getMediaName(), report.getSyncId(), report.getZipFilePath());
            updateUIAfterValidIssueBeanObject(bean);

        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Reads this report's offline notes from the sync database, resolving their media under the
     * cache directory.
     */
    private ArrayList<HistoryObject> fetchPendingRequest(String reportId) {
        File cacheDir = getCacheDir();
        return SyncDBHelper.getInstance(getApplicationContext()).getPendingHistoryNote(this, reportId, cacheDir.getAbsolutePath());
    }

    /**
     * Tints the tab header with the app-wide top-bar colour.
     */
    private void updateUI() {
        tabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Fills the shared display constants once per process. A non-zero width or height means
     * another screen already did it. For example, a device with density 2.0 and widthPixels 1080
     * stores exactly those values.
     */
    private void initConstant() {
        if (Constants.width != 0 || Constants.height != 0) {
            // all parameters are already loaded, so not load these values again.
            return;
        }
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        Constants.density = displaymetrics.density;
        Constants.width = displaymetrics.widthPixels;
        Constants.height = displaymetrics.heightPixels;
    }


    /**
     * Binds every view and click listener and sets up vertical or horizontal layout managers for
     * the list views. The map section stays hidden until setupMap finds usable coordinates. It
     * ends by applying tab 0 so the Details tab is shown first.
     */
    private void initUI() {
        tabToolbarHeader = findViewById(R.id.tabToolbarHeader);
        botoomBar = findViewById(R.id.botoomBar);
        addNoteLoader = findViewById(R.id.addNoteLoader);
        badge = (TextView) findViewById(R.id.badge);
        mainContentContainer = findViewById(R.id.mainContentContainer);
        scrollView = findViewById(R.id.reportDetail_scrollView);
        detailTABLayout = findViewById(R.id.detailTABLayout);
        tv_reportHeader = (CustomTextView) findViewById(R.id.tv_reportHeader);
        tv_status = findViewById(R.id.tv_status);
        tv_lbl_offline_rai = findViewById(R.id.tv_lbl_offline_rai);
        tv_address = findViewById(R.id.tv_address);
        tv_description = findViewById(R.id.tv_lbl_description_report_value);
        tv_descriptionLBL = findViewById(R.id.tv_lbl_description_report);
        tv_lbl_address = findViewById(R.id.tv_lbl_address);
        horizontalScroll = findViewById(R.id.horizontalScroll);
        ll_SrollContainer = (LinearLayout) findViewById(R.id.ll_SrollContainer);
        commentTextView = (EditText) findViewById(R.id.commentTextView);
        imageGallery = findViewById(R.id.imageGallery);
        ll_Container = (LinearLayout) findViewById(R.id.ll_Container);
        tv_subtype = findViewById(R.id.tv_subtype);
        tv_date = findViewById(R.id.tv_date);
        findViewById(R.id.addImage).setOnClickListener(this);
        tv_lbl_address.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        ib_bottom_indicator = (ImageButton) findViewById(R.id.ib_bottom_indicator);
        ll_mainContainer = (LinearLayout) findViewById(R.id.ll_mainContainer);
        reportDetail_Container = (LinearLayout) findViewById(R.id.ll_reportContainer);
        reportCotainerLayout = (LinearLayout) findViewById(R.id.reportCotainerLayout);
        mapLayout = findViewById(R.id.mapLayout);
        mapLayout.setVisibility(View.GONE);
        activityTAB = findViewById(R.id.activityTAB);
        activityTABText = (CustomTextView) findViewById(R.id.activityTABText);
        detailsTAB = findViewById(R.id.detailsTAB);
        detailsTABText = (CustomTextView) findViewById(R.id.detailsTABText);
        mStatusList = (HorizontalScrollView) findViewById(R.id.statusList);
        mStatusListView = (RecyclerView) findViewById(R.id.statusListView);
        LinearLayoutManager mStatusLayoutManager = new LinearLayoutManager(this);
        mStatusLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStatusListView.setLayoutManager(mStatusLayoutManager);
        mStatusContainer = (LinearLayout) findViewById(R.id.statusContainer);
        mAssignWorker = findViewById(R.id.assignWorker);
        mAssignSupportWorker = findViewById(R.id.assignSupportWorker);

        //Assign worker list
        mAssignWorkerList = findViewById(R.id.assignWorkerList);
        mAssignSupportWorkerList = findViewById(R.id.assignSupportWorkerList);

        mAssignWorker.setOnClickListener(this);
        mAssignSupportWorker.setOnClickListener(this);
        activityTAB.setOnClickListener(this);
        activityTABText.setOnClickListener(this);
        detailsTAB.setOnClickListener(this);
        detailsTABText.setOnClickListener(this);
        activityTABLayout = findViewById(R.id.activityTABLayout);
        historyActivityData = findViewById(R.id.historyActivityData);
        no_record = findViewById(R.id.no_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyActivityData.setLayoutManager(layoutManager);
        descriptionDivider = findViewById(R.id.descriptionDivider);
        LinearLayoutManager mAssignWorkerLayoutManager = new LinearLayoutManager(this);
        mAssignWorkerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAssignWorkerList.setLayoutManager(mAssignWorkerLayoutManager);
        LinearLayoutManager mAssignSupportWorkerLayoutManager = new LinearLayoutManager(this);
        mAssignSupportWorkerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAssignSupportWorkerList.setLayoutManager(mAssignSupportWorkerLayoutManager);
        findViewById(R.id.reassignIssueLayout2).setOnClickListener(this);
        findViewById(R.id.timeAndCostLayout2).setOnClickListener(this);
        findViewById(R.id.rportInfoLayout2).setOnClickListener(this);
        findViewById(R.id.setReminderLayout2).setOnClickListener(this);
        findViewById(R.id.addNote).setOnClickListener(this);
        findViewById(R.id.moveToCurrentLocation).setOnClickListener(this);
        dashActivity = findViewById(R.id.dashActivity);
        dashDetail = findViewById(R.id.dashDetail);
        updateTabLayout();
        ib_bottom_indicator.setOnClickListener(this);
    }

    /**
     * Colours the top bar with the theme constants, hides both bars in FULL_SCREEN navigation, and
     * shows only a tinted back button. Any missing view makes the catch stop the rest of the setup
     * without crashing.
     */
    private void initAppHeader() {
        try {
            actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            actionbar_tv_title.setTextColor(Constants.font_color);
            topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);
            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                topbar_rl_bg.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            backBt = (ImageView) findViewById(R.id.actionbar_left_back);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);
            FrameLayout ll_rightBt = (FrameLayout) findViewById(R.id.linear);
            ll_rightBt.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if ((view == backBt)) {
                // With Constants.showAlert set, leaving goes through a confirmation dialog whose
                // result returns in onAlertClick.
                if (Constants.showAlert) {
                    AlertDialogManager dialog = new AlertDialogManager(this,
                            false, getString(R.string.alert_title),
                            getString(R.string.alert_onWeb_msg),
                            getString(R.string.alert_close),
                            getString(R.string.alert_cancel), this);
                    dialog.show();
                } else {
                    finish();
                }
            } else if (view.getId() == R.id.activityTAB || view.getId() == R.id.activityTABText) {
                currentTABPosition = 1;
                updateTabLayout();
                markNotificationAsRead();
            } else if (view.getId() == R.id.detailsTAB || view.getId() == R.id.detailsTABText) {
                currentTABPosition = 0;
                updateTabLayout();
            } else if (view.getId() == R.id.addNote) {
                openAddNoteActivity();
            } else if (view.getId() == R.id.addImage) {
                openImageOptions();
            } else if (view.getId() == R.id.ib_bottom_indicator) {
                scrollToDown();
            } else if (view.getId() == R.id.moveToCurrentLocation) {
                // Re-centres on the report pin at the same zoom level 16 used by setupMap. A
                // non-numeric coordinate or a map that is not ready yet throws into the catch
                // below.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(issueBean
                                .getLatitude()), Double.valueOf(issueBean
                                .getLongitude()))).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Tells the server that this issue's timeline has been read. The request is sent only when
     * online and the report is synced, and a successful reply hides the unread badge.
     */
    private void markNotificationAsRead() {
        try {
            ReadHistoryTimelineAPIController controller = ReadHistoryTimelineAPIController.getController(this);
            controller.addPart("issue_id", ISSUE_ID);
            controller.addPart("city_id", Utils.city_UDID);
            controller.addPart("device_id", Constants.android_DeviceId);
            controller.addPart("api_version", "6.0");

            // The web-login session key takes precedence over the app session key, and no key is
            // sent unless the user is logged in.
            if (AppPreference.getInstance(this).isHasWebLoginSession() && AppPreference.getInstance
                    (this).isUserLogin()) {
                controller.addPart("sessionkey", AppPreference.getInstance(this)
                        .getWebLoginSession());
            } else if (AppPreference.getInstance(this).hasSessionData() && AppPreference.getInstance
                    (this).isUserLogin()) {
                controller.addPart("sessionkey", AppPreference.getInstance(this)
                        .getSessionId());
            }
            controller.setWebControllerCallback(readHistoryTimelineAPIControllerCallback());
            if (Constants.isOnline(this)) {
                if (isSync) {
                    controller.postData().startWebService();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only success matters here. Failure, network error and token expiry leave the badge as it is.
     */
    private WebControllerCallback<String> readHistoryTimelineAPIControllerCallback() {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseReadHistoryTimelineAPIControllerResponse(response);
            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        };
    }

    /**
     * Any body that parses as a JSON object hides the badge. The response code is read but not
     * checked. An empty or malformed body leaves the badge visible.
     */
    private void parseReadHistoryTimelineAPIControllerResponse(String response) {
        if (response != null && response.length() > 0) {
            try {
                JSONObject jResponse = new JSONObject(response);
                jResponse.optString("response_code", "");
                jResponse.optString("response_message", "");
                jResponse.optJSONObject("response_data");
                badge.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered by the floating down indicator. It scrolls the whole detail page to its end.
     */
    private void scrollToDown() {
        try {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Sends a text-only note. zipFile is cleared first so an archive from an earlier image upload
     * is not posted along with it. An empty or all-space note only shows a prompt.
     */
    private void openAddNoteActivity() {
        closeKeyboard();
        zipFile = null;
        String comment = commentTextView.getText().toString().trim();
        if (comment.length() > 0) {
            call_submitApi(null, comment);
        } else {
            showToast(getString(R.string.enter_notes));
        }
    }

    @Override
    public void onAlertClick(int tag) {
        if (tag == -1) {
            finish();
        }
    }


    /**
     * The controller is created once and reused for every reload. postData prepares the request
     * before the asynchronous connectivity check. Online goes to the API with a progress dialog,
     * and offline falls back to the local cache and shows a no-internet toast.
     */
    public void getIssueDetail(String issueId, Bundle b) {
        try {
            if (mFetchRAIReportDetailAPIController == null) {
                mFetchRAIReportDetailAPIController = FetchRAIReportDetailAPIController.getController(this);
            }
            mFetchRAIReportDetailAPIController.postData(issueId);

            Constants.isOnline(this, new Callback<Boolean>() {
                @Override
                public void reply(Boolean online) {
                    try {
                        if (online != null && online) {
                            getIssueDetailAPICall(mFetchRAIReportDetailAPIController, true, issueId);
                        } else {
                            // get data from local
                            loadIssueDetailFromCacheIfAvailable(issueId);
                            showToast(getString(R.string.no_internet));
                            dismissProgressDialog();
                        }
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Looks the issue up in the sync database and renders it when found. A miss shows the
     * no-internet toast, so an offline load with no cache shows it twice.
     */
    private void loadIssueDetailFromCacheIfAvailable(String issueId) {
        try {
            SyncDBHelper.getInstance(this).getIssueDetail(this, issueId, new Callback<IssueBean>() {
                @Override
                public void reply(IssueBean bean) {
                    try {
                        if (bean != null) {
                            updateUIAfterValidIssueBeanObject(bean);
                        } else {
                            showToast(getString(R.string.no_internet));
                        }

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Runs the prepared detail request. Success renders the bean. A server failure only shows its
     * message. A network error or an expired token falls back to the cached copy so the screen is
     * not left empty.
     */
    private void getIssueDetailAPICall(FetchRAIReportDetailAPIController controller, final boolean showProgress, final String issueId) {
        controller.startWebService(new WebControllerCallback<IssueBean>() {
            @Override
            public void pre() {
                if (showProgress) {
                    showProgressDialog();
                }
            }

            @Override
            public void postSuccess(IssueBean result) {
                try {
                    dismissProgressDialog();
                    updateUIAfterValidIssueBeanObject(result);
                } catch (Exception ex) {
                    Print.log(ex);
                }
            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {
                try {
                    dismissProgressDialog();
                    Functions.showToast(getApplicationContext(), errorMsg);
                } catch (Exception ex) {
                    Print.log(ex);
                }
            }

            @Override
            public void onNetworkError() {
                try {
                    dismissProgressDialog();
                    loadIssueDetailFromCacheIfAvailable(issueId);
                } catch (Exception ex) {
                    Print.log(ex);
                }
            }

            @Override
            public void onTokenExp() {
                try {
                    loadIssueDetailFromCacheIfAvailable(issueId);
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }
            }
        });
    }

    /**
     * Rebuilds issueBean from the Report's raw JSON when one was passed in, otherwise keeps the
     * current bean, then renders it if any.
     */
    private void updateUIAfterNetworkFail() {
        try {
            if (mReport != null) {
                JSONObject rawJSON = new JSONObject(mReport.getRawText());
                issueBean = ResponseParser.parseIssues_Object(rawJSON);
            }
            if (issueBean != null) {
                updateUIAfterValidIssueBeanObject(issueBean);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Common render path for every loaded bean. Pending offline notes are put first, then all
     * history entries are sorted by timestamp and numbered. Views are filled only when
     * report_details is present, and a missing body leaves mainContentContainer hidden.
     */
    private void updateUIAfterValidIssueBeanObject(IssueBean result) {
        try {
            issueBean = result;
            if (pendingHistoryObject != null) {
                issueBean.getHistoryObjects().addAll(0, pendingHistoryObject);
            }
            assignSortOrder(issueBean.getHistoryObjects());
            if (issueBean != null && issueBean.getReport_details() != null) {
                mTitle = issueBean.getDisplayWo();
                mainContentContainer.setVisibility(View.VISIBLE);
                setData(savedInstanceState);
                updateReportUI();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Sorts with HistoryObject.sortByTimeStamp and writes each item's position as its sort order,
     * so three entries get 0, 1 and 2. An empty list is left unchanged.
     */
    private void assignSortOrder(ArrayList<HistoryObject> historyObjects) {
        Collections.sort(historyObjects, HistoryObject.sortByTimeStamp);
        int sortPos = 0;
        for (HistoryObject historyObject : historyObjects) {
            historyObject.setSortOrder(sortPos++);
        }
    }

    /**
     * Creates one indeterminate, non-cancelable dialog on first use and reuses it afterwards. The
     * loader layout is set after show(), so it replaces the dialog's default content each time it
     * opens.
     */
    private void showProgressDialog() {
        try {
            if (mDialog == null) {
                mDialog = new ProgressDialog(RAIReportDetailActivity.this, R.style.ProgressDialogTheme);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(false);
            }
            if (mDialog != null || !mDialog.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                        mDialog.setContentView(R.layout.loader_dialog);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog was ever created or it is not currently showing.
     */
    public void dismissProgressDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Swaps the label colours, the visible panel and the underline dash between the two tabs.
     * Going to Activity also hides the scroll-down indicator, and only the scroll listener from
     * setData shows it again.
     */
    private void updateTabLayout() {
        try {
            if (currentTABPosition == 0) {
                detailsTABText.setTextColor(getResources().getColor(R.color.white));
                activityTABText.setTextColor(getResources().getColor(R.color.tab_text_unselected));
                detailTABLayout.setVisibility(View.VISIBLE);
                activityTABLayout.setVisibility(View.GONE);
                dashActivity.setVisibility(View.INVISIBLE);
                dashDetail.setVisibility(View.VISIBLE);
            } else if (currentTABPosition == 1) {
                detailsTABText.setTextColor(getResources().getColor(R.color.tab_text_unselected));
                activityTABText.setTextColor(getResources().getColor(R.color.white));
                activityTABLayout.setVisibility(View.VISIBLE);
                detailTABLayout.setVisibility(View.GONE);
                ib_bottom_indicator.setVisibility(View.GONE);
                dashActivity.setVisibility(View.VISIBLE);
                dashDetail.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Re-renders the sections in a fixed order: detail rows and history, status row, title, note
     * bar. An exception in one step skips every later step.
     */
    private void updateReportUI() {
        try {
            genReport();
            createStatusUI();
            updateHeader();
            updateAddNoteUI();
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * The note bar appears only when the issue allows citizen notes and the device is online at
     * render time. It is not re-evaluated when connectivity changes.
     */
    private void updateAddNoteUI() {
        if (issueBean.isCitizenAllowToSendNote() && Constants.isOnline(this)) {
            botoomBar.setVisibility(View.VISIBLE);
        } else {
            botoomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes "#" to mTitle, which by now holds the display work-order text, and gives screen
     * readers a spoken form of it.
     */
    private void updateHeader() {
        if (actionbar_tv_title != null) {
            actionbar_tv_title.setText("#" + mTitle);
            actionbar_tv_title.setContentDescription("Report id " + mTitle);
        }
    }

    /**
     * Fills the Details tab from issueBean. An exception here stops the remaining steps, including
     * the map and media, because only the caller catches it.
     */
    private void setData(Bundle savedInstanceState) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView != null) {
                    // Distance from the viewport's bottom edge to the end of the content. For
                    // example, a child bottom of 2000, a height of 1000 and scrollY 950 gives 50,
                    // which is within the 90 px threshold, so the indicator hides.
                    int bottomDetector = scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                    if (bottomDetector <= 90) {
                        ib_bottom_indicator.setVisibility(View.GONE);
                    } else {
                        ib_bottom_indicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Both branches keep the address hidden. setupMap shows it again only for a list-opened
        // report without coordinates.
        if (issueBean.getReport_address().trim().length() > 0) {
            tv_address.setText(issueBean.getReport_address()
                    .trim());
            tv_lbl_address.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        } else {
            tv_lbl_address.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        }

        if (issueBean.getDescription().trim().length() > 0) {
            tv_description.setText(issueBean.getDescription().trim());
        } else {
            tv_descriptionLBL.setVisibility(View.GONE);
            tv_description.setVisibility(View.GONE);
        }

        // Shows the unread update count on the Activity tab. The badge hides at zero and again
        // after markNotificationAsRead succeeds.
        if (issueBean.getNewUpdateCount() > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(issueBean.getNewUpdateCount() + "");
        } else {
            badge.setVisibility(View.GONE);
        }
        String status = issueBean.getReport_status();
        // Capitalises the first letter, so "open" becomes "Open". An empty status throws at
        // charAt(0) and aborts the rest of setData.
        status = String.valueOf(status.charAt(0)).toUpperCase()
                + status.substring(1, status.length());
        tv_status.setText(status);
        tv_status.setContentDescription("Report status " + status);
        // A "pending" status marks a report that was stored offline, so the offline label is
        // shown. The label is never hidden again in this method.
        if (status.equalsIgnoreCase("pending")) {
            tv_lbl_offline_rai.setVisibility(View.VISIBLE);
        }
        // The status colour arrives as "r,g,b", for example "12,200,45". It tints both the text
        // and a rounded background. Anything other than exactly three parts leaves the default
        // colours, and a non-integer part is caught.
        if (!issueBean.getReport_statusColor()
                .equalsIgnoreCase("")) {
            String colors[] = issueBean.getReport_statusColor().split(",");
            if (colors.length == 3) {
                try {
                    int red = Integer.parseInt(colors[0]);
                    int green = Integer.parseInt(colors[1]);
                    int blue = Integer.parseInt(colors[2]);
                    tv_status.setTextColor(Color.rgb(red, green, blue));
                    GradientDrawable shape = (GradientDrawable) this
                            .getResources().getDrawable(
                                    R.drawable.rounded_trans_green_shape);
                    shape.setColorFilter(Color.rgb(red, green, blue),
                            PorterDuff.Mode.SRC_ATOP);
                    tv_status.setBackgroundDrawable(shape);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        tv_subtype.setText(issueBean.getSubtype());
        tv_subtype.setContentDescription("Report subtype " + issueBean.getSubtype());
        if (tv_subtype.getText().toString().trim().length() == 0) {
            tv_subtype.setVisibility(View.GONE);
        } else {
            tv_subtype.setVisibility(View.VISIBLE);
        }

        // added_on holds epoch milliseconds as text. It is shown as month/day/year in the device
        // time zone.
        tv_date.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(Long.valueOf(issueBean.getAdded_on()))));
        // Initialises the Maps SDK before the fragment is configured so descriptor factories such
        // as the pin icon are usable.
        MapsInitializer.initialize(this);
        configGoogleMap();
        addMediaObjects();
        checkReportType();
    }

    /**
     * Rebuilds the thumbnail strip from issue_image, clearing old thumbnails first so a repeated
     * call does not duplicate them. Both the strip and its section hide when there are no images.
     */
    private void addMediaObjects() {
        try {
            if (issueBean.getIssue_image() != null && issueBean.getIssue_image().size() > 0) {
                horizontalScroll.setVisibility(View.VISIBLE);
                imageGallery.setVisibility(View.VISIBLE);
                ll_SrollContainer.removeAllViews();
                for (int i = 0; i < issueBean.getIssue_image().size(); i++) {
                    addImageToLayout(issueBean.getIssue_image().get(i), i);
                }
            } else {
                horizontalScroll.setVisibility(View.GONE);
                imageGallery.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Sets up the embedded map fragment asynchronously. Touching the map stops the outer scroll
     * view from intercepting the gesture, so panning the map does not scroll the page.
     */
    private void configGoogleMap() {
        try {
            mMapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mMapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
            // The fragment receives the activity's saved state because it is configured here
            // rather than through the normal fragment lifecycle.
            mMapFragment.onCreate(savedInstanceState);
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    try {
                        // googleMap stays null until this callback fires, so the re-centre button
                        // depends on the map being ready first.
                        googleMap = map;
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        map.setMyLocationEnabled(true);
                        map.getUiSettings().setZoomControlsEnabled(false);
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        map.getUiSettings().setCompassEnabled(true);
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setZoomGesturesEnabled(true);
                        map.getUiSettings().setZoomGesturesEnabled(true);
                        setupMap();
                        // Provides the whole info window as the address balloon. Tapping it
                        // forwards to the address label's click listener.
                        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(final Marker marker) {
                                ContextThemeWrapper cw = new ContextThemeWrapper(getApplicationContext(), R.style.Transparent);
                                LayoutInflater li = (LayoutInflater) cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = li.inflate(R.layout.map_address_ballon, null);
                                TextView tv = (TextView) v.findViewById(R.id.text1);
                                tv.setText(issueBean.getReport_address().trim() + "");
                                googleMap
                                        .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(Marker marker) {
                                                tv_address.performClick();
                                            }
                                        });
                                return v;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });
                    } catch (Exception ex) {
                        Print.log(ex);
                    }
                }
            });
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Clears old overlays and then either pins the report or hides the map. A latitude or
     * longitude that is empty or exactly "0" counts as missing.
     */
    private void setupMap() {
        try {
            googleMap.clear();

            if (!issueBean.getLatitude().equalsIgnoreCase("") && !issueBean.getLatitude().equalsIgnoreCase("0")
                    && !issueBean.getLongitude().equalsIgnoreCase("0") && !issueBean.getLongitude().equalsIgnoreCase("")) {
                mapLayout.setVisibility(View.VISIBLE);
                descriptionDivider.setVisibility(View.GONE);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(issueBean
                                .getLatitude()), Double.valueOf(issueBean
                                .getLongitude()))).zoom(16).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));

                // The pin is anchored at its centre and titled with the address. showInfoWindow
                // opens the balloon from the custom adapter straight away.
                MarkerOptions newPost = new MarkerOptions()
                        .position(new LatLng(Double.valueOf(issueBean
                                .getLatitude()), Double.valueOf(issueBean
                                .getLongitude())));
                newPost.anchor(0.5f, 0.5f);
                newPost.title(issueBean.getReport_address().trim());
                newPost.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_icon_mappin));
                Marker m = googleMap.addMarker(newPost);
                m.showInfoWindow();
            } else {
                mapLayout.setVisibility(View.GONE);
                descriptionDivider.setVisibility(View.VISIBLE);
                // Without a map, a report opened from a list shows its address as text instead,
                // provided it is non-blank.
                if (mReport != null) {
                    if (issueBean.getReport_address().trim().length() > 0) {
                        tv_lbl_address.setVisibility(View.VISIBLE);
                        tv_address.setVisibility(View.VISIBLE);
                    } else {
                        tv_lbl_address.setVisibility(View.GONE);
                        tv_address.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the type header and status, then turns report_details, a JSON object string, into one
     * title/value row per key. For example, {"Size":"Large"} gives one row, "Size" over "Large".
     * With zero keys the whole section hides, and a non-object string skips the rows and keeps the
     * previous ones.
     */
    private void genReport() {
        tv_reportHeader.setText(issueBean.getReport_type());
        tv_reportHeader.setContentDescription("Report type " + tv_reportHeader.getText());
        String status = issueBean.getReport_status();
        status = String.valueOf(status.charAt(0)).toUpperCase()
                + status.substring(1, status.length());
        tv_status.setText(status);
        tv_status.setContentDescription("Report status " + status);
        try {
            String devReportDetailString = issueBean.getReport_details();
            JSONObject jsonObject = new JSONObject(devReportDetailString);
            List<String> reportTitleList = new ArrayList<>();
            List<String> reportDetailList = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    // getString turns numbers and booleans into text. A key that fails is skipped
                    // without dropping the others.
                    String value = jsonObject.getString(key);
                    reportTitleList.add(key);
                    reportDetailList.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            reportDetail_Container.removeAllViews();
            for (int i = 0; i < reportTitleList.size(); i++) {
                View parentView = inflater.inflate(R.layout.lyt_report_view,
                        null);
                CustomTextView reportTitleTV = (CustomTextView) parentView.findViewById(R.id.reportTitle);
                CustomTextView reportDetailTV = (CustomTextView) parentView.findViewById(R.id.reportDetail);
                reportTitleTV.setText(reportTitleList.get(i).toString());
                reportDetailTV.setText(reportDetailList.get(i).toString());
                reportDetail_Container.addView(parentView);
            }
            if (reportTitleList.size() == 0) {
                reportCotainerLayout.setVisibility(View.GONE);
            } else {
                reportCotainerLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The history list is bound only when it has entries. Otherwise the Activity tab shows its
        // empty-state view.
        if (issueBean.getHistoryObjects() != null
                && issueBean.getHistoryObjects().size() > 0) {
            no_record.setVisibility(View.GONE);
            setHistoryData(issueBean, null);
        } else {
            no_record.setVisibility(View.VISIBLE);
        }
    }

    private void createStatusUI() {
        populate_statusSpinner();
    }

    /**
     * Builds one IssueStatusView per status from the bean, with a padding view after each, and
     * records the index whose name matches the report status after trimming and ignoring case.
     * statusPos keeps its previous value when nothing matches. With no statuses, both status views
     * hide.
     */
    private void populate_statusSpinner() {
        mIssueStatuses = issueBean.getIssueTypes();
        if (mIssueStatuses != null && mIssueStatuses.size() > 0) {
            mStatusList.setVisibility(View.GONE);
            mStatusListView.setVisibility(View.VISIBLE);
            mStatusViews = new ArrayList<>();
            mStatusContainer.removeAllViews();
            String reportStatus = issueBean.getReport_status();
            for (int i = 0; i < mIssueStatuses.size(); i++) {
                View parentView = LayoutInflater.from(this).inflate(
                        R.layout.status_icon, null);
                LayoutInflater.from(this).inflate(
                        R.layout.padding_layout, null);
                View blank2 = LayoutInflater.from(this).inflate(
                        R.layout.padding_layout, null);
                IssueStatusView statusView = new IssueStatusView(this, parentView,
                        mIssueStatuses.get(i), i);
                statusView.setStatusChangeListener(this);

                if (reportStatus.trim().equalsIgnoreCase(mIssueStatuses.get(i).getName().trim())) {
                    statusPos = i;
                }
                mStatusViews.add(statusView);
                mStatusContainer.addView(statusView.getView());
                mStatusContainer.addView(blank2);
            }

            updateIssueStatus();
        } else {
            mStatusListView.setVisibility(View.GONE);
            mStatusList.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the status list from the bean into mIssueStatuses.
     */
    private void updateIssueStatus() {
        try {
            mIssueStatuses = issueBean.getIssueTypes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the timeline to a fresh adapter each call. The list is re-sorted with
     * HistoryObject.sorter, and pendingHistory, when given, is placed at the top after sorting.
     * The adapter holds this same list, so removing an index from the bean's history also removes
     * it from the adapter.
     */
    private void setHistoryData(IssueBean issue, HistoryObject pendingHistory) {

        try {
            ArrayList<HistoryObject> historyObjects = issue.getHistoryObjects();
            Collections.sort(historyObjects, HistoryObject.sorter);
            mHistoryAdapter = new IssueHistoryAdapter(this);
            mHistoryAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, final Bundle bundle) {
                    try {
                        // Adapter actions: "remove" asks to delete an offline note, "sync" asks
                        // the application to post queued requests, and "openExternal" opens the
                        // entry's external link.
                        if (bundle.getString("action").equalsIgnoreCase("remove")) {
                            removeComment((HistoryObject) bundle.getSerializable("data"), bundle.getInt("pos"));
                        } else if (bundle.getString("action").equalsIgnoreCase("sync")) {
                            ((UILApplication) getApplication()).postPendingRequest(getApplicationContext(), true);
                        } else if (bundle.getString("action").equalsIgnoreCase("openExternal")) {
                            Functions.openExternalURL(RAIReportDetailActivity.this, ((HistoryObject) bundle.getSerializable("data")).getExternalURL());
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }

                }
            });
            mHistoryAdapter.setIssue(issue);
            if (pendingHistory != null) {
                historyObjects.add(0, pendingHistory);
            }
            mHistoryAdapter.setData(historyObjects);
            if (historyObjects.size() == 0) {
                no_record.setVisibility(View.VISIBLE);
            } else {
                no_record.setVisibility(View.GONE);
            }
            historyActivityData.setAdapter(mHistoryAdapter);
        } catch (Exception ex) {
        }
    }

    /**
     * Confirms, then deletes a pending offline note from the sync database. It removes the note at
     * pos from the bean's history, refreshes the adapter and tells the reports list to refresh.
     * pos must match the adapter index, which holds because both share one list.
     */
    private void removeComment(final HistoryObject data, final int pos) {
        try {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(getString(R.string.delete_pending_request));
            // The negative button carries the "Yes" label and does the deletion. The positive "No"
            // button only closes the dialog.
            bld.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        SyncDBHelper.removeRaiCommentByIssueId(getApplicationContext(), data);
                        issueBean.getHistoryObjects().remove(pos);
                        mHistoryAdapter.notifyDataSetChanged();
                        sendBroadcastToMyReport();
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                }
            });
            bld.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            bld.show();
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Adds one thumbnail. "file" paths load through Universal Image Loader and any other path
     * through Glide. The view is added before its params are read because LinearLayout gives it
     * default LinearLayout params on addView, which makes the cast valid.
     */
    private void addImageToLayout(String path, final int position) {
        ImageView img = new ImageView(this);
        if (path.toLowerCase().startsWith("file")) {
            ImageLoader.getInstance().displayImage(path, img);
        } else {
            Glide.with(this).load(path).into(img);
        }
        img.setContentDescription("Photo " + (position + 1));
        ll_SrollContainer.addView(img);
        LinearLayout.LayoutParams params = (LayoutParams) img.getLayoutParams();
        // 72 dp square with a 10 dp left margin. At density 2.0 that is 144 px by 144 px with a 20
        // px margin.
        params.width = (int) (72 * Constants.density);
        params.height = (int) (72 * Constants.density);
        params.leftMargin = (int) (10 * Constants.density);
        img.setLayoutParams(params);
        img.requestLayout();
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setTag(path);
        // Tapping opens the full-screen viewer with the whole bean and this image's index so the
        // viewer can page through all images.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(RAIReportDetailActivity.this,
                            PhotoViewerActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("IssueBean", issueBean);
                    b.putString("toolbarTitle",
                            issueBean.getReport_id());
                    b.putLong("position", position);
                    i.putExtras(b);
                    startActivity(i);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Picks the extra section from rai_issue_type, trimmed and compared case-insensitively. Crime
     * Report and standard hide the container. Unrecognised types leave it empty but do not change
     * its visibility.
     */
    private void checkReportType() {
        ll_Container.removeAllViews();
        if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Crime Report")) {
            ll_Container.setVisibility(View.GONE);
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("standard")) {
            ll_Container.setVisibility(View.GONE);
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Request An Inspection Report")) {
            createRequestAnInspectionLayout();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Light Pole Issue Report")) {
            createLightPoleLayout();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Abandoned Vehicle Report")) {
            createAbandonedVehicleLayout();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Crime Info")) {
            createCrimeInfoLayout();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("Commend Officer")) {
            createCommendOfficerLayout();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("form_type_car")) {
            createFormTypeCar();
        } else if (issueBean.getRai_issue_type().trim().equalsIgnoreCase("form_type")) {
            createFormTypeLayout();
        }
    }

    /**
     * Builds the vehicle section: the plate with blank lines around it, a MAKE/MODEL/COLOR header
     * row, then one row per car. Each row is focusable with spoken text such as "Vehicle 1 Make by
     * X model Y color Z". The weight-1 params split each row into three equal columns.
     */
    private void createAbandonedVehicleLayout() {
        LinearLayout ll_abandonedV_Container = new LinearLayout(this);
        ll_abandonedV_Container.setOrientation(LinearLayout.VERTICAL);
        ll_abandonedV_Container.setFocusable(true);
        ll_abandonedV_Container.setContentDescription("Vehicle Information");
        LinearLayout ll_abandoned_plate = new LinearLayout(this);
        ll_abandoned_plate.setOrientation(LinearLayout.VERTICAL);
        ll_abandoned_plate.setFocusable(true);
        // getPlate must not be null, or toUpperCase throws before anything is added to
        // ll_Container.
        ll_abandoned_plate.setContentDescription("vehicle plate number are " + issueBean.getPlate().toUpperCase());
        CustomTextView plate = createHeaderTextView();
        plate.setText("PLATE");
        plate.setGravity(Gravity.LEFT);
        ll_abandoned_plate.addView(plate);
        CustomTextView plate_value = createValueTextView();
        plate_value.setText("\n" + issueBean.getPlate() + "\n");
        plate_value.setGravity(Gravity.LEFT);
        ll_abandoned_plate.addView(plate_value);
        ll_abandonedV_Container.addView(ll_abandoned_plate);
        LinearLayout ll_abandonedV = new LinearLayout(this);
        ll_abandonedV.setPadding(0, (int) Constants.density * 6, 0, 0);
        ll_abandonedV.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        CustomTextView tv_1 = createHeaderTextView();
        tv_1.setText("MAKE");
        tv_1.setGravity(Gravity.LEFT);
        tv_1.setLayoutParams(param);
        ll_abandonedV.addView(tv_1);
        CustomTextView tv_2 = createHeaderTextView();
        tv_2.setText("MODEL");
        tv_2.setGravity(Gravity.LEFT);
        tv_2.setLayoutParams(param);
        ll_abandonedV.addView(tv_2);
        CustomTextView tv_3 = createHeaderTextView();
        tv_3.setText("COLOR");
        tv_3.setGravity(Gravity.LEFT);
        tv_3.setLayoutParams(param);
        ll_abandonedV.addView(tv_3);
        ll_abandonedV_Container.addView(ll_abandonedV);
        ArrayList<CarDetail> list = issueBean.getCarDetails();
        for (int i = 0; i < list.size(); i++) {
            CarDetail car = list.get(i);
            LinearLayout ll_values = new LinearLayout(this);
            ll_abandonedV.setPadding(0, (int) Constants.density * 6, 0, 0);
            ll_abandonedV.setOrientation(LinearLayout.HORIZONTAL);
            CustomTextView tv_v_1 = createValueTextView();
            tv_v_1.setText(car.getMake());
            tv_v_1.setGravity(Gravity.LEFT);
            tv_v_1.setLayoutParams(param);
            ll_values.addView(tv_v_1);
            CustomTextView tv_v_2 = createValueTextView();
            tv_v_2.setText(car.getModels());
            tv_v_2.setGravity(Gravity.LEFT);
            tv_v_2.setLayoutParams(param);
            ll_values.addView(tv_v_2);
            CustomTextView tv_v_3 = createValueTextView();
            tv_v_3.setText(car.getColors());
            tv_v_3.setGravity(Gravity.LEFT);
            tv_v_3.setLayoutParams(param);
            ll_values.addView(tv_v_3);
            ll_values.setFocusable(true);
            String make = "Vehicle "
                    + (i + 1)
                    + " Make by "
                    + car.getMake()
                    + " \n model "
                    + car.getModels()
                    + " \n color "
                    + car.getColors();
            ll_values.setContentDescription(make);
            ll_abandonedV_Container.addView(ll_values);
        }
        ll_Container.addView(ll_abandonedV_Container);
    }

    private void createFormTypeLayout() {
        callNewCreateFormTypeLayout();
    }

    /**
     * Each FormData holds a JSON array of {title, value, type} objects. Every array becomes a
     * vertical block of question/answer rows appended to ll_Container. A bad entry or a bad array
     * is logged and skipped without stopping the rest.
     */
    private void callNewCreateFormTypeLayout() {
        try {
            ArrayList<FormData> formData = issueBean.getForm_data();
            for (int i = 0; i < formData.size(); i++) {
                try {
                    FormData data = formData.get(i);
                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    JSONArray jArr = new JSONArray(data.getJson_string()
                            .toString());
                    // Numbers the questions from 1, counting only non-null objects. The counter
                    // also advances for an entry whose row failed to build.
                    int loop = 1;
                    for (int j = 0; j < jArr.length(); j++) {
                        try {
                            JSONObject objTest = jArr.optJSONObject(j);
                            if (objTest != null) {
                                try {
                                    LinearLayout ll_sub = new LinearLayout(this);
                                    ll_sub.setOrientation(LinearLayout.HORIZONTAL);
                                    ll_sub.setPadding(0,
                                            (int) (Constants.density * 6),
                                            0, 0);
                                    String question = objTest.optString("title");
                                    String answer = objTest.optString("value");
                                    String question_type = objTest.optString("type");
                                    String str_answer = "" + answer;

                                    // Type "1" is a yes/no field whose value "1" shows as Yes and
                                    // "0" as No. Any other value, or any other type, is shown as
                                    // it is.
                                    if (question_type
                                            .equalsIgnoreCase("1")) {
                                        if (str_answer.equals("1")) {
                                            str_answer = "Yes";
                                        } else if (str_answer.equals("0")) {
                                            str_answer = "No";
                                        }
                                    }

                                    CustomTextView tv = new CustomTextView(this);
                                    tv.setTextColor(getResources().getColor(
                                            R.color.coffee_text));
                                    tv.setText("" + question.toUpperCase());
                                    tv.setTypeFace(getString(R.string.font_regular));
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                    LayoutParams param = new LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT, 1.0f);
                                    tv.setLayoutParams(param);
                                    ll_sub.addView(tv);

                                    CustomTextView tv_1 = new CustomTextView(this);
                                    tv_1.setTextColor(getResources().getColor(
                                            R.color.rai_text_color));
                                    tv_1.setText("" + str_answer);
                                    tv_1.setGravity(Gravity.RIGHT);
                                    tv_1.setTypeFace(getString(R.string.font_rai_regular));
                                    tv_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                    LayoutParams param_1 = new LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT, 1.0f);
                                    tv_1.setLayoutParams(param_1);
                                    ll_sub.addView(tv_1);
                                    ll_sub.setFocusable(true);
                                    String questionTitle = "";
                                    String answerTitle = "";
                                    // Only titles ending in "?" get the "Question n" and "Answer"
                                    // prefixes in the spoken description. For example, the third
                                    // entry "Is it safe?" is read as "Question 3 is it safe? …
                                    // Answer yes".
                                    if (question.toUpperCase().trim().endsWith("?")) {
                                        questionTitle = "Question " + loop;
                                        answerTitle = "Answer ";
                                    }
                                    ll_sub.setContentDescription(questionTitle + " " + tv.getText().toString().toLowerCase() + "\n\n" + answerTitle + " " + tv_1.getText().toString().toLowerCase());
                                    ll.addView(ll_sub);
                                } catch (Exception ex) {
                                    Print.log(ex);
                                }
                                loop++;
                            }

                        } catch (Exception ex) {
                            Print.log(ex);
                        }
                    }
                    ll_Container.addView(ll);
                } catch (Exception ex) {
                    Print.log(ex);
                }

            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Shows the vehicle section first, then the form answers under it in the same container.
     */
    private void createFormTypeCar() {
        createAbandonedVehicleLayout();
        createFormTypeLayout();
    }


    /**
     * Builds the crime section: a FIRST NAME, LAST NAME, EMAIL, PHONE header row, then for each
     * crime record a Victim, an Offender and a Witness block. Each block holds one four-column row
     * per person, and the weight-1 params give the four columns equal width.
     */
    private void createCrimeInfoLayout() {
        LinearLayout ll_abandonedV = new LinearLayout(this);
        ll_abandonedV.setOrientation(LinearLayout.HORIZONTAL);
        ll_abandonedV.setPadding(0, 0, 0, (int) Constants.density * 4);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f);
        CustomTextView tv_1 = createHeaderTextView();
        tv_1.setText("First Name".toUpperCase());
        tv_1.setGravity(Gravity.LEFT);
        tv_1.setLayoutParams(param);
        ll_abandonedV.addView(tv_1);
        CustomTextView tv_2 = createHeaderTextView();
        tv_2.setText("Last Name".toUpperCase());
        tv_2.setGravity(Gravity.LEFT);
        tv_2.setLayoutParams(param);
        ll_abandonedV.addView(tv_2);
        CustomTextView tv_3 = createHeaderTextView();
        tv_3.setText("Email".toUpperCase());
        tv_3.setGravity(Gravity.LEFT);
        tv_3.setLayoutParams(param);
        ll_abandonedV.addView(tv_3);
        CustomTextView tv_4 = createHeaderTextView();
        tv_4.setText("Phone".toUpperCase());
        tv_4.setGravity(Gravity.LEFT);
        tv_4.setLayoutParams(param);
        ll_abandonedV.addView(tv_4);
        ll_abandonedV.setFocusable(false);
        ll_Container.setContentDescription("Crime information");
        ll_Container.setFocusable(true);
        ll_Container.addView(ll_abandonedV);
        for (int i = 0; i < issueBean.getCrime_info().size(); i++) {
            LinearLayout ll_vic_title = new LinearLayout(this);
            ll_vic_title.setContentDescription("Victim Info");
            ll_vic_title.setFocusable(true);
            ll_vic_title.setOrientation(LinearLayout.VERTICAL);
            CrimeInfo info = issueBean.getCrime_info().get(i);
            CustomTextView tv_vI_Header = createValueTextView();
            String headLabelVictim = "Victim Info";
            tv_vI_Header.setText(headLabelVictim);
            tv_vI_Header.setTypeFace(getString(R.string.font_rai_bold));
            tv_vI_Header.setTextColor(Color.WHITE);
            tv_vI_Header.setGravity(Gravity.LEFT);
            tv_vI_Header.setTextColor(getResources().getColor(R.color.rai_text_color));
            tv_vI_Header.setBackgroundColor(getResources().getColor(
                    R.color.rounded_date_box));
            tv_vI_Header.setPadding((int) Constants.density * 4,
                    (int) Constants.density * 4, 0,
                    (int) Constants.density * 4);
            ll_vic_title.addView(tv_vI_Header);
            for (int j = 0; j < info.getVictim_info().size(); j++) {
                String headerLabels = "";
                Victim victim = info.getVictim_info().get(j);
                LinearLayout ll_vic = new LinearLayout(this);
                ll_vic.setPadding(0, (int) Constants.density * 2, 0,
                        (int) Constants.density * 2);
                ll_vic.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView tv_a_1 = createHeaderTextView();
                tv_a_1.setText(victim.getFname());
                tv_a_1.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_a_1.setGravity(Gravity.LEFT);
                tv_a_1.setLayoutParams(param);
                ll_vic.addView(tv_a_1);
                CustomTextView tv_a_2 = createHeaderTextView();
                tv_a_2.setText(victim.getLname());
                tv_a_2.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_a_2.setGravity(Gravity.LEFT);
                tv_a_2.setLayoutParams(param);
                ll_vic.addView(tv_a_2);
                CustomTextView tv_a_3 = createHeaderTextView();
                tv_a_3.setText(victim.getEmail());
                tv_a_3.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_a_3.setGravity(Gravity.LEFT);
                tv_a_3.setLayoutParams(param);
                ll_vic.addView(tv_a_3);
                CustomTextView tv_a_4 = createHeaderTextView();
                tv_a_4.setText(victim.getVictim_info());
                tv_a_4.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_a_4.setGravity(Gravity.LEFT);
                tv_a_4.setLayoutParams(param);
                ll_vic.addView(tv_a_4);
                // Each person row gets a spoken description built only from non-blank fields, each
                // followed by a blank line, so empty columns are not read out.
                if (victim.getFname() != null && victim.getFname().trim().length() > 0) {
                    headerLabels += " First name" + " " + victim.getFname() + "\n\n";
                }
                if (victim.getLname() != null && victim.getLname().trim().length() > 0) {
                    headerLabels += " Last name" + " " + victim.getLname() + "\n\n";
                }
                if (victim.getEmail() != null && victim.getEmail().trim().length() > 0) {
                    headerLabels += " email" + " " + victim.getEmail() + "\n\n";
                }
                if (victim.getPhone() != null && victim.getPhone().trim().length() > 0) {
                    headerLabels += " email" + " " + victim.getPhone() + "\n\n";
                }

                ll_vic.setContentDescription(headerLabels);
                ll_vic.setFocusable(true);
                ll_vic_title.addView(ll_vic);
            }
            ll_Container.addView(ll_vic_title);
            LinearLayout ll_vic_title1 = new LinearLayout(this);
            ll_vic_title1.setContentDescription("Offender Info");
            ll_vic_title1.setFocusable(true);
            ll_vic_title1.setOrientation(LinearLayout.VERTICAL);
            CustomTextView tv_vi_Header = createValueTextView();
            String head = "Offender Info";
            tv_vi_Header.setText(head);
            tv_vi_Header.setTypeFace(getString(R.string.font_rai_bold));
            tv_vi_Header.setTextColor(getResources().getColor(R.color.rai_text_color));
            tv_vi_Header.setGravity(Gravity.LEFT);
            tv_vi_Header.setBackgroundColor(getResources().getColor(
                    R.color.rounded_date_box));
            tv_vi_Header.setPadding((int) Constants.density * 4,
                    (int) Constants.density * 4, 0,
                    (int) Constants.density * 4);
            ll_vic_title1.addView(tv_vi_Header);
            for (int j = 0; j < info.getOffender_info().size(); j++) {
                Offender offender = info.getOffender_info().get(j);
                LinearLayout ll_vict = new LinearLayout(this);
                ll_vict.setPadding(0, (int) Constants.density * 2, 0,
                        (int) Constants.density * 2);
                ll_vict.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView tv_af_1 = createHeaderTextView();
                tv_af_1.setText(offender.getFname());
                tv_af_1.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_af_1.setGravity(Gravity.LEFT);
                tv_af_1.setLayoutParams(param);
                ll_vict.addView(tv_af_1);
                CustomTextView tv_af_2 = createHeaderTextView();
                tv_af_2.setText(offender.getLname());
                tv_af_2.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_af_2.setGravity(Gravity.LEFT);
                tv_af_2.setLayoutParams(param);
                ll_vict.addView(tv_af_2);
                CustomTextView tv_af_3 = createHeaderTextView();
                tv_af_3.setText(offender.getEmail());
                tv_af_3.setGravity(Gravity.LEFT);
                tv_af_3.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_af_3.setLayoutParams(param);
                ll_vict.addView(tv_af_3);
                CustomTextView tv_af_4 = createHeaderTextView();
                tv_af_4.setText(offender.getPhone());
                tv_af_4.setGravity(Gravity.LEFT);
                tv_af_4.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_af_4.setLayoutParams(param);
                ll_vict.addView(tv_af_4);

                String labels = "";

                if (offender.getFname() != null && offender.getFname().trim().length() > 0) {
                    labels += " First name" + " " + offender.getFname() + "\n\n";
                }
                if (offender.getLname() != null && offender.getLname().trim().length() > 0) {
                    labels += " Last name" + " " + offender.getLname() + "\n\n";
                }
                if (offender.getEmail() != null && offender.getEmail().trim().length() > 0) {
                    labels += " email" + " " + offender.getEmail() + "\n\n";
                }
                if (offender.getPhone() != null && offender.getPhone().trim().length() > 0) {
                    labels += " email" + " " + offender.getPhone() + "\n\n";
                }

                ll_vict.setContentDescription(labels);
                ll_vict.setFocusable(true);
                ll_vic_title1.addView(ll_vict);
            }
            ll_Container.addView(ll_vic_title1);
            //Witness info
            LinearLayout ll_vic_title2 = new LinearLayout(this);
            ll_vic_title2.setContentDescription("Witness Info");
            ll_vic_title2.setFocusable(true);
            ll_vic_title2.setOrientation(LinearLayout.VERTICAL);
            CustomTextView tv_vit_Header = createValueTextView();
            String header = "Witness Info";
            tv_vit_Header.setText(header);
            tv_vit_Header.setTypeFace(getString(R.string.font_rai_bold));
            tv_vit_Header.setTextColor(getResources().getColor(R.color.rai_text_color));
            tv_vit_Header.setGravity(Gravity.LEFT);
            tv_vit_Header.setBackgroundColor(getResources().getColor(
                    R.color.rounded_date_box));
            tv_vit_Header.setPadding((int) Constants.density * 4,
                    (int) Constants.density * 4, 0,
                    (int) Constants.density * 4);
            ll_vic_title2.addView(tv_vit_Header);
            for (int j = 0; j < info.getWitness_info().size(); j++) {
                Witness witness = info.getWitness_info().get(j);

                LinearLayout ll_vict_wit = new LinearLayout(this);
                ll_vict_wit.setPadding(0, (int) Constants.density * 2, 0, (int) Constants.density * 2);
                ll_vict_wit.setOrientation(LinearLayout.HORIZONTAL);
                CustomTextView tv_aw_1 = createHeaderTextView();
                tv_aw_1.setText(witness.getFname());
                tv_aw_1.setGravity(Gravity.LEFT);
                tv_aw_1.setLayoutParams(param);
                tv_aw_1.setTextColor(getResources().getColor(R.color.rai_text_color));
                ll_vict_wit.addView(tv_aw_1);
                CustomTextView tv_aw_2 = createHeaderTextView();
                tv_aw_2.setText(witness.getLname());
                tv_aw_2.setGravity(Gravity.LEFT);
                tv_aw_2.setLayoutParams(param);
                tv_aw_2.setTextColor(getResources().getColor(R.color.rai_text_color));
                ll_vict_wit.addView(tv_aw_2);
                CustomTextView tv_aw_3 = createHeaderTextView();
                tv_aw_3.setText(witness.getEmail());
                tv_aw_3.setGravity(Gravity.LEFT);
                tv_aw_3.setLayoutParams(param);
                tv_aw_3.setTextColor(getResources().getColor(R.color.rai_text_color));
                ll_vict_wit.addView(tv_aw_3);
                CustomTextView tv_aw_4 = createHeaderTextView();
                tv_aw_4.setText(witness.getPhone());
                tv_aw_4.setGravity(Gravity.LEFT);
                tv_aw_4.setTextColor(getResources().getColor(R.color.rai_text_color));
                tv_aw_4.setLayoutParams(param);
                ll_vict_wit.addView(tv_aw_4);
                ll_vic_title2.addView(ll_vict_wit);
                String labels = "";
                if (witness.getFname() != null && witness.getFname().trim().length() > 0) {
                    labels += " First name" + " " + witness.getFname() + "\n\n";
                }
                if (witness.getLname() != null && witness.getLname().trim().length() > 0) {
                    labels += " Last name" + " " + witness.getLname() + "\n\n";
                }
                if (witness.getEmail() != null && witness.getEmail().trim().length() > 0) {
                    labels += " email" + " " + witness.getEmail() + "\n\n";
                }
                if (witness.getPhone() != null && witness.getPhone().trim().length() > 0) {
                    labels += " email" + " " + witness.getPhone() + "\n\n";
                }

                ll_vict_wit.setContentDescription(labels);
                ll_vict_wit.setFocusable(true);
            }
            ll_Container.addView(ll_vic_title2);
        }
    }

    /**
     * Builds the commended-officer table: a four-column header row, then one focusable row per
     * CommendInfo. The "" + prefix turns a null field into the text "null" rather than throwing.
     */
    private void createCommendOfficerLayout() {
        ArrayList<CommendInfo> list = issueBean.getCommend_info();
        LinearLayout ll_abandonedV_Container = new LinearLayout(this);
        ll_abandonedV_Container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams param =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        CustomTextView tv_1 = createHeaderTextView();
        tv_1.setText("First Name".toUpperCase());
        tv_1.setGravity(Gravity.LEFT);
        tv_1.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_1);
        CustomTextView tv_2 = createHeaderTextView();
        tv_2.setText("Last Name".toUpperCase());
        tv_2.setGravity(Gravity.LEFT);
        tv_2.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_2);
        CustomTextView tv_3 = createHeaderTextView();
        tv_3.setText("Email".toUpperCase());
        tv_3.setGravity(Gravity.LEFT);
        tv_3.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_3);
        CustomTextView tv_4 = createHeaderTextView();
        tv_4.setText("Phone".toUpperCase());
        tv_4.setGravity(Gravity.LEFT);
        tv_4.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_4);
        ll_Container.setFocusable(true);
        ll_Container.addView(ll_abandonedV_Container);
        for (int i = 0; i < list.size(); i++) {
            CommendInfo info = list.get(i);
            LinearLayout ll_values = new LinearLayout(this);
            ll_values.setOrientation(LinearLayout.HORIZONTAL);
            CustomTextView tv_v_1 = createValueTextView();
            tv_v_1.setText("" + info.getFname());
            tv_v_1.setGravity(Gravity.LEFT);
            tv_v_1.setLayoutParams(param);
            ll_values.addView(tv_v_1);
            CustomTextView tv_v_2 = createValueTextView();
            tv_v_2.setText("" + info.getLname());
            tv_v_2.setGravity(Gravity.LEFT);
            tv_v_2.setLayoutParams(param);
            ll_values.addView(tv_v_2);

            CustomTextView tv_v_3 = createValueTextView();
            tv_v_3.setText("" + info.getEmail());
            tv_v_3.setGravity(Gravity.LEFT);
            tv_v_3.setLayoutParams(param);
            ll_values.addView(tv_v_3);

            CustomTextView tv_v_4 = createValueTextView();
            tv_v_4.setText("" + info.getPhone());
            tv_v_4.setGravity(Gravity.LEFT);
            tv_v_4.setLayoutParams(param);
            ll_values.addView(tv_v_4);
            ll_values.setFocusable(true);
            String labels = "";

            // These calls trim each field, so a null name, email or phone throws here and stops
            // the remaining rows.
            if (info.getFname().trim().length() > 0) {
                labels += "first name" + info.getFname() + "\n";
            }
            if (info.getLname().trim().length() > 0) {
                labels += "last name" + info.getLname() + "\n";
            }
            if (info.getEmail().trim().length() > 0) {
                labels += "email address" + info.getEmail() + "\n";
            }
            // PhoneNumberUtils formats the number for the spoken text. If formatting throws, the
            // raw phone string is used instead.
            try {
                if (info.getPhone().trim().length() > 0) {
                    labels += "phone" + PhoneNumberUtils.formatNumber(info.getPhone()) + "\n";
                }
            } catch (Exception ex) {
                if (info.getPhone().trim().length() > 0) {
                    labels += "phone" + info.getPhone() + "\n";
                }
            }
            ll_values.setContentDescription(labels);
            ll_Container.addView(ll_values);
        }
    }

    /**
     * Label style: coffee colour and the regular font at 14 dp. createValueTextView below is the
     * value style, using the report text colour and font at the same size.
     */
    private CustomTextView createHeaderTextView() {
        CustomTextView valueTextView = new CustomTextView(this);
        valueTextView.setTextColor(getResources().getColor(R.color.coffee_text));
        valueTextView.setTypeFace(getString(R.string.font_regular));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return valueTextView;
    }

    private CustomTextView createValueTextView() {
        CustomTextView valueTextView = new CustomTextView(this);
        valueTextView.setTextColor(getResources().getColor(R.color.rai_text_color));
        valueTextView.setTypeFace(getString(R.string.font_rai_regular));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return valueTextView;
    }

    /**
     * Shows one label/value pair. Its spoken text is the lowercase label plus "is" plus the value,
     * for example "light pole number is 42".
     */
    private void createLightPoleLayout() {
        LinearLayout ll_abandonedV_Container = new LinearLayout(this);
        ll_abandonedV_Container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        CustomTextView tv_1 = new CustomTextView(this);
        tv_1.setTextColor(getResources().getColor(R.color.coffee_text));
        tv_1.setText("LIGHT POLE NUMBER");
        tv_1.setTypeFace(getString(R.string.font_regular));
        tv_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_1.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_1);
        CustomTextView tv_11 = new CustomTextView(this);
        tv_11.setTextColor(getResources().getColor(R.color.rai_text_color));
        tv_11.setText("" + issueBean.getLight_pole_number());
        tv_11.setTypeFace(getString(R.string.font_rai_regular));
        tv_11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_11.setLayoutParams(param);
        ll_abandonedV_Container.addView(tv_11);
        ll_abandonedV_Container.setFocusable(true);
        ll_abandonedV_Container.setContentDescription(tv_1.getText().toString().toLowerCase() + " is " + tv_11.getText().toString());
        ll_Container.addView(ll_abandonedV_Container);
    }

    /**
     * Builds three focusable groups: the inspection time, a permit number/type table, and the
     * inspection code. Each group's spoken text joins the label and value texts shown in it.
     */
    private void createRequestAnInspectionLayout() {
        ll_Container.setContentDescription("Inspection information");
        ll_Container.setFocusable(true);
        LinearLayout ll_abandonedV_Container = new LinearLayout(this);
        ll_abandonedV_Container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams param =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

        CustomTextView tv_1 = createHeaderTextView();
        tv_1.setPadding(0, (int) Constants.density * 6, 0, 0);
        tv_1.setText("TIME FOR THE INSPECTION:");
        tv_1.setGravity(Gravity.LEFT);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_1);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv_1.setLayoutParams(params);
        ll_abandonedV_Container.addView(tv_1);
        CustomTextView tv_2 = createValueTextView();
        tv_2.setText(issueBean.getInspection_time());
        tv_2.setPadding((int) Constants.density * 6, 0, 0, 0);
        tv_2.setGravity(Gravity.LEFT);
        tv_2.setLayoutParams(param);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_2);
        ll_abandonedV_Container.addView(tv_2);
        ll_abandonedV_Container.setFocusable(true);
        ll_abandonedV_Container.setContentDescription(tv_1.getText() + "  " + tv_2.getText());
        ll_Container.addView(ll_abandonedV_Container);

        LinearLayout ll_abandoned_plate = new LinearLayout(this);
        ll_abandoned_plate.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll_abandonedV = new LinearLayout(this);
        ll_abandonedV.setOrientation(LinearLayout.HORIZONTAL);
        ll_abandonedV.setPadding(0, (int) Constants.density * 6, 0, 0);

        CustomTextView plate = createHeaderTextView();
        plate.setText("PERMIT NUMBER");
        plate.setGravity(Gravity.LEFT);
        plate.setLayoutParams(param);
        Utils.setTextSize(this, R.dimen.font_regular_14, plate);
        ll_abandonedV.addView(plate);
        CustomTextView tv_3 = createHeaderTextView();
        tv_3.setText("PERMIT TYPE");
        tv_3.setGravity(Gravity.LEFT);
        tv_3.setLayoutParams(param);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_3);
        ll_abandonedV.addView(tv_3);
        ll_abandoned_plate.addView(ll_abandonedV);
        LinearLayout ll_abandonedV_2 = new LinearLayout(this);
        ll_abandonedV_2.setOrientation(LinearLayout.HORIZONTAL);
        CustomTextView tv_5 = createValueTextView();
        tv_5.setText(issueBean.getPermit_no());
        tv_5.setGravity(Gravity.LEFT);
        tv_5.setLayoutParams(param);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_5);
        ll_abandonedV_2.addView(tv_5);

        CustomTextView tv_6 = createValueTextView();
        tv_6.setText(issueBean.getPermit_type());
        tv_6.setGravity(Gravity.LEFT);
        tv_6.setLayoutParams(param);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_6);
        ll_abandonedV_2.addView(tv_6);
        ll_abandoned_plate.addView(ll_abandonedV_2);
        ll_abandoned_plate.setFocusable(true);
        ll_abandoned_plate.setContentDescription(
                plate.getText() + "  " + tv_5.getText() + "\n\n" + tv_3.getText() + " " + tv_6.getText());
        ll_Container.addView(ll_abandoned_plate);

        LinearLayout ll_abandonedV_inspection = new LinearLayout(this);
        ll_abandonedV_inspection.setOrientation(LinearLayout.VERTICAL);

        CustomTextView tv_a_code = createHeaderTextView();
        tv_a_code.setPadding(0, (int) Constants.density * 6, 0, 0);
        tv_a_code.setText("INSPECTION CODE");
        tv_a_code.setGravity(Gravity.LEFT);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_a_code);
        ll_abandonedV_inspection.addView(tv_a_code);

        CustomTextView tv_b_code = createValueTextView();
        tv_b_code.setText(issueBean.getInspection_code());
        tv_b_code.setGravity(Gravity.LEFT);
        Utils.setTextSize(this, R.dimen.font_regular_14, tv_b_code);
        ll_abandonedV_inspection.addView(tv_b_code);
        ll_abandonedV_inspection.setFocusable(true);
        ll_abandonedV_inspection.setContentDescription(tv_a_code.getText() + "  " + tv_b_code.getText());
        ll_Container.addView(ll_abandonedV_inspection);
    }

    /**
     * Bottom menu where index 0 is the gallery and 1 is the camera. The menu closes before
     * permissions are checked, and a denial does nothing further.
     */
    private void openImageOptions() {
        try {
            String[] strings = new String[]{"Photo Gallery", "Camera"};
            final BottomMenuDialogFragment menuDialogFragment = BottomMenuDialogFragment.newInstance(strings);
            menuDialogFragment.show(getSupportFragmentManager(), "OptionMenuDialog");
            menuDialogFragment.setCancelable(false);
            menuDialogFragment.setOnButtonsClickListener(new BottomMenuDialogFragment.OnButtonsClickListener() {
                @Override
                public void onButtons(DialogFragment fragment, final int index) {
                    fragment.dismiss();
                    checkStoragePermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (index == 1) {
                                captureImage();
                            } else if (index == 0) {
                                getSingleImage(true);
                            }
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        }
                    });
                }

                @Override
                public void onCancel(DialogFragment fragment) {
                    fragment.dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests storage read/write and camera permissions through TedPermission. The listener runs
     * only after the user responds, and a rejection shows the other_permission_reject message.
     */
    private void checkStoragePermission(PermissionListener listener) {
        if (Build.VERSION.SDK_INT >= 29) {
            TedPermission.with(this).setPermissionListener(listener)
                    .setDeniedMessage(getResources().getString(R.string.other_permission_reject))
                    .setPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .check();
        } else {
            TedPermission.with(this).setPermissionListener(listener)
                    .setDeniedMessage(getResources().getString(R.string.other_permission_reject))
                    .setPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .check();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
    }

    /**
     * Inserts an empty MediaStore image row and passes its URI as EXTRA_OUTPUT, so the camera
     * writes the photo there. The application is flagged as having opened the camera or gallery
     * before the activity is left.
     */
    private void captureImage() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "sdfsdfs.png");
            mCapturedImageURI = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            final Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            if (UILApplication.application != null) {
                UILApplication.application.setIsOpenCameraGalleryApp(true);
            }
            startActivityForResult(it, Functions.MediaCallingType.TAKE_PHOTO.ordinal());
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Opens the system picker for images, optionally allowing multiple picks. The MULTIPLE_IMAGE
     * request code is used either way, so onActivityResult handles both single and multiple
     * results.
     */
    public void getSingleImage(boolean isMulti) {
        Intent intent = new Intent();
        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (isMulti) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (UILApplication.application != null) {
            UILApplication.application.setIsOpenCameraGalleryApp(true);
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (mediaObjectsComment == null) {
                mediaObjectsComment = new ArrayList<>();
            } else {
                mediaObjectsComment.clear();
            }
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE.ordinal()) {
                    Uri selectedImageUri = data.getData();
                    addImage(selectedImageUri);
                    postImage();
                } else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE.ordinal()) {
                    Uri selectedImageUri = data.getData();
                    ClipData mClipData = data.getClipData();
                    // A single pick may come back only in getData with no ClipData. Otherwise
                    // every ClipData item is added in order.
                    if (selectedImageUri != null && mClipData == null) {
                        addImage(selectedImageUri);
                    } else {
                        ClipData clip = data.getClipData();
                        for (int i = 0; i < clip.getItemCount(); i++) {

                            Uri uri = clip.getItemAt(i).getUri();
                            addImage(uri);
                        }
                    }

                    postImage();
                } else if (requestCode == Functions.MediaCallingType.TAKE_PHOTO.ordinal()) {
                    // The photo has no URI in the result intent, so the path comes from the URI
                    // stored before the camera was launched.
                    MediaObject image = new MediaObject(ImageUtils.getRealPathFromURI(RAIReportDetailActivity.this, mCapturedImageURI.toString()), null, 0, null, 800, 800);
                    mediaObjectsComment.add(image);
                    postImage();
                }
            }
        } catch (Exception ex) {
            showToast("Image Selection Failed, Please try again.");
            Print.logMint("CaptureImage", "handle", ex);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the URI to a file path and queues it for zipping with the same MediaObject
     * arguments the camera branch uses.
     */
    private void addImage(Uri selectedImageUri) {
        selectedImageUri.getPath();
        MediaObject imageObject = new MediaObject(ImageUtils.getImagePath(RAIReportDetailActivity.this, selectedImageUri), null, 0, null, 800, 800);
        mediaObjectsComment.add(imageObject);
    }

    /**
     * Zips the queued images into cache/Sync/<currentTimeMillis>_images.zip in the background and
     * shows the loader meanwhile. When the task finishes, the attachment names go to
     * call_submitApi with an empty note.
     */
    private void postImage() {
        try {
            closeKeyboard();
            String name = System.currentTimeMillis() + "_" + "images"
                    + ".zip";
            File sdCard = new File(RAIReportDetailActivity.this.getCacheDir(), "Sync");
            sdCard.mkdir();
            this.zipFile = new File(sdCard, name);
            ArrayList<MediaObject> files = this.mediaObjectsComment;
            new Functions();
            JSONObject obj = new JSONObject();
            this.zipCreator = new ZIPCreatorTask(this.getApplicationContext(), obj, files, this.zipFile.getAbsolutePath(), false, false) {
                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    call_submitApi(zipCreator.attachmentNames, "");
                }
            };
            addNoteLoader.setVisibility(View.VISIBLE);
            this.zipCreator.execute();
        } catch (Exception e) {
            addNoteLoader.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Builds the comment request from the key/value list and returns early when there is neither
     * an attachment list nor a note. Online it posts right away. Offline it saves the request
     * locally when offline storing is enabled, and otherwise shows a no-internet toast.
     */
    private void call_submitApi(StringBuilder attachmentNames, String comment) {
        final RAIReportCommentAPIController raiReportCommentAPIController = RAIReportCommentAPIController.getController(RAIReportDetailActivity.this);
        final JSONArray jsonArray = createPostKeyValueJson(attachmentNames, comment);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                raiReportCommentAPIController.addPart(object.getString("key"), object.getString("value"));
            }
            // nothing to send: neither attachments nor a note
            if ((this.zipCreator == null || attachmentNames == null || attachmentNames.length() == 0)
                    && comment.length() == 0) {
                return;
            }
        } catch (Exception ex) {

        }
        // zipFile is null for text notes, because openAddNoteActivity clears it, so only image
        // uploads carry an archive.
        raiReportCommentAPIController.postZipFile(this.zipFile, null);
        raiReportCommentAPIController.setWebControllerCallback(staffCommentAPIControllerCallback(comment, jsonArray));

        final boolean isOfflineEnable = AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable();
        Constants.isOnline(this, new Callback<Boolean>() {
            @Override
            public void reply(Boolean online) {
                try {
                    if (online != null && online) {
                        addNoteLoader.setVisibility(View.VISIBLE);
                        raiReportCommentAPIController.postData().startWebService();
                    } else {
                        if (isOfflineEnable) {
                            commentTextView.setText("");
                            saveCommentOffline(jsonArray, comment, timeStamp, mediaObjectsComment);
                            addNoteLoader.setVisibility(View.GONE);
                        } else {
                            Functions.showToast(getApplicationContext(), getResources().getString(R.string.no_internet));
                            addNoteLoader.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }
            }
        });
    }


    /**
     * Returns the form parts as a JSONArray of {key, value} pairs so the same list can be posted
     * now or stored for later. When both login sessions are present, two sessionkey pairs are
     * added. The offline timestamp is stored in timeStamp so an offline save reuses it.
     */
    private JSONArray createPostKeyValueJson(StringBuilder attachmentNames, String messageText) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject issueIdObj = new JSONObject();
            issueIdObj.put("key", "issue_id");
            issueIdObj.put("value", issueBean.getReport_id());
            jsonArray.put(issueIdObj);

            JSONObject noteObj = new JSONObject();
            noteObj.put("key", "notes");
            noteObj.put("value", messageText);
            jsonArray.put(noteObj);

            JSONObject cityIdObj = new JSONObject();
            cityIdObj.put("key", "city_id");
            cityIdObj.put("value", Utils.city_UDID);
            jsonArray.put(cityIdObj);

            JSONObject notifyObj = new JSONObject();
            notifyObj.put("key", "notify");
            notifyObj.put("value", "");
            jsonArray.put(notifyObj);

            JSONObject appVersion = new JSONObject();
            appVersion.put("key", "api_version");
            appVersion.put("value", "6.0");
            jsonArray.put(appVersion);

            // For Web Session
            if (AppPreference.getInstance(this).isHasWebLoginSession() && AppPreference.getInstance(this).isUserLogin()) {
                JSONObject appSessionkey = new JSONObject();
                appSessionkey.put("key", "sessionkey");
                appSessionkey.put("value", AppPreference.getInstance(this).getWebLoginSession());
                jsonArray.put(appSessionkey);
            }

            if (AppPreference.getInstance(this).hasSessionData() && AppPreference.getInstance(this).isUserLogin()) {
                JSONObject sessionObj = new JSONObject();
                sessionObj.put("key", "sessionkey");
                sessionObj.put("value", AppPreference.getInstance(this).getSessionId());
                jsonArray.put(sessionObj);
            }
            JSONObject notifyIdJson = new JSONObject();
            notifyIdJson.put("key", "notifyids");
            notifyIdJson.put("value", "");
            jsonArray.put(notifyIdJson);

            if (attachmentNames != null && attachmentNames.length() > 0) {
                JSONObject isIssueImage = new JSONObject();
                isIssueImage.put("key", "attachments");
                // The comma-separated attachment names from the zip task are wrapped in square
                // brackets, so "a.jpg,b.jpg" becomes "[a.jpg,b.jpg]".
                isIssueImage.put("value", "[" + attachmentNames + "]");
                jsonArray.put(isIssueImage);
            }
            timeStamp = Functions.getOfflineTimestamp();
            JSONObject timeStampObj = new JSONObject();
            timeStampObj.put("key", Constants.offline_timestamp);
            timeStampObj.put("value", timeStamp + "");
            jsonArray.put(timeStampObj);
        } catch (Exception ex) {
            Print.log(ex);
        }
        return jsonArray;
    }

    /**
     * Success parses the response. Failure, network error and token expiry all hide the loader,
     * then save the note offline when offline storing is enabled or otherwise show an error toast.
     */
    private WebControllerCallback<String> staffCommentAPIControllerCallback(final String messageText, final JSONArray jsonArray) {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseStaffCommentAPIControllerResponse(response, messageText);
                addNoteLoader.setVisibility(View.GONE);

            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    if (AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable()) {
                        saveCommentOffline(jsonArray, messageText, timeStamp, mediaObjectsComment);
                    } else {
                        Functions.showToast(getApplicationContext(), errorMsg);
                    }
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }

            }

            @Override
            public void onNetworkError() {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    if (AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable()) {
                        saveCommentOffline(jsonArray, messageText, timeStamp, mediaObjectsComment);
                    } else {
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong));
                    }
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }

            }

            @Override
            public void onTokenExp() {
                try {
                    addNoteLoader.setVisibility(View.GONE);
                    if (AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable()) {
                        saveCommentOffline(jsonArray, messageText, timeStamp, mediaObjectsComment);
                    } else {
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong));
                    }
                } catch (Exception ex) {
                    Print.printMessage(ex);
                }

            }
        };
    }

    /**
     * Adds IS_OFFLINE_MAP=1 to the request pairs and stores the note with its zip, text, timestamp
     * and media in the sync database. The returned history entry goes first in the timeline. The
     * screen is re-rendered and the reports list is told to refresh.
     */
    private void saveCommentOffline(JSONArray jsonArray, String messageText, long timeStamp, ArrayList<MediaObject> mediaObjectsComment) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("value", "1");
            obj.put("key", "IS_OFFLINE_MAP");
            jsonArray.put(obj);

            if (AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable()) {
                HistoryObject historyObject = SyncDBHelper.getInstance(getApplicationContext()).saveRAIHistoryNote(this, issueBean.getReport_id(), jsonArray, zipFile, messageText, timeStamp, mediaObjectsComment, cacheDirPath);
                if (historyObject != null)
                    issueBean.getHistoryObjects().add(0, historyObject);
                // The list passed in is the mediaObjectsComment field in every call here, so
                // clearing it also clears the field.
                if (mediaObjectsComment != null)
                    mediaObjectsComment.clear();
                updateReportUI();
                sendBroadcastToMyReport();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * The "Refresh_Report" action is sent through LocalBroadcastManager, so only receivers inside
     * this app get it.
     */
    private void sendBroadcastToMyReport() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction("Refresh_Report");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * parseRegister_device decides success. On success, the first object of response_data becomes
     * the new issueBean and the screen re-renders, followed by a toast that depends on whether
     * this was a note or an image. The note field clears and the zip is deleted even on failure,
     * and only success switches to the Activity tab.
     */
    private void parseStaffCommentAPIControllerResponse(String response, String messageText) {
        try {
            boolean result = ResponseParser.parseRegister_device(this, response, false);
            if (result) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jArr = jsonObject.optJSONArray("response_data");
                // A missing response_data array throws here. The catch then skips the cleanup
                // steps below, but the progress dialog is still dismissed after it.
                JSONObject obj = jArr.getJSONObject(0);
                if (obj != null && obj.length() > 0) {
                    issueBean = ResponseParser.parseIssues_Object(obj);
                    updateReportUI();
                }

                if (messageText.length() > 0) {
                    showToast("Your Note Submitted Successfully");
                } else {
                    showToast("Image Submitted Successfully");
                }
            }
            if (messageText.length() > 0) {
                commentTextView.setText("");
            }
            if (zipFile != null && zipFile.exists())
                zipFile.delete();

            if (activityTAB != null && result)
                activityTAB.performClick();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * Shows a toast through Functions, ignoring any failure, for example if the activity is
     * finishing.
     */
    private void showToast(String msg) {
        try {
            Functions.showToast(RAIReportDetailActivity.this, msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Hides the soft keyboard only when a view has focus, since the window token comes from that
     * view.
     */
    public void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the file path column for a content URI. A failed query or a missing column falls back
     * to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception ex) {
            return contentUri.getPath();
        }
    }

    @Override
    public void onBroadCastReceived(Intent intent) {
        try {
            if (intent.getAction().equalsIgnoreCase("MY_REPORT_" + ISSUE_ID)) {
                getIssueDetail(ISSUE_ID, savedInstanceState);
                if (currentTABPosition == 1) {
                    markNotificationAsRead();
                }
            } else if (intent.getAction().toLowerCase().equalsIgnoreCase("ACTION_RAI_" + actionSyncID)) {
                if (intent.getStringExtra("id").trim().length() > 0) {
                    ISSUE_ID = intent.getStringExtra("id");
                    getIssueDetail(ISSUE_ID, savedInstanceState);
                }
            } else if (intent.getAction().toLowerCase().equalsIgnoreCase("ACTION_RAI_COMMENT_" + ISSUE_ID)) {
                IssueBean obj = (IssueBean) intent.getSerializableExtra("data");
                if (obj != null) {
                    issueBean = obj;
                    updateReportUI();
                }
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    @Override
    public void onStatusChanged(IssueStatus status, int pos) {
    }

    /**
     * Returns true on any network connection. When offline, the no-internet toast appears only if
     * offline storing is disabled, since otherwise the action can be saved locally.
     */
    private boolean hasInternet() {
        if (Tools.isNetworkConnectionAvailable(this)) {
            return true;
        }
        if (!AppPreference.getInstance(getApplicationContext()).isOfflineStoringEnable()) {
            Functions.showToast(this, getResources().getString(R.string.no_internet));
        }
        return false;
    }
}
