/*
 * Lets the user pick a city when none is stored; otherwise it goes straight on to
 * SplashMainActivity. When no city is stored, init builds the picker from the static city list, or
 * fetches that list through the shared GetAllCitiesAPIController. The JSON reply is parsed into
 * the static cities and cityNames arrays that feed CustomArrayAdapter. Tapping a row or the next
 * button matches the name against cities and saves the city's id and name. goNext then starts the
 * splash screen in a new task. Any failure hides the picker and shows a retry button.
 */
package com.my.city.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAllCitiesAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.AppToken;
import com.my.city.app.beans.City;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preview_Class_Act extends BaseActivity implements View.OnClickListener{
	/**
	 * While true, the retry button starts the app instead of fetching cities again, and that tap
	 * clears the flag.
	 */
	private boolean trySyncToken = false;
	private TextView title;
	private EditText edt_cityName;
	private TextView nextButton;
	private ListView listView;
	private TextView tryAgain;
	/**
	 * Static, so a new instance of this screen can reuse the list. cityNames[i] is always the app
	 * name of cities.get(i), because parseGetAllCitiesResponse rebuilds both in one loop.
	 */
	private static String cityNames[];
	private static ArrayList<City> cities;
	public ProgressDialog mDialog;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			
			AppPreference appPreference = AppPreference.getInstance(this);
			appPreference.getCityId();
			
			// Created before the branch because callApi's pre() shows it. It is not cancelable, so
			// the loader stays until the success or failure path dismisses it.
			mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
			mDialog.setCancelable(false);
			// No city chosen yet: show the picker; otherwise go on with the stored city.
			if (Utils.city_UDID.trim().length() == 0) {
				init();
			} else {
				startup();
			}
			
			Analytics.setCurrentScreenName(this, "City List");
			
		} catch(Exception e){
			Print.printMessage(e);
		}
	}
	
	private void init(){
		setContentView(R.layout.act_city_preview);

		Functions.clearAllCached(this);
		
		title 		= 	(TextView) findViewById(R.id.previewHeader);
		listView 	= 	(ListView) findViewById(R.id.cityID_listView);
		edt_cityName = (EditText) findViewById(R.id.edittext);
		nextButton 	= 	(TextView) findViewById(R.id.nextButton);	
		tryAgain	= 	(TextView) findViewById(R.id.tryAgain_bt);
		tryAgain.setVisibility(View.GONE);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The same button serves two retry modes: fetching the city list again, or
				// launching the app once trySyncToken is set.
				if(!trySyncToken){
					tryAgain.setVisibility(View.GONE);
					callApi();
				}else {
					tryAgain.setVisibility(View.GONE);
					trySyncToken = false;
					launchApp();
				}
				
			}
		});
		
		// Starts in list mode, which also attaches this activity as the next button's click
		// listener.
		setTryAgain(false);
		
		// A list already loaded by an earlier instance is shown at once, with no network call.
		if(cities != null && cities.size() != 0){
			
			setListAdapter();
			
		}else{
			callApi();
		}
		
	}
	@Override
	public void onClick(View view) {
		if(view == nextButton){
			// Blank or whitespace-only input shows a toast and does not search.
			if(!edt_cityName.getText().toString().trim().equalsIgnoreCase("")){
				filterCity(edt_cityName.getText().toString());
			}else{
				Functions.showToast(this, getString(R.string.enter_valid_city_name));
			}
		}
		
	}
	
	/**
	 * The visible list follows the text field: after each edit, the adapter's filter narrows the
	 * rows to names that contain the typed text.
	 */
	private void setListAdapter(){
		final CustomArrayAdapter adapter = new CustomArrayAdapter(this, android.R.layout.simple_list_item_1);
		// addAll replaces both the full and the shown list with a copy of cityNames.
		adapter.addAll(new ArrayList<String>(Arrays.asList(cityNames)));
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		edt_cityName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s);
				
			}
		});
	}
	
	/**
	 * true gives the retry state, which hides the list, the text field and the next button. false
	 * restores them and sets the header and the next listener. Callers toggle the tryAgain button
	 * itself separately.
	 */
	private void setTryAgain(final boolean isVisible ){
		if(!isVisible){
			title.setText("Please select a city to continue");
			listView.setVisibility(View.VISIBLE);
			edt_cityName.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(Preview_Class_Act.this);
		}else{
			listView.setVisibility(View.GONE);
			edt_cityName.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The position points into the filtered list, so the name is read from the adapter and looked
	 * up again in the full cities list. The position is not used as an index into cities.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapter, View arg1, int position, long arg3) {
            String selectedApp = (String) adapter.getItemAtPosition(position);
            filterCity(selectedApp);
        }
    };
    
    /**
     * Does a linear search for the first city whose app name equals the text, ignoring case. For
     * example, "springfield" matches "Springfield" at index 3 and calls goNext(3). Partial text
     * such as "spring" matches nothing and shows the no_city_found toast. A null or empty cities
     * list does nothing at all.
     */
    private void filterCity(final String city){
    	if(cities != null && cities.size() >= 1){
    		int length = cities.size();
			int index = -1;
			for(int i=0;i<length;i++){
				if(cities.get(i).getApp_name().toString().toLowerCase().equalsIgnoreCase(city.toLowerCase())){
					index = i;
					break;
				}
			}
    		if(index >= 0){
    			goNext(index);
    		}else{
    			Functions.showToast(this, getString(R.string.no_city_found));
    		}
    	}
    }
    
    private void callApi() {
		
		GetAllCitiesAPIController allCitiesAPIController = GetAllCitiesAPIController.getController(getApplicationContext());

		// The answer goes to this screen, also when it was recreated while the shared controller
		// was still running. A second request is skipped then, so a fast double tap on retry
		// starts only one call.
			allCitiesAPIController.setWebControllerCallback(new WebControllerCallback<String>() {

				@Override
				public void pre() {
					showProgressDialog();
				}

				@Override
				public void postSuccess(String city) {
					
					parseGetAllCitiesResponse(city);
				}

				@Override
				public void postFail(APIController controller,String city) {
					
					onFailed();
				}

				@Override
				public void onNetworkError() {
					
					onFailed();
					
				}

				@Override
				public void onTokenExp() {
					
					onFailed();
					
				}
			});
		if (!allCitiesAPIController.isWebServiceRunning()) {
			allCitiesAPIController.postData();
			allCitiesAPIController.startWebService();
		}
	}
    
    /**
     * A JSON array of city objects becomes City beans, and any missing field becomes an empty
     * string. A good parse rebuilds both static lists and shows the picker. Malformed JSON shows
     * the retry state, and a null or empty body adds a toast to that. All three cases then dismiss
     * the loader.
     */
    private void parseGetAllCitiesResponse(String cityJSONString) {

		try {
			if (cityJSONString != null
					&& cityJSONString.length() > 0) {
				try {
					JSONArray cityJSONArray = new JSONArray(cityJSONString);
					final int size = cityJSONArray.length();
					cities = new ArrayList<City>();
					cityNames = new String[size];
					for(int i = 0;i<size;i++){
						JSONObject jsonObject = cityJSONArray.getJSONObject(i);
						City city = new City();
						city.setWhitelabel_id(jsonObject.optString("whitelabel_id", ""));
						city.setApp_name(jsonObject.optString("app_name", ""));
						city.setApp_identifier(jsonObject.optString("app_identifier", ""));
						city.setCity_id(jsonObject.optString("city_id", ""));
						cities.add(city);
						cityNames[i] = city.getApp_name();
					}
					setListAdapter();
					tryAgain.setVisibility(View.GONE);
					setTryAgain(false);
				} catch (Exception e) {	
					tryAgain.setVisibility(View.VISIBLE);
					setTryAgain(true);
				}
				
			}else{
				Functions.showToast(this, getString(R.string.no_internet_try_agin));
				tryAgain.setVisibility(View.VISIBLE);
				setTryAgain(true);
			}
			dismissProgressDialog();
		} catch(Exception e){
			Print.log(e);
		}
	}

	
	/**
	 * The shared failure path for postFail, network errors and an expired token.
	 */
	private void onFailed(){
		dismissProgressDialog();
		Functions.showToast(Preview_Class_Act.this, getString(R.string.needs_internet));
		tryAgain.setVisibility(View.VISIBLE);
		setTryAgain(true);
	}
	
	public void showProgressDialog() {
		mDialog.show();
		// The loader layout is set after show(), because ProgressDialog builds its own content
		// when it is first shown.
		mDialog.setContentView(R.layout.loader_dialog);
	}

	public void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Used when a city id is already set. It saves Utils.city_UDID as the stored city and
	 * refreshes the city-specific flag. Both token branches end in startMainActivity; launchApp
	 * only wraps that call in a try.
	 */
	private void startup() {
		
		AppPreference appPreference = AppPreference.getInstance(this);
		
		appPreference.getCityId();
		appPreference.saveCityId(Utils.city_UDID);
		
		checkForCityNo();

		AppToken currentToken = AppToken.getInstance(getApplicationContext());

		if (currentToken != null && currentToken.hasToken()) {
			startMainActivity();
		} else {
			launchApp();
		}
		
	}
	
	/**
	 * position indexes the full cities list, because filterCity computes it there. The new id and
	 * name are saved and the previous city's local data is removed before the app starts.
	 */
	private void goNext(int position) {
		
		Utils.city_UDID = cities.get(position).getCity_id();
		
		AppPreference.getInstance(this).saveCityName(cities.get(position).getApp_name());
		AppPreference.getInstance(this).saveCityId(Utils.city_UDID);
		AppPreference.getInstance(this).removeLocalData();
		
		checkForCityNo();
		
		Functions.clearAllCached(this);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Functions.hideKeyboard(Preview_Class_Act.this, edt_cityName);
				launchApp();
				
			}
		});
		
	}
	
	/**
	 * Only one fixed city id sets the flag, and every other id clears it. It must therefore run
	 * again whenever Utils.city_UDID changes, as startup and goNext do.
	 */
	private void checkForCityNo() {
		if(Utils.city_UDID.equalsIgnoreCase("1ab2ab1c203e262f0fb7a4abcc41099a")){
			Utils.showCityNo_bt = true;
		}else{
			Utils.showCityNo_bt = false;
		}
	}

	
	private void launchApp(){
		try {

			startMainActivity();

		} catch (Exception e) {
			Print.printMessage(e);
			dismissProgressDialog();
		}
	}
	
	// try again sync token
	private void tryAgainSyncToken(){
		try {
			Functions.showToast(this, getString(R.string.needs_internet));
			tryAgain.setVisibility(View.VISIBLE);
			trySyncToken = true;
		} catch (final Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Finishes any running MainActivity, points the DB helper at the current city, then passes the
	 * push extras on to SplashMainActivity. NEW_TASK together with CLEAR_TASK empties the back
	 * stack, so Back cannot return to the picker.
	 */
	private void startMainActivity() {
		if(MainActivity.mFragmentActivity != null){
			MainActivity.mFragmentActivity.finish();
		}
		UILApplication.application.getDbHelper().setDB_name(Preview_Class_Act.this);
        Intent intent = new Intent(this, SplashMainActivity.class);
        intent.putExtra("message", getIntent() != null ? getIntent().getStringExtra("message") : "");
		intent.putExtra("title", getIntent() != null ? getIntent().getStringExtra("title") : "");
		if(getIntent()!= null && getIntent().hasExtra("extra_push_data")){
			intent.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
		}
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Print.printMessage("MainActivity", " start Main Activity called");
        startActivity(intent);
        finish();
        UILApplication.application.registerDevice();
	}
	
	/**
	 * Keeps two lists: mOrigionalValues holds every name, and mObjects holds the names shown now.
	 * getCount and getItem read only mObjects, so the base ArrayAdapter's own storage is bypassed.
	 * A name added through add goes only into mOrigionalValues and appears after the next filter
	 * pass.
	 */
	public class CustomArrayAdapter extends ArrayAdapter<String> implements
			Filterable {
		private List<String> mOrigionalValues;
		private List<String> mObjects;
		private Filter mFilter;

		public CustomArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mOrigionalValues = new ArrayList<String>();
			mObjects = new ArrayList<String>();
		}

		@Override
		public void add(String object) {
			mOrigionalValues.add(object);
			notifyDataSetChanged();
		}

		public void addAll(List<String> list) {
			mOrigionalValues.clear();
			mOrigionalValues.addAll(list);

			mObjects.clear();
			mObjects.addAll(list);

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public String getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new CustomFilter();
			return mFilter;
		}

		private class CustomFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// Uses a case-insensitive substring match, so "port" keeps both "Portland" and
				// "Newport". A null or empty constraint returns a copy of the full list.
				if (constraint != null && constraint.length() != 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < mOrigionalValues.size(); i++) {
						if (mOrigionalValues
								.get(i)
								.toLowerCase()
								.contains(
										constraint.toString().toLowerCase())) {
							list.add(mOrigionalValues.get(i));
						}
					}
					results.values = list;
					results.count = list.size();
				} else {
					ArrayList<String> list = new ArrayList<String>(
							mOrigionalValues);
					results.values = list;
					results.count = list.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the shown list is swapped, and mOrigionalValues stays whole, so clearing
				// the text brings every name back.
				mObjects = (List<String>) results.values;
				notifyDataSetChanged();
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
	
}
