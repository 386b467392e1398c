/*
 * Collects a one-to-five rating, a text note and optional photos, then posts them as feedback for
 * either a report or a business, depending on the "from" argument. Tapping a rating sets
 * mSelectedRatingIndex and repaints the five bars. Camera and gallery results become MediaObject
 * entries in mediaObjects, which are drawn as rows in mediaListView. Submitting checks the rating
 * and note, then goes through openLoginActivity. That method either submits at once, shows a login
 * dialog, or starts WebLoginActivity, whose "WEB_LOGIN_FEEDBACK" broadcast returns to the receiver
 * registered in onCreate. callSubmit zips the images in a background task, wraps the JSON request
 * and sends it through one of two API controllers, and parseAPIResponse removes the zip and closes
 * the progress dialog.
 */
package com.my.city.app.RAI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gun0912.tedpermission.PermissionListener;
import com.image.ImageUtils;
import com.image.MediaObject;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitBuzzFeedbackAPIController;
import com.my.city.app.apicontroller.SubmitRAIRatingAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.beans.Report;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ZIPCreatorTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click in the screen itself: submit, camera, gallery and the ten rating views all
 * route through onClick, which dispatches on the view id.
 */
public class FeedbackNoteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each rating has a pair of views: the icon (mRateN), which gets a tint, and its container
     * (mIVRateN), which gets a background. Both views in a pair carry the same integer tag, from 1
     * to 5.
     */
    private ImageView mRate1, mRate2, mRate3, mRate4, mRate5;
    private EditText mEdtNote;
    private View mIVRate1, mIVRate2, mIVRate3, mIVRate4, mIVRate5;
    /**
     * 0 means no rating is chosen, and onSubmit refuses to send in that state. Values 1 to 5 come
     * from the view tags. A buzz entry may preset it from the "position" argument.
     */
    private int mSelectedRatingIndex = 0;
    private BroadcastReceiver mLoginReceiver;
    private Report mReport;

    private LinearLayout mediaListView;
    /**
     * Holds the attached images in display order. The index of an entry is also the tag on its
     * delete button, so the list and the rows must be rebuilt together.
     */
    List<MediaObject> mediaObjects = new ArrayList<>();
    /**
     * Points only at the holder of the last row built by getContainerView. Each row keeps its own
     * views through its own listener.
     */
    private RaiAddNotes_Fr.ViewHolder holder;
    private Business mBusiness;
    /**
     * Values accepted in the FROM argument. They are compared ignoring case, and any other value
     * leaves both mReport and mBusiness null.
     */
    public static final String FROM_REPORT = "from_report";
    public static final String FROM_BUZZ = "from_buzz";
    public static final String FROM = "from";
    private String mFrom = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing FROM key falls back to "", which matches
        // neither branch below.
        mFrom = getArguments().getString(FROM, "");
        if(mFrom.equalsIgnoreCase(FROM_REPORT)){
            // For reports, "data" must hold a Report. The cast throws if it holds another type.
            mReport = (Report) getArguments().getSerializable("data");
        }else if(mFrom.equalsIgnoreCase(FROM_BUZZ)){
            mBusiness = (Business) getArguments().getSerializable("data");
            // A buzz entry can open with a rating already chosen. For example, position 4
            // highlights the fourth bar as soon as initUI runs updateRatingBars.
            mSelectedRatingIndex = getArguments().getInt("position",0);
        }

        // Registered here and unregistered in onDestroy, so the receiver stays alive while
        // WebLoginActivity is in front and can still pick up its result.
        setupBroadcast();
        if (savedInstanceState != null)
            mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate: the same key must be used in both places.
        outState.putParcelable("captured_image_uri", mCapturedImageURI);
    }

    private void setupBroadcast() {
        try {
            // Fires when WebLoginActivity broadcasts the action that openLoginActivity passed to
            // it as "key_action". It clears the anonymous flag before submitting, so the request
            // is built as a named user's request.
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        Print.printMessage("Call Broadcast RaiAddNote");
                        Constants.isReportIssueAnonymously = false;
                        callSubmit();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // This action string must match the "key_action" extra in openLoginActivity, or the
            // return from login will never reach callSubmit.
            filter.addAction("WEB_LOGIN_FEEDBACK");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, filter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.lyt_feedback, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View root) {
        root.findViewById(R.id.rai_submitBt).setOnClickListener(this);
        root.findViewById(R.id.iv_takePic).setOnClickListener(this);
        root.findViewById(R.id.iv_uploadPic).setOnClickListener(this);
        mEdtNote = root.findViewById(R.id.edt_addNotes);
        mediaListView = root.findViewById(R.id.mediaListView);

        mRate1 = root.findViewById(R.id.iv_rate1);
        mIVRate1 = root.findViewById(R.id.ivRate1);
        // The tags feed checkRatingClickAndHandle, which reads them as the rating value. Each icon
        // and its container share a tag, so tapping either one picks the same rating.
        mRate1.setTag(1);
        mIVRate1.setTag(1);
        mIVRate1.setOnClickListener(this);
        mRate1.setOnClickListener(this);

        mRate2 = root.findViewById(R.id.iv_rate2);
        mIVRate2 = root.findViewById(R.id.ivRate2);
        mRate2.setTag(2);
        mIVRate2.setTag(2);
        mIVRate2.setOnClickListener(this);
        mRate2.setOnClickListener(this);

        mRate3 = root.findViewById(R.id.iv_rate3);
        mIVRate3 = root.findViewById(R.id.ivRate3);
        mRate3.setTag(3);
        mIVRate3.setTag(3);
        mIVRate3.setOnClickListener(this);
        mRate3.setOnClickListener(this);

        mRate4 = root.findViewById(R.id.iv_rate4);
        mIVRate4 = root.findViewById(R.id.ivRate4);
        mRate4.setOnClickListener(this);
        mIVRate4.setOnClickListener(this);
        mRate4.setTag(4);
        mIVRate4.setTag(4);

        mRate5 = root.findViewById(R.id.iv_rate5);
        mIVRate5 = root.findViewById(R.id.ivRate5);
        mRate5.setOnClickListener(this);
        mIVRate5.setOnClickListener(this);
        mRate5.setTag(5);
        mIVRate5.setTag(5);
        // Draws the starting state: nothing selected, or the preset position for buzz entries.
        updateRatingBars();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.rai_submitBt) {
                onSubmit();
            }else if (v.getId() == R.id.iv_takePic) {
                onTakePic();
            }else if (v.getId() == R.id.iv_uploadPic) {
                onUploadPic();
            } else {
                // Any id other than the three buttons falls through here. Ids outside the ten
                // rating views are ignored there.
                checkRatingClickAndHandle(v);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void checkRatingClickAndHandle(View v) {
        try {
            if (v.getId() == R.id.iv_rate1
                    || v.getId() == R.id.iv_rate2
                    || v.getId() == R.id.iv_rate3
                    || v.getId() == R.id.iv_rate4
                    || v.getId() == R.id.iv_rate5
                    || v.getId() == R.id.ivRate1
                    || v.getId() == R.id.ivRate2
                    || v.getId() == R.id.ivRate3
                    || v.getId() == R.id.ivRate4
                    || v.getId() == R.id.ivRate5) {
                // Unboxes the Integer tag set in initUI. A view with no tag would throw, which the
                // catch below logs.
                mSelectedRatingIndex = (int) v.getTag();
                updateRatingBars();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Repaints from scratch each time. All five containers go back to white and all five icons to
     * rating_color, then only the selected pair is restyled. For index 3, only mIVRate3 gets the
     * rating_bg_selected background and only mRate3 gets the other tint. The outer positions 1 and
     * 5 use rounded drawables for their end caps instead of a flat color. Index 0 leaves
     * everything in the reset state.
     */
    private void updateRatingBars() {
        try {
            mIVRate5.setBackgroundColor(Color.WHITE);
            mIVRate4.setBackgroundColor(Color.WHITE);
            mIVRate3.setBackgroundColor(Color.WHITE);
            mIVRate2.setBackgroundColor(Color.WHITE);
            mIVRate1.setBackgroundColor(Color.WHITE);

            mRate1.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate2.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate3.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate4.setColorFilter(getResources().getColor(R.color.rating_color));
            mRate5.setColorFilter(getResources().getColor(R.color.rating_color));
            if (mSelectedRatingIndex > 0) {
                if (mSelectedRatingIndex == 1) {
                    mRate1.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate1.setBackground(getResources().getDrawable(R.drawable.rounded_rating_left));
                } else if (mSelectedRatingIndex == 2) {
                    mRate2.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate2.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 3) {
                    mRate3.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate3.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 4) {
                    mRate4.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate4.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
                } else if (mSelectedRatingIndex == 5) {
                    mRate5.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
                    mIVRate5.setBackground(getResources().getDrawable(R.drawable.rounded_rating_right));
                }
            }

        } catch (Exception e) {
        }
    }

    private void onUploadPic() {
        // Opens the gallery only after storage permission is granted. On denial nothing happens
        // and no message is shown.
        checkStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                getSingleImage(false);
            }
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {             }
        });
    }

    private void onTakePic() {
        // Storage permission is requested before the camera because takePhoto inserts a MediaStore
        // entry for the camera to write into.
        checkStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                takePhoto();
            }
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {             }
        });

    }

    private Uri mCapturedImageURI;

    /**
     * Creates an empty MediaStore image row first and passes its URI as EXTRA_OUTPUT. The camera
     * then writes the full image there, and onActivityResult resolves it back to a file path.
     */
    public void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "sdfsdfs.png");
        mCapturedImageURI = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

        // Marks the application as having opened an outside camera or gallery app before leaving
        // the screen. The application object may be null, and then this is skipped.
        if (UILApplication.application != null)
            UILApplication.application.setIsOpenCameraGalleryApp(true);

        // The request code is the TAKE_PHOTO enum ordinal. onActivityResult compares against the
        // same ordinals, so the enum order keeps the codes apart.
        startActivityForResult(intent,
                Functions.MediaCallingType.TAKE_PHOTO.ordinal());

    }

    /**
     * With isMultiple false, the picker returns a single URI in data.getData(). The SINGLE_IMAGE
     * request code is used in both cases.
     */
    public void getSingleImage(boolean isMultiple) {
        Intent intent = new Intent();

        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (isMultiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);


        if (UILApplication.application != null)
            UILApplication.application.setIsOpenCameraGalleryApp(true);


        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                Functions.MediaCallingType.SINGLE_IMAGE.ordinal());
    }


    /**
     * Validates in order: rating first, then a note that is not blank after trimming. Only when
     * both pass does the login and submit flow start. A note of only spaces counts as empty.
     */
    private void onSubmit() {
        try {
            if (mSelectedRatingIndex <= 0) {
                showToast("Please select rating.");
            } else if (mEdtNote.getText().toString().trim().length() == 0) {
                showToast("Please enter your feedback.");
            } else {
                submitFeedback();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void submitFeedback() {
        checkUserLogin();
    }


    /**
     * Rebuilds every row from mediaObjects. This re-numbers the delete tags after a removal, so
     * each tag again matches its list index.
     */
    private void populateGridView() {
        mediaListView.removeAllViews();
        if (mediaObjects.size() > 0) {
            for (int i = 0; i < mediaObjects.size(); i++) {
                mediaListView.addView(getContainerView(i));
            }
        }

    }

    /**
     * Builds one row for the attachment at the given index, showing its bitmap and name. The
     * delete button's tag records that index for the listener below.
     */
    public View getContainerView(int index) {
        View imageView = LayoutInflater.from(getContext()).inflate(
                R.layout.media_image_item, null);
        holder = new RaiAddNotes_Fr.ViewHolder();

        holder.imageView = imageView.findViewById(R.id.img_media_image);
        holder.imgName = imageView.findViewById(R.id.tv_itemName);
        holder.deleteBt = imageView.findViewById(R.id.tv_itemDelete);

        MediaObject o = mediaObjects.get(index);
        holder.imageView.setImageBitmap(o.getImageSelf());
        holder.imgName.setText(o.getMediaName());

        holder.deleteBt.setTag(index);
        holder.deleteBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    // Reads back the index stored on the button. For three images with the middle
                    // one deleted, tag 1 is removed, and populateGridView redraws the remaining
                    // two with tags 0 and 1.
                    int tag = Integer.parseInt(v.getTag().toString());
                    mediaObjects.remove(tag);
                    populateGridView();
                } catch (Exception e) {
                    Print.logMint("RaiAddNote", "RaiAddNote Image Delete", e);
                }
            }
        });

        return imageView;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guards against a null list before any result is added, so the add calls below always
        // have a list.
        if (mediaObjects == null) mediaObjects = new ArrayList<>();

        // Cancelled or failed picks are ignored. No attachment is added, and the MediaStore row
        // created by takePhoto is left as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Functions.MediaCallingType.SINGLE_IMAGE
                    .ordinal()) {

                Uri selectedImage = data.getData();
                String picturePath = selectedImage.getPath();
                // The raw URI path set just above is replaced by ImageUtils' resolved path. That
                // resolved path is what MediaObject receives.
                picturePath = ImageUtils.getImagePath(getActivity(), selectedImage);

                // Each attachment is built with the same 800 and 800 arguments, whichever way it
                // arrived.
                MediaObject object = new MediaObject(picturePath, null, 0, null,
                        800, 800);
                mediaObjects.add(object);
                populateGridView();

            } else if (requestCode == Functions.MediaCallingType.MULTIPLE_IMAGE
                    .ordinal()) {

                // If the user selects more than one images
                if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())
                        && data.hasExtra(Intent.EXTRA_STREAM)) {
                    // Get all images uri's
                    ArrayList<Parcelable> list = data
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                    // Every URI in the EXTRA_STREAM list becomes its own attachment. The grid is
                    // redrawn once after the loop, not once per image.
                    for (Parcelable p : list) {
                        Uri fileUri = (Uri) p;
                        MediaObject object = new MediaObject(
                                ImageUtils.getImagePath(getActivity(),
                                        fileUri), null, 0, null, 800, 800);
                        mediaObjects.add(object);
                    }
                    populateGridView();
                }

            } else if (requestCode == Functions.MediaCallingType.TAKE_PHOTO
                    .ordinal()) {

                // Relies on mCapturedImageURI set in takePhoto or restored in onCreate. If it is
                // null here, toString throws and no photo is added.
                MediaObject object = new MediaObject(ImageUtils.getRealPathFromURI(getActivity(), mCapturedImageURI.toString()), null, 0, null,
                        800, 800);
                mediaObjects.add(object);
                populateGridView();

            }
        }
        // Called after handling, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Looks up the DATA column for the URI and returns its value from the first row. Any failure,
     * such as a null cursor or a missing column, falls back to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(contentUri,
                    proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * Any exception from the login flow is logged, and the submit is dropped.
     */
    private void checkUserLogin() {
        try {
            openLoginActivity();
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Decides how submission starts. When IS_LOGIN_NEEDED is false, the login dialog is shown, and
     * only its submit button leads to callSubmit. When login is needed and a web session and user
     * login both exist, it submits at once. Otherwise it starts WebLoginActivity unless that
     * activity is already flagged as started, in which case it submits directly.
     */
    private void openLoginActivity() {
        if (Constants.IS_LOGIN_NEEDED) {
            if (!AppPreference.getInstance(getActivity()).isHasWebLoginSession() || !AppPreference.getInstance(getActivity()).isUserLogin()) {
                if (!WebLoginActivity.isStarted) {
                    Intent openLogin = new Intent(getActivity(), WebLoginActivity.class);
                    openLogin.putExtra("is_profile_page", false);
                    openLogin.putExtra("show_header", true);
                    openLogin.putExtra("key_menu_id", "-1");
                    openLogin.putExtra("is_dashboard_menu", false);
                    openLogin.putExtra("use_as_dialog", true);

                    // The login screen is told which action to broadcast when it finishes, and the
                    // receiver from setupBroadcast listens for that action.
                    openLogin.putExtra("key_action", "WEB_LOGIN_FEEDBACK");
                    // Set before startActivity so a second tap cannot launch another login screen
                    // while the first is still open.
                    WebLoginActivity.isStarted = true;
                    startActivity(openLogin);
                } else {
                    callSubmit();
                }
            } else {
                // Already logged in, submit directly
                callSubmit();
            }
        } else {
            showLoginDialog(false, new BaseFragment.LoginDialogListener() {
                @Override
                public void onSubmit() {
                    callSubmit();
                }

                @Override
                public void onAnonmyous() {
                    // Choosing anonymous only shows a message, so feedback from this dialog always
                    // needs user details.
                    showToast("user info required.");
                }

                @Override
                public void onCross() {
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroad();
    }

    /**
     * Any failure while unregistering, such as a receiver that was never registered, is ignored.
     */
    private void unregisterBroad() {
        try {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * Shared between callSubmit and the controller calls. zipFile is also read by parseAPIResponse
     * to delete the archive once a response arrives.
     */
    private JSONObject newJsonObject;
    private File zipFile;

    /**
     * Builds the request JSON, then runs ZIPCreatorTask over mediaObjects. In onPostExecute it
     * wraps the result and sends it to the buzz or the report endpoint. JSON errors during
     * building are swallowed, so a partly filled object can still be sent.
     */
    private void callSubmit() {
        JSONObject api_input = new JSONObject();
        try {
            api_input.put("city_id", Utils.city_UDID);
            api_input.put("device_id", Constants.android_DeviceId);
            api_input.put("deviceuid", Constants.android_DeviceId);
            // Both branches add the same user fields when saved user data exists. Without it, no
            // name, email or phone fields are sent.
            if (Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getActivity()).isHasWebLoginSession() &&AppPreference.getInstance(getActivity()).isUserLogin()) {
                UserInfo userInfo = AppPreference.getInstance(getActivity()).getUserData();
                if (userInfo != null) {
                    api_input.put("first_name", userInfo.getFirstName());
                    api_input.put("last_name", userInfo.getLastName());
                    api_input.put("email_address", userInfo.getEmail());
                    api_input.put("phone_number", userInfo.getPhoneNumber());
                }
            } else {
                UserInfo userInfo = AppPreference.getInstance(getActivity()).getUserData();
                if (userInfo != null) {
                    api_input.put("first_name", userInfo.getFirstName());
                    api_input.put("last_name", userInfo.getLastName());
                    api_input.put("email_address", userInfo.getEmail());
                    api_input.put("phone_number", userInfo.getPhoneNumber());
                }
            }


            // Sent as a string, so rating 4 becomes "4".
            api_input.put("rating", mSelectedRatingIndex + "");
            // A business id takes priority. A report id is sent only when no business is set, and
            // when neither is set no id is sent.
            if (mBusiness != null)
                api_input.put("business_id", mBusiness.getBusiness_item_id());
            else if (mReport != null)
                api_input.put("report_id", mReport.getCityReportId());

            api_input.put("notes", mEdtNote.getText().toString().trim());
            api_input.put("api_version", "6.0");

            // The session key comes from the web login session when login is needed and active.
            // Otherwise the stored app session is used if the user is logged in, and with neither,
            // no session key is sent.
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getActivity()).isUserLogin()) {
                api_input.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                api_input.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
            }
        } catch (Exception e) {
        }

        new Functions();
        // Always the same name in the cache directory, so each submit reuses this path.
        // parseAPIResponse deletes it once a response arrives.
        zipFile = new File(getActivity().getCacheDir(), "feedbackImages.zip");

        ZIPCreatorTask zipCreatorTask = new ZIPCreatorTask(getActivity(), api_input, mediaObjects, zipFile.getAbsolutePath(), false, false) {
            @Override
            protected void onPostExecute(String output) {
                // A null output means the task produced nothing. The request still goes out, with
                // an empty zip_files value and the JSON text used as output, so images are
                // optional.
                if (output == null) {
                    if (api_input != null) {
                        System.out
                                .println("Getting entity without zip so creating new entity with blank zip parameter");
                        try {
                            api_input.put("zip_files", "");
                        } catch (JSONException e1) {
                        }
                        try {
                            output = new String(api_input.toString());
                        } catch (Exception e) {
                        }
                    }
                }
                if (output != null) {
                    newJsonObject = new JSONObject();
                    try {
                        // Moves zip_files out of the rating data into its own "images.zip" key.
                        // opt returns null if the key is absent. What is left of api_input is
                        // nested under "rating_details".
                        newJsonObject.put("images.zip",
                                api_input.opt("zip_files"));
                        api_input.remove("zip_files");
                        newJsonObject.put("api_version", "6.0");
                        newJsonObject.put("rating_details", api_input);
                    } catch (JSONException e) {
                    }
                    // The route follows the FROM argument. Every value other than FROM_BUZZ,
                    // including an empty one, goes to the report rating endpoint.
                    if (mFrom.equalsIgnoreCase(FROM_BUZZ)) {
                        callSubmitBuzzFeedbackAPIController(newJsonObject);
                    } else {
                        callSubmitRAIReportRating(newJsonObject);
                    }
                }
                super.onPostExecute(output);
            }
        };

        // The progress dialog is shown only when online. It is closed by one of the controller
        // callbacks or by parseAPIResponse. When offline, nothing is zipped or sent.
        if (Constants.isOnline(getActivity())) {
            MainActivity.showProgressDialog();
            zipCreatorTask.execute();
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Sends the rating details as a text part together with the zip file from callSubmit. The file
     * is attached even when no images were added.
     */
    private void callSubmitRAIReportRating(JSONObject newJsonObject) {
        SubmitRAIRatingAPIController controller = SubmitRAIRatingAPIController.getController(getActivity());
        try {
            controller.addPart("rating_details", newJsonObject.getJSONObject("rating_details").toString());
            controller.postZipFile(zipFile, null);
            controller.setWebControllerCallback(getAPIControllerCallback());
            controller.postData().startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Same steps as the report call, but uses the buzz feedback controller. Keep both methods in
     * step when the request format changes.
     */
    private void callSubmitBuzzFeedbackAPIController(JSONObject newJsonObject) {
        SubmitBuzzFeedbackAPIController controller = SubmitBuzzFeedbackAPIController.getController(getActivity());
        try {
            controller.addPart("rating_details", newJsonObject.getJSONObject("rating_details").toString());
            controller.postZipFile(zipFile, null);
            controller.setWebControllerCallback(getAPIControllerCallback());
            controller.postData().startWebService();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Every outcome closes the progress dialog opened in callSubmit. Only postSuccess also reads
     * the response.
     */
    private WebControllerCallback getAPIControllerCallback(){
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String output) {
                parseAPIResponse(output);
                MainActivity.dismissProgressDialog();
            }

            @Override
            public void postFail(APIController controller, String output) {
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
     * Reads response_status.response_code, which defaults to 0 when missing. Code 0 shows any
     * message and deletes the zip, keeping the user on the screen. Code 1 deletes the zip, shows
     * the message and goes back. Any other code leaves the zip file on disk.
     */
    private void parseAPIResponse(String output) {
        try {
            Print.printMessage("API_OUTPUT", output);
            JSONObject object = new JSONObject(output);
            JSONObject response = object.getJSONObject("response_status");
            int code = response.optInt("response_code", 0);
            String message = response.optString("response_message", "");
            if (code == 0) {
                if (!message.equalsIgnoreCase(""))
                    showToast(message);
                if (zipFile != null && zipFile.exists())
                    zipFile.delete();
            } else if (code == 1) {
                if (zipFile != null && zipFile.exists())
                    zipFile.delete();
                showToast(message);
                // Leaves the feedback screen after a code 1 response.
                getActivity().onBackPressed();
                if (message.equalsIgnoreCase("")) {
                }
            }
        } catch (Exception e) {
            // A response that cannot be parsed still deletes the zip.
            if (zipFile != null && zipFile.exists())
                zipFile.delete();
        }
        // Runs on every path. postSuccess calls dismiss again after this, so dismissing twice must
        // be harmless.
        MainActivity.dismissProgressDialog();
    }

}
