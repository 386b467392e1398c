/*
 * Lists opinions from the local database, fetching pages of 20 from the server when the table is
 * empty or the user refreshes or scrolls to the end. getData reads every stored opinion and either
 * binds them or, once per Constants.canGetOpinions, empties the table and requests the first page.
 * Each response goes to parseOpinionAPIController, which empties the table for a first page, hands
 * the result to the shared parser and calls getData again to redraw. Tapping a row opens
 * OpinionSingleView_Fr with the opinion's id and position, which are also copied into Constants.
 * The offset, hasMoreObj and isApiCalling fields are shared between the listeners, getOpinions and
 * the request callbacks.
 */
package com.my.city.app.opinion;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Opinion;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

public class OpinionList_view extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	/**
	 * Replaced by each getData read rather than appended to; both the adapter and performNext
	 * index into it directly.
	 */
	public List<Opinion> opinions=null;
	private Adapter adapter;
	private LoadMoreListView listView;
	private LinearLayout ll_noResultFound;
	private CustomTextView tv_noResult;
	private View v;

	// list_item drawables
	private GradientDrawable listDateDrawable;

	// api variables

	private String hasMoreObj="yes";
	/**
	 * The starting index of the last request, sent as "index"; 0 marks a first page.
	 */
	private int offset = 0;
	private int count = 20;
	/**
	 * Set while a request is running; onRefresh does not start another one while it is set.
	 */
	private boolean isApiCalling = false;


	public OpinionList_view() {
	}

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The views must be found (init) before setData and getData use them, and getData may
		// already start a request.
		v = inflater.inflate(R.layout.lyt_opinion_list_view, null);
		init();
		setData();
		getData();
		return v;
	}
	private void init(){
		listView=v.findViewById(R.id.listview);
		ll_noResultFound=v.findViewById(R.id.ll_noResult);
		tv_noResult=v.findViewById(R.id.noResult_Tv);
		listDateDrawable=(GradientDrawable)getContext().getResources().
				getDrawable(R.drawable.rounded_darkgrey_shape);
		// The shape is tinted with Constants.topBar_Color, with SRC_ATOP keeping its rounded
		// outline.
		listDateDrawable.setColorFilter(Constants.topBar_Color, PorterDuff.Mode.SRC_ATOP);
	}
	private void setData() {
		listView.setBackgroundColor(Color.WHITE);
		listView.setDividerHeight(0);
		listView.setPadding(0,0,0,0);

		ll_noResultFound.setVisibility(View.GONE);
		tv_noResult.setText(getContext().getString(R.string.no_opinion_data_available));

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onLoadMore() {
		// The next index is the number of opinions already loaded, so 20 rows ask for index 20;
		// with no rows the previous offset is reused.
		if(this.opinions != null && this.opinions.size()>0){
			offset=this.opinions.size();
		}
		getOpinions(offset);
		listView.onLoadMoreComplete();
	}

	@Override
	public void onRefresh() {
		// The refresh indicator is completed whether or not a new request was started.
		if(!isApiCalling){
			isApiCalling = true;
			offset=0;
			getOpinions(offset);
		}
		listView.onRefreshComplete();
	}

	private void getData(){
		this.opinions = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).
				getOpinions(DBParser.getOpinion_All, 0, 0);
		if(opinions!=null && opinions.size()>0){
			setAdapter();
		}else{
			// The flag is cleared before fetching. getData runs again after every response, so a
			// response that stores nothing cannot start another request from here.
			if (Constants.canGetOpinions){
				Constants.canGetOpinions= false;
				offset=0;
				// The table is emptied before the first page is requested.
				new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).removeAll_Opinion();
				getOpinions(offset);
			}
		}
	}


	private void setAdapter() {
		// A list view made again (back from an opinion) gets the adapter anew.
		if (adapter == null || listView.getAdapter() == null) {
			adapter = new Adapter();
			listView.setAdapter(adapter);

		} else {
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
		// For example, when the parser returns "no", the load-more listener is removed.
		if(hasMoreObj.equalsIgnoreCase("yes")){
			listView.setOnLoadMoreListener(this);
		}else{
			listView.setOnLoadMoreListener(null);
		}
		// Runs after every bind, so the no-result view follows the current row count.
		checkForData();
	}

	private void checkForData() {
		// Any exception while switching visibility is only logged.
		try {
			if (opinions != null && opinions.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				ll_noResultFound.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				ll_noResultFound.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			Print.log(e);
		}
	}

	private class Adapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			return opinions.size();
		}

		@Override
		public Opinion getItem(int position) {
			return opinions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				convertView = mInflater.inflate(R.layout.lyt_opinion_list_item, null);

				holder = new ViewHolder();
				holder.tv_date =  convertView.findViewById(R.id.tvDate);
				holder.tv_issueTitle =  convertView.findViewById(R.id.issueTitle);
				holder.tv_viewSubmitBy =  convertView.findViewById(R.id.tv_viewSubmitBy);
				holder.tv_SubmitBy = convertView.findViewById(R.id.tv_submitBy);
				holder.tv_viewEndDate = convertView.findViewById(R.id.tv_viewEndDate);
				holder.tv_endDate = convertView.findViewById(R.id.tv_endDate);
				holder.tv_upRated = convertView.findViewById(R.id.tv_upRated);
				holder.tv_downRated = convertView.findViewById(R.id.tv_downRated);
				// Every row's date view shares the drawable tinted in init.
				holder.tv_date.setBackground(listDateDrawable);
				holder.rateContainer = convertView.findViewById(R.id.rateContainer);

				convertView.setTag(R.string.holderTag, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.string.holderTag);
			}
			// The start date is formatted by Utils and uppercased before it is shown.
			String fDate =Utils.getOpinion_Hformate(getItem(position).getStartDate().toString()).toUpperCase();
			fDate.startsWith("0");

			Spannable raw = new SpannableString(fDate);
			raw.setSpan(new RelativeSizeSpan(3f), 0, fDate.indexOf(" "), 0);
			holder.tv_date.setText(raw.toString());

			holder.tv_issueTitle.setText((getItem(position).getTitle().toString()));
			holder.tv_SubmitBy.setText(getItem(position).getUserName().toString());
			String date_end = "";
			// If a later step throws, date_end keeps the value from getOpinion_Dateformate, or
			// stays empty if that call throws; on success it reads "p0 p1, p2" from the three
			// parts.
			try{
				date_end=Utils.getOpinion_Dateformate(getItem(position).getEndDate().toString());
				String tmpStr[]=Utils.getFDate(date_end);
				date_end = tmpStr[0]+" "+tmpStr[1]+", "+tmpStr[2];
			}catch(Exception e){}
			holder.tv_endDate.setText((date_end));
			// The like and dislike counts are turned into strings by concatenation.
			holder.tv_upRated.setText(getItem(position).getTotalLikes()+"");
			holder.tv_downRated.setText(getItem(position).getTotalDislikes()+"");
			// Gives screen readers both totals in one announcement for the rating area.
			holder.rateContainer.setContentDescription("Total Likes "+getItem(position).getTotalLikes()+"\n"+
					"Total dislike "+getItem(position).getTotalDislikes());
			return convertView;
		}

		private class ViewHolder {
			CustomTextView tv_date, tv_issueTitle, tv_viewSubmitBy, tv_SubmitBy
					, tv_viewEndDate, tv_endDate, tv_upRated, tv_downRated;
			public View rateContainer;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The list position minus one is used as the index into opinions, so position 1 opens
		// opinions.get(0).
		performNext(i-1);
	}

	/**
	 * Replaces whatever is in content_frame; a fragment must already be there, because its class
	 * name is used as the back stack entry name.
	 */
	private void performNext(int pos) {
		OpinionSingleView_Fr fragment2 = new OpinionSingleView_Fr();
		Bundle args = new Bundle();
		args.putInt("selected_position",pos);
		args.putString("selected_opinion_id",opinions.get(pos).getOpinionId());
		fragment2.setArguments(args);
		// The position and id are also put in shared Constants so code outside the arguments
		// bundle can read the current opinion.
		Constants.opinionPos = pos;
		Constants.opinionId = opinions.get(pos).getOpinionId();
		FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment2);
		fragmentTransaction.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
		fragmentTransaction.commit();
	}


	@Override
	public void onClick(View v) {
	}

	/**
	 * Uses the same form as the comment request, but sends "menu_id" instead of a reference to a
	 * single opinion.
	 */
	private void getOpinions(int offset) {
		GetOpinionAPIController controller = GetOpinionAPIController.getController(getContext());

		try{
			controller.addPart("index", offset+"");
			controller.addPart("count", count+"");
			controller.addPart("app", "mycity");
			controller.addPart("device_id", Constants.android_DeviceId);
			controller.addPart("city_id", AppPreference.getInstance(getContext()).getCityId());
			controller.addPart("menu_id", Constants.ITEM_MENU_ID);
			controller.addPart("api_version", "6.0");
			// For a logged-in user the web login session takes precedence over the stored session
			// id; a logged-out user sends no sessionkey.
			if(AppPreference.getInstance(getContext()).isHasWebLoginSession() &&
					AppPreference.getInstance(getContext()).isUserLogin()){
				controller.addPart("sessionkey", AppPreference.getInstance(getContext()).getWebLoginSession());
			}else if(AppPreference.getInstance(getContext()).hasSessionData() &&
					AppPreference.getInstance(getContext()).isUserLogin()){
				controller.addPart("sessionkey", AppPreference.getInstance(getContext()).getSessionId());
			}
		}catch (Exception e){
			Print.log(e);
		}
		controller.setWebControllerCallback(getOpinionAPIControllerCallback(offset));
		if(Constants.isOnline(getContext()))
		{
			// Removes any pending MainActivity.hideDialog run from the activity handler before
			// this request starts.
			MainActivity.handler.removeCallbacks(MainActivity.hideDialog);
			isApiCalling = true;
			controller.postData();
			controller.startWebService();
		}else{
			// When offline, no request is made; the flag is cleared, the empty view is updated and
			// a toast is shown.
			isApiCalling = false;
			checkForData();
			Functions.showToast(getContext(),getContext().getString(R.string.no_internet));

		}
	}

	/**
	 * All three failure callbacks close the dialog, update the empty view and clear the flag,
	 * keeping whatever rows are already shown.
	 */
	private WebControllerCallback getOpinionAPIControllerCallback(final int index) {
		return new WebControllerCallback<String>() {
			public void pre()
			{
				MainActivity.showProgressDialog();
			}
			public void postSuccess(String result) {
				parseOpinionAPIController(result,index);
				MainActivity.dismissProgressDialog();
				isApiCalling = false;
			}
			public void postFail(APIController webController, String errors) {
				MainActivity.dismissProgressDialog();
				checkForData();
				isApiCalling = false;
			}

			@Override
			public void onNetworkError() {
				MainActivity.dismissProgressDialog();
				checkForData();
				isApiCalling = false;
			}

			@Override
			public void onTokenExp() {
				MainActivity.dismissProgressDialog();
				checkForData();
				isApiCalling = false;
			}
		};
	}
	/**
	 * Only a non-empty result is parsed; an empty one leaves hasMoreObj unchanged but still
	 * redraws from the database.
	 */
	private void parseOpinionAPIController(String result, int index) {
		if (result != null) {
			if (result.length() > 0) {
				// A first-page response empties the table, so a refresh replaces the stored
				// opinions instead of adding to them.
				if (index == 0) {
					new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).removeAll_Opinion();
				}
				hasMoreObj = UILApplication.application.responseParser.parse_GetOpinion(result);
			}
		}
		// getData calls setAdapter only when rows exist; checkForData below still shows the empty
		// view when none were stored.
		getData();
		MainActivity.dismissProgressDialog();
		isApiCalling = false;
		checkForData();
	}



}
