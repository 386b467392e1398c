/*
 * Shows the user's reports in a swipe-refreshable, endlessly scrolling list. The list merges
 * reports not yet synced, read from the local sync database, with pages fetched from the report
 * listing service, and falls back to a cached JSON copy when offline or when a call fails. Every
 * load ends in parseMyReportList, which on the first page (INDEX 0) clears state and puts pending
 * rows ahead of server rows; init then rebuilds the adapter from that snapshot. Reloads come from
 * resume, pull-to-refresh, scrolling near the end, local broadcasts and finished deletes, and a
 * left swipe deletes a report after confirmation.
 */
package com.my.city.app.common.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.adapter.PendingReportAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteRAIReportAPIController;
import com.my.city.app.apicontroller.GetRAIMyReportListingAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Report;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.rviewholder.MyReportRowViewHolder;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.RecyclerItemTouchHelper;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.lyfcycle.LocalBroadCastAttachListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * Broadcasts subscribed in onCreate arrive through onBroadCastReceived; onClick does nothing.
 */
public class MyReports_Fr extends Fragment implements LocalBroadCastAttachListener.OnBroadCastListener, View.OnClickListener {
    private static final String TAG = "MyReports_Fr";
    public ProgressDialog mDialog;
    public HashMap<String, String> pendingHistoryIds = new HashMap<>();
    /**
     * Rows currently shown: after a first-page load, all rows of pendingReportList come first,
     * followed by server rows in load order.
     */
    List<Report> reports = new ArrayList<>();
    /**
     * While true, an empty init without forceEmpty keeps the no-result view hidden; the first
     * empty init sets it to false.
     */
    boolean isFirstLaunch = true;
    boolean isPaused = false;
    RecyclerView listView;
    private DeleteRAIReportAPIController mDeleteRAIReportAPIController;
    private BroadcastReceiver receiverRefresh;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Offset sent with the listing call. 0 means first page and makes parseMyReportList discard
     * earlier rows; before a next-page load it becomes the count of server rows held.
     */
    private int INDEX = 0;
    /**
     * Reports not yet synced, loaded from SyncDBHelper in the background; their order matches the
     * first rows of reports.
     */
    private ArrayList<Report> pendingReportList = new ArrayList<>();
    private EndLessScroll endlessScroll;
    /**
     * Server rows only, accumulated across pages; pending rows are left out so its size is the
     * offset of the next page.
     */
    private ArrayList<Report> orginalReports = new ArrayList<>();
    private GetRAIMyReportListingAPIController mRAIMYReportAPIController;
    private ReportAdapter adapter;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Built once and shown or dismissed around each network call; not cancelable, so only
            // code can close it.
            mDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            // Ties the listener to the fragment lifecycle; of these actions only ACTION_STOP_SYNC
            // and MY_REPORT_UPDATE lead to work in onBroadCastReceived.
            getLifecycle().addObserver
                    (new LocalBroadCastAttachListener(getActivity(), this, "MY_REPORT_UPDATE", "ACTION_RAI", "ACTION_RAI_COMMENT",
                            "ACTION_START_SYNC", "ACTION_STOP_SYNC", "Refresh_Report"));
            // Loads pending rows as soon as the fragment is created; onResume loads them again
            // together with the first server page.
            fetchPendingRAIReport();
            MainActivity.fetchCityInfoDetail(getActivity(), null);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            IntentFilter intentFilter;
            intentFilter = new IntentFilter();
            intentFilter.addAction("Refresh_Report");
            // Refresh_Report is handled by this receiver, registered on LocalBroadcastManager for
            // the fragment's whole life and removed in onDestroy.
            receiverRefresh = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage(TAG, "Broadcast Receiver called ");
                        if (intent.getAction().equalsIgnoreCase("Refresh_Report")) {
                            refreshUIAfterSync();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };
            localBroadcastManager.registerReceiver(receiverRefresh, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Reloads pendingReportList off the main thread, then redraws from the held server rows only
     * when no listing call is in flight; while one is running, redrawing is left to that call's
     * result.
     */
    private void fetchPendingRAIReport() {
        try {
            AsyncTask<Void, Void, Void> fetchPendingRAIReport = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        pendingReportList.clear();
                        pendingReportList.addAll(SyncDBHelper.getInstance(getContext()).getPendingRAIReport());
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Equivalent to the controller being null or not running.
                    if (mRAIMYReportAPIController == null ||
                            mRAIMYReportAPIController != null && !mRAIMYReportAPIController.isWebServiceRunning()) {
                        updateMyReportAdapter();
                    }
                }
            };
            fetchPendingRAIReport.execute();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Rebuilds the list from server rows already held plus the current pending rows, without any
     * network call.
     */
    private void updateMyReportAdapter() {
        try {
            Print.printMessage(TAG, "updateMyReportAdapter");
            INDEX = 0;
            // The clone is required: parseMyReportList clears orginalReports before appending the
            // passed list, so passing the field itself would empty it and drop every server row.
            // false means the progress dialog is not dismissed here.
            parseMyReportList((ArrayList<Report>) orginalReports.clone(), false);
        } catch (Exception e) {
            Print.printMessage(TAG, "updateMyReportAdapter", e);
        }
    }

    @Override
    public void onResume() {
        try {
            // Each resume restarts paging from the first page and reloads pending rows, showing
            // the progress dialog.
            INDEX = 0;
            isPaused = false;
            fetchPendingRAIReport();
            getReports(true);
            Print.printMessage(TAG, "onResume");
        } catch (Exception e) {
            Print.printMessage(e);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.lyt_my_report, null);
        // The header widgets are static fields on MainActivity, so this view expects that activity
        // to have set them up.
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText("MY REPORT");
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        // The empty state starts hidden; init decides whether to show it.
        view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = view.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Asks for the next page only when the controller reports more and no call is running.
        // INDEX takes the server row count, not reports.size(): with 3 pending and 20 server rows
        // shown, the next request starts at offset 20.
        endlessScroll = new EndLessScroll(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    if (mRAIMYReportAPIController != null &&
                            mRAIMYReportAPIController.isHasMore() && !mRAIMYReportAPIController.isWebServiceRunning()) {
                        INDEX = orginalReports.size();
                        getReports(true);
                    }
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        };
        listView.addOnScrollListener(endlessScroll);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    onRefreshTabOneContent();
                } catch (Exception e) {
                    Print.log(e);
                }
            }
        });
        try {
            // Builds the adapter from whatever reports already holds, so a recreated view shows
            // earlier rows at once; any failure here is ignored.
            init(false);
        } catch (Exception e) {

        }
        if (MainActivity.instance != null) {
            // A single RAI menu hides the drawer icon and locks the sliding drawer; otherwise both
            // are enabled.
            if (Constants.isOnlySingleRAIMenu) {
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
                MainActivity.instance.lockSlidingDrawer();
            } else {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        }
        return view;
    }

    /**
     * Shared reset-and-reload path for pull-to-refresh and sync broadcasts. It resets the offset
     * and the endless-scroll counter so paging restarts, stops the swipe spinner at once because
     * the progress dialog covers the load, then reloads pending rows and page one.
     */
    private void onRefreshTabOneContent() {
        INDEX = 0;
        endlessScroll.resetState();
        refreshLayout.setRefreshing(false);
        fetchPendingRAIReport();
        getReports(true);
    }

    /**
     * Dismissal runs on a new thread and any exception is swallowed.
     */
    private void dismissProgressDialog() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Posts through MainActivity.instance to the UI thread, so that instance must be set.
     */
    public void showProgressDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.show();
                    // The loader layout is set after show because the dialog installs its own
                    // content when it is first created during show, which would replace a layout
                    // set earlier.
                    mDialog.setContentView(R.layout.loader_dialog);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // A pause caused by opening the image gallery is not counted; the flag is used once and
        // cleared here.
        if (!Constants.isImageGallery_Called)
            isPaused = true;
        else
            Constants.isImageGallery_Called = false;
        super.onPause();
    }

    /**
     * Recreates the adapter on each call, copying the current reports into it, so later changes to
     * reports appear only after the next init. forceEmpty shows the no-result view even on the
     * first empty load; the failure paths pass true.
     */
    public void init(boolean forceEmpty) {
        adapter = new ReportAdapter(getActivity(), this);
        adapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                                           @Override
                                           public void onInteraction(ViewAdapter adapter, Bundle bnb) {
                                               try {
                                                   // Action Sync pushes pending requests through the
                                                   // application, Review opens the feedback page, and
                                                   // any other action opens the detail page for the row
                                                   // at pos.
                                                   if (bnb.getString("action").equalsIgnoreCase("Sync")) {
                                                       if (getActivity() instanceof MainActivity) {
                                                           ((UILApplication) getActivity().getApplication()).postPendingRequest(getActivity(), true);
                                                       }
                                                   } else if (bnb.getString("action").equalsIgnoreCase("Review")) {
                                                       onItemClickReview(bnb.getInt("pos"));
                                                   } else
                                                       openDetailPage(reports.get(bnb.getInt("pos")));
                                               } catch (Exception e) {
                                               }
                                           }
                                       }
        );
        if (reports != null && reports.size() > 0) {
            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            // After a page load, scrolls to where the new rows begin: with INDEX 20 it scrolls to
            // row 19 when more than 19 rows exist. INDEX 0 or 1 skips scrolling.
            if (INDEX - 1 > 0) {
                if (reports.size() > INDEX - 1)
                    listView.scrollToPosition(INDEX - 1);
            }
            // Left swipe only, with no drag support.
            RecyclerItemTouchHelper itemTouchHelper2 = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                    try {
                        if (viewHolder instanceof MyReportRowViewHolder) {
                            // Online status arrives in a callback, and the swiped row is looked up
                            // there by its current adapter position.
                            Constants.isOnline(getContext(), new Callback<Boolean>() {
                                @Override
                                public void reply(Boolean isOnline) {
                                    Report deletedItem = reports.get(viewHolder.getAdapterPosition());
                                    // Unsynced rows can be deleted offline because they live only
                                    // in the local database; synced rows need the network,
                                    // otherwise the row is redrawn in place and a toast is shown.
                                    if ((isOnline != null && isOnline) || !deletedItem.getIsSync()) {
                                        int deletedIndex = viewHolder.getAdapterPosition();
                                        // The row is removed before the confirm dialog so it
                                        // disappears at once; Cancel or a failed delete reinserts
                                        // it at the same position.
                                        adapter.removeItem(deletedIndex);
                                        onItemDelete(deletedItem, position, adapter);
                                    } else {
                                        adapter.notifyItemChanged(position);
                                        Functions.showToast(getContext(), getString(R.string.no_internet));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            new ItemTouchHelper(itemTouchHelper2).attachToRecyclerView(listView);
        } else {
            listView.setVisibility(View.GONE);
            // forceEmpty from a failed load shows the empty view even on first launch.
            if (!isFirstLaunch || forceEmpty) {
                view.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            }
            Print.printMessage(TAG, "isFirstlaunch " + isFirstLaunch);
            isFirstLaunch = false;
        }
    }

    /**
     * The online check's result is ignored; the detail page opens in both cases once the callback
     * replies.
     */
    private void openDetailPage(final Report report) {
        try {
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean aBoolean) {
                    try {
                        Intent detailPage = new Intent(getActivity(), RAIReportDetailActivity.class);
                        detailPage.putExtra("data", report);
                        startActivity(detailPage);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut", e);
        }
    }

    @Override
    public void onBroadCastReceived(Intent intent) {
        try {
            // The sync-stop action and a report push (MY_REPORT_UPDATE) refresh the list here;
            // "Refresh_Report" is handled by the separately registered receiver.
            if (intent.getAction().equalsIgnoreCase("ACTION_STOP_SYNC")
                    || intent.getAction().equalsIgnoreCase("MY_REPORT_UPDATE")) {
                refreshUIAfterSync();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Defers the reload by 500 ms. The Handler uses the calling thread's looper, so callers must
     * be on a looper thread such as the main thread.
     */
    private void refreshUIAfterSync() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefreshTabOneContent();
                }
            }, 500);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so the user must choose Confirm or
     * Cancel; Cancel reinserts the row at its old position.
     */
    private void onItemDelete(final Report deletedItem, final int position, final ViewAdapter<Report> adapter) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Delete!");
            alertDialog.setMessage(getString(R.string.delete_issue_confirm_msg, deletedItem.getReport_id()));
            alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteReport(deletedItem, position, adapter);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    restoreDeletedRowItem(adapter, deletedItem, position);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Reinserts the row through whichever adapter type removed it; any other adapter type is left
     * unchanged.
     */
    private void restoreDeletedRowItem(ViewAdapter<Report> adapter, Report deletedItem, int position) {
        try {
            if (adapter instanceof ReportAdapter)
                ((ReportAdapter) adapter).restoreItem(deletedItem, position);
            else if (adapter instanceof PendingReportAdapter)
                ((PendingReportAdapter) adapter).restoreItem(deletedItem, position);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Synced reports are deleted on the server by their city report id; unsynced ones exist only
     * locally and are removed from the sync database.
     */
    private void deleteReport(final Report deletedItem, final int position, final ViewAdapter<Report> adapter) {
        try {
            if (deletedItem.getIsSync()) {
                deleteDeviceReport(deletedItem.getCityReportId(), adapter, deletedItem, position);
            } else {
                deleteDeviceReportFromCacheDb(deletedItem, position);
            }
        } catch (Exception e) {
            Print.logMint("IndexOut", "IndexOut->DeleteReport", e);
        }
    }

    /**
     * Relies on pending rows coming first in reports, so the swiped position is also the index in
     * pendingReportList: with 2 pending rows, position 1 removes the second. The follow-up fetch
     * reloads pending rows and rebuilds the list from the held server rows.
     */
    private void deleteDeviceReportFromCacheDb(final Report deletedItem, int position) {
        try {
            SyncDBHelper.getInstance(getContext());
            SyncDBHelper.removeRAIReportById(getContext(), deletedItem);
            pendingReportList.remove(position);
            fetchPendingRAIReport();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void onItemClickReview(Integer pos) {
        openFeedbackPage(pos);
    }

    /**
     * Replaces the main content with the feedback page for the row at pos. The current fragment's
     * class name becomes the back-stack entry name, so Back returns here.
     */
    private void openFeedbackPage(int pos) {
        try {
            Fragment fragment = new FeedbackNoteFragment();
            Bundle args = new Bundle();
            args.putString("from", "from_report");
            args.putSerializable("data", reports.get(pos));
            fragment.setArguments(args);
            FragmentManager manager = MainActivity.instance.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(manager.findFragmentById(R.id.content_frame).getClass().getName().toString());
            fragmentTransaction.commit();
        } catch (Exception e) {
            try {
                Print.log(e);
            } catch (Exception e2) {
                Print.log(e2);
            }
        }
    }

    /**
     * Starts a listing request at offset INDEX when online and no request is in flight, creating
     * the controller once and reusing it. When online with a call already running, nothing
     * happens; when offline, cached rows are shown instead.
     */
    private void getReports(final boolean showProgress) {
        if (Constants.isOnline(getActivity())) {
            if (mRAIMYReportAPIController == null ||
                    mRAIMYReportAPIController != null && !mRAIMYReportAPIController.isWebServiceRunning()) {
                if (mRAIMYReportAPIController == null) {
                    mRAIMYReportAPIController = GetRAIMyReportListingAPIController.getController(getActivity());
                }
                // The offset must be set before the call starts.
                mRAIMYReportAPIController.postData(INDEX);
                mRAIMYReportAPIController.startWebService(new WebControllerCallback<ArrayList<Report>>() {
                    @Override
                    public void pre() {
                        if (showProgress)
                            showProgressDialog();
                    }

                    @Override
                    public void postSuccess(ArrayList<Report> list) {
                        try {
                            // Passing true dismisses the progress dialog once the rows are merged.
                            parseMyReportList(list, true);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController aController, String reason) {
                        try {
                            // init(true) shows the empty view if nothing is loaded yet; cached
                            // data is then tried, which only redraws on pages past the first.
                            init(true);
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), reason);
                            showOfflineCachedData();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            init(true);
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                            showOfflineCachedData();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        // Token expiry shows cached rows without a toast.
                        showOfflineCachedData();
                    }
                });
                return;
            }
        }
        // Reached both when offline and when a call is already running; only the offline case
        // shows cached rows.
        if (!Constants.isOnline(getActivity())) {
            showOfflineCachedData();
        }
    }

    /**
     * Cached JSON is used only for the first page and replaces the whole list through
     * parseMyReportList. For later pages the rows already shown stay, and the dialog is closed.
     */
    private void showOfflineCachedData() {
        try {
            if (INDEX == 0) {
                Print.printMessage(TAG, "OfflineData");
                JsonObject json = AppPreference.getInstance(getContext()).getMyReport();
                ArrayList<Report> list = GetRAIMyReportListingAPIController.getMyReportList(getContext(), json);
                parseMyReportList(list, true);
            } else {
                init(true);
                dismissProgressDialog();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Merge point for every load. At INDEX 0 both lists are emptied and pending rows put first;
     * the new rows are then appended to reports and orginalReports. Example: 2 pending rows and a
     * first page of 20 give 22 and 20; the next page at INDEX 20 with 15 rows gives 37 and 35.
     */
    private void parseMyReportList(ArrayList<Report> list, boolean pullToRefresh) {

        try {
            if (INDEX == 0) {
                reports.clear();
                orginalReports.clear();
                reports.addAll(pendingReportList);
            }
            orginalReports.addAll(list);
            reports.addAll(list);
            // Skipped when detached, since init needs the activity and the view.
            if (getActivity() != null)
                init(pullToRefresh);
            if (mRAIMYReportAPIController != null) {
                // The controller's call-attempt count is reset after each merge.
                mRAIMYReportAPIController.resetCallAttempt();
            }
            if (pullToRefresh)
                dismissProgressDialog();
            Print.printMessage(TAG, "List Size " + list.size());
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Server delete for a synced report. With no connection, or on failure, network error or token
     * expiry, the row is put back and a toast shown; success reloads the list from the first page.
     */
    private void deleteDeviceReport(String cityReportId, final ViewAdapter<Report> adapter, final Report deletedItem, final int pos) {
        try {

            if (hasInternet()) {
                if (mDeleteRAIReportAPIController == null) {
                    mDeleteRAIReportAPIController = DeleteRAIReportAPIController.getController(getActivity());
                }
                mDeleteRAIReportAPIController.postData(cityReportId);
                mDeleteRAIReportAPIController.startWebService(new WebControllerCallback<Boolean>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(Boolean object) {
                        try {
                            // After a server delete the listing is fetched again from the first
                            // page rather than patching local state.
                            INDEX = 0;
                            endlessScroll.resetState();
                            getReports(true);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController aController, String reason) {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), reason);
                            restoreDeletedRowItem(adapter, deletedItem, pos);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                            restoreDeletedRowItem(adapter, deletedItem, pos);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), getResources().getString(R.string.something_wrong_try_again_later));
                            restoreDeletedRowItem(adapter, deletedItem, pos);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }
                });
            } else {
                restoreDeletedRowItem(adapter, deletedItem, pos);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Shows the no-internet toast as a side effect when returning false.
     */
    private boolean hasInternet() {
        if (!Tools.isNetworkConnectionAvailable(getActivity())) {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * Cancels calls on both controllers and removes the Refresh_Report receiver registered in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            stopAllCallingAPI();
            unregisterReceiver();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverRefresh);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void stopAllCallingAPI() {
        try {
            if (mRAIMYReportAPIController != null) {
                mRAIMYReportAPIController.cancelWebService();
            }
            if (mDeleteRAIReportAPIController != null) {
                mDeleteRAIReportAPIController.cancelWebService();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The adapter's data is a copy of reports taken when it is built; removeItem and restoreItem
     * change only that copy, not reports.
     */
    public class ReportAdapter extends ViewAdapter<Report> {

        public ReportAdapter(FragmentActivity activity, Fragment fragment) {
            super(activity, fragment);
            data.addAll(MyReports_Fr.this.reports);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return MyReportRowViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int pos) {
            super.onBindViewHolder(holder, pos);
        }

        @Override
        public String getTag() {
            return "ReportAdapter";
        }

        /**
         * notifyItemRemoved lets the list animate the swiped row away instead of redrawing every
         * row.
         */
        public void removeItem(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Inserts at the original index, so position must lie between 0 and the current data size.
         */
        public void restoreItem(Report item, int position) {
            data.add(position, item);
            notifyItemInserted(position);
        }
    }

    /**
     * Plain holder of references to one row's views.
     */
    private class ViewHolder {
        public View row;
        public View delete;
        public ImageView emoji;
        public TextView status_bar;
        public ImageView rate_review;
        CustomTextView title;
        CustomTextView id;
        CustomTextView status;
        CustomTextView date;
        CustomTextView detail;
    }
}
