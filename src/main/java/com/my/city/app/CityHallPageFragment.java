/*
 * Loads city hall records for one category or subcategory from the local database in pages of 50
 * and shows them in one of three layouts picked by display type: a hand-built scroll layout with a
 * single first card and then two cards per row, a load-more list, or a grid. Paging state lives in
 * rowIndex, which after each successful load equals the number of rows in cityHallArray. Both the
 * list's background task and the grid's scroll listener use rowIndex as the offset of the next
 * query and append to the same list. Tapping an item, or a pending content id in Constants when
 * the layout is built or the fragment becomes visible, replaces the content frame with a
 * CityHallDetailFragment. That fragment gets the record id and parent id and is added to the back
 * stack.
 */
package com.my.city.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.adapter.CityHallAdapter;
import com.my.city.app.adapter.CityHallGridAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the back-load listener so that onFragmentVisible can run the pending-content check
 * again each time this page is shown.
 */
public final class CityHallPageFragment extends BaseFragment implements CommonFragment.FragmentBackLoadListener {

    /**
     * Bundle key under which mContent is saved in onSaveInstanceState and restored in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String TAG = "CityHallPageFragment";

    /**
     * Sets the category or the subcategory from the runtime type of object. showLayout reads
     * category whenever subCategory is null, so callers must pass one of the two types.
     */
    public static CityHallPageFragment newInstance(int pos, Object object, String parentMenu) {
        CityHallPageFragment fragment = new CityHallPageFragment();
        fragment.mContent = pos;
        if (object instanceof Category)
            fragment.category = (Category) object;
        else if (object instanceof SubCategory)
            fragment.subCategory = (SubCategory) object;

        fragment.parentMenu = parentMenu;
        return fragment;
    }

    /**
     * Shared image loader singleton, initialised in onCreate and used by showImage for every
     * thumbnail in the scroll layout.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Chosen in showLayout. With a placeholder URL set it is built once with 120 and true,
     * otherwise it is built lazily with 0 and false.
     */
    private DisplayImageOptions options;
    /**
     * Ensures the placeholder options are built only once per fragment instance.
     */
    private boolean hasHolder = false;
    /**
     * Set only in the list or grid branch. It stays null for the scroll layout and for an empty
     * result, which skips all paging setup.
     */
    private BaseAdapter adapter = null;
    /**
     * Rows shown so far. Paging appends to this list and then calls notifyDataSetChanged on the
     * adapter that was given it.
     */
    private List<CityHall> cityHallArray = new ArrayList<CityHall>();
    /**
     * rowIndex is the offset of the next page. mContent is this page's position: it is saved
     * across recreation, copied into Cat_Pos or SubCat_Pos on click, and used as a row index in
     * checkForClickOrApi.
     */
    private int rowIndex = 0, mContent = 0;
    private LoadMoreListView city_listview;
    private String parentMenu = "";
    private Category category = null;
    private SubCategory subCategory = null;

    private GridView gridHall;
    private LinearLayout llScollList, ll_ScrollItem;
    private WebView webView;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved position. Otherwise the value set by newInstance is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
            mContent = savedInstanceState.getInt(KEY_CONTENT);

        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.city_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers before the layout is built, so visibility callbacks reach this fragment.
        CommonFragment.registerChildLoadListener(this);
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // onViewCreated already runs on the UI thread, so runOnUiThread runs showLayout at once
        // rather than posting it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLayout();
            }
        });
    }

    /**
     * Builds the whole page. Any exception thrown here is caught and printed, so a failure partway
     * through leaves the views in whatever state they had reached.
     */
    private void showLayout() {
        try {
            // The subcategory takes precedence. Its id is formatted into the shared query
            // template, and the first 50 rows from offset rowIndex are read (offset 0 on the first
            // view).
            if (subCategory != null) {
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                String CityHall = DBParser.getCityHall_Some;
                String query = String.format(CityHall, subCategory.getSubCategory_id());
                cityHallArray = parser.getCityHall(query, rowIndex, 50);
            } else {
                DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                String CityHall = DBParser.getCityHall_Some;
                String query = String.format(CityHall, category.getCategory_id());
                cityHallArray = parser.getCityHall(query, rowIndex, 50);
            }

            llScollList = (LinearLayout) rootView.findViewById(R.id.ll_city_scroll);
            city_listview = (LoadMoreListView) rootView.findViewById(R.id.city_listview);
            gridHall = (GridView) rootView.findViewById(R.id.grid_city_list);
            webView = (WebView) rootView.findViewById(R.id.webView);

            // A placeholder URL makes the options use size 120 with the flag set. hasHolder keeps
            // them from being rebuilt on later calls.
            if (Constants.urlPlaceholder != null) {
                if (!hasHolder) {
                    hasHolder = true;
                    options = Functions.getDisplayOptions(getActivity(), 120, true);
                }
            } else {
                if (options == null)
                    options = Functions.getDisplayOptions(getActivity(), 0, false);
            }

            if (cityHallArray != null && cityHallArray.size() > 0) {
                // The type comes from the first record but is overridden by the category's own
                // type whenever a category is set. For example, a category with type "3" gives the
                // grid even if the first record says "1".
                String display_type = cityHallArray.get(0).getCityhall_category_display_type();
                if (category != null)
                    display_type = category.getCategory_display_type();
                // "1" selects the custom scroll layout, "2" or "4" the load-more list, and any
                // other value the grid. A null type throws and is caught by the outer handler.
                if (display_type.equals("1")) {
                    gridHall.setVisibility(View.GONE);
                    city_listview.setVisibility(View.GONE);
                    llScollList.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    ll_ScrollItem = (LinearLayout) rootView.findViewById(R.id.ll_city_list);
                    setCustomLayoutList();
                } else if (display_type.equals("2") || display_type.equals("4")) {
                    llScollList.setVisibility(View.GONE);
                    gridHall.setVisibility(View.GONE);
                    city_listview.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    adapter = new CityHallAdapter(getActivity(), cityHallArray, this, display_type);
                    city_listview.setAdapter(adapter);

                    city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The clicked position is shifted down by one to index cityHallArray,
                            // so position 1 opens row 0. Position 0 gives -1, and the resulting
                            // exception is swallowed below.
                            int pos = position - 1;

                            try {
                                // Rows whose description is empty or only whitespace ignore the
                                // tap.
                                if (cityHallArray.get(pos).getCityhall_description().trim().length() == 0)
                                    return;
                                else
                                    performClick(pos);
                            } catch (Exception e) {
                                //do nothing
                            }
                        }
                    });
                } else {
                    llScollList.setVisibility(View.GONE);
                    city_listview.setVisibility(View.GONE);
                    gridHall.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    adapter = new CityHallGridAdapter(getActivity(), mContent, cityHallArray, this);
                    gridHall.setAdapter(adapter);
                }
            } else {
                // Empty or null result: shows the no-data message. The list and web view keep
                // their layout-defined visibility.
                LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_noResult);
                CustomTextView tv_noResult = (CustomTextView) rootView.findViewById(R.id.noResult_Tv);
                tv_noResult.setText(getString(R.string.noDataAvailable));
                llScollList.setVisibility(View.GONE);
                gridHall.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
            }

            // The list branch is used when the load-more list is shown; otherwise the grid gets
            // the scroll listener.
            if (adapter != null) {
                if (city_listview != null && city_listview.getVisibility() == View.VISIBLE) {
                    // The next page starts right after the rows already held. With 50 rows loaded,
                    // the next query uses offset 50.
                    rowIndex = cityHallArray.size();

                    city_listview.blockOnRefresh(true);
                    city_listview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Loading starts after a 500 ms delay. The serial executor runs one
                            // LoadMoreAsync at a time, so pages are appended in order.
                            city_listview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new LoadMoreAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }
                            }, 500);
                        }
                    });
                } else if (gridHall != null) {
                    rowIndex = cityHallArray.size();

                    gridHall.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Fires whenever the last item is visible and reads the next page
                            // synchronously on the UI thread. An empty page leaves rowIndex
                            // unchanged, so later scroll callbacks at the bottom run the same
                            // query again.
                            if (firstVisibleItem + visibleItemCount == totalItemCount && rowIndex > 0) {
                                List<CityHall> cityHalls;
                                if (subCategory != null) {
                                    DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                                    String CityHall = DBParser.getCityHall_Some;
                                    String query = String.format(CityHall, subCategory.getSubCategory_id());
                                    cityHalls = parser.getCityHall(query, rowIndex, 50);
                                } else {
                                    DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                                    String CityHall = DBParser.getCityHall_Some;
                                    String query = String.format(CityHall, category.getCategory_id());
                                    cityHalls = parser.getCityHall(query, rowIndex, 50);
                                }
                                if (cityHalls != null && cityHalls.size() > 0) {
                                    cityHallArray.addAll(cityHalls);
                                    adapter.notifyDataSetChanged();
                                    // Moves the offset past the newly appended rows. For example,
                                    // 50 held plus 20 new gives an offset of 70.
                                    rowIndex = cityHallArray.size();
                                }
                            }
                        }
                    });
                }
            }

            // Runs after the layout exists, so a pending deep link opens the detail page right
            // after the list is built.
            checkForClickOrApi();

            // Consumes both down and up events of the back key when they reach the root view.
            // Other keys pass through.
            rootView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // consume the back button

                        return true;

                    }
                    return false;
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Opens a detail page directly when Constants holds a pending target. All of these must hold:
     * objType is 2, a row exists at this page's position, that row's parent id matches
     * subCategory_id ignoring case, and content_id is non-empty. For example, mContent 3 needs at
     * least 4 rows. manageContent_ApiCall runs before the transaction is committed.
     */
    private void checkForClickOrApi() {
        if (cityHallArray != null && cityHallArray.size() > mContent && Constants.objType == 2 && cityHallArray.get(mContent).getCityhall_parent_id().equalsIgnoreCase(Constants.subCategory_id) && !Constants.content_id.equals("")) {
            Constants.manageContent_ApiCall();
            directClick(Constants.content_id, Constants.subCategory_id);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page position so onCreate can restore it after recreation.
        outState.putInt(KEY_CONTENT, mContent);
    }

    /**
     * Row 0 gets its own card from city_hall_grid. After that, each odd k inflates a two-slot row
     * and fills the first slot, and the following even k fills the second slot of that same view.
     * With 4 rows: k0 is alone, k1 and k2 share a row, and k3's row keeps the second slot as the
     * layout defines it.
     */
    private void setCustomLayoutList() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = cityHallArray.size();
        CityHall hallModel;
        View view = null;

        // main loop for generate multiple rows
        for (int k = 0; k < count; k++) {
            hallModel = cityHallArray.get(k);
            if (k == 0) {
                view = inflater.inflate(R.layout.city_hall_grid, null);
                final View itemLayout = view.findViewById(R.id.rl_city_item);
                final ImageView circularImageView = (ImageView) view.findViewById(R.id.img_proile);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) circularImageView.getLayoutParams();
                // Forces the image to 120 scaled by Global.density on both sides.
                lp3.height = (int) (120 * Global.density);
                lp3.width = (int) (120 * Global.density);
                circularImageView.setLayoutParams(lp3);
                final CustomTextView txt_profile_name1 = (CustomTextView) view.findViewById(R.id.txt_profile_name);
                final CustomTextView txt_profile_designation1 = (CustomTextView) view.findViewById(R.id.txt_profile_designation);
                txt_profile_name1.setText(hallModel.getCityhall_name());
                txt_profile_name1.setGravity(Gravity.CENTER);
                txt_profile_designation1.setText(hallModel.getCityhall_title());
                txt_profile_designation1.setGravity(Gravity.CENTER);
                if (hallModel.getCityhall_title().equalsIgnoreCase(""))
                    txt_profile_designation1.setVisibility(View.INVISIBLE);
                showImage(hallModel.getCityhall_thumb(), circularImageView);
                // The tag holds the row index as an Integer. The click handler parses it back
                // through toString to pick the record.
                circularImageView.setTag(k);
                itemLayout.setTag(k);
                itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int col_id = Integer.parseInt(circularImageView.getTag().toString());

                        performClick(col_id);
                    }
                });
                ll_ScrollItem.addView(view);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (Global.dw / 2.0F),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Odd indices start a new row view. The view variable keeps that row so the next
                // even index can fill its second slot.
                if (k % 2 != 0) {
                    view = inflater.inflate(R.layout.my_city_item, null);
                    final View itemLayout = view.findViewById(R.id.rl_city_item);
                    final ImageView circularImageView = (ImageView) view.findViewById(R.id.img_proile);
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) circularImageView.getLayoutParams();
                    lp3.height = (int) (120 * Global.density);
                    lp3.width = (int) (120 * Global.density);
                    circularImageView.setLayoutParams(lp3);
                    final CustomTextView txt_profile_name1 = (CustomTextView) view.findViewById(R.id.txt_profile_name);
                    final CustomTextView txt_profile_designation1 = (CustomTextView) view.findViewById(R.id.txt_profile_designation);
                    txt_profile_name1.setText(hallModel.getCityhall_name());
                    txt_profile_name1.setGravity(Gravity.CENTER);
                    txt_profile_designation1.setText(hallModel.getCityhall_title());
                    txt_profile_designation1.setGravity(Gravity.CENTER);
                    if (hallModel.getCityhall_title().equalsIgnoreCase(""))
                        txt_profile_designation1.setVisibility(View.INVISIBLE);
                    showImage(hallModel.getCityhall_thumb(), circularImageView);
                    circularImageView.setTag(k);
                    itemLayout.setTag(k);
                    itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int col_id = Integer.parseInt(circularImageView.getTag().toString());

                            performClick(col_id);
                        }
                    });
                    // Only odd indices add a view. Even indices write into the row already added
                    // here.
                    ll_ScrollItem.addView(view);
                } else {
                    // fills the second slot of the row inflated in the previous iteration
                    LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.rl_city_item1);
                    // The second slot is made visible only when a record exists for it.
                    itemLayout.setVisibility(View.VISIBLE);

                    final ImageView circularImageView = (ImageView) view.findViewById(R.id.img_proile1);
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) circularImageView.getLayoutParams();
                    lp3.height = (int) (120 * Global.density);
                    lp3.width = (int) (120 * Global.density);
                    circularImageView.setLayoutParams(lp3);
                    TextView txt_profile_name1 = (TextView) view.findViewById(R.id.txt_profile_name1);
                    TextView txt_profile_designation1 = (TextView) view.findViewById(R.id.txt_profile_designation1);
                    txt_profile_name1.setText(hallModel.getCityhall_name());
                    txt_profile_name1.setGravity(Gravity.CENTER);
                    txt_profile_designation1.setText(hallModel.getCityhall_title());
                    txt_profile_designation1.setGravity(Gravity.CENTER);
                    if (hallModel.getCityhall_title().equalsIgnoreCase(""))
                        txt_profile_designation1.setVisibility(View.INVISIBLE);
                    showImage(hallModel.getCityhall_thumb(), circularImageView);
                    circularImageView.setTag(k);
                    itemLayout.setTag(k);
                    itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int col_id = Integer.parseInt(circularImageView.getTag().toString());

                            performClick(col_id);
                        }
                    });
                }
            }
        }
    }


    /**
     * Records this page's position in SubCat_Pos or Cat_Pos, depending on CommonFragment.HAS_SUB,
     * so the caller can return to it. Then it opens the detail page for row pos. pos must be a
     * valid index into cityHallArray.
     */
    private void performClick(int pos) {
        if (CommonFragment.HAS_SUB) {
            Constants.SubCat_Pos = mContent;
        } else
            Constants.Cat_Pos = mContent;
        Bundle args = new Bundle();
        args.putString("city_hall_id", cityHallArray.get(pos).getCityhall_id());
        args.putString("cityhall_parent_id", cityHallArray.get(pos).getCityhall_parent_id());

        Fragment fragment = new CityHallDetailFragment();
        fragment.setArguments(args);

        FragmentManager frgManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // The back stack entry is named after the class of the fragment currently in
        // content_frame, so a fragment must be present there.
        ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

    /**
     * Performs the same transaction as performClick but takes the ids directly and does not record
     * any page position.
     */
    private void directClick(String  id, String parent_id) {
        Bundle args = new Bundle();
        args.putString("city_hall_id", id);
        args.putString("cityhall_parent_id", parent_id);

        Fragment fragment = new CityHallDetailFragment();
        fragment.setArguments(args);

        FragmentManager frgManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

    /**
     * Returns false when no record matches id or when its description is empty (ignoring case),
     * and true otherwise. It uses the content query with 0 and 0 as the paging arguments.
     */
    private boolean check_Blank_Desc(String id) {
        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        List<CityHall> cityHalls = parser.getCityHall(String.format(DBParser.getCityHall_Content, id), 0, 0);
        if (cityHalls != null && cityHalls.size() > 0) {
            if (cityHalls.get(0).getCityhall_description().equalsIgnoreCase(""))
                return false;
        } else return false;
        return true;
    }

    public static CityHallPageFragment newInstance(String content) {
        return null;
    }

    /**
     * Reads the next page off the UI thread and appends it on the UI thread. This is used only by
     * the load-more list.
     */
    private class LoadMoreAsync extends AsyncTask<Void, Void, List<CityHall>> {

        @Override
        protected List<CityHall> doInBackground(Void... params) {
            List<CityHall> cityHalls = null;
            try {
                // rowIndex of 0 means the first page produced nothing, so no query runs and null
                // is returned.
                if (rowIndex > 0) {
                    if (subCategory != null) {
                        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        String CityHall = DBParser.getCityHall_Some;
                        String query = String.format(CityHall, subCategory.getSubCategory_id());
                        cityHalls = parser.getCityHall(query, rowIndex, 50);
                    } else {
                        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        String CityHall = DBParser.getCityHall_Some;
                        String query = String.format(CityHall, category.getCategory_id());
                        cityHalls = parser.getCityHall(query, rowIndex, 50);
                    }

                }
            } catch (Exception e) {
                // Query failures are logged and null is returned, so onPostExecute only ends the
                // loading state.
                Print.printMessage(TAG, "LoadMoreAsync", e);
            }
            return cityHalls;
        }

        @Override
        protected void onPostExecute(List<CityHall> result) {
            super.onPostExecute(result);
            // Only non-empty pages are appended and move rowIndex forward. An empty page leaves
            // the offset where it was.
            if (result != null && result.size() > 0) {
                cityHallArray.addAll(result);
                adapter.notifyDataSetChanged();

                rowIndex = cityHallArray.size();
            }
            // Called whether or not rows were added, so the list is told the load ended in every
            // case.
            city_listview.onLoadMoreComplete();
        }
    }

    /**
     * Runs the pending-content check again each time this page becomes visible, not only when the
     * layout is first built.
     */
    @Override
    public void onFragmentVisible() {
        checkForClickOrApi();
    }

    /**
     * Loads the thumbnail with the shared options. On completion it replaces the image with
     * Functions.getCroppedBitmap, using the bitmap's own width as the size. The start, failure and
     * cancel callbacks do nothing.
     */
    private void showImage(String ImageUri, ImageView img_holder) {
        imageLoader.displayImage(ImageUri, img_holder, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (view != null && loadedImage != null) {
                            ((ImageView) view).setImageBitmap(Functions.getCroppedBitmap(loadedImage, loadedImage.getWidth()));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }

        );
    }

}
