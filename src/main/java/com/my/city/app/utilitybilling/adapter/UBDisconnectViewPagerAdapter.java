package com.my.city.app.utilitybilling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.my.city.app.utilitybilling.fragment.UBDisconnectThirdPageFragment;
import com.my.city.app.utilitybilling.fragment.UBRequestStepFragment;

/**
 * Pages of the disconnect service wizard: the account to disconnect (0), the stop date (1) and
 * the review (2). Each page is built once, so getItem hands the activity the page it shows (it
 * reloads the review page on selection).
 */
public class UBDisconnectViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Fragment[] pages;

    public UBDisconnectViewPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pages = new Fragment[pageCount];
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    pages[position] = UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_ACCOUNT);
                    break;
                case 1:
                    pages[position] = UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_DATE);
                    break;
                default:
                    pages[position] = new UBDisconnectThirdPageFragment();
                    break;
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
