package com.my.city.app.utilitybilling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.my.city.app.utilitybilling.fragment.UBDisconnectThirdPageFragment;
import com.my.city.app.utilitybilling.fragment.UBRequestStepFragment;

/**
 * Pages of the disconnect service wizard: the account to disconnect (0), the stop date (1) and
 * the review (2). Each page is built once, as in the connect wizard, so getItem hands the
 * activity the page it shows (it reloads the review page on selection).
 */
public class UBDisconnectViewPagerAdapter extends UBConnectViewPagerAdapter {

    public UBDisconnectViewPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager, pageCount);
    }

    /**
     * Pages 0 and 1 are the same fragment class, told apart only by the step argument. Every
     * position from 2 on gets the review page.
     */
    @Override
    protected Fragment createPage(int position) {
        switch (position) {
            case 0:
                return UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_ACCOUNT);
            case 1:
                return UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_DATE);
            default:
                return new UBDisconnectThirdPageFragment();
        }
    }
}
