/*
 * Shows a paged, filterable list of request patrol entries for one menu. The entries come from a
 * web service, or from a local cache when the device is offline and offline storing is enabled.
 * Loading starts in onViewCreated and runs again on pull-to-refresh, endless scrolling, and the
 * filter form's submit and reset buttons. Each of these paths goes through fetchData, which checks
 * connectivity before it posts the list request or falls back to the cache. INDEX, HAS_MORE,
 * mFilterData and requestPatrolArrayList are the shared paging state: a load at index 0 replaces
 * the list, later loads append to it, and each non-empty page moves INDEX forward by COUNT.
 */
package com.my.city.app.requestpatrol;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetRPRequestListAPIController;
import com.my.city.app.apicontroller.RPDeleteAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.adapter.MyRPRequestAdapter;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the filter form controls, the date fields, reset, submit and
 * the tooltip, and onClick tells them apart by view identity or id.
 */
public class MyRequestPatrolRequestFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MyRequestPatrolRequestFragment";
    private RecyclerView mListView;

    /**
     * Backing list for the adapter. A page loaded at index 0 clears and refills it, later pages
     * are appended to it, and a confirmed delete removes one entry by position.
     */
    private ArrayList<RequestPatrol> requestPatrolArrayList = new ArrayList<>();
    private MyRPRequestAdapter mMyRPRequestAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Offset of the next page to request. It is set to 0 before refresh, submit and reset, and it
     * grows by COUNT only after a non-empty page arrives, so an empty or failed page is asked for
     * again at the same offset next time.
     */
    private int INDEX = 0;
    /**
     * Page size sent as "count", and also the step that is added to INDEX after each non-empty
     * page.
     */
    private int COUNT = 50;
    /**
     * Read from the "menu_id" argument in onCreate and sent with every list, delete, detail and
     * create request.
     */
    private String MENU_ID = "";
    /**
     * Set from the "Has_more" field of each successful list response. Endless scrolling asks for
     * another page only while this is true.
     */
    private boolean HAS_MORE = false;

    private View mNoRecordlbl;
    private View topHeader;
    /**
     * Current filter sent as "FilterData". onSubmit and resetSearchResult rebuild it, while
     * refresh and scrolling reuse it unchanged, so later pages keep the same filter.
     */
    private JSONObject mFilterData;

    private CustomTextView startDate_tv;
    private CustomTextView stopDate_tv;
    private EditText address;
    private View reset;
    private View submit;
    private TextView type;
    private View expandSearchLayout;
    private CustomTextView expandSearch_Field;
    private LinearLayout ll_reportFilter_form;
    /**
     * Picked leaving and returning days, each set to midnight. They stay null until picked and go
     * back to null on reset, and a returning day can only be chosen once a leaving day exists.
     */
    private Calendar mStartDate = null;
    private Calendar mStopDate = null;
    private ImageView searchIcon;
    private View openTooltip;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(" MM/dd/yyyy ");
    /**
     * Formats picked days as year-month-day with dashes, both for the date labels and for the
     * filter fields.
     */
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Index chosen in the type dialog. Its string form becomes the filter's TYPE value, and reset
     * puts it back to 0.
     */
    private int selectedPosition = 0;
    /**
     * Set true when a search is submitted and false on reset.
     */
    private boolean isSearchApply = false;

    /**
     * Animates v open from zero height. With height 0 it measures the view, animates to the
     * measured height and ends on WRAP_CONTENT so the view can still resize later; a non-zero
     * height serves as both the target and the final value. The duration is the target in pixels
     * divided by screen density, so 300 px at density 2.0 gives 150 ms.
     */
    public static void expand(final View v, int height) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = height == 0 ? v.getMeasuredHeight() : height;
        final int wrapContentValue = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        // Setting the height to zero before making the view visible keeps it from showing at full
        // size before the first animation frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the final height is set directly instead of the computed one,
                // so rounding in the int cast cannot leave the view a pixel short.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? wrapContentValue
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates v shut from its current measured height down to zero, then marks it GONE. With
     * initialHeight 200 and interpolatedTime 0.25, the height becomes 200 - 50 = 150. The duration
     * follows the same pixels-per-density rule as expand.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame hides the view instead of setting its height to 0, so the
                    // layout params keep the last partial height. This works because expand sets
                    // the height back to 0 before opening again.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be given an arguments Bundle before it is created, because
        // getArguments() returns null otherwise and this line would throw.
        MENU_ID = getArguments().getString("menu_id", "");
        // The starting filter carries only TYPE "0", with empty dates, address and zip.
        mFilterData = createFilterData(selectedPosition+"", "", "", "", "");
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_my_rp_request, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI has to run first, because the later steps use the views it looks up, and
        // setupAdapter attaches to mListView.
        initUI(view);
        // A request is made only while the list is empty. If the view is recreated while the
        // fragment instance and its list survive, the entries already loaded are kept and no new
        // request is sent.
        fetchDataIfNessary();
        setupAdapter();
        updateDateField();
        updateHeader();
    }

    /**
     * Restyles the activity's shared top bar with the configured colour and title, hides the phone
     * button, and makes the back button go back from this screen. Any exception along the way,
     * such as a null static view, is logged and leaves the remaining header steps undone.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Writes the picked dates into their labels. A null date leaves its label untouched, which is
     * why resetSearchResult sets the placeholder text itself.
     */
    private void updateDateField() {
        try {
            if (mStartDate != null) {
                startDate_tv.setText(dateFormat2.format(mStartDate.getTime()));
            }

            if (mStopDate != null) {
                stopDate_tv.setText(dateFormat2.format(mStopDate.getTime()));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void fetchDataIfNessary() {
        try {
            if (requestPatrolArrayList.size() == 0) {
                fetchData(INDEX, mFilterData);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Builds the FilterData object sent with list requests. Every caller here passes non-null
     * strings, so all five keys are present, with empty strings for unset fields.
     */
    private JSONObject createFilterData(String type, String leaving_date, String stop_date, String address, String zip) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TYPE", type);
            jsonObject.put("DATE_LEAVING", leaving_date);
            jsonObject.put("DATE_RETURNING", stop_date);
            jsonObject.put("ADDRESS", address);
            jsonObject.put("ZIP", zip);
        } catch (JSONException e) {
            Print.log(e);
        }
        return jsonObject;
    }

    /**
     * Checks connectivity through a callback and then either posts the list request for the given
     * offset and filter or falls back to the cache. A null or false reply counts as offline. The
     * index is passed as a parameter, so the request uses the offset from the moment of the call.
     */
    private void fetchData(final int index, final JSONObject filterData) {
        try {
            Constants.isOnline(getContext(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean aBoolean) {
                    try {
                        if (aBoolean != null && aBoolean) {
                            callGetRPRequestListAPIController(index, filterData);
                        } else {
                            loadDataFromCacheIfRequired();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Builds the POST_JSON body from the city, device, api version, menu, filter, page size and
     * offset, attaches the response callback and starts the request. The progress dialog opened
     * here is closed on the failure, network error and token expiry callbacks, after a parsed
     * success, or below when no connection is found.
     */
    private void callGetRPRequestListAPIController(int index, JSONObject filterData) {
        try {
            showProgressDialog();
            GetRPRequestListAPIController getRPRequestListAPIController = GetRPRequestListAPIController.getController(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city_id", Utils.city_UDID);
                jsonObject.put("device_id", Constants.android_DeviceId);
                jsonObject.put("api_version", "6.0");
                jsonObject.put("menu_id", MENU_ID);
                jsonObject.put("FilterData", filterData);
                jsonObject.put("count", COUNT);
                jsonObject.put("index", index);

                // When the user is logged in, the web login session is sent if one exists, and the
                // stored session id otherwise. If neither exists, the request goes out without a
                // sessionkey.
                if (AppPreference.getInstance(getActivity()).isHasWebLoginSession()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                getRPRequestListAPIController.addPart("POST_JSON", jsonObject.toString());
            } catch (Exception e) {
                Print.log(e);
            }

            getRPRequestListAPIController.setWebControllerCallback(getRPRequestListAPICallback());
            // A second, direct connection check guards the actual send. If it fails, the dialog is
            // closed and the no-internet toast is shown instead of posting.
            if (Tools.isNetworkConnectionAvailable(getActivity())) {
                getRPRequestListAPIController.postData().startWebService();
            } else {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Print.printMessage(e);
            dismissProgressDialog();
        }
    }

    /**
     * Maps the controller's outcomes onto this screen. A success body is cached and displayed, a
     * network error falls back to the cache, and a failure or token expiry only closes the
     * progress dialog, leaving the list as it was.
     */
    private WebControllerCallback getRPRequestListAPICallback() {
        return new WebControllerCallback<String>() {

            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String result) {
                parseRPRequestListAPIResponse(result);
            }

            @Override
            public void postFail(APIController APIController, String result) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                loadDataFromCacheIfRequired();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    /**
     * The cache is used only when offline storing is enabled, and only for the first page; a later
     * page requested offline loads nothing. Without offline storing, the user sees the no-internet
     * toast and the empty label is refreshed from the current list.
     */
    private void loadDataFromCacheIfRequired() {
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            if (INDEX == 0) {
                loadDataFromCache();
            }
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            checkRecords();
        }
    }

    /**
     * The cached text is parsed exactly like a live response. A null reply means nothing was
     * stored, which is treated the same as being offline with no cache.
     */
    private void loadDataFromCache() {
        try {
            SyncDBHelper.getInstance(getContext()).fetchRPReportResponse(new Callback<String>() {
                @Override
                public void reply(String s) {
                    try {
                        if (s != null) {
                            parseResponseAndUpdateUI(s);
                        } else {
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                            checkRecords();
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

    private void parseRPRequestListAPIResponse(String response) {
        try {
            // The raw body is saved before it is parsed, for every page and filter.
            // loadDataFromCache later feeds the stored text back through this same parser.
            SyncDBHelper.getInstance(getContext()).saveRPReport(response);
            parseResponseAndUpdateUI(response);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Merges one page into the list. With COUNT 50, a first page of 50 items replaces the list and
     * sets INDEX to 50; a next page of 20 is appended, giving 70 items and INDEX 100. Only a
     * non-empty page moves INDEX forward.
     */
    private void parseResponseAndUpdateUI(String response) {
        try {
            ArrayList<RequestPatrol> responseList = parseResponse(response);
            if (responseList != null && responseList.size() > 0) {
                if (INDEX == 0) {
                    requestPatrolArrayList.clear();
                    requestPatrolArrayList.addAll(responseList);
                } else {
                    requestPatrolArrayList.addAll(responseList);
                }
                INDEX += COUNT;
            } else {
                // A successful but empty first page clears the list, so a filter with no matches
                // shows the empty label. An empty later page, or a null result from a failed or
                // unparseable response, leaves the current list unchanged.
                if (responseList != null && INDEX == 0) {
                    requestPatrolArrayList.clear();
                    requestPatrolArrayList.addAll(responseList);
                }
                // For an empty or unsuccessful page, the server's response_message is shown if
                // present. An unparseable body only gets logged inside showAPIMessage.
                showAPIMessage(response);
            }
            dismissProgressDialog();
            checkRecords();
            mMyRPRequestAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Switches between the empty label and the list based only on the list size, so it must run
     * after any change to requestPatrolArrayList to keep the screen in step.
     */
    private void checkRecords() {
        if (requestPatrolArrayList.size() == 0) {
            mNoRecordlbl.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoRecordlbl.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void showAPIMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("response_message")) {
                showToast(jsonObject.optString("response_message", ""));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // Returns null when the response is not successful or cannot be parsed.
    private ArrayList<RequestPatrol> parseResponse(String response) {
        // A response counts as successful only when response_code is the string "0". HAS_MORE is
        // updated only on success, so a failed page keeps the value from the previous page.
        try {
            ArrayList<RequestPatrol> mItemList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("response_code") && jsonObject.getString("response_code").equalsIgnoreCase("0")) {
                // "Has_more" must equal "Yes", ignoring case. A missing key means there are no
                // more pages.
                HAS_MORE = jsonObject.has("Has_more") && jsonObject.getString("Has_more").equalsIgnoreCase("Yes");
                JSONArray jsonArray = jsonObject.optJSONArray("response_data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items that parseListObject returns as null are skipped, so a page can
                        // hold fewer than COUNT entries while HAS_MORE still allows further loads.
                        RequestPatrol item = RequestPatrol.parseListObject(jsonArray.getJSONObject(i));
                        if (item != null) {
                            mItemList.add(item);
                        }
                    }
                }
            } else {
                return null;
            }
            return mItemList;
        } catch (Exception e) {
            Print.logMint("PARSER", e);
        }
        return null;
    }

    /**
     * Creates the adapter once per fragment instance and attaches it to the newly inflated list
     * each time the view is created. Row events arrive as a Bundle with "action", "data" and
     * "pos": VIEW opens the detail page, and REMOVE checks connectivity and then asks for
     * confirmation before deleting.
     */
    private void setupAdapter() {
        try {
            if (mMyRPRequestAdapter == null) {
                mMyRPRequestAdapter = new MyRPRequestAdapter(getActivity(), this);
                mMyRPRequestAdapter.setData(requestPatrolArrayList);
                mMyRPRequestAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter source, final Bundle args) {
                        try {
                            if (args.getString("action", "").equalsIgnoreCase("VIEW")) {
                                openDetailPage((RequestPatrol) args.getSerializable("data"), args.getInt("pos"));

                            } else if (args.getString("action", "").equalsIgnoreCase("REMOVE")) {
                                Constants.isOnline(getActivity(), new Callback<Boolean>() {
                                    @Override
                                    public void reply(Boolean aBoolean) {
                                        try {
                                            if (aBoolean != null && aBoolean) {
                                                deleteRequestPatrol((RequestPatrol) args.getSerializable("data"), args.getInt("pos"));
                                            } else {
                                                Functions.showToast(getContext(), getString(R.string.no_internet));
                                            }
                                        } catch (Exception e) {
                                            Print.printMessage(e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }
                });
            }
            mListView.setAdapter(mMyRPRequestAdapter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The delete runs only after the user confirms, and cancelling does nothing. pos is the row
     * position at the time of the tap and is later used to remove that index from the list.
     */
    private void deleteRequestPatrol(final RequestPatrol data, final int pos) {
        try {
            showConfirmationDialog(getString(R.string.txt_want_delete), new OnConfirmationListener() {
                @Override
                public void onConfirm() {
                    deleteData(data, pos);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Needs a connection. The row position is stored on the item, so the detail screen's delete
     * callback can remove the same index from this list without fetching again.
     */
    private void openDetailPage(final RequestPatrol data, final int pos) {
        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean aBoolean) {
                try {
                    if (aBoolean != null && aBoolean) {
                        data.setPosition(pos);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        RequestPatrolDetailFragment fragment = new RequestPatrolDetailFragment();
                        fragment.setCallback(new RequestPatrolDetailFragment.Callback() {
                            @Override
                            public void onDelete(RequestPatrol data) {
                                try {
                                    // Removes by the position saved when the detail page opened.
                                    // For this to hit the same entry, the list must not have been
                                    // reloaded or shortened in between.
                                    requestPatrolArrayList.remove(data.getPosition());
                                    mMyRPRequestAdapter.notifyItemRemoved(data.getPosition());
                                    mMyRPRequestAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Print.log(e);
                                }
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("updateHeader", false);
                        bundle.putSerializable("data", data);
                        bundle.putString("menu_id", MENU_ID);
                        fragment.setArguments(bundle);
                        // Replacing content_frame swaps this screen out, and the back-stack entry
                        // lets the back button return to it. commitAllowingStateLoss lets the
                        // commit go through even after the activity state has been saved.
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Functions.showToast(getContext(), getString(R.string.no_internet));
                    }
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
    }

    /**
     * Looks up the views, sets a vertical layout manager, and wires refresh, endless scrolling and
     * click handling. A missing view causes an exception that is logged, and every view after it
     * is left unbound.
     */
    private void initUI(View view) {
        try {
            mNoRecordlbl = view.findViewById(R.id.no_record);
            topHeader = view.findViewById(R.id.topHeader);
            mListView = view.findViewById(R.id.listView);
            LinearLayoutManager linearLayoutManagermNotificationlistView = new LinearLayoutManager(getContext());
            linearLayoutManagermNotificationlistView.setOrientation(RecyclerView.VERTICAL);
            mListView.setLayoutManager(linearLayoutManagermNotificationlistView);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner stops at once, and the progress dialog shown by the
                    // request signals loading instead.
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Resetting INDEX makes the next response replace the list instead of being
                    // appended to it.
                    INDEX = 0;
                    fetchData(INDEX, mFilterData);
                }
            });
            mListView.addOnScrollListener(new EndLessScroll(linearLayoutManagermNotificationlistView) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // Asks only for pages the last successful response announced. INDEX
                        // already holds the next offset.
                        if (HAS_MORE) {
                            fetchData(INDEX, mFilterData);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            topHeader.setBackgroundColor(Color.WHITE);
            ll_reportFilter_form = (LinearLayout) view.findViewById(R.id.ll_reportFilter_form);
            startDate_tv = (CustomTextView) view.findViewById(R.id.tv_startDate);
            stopDate_tv = (CustomTextView) view.findViewById(R.id.tv_stopDate);
            address = (EditText) view.findViewById(R.id.address);
            type = (TextView) view.findViewById(R.id.type);
            reset = view.findViewById(R.id.reset);
            submit = view.findViewById(R.id.submit);
            expandSearchLayout = view.findViewById(R.id.expandSearch);
            expandSearch_Field = (CustomTextView) view.findViewById(R.id.expandSearch_Field);
            type.setOnClickListener(this);
            searchIcon = (ImageView) view.findViewById(R.id.searchIcon);
            openTooltip = view.findViewById(R.id.openTooltip);
            openTooltip.setOnClickListener(this);
            expandSearch_Field.setOnClickListener(this);
            expandSearchLayout.setOnClickListener(this);
            startDate_tv.setOnClickListener(this);
            stopDate_tv.setOnClickListener(this);
            reset.setOnClickListener(this);
            submit.setOnClickListener(this);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sends the same body shape as the list request, but with rp_id in place of the filter and
     * paging fields and with the same sessionkey choice. The send waits for another isOnline
     * check, and pos is passed into the callback so the row is removed only after the server
     * confirms.
     */
    private void deleteData(final RequestPatrol data, final int pos) {
        try {
            showProgressDialog();
            final RPDeleteAPIController rpDeleteAPIController = RPDeleteAPIController.getController(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city_id", Utils.city_UDID);
                jsonObject.put("device_id", Constants.android_DeviceId);
                jsonObject.put("api_version", "6.0");
                jsonObject.put("menu_id", MENU_ID);
                jsonObject.put("rp_id", data.getID());
                if (AppPreference.getInstance(getActivity()).isHasWebLoginSession()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                rpDeleteAPIController.addPart("POST_JSON", jsonObject.toString());
            } catch (Exception e) {
                Print.log(e);
            }
            rpDeleteAPIController.setWebControllerCallback(getRPDeleteAPICallback(pos));
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean aBoolean) {
                    try {
                        if (aBoolean != null && aBoolean) {
                            rpDeleteAPIController.postData().startWebService();
                        } else {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    /**
     * Only postSuccess touches the list. Every other outcome just closes the progress dialog and
     * leaves the row in place.
     */
    private WebControllerCallback getRPDeleteAPICallback(final int pos) {
        return new WebControllerCallback<String>() {

            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String result) {
                parseRPDeleteAPIResponse(result, pos);
            }

            @Override
            public void postFail(APIController APIController, String result) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    /**
     * On response_code "0", the row at pos is removed. The server message is shown either way, and
     * then the empty label is refreshed. For example, deleting the only row leaves the list empty,
     * so checkRecords shows the no-record label.
     */
    private void parseRPDeleteAPIResponse(String response, int pos) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("response_code") && jsonObject.getString("response_code").equalsIgnoreCase("0")) {
                requestPatrolArrayList.remove(pos);
                mMyRPRequestAdapter.notifyItemRemoved(pos);
                mMyRPRequestAdapter.notifyDataSetChanged();
            }
            showToast(jsonObject.optString("response_message"));
            dismissProgressDialog();
            checkRecords();
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Hides the keyboard first on every click, then acts on the view. The expand area toggles the
     * form based on its current visibility, while submit and reset each apply their search and
     * then close the form.
     */
    @Override
    public void onClick(View view) {
        try {
            Functions.hideKeyboard(getActivity());
            if (view == expandSearch_Field || view.getId() == R.id.expandSearch) {
                if (ll_reportFilter_form.getVisibility() == View.VISIBLE) {
                    showForm(false);
                } else {
                    showForm(true);
                }
            } else if (view.getId() == R.id.tv_startDate) {
                datePickerDialog(true, mStartDate, startDate_tv);
            } else if (view.getId() == R.id.tv_stopDate) {
                // The returning date cannot be picked before a leaving date exists, and the
                // picker's own listener checks this again.
                if (mStartDate != null) {
                    datePickerDialog(false, mStopDate, stopDate_tv);
                } else {
                    showToast("Please select Leaving date.");
                }
            } else if (view.getId() == R.id.type) {
                selectType();
            } else if (view.getId() == R.id.reset) {
                resetSearchResult();
                showForm(false);
            } else if (view.getId() == R.id.submit) {
                onSubmit();
                showForm(false);
            } else if (view.getId() == R.id.openTooltip) {
                checkActiveNetOpenCreateNewRequest();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Builds the filter from the chosen type, the dates in year-month-day form or empty strings,
     * and the trimmed address; zip is left empty. INDEX goes to 0 so the result replaces the list,
     * and nothing changes while offline apart from the toast.
     */
    private void onSubmit() {
        try {
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean aBoolean) {
                    try {
                        if (aBoolean != null && aBoolean) {
                            isSearchApply = true;
                            mFilterData = createFilterData(selectedPosition+"",
                                    mStartDate != null ? dateFormat2.format(mStartDate.getTime()):"",
                                    mStopDate != null ? dateFormat2.format(mStopDate.getTime()):"",
                                    address.getText().toString().trim(), "");
                            INDEX = 0;
                            fetchData(INDEX, mFilterData);
                        } else {
                            Functions.showToast(getContext(), getString(R.string.no_internet));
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
     * Sets every filter input and label back to its placeholder, rebuilds the default filter with
     * type 0, and reloads from offset 0. Unlike onSubmit, it runs no connectivity check first, so
     * offline it falls back to the cache through fetchData.
     */
    private void resetSearchResult() {
        mStartDate = mStopDate = null;
        startDate_tv.setText(getString(R.string.txt_date_leaving));
        stopDate_tv.setText(getString(R.string.txt_date_returning));
        type.setText(R.string.type);
        address.setText("");
        selectedPosition = 0;
        isSearchApply = false;
        mFilterData = createFilterData(selectedPosition+"", "","", "","");
        INDEX = 0;
        fetchData(INDEX, mFilterData);
    }

    /**
     * The dialog is given the type TextView and the current position, while this listener only
     * stores the chosen index for the next submit.
     */
    private void selectType() {
        TypesDialogFragment typesDialogFragment = new TypesDialogFragment();
        typesDialogFragment.setCancelable(false);
        typesDialogFragment.setTextViewRefAndLastPosition(type, selectedPosition);
        typesDialogFragment.setOnItemSelectedListener(new TypesDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos, Object item) {
                Functions.hideKeyboard(getActivity());
                selectedPosition = pos;
            }

            @Override
            public void onNothingSelected() {

            }
        });
        typesDialogFragment.show(getFragmentManager(), "vehicalMake");
    }

    /**
     * Opens a date picker on cal, or on today when cal is null. The picked day, at midnight,
     * becomes the leaving date unless it is after the returning date, or the returning date unless
     * it is before the leaving date. Equal days are accepted, and a rejected pick shows a toast
     * and keeps the old value.
     */
    private void datePickerDialog(final boolean starDate, Calendar cal, final CustomTextView textView) {

        try {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            final Calendar finalDate = Calendar.getInstance();
            if (cal != null) {
                finalDate.setTime(cal.getTime());
            }
            int year = finalDate.get(Calendar.YEAR);
            int month = finalDate.get(Calendar.MONTH);
            int day = finalDate.get(Calendar.DAY_OF_MONTH);
            finalDate.set(Calendar.HOUR_OF_DAY, 0);
            finalDate.set(Calendar.MINUTE, 0);
            finalDate.set(Calendar.SECOND, 0);
            finalDate.set(Calendar.MILLISECOND, 0);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // set(year, month, day) keeps the midnight set above, so equal days compare
                    // as equal below.
                    finalDate.set(year, monthOfYear, dayOfMonth);
                    if (starDate) {
                        if (mStopDate != null) {
                            if (finalDate.after(mStopDate)) {
                                showToast("Please select date before Returning date.");
                            } else {
                                mStartDate = Calendar.getInstance();
                                mStartDate.setTime(finalDate.getTime());
                            }
                        } else {
                            mStartDate = Calendar.getInstance();
                            mStartDate.setTime(finalDate.getTime());
                        }
                    } else {
                        if (mStartDate == null) {
                            showToast("Please first select Leaving date.");
                        } else if (finalDate.before(mStartDate)) {
                            showToast("Please select date after Leaving date.");
                        } else {
                            mStopDate = Calendar.getInstance();
                            mStopDate.setTime(finalDate.getTime());
                        }
                    }
                    // The labels are refreshed even after a rejected pick, which simply writes the
                    // existing values again.
                    updateDateField();
                }
            }, year, month, day);
            datePickerDialog.show();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * With true, the form becomes visible and animates open, and the icon and accessibility
     * description switch to collapse. With false, the form animates shut, the summary field is
     * hidden and cleared, and the filter icon and expand description return.
     */
    private void showForm(boolean b) {

        if (b) {
            ll_reportFilter_form.setVisibility(View.VISIBLE);
            expandSearch_Field.setVisibility(View.VISIBLE);
            searchIcon.setImageResource(R.drawable.collpase);
            expandSearchLayout.setContentDescription(getString(R.string.ada_collapse_filter));
            expand(ll_reportFilter_form, 0);
        } else {
            collapse(ll_reportFilter_form);
            expandSearch_Field.setVisibility(View.GONE);
            expandSearchLayout.setContentDescription(getString(R.string.ada_expand_filter));
            searchIcon.setImageResource(R.drawable.filter);
            expandSearch_Field.setText("");
        }
    }

    /**
     * A new request can only be started online. When offline, a dedicated not-available message is
     * shown instead of the generic no-internet toast.
     */
    public void checkActiveNetOpenCreateNewRequest() {
        Constants.isOnline(getActivity(), new Callback<Boolean>() {
            @Override
            public void reply(Boolean aBoolean) {
                try {
                    if (aBoolean != null && aBoolean) {
                        openCreateNewRequest();
                    } else {
                        Functions.showToast(getActivity(), getString(R.string.action_not_avail_in_offline));
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * Replaces the content with the basic info screen for a new request, tagged and added to the
     * back stack under TAG, and passes menu_id with updateHeader set to false.
     */
    private void openCreateNewRequest() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RequestPatrolBasicInfoFragment fragment = new RequestPatrolBasicInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("updateHeader", false);
        bundle.putString("menu_id", MENU_ID);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment, TAG);
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
