/*
 * Supplies the pages of a ViewPager for one menu section. For each position it picks a fragment
 * from the global menu type in Constants and from whichever list the constructor received:
 * categories, subcategories, HTML tabs or notice categories. getCount decides how many positions
 * exist, getItem builds and caches a fragment for each, and getPageTitle reads the same lists for
 * tab labels, so their branches must stay in step. For some menus getItem queries the database, so
 * a category holding one place or city hall opens its detail page directly.
 */
package com.my.city.app.pageradapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.MutableLiveData;

import com.my.city.app.CalendarFragment;
import com.my.city.app.CityHallDetailFragment;
import com.my.city.app.CityHallPageFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.RAI.LogIntoIssue;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.common.CommonPageFragment;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.List;
import java.util.WeakHashMap;

public class CommonViewpagerFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Built fragments keyed by page position; getItem checks here first, so a page seen before is
     * returned without rebuilding it or querying the database again.
     */
    private WeakHashMap<Integer, Fragment> fragmentHashMap = new WeakHashMap<>();
    private List<Category> categories;
    private List<SubCategory> subCategories;
    private List<NoticeCategory> noticeCategories;
    private List<HtmlTab> htmlTabs;
    private String mParentName = "";
    /**
     * Only handed on to the CommonPageFragment instances this adapter builds; the adapter never
     * reads it.
     */
    private MutableLiveData<Bundle> filterOptionChange;

    /**
     * Category-only pages: subCategories stays null, so getItem and getCount take their categories
     * branches.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager supportFragmentManager, List<Category> categories, String mParentName, MutableLiveData<Bundle> filterOptionChange) {
        super(supportFragmentManager);
        this.categories = categories;
        this.mParentName = mParentName;
        this.filterOptionChange = filterOptionChange;
    }

    /**
     * When subCategories is non-null it wins over categories in getItem, getCount and
     * getPageTitle, and the subcategory list alone sets the page count.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager supportFragmentManager, List<Category> categories, List<SubCategory> subCategories, String mParentName, MutableLiveData<Bundle> filterOptionChange) {
        super(supportFragmentManager);
        this.categories = categories;
        this.subCategories = subCategories;
        this.mParentName = mParentName;
        this.filterOptionChange = filterOptionChange;
    }

    /**
     * The list's type is judged by its first element only: HtmlTab fills htmlTabs and
     * NoticeCategory fills noticeCategories. A null, non-list or empty argument, or any other
     * element type, leaves both null, and categories is null as well.
     */
    public CommonViewpagerFragmentAdapter(FragmentManager supportFragmentManager, String mParentName, Object category, MutableLiveData<Bundle> filterOptionChange) {
        super(supportFragmentManager);
        this.mParentName = mParentName;
        this.filterOptionChange = filterOptionChange;

        if (category != null) {
            if (category instanceof List) {

                List list = (List) category;

                if (list.size() > 0)
                    if (list.get(0) instanceof HtmlTab) {

                        htmlTabs = list;

                    } else if (list.get(0) instanceof NoticeCategory) {

                        noticeCategories = list;

                    }
            }
        }
    }

    /**
     * Branches are tried in a fixed order: subcategories, then category-backed menus (which also
     * cover HTMLTABBED and noticebulletin), then calendar and REPORTISSUE when no category exists
     * at this position.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = fragmentHashMap.get(position);

        if (fragment != null) {

            return fragment;

        } else {

            if (subCategories != null) {

                // Exact match on "cityhall" here, while the categories branch below matches any
                // menu type containing it.
                if (Functions.trim(Constants.menuType).equalsIgnoreCase("cityhall")) {

                    fragment = CityHallPageFragment.newInstance(position, subCategories.get(position), mParentName);

                } else {

                    fragment = CommonPageFragment.newInstance(position, subCategories.get(position), mParentName, filterOptionChange);

                }

            } else if (categories != null && categories.size() > position || Functions.trim(Constants.menuType.toLowerCase()).equalsIgnoreCase(Functions.trim("HTMLTABBED".toLowerCase())) || Functions.trim(Constants.menuType.toLowerCase()).equalsIgnoreCase(Functions.trim("noticebulletin".toLowerCase()))) {

                // Reached when categories has an entry at this position, or for HTMLTABBED and
                // noticebulletin menus whatever categories holds. Those two menus use their own
                // lists only when those lists cover the position; otherwise they fall through to
                // the places lookup at the end.
                if (Functions.trim(Constants.menuType).toLowerCase().contains(Functions.trim("cityhall"))) {

                    // Reads at most the first 50 city halls of this category, starting at offset
                    // 0.
                    List<CityHall> cityHalls = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityHall(String.format(DBParser.getCityHall_Some, categories.get(position).getCategory_id()), 0, 50);

                    // Opens the detail page directly when the category holds exactly one city
                    // hall, or when its display type is "6" and it holds any; an empty category
                    // shows its empty list.
                    if (cityHalls != null && cityHalls.size() > 0 && (cityHalls.size() == 1 || categories.get(position).getCategory_display_type().equalsIgnoreCase("6"))) {

                        // The detail page gets the first city hall's id and parent id plus the
                        // category display type, so with display type "6" and three halls it opens
                        // the first one.
                        fragment = new CityHallDetailFragment();

                        Bundle bundle = new Bundle();

                        bundle.putString("city_hall_id", cityHalls.get(0).getCityhall_id());
                        bundle.putString("cityhall_parent_id", cityHalls.get(0).getCityhall_parent_id());
                        bundle.putString("display_type", categories.get(position).getCategory_display_type());

                        fragment.setArguments(bundle);

                    } else {

                        fragment = CityHallPageFragment.newInstance(position, categories.get(position), mParentName);

                    }

                } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar")) {

                    fragment = new CalendarFragment();

                } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {

                    // The whole category list goes into a single page, which is why getCount
                    // returns 1 for this menu.
                    fragment = CommonPageFragment.newInstance(categories, mParentName, filterOptionChange);

                } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))) {

                    // Removes any pending hideDialog task from the main handler before the
                    // report-issue page is created, so that task does not run.
                    MainActivity.handler.removeCallbacks(MainActivity.hideDialog);

                    // The enable_all_issues flag chooses between the issue listing and the
                    // log-into-issue page.
                    if (Constants.enable_all_issues) {

                        fragment = new RaiListing();

                    } else {

                        fragment = new LogIntoIssue();

                    }

                } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("HTMLTABBED")) && htmlTabs != null && htmlTabs.size() > position) {

                    fragment = CommonPageFragment.newInstance(position, htmlTabs.get(position), mParentName, filterOptionChange);

                } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("noticebulletin")) && noticeCategories != null && noticeCategories.size() > position) {

                    // In segment mode every notice category shares one page, matching the count of
                    // 1 that getCount returns; otherwise each position gets its own category.
                    if (Constants.show_in_segment) {

                        fragment = CommonPageFragment.newInstance(position, noticeCategories, mParentName, filterOptionChange);

                    } else {

                        fragment = CommonPageFragment.newInstance(position, noticeCategories.get(position), mParentName, filterOptionChange);

                    }


                } else {

                    try {
                        // A position past the end of categories, which is possible only through
                        // the HTMLTABBED or noticebulletin clause, throws here and lands in the
                        // catch below.
                        List<Places> places = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlaces(String.format(DBParser.getPlaces_Some, categories.get(position).getCategory_id()), 0, 50);

                        // Only exactly one place skips the list: with two places, or none, the
                        // category page is shown instead.
                        if (places != null && places.size() == 1) {

                            Bundle bundle = new Bundle();

                            bundle.putString("place_id", places.get(0).getPlace_id());
                            bundle.putString("place_parent_id", places.get(0).getPlace_category_id());
                            bundle.putString("place_name", places.get(0).getPlace_title());

                            // The hotspot page needs both a map for the place and permission to
                            // open it directly; failing either, the plain detail page gets the
                            // same arguments.
                            if (new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).hasPlaceMap(places.get(0).getPlace_id()) && new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).canOpenDirectly(places.get(0).getPlace_id())) {

                                fragment = new PlaceHotSpotFragment();

                                fragment.setArguments(bundle);

                            } else {

                                fragment = new PlaceDetailFragment();

                                fragment.setArguments(bundle);

                            }

                        } else {

                            fragment = CommonPageFragment.newInstance(position, categories.get(position), mParentName, filterOptionChange);

                        }

                    } catch (IndexOutOfBoundsException e) {
                        // No category at this position; the page stays without a fragment
                    }

                }

            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar")) {

                // Reached when categories has no entry here, for example when categories is null
                // and the menu type is "calendar"; getCount reports one page for this menu.
                fragment = new CalendarFragment();

            } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))) {

                MainActivity.handler.removeCallbacks(MainActivity.hideDialog);

                if (Constants.enable_all_issues) {

                    fragment = new RaiListing();

                } else {

                    fragment = new LogIntoIssue();

                }

            }

        }

        // Runs on every call, cache hits included, so the shared action-bar title always shows
        // this adapter's parent name.
        MainActivity.actionbar_tv_title.setText(mParentName.toString());
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // Whatever was chosen is cached under its position, so a later call for that position
        // returns it from the first check.
        fragmentHashMap.put(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {

        if (subCategories != null) {

            return subCategories.size();

        }

        // These menus always show exactly one page, whatever the lists hold.
        if (Functions.trim(Constants.menuType).equalsIgnoreCase("calendar") || Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE")) || Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {

            return 1;

        } else if (Functions.trim(Constants.menuType.toLowerCase()).equalsIgnoreCase(Functions.trim("HTMLTABBED".toLowerCase()))) {

            // With no HTML tabs there is one page only when the categories branch of getItem can
            // build it, and none otherwise.
            return htmlTabs != null && htmlTabs.size() > 0 ? htmlTabs.size() : categories != null && categories.size() > 0 ? 1 : 0;

        } else if (Functions.trim(Constants.menuType.toLowerCase()).equalsIgnoreCase(Functions.trim("noticebulletin".toLowerCase()))) {

            // In segment mode every notice category is shown inside one page (built by the
            // categories branch of getItem when there are none, and absent with neither);
            // otherwise there is one page per category, and none when the list is null or empty.
            if (Constants.show_in_segment) {

                return noticeCategories != null && noticeCategories.size() > 0 || categories != null && categories.size() > 0 ? 1 : 0;

            } else {

                return noticeCategories != null && noticeCategories.size() > 0 ? noticeCategories.size() : 0;

            }

        } else {

            // One page per category; none for an empty or null list.
            return categories != null ? categories.size() : 0;

        }

    }

    /**
     * Uses the same list precedence as getItem: subcategories, then categories, then HTML tabs,
     * then notice categories.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        if (subCategories != null) {

            return subCategories.get(position).getSubCategory_name();

        } else if (categories != null) {

            return categories.get(position).getCategory_name();

        } else if (htmlTabs != null) {

            return htmlTabs.get(position).getTitle();

        } else if (noticeCategories != null) {

            // One segmented page is labelled with the global parent name instead of a single
            // category's name.
            if (Constants.show_in_segment) {

                return Constants.parent_name.toString();

            } else {

                return noticeCategories.get(position).getName().toString();

            }

        } else {

            // With no list at all the tab has an empty label.
            return "";

        }

    }

}
