/*
 * Hosts a three-tab screen for reported issues: page 0 starts a new report, page 1 shows issues on
 * a map and page 2 lists them. The fragment requests pages of issues from a web API, filtered by
 * status and issue type, and keeps the results in public lists that the child tab fragments read.
 * After each parse it notifies those fragments with local broadcasts. When the device is offline
 * it parses the last response cached through SyncDBHelper instead. The filter dialogs set
 * selection flags on arrStatus and arrIssueTypeCategories, filter the current list locally,
 * re-request the first page and broadcast that the map should query again. The child pages call
 * back into the public methods onLoadMore, onRefresh, callGetReportedIssueMapAPI and
 * moveToRaiDetail.
 */
package com.my.city.app.RAI;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_ListingIssueTypeAlertAdapter;
import com.my.city.app.adapter.RAI_ListingStatusAlertAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetReportedIssueMapAPIController;
import com.my.city.app.apicontroller.GetReportedIssueV2APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.RAIListing_Status;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the filter bar through View.OnClickListener; onFragmentVisible comes from
 * CommonFragment.FragmentBackLoadListener and reapplies the single-menu header when this fragment
 * is shown again.
 */
public class RaiListing extends BaseFragment implements View.OnClickListener, CommonFragment.FragmentBackLoadListener {

    /**
     * Static root view, assigned in onViewCreated; initUI looks up every child view through this
     * field, so it must be set before initUI runs.
     */
    public static View v;
    /**
     * Issues that the list tab displays: either the full accumulated copy of arrReportedIssueClone
     * or a locally filtered subset of it.
     */
    public ArrayList<ReportedIssue> arrReportedIssue = new ArrayList<>();
    /**
     * Issues that the map tab displays; each successful map response replaces this list.
     */
    public ArrayList<ReportedIssue> arrReportedIssueMap = new ArrayList<>();
    /**
     * The has_more value from the last list response. It stays empty until a response arrives, and
     * onLoadMore treats empty the same as "yes".
     */
    public String hasMore = "";

    private TextView txt_close, txt_label_status, txt_label_issuetype, txt_filter, txt_status, txt_issuetype;
    private LinearLayout ll_bottomContent, ll_bottom, ll_main;
    private View statusSelection, issueTypeSelection;
    boolean performing = false;
    /**
     * Row whose selection marker is currently shown; setSelected hides the marker on this row
     * before marking a new one.
     */
    View oldSelected = null;

    private TabLayout tabLayout;
    private RaiViewPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Every list page received since the last index-0 request, in arrival order; this is the
     * source for local filtering and for the next page offset.
     */
    private ArrayList<ReportedIssue> arrReportedIssueClone = new ArrayList<>();
    private ArrayList<ReportedIssue> arrReportedIssueMapClone = new ArrayList<>();
    /**
     * Filter statuses, built once from the first successful response that arrives while this list
     * is empty; the selection flags on these entries drive both filter CSVs.
     */
    private ArrayList<RAIListing_Status> arrStatus = new ArrayList<>();
    /**
     * Issue-type categories offered in the filter dialog; their selection flags decide which names
     * go into issue_type.
     */
    private List<RaiCategory> arrIssueTypeCategories = new ArrayList<>();
    /**
     * Copied into arrIssueTypeCategories whenever a successful response lacks
     * filtered_issue_type_ids.
     */
    private List<RaiCategory> mRaiCategories = new ArrayList<>();

    /**
     * Index of the next page to request; onLoadMore sets it to the number of items already
     * accumulated.
     */
    private int offset = 0;
    /**
     * Page size sent as the limit part of each list request.
     */
    private int count = 50;
    /**
     * Holds whichever filter dialog was shown last; both Finish handlers dismiss it through this
     * field.
     */
    private AlertDialog alertDialog = null;
    /**
     * Kept so that a new map request can cancel the one still running.
     */
    private GetReportedIssueMapAPIController getReportedIssueV2APIController;
    /**
     * True from the moment a list request starts until its callback fires or the response is
     * parsed. While it is true, paging, refresh, the filter-triggered reload and opening the
     * filter panel are skipped.
     */
    private boolean isApiCalling  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment machinery adds the view to the container.
        return inflater.inflate(R.layout.fragment_rai_listing, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        updateHeader();

        try {
            // Must be assigned before initUI, which reads views through the static field rather
            // than the parameter.
            RaiListing.v = v;

            Utils.setCityNumber(MainActivity.btn_city_no, false);
            // Resets the shared Constants used by the report-entry screens, so a report started
            // from the New tab begins without values from an earlier one.
            Constants.performOn_zero = true;
            Constants.goto_Location = false;
            Constants.selSubcategory = -1;
            Constants.selSubcategory_id = "";
            Constants.goto_Inspection = false;
            Constants.goto_Vehicle = false;
            Constants.goto_Addnotes = false;
            Constants.goto_Offender = false;
            Constants.goto_Victim = false;
            Constants.goto_Witness = false;
            Constants.goto_CommendOfficer = false;
            Constants.goto_FormData = false;
            Constants.selRaiCategory = null;
            Constants.RAI_CONTACT_INFO = null;
            Constants.mSubcategoryList = new ArrayList<>();
            // Removes the form data that AppPreference saved for each report section, for the same
            // reason.
            AppPreference.getInstance(MainActivity.instance).removeLocationForm();
            AppPreference.getInstance(MainActivity.instance).removeInspectionForm();
            // Removes one stored vehicle form for each index from 0 up to Constants.vehicalIndex;
            // if that value is 3, forms 0, 1 and 2 are removed.
            for (int i = 0; i < Constants.vehicalIndex; i++) {
                AppPreference.getInstance(MainActivity.instance).removeVehicleForm(i);
            }
            AppPreference.getInstance(MainActivity.instance).removeOffender();
            AppPreference.getInstance(MainActivity.instance).removeVictim();
            AppPreference.getInstance(MainActivity.instance).removeWitness();
            AppPreference.getInstance(MainActivity.instance).removeCommander();
            AppPreference.getInstance(MainActivity.instance).removeFormData();
            Utils.setCityNumber(MainActivity.btn_city_no, false);

            if (MainActivity.instance != null) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }

            // initUI must run first, because initComponent colours the views that initUI looks up.
            initUI(savedInstanceState);
            initComponent();

            // In single-menu mode the drawer is locked and the left slider button is repurposed to
            // open the user's reports.
            if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
                MainActivity.imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager manager = MainActivity.instance.getSupportFragmentManager();
                        FragmentTransaction ft = manager.beginTransaction();
                        Fragment fragment = new MyReports_Fr();
                        ft.replace(R.id.content_frame, fragment);
                        // The back stack entry is named after the class of the fragment currently
                        // in content_frame, which is this one.
                        ft.addToBackStack(manager.findFragmentById(R.id.content_frame).getClass().getName().toString());
                        ft.commit();
                    }
                });
            }
        } catch (InflateException e) {
        }
        setAdapterIfRequired();
    }

    /**
     * Creates the pager adapter only once, on the child fragment manager because its pages are
     * nested inside this fragment. It passes this fragment to the adapter before any page can be
     * created, and registers a tab listener that shows or hides the bottom filter bar.
     */
    private void setAdapterIfRequired() {
        try {
            if (adapter == null) {
                adapter = new RaiViewPagerAdapter(getChildFragmentManager());
            }
            adapter.setParentFragment(this);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // Tab 0 (New) hides the filter bar and removes the bottom margin. Tabs 1
                        // and 2 show the bar and reserve 36 dp for it; at density 2.0 that is 72
                        // px.
                        if (tab.getPosition() == 0) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = 0;
                            ll_bottom.setVisibility(View.GONE);
                        } else if (tab.getPosition() == 1) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = (int) (Global.density * 36);
                            ll_bottom.setVisibility(View.VISIBLE);
                        } else if (tab.getPosition() == 2) {
                            ((RelativeLayout.LayoutParams) ll_main.getLayoutParams()).bottomMargin = (int) (Global.density * 36);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Only attaches the adapter if the pager has none, so pages that already exist are not
            // rebuilt.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(adapter);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Applies the configured title, text colour and bar colour, and hides the back and phone
     * buttons, because this screen is a top-level one.
     */
    private void updateHeader() {
        MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.instance.removeActionBarShadow();
    }

    /**
     * Builds the three tabs and links them to the pager, then looks up the filter-bar views and
     * routes their clicks to onClick.
     */
    private void initUI(Bundle savedInstanceState) {

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(Constants.topBar_Color);
        tabLayout.addTab(tabLayout.newTab().setText("New"));
        tabLayout.addTab(tabLayout.newTab().setText("Map"));
        tabLayout.addTab(tabLayout.newTab().setText("List"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // setupWithViewPager keeps tab selection and pager swipes in step in both directions.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // A limit of 3 keeps all three pages alive, so the map and list fragments keep their state
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
        ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
        ll_bottomContent = (LinearLayout) v.findViewById(R.id.ll_bottomContent);
        txt_filter = (TextView) v.findViewById(R.id.txt_filter);
        txt_status = (TextView) v.findViewById(R.id.txt_status);
        statusSelection = v.findViewById(R.id.statusSelection);
        txt_issuetype = (TextView) v.findViewById(R.id.txt_issuetype);
        issueTypeSelection = v.findViewById(R.id.issueTypeSelection);
        txt_label_issuetype = (TextView) v.findViewById(R.id.txt_label_issuetype);
        txt_close = (TextView) v.findViewById(R.id.txt_close);
        txt_label_status = (TextView) v.findViewById(R.id.txt_label_status);

        txt_filter.setOnClickListener(this);
        txt_close.setOnClickListener(this);
        statusSelection.setOnClickListener(this);
        issueTypeSelection.setOnClickListener(this);

    }

    /**
     * Colours the filter bar with the city's theme values from Constants.
     */
    private void initComponent() {
        ll_bottom.setBackgroundColor(Constants.topBar_Color);
        txt_filter.setTextColor(Constants.font_color);
        txt_status.setTextColor(Constants.font_color);
        txt_issuetype.setTextColor(Constants.font_color);
        txt_label_status.setTextColor(Constants.font_color);
        txt_label_issuetype.setTextColor(Constants.font_color);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Filter opens the collapsed panel only when no list request is pending. Close collapses the
     * panel if it is visible. The two selection rows open the status and issue-type dialogs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_filter:
                if (!isApiCalling) {
                    if (ll_bottomContent.getVisibility() == View.GONE) {
                        Functions.expand(ll_bottomContent);
                    }
                }
                break;
            case R.id.txt_close:
                if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                    Functions.collapse(ll_bottomContent);
                }
                break;
            case R.id.statusSelection:
                showStatusAlert();
                break;
            case R.id.issueTypeSelection:
                showIssueTypeAlert();
                break;
        }
    }

    /**
     * Called by the list when the user scrolls to its end. It requests the next page only when
     * has_more is "yes" or not yet known, and it always ends the list's loading state, even when
     * no request is sent.
     */
    public void onLoadMore(LoadMoreListView loadmorelistview) {
        if (!isApiCalling) {
            if (hasMore.equalsIgnoreCase("yes") || hasMore.trim().length() == 0) {

                // The offset equals the number of items already received; after two pages of 50,
                // the next request starts at index 100.
                if (arrReportedIssueClone != null && arrReportedIssueClone.size() > 0) {
                    offset = arrReportedIssueClone.size();
                }
                call_getReportedIssue(offset);
            }
        }

        loadmorelistview.onLoadMoreComplete();
    }


    /**
     * Builds a request for one page of issues and sends it if the device is online. The index
     * decides whether the parser replaces the list or appends to it. The session key comes from
     * the web login when both it and a user login exist, otherwise from the app session; with no
     * login, no key is sent.
     */
    private void call_getReportedIssue(final int index) {

        final GetReportedIssueV2APIController getReportedIssueV2APIController = GetReportedIssueV2APIController.getController(getActivity());

        try {
            getReportedIssueV2APIController.addPart("api_version", "6.0");
            getReportedIssueV2APIController.addPart("device_id", Constants.android_DeviceId);
            getReportedIssueV2APIController.addPart("city_id", Utils.city_UDID);
            getReportedIssueV2APIController.addPart("menu_id", Constants.ITEM_MENU_ID);
            getReportedIssueV2APIController.addPart("index", index + "");
            getReportedIssueV2APIController.addPart("limit", count + "");
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }

            JSONObject obj = new JSONObject();

            // With three statuses all checked, the CSV "Open,Closed,Pending" splits into 3 parts,
            // which equals arrStatus.size(), so "all" is sent; with only two checked,
            // "Open,Closed" is sent as it is.
            String selectedLang = getSelectedStatusCSV();
            // every status selected is sent as "all"
            obj.put("status", arrStatus.size() == selectedLang.split(",").length ? "all" : selectedLang);
            // Issue types are sent by their category names, joined with commas.
            obj.put("issue_type", getSelectedIssueTypeCSV());
            getReportedIssueV2APIController.addPart("FilterOptions", obj.toString());
            getReportedIssueV2APIController.addPart("api_version", "6.0");
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The callback captures the index so the parser knows whether this response is the first
        // page.
        getReportedIssueV2APIController.setWebControllerCallback(getReportedIssueV2APIControllerCallback(index));

        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean result) {
                try {
                    // A null connectivity result counts as offline, which leads to the cache
                    // fallback.
                    if (result != null && result) {
                        isApiCalling = true;
                        getReportedIssueV2APIController.postData().startWebService();
                    } else {
                        isApiCalling = false;
                        loadDataFromCacheIfRequired(index);
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * The list request callback. On success it hands the raw response to SyncDBHelper for offline
     * use, then parses it. A network error falls back to the cache. Failure and token expiry only
     * clear the busy flag and hide progress.
     */
    private WebControllerCallback<String> getReportedIssueV2APIControllerCallback(final int index) {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                isSendShowProgressBroadcast(true);
            }

            @Override
            public void postSuccess(String result) {
                SyncDBHelper.getInstance(RaiListing.this.getContext()).saveRAIReportV2(result);
                parseGetReportedIssueV2APIController(result, index);
                isApiCalling = false;
                isSendShowProgressBroadcast(false);
            }

            @Override
            public void postFail(APIController controller, String error) {
                isApiCalling = false;
                isSendShowProgressBroadcast(false);
            }

            @Override
            public void onNetworkError() {
                isApiCalling = false;
                loadDataFromCacheIfRequired(index);
                isSendShowProgressBroadcast(false);
            }

            @Override
            public void onTokenExp() {
                isApiCalling = false;
                isSendShowProgressBroadcast(false);
            }
        };
    }

    /**
     * The map request callback. It leaves isApiCalling alone, so map requests never block list
     * paging. Each successful response replaces the map list, and a network error loads the cached
     * map response.
     */
    private WebControllerCallback<String> getReportedIssueMapAPIControllerCallback() {
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
                isSendShowProgressMapBroadcast(true);
            }

            @Override
            public void postSuccess(String result) {
                parseGetReportedIssueMapAPIController(result, true);
                isSendShowProgressMapBroadcast(false);
            }

            @Override
            public void postFail(APIController controller, String error) {
                isSendShowProgressMapBroadcast(false);
            }

            @Override
            public void onNetworkError() {
                isSendShowProgressMapBroadcast(false);
                loadMapDataFromCache();
            }

            @Override
            public void onTokenExp() {
                isSendShowProgressMapBroadcast(false);
            }
        };
    }

    /**
     * Broadcasts the list progress state; the receivers are registered outside this class.
     */
    private void isSendShowProgressBroadcast(boolean showProgress) {
        Intent intent = new Intent();
        if (showProgress) {
            intent.setAction("ACTION_SHOW_PROGRESS_BAR");
        } else {
            intent.setAction("ACTION_HIDE_PROGRESS_BAR");
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
    /**
     * Same as above, for the map tab's separate progress indicator.
     */
    private void isSendShowProgressMapBroadcast(boolean showProgress) {
        Intent intent = new Intent();
        if (showProgress) {
            intent.setAction("ACTION_SHOW_PROGRESS_BAR_MAP");
        } else {
            intent.setAction("ACTION_HIDE_PROGRESS_BAR_MAP");
        }

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The limit parameter receives the requested index; 0 marks a first page, so both lists are
     * cleared before the new items are appended. A response_code of 0 means success. Any other
     * code clears both lists and shows the server message. ACTION_RAI_LIST_GET is broadcast in
     * both cases, and the busy flag and progress dialog are reset even when the response is empty
     * or fails to parse.
     */
    private void parseGetReportedIssueV2APIController(String response, int limit) {

        if (response != null && response.length() > 0) {
            try {
                JSONObject root = new JSONObject(response);

                JSONObject response_status = root.getJSONObject("response_status");
                // Updated before the response code is checked, so a failed response also changes
                // whether paging continues.
                hasMore = response_status.optString("has_more", "");
                int response_code = response_status.optInt("response_code", -1);
                if (response_code == 0) {
                    if (limit == 0) {
                        arrReportedIssue.clear();
                        arrReportedIssueClone.clear();
                    }
                    ArrayList<ReportedIssue> arrReportedIssueTemp = null;
                    JSONArray response_data = response_status.getJSONArray("response_data");
                    arrReportedIssueTemp = UILApplication.application.responseParser.parse_ReportedIssues(response_data);

                    // Statuses are built only while the list is empty, so later pages keep the
                    // user's selection flags.
                    if (arrStatus == null || (arrStatus != null && arrStatus.size() == 0)) {
                        JSONObject raiStatus = response_status.getJSONObject("status");
                        JSONObject raiStatusColor = response_status.getJSONObject("status_color");
                        arrStatus = getStatusFromJSON(raiStatus, raiStatusColor);
                    }
                    // Categories are reloaded only while the list is empty, which keeps selections
                    // across pages.
                    if (response_status.has("filtered_issue_type_ids")) {
                        if (arrIssueTypeCategories == null || (arrIssueTypeCategories != null && arrIssueTypeCategories.size() == 0)) {
                            if (response_status.getString("filtered_issue_type_ids").length() > 0) {
                                // A value such as "12|15" becomes "12,15"; it goes into the
                                // category query and is saved wrapped in commas as ",12,15,".
                                String FIXED_KEY = response_status.getString("filtered_issue_type_ids").replace("|", ",");
                                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                                arrIssueTypeCategories = dbParser.getRaiCategories(String.format(DBParser.getRaiIssueTypeCategory, Constants.ITEM_MENU_ID, FIXED_KEY));
                                AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds("," + FIXED_KEY + ",");
                            } else {
                                arrIssueTypeCategories = new ArrayList<>();
                                AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds("");
                            }
                        }
                    } else {
                        // Runs on every successful response that lacks the key, rebuilding the
                        // category list from mRaiCategories.
                        AppPreference.getInstance(getActivity()).saveFilteredIssueTypeIds("");
                        arrIssueTypeCategories = new ArrayList<>();
                        arrIssueTypeCategories.addAll(mRaiCategories);
                    }

                    // The new page is appended to the accumulated copy, and the displayed list is
                    // reset to all of it, so any earlier local filter is replaced by the server's
                    // filtered result.
                    arrReportedIssueClone.addAll(arrReportedIssueTemp);
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(arrReportedIssueClone);
                } else {
                    arrReportedIssueClone.clear();
                    arrReportedIssue.clear();
                    String response_message = response_status.optString("response_message", "");
                    Functions.showToast(getActivity(), response_message);
                }
                // Tells the list tab that arrReportedIssue has changed.
                Intent intent = new Intent();
                intent.setAction("ACTION_RAI_LIST_GET");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        isApiCalling = false;
        MainActivity.dismissProgressDialog();
    }

    /**
     * Parses a map response. Both callers pass true, so every successful response replaces the map
     * list. The response is cached only when it holds at least one issue, so an empty result does
     * not overwrite the cached map data.
     */
    private void parseGetReportedIssueMapAPIController(String response, boolean limit) {

        if (response != null && response.length() > 0) {
            try {
                JSONObject root = new JSONObject(response);

                JSONObject response_status = root.getJSONObject("response_status");
                int response_code = response_status.optInt("response_code", -1);
                if (response_code == 0) {
                    if (limit) {
                        arrReportedIssueMap.clear();
                        arrReportedIssueMapClone.clear();
                    }
                    ArrayList<ReportedIssue> arrReportedIssueTemp = null;
                    JSONArray response_data = response_status.getJSONArray("response_data");
                    arrReportedIssueTemp = UILApplication.application.responseParser.parse_ReportedIssues(response_data);

                    arrReportedIssueMapClone.addAll(arrReportedIssueTemp);
                    arrReportedIssueMap.clear();
                    arrReportedIssueMap.addAll(arrReportedIssueMapClone);

                    if (arrReportedIssueMap != null && arrReportedIssueMap.size() > 0) {
                        SyncDBHelper.getInstance(getContext()).saveRAIReportMap(response);
                    }
                } else {
                    arrReportedIssueMapClone.clear();
                    arrReportedIssueMap.clear();
                    String response_message = response_status.optString("response_message", "");
                    Functions.showToast(getActivity(), response_message);
                }
                // Tells the map tab that arrReportedIssueMap has changed, on success and failure
                // alike.
                Intent intent = new Intent();
                intent.setAction("ACTION_RAI_MAP_GET");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        MainActivity.dismissProgressDialog();
    }

    /**
     * Joins the trimmed values of the selected statuses in list order; selected " Open" and
     * "Closed" give "Open,Closed". Returns an empty string when nothing is selected.
     */
    private String getSelectedStatusCSV() {
        StringBuilder csv = new StringBuilder();

        for (int i = 0; i < arrStatus.size(); i++) {
            if (arrStatus.get(i).isSelected()) {
                if (csv.length() == 0) {
                    csv.append(arrStatus.get(i).getStatusValue().trim());
                } else {
                    csv.append(",");
                    csv.append(arrStatus.get(i).getStatusValue().trim());
                }
            }

        }

        return csv.toString();
    }
    /**
     * Same joining rule, using the trimmed category names of the selected issue types.
     */
    private String getSelectedIssueTypeCSV() {
        StringBuilder csv = new StringBuilder();

        for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
            if (arrIssueTypeCategories.get(i).isSelected()) {
                if (csv.length() == 0) {
                    csv.append(arrIssueTypeCategories.get(i).getRai_cat_name().trim());
                } else {
                    csv.append(",");
                    csv.append(arrIssueTypeCategories.get(i).getRai_cat_name().trim());
                }
            }

        }

        return csv.toString();
    }

    /**
     * Turns each key of the status object into a status entry, using the key, its string value as
     * the display value, and the colour stored under the same key in the colour object.
     */
    private ArrayList<RAIListing_Status> getStatusFromJSON(JSONObject jsonObject, JSONObject raiStatusColorJSONObject) {
        ArrayList<RAIListing_Status> arrayList = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object keyvalue = jsonObject.get(key);
                RAIListing_Status st = new RAIListing_Status();
                st.setStatusKey(key);
                st.setStatusValue((String) keyvalue);
                st.setStatusColor(getColorFromJSON(key, raiStatusColorJSONObject));

                arrayList.add(st);
            } catch (JSONException e) {
            }
        }


        return arrayList;
    }

    /**
     * Scans the colour object for a key equal to statusKey, ignoring case, and parses its value
     * with Color.parseColor. Returns 0 when no key matches.
     */
    private int getColorFromJSON(String statusKey, JSONObject raiStatusColorJSONObject) {

        int color = 0;
        Iterator<String> iterator = raiStatusColorJSONObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object keyvalue = raiStatusColorJSONObject.get(key);
                if (statusKey.equalsIgnoreCase(key)) {
                    String colorCode = (String) keyvalue;
                    return Color.parseColor(colorCode);
                }

            } catch (JSONException e) {
            }
        }
        return color;
    }

    /**
     * Shows a non-cancelable dialog that lists arrStatus, with a check box that selects or clears
     * every status at once. Finish applies the filter locally first so the list changes
     * immediately, then re-requests page 0 and asks the map tab to query again.
     */
    private void showStatusAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TranslucentDialog);
        builder.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View vv = mInflater.inflate(R.layout.rai_listing_status_dialog, null);
        builder.setView(vv);
        TextView txt_selectall = (TextView) vv.findViewById(R.id.txt_selectall);
        TextView txt_finish = (TextView) vv.findViewById(R.id.txt_finish);
        CheckBox checkBox = (CheckBox) vv.findViewById(R.id.checkBox);
        final ListView listView =  (ListView)vv.findViewById(R.id.listView);

        // The adapter receives arrStatus itself, so the selection flags shown in the dialog are
        // those on the shared status entries.
        final RAI_ListingStatusAlertAdapter adapter = new RAI_ListingStatusAlertAdapter(getActivity(), arrStatus);
        listView.setAdapter(adapter);

        txt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                        Functions.collapse(ll_bottomContent);
                    }

                    ArrayList<ReportedIssue> arrTemp = getFilteredData();
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(arrTemp);
                    txt_status.setText(getSelectedStatusCSV());
                    // While a list request is already running, the server reload is skipped and
                    // only the local filter takes effect.
                    if (!isApiCalling) {
                        offset = 0;
                        call_getReportedIssue(offset);
                    }
                    sendMapAPICallBroadcast();

                    alertDialog.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < arrStatus.size(); i++) {
                    arrStatus.get(i).setSelected(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Saved so that the Finish handler can dismiss this dialog.
        alertDialog = builder.show();
    }
    /**
     * Same flow as showStatusAlert for issue types, using the same dialog layout with
     * arrIssueTypeCategories.
     */
    private void showIssueTypeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TranslucentDialog);
        builder.setCancelable(false);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View vv = mInflater.inflate(R.layout.rai_listing_status_dialog, null);
        builder.setView(vv);
        TextView txt_selectall = (TextView) vv.findViewById(R.id.txt_selectall);
        TextView txt_finish = (TextView) vv.findViewById(R.id.txt_finish);
        CheckBox checkBox = (CheckBox) vv.findViewById(R.id.checkBox);
        final ListView listView =  (ListView)vv.findViewById(R.id.listView);

        final RAI_ListingIssueTypeAlertAdapter adapter = new RAI_ListingIssueTypeAlertAdapter(getActivity(), arrIssueTypeCategories);
        listView.setAdapter(adapter);

        txt_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog != null) {
                    if (ll_bottomContent.getVisibility() == View.VISIBLE) {
                        Functions.collapse(ll_bottomContent);
                    }

                    ArrayList<ReportedIssue> arrTemp = getFilteredData();
                    arrReportedIssue.clear();
                    arrReportedIssue.addAll(arrTemp);
                    // The label shows the selected category names, or nothing when none are
                    // selected.
                    txt_issuetype.setText(getSelectedIssueTypeCSV());
                    if (!isApiCalling) {
                        offset = 0;
                        call_getReportedIssue(offset);
                    }
                    sendMapAPICallBroadcast();

                    alertDialog.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
                    arrIssueTypeCategories.get(i).setSelected(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        alertDialog = builder.show();
    }

    /**
     * Asks the map tab to send its own request with the new filter; any exception from sending is
     * logged instead of thrown.
     */
    private void sendMapAPICallBroadcast() {
        try {
            Intent in = new Intent();
            in.setAction("ACTION_RAI_MAP_CALL_API");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Filters arrReportedIssueClone in two stages, comparing text case-insensitively. First it
     * keeps issues whose status matches a selected status, then those whose name matches a
     * selected category. A stage with nothing selected passes every item through. Example: A(Open,
     * Pothole), B(Closed, Pothole) and C(Open, Graffiti) with Open and Pothole selected give [A,
     * C] after the first stage and [A] after the second. Results are grouped by the order of the
     * selections, not by the original order.
     */
    private ArrayList<ReportedIssue> getFilteredData() {

        ArrayList<ReportedIssue> arrTemp = new ArrayList<>();

        ArrayList<ReportedIssue> arrTemp1 = new ArrayList<>();
        boolean statusSelected = false;
        for (int i = 0; i < arrStatus.size(); i++) {
            if (arrStatus.get(i).isSelected()) {
                statusSelected = true;
                for (int j = 0; j < arrReportedIssueClone.size(); j++) {
                    String selectedStatus = arrStatus.get(i).getStatusValue().toLowerCase();
                    String issueStatus = arrReportedIssueClone.get(j).getIssue_status().toLowerCase();
                   if (selectedStatus.equalsIgnoreCase(issueStatus)) {
                       arrTemp1.add(arrReportedIssueClone.get(j));
                    }
                }
            }
        }
        if(!statusSelected){
            arrTemp1.addAll(arrReportedIssueClone);
        }

        boolean issueSelected = false;
        for (int i = 0; i < arrIssueTypeCategories.size(); i++) {
            if (arrIssueTypeCategories.get(i).isSelected()) {
                issueSelected = true;
                for (int j = 0; j < arrTemp1.size(); j++) {
                    String selectedStatus = arrIssueTypeCategories.get(i).getRai_cat_name().toLowerCase();
                    String issueStatus = arrTemp1.get(j).getIssue_name().toLowerCase();
                    if (selectedStatus.equalsIgnoreCase(issueStatus)) {
                        arrTemp.add(arrTemp1.get(j));
                    }
                }
            }
        }
        if(!issueSelected){
            arrTemp.addAll(arrTemp1);
        }
        return arrTemp;
    }

    /**
     * Parses the issue's own colour code. A result of -1, or any exception, falls back to the top
     * bar colour.
     */
    public int getRaiStatusColor(ReportedIssue model) {
        try {
            int colorCode = Functions.getParseColor(model.getIssue_status_colorcode(), 0);
            if (colorCode == -1) {
                colorCode = Constants.topBar_Color;
            }
            return colorCode;
        } catch (Exception ce) {
            Print.log(ce);
        }
        return Constants.topBar_Color;
    }

    /**
     * Hides the marker on the previously selected row, shows it on the new view and remembers that
     * view. A null view only clears the old marker.
     */
    public void setSelected(View view, int index) {
        if (oldSelected != null) {
            ImageView category_selectedImg = (ImageView) oldSelected.findViewById(R.id.category_sel);
            category_selectedImg.setVisibility(View.INVISIBLE);
        }
        if (view != null) {
            oldSelected = view;
            ImageView category_selectedImg = (ImageView) view.findViewById(R.id.category_sel);
            category_selectedImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the marker without changing oldSelected, so the next setSelected still clears the
     * remembered row.
     */
    public void setUnSelected(View view) {
        if (view != null) {
            ImageView category_selectedImg = (ImageView) view.findViewById(R.id.category_sel);
            category_selectedImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the detail screen for one issue. When a map is passed, its camera position is stored
     * on MainActivity and the issue is taken from the map list; otherwise it comes from the list
     * tab. An out-of-range position is caught, and the detail fragment then opens without a
     * reportedIssue argument.
     */
    public void moveToRaiDetail(int pos, GoogleMap googleMap) {


        if (googleMap != null){
            MainActivity.instance.cameraPosition = googleMap.getCameraPosition();
        }

        RaiListingDetailFragment raiListingDetailFragment = new RaiListingDetailFragment();
        Bundle args = new Bundle();
        try {
            if(googleMap != null && arrReportedIssueMap.size()>0){
                args.putSerializable("reportedIssue", arrReportedIssueMap.get(pos));
            }else if(arrReportedIssue.size()>0){
                args.putSerializable("reportedIssue", arrReportedIssue.get(pos));
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        raiListingDetailFragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, raiListingDetailFragment);
        ft.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

    /**
     * Reapplies the single-menu header and drawer lock when this fragment becomes visible again.
     */
    @Override
    public void onFragmentVisible() {
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The offline fallback covers only the first page; for later pages nothing is loaded. When
     * offline storing is disabled, a no-internet toast is shown instead.
     */
    private void loadDataFromCacheIfRequired(int index) {
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            if (index == 0) {
                loadDataFromCache(index);
            }

        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Fetches the cached list response asynchronously and parses it as page index, which clears
     * and refills both lists. If nothing is cached, a toast is shown.
     */
    private void loadDataFromCache(final int index) {
        try {
            SyncDBHelper.getInstance(getContext())
                    .fetchRAIV2Report(new Callback<String>() {
                        @Override
                        public void reply(String response) {
                            try {
                                if (response != null) {
                                    parseGetReportedIssueV2APIController(response, index);
                                    MainActivity.dismissProgressDialog();
                                    isApiCalling = false;
                                } else {
                                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                                }

                            } catch (Exception ex) {
                                Print.printMessage(ex);
                            }
                        }
                    });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Fetches the cached map response and parses it the same way a live response is parsed,
     * replacing the map list.
     */
    private void loadMapDataFromCache() {
        try {
            SyncDBHelper.getInstance(getContext())
                    .fetchRAIV2ReportMap(new Callback<String>() {
                        @Override
                        public void reply(String response) {
                            try {
                                if (response != null) {
                                    parseGetReportedIssueMapAPIController(response, true);
                                    MainActivity.dismissProgressDialog();
                                } else {
                                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                                }

                            } catch (Exception ex) {
                                Print.printMessage(ex);
                            }
                        }
                    });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Restarts from page 0 without checking isApiCalling, unlike onRefresh and the filter dialogs.
     */
    public void callGetReportIssueAPI() {
        offset = 0;
        call_getReportedIssue(offset);
    }

    /**
     * Pull-to-refresh: reloads page 0 unless a request is pending, and always ends the list's
     * refresh state.
     */
    public void onRefresh(LoadMoreListView loadmorelistview) {

        if (!isApiCalling) {
            offset = 0;
            call_getReportedIssue(offset);
        }
        loadmorelistview.onRefreshComplete();
    }

    /**
     * Cancels any map request still running, then requests the issues around the given map point
     * with the current filter. When offline, it falls back to the cached map data if offline
     * storing is enabled.
     */
    public void callGetReportedIssueMapAPI(String lat, String lng) {
        if (getReportedIssueV2APIController != null) {
            getReportedIssueV2APIController.cancelWebService();
        }

        getReportedIssueV2APIController = GetReportedIssueMapAPIController.getController(getActivity());

        try {
            getReportedIssueV2APIController.addPart("api_version", "6.0");
            getReportedIssueV2APIController.addPart("device_id", Constants.android_DeviceId);
            getReportedIssueV2APIController.addPart("city_id", Utils.city_UDID);
            getReportedIssueV2APIController.addPart("menu_id", Constants.ITEM_MENU_ID);
            getReportedIssueV2APIController.addPart("lat", lat);
            getReportedIssueV2APIController.addPart("lng", lng);
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }

            JSONObject obj = new JSONObject();

            String selectedLang = getSelectedStatusCSV();
            obj.put("status", arrStatus.size() == selectedLang.split(",").length ? "all" : selectedLang);
            obj.put("issue_type", getSelectedIssueTypeCSV());
            getReportedIssueV2APIController.addPart("FilterOptions", obj.toString());
            getReportedIssueV2APIController.addPart("api_version", "6.0");
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                getReportedIssueV2APIController.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        getReportedIssueV2APIController.setWebControllerCallback(getReportedIssueMapAPIControllerCallback());

        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean result) {
                try {
                    if (result != null && result) {
                        getReportedIssueV2APIController.postData().startWebService();
                    } else {
                        loadMapDataFromCacheIfRequired();
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });

    }

    private void loadMapDataFromCacheIfRequired() {
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            loadMapDataFromCache();
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Supplies the three pager pages, creating each one when the pager asks for it. The parent
     * fragment must be set before that happens, because the map and list pages receive it in their
     * constructors.
     */
    public class RaiViewPagerAdapter extends FragmentStatePagerAdapter {

        private RaiListing parentFragment;

        public RaiViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions beyond 2 also return a list page, but getCount keeps the pager at
            // positions 0 to 2.
            switch (position) {
                case 0:
                    return new LogIntoIssue();
                case 1:
                    return new RAIMapTabFragment(getParentFragment());
                case 2:
                    return new RAIListingTabFragment(getParentFragment());
                default:
                    return new RAIListingTabFragment(getParentFragment());
            }
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the positions the tab listener handles.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow page order: New, Map, List; any other position gets "New".
            switch (position) {
                case 1:
                    return "Map";
                case 0:
                    return "New";
                case 2:
                    return "List";
            }
            return "New";
        }

        public RaiListing getParentFragment() {
            return parentFragment;
        }

        public void setParentFragment(RaiListing parentFragment) {
            this.parentFragment = parentFragment;
        }
    }
}
