/*
 * Shows the comments posted on one opinion, using the local database as the source the list is
 * built from. setData reads the opinion id from the fragment arguments and loads that opinion's
 * stored comments, requesting the first page from the server only when none are stored. Each
 * response goes to parseGetCommentAPIResponse, which updates the stored comments, re-reads the
 * whole list for the opinion and refreshes the adapter and the empty view. Pull-to-refresh asks
 * again from index 0, which clears the stored comments for the opinion first, while load-more asks
 * from the number of comments already shown; isApiCalling is shared by these paths and the request
 * callbacks.
 */
package com.my.city.app.opinion;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetCommentOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.OpinionComment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

/**
 * Acts as its own refresh and load-more listener for the list; onItemClick is implemented but
 * never registered on the list here.
 */
public class OpinionComment_Fr extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {


    /**
     * Replaced by a fresh database read after each response rather than appended to; the adapter
     * reads this field directly, so a new list only appears after setAdapter notifies it.
     */
    private List<OpinionComment> comments=null;
    private CommentAdapter adapter;
    private LayoutInflater inflater;
    private LoadMoreListView listView;
    private LinearLayout ll_noResultFound;
    private CustomTextView tv_noResult;

    /**
     * Stays -1 when there are no arguments, and becomes 0 when the arguments lack the key.
     */
    private int selectedPos = -1;

    private ImageView iv_leftArrow;
    private ImageView iv_submitOpinion;
    private View view;
    /**
     * Index sent as "index" on each request: 0 for the first page, the number of comments shown for
     * the next.
     */
    private int offset = 0;
    /**
     * Page size sent as "count" on every request.
     */
    private int count = 15;
    /**
     * Compared case-insensitively with "yes" in setAdapter to decide whether the load-more
     * listener stays attached; it is overwritten by the parser's return value.
     */
    private String hasLoadMore = "yes";
    /**
     * Used both in the database query and as "ref_id"; it becomes "0" when the arguments lack the
     * key.
     */
    private String opinionId = "-1";
    /**
     * Only onRefresh checks this flag, so load-more can start a request while another is still
     * running.
     */
    private boolean isApiCalling =false;

    public OpinionComment_Fr() {}



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyt_opinion_list_view, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because init looks up its views through it; init must run before
        // setData, which uses those views.
        this.view=view;
        init();
        setData();
    }

    private void init(){
        inflater = LayoutInflater.from(getActivity());
        listView = view.findViewById(R.id.listview);
        ll_noResultFound = view.findViewById(R.id.ll_noResult);
        tv_noResult = view.findViewById(R.id.noResult_Tv);
        iv_leftArrow = view.findViewById(R.id.iv_leftArrow);
        iv_submitOpinion = view.findViewById(R.id.iv_submitOpinion);
    }
    private void setData() {
        listView.setBackgroundColor(Color.WHITE);
        listView.setDividerHeight(0);
        listView.setPadding(0,0,0,0);
        // Replaces the white background set a few lines above.
        listView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        listView.setOnRefreshListener(this);
        // A fully transparent selector, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(0x00000000));
        ll_noResultFound.setVisibility(View.GONE);
        tv_noResult.setText("No Comments Found!");
        iv_leftArrow.setVisibility(View.GONE);
        iv_submitOpinion.setVisibility(View.GONE);
        try{
            Bundle receivedData = getArguments();
            if(receivedData!=null){
                opinionId = receivedData.getString("selected_opinion_id","0");
                selectedPos = receivedData.getInt("selected_position",0);
            }
        }catch (Exception e){

        }

        // The query is the DBParser template with opinionId filled in, so only this opinion's
        // comments are read.
        comments = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getOpinionComments(String.format(DBParser.getOpinionComment_Some,opinionId), 0, 0);

        // The first fetch leaves the no-result view hidden, because checkComments runs only once
        // the response has been handled.
        if(comments==null || comments.size()==0){
            getOpinionComments(offset);
        }else{
            checkComments();
        }
        // The adapter is attached on both paths, so the response handler only has to notify it.
        setAdapter();
    }
    private void setAdapter() {
        // The adapter is created once; later calls notify it so it rereads the comments field.
        if (adapter == null) {
            adapter = new CommentAdapter();
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
        }
        // For example, when the parser returns "no", the listener is removed and scrolling to the
        // end no longer asks for more.
        if(hasLoadMore.equalsIgnoreCase("yes")){
            listView.setOnLoadMoreListener(this);
        }else{
            listView.setOnLoadMoreListener(null);
        }
    }
    /**
     * Shows either the list or the "No Comments Found!" view, depending on whether any comment is
     * loaded.
     */
    private void checkComments() {
        if (comments != null && comments.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            ll_noResultFound.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            ll_noResultFound.setVisibility(View.VISIBLE);
        }
    }
    private class CommentAdapter extends BaseAdapter {
        /**
         * A single holder field, reassigned on every getView call to the holder of the row being
         * bound.
         */
        private ViewHolder holder;

        public int getCount() {
            return comments.size();
        }

        public OpinionComment getItem(int position) {
            return comments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lyt_opinion_comment_item, null);
                holder = new ViewHolder();
                holder.rlMainContainer = convertView.findViewById(R.id.rl_opinionRat_container);
                holder.rlDetailContainer= convertView.findViewById(R.id.rl_detailContainer);

                holder.tv_description = convertView.findViewById(R.id.rateDescription);
                holder.tv_cmntBy= convertView.findViewById(R.id.rateSender);
                holder.tv_time = convertView.findViewById(R.id.rateTime);
                holder.iv_rateSign = convertView.findViewById(R.id.rateSign);

                // The holder is tagged under a string resource id as its key, and read back with
                // the same key when a row is reused.
                convertView.setTag(R.string.holderTag, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.holderTag);
            }
            final OpinionComment obj = getItem(position);
            holder.tv_description.setText(obj.getCmnt().toString());
            holder.tv_cmntBy.setText(obj.getUserName().toString());
            String date = "";
            // If getOpinion_Dateformate succeeds but a later step throws, date keeps that
            // formatted value; if it throws, date stays empty. On success the third part keeps
            // only its characters at indices 2 and 3, so parts "A", "B", "WXYZ" give "A B, YZ".
            try{
                date=Utils.getOpinion_Dateformate(obj.getCmntDisplayDate().toString());
                String tmpStr[]=Utils.getFDate(date);
                date = tmpStr[0]+" "+tmpStr[1]+", "+tmpStr[2].substring(2,4);
            }catch(Exception e){}

            holder.tv_time.setText(date);
            // Only "yes", "no" and "nothing" are handled; any other value leaves the icon and
            // visibility a reused row had before.
            if(obj.getUserLikes().equalsIgnoreCase("yes")){
                holder.iv_rateSign.setImageResource(R.drawable.opinion_thumbup);
                holder.iv_rateSign.setVisibility(View.INVISIBLE);
            }else if(obj.getUserLikes().equalsIgnoreCase("no")){
                holder.iv_rateSign.setImageResource(R.drawable.opinion_thumbdown);
                holder.iv_rateSign.setVisibility(View.INVISIBLE);
            }else if(obj.getUserLikes().equalsIgnoreCase("nothing")){
                holder.iv_rateSign.setVisibility(View.INVISIBLE);
            }
            // The "Comment by" part is left out when the user name is null or blank.
            String user = "";
            if(obj.getUserName()!=null && obj.getUserName().trim().length()>0){
                user = "Comment by "+obj.getUserName();
            }
            // Reads the description and time back from the views, so the spoken text matches what
            // was just displayed.
            convertView.setContentDescription(holder.tv_description.getText()+"\n"+user+
                    "\nDate "+holder.tv_time.getText());
            return convertView;
        }

        private class ViewHolder {
            protected CustomTextView tv_description;
            protected CustomTextView tv_cmntBy;
            protected CustomTextView tv_time;
            protected RelativeLayout rlMainContainer;
            private LinearLayout rlDetailContainer;
            protected ImageView iv_rateSign;
        }

    }


    @Override
    public void onLoadMore() {
        // The footer is marked complete before the request starts. The next index is the number of
        // comments already shown, so 15 loaded comments ask for index 15.
        listView.onLoadMoreComplete();
        offset = comments.size();
        getOpinionComments(offset);

    }

    @Override
    public void onRefresh() {
        // Refresh is only ignored while isApiCalling is set; otherwise it restarts from index 0,
        // which makes the handler clear this opinion's stored comments.
        listView.onRefreshComplete();
        if(!isApiCalling){
            isApiCalling=true;
            offset=0;
            getOpinionComments(offset);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        performClick(position-1);
    }

    private void performClick(final int pos) {

    }


    /**
     * Sends the page request for this opinion; "session_id" always goes out empty.
     */
    private void getOpinionComments(int offset) {
        GetCommentOpinionAPIController controller = GetCommentOpinionAPIController.getController(getActivity());

        try{
            controller.addPart("index", offset+"");
            controller.addPart("count", count+"");
            controller.addPart("app", "mycity");
            controller.addPart("ref_id", opinionId);
            controller.addPart("ref_type", "opinion");
            controller.addPart("session_id", "");
            controller.addPart("device_id", Constants.android_DeviceId);
            controller.addPart("city_id", AppPreference.getInstance(getActivity()).getCityId());
            controller.addPart("api_version", "6.0");
            // For a logged-in user the web login session takes precedence over the stored session
            // id; a logged-out user sends no sessionkey.
            if(AppPreference.getInstance(getActivity()).isHasWebLoginSession() &&
                    AppPreference.getInstance(getActivity()).isUserLogin()){
                controller.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            }else if(AppPreference.getInstance(getActivity()).hasSessionData() &&
                    AppPreference.getInstance(getActivity()).isUserLogin()){
                controller.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        }catch (Exception e){
            Print.log(e);
        }
        // The callback captures the index so the handler can tell a first page (0) from a later
        // one.
        controller.setWebControllerCallback(getCommentOpinionAPICallback(offset));
        // When offline, no request is made, the flag is cleared and a toast is shown; the list
        // stays as it was.
        if(Constants.isOnline(getActivity()))
        {
            isApiCalling = true;
            controller.postData().startWebService();
        }else{
            isApiCalling = false;
            Functions.showToast(getActivity(),getActivity().getString(R.string.no_internet));
        }
    }

    /**
     * On failure, network error or token expiry the callback only clears the flag and closes the
     * dialog; the current list is left unchanged.
     */
    private WebControllerCallback getCommentOpinionAPICallback(final int index) {
        return new WebControllerCallback<String>() {
            public void pre()
            {
                MainActivity.showProgressDialog();
            }
            public void postSuccess(String result) {
                parseGetCommentAPIResponse(result,index);
            }
            public void postFail(APIController webController, String errors)
            {
                isApiCalling = false;
                MainActivity.dismissProgressDialog();
            }
            @Override
            public void onNetworkError() {
                isApiCalling = false;
                MainActivity.dismissProgressDialog();
            }
            @Override
            public void onTokenExp() {
                isApiCalling = false;
                MainActivity.dismissProgressDialog();
            }


        };
    }

    /**
     * Only a non-empty result is parsed; a null or empty one leaves hasLoadMore unchanged but
     * still rereads the database and redraws.
     */
    private void parseGetCommentAPIResponse(String result, int i) {
        if (result != null) {
            if (result.length() > 0) {
                // A first-page response replaces this opinion's stored comments instead of adding
                // to them.
                if (i == 0) {
                    new DBParser(UILApplication.application.getDbHelper().getWritableDatabase())
                            .removeSome_OpinionComment(opinionId);
                }
                hasLoadMore = UILApplication.application.responseParser.parse_getOpinionComment(result);
            }
        }
        // The whole list for the opinion is read again, rather than adding the new page to the
        // list in memory.
        comments = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                .getOpinionComments(String.format(DBParser.getOpinionComment_Some,opinionId), 0, 0);
        // The adapter is refreshed before the visibility check, and the flag and dialog are
        // cleared last on every path through here.
        setAdapter();
        checkComments();
        isApiCalling = false;
        MainActivity.dismissProgressDialog();
    }



}
