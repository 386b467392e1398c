/*
 * This activity starts the app's main flow with a city id in place, and also holds the parts of a
 * city picker. onCreate sets up a progress dialog that cannot be cancelled and calls startup.
 * startup saves Utils.city_UDID as the stored city id, sets the city-number flag, and starts
 * SplashMainActivity in a fresh task before it finishes. The picker parts fetch the city list
 * through a shared API controller, parse it into the static cities and cityNames, and feed the
 * names to an autocomplete field. When a city is picked, they store that city and start the main
 * flow again.
 */
package com.my.city.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAllCitiesAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.City;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.DelayAutoCompleteTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Preview_CivicList_Act extends BaseActivity implements View.OnClickListener {

    private DelayAutoCompleteTextView geo_autocomplete;
    public ProgressDialog mDialog;
    private ImageView mLogo;
    /**
     * How many typed characters the autocomplete needs before it shows suggestions; with 1, a
     * single letter opens the drop-down.
     */
    private Integer THRESHOLD = 1;
    /**
     * Parsed city records and their names share the same index: cityNames[i] is
     * cities.get(i).getApp_name(). Both are static, so they outlive this activity instance and
     * init can reuse them.
     */
    private static ArrayList<City> cities;
    private static String[] cityNames;
    private View shade;
    private FrameLayout frame_info;
    private TextView tryAgain;
    /**
     * When true, the Try Again button starts the app again through launchApp instead of fetching
     * the city list again; onClickTryAgain clears it after one use.
     */
    private boolean trySyncToken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, which leaves this activity open
        // without the hand-off.
        try {
            // Window features must be requested before any content is set, so this comes ahead of
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.act_civic_city_preview);
            mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            // The back key cannot dismiss the loader while a request runs; only
            // dismissProgressDialog closes it.
            mDialog.setCancelable(false);
            startup();
            Analytics.setCurrentScreenName(Preview_CivicList_Act.this, "City List");
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Clears cached data, binds the views, and then builds the list either from the static data
     * already parsed or from a fresh request.
     */
    private void init() {
        Functions.clearAllCached(Preview_CivicList_Act.this);
        frame_info = (FrameLayout) findViewById(R.id.frame_info);
        mLogo = (ImageView) findViewById(R.id.logo);
        shade = findViewById(R.id.shade);
        frame_info.setOnClickListener(this);
        geo_autocomplete = (DelayAutoCompleteTextView) findViewById(R.id.geo_autocomplete);
        // Posted so it runs after layout, when getWidth returns the measured width instead of 0;
        // the drop-down then matches the field's width.
        geo_autocomplete.post(new Runnable() {
            @Override
            public void run() {
                geo_autocomplete.setDropDownWidth(geo_autocomplete.getWidth());
            }
        });
        tryAgain = (TextView) findViewById(R.id.tryAgain_bt);
        tryAgain.setVisibility(View.GONE);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTryAgain();
            }
        });
        setTryAgain(false);
        // A null or empty list starts a network fetch. Otherwise the list parsed earlier is reused
        // and no request is made.
        if (cities != null && cities.size() != 0) {
            setListAdapter();
        } else {
            callApi();
        }
    }

    /**
     * One button handles two kinds of retry, chosen by trySyncToken: fetch the list again, or
     * clear the flag and start the app through launchApp.
     */
    private void onClickTryAgain() {
        if (!trySyncToken) {
            tryAgain.setVisibility(View.GONE);
            callApi();
        } else {
            tryAgain.setVisibility(View.GONE);
            trySyncToken = false;
            launchApp();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == frame_info) {
            startActivity(new Intent(Preview_CivicList_Act.this, WebViewActivity.class));
        }
    }

    /**
     * Builds a new adapter over a copy of cityNames, so cityNames must be filled before this runs.
     * Each call also adds another click listener and another text watcher to the field.
     */
    private void setListAdapter() {
        final CustomArrayAdapter adapter;
        adapter = new CustomArrayAdapter(this, R.layout.ly_custom_dropdown);
        adapter.addAll(new ArrayList<>(Arrays.asList(cityNames)));
        geo_autocomplete.setThreshold(THRESHOLD);
        geo_autocomplete.setAdapter(adapter);
        geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // adapter.getItem reads the filtered list, so i indexes the names currently shown,
                // not the full list.
                filterCity(adapter.getItem(i));
            }
        });
        geo_autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Changes only the autocomplete's visibility: visible when show is false, gone when show is
     * true. Callers set the Try Again button themselves.
     */
    private void setTryAgain(boolean show) {
        if (!show) {
            geo_autocomplete.setVisibility(View.VISIBLE);
        } else {
            geo_autocomplete.setVisibility(View.GONE);
        }
    }

    /**
     * Finds, by linear search, the first city whose app name equals the picked text, ignoring
     * case. For example, picking "Springfield" matches a record named "SPRINGFIELD" and passes its
     * index to goNext. With no match a toast is shown; with a null or empty list nothing happens.
     */
    private void filterCity(String cityName) {

        if (cities != null && cities.size() >= 1) {
            int matchIndex = -1;
            int size = cities.size();
            for (int i = 0; i < size; i++) {
                City city = cities.get(i);
                if (city.getApp_name().toString().toLowerCase().equalsIgnoreCase(cityName.toLowerCase())) {
                    matchIndex = i;
                    break;
                }
            }
            if (matchIndex >= 0) {
                goNext(matchIndex);
            } else {
                Functions.showToast(Preview_CivicList_Act.this, getString(R.string.no_city_found));
            }

        }
    }

    /**
     * Shared by the fail, network-error and token-expiry callbacks: it closes the loader, shows
     * the needs-internet toast, shows Try Again and hides the field.
     */
    private void onFailed() {
        dismissProgressDialog();
        Functions.showToast(Preview_CivicList_Act.this, getString(R.string.needs_internet));
        tryAgain.setVisibility(View.VISIBLE);
        setTryAgain(true);
    }

    private void callApi() {
        GetAllCitiesAPIController obj = GetAllCitiesAPIController.getController(Preview_CivicList_Act.this.getApplicationContext());
        // The controller is shared through the application context. While a request is running,
        // this call starts no other, and the running one answers this screen.
            obj.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String data) {
                    parseGetAllCitiesAPIResponse(data);
                }

                @Override
                public void postFail(APIController controller, String message) {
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
        if (!obj.isWebServiceRunning()) {
            obj.postData();
            obj.startWebService();

        }
    }

    /**
     * Expects a JSON array of city objects, and any missing field becomes an empty string through
     * optString. cities and cityNames are replaced before the loop, so an error partway through
     * leaves them partly filled and shows Try Again. A null or empty response also shows Try
     * Again, with a different toast. The loader is dismissed on each path unless an exception
     * reaches the outer catch.
     */
    private void parseGetAllCitiesAPIResponse(String responseObject) {
        try {
            if (responseObject != null && responseObject.length() > 0) {
                try {
                    JSONArray cityArray = new JSONArray(responseObject);
                    int size = cityArray.length();
                    cities = new ArrayList<>();
                    cityNames = new String[size];
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObj = cityArray.getJSONObject(i);
                        City data = new City();
                        data.setWhitelabel_id(jsonObj.optString("whitelabel_id", ""));
                        data.setApp_name(jsonObj.optString("app_name", ""));
                        data.setApp_identifier(jsonObj.optString("app_identifier", ""));
                        data.setCity_id(jsonObj.optString("city_id", ""));
                        cities.add(data);
                        cityNames[i] = data.getApp_name();
                    }
                    setListAdapter();
                    tryAgain.setVisibility(View.GONE);
                    setTryAgain(false);
                } catch (Exception e) {
                    tryAgain.setVisibility(View.VISIBLE);
                    setTryAgain(true);
                }
            } else {
                Functions.showToast(Preview_CivicList_Act.this, getString(R.string.no_internet_try_agin));
                tryAgain.setVisibility(View.VISIBLE);
                setTryAgain(true);
            }
            dismissProgressDialog();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The custom layout is set after show, because ProgressDialog builds its own layout when first
     * shown and would replace a layout set earlier.
     */
    public void showProgressDialog() {
        mDialog.show();
        mDialog.setContentView(R.layout.loader_dialog);
    }

    public void dismissProgressDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void startup() {
        AppPreference.getInstance(Preview_CivicList_Act.this).getCityId();

        // checkForCityNo reads Utils.city_UDID, so it must run after the id is settled and before
        // the hand-off.
        AppPreference.getInstance(Preview_CivicList_Act.this).saveCityId(Utils.city_UDID);
        checkForCityNo();
        startMainActivity();
    }

    /**
     * Stores the picked city both in Utils.city_UDID and in preferences, and removes the local
     * data and caches kept for the previous city. checkForCityNo then runs on the new id, so the
     * flag matches the new city before the app starts.
     */
    private void goNext(int matchIndex) {
        String cityID = cities.get(matchIndex).getCity_id();
        Utils.city_UDID = cityID;
        AppPreference.getInstance(Preview_CivicList_Act.this).saveCityName(cities.get(matchIndex).getApp_name());
        AppPreference.getInstance(Preview_CivicList_Act.this).saveCityId(cityID);
        AppPreference.getInstance(Preview_CivicList_Act.this).removeLocalData();
        Functions.clearAllCached(Preview_CivicList_Act.this);
        checkForCityNo();

        // Hiding the keyboard and starting the app are posted to the UI thread, since both touch
        // views and activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.hideKeyboard(Preview_CivicList_Act.this, geo_autocomplete);
                launchApp();
            }
        });
    }

    private void checkForCityNo() {
        // Sets the flag for one fixed city id only, compared ignoring case, and clears it for any
        // other id. Utils.city_UDID must not be null here.
        if (Utils.city_UDID.equalsIgnoreCase("1ab2ab1c203e262f0fb7a4abcc41099a")) {
            Utils.showCityNo_bt = true;
        } else {
            Utils.showCityNo_bt = false;
        }
    }

    private void startMainActivity() {
        try {
            // An open MainActivity is finished so the new task starts from the splash screen with
            // the selected city's data.
            if (MainActivity.mFragmentActivity != null) {
                MainActivity.mFragmentActivity.finish();
            }
            UILApplication.application.getDbHelper().setDB_name(Preview_CivicList_Act.this); // switch the database to the selected city

            UILApplication.application.registerDevice(); // register for push

            Intent i = new Intent(Preview_CivicList_Act.this, SplashMainActivity.class);
            // The notification message and title are passed on. A missing extra arrives as null,
            // and with no launching intent they become empty strings.
            i.putExtra("message", getIntent() != null ? getIntent().getStringExtra("message") : "");
            i.putExtra("title", getIntent() != null ? getIntent().getStringExtra("title") : "");
            if (getIntent() != null && getIntent().hasExtra("extra_push_data")) {
                i.putExtra("extra_push_data", getIntent().getSerializableExtra("extra_push_data"));
            }
            // NEW_TASK together with CLEAR_TASK removes the existing activities of the task, so
            // back cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Print.printMessage("MainActivity", " start Main Activity called");
            startActivity(i);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Logs any exception from startMainActivity and closes the loader, so a failed launch does not
     * leave the loader showing.
     */
    private void launchApp() {
        try {
            startMainActivity();
        } catch (Exception e) {
            Print.printMessage(e);
            dismissProgressDialog();
        }
    }

    private void tryAgainSyncToken() {
        Functions.showToast(Preview_CivicList_Act.this, getString(R.string.needs_internet));
        tryAgain.setVisibility(View.VISIBLE);
        trySyncToken = true;
    }

    /**
     * Keeps two lists: mOrigionalValues holds every name added, and mObjects holds what the
     * drop-down currently shows. getCount and getItem read only mObjects.
     */
    public class CustomArrayAdapter extends ArrayAdapter<String> implements Filterable {

        private List<String> mObjects;
        private List<String> mOrigionalValues; // Original Values
        private Filter mFilter;

        public CustomArrayAdapter(Context context, int resource) {
            super(context, resource);
            mOrigionalValues = new ArrayList<>();
            mObjects = new ArrayList<>();
        }

        @Override
        public void add(String object) {
            // Appends to the full list only; the new name appears in the drop-down after the next
            // filter pass.
            mOrigionalValues.add(object);
            notifyDataSetChanged();
        }

        /**
         * Replaces both lists with the same input, so the drop-down shows every name until a
         * filter runs.
         */
        public void addAll(List<String> objects) {
            mOrigionalValues.clear();
            mOrigionalValues.addAll(objects);
            mObjects.clear();
            mObjects.addAll(objects);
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
            // Created on the first call and then reused, so every caller shares one filter.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class CustomFilter extends Filter {

            /**
             * Per the Filter contract this runs off the UI thread. An empty constraint returns a
             * copy of the full list. Otherwise names are kept that contain the constraint as a
             * substring, ignoring case; for example, "spr" keeps both "Springfield" and "Hot
             * Springs".
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                // We implement here the filter logic
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    ArrayList<String> list = new ArrayList<>(mOrigionalValues);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // We perform filtering operation
                    ArrayList<String> nList = new ArrayList<>();

                    for (int i = 0; i < mOrigionalValues.size(); i++) {
                        String p = mOrigionalValues.get(i);
                        if (p.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            nList.add(p);
                        }
                    }
                    results.values = nList;
                    results.count = nList.size();

                }
                return results;
            }

            /**
             * Runs on the UI thread. It points mObjects at the result list before notifying, so
             * getCount and getItem show the filtered names.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Now we have to inform the adapter about the new list filtered
                mObjects = (List<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }

}
