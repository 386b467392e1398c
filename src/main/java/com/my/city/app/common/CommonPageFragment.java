/*
 * Shows one page of a menu section, chosen by the static Constants.menuType, with content read
 * from the local database through DBParser. onCreateView sets one section flag, loads the first
 * rows and builds the matching layout: news as a list, photo grid, video grid or web view; places
 * as a filterable paged list; report-issue and business category grids; an HTML tab view; notice
 * bulletins; or an empty "no data" list. Item clicks open detail fragments in R.id.content_frame
 * and push them on the back stack, recording the page position and selection in static Constants
 * fields. performInit_ClickEvent reads those same fields to reopen a pending selection when the
 * view is built and whenever CommonFragment reports the page visible. rowIndex counts the rows
 * already shown, and the load-more tasks fetch the next 50 rows from that offset.
 */
package com.my.city.app.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.MainActivity;
import com.my.city.app.NewsDetailFragment;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.NewsGridAdapter;
import com.my.city.app.adapter.NewsListAdapter;
import com.my.city.app.adapter.PlaceAdapter;
import com.my.city.app.adapter.PlaceAdapter_4;
import com.my.city.app.adapter.ReportMenuGridAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.News;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.fragment.BulletinDetailScreen;
import com.my.city.app.common.fragment.BulletinListView;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.HtmlTabView;
import com.my.city.app.common.fragment.NoticeBulletineSegmentView;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the back-load listener so CommonFragment can call onFragmentVisible after
 * onViewCreated registers this page.
 */
public class CommonPageFragment extends Fragment implements CommonFragment.FragmentBackLoadListener {
    /**
     * Root view returned by onCreateView; setPlaceAdapter and onDestroy also reach back to it.
     */
    private View v;
    private GridView gridView;
    /**
     * Set by the plain news list, the places list and the empty page; the load-more tasks and
     * their callbacks go through it.
     */
    private LoadMoreListView listView;
    /**
     * Adapter the load-more tasks notify after appending rows, so it must wrap the same list they
     * append to.
     */
    private BaseAdapter adapter;
    /**
     * Shared with the caller; for places it carries a bundle with "search", "sort" and "pos" keys.
     */
    private MutableLiveData<Bundle> filterOption;

    /**
     * Latest filter bundle; while null, places are ordered by title with no search.
     */
    private Bundle filterOptionValue = null;
    /**
     * SQL text formatted into DBParser.getPlacesQuery after the category id: an optional title
     * search clause followed by an ORDER BY clause.
     */
    private String appendPlaceQuery = "";

    /**
     * Position of this page among its siblings; it is compared with the filter's "pos", stored
     * into Constants.Cat_Pos or SubCat_Pos on clicks, and passed to the adapters.
     */
    private int mContent = 0;
    private String parentMenu = "";
    private String subMenu = "";
    /**
     * The first factory sets at most one of category, subCategory, mHtmlTab, mNoticeCategory and
     * noticeCategories, depending on the object's type.
     */
    private Category category = null;
    private SubCategory subCategory = null;

    /**
     * Filled only by the second factory; the report-issue and business grids show these.
     */
    private List<Category> categories = null;
    private List<CityHall> mCityHall_Content;
    private List<News> mNews_Content;
    private List<Places> mPlaces_Content;
    private HtmlTab mHtmlTab;
    /**
     * Section flags, set in onCreateView from Constants.menuType; each one picks a layout and a
     * branch of performInit_ClickEvent.
     */
    public boolean isCityHall = false;
    public boolean isNews = false;
    public boolean isPlaces = false;
    public boolean isBusiness = false;
    public boolean isReport_Issue = false;
    public boolean isHtmlTabbed = false;

    public boolean isNoticeBulletin = false;
    private List<NoticeBulletin> mBulletins;
    private NoticeCategory mNoticeCategory;

    private LinearLayout noResult;
    /**
     * Number of rows already loaded, used as the offset of the next 50-row page; onCreateView
     * resets it to 0.
     */
    private int rowIndex = 0;
    private WebView mWebView;
    /**
     * Marks news from a category named "Social"; passed to the list adapter and to the news
     * detail.
     */
    private boolean isSocial = false;
    private List<NoticeCategory> noticeCategories;

    String[] Issue_Menus = {"OTHER ISSUE", "GRAFFITI", "REQUEST BUILDING PERMIT", "STREET LIGHT OUT AGE",
            "ANIMAL CONTROL", "GUTTER/SIDEWALK REPAIR", "REQUEST AN INSPECTION", "STREET MAINTENANCE", "GRAFFITI",
            "REQUEST BUILDING PERMIT", "OTHER ISSUE"};
    String[] Business_Menu = {"local deals", "shop", "dine", "play", "stay", "services"};

    /**
     * Sorts categoryObject into a field by runtime type; a List is kept only when it is non-empty
     * and its first element is a NoticeCategory, so a List of Category, or any other object,
     * leaves every field null.
     */
    public static CommonPageFragment newInstance(int content, Object categoryObject, String parentMenu, MutableLiveData<Bundle> filterOption) {
        CommonPageFragment cPF = new CommonPageFragment();
        cPF.mContent = content;
        cPF.filterOption = filterOption;
        if(categoryObject instanceof Category){
            cPF.category = (Category)categoryObject;
        } else if(categoryObject instanceof SubCategory){
            cPF.subCategory = (SubCategory)categoryObject;
        } else if(categoryObject instanceof HtmlTab){
            cPF.mHtmlTab = (HtmlTab)categoryObject;
        } else if(categoryObject instanceof NoticeCategory){
            cPF.mNoticeCategory = (NoticeCategory) categoryObject;
        } else if(categoryObject instanceof List){
            List obh =((List) categoryObject);
            if(obh.size() > 0) {
                if(obh.get(0) instanceof NoticeCategory){
                    cPF.noticeCategories = (List<NoticeCategory>) categoryObject;
                }
            }
        }
        cPF.parentMenu = parentMenu;
        return cPF;
    }

    /**
     * Builds a page over a category list at position 0; a null list leaves categories null, so
     * onCreateView falls through to the "no data" page.
     */
    public static CommonPageFragment newInstance(List<Category> category, String parentMenu, MutableLiveData<Bundle> loadMoreData) {
        CommonPageFragment cPF = new CommonPageFragment();
        cPF.mContent = 0;
        cPF.filterOption = loadMoreData;

        if (category != null) {
            cPF.categories = category;
        }
        cPF.parentMenu = parentMenu;
        return cPF;
    }

    /**
     * Runs again when returning from a detail, so data is queried afresh and the layout rebuilt
     * each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built again on the way back from a detail: it starts from the first page.
        rowIndex = 0;

        // Must run before the places query, because it builds appendPlaceQuery from the LiveData's
        // current value and getPlaceContent formats that field into the SQL.
        setupFilterOptionObserver();
        // Each menu type is matched case-insensitively after trimming; the first match wins and
        // sets its flag.
        if(Functions.trim(Constants.menuType).equalsIgnoreCase("cityhall")){
            isCityHall = true;
            if(subCategory != null){
                DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // City hall rows only decide the returned view: when any exist, the base Fragment
                // view is returned instead of a layout built here.
                mCityHall_Content =  dbp.getCityHall(String.format(DBParser.getCityHall_Some, subCategory.getSubCategory_id()), 0, 0);
            } else {
                // A null category or a failed query is logged here, leaving mCityHall_Content
                // unset so the page falls through to "no data".
                try {
                    DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mCityHall_Content = dbp.getCityHall(String.format(DBParser.getCityHall_Some, category.getCategory_id()), 0, 0);
                } catch (Exception e){
                    Log.e("TAG", "onCreateView: "+e.toString());
                }

            }

        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase("news")){
            isNews = true;
            DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // Loads the first 50 news rows of the sub category, then looks up its parent category
            // to see whether that parent is named "Social".
            if(subCategory != null){
                mNews_Content =  dbp.getNews(String.format(DBParser.getNews_Some, subCategory.getSubCategory_id()), rowIndex, 50);
                subMenu = subCategory.getSubCategory_name();

                DBParser dbp_s = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                List<Category> categories = dbp_s.getCategory(String.format(DBParser.getCategory_Specific, subCategory.getSubCategory_cat_id()));
                if(categories != null && categories.size() > 0){
                    if(categories.get(0).getCategory_name().equalsIgnoreCase("Social")){
                        isSocial = true;
                    }
                }
            } else {
                mNews_Content =  dbp.getNews(String.format(DBParser.getNews_Some, category.getCategory_id()), rowIndex, 50);
                subMenu = category.getCategory_name();
            }
            // Also covers a page built directly from a category named "Social", since subMenu then
            // holds the category name.
            if(subMenu.equalsIgnoreCase("Social")){
                isSocial = true;
            }
        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase("places")){
            isPlaces = true;
            // Uses the appendPlaceQuery that setupFilterOptionObserver has just built.
            getPlaceContent(filterOptionValue);
        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))){
            isReport_Issue = true;
        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")){
            isBusiness = true;
        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase("HTMLTABBED")){
            isHtmlTabbed = true;
        } else if(Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin")){
            isNoticeBulletin = true;

            // In segment mode no bulletins are loaded here; the segment view receives
            // noticeCategories instead. A local notice category object selects the all-bulletins
            // query, any other the per-category query.
            if(!Constants.show_in_segment){
                DBParser dbp = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                mBulletins = dbp.getBulletins(String.format(Functions.isLocalNoticeCategoryObject(mNoticeCategory) ? DBParser.getBulletin_All : DBParser.getBulletin_Some, mNoticeCategory.getNotice_cat_id()), rowIndex, 50);
            }
        }

        // Runs before the layout is chosen, for every menu type.
        Constants.manageContent_ApiCall();

        // Called before the view is returned, so a pending selection held in Constants opens its
        // detail straight away.
        performInit_ClickEvent();
        // The first section whose flag is set and whose data is non-empty decides the layout; any
        // other case gets the "no data" page.
        if(isCityHall && mCityHall_Content != null && mCityHall_Content.size() > 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else if(isNews && mNews_Content != null && mNews_Content.size() > 0) {
            return initNewsLayout(inflater);
        } else if(isPlaces && mPlaces_Content != null && mPlaces_Content.size() > 0) {
            // The display type comes from the parent category when the page was built from a
            // subCategory.
            return initPlacesLayout(inflater, getPlaceDisplayType());
        } else if(isReport_Issue && categories != null && categories.size() > 0) {
            return initReportIssueLayout(inflater);
        } else if(isBusiness && categories != null && categories.size() > 0) {
            return initBusinessLayout(inflater);
        } else if(isHtmlTabbed && mHtmlTab != null) {
            return initHtmlTabLayout(inflater);

        } else if(isNoticeBulletin && (mBulletins != null ? mBulletins.size() > 0
                : noticeCategories != null && noticeCategories.size() > 0)){
            return initBulletinLayout(inflater);
        }

        // Nothing to show: empty list with a "no data" message
        v = inflater.inflate(R.layout.list_view, null);

        listView = v.findViewById(R.id.listview);
        noResult = v.findViewById(R.id.ll_noResult);
        CustomTextView noResult_Tv = v.findViewById(R.id.noResult_Tv);
        noResult_Tv.setText(getString(R.string.noDataAvailable));
        listView.setVisibility(View.GONE);
        noResult.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * Formats the category or sub category id and appendPlaceQuery into the places query and loads
     * 50 rows from rowIndex; a failure is printed and leaves the previous list and subMenu as they
     * were.
     */
    private void getPlaceContent(Bundle filterOptionValue) {
        try{
            if(subCategory != null){
                DBParser dbp_place = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                mPlaces_Content =  dbp_place.getPlaces(String.format(DBParser.getPlacesQuery, subCategory.getSubCategory_id(), appendPlaceQuery), rowIndex, 50);
                subMenu = subCategory.getSubCategory_name();
            } else {
                DBParser dbp_place = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                mPlaces_Content =  dbp_place.getPlaces(String.format(DBParser.getPlacesQuery, category.getCategory_id(), appendPlaceQuery), rowIndex, 50);
                subMenu = category.getCategory_name();
            }
        } catch (Exception e){
            Print.printMessage(e);
        }

    }

    /**
     * Returns the display type of the category. For a page built from a sub category, the parent
     * category is looked up; if none is found, the default (non "2") type is used.
     */
    private String getPlaceDisplayType() {
        Category parent = category;
        if(parent == null && subCategory != null){
            DBParser dbp_c = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            // A sub category's cat id is the id of its parent category, so this query returns that
            // parent.
            List<Category> parents = dbp_c.getCategory(String.format(DBParser.getCategory_Specific, subCategory.getSubCategory_cat_id()));
            if(parents != null && parents.size() > 0){ parent = parents.get(0); }
        }
        return parent != null ? parent.getCategory_display_type() : "";
    }

    /**
     * Applies only to places pages. The observer is bound to the view lifecycle, so it stops when
     * this view is destroyed; a failure such as a null filterOption is logged, and the page then
     * uses no filter.
     */
    private void setupFilterOptionObserver(){
        try{
            if(Constants.menuType.equalsIgnoreCase("places")){
                filterOption.observe(getViewLifecycleOwner(), new Observer<Bundle>(){
                    @Override
                    public void onChanged(Bundle newValue){
                        try {
                            // Ignores values unless this page turned out to be a places page.
                            if(isPlaces) {
                                filterOptionValue = newValue;
                                // Logging only: shows the new search and sort with the title of
                                // the first place shown before the reload.
                                String _tt = mPlaces_Content != null && mPlaces_Content.size() > 0 ? mPlaces_Content.get(0).getPlace_title() : "Empty";
                                Print.printMessage("Filter", newValue.getString("search")+"  "+newValue.getString("sort")+" Title "+_tt);
                                // Reload order matters: reset the offset, rebuild the query, fetch
                                // the first page, move the offset past it for load-more, re-check
                                // a pending selection, then swap in a new adapter.
                                rowIndex = 0;
                                createPlaceAppendQuery(filterOptionValue);
                                getPlaceContent(filterOptionValue);
                                rowIndex = mPlaces_Content != null ? mPlaces_Content.size() : 0;
                                performInit_ClickEvent();
                                setPlaceAdapter(getPlaceDisplayType());
                            }
                        } catch (Exception e){
                            Print.printMessage(e);
                        }
                    }
                });
                // Reads the current value right away so the first query already uses a filter set
                // before this page was created.
                Bundle bbb =( filterOption.getValue() == null ? null : filterOption.getValue());
                if(bbb != null){ filterOptionValue = bbb; }
                createPlaceAppendQuery(filterOptionValue);
            }

        } catch (Exception ex){
            Print.log(ex);
        }
    }

    /**
     * Rebuilds appendPlaceQuery from the bundle and the stored user location. It is cleared first,
     * so any exception (for example a missing location or a bundle without "sort") leaves no
     * search or order text.
     */
    private void createPlaceAppendQuery(Bundle filterOptionValue) {
        appendPlaceQuery = "";
        try {

            String sort = "AZ";
            String search = "";
            int pos = -1;

            LatLng userLocation = AppPreference.getInstance(getContext()).getUserLastLocation();
            Location lc = new Location("");
            lc.setLatitude(userLocation.latitude);
            lc.setLongitude(userLocation.longitude);

            // The location counts as known unless both coordinates are exactly 0.
            boolean isLocation = (userLocation.latitude != 0 || userLocation.longitude != 0);

            if(filterOptionValue != null){
                sort = filterOptionValue.getString("sort");
                search = filterOptionValue.getString("search");
                pos = filterOptionValue.getInt("pos");
            }

            appendPlaceQuery = "ORDER BY place_title ";

            // Orders by squared latitude difference plus squared longitude difference scaled by
            // cos² of the user's latitude, which ranks places by approximate distance without a
            // square root. At latitude 60, cos² is 0.25, so a place 1° east scores 0.25 while one
            // 1° north scores 1.
            if(isLocation && sort.equalsIgnoreCase("loc")){
                final double mPi = Math.PI;
                final double cos = Math.cos(lc.getLatitude() * mPi / 180);

                appendPlaceQuery = "ORDER BY (("+lc.getLatitude()+"- latitude) * ("+lc.getLatitude()+" - latitude) + ("+
                        lc.getLongitude()+" - longitude) * ("+lc.getLongitude()+" - longitude) * "+ (cos*cos) + ") asc";
            }
            // The search applies only when the bundle's "pos" equals this page's mContent, so a
            // search made on one tab filters that tab alone. Quotes are doubled for the SQL
            // literal: " Cafe's " becomes "and lower(place_title) like '%cafe''s%' " before the
            // order clause.
            if(search != null && search.trim().length() > 0 && mContent == pos){
                appendPlaceQuery ="and lower(place_title) like '%" + search.trim().toLowerCase().replace("'", "''") + "%' "  + appendPlaceQuery;
            }
        }catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registers this page so CommonFragment can later call onFragmentVisible on it.
        CommonFragment.registerChildLoadListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reopens a selection kept in static Constants: with objType 2 and a non-empty content_id,
     * each section looks for the matching item and opens its detail; with objType 1 a business
     * page reopens its business list.
     */
    private void performInit_ClickEvent() {
        // News Object Type 2, content Id and sub category id
        if(Constants.objType  == 2 && !Constants.content_id.equalsIgnoreCase("")) {
            // Looks only at the news row at index mContent and needs the list to be longer than
            // mContent; photo and video sub categories never open a detail here.
            if(isNews && mNews_Content != null && mNews_Content.size() > 0 && mNews_Content.size() > mContent){
                String news_parent_id = mNews_Content.get(mContent).getNews_parent_id();
                if(news_parent_id.equalsIgnoreCase(Constants.subCategory_id) && (subCategory == null ||
                        (!subCategory.getMedia_type().equalsIgnoreCase("video") &&
                        !subCategory.getMedia_type().equalsIgnoreCase("photo")))) {
                    performNewsClick(Constants.content_id, Constants.subCategory_id);
                }
                // Places Object Type 2, content Id and sub category id
            } else if(isPlaces && mPlaces_Content != null && mPlaces_Content.size() > 0) {
                // Opens the first place whose id and category id both match, then stops looking.
                for(Places places : mPlaces_Content){
                    String place_id = places.getPlace_id();
                    String place_category_id = places.getPlace_category_id();

                    if(place_id.equalsIgnoreCase(Constants.content_id) &&
                            place_category_id.equalsIgnoreCase(Constants.subCategory_id)) {
                        performPlacesClick(Constants.content_id, Constants.subCategory_id, Constants.content_name, places.getPlace_description());
                        break;
                    }
                }
                // Report Issue Object Type 2, content Id and sub category id
            } else if (isReport_Issue && !Constants.RIP_Title.equals("")) {
                // nothing is opened for report issues
            } else if (isBusiness && !Constants.RIP_Title.equals("")) {
                performReportIssueClick(Constants.subCategory_id, Constants.subCategory_name, true, Constants.businessPager_Pos);
                // Notice bulletin Object Type 2, content Id and sub category id
            } else if (isNoticeBulletin && mBulletins != null && mBulletins.size() > 0) {
                // Every bulletin whose id matches content_id opens the detail.
                for(NoticeBulletin bulletin: mBulletins){
                    String notice_cat_id = bulletin.getId();

                    if(notice_cat_id.equalsIgnoreCase(Constants.content_id)) {
                        performBulletinClick(Constants.content_id, Constants.parent_id, Constants.content_name);
                    }
                }
            }
        }

        // Business Object Type 1, content Id and sub category id
        if(Constants.objType  == 1 && isBusiness && !Constants.RIP_Title.equals("")){ performReportIssueClick(Constants.subCategory_id, Constants.subCategory_name, true, Constants.businessPager_Pos); }
    }

    // City News Layout
    private View initNewsLayout(LayoutInflater inflater) {
        if (mNews_Content != null && mNews_Content.size() > 0) {

            if (subCategory != null && subCategory.getMedia_type().equalsIgnoreCase("photo")) {
                // Create Gallery of Photo images
                v = inflater.inflate(R.layout.grid_view, null);
                gridView = v.findViewById(R.id.gridView);
                gridView.setNumColumns(3);
                gridView.setPadding((int) (4 * Global.density), (int) (4 * Global.density), (int) (4 * Global.density), 0);
                // With density 2, lr is 6, giving 3 px between columns and 12 px between rows.
                if (Global.dw > 0) {
                    int lr = (int) (3 * Global.density);

                    gridView.setHorizontalSpacing(lr/2);
                    gridView.setVerticalSpacing(lr*2);
                }

                List<News> dataList = new ArrayList<>();

                // Expands each news item into one cloned entry per image: images "a,b" with
                // thumbnails "a_t,b_t" yield two entries. The image list must hold at least as
                // many entries as the thumbnail list, and a failed clone drops that entry.
                for(News news : mNews_Content) {
                    if(!news.getNews_image().equalsIgnoreCase("")){
                        String[] imageArr = news.getNews_image().toString().split(",");
                        String[] thumbImageArr = news.getNews_thumb_image().toString().split(",");

                        for(int i=0; i<thumbImageArr.length; i++){
                            String imageTitle = imageArr[i];
                            String thumbImage = thumbImageArr[i];

                            try{
                                News niews = (News)news.clone();
                                niews.setNews_image(imageTitle);
                                niews.setNews_thumb_image(thumbImage);
                                dataList.add(niews);
                            } catch(CloneNotSupportedException cnse){

                            }

                        }

                    }
                }

                adapter = new NewsGridAdapter(getActivity(), mContent, dataList, this, true);
                gridView.setAdapter(adapter);

            } else if (subCategory != null && subCategory.getMedia_type().equalsIgnoreCase("video")) {
                // Create Gallery of Video items
                v = inflater.inflate(R.layout.grid_view, null);
                gridView = v.findViewById(R.id.gridView);
                gridView.setNumColumns(1);
                gridView.setPadding((int) (4 * Global.density), (int) (4 * Global.density), (int) (4 * Global.density), 0);

                adapter = new NewsGridAdapter(getActivity(), mContent, mNews_Content, this, false);
                gridView.setAdapter(adapter);
            } else if(subCategory != null && (subCategory.getMedia_type().equalsIgnoreCase("twitter") ||
                    subCategory.getMedia_type().equalsIgnoreCase("Twitter") ||
                    subCategory.getMedia_type().equalsIgnoreCase("web"))){
                v = inflater.inflate(R.layout.lyt_place_webview, null);

                mWebView = v.findViewById(R.id.webView);

                // The web view loads the sub category's social media address with JavaScript and
                // DOM storage on and file access off.
                final WebViewClientImpl webViewClient = new WebViewClientImpl(getActivity());
                mWebView.setWebViewClient(webViewClient);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDisplayZoomControls(false);

                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // The second setting replaces the first, so LOAD_DEFAULT is the cache mode in
                // effect.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.setAcceptFileSchemeCookies(true);
                WebSettings web_settings = mWebView.getSettings();
                web_settings.setJavaScriptEnabled(true);
                web_settings.setUseWideViewPort(true);
                web_settings.setDomStorageEnabled(true);
                web_settings.setAllowFileAccess(false);
                web_settings.setAllowContentAccess(true);
                web_settings.setAllowUniversalAccessFromFileURLs(false);
                web_settings.setAllowFileAccessFromFileURLs(false);
                web_settings.setJavaScriptCanOpenWindowsAutomatically(true);
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                mWebView.setScrollbarFadingEnabled(false);

                mWebView.loadUrl(subCategory.getSocial_media_news());
            } else {
                // Create List of news items
                v = inflater.inflate(R.layout.list_view, null);
                listView = v.findViewById(R.id.listview);
                listView.setBackgroundColor(0xFFFFFFFF);
                listView.setPadding((int) (15 * Global.density), (int) (4 * Global.density), 0, (int) (4 * Global.density));

                adapter = new NewsListAdapter(getActivity(), mNews_Content, this, subMenu, isSocial);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Positions are shifted by one: position 0 opens nothing and position n
                        // opens news item n-1.
                        arg2 = arg2 - 1;
                        if (arg2 != -1) {
                            // call news detail screen
                            performNewsClick(mNews_Content.get(arg2).getNews_id(), mNews_Content.get(arg2).getNews_parent_id());
                        }
                    }
                });
            }



            // The web-view, grid and list layouts all contain the ll_noResult view, which is
            // hidden once data is shown.
            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        // The plain news list sets listView, which enables paging; photo and video grids and the
        // web view leave it unset.
        if(adapter != null && listView != null) {
            // The next page starts after the rows already shown; with 50 loaded, the next query
            // reads rows 50 to 99.
            rowIndex = mNews_Content.size();

            listView.blockOnRefresh(true);
            listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // After a 500 ms delay the task runs on the serial executor, so load-more
                    // queries run one at a time and in order.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            NewsLoadMoreAsync asynctask = new NewsLoadMoreAsync();
                            asynctask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                    }, 500);
                }
            });
        }

        return v;
    }

    /**
     * Records this page's position in SubCat_Pos when CommonFragment.HAS_SUB is set, else in
     * Cat_Pos, then replaces the content frame with the news detail. The back-stack entry is named
     * after the class of the fragment being replaced.
     */
    private void performNewsClick(String news_id, String news_parent_id) {

        if (CommonFragment.HAS_SUB){
            Constants.SubCat_Pos = mContent;
        } else {
            Constants.Cat_Pos = mContent;
        }


        Bundle args = new Bundle();
        args.putString("news_id", news_id);
        args.putString("news_parent_id", news_parent_id);
        args.putBoolean("isSocial", isSocial);

        Fragment newsDetailFragment = new NewsDetailFragment();
        newsDetailFragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, newsDetailFragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();
    }

    // Places Layout
    private View initPlacesLayout(LayoutInflater inflater, String content_display_type) {
        v = inflater.inflate(R.layout.list_view, null);
        listView = v.findViewById(R.id.listview);
        listView.setPadding((int) (15 * Global.density), (int) (4 * Global.density), 0, (int) (4 * Global.density));

        setPlaceAdapter(content_display_type);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // As in the news list, position 0 opens nothing and position n opens place n-1.
                arg2 = arg2 - 1;
                if (arg2 != -1) {
                    // call places detail screen
                    performPlacesClick(mPlaces_Content.get(arg2).getPlace_id(), mPlaces_Content.get(arg2).getPlace_category_id(),
                            mPlaces_Content.get(arg2).getPlace_title(), mPlaces_Content.get(arg2).getPlace_description());
                }
            }
        });

        // Paging starts after the first page, whose size getPlaceContent decided.
        rowIndex = mPlaces_Content.size();

        listView.blockOnRefresh(true);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlaceLoadMoreAsync asynctask = new PlaceLoadMoreAsync();
                        asynctask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 500);
            }
        });

        return v;
    }

    /**
     * Display type "2" selects PlaceAdapter and any other value PlaceAdapter_4; both also receive
     * the first place's own display type. An empty result hides the list and shows the message.
     */
    private void setPlaceAdapter(String content_display_type) {
        if(mPlaces_Content != null && mPlaces_Content.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (content_display_type.equals("2")) {
                adapter = new PlaceAdapter(getActivity(), mContent, mPlaces_Content, this, mPlaces_Content.get(0).getPlace_display_type());
                listView.setAdapter(adapter);
            } else {
                adapter = new PlaceAdapter_4(getActivity(), mContent, mPlaces_Content, this, mPlaces_Content.get(0).getPlace_display_type());
                listView.setAdapter(adapter);
            }

            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText("");
        } else {
            listView.setVisibility(View.GONE);
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }
    }

    /**
     * Records the page position, then opens the place map when the place has one that can open
     * directly, otherwise the detail when a description exists; with neither, nothing opens.
     */
    private void performPlacesClick(String place_id, String place_parent_id, String place_name, String place_desc) {

        if (CommonFragment.HAS_SUB){
            Constants.SubCat_Pos = mContent;
        } else {
            Constants.Cat_Pos = mContent;
        }

        Bundle args = new Bundle();
        args.putString("place_id", place_id);
        args.putString("place_parent_id", place_parent_id);
        args.putString("place_name", place_name);

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).hasPlaceMap(place_id)
          && new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).canOpenDirectly(place_id)
        ){ // Open the place map directly
           Fragment hotSpotImage =  new PlaceHotSpotFragment();

           hotSpotImage.setArguments(args);
           // The map screen is added on top of this page rather than replacing it, and is tagged
           // and back-stacked under its simple class name.
           fragmentTransaction.add(R.id.content_frame, hotSpotImage, hotSpotImage.getClass().getSimpleName());
           fragmentTransaction.addToBackStack(hotSpotImage.getClass().getSimpleName());
           fragmentTransaction.commit();

        } else if(place_desc != null && place_desc.length() > 0){ // Open place detail
           Fragment placeDetailFragment = new PlaceDetailFragment();
           placeDetailFragment.setArguments(args);

           fragmentTransaction.replace(R.id.content_frame, placeDetailFragment);
           fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
           fragmentTransaction.commit();
        }

    }

    // Report Issue Layout
    private View initReportIssueLayout(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.grid_view, null);
        gridView = v.findViewById(R.id.gridView);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(30);

        gridView.setPadding(0, 25, 0, 0);
        gridView.setBackgroundColor(Constants.topBar_Color);

        if(categories != null && categories.size() > 0) {
            ReportMenuGridAdapter adapter = new ReportMenuGridAdapter(getActivity(), categories, mContent, this);
            gridView.setAdapter(adapter);

            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                loadHandler(categories.get(arg2).getCategory_id(), categories.get(arg2).getCategory_name().toString(),false, arg2);
            }
        });

        return v;

    }

    /**
     * Business grid: with no stored background image the grid and its parent (which must be a
     * LinearLayout) take the top bar colour; otherwise both turn transparent and Glide sets the
     * image as the grid background.
     */
    private View initBusinessLayout(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.grid_view, null);
        gridView = v.findViewById(R.id.gridView);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(30);

        gridView.setPadding(0, 25, 0, 0);
        String pagerBackgroundImg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();

        if(pagerBackgroundImg.equalsIgnoreCase("")) {
            gridView.setBackgroundColor(Constants.topBar_Color);
            ((LinearLayout)gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
        } else {
            gridView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout)gridView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }

        pagerBackgroundImg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
        if(!pagerBackgroundImg.equalsIgnoreCase("")) {
            System.out.println("Going to load url for business bg!");
            Glide.with(this)
                    .load(pagerBackgroundImg)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            gridView.setBackground(resource);
                        }

                        // Nothing is undone when Glide clears the load, so the drawable set
                        // earlier stays as the background.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        if(categories != null && categories.size() > 0) {
            ReportMenuGridAdapter adapter = new ReportMenuGridAdapter(getActivity(), categories, mContent, this);
            gridView.setAdapter(adapter);

            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                loadHandler(categories.get(arg2).getCategory_id(), categories.get(arg2).getCategory_name().toString(),true, arg2);
            }
        });

        return v;

    }

    /**
     * Holds the most recently posted delayed click.
     */
    Runnable reportIssueRunnabe;

    /**
     * Posts the click with a 200 ms delay on a Handler bound to the calling thread's looper, which
     * for grid taps is the main thread.
     */
    public void loadHandler(String category_id, String category_name, boolean fromBusiness, int pos) {
        reportIssueRunnabe = new Runnable() {
            public void run() {
                performReportIssueClick(category_id, category_name,fromBusiness, pos);
            }
        };
        new Handler().postDelayed(reportIssueRunnabe, 200);
    }


    /**
     * Stores the chosen category in static Constants (pager position, id, name, RIP_Title) so
     * performInit_ClickEvent can reopen it, then replaces the content frame with BusinessFragment.
     */
    private void performReportIssueClick(String category_id, String category_name, boolean isBusiness, int _position) {

        if (CommonFragment.HAS_SUB){
            Constants.SubCat_Pos = mContent;
        } else {
            Constants.Cat_Pos = mContent;
        }
        Bundle args = new Bundle();
        args.putString("content_id", category_id);
        args.putString("content_parent_name", category_name);

        Constants.businessPager_Pos = _position;

        Constants.subCategory_id = category_id;
        Constants.subCategory_name = category_name;
        // An objType of 2 is kept, so a pending type-2 selection is not turned into a business
        // one.
        if(Constants.objType != 2) { Constants.objType = 1; } // Local Business

        Fragment businessFragment = new BusinessFragment();

        businessFragment.setArguments(args);

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, businessFragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();

        Constants.RIP_Title = category_name;

        // For the Businesses menu, when the stored city id matches a specific city id resource,
        // the action bar title becomes the location header and from_business_frag is set.
        if(Constants.menuType.equalsIgnoreCase("Businesses")) {
            if (AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))){
                Constants.from_business_frag=true;
                MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.header_location));
            }
        }

        // runOnUiThread runs the same title update at once when already on the UI thread and posts
        // it from any other thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Constants.menuType.equalsIgnoreCase("Businesses")) {
                    if (AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))){
                        Constants.from_business_frag=true;
                        MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.header_location));
                    }
                }
            }
        });
    }

    /**
     * Rechecks the pending selection each time CommonFragment reports this page visible again.
     */
    @Override
    public void onFragmentVisible() {
        performInit_ClickEvent();
    }

    // Html Tabbed Layout
    private View initHtmlTabLayout(LayoutInflater inflater) {
        // The view is created in code with MainActivity.instance as its context; the inflater is
        // not used.
        v = new HtmlTabView(MainActivity.instance);
        ((HtmlTabView)v).setData(mHtmlTab, mContent, getContext());
        return v;
    }

    // Notice Bulletin Layout
    private View initBulletinLayout(LayoutInflater inflater) {

        // Segment mode shows all notice categories in one segmented view; otherwise a list view
        // shows the bulletins of mNoticeCategory.
        if(Constants.show_in_segment) {
            v = new NoticeBulletineSegmentView(MainActivity.instance);
            ((NoticeBulletineSegmentView) v).setData(noticeCategories);
        } else {
            v = new BulletinListView(MainActivity.instance, mContent);
            ((BulletinListView) v).setData(mNoticeCategory);
        }
        return v;
    }

    private void performBulletinClick(String content_id, String category_id, String name) {

        // Bulletins record their position in Cat_Pos whatever CommonFragment.HAS_SUB holds.
        Constants.Cat_Pos = mContent;

        Bundle args = new Bundle();
        args.putString("content_Id", content_id);
        args.putString("parent_Id", category_id);
        args.putString("_title", name);

        FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment _fragment = new BulletinDetailScreen();
        _fragment.setArguments(args);

        fragmentTransaction.replace(R.id.content_frame, _fragment);
        fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        fragmentTransaction.commit();

    }

    @Override
    public void onDestroy() {
        // Lets the HTML tab view release its own resources when the fragment is destroyed.
        if(v != null && v instanceof HtmlTabView){
           ((HtmlTabView)v).onDestroyView();
        }
        super.onDestroy();
    }

    // City News Load More Pager View
    private class NewsLoadMoreAsync extends AsyncTask<Void, Void, List<News>> {
        @Override
        protected List<News> doInBackground(Void... param) {
            List<News> mNews = null;

            if(rowIndex > 0) {

                if (subCategory != null) {
                    DBParser dbp_news = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mNews = dbp_news.getNews(String.format(DBParser.getNews_Some, subCategory.getSubCategory_id()), rowIndex, 50);
                } else {
                    DBParser dbp_news = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mNews = dbp_news.getNews(String.format(DBParser.getNews_Some, category.getCategory_id()), rowIndex, 50);
                }
            }
            return mNews;
        }

        @Override
        protected void onPostExecute(List<News> mNews) {
            super.onPostExecute(mNews);
            // Appends on the main thread and moves rowIndex to the new size: 50 shown plus 30
            // fetched sets it to 80. An empty page leaves it unchanged.
            if(mNews != null && mNews.size() > 0) {
                mNews_Content.addAll(mNews);
                adapter.notifyDataSetChanged();
                rowIndex = mNews_Content.size();
            }
            // Called even when nothing was added, so the list ends its loading state and can
            // request again.
            listView.onLoadMoreComplete();
        }
    }

    // City Places Load More Pager View
    private class PlaceLoadMoreAsync extends AsyncTask<Void, Void, List<Places>> {
        @Override
        protected List<Places> doInBackground(Void... param) {
            List<Places> mPlaces = null;

            if(rowIndex > 0) {

                if (subCategory != null) {
                    DBParser dbp_news = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mPlaces = dbp_news.getPlaces(String.format(DBParser.getPlacesQuery, subCategory.getSubCategory_id(), appendPlaceQuery), rowIndex, 50);
                } else {
                    DBParser dbp_news = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                    mPlaces = dbp_news.getPlaces(String.format(DBParser.getPlacesQuery, category.getCategory_id(), appendPlaceQuery), rowIndex, 50);
                }
            }
            return mPlaces;
        }

        @Override
        protected void onPostExecute(List<Places> mPlaces) {
            super.onPostExecute(mPlaces);
            if(mPlaces != null && mPlaces.size() > 0) {
                mPlaces_Content.addAll(mPlaces);
                adapter.notifyDataSetChanged();
                // A filter change resets rowIndex in the observer, and later pages then continue
                // from the refreshed list's size.
                rowIndex = mPlaces_Content.size();
            }
            listView.onLoadMoreComplete();
        }
    }
}
