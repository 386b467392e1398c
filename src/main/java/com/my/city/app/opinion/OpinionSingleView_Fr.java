/*
 * A fragment that loads every stored opinion from the local database into a swipeable pager,
 * opening at the position passed in its arguments, and lets the user post a comment with an
 * optional thumbs-up or thumbs-down on the opinion being shown. onViewCreated loads the data,
 * binds the views, makes room for an optional bottom comment bar, then installs the adapter.
 * Pressing the editor action in any of the three text fields validates the input and sends a
 * request through the comment controller. The isApiCalled flag blocks repeat submissions until
 * validation fails or a network callback clears it. A successful post reloads the list and
 * rebuilds the pager.
 */
package com.my.city.app.opinion;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CommentOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Opinion;
import com.my.city.app.database.DBParser;
import com.my.city.app.opinion.tutor.TutorDialog;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.List;

public class OpinionSingleView_Fr extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

	private ViewPager singleViewPager;
	private LinearLayout ll_bottomContainer;
	private LinearLayout ll_detailFormContainer;
	private CustomEditView edt_addComment;
	private CustomEditView edt_userName;
	private CustomEditView edt_email;

	private SingleViewAdapter adapter;
	private View v;
	private View pagerIntercepter;
	private ImageView img_upRating;
	private ImageView img_downRating;
	
	/**
	 * Last scroll state seen by onPageScrollStateChanged, so the panel is collapsed only when the
	 * state actually changes.
	 */
	int temp = -1;
	private List<Opinion> opinions = null;
	private int selectedPos = -1;
	/**
	 * Current rating choice: -1 for none, 0 for thumbs-down, 1 for thumbs-up; call_addComment maps
	 * it to "Nothing", "NO" or "YES".
	 */
	private int isRated = -1;
	/**
	 * True while a submission is being validated or is in flight, so extra editor actions are
	 * ignored.
	 */
	private boolean isApiCalled = false;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tutor keeps showing on each open until it is dismissed once, because its dismiss
		// listener turns the preference off.
		if (AppPreference.getInstance(getActivity()).toShowTutor() )
			showTutor();
		return inflater.inflate(R.layout.lyt_opinion_singleview, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		v = view;
		getData();
		init();
		setListener();
		setData();

	}

	private void getData() {
		DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
		opinions = dbParser.getOpinions(DBParser.getOpinion_All, 0, 0);
		// Arguments must be set; with no "selected_position" key the pager starts at the first
		// opinion.
		selectedPos = this.getArguments().getInt("selected_position", 0);
	}

	private void init() {
		singleViewPager = (ViewPager)v.findViewById(R.id.opinionSingleView_pager);
		
		pagerIntercepter = v.findViewById(R.id.view_pagerIntercepter);
		ll_bottomContainer = (LinearLayout)v.findViewById(R.id.bottomContainer);
		ll_detailFormContainer = (LinearLayout)v.findViewById(R.id.ll_detailFormContainer);
		edt_addComment = (CustomEditView)v.findViewById(R.id.edt_addComment);
		edt_userName = (CustomEditView)v.findViewById(R.id.edt_userName);
		edt_email = (CustomEditView)v.findViewById(R.id.edt_email);
		
		img_upRating = (ImageView)v.findViewById(R.id.img_upRating);
		img_downRating = (ImageView)v.findViewById(R.id.img_downRating);
		
		// Measuring with a zero spec (MeasureSpec.UNSPECIFIED) gives the bar's natural height
		// before layout runs, so it can be used as padding right away.
		ll_bottomContainer.measure(0, 0);
		int heightPadding = ll_bottomContainer.getMeasuredHeight();

		if (AppPreference.getInstance(MainActivity.instance).getShowPostComments()) {
			ll_bottomContainer.setVisibility(View.VISIBLE);
		} else {
			ll_bottomContainer.setVisibility(View.GONE);
			heightPadding = 0;
		}
		
		// Bottom padding keeps the pager's content from sitting under the comment bar; it is 0
		// when the bar is hidden.
		singleViewPager.setPadding(0, 0, 0, heightPadding);
	}
	
	private void setListener() {
		getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		pagerIntercepter.setOnClickListener(this);
		edt_addComment.setOnEditorActionListener(this);
		edt_userName.setOnEditorActionListener(this);
		edt_email.setOnEditorActionListener(this);
		
		img_upRating.setOnClickListener(this);
		img_downRating.setOnClickListener(this);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
		
		// Any of the three fields can trigger a submit, so only the first action goes through
		// until the flag is reset.
		if( !isApiCalled ) {
			isApiCalled = true;
			call_addComment();
		}

		// Returning true consumes the action, so the keyboard's default handling does not run.
		return true;
	}


	private void setData() {
		adapter = new SingleViewAdapter(this, opinions);
		singleViewPager.setAdapter(adapter);
		// selectedPos also holds the page last chosen by the user, so a rebuild from
		// upDateCurrPage returns to that page.
		singleViewPager.setCurrentItem(selectedPos, true);
		singleViewPager.setOnPageChangeListener(this);

		UserInfo mUserInfo = AppPreference.getInstance(getActivity()).getUserData();
		// Name and email are filled in only when the saved full name is not blank; the email is
		// then copied even if it is empty.
		if (mUserInfo != null) {
			String _Name = mUserInfo.getFullName();
			if (_Name.trim().length() > 0) {
				edt_userName.setText(_Name);
				edt_email.setText(mUserInfo.getEmail());
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(temp != state) {
			temp = state;
			closeSlidingUpPanel(state);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// This runs on every scroll callback, so any swipe clears the rating and the typed
		// comment.
		setRatingThumb( -1 );
	}

	@Override
	public void onPageSelected(int pos) {
		selectedPos = pos;
		setRatingThumb( -1 );
	}

	/**
	 * Looks up the drag panel in a pager child and collapses it; if the child or the panel is
	 * missing, the NullPointerException is caught and nothing happens.
	 */
	private void closeSlidingUpPanel(int state) {

		try {
			View child = singleViewPager.getChildAt(state);
			LinearLayout dragView = (LinearLayout) child.findViewById(R.id.dragView);
			adapter.collapse(dragView);
		} catch (NullPointerException ignored) {
		}

	}
	
	@Override
	public void onClick(View v) {
		if( v == pagerIntercepter ) {
			v.setVisibility(View.GONE);
			Functions.hideKeyboard(getActivity(), v);
		} else if( v == img_upRating ) {
			setRatingThumb( 1 );
		} else if( v == img_downRating ) {
			setRatingThumb( 0 );
		}
	}
	
	/**
	 * Tapping the same thumb twice toggles it off. For example, with isRated at -1, tapping up
	 * sets isRated to 1; tapping up again restores both icons and sets it back to -1. An argument
	 * of -1 also clears the comment field.
	 */
	private void setRatingThumb(int p) {
		
		switch ( p ) {
		case 1:
			// The early return skips the final assignment, because isRated has already been set to
			// -1.
			if( isRated == p ) {
				img_upRating.setImageResource(R.drawable.opinion_thumbup_1);
				isRated = -1;
				return;
			} else {
				img_upRating.setImageResource(R.drawable.thum_up);
				img_downRating.setImageResource(R.drawable.opinion_thumbdown_1);
			} break;
		case 0:
			img_upRating.setImageResource(R.drawable.opinion_thumbup_1);
			if( isRated == p ) {
				img_downRating.setImageResource(R.drawable.opinion_thumbdown_1);
				isRated = -1;
				return;
			} else {
				img_downRating.setImageResource(R.drawable.thum_down);
			} break;
		case -1:
			img_upRating.setImageResource(R.drawable.opinion_thumbup_1);
			img_downRating.setImageResource(R.drawable.opinion_thumbdown_1);
			edt_addComment.setText("");
			break;
		default:
			img_upRating.setImageResource(R.drawable.opinion_thumbup_1);
			img_downRating.setImageResource(R.drawable.opinion_thumbdown_1);
			break;
		}
		
		isRated = p;
	}

	private void showTutor() {

		TutorDialog tutorDialog = new TutorDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		tutorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppPreference.getInstance( getActivity() ).setShowOpinionTutor( false );
			}
		});
		tutorDialog.show();
	}

	private void call_addComment() {
		String _Comment = edt_addComment.getText().toString().trim();
		String _UserName = edt_userName.getText().toString().trim();
		String _EmailId = edt_email.getText().toString().trim();
		
		// A missing comment or a badly formed email clears the guard, so the user can fix the
		// input and submit again. The email may be left empty.
		if( _Comment.equalsIgnoreCase("") ) {
			Functions.showToast(getActivity(), "Please add your comments");
			isApiCalled = false;
		} else if( _EmailId.length() > 0  && !Functions.validateEmail( _EmailId ) ) {
			Functions.showToast(getActivity(), "Please enter valid emailId");
			isApiCalled = false;
		} else {

			Functions.hideKeyboard(getActivity(), v);

			CommentOpinionAPIController controller = CommentOpinionAPIController.getController(getActivity());
			
			try {
				controller.addPart("user_name", _UserName);
				controller.addPart("comment", _Comment);
				controller.addPart("app", "mycity");
				// The comment is tied to the opinion on the page currently shown, not to the page
				// that was first opened.
				controller.addPart("ref_id", opinions.get( singleViewPager.getCurrentItem() ).getOpinionId());
				controller.addPart("ref_type","opinion");
				// Sends "Nothing" for -1, "NO" for 0 and "YES" for 1.
				controller.addPart("likes",( isRated == -1 ? "Nothing" : (isRated == 0 ? "NO" : "YES")));
				controller.addPart("device_id",  Constants.android_DeviceId);
				controller.addPart("city_id", AppPreference.getInstance(getActivity()).getCityId());
				controller.addPart("api_version", "6.0");
				// The web login session is preferred over the app session. Both require the user
				// to be logged in; otherwise no session key is sent.
				if( AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					controller.addPart("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
				} else if( AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
					controller.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
				}
			}  catch (Exception e) {
				Print.printMessage(e);
			}
			controller.setWebControllerCallback(getCommentOpinionAPICallback());
			// When offline, the guard is cleared and a toast is shown, so nothing stays blocked.
			if(Constants.isOnline(getActivity())) {
				isApiCalled = true;
				controller.postData().startWebService();
			} else {
				isApiCalled = false;
				Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet) );
			}
		}
		
	}

	/**
	 * Every outcome (success, failure, network error, expired token) clears the guard and
	 * dismisses the progress dialog that was shown in pre().
	 */
	private WebControllerCallback getCommentOpinionAPICallback() {
		return new WebControllerCallback<String>() {

			@Override
			public void pre() {
				MainActivity.showProgressDialog();
			}

			@Override
			public void postSuccess(String s) {
				parseCommentOpinionAPIResponse(s);
				isApiCalled = false;
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void postFail(APIController apiController, String s) {
				isApiCalled = false;
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onNetworkError() {
				isApiCalled = false;
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onTokenExp() {
				isApiCalled = false;
				MainActivity.dismissProgressDialog();
			}
		};
	}

	private void parseCommentOpinionAPIResponse(String response) {
		// An empty or null response shows no toast, but the rating and comment are still reset
		// below.
		if( response != null && response.length() > 0 ) {
			if( UILApplication.application.responseParser.parse_addComment( response ) ) {
				Functions.showToast(getActivity(), "Comment is added");
				upDateCurrPage();
			} else {
				Functions.showToast(getActivity(), "Comment is not added");
			}
		}
		// Resets the thumbs and the comment text after every response, whether or not the comment
		// was accepted.
		setRatingThumb(-1);
		MainActivity.dismissProgressDialog();
		isApiCalled = false;
	}
	
	/**
	 * Rereads all opinions and runs setData again, which builds a new adapter and moves back to
	 * selectedPos.
	 */
	public void upDateCurrPage() {
		DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
		opinions = dbParser.getOpinions(DBParser.getOpinion_All, 0, 0);
		setData();
	}

}
