/*
 * Shows the details of one map hotspot and lets the user step to the previous or next hotspot of
 * the same place map. onCreateView loads that map's hotspots from the local database and finds the
 * index of the requested id. onViewCreated binds the views, and setData then fills the header
 * image, title and a newly built WebView for the entry at currIndex; the prev/next buttons move
 * currIndex and call setData again. With an image header, touches on the scroll view go through a
 * gesture detector: a tall enough header sets isCalled and shows a release hint, and lifting the
 * finger then opens the image gallery.
 */
package com.my.city.app.common.placehotspot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.animation.BackAnimimation;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects arguments holding "Map_Hotspot_id" and "PlaceMap_server_Id"; a missing key reads as the
 * empty string.
 */
public class HotSpotDetailFr extends Fragment implements View.OnClickListener {

	private RelativeLayout rlMainContainer;
	private ParallaxScrollView parallaxScrollView;
	private LinearLayout llWithoutImage,ll_noResult;
	private CustomTextView tv_wo_Title, tv_w_Title,tv_releaseView;
	private RelativeLayout rlWithImage,rl_topDetails, rl_webParent;
	private ImageView place_iv_icon,iv_shadow, ivNext, ivPrev;
	private WebView place_web;



	private View screenView;

	private ViewPager placePager;

	/**
	 * Position of the shown hotspot in hotspots; -1 means the requested id was not found.
	 */
	private int currIndex;

	/**
	 * Built once in initComponent and given to each WebView that setData creates.
	 */
	private RelativeLayout.LayoutParams  webLayoutParams;
	private List<Map_Hotspot> hotspots = new ArrayList<>();
	/**
	 * Header height in pixels at rest, the base of the stretch percentage in onScroll.
	 */
	private int initialHeight;
	/**
	 * Set once the release hint is shown during a pull; cleared by setData and onResume, and
	 * needed for a release to open the gallery.
	 */
	private boolean isCalled=false;

	private String placeMap_server_id;

	private String  hotspot_id;

	public HotSpotDetailFr() {
		currIndex=-1;

	}

	@Override

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		Bundle bundle=getArguments();

		hotspot_id =bundle.getString("Map_Hotspot_id", "");
		placeMap_server_id =bundle.getString("PlaceMap_server_Id", "");

		// The place map id is put into the query template with String.format, and the extra
		// condition keeps only rows whose hotspot_reference is 'hotspot'.
		hotspots = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getMap_HotSpot(String.format(DBParser.getMapHotSpot_Some+"AND hotspot_reference = 'hotspot'", placeMap_server_id));
		if(hotspots==null || hotspots.size()==0){
			// A back key press is sent to the activity, and no view is made.
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,null);
			return null;
		}
		// Case-insensitive search where the first match wins; entries with a null id are skipped.
		for (int i = 0; i < hotspots.size(); i++) {
			if(hotspots.get(i).getId()!=null && hotspots.get(i).getId().equalsIgnoreCase(hotspot_id)){
				currIndex=i;
				break;
			}
		}
		// No view is made then, so onViewCreated does not call setData with currIndex -1.
		if(currIndex==-1){
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,null);
			return null;
		}
		return inflater.inflate(com.my.city.app.R.layout.fragment_hotspot_detail, container, false);

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		screenView = view;

		initComponent();

		setData();
	}

	private void initComponent() {
		rlMainContainer = (RelativeLayout) screenView.findViewById(com.my.city.app.R.id.hotspot_mainContainer);
		parallaxScrollView = (ParallaxScrollView) screenView.findViewById(com.my.city.app.R.id.placeScrollview);

		llWithoutImage = (LinearLayout) screenView.findViewById(com.my.city.app.R.id.ll_withoutImage);
		tv_wo_Title = (CustomTextView) screenView.findViewById(com.my.city.app.R.id.tv_wo_title);

		rlWithImage = (RelativeLayout) screenView.findViewById(com.my.city.app.R.id.rl_withImage);
		place_iv_icon = (ImageView) screenView.findViewById(com.my.city.app.R.id.place_iv_icon);

		rl_topDetails = (RelativeLayout) screenView.findViewById(com.my.city.app.R.id.rl_topDetail);
		iv_shadow = (ImageView) screenView.findViewById(com.my.city.app.R.id.place_img_shadow);
		tv_releaseView = (CustomTextView) screenView.findViewById(com.my.city.app.R.id.tv_release2View);
		tv_w_Title = (CustomTextView) screenView.findViewById(com.my.city.app.R.id.tv_w_title);

		rl_webParent = (RelativeLayout) screenView.findViewById(com.my.city.app.R.id.rl_webParent);
		ll_noResult = (LinearLayout) screenView.findViewById(com.my.city.app.R.id.ll_noResult);

		ivNext = (ImageView) screenView.findViewById(com.my.city.app.R.id.place_iv_next);
		ivPrev = (ImageView) screenView.findViewById(com.my.city.app.R.id.place_iv_prev);


		webLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		tv_releaseView.setTextColor(Constants.topBar_Color);
		ivPrev.setOnClickListener(this);
		ivNext.setOnClickListener(this);

		// A list of one hotspot hides both.
		if(currIndex==0){
			ivPrev.setVisibility(View.INVISIBLE);
		}
		if(currIndex==hotspots.size()-1){
			ivNext.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * Rebuilds the screen for hotspots.get(currIndex), both on first display and after each
	 * prev/next click, so all state from the last hotspot is reset here.
	 */
	private void setData() {
		isCalled=false;
		tv_releaseView.setVisibility(View.GONE);

		// Converts 200dp to pixels, e.g. a density of 2.0 gives 400; the header, image and shadow
		// are set back to this height because a pull may have left them taller.
		initialHeight=(int) (200 * Global.density);

		rl_topDetails.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (200 * Global.density)));
		place_iv_icon.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (200 * Global.density)));
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) iv_shadow
				.getLayoutParams();
		params.height = (int) (200 * Global.density);
		iv_shadow.setLayoutParams(params);

		// An empty image field selects the text-only layout, and the touch and click listeners are
		// removed so neither the pull gesture nor the gallery works there.
		if (hotspots.get(currIndex).getImage().equalsIgnoreCase("")) {
			llWithoutImage.setVisibility(View.VISIBLE);
			rlWithImage.setVisibility(View.GONE);
			parallaxScrollView.setOnTouchListener(null);
			iv_shadow.setOnTouchListener(null);
			iv_shadow.setOnClickListener(null);
			tv_wo_Title.setText(hotspots.get(currIndex).getTitle().toString());
		} else {
			rlWithImage.setVisibility(View.VISIBLE);
			llWithoutImage.setVisibility(View.GONE);
			tv_w_Title.setText(hotspots.get(currIndex).getTitle().toString());
			iv_shadow.setOnClickListener(this);

			// The image field holds comma-separated URLs and only the first is the header, e.g.
			// "a.jpg,b.jpg" loads "a.jpg".
			String[] images = hotspots.get(currIndex).getImage().split(",");

			if (!images[0].equalsIgnoreCase("")) {
				// The placeholder is the shared bitmap when one is set, otherwise the bundled
				// no_image drawable.
				if (Constants.urlPlaceholder != null) {
					Glide.with(getActivity()).load(images[0])
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									parallaxScrollView
											.setImageViewToParallax(place_iv_icon);
									// Both listeners give the image view to the parallax scroll
									// view once loading ends, whether it failed or not.
									return isFirstResource;
								}
								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									parallaxScrollView.setImageViewToParallax(place_iv_icon);
									// Returning false lets Glide put the loaded image into
									// place_iv_icon as usual.
									return false;
								}
							})
							.placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder))
							.into(place_iv_icon);
				} else {
					Glide.with(getActivity()).load(images[0])
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									parallaxScrollView
											.setImageViewToParallax(place_iv_icon);
									return isFirstResource;
								}
								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									parallaxScrollView
											.setImageViewToParallax(place_iv_icon);
									return false;
								}
							})
							.placeholder(com.my.city.app.R.drawable.no_image)
							.into(place_iv_icon);
				}
			}else{
				if(Constants.urlPlaceholder!=null){
					place_iv_icon.setImageBitmap(Constants.urlPlaceholder);
					parallaxScrollView.setImageViewToParallax(place_iv_icon);
				}
			}
			// Also set at once, so the parallax scroll has the image view before Glide calls back.
			parallaxScrollView.setImageViewToParallax(place_iv_icon);
			parallaxScrollView.setOnTouchListener(gestureListener);
		}

		// Only one WebView stays in rl_webParent: the last one is removed and destroyed before a
		// new one is made.
		if(place_web!=null){
			rl_webParent.removeView(place_web);
			place_web.destroy();
		}
		place_web = new WebView(getActivity());
		place_web.setBackgroundColor(Color.WHITE);
		place_web.setPadding((int) (10 * Global.density),
				(int) (10 * Global.density), (int) (10 * Global.density),
				(int) (10 * Global.density));
		place_web.setLayoutParams(webLayoutParams);
		place_web.getSettings().setJavaScriptEnabled(true);
		place_web.getSettings().setDomStorageEnabled(true);
		place_web.getSettings().setSupportMultipleWindows(true);
		place_web.getSettings().setPluginState(WebSettings.PluginState.ON);

		place_web.setWebChromeClient(new CivicWebViewChromeClient());

		String content = hotspots.get(currIndex).getDescription();

		if (!content.equalsIgnoreCase("")) {
			String htmlData;
			// The lower-cased check finds "iframe" in any case, and the result picks the second
			// argument passed to Functions.getHtmlData.
			if (content.toString().toLowerCase().contains("iframe")) {
				htmlData = Functions.getHtmlData(content.toString(),
						true, false,"-1");

			} else {
				htmlData = Functions.getHtmlData(content.toString(),
						false, false,"-1");
			}

			place_web.loadDataWithBaseURL(null, htmlData,
					"text/html", "UTF-8", null);
			ll_noResult.setVisibility(View.GONE);
		} else {
			// An empty description loads a blank page and shows the no-result view.
			place_web.loadData("", "text/html", "UTF-8");
			ll_noResult.setVisibility(View.VISIBLE);
		}
		rl_webParent.addView(place_web);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.my.city.app.R.id.place_img_shadow:
				showImageViewer(currIndex);
				break;

			case com.my.city.app.R.id.place_iv_prev:
				{
					// Both buttons are shown before setData and prev is hidden again at the start,
					// e.g. with three hotspots, index 1 becomes 0 and only next stays visible.
					--currIndex;
					if (currIndex >= 0) {
						ivPrev.setVisibility(View.VISIBLE);
						ivNext.setVisibility(View.VISIBLE);
						setData();
						if (currIndex <= 0) {
							ivPrev.setVisibility(View.INVISIBLE);
						}
					}
					// Scrolls back to the top so the new hotspot opens at its header.
					parallaxScrollView.fullScroll(ScrollView.FOCUS_UP);
					parallaxScrollView.smoothScrollTo(0, 0);
				}
				break;

			case com.my.city.app.R.id.place_iv_next:
				{
					// With three hotspots, index 1 becomes 2 and next is hidden since 2 >= 3 - 1.
					++currIndex;
					if (currIndex < hotspots.size()) {
						ivPrev.setVisibility(View.VISIBLE);
						ivNext.setVisibility(View.VISIBLE);
						setData();
						if (currIndex >= hotspots.size() - 1) {
							ivNext.setVisibility(View.INVISIBLE);
						}
					}
					parallaxScrollView.fullScroll(ScrollView.FOCUS_UP);
					parallaxScrollView.smoothScrollTo(0, 0);
				}
				break;

			default:
				break;
		}

	}

	// On release after a drag, animates the header back to its initial height
	View.OnTouchListener gestureListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only a finger lift counts as the end of a pull.
			boolean isEvent = false;

			if (event.getAction() == MotionEvent.ACTION_UP) {
				isEvent = true;
			}

			// If the detector does not consume the lift, the header animates back to 200dp over
			// 300 ms; the detector is also fed the event again in the return below.
			if (!gestureDetector.onTouchEvent(event) && isEvent) {
				final BackAnimimation anim = new BackAnimimation(
						rl_topDetails, (int) (200 * Global.density), false);
				anim.setDuration(300);
				rl_topDetails.startAnimation(anim);
			}

			// Lifting the finger while the hint is shown opens the gallery for the current
			// hotspot.
			if (event.getAction() == MotionEvent.ACTION_UP && tv_releaseView.getVisibility()==View.VISIBLE && isCalled) {
				showImageViewer(currIndex);
			}

			return gestureDetector.onTouchEvent(event);
		}
	};

	GestureDetector gestureDetector = new GestureDetector(
			new MyGestureDetector());

	/**
	 * Uses only onScroll, to follow the header height during a pull.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {



			// The header container takes the current height of the image view, so the two grow
			// together.
			RelativeLayout.LayoutParams param_imageview = (RelativeLayout.LayoutParams) place_iv_icon
					.getLayoutParams();

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rl_topDetails
					.getLayoutParams();
			param.height = param_imageview.height;
			rl_topDetails.setLayoutParams(param);

			// Growth over the rest height in percent, e.g. rest 400 and image 560 give (160 / 400)
			// * 100 = 40; with density 2.0 the threshold is 60, so the image must reach 640.
			float percent = ((param_imageview.height-initialHeight) / (float) initialHeight) * 100f;


			// Once stretched far enough, show the hint to release and open the gallery
			if(percent >= (int) (30 * Global.density) && !isCalled ){
				isCalled=true;
				tv_releaseView.setVisibility(View.VISIBLE);
			}

			return super.onScroll(e1, e2, distanceX, distanceY);

		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// Taps are not consumed.
			return false;
		}

	}

	/**
	 * Starts ImageGallery with the hotspot's image URLs split on commas, its title, the shared
	 * parent name, an empty date and its description; position must be a valid index into
	 * hotspots.
	 */
	public void showImageViewer(int position) {
		Intent intent = new Intent(getActivity(), ImageGallery.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("IMG_URLS",
				hotspots.get(position).getImage().toString().split(","));
		bundle.putString("CONTENT_NAME",hotspots.get(position).getTitle());

		bundle.putString("PARENT_NAME", Constants.parent_name);
		bundle.putString("DATE_DETAIL", "");
		bundle.putString("OTHER_DETAIL",
				hotspots.get(position).getDescription());

		intent.putExtras(bundle);

		startActivity(intent);
	}

	@Override
	public void onResume() {
		// The WebView is resumed and paused along with the fragment.
		if (place_web != null) {
			place_web.onResume();
		}
		super.onResume();
		// Clears the hint on return, e.g. from the gallery, so a later lift does not reopen it.
		isCalled=false;
		if(tv_releaseView!=null)
			tv_releaseView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		if (place_web != null) {
			place_web.onPause();
		}
		super.onPause();
	}

}
