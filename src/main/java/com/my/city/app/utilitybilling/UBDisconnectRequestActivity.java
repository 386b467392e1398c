/*
 * Runs a three-page disconnect-request flow for a utility billing account in a view pager with
 * swiping turned off. onCreate reads the serialized account from the launching intent, styles the
 * toolbar, and loads demo client and user objects. It then creates a request model stamped with
 * the account's identifier and builds the pager and its dot indicators. The model, account,
 * client, user and pager are held here and exposed by getters, and changeViewPagerPage steps
 * between pages by a relative offset. Selecting the third page recolors the dots and asks that
 * page's fragment to reload its review information.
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
import com.my.city.app.utilitybilling.adapter.UBDisconnectViewPagerAdapter;
import com.my.city.app.utilitybilling.custom.UBCustomViewPager;
import com.my.city.app.utilitybilling.fragment.UBDisconnectThirdPageFragment;
import com.my.city.app.utilitybilling.model.UBClient;
import com.my.city.app.utilitybilling.model.UBDisconnectRequestData;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

public class UBDisconnectRequestActivity extends BaseActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private TextView[] pageIndicators;
    private UBCustomViewPager viewPager;
    private UBDisconnectViewPagerAdapter viewPagerAdapter;
    /**
     * Drives the adapter's page count, the offscreen limit and the indicator array; at 3 with an
     * offscreen limit of 3, every page is retained once created.
     */
    private static int PAGE_COUNT = 3;
    private Account currentAccount;
    private UBClient currentClient;
    private UserInfo currentUser;
    private UBDisconnectRequestData disconnectRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ub_disconnect_request);

        //Getting current account
        Intent intent = getIntent();

        // initData needs this account: the intent must carry an "account" extra, since its
        // identifier is read there without a null check.
        if (intent != null && intent.getExtras() != null) {
            this.currentAccount = (Account) intent.getExtras().getSerializable("account");
        }

        // initData must stay after the extra is read above, because it copies the identifier from
        // currentAccount.
        initToolbar();
        initDemoData();
        initData();
        initUI();
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    public UBDisconnectRequestData getDisconnectRequestModel() {
        return this.disconnectRequestModel;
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

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            setCurrentPageIndicator(i);
            // Index 2 is the last of the three pages; the adapter's item is cast to the disconnect
            // third-page fragment and told to reload its review information, so the adapter must
            // return that type there.
            if (i == 2) {
                UBDisconnectThirdPageFragment thirdPageFragment = (UBDisconnectThirdPageFragment) viewPagerAdapter.getItem(i);
                thirdPageFragment.reloadReviewInformation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void initDemoData() {
        this.currentClient = UBClient.getDemoClient();
        this.currentUser = UserInfo.getDemoUser();
    }

    private void initData() {
        // A fresh model is made per activity instance; only the account identifier is filled at
        // this point.
        this.disconnectRequestModel = new UBDisconnectRequestData();
        this.disconnectRequestModel.setAccountIdentifier(this.currentAccount.getAccountIdentifier());
    }

    private void initToolbar() {
        // Any exception is swallowed, so a layout lacking one of these views leaves the rest of
        // the toolbar styling undone without error.
        try {
            CustomTextView titleTextView = findViewById(R.id.actionbar_tv_title);
            titleTextView.setTextColor(Constants.font_color);
            titleTextView.setText(getString(R.string.ub_disconnect_request));
            RelativeLayout toolbarLayout = findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);

            toolbarLayout.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            // navigationType stores an ordinal; in full-screen mode both the toolbar row and the
            // app bar are hidden with GONE, so they take no space.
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
        this.viewPager = findViewById(R.id.viewPager_disconnectRequest);
        this.viewPagerAdapter = new UBDisconnectViewPagerAdapter(getSupportFragmentManager(), PAGE_COUNT);
        this.viewPager.setAdapter(this.viewPagerAdapter);
        this.viewPager.setOffscreenPageLimit(PAGE_COUNT);
        this.viewPager.setEnabledSwiping(false);
        this.viewPager.addOnPageChangeListener(onPageChangeListener);

        addPageIndicators();
    }

    /**
     * Moves by a bounded relative step. With 3 attached children, page 0 plus +1 moves to page 1.
     * Page 2 plus +1 gives 3, which is not below 3, so nothing happens. Page 1 plus -2 gives -1
     * and is ignored. An offset of zero returns at once.
     */
    public void changeViewPagerPage(int offset) {

        if (offset == 0) {
            return;
        }

        int currentPage = this.viewPager.getCurrentItem();

        boolean forward = (offset > 0);
        // The forward limit comes from the pager's attached child views rather than PAGE_COUNT.
        int childCount = this.viewPager.getChildCount();

        if (forward) {
            if ((currentPage + offset) < childCount) {
                this.viewPager.setCurrentItem(currentPage + offset);
                return;
            }
        }

        if (!forward) {
            if ((currentPage + offset) >= 0){
                this.viewPager.setCurrentItem(currentPage + offset);
            }
        }
    }

    /**
     * Adds one bullet TextView per page to the indicator row, at text size 30 with 5-pixel
     * horizontal margins; index 0 starts selected to match the pager's initial page.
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

            if (i == 0) {
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_selected));
            } else {
                this.pageIndicators[i].setTextColor(getResources().getColor(R.color.page_indicator_unselected));
            }

            layout_pageIndicators.addView(this.pageIndicators[i]);
        }
    }

    /**
     * Only the dot at pageNumber gets the selected color; any other value, including one out of
     * range, leaves all dots unselected.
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
