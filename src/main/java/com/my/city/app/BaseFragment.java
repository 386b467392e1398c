package com.my.city.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.geocoder.APIRequestConfig;
import com.my.city.app.geocoder.GeoServiceType;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

/**
 * Base of the app's content fragments: a loader dialog, toasts, runtime permission requests,
 * the address geocoder, and the confirmation, message and user-info dialogs several screens
 * share. onRefresh and onLoadMore are hooks for list screens and do nothing here.
 */
public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    /**
     * Shows the non-cancelable loader. Safe to call from any thread.
     */
    public void showProgressDialog() {
        // Captured before posting, because getActivity() returns null once the fragment is
        // detached.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again when the runnable runs, since the fragment may have been
                    // detached in between.
                    if (!isAdded() || activity.isFinishing()) {
                        return;
                    }
                    // This dialog belongs to the fragment and is separate from the activity's own
                    // loader.
                    progressDialog = BaseActivity.showLoader(activity, progressDialog);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
    }

    /**
     * Hides the loader if it is showing. Safe to call from any thread.
     */
    public void dismissProgressDialog() {
        FragmentActivity activity = getActivity();
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                BaseActivity.dismissLoader(progressDialog);
            }
        };
        if (activity != null) {
            activity.runOnUiThread(dismiss);
        } else {
            // With no activity there is no UI thread to post to, so the dismiss runs on the
            // caller's thread. A dialog shown earlier may still be up.
            dismiss.run();
        }
    }

    public void showToast(final String message) {
        final FragmentActivity activity = getActivity();
        // A null message or a detached fragment shows nothing.
        if (activity == null || message == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Functions.showToast(activity, message);
            }
        });
    }

    /**
     * Asks for fine and coarse location; the listener hears whether they were granted.
     */
    public void checkLocationPermission(PermissionListener listener) {
        askPermissions(listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Asks for what is needed to pick a picture from the device: image read access on Android 13
     * and later, storage read access before that, plus storage write access before Android 10.
     */
    public void checkStoragePermission(PermissionListener listener) {
        String[] permissions;
        // 33 is Android 13 and 29 is Android 10.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        } else if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        askPermissions(listener, permissions);
    }

    /**
     * Asks for the permissions the listener waits on; a refusal points the user to the settings.
     */
    private void askPermissions(PermissionListener listener, String... permissions) {
        // With no activity nothing is asked and the listener is never called.
        if (getActivity() == null) {
            return;
        }
        TedPermission.with(getActivity())
                .setPermissionListener(listener)
                .setDeniedMessage(getString(R.string.other_permission_reject))
                .setPermissions(permissions)
                .check();
    }

    public boolean isLocationPermissionEnable() {
        // Only fine location counts here, unlike BaseActivity.canGetLocation, which also accepts
        // coarse.
        return getActivity() != null
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The shared address geocoder, set up for the map service the city has chosen.
     */
    public MapRequest getMapRequest() {
        // The shared instance outlives this screen, so it is given the application context.
        Context context = getActivity() != null ? getActivity().getApplicationContext() : UILApplication.application;
        String service = AppPreference.getInstance(context).getMapThirdPartyServices();
        // GeoServiceType.valueOf throws when the stored name is null or not one of its constants.
        return MapRequest.getInstance(context, GeoServiceType.valueOf(service), new APIRequestConfig());
    }

    /**
     * Asks the question with CANCEL and OK buttons.
     */
    public void showConfirmationDialog(String message, OnConfirmationListener listener) {
        // The labels are upper-cased in the device's default locale.
        showConfirmationDialog(message, getString(android.R.string.ok).toUpperCase(),
                getString(R.string.btn_cancel).toUpperCase(), listener);
    }

    /**
     * Asks the question; the positive button confirms, the negative one cancels.
     */
    public void showConfirmationDialog(String message, String positiveText, String negativeText,
                                       final OnConfirmationListener listener) {
        // With no activity no dialog appears and neither callback runs.
        if (getActivity() == null) {
            return;
        }
        try {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed before the listener runs, so the listener can
                            // open another one.
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Shows the message with a single OK button; the listener (may be null) runs on OK.
     */
    public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        // With no activity nothing is shown and the listener never runs.
        if (getActivity() == null) {
            return;
        }
        try {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Asks for the user's first name, last name, email and phone, prefilled with what was saved
     * before. A valid form is saved as the user's details and reported through onSubmit. The
     * cancel button reports onAnonmyous and also closes the dialog when anonymousAllowed is
     * true; otherwise the dialog stays open. The cross closes it and reports onCross.
     */
    public void showLoginDialog(boolean anonymousAllowed, LoginDialogListener listener) {
        if (getActivity() != null) {
            showUserInfoDialog(getActivity(), anonymousAllowed, listener);
        }
    }

    /**
     * The dialog behind showLoginDialog, for any activity (MainActivity uses it for cities whose
     * login is this user-info popup).
     */
    static void showUserInfoDialog(final Activity activity, final boolean anonymousAllowed,
                                   final LoginDialogListener listener) {
        try {
            final Dialog dialog = new Dialog(activity);
            // Must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rai_login_dialog);
            if (dialog.getWindow() != null) {
                // A transparent window, so only the layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Back and outside taps do nothing, so only the cross, cancel and submit buttons close
            // or answer it.
            dialog.setCancelable(false);
            final EditText firstName = dialog.findViewById(R.id.edt_firstName);
            final EditText lastName = dialog.findViewById(R.id.edt_lastName);
            final EditText email = dialog.findViewById(R.id.edt_email);
            final EditText phone = dialog.findViewById(R.id.edt_phoneNumber);

            UserInfo saved = AppPreference.getInstance(activity).getUserData();
            if (saved != null) {
                firstName.setText(saved.getFirstName());
                lastName.setText(saved.getLastName());
                email.setText(saved.getEmail());
                phone.setText(saved.getPhoneNumber());
            }

            dialog.findViewById(R.id.tvCross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCross();
                    }
                }
            });
            dialog.findViewById(R.id.rai_login_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When anonymous use is not allowed the dialog stays open, but the listener is
                    // still told.
                    if (anonymousAllowed) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onAnonmyous();
                    }
                }
            });
            dialog.findViewById(R.id.rai_login_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String first = firstName.getText().toString().trim();
                    String last = lastName.getText().toString().trim();
                    String mail = email.getText().toString().trim();
                    String phoneNo = phone.getText().toString().trim();
                    String error = null;
                    // Checks run in form order and only the first failure is toasted. The dialog
                    // stays open until all pass.
                    if (TextUtils.isEmpty(first)) {
                        error = activity.getString(R.string.please_enter_first_name);
                    } else if (TextUtils.isEmpty(last)) {
                        error = activity.getString(R.string.please_enter_last_name);
                    } else if (TextUtils.isEmpty(mail) || !Functions.validateEmail(mail)) {
                        error = activity.getString(R.string.plz_enter_valid_email);
                    } else if (isPhoneRequired() && TextUtils.isEmpty(phoneNo)) {
                        error = activity.getString(R.string.please_enter_phone_number);
                    } else if (phoneNo.length() > 0 && !Functions.validatePhoneNumber(phoneNo)) {
                        error = activity.getString(R.string.plz_enter_correct_phone);
                    }
                    if (error != null) {
                        Functions.showToast(activity, error);
                        return;
                    }
                    // Saved before onSubmit, so the listener already sees the new details.
                    AppPreference.getInstance(activity).saveUserInfoForDefaultLoginType(first, last, mail, phoneNo);
                    // The main screen shows a user icon once details exist. It is refreshed only
                    // while MainActivity is alive.
                    if (MainActivity.instance != null) {
                        MainActivity.instance.addUserIcon();
                    }
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSubmit();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            // A failure while building the dialog is logged and no dialog appears.
            Print.printMessage(e);
        }
    }

    private static boolean isPhoneRequired() {
        // The rule comes from the first city. With no city the phone is optional.
        CityInfo city = MainActivity.firstCity();
        return city != null && city.isPhoneRequired();
    }

    /**
     * Sets the top bar of a sub screen: the title in the city's colours and a back arrow in place
     * of the phone button.
     */
    protected void showBackHeader(String title) {
        try {
            // Depends on MainActivity's static header views. If one is missing the error is logged
            // and the header is left partly changed.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(title);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Pull-to-refresh hook for list screens.
     */
    public void onRefresh() {
    }

    /**
     * Next-page hook for list screens.
     */
    public void onLoadMore() {
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not leaked.
        BaseActivity.dismissLoader(progressDialog);
        super.onDestroy();
    }

    /**
     * Answers of the user-info dialog.
     */
    public interface LoginDialogListener {
        void onSubmit();

        void onAnonmyous();

        void onCross();
    }

    /**
     * Answers of a confirmation dialog.
     */
    public interface OnConfirmationListener {
        void onConfirm();

        void onCancel();
    }
}
