/*
 * Screen where a user enters an email address to request a password reset. onCreate builds the
 * layout and toolbar. onStart loads city info from the local database on a background task, then
 * shows the city's icon in the logo view. The reset button, or the keyboard's done, search or
 * Enter action, validates the address. If no earlier request is still running, it starts a
 * ForgotPasswordAPIController request whose callbacks drive a progress indicator, a success dialog
 * that leaves the screen, or a toast with the failure reason.
 */
package com.my.city.app.login;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.ForgotPasswordAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

/**
 * Class to allow user to reset their password by using webservices
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so that a new request can be refused while the previous one's web service is still
     * running.
     */
    private ForgotPasswordAPIController forgotPasswordAPIController;
    private ImageView cityLogo;
    /**
     * Loaded once from the database and kept across onStart calls, so later starts skip the query.
     */
    private List<CityInfo> cityInfo;
    private EditText userNameEdtField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);
        initUI();
        initToolbar();
    }


    @Override
    protected void onStart() {
        super.onStart();
        fetchCityInfo();
    }

    private void fetchCityInfo() {
        try {
            AsyncTask<Void, Void, Void> getCityTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    try {
                        // The null check skips the database when the list is already held; on
                        // failure the exception is logged and the list may stay null.
                        if (cityInfo == null) {
                            cityInfo = new DBParser(UILApplication.application.getDbHelper()
                                    .getReadableDatabase()).getCityInfo(ForgotPasswordActivity.this);
                            new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboard_info(ForgotPasswordActivity.this);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void mVoid) {
                    super.onPostExecute(mVoid);
                    // onPostExecute runs on the main thread, so the Glide load into the view
                    // happens there.
                    updateAppIcon();
                }
            };
            getCityTask.execute();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void updateAppIcon() {
        try {
            // Only the first city entry is used. A null or empty list throws inside the try and is
            // only logged, leaving the logo as it was. A blank icon string also skips the load.
            if (cityInfo.get(0).getAppIcon() != null && cityInfo.get(0).getAppIcon().trim().length() > 0) {
                // Load Logo
                Glide.with(this).load(cityInfo.get(0).getAppIcon())
                        .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_blank).error(R.drawable.ic_blank).into(cityLogo);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Method to init Toolbar
     */
    private void initToolbar() {
        try {
            TextView tv_title = (TextView) findViewById(R.id.actionbar_tv_title);
            // The title text is the city name from stored preferences, shown in white on the
            // primary color.
            tv_title.setText(AppPreference.getInstance(this).getCityName());
            tv_title.setTextColor(Color.parseColor("#ffffff"));
            RelativeLayout rv_toolbar = (RelativeLayout) findViewById(R.id.rv_toolbar);
            rv_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Method to init UI
     */
    private void initUI() {
        try {
            cityLogo = (ImageView) findViewById(R.id.cityLogo);
            userNameEdtField = (EditText) findViewById(R.id.et_username);

            findViewById(R.id.btn_reset_password).setOnClickListener(this);
            findViewById(R.id.btn_cancel).setOnClickListener(this);

            userNameEdtField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // event is null for plain IME actions, so the Enter-key branch needs the null
                    // test; for a hardware Enter only the key-down event triggers, so key-up does
                    // not call the API a second time.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        callResetPasswordAPI();
                        // Returning true consumes the action, so the editor does not handle it
                        // further.
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Method to handle button clicks
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden for every click, before the click is routed.
            Functions.hideKeyboard(this);
            if (v.getId() == R.id.btn_cancel) {
                onBackPressed();
            } else if (v.getId() == R.id.btn_reset_password) {
                callResetPasswordAPI();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Method to call Webservice API to check valid email-id and send forgot password email if valid
     */
    private void callResetPasswordAPI() {
        try {
            Functions.hideKeyboard(this);
            String useEmail = userNameEdtField.getText().toString().trim();
            if (!TextUtils.isEmpty(useEmail) && Patterns.EMAIL_ADDRESS.matcher(useEmail).matches()) {

                // Check if any service is already running or not
                if (forgotPasswordAPIController != null && forgotPasswordAPIController.isWebServiceRunning()) {
                    return;
                }

                // A fresh controller is made for each request; the address is handed over with
                // postData before startWebService runs the request.
                forgotPasswordAPIController = ForgotPasswordAPIController.newInstance(this);
                forgotPasswordAPIController.postData(useEmail);

                forgotPasswordAPIController.startWebService(new WebControllerCallback() {
                    @Override
                    public void pre() {
                        // Invoked before service task gets started
                        showProgress();
                    }

                    @Override
                    public void postSuccess(Object objData) {
                        // Invoked after successful service task
                        try {
                            dismissProgress();
                            // Confirming the dialog closes the screen through onBackPressed.
                            showMessageDialog(getString(R.string.forgot_password_email_send_msg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController object, String message) {
                        // Invoked after failed service task due to some failure
                        dismissProgress();
                        // Shows the failure message supplied by the controller.
                        Functions.showToast(getApplicationContext(), message);
                    }

                    @Override
                    public void onNetworkError() {
                        // Invoked when there is no network
                        dismissProgress();
                        Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        // Invoked when user token has been expired
                        dismissProgress();
                        // A token expiry is shown to the user as a generic try-again error.
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
                    }
                });
            } else {
                Functions.showToast(this, getString(R.string.invalid_email_address));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

}
