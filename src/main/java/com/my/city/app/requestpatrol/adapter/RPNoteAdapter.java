package com.my.city.app.requestpatrol.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.model.RPHistory;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.util.List;

/**
 * Note history ("Activity" tab) of a patrol request: each note's title and text on the first
 * line, who wrote it and when on the second.
 */
public class RPNoteAdapter extends ViewAdapter<RPHistory> {

    public RPNoteAdapter(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }

    /**
     * Keeps the caller's list itself; the detail page clears and refills it on refresh and paging
     * and then notifies this adapter.
     */
    @Override
    public void setData(List<RPHistory> items) {
        showList(items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return attach(new NoteViewHolder(view), viewType);
    }

    @Override
    public String getTag() {
        return "RPNoteAdapter";
    }

    private static class NoteViewHolder extends BaseViewHolder<RPHistory> {

        private final TextView mNote, mInfo;

        NoteViewHolder(View view) {
            super(view);
            mNote = view.findViewById(android.R.id.text1);
            mInfo = view.findViewById(android.R.id.text2);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, RPHistory data) {
            try {
                mNote.setText(join(data.getTitle(), "\n", data.getDetails()));
                mInfo.setText(join(data.getStaffName(), " - ", data.getDateOfUpdate()));
            } catch (Exception e) {
                Print.log(e);
            }
        }

        /**
         * first and second joined by separator; an empty part is left out with its separator.
         */
        private static String join(String first, String separator, String second) {
            if (first.length() > 0 && second.length() > 0) {
                return first + separator + second;
            }
            return first.length() > 0 ? first : second;
        }
    }
}
