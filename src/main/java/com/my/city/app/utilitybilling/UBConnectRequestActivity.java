/*
 * Runs a four-page connect-request flow for a utility billing account inside a view pager with
 * swiping turned off. onCreate reads the optional serialized account from the launching intent,
 * styles the toolbar, loads demo client and user objects, creates an empty request model, and then
 * builds the pager and its row of dot indicators. The request model, account, client, user and
 * pager are held here and exposed through getters. changeViewPagerPage moves between pages by a
 * relative offset. A page-change listener recolors the dots and, on reaching the third page, asks
 * that page's fragment to reload its address information.
 */
package com.my.city.app.utilitybilling;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.adapter.UBConnectViewPagerAdapter;
import com.my.city.app.utilitybilling.custom.UBCustomViewPager;
import com.my.city.app.utilitybilling.fragment.UBConnectRequestThirdPageFragment;
import com.my.city.app.utilitybilling.model.UBClient;
import com.my.city.app.utilitybilling.model.UBConnectRequestData;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

public class UBConnectRequestActivity extends BaseActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private TextView[] pageIndicators;
    private UBCustomViewPager viewPager;
    private UBConnectViewPagerAdapter viewPagerAdapter;
    /**
     * Sizes the adapter, the offscreen page limit and the indicator array together, so it must
     * match the number of pages the adapter builds; at 4, every page stays retained once created.
     */
    private static int PAGE_COUNT = 4;
    private Account currentAccount;
    private UBClient currentClient;
    private UserInfo currentUser;
    private UBConnectRequestData connectRequestModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_connect_request);


        //Getting current account
        Intent intent = getIntent();

        // The account extra is optional here; without extras currentAccount stays null, and
        // nothing in this activity dereferences it.
        if (intent != null && intent.getExtras() != null) {
            this.currentAccount = (Account) intent
                    .getExtras().getSerializable("account");
        }

        initToolbar();
        initDemoData();
        initData();
        initUI();
    }

    @Override
    public void onClick(View v) {

        v.getId();

    }


    public UBConnectRequestData getConnectRequestModel() {
        return this.connectRequestModel;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public UBClient getCurrentClient() {
        return currentClient;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public UBCustomViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Client and user come from static demo factories, not from the intent or the account.
     */
    private void initDemoData() {
        this.currentClient = UBClient.getDemoClient();
        this.currentUser = UserInfo.getDemoUser();
    }

    private void initData() {
        this.connectRequestModel = new UBConnectRequestData();
    }

    private void initToolbar() {
        // Any exception here, such as a view missing from the layout, ends the toolbar setup at
        // that step and is swallowed, so the later steps are skipped without notice.
        try {
            CustomTextView titleTextView = findViewById(R.id.actionbar_tv_title);
            titleTextView.setTextColor(Constants.font_color);
            titleTextView.setText(getString(R.string.ub_connect_request));
            RelativeLayout toolbarLayout = findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);
            toolbarLayout.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            // navigationType holds an ordinal, so it is compared with FULL_SCREEN.ordinal(); in
            // that mode both the toolbar row and the app bar are hidden with GONE and take no
            // space.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                toolbarLayout.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }

            View topbar_left_phone = findViewById(R.id.actionbar_left_phone);
            topbar_left_phone.setVisibility(View.INVISIBLE);

            FrameLayout navigation_linear = findViewById(R.id.linear);
            navigation_linear.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    private void initUI() {
        this.viewPager = findViewById(R.id.viewPager_connectRequest);
        this.viewPagerAdapter = new UBConnectViewPagerAdapter(getSupportFragmentManager(), PAGE_COUNT);
        this.viewPager.setAdapter(this.viewPagerAdapter);
        this.viewPager.setOffscreenPageLimit(PAGE_COUNT);
        this.viewPager.setEnabledSwiping(false);
        this.viewPager.addOnPageChangeListener(onPageChangeListener);

        addPageIndicators();
    }

    /**
     * Positive offsets go forward, negative go back, and zero does nothing. With 4 attached
     * children, page 1 with offset +2 targets 3, which is below 4, so page 3 is shown. Page 0 with
     * offset -1 targets -1, which fails the lower bound, so the page stays. A forward target past
     * the upper bound is dropped silently, since the backward branch only runs for negative
     * offsets.
     */
    public void changeViewPagerPage(int offset) {

        if (offset == 0)
            return;

        int currentPage = this.viewPager.getCurrentItem();

        boolean forward = (offset > 0);
        // The forward bound is the number of child views currently attached to the pager, not
        // PAGE_COUNT or the adapter's count.
        int childCount = this.viewPager.getChildCount();

        if (forward) {
            if ((currentPage + offset) < childCount) {
                this.viewPager.setCurrentItem(currentPage + offset);
                return;
            }
        }

        if (!forward) {
            if ((currentPage + offset) >= 0)
                this.viewPager.setCurrentItem(currentPage + offset);
        }
    }

    /**
     * Adds one bullet TextView per page to the indicator row, each at text size 30 with 5-pixel
     * side margins; the first starts selected to match the pager's initial page 0.
     */
    private void addPageIndicators() {
        this.pageIndicators = new TextView[PAGE_COUNT];
        LinearLayout layout_pageIndicators = findViewById(R.id.ll_pageIndicatorLayout);

        for (int i = 0; i < this.pageIndicators.length; i++) {
            this.pageIndicators[i] = new TextView(this);
            this.pageIndicators[i].setText(Html.fromHtml("&#8226"));
            this.pageIndicators[i].setTextSize(30);
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout_params.setMargins(5, 0, 5, 0);
            this.pageIndicators[i].setLayoutParams(layout_params);

            if (i == 0)
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_selected));
            else
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_unselected));

            layout_pageIndicators.addView(this.pageIndicators[i]);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            setCurrentPageIndicator(i);
            // Index 2 is the third page; the adapter's item is cast to the third-page fragment
            // type, so the adapter must return that type at this position or a ClassCastException
            // follows.
            if (i == 2) {
                UBConnectRequestThirdPageFragment thirdPageFragment = (UBConnectRequestThirdPageFragment) viewPagerAdapter.getItem(i);
                thirdPageFragment.reloadAddressInformation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Only the dot at pageNumber gets the selected color; a value outside 0 to PAGE_COUNT-1 leaves
     * every dot unselected.
     */
    private void setCurrentPageIndicator(int pageNumber) {

        for (int i = 0; i < this.pageIndicators.length; i++) {

            if (i == pageNumber)
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_selected));
            else
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_unselected));
        }
    }
}
