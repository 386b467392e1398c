/*
 * Builds an AlertDialog in one of three ways and reports which button was pressed through
 * AlertListener. The richest constructor inflates a layout holding a title, two text buttons and a
 * WebView that shows HTML. The other two put a centred black message in a plain TextView and use
 * the dialog's own positive, and optionally negative, buttons. Each constructor only prepares
 * builder, so nothing appears until show(), which keeps the created dialog for hide() to dismiss.
 */
package com.my.city.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.R;

public class AlertDialogManager {

    /**
     * Receives AlertDialog.BUTTON_POSITIVE or AlertDialog.BUTTON_NEGATIVE; no other value is
     * passed by this class.
     */
    public interface AlertListener {
        void onAlertClick(int button);
    }

    AlertDialog.Builder builder;
    /**
     * Set only by show() and null until then, so hide() before show() does nothing.
     */
    AlertDialog mAlertDialog;
    AlertListener mAlertListener;

    private Context context;

    public AlertDialogManager(
            Context context, boolean cancel, String title, String htmltext,
            String access_description, String positiveText, String negativeText,
            AlertListener alertListener, boolean isDisclaimer
    ) {
        this.context = context;
        // Must be non-null, because the click handlers below call it without checking.
        mAlertListener = alertListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancel);

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.rai_disclaimer_dialog, null);

        final View container = inflate.findViewById(R.id.ll_dialog_container);

        CustomTextView disclimerTitle = inflate.findViewById(R.id.headerTitle);
        CustomTextView submitTxt = inflate.findViewById(R.id.rai_login_submit);
        CustomTextView cancelTxt = inflate.findViewById(R.id.rai_login_cancel);
        TextView textView_number = inflate.findViewById(R.id.txt_number);

        WebView webView = inflate.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);

        // With a null title the layout's own header text is kept.
        if (title != null) {
            disclimerTitle.setText(title);
        }
        submitTxt.setText(positiveText);
        cancelTxt.setText(negativeText);

        // access_description serves twice: as visible text here and as the spoken description of
        // the whole container below.
        textView_number.setText(access_description);

        webView.setVisibility(View.GONE);

        container.setContentDescription(access_description);
        final String mimeType = "text/html";
        final String encoding = "UTF-8";

        // The HTML built from htmltext is loaded with a null base URL, so relative links have no
        // page origin to resolve against, and with UTF-8 declared so non-ASCII text renders.
        String url = Functions.getHtmlData(htmltext, false, false, "-1");
        webView.loadDataWithBaseURL(null, url, mimeType, encoding, null);
        webView.reload();

        webView.setVisibility(View.VISIBLE);
        // The chrome client's onJsAlert defers to the base class, so script alerts get the
        // WebView's default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        builder.setView(inflate);

        // These are plain views inside the custom layout, not dialog buttons, so a tap only
        // notifies the listener and the dialog stays open until the caller calls hide().
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertListener.onAlertClick(AlertDialog.BUTTON_POSITIVE);
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertListener.onAlertClick(AlertDialog.BUTTON_NEGATIVE);
            }
        });

    }

    /**
     * When accessibility services are on, sends a one-off announcement event carrying description,
     * tagged with this class and the app's package; any exception is logged and swallowed. It
     * reads context, which only the first constructor sets.
     */
    private void announceForAccessiblityForWebView(String description) {
        try {
            AccessibilityManager accessibility = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibility.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.setClassName(this.getClass().getName());
                event.setPackageName(context.getPackageName());
                event.getText().add(description);
                accessibility.sendAccessibilityEvent(event);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Dialog-button variant: AlertDialog's own positive and negative buttons notify the listener
     * and then dismiss the dialog themselves. A null title leaves the dialog without a title view.
     */
    public AlertDialogManager(Context context, boolean cancel, String title, String msg, String positiveText,
                              String negativeText, AlertListener alertListener) {
        mAlertListener = alertListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancel);
        if (title != null) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            // Title padding is larger than the message padding set below (10/18 against 5/8
            // pixels).
            tv.setPadding(10, 18, 10, 18);
            tv.setText(title);
            tv.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv);
        }
        TextView mtv = new TextView(context);
        mtv.setGravity(Gravity.CENTER);
        mtv.setPadding(5, 8, 5, 8);
        mtv.setText(msg);
        mtv.setTextColor(Color.BLACK);
        builder.setView(mtv);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mAlertListener.onAlertClick(AlertDialog.BUTTON_POSITIVE);
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mAlertListener.onAlertClick(AlertDialog.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Same as the two-button variant but with only a positive button, so the listener can only
     * ever receive BUTTON_POSITIVE.
     */
    public AlertDialogManager(Context context, boolean cancel, String title, String msg, String positiveText, AlertListener alertListener) {
        mAlertListener = alertListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancel);
        if (title != null) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 18, 10, 18);
            tv.setText(title);
            tv.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv);
        }
        TextView mtv = new TextView(context);
        mtv.setGravity(Gravity.CENTER);
        mtv.setPadding(5, 8, 5, 8);
        mtv.setText(msg);
        mtv.setTextColor(Color.BLACK);
        builder.setView(mtv);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mAlertListener.onAlertClick(AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Each call builds and shows a new dialog from the same builder and keeps only the newest in
     * mAlertDialog, so hide() dismisses just that one.
     */
    public void show() {
        if (builder != null) {
            mAlertDialog = builder.show();
        }
    }

    public void hide() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
