/*
 * Runs a first-run intro before the main screen. onCreate reads and trims the loginType extra,
 * builds the page fragments into pages, then wires the pager, indicator and buttons. The pages
 * must be built before the adapter is set, because the adapter reads the list directly. The next
 * button moves forward one page at a time and on the last page hands off to openSignIn, which
 * picks native sign-in, web sign-in or the main screen by loginType. Every route that opens
 * another screen first copies the launch's push extras into the new intent.
 */
package com.my.city.app.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.city.app.BaseActivity;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.login.fragment.OnboardLogoFragment;
import com.my.city.app.utils.AppPreference;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run introduction for cities with a sign-in: two swipeable pages (the city, then why to
 * sign in). The last page's button opens the sign-in of the city's login type ("loginType"
 * extra: "2" native LoginActivity, "1" the city's web login); skipping goes straight to the main
 * screen. The push extras of the launch are passed on.
 */
public class OnboardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the web login's result back to onActivityResult; the native path asks
     * for no result.
     */
    private static final int REQUEST_WEB_LOGIN = 101;

    private ViewPager pager;
    private TextView nextButton;
    /**
     * Stays empty when the extra is missing, and openSignIn treats that as neither login type, so
     * the main screen opens.
     */
    private String loginType = "";
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_onboard);

        // The extra is read twice; the null check guards the trim on the second read.
        if (getIntent() != null && getIntent().getStringExtra("loginType") != null) {
            loginType = getIntent().getStringExtra("loginType").trim();
        }
        buildPages();
        initUI();
    }

    private void buildPages() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        String cityName = AppPreference.getInstance(this).getCityName();
        pages.add(new OnboardLogoFragment(icon, cityName,
                getString(R.string.onboard_city_line1), getString(R.string.onboard_city_line2)));
        pages.add(new OnboardLogoFragment(icon, getString(R.string.onboard_sign_in_header),
                getString(R.string.onboard_sign_in_line1), getString(R.string.onboard_sign_in_line2)));
    }

    private void initUI() {
        pager = findViewById(R.id.vp_onboard);
        // The adapter returns the same fragment instances held in pages rather than creating new
        // ones. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        CirclePageIndicator indicator = findViewById(R.id.onboard_indicator);
        indicator.setStrokeWidth(0);
        indicator.setFillColor(ContextCompat.getColor(this, R.color.primary));
        indicator.setPageColor(Color.LTGRAY);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }
        });

        nextButton = findViewById(R.id.btn_onboard_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_onboard_skip).setOnClickListener(this);
        // The listener fires only when the page changes, so the label for the first page is set
        // here.
        updateNextButton(0);
    }

    private void updateNextButton(int position) {
        // With the two pages built, page 0 shows the next label and page 1 shows the sign-in
        // label.
        nextButton.setText(position == pages.size() - 1
                ? getString(R.string.onboard_sign_in) : getString(R.string.onboard_next));
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_onboard_skip) {
                openMain();
            } else if (v.getId() == R.id.btn_onboard_next) {
                int current = pager.getCurrentItem();
                // Before the last page the button only swipes forward with animation; on the last
                // page (index 1) it starts the sign-in.
                if (current < pages.size() - 1) {
                    pager.setCurrentItem(current + 1, true);
                } else {
                    openSignIn();
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Native cities sign in with LoginActivity, which then opens the main screen; web-login
     * cities sign in on their web page and come back here to go on.
     */
    private void openSignIn() {
        if (CityInfo.LOGIN_TYPE_NATIVE.equalsIgnoreCase(loginType)) {
            Intent intent = new Intent(this, LoginActivity.class);
            MainActivity.copyPushExtras(getIntent(), intent);
            startActivity(intent);
            // Finished so that back does not return to the intro; LoginActivity opens the main
            // screen itself after sign-in or skip.
            finish();
        } else if (CityInfo.LOGIN_TYPE_WEB.equalsIgnoreCase(loginType)) {
            Intent intent = new Intent(this, WebLoginActivity.class);
            intent.putExtra(WebLoginActivity.IS_PROFILE_PAGE, false);
            intent.putExtra(WebLoginActivity.KEY_IS_SHOW_HEADER, true);
            intent.putExtra(WebLoginActivity.KEY_MENU_ID, "");
            intent.putExtra(WebLoginActivity.KEY_IS_DASHBOARD_MENU, false);
            // Static flag set on WebLoginActivity before it starts. This activity is not finished,
            // so it stays underneath to receive the result.
            WebLoginActivity.isStarted = true;
            startActivityForResult(intent, REQUEST_WEB_LOGIN);
        } else {
            openMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancelled web login, goes on to the main screen.
        if (requestCode == REQUEST_WEB_LOGIN) {
            openMain();
        }
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        MainActivity.copyPushExtras(getIntent(), intent);
        // NEW_TASK with CLEAR_TASK makes the main screen the root of a fresh task, so back leaves
        // the app instead of returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
