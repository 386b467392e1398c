/*
 * Lists the parent RaiListing's reported issues in a LoadMoreListView without keeping a copy,
 * because the adapter reads parentFragment.arrReportedIssue on every call. The parent is given to
 * the constructor or, after recreation, found through getParentFragment. Without it the list stays
 * empty and load or refresh requests end at once. A local broadcast receiver, live from
 * onCreateView to onDestroyView, redraws the list and shows or hides the progress dialog when the
 * parent signals. bindIssue is static so another screen can fill the same card layout.
 */
package com.my.city.app.RAI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List tab of the reported-issue listing. The issues belong to the parent RaiListing, which loads
 * them and broadcasts ACTION_RAI_LIST_GET (and ACTION_SHOW/HIDE_PROGRESS_BAR) when they change;
 * paging and pull-to-refresh ask the parent to load. A tap opens the issue's detail.
 */
public class RAIListingTabFragment extends BaseFragment {

    /**
     * Owner of the issue list and of loading; null when the tab was recreated outside a
     * RaiListing.
     */
    private RaiListing parentFragment;
    private LoadMoreListView listView;
    private View noResult;
    private IssueAdapter adapter;
    private BroadcastReceiver receiver;

    public RAIListingTabFragment() {
        // Used when the pager recreates the tab; the parent is then looked up
    }

    /**
     * Used when the parent creates the tab, so the list's owner is known before the view exists.
     */
    public RAIListingTabFragment(RaiListing parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view, container, false);
        if (parentFragment == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof RaiListing) {
                parentFragment = (RaiListing) parent;
            }
        }
        listView = v.findViewById(R.id.listview);
        noResult = v.findViewById(R.id.ll_noResult);
        TextView noResultText = v.findViewById(R.id.noResult_Tv);
        noResultText.setText(getString(R.string.noRecordFound));

        adapter = new IssueAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows, so these are subtracted; taps on headers or past
                // the end are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (parentFragment != null && index >= 0 && index < adapter.getCount()) {
                    parentFragment.moveToRaiDetail(index, null);
                }
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a parent nothing can load, so the list's load-more state is ended
                // straight away; refresh below does the same.
                if (parentFragment != null) {
                    parentFragment.onLoadMore(listView);
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
        listView.setOnRefreshListener(new LoadMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (parentFragment != null) {
                    parentFragment.onRefresh(listView);
                } else {
                    listView.onRefreshComplete();
                }
            }
        });
        // The receiver is registered before the first updateList so later list broadcasts reach
        // this tab; a parent with no issues yet is asked to load them.
        registerReceiver();
        updateList();
        if (parentFragment != null && parentFragment.arrReportedIssue.isEmpty()) {
            parentFragment.callGetReportIssueAPI();
        }
        return v;
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    // Each action string must match what the parent broadcasts, and the filter
                    // below lists the same three.
                    if ("ACTION_RAI_LIST_GET".equals(action)) {
                        updateList();
                    } else if ("ACTION_SHOW_PROGRESS_BAR".equals(action)) {
                        showProgressDialog();
                    } else if ("ACTION_HIDE_PROGRESS_BAR".equals(action)) {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    // Errors while handling a broadcast are logged and not rethrown.
                    Print.printMessage(e);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RAI_LIST_GET");
        filter.addAction("ACTION_SHOW_PROGRESS_BAR");
        filter.addAction("ACTION_HIDE_PROGRESS_BAR");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    /**
     * notifyDataSetChanged comes first so the count checked next reflects the parent's current
     * list; an empty list shows the no-result view in place of the list.
     */
    private void updateList() {
        adapter.notifyDataSetChanged();
        boolean empty = adapter.getCount() == 0;
        noResult.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view so later broadcasts do not reach views of a destroyed layout;
        // setting null makes a second call do nothing.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Rows of the parent's issue list, drawn with the map info-window card.
     */
    private class IssueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the parent's list live, so every change there shows after
            // notifyDataSetChanged; 0 without a parent.
            return parentFragment == null ? 0 : parentFragment.arrReportedIssue.size();
        }

        @Override
        public ReportedIssue getItem(int position) {
            // Only called for positions below getCount, which is 0 without a parent.
            return parentFragment.arrReportedIssue.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The close and open buttons are hidden only on inflate; recycled rows keep them
            // hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rai_listing_info_window, parent, false);
                // The card's own buttons are for the map; in the list the whole row opens the issue
                hideView(convertView, R.id.close);
                hideView(convertView, R.id.open);
            }
            bindIssue(convertView, getItem(position));
            return convertView;
        }
    }

    /**
     * Fills a rai_listing_info_window view with the issue; also used by RaiListingDetailFragment.
     */
    static void bindIssue(View view, ReportedIssue issue) {
        ((TextView) view.findViewById(R.id.txt_title)).setText(issue.getIssue_name());
        ((TextView) view.findViewById(R.id.txt_subTitle)).setText(issue.getSubtype());
        ((TextView) view.findViewById(R.id.txt_address)).setText(issue.getIssue_address() == null ? "" : issue.getIssue_address().trim());
        TextView status = view.findViewById(R.id.txt_status);
        // The status is upper-cased in the US locale; its colour comes from
        // Functions.getParseColor on the issue's colour code, given Color.TRANSPARENT as the
        // second argument.
        status.setText(issue.getIssue_status() == null ? "" : issue.getIssue_status().toUpperCase(Locale.US));
        status.setTextColor(Functions.getParseColor(issue.getIssue_status_colorcode(), Color.TRANSPARENT));
        // A null or empty description shows "- No Comments -".
        String description = issue.getIssue_description();
        ((TextView) view.findViewById(R.id.txt_comment)).setText(description != null && description.length() > 0 ? description : "- No Comments -");
        // The submitted date is in seconds
        ((TextView) view.findViewById(R.id.txt_submited)).setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US)
                .format(new Date(issue.getIssue_submitted_date() * 1000L)));
        // Only the first image is loaded, its entry turned to text with String.valueOf; with no
        // images the view is hidden, so a recycled row does not keep an old picture visible.
        ImageView image = view.findViewById(R.id.imageView);
        if (issue.getIssue_image() != null && issue.getIssue_image().size() > 0) {
            image.setVisibility(View.VISIBLE);
            Glide.with(image).load(String.valueOf(issue.getIssue_image().get(0))).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the layout has no view with that id.
     */
    private static void hideView(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
