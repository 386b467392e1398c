/*
 * Shows a server-provided payment-method editing page inside a WebView and returns to the previous
 * screen when that page says it is done. After the view is created it sets the shared action bar,
 * asks GetPaymentMethodWebUrlAPIController for an edit URL and token (sending sourceId), then
 * loads that URL with a bearer header. Once the page has loaded, the WebViewClient injects a
 * script that forwards page messages to the "nativeApp" bridge, and a "close" message reports
 * RESULT_OK to the target fragment and goes back. A 60-second timer backs out if the page never
 * finishes, and a layout listener pads the page bottom while the keyboard is open.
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

import androidx.annotation.NonNull;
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

import java.util.HashMap;
import java.util.Map;

public class UBManagePaymentMethodFragment extends BaseFragment implements View.OnClickListener {

	// Views
	private View v;
	/**
	 * Looked up only in updateWebView, so it stays null unless the URL request succeeded with an
	 * "edit_url".
	 */
	private WebView managePaymentMethodWebView;

	// Other
	public static final int MANAGE_PAYMENT_METHOD_REQUEST_CODE = 865;
	/**
	 * Reset in onCreate, set by webViewClient.onPageFinished and read by the 60-second timeout in
	 * updateWebView to decide whether to give up.
	 */
	private boolean didPageFinished;

	/**
	 * Optional "sourceId" argument passed to the URL request; stays null when the argument is
	 * absent.
	 */
	private String sourceId;

	/**
	 * The observer the keyboard listener was added to, kept so onDestroyView can remove the
	 * listener from that same observer.
	 */
	private ViewTreeObserver keyboardLayoutObserver;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		didPageFinished = false;
		// Pan mode keeps the WebView's size fixed while the keyboard is shown; onDestroy switches
		// the host window to resize mode.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// To revert back the style
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (keyboardLayoutListener != null) {
			// A ViewTreeObserver can stop being alive, and removing a listener from a dead one
			// throws, so the stored observer is used only while alive, otherwise the view's
			// current one, and the removal is skipped if that is dead too.
			ViewTreeObserver observer = keyboardLayoutObserver != null && keyboardLayoutObserver.isAlive()
					? keyboardLayoutObserver : v.getViewTreeObserver();
			if (observer.isAlive())
				observer.removeOnGlobalLayoutListener(keyboardLayoutListener);
			keyboardLayoutListener = null;
			keyboardLayoutObserver = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because updateWebView and the keyboard listener use it long after this
		// method returns.
		v = inflater.inflate(R.layout.ub_manage_payment_fragment, container, false);

		Bundle arg = getArguments();
		if (arg != null) {
			if (arg.containsKey("sourceId")) {
				sourceId = arg.getString("sourceId");
			}
		}

		return v;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateHeader();
		getPaymentMethodUrl();
	}

	private void updateHeader() {
		// These header views are static members of MainActivity shared by all screens, so each
		// fragment restyles them when it is shown.
		MainActivity.actionbar_tv_title.setText(getString(R.string.manage_payment_method));
		MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
		MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
		MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
		MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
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
		// The drawer is locked only when a MainActivity instance exists.
		if (MainActivity.instance != null) {
			MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			MainActivity.instance.lockSlidingDrawer();
		}
	}

	private void getPaymentMethodUrl() {
		final GetPaymentMethodWebUrlAPIController paymentMethodAPIController = GetPaymentMethodWebUrlAPIController.newInstance(getContext());
		paymentMethodAPIController.postData(sourceId);

		paymentMethodAPIController.startWebService(new WebControllerCallback<Map<String, String>>() {
			@Override
			public void pre() {
				showProgressDialog();
			}

			@Override
			public void postSuccess(Map<String, String> data) {
				// On this path the progress dialog stays open; it is dismissed later by
				// onPageFinished or by the 60-second timeout.
				if (data.containsKey("edit_url")) {

					String token = data.get("token");
					updateWebView(data.get("edit_url"), token);

				} else {
					dismissProgressDialog();
					showToast(getString(R.string.unable_to_load_page));
				}
			}

			@Override
			public void postFail(APIController apiController, String message) {
				dismissProgressDialog();
				showToast(message);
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

	private void updateWebView(String url, String token) {
		// Added header to WebView
		Map<String, String> headersList = new HashMap<>();
		// For example a token "abc" becomes the header value "Bearer abc".
		final String headerValue = "Bearer " + token;
		headersList.put("Authorization", headerValue);

		managePaymentMethodWebView = v.findViewById(R.id.wv_managePayment);
		WebSettings webSettings = managePaymentMethodWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Third-party cookies are accepted for this WebView only, since the call takes the view as
		// its argument.
		CookieManager.getInstance().setAcceptThirdPartyCookies(managePaymentMethodWebView, true);

		// Exposed to the page as window.nativeApp; the script injected in onPageFinished calls its
		// postMessage with each message's event name.
		managePaymentMethodWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void postMessage(String message) {
				if (!TextUtils.isEmpty(message) &&
						message.equalsIgnoreCase("close")) {
					// JavascriptInterface methods run on a WebView background thread, so fragment
					// and activity calls are posted to the UI thread; any message other than
					// "close" (any case) is ignored.
					managePaymentMethodWebView.post(new Runnable() {
						@Override
						public void run() {
							// The target fragment gets RESULT_OK with its own target request code
							// before this screen is popped.
							Fragment targetFragment = getTargetFragment();
							if (targetFragment != null)
								targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

							getActivity().onBackPressed();
						}
					});
				}

			}
		}, "nativeApp");

		managePaymentMethodWebView.setWebViewClient(webViewClient);
		// The extra headers are sent only with this initial request, not with later navigation
		// inside the page.
		managePaymentMethodWebView.loadUrl(url, headersList);

		final Handler handler = new Handler();
		// If onPageFinished has not run within 60000 ms and the fragment is still added, the
		// dialog is closed, an error toast shown and the screen popped.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!didPageFinished && isAdded()) {
					dismissProgressDialog();
					showToast(getString(R.string.unable_to_load_page));
					getActivity().onBackPressed();
				}
			}
		} , 60000);// 60 sec

		keyboardLayoutObserver = v.getViewTreeObserver();
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final Rect r = new Rect();
				v.getWindowVisibleDisplayFrame(r);

				final double screenHeight = v.getRootView().getHeight();

				// If the visible frame is shorter than the root view by more than a quarter, the
				// keyboard is taken as open: root 2000 px, visible 1400 px gives 600 > 500, so 25;
				// a 1900 px frame gives 100, so 0.
				int handledKeyboardHeight = screenHeight - (r.bottom - r.top) > screenHeight * 0.25 ? 25 : 0;

				// Applied as a percentage bottom padding so focused fields can scroll above the
				// keyboard; runs on every global layout pass.
				managePaymentMethodWebView.loadUrl("javascript:" +
						"document.body.style.paddingBottom='"+ handledKeyboardHeight+"%'; void 0");
			}
		};
		keyboardLayoutObserver.addOnGlobalLayoutListener(keyboardLayoutListener);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			didPageFinished = true;
			dismissProgressDialog();
			// Listens for both 'message' and 'onmessage' events, parses event.data as JSON and
			// passes its event field to nativeApp.postMessage; data that is not valid JSON makes
			// the handler throw inside the page.
			String javascriptMessaging = "(function() { " +
					"window.addEventListener('message', function(event) { " +
					"var message = JSON.parse(event.data); " +
					"var result = message.event; " +
					"nativeApp.postMessage(result); " +
					"}.bind(this)); " +
					"window.addEventListener('onmessage', function(event) { " +
					"var message = JSON.parse(event.data); " +
					"var result = message.event; " +
					"nativeApp.postMessage(result); " +
					"}.bind(this)); " +
					"})()";

			// Injected after every finished page load, so each page navigated to inside the
			// WebView gets its own listeners.
			managePaymentMethodWebView.loadUrl("javascript:" + javascriptMessaging);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

}
