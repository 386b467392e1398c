/*
 * Shows a searchable, paged list of recyclable materials loaded from the server, with a header
 * above it listing upcoming waste pickups. Launch arguments choose a grid or a list layout, and
 * onStart triggers the first fetch. fetchData checks connectivity, then either asks
 * GetMaterialAPIController for the page at INDEX or falls back to a cached response. Each batch is
 * merged into the shared recycles list, and setAdapter decides which adapter notification to send
 * and which empty-state view to show. Typed search text is debounced by a Timer, and a search with
 * no results offers a box that submits the text as a suggested name.
 */
package com.my.city.app.recycle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.BaseFragment;
import com.my.city.app.CalendarFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMaterialAPIController;
import com.my.city.app.apicontroller.SubmitMaterialSuggestedNameAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.recycle.adapter.RecycleAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the add-address, calendar and suggest buttons all dispatch through
 * onClick by view id.
 */
public class RecycleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created on the first fetch and reused after that; its running state blocks overlapping
     * requests and its has-more flag gates paging.
     */
    private GetMaterialAPIController mController;
    private View ll_noResult;
    private RecyclerView listView;
    private RecycleAdapter recycleAdapter;
    private CustomEditView searchBar;
    private View searchLayout;
    /**
     * Created on the first suggestion submit and reused for later ones.
     */
    private SubmitMaterialSuggestedNameAPIController mSuggestedController;
    private View suggestItemBox;
    private TextView tv_headerText, tv_subHeaderTextLine1, tv_subHeaderTextLine2, tv_addAddress, tv_seeCalendar;
    private View ll_wasteHeaderInfo;
    /**
     * Only one of menu or dashboardMenu is set, depending on which argument key the caller
     * supplied; in this class either one is read only for its display type.
     */
    private Menus menu;
    private DashboardMenu dashboardMenu;
    /**
     * The account data from the last successful material response. It is null before that, in
     * which case updateWasteHeaderUI hides the header.
     */
    private JSONObject accountInformation;
    @SuppressWarnings("SpellCheckingInspection")
    private ArrayList<Recycle> recycles = new ArrayList<>();
    /**
     * INDEX is the offset of the next page and COUNT is the page size. Two load-more calls take
     * INDEX from 0 to 50 to 100; refresh and search reset it to 0, and a failed load-more rolls it
     * back by COUNT.
     */
    private int INDEX = 0, COUNT = 50;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the menu display type is "1", which gives a two-column grid instead of a divided
     * vertical list.
     */
    private boolean enableGRIDSettings = false;
    /**
     * The pending debounce task; every keystroke cancels it, so only the last keystroke's task
     * runs.
     */
    private Timer apiCallingWaitTimer = null;
    /**
     * Set by initUI so that the first text change after it schedules no search; every later change
     * does.
     */
    private boolean ignoreOnFilter = true;
    /**
     * Decides whether a first-page fetch shows the progress dialog. It is true for pull-to-refresh
     * and the keyboard search action, and false for debounced typing and for paging.
     */
    private boolean showDialog = true;
    /**
     * Set by onFilter so that the next parsed result replaces the list instead of being appended
     * to it.
     */
    private boolean applyTextFilter = false;
    /**
     * A horizontal strip whose container gets one inflated row per upcoming pickup.
     */
    private HorizontalScrollView addressPickUp;
    private LinearLayout addressPickUpContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("menu")) {
                    // A null menu or display type throws here; the exception is caught below and
                    // the list layout stays selected.
                    menu = (Menus) bundle.getSerializable("menu");
                    enableGRIDSettings = menu.getMenu_cat_display_type().equalsIgnoreCase("1");
                } else if (bundle.containsKey("menu_dash")) {
                    dashboardMenu = (DashboardMenu) bundle.getSerializable("menu_dash");
                    enableGRIDSettings = dashboardMenu.getMenu_cat_display_type().equalsIgnoreCase("1");
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
        // Requests city info with no callback. getWasteAccount later reads MainActivity.cityInfo
        // and does nothing while it is null or empty.
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the view.
        return inflater.inflate(R.layout.fragment_recycle, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs first because getWasteAccount writes to the header views it finds. Loading
        // the data waits for onStart.
        initUI(view);
        updateHeader();
        getWasteAccount();
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception thrown while navigating or submitting is logged instead of propagated.
            switch (v.getId()) {
                case R.id.tv_addAddress:
                    openWasteAddressScreen();
                    break;
                case R.id.tv_seeCalendar:
                    openCalendarScreen();
                    break;

                case R.id.addSuggestedItemButton:
                    submitSuggestedName();
                    break;
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Redraws the header from the stored account data only when the first city info entry enables
     * waste addresses. Otherwise the header keeps whatever visibility it already has.
     */
    private void getWasteAccount() {
        if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
            final boolean isWasteAccountEnable = MainActivity.cityInfo.get(0).isWasteAddressEnable();
            if (isWasteAccountEnable) {
                updateWasteHeaderUI(accountInformation);
            }
        }
    }

    /**
     * Chooses one of three header states. If show_header is "yes" and there are no pickups, it
     * shows the add-address prompt. If show_header and has_account_setup are both "yes" and there
     * are pickups, it lists them. Any other case hides the header. For example, show_header "yes",
     * has_account_setup "no" and one pickup falls through to the hidden state.
     */
    private void updateWasteHeaderUI(final JSONObject accountInformation) {
        try {
            boolean showHeader = false;
            boolean hasAccountSetup = false;
            int nextPickupSize = 0;
            JSONArray nextPickup = null;
            if (accountInformation != null) {
                // Both flags are compared to "yes" ignoring case; a missing key reads as "no".
                showHeader = accountInformation.optString("show_header", "no").equalsIgnoreCase("yes");
                hasAccountSetup = accountInformation.optString("has_account_setup", "no").equalsIgnoreCase("yes");
                nextPickupSize = accountInformation.optJSONArray("next_pickup") != null ? accountInformation.optJSONArray("next_pickup").length() : 0;
                nextPickup = accountInformation.optJSONArray("next_pickup");
            }
            // With null account data showHeader stays false, so this branch hides the header.
            if (accountInformation == null || nextPickupSize == 0) {
                if (showHeader) {
                    ll_wasteHeaderInfo.setVisibility(View.VISIBLE);
                    tv_subHeaderTextLine2.setVisibility(View.GONE);
                    tv_subHeaderTextLine1.setVisibility(View.VISIBLE);
                    tv_seeCalendar.setVisibility(View.GONE);
                    addressPickUp.setVisibility(View.GONE);
                    tv_headerText.setText(getActivity().getString(R.string.when_is_collection_day));
                    tv_subHeaderTextLine1.setText(getActivity().getString(R.string.add_waste_address_subheader));
                } else {
                    ll_wasteHeaderInfo.setVisibility(View.GONE);
                }
            } else if (showHeader && accountInformation != null && hasAccountSetup && nextPickupSize > 0) {
                ll_wasteHeaderInfo.setVisibility(View.VISIBLE);
                tv_subHeaderTextLine2.setVisibility(View.GONE);
                tv_subHeaderTextLine1.setVisibility(View.GONE);
                tv_addAddress.setVisibility(View.GONE);
                tv_seeCalendar.setVisibility(View.VISIBLE);
                addressPickUp.setVisibility(View.VISIBLE);

                // Old rows are removed first so that repeated responses do not stack duplicate
                // pickups.
                addressPickUpContainer.removeAllViews();

                tv_headerText.setText(getActivity().getString(R.string.collection_day_coming_up));
                LayoutInflater inflater1 = LayoutInflater.from(getContext());

                // Each pickup becomes one row: the first line is title, " - ", then the timestamp
                // string, and the second line is the full address. A missing field becomes an
                // empty string.
                for (int i = 0; i < nextPickup.length(); i++) {
                    String title = nextPickup.getJSONObject(i).optString("title", "");
                    String full_address = nextPickup.getJSONObject(i).optString("full_address", "");
                    String next_recurring_timestamp = nextPickup.getJSONObject(i).optString("next_recurring_timestamp", "");
                    // Inflated with no parent and then added to the container by hand.
                    View addView = inflater1.inflate(R.layout.header_item, null);
                    String info = title + " - " + next_recurring_timestamp;
                    TextView headerText = addView.findViewById(R.id.text1);
                    headerText.setText(info);
                    TextView headerSubText = addView.findViewById(R.id.text2);
                    headerSubText.setText(full_address);
                    addressPickUpContainer.addView(addView);
                }
            } else {
                ll_wasteHeaderInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Configures the toolbar that MainActivity shares across screens: its colours, title, a hidden
     * phone icon and a visible back arrow.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.waste_wiki));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            // The listener is set again each time this header is applied, because the back button
            // belongs to the activity and not to this fragment.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Finds the views, picks the layout manager, and wires pull-to-refresh, keyboard search,
     * endless scrolling and the debounced text watcher. Everything runs in one try block, so an
     * exception stops the rest of the wiring.
     */
    private void initUI(View view) {
        try {

            tv_headerText = view.findViewById(R.id.tv_headerText);
            ll_wasteHeaderInfo = view.findViewById(R.id.ll_wasteHeaderInfo);
            tv_subHeaderTextLine1 = view.findViewById(R.id.tv_subHeaderTextLine1);
            tv_subHeaderTextLine2 = view.findViewById(R.id.tv_subHeaderTextLine2);

            tv_addAddress = view.findViewById(R.id.tv_addAddress);
            tv_seeCalendar = view.findViewById(R.id.tv_seeCalendar);

            tv_addAddress.setOnClickListener(this);
            tv_seeCalendar.setOnClickListener(this);

            searchLayout = view.findViewById(R.id.searchLayout);
            searchBar = view.findViewById(R.id.tv_searchBar);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            listView = view.findViewById(R.id.listView);
            ll_noResult = view.findViewById(R.id.ll_noResult);
            suggestItemBox = view.findViewById(R.id.suggestItemBox);
            View addSuggestedItemButton = view.findViewById(R.id.addSuggestedItemButton);
            addSuggestedItemButton.setOnClickListener(this);
            // Decided once per view creation from the flag set in onCreate; only one of the two
            // manager fields is ever assigned.
            if (enableGRIDSettings) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                listView.setLayoutManager(gridLayoutManager);
            } else {
                linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                listView.setLayoutManager(linearLayoutManager);
                listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            }
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is cleared at once; setting showDialog makes the fetch
                    // show the progress dialog instead.
                    swipeRefreshLayout.setRefreshing(false);
                    // A refresh is ignored while a request is in flight. Otherwise it clears the
                    // list, the search text and INDEX, and then loads the first page.
                    if (!isWebServiceRunning()) {
                        resetData();
                        showDialog = true;
                        Functions.hideKeyboard(getActivity());
                        fetchData(false);
                    }
                }
            });

            ignoreOnFilter = true;
            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Search and Done run the filter at once and consume the event; any other
                    // action returns false so the default handling applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            showDialog = true;
                            Functions.hideKeyboard(getActivity());
                            onFilter(searchBar.getText().toString());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return false;
                }
            });
            // Gets whichever layout manager was created above; exactly one of them is non-null.
            listView.addOnScrollListener(new EndLessScroll(gridLayoutManager != null ? gridLayoutManager : linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // Pages only when a controller exists, the server reported more items and
                        // no request is running. INDEX is advanced before the fetch, for example
                        // from 0 to 50.
                        if (mController != null && mController.isHasMore() && !mController.isWebServiceRunning()) {
                            INDEX += COUNT;
                            showDialog = false;
                            fetchData(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            searchBar.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (apiCallingWaitTimer != null) {
                        apiCallingWaitTimer.cancel();
                    }
                    // The Timer task runs on a background thread, so it hands the search to the UI
                    // thread. It stops early if the fragment is no longer attached and getActivity
                    // returns null.
                    if (!ignoreOnFilter) {
                        // Debounce: run the search one second after the last keystroke
                        apiCallingWaitTimer = new Timer();
                        apiCallingWaitTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Searches started by typing skip the progress dialog.
                                        showDialog = false;
                                        onFilter(searchBar.getText().toString());
                                    }
                                });
                            }
                        }, 1000);
                    }
                    ignoreOnFilter = false;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The callback is empty, so the result of this request is not used here.
            MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo cityInfo) {

                }
            });
            // If an earlier lookup throws, these two fields stay null and the header code that
            // uses them fails inside its own try block.
            addressPickUp = view.findViewById(R.id.addressPickUp);
            addressPickUpContainer = view.findViewById(R.id.addressPickUpContainer);
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Returns the screen to a fresh first-page state. It does not notify the adapter; the next
     * setAdapter call does.
     */
    private void resetData() {
        ll_noResult.setVisibility(View.GONE);
        suggestItemBox.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        INDEX = 0;
        // setText runs the text watcher just as a keystroke would.
        searchBar.setText("");
        recycles.clear();
    }


    /**
     * Reads the search box at fetch time instead of using its argument. When online and idle, it
     * resets INDEX, marks the next result to replace the list and loads the first page; a search
     * made while a request runs is dropped. When offline, it shows the no-result view if the list
     * is empty, plus a toast.
     */
    @SuppressWarnings("SameParameterValue")
    private void onFilter(final String filterText) {
        try {
            Constants.isOnline(getContext(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            if (!isWebServiceRunning()) {
                                INDEX = 0;
                                applyTextFilter = true;
                                fetchData(false);
                            }
                        } else {
                            if (recycles != null && recycles.size() == 0) {
                                ll_noResult.setVisibility(View.VISIBLE);
                            }
                            Functions.showToast(getContext(), getString(R.string.no_internet));
                        }
                    } catch (Exception exception) {
                        Print.printMessage(exception);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // On the first start this loads data. When returning from the back stack, the existing
        // list is reused.
        fetchDataIfNessary();
    }

    /**
     * An empty list triggers a fetch unless one is already running. A non-empty list calls
     * setAdapter with the current size and an increment of 0. For example, with 120 items and a
     * freshly created view, the view has no adapter, so the kept adapter is attached again.
     */
    private void fetchDataIfNessary() {
        try {
            if (recycles.size() == 0) {
                if (!isWebServiceRunning()) {
                    fetchData(false);
                }
            } else {
                setAdapter(recycles.size(), 0, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * True only while a controller exists and its request is active.
     */
    private boolean isWebServiceRunning() {
        return mController != null && mController.isWebServiceRunning();
    }

    /**
     * isHasMoreCall separates appending a page from loading the first page. Offline, the request
     * is replaced by the cache fallback.
     */
    private void fetchData(final boolean isHasMoreCall) {
        try {
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            callGetMaterialAPIController(isHasMoreCall);
                        } else {
                            loadDataFromCacheIfRequired();
                        }
                    } catch (Exception exception) {
                        Print.printMessage(exception);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Hides the empty-state and suggest views before the request. It then posts the current INDEX,
     * the trimmed search text and the menu id.
     */
    private void callGetMaterialAPIController(final boolean isHasMoreCall) {
        try {
            if (mController == null) {
                mController = GetMaterialAPIController.getMaterialList(getActivity());
            }
            suggestItemBox.setVisibility(View.GONE);
            ll_noResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mController.postData(INDEX, searchBar.getText().toString().trim(), Constants.ITEM_MENU_ID);
            mController.startWebService(new WebControllerCallback<ArrayList<Recycle>>() {
                @Override
                public void pre() {
                    // Only first-page loads with showDialog set show the dialog, so paging never
                    // blocks the screen.
                    if (!isHasMoreCall && showDialog) {
                        showProgressDialog();
                    }
                }

                @Override
                public void postSuccess(ArrayList<Recycle> result) {
                    // The list is merged first, and then the header is refreshed from the account
                    // data in the same response.
                    parseRecycleListAndUpdateUI(result, isHasMoreCall);
                    updateNextPickupHeader(mController.getAccountInformation());
                }

                @Override
                public void postFail(APIController apiController, String message) {
                    // Paging calls never showed the dialog, so only first-page failures dismiss
                    // it.
                    if (!isHasMoreCall) {
                        dismissProgressDialog();
                    }
                    Functions.showToast(getActivity(), message);
                }

                @Override
                public void onNetworkError() {
                    if (!isHasMoreCall) {
                        dismissProgressDialog();
                    }
                    loadDataFromCacheIfRequired();
                    // Undoes the INDEX advance so that the next scroll retries the same page, for
                    // example from 50 back to 0. The cache check above runs before this rollback,
                    // so for a failed load-more INDEX is not 0 and the cache is skipped.
                    if (isHasMoreCall) {
                        INDEX -= COUNT;
                    }
                }

                @Override
                public void onTokenExp() {

                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Keeps the account data so that getWasteAccount can redraw the header when the view is
     * created again.
     */
    private void updateNextPickupHeader(final JSONObject accountInformation) {
        try {
            this.accountInformation = accountInformation;
            updateWasteHeaderUI(accountInformation);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * When a search is pending, the list is cleared and the adapter notified before the new items
     * arrive. The previous size is read before appending, so with 50 items and 20 new ones
     * setAdapter gets 50 and 20. The suggest box is allowed only when the search box has text.
     */
    private void parseRecycleListAndUpdateUI(ArrayList<Recycle> result, boolean isHasMoreCall) {
        try {
            if (applyTextFilter) {
                recycles.clear();
                if (recycleAdapter != null) {
                    recycleAdapter.notifyDataSetChanged();
                }
                applyTextFilter = false;
            }
            int currentSize = recycles.size();
            recycles.addAll(result);
            final boolean showAllowSuggest = searchBar.getText().toString().trim().length() > 0;
            setAdapter(currentSize, result.size(), showAllowSuggest);
            if (!isHasMoreCall) {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reads the cache only for the first page and only when offline storing is enabled; otherwise
     * it shows a no-internet toast.
     */
    private void loadDataFromCacheIfRequired() {
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            if (INDEX == 0) {
                loadDataFromCache();
            }
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Parses the stored response string with the same static helpers as a live response and feeds
     * the result through the same merge path. A null string shows the no-result view if the list
     * is empty, plus a toast.
     */
    private void loadDataFromCache() {
        try {
            SyncDBHelper.getInstance(getContext()).fetchMaterialListResponse(new Callback<String>() {
                @Override
                public void reply(String responseString) {
                    try {
                        if (responseString != null) {
                            JsonObject responseObject = new JsonParser().parse(responseString).getAsJsonObject();
                            ArrayList<Recycle> recycleArrayList = GetMaterialAPIController.pareGetMaterialAPIResponse(responseObject);
                            boolean hasMore = GetMaterialAPIController.hasMore(responseObject);
                            parseRecycleListAndUpdateUI(recycleArrayList, hasMore);
                        } else {
                            if (recycles != null && recycles.size() == 0) {
                                ll_noResult.setVisibility(View.VISIBLE);
                            }
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Creates the adapter once, with a click handler that opens the detail screen. Then it picks a
     * notification: if no adapter is attached it attaches one, new items after existing ones get a
     * range insert, and a first batch or an empty increment gets a full refresh. For example,
     * previousSize 0 with 30 new items does a full refresh.
     */
    private void setAdapter(int previousSize, int incrementCount, boolean showAllowSuggest) {
        try {
            if (recycleAdapter == null) {
                recycleAdapter = new RecycleAdapter(getActivity(), this);
                recycleAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter viewAdapter, final Bundle b) {
                        try {
                            // Opening the detail screen requires a connection. The adapter's
                            // bundle becomes the detail fragment's arguments.
                            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                                @Override
                                public void reply(Boolean isOnline) {
                                    if (isOnline != null && isOnline) {
                                        RecycleDetailFragment recycleDetailFragment = new RecycleDetailFragment();
                                        recycleDetailFragment.setArguments(b);
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.content_frame, recycleDetailFragment);
                                        // Added to the back stack, so Back returns here and
                                        // onStart reuses the loaded list.
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    } else {
                                        Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
                recycleAdapter.setData(recycles);
                listView.setAdapter(recycleAdapter);
            }
            recycleAdapter.setViewTypeGrid(enableGRIDSettings);
            if (listView.getAdapter() == null) {
                listView.setAdapter(recycleAdapter);
            } else if (incrementCount > 0) {
                if (previousSize > 0) {
                    recycleAdapter.notifyItemRangeInserted(previousSize, incrementCount);
                } else {
                    recycleAdapter.notifyDataSetChanged();
                }
            } else {
                recycleAdapter.notifyDataSetChanged();
            }
            // An empty list with search text shows only the suggest box. An empty list without
            // text shows the no-result view over the list. A non-empty list shows just the list.
            if (recycles.size() == 0) {
                if (showAllowSuggest) {
                    suggestItemBox.setVisibility(View.VISIBLE);
                    ll_noResult.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    ll_noResult.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                ll_noResult.setVisibility(View.GONE);
                suggestItemBox.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Submits the trimmed search text as a suggested material name. The text is read before
     * resetData clears it, so the reload that follows is unfiltered. Success does not dismiss the
     * dialog here; the first-page reload that follows handles its own dismissal.
     */
    public void submitSuggestedName() {
        try {
            if (mSuggestedController == null) {
                mSuggestedController = SubmitMaterialSuggestedNameAPIController.getController(getActivity());
            }
            mSuggestedController.postData(searchBar.getText().toString().trim(), Constants.ITEM_MENU_ID);
            mSuggestedController.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String result) {
                    resetData();
                    fetchData(false);
                    Functions.showToast(getActivity(), result);

                }

                @Override
                public void postFail(APIController apiController, String message) {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), message);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {

                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sets two global Constants flags before opening the location screen. It passes a "from"
     * marker and this class's simple name as the fragment where the flow ends.
     */
    private void openWasteAddressScreen() {
        try {
            RaiLocation_Fr rAiLocation_fr = new RaiLocation_Fr();
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;
            Bundle b = new Bundle();
            b.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
            b.putString("flowEndFragment", this.getClass().getSimpleName());
            rAiLocation_fr.setArguments(b);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, rAiLocation_fr);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Opens the calendar on the back stack so that Back returns to this list.
     */
    private void openCalendarScreen() {
        try {
            CalendarFragment calendarFragment = new CalendarFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, calendarFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
