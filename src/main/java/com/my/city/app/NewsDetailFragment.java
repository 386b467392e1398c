/*
 * Shows one news item from a local list and lets the user step through the items that share its
 * parent id. onCreateView loads those items from the database and stores the requested item's
 * index in currID. If the item is found, it calls initCompnent and then setData. setData renders
 * whichever item currID points at, and the next/prev clicks move currID and call setData again.
 * For items with a header image, scroll gestures can raise a "release to view" hint, and lifting
 * the finger while the hint is up opens the image gallery; iscalled and releaseToView carry that
 * state between the gesture callbacks.
 */
package com.my.city.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MyWebViewClient;
import com.my.city.app.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NewsDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Items loaded for news_parent_id in onCreateView; the prev/next handlers keep currID inside
     * 0..size-1 of this list.
     */
    private List<News> newsArray;
    private News news;
    private LinearLayout ll_noResult;
    CustomTextView news_Title, news_date, news_Share;

    ImageView news_bgImg, news_img_shadow, news_iv_next, news_iv_prev, img_share;

    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    ParallaxScrollView scrollView;
    LinearLayout ll_News_dt;

    private String news_id, news_parent_id;
    private String news_name;
    RelativeLayout Relative_imageContainer, Rl_webParent;
    LinearLayout Ll_withoutImage;

    RelativeLayout.LayoutParams webLayoutParams;

    CustomTextView releaseToView;
    /**
     * Root view from onCreateView; initCompnent looks up every child view from it.
     */
    View v;

    WebView news_web;

    RelativeLayout newsMainContainer;

    LinearLayout ll_afterScroll;
    /**
     * Header height set in setData; onScroll measures how far the image has grown against it.
     */
    int initialheight;
    /**
     * Set when onScroll shows the hint; setData and onResume clear it so the hint can appear
     * again.
     */
    boolean iscalled = false;

    GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
    /**
     * Index of the shown item in newsArray, or -1 until onCreateView finds news_id.
     */
    private int currID = -1;

    View.OnTouchListener gestureListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift counts as a release, and it opens the gallery only while the hint
            // is showing. The event always goes on to the gesture detector, whose result is
            // returned.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (releaseToView.getVisibility() == View.VISIBLE && iscalled) {
                    showImageViewer(currID);
                }
            }
            return gestureDetector.onTouchEvent(event);
        }
    };
    /**
     * From the "isSocial" argument; when true the title and the image shadow are hidden and
     * onScroll never shows the hint.
     */
    private boolean isSocial = false;

public NewsDetailFragment() {
        // empty constructor required for fragment subclasses

        }

@Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.news_detail, container, false);

        // The shared ImageLoader is given a default configuration each time the view is created,
        // before setData asks it to display the header.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));


        if (Constants.urlPlaceholder != null) {
            options = Functions.getDisplayOptions(getActivity(), 0, true);
        } else {
            options = Functions.getDisplayOptions(getActivity(), 0, false);
        }

        // Unless Constants.isUpdateCalled is set, the shared Constants.content_id is cleared on
        // every view creation.
        if (!Constants.isUpdateCalled) {
            Constants.content_id = "";
        }

        // The arguments must carry "news_id" and "news_parent_id"; "isSocial" falls back to false.
        Bundle b = getArguments();
        news_id = b.getString("news_id");
        news_parent_id = b.getString("news_parent_id");
        isSocial = b.getBoolean("isSocial", false);


        newsArray = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNews(String.format(DBParser.getNews_Some, news_parent_id), 0, 0);

        // Ids are compared ignoring case, and the first match wins, so with duplicate ids the
        // earliest index is shown.
        for (int i = 0; i < newsArray.size(); i++) {

            if (newsArray.get(i).getNews_id().equalsIgnoreCase(news_id)) {
                currID = i;
                break;
            }

        }

        // If the id is not found, a back key is sent to the activity and the view is returned
        // unfilled. The view fields then stay null, which is why onResume checks them.
        if (currID == -1) {
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return v;
        }

        // onCreateView already runs on the main thread, where runOnUiThread runs the runnable at
        // once, so the views are filled before the view is returned.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                initCompnent();

                if (newsArray != null && newsArray.size() > 0)
                    setData();

            }
        });


        return v;


    }


    /**
     * Must run before setData, which uses these fields. The arrows start hidden at the ends: prev
     * at index 0 and next at the last index, so a one-item list hides both.
     */
    private void initCompnent() {

        webLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        releaseToView = (CustomTextView) v.findViewById(R.id.tv_release2View);
        releaseToView.setTextColor(Constants.topBar_Color);
        scrollView = (ParallaxScrollView) v.findViewById(R.id.newsScrollView);
        Rl_webParent = (RelativeLayout) v.findViewById(R.id.rl_webParent);

        Relative_imageContainer = (RelativeLayout) v.findViewById(R.id.img_rl_news_detail);
        news_bgImg = (ImageView) v.findViewById(R.id.news_detail_bg_img);
        news_img_shadow = (ImageView) v.findViewById(R.id.news_img_shadow);
        ll_News_dt = (LinearLayout) v.findViewById(R.id.ll_news_dt);

        news_Title = (CustomTextView) v.findViewById(R.id.news_title);
        news_date = (CustomTextView) v.findViewById(R.id.news_dateNtime);
        news_Share = (CustomTextView) v.findViewById(R.id.news_share);
        ll_noResult = (LinearLayout) v.findViewById(R.id.ll_noResult);

        news_iv_next = (ImageView) v.findViewById(R.id.news_img_next);
        news_iv_prev = (ImageView) v.findViewById(R.id.news_img_prev);

        news_iv_next.setOnClickListener(this);
        news_iv_prev.setOnClickListener(this);

        if (currID == 0) {
            news_iv_prev.setVisibility(View.INVISIBLE);
        }
        if (currID == (newsArray.size() - 1)) {
            news_iv_next.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setData() {

        // Clearing iscalled lets onScroll show the hint again for the newly shown item.
        iscalled = false;

        news = newsArray.get(currID);

        releaseToView.setVisibility(View.GONE);

        // A non-empty thumb gives a parallax header with white text and attaches the gesture
        // listener. An empty thumb hides the image, uses black text on a grey background and
        // detaches the gestures.
        if (!news.getNews_thumb_image().equalsIgnoreCase("")) {
            news_bgImg.setVisibility(View.VISIBLE);
            // Both branches make the image area open the gallery; they differ only in showing the
            // shadow.
            if (!isSocial) {
                news_img_shadow.setVisibility(View.VISIBLE);
                Relative_imageContainer.setOnClickListener(this);
            } else {
                news_img_shadow.setVisibility(View.GONE);
                Relative_imageContainer.setOnClickListener(this);
            }
            ll_News_dt.setBackgroundColor(Color.TRANSPARENT);

            // Only the first comma-separated URL is shown. split returns an empty array only for a
            // string made solely of commas, such as ",,", so only that case reaches the
            // placeholder or no_image branches.
            String[] temp = news.getNews_thumb_image().toString().split(",");
            if (temp != null && temp.length > 0) {
                imageLoader.displayImage(temp[0], news_bgImg, options);
            } else if (Constants.urlPlaceholder != null) {
                news_bgImg.setImageBitmap(Constants.urlPlaceholder);
            } else {
                news_bgImg.setImageResource(R.drawable.no_image);
            }

            scrollView.init(MainActivity.instance, null);
            scrollView.setImageViewToParallax(news_bgImg);

            scrollView.setOnTouchListener(gestureListener);

            news_Title.setTextColor(Color.WHITE);
            news_date.setTextColor(Color.WHITE);

            // For example, if Global.dh is 2000 the header starts at 800. The shadow gets the same
            // LayoutParams object, so both views share one height.
            initialheight = (int) (Global.dh * 0.40);
            RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) news_bgImg.getLayoutParams();
            relparams.height = (int) (Global.dh * 0.40);
            news_bgImg.setLayoutParams(relparams);
            news_img_shadow.setLayoutParams(relparams);

        } else {
            // Without the touch listener, items lacking an image never show the hint or open the
            // gallery on release.
            scrollView.setOnTouchListener(null);
            news_Title.setTextColor(Color.BLACK);
            news_date.setTextColor(Color.BLACK);
            news_bgImg.setVisibility(View.GONE);
            news_img_shadow.setVisibility(View.GONE);
            Relative_imageContainer.setOnClickListener(null);
            Relative_imageContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll_News_dt.setBackgroundColor(getResources().getColor(R.color.calendar_grey_bg));
        }

        if (isSocial) {
            news_Title.setVisibility(View.GONE);
            news_Title.setText("");
        } else {
            news_Title.setVisibility(View.VISIBLE);
            news_Title.setText(news.getNews_title());
        }

        news_date.setText(news.getNews_date());
        // A fresh WebView is built for every item. The previous one is removed and destroyed
        // first, so Rl_webParent holds only the current page.
        if (news_web != null) {

            Rl_webParent.removeView(news_web);
            news_web.destroy();

        }
        news_web = new WebView(getActivity());
        news_web.setBackgroundColor(Color.WHITE);
        news_web.getSettings().setJavaScriptEnabled(true);
        news_web.getSettings().setDomStorageEnabled(true);
        news_web.getSettings().setSupportMultipleWindows(true);
        news_web.getSettings().setPluginState(WebSettings.PluginState.ON);
        news_web.setWebChromeClient(new CivicWebViewChromeClient());
        news_web.setWebViewClient(new MyWebViewClient(news.getNews_parent_id(), false));
        // Ten density-scaled units on each side, e.g. 20 at a density of 2.
        news_web.setPadding((int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density));
        news_web.setLayoutParams(webLayoutParams);

        String data = "";
        // A description containing "iframe" in any letter case is passed to Functions.getHtmlData
        // with its first flag set to true. The page is loaded with a null base URL.
        if (!news.getNews_description().equalsIgnoreCase("")) {
            if (news.getNews_description().toString().toLowerCase().contains("iframe")) {
                data = Functions.getHtmlData(news.getNews_description().toString(), true, false, "-1");
            } else {
                data = Functions.getHtmlData(news.getNews_description().toString(), false, false, "-1");
            }

            news_web.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            ll_noResult.setVisibility(View.GONE);
        } else {

            // An empty description loads a blank page and shows the no-result view instead.
            news_web.loadData("", "text/html", "UTF-8");

            ll_noResult.setVisibility(View.VISIBLE);
        }

        Rl_webParent.addView(news_web);

        // Once added, the WebView's height changes from matching the parent to wrapping its
        // content.
        news_web.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // The share button stays hidden, but its listener is replaced on every item so it uses the
        // current title.
        news_Share.setVisibility(View.GONE);
        news_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.shareIntent(getActivity(), news.getNews_title());
            }
        });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_rl_news_detail:
            case R.id.news_detail_bg_img:
            case R.id.news_img_shadow:
                showImageViewer(currID);
                break;
            case R.id.news_img_next:

                // Example: with three items and currID 1, next moves to 2, setData shows it and
                // the next arrow is hidden; a further click only scrolls up. Both arrows are shown
                // before setData so an earlier hidden state is undone.
                if (currID < newsArray.size() - 1) {
                    currID++;
                    news_iv_prev.setVisibility(View.VISIBLE);
                    news_iv_next.setVisibility(View.VISIBLE);
                    setData();
                    if (currID >= newsArray.size() - 1) {
                        news_iv_next.setVisibility(View.INVISIBLE);
                    }
                }
                // Scrolls back to the top even when the index did not change.
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);

                break;
            case R.id.news_img_prev:
                // Mirrors the next case: reaching index 0 hides the prev arrow.
                if (currID > 0) {
                    currID--;
                    news_iv_prev.setVisibility(View.VISIBLE);
                    news_iv_next.setVisibility(View.VISIBLE);
                    setData();
                    if (currID <= 0) {
                        news_iv_prev.setVisibility(View.INVISIBLE);
                    }
                }
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);
                break;


            default:
                break;
        }

    }

    /**
     * Sends the item's full image list (getNews_image split on commas, not the thumb) to
     * ImageGallery, together with its title, date, description and Constants.parent_name. pos must
     * be a valid index into newsArray.
     */
    public void showImageViewer(int pos) {
        Intent openIntent = new Intent(getActivity(), ImageGallery.class);

        Bundle extras = new Bundle();
        extras.putStringArray("IMG_URLS", newsArray.get(pos).getNews_image().toString().split(","));
        extras.putString("CONTENT_NAME", newsArray.get(pos).getNews_title());
        extras.putString("PARENT_NAME", Constants.parent_name);
        extras.putString("DATE_DETAIL", newsArray.get(pos).getNews_date());
        extras.putString("OTHER_DETAIL", newsArray.get(pos).getNews_description());

        openIntent.putExtras(extras);
        startActivity(openIntent);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDestroy();

    }

    @Override
    public void onResume() {
        // Both views are null when onCreateView returned early. Resetting the hint keeps a stale
        // one from opening the gallery.
        if (news_web != null)
            news_web.onResume();

        super.onResume();
        iscalled = false;
        if (releaseToView != null)
            releaseToView.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        // Pauses the current WebView before the superclass call; skipped when no item was
        // rendered.
        if (news_web != null)
            news_web.onPause();

        super.onPause();
    }


    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // show the "release to view" hint once the header image has been stretched far enough
            RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) news_bgImg.getLayoutParams();
            // Worked example: with initialheight 800 and the image now 1040 tall, grownBy is 240
            // and ratio is 0.3. That gives 30, compared with (int)(30 * Global.density), which is
            // 30 at density 1 and 60 at density 2, so the hint shows at density 1 but not at 2.
            int grownBy = relparams.height - initialheight;
            float ratio = (float) grownBy / (float) initialheight;
            if ((ratio * 100.0f) >= (int) (30.0f * Global.density)) {
                // Shown at most once per item; the next finger lift in gestureListener then opens
                // the gallery.
                if (!iscalled && !isSocial) {
                    iscalled = true;
                    releaseToView.setVisibility(View.VISIBLE);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
