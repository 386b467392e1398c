/*
 * Shows a swipeable pager of photo paths taken from a serialized history record or issue bean in
 * the launching intent, starting at the requested position. The list flows from the intent into
 * PhotoViewerPagerAdapter and then the ViewPager, and the header is styled from global Constants
 * colours. Its back button closes the screen.
 */
package com.my.city.app.RAI;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.PhotoViewerPagerAdapter;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity  implements View.OnClickListener{

	public static final String GALLERY_LIST = "galleryList";
	public static final String DEFAULT_POSITION = "defaultPosition";
	public static final String TOOLBAR_TITLE = "toolbarTitle";

	ViewPager vpPhotoViewer;

	private ArrayList<String> photoGalleryList = new ArrayList<>();
	/**
	 * Kept as a long because it is read with getLongExtra, then cast to int when handed to the
	 * pager.
	 */
	private long currentPosition = 0;
	private String title;
	private String mTitle = "";

	private CustomTextView actionbar_tv_title;
	private RelativeLayout topbar_rl_bg;
	private AppBarLayout appBarLayout;
	private ImageView backBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_photoviewpager);

		vpPhotoViewer = findViewById(R.id.vpPhotoViewer);

		Intent intent = getIntent();
		if(intent != null) {
			// A HistoryObject extra takes precedence over an IssueBean. If neither is present, the
			// list stays the empty one created at field initialisation, so the adapter still gets
			// a non-null list.
			if (intent.hasExtra("HistoryObject") && intent.getSerializableExtra("HistoryObject")!= null) {
				photoGalleryList = ((HistoryObject) intent.getSerializableExtra("HistoryObject")).getArrStaffUpload();
			} else if (intent.hasExtra("IssueBean") && intent.getSerializableExtra("IssueBean")!= null) {
				photoGalleryList = ((IssueBean) intent.getSerializableExtra("IssueBean")).getIssue_image();
			}
			title = intent.getStringExtra(TOOLBAR_TITLE);
		}

		// Without a "position" extra the pager opens on the first photo, index 0.
		if(intent != null && intent.hasExtra("position")){
			currentPosition =  intent.getLongExtra("position", 0);
		}

		PhotoViewerPagerAdapter adapter = new PhotoViewerPagerAdapter(photoGalleryList);
		vpPhotoViewer.setAdapter(adapter);
		// Must come after setAdapter so the pager has pages to move to.
		vpPhotoViewer.setCurrentItem((int)currentPosition);

		initAppHeader();

	}

	private void initAppHeader() {
		// Any failure while finding or styling header views is swallowed. The pager set up in
		// onCreate stays usable without a header.
		try {
			actionbar_tv_title =  findViewById(R.id.actionbar_tv_title);
			actionbar_tv_title.setText("#" + title);
			actionbar_tv_title.setTextColor(Constants.font_color);
			topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
			appBarLayout =  findViewById(R.id.appBar);
			topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
			appBarLayout.setBackgroundColor(Constants.topBar_Color);

			// In full-screen navigation mode both the top bar background and the app bar are
			// hidden, though the back button is still configured.
			if(Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
				topbar_rl_bg.setVisibility(View.GONE);
				appBarLayout.setVisibility(View.GONE);

			}

			backBt = findViewById(R.id.actionbar_left_phone);
			backBt.setImageResource(R.drawable.back);
			backBt.setVisibility(View.VISIBLE);
			// MULTIPLY tints the back icon with the configured font colour.
			backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
			backBt.setOnClickListener(this);

			FrameLayout frameLayout =  (FrameLayout) findViewById(R.id.linear);

			// INVISIBLE hides this container but keeps its layout space, unlike GONE.
			frameLayout.setVisibility(View.INVISIBLE);
		}catch(Exception e){

		}
	}

	@Override
	public void onClick(View v) {
		// Compared by reference, so only the header's back button finishes the activity.
		if(v == backBt){
			finish();
		}
	}
}
