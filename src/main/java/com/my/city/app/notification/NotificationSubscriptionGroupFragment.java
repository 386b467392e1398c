/*
 * Shows a paged list of notifications fetched through FetchNotificationAPIController2, with
 * pull-to-refresh, loading of further pages on scroll, a fallback to cached records when the
 * request cannot reach the server, and a slide-in filter panel. onViewCreated finds the views,
 * attaches the scroll listener, styles the toolbar and binds the adapter to mNotificationList;
 * onResume then starts the first fetch, but only while that list is empty. INDEX is shared by the
 * scroll listener, the refresh handler and the result handlers, and it holds the offset sent with
 * each request: zero means the result replaces the list, and any other value means it is appended.
 * The filter panel holds a horizontal type chooser and all/read/unread buttons, and Apply closes
 * the panel.
 */
package com.my.city.app.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController2;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Notification2;
import com.my.city.app.notification.adapter.NotificationAdapter2;
import com.my.city.app.notification.adapter.NotificationTypeAdapter;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

@Deprecated
public class NotificationSubscriptionGroupFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String PAGE_TITLE = "Notifications";
    private View mNoResultView;
    private RecyclerView mListView;
    private RelativeLayout mRlNotification;
    private NotificationAdapter2 mNotificationAdapter;
    /**
     * Filled in place with clear and addAll and never reassigned, so the object handed to the
     * adapter in createNotificationAdapterIfRequired stays the one that holds the data.
     */
    private ArrayList<Notification2> mNotificationList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created on the first online fetch and reused after that, so its has-more and running state
     * carries over from one page to the next.
     */
    private FetchNotificationAPIController2 notificationAPIController;
    private EndLessScroll endlessScroll;
    /**
     * Offset of the next request: 0 for the first page or a refresh, otherwise the list size just
     * before a load-more, e.g. with 20 items held the next request posts 20.
     */
    private int INDEX = 0;
    private View mTabToolbarHeader;
    private RecyclerView mFilterTypeList;
    /**
     * Filled in onCreate so that it exists before onViewCreated builds the type filter adapter
     * from it.
     */
    private ArrayList<String> typeFilterList;
    private View mfilterLayoutTouchLayout;
    private View mFilterLayout;
    private View mFilterLayoutHeader;
    private TextView filterLayoutHeaderTitle;
    private View filterAllBtn,filterReadBtn,filterUnReadBtn;
    private View mFilterApply;
    /**
     * The read-state button clicked last; stays null until one of the three is clicked.
     */
    private View mSelectionSortView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDummyDataForTypeFilter();
    }

    private void createDummyDataForTypeFilter(){
        typeFilterList = new ArrayList<>();
        typeFilterList.add("General");
        typeFilterList.add("Utility Billing");
    }

    /**
     * Selected row of the type chooser, where -1 means nothing is selected; it lives on the
     * fragment, so setTypeFilterAdapter reapplies it when the view is rebuilt.
     */
    private int mSelectedTypePosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the root of the inflated layout are not
        // applied.
        View lyt = inflater.inflate(R.layout.lyt_notification_subscription_group_page, null);
        return lyt;
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI assigns the views that every later step uses, and the adapter must
        // exist before setNotificationAdapter attaches it, or the list would get a null adapter.
        initUI(view);
        setLoadMoreListener();
        updateToolbarUI();


        createNotificationAdapterIfRequired();

        setNotificationAdapter();
        setTypeFilterAdapter();

    }

    /**
     * Builds the type chooser from typeFilterList, restores the saved selection, and on each row
     * interaction stores the reported position and redraws the chooser so the highlight moves.
     */
    private void setTypeFilterAdapter() {
        try{
            final NotificationTypeAdapter typeAdapter = new NotificationTypeAdapter(this);
            typeAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter ad, Bundle bundle) {
                    try{
                        // The position comes from the "pos" int in the bundle; Bundle.getInt gives
                        // 0 if the key is absent.
                        mSelectedTypePosition  = bundle.getInt("pos");
                        typeAdapter.setSelectedPosition(mSelectedTypePosition);
                        typeAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            typeAdapter.setSelectedPosition(mSelectedTypePosition);
            typeAdapter.setData(typeFilterList);

            mFilterTypeList.setAdapter(typeAdapter);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but fetchNotificationIfRequired only requests data when nothing is
        // loaded, so coming back to the fragment keeps the pages already shown.
        fetchNotificationIfRequired(true);
    }

    private void fetchNotificationIfRequired(boolean showProgress) {
        try {
            // Only an empty list triggers a fetch; a list that already holds items is left as it
            // is.
            if (mNotificationList == null || (mNotificationList != null && mNotificationList.size() == 0)) {
                fetchNotificationList(showProgress);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setLoadMoreListener() {
        try {
            // The cast needs a LinearLayoutManager, which initUI installs, so this must run after
            // initUI.
            endlessScroll = new EndLessScroll((LinearLayoutManager) mListView.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // Loads a page only once a first fetch has created the controller, the
                        // server has more data and no request is in flight, so fast scrolling
                        // cannot fire duplicate page requests.
                        if (notificationAPIController != null && notificationAPIController.isHasMore() && !notificationAPIController.isWebServiceRunning()) {
                            // The offset is the count already held, e.g. 10 items shown means the
                            // next page starts at 10.
                            INDEX = mNotificationList.size();
                            fetchNotificationList(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            mListView.addOnScrollListener(endlessScroll);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * When online, it creates the controller if needed, posts the current INDEX and starts the
     * request. On success the page is merged, on failure the message is toasted, and a network
     * error or an expired token falls back to the cache. When offline, it goes straight to the
     * cache.
     */
    private void fetchNotificationList(final boolean showProgress) {
        try {
            if (Constants.isOnline(getActivity())) {

                if (notificationAPIController == null)
                    notificationAPIController = FetchNotificationAPIController2.getController(getActivity());

                // postData must come before startWebService so the request carries the current
                // offset.
                notificationAPIController.postData(INDEX);
                notificationAPIController.startWebService(new WebControllerCallback<ArrayList<Notification2>>() {
                    @Override
                    public void pre() { if (showProgress) {showProgressDialog();} }

                    @Override
                    public void postSuccess(ArrayList<Notification2> notification) {
                        try {
                            notifiyNotificationAdapter(notification);
                            dismissProgressDialog();
                            Log.e("TAG", "fetchNotificationList >>> " + notification);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController aPIController, String message) {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), message);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            showOfflineCachedNotificationData();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() { showOfflineCachedNotificationData(); }
                });
            } else {
                showOfflineCachedNotificationData();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Replaces the list when INDEX is 0 and appends otherwise, e.g. 15 items plus a 10-item page
     * gives 10 at INDEX 0 but 25 at INDEX 15. It then refreshes the adapter, resets the
     * controller's call attempts and updates the empty view, and the finally block dismisses the
     * progress dialog even if a step throws.
     */
    private void notifiyNotificationAdapter(ArrayList<Notification2> notifications) {
        try {

            if (INDEX == 0) {
                mNotificationList.clear();
            }

            mNotificationList.addAll(notifications);
            mNotificationAdapter.notifyDataSetChanged();

            createDummyList();

            if (notificationAPIController != null)
                notificationAPIController.resetCallAttempt();

            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
        } finally {
            dismissProgressDialog();
        }
    }

    // Is Show No Notification Found Message
    private void isShowNoNotificationFoundMessage() {
        try {
            // The empty view follows the list size whatever the source, whether a server page,
            // cached records or nothing at all.
            if (mNotificationList.size() == 0) {
                mNoResultView.setVisibility(View.VISIBLE);
            } else {
                mNoResultView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // Show Offline Cached Notification Data
    private void showOfflineCachedNotificationData() {
        try {
            final boolean enable = AppPreference.getInstance(getContext()).isOfflineStoringEnable();
            if (INDEX == 0) {
                if (enable) {
                    FetchNotificationAPIController2.getCachedRecord(getActivity(), new Callback<ArrayList<Notification2>>() {
                        @Override
                        public void reply(ArrayList<Notification2> notifications) {
                            // A null reply leaves the list unchanged; cached records go through
                            // the same merge, and because INDEX is 0 they replace the current
                            // items and update the empty view again.
                            if (notifications != null) {
                                notifiyNotificationAdapter(notifications);
                            }
                            dismissProgressDialog();
                        }
                    });
                } else {
                    Functions.showToast(getActivity(),getResources().getString(R.string.no_internet));
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
            // Runs right after the cache is requested, using the list as it stands at that moment.
            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    // Set Notification Adapter
    private void setNotificationAdapter() {
        try {
            // Attaches the adapter only once; a list that already has an adapter keeps it.
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mNotificationAdapter);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // Create Notification Adapter IF Required
    private void createNotificationAdapterIfRequired() {
        try {
            // The adapter field outlives the view, so a rebuilt view reuses the same adapter, and
            // setData runs only when the adapter is first created.
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new NotificationAdapter2(this);
                mNotificationAdapter.setData(mNotificationList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // Init UI
    private void initUI(View view) {

        mTabToolbarHeader = view.findViewById(R.id.tabToolbarHeader);


        mNoResultView = view.findViewById(R.id.ll_noResult);

        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is handled by onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mRlNotification = (RelativeLayout) view.findViewById(R.id.rl_no_notification);

        // A tap on the touch layout opens the panel, a tap on the panel's own background closes
        // it, and Apply closes it as well.
        mfilterLayoutTouchLayout = view.findViewById(R.id.filterLayoutTouchLayout);
        mFilterLayout = view.findViewById(R.id.filterLayout);
        mFilterLayoutHeader = view.findViewById(R.id.filterLayoutHeader);
        filterLayoutHeaderTitle = (TextView)view.findViewById(R.id.filterLayoutHeaderTitle);
        mFilterApply = view.findViewById(R.id.filterApply);
        mFilterApply.setOnClickListener(this);
        mfilterLayoutTouchLayout.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);


        mFilterTypeList = (RecyclerView) view.findViewById(R.id.filterTypeList);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        // The type chooser scrolls horizontally, unlike the vertical notification list.
        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        mFilterTypeList.setLayoutManager(linearLayoutManager1);

        filterAllBtn = view.findViewById(R.id.filterAll);
        filterReadBtn = view.findViewById(R.id.filterRead);
        filterUnReadBtn = view.findViewById(R.id.filterUnread);
        filterAllBtn.setOnClickListener(this);
        filterReadBtn.setOnClickListener(this);
        filterUnReadBtn.setOnClickListener(this);




    }

    // Update Toolbar UI
    private void updateToolbarUI() {
        // Styles the toolbar shared through MainActivity's static views: it sets the theme
        // background, hides both left buttons, and sets the notifications title in the theme font
        // colour.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(getResources().getString(R.string.menu_notification));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // The panel header title and both header backgrounds use the same theme constants as the
        // toolbar.
        filterLayoutHeaderTitle.setTextColor(Constants.font_color);


        mTabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
        mFilterLayoutHeader.setBackgroundColor(Constants.topBar_Color);
    }

    @Override
    public void onClick(View view) {
        try{
            // Routes each click by view id; the three read-state buttons share one handler.
            if (view.getId() == R.id.filterLayoutTouchLayout) {
                openNotificationFilterLayout();
            } else if (view.getId() == R.id.filterLayout) {
                closeNotificationFilterLayout();
            } else if (view.getId() == R.id.filterApply){
                applyFilter();
            } else if (view.getId() == R.id.filterAll || view.getId() == R.id.filterRead || view.getId() == R.id.filterUnread){
                selectSelections(view);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Resets all three read-state buttons to the unselected background and then highlights only
     * the clicked one, so exactly one of them appears selected.
     */
    private void selectSelections(View view) {

        try{
            mSelectionSortView = view;

            filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));


            if (mSelectionSortView == filterReadBtn){
                filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));

            } else if (mSelectionSortView == filterUnReadBtn){
                filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            } else if(mSelectionSortView == filterAllBtn){
                filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            }

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void applyFilter() {

        // Apply only closes the panel; the chosen type and read state stay in
        // mSelectedTypePosition and mSelectionSortView.
        closeNotificationFilterLayout();

    }

    private void closeNotificationFilterLayout() {
        try{
            slideUpFilterLayout();

        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Plays the slide_down animation on the panel, clears the dim backdrop as it starts, and hides
     * the panel when it ends, so the panel stays visible while it animates out.
     */
    private void slideUpFilterLayout() {
        try {
            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    mFilterLayout.setVisibility(View.GONE);
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }
            });

            mFilterLayout.startAnimation(slideUp);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void openNotificationFilterLayout() {
        try {
            // Animates only when the panel is not already visible, so repeated taps do not restart
            // the slide.
            if (mFilterLayout.getVisibility() != View.VISIBLE) {
                slideDownFilterLayout();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void slideDownFilterLayout() {
        try {
            // The panel is made visible before the animation starts, because a hidden view would
            // show nothing sliding in.
            mFilterLayout.setVisibility(View.VISIBLE);

            Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The translucent dark backdrop is added only after the panel has slid in;
                    // closing clears it again.
                    mFilterLayout.setBackgroundColor(Color.parseColor("#c8000000"));
                }
            });

            mFilterLayout.startAnimation(slideUp);
        } catch (Exception e) {
            Print.log(e);
        }
    }


    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once; the fetch shows its own progress dialog
            // instead.
            mSwipeRefreshLayout.setRefreshing(false);
            // Resetting INDEX makes the result replace the list, and resetting the scroll listener
            // restarts page counting from the top.
            INDEX = 0;
            endlessScroll.resetState();
            mListView.setVisibility(View.VISIBLE);
            // Hides the no-notification layout and shows the list again before the new fetch
            // begins.
            mRlNotification.setVisibility(View.GONE);
            fetchNotificationList(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void createDummyList(){
        for (int i = 0; i < 10; i ++){

        }
    }
}
