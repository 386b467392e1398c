package com.my.city.app.utilitybilling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.my.city.app.utilitybilling.fragment.UBConnectRequestFirstPageFragment;
import com.my.city.app.utilitybilling.fragment.UBConnectRequestThirdPageFragment;
import com.my.city.app.utilitybilling.fragment.UBRequestStepFragment;

/**
 * Pages of the new service connection wizard: applicant (0), service address and start date (1),
 * review (2) and the closing page (3). Each page is built once, so getItem hands the activity the
 * page it shows (it reloads the review page on selection).
 */
public class UBConnectViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Fragment[] pages;

    public UBConnectViewPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pages = new Fragment[pageCount];
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    pages[position] = new UBConnectRequestFirstPageFragment();
                    break;
                case 1:
                    pages[position] = UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_ADDRESS);
                    break;
                case 2:
                    pages[position] = new UBConnectRequestThirdPageFragment();
                    break;
                default:
                    pages[position] = UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_DONE);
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
