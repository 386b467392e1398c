/*
 * Splash screen that makes sure the city database is present, then routes the user to onboarding,
 * login or the main screen. If a downloaded database exists it is used; otherwise GetMainWorker is
 * queued through WorkManager and its state is watched. Both paths call
 * MainActivity.fetchCityInfoDetail and then onNext, which reads the first entry of
 * MainActivity.cityInfo to choose the next activity and passes the push extras along. A
 * full-screen retry dialog runs the worker again after a failure, or when the device is offline
 * but local data exists.
 */
package com.my.city.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.database.DBHelper;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.login.OnboardActivity;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.File;

public class SplashMainActivity extends BaseActivity {

	private static final String TAG = "SplashMainActivity";
	
	private static final String SCREEN_NAME = "Splash Screen";
	
	private ImageView mainIV;
	private ProgressDialog mDialog;
	
	private APIController<JsonObject> mGetMainAPIController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		try {

			getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Functions.clearCache(this);

			setContentView(R.layout.splash_main_activity);

			mainIV = findViewById(R.id.main_iv);

			// Must run before checkDBStatus, because it creates mDialog and the download path
			// shows that dialog.
			updateUI();
			checkDBStatus();
			
			Analytics.setCurrentScreenName(MainActivity.instance, SCREEN_NAME);

		} catch (Exception e) {

			Print.printMessage(e);

		}

	}
	
	/**
	 * The database is reused only if the file exists and the stored flag says the download
	 * completed. Anything else triggers a new download with the loader shown.
	 */
	private void checkDBStatus() {

		DBHelper dbHelper = UILApplication.application.getDbHelper();

		if (dbHelper.checkDatabse()
				&& AppPreference.getInstance(SplashMainActivity.this)
						.getDBDownloadStatus()) {

			MainActivity.fetchCityInfoDetail(SplashMainActivity.this, new Callback<CityInfo>() {
				
				@Override
				public void reply(CityInfo data) {
					
					onNext();
					
				}
			});

		} else {

			downloadDB(true);

		}

	}
	
	/**
	 * Online, the worker starts. Offline with no local data, the user gets a toast and the splash
	 * closes. Offline with local data, the retry dialog appears. If isShowProgress is false and
	 * the device is offline, nothing happens.
	 */
	private void downloadDB(final boolean isShowProgress) {

		if (Tools.isNetworkConnectionAvailable(SplashMainActivity.this)) {

			callNewMain_API(isShowProgress);

		} else if (!AppPreference.getInstance(SplashMainActivity.this).hasLocalData()
				&& isShowProgress) {

			Functions.showToast(SplashMainActivity.this,
					getString(R.string.needs_internet));

			finish();

		} else if (isShowProgress) {

			showReCall_DBDialog();

		}

	}
	
	private void callNewMain_API(final boolean isShowProgress) {
		
		if (isShowProgress) {
			
			showProgressDialog();
			
		}
		
		// Each call builds a new request, so every retry queues separate work with its own id. The
		// observer is tied to this activity's lifecycle.
		OneTimeWorkRequest getMainWorkerTask = new OneTimeWorkRequest.Builder(GetMainWorker.class).build();
		WorkManager.getInstance(getApplicationContext())
		.enqueue(getMainWorkerTask);
		WorkManager.getInstance(getApplicationContext())
		.getWorkInfoByIdLiveData(getMainWorkerTask.getId())
		.observe(SplashMainActivity.this, new Observer<WorkInfo>() {
			
			@Override
			public void onChanged(WorkInfo workInfo) {
				
				// Only the final states act; ENQUEUED and RUNNING updates are ignored.
				if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
					
					String status = workInfo.getOutputData().getString("status");
					// A status of "error" in any letter case, or a blank status, counts as a
					// failure even though the work SUCCEEDED.
					if (!status.equalsIgnoreCase("error") && status.trim().length()!=0) {
						
						MainActivity.fetchCityInfoDetail(SplashMainActivity.this, new Callback<CityInfo>() {
							
							@Override
							public void reply(CityInfo data) {
								onNext();
							}
							
						});
						
					} else {
						
						onGetMainWorkerTaskFail();
						
					}
					
				} else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {
					
					onGetMainWorkerTaskFail();
					
				}
				
			}

		});
		
	}

	private void onGetMainWorkerTaskFail() {
		
		showReCall_DBDialog();
		
	}
	
	private void updateUI() {

		mainIV.setImageResource(R.drawable.splash);

		mDialog = new ProgressDialog(SplashMainActivity.this,
				R.style.ProgressDialogTheme);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);

	}

	/**
	 * Onboarding is shown in two cases. The first is in-site login enabled on a first open. The
	 * second is TIDC login enabled with no user logged in for this city, on a first open or when
	 * login-at-start is set. The login screen follows when in-site login is enabled, nobody is
	 * logged in and login-at-start is set. Example: in-site on, not a first open, logged out,
	 * login-at-start on: the first branch fails and LoginActivity opens. Every other case goes to
	 * MainActivity.
	 */
	public void onNext() {
		final AppPreference appPreference = AppPreference.getInstance(this);
		dismissProgressDialog();

		// Show onboarding or login depending on the city's login settings,
		// otherwise start the main activity.
		if (MainActivity.cityInfo != null && 
				((MainActivity.cityInfo.get(0).isInsiteLoginEnable()
						&& appPreference.isFirstTimeOpenApp())
				
				|| (MainActivity.cityInfo.get(0).isTIDCLoginEnable()
						&& !appPreference.checkUserLogin(MainActivity.cityInfo.get(0))
						&& (appPreference.isFirstTimeOpenApp() || MainActivity.cityInfo.get(0).isShowLoginAtStart())))) {

			Intent intent = new Intent(SplashMainActivity.this,
					OnboardActivity.class);
			intent.putExtra("message",
					getIntent() != null ? getIntent().getStringExtra("message")
							: "");
			intent.putExtra("title",
					getIntent() != null ? getIntent().getStringExtra("title")
							: "");
			if (getIntent() != null
					&& getIntent().hasExtra("extra_push_data")) {
				intent.putExtra("extra_push_data", getIntent()
						.getSerializableExtra("extra_push_data"));
			}
			intent.putExtra("loginType", MainActivity.cityInfo.get(0).getLoginType());
			startActivity(intent);
			// The first-open flag is cleared only on the onboarding path.
			AppPreference.getInstance(SplashMainActivity.this)
					.setFirstTimeOpenApp(false);
			finish();
		} else if (MainActivity.cityInfo != null 
				&& MainActivity.cityInfo.get(0).isInsiteLoginEnable()
				&& !appPreference.checkUserLogin(MainActivity.cityInfo.get(0))
				&& MainActivity.cityInfo.get(0).isShowLoginAtStart()) {
				startActivity(new Intent(SplashMainActivity.this,LoginActivity.class));
				finish();
		} else {
			startMainActivity();
		}
	}

	private void startMainActivity() {
		try {
			Intent intent = new Intent(SplashMainActivity.this,
					MainActivity.class);
			intent.putExtra("message",
					getIntent() != null ? getIntent().getStringExtra("message")
							: "");
			intent.putExtra("title",
					getIntent() != null ? getIntent().getStringExtra("title")
							: "");
			if (getIntent() != null
					&& getIntent().hasExtra("extra_push_data")) {
				intent.putExtra("extra_push_data", getIntent()
						.getSerializableExtra("extra_push_data"));
			}
			// Clearing the task keeps the splash off the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Print.printMessage("MainActivity", " start Main Activity called");
			startActivity(intent);
			finish();

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void openWebLogin() {
		AppPreference.getInstance(SplashMainActivity.this).setWebLoginRequired(
				true);
		Intent intent = new Intent(SplashMainActivity.this,
				WebLoginActivity.class);
		if (AppPreference.getInstance(this).isHasWebLoginSession()) {
			intent.putExtra("is_profile_page", true);
		} else {
			intent.putExtra("is_profile_page", false);
		}
		intent.putExtra("show_header", true);
		intent.putExtra("key_menu_id", "");
		intent.putExtra("is_dashboard_menu", false);
		WebLoginActivity.isStarted = true;
		startActivityForResult(intent, 101);
		finish();
	}

	public void showProgressDialog() {
		try {
			if (mDialog == null && mDialog.isShowing()) {
				Print.printMessage(TAG, "Dialog not showing.");
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							mDialog.show();
							mDialog.setContentView(R.layout.loader_dialog);
						} catch (Exception e) {
							Print.logMint(
									"MainActivity",
									"MainActivity:-> ShowProgressDialog ", e);
						}
					}
				});
			}
		} catch (Exception e) {
		}

	}

	public void dismissProgressDialog() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}).start();
	}

	private void showCitySelectionPage() {

		try {
			// clear web login data
			AppPreference.getInstance(this).removeWebLoginData();

			// delete bg image
			File file = new File(Functions.hasBGImage(this));
			Functions.removeFile(file);

			// Delete place holder
			File file1 = new File(Functions.hasPlaceHolder(this));
			Functions.removeFile(file1);

			// Remove Category Pref
			Constants.current_OpenCategory = 0;
			BusinessFragment.isMap = false;
			BusinessFragment.isAlphabeticSorting = false;
			BusinessFragment.selectedPage = 0;

			AppPreference.getInstance(SplashMainActivity.this)
					.removeCityLocationPermissionDenied();

			// Clear stored notifications
			AppPreference.getInstance(SplashMainActivity.this)
					.removeNotiFicationList();

			AppPreference.getInstance(SplashMainActivity.this)
					.removeDBApiTimestamp();
			AppPreference.getInstance(SplashMainActivity.this).setDBVersion("");

			AppPreference.getInstance(SplashMainActivity.this)
					.removeOfflineData();
			
			AppPreference.getInstance(SplashMainActivity.this)
			.clearFilterIssueTypeIds();

			MainActivity.onLogoutRemoveUserDetail(SplashMainActivity.this);

			if (PlaceMapFragment.getKmlDirectory(SplashMainActivity.this)
					.exists()) {
				Functions.deleteDir(PlaceMapFragment
						.getKmlDirectory(SplashMainActivity.this));
			}

			Utils.city_UDID = "";
			
			UILApplication.application.getDbHelper().close();
			UILApplication.application.setDbHelper(null);
			DBHelper.setDbHelper(null);
			deleteDatabase(DBHelper.DATABASE_NAME);
			AppPreference.getInstance(SplashMainActivity.this)
					.saveDBDownloadStatus(false);
			Print.printMessage("Delete DB and close helper");

			AppPreference.getInstance(SplashMainActivity.this).saveCityName(
					getString(R.string.app_name));
			AppPreference.getInstance(SplashMainActivity.this).saveCityId("");
			AppPreference.getInstance(SplashMainActivity.this).setUnionLogin(false);
			finish();
			Intent intent = new Intent(SplashMainActivity.this,
					Preview_Class_Act.class);
			intent.setAction("com.show.preview.cities");
			startActivity(intent);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}
	
	/**
	 * Builds a full-screen, white, non-cancelable dialog whose only content is a Retry text
	 * button. Tapping it dismisses the dialog and reruns the worker with the loader shown. Back
	 * cannot dismiss it.
	 */
	public void showReCall_DBDialog() {
		final Dialog retryDailog = new Dialog(SplashMainActivity.this);
		retryDailog.setCancelable(false);
		retryDailog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		retryDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		retryDailog.getWindow().setGravity(Gravity.CENTER);
		retryDailog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView retryButton = new TextView(SplashMainActivity.this);
		retryButton.setGravity(Gravity.CENTER);
		retryButton.setBackgroundColor(getResources().getColor(R.color.blue));
		// Padding is 8 times Global.density, so a value of 2.0 gives 16 pixels on each side.
		retryButton.setPadding((int)(8*Global.density), (int)(8*Global.density), (int)(8*Global.density), (int)(8*Global.density));
		retryButton.setText("Retry");
		retryButton.setTextColor(Color.WHITE);
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				retryDailog.dismiss();
				callNewMain_API(true);
				
			}
		});
		
		retryDailog.setContentView(retryButton);
		retryDailog.show();
		
	}

}
