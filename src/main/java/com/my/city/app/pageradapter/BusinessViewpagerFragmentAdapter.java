package com.my.city.app.pageradapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.my.city.app.beans.Category;
import com.my.city.app.common.fragment.BusinessPagerFragment;

import java.util.List;
import java.util.WeakHashMap;

/**
 * One business directory page per category, titled with the category name for the tab bar.
 */
public class BusinessViewpagerFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds built pages by position. The garbage collector may drop an entry, and getItem then
     * builds that page again.
     */
    private final WeakHashMap<Integer, Fragment> fragmentHashMap = new WeakHashMap<>();
    private final List<Category> categories;

    public BusinessViewpagerFragmentAdapter(FragmentManager fragmentManager, List<Category> categories) {
        super(fragmentManager);
        this.categories = categories;
    }

    /**
     * Pages already built are reused while they are still referenced, as in
     * CommonViewpagerFragmentAdapter.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentHashMap.get(position);
        if (fragment == null) {
            // The position must be inside categories. When the list is null, getCount is 0, so no
            // page is asked for.
            fragment = BusinessPagerFragment.newInstance(position, categories.get(position));
            fragmentHashMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null category list shows no pages instead of failing.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategory_name();
    }
}
