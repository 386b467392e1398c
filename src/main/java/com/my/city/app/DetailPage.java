package com.my.city.app;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MyWebViewClient;

/**
 * Binds the news_detail layout for the simple detail screens (city hall page, place, bulletin,
 * calendar event): title, a sub line, an optional header image, an HTML body and previous/next
 * arrows. Links in the body (web, tel:, mailto:) open outside through MyWebViewClient.
 */
public final class DetailPage {

    /**
     * Used for Glide's lifecycle, the Activity that hosts the WebView, and resources.
     */
    private final Fragment fragment;
    private final TextView title, subTitle;
    private final View shade, noResult;
    private final TextView action;
    private final ImageView image;
    public final ImageView next, prev;
    private final ViewGroup webParent;
    /**
     * Replaced on each show(). Null after destroy().
     */
    private WebView webView;

    /**
     * arrows receives the clicks on next and prev.
     */
    public DetailPage(Fragment fragment, View root, View.OnClickListener arrows) {
        this.fragment = fragment;
        title = root.findViewById(R.id.news_title);
        subTitle = root.findViewById(R.id.news_dateNtime);
        shade = root.findViewById(R.id.news_img_shadow);
        image = root.findViewById(R.id.news_detail_bg_img);
        noResult = root.findViewById(R.id.ll_noResult);
        webParent = root.findViewById(R.id.rl_webParent);
        next = root.findViewById(R.id.news_img_next);
        prev = root.findViewById(R.id.news_img_prev);
        next.setOnClickListener(arrows);
        prev.setOnClickListener(arrows);
        action = root.findViewById(R.id.news_share);
        // Hidden until showAction() is called.
        action.setVisibility(View.GONE);
        // hide() tolerates layouts without this view.
        hide(root, R.id.tv_release2View);
    }

    /**
     * Shows the arrows that lead somewhere, for item index of count.
     */
    public void setArrows(int index, int count) {
        // INVISIBLE rather than GONE keeps the arrows' space, so the title does not shift between
        // items.
        prev.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(index < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * imageUrl may hold several comma-separated URLs; the first is shown. parentId and isCalendar
     * are passed to MyWebViewClient to title in-app links.
     */
    public void show(String titleText, String subText, String imageUrl, String html, String parentId, boolean isCalendar) {
        // Reset so an action shown for the previous item does not stay on this one.
        action.setVisibility(View.GONE);
        title.setText(titleText);
        subTitle.setText(subText);
        subTitle.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);

        // The first comma-separated entry only: "a.jpg, b.jpg" shows a.jpg.
        String firstImage = TextUtils.isEmpty(imageUrl) ? "" : imageUrl.split(",")[0].trim();
        // The title lies on the shaded foot of the image: white there, dark without an image.
        int textColor = firstImage.length() > 0 ? Color.WHITE : 0xFF212121;
        title.setTextColor(textColor);
        subTitle.setTextColor(textColor);
        shade.setVisibility(firstImage.length() > 0 ? View.VISIBLE : View.GONE);
        if (firstImage.length() > 0) {
            image.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(firstImage).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // Each item gets a fresh WebView. The old one is removed and destroyed first, so no
        // content or history carries over.
        if (webView != null) {
            webParent.removeView(webView);
            webView.destroy();
        }
        // Needs the fragment attached, since getActivity() supplies the context.
        webView = new WebView(fragment.getActivity());
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient(parentId, isCalendar));
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10dp in pixels, for example 30 px at density 3.0.
        int padding = (int) (10 * fragment.getResources().getDisplayMetrics().density);
        webView.setPadding(padding, padding, padding, padding);
        boolean hasBody = !TextUtils.isEmpty(html) && html.trim().length() > 0;
        // A blank body loads an empty page, and the no-result view is shown instead.
        webView.loadDataWithBaseURL(null, hasBody ? Functions.getHtmlData(html, html.toLowerCase().contains("iframe"), false, "-1") : "",
                "text/html", "UTF-8", null);
        webParent.addView(webView);
        noResult.setVisibility(hasBody ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows one text button (the layout's share button) under the title; call after show().
     */
    public void showAction(String label, View.OnClickListener listener) {
        // Call after show(), which hides this button again.
        action.setText(label);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(listener);
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy() {
        if (webView != null) {
            webParent.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Escapes text for use inside the HTML body.
     */
    public static String escape(String text) {
        // A null value gives "", so callers can pass missing fields.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private static void hide(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
