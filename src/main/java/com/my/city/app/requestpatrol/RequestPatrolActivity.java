/*
 * Hosts the request patrol screens in R.id.content_frame under a header colored from Constants,
 * with a back button. On first creation it shows MyRequestPatrolRequestFragment.
 * openCreateNewRequest and openMyReport push the new-request form or a fresh report list onto the
 * back stack. Every fragment it creates gets the intent's "menu_id" and updateHeader set to false.
 */
package com.my.city.app.requestpatrol;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

public class RequestPatrolActivity extends BaseActivity implements View.OnClickListener {

    private CustomTextView actionbar_tv_title;

    private ImageView backBt;
    private String MENU_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_request_patrol);
        // Read before openApp, since the fragment arguments copy it. It is null when the intent
        // carries no such extra.
        MENU_ID = getIntent().getStringExtra("menu_id");
        initAppHeader();
        openApp();

    }

    private void openApp() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // After the activity is recreated, the fragment manager has already restored the
            // fragment in the frame, so the initial list is added only when the frame is empty.
            Fragment fragment = fm.findFragmentById(R.id.content_frame);

            if (fragment == null) {
                FragmentTransaction ft = fm.beginTransaction();
                fragment = new MyRequestPatrolRequestFragment();
                Bundle bun = new Bundle();
                bun.putBoolean("updateHeader", false);
                bun.putString("menu_id", MENU_ID);
                fragment.setArguments(bun);
                ft.replace(R.id.content_frame, fragment);
                // Not added to the back stack, so pressing back on this first screen leaves the
                // activity.
                ft.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            Print.logMint("RequestPatrolActivity", "OpenApp", e);
        }
    }

    private void initAppHeader() {
        try {

            actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
            actionbar_tv_title.setText(Constants.parent_name);
            actionbar_tv_title.setTextColor(Constants.font_color);
            RelativeLayout topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
            AppBarLayout appBar = findViewById(R.id.appBar);
            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            appBar.setBackgroundColor(Constants.topBar_Color);

            // The left header image is reused as a back arrow, tinted with the header font color.
            backBt = findViewById(R.id.actionbar_left_phone);
            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
            backBt.setOnClickListener(this);


            FrameLayout linear = findViewById(R.id.linear);
            // INVISIBLE hides the frame but keeps its space in the layout.
            linear.setVisibility(View.INVISIBLE);

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Compares by reference with the back image found in initAppHeader.
        if (v == backBt) {
            onBackPressed();
        }
    }

    /**
     * The "CREATE_RP" tag lets the form be found later with findFragmentByTag. Back returns to the
     * screen that was showing before.
     */
    public void openCreateNewRequest() {
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new RequestPatrolBasicInfoFragment();
        Bundle bun = new Bundle();
        bun.putBoolean("updateHeader", false);
        bun.putString("menu_id", MENU_ID);
        fragment.setArguments(bun);
        fTransaction.replace(R.id.content_frame, fragment, "CREATE_RP");
        fTransaction.addToBackStack(null);
        fTransaction.commitAllowingStateLoss();
    }

    /**
     * Pushes a new list instance onto the back stack instead of popping back to an earlier one.
     */
    public void openMyReport() {
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyRequestPatrolRequestFragment();
        Bundle bun = new Bundle();
        bun.putBoolean("updateHeader", false);
        bun.putString("menu_id", MENU_ID);
        fragment.setArguments(bun);
        fTransaction.replace(R.id.content_frame, fragment);
        fTransaction.addToBackStack(null);
        fTransaction.commitAllowingStateLoss();
    }
}
