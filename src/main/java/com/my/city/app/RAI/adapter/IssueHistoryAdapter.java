/*
 * Creates one HistoryViewHolder per row; each holder remembers the entry and position it was last
 * bound to. Taps and long presses become a Bundle of "action", "data" and "pos" sent to the
 * interaction listener, which does the actual sync, removal or link opening. Only the photo viewer
 * is opened here directly. setIssue supplies the viewer's title, and setData displays the given
 * list through showList.
 */
package com.my.city.app.RAI.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.PhotoViewerActivity;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

/**
 * Activity timeline of a report: one row per history entry with title, date, staff name and
 * details. A tap on an entry with a link reports "openExternal"; a tap on an entry with photos
 * opens the photo viewer. Entries not yet sent report "sync" on tap and "remove" on a long press.
 */
public class IssueHistoryAdapter extends ViewAdapter<HistoryObject> {

    /**
     * Stays null until setIssue is called; the photo viewer then opens without a title.
     */
    private IssueBean issue;

    public IssueHistoryAdapter(FragmentActivity activity) {
        super(activity, null);
    }

    /**
     * The report the entries belong to; its id titles the photo viewer.
     */
    public void setIssue(IssueBean issue) {
        this.issue = issue;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_notification_info_view_holder, parent, false);
        return attach(new HistoryViewHolder(view), viewType);
    }

    /**
     * The report screen removes entries from the issue's own list and then notifies, so the adapter
     * shows that list itself instead of a copy.
     */
    @Override
    public void setData(List<HistoryObject> items) {
        showList(items);
    }

    @Override
    public String getTag() {
        return "IssueHistoryAdapter";
    }

    private class HistoryViewHolder extends BaseViewHolder<HistoryObject> implements View.OnClickListener, View.OnLongClickListener {

        private final TextView title, date, section, description;
        /**
         * Holders are reused for other rows, so data and position are replaced on every bind and
         * the click handlers always act on the current entry.
         */
        private HistoryObject data;
        private int position;

        HistoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_title);
            date = view.findViewById(R.id.notification_date);
            section = view.findViewById(R.id.notification_section);
            description = view.findViewById(R.id.notification_description);
            View icon = view.findViewById(R.id.icon);
            // The layout may have no icon view; when it has one, the icon is hidden for history
            // rows.
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, HistoryObject data) {
            this.data = data;
            this.position = position;
            title.setText(data.getHistoryTitle());
            // Entries not yet sent show "Pending" instead of their update date.
            date.setText(data.getIsSync() ? data.getDateOfUpdate() : "Pending");
            String staff = data.getHistorystaffName();
            section.setText(staff);
            // The staff line is hidden when the name is null or blank.
            section.setVisibility(staff == null || staff.trim().length() == 0 ? View.GONE : View.VISIBLE);
            // Null details become "" before being rendered as HTML in legacy mode.
            String details = data.getHistoryDetails() == null ? "" : data.getHistoryDetails();
            description.setText(HtmlCompat.fromHtml(details, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        @Override
        public void onClick(View v) {
            try {
                if (data == null) {
                    return;
                }
                // Order decides the action: an unsent entry always reports "sync", and a sent
                // entry with a link reports "openExternal" even when it also has photos.
                if (!data.getIsSync()) {
                    sendAction("sync");
                } else if (data.hasExternalURL()) {
                    sendAction("openExternal");
                } else if (data.getArrStaffUpload() != null && data.getArrStaffUpload().size() > 0) {
                    Intent intent = new Intent(v.getContext(), PhotoViewerActivity.class);
                    // The whole entry goes to the viewer so it can show the entry's staff uploads.
                    intent.putExtra("HistoryObject", data);
                    if (issue != null) {
                        intent.putExtra(PhotoViewerActivity.TOOLBAR_TITLE, issue.getReport_id());
                    }
                    v.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                // Any exception here, such as a failed activity start, is only logged.
                Print.printMessage(e);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only unsent entries consume the long press; for others, false lets the view's
            // default handling run.
            if (data != null && !data.getIsSync()) {
                sendAction("remove");
                return true;
            }
            return false;
        }

        private void sendAction(String action) {
            // Without a listener the action is dropped silently.
            if (getInteractionListener() != null) {
                Bundle args = new Bundle();
                args.putString("action", action);
                args.putSerializable("data", data);
                args.putInt("pos", position);
                getInteractionListener().onInteraction(IssueHistoryAdapter.this, args);
            }
        }
    }
}
