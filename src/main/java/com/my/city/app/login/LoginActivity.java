package com.my.city.app.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UserLoginAPIController;
import com.my.city.app.apicontroller.UserRegisterAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;

/**
 * Native ("Insite", login type 2) sign-in with user name and password, with a link to the
 * password reset screen and a registration form (names, phone, email, password) that signs the
 * new user in once the account is created. Opened at start (then it goes on to the main screen, or opens it as a
 * guest on skip) or from inside the app by MainActivity (then it returns its result and
 * broadcasts "WEB_LOGIN" plus the caller's action, as the web login does).
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by MainActivity: the screen returns to the caller instead of opening the main screen.
     */
    public static final String KEY_FROM_APP = "from_app";
    /**
     * Local broadcast action sent after a sign-in started from a screen that waits for it.
     */
    public static final String KEY_ACTION = "key_action";
    /**
     * Whether the caller may go on without signing in (skip button shown).
     */
    public static final String KEY_ANONYMOUS_ALLOWED = "is_anonymous_allowed";

    private EditText userNameField;
    private EditText passwordField;
    private UserLoginAPIController loginAPIController;
    private boolean fromApp;
    private View registerFields;
    private EditText firstNameField, lastNameField, phoneField;
    private TextView loginButton, registerLink;
    private boolean registering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Read before initToolbar and initUI, which use it for the back arrow and the skip button.
        fromApp = getIntent().getBooleanExtra(KEY_FROM_APP, false);
        initToolbar();
        initUI();
    }

    private void initToolbar() {
        // A missing view here only leaves the toolbar unstyled; the screen still opens.
        try {
            TextView title = findViewById(R.id.actionbar_tv_title);
            title.setText(AppPreference.getInstance(this).getCityName());
            title.setTextColor(Color.WHITE);
            findViewById(R.id.rv_toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            ImageView back = findViewById(R.id.actionbar_left_phone);
            // INVISIBLE rather than GONE, so the arrow keeps its space in the toolbar at start.
            back.setVisibility(fromApp ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(this);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI() {
        userNameField = findViewById(R.id.et_username);
        passwordField = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        registerFields = findViewById(R.id.ll_register);
        firstNameField = findViewById(R.id.et_first_name);
        lastNameField = findViewById(R.id.et_last_name);
        phoneField = findViewById(R.id.et_phone);
        // Formats the phone as it is typed; register checks it with chkPhoneNumber only when it is
        // not empty.
        phoneField.addTextChangedListener(new UsPhoneNumberFormatter(new WeakReference<EditText>(phoneField)));
        loginButton = findViewById(R.id.btn_login);
        registerLink = findViewById(R.id.tv_register);
        registerLink.setOnClickListener(this);

        // At start the user may always go on as a guest; from inside the app only when the
        // waiting screen allows it.
        View skip = findViewById(R.id.btn_skip);
        boolean canSkip = !fromApp || getIntent().getBooleanExtra(KEY_ANONYMOUS_ALLOWED, false);
        skip.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(this);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Go and a hardware Enter all submit the form that is showing. The event is
                // null for keyboard actions, and only ACTION_DOWN counts, so one Enter press
                // submits once.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submit();
                    // Consumed, so the keyboard does not handle the action as well.
                    return true;
                }
                return false;
            }
        });

        // The logo is optional: no city or a blank icon url keeps the layout's image, and a failed
        // load shows the blank drawable.
        try {
            CityInfo city = MainActivity.firstCity();
            String icon = city != null ? city.getAppIcon() : null;
            if (icon != null && icon.trim().length() > 0) {
                Glide.with(this).load(icon).placeholder(R.drawable.ic_blank).error(R.drawable.ic_blank)
                        .into((ImageView) findViewById(R.id.cityLogo));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Functions.hideKeyboard(this);
            int id = v.getId();
            if (id == R.id.btn_login) {
                submit();
            } else if (id == R.id.tv_register) {
                // The fields keep their text across the switch, so the email typed for
                // registration is what signIn reads afterwards.
                showRegistration(!registering);
            } else if (id == R.id.tv_forgot_password) {
                startActivity(new Intent(this, ForgotPasswordActivity.class));
            } else if (id == R.id.btn_skip) {
                if (fromApp) {
                    // No one signed in: the next issue report goes anonymously and the caller gets
                    // RESULT_CANCELED.
                    Constants.isReportIssueAnonymously = true;
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                } else {
                    // At start, skipping marks the app as used by a guest and opens the main
                    // screen without account linking.
                    AppPreference.getInstance(this).setAppUseAsGuest(true);
                    openMain(false);
                }
            } else if (id == R.id.actionbar_left_phone) {
                onBackPressed();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void submit() {
        if (registering) {
            register();
        } else {
            signIn();
        }
    }

    /**
     * Switches between the sign-in form and the registration form, which adds names and phone
     * to the same email and password fields.
     */
    private void showRegistration(boolean show) {
        registering = show;
        registerFields.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_forgot_password).setVisibility(show ? View.GONE : View.VISIBLE);
        // When registering, the user name field is the email field.
        userNameField.setHint(show ? getString(R.string.email_address_text) : getString(R.string.username));
        loginButton.setText(show ? R.string.create_account : R.string.title_web_login);
        registerLink.setText(show ? R.string.have_account_sign_in : R.string.create_account);
    }

    /**
     * Creates the account (inc_register_account), then signs the new user in with the same email
     * and password.
     */
    private void register() {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String email = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String error = null;
        // Checks run in form order and stop at the first problem, so only one toast shows. The
        // phone is optional and checked only when given; being online is checked last, so input
        // errors are reported even offline.
        if (firstName.length() == 0) {
            error = getString(R.string.please_enter_first_name);
        } else if (lastName.length() == 0) {
            error = getString(R.string.please_enter_last_name);
        } else if (phone.length() > 0 && !Functions.chkPhoneNumber(phone)) {
            error = getString(R.string.plz_enter_correct_phone);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = getString(R.string.invalid_email_address);
        } else if (password.length() == 0) {
            error = getString(R.string.login_enter_password);
        } else if (!Constants.isOnline(this)) {
            error = getString(R.string.no_internet);
        }
        if (error != null) {
            Functions.showToast(this, error);
            return;
        }
        // Creating the account does not sign in by itself; postSuccess does that with the fields
        // as they are.
        UserRegisterAPIController controller = UserRegisterAPIController.newInstance(this);
        controller.postData(firstName, lastName, phone, password, email);
        controller.startWebService(new AccountCallback() {
            @Override
            public void postSuccess(Object successful) {
                // Progress is dismissed before signIn, whose own request shows it again.
                dismissProgress();
                Functions.showToast(getApplicationContext(), getString(R.string.account_created));
                // Back to sign-in mode first, so a later submit or Enter runs signIn and not
                // register.
                showRegistration(false);
                signIn();
            }
        });
    }

    /** A sign-in or registration request: the progress shows while it runs, and a failure is told in a toast. */
    private abstract class AccountCallback implements WebControllerCallback {
        @Override
        public void pre() {
            showProgress();
        }

        @Override
        public void postFail(APIController controller, String message) {
            dismissProgress();
            // An empty server message falls back to the generic text.
            Functions.showToast(getApplicationContext(), TextUtils.isEmpty(message)
                    ? getString(R.string.something_wrong_try_again_later) : message);
        }

        @Override
        public void onNetworkError() {
            dismissProgress();
            Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
        }

        @Override
        public void onTokenExp() {
            // An expired token is reported like any other failure.
            dismissProgress();
            Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
        }
    }

    private void signIn() {
        String userName = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The field may hold a user name or an email; either is sent as the user name.
        if (TextUtils.isEmpty(userName)) {
            Functions.showToast(this, getString(R.string.please_enter_email_address));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Functions.showToast(this, getString(R.string.login_enter_password));
            return;
        }
        if (!Constants.isOnline(this)) {
            Functions.showToast(this, getString(R.string.no_internet));
            return;
        }
        // A tap while a sign-in is still running is ignored, so the credentials are not sent
        // twice.
        if (loginAPIController != null && loginAPIController.isWebServiceRunning()) {
            return;
        }
        loginAPIController = UserLoginAPIController.getUserLoginAPIController(this);
        // postData only builds the request with the credentials; startWebService sends it.
        loginAPIController.postData(userName, password);
        loginAPIController.startWebService(new AccountCallback() {
            @Override
            public void postSuccess(Object userInfo) {
                dismissProgress();
                onSignedIn();
            }
        });
    }

    /**
     * The user data and session are saved by the controller; here the user is marked as signed
     * in and the screen goes on.
     */
    private void onSignedIn() {
        AppPreference preference = AppPreference.getInstance(this);
        // Marks the user as signed in and no longer a guest; after a password sign-in the
        // biometric session starts as valid.
        preference.setUserLogin(true);
        preference.setAppUseAsGuest(false);
        preference.setIsBiometricSessionValid(true);
        // Read before it is cleared, so account linking is offered on the first sign-in only.
        boolean firstSignIn = preference.isFirstTimeSignIn();
        preference.setFirstTimeSignIn(false);
        // Later issue reports carry the user again.
        Constants.isReportIssueAnonymously = false;
        // Refreshes a main screen that already exists, so its user icon and menu show the
        // signed-in state.
        if (MainActivity.instance != null) {
            MainActivity.instance.addUserIcon();
            MainActivity.instance.setSliderAdapter();
        }

        if (fromApp) {
            // Screens waiting for the action named in KEY_ACTION learn of the sign-in by
            // broadcast, as after a web login.
            MainActivity.sendLoginBroadcast(this, getIntent().getStringExtra(KEY_ACTION));
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            // Linking is offered only on a first sign-in and only if the city has utility billing
            // or waste addresses.
            openMain(firstSignIn && hasAccountsToLink());
        }
    }

    private boolean hasAccountsToLink() {
        CityInfo city = MainActivity.firstCity();
        // Without city info there is nothing to link.
        return city != null && (city.isUtilityBillingEnabled() || city.isWasteAddressEnable());
    }

    /**
     * Opens the main screen as the new task root with the push extras of this launch; after a
     * first sign-in it asks for the account linking page.
     */
    private void openMain(boolean linkAccounts) {
        Intent intent = new Intent(this, MainActivity.class);
        // The push extras of this launch reach the main screen, so a notification that opened the
        // app still leads to its content.
        MainActivity.copyPushExtras(getIntent(), intent);
        intent.putExtra(LinkAccountFragment.LAUNCH_AFTER_FIRST_SIGN_IN, linkAccounts);
        // NEW_TASK with CLEAR_TASK leaves the main screen as the only activity, so back does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A caller that started this screen for a result sees RESULT_CANCELED when the user leaves
        // without signing in.
        if (fromApp) {
            setResult(RESULT_CANCELED, getIntent());
        }
        super.onBackPressed();
    }
}
