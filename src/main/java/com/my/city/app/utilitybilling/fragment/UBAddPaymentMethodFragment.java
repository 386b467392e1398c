/*
 * Shows a web page in a WebView where the user adds a payment method, then reports completion to a
 * target fragment. onViewCreated styles the shared action bar and asks
 * GetPaymentMethodWebUrlAPIController for a URL and token, and a successful reply leads to
 * updateWebView, which loads the page with a bearer Authorization header. After each page load,
 * injected script forwards the "event" field of page messages to the "nativeApp" bridge, and a
 * "close" event sends RESULT_OK to the target fragment and goes back. A progress dialog covers the
 * request and the page load. A 60-second timer backs out if no page finishes, and a layout
 * listener pads the page while the soft keyboard is up.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetPaymentMethodWebUrlAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class UBAddPaymentMethodFragment extends BaseFragment implements View.OnClickListener {

    private View v;
    private WebView addPaymentMethodWebView;
    public static final int ADD_PAYMENT_METHOD_REQUEST_CODE = 864;
    /**
     * Comes from the "fromCaller" argument; updateHeader compares it with "ProfileFragment" to
     * pick the top bar color.
     */
    private String fromCaller;
    /**
     * Set false in onCreate and true by onPageFinished; the 60-second timer started in
     * updateWebView reads it to decide whether loading failed.
     */
    private boolean didPageFinished;
    /**
     * Observer and listener are kept as fields so onDestroyView can unregister the keyboard
     * listener that updateWebView adds.
     */
    private ViewTreeObserver keyboardLayoutObserver;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    public void onClick(View view) {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        didPageFinished=false;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("fromCaller"))
            fromCaller = bundle.getString("fromCaller");
        // Pan mode stops the window from resizing when the keyboard opens; the keyboard layout
        // listener makes up for it by padding the bottom of the page instead.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the activity window back into resize mode once this fragment is gone, undoing the
        // pan mode set in onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listener exists only after a successful URL reply reached updateWebView; the liveness
        // check matters because removing a listener through a dead ViewTreeObserver throws.
        if (keyboardLayoutListener != null && keyboardLayoutObserver.isAlive())
            keyboardLayoutObserver.removeOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardLayoutListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.ub_add_payment_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps run each time the view is created; the request shows the progress dialog from
        // its pre() callback.
        updateHeader();
        getPaymentMethodUrl();
    }

    /**
     * Installed on the WebView by updateWebView; each finished page load dismisses the progress
     * dialog and injects the message-forwarding script again.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once this is true, the pending 60-second timer does nothing when it fires.
            didPageFinished = true;
            dismissProgressDialog();
            // Forward the "event" field of posted page messages to the native bridge
            addPaymentMethodWebView.loadUrl("javascript:(function() { " +
                    "window.addEventListener('message', function(event) { "+
                    "var message = JSON.parse(event.data); var result = message.event; nativeApp.postMessage(result); "+
                    "}.bind(this)); "+
                    "window.addEventListener('onmessage', function(event) { "+
                    "var message = JSON.parse(event.data); var result = message.event; nativeApp.postMessage(result); "+
                    "}.bind(this)); "+
                    "})()");
        }
    };

    private void updateHeader() {
        MainActivity.actionbar_tv_title.setText(getString(R.string.add_payment_method));
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        // Callers passing "ProfileFragment" get the app's primary color; any other caller gets
        // Constants.topBar_Color.
        if (fromCaller.equalsIgnoreCase("ProfileFragment"))
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        else
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        // The back arrow defers to the activity's back handling; any exception, such as a null
        // activity after detaching, is only logged.
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
        // Hides the drawer toggle and locks the sliding drawer for this screen; skipped when no
        // MainActivity instance exists.
        if (MainActivity.instance != null) {
            MainActivity.instance.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
        }
    }

    private void getPaymentMethodUrl() {
        GetPaymentMethodWebUrlAPIController controller = GetPaymentMethodWebUrlAPIController.newInstance(getContext());
        controller.postData("");
        controller.startWebService(new WebControllerCallback<Map<String, String>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(Map<String, String> stringStringMap) {
                // Only "add_url" is checked; on success the progress dialog stays up until a page
                // finishes loading or the timer in updateWebView fires.
                if (stringStringMap.containsKey("add_url")) {
                    String token = stringStringMap.get("token");
                    updateWebView(stringStringMap.get("add_url"), token);
                } else {
                    dismissProgressDialog();
                    showToast(getString(R.string.unable_to_load_page));
                }
            }

            @Override
            public void postFail(APIController APIController, String errorMessage) {
                dismissProgressDialog();
                showToast(errorMessage);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Needs v from onCreateView, since the WebView is looked up there. JavaScript must be on for
     * the script injected in onPageFinished and for the bridge below, and third-party cookies are
     * accepted for this WebView only.
     */
    private void updateWebView(String url, String token) {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Authorization", "Bearer " + token);

        addPaymentMethodWebView = (WebView) v.findViewById(R.id.wv_managePayment);
        WebSettings webSettings = addPaymentMethodWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(addPaymentMethodWebView, true);
        // Exposed to page script as window.nativeApp. WebView calls it off the UI thread, so the
        // work is posted to the WebView's thread. Only a message equal to "close", ignoring case,
        // acts: it sends RESULT_OK with no data and the target request code to the target
        // fragment, if one is set, then pops this fragment.
        addPaymentMethodWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String msg) {
                if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("close")) {
                    addPaymentMethodWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null)
                                targetFragment.onActivityResult(getTargetRequestCode(),
                                        Activity.RESULT_OK, null);
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        }, "nativeApp");
        addPaymentMethodWebView.setWebViewClient(webViewClient);
        addPaymentMethodWebView.loadUrl(url, extraHeaders);
        // Watchdog: 60000 ms after loading starts, if no page has finished, the dialog is
        // dismissed, a toast is shown and the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!didPageFinished) {
                    dismissProgressDialog();
                    showToast(getString(R.string.unable_to_load_page));
                    getActivity().onBackPressed();
                }
            }
        },60000);
        keyboardLayoutObserver = v.getViewTreeObserver();
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                int padding = 0;
                // heightDiff is the part of the root view outside the visible frame. Example: with
                // a 2000 px root and a 1200 px tall visible frame, the diff is 800, which is above
                // 500, so padding is 25. With the keyboard closed and 100 px of system bars, 100
                // is below 500 and padding falls back to 0.
                int heightDiff = v.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > v.getRootView().getHeight() * 0.25) {
                    padding = 25;
                }
                // Runs on every global layout pass and rewrites the body's bottom padding as a
                // percentage, so closing the keyboard takes the padding away again.
                addPaymentMethodWebView.loadUrl("javascript:document.body.style.paddingBottom='" + padding + "%'; void 0");
            }
        };
        keyboardLayoutObserver.addOnGlobalLayoutListener(keyboardLayoutListener);
    }
}
