/*
 * Supplies the utility billing home's tab pages to a pager, building each page on its first
 * request and keeping it in an array so later requests return the same instance. The page count is
 * fixed at construction. The parent fragment must be set before position 0 is first requested,
 * because the Account page receives it only when it is built.
 */
package com.my.city.app.utilitybilling.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utilitybilling.fragment.UBAccountFragment;
import com.my.city.app.utilitybilling.fragment.UBHistoryFragment;
import com.my.city.app.utilitybilling.fragment.UBUsageFragment;

/**
 * The three tabs of the utility billing home, in tab order: Account, Usage and History. The
 * Account page is given the home fragment, whose accounts it shows and reloads.
 */
public class UBDetailViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Account", "Usage", "History"};

    private final int pageCount;
    private final Fragment[] pages;
    private UtilityBillingMainFragment parentFragment;

    public UBDetailViewPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        // Caps the count at the three titles, so asking for 5 pages shows 3 and getPageTitle
        // always has a title for each shown position.
        this.pageCount = Math.min(pageCount, TITLES.length);
        this.pages = new Fragment[TITLES.length];
    }

    public void setParentFragment(UtilityBillingMainFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Each position is built only once; position 2 takes the default case and becomes the
        // History page.
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    pages[position] = new UBAccountFragment(parentFragment);
                    break;
                case 1:
                    pages[position] = new UBUsageFragment();
                    break;
                default:
                    pages[position] = new UBHistoryFragment();
                    break;
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
