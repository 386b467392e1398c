package com.my.city.app.utilitybilling.adapter;

import android.view.ViewGroup;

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
            pages[position] = createPage(position);
        }
        return pages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    /**
     * Builds the page at position; UBDisconnectViewPagerAdapter builds the disconnect pages.
     */
    protected Fragment createPage(int position) {
        switch (position) {
            case 0:
                return new UBConnectRequestFirstPageFragment();
            case 1:
                return UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_ADDRESS);
            case 2:
                return new UBConnectRequestThirdPageFragment();
            default:
                return UBRequestStepFragment.newInstance(UBRequestStepFragment.STEP_DONE);
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
