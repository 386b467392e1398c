/*
 * Shows the notification list in a RecyclerView with pull-to-refresh and keeps the main screen's
 * notification badge in step with unread items. onViewCreated binds the views, restyles the shared
 * MainActivity toolbar, creates and attaches the adapter, and then calls fetchNotificationList.
 * That method requests the page given by INDEX through FetchNotificationAPIController. On success
 * the result is displayed, cached in AppPreference and used to set the badge; on failure, a
 * network error, token expiry or no connection, the cached list is displayed instead.
 * notifiyNotificationAdapter changes mNotificationList in place and then calls
 * notifyDataSetChanged on the adapter that received that list through setData.
 */
package com.my.city.app.notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Notification;
import com.my.city.app.beans.NotificationBean;
import com.my.city.app.notification.adapter.NotificationAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String PAGE_TITLE = "Notifications";
    private RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Backing list for the adapter; it is cleared only when INDEX is 0, and otherwise new results
     * are appended to it.
     */
    private ArrayList<NotificationBean> mNotificationList = new ArrayList<>();


    private NotificationAdapter mNotificationAdapter;

    private FetchNotificationAPIController notificationAPIController;

    /**
     * Page offset sent with each fetch request; onRefresh resets it to 0, and 0 makes the next
     * result replace the list instead of extending it.
     */
    private int INDEX = 0;

    private CustomTextView mTvThisweek;
    private RelativeLayout mRlNotification;
    /**
     * Holds one entry per notification whose read flag is "0"; only its size is used, to decide
     * whether the badge shows.
     */
    ArrayList<String> mIsRead = new ArrayList<>();
    private EndLessScroll endlessScroll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View mView = inflater.inflate(R.layout.lyt_notification_page,null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: initUI must bind mListView before setNotificationAdapter uses it,
        // and the adapter must exist before any fetch callback calls notifyDataSetChanged on it.
        initUI(view);
        updateToolbarUI();
        createNotificationAdapterIfRequired();
        setNotificationAdapter();
        fetchNotificationList(true);
    }

    /**
     * showProgress controls only whether pre() shows the dialog. Each callback and the offline
     * branch dismiss it, and an exception thrown while starting the request is only logged.
     */
    private void fetchNotificationList(final boolean showProgress) {
        try {

            if (Constants.isOnline(getActivity())) {
                // The controller is fetched once and then reused for every later fetch, refreshes
                // included.
                if (notificationAPIController == null) {
                    notificationAPIController = FetchNotificationAPIController.getController(getActivity());
                }
                notificationAPIController.postData(INDEX);
                notificationAPIController.startWebService(new WebControllerCallback<ArrayList<NotificationBean>>() {

                    @Override
                    public void pre() {
                        if (showProgress) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void postSuccess(ArrayList<NotificationBean> listData) {
                        try {


                            // The screen is updated before the cache is touched, so the server
                            // result appears even if saving it throws.
                            notifiyNotificationAdapter(listData);
                            // The old cached list is removed before the new one is saved, so the
                            // cache holds only the latest server result for the fallback paths
                            // below.
                            AppPreference.getInstance(getActivity()).removeNotiFicationList();
                            AppPreference.getInstance(getActivity()).saveNotficaitonList(listData);

                            mIsRead.clear();

                            for (int index = 0; index < listData.size(); index++) {

                                Log.e("TAG", "getIsRead: >>> " + listData.get(index).getIsRead());
                                // A read flag of "0", compared ignoring case, marks an unread
                                // item; for example, flags "0", "1", "0" add two entries and the
                                // badge is shown.
                                if(listData.get(index).getIsRead().equalsIgnoreCase("0")){
                                    mIsRead.add(listData.get(index).getIsRead());
                                }

                            }

                            // The badge is touched only while the static MainActivity.instance is
                            // set. It shows when any item is unread and hides otherwise, so once
                            // everything is read the next successful fetch clears it.
                            if (MainActivity.instance != null ){
                                if (mIsRead.size() > 0 ) {
                                    MainActivity.instance.displayNotificationBadge(true);
                                }else {
                                    MainActivity.instance.displayNotificationBadge(false);
                                }
                            }

                            dismissProgressDialog();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController controller, String message) {
                        try {
                            dismissProgressDialog();
                            // Falls back to the list stored by the last successful fetch, so a
                            // failed request still shows those notifications.
                            notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());


                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            dismissProgressDialog();
                            notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());



                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                        notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
                    }
                });
            } else {
                // With no connection the cached list is shown without any request; the dismiss
                // runs here even though pre() was never called.
                notifiyNotificationAdapter(AppPreference.getInstance(getActivity()).getNotiFicationList());
                dismissProgressDialog();
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * to update the data to adapter
     *
     * @param listData
     */
    @SuppressLint("NotifyDataSetChanged")
    private void notifiyNotificationAdapter(ArrayList<NotificationBean> listData) {
        try {


            // With INDEX 0 the incoming data replaces the list; for example, 5 shown items and 3
            // received leave 3, while a nonzero INDEX appends them to give 8.
            if (INDEX == 0) {
                mNotificationList.clear();
            }
            mNotificationList.addAll(listData);

            mNotificationAdapter.notifyDataSetChanged();

            // After a successful update the controller's call-attempt count is reset.
            if (notificationAPIController != null) {
                notificationAPIController.resetCallAttempt();
            }

            isShowNoNotificationFoundMessage();

        } catch (Exception e) {
            Print.log(e);
        } finally {
            // The finally block dismisses the dialog even if adding the data throws.
            dismissProgressDialog();
        }
    }

    private void isShowNoNotificationFoundMessage() {
        try {
            // An empty list shows the no-notification layout and hides the "this week" label; any
            // non-empty list does the reverse.
            if (mNotificationList.size() == 0) {
                mRlNotification.setVisibility(View.VISIBLE);
                mTvThisweek.setVisibility(View.GONE);
            } else {
                mRlNotification.setVisibility(View.GONE);
                mTvThisweek.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * For the first page only, this asks FetchNotificationAPIController for cached records when
     * offline storing is enabled, and otherwise shows the no-internet toast. Later pages just
     * dismiss the dialog, and every path then refreshes the empty-state views.
     */
    private void showOfflineCachedNotificationData() {
        try {
            boolean isOfflineFeatureEnable = AppPreference.getInstance(getContext()).isOfflineStoringEnable();
            if (INDEX == 0) {
                if (isOfflineFeatureEnable) {
                    FetchNotificationAPIController.getCachedRecord(getActivity(), new Callback<ArrayList<Notification>>() {
                        @Override
                        public void reply(ArrayList<Notification> listData) {
                        }
                    });
                } else {
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            } else {
                dismissProgressDialog();
            }
            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }

    }


    private void setNotificationAdapter() {
        try {
            // The adapter is attached only if the RecyclerView has none, so a repeated call keeps
            // the adapter already set.
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mNotificationAdapter);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void createNotificationAdapterIfRequired() {
        try {
            // Created once per fragment instance; because the field outlives the view, a rebuilt
            // view reuses the same adapter and list.
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new NotificationAdapter(this);
                mNotificationAdapter.setData(mNotificationList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View view) {
        this.mListView = view.findViewById(R.id.listview);
        this.mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        mRlNotification = view.findViewById(R.id.rl_no_notification);
        mTvThisweek = view.findViewById(R.id.mTvThisweek);
        // Resets the shared static week flags each time the view is built, so values from an
        // earlier screen do not carry over.
        Constants.isThisWeek = false;
        Constants.isOlderWeek = false;

    }

    private void updateToolbarUI() {

        // Writes straight to static views held by MainActivity, so that activity's toolbar views
        // must already be set up before this runs.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(getResources().getString(R.string.menu_notification));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once, and the progress dialog from
            // fetchNotificationList(true) shows the reload instead. Resetting INDEX to 0 makes the
            // result replace the list rather than append to it.
            mSwipeRefreshLayout.setRefreshing(false);
            INDEX = 0;
            Constants.isOlderWeek = false;
            fetchNotificationList(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
