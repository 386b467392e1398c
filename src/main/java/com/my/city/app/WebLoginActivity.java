package com.my.city.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.CreateSessionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class WebLoginActivity extends BaseActivity implements View.OnClickListener {


    private WebView mWebView;
    private ProgressDialog mDialog;
    private ImageView backBt;
    private FrameLayout menuOpener;
    /**
     * mIsProfilePage picks the profile title and URL and stops a save from setting login flags or
     * broadcasting; mIsProfilePageDeleteAc switches to the account URL and keeps session cookies.
     */
    private boolean mIsProfilePage, mIsProfilePageDeleteAc;
    private boolean mShowHeader;
    private CustomTextView actionbar_tv_title;
    /**
     * onBackPressed only sets a result and finishes while this is true.
     */
    private boolean isUserBack = true;
    private boolean isLoginSuccess = false;
    private RelativeLayout topbar_rl_bg;
    private View mStayAnonmyos;
    private View mRAIContinue;
    private String mLoginURL, mLogoutUrl;
    private Toast toast = null;
    private String mainURL;
    private List<CityInfo> cityInfos;
    /**
     * Filled from the first city-info record by identityFontBackTopBarColor; they stay empty
     * strings when no record exists.
     */
    private String HEADER_COLOR = "", FONT_COLOR = "";
    public static final String KEY_IS_SHOW_HEADER = "show_header";
    public static final String KEY_IS_DASHBOARD_MENU = "is_dashboard_menu";
    public static final String KEY_MENU_ID = "key_menu_id";
    public static final String IS_PROFILE_PAGE = "is_profile_page";
    public static final String IS_PROFILE_PAGE_DELETE_AC = "is_profile_page_delete_ac";
    public static final String KEY_OPEN_PAGE_ID = "key_open_page_id";
    public static final String KEY_USE_AS_DIALOG = "use_as_dialog";
    /**
     * Reset to false whenever onBackPressed finishes this screen.
     */
    public static boolean isStarted = false;

    public static final String KEY_ACTION = "key_action";
    private boolean mUseAsDialog = false;
    /**
     * Broadcast action sent after a login is saved: "WEB_LOGIN", unless the screen is opened as a
     * dialog, in which case the KEY_ACTION extra supplies it.
     */
    private String ACTION = "WEB_LOGIN";
    /**
     * Set when the logout page is loaded first; onPageFinished clears it and then loads mainURL.
     */
    private boolean isMainURLCallPending = false;

    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_web_login);
        mShowHeader = getIntent().getBooleanExtra(KEY_IS_SHOW_HEADER, true);
        mIsProfilePage = getIntent().getBooleanExtra(IS_PROFILE_PAGE, false);
        mIsProfilePageDeleteAc = getIntent().getBooleanExtra(IS_PROFILE_PAGE_DELETE_AC, false);
        mUseAsDialog = getIntent().getBooleanExtra(KEY_USE_AS_DIALOG, false);
        ACTION = "WEB_LOGIN";
        if (mUseAsDialog) {
            ACTION = getIntent().getStringExtra(KEY_ACTION);
        }
        // Must run before initUI, because initUI reads cityInfos to choose the URLs.
        identityFontBackTopBarColor();
        initHeader();
        try {
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void identityFontBackTopBarColor() {
        try {
            DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            cityInfos = dbParser.getCityInfo(this);
            // Only the first record is used; with a null or empty list, the colours stay empty and
            // initUI later leaves mainURL null.
            if (cityInfos != null && !cityInfos.isEmpty()) {
                FONT_COLOR = cityInfos.get(0).getFont_color();
                HEADER_COLOR = cityInfos.get(0).getCi_header_color();
            }

        } catch (Exception e) {
            Print.logMint("", "", e);
        }

    }

    private void initHeader() {
        try {
            actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            if (mIsProfilePage) {
                actionbar_tv_title.setText(getString(R.string.profile));
            } else {
                actionbar_tv_title.setText(getString(R.string.title_web_login));
            }
            // The header takes its colours from Constants, not from FONT_COLOR or HEADER_COLOR.
            actionbar_tv_title.setTextColor(Constants.font_color);
            topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

            backBt = (ImageView) findViewById(R.id.actionbar_left_phone);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);

            menuOpener = (FrameLayout) findViewById(R.id.linear);
            // INVISIBLE rather than GONE, so the menu area still keeps its space in the top bar.
            menuOpener.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI() {

        // Both buttons end up GONE in every branch below but stay wired to onClick.
        mStayAnonmyos = findViewById(R.id.rai_stay_anonymous);
        mRAIContinue = findViewById(R.id.rai_continue);
        mStayAnonmyos.setOnClickListener(this);
        mRAIContinue.setOnClickListener(this);
        mStayAnonmyos.setVisibility(View.GONE);
        mRAIContinue.setVisibility(View.VISIBLE);
        if (AppPreference.getInstance(this).isUserInfoRequired()) {
            mStayAnonmyos.setVisibility(View.GONE);
        } else {
            mStayAnonmyos.setVisibility(View.GONE);
        }
        if (mIsProfilePage) {
            mRAIContinue.setVisibility(View.GONE);
        } else {
            mRAIContinue.setVisibility(View.GONE);
        }

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString(Utils.USER_AGENT);
        // URL choice: the web login URL by default; the profile URL when mIsProfilePage is set;
        // the account URL when both profile flags are set.
        if (cityInfos != null && cityInfos.size() > 0) {
            mainURL = cityInfos.get(0).getWebloginURL();
            mLogoutUrl = cityInfos.get(0).getLogoutUrl();
            if (mIsProfilePage) {
                mainURL = cityInfos.get(0).getWebProfilePageURL();
                if (mIsProfilePageDeleteAc) {
                    mainURL = cityInfos.get(0).getTidc_profile_account_url();
                }
            }
        }
        // The client is installed before the first loadUrl so that onPageFinished sees the logout
        // page finish.
        setWebViewClient();
        // Session cookies are cleared for every page except the account-deletion page.
        if(!mIsProfilePageDeleteAc){
            clearCache();
        }
        // A logged-in user is signed out first; the main URL is loaded once the logout page finishes.
        if (!mIsProfilePage && mLogoutUrl != null && mLogoutUrl.length() > 0 && AppPreference.getInstance(this).isUserLogin()) {
            isMainURLCallPending = true;
            mWebView.loadUrl(mLogoutUrl);
        } else {
            mWebView.loadUrl(mainURL);
        }
    }

    /**
     * Removes only session cookies; persistent cookies remain, and the callback ignores whether
     * any were removed.
     */
    private void clearCache() {
        try {
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setWebViewClient() {

        // This loading dialog is separate from mDialog; it stays up until a page finishes with no
        // main-URL load pending.
        ProgressDialog pd = ProgressDialog.show(this, "", "Loading...", true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // While the logout page is loading first, the dialog stays up until mainURL
                    // finishes too.
                    if (!isMainURLCallPending) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    if (isMainURLCallPending) {
                        isMainURLCallPending = false;
                        mWebView.loadUrl(mainURL);
                    }

                    // Writes cookies set by the finished page to persistent storage.
                    CookieManager.getInstance().flush();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                try {
                    super.onReceivedError(view, request, error);
                    // Every reported load error, subresources included, shows the check-internet
                    // toast.
                    onWebReceivedError(view, request, error);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
                // The login response URL carries tokens, so it is not logged.
                if (url == null || !url.startsWith("app://success?response=")) {
                    Print.printMessage(url);
                }

                // URLs that webShouldOverrideUrlLoading does not handle make it throw, so the
                // default handling decides them.
                try {
                    return webShouldOverrideUrlLoading(mWebView, url);
                } catch (Exception ext) {
                    return super.shouldOverrideUrlLoading(mWebView, url);
                }
            }
        });
    }

    private boolean webShouldOverrideUrlLoading(WebView mWebView, String url) throws Exception{
        // Example: a response part that decodes to {"status":"1","userinfo":{...}} is saved by
        // saveLoginUserInfo, while {"store_type":"1",...} goes through callCreateSessionAPI first.
        if (url.startsWith("app://success?response=")) {
            String info = "";
            try {
                info = url.replace("app://success?response=", "");
                JSONObject jsonObject = new JSONObject(URLDecoder.decode(info, "UTF-8"));
                // A response from the profile page just reloads mainURL and keeps the user in the
                // WebView.
                if (jsonObject.has("from") && jsonObject.getString("from").equalsIgnoreCase("profile_page")) {
                    mWebView.loadUrl(mainURL);
                    return true;
                }
                String store_type = null;
                if (jsonObject.has("store_type")) {
                    store_type = jsonObject.optString("store_type", null);
                }

                // && binds tighter than ||, so this reads as (status "1" and userinfo present) or
                // store_type "1"; the inner check sends store_type "1" to the session path even
                // when a status is present.
                if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("1")
                        && jsonObject.has("userinfo") || (store_type != null && store_type.equalsIgnoreCase("1"))) {
                    if (store_type != null && store_type.equalsIgnoreCase("1")) {
                        callCreateSessionAPI(jsonObject);
                        Analytics.logEvent(WebLoginActivity.this, "TIDC_LOGIN", null);
                    } else {
                        saveLoginUserInfo(jsonObject);
                        Analytics.logEvent(WebLoginActivity.this, "WEB_LOGIN", null);

                    }
                }
            } catch (Exception e) {
                Print.log(e);
            }
            return true;

        } else if (url.startsWith("app://success?singout")) {
            // finish does not stop this method, so the login flag is cleared and the broadcast is
            // sent after the result is set.
            onBackPressed();
            Intent intent = new Intent();
            intent.setAction("WEB_LOG_OUT");
            AppPreference.getInstance(WebLoginActivity.this).setUserLogin(false);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            return true;
        } else if (url.contains("/profile/signout")) {
            onBackPressed();
            // With no main screen instance, the screen only closes and no logout runs.
            if (MainActivity.instance != null) {
                MainActivity.instance.onSideMenuLogoutCall();
            }
            return true;
        } else {
            // Signals the caller to fall back to the default WebViewClient handling.
            throw new Exception("Call Super");
        }
    }

    private void onWebReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Each reported error is logged and shown to the user as a toast.
        if (error != null) {
            try {
                Print.printMessage("" + error.toString());
                Functions.showToast(WebLoginActivity.this, getString(R.string.plz_chk_internet));
            } catch (Exception ex) {
                Print.log(ex);
            }
        }
    }

    /**
     * Collects the four user fields, defaulting each to an empty string, sets them on a new
     * UserInfo backed by a new empty JSONObject, and stores userInfo.getData().
     */
    private void saveUserInfo(JSONObject jsonObject) {
        String first_name = "";
        String last_name = "";
        String email = "";
        String phone = "";

        // optJSONObject returns null when "userinfo" is absent, so the fields then stay empty
        // strings.
        JSONObject userinfoObj = jsonObject.optJSONObject("userinfo");
        if (userinfoObj != null) {
            first_name = userinfoObj.optString("first_name", "");
            last_name = userinfoObj.optString("last_name", "");
            email = userinfoObj.optString("email", "");
            phone = userinfoObj.optString("phone", "");
        }

        JSONObject userdata = new JSONObject();
        UserInfo userInfo = new UserInfo();
        userInfo.setData(userdata);
        userInfo.setEmail(email);
        userInfo.setFirstName(first_name);
        userInfo.setLastName(last_name);
        userInfo.setPhoneNumber(phone);
        AppPreference.getInstance(this).saveUserData(userInfo.getData());

        // The user icon is refreshed only while a main screen instance exists.
        if (MainActivity.instance != null) {
            MainActivity.instance.addUserIcon();
        }
    }

    @Override
    public void onBackPressed() {
        // The result echoes the caller's extras: KEY_IS_DASHBOARD_MENU (default true), KEY_MENU_ID
        // and KEY_OPEN_PAGE_ID (default -1). It finishes directly instead of calling super.
        if (isUserBack) {
            Intent intent = new Intent();
            intent.putExtra(KEY_IS_DASHBOARD_MENU, getIntent().getBooleanExtra(KEY_IS_DASHBOARD_MENU, true));
            intent.putExtra(KEY_MENU_ID, getIntent().getStringExtra(KEY_MENU_ID));
            intent.putExtra(KEY_OPEN_PAGE_ID, getIntent().getIntExtra(KEY_OPEN_PAGE_ID, -1));
            if (isLoginSuccess) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            isStarted = false;
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        try {
            // The back button counts as a cancel: it clears the anonymous flag and the
            // web-login-required flag, giving RESULT_CANCELED; the other two buttons give
            // RESULT_OK and differ only in the anonymous flag.
            if (view.getId() == R.id.actionbar_left_phone) {
                isLoginSuccess = false;
                Constants.isReportIssueAnonymously = false;
                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();
            } else if (view.getId() == R.id.rai_stay_anonymous) {
                Constants.isReportIssueAnonymously = true;
                isLoginSuccess = true;
                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();
            } else if (view.getId() == R.id.rai_continue) {
                Constants.isReportIssueAnonymously = false;
                isLoginSuccess = true;
                AppPreference.getInstance(this).setWebLoginRequired(false);
                onBackPressed();
            }
        } catch (Exception ex) {
            Print.log(ex);
        }
    }

    /**
     * Both login paths end here: a direct login response, or one merged with session data by
     * saveSession.
     */
    private void saveLoginUserInfo(JSONObject jsonObject) {

        AppPreference.getInstance(this).saveWebLoginData(jsonObject);
        saveUserInfo(jsonObject);
        isUserBack = true;
        isLoginSuccess = true;
        // On the profile page the data is saved but the screen stays open, with no login flags and
        // no broadcasts.
        if (!mIsProfilePage) {
            AppPreference.getInstance(this).setUserLogin(true);
            AppPreference.getInstance(this).setIsBiometricSessionValid(true);
            // The screen is finished before the broadcasts go out; they use the application
            // context, so they are still sent.
            onBackPressed();
            Intent intent = new Intent();
            intent.setAction(ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // When ACTION is a custom action, a plain "WEB_LOGIN" broadcast is also sent, so
            // listeners of the plain login hear about it too.
            if (!(ACTION.equalsIgnoreCase("WEB_LOGIN"))) {
                intent = new Intent();
                intent.setAction("WEB_LOGIN");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Posts the response's tokens to the session service. A missing key is sent as an empty
     * string, so {"access_token":"a"} posts "a", "", "", "". postData must be called before
     * startWebService.
     */
    private void callCreateSessionAPI(final JSONObject jsonObject) {
        try {
            CreateSessionAPIController controller = CreateSessionAPIController.getController(this);

            String access_token = jsonObject.optString("access_token", "");
            String user_id = jsonObject.optString("user_id");
            String expire_in = jsonObject.optString("expire_in", "");
            String refresh_token = jsonObject.optString("refresh_token", "");

            controller.postData(access_token, user_id, expire_in, refresh_token);

            controller.startWebService(new WebControllerCallback<JSONObject>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(JSONObject result) {
                    saveSession(result, jsonObject);

                    dismissProgressDialog();
                }

                @Override
                public void postFail(APIController controller, String msg) {
                    dismissProgressDialog();
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                }
            });

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Example: a session of {"session_data":{"session_id":"s1",...}} adds "session_id":"s1" and
     * the whole session_data object to jsonObject. Without session_data, a JSONException is
     * printed and no login is saved.
     */
    private void saveSession(JSONObject session, JSONObject jsonObject) {
        try {
            JSONObject obj = session.getJSONObject("session_data");

            jsonObject.put("session_id", obj.getString("session_id"));
            jsonObject.put("session_data", obj);

            saveLoginUserInfo(jsonObject);

        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * The dialog is created once, indeterminate and not cancelable. It is shown on the UI thread,
     * and the loader layout replaces its default content after show().
     */
    public void showProgressDialog() {
        try {
            if (mDialog == null) {
                mDialog = new ProgressDialog(this);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(false);
            }
            if (mDialog == null && mDialog.isShowing()) {
                Print.printMessage(getClass().getSimpleName(), "Dialog not showing.");
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            mDialog.show();
                            mDialog.setContentView(R.layout.loader_dialog);
                        } catch (Exception e) {
                            Print.logMint("WebLoginActivity", "WebLoginActivity:-> ShowProgressDialog ", e);
                        }

                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * Each call starts a new thread that dismisses mDialog if it exists and is showing; the
     * loading dialog from setWebViewClient is not affected.
     */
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


}
