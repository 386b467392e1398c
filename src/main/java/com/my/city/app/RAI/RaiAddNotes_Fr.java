/*
 * Runs the last step of reporting an issue: the user adds notes and photos, picks public or
 * private sharing, and submits, either named or anonymously. onCreate reads the fragment
 * arguments, loads the menu row and registers a local receiver for "WEB_LOGIN_RAI", so that a
 * login started from here resumes the submit. A submit passes through checkUserLogin or straight
 * to validateData, then to callSubmit. callSubmit builds one JSON request from static Constants
 * fields and from forms saved in AppPreference by earlier steps, zips the media with
 * ZIPCreatorTask, and then either posts it or, when offline, goes to the result dialog. The result
 * dialog may store a failed report in SyncDBHelper, and its buttons reset the shared static state
 * before navigating.
 */
package com.my.city.app.RAI;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseFragment;
import com.my.city.app.HomeFiveFragment;
import com.my.city.app.HomeFourFragment;
import com.my.city.app.HomeFragment;
import com.my.city.app.HomeSevenFragment;
import com.my.city.app.HomeSixFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.HomeVerticalNewFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.Commender;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
import com.my.city.app.database.DBParser;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ZIPCreatorTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiAddNotes_Fr extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "RaiAddNotes_Fr";
	private View v;
	private RadioButton privateIssueRadioBtn, publicIssueRadioBtn;
	private RadioGroup issueGroup;
	private View shareOptionView;
	private EditText edt_addNotes;
	private View submitBT;
	private CustomTextView tv_mediaLabel, iv_uploadPic, iv_takePic,
			tv_notesLabel;
	private LinearLayout ll_root;
	private LinearLayout mediaListView;
	private List<RaiCategory> raiCategories;
	private Menus selectedMenu;
	LayoutInflater inflater;
	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;
	private View rai_stay_anonymous;
	private LinearLayout ll_mediaBtContainer;
	/**
	 * Set once per report by callSubmit while empty and cleared on success or on cancel after a
	 * failure, so a retry from the failure dialog sends the same timestamp.
	 */
	private String timeStamp = "";
	private boolean fromRAILocation = false;
	private UserInfo userInfo;
	private GeoResult geoResult = null;
	private BroadcastReceiver mLoginReceiver;
	/**
	 * Set in init when stored user data exists and the anonymous option is shown;
	 * showSuccessDialog then shows a toast instead of the dialog while offline.
	 */
	private boolean isOfflineRaiForNoneCityType = false;
	/**
	 * Taken from the arguments; 0.0 means no position, and callSubmit then sends an empty string.
	 */
	double userLat, userLong;
	/**
	 * Archive path for the current submit; it is deleted once the server answers with a parsable
	 * response.
	 */
	File zipFile;
	/**
	 * Wrapper sent or stored per submit, holding "images.zip", "api_version" and the request under
	 * "issue_details".
	 */
	JSONObject newJsonObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The captured-photo URI is restored here because the activity can be recreated while the
		// camera app is in front, and onActivityResult needs that URI.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mCapturedImageURI = savedInstanceState.getParcelable("mCapturedImageURI");
		setupBroadcast();
		// getMenuFromDB goes through getCityInfo, which may fill MainActivity.cityInfo from the
		// database as a side effect.
		getMenuFromDB();
		MainActivity.fetchCityInfoDetail(getActivity(), null);
		readArguments();
	}

	/**
	 * A missing arguments bundle throws inside the try, leaving raiCategory, raiSubcategories and
	 * geoResult null; the subcategory list is read only when "RAI_CAT" is present.
	 */
	private void readArguments() {
		try {
			if (getArguments().containsKey("RAI_CAT")) {
				raiCategory = (RaiCategory) getArguments().getSerializable(
						"RAI_CAT");
				raiSubcategories = (ArrayList<RaiSubcategory>) getArguments()
						.getSerializable("RAI_SUB_CAT");
			}
			if (getArguments().containsKey("geoResult")) {
				if (getArguments().getSerializable("geoResult") != null) {
					geoResult = (GeoResult) getArguments().getSerializable(
							"geoResult");
				}
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * A menu is selected only when exactly one row matches ITEM_MENU_ID; with zero or several rows
	 * selectedMenu stays null, and validateData then skips the required-notes check for the "AAQ"
	 * navigation type.
	 */
	private void getMenuFromDB() {
		try {
			DBParser parser = new DBParser(UILApplication.application
					.getDbHelper().getReadableDatabase());
			List<Menus> menus = parser.getMenu(String.format(
					DBParser.getMenuByID,
					new Object[] { Constants.ITEM_MENU_ID }), getCityInfo());
			if (menus.size() == 1)
				selectedMenu = menus.get(0);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private void setupBroadcast() {
		try {
			// The same action string is handed to the login screens as "key_action"; when the
			// login finishes and this broadcast arrives, the report is submitted as non-anonymous.
			this.mLoginReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						Print.printMessage("Call Broadcast RaiAddNote");
						Constants.isReportIssueAnonymously = false;
						validateData();
					} catch (Exception e) {
						Print.log(e);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("WEB_LOGIN_RAI");
			// The receiver is removed in both onDestroyView and onDestroy through unregisterBroad.
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(this.mLoginReceiver, filter);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.v = inflater.inflate(R.layout.rai_submit_notes, null);
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; this inflater is kept
		// for building media rows in getContainerView.
		this.inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
		if (getArguments() != null) {
			fromRAILocation = true;
			// Missing keys default to 0.0, which callSubmit treats as no position.
			userLat = getArguments().getDouble("userlat", 0.0);
			userLong = getArguments().getDouble("userlong", 0.0);
		}
		// init must run first because setData and updateUI use the views it looks up.
		init();
		setData();
		updateUI();
		return this.v;
	}

	/**
	 * The share choice is visible only when all-issues mode is on and the current type id is among
	 * the filtered ids. The default is applied after the visibility is set because
	 * setDefaultShareOptionValue reads that visibility.
	 */
	private void updateUI() {
		try {
			if (Constants.enable_all_issues
					&& AppPreference.getInstance(getActivity())
							.isMatchWithFilteredIssueTypeIds(
									Constants.CATEGORY_TYPE_ID)) {
				shareOptionView.setVisibility(View.VISIBLE);
				setDefaultShareOptionValue();
			} else {
				shareOptionView.setVisibility(View.GONE);
				setDefaultShareOptionValue();
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Private is checked only when the city default is "private" and the choice is hidden. For
	 * example, a default of "private" with the choice visible checks public instead; with no city
	 * info, public is checked.
	 */
	private void setDefaultShareOptionValue() {
		try {
			if (MainActivity.cityInfo != null
					&& MainActivity.cityInfo.size() > 0) {
				String defaultOption = MainActivity.cityInfo.get(0)
						.getDefaultShareOptionValue();

				if (defaultOption.equalsIgnoreCase("private")
						&& shareOptionView.getVisibility() == View.GONE) {
					privateIssueRadioBtn.setChecked(true);
				} else {
					publicIssueRadioBtn.setChecked(true);
				}
			} else {
				publicIssueRadioBtn.setChecked(true);
			}
		} catch (Exception e) {
			Print.printMessage("RaiAddNotes_Fr", "setDefaultShareOptionValue",
					e);
		}
	}

	/**
	 * Decides whether the anonymous option and the submit button appear. The anonymous option is
	 * hidden when user info, the category or any selected subcategory requires login, or when the
	 * category's third-party type is "13" and contact info is required. Otherwise it is shown, and
	 * the submit button's visibility is set from connectivity and the stored user's email.
	 */
	private void init() {
		try {
			shareOptionView = v.findViewById(R.id.shareOption);
			publicIssueRadioBtn = (RadioButton) v
					.findViewById(R.id.publicIssue);
			privateIssueRadioBtn = (RadioButton) v
					.findViewById(R.id.privateIssue);
			issueGroup = (RadioGroup) v.findViewById(R.id.issueGroup);
			edt_addNotes = (EditText) v.findViewById(R.id.edt_addNotes);
			iv_uploadPic = (CustomTextView) v.findViewById(R.id.iv_uploadPic);
			iv_takePic = (CustomTextView) v.findViewById(R.id.iv_takePic);
			ll_root = (LinearLayout) v.findViewById(R.id.ll_root);
			mediaListView = (LinearLayout) v.findViewById(R.id.mediaListView);
			tv_notesLabel = (CustomTextView) v.findViewById(R.id.tv_notesLbl);
			tv_mediaLabel = (CustomTextView) v.findViewById(R.id.tv_mediaLbl);
			ll_mediaBtContainer = (LinearLayout) v
					.findViewById(R.id.ll_mediaButtons);
			rai_stay_anonymous = v.findViewById(R.id.rai_stay_anonymous);
			rai_stay_anonymous.setOnClickListener(this);

			submitBT = v.findViewById(R.id.rai_submitBt);

			Log.e(TAG,
					"isHasWebLoginSession >>> "
							+ AppPreference.getInstance(getActivity())
									.isHasWebLoginSession());
			Log.e(TAG,
					"isUserLogin >>> "
							+ AppPreference.getInstance(getActivity())
									.isUserLogin());
			Log.e(TAG, "isOnline: >>> "+Constants.isOnline(getContext()));

			userInfo = AppPreference.getInstance(getActivity()).getUserData();
			boolean isUserInfoRequired = AppPreference
					.getInstance(MainActivity.instance).isUserInfoRequired();
			boolean isCategoryRequired = false;
			if (Constants.selRaiCategory != null) {
				isCategoryRequired = Constants.selRaiCategory.getIsLoginRequired();
			}

			boolean isSubCatRequired = isLoginRequired();

			if (isUserInfoRequired || isCategoryRequired || isSubCatRequired) {
				rai_stay_anonymous.setVisibility(View.GONE);
			} else if((Constants.selRaiCategory.getThirdPartyType().equalsIgnoreCase("13"))
					&& (raiCategory.isContactInfoRequired())){
				rai_stay_anonymous.setVisibility(View.GONE);
			} else {
				// Offline and missing either the web session or the login hides submit; the email
				// check below runs afterwards and can show it again.
				if(!Constants.isOnline(getContext()) &&
						(!AppPreference.getInstance(getActivity()).isHasWebLoginSession() || !AppPreference.getInstance(getActivity()).isUserLogin())){
					submitBT.setVisibility(View.GONE);
				}

				if(userInfo != null){
					// With stored user data, submit is shown only for a non-empty email. For
					// example, a user with an empty email sees only the anonymous option.
					if(userInfo.getEmail() != null && userInfo.getEmail().length() > 0)
					submitBT.setVisibility(View.VISIBLE);
					else {
						submitBT.setVisibility(View.GONE);
					}
					isOfflineRaiForNoneCityType = true;
				}
				rai_stay_anonymous.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Print.log(e);
		}
		// Loaded outside the try so the list exists even if the visibility logic throws;
		// showSuccessDialog reads its first entry for the dialog header.
		this.raiCategories = new DBParser(UILApplication.application
				.getDbHelper().getReadableDatabase())
				.getRaiCategories(String.format(
						DBParser.getRaiCategory_Some,
						new Object[] { Constants.selCategory_id }));
	}

	/**
	 * Returns true at the first selected subcategory that needs login; a null or empty list gives
	 * false.
	 */
	private boolean isLoginRequired() {
		try {
			if (Constants.mSubcategoryList != null
					&& Constants.mSubcategoryList.size() > 0) {
				for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
					boolean isSubCatLoginRequired = Constants.mSubcategoryList
							.get(i).isLoginRequired();
					if (isSubCatLoginRequired) {
						return isSubCatLoginRequired;
					}
				}
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
		return false;
	}

	private void setData() {
		iv_uploadPic.setOnClickListener(this);
		iv_takePic.setOnClickListener(this);

		// The valet menu turns the notes box into a single-line valet-number field, numeric when
		// isValet_number is set, and hides the media controls.
		if (Utils.isValet_Menu) {
			tv_notesLabel.setVisibility(View.INVISIBLE);
			tv_notesLabel.setText("Parking Valet Number");
			edt_addNotes.setSingleLine(true);
			edt_addNotes.setHint("Parking Valet Number*");
			if (Utils.isValet_number) {
				edt_addNotes.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			tv_mediaLabel.setVisibility(View.GONE);
			ll_mediaBtContainer.setVisibility(View.GONE);
		}
		this.submitBT.setOnClickListener(this);

		if ((Constants.selectedDashboardMenu != null
				&& Constants.selectedDashboardMenu.getEnable_custom_bg()
						.equalsIgnoreCase("yes"))
				|| (Constants.selectedMenu != null && Constants.selectedMenu
						.getEnable_custom_bg().equalsIgnoreCase("yes"))) {
			String businessCategoryBg = AppPreference.getInstance(
					getActivity()).getBusinessCategoryBg();
			if (businessCategoryBg.startsWith("http://")) {
				businessCategoryBg = ("https://" + businessCategoryBg
						.substring(7));
			}
			// The bar color fills the background until Glide delivers the image, and stays there
			// if the URL is empty or loading fails.
			ll_root.setBackgroundColor(Constants.topBar_Color);

			if (!businessCategoryBg.equalsIgnoreCase(""))
				Glide.with(getActivity()).load(businessCategoryBg)
						.into(new CustomTarget<Drawable>() {
							public void onResourceReady(Drawable resource,
									Transition<? super Drawable> transition) {
								try {
									ll_root.setBackground(resource);
								} catch (Exception e) {
								}
							}

							public void onLoadCleared(Drawable placeholder) {
							}
						});
		} else {
			// -1 is the ARGB int 0xFFFFFFFF, opaque white.
			ll_root.setBackgroundColor(-1);
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateToolbar();
	}

	/**
	 * With a single report menu the drawer is locked and its toggle hidden, since there is no
	 * other menu to switch to.
	 */
	private void updateToolbar() {
		try {
			if (Constants.isOnlySingleRAIMenu) {
				((MainActivity) getActivity()).lockSlidingDrawer();
				MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both media buttons ask for permissions first, and a denial does nothing further. The
	 * anonymous button sets the anonymous flag and validates at once; submit clears the flag and
	 * may ask for login first.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_uploadPic:
			checkStoragePermission(new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					getSingleImage(false);
				}

				@Override
				public void onPermissionDenied(
						ArrayList<String> deniedPermissions) {
				}
			});
			break;
		case R.id.iv_takePic:
			checkStoragePermission(new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					takePhoto();
				}

				@Override
				public void onPermissionDenied(
						ArrayList<String> deniedPermissions) {
				}
			});
			break;
		case R.id.rai_stay_anonymous:
			Constants.isReportIssueAnonymously = true;
			validateData();
			break;
		case R.id.rai_submitBt:
			Constants.isReportIssueAnonymously = false;
			checkUserLogin();
			break;
		}
	}

	/**
	 * A visible anonymous option means login was not enforced earlier, so a named submit goes
	 * through the login check; when it is hidden, validation starts directly.
	 */
	private void checkUserLogin() {
		try {
			if (rai_stay_anonymous.getVisibility() == View.VISIBLE) {
				openLoginActivity();
			} else {
				validateData();
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * When IS_LOGIN_NEEDED is set and either the web session or the login is missing, the web
	 * login opens as a dialog. Its "key_action" makes it announce "WEB_LOGIN_RAI", which the
	 * receiver from setupBroadcast uses to resume the submit. WebLoginActivity.isStarted stops a
	 * second launch while one is open.
	 */
	private void openLoginActivity() {
		if (Constants.IS_LOGIN_NEEDED) {
			if (!AppPreference.getInstance(getActivity()).isHasWebLoginSession() || 
					!AppPreference.getInstance(getActivity()).isUserLogin()) {
				if (!WebLoginActivity.isStarted) {
					Intent intent = new Intent(getContext(),
							WebLoginActivity.class);
					intent.putExtra("is_profile_page", false);
					intent.putExtra("show_header", true);
					intent.putExtra("key_menu_id", "-1");
					intent.putExtra("is_dashboard_menu", false);
					intent.putExtra("use_as_dialog", true);
					intent.putExtra("key_action", "WEB_LOGIN_RAI");
					WebLoginActivity.isStarted = true;
					startActivity(intent);
				}
			}else{
				validateData();
			}
		} else {
			AppPreference instance = AppPreference.getInstance(getContext());
			// This branch requires MainActivity.cityInfo to hold at least one entry.
			CityInfo cityInfo = MainActivity.cityInfo.get(0);
			// Login is needed when checkUserLogin fails for the city, or when the city enables the
			// default login popup and no user info is stored; the second argument passes whether
			// user info is optional.
			if ((!instance.checkUserLogin(cityInfo))
					|| (cityInfo.isDefaultPopupLoginEnable() && instance
							.isAllUserInfoEmpty())) {
				MainActivity.instance.startLoginActivityForMenuItem(
						"WEB_LOGIN_RAI",
						!AppPreference.getInstance(getContext())
								.isUserInfoRequired());
			} else {
				validateData();
			}
		}
	}

	@Override
	public void checkStoragePermission(PermissionListener listener) {
		// From API 29 only CAMERA is requested; older versions also ask for external storage read
		// and write. The same check guards both the gallery and the camera buttons.
		if (Build.VERSION.SDK_INT >= 29) {
			TedPermission
					.with(getActivity())
					.setPermissionListener(listener)
					.setDeniedMessage(
							getActivity().getResources().getString(
									R.string.other_permission_reject))
					.setPermissions(new String[] { "android.permission.CAMERA" })
					.check();
		} else {
			TedPermission
					.with(getActivity())
					.setPermissionListener(listener)
					.setDeniedMessage(
							getActivity().getResources().getString(
									R.string.other_permission_reject))
					.setPermissions(
							new String[] {
									"android.permission.READ_EXTERNAL_STORAGE",
									"android.permission.WRITE_EXTERNAL_STORAGE",
									"android.permission.CAMERA" }).check();
		}
	}

	/**
	 * The result always comes back under the SINGLE_IMAGE request code, whatever bl is. The
	 * application flag marks that an external camera or gallery app is being opened.
	 */
	public void getSingleImage(boolean bl) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");
		if (bl) {
			intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
		}
		if (UILApplication.application != null)
			UILApplication.application.setIsOpenCameraGalleryApp(true);
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"),
				Functions.MediaCallingType.SINGLE_IMAGE.ordinal());
	}

	Uri mCapturedImageURI;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mCapturedImageURI", mCapturedImageURI);
	}

	public void takePhoto() {
		// An empty MediaStore row is inserted to obtain a content URI; the "output" extra
		// (MediaStore.EXTRA_OUTPUT) tells the camera app to write the photo there.
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", "sdfsdfs.png");
		mCapturedImageURI = getActivity()
				.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", mCapturedImageURI);
		if (UILApplication.application != null)
			UILApplication.application.setIsOpenCameraGalleryApp(true);
		startActivityForResult(intent,
				Functions.MediaCallingType.TAKE_PHOTO.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// Results other than RESULT_OK are ignored. Each accepted image becomes a MediaObject
		// appended to the list, after which the visible list is rebuilt.
		if (this.mediaObjects == null) {
			this.mediaObjects = new ArrayList<>();
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE
					.ordinal()) {
				Uri uri = imageReturnedIntent.getData();
				String path = uri.getPath();
				File file = null;
				DocumentFile singleDocumentFile = DocumentFile
						.fromSingleUri(getContext(), uri);
				long lastModifiedTime = singleDocumentFile.lastModified();
				// With "hh" the hour is on a 1 to 12 clock; a lastModified of 0 gives a null
				// creation date, which goes into the file metadata.
				String timeStamp = lastModifiedTime > 0 ? new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss").format(new Date(lastModifiedTime)) : null;
				String imagePath = ImageUtils.getImagePath(getActivity(), uri);
				MediaObject mediaObject = new MediaObject(imagePath, file, 0,
						null, 1000, 1000, timeStamp);
				this.mediaObjects.add(mediaObject);
				populateGridView();
			} else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE
					.ordinal()) {
				// Multiple images are read only from a SEND_MULTIPLE intent that carries the
				// STREAM extra; otherwise nothing is added.
				if ("android.intent.action.SEND_MULTIPLE".equals(imageReturnedIntent
						.getAction())) {
					if (imageReturnedIntent
							.hasExtra("android.intent.extra.STREAM")) {
						List<Uri> uris = imageReturnedIntent
								.getParcelableArrayListExtra("android.intent.extra.STREAM");
						for (Parcelable parcelable : uris) {
							Uri uri = (Uri) parcelable;
							File file = null;
							String imagePath = ImageUtils.getImagePath(
									getActivity(), uri);
							MediaObject mediaObject = new MediaObject(imagePath,
									file, 0, null, 1000,
									1000);
							this.mediaObjects.add(mediaObject);
						}
						populateGridView();
					}
				}
			} else
				if (requestCode == Functions.MediaCallingType.TAKE_PHOTO
					.ordinal()) {
					// The file path comes from the URI saved before the camera launch, which
					// onCreate restores after recreation.
					String imagePath = ImageUtils.getRealPathFromURI(
							getActivity(), mCapturedImageURI.toString());

					File file = null;
					MediaObject mediaObject = new MediaObject(imagePath, file,
							0, null, 1000, 1000);
					this.mediaObjects.add(mediaObject);
					populateGridView();
				}
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * Reads the DATA column of the first row; any failure, such as a null cursor or a missing
	 * column, falls back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(
					contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	/**
	 * List order is the display order and the order of entries in files_metadata.
	 */
	List<MediaObject> mediaObjects = new ArrayList<>();

	/**
	 * The rows are rebuilt from scratch so each delete button's tag matches its current index.
	 */
	private void populateGridView() {
		this.mediaListView.removeAllViews();
		if (this.mediaObjects.size() > 0) {
			for (int i = 0; i < this.mediaObjects.size(); i++) {
				this.mediaListView.addView(getContainerView(i));
			}
		}
	}

	ViewHolder holder = null;

	/**
	 * The delete tag holds the row index. Deleting index 1 of three items leaves two, and the
	 * rebuild renumbers their tags to 0 and 1. The holder field is overwritten on each call, so it
	 * refers to the last row built.
	 */
	public View getContainerView(int position) {
		View view = this.inflater
				.inflate(R.layout.media_image_item, null);
		this.holder = new ViewHolder();
		this.holder.imageView = ((ImageView) view
				.findViewById(R.id.img_media_image));
		this.holder.imgName = ((CustomTextView) view
				.findViewById(R.id.tv_itemName));
		this.holder.deleteBt = ((CustomTextView) view
				.findViewById(R.id.tv_itemDelete));
		MediaObject mediaObject = this.mediaObjects
				.get(position);
		this.holder.imageView.setImageBitmap(mediaObject.getImageSelf());
		this.holder.imgName.setText(mediaObject.getMediaName());
		this.holder.deleteBt.setTag(position);
		this.holder.deleteBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					int position = Integer.parseInt(v.getTag().toString());
					mediaObjects.remove(position);
					populateGridView();
				} catch (Exception e) {
					Print.logMint("RaiAddNote", "RaiAddNote Image Delete", e);
				}
			}
		});
		return view;
	}

	public static class ViewHolder {
		ImageView imageView;
		CustomTextView imgName;
		CustomTextView deleteBt;
	}

	/**
	 * One entry per media object in list order, with the filename and a creation_date under
	 * metadata; an entry that fails to build is left out.
	 */
	private JSONArray getFileMetaDataJSON() {
		JSONArray fileJSONArray = new JSONArray();
		for (MediaObject mediaObject : this.mediaObjects) {
			try {
				JSONObject fileJSON = new JSONObject();
				fileJSON.put("filename", mediaObject.getMediaName());
				JSONObject metaJSON = new JSONObject();
				metaJSON.put("creation_date",
						mediaObject.getMediaCreationDate());
				fileJSON.put("metadata", metaJSON);
				fileJSONArray.put(fileJSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileJSONArray;
	}

	/**
	 * Each failed check shows a toast and returns without submitting. Valet reports need a
	 * non-blank number, "AAQ" menus need non-blank notes, and an attachment is required when the
	 * category or subcategories demand it.
	 */
	private void validateData() {
		if (Utils.isValet_Menu) {
			if (Functions.trim(edt_addNotes.getText().toString())
					.equalsIgnoreCase("")) {
				Functions.showToast(getActivity(),
						getResources().getString(R.string.no_valet_numb));
				return;
			}
		} else if ((selectedMenu != null)
				&& (selectedMenu.getMenu_web_navigationType() != null)
				&& (selectedMenu.getMenu_web_navigationType().equalsIgnoreCase("AAQ"))
				&& (Functions.trim(edt_addNotes.getText().toString()).length() == 0)) {
			Functions.showToast(getActivity(),
					getResources().getString(R.string.no_add_notes));
			return;
		}
		if (isImageRequiredOnReport() && (mediaObjects == null || mediaObjects.size() == 0)) {
			Functions.showToast(getActivity(), getString(R.string.msg_attachment_required));
			return;
		}

		callSubmit();
	}

	/**
	 * Builds the request from static Constants fields, saved AppPreference forms and this screen's
	 * inputs. An exception inside the try keeps the keys added so far, and zipping and sending
	 * still go ahead.
	 */
	private void callSubmit() {
		JSONObject api_input = new JSONObject();
		try {

			api_input.put("city_id", Utils.city_UDID);
			api_input.put("menu_id", Constants.ITEM_MENU_ID);

			// Reusing a non-empty timestamp lets a retry from the failure dialog resend under the
			// same value.
			if (timeStamp.equalsIgnoreCase(""))
				timeStamp = (System.currentTimeMillis() + "");
			api_input.put("timestamp", timeStamp);
			api_input.put("deviceuid", Constants.android_DeviceId);
			api_input.put("device_id", Constants.android_DeviceId);
			// Contact fields are added only for a named report; both branches read the same stored
			// user data.
			if (!Constants.isReportIssueAnonymously) {
				if (Constants.IS_LOGIN_NEEDED
						&& AppPreference.getInstance(getActivity())
								.isHasWebLoginSession()
						&& AppPreference.getInstance(getActivity())
								.isUserLogin()) {
					UserInfo userInfo = AppPreference.getInstance(
							getActivity()).getUserData();
					if (userInfo != null) {
						api_input.put("first_name", userInfo.getFirstName());
						api_input.put("last_name", userInfo.getLastName());
						api_input.put("email", userInfo.getEmail());
						api_input.put("phone", userInfo.getPhoneNumber());
					}
				} else {
					UserInfo userInfo = AppPreference.getInstance(getActivity())
							.getUserData();
					if (userInfo != null) {
						api_input.put("first_name", userInfo.getFirstName());
						api_input.put("last_name", userInfo.getLastName());
						api_input.put("email", userInfo.getEmail());
						api_input.put("phone", userInfo.getPhoneNumber());
					}
				}
			}
			api_input.put("type", Constants.CATEGORY_TYPE);
			api_input.put("type_id", Constants.CATEGORY_TYPE_ID);
			api_input.put("name", Constants.CATEGORY_NAME);
			api_input.put("issue_cat_id", Constants.ISSUE_CAT_ID);
			if ((Constants.mSubcategoryList != null)
					&& (Constants.mSubcategoryList.size() > 0)) {
				String subCatName = "";
				// Names are joined with "|" and the trailing one is cut: "Pothole" and "Crack"
				// give "Pothole|Crack".
				for (RaiSubcategory raiSubcat : Constants.mSubcategoryList) {
					subCatName = subCatName + raiSubcat.getRaiSubcat_name()
							+ "|";
				}
				subCatName = subCatName.substring(0, subCatName.length() - 1);
				api_input.put("subtype", subCatName);
			} else {
				// A subcategory name of "0" stands for none and is sent as an empty string.
				String subCatName = Constants.subCat_Name
						.equalsIgnoreCase("0") ? "" : Constants.subCat_Name;
				api_input.put("subtype", subCatName);
			}
			JSONArray selectedSubTypeArray = new JSONArray();
			if (this.raiSubcategories != null) {
				for (int i = 0; i < this.raiSubcategories.size(); i++) {
					JSONObject jo = this.raiSubcategories.get(i).toJSONObject();
					selectedSubTypeArray.put(jo);
				}
			}
			api_input.put("SELECTED_SUB_TYPE", selectedSubTypeArray);

			String[] formPreArray = AppPreference.getInstance(getActivity())
					.getRAILocationDATA();
			// The saved location form must have exactly 9 entries. Entry 0 is a flag, 1 the
			// street, 2 a second address part, 3 the pole number, 4 and 5 the latitude and
			// longitude, and 6 to 8 the city, state and zip.
			if ((formPreArray != null) && (formPreArray.length == 9)) {
				String lat = formPreArray[4].equals("") ? "0" : formPreArray[4];
				String lng = formPreArray[5].equals("") ? "0" : formPreArray[5];
				String address = "";
				if (formPreArray[1].trim().length() > 0) {
					address = formPreArray[1].trim();
				}
				// Parts are joined with ", " only when the street is present: "12 Main" and "Apt
				// 4" give "12 Main, Apt 4"; with no street the result is "Apt 4".
				if (formPreArray[2].trim().length() > 0) {
					address = address.trim().isEmpty() ? address : address + ", ";
					address = address + formPreArray[2].trim();
				}

				// A flag of "false" sends the address as location; otherwise coordinates are used
				// unless either one is "0.0". For example, lat "40.1" and lng "-75.2" give
				// "40.1,-75.2".
				if(formPreArray[0].equalsIgnoreCase("false")){
                    api_input.put("location", address);
                }else if(!lat.equalsIgnoreCase("0.0") && !lng.equalsIgnoreCase("0.0")) {
                    api_input.put("location", lat + "," + lng);
                } else {
                    api_input.put("location", address);
                }

				api_input.put("address", address);
				api_input.put("RAI_STREET", formPreArray[1].toString());
				api_input.put("RAI_CITY", formPreArray[6].toString());
				api_input.put("RAI_STATE", formPreArray[7].toString());
				api_input.put("RAI_ZIP", formPreArray[8].toString());
				addGeoResultExtraInput(api_input);
			}
			// Valet reports override any location set above with fixed values.
			if (Utils.isValet_Menu) {
				api_input.put("location", "0,0");
				api_input.put("address", "valet");
			}
			api_input.put("notes", edt_addNotes.getText().toString());
			// The lowercased category type picks the extra block: index 4 car info, 3 light pole,
			// 2 inspection, 5 crime, 6 commendation, and 7 or 8 the form data plus car info.
			if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(
					Constants.RAI_TYPE[4])) {
				addCarInfoInAPIRequest(api_input);
			} else if (Constants.CATEGORY_TYPE.toLowerCase()
					.equalsIgnoreCase(Constants.RAI_TYPE[3])) {
				JSONObject lightPoleInfo = new JSONObject();
				if ((formPreArray != null) && (formPreArray.length == 9)) {
					lightPoleInfo.put("pole_number", formPreArray[3]);
				}
				api_input.put("light_pole_info", lightPoleInfo);
			} else if (Constants.CATEGORY_TYPE.toLowerCase()
					.equalsIgnoreCase(Constants.RAI_TYPE[2])) {
				JSONObject inspection_info = new JSONObject();
				String[] formPreArray1 = AppPreference.getInstance(getActivity()).getRAIInspectionData();
				// The inspection form needs exactly 8 entries. The time uses Calendar.HOUR and
				// MINUTE without padding, so 15:05 gives "3:5 " followed by entry 0.
				if ((formPreArray1 != null) && (formPreArray1.length == 8)) {
					java.util.Calendar rightNow = java.util.Calendar.getInstance();
					String inspect_Time = rightNow.get(java.util.Calendar.HOUR) + ":" + rightNow.get(java.util.Calendar.MINUTE) + " " + formPreArray1[0];
					inspection_info.put("TimeString", inspect_Time);
					inspection_info.put("permitno", formPreArray1[1]);
					inspection_info.put("permitType", formPreArray1[3]);
					inspection_info.put("inspectionCode", formPreArray1[5]);
					inspection_info.put("ContactNameOnsite", formPreArray1[6]);
					inspection_info.put("ContactPhoneOnsite", formPreArray1[7]);
					inspection_info.put("street", "");
					inspection_info.put("cross", "");
				}
				api_input.put("inspection_info", inspection_info);
			} else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(
					Constants.RAI_TYPE[5])) {
				JSONObject crimeInfo = new JSONObject();
				JSONArray offenderArray = getOffenderJArray();
				JSONArray victimArray = getVictimJArray();
				JSONArray witnessArray = getWitnessJArray();
				crimeInfo.put("offenderInfo", offenderArray);
				crimeInfo.put("victimInfo", victimArray);
				crimeInfo.put("witnessInfo", witnessArray);
				api_input.put("crimeInfo", crimeInfo);
			} else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(
					Constants.RAI_TYPE[6])) {
				JSONObject commendOfficer = new JSONObject();
				JSONArray commendArray = getCommendJArray();
				commendOfficer.put("commend", commendArray);
				api_input.put("commendOfficer", commendOfficer);
			} else if ((Constants.CATEGORY_TYPE.toLowerCase()
					.equalsIgnoreCase(Constants.RAI_TYPE[7]))
					|| (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(
							Constants.RAI_TYPE[8]))) {
				JSONObject formDataJSON = getFormDataJSON();
				api_input.put("form_data", formDataJSON);
				JSONArray newFormDataJSON = getNewFormDataJSON();
				api_input.put("new_form_data", newFormDataJSON);
				addCarInfoInAPIRequest(api_input);
			}
			// 0.0 is sent as an empty string; otherwise the number itself is sent.
			api_input.put("RAI_LAT", (userLat == 0.0) ? "" : userLat);
			api_input.put("RAI_LONG", (userLong != 0.0) ? userLong : "");
			api_input.put("share_options", this.publicIssueRadioBtn.isChecked() ? "public" : "private");
			api_input.put("files_metadata", getFileMetaDataJSON());
			api_input.put("api_version", "6.0");
			// The web login session key is preferred when login is needed and the user is logged
			// in; otherwise the app session id is used when stored and the user is logged in; else
			// no key is sent.
			if ((AppPreference.getInstance(getActivity()).isHasWebLoginSession()) && 
					(Constants.IS_LOGIN_NEEDED) && (AppPreference.getInstance(getActivity()).isUserLogin())) {
				api_input.put(
						"sessionkey",
						AppPreference.getInstance(getActivity()).getWebLoginSession());
			} else if ((AppPreference.getInstance(getActivity())
					.hasSessionData()) && (AppPreference
							.getInstance(getActivity()).isUserLogin())) {
				api_input.put(
						"sessionkey",
						AppPreference.getInstance(getActivity()).getSessionId());
			}


			if(Constants.RAI_CONTACT_INFO != null){
				api_input.put("report_contact_info", Constants.RAI_CONTACT_INFO);
			}

		} catch (Exception e) {
		}
		Functions function = new Functions();
		String zipFileName = System.currentTimeMillis() + "_images.zip";
		// The archive goes into a "Sync" folder under the app cache, named with the current
		// millis; mkdir leaves an existing folder as it is.
		String sdCard = getActivity().getCacheDir().getAbsolutePath();
		File folder = new File(sdCard, "Sync");
		folder.mkdir();
		zipFile = new File(folder, zipFileName);
		// The task zips the media for this request and hands a JSON string to onPostExecute. A
		// null string is replaced by the request with an empty zip_files, so a report without an
		// archive can still be sent.
		ZIPCreatorTask zipCreatorTask = new ZIPCreatorTask(getActivity(),
				api_input, mediaObjects, zipFile.getAbsolutePath(), false,
				false) {
			@Override
			protected void onPostExecute(String jsonString) {
				if ((jsonString == null) && (api_input != null)) {
					System.out.println("Getting entity without zip so creating new entity with blank zip parameter");
					try {
						api_input.put("zip_files", "");
					} catch (JSONException e1) {
					}
					try {
						jsonString = api_input.toString();
					} catch (Exception e) {
					}
				}
				if (jsonString != null) {
					newJsonObject = new JSONObject();
					long mTimeStamp = Functions.getOfflineTimestamp();
					try {
						// Whatever the request holds under zip_files moves to "images.zip" in the
						// wrapper, and the request gets the offline timestamp before it is nested
						// as issue_details.
						newJsonObject.put("images.zip",
								api_input.opt("zip_files"));
						api_input.remove("zip_files");
						api_input.put(Constants.offline_timestamp,
								mTimeStamp);
						newJsonObject.put("api_version", "6.0");
						newJsonObject.put("issue_details", api_input);
					} catch (JSONException e1) {
					}
					// Connectivity is checked asynchronously: online posts the wrapper, offline
					// goes to the failure path of the result dialog, which may store the report
					// for later sync.
					Constants.isOnline(RaiAddNotes_Fr.this.getContext(),new Callback<Boolean>() {
						@Override
						public void reply(Boolean val) {
							try {
								if ((val != null) && (val)) {
									call_SubmitAPI(APIConstant.getReportAndIssueAPI(),
											newJsonObject,
											mTimeStamp);
								} else {
									showSuccessDialog(false, newJsonObject.optJSONObject("issue_details"), RaiAddNotes_Fr.this.zipFile, RaiAddNotes_Fr.this.mediaObjects, mTimeStamp,"");
									MainActivity.dismissProgressDialog();
								}
							} catch (Exception e) {
								Print.printMessage(e);
								}
							}
					});

				}
				super.onPostExecute(jsonString);
			}
		};
		// The progress dialog is shown before the zip task starts. The response handlers and the
		// offline branch dismiss it, as does a failure from postFail.
		MainActivity.showProgressDialog();
		zipCreatorTask.execute(new String[0]);
	}

	/**
	 * Only address fields that are present are added, and the magic key only when it is not blank.
	 */
	private void addGeoResultExtraInput(JSONObject api_input) {
		try {
			if (geoResult != null) {
				String addressLine1 = geoResult.getAddressLine1();
				String addressLine2 = geoResult.getAddressLine2();
				String unit = geoResult.getUnit();
				String magickey = geoResult.getMagicKey();
				if (addressLine1 != null)
					api_input.put("addressline1", addressLine1);
				if (addressLine2 != null)
					api_input.put("addressline2", addressLine2);
				if (unit != null)
					api_input.put("unit", unit);
				if ((magickey != null) && (magickey.trim().length() > 0))
					api_input.put("magic_key", magickey);
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private void addCarInfoInAPIRequest(JSONObject api_input) {
		try {
			JSONArray car_infoArray = new JSONArray();
			// Vehicle slots 0 through vehicalIndex inclusive are read. A slot counts only if it
			// has data with exactly 7 entries, and entries 0, 2, 4 and 6 are sent. car_info is
			// added only when at least one slot qualifies.
			for (int i = 0; i <= Constants.vehicalIndex; i++) {
				if (AppPreference.getInstance(getActivity()).hasRAIVehicleData(
						i)) {
					String[] formPreArray1 = AppPreference.getInstance(
							getActivity()).getRAIVehicleData(i);
					if ((formPreArray1 != null)
							&& (formPreArray1.length == 7)) {
						JSONObject car_info = new JSONObject();
						car_info.put("plate_number", formPreArray1[0]);
						car_info.put("make", formPreArray1[2]);
						car_info.put("model", formPreArray1[4]);
						car_info.put("color", formPreArray1[6]);
						car_infoArray.put(car_info);
					}
				}
			}
			if (car_infoArray.length() > 0)
				api_input.put("car_info", car_infoArray);
		} catch (Exception e) {
		}
	}

	private void call_SubmitAPI(String api_url, JSONObject camdata,
			long mTimeStamp) {
		ReportAnIssueAPIController controller = ReportAnIssueAPIController
				.getController(getActivity());
		// The request goes as a string part; the archive is attached only when there is media.
		controller.addPart("issue_details",
				camdata.optJSONObject("issue_details").toString());

		if ((this.mediaObjects != null) && (this.mediaObjects.size() > 0)) {
			controller.postZipFile(zipFile, null);
		}

		controller.setWebControllerCallback(getReportAnIssueAPIControllerCallback(
				camdata.optJSONObject("issue_details"), zipFile, mTimeStamp));
		controller.postData().startWebService();
	}

	private WebControllerCallback<String> getReportAnIssueAPIControllerCallback(
			JSONObject issue_details, File zipFile, long mTimeStamp) {
		// Failures and network errors pass the request details on, so the dialog can store the
		// report offline; token expiry only dismisses the progress dialog.
		return new WebControllerCallback<String>() {
			public void pre() {
			}

			public void postSuccess(String result) {
				parseReportAnIssueAPIControllerResponse(result);
			}

			public void postFail(APIController controller, String error) {
				MainActivity.dismissProgressDialog();
				showSuccessDialog(false, issue_details, zipFile, mediaObjects,
						mTimeStamp,error);
			}

			@Override
			public void onNetworkError() {
				MainActivity.dismissProgressDialog();
				showSuccessDialog(false, issue_details, zipFile, mediaObjects,
						mTimeStamp,"");
			}

			@Override
			public void onTokenExp() {
				MainActivity.dismissProgressDialog();
			}
		};
	}

	/**
	 * Reads response_status.response_code. Code 0 shows the failure dialog with the server
	 * message, plus a toast, and passes no details, so nothing is stored offline. Code 1 shows
	 * success. Other codes show no dialog and keep the archive. A parse error shows the failure
	 * dialog. The progress dialog is dismissed at the end in every case.
	 */
	private void parseReportAnIssueAPIControllerResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject status = jsonObject.getJSONObject("response_status");
			int code = status.optInt("response_code", 0);
			String message = status.optString("response_message", "");
			if (code == 0) {
				showSuccessDialog(false, null, null, null, 0,message);
				if (!message.equalsIgnoreCase(""))
					Functions.showToast(getActivity(), message);
				if ((zipFile != null) && (zipFile.exists()))
					zipFile.delete();
			} else if (code == 1) {
				if ((zipFile != null) && (zipFile.exists()))
					zipFile.delete();
				showSuccessDialog(true, null, null, null, 0,"");
				if (!message.equalsIgnoreCase(""))
					;
			}
		} catch (JSONException e) {
			if ((zipFile != null) && (zipFile.exists()))
				zipFile.delete();
			showSuccessDialog(false, null, null, null, 0,"");

		}
		MainActivity.dismissProgressDialog();
	}

	/**
	 * Guards the dialog buttons against a second tap; it is reset each time a dialog is built.
	 */
	boolean isBtClicked = false;

	/**
	 * Shows the outcome of a submit. A failure that carries request details is saved to
	 * SyncDBHelper when offline storing is enabled, and is then shown as a success.
	 */
	private void showSuccessDialog(boolean isSuccess,
			final JSONObject issueDetail, File zipFile,
			List<MediaObject> mediaObjects, long mTimeStamp, String msg) {
		String title = "";
		try {
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(1);
			dialog.setContentView(R.layout.rai_confirmation_dialog);
			CustomTextView dialogHeader = (CustomTextView) dialog.findViewById(R.id.dialogHeader);
			final CustomTextView message_Title = (CustomTextView) dialog.findViewById(R.id.message_Title);
			message_Title.setVisibility(View.GONE);
			WebView webView = (WebView) dialog.findViewById(R.id.webview);
			final CustomTextView message_body = (CustomTextView) dialog.findViewById(R.id.message_body);
			final CustomTextView rai_cancel_Bt = (CustomTextView) dialog.findViewById(R.id.rai_cancel_Bt);
			final CustomTextView rai_new_report = (CustomTextView) dialog.findViewById(R.id.rai_new_report);
			final CustomTextView rai_finish_Bt = (CustomTextView) dialog.findViewById(R.id.rai_finish_Bt);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			// The header comes from the first loaded category; an empty list throws here, the
			// catch logs it, and no dialog appears.
			String titleString = this.raiCategories.get(0).getRai_cat_name().toString();
			if ((!titleString.equalsIgnoreCase("")) && (!titleString.equalsIgnoreCase("null"))) {
				dialogHeader.setText(titleString);
				dialogHeader.setSingleLine(true);
			}
			boolean isOfflineSyncAllow = AppPreference.getInstance(getContext()).isOfflineStoringEnable();
			Log.e(TAG, "isSuccess: >>>" + isSuccess);
			Log.e(TAG, "issueDetail: >>>" + (issueDetail != null));
			Log.e(TAG, "city level flag: >>>" + isOfflineSyncAllow);
			if ((!isSuccess) && (issueDetail != null) && (isOfflineSyncAllow)) {
				Log.e(TAG, "saveRAISubmitData called >>> ");
				SyncDBHelper.getInstance(getContext()).saveRAISubmitData(issueDetail, zipFile, mediaObjects, mTimeStamp, userLat, userLong);
			}
			// A report stored for later sync counts as submitted.
			if ((isOfflineSyncAllow) && (issueDetail != null)) {
				isSuccess = true;
			}
			if (isSuccess) {
				this.timeStamp = "";
				if ((this.raiCategories != null) && (this.raiCategories.size() > 0)) {
					// The success title is the offline notice while offline, else the
					// subcategory's auto-response, else the category's.
					if (!Constants.isOnline(getContext())) {
						title = getResources().getString(R.string.offline_rai_alert_title);
						message_body.setText(getResources().getString(R.string.offline_rai_alert_body));
					} else if ((Constants.selSubcat_autoresponse_text != null)
							&& (Constants.selSubcat_autoresponse_text
									.length() > 0)) {
						title = Constants.selSubcat_autoresponse_text;
					} else {
						title = this.raiCategories
								.get(0).getRai_cat_autoresponse_text()
								.toString();
					}
				}
				if (Utils.isValet_Menu) {
					rai_cancel_Bt.setVisibility(View.GONE);
					rai_new_report.setVisibility(View.GONE);
				}
			} else {
				title = getResources().getString(R.string.alert);
				message_body.setText(msg);
				rai_cancel_Bt.setText(getResources().getString(R.string.close));
				rai_new_report.setText(getResources()
						.getString(R.string.alert));
			}
			if ((title != null) && (title.length() > 0)) {
				// The title is wrapped as HTML and shown in the web view, which has JavaScript and
				// DOM storage enabled.
				String body = Functions.getHtmlData(title, false, true, "-1");
				webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8",
						null);
				webView.setVisibility(View.VISIBLE);
			}
			if (Utils.isValet_Menu) {
				String body = message_body.getText().toString();
				// Valet wording swaps "report" for "request" in the body text.
				body = body.replace("report", "request");
				message_body.setText(body);
			}
			final boolean isSuccessForceTrue = isSuccess;
			// On success, Cancel pops back through "RAI_LIST" (flag 1 is POP_BACK_STACK_INCLUSIVE)
			// and opens My Reports. On failure, it clears the timestamp so the next submit gets a
			// new one.
			rai_cancel_Bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isBtClicked) {
						isBtClicked = true;
						if (isSuccessForceTrue) {
							dialog.dismiss();
							getActivity()
									.getSupportFragmentManager()
									.popBackStack(
											"RAI_LIST",
											1);
							goto_MyReports();
						} else {
							timeStamp = "";
							dialog.dismiss();
						}
					}
				}
			});
			// On failure, this button calls callSubmit again with the kept timestamp; on success,
			// it resets the report state and returns to the category list.
			rai_new_report.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isBtClicked) {
						isBtClicked = true;
						dialog.dismiss();
						if (isSuccessForceTrue) {
							removePreference_N_back();
						} else {
							callSubmit();
						}
					}
				}
			});
			rai_finish_Bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isBtClicked) {
						isBtClicked = true;
						dialog.dismiss();
						goto_dashBoard();
					}
				}
			});

			isBtClicked = false;
			// The accessibility description joins the plain-text title and the body, since the
			// title itself is drawn in a web view.
			message_body.setContentDescription(Html.fromHtml(title).toString() + "\n" + message_body.getText());
			// While offline, this mode shows a toast in place of the dialog.
			if(isOfflineRaiForNoneCityType && !Constants.isOnline(getContext())){
				Functions.showToast(getActivity(), getResources().getString(R.string.offline_rai_error));
			}else{
				dialog.show();
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Clears the per-report flags and saved forms so a new report starts empty; the category index
	 * and category type are left as they are.
	 */
	private void removePreference_N_back() {
		try {
			Constants.selSubcategory = -1;
			Constants.selCategory_id = "";
			Constants.selSubcategory_id = "";
			Constants.selSubcat_autoresponse_text = "";
			Constants.RAI_CategoryName = "";
			Constants.subCat_Name = "";

			Constants.Inspect_street = "";
			Constants.Inspect_cross = "";

			Constants.performOn_zero = true;

			Constants.goto_Location = false;
			Constants.goto_Inspection = false;
			Constants.goto_Vehicle = false;
			Constants.goto_Addnotes = false;
			Constants.goto_Offender = false;
			Constants.goto_Victim = false;
			Constants.goto_Witness = false;
			Constants.goto_CommendOfficer = false;
			Constants.goto_FormData = false;

			AppPreference.getInstance(getActivity()).removeLocationForm();
			AppPreference.getInstance(getActivity()).removeInspectionForm();
			for (int i = 0; i <= Constants.vehicalIndex; i++) {
				AppPreference.getInstance(getActivity()).removeVehicleForm(i);
			}
			AppPreference.getInstance(getActivity()).removeOffender();
			AppPreference.getInstance(getActivity()).removeVictim();
			AppPreference.getInstance(getActivity()).removeWitness();
			AppPreference.getInstance(getActivity()).removeCommander();
			AppPreference.getInstance(getActivity()).removeFormData();

			FragmentManager fm33 = MainActivity.instance
					.getSupportFragmentManager();
			Fragment frm22 = fm33.findFragmentByTag("REPORTISSUE");

			FragmentManager fmRAI = MainActivity.instance
					.getSupportFragmentManager();
			// Back to the category list, whatever steps the report took.
			fmRAI.popBackStack("RAI_LIST", 1);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Resets the report state, including the category type, then replaces the content with My
	 * Reports. The back-stack name comes from the current fragment's class, so a fragment must be
	 * present in content_frame.
	 */
	private void goto_MyReports() {
		Constants.selCategory = -1;
		Constants.selSubcategory = -1;
		Constants.selCategory_id = "";
		Constants.selSubcategory_id = "";
		Constants.selSubcat_autoresponse_text = "";
		Constants.RAI_CategoryName = "";
		Constants.subCat_Name = "";

		Constants.Inspect_street = "";
		Constants.Inspect_cross = "";

		Constants.performOn_zero = true;

		Constants.goto_Location = false;
		Constants.goto_Inspection = false;
		Constants.goto_Vehicle = false;
		Constants.goto_Addnotes = false;
		Constants.goto_Offender = false;
		Constants.goto_Victim = false;
		Constants.goto_Witness = false;
		Constants.goto_CommendOfficer = false;
		Constants.goto_FormData = false;

		AppPreference.getInstance(getActivity()).removeLocationForm();
		AppPreference.getInstance(getActivity()).removeInspectionForm();
		for (int i = 0; i <= Constants.vehicalIndex; i++) {
			AppPreference.getInstance(getActivity()).removeVehicleForm(i);
		}
		AppPreference.getInstance(getActivity()).removeOffender();
		AppPreference.getInstance(getActivity()).removeVictim();
		AppPreference.getInstance(getActivity()).removeWitness();
		AppPreference.getInstance(getActivity()).removeCommander();
		AppPreference.getInstance(getActivity()).removeFormData();

		Constants.CATEGORY_TYPE = "";
		Constants.CATEGORY_TYPE_ID = "";
		Constants.ISSUE_CAT_ID = "";
		Constants.ISSUE_ACCESS = "";

		Constants.ENABLE_DUPLICATE_ISSUE = false;
		// The progress dialog is shown and then hidden after 500 ms by hideHandler.
		MainActivity.showProgressDialog();
		MainActivity.hideHandler(500);
		CommonFragment.selectedCategory = 0;
		CommonFragment.selectedSubCategory = 0;
		Constants.SubCat_Pos = 0;
		Constants.Cat_Pos = 0;
		Constants.businessPager_Pos = 0;
		Constants.canCall_MyReport_Content = true;
		FragmentManager _fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = _fm.beginTransaction();
		transaction.replace(R.id.content_frame, new MyReports_Fr());
		transaction.addToBackStack(_fm
				.findFragmentById(R.id.content_frame).getClass().getName()
				.toString());
		transaction.commit();
	}

	/**
	 * Resets report and navigation state more widely than goto_MyReports, then opens the home
	 * screen chosen by the dashboard type.
	 */
	private void goto_dashBoard() {
		Constants.selCategory = -1;
		Constants.selSubcategory = -1;
		Constants.selCategory_id = "";
		Constants.RAI_CategoryName = "";
		Constants.subCat_Name = "";

		Constants.Inspect_street = "";
		Constants.Inspect_cross = "";

		Constants.performOn_zero = true;

		Constants.goto_Location = false;
		Constants.goto_Inspection = false;
		Constants.goto_Vehicle = false;
		Constants.goto_Addnotes = false;
		Constants.goto_Offender = false;
		Constants.goto_Victim = false;
		Constants.goto_Witness = false;
		Constants.goto_CommendOfficer = false;
		Constants.goto_FormData = false;

		AppPreference.getInstance(getActivity()).removeLocationForm();
		AppPreference.getInstance(getActivity()).removeInspectionForm();
		for (int i = 0; i <= Constants.vehicalIndex; i++) {
			AppPreference.getInstance(getActivity()).removeVehicleForm(i);
		}
		AppPreference.getInstance(getActivity()).removeOffender();
		AppPreference.getInstance(getActivity()).removeVictim();
		AppPreference.getInstance(getActivity()).removeWitness();
		AppPreference.getInstance(getActivity()).removeCommander();
		AppPreference.getInstance(getActivity()).removeFormData();

		CommonFragment.selectedCategory = 0;
		CommonFragment.selectedSubCategory = 0;
		Constants.SubCat_Pos = 0;
		Constants.Cat_Pos = 0;
		Constants.businessPager_Pos = 0;
		Constants.parent_id = "";
		Constants.parent_name = "";
		Constants.show_in_segment = false;
		Constants.subCategory_id = "";
		Constants.subCategory_name = "";
		Constants.content_id = "";
		Constants.content_name = "";
		Constants.show_list_category = true;
		Constants.enable_all_issues = false;
		Constants.isLocation_required = true;

		Constants.selSubcategory_id = "";
		Constants.selSubcat_autoresponse_text = "";
		Constants.CATEGORY_TYPE = Constants.RAI_TYPE[0];
		Constants.current_OpenCategory = 0;
		Constants.needToShowLogIn = true;

		MainActivity.menuSIndex = -1;

		// With a single report menu, opening that menu's dashboard ends the method early when it
		// succeeds.
		if (Constants.isOnlySingleRAIMenu && MainActivity.instance != null && MainActivity.instance.openSingleDashboardMenu()) {
			return;
		}
		FragmentManager _fm = MainActivity.instance.getSupportFragmentManager();
		Fragment currentFragment = _fm.findFragmentById(R.id.content_frame);
		FragmentTransaction transaction = _fm.beginTransaction();
		// Popping the first entry's id with the inclusive flag clears the whole back stack; with
		// no entries, popBackStack has nothing to pop.
		if (_fm.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry entry = _fm.getBackStackEntryAt(0);
			_fm.popBackStack(entry.getId(), 1);
		} else {
			_fm.popBackStack();
		}
		// Types 1 to 7 each pick a home fragment and backdrop; any other value falls back to the
		// same screen as type 1.
		switch (AppPreference.getInstance(UILApplication.application)
				.getDashboardType()) {
		case 1:
			MainActivity.instance.main_iv2
					.setImageResource(R.drawable.background_first);
			transaction.replace(R.id.content_frame, new HomeFragment());
			break;
		case 2:
			MainActivity.instance.main_iv2
					.setImageResource(R.drawable.background_second);
			transaction
					.replace(R.id.content_frame, new HomeVerticalFragment());
			break;
		case 3:
			MainActivity.instance.main_iv2
					.setImageResource(R.drawable.full_background);
			transaction.replace(R.id.content_frame,
					new HomeVerticalNewFragment());
			break;
		case 4:
			MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			transaction.replace(R.id.content_frame, new HomeFourFragment());
			break;
		case 5:
			MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			transaction.replace(R.id.content_frame, new HomeFiveFragment());
			break;
		case 6:
			MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			transaction.replace(R.id.content_frame, new HomeSixFragment());
			break;
		case 7:
			MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			transaction.replace(R.id.content_frame, new HomeSevenFragment());
			break;
		default:
			MainActivity.instance.main_iv2
					.setImageResource(R.drawable.background_first);
			transaction.replace(R.id.content_frame, new HomeFragment());
			break;
		}
		transaction.commitAllowingStateLoss();
		transaction.remove(currentFragment);
		// The header views are static MainActivity fields, so their update is posted to the UI
		// thread.
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.topbar_rl_bg.setBackgroundColor(0);
				MainActivity.actionbar_left_phone
						.setVisibility(View.INVISIBLE);
				MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
				Utils.setCityNumber(MainActivity.btn_city_no, true);
				MainActivity.actionbar_tv_title.setText("");
				MainActivity.instance.callHeader_HideShow();
			}
		});
	}

	/**
	 * One object per saved offender, using the same four keys as the victim, witness and
	 * commendation arrays; an entry that fails is left out.
	 */
	private JSONArray getOffenderJArray() {
		JSONArray jArray = new JSONArray();
		ArrayList<Offender> offenderList = AppPreference.getInstance(
				getActivity()).getOffender();
		if (offenderList != null)
			for (int i = 0; i < offenderList.size(); i++) {
				try {
					JSONObject json = new JSONObject();
					Offender offender = offenderList.get(i);
					json.put("fNameValue", offender.getFname());
					json.put("lNameValue", offender.getLname());
					json.put("emailValue", offender.getEmail());
					json.put("phoneValue", offender.getPhone());
					jArray.put(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return jArray;
	}

	private JSONArray getVictimJArray() {
		JSONArray jArray = new JSONArray();
		ArrayList<Victim> vList = AppPreference.getInstance(getActivity())
				.getVictim();
		if (vList != null)
			for (int i = 0; i < vList.size(); i++) {
				try {
					JSONObject json = new JSONObject();
					Victim offender = vList.get(i);
					json.put("fNameValue", offender.getFname());
					json.put("lNameValue", offender.getLname());
					json.put("emailValue", offender.getEmail());
					json.put("phoneValue", offender.getPhone());
					// Victims add agreeValue, taken from isWasVictim.
					json.put("agreeValue", offender.isWasVictim());
					jArray.put(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return jArray;
	}

	private JSONArray getWitnessJArray() {
		JSONArray jArray = new JSONArray();
		ArrayList<Witness> witnessList = AppPreference.getInstance(
				getActivity()).getWitness();
		if (witnessList != null)
			for (int i = 0; i < witnessList.size(); i++) {
				try {
					JSONObject json = new JSONObject();
					Witness witness = witnessList.get(i);
					json.put("fNameValue", witness.getFname());
					json.put("lNameValue", witness.getLname());
					json.put("emailValue", witness.getEmail());
					json.put("phoneValue", witness.getPhone());
					jArray.put(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return jArray;
	}

	/**
	 * Holds at most one object: the saved commendation contact, or nothing when none is stored.
	 */
	private JSONArray getCommendJArray() {
		JSONArray jArray = new JSONArray();
		try {
			Commender commander = AppPreference.getInstance(getActivity())
					.getCommander();
			if (commander != null) {
				JSONObject json = new JSONObject();
				json.put("fNameValue", commander.getFname());
				json.put("lNameValue", commander.getLname());
				json.put("emailValue", commander.getEmail());
				json.put("phoneValue", commander.getPhone());
				jArray.put(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jArray;
	}

	/**
	 * Answers are keyed by caption. Type 1 sends the selected radio as a string, types 2 to 7 send
	 * the caption value, and other types are left out. If two fields share a caption, the later
	 * one overwrites the earlier.
	 */
	private JSONObject getFormDataJSON() {
		JSONObject jo = new JSONObject();
		List<FormData> dataList = AppPreference.getInstance(getActivity())
				.getFormData();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				try {
					FormData fData = dataList.get(i);
					if (fData.getType() == 1) {
						jo.put(fData.getCaption(),
								new StringBuilder()
										.append(fData.getSelectedRadio())
										.toString());
					} else if ((fData.getType() == 2)
							|| (fData.getType() == 3)
							|| (fData.getType() == 4)
							|| (fData.getType() == 5)
							|| (fData.getType() == 6)
							|| (fData.getType() == 7))
						jo.put(fData.getCaption(), fData.getCaptionvalue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jo;
	}

	/**
	 * Keeps every field with its caption, type and sort order, adding enterdValue only for types 1
	 * to 7, so duplicate captions survive here.
	 */
	private JSONArray getNewFormDataJSON() {
		JSONArray jArray = new JSONArray();
		List<FormData> dataList = AppPreference.getInstance(getActivity())
				.getFormData();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				try {
					FormData fData = dataList.get(i);
					JSONObject jo = new JSONObject();
					jo.put("caption", fData.getCaption());
					jo.put("type", fData.getType());
					jo.put("sort_order", fData.getSort_order());
					if (fData.getType() == 1) {
						jo.put("enterdValue",
								new StringBuilder()
										.append(fData.getSelectedRadio())
										.toString());
					} else if ((fData.getType() == 2)
							|| (fData.getType() == 3)
							|| (fData.getType() == 4)
							|| (fData.getType() == 5)
							|| (fData.getType() == 6)
							|| (fData.getType() == 7)) {
						jo.put("enterdValue",
								new StringBuilder().append(
										fData.getCaptionvalue()).toString());
					}
					jArray.put(jo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jArray;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterBroad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBroad();
	}

	/**
	 * Called from both onDestroyView and onDestroy; any exception is ignored.
	 */
	private void unregisterBroad() {
		try {
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(getActivity());
			mLocalBroadcastManager.unregisterReceiver(mLoginReceiver);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * With subcategories selected, the result is true if any subcategory requires an attachment
	 * and false otherwise, whatever the category says. Without them the category decides.
	 * Constants.selRaiCategory must be set.
	 */
	public boolean isImageRequiredOnReport() {
		boolean isAttachmentRequired = Constants.selRaiCategory.isAttachmentRequired();

		// When subcategories are selected, they decide instead of the category.
		if ((Constants.mSubcategoryList != null) && (Constants.mSubcategoryList.size() > 0)) {
			for (RaiSubcategory raiSubcat : Constants.mSubcategoryList) {
				if (raiSubcat.isAttachmentRequired()) {
					isAttachmentRequired = raiSubcat.isAttachmentRequired();
					break;
				}
				isAttachmentRequired = false;
			}
		}
		return isAttachmentRequired;
	}
	
	/**
	 * Fills the shared MainActivity.cityInfo from the database when it is empty, then returns its
	 * first entry, or null if there is none or loading fails.
	 */
	private CityInfo getCityInfo(){
		try {
			if(MainActivity.cityInfo == null || MainActivity.cityInfo.size() == 0){
				MainActivity.cityInfo = new DBParser(UILApplication.application
				.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
			}
			return (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0)?MainActivity.cityInfo.get(0):null;
		} catch (Exception e) {
			Print.printMessage(e);
		}
		return null;
	}
	
}
