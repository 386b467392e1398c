/*
 * Shows one person's record from the local database: photo, name, age, race, sex and body text,
 * plus detail sections rendered as HTML in a WebView. onViewCreated loads the record and its
 * detail rows keyed by Constants.content_id, then binds views with init, then fills them with
 * setData. init must run before setData, and also before the no-result view is shown. The charges
 * and description rows are always hidden.
 */
package com.my.city.app.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.PeopleObjDetail;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

public class FrPeopleObjDetail extends Fragment {

	private PeopleObject peopleObject;
	private List<PeopleObjDetail> objDetails;
	private CustomTextView tvName, tvAge_view, tvAge, tvRace_view, tvRace, tvSex_view, tvSex, 
	tvBody_view,tvBody,	tvCharges_view, tvCharges, tvDesc_view; 
	private ImageView ivPeople;
	private View divider_1, divider_2, divider_3, screenView;

	private WebView people_web;
	private RelativeLayout.LayoutParams webLayoutParams;

	private LinearLayout ll_noResult;
	private RelativeLayout rl_webParent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lyt_people_detail, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		screenView = view;
		Constants.objType = 0;
		try {
			DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
			// Any failure here leaves peopleObject or objDetails null; the no-result view is then
			// shown instead of calling setData.
			peopleObject = parser.getPeopleObj(String.format(DBParser.getPeopleObj_some, Constants.content_id), 0, 1).get(0);
			objDetails = parser.getPeopleDetail(String.format(DBParser.getPeople_detail, Constants.content_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
		if (peopleObject == null || objDetails == null) {
			ll_noResult.setVisibility(View.VISIBLE);
			return;
		}
		setData();
	}

	private void init() {
		ivPeople = screenView.findViewById(R.id.iv_people);
		// 150 by 160 scaled by Global.density; at a density of 2 this gives 300 by 320 px.
		LinearLayout.LayoutParams ivUserParams = new LinearLayout.LayoutParams((int) (150 * Global.density), (int) (160 * Global.density));
		ivPeople.setLayoutParams(ivUserParams);

		divider_1 = screenView.findViewById(R.id.divider_1);
		divider_2 = screenView.findViewById(R.id.divider_2);
		divider_3 = screenView.findViewById(R.id.divider_3);

		tvName = screenView.findViewById(R.id.tvName);

		tvAge_view = screenView.findViewById(R.id.tvAgeView);
		tvAge = screenView.findViewById(R.id.tvAge);

		tvRace_view = screenView.findViewById(R.id.tvRaceView);
		tvRace = screenView.findViewById(R.id.tvRace);

		tvSex_view = screenView.findViewById(R.id.tvSexView);
		tvSex = screenView.findViewById(R.id.tvSex);

		tvBody_view = screenView.findViewById(R.id.tvBodyView);
		tvBody = screenView.findViewById(R.id.tvBody);

		tvCharges_view = screenView.findViewById(R.id.tvChargesView);
		tvCharges = screenView.findViewById(R.id.tvCharges);

		tvDesc_view = screenView.findViewById(R.id.tvDescriptionView);
		
		// One params object is shared by each WebView that setData creates.
		webLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		ll_noResult = screenView.findViewById(R.id.ll_noResult);
		rl_webParent = screenView.findViewById(R.id.rl_webParent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setData() {
		// A blank or null URL skips Glide and shows the placeholder directly. The custom
		// placeholder bitmap, when present, is used instead of the launcher icon.
		String imageUrl = this.peopleObject.getImage();
		if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
			if (Constants.urlPlaceholder != null) {
				Glide.with(getActivity())
						.load(imageUrl)
						.placeholder(
								new BitmapDrawable(getResources(), Constants.urlPlaceholder)).into(ivPeople);
			} else {
				// Only this branch adds a cross-fade and caches both source and transformed images
				// on disk.
				Glide.with(getActivity())
						.load(imageUrl)
						.placeholder(R.drawable.ic_launcher)
						.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(ivPeople);
			}
		} else {
			if (Constants.urlPlaceholder != null) {
				ivPeople.setImageDrawable(new BitmapDrawable(getResources(), Constants.urlPlaceholder));
			} else {
				ivPeople.setImageResource(R.drawable.ic_launcher);
			}
		}

		tvName.setText(peopleObject.getName().toString());

		// The label text " Years old" is appended to the raw age value.
		tvAge.setText(peopleObject.getAge().toString() + " Years old");
		tvRace.setText(peopleObject.getRace().toString());

		tvSex.setText(peopleObject.getGender());
		tvBody.setText(peopleObject.getBody());
		tvDesc_view.setVisibility(View.GONE);
		tvCharges_view.setVisibility(View.GONE);
		tvCharges.setVisibility(View.GONE);
		divider_3.setVisibility(View.GONE);
		
		// The previous WebView is removed and destroyed first, so repeated calls leave only one
		// WebView in rl_webParent.
		if(people_web != null){
			rl_webParent.removeView(people_web);
			people_web.destroy();
		}
		people_web = new WebView(getActivity());
		people_web.setBackgroundColor(Color.WHITE);
		people_web.setLayoutParams(webLayoutParams);
		
		people_web.getSettings().setJavaScriptEnabled(true);
		people_web.getSettings().setDomStorageEnabled(true);
		people_web.getSettings().setSupportMultipleWindows(true);
		people_web.getSettings().setPluginState(WebSettings.PluginState.ON);
		people_web.getSettings().setLoadWithOverviewMode(true);
		people_web.setWebChromeClient(new CivicWebViewChromeClient());
		
		StringBuilder description = new StringBuilder("");
		// Each detail becomes a caption div with its name, followed by its description as raw
		// HTML, in list order.
		for (PeopleObjDetail detail : objDetails) {
			description.append("<div class='caption'>"
					+ detail.getName() + "</div>"
					+ detail.getDescription());	
		}
		
		// An empty detail list loads a blank page and shows the no-result view, while the header
		// fields stay filled.
		if(objDetails.size() > 0){
			people_web.setWebViewClient(new MyCustomWebViewClient());
			// The details are wrapped in a div with id 'test', followed by the output of
			// Functions.addScriptTag.
			String html = "<html><head><style type='text/css'>"
					+ "@font-face {font-family: 'gotham';src: url('fonts/feasfbrg.ttf');}"
					+ "body {font-family: 'gotham-light'; font-size: 14; color:#1F1F1F;}"
					+ ".caption {font-family: 'gotham-light'; font-size: 'gotham-book'; font-size: 14; color:#000000;}"
					+ "</style></head><body>" + "<div id='test'>"+ description.toString() + "</div>"
					+ Functions.addScriptTag() + "</body></html>";
			people_web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			ll_noResult.setVisibility(View.GONE);
		} else {
			people_web.loadData("", "text/html", "UTF-8");
			ll_noResult.setVisibility(View.VISIBLE);
		}

		// The new WebView is attached in both branches, after its content load has started.
		rl_webParent.addView(people_web);
	}
	
	private class MyCustomWebViewClient extends WebViewClient {
		public MyCustomWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return false;
		}
	}
}
