/*
 * Hosts the opinion module's two tab pages under a TabLayout and swaps them in place.
 * onViewCreated restyles the shared main header with the module colours, builds the tabs, then
 * shows the page for selectedTab; later tab taps go through showTab. Pages are looked up by tag in
 * the child fragment manager, so a page restored by the framework or created on an earlier visit
 * is reused instead of being added twice.
 */
package com.my.city.app.opinion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

/**
 * Home of the opinion polls module, with two tabs: the list of opinions (OpinionList_view) and
 * the form to submit one's own opinion (OpinionSubmission_view). The tab pages are child
 * fragments, so each keeps its state while the other is shown.
 */
public class OpinionMain_Fr extends Fragment {

    /**
     * Tags by which showTab finds pages already added to tabFrame.
     */
    private static final String TAG_LIST = "opinion_list";
    private static final String TAG_SUBMIT = "opinion_submit";

    /**
     * Index 0 is the list and 1 is the submission form. The field outlives the view, so coming
     * back to this fragment reopens the last tab.
     */
    private int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_opinion_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeader();
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(Constants.topBar_Color);
        tabLayout.setTabTextColors(Constants.font_color, Constants.font_color);
        tabLayout.setSelectedTabIndicatorColor(Constants.font_color);
        // The tabs are added before the listener is attached, so preselecting one here does not
        // call showTab; the explicit call after the listener does.
        tabLayout.addTab(tabLayout.newTab().setText("Opinions"), selectedTab == 0);
        tabLayout.addTab(tabLayout.newTab().setText("Submit Opinion"), selectedTab == 1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(selectedTab);
    }

    private void updateHeader() {
        try {
            // These are MainActivity's static header views; if any of them is not set, the
            // exception is logged and the tabs still build.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Shows the page of the given tab, creating it the first time, and hides the other one.
     */
    private void showTab(int position) {
        try {
            selectedTab = position;
            Fragment list = getChildFragmentManager().findFragmentByTag(TAG_LIST);
            Fragment submit = getChildFragmentManager().findFragmentByTag(TAG_SUBMIT);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Position 0 shows the list; any other position shows the form.
            if (position == 0) {
                if (list == null) {
                    transaction.add(R.id.tabFrame, new OpinionList_view(), TAG_LIST);
                } else {
                    transaction.show(list);
                }
                if (submit != null) {
                    transaction.hide(submit);
                }
            } else {
                if (submit == null) {
                    transaction.add(R.id.tabFrame, new OpinionSubmission_view(), TAG_SUBMIT);
                } else {
                    transaction.show(submit);
                }
                if (list != null) {
                    transaction.hide(list);
                }
            }
            // Commits even after the host state has been saved, where a plain commit would throw;
            // a change made then can be lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
