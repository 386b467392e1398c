/*
 * Fills a ViewPager with one opinion card per list entry, and lets the user rate, comment on,
 * share and expand each card. instantiateItem inflates a page, init looks up its views into the
 * adapter's fields, setData fills them from the Opinion at that position, and setListener attaches
 * click and touch handlers. Those handlers carry the position in the R.string.positionTag view
 * tag. Rating builds a like request, shows a coloured flash dialog, and on success asks the
 * fragment to refresh. The view fields are overwritten on each inflation, so they point at the
 * most recently created page.
 */
package com.my.city.app.opinion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.LikeOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Opinion;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomScrollView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.File;
import java.util.List;

public class SingleViewAdapter extends PagerAdapter implements OnClickListener {

	private LayoutInflater mInflater;
	private OpinionSingleView_Fr view_Fr;
	private View view;

	private List<Opinion> mOpinions;

	private ImageView img_opinionBg;
	private LinearLayout ll_cardContainer, ll_dragView, ll_headerDetailContainer, ll_ratingContainer;
	private CustomTextView tv_opinionTitle, tv_datePeriod, tv_SubmitBy, tv_opinionDetail, tv_viewStartEndDate, tv_allComments;
	private CustomTextView tv_viewSubmitBy, tv_upRated, tv_downRated;
	private ImageView tv_cardShareBt;
	private RelativeLayout rl_titleContainer;
	private FrameLayout parentFrameLayout;
	private CustomScrollView panelScrollView;
	private ImageView dragClosser;
	private View cardBottomDivider,blueShadow;

	/**
	 * Touch coordinates shared by every page's card touch listener: ACTION_DOWN stores the start
	 * and ACTION_UP compares against it.
	 */
	private float startX, startY, endX, endY;

	/**
	 * Forwards a tap two levels up the view tree, so a tap on the detail text acts as a click on
	 * that ancestor view.
	 */
	OnClickListener dragclick = new OnClickListener() {
		public void onClick(View v) {

			((View) v.getParent().getParent()).performClick();

		}
	};
	int delayMillis = 1000;
	/**
	 * Screen height captured in setData; expand and collapse compute margins from it, so it stays
	 * 0 until a page has been bound.
	 */
	private int h = 0;
	/**
	 * Fraction of the screen height given to the card. With Global.dh = 1000 the card is 650 px
	 * tall.
	 */
	private float ratio = 0.65f;
	/**
	 * Overlap, in pixels, between the drag panel and the card bottom. At density 2 this is 40 px,
	 * so the collapsed panel sits at 650 - 40 = 610 px.
	 */
	private float uperMargin = (20f * Global.density);
	/**
	 * Minimum vertical travel in pixels for a card gesture to count as a rating swipe.
	 */
	private float SWIPE_DISTANCE = 200f;
	/**
	 * Value stored in the drag view's R.string.holderTag to mark it as opened; an empty string
	 * marks it closed.
	 */
	private static final String EXPANDED = "EXPANDED";

	public SingleViewAdapter(OpinionSingleView_Fr fr, List<Opinion> mOpinions) {
		this.view_Fr = fr;
		this.mOpinions = mOpinions;
		// The inflater is taken from the fragment's activity, so the fragment must be attached
		// when the adapter is built.
		mInflater = LayoutInflater.from(view_Fr.getActivity());
	}

	/**
	 * Replaces the backing list and makes the pager rebuild its pages and re-read getCount.
	 */
	public void updateOpinions(List<Opinion> mOpinions) {
		this.mOpinions = mOpinions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOpinions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the inflated root views themselves, so the key returned by instantiateItem is
		// compared by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		view = mInflater.inflate(R.layout.lyt_opinion_detail, container, false);

		
			// init, setData and setListener must run in this order: setData and setListener use
			// the fields that init assigns from this page's view.
			synchronized (view) {

				init();

				setData(position);

				setListener(position);

			}


		// The page is added to the container only after it is fully bound, and destroyItem later
		// removes the same object.
		container.addView(view);

		return view;
	}

	private synchronized void init() {

		// Each lookup below replaces the adapter field with the view from the page just inflated.
		parentFrameLayout = (FrameLayout) view.findViewById(R.id.relative_layout);
		
		blueShadow = view.findViewById(R.id.blueShadow);
		
		ll_cardContainer = (LinearLayout) view.findViewById(R.id.ll_cardContainer);
		ll_ratingContainer = (LinearLayout) view.findViewById(R.id.ll_rating);
		ll_headerDetailContainer = (LinearLayout) view.findViewById(R.id.ll_headDetailContainer);
		tv_upRated = (CustomTextView) view.findViewById(R.id.tv_upRated);
		tv_upRated.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The rating buttons read the position from their tag at click time.
					// setListener sets that tag after init attaches this handler, and a tag that
					// does not parse is only logged.
					int pos = Integer.parseInt(v.getTag(R.string.positionTag).toString());
					onSwipeUp(pos);
				} catch (NumberFormatException e) {
					Print.log(e);
				}
			}
		});
		tv_downRated = (CustomTextView) view.findViewById(R.id.tv_downRated);
		tv_downRated.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int pos = Integer.parseInt(v.getTag(R.string.positionTag).toString());
					onSwipeDown(pos);
				} catch (NumberFormatException e) {
					Print.log(e);
				}
			}
		});
		tv_opinionTitle = (CustomTextView) view.findViewById(R.id.tv_opinionTitle);
		rl_titleContainer = (RelativeLayout) view.findViewById(R.id.rl_titleContainer);

		img_opinionBg = (ImageView) view.findViewById(R.id.opinionBg);

		tv_viewSubmitBy = (CustomTextView) view.findViewById(R.id.tv_viewSubmitBy);
		tv_SubmitBy = (CustomTextView) view.findViewById(R.id.tv_submitBy);
		tv_viewStartEndDate = (CustomTextView) view.findViewById(R.id.tv_viewStartEndDate);
		tv_datePeriod = (CustomTextView) view.findViewById(R.id.tv_datePeriod);
		tv_cardShareBt = (ImageView) view.findViewById(R.id.tv_cardShareBt);
		
		cardBottomDivider = view.findViewById(R.id.divider_1);
		tv_allComments = (CustomTextView) view.findViewById(R.id.tv_allComments);
		
		panelScrollView = (CustomScrollView) view.findViewById(R.id.panelScrollView);

		ll_dragView = (LinearLayout) view.findViewById(R.id.dragView);
		
		dragClosser = (ImageView) view.findViewById(R.id.dragClosser);

		tv_opinionDetail = (CustomTextView) view.findViewById(R.id.opinionDetail);

		// Every new page starts with the panel collapsed: scrolling off, shadow hidden, close
		// handle invisible.
		onCollepsePanel(panelScrollView, true);
		
		// The comments link and its divider are shown only when the stored preference allows
		// viewing comments.
		if(AppPreference.getInstance(MainActivity.instance).getShowViewComments()){
			cardBottomDivider.setVisibility(View.VISIBLE); 
			tv_allComments.setVisibility(View.VISIBLE); 
		}
		else{
			cardBottomDivider.setVisibility(View.GONE); 
			tv_allComments.setVisibility(View.GONE); 
		}
		
	}

	private synchronized void setListener(int position) {

		panelScrollView.setFillViewport(true);

		tv_allComments.setTag(R.string.positionTag, position);
		// Only opinions whose view_all_comments is "yes" (any case) get a working comments link;
		// others get their listener cleared.
		if (mOpinions.get(position).getView_all_comments().equalsIgnoreCase("yes")) {
			tv_allComments.setOnClickListener(this);
		} else {
			tv_allComments.setOnClickListener(null);
		}

		tv_cardShareBt.setTag(R.string.positionTag, position);
		tv_cardShareBt.setOnClickListener(this);

		ll_dragView.setTag(R.string.positionTag, position);
		// Starts the drag panel in the closed state; onClick reads this tag to choose between
		// expand and collapse.
		ll_dragView.setTag(R.string.holderTag, "");
		ll_dragView.setOnClickListener(this);

		tv_opinionDetail.setOnClickListener(dragclick);

		ll_cardContainer.setTag(R.string.positionTag, position);
		tv_upRated.setTag(R.string.positionTag, position);
		tv_downRated.setTag(R.string.positionTag, position);
		// A vertical swipe on the card rates the opinion up or down
		ll_cardContainer.setOnTouchListener(new OnTouchListener() {

			// Returns true (consumed) only for an ACTION_UP that triggered a rating swipe.
			// Returning false for ACTION_DOWN and other events leaves them to the view's normal
			// handling.
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean flag = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startX = event.getX();
					startY = event.getY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					endX = event.getX();
					endY = event.getY();
					// The horizontal drift must stay under 100 px. For example, start y 500 and
					// end y 260 gives -240, beyond -200, so the card is rated up; end y 760 gives
					// +260 and rates it down.
					if (Math.abs(startX - endX) < 100) {
						if ((endY - startY) > SWIPE_DISTANCE) {
							onSwipeDown(Integer.parseInt(v.getTag(R.string.positionTag).toString()));
						} else if ((endY - startY) < -SWIPE_DISTANCE) {
							onSwipeUp(Integer.parseInt(v.getTag(R.string.positionTag).toString()));
						} else {
							flag = true;
						}
					} else {
						flag = true;
					}
					break;
				}
				default:
					flag = true;
					break;

				}
				return !flag;
			}
		});

	}

	private synchronized void setData(int position) {

		 // Global.dh is read on every bind, so the card size follows the latest stored screen
		 // height.
		 h = Global.dh;

		ll_cardContainer.getLayoutParams().height = (int) (h * ratio);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_dragView.getLayoutParams();
		// Puts the top of the drag panel just above the card's bottom edge, overlapping it by
		// uperMargin.
		params.topMargin = (int) ((h * ratio) - uperMargin);
		ll_dragView.setLayoutParams(params);

		Opinion opinion = mOpinions.get(position);

		tv_upRated.setText(opinion.getTotalLikes().toString());
		tv_upRated.setContentDescription("like "+tv_upRated.getText());
		tv_downRated.setText(opinion.getTotalDislikes().toString());
		tv_downRated.setContentDescription("dislike "+tv_downRated.getText());

		// An empty background URL uses the default drawable directly. Otherwise Glide loads the
		// URL with a cross-fade, caches it on disk and shows the same drawable until the image
		// arrives.
		if (!opinion.getBackgroundUrl().equalsIgnoreCase(""))
			Glide
					.with(view_Fr.getActivity())
					.load(opinion.getBackgroundUrl().toString())
					.transition(
							DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.opinion_color_1).into(img_opinionBg);
		else
			img_opinionBg.setImageResource(R.drawable.opinion_color_1);
		tv_opinionTitle.setText(opinion.getTitle().toString());
		tv_opinionDetail.setText(opinion.getDescription().toString());
		tv_SubmitBy.setText(opinion.getUserName().toString());
		String date = "";
		String sDate = "";
		String eDate = "";
		try {
			sDate = Utils.getOpinion_Dateformate(opinion.getStartDate());
			eDate = Utils.getOpinion_Dateformate(opinion.getEndDate());

			String[] dateSplit = Utils.getFDate(sDate);
			String[] eDateSplit = Utils.getFDate(eDate);
			// Joins two parts of each split date with the third part cut to its characters at
			// indexes 2 and 3. If formatting, splitting or cutting throws, the catch below falls
			// back to the two formatted strings.
			date = dateSplit[0] + " " + dateSplit[1] + ", " + dateSplit[2].substring(2, 4) + " - " + eDateSplit[0] + " "
					+ eDateSplit[1] + ", " + eDateSplit[2].substring(2, 4);
		} catch (Exception e) {

			// If the start date already failed to format, both strings are still empty and the
			// label becomes " - ".
			date = sDate + " - " + eDate;
		}

		tv_datePeriod.setText(date + "");

	}

	/**
	 * Handles the share button, the comments link and the drag panel. A missing or non-numeric
	 * position tag leaves position at -1, which skips share and comments but not the drag toggle.
	 */
	@Override
	public void onClick(View v) {
		int position = -1;
		try {
			position = Integer.parseInt(v.getTag(R.string.positionTag).toString());
		} catch (Exception e) {
		}
		if (position > -1)
			if (v.getId() == R.id.tv_cardShareBt) {
				shareScreen();
			} else if (v.getId() == R.id.tv_allComments) {
				performClick(position);
			}

		// The drag panel is matched by id, so the drag view of any page toggles, even though
		// ll_dragView holds the latest page's view.
		if (ll_dragView.getId() == v.getId()) {

			if (v.getTag(R.string.holderTag).toString().equals(EXPANDED)) {
				collapse(v);
			} else {
				expand(v);
			}
		}
	}

	/**
	 * Opens the comment fragment for this opinion and copies its position and id into the
	 * Constants fields as well as the arguments.
	 */
	private void performClick(int position) {
		Fragment fr = new OpinionComment_Fr();
		Bundle args = new Bundle();
		args.putInt("selected_position", position);
		args.putString("selected_opinion_id", mOpinions.get(position).getOpinionId());
		fr.setArguments(args);
		Constants.opinionPos = position;
		Constants.opinionId = mOpinions.get(position).getOpinionId();
		FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fr);
		// The back-stack entry is named after the fragment now in content_frame, which requires a
		// fragment to already be there.
		fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName()
				.toString());
		fragmentTransaction.commit();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem returned; nothing else is cached per page.
		container.removeView((View) object);
	}

	/**
	 * Assumes the scroll view's parent is a LinearLayout holding dragClosser and its grandparent
	 * is a FrameLayout holding blueShadow; another layout would fail these casts. Collapsing also
	 * scrolls back to the top.
	 */
	private void onCollepsePanel(CustomScrollView scrollView, boolean colleps) {
		if (colleps) {
			scrollView.setEnabled(false);
			scrollView.setScrollingEnabled(false);
			scrollView.smoothScrollTo(0, 0);
			FrameLayout frameLayout = ((FrameLayout) (scrollView.getParent().getParent()));
			frameLayout.findViewById(R.id.blueShadow).setVisibility(View.GONE);
			((LinearLayout) scrollView.getParent()).findViewById(R.id.dragClosser).setVisibility(View.INVISIBLE);
		} else {
			scrollView.setEnabled(true);
			scrollView.setScrollingEnabled(true);
			FrameLayout frameLayout = ((FrameLayout) (scrollView.getParent().getParent()));
			frameLayout.findViewById(R.id.blueShadow).setVisibility(View.VISIBLE);
			((LinearLayout) scrollView.getParent()).findViewById(R.id.dragClosser).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the drag panel: records EXPANDED, moves its top to 20% of the screen height (200 px
	 * when h = 1000), then animates its height and enables scrolling inside it.
	 */
	public void expand(final View v) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		v.setTag(R.string.holderTag, EXPANDED);
		v.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		final int targetHeight = v.getMeasuredHeight();

		params.topMargin = (int) (h * 0.20);

		// Height starts at 0 so the panel is laid out empty before the animation sets it to match
		// the parent.
		params.height = 0;

		v.setLayoutParams(params);
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Each frame sets the height to MATCH_PARENT whatever interpolatedTime is, so the
				// animation mostly provides relayout for its duration.
				v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		try {
			// The duration is the measured height in dp; for example, 900 px at density 3 gives
			// 300 ms. A failure here is ignored and leaves the animation's default duration.
			a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		} catch (Exception e) {
		}
		v.startAnimation(a);

		View cardView = v;
		// v is the drag view, so the lookup finds the scroll view inside this page's panel.
		onCollepsePanel((CustomScrollView) (cardView.findViewById(R.id.panelScrollView)), false);
		
	}

	/**
	 * Closes the drag panel: clears the EXPANDED tag, restores the collapsed top margin used in
	 * setData, and shrinks the height with an animation.
	 */
	public void collapse(final View v) {

		// The measured height is read before any change, so the shrink starts from the panel's
		// last laid-out size.
		final int initialHeight = v.getMeasuredHeight();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		v.setTag(R.string.holderTag, "");

		params.topMargin = (int) ((h * ratio) - uperMargin);

		v.setLayoutParams(params);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
				} else {

					// Shrinking stops once the height falls below 20% of the screen height, and
					// the final frame makes no change, so the panel keeps the last height it
					// reached.
					if (v.getLayoutParams().height < (int) (h * .20)) {

					} else {
						// Linear shrink: with initialHeight 900 and interpolatedTime 0.5, the
						// height becomes 900 - 450 = 450 px.
						v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		try {
			a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		} catch (Exception e) {
		}
		v.startAnimation(a);
		
		View cardView = v;

		// Disables scrolling, scrolls the panel to the top and hides the shadow and close handle
		// right away, while the height is still animating.
		onCollepsePanel((CustomScrollView) (cardView.findViewById(R.id.panelScrollView)), true);
		
	}

	/**
	 * A stored getUserLike of "yes" means the user already rated this opinion up, so only a toast
	 * is shown. Any other value sends an up vote.
	 */
	private void onSwipeUp(final int position) {
		
		if(!mOpinions.get(position).getUserLike().equalsIgnoreCase("yes")){
		
			call_addLike(position, true);

		}else{
			
			Functions.showToast(view_Fr.getActivity(), "You already have rated up.");
			
		}

	}

	/**
	 * The reverse of onSwipeUp: only a stored "no" blocks a down vote.
	 */
	private void onSwipeDown(final int position) {

		if(!mOpinions.get(position).getUserLike().equalsIgnoreCase("no")){
		
			call_addLike(position, false);
		}
		else{
			Functions.showToast(view_Fr.getActivity(), "You already have rated down.");
			
		}
	}

	/**
	 * Builds the like request as named parts: user name when stored, opinion id, YES or NO,
	 * device, city and session key. It then sends it only when the device is online.
	 */
	private void call_addLike(final int position, boolean isUp) {

		final LikeOpinionAPIController opinionAPIController = LikeOpinionAPIController.getController(view_Fr.getActivity());

		try {

			UserInfo userInfo = AppPreference.getInstance(view_Fr.getActivity()).getUserData();
			if (userInfo != null) {
				opinionAPIController.addPart("user_name", userInfo.getFullName());
			}
			opinionAPIController.addPart("app", "mycity");

			opinionAPIController.addPart("ref_id", mOpinions.get(position).getOpinionId());
			opinionAPIController.addPart("ref_type", "opinion");
			opinionAPIController.addPart("likes", isUp ? "YES" : "NO");

			opinionAPIController.addPart("device_id", Constants.android_DeviceId);
			opinionAPIController.addPart("city_id", AppPreference.getInstance(view_Fr.getActivity()).getCityId());
			opinionAPIController.addPart("api_version", "6.0");

			// A web login session key takes precedence over the app session id. Neither is sent
			// unless the user is logged in.
			if (AppPreference.getInstance(view_Fr.getActivity()).isHasWebLoginSession()
					&& AppPreference.getInstance(view_Fr.getActivity()).isUserLogin()) {
				opinionAPIController.addPart("sessionkey", AppPreference.getInstance(view_Fr.getActivity())
						.getWebLoginSession());
			} else if (AppPreference.getInstance(view_Fr.getActivity()).hasSessionData()
					&& AppPreference.getInstance(view_Fr.getActivity()).isUserLogin()) {
				opinionAPIController
						.addPart("sessionkey", AppPreference.getInstance(view_Fr.getActivity()).getSessionId());
			}

		} catch (Exception e1) {
			// If building the parts throws, the error is printed and the request still goes out
			// with the parts added so far.
			Print.printMessage(e1);
		}

		// The callback is set before postData so the response reaches parseLikeOpinionAPIResponse.
		opinionAPIController.setWebControllerCallback(getLikeOpinionAPICallback());

		if (Constants.isOnline(view_Fr.getActivity())) {

			// The green or red flash and the progress dialog appear before the request is sent.
			// When offline, only the no-internet toast is shown.
			showFlashScreen(isUp);
			MainActivity.showProgressDialog();
			opinionAPIController.postData().startWebService();

		} else {

			Functions.showToast(view_Fr.getActivity(), view_Fr.getString(R.string.no_internet));

		}
	}

	private WebControllerCallback getLikeOpinionAPICallback() {
		return new WebControllerCallback<String>() {

			@Override
			public void pre() {
				// pre shows the progress dialog as well, so it may be requested twice for one
				// call; every other outcome dismisses it.
				MainActivity.showProgressDialog();
			}

			@Override
			public void postSuccess(String result) {
				parseLikeOpinionAPIResponse(result);
			}

			@Override
			public void postFail(APIController apiController, String result) {
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onNetworkError() {
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onTokenExp() {
				MainActivity.dismissProgressDialog();
			}
		};
	}

	/**
	 * Parses the reply with the add-comment parser. Success refreshes the fragment's current page,
	 * so updated counts come from a reload. A null or empty reply just closes the progress dialog.
	 */
	private void parseLikeOpinionAPIResponse(String result) {
		if (result != null && result.length() > 0) {
			if (UILApplication.application.responseParser.parse_addComment(result)) {

				view_Fr.upDateCurrPage();

			} else {
				Functions.showToast(view_Fr.getActivity(), "Try again!");
			}

		}
		MainActivity.dismissProgressDialog();

	}

	/**
	 * Shows the rating image full-screen in a translucent dialog and closes it when the
	 * scale_alpha animation ends after delayMillis (1000 ms). The dialog is cancelable, so a back
	 * press can close it sooner.
	 */
	private void showFlashScreen(boolean isUp) {
		Animation fadeOut = AnimationUtils.loadAnimation(view_Fr.getActivity(), R.anim.scale_alpha);
		fadeOut.setDuration(delayMillis);
		final Dialog dialog = new Dialog(view_Fr.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final ImageView imageView = new ImageView(view_Fr.getActivity());
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (isUp)
			imageView.setImageResource(R.drawable.opinion_green_swipe);
		else
			imageView.setImageResource(R.drawable.opinion_red_swipe);
		imageView.setScaleType(ScaleType.FIT_XY);

		dialog.setContentView(imageView);
		dialog.show();

		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// hide runs before dismiss. The dialog is final so this listener can close the one
				// created above.
				dialog.hide();
				dialog.dismiss();

			}
		});

		imageView.startAnimation(fadeOut);
	}

	/**
	 * Captures MainActivity's main_iv as a bitmap under a time-stamped PNG name, then shares a
	 * file in the external cache Screenshots folder with that same name. Sharing therefore depends
	 * on Functions.store writing there.
	 */
	private void shareScreen() {
		ImageView share_iv = MainActivity.instance.main_iv;
		final String folderPath = MainActivity.instance.getExternalCacheDir().getAbsolutePath() + "/Screenshots";
		final String fileName = "opinion_" + System.currentTimeMillis() + ".png";
		Functions.store(MainActivity.instance, Functions.getScreenShot(share_iv), fileName);
		File screenshotFile = new File(folderPath, fileName);
		shareImage(screenshotFile);
	}

	private void shareImage(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The URI comes from the FileProvider authority in resources, so the file must lie under a
		// path that provider is configured to serve.
		Uri uri = FileProvider.getUriForFile(view_Fr.getActivity(),
				view_Fr.getString(R.string.file_provider_authority), file);

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		// The chooser is started from MainActivity.instance, which must still be alive when share
		// is tapped.
		MainActivity.instance.startActivity(Intent.createChooser(intent, "Share via"));
	}

}
