/*
 * Shows the chooser for the current menu section and routes the user on from it. onViewCreated
 * styles the shared action bar and binds the list, grid and dividers. setData then reads the
 * section's rows from the local database on a background thread, and updateUI, back on the main
 * thread, shows a grid, a list, or moves straight to the next screen. That choice depends on
 * Constants.menuType, Constants.objType and how many rows came back. Input and output go mostly
 * through static fields of Constants and MainActivity: click handlers write Constants.Cat_Pos and
 * related flags before gotoNext or showPeopleDetail swap the content_frame fragment. People load
 * in batches, and rowIndex counts how many are already held.
 */
package com.my.city.app;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.adapter.CategoryViewGrideAdapter;
import com.my.city.app.adapter.PeopleObjAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.FrPeopleObjDetail;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewerFragment extends Fragment {

    private static final String TAG = "CategoryViewerFragment";
    /**
     * People rows shown in the grid; filled by loadDataFromDB and extended by LoadPeopleData after
     * each later batch.
     */
    private List<PeopleObject> peopleObjects;
    /**
     * Kept in a field so LoadPeopleData can notify it after appending a batch.
     */
    private PeopleObjAdapter peopleObjAdapter;

    /**
     * At most one of categories, htmlTabs and noticeCategories is filled, chosen by menu type in
     * loadDataFromDB; CategoryAdapter counts and binds from the first non-null list in that order,
     * so it depends on this.
     */
    private List<Category> categories;
    private List<HtmlTab> htmlTabs;
    private List<NoticeCategory> noticeCategories;

    private ListView listView;

    private CustomTextView standAloneTitle;
    private GridView gridView;

    /**
     * Root view saved in onViewCreated; init, updateUI and the adapters look up children through
     * it, so it must be set before any of them run.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_cat_selector, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before init and updateUI, which read this field rather than a parameter.
        this.view = view;
        // The header only needs MainActivity's static views; init must come before setData because
        // updateUI, run when the load finishes, uses listView and gridView.
        updateHeader();
        init();
        setData();
        // First background pass; setData's onPostExecute runs it again once the visible view is
        // chosen.
        updateBackground();
    }

    /**
     * Paints the list and grid with the top bar colour and, when a business category background
     * URL is stored, loads it with Glide as the view background. Notice-bulletin and people-object
     * menus are left out, so their list or grid keeps the colour set elsewhere. Any exception,
     * such as a parent that is not a LinearLayout, is logged and the rest of the method is
     * skipped.
     */
    private void updateBackground() {
        try {
            if (!Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin") &&
                    !Functions.trim(Constants.menuType).equalsIgnoreCase("peopleobject")) {

                String bgUrl = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();

                if (bgUrl.startsWith("http://"))
                    bgUrl = "https://" + bgUrl.substring(7);

                // The view itself goes transparent so the parent's top bar colour shows until the
                // image arrives.
                gridView.setBackgroundColor(Color.TRANSPARENT);
                ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);

                // A blank value or "0" means no background image, so only the colour is used.
                if (!bgUrl.equalsIgnoreCase("") && !bgUrl.equalsIgnoreCase("0"))
                    Glide.with(this).load(bgUrl).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Runs only once Glide has the image; onLoadCleared leaves the last
                            // background in place.
                            gridView.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

                listView.setBackgroundColor(Color.TRANSPARENT);
                ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);

                // Same load repeated for the list, so whichever of the two views is visible gets
                // the image.
                if (!bgUrl.equalsIgnoreCase("") && getActivity() != null)
                    Glide.with(this).load(bgUrl).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            listView.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sets up the activity's shared top bar for this screen: both left buttons hidden, title from
     * Constants.parent_name, text and bar colours from the theme constants. These are static
     * views, so MainActivity must already have created them.
     */
    private void updateHeader() {
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Binds the child views and styles the dividers and list; it runs before the data load because
     * updateUI uses these fields.
     */
    private void init() {
        listView = (ListView) view.findViewById(R.id.cat_listview);
        standAloneTitle = (CustomTextView) view.findViewById(R.id.standAloneTitle);
        gridView = (GridView) view.findViewById(R.id.gridView);

        // Both dividers show in the theme font colour; updateUI repeats this for the HTML tab
        // list.
        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);

        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);

        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_grey)));
        // One density-independent pixel: at density 2.0 this gives (int)(1.0 * 2.0) = 2 pixels.
        listView.setDividerHeight((int) (1.0f * Global.density));
    }

    /**
     * Runs loadDataFromDB on the shared thread pool so the database reads stay off the main
     * thread, then updateUI and updateBackground in onPostExecute on the main thread. The fields
     * written in the background are read only after that point.
     */
    private void setData() {
        try {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Print.printMessage("MYCivic", "Inside In Pre Async Task");
                }

                @Override
                protected Boolean doInBackground(Void... param) {
                    Print.printMessage("MYCivic", "Inside In Async Task");
                    loadDataFromDB();
                    Print.printMessage("MYCivic", "Inside In Async Task End");
                    // The result is not read; onPostExecute works from the fields loadDataFromDB
                    // filled.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // updateUI goes first because it decides which of gridView and listView is
                    // visible before backgrounds are applied again.
                    updateUI();
                    updateBackground();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Print.printMessage("CategoryViewerFragment", "setData", e);
        }
    }

    /**
     * Chooses what this screen shows from Constants.menuType, trimmed and compared
     * case-insensitively, and from the rows loaded. HTML tabs, categories and notice categories
     * get a chooser only when a flag is set or enough rows exist; otherwise the method jumps on
     * with gotoNext. People objects get a paged grid or go straight to the detail screen.
     * Exceptions are logged and leave the screen as it was.
     */
    private void updateUI() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                if (htmlTabs != null && htmlTabs.size() > 0) {
                    // With show_list_category set the user picks a tab from a list or grid;
                    // otherwise the tab to open is worked out below.
                    if (Constants.show_list_category) {
                        if (Utils.city_UDID.equalsIgnoreCase("448ab13d23e99f79b76296f30aeccdf6")) {
                            standAloneTitle.setVisibility(View.GONE);
                        } else {
                            standAloneTitle.setVisibility(View.GONE);
                        }
                        (view.findViewById(R.id.nws_dvdr2)).setVisibility(View.VISIBLE);
                        (view.findViewById(R.id.nws_dvdr3)).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
                        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
                        standAloneTitle.setBackgroundColor(Constants.topBar_Color);
                        standAloneTitle.setTextColor(Constants.font_color);
                        standAloneTitle.setText("Please choose a category to begin");
                        // Display type "1" selects a two-column icon grid; any other or missing
                        // value selects the text list.
                        if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                            gridView.setNumColumns(2);
                            gridView.setVerticalSpacing(30);
                            gridView.setPadding(0, 25, 0, 0);
                            gridView.setBackgroundColor(Color.TRANSPARENT);
                            CategoryImageAdapter adapter = new CategoryImageAdapter();
                            gridView.setAdapter(adapter);
                            gridView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                            gridView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Grid positions match htmlTabs indexes because
                                    // CategoryImageAdapter binds that list directly.
                                    HtmlTab htmlTab = htmlTabs.get(position);
                                    openHtmlTabOption(htmlTab);
                                }
                            });
                        } else {
                            // The list takes the top bar colour, replacing the white set in init.
                            listView.setBackgroundColor(Constants.topBar_Color);
                            ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
                            CategoryAdapter adapter = new CategoryAdapter();
                            listView.setAdapter(adapter);
                            gridView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                            listView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HtmlTab htmlTab = htmlTabs.get(position);
                                    openHtmlTabOption(htmlTab);
                                }
                            });
                        }
                    } else {
                        // The id that names the tab depends on objType: 1 uses subCategory_id, 2
                        // uses content_id, and any other value leaves it empty. The database
                        // lookup turns it into a tab index stored in Cat_Pos for the next screen.
                        String subCatId = "";
                        if (Constants.objType == 1) {
                            subCatId = Constants.subCategory_id;
                        } else if (Constants.objType == 2) {
                            subCatId = Constants.content_id;
                        }
                        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        int catPos = dbParser.getHTMlTabIndex_filter(subCatId, Constants.parent_id);
                        Constants.Cat_Pos = catPos;
                        gotoNext();
                    }
                } else {
                    // No tabs loaded, so the user is handed straight on to the common screen.
                    gotoNext();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {
                // objType 0 shows the people grid; any other value opens showPeopleDetail
                // directly.
                if (Constants.objType == 0) {
                    gridView.setNumColumns(2);
                    gridView.setVerticalSpacing(30);
                    gridView.setPadding(0, 25, 0, 0);
                    gridView.setBackgroundColor(Color.WHITE);
                    peopleObjAdapter = new PeopleObjAdapter(getActivity(), peopleObjects);
                    gridView.setAdapter(peopleObjAdapter);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                    gridView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen person's id goes to the detail screen through
                            // Constants.content_id.
                            Constants.content_id = peopleObjects.get(position).getPeople_id();
                            showPeopleDetail();
                        }
                    });

                    // Load the next page of people once scrolling comes to rest
                    gridView.setOnScrollListener(new OnScrollListener() {
                        // Last values from onScroll, kept so isScrollCompleted can test them when
                        // the scroll state changes.
                        int currentFirstVisibleItem, currentVisibleItemCount;
                        int currentScrollState;

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            this.currentScrollState = scrollState;
                            this.isScrollCompleted();
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            this.currentFirstVisibleItem = firstVisibleItem;
                            this.currentVisibleItemCount = visibleItemCount;

                        }

                        private void isScrollCompleted() {
                            // A batch load starts each time scrolling stops with at least one item
                            // visible, wherever the grid is positioned; LoadPeopleData itself does
                            // nothing while rowIndex is 0.
                            if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
                                new LoadPeopleData().execute();
                            }
                        }
                    });
                } else {
                    showPeopleDetail();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("noticebulletin".toLowerCase()))) {
                // The list needs more than 5 entries, counting the local entry loadDataFromDB puts
                // first: 5 database rows become 6 and show the list, 4 become 5 and jump on.
                // Segmented display or a non-zero objType also skips the list.
                if (noticeCategories != null && noticeCategories.size() > 5 && Constants.objType == 0 && !Constants.show_in_segment) {
                    CategoryAdapter adapter = new CategoryAdapter();
                    listView.setAdapter(adapter);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                    listView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // Cat_Pos is the tapped row, so index 0 is the local entry added at
                            // the head.
                            Constants.Cat_Pos = arg2;
                            gotoNext();
                        }
                    });
                } else
                    gotoNext();
            } else {
                // Plain categories need at least 5 rows, so exactly 5 qualifies here unlike notice
                // categories; objType must be 0 and the menu type must not be businesses.
                // Otherwise isCategoryClicked is cleared and the screen moves on.
                if (categories != null && categories.size() >= 5 && Constants.objType == 0 && !Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {
                    if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                        // Background handling mirrors updateBackground, except that the grid
                        // itself is painted in the top bar colour before the image arrives.
                        String bgUrl = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();

                        if (bgUrl.startsWith("http://"))
                            bgUrl = "https://" + bgUrl.substring(7);

                        gridView.setBackgroundColor(Constants.topBar_Color);
                        ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);

                        if (!bgUrl.equalsIgnoreCase("") && !bgUrl.equalsIgnoreCase("0"))
                            Glide.with(this).load(bgUrl).into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    gridView.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
                        CategoryViewGrideAdapter adapter = new CategoryViewGrideAdapter(getActivity(), categories);
                        gridView.setNumColumns(2);
                        gridView.setVerticalSpacing(30);
                        gridView.setPadding(0, 25, 0, 0);
                        gridView.setAdapter(adapter);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {
                                // Position, click flag and an empty subCategory_id are written
                                // before gotoNext so they are in place when the next fragment is
                                // built.
                                Constants.Cat_Pos = arg2;
                                Constants.isCategoryClicked = true;
                                Constants.subCategory_id = "";
                                gotoNext();
                            }
                        });
                        listView.setVisibility(View.GONE);
                    } else {
                        String bgUrl = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();

                        if (bgUrl.startsWith("http://"))
                            bgUrl = "https://" + bgUrl.substring(7);

                        listView.setBackgroundColor(Constants.topBar_Color);
                        ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);

                        // As for the grid, a blank or "0" URL keeps the plain colour; the request
                        // is made only while the fragment has an activity.
                        if (!bgUrl.equalsIgnoreCase("") && getActivity() != null && !bgUrl.equalsIgnoreCase("0"))
                            Glide.with(this).load(bgUrl).into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    listView.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                        CategoryAdapter adapter = new CategoryAdapter();
                        listView.setAdapter(adapter);
                        view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                        listView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {

                                Constants.Cat_Pos = arg2;
                                Constants.isCategoryClicked = true;
                                Constants.subCategory_id = "";
                                gotoNext();
                            }
                        });
                    }
                } else {
                    // Cleared because this jump does not come from a tap on a category.
                    Constants.isCategoryClicked = false;
                    gotoNext();
                }
            }
        } catch (Exception e) {
            Print.printMessage("CategoryViewerFragment", "setData PostExecute", e);
        }
    }

    /**
     * Opens one HTML tab. An installed app named by its Android app URL takes priority. Otherwise
     * the link is built and either opened in a browser, or the tab is shown inside the app by
     * finding its index and calling gotoNext. Failures, such as a null field on the tab, are
     * logged.
     */
    private void openHtmlTabOption(HtmlTab htmlTab) {
        try {

            // The app path runs only when an app URL is set and Functions reports that app
            // installed.
            if (!htmlTab.getAndroid_app_url().equalsIgnoreCase("") && Functions.appInstalledOrNot(MainActivity.instance, htmlTab.getAndroid_app_url())) {
                Functions.openApp(MainActivity.instance, htmlTab.getAndroid_app_url());
            } else {
                String content = "";
                content = htmlTab.getUrl();
                boolean isExternal = false;

                // An Android-specific URL replaces the generic one and goes to openWebURL as not
                // external; falling back to the generic URL marks it external.
                if (!htmlTab.getAndroid_url().equalsIgnoreCase(""))
                    content = htmlTab.getAndroid_url();
                else
                    isExternal = true;

                // The device id is appended as a query parameter, after "&" when the link already
                // has a query string.
                if (htmlTab.getDevice_id_needed().equalsIgnoreCase("yes"))
                    content += (content.contains("?") ? "&" : "?") + "device_id=" + Constants.android_DeviceId;

                // The built link is used only on this browser path. Example: "page?x=1" with
                // device id D becomes "page?x=1&device_id=D", while "page" becomes
                // "page?device_id=D".
                if (htmlTab.getOpen_external_browser().equalsIgnoreCase("yes")) {
                    Functions.openWebURL(MainActivity.instance, content, isExternal);
                } else {
                    DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    // The in-app path finds the tab by its own id and menu id, and the resulting
                    // index reaches the common screen through Cat_Pos.
                    int catPos = dbParser.getHTMlTabIndex_filter(htmlTab.getId(), htmlTab.getMenu_id());
                    Constants.Cat_Pos = catPos;
                    gotoNext();
                }
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Runs on the background thread from setData and fills one data field chosen by menu type,
     * leaving the others null as CategoryAdapter's ordering expects. Errors are logged; for tabs,
     * notices and categories the field then stays null, so updateUI finds no rows and moves
     * straight on.
     */
    private void loadDataFromDB() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                htmlTabs = dbParser.getHtmlTabs(String.format(DBParser.getHtmlTabs, Constants.parent_id));
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // First batch, requested with rowIndex (0 on the first load) and 50; rowIndex then
                // becomes the number of people held, so LoadPeopleData continues from there.
                peopleObjects = dbParser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), rowIndex, 50);
                rowIndex = peopleObjects.size();
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("noticebulletin".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                noticeCategories = dbParser.getNoticeCategories(String.format(DBParser.getNoticeCategory_Menu, Constants.parent_id));
                // A local category made from the first row's menu id goes to the head of the list,
                // so the list has one row more than the database returned.
                if (noticeCategories != null && noticeCategories.size() > 0)
                    noticeCategories.add(0, Functions.createLocalNoticeCategoryObject(noticeCategories.get(0).getMenu_id()));

                // A second query counts rows marked for segmented display; any hit sets
                // show_in_segment, which makes updateUI skip the list. This method only sets the
                // flag and never clears it.
                int count = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                        .getNoticeCategories(String.format(DBParser.hasToShowInSegment, Constants.parent_id)).size();
                if (count > 0)
                    Constants.show_in_segment = true;
            } else {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                categories = dbParser.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
            }
        } catch (Exception e) {
            Print.printMessage("CategoryViewerFragment", "setData --> loadDataFromDB", e);
        }
    }

    /**
     * Replaces the fragment in content_frame with a new CommonFragment carrying the common bundle.
     * Static state on CommonFragment and BusinessFragment (cached views, back-load listeners, the
     * open-place-detail flag) is reset first so the new fragment starts without the previous
     * screen's. commitAllowingStateLoss lets the switch happen after the activity has saved its
     * state, as when the async load ends late, though then the change may not survive a state
     * restore.
     */
    private void gotoNext() {

        CommonFragment.isOpenPlaceDetailPageOnLaunch = false;

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = new CommonFragment();
        fragment.setArguments(Functions.getCommonBundle());
        CommonFragment.v = null;
        BusinessFragment.v = null;
        CommonFragment.fragmentBackLoadListeners = new ArrayList<>();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current fragment is removed before replace; findFragmentById must return one here,
        // normally this fragment itself.
        transaction.remove(fragmentManager.findFragmentById(R.id.content_frame));
        transaction.replace(R.id.content_frame, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the people-object detail screen in content_frame with the common bundle; the person is
     * identified through Constants.content_id. Unlike gotoNext, it leaves CommonFragment's static
     * state as it is.
     */
    private void showPeopleDetail() {
        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = new FrPeopleObjDetail();
        fragment.setArguments(Functions.getCommonBundle());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragmentManager.findFragmentById(R.id.content_frame));
        transaction.replace(R.id.content_frame, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Grid adapter for HTML tabs. Each cell is a round menu item with a 60dp icon and a title,
     * read from htmlTabs directly so grid positions match list indexes.
     */
    private class CategoryImageAdapter extends BaseAdapter {

        public CategoryImageAdapter() {
            super();
            // Field initializers run before this constructor body, so the 1.0f default at the
            // declaration is always replaced by the screen density here.
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount() {
            // Zero when the tabs were never loaded, so the grid is empty.
            return htmlTabs != null ? htmlTabs.size() : 0;
        }

        @Override
        public HtmlTab getItem(int position) {
            if (htmlTabs != null)
                return htmlTabs.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            public CustomTextView customTextView;
            public ImageView iconView;
        }

        /**
         * Screen density used to size icons: 60dp becomes 180 pixels at density 3.0.
         */
        private float density = 1.0f;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
            ViewHolder holder = null;

            // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
            if (convertView == null) {

                // New cells are styled once here; recycled cells keep that styling and only get
                // new text and image below.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.round_menu_item, null);
                holder = new ViewHolder();

                holder.customTextView = (CustomTextView) convertView.findViewById(R.id.rnd_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.business_icon_img);
                holder.customTextView.setTextColor(Constants.font_color);
                LayoutParams iconParams = new LayoutParams(((int) (60 * density)), ((int) (60 * density)));
                holder.customTextView.setPadding(0, 8, 0, 0);
                holder.customTextView.setBackgroundColor(Color.TRANSPARENT);
                Utils.setTextSize(getContext(), R.dimen.font_regular_12, holder.customTextView);
                holder.customTextView.setTypeFace("OpenSans-SemiBold.ttf");

                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setLayoutParams(iconParams);

                // Cache the holder
                convertView.setTag(R.string.holderTag, holder);
            } else {
                // Recycled cells come from this adapter, so the holder is read back under the same
                // key it was stored with.
                holder = (ViewHolder) convertView.getTag(R.string.holderTag);
            }

            holder.customTextView.setText(getItem(position).getTitle());
            String dataURL = getItem(position).getIcon();
            // Without an icon URL the cell shows the shared placeholder bitmap, or the launcher
            // icon when none is set. With a URL, the same image is the placeholder while Glide
            // cross-fades in the download.
            if (dataURL != null && !dataURL.equalsIgnoreCase("")) {
                if (Constants.urlPlaceholder != null) {
                    Glide.with(getContext()).load(dataURL).placeholder(new BitmapDrawable(getResources(),
                            Constants.urlPlaceholder)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);
                } else {
                    Glide.with(getContext()).load(dataURL).placeholder(R.drawable.ic_launcher).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconView);
                }
            } else {
                if (Constants.urlPlaceholder != null) {
                    holder.iconView.setImageDrawable(new BitmapDrawable(getResources(),
                            Constants.urlPlaceholder));
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_launcher);
                }
            }


            return convertView;
        }
    }

    /**
     * Text-row adapter shared by categories, HTML tabs and notice categories. Count and items come
     * from the first non-null of categories, htmlTabs and noticeCategories, which works because
     * loadDataFromDB fills only one of them.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (categories != null)
                return categories.size();
            if (htmlTabs != null)
                return htmlTabs.size();
            if (noticeCategories != null)
                return noticeCategories.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (categories != null)
                return categories.get(position);
            if (htmlTabs != null)
                return htmlTabs.get(position);
            if (noticeCategories != null)
                return noticeCategories.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomTextView textView;
            ImageView imgView;
            if (convertView == null) {

                // Rows are built in code as a horizontal LinearLayout 60dp high, holding the icon
                // at child 0 and the text at child 1. Recycled rows are read back by these
                // indexes, so the order of the addView calls must stay.
                LinearLayout linearLayout = new LinearLayout(MainActivity.instance);
                convertView = linearLayout;
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                // -1 is MATCH_PARENT for the width.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, ((int) (60 * Global.density)));
                linearLayout.setLayoutParams(params);

                textView = new CustomTextView(MainActivity.instance);
                // Text colour is chosen once per new row: theme font colour for categories,
                // inverted colour otherwise, and black for notice categories, which overrides the
                // earlier choice. HTML tab rows set their colour again on every bind.
                if (categories != null)
                    textView.setTextColor(Constants.font_color);
                else
                    textView.setTextColor(Constants.invertFont_color);

                if (noticeCategories != null)
                    textView.setTextColor(Color.BLACK);
                textView.setPadding(((int) (8 * Global.density)), ((int) (8 * Global.density)), ((int) (8 * Global.density)), ((int) (8 * Global.density)));
                textView.setTypeFace("OpenSans-SemiBold.ttf");
                Utils.setTextSize(getContext(), R.dimen.font_regular_16, textView);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((int) (48 * Global.density))));

                imgView = new ImageView(MainActivity.instance);
                // The row shows this drawable until binding hides the icon or loads the real
                // image.
                Drawable defaultImage = getActivity().getResources().getDrawable(R.drawable.delete);
                imgView.setImageDrawable(defaultImage);
                LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(((int) (36 * Global.density)), ((int) (36 * Global.density)));
                // 15dp left margin, 45 pixels at density 3.0, beside a 36dp icon of 108 pixels.
                lLayoutParams.leftMargin = (int) (Global.density * 15);
                imgView.setLayoutParams(lLayoutParams);

                linearLayout.addView(imgView);
                linearLayout.addView(textView);

            } else {
                LinearLayout linearLayout = (LinearLayout) convertView;
                imgView = (ImageView) linearLayout.getChildAt(0);
                textView = (CustomTextView) linearLayout.getChildAt(1);
            }

            Object data = getItem(position);
            if (data != null) {
                // Each type binds its own fields; only categories and HTML tabs with a non-empty
                // image URL keep the icon visible.
                if (data instanceof Category) {
                    imgView.setVisibility(View.VISIBLE);
                    Category category = ((Category) data);
                    textView.setText(category.getCategory_name().toString());
                    String dataURL = category.getCategory_image_url();
                    if (dataURL != null && !dataURL.equalsIgnoreCase("")) {
                        imgView.setVisibility(View.VISIBLE);
                        if (Constants.urlPlaceholder != null) {
                            // Images are kept in Glide's disk cache in all forms, so recycled rows
                            // reload them without refetching.
                            Glide.with(getContext()).load(dataURL).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new BitmapDrawable(getActivity().getResources(),
                                    Constants.urlPlaceholder)).into(imgView);
                        } else {
                            Glide.with(getContext()).load(dataURL).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
                        }
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                } else if (data instanceof HtmlTab) {
                    textView.setTextColor(Constants.font_color);
                    imgView.setVisibility(View.GONE);
                    HtmlTab nc = ((HtmlTab) data);
                    textView.setText(nc.getTitle());
                    showHtmlTabOptionImage(nc, imgView);
                } else if (data instanceof NoticeCategory) {
                    imgView.setVisibility(View.GONE);
                    NoticeCategory nc = ((NoticeCategory) data);
                    textView.setText(nc.getName().toString());
                } else {
                    imgView.setVisibility(View.GONE);
                    textView.setText("");
                }
            } else {
                // A null item leaves the icon as it was and clears the text.
                textView.setText("");
            }
            return convertView;
        }

        /**
         * Shows and loads the tab's icon, or hides the view when the tab has none; errors are
         * logged so one bad row does not stop the list from drawing.
         */
        private void showHtmlTabOptionImage(HtmlTab htmlTab, final ImageView profileImg) {
            try {
                profileImg.setVisibility(View.VISIBLE);
                String dataURL = htmlTab.getIcon();
                if (dataURL != null && !dataURL.equalsIgnoreCase("")) {
                    profileImg.setVisibility(View.VISIBLE);
                    if (Constants.urlPlaceholder != null) {
                        Glide.with(getContext()).load(dataURL).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(new BitmapDrawable(getActivity().getResources(),
                                Constants.urlPlaceholder)).into(profileImg);
                    } else {
                        Glide.with(getContext()).load(dataURL).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).into(profileImg);
                    }
                } else {
                    profileImg.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Loads each batch of people after the first and does nothing until the first load has set
     * rowIndex above 0. Results are appended on the main thread and the grid is refreshed.
     * Example: after a first batch of 50, rowIndex is 50; a further 50 rows make the list 100 long
     * and rowIndex 100. An empty or null batch leaves rowIndex unchanged, so the next idle scroll
     * asks from the same point again.
     */
    private class LoadPeopleData extends AsyncTask<Void, Void, List<PeopleObject>> {

        @Override
        protected List<PeopleObject> doInBackground(Void... voids) {
            if (rowIndex > 0) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                return dbParser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), rowIndex, 50);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PeopleObject> peopleObjectList) {
            if (peopleObjectList != null && peopleObjectList.size() > 0) {
                // Rows are appended to peopleObjects and the adapter is told to refresh; rowIndex
                // then moves to the new total.
                peopleObjects.addAll(peopleObjectList);
                peopleObjAdapter.notifyDataSetChanged();
                rowIndex = peopleObjects.size();
            }
            super.onPostExecute(peopleObjectList);
        }
    }

    private final int MIN_CATEGORY_SIZE = 5;

    /**
     * Number of people already loaded; it starts at 0 so the first loadDataFromDB reads from the
     * beginning, and it changes only after a non-empty batch.
     */
    private int rowIndex = 0;
}
