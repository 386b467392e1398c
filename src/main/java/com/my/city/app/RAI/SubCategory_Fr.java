/*
 * Lists the subcategories of one report category, read from the local database, and moves the user
 * on to the next report step. The user picks one row, or several when the category allows it,
 * possibly after a disclaimer dialog. If a login is required first, a login screen is launched. A
 * local broadcast with the action "WEB_LOGIN_RAI_SUB_CAT" then resumes the flow with the position
 * saved in mSelectedPosition. Choices and flow flags live in static fields of Constants shared
 * with other screens. When the user comes back with a saved choice or a set goto_ flag,
 * onCreateView skips the list and calls performClickListener right away.
 */
package com.my.city.app.RAI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.adapter.RAI_categoryAdapter;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomAutoCompleteTextView;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubCategory_Fr extends Fragment {
    /**
     * Last row view toggled by setSelected; in single-select mode it is cleared before the next
     * tapped row is toggled.
     */
    public View oldSelected = null;
    View rootView;
    CustomTextView webTitle, web_Message;
    ListView listView;
    ImageView nextBt, rai_nextBt;
    LinearLayout ll_CrimeWeb;
    private View mSearchLayout;
    private RAI_categoryAdapter categoryAdapter;
    private RaiCategory raiCategory;
    private CustomAutoCompleteTextView tvSearchbar;
    private AlertDialogManager alertManager;
    private View rai_filer_result_status;
    /**
     * Defaults hold only when there are no arguments; getString may replace them with null, which
     * is why the database query below checks catId before using it.
     */
    String catId = "0";
    String catType = "";
    String menuId = "-1";
    private BroadcastReceiver mLoginReceiver;
    /**
     * Position saved by performClickListener so the login broadcast can resume openNextScreen with
     * it. -1 means nothing is pending, a single-select tap (its choice is kept in
     * Constants.selSubcategory), or the multi-select "next" button was used.
     */
    private int mSelectedPosition = -1;
    /**
     * Starts empty so the size checks in showSubcategory and openNextScreen work even without
     * arguments. Its indices are the positions that setCustomIndex writes into each item.
     */
    List<RaiSubcategory> mSubcategories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here, before onCreateView, because onCreateView can itself
        // start a login that later answers through the broadcast.
        setupBroadcast();
    }

    @Override
    public void onDestroy() {
        if (mLoginReceiver != null) {
            // Pairs with the registration in setupBroadcast; without it the receiver would outlive
            // the fragment and call openNextScreen on a detached view.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rai_login_fr, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        listView = rootView.findViewById(R.id.listview);
        mSearchLayout=rootView.findViewById(R.id.searchLayout);
        tvSearchbar = rootView.findViewById(R.id.tv_business_searchbar);
        rai_filer_result_status = rootView.findViewById(R.id.rai_filer_result_status);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // All four values come from the fragment arguments put there by the screen that opened
            // this one.
            raiCategory = (RaiCategory) arguments.getSerializable("RAI_CAT");
            catId = arguments.getString("RAI_CAT_ID");
            catType = arguments.getString("RAI_CAT_TYPE");
            menuId = arguments.getString("RAI_MENU_ID");
            if (catId != null && !catId.equalsIgnoreCase("")) {
                // The query template is filled with catId, menuId and an empty third argument.
                mSubcategories = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getRaiSubcategory(String.format(DBParser.getRaiSubcategory_Some, catId, menuId, ""));
                // With more than one row, the automatic re-entry at 130 must use the saved
                // Constants.selSubcategory rather than index 0; for example, three rows give
                // performOn_zero = false and then performClickListener(selSubcategory).
                if (mSubcategories!=null&&mSubcategories.size()>1){
                    Constants.performOn_zero=false;
                }
                // Must run after mSearchLayout is found, since it toggles that view; it also
                // numbers the rows so filtered items still map back to mSubcategories.
                setCustomIndex(mSubcategories);
            }
        }

        ll_CrimeWeb = (LinearLayout) rootView.findViewById(R.id.ll_CrimeContainer);
        webTitle = (CustomTextView) rootView.findViewById(R.id.descri_Title);
        web_Message = (CustomTextView) rootView.findViewById(R.id.descri_message);
        nextBt = (ImageView) rootView.findViewById(R.id.rai_crimenextBt);
        rai_nextBt = (ImageView) rootView.findViewById(R.id.rai_nextBt);

        // Just for the Data Submisstion
        if (Constants.selSubcategory > -1 && !Constants.selSubcategory_id.equalsIgnoreCase("")||
                Constants.goto_Inspection|| Constants.goto_Location|| Constants.goto_Vehicle||
                Constants.goto_Offender|| Constants.goto_Victim || Constants.goto_Witness||Constants.goto_CommendOfficer||Constants.goto_FormData){
            // A saved choice (index above -1 with a non-empty id) or any goto_ flag, which
            // getAppropriateRAIFragment sets, means the next step was already opened. The list is
            // skipped and that step is opened again. Because && binds tighter than ||, the id
            // check pairs only with selSubcategory.
            performing = true;
            // performOn_zero picks index 0, for a category that has no or one subcategory;
            // otherwise the saved index is used.
            if (Constants.performOn_zero){
                performClickListener(0);
            }else {
                performClickListener(Constants.selSubcategory);
            }
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[1]) && Constants.selSubcategory == -1) {
            showCrimeView();
        } else {
            hideCrimeView();
            showSubcategory();
        }

        tvSearchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text from the view, so each keystroke filters again from
                // the full query.
                onCategoryFilter(tvSearchbar.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    /**
     * Filtering runs asynchronously; the "no results" view is toggled only in the callback, once
     * the adapter count reflects the new filter. If the list was skipped and no adapter was built,
     * the exception from the null adapter is caught and logged.
     */
    private void onCategoryFilter(String s) {
        try {
            categoryAdapter.getFilter().filter(s, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int i) {
                    try{
                        if (categoryAdapter.getCount() == 0) {
                            rai_filer_result_status.setVisibility(View.VISIBLE);
                        } else {
                            rai_filer_result_status.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        Print.log(ex);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }

    }



    /**
     * Writes each item's index in the full list into the item, so a tap on a filtered row can
     * still find its place in mSubcategories. The search bar appears only above five rows: six
     * rows show it, five hide it. A null list throws, which is caught, and the search bar is left
     * as it was.
     */
    private void setCustomIndex(List<RaiSubcategory> objects) {
        try {
            for (int i = 0; i < objects.size(); i++) {
                RaiSubcategory sub_Cat = objects.get(i);
                sub_Cat.setIndexPosition(i);
            }
            if (objects.size() > 5) {
                mSearchLayout.setVisibility(View.VISIBLE);
            } else {
                mSearchLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.log(e);
        }

    }

    /**
     * Shows the list and hides the disclosure views. In multi-select categories it also shows a
     * next button that passes -1, so openNextScreen works from Constants.mSubcategoryList instead
     * of one position.
     */
    private void hideCrimeView() {
        ll_CrimeWeb.setVisibility(View.GONE);
        webTitle.setVisibility(View.GONE);
        web_Message.setVisibility(View.GONE);
        nextBt.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (Constants.selRaiCategory.getallow_multiple_subtypes().equalsIgnoreCase("yes")) {
            rai_nextBt.setVisibility(View.VISIBLE);
            rai_nextBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClickListener(-1);
                }
            });
        }
    }

    /**
     * The disclosure is rendered as HTML. The list and the multi-select next button stay hidden
     * until nextBt swaps the views.
     */
    private void showCrimeView() {
        ll_CrimeWeb.setVisibility(View.VISIBLE);
        webTitle.setVisibility(View.VISIBLE);
        web_Message.setVisibility(View.VISIBLE);
        web_Message.setText(Html.fromHtml(Constants.desclosure.toString()));
        nextBt.setVisibility(View.VISIBLE);
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCrimeView();
                showSubcategory();
            }
        });
        listView.setVisibility(View.GONE);
        rai_nextBt.setVisibility(View.GONE);
    }

    /**
     * Builds the list adapter and click handling. A custom background applies when either the
     * dashboard menu or the menu enables it.
     */
    private void showSubcategory() {
        boolean enableCustomBg = false;
        if (Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getEnable_custom_bg().equalsIgnoreCase("yes")
                || Constants.selectedMenu != null && Constants.selectedMenu.getEnable_custom_bg().equalsIgnoreCase("yes")) {
            enableCustomBg = true;
            String businessCategoryBg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg().trim();
            if (businessCategoryBg.startsWith("http://")) {
                businessCategoryBg = "https://" + businessCategoryBg.substring(7);
            }
            // The top bar color is set first so the list has a background while the image loads,
            // or when no image URL is stored.
            listView.setBackgroundColor(Constants.topBar_Color);
            if (!businessCategoryBg.equalsIgnoreCase("")) {
                // Glide is bound to this fragment, so the load follows its lifecycle. The cast to
                // BitmapDrawable throws for other drawable types; that exception is caught and the
                // color stays.
                Glide.with(this).load(businessCategoryBg).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (resource != null) {
                            try {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Drawable d = new BitmapDrawable(getActivity().getResources(), bitmap);
                                listView.setBackground(d);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        } else {
            listView.setBackgroundColor(Color.WHITE);
        }

        // The adapter is given the fragment itself and the enableCustomBg flag.
        categoryAdapter = new RAI_categoryAdapter(getActivity(), mSubcategories, raiCategory, this, enableCustomBg);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a tag are ignored. The item comes from the adapter's possibly
                // filtered data, and its stored index is used from here on.
                if (view.getTag() != null) {
                    RaiSubcategory raiCategory = (RaiSubcategory) categoryAdapter.getItem(position);
                    checkSubCategoryDiscalimer(raiCategory, view);
                }
            }
        });
        // An empty list either moves on once through performClickListener(0) or leaves the screen
        // by sending a back key. Clearing performOn_zero first makes the automatic step happen
        // only once.
        if (mSubcategories.size() < 1) {
            if (Constants.performOn_zero) {
                Constants.performOn_zero = false;
                performClickListener(0);
            } else {
                // The back key goes to the activity, which handles it like a user pressing back.
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        }
    }

    /**
     * Decides between deselecting, showing a disclaimer, or selecting right away; finalPosition is
     * the index in the full list.
     */
    private void checkSubCategoryDiscalimer(RaiSubcategory raiCategory, View view) {
        try {
            final int finalPosition = raiCategory.getIndexPosition();

            // In multi-select mode, a tap on an already checked row only removes it from the
            // shared selection; no disclaimer is shown.
            if (isAllowedMultipleSubTypeSelection() && ((ImageView) view.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                for (int j = 0; j < Constants.mSubcategoryList.size(); j++) {
                    if (Constants.mSubcategoryList.get(j).getRaiSubcat_id().equalsIgnoreCase(mSubcategories.get(finalPosition).getRaiSubcat_id())) {
                        Constants.mSubcategoryList.remove(j);
                    }
                }
                setSelected(view, finalPosition);
                categoryAdapter.notifyDataSetChanged();
                return;
            }

            // The positive button's label and action follow the same order: a phone number means
            // call, else a URL means open, else continue. Only the continue case selects the row;
            // with a phone number set, the row stays unselected after the call.
            if (raiCategory.getDisclaimerEnabled().equalsIgnoreCase("yes")) {
                String message = raiCategory.getDisclaimerText();
                String phoneNumber = raiCategory.getDisclaimerPhone();
                String title = raiCategory.getDisclaimerTitle();
                int continueButtonMsg = R.string.alert_continue;
                if (!raiCategory.getDisclaimerPhone().equalsIgnoreCase("")) {
                    continueButtonMsg = R.string.alert_call;
                } else if (!raiCategory.getDisclaimerURL().equalsIgnoreCase("")) {
                    continueButtonMsg = R.string.alert_open;
                }
                alertManager = new AlertDialogManager(getActivity(), false, title, message, phoneNumber,
                        getString(continueButtonMsg), getString(R.string.alert_cancel), new AlertDialogManager.AlertListener() {
                    @Override
                    public void onAlertClick(int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            if (!raiCategory.getDisclaimerPhone().equalsIgnoreCase("")) {
                                Functions.callPerson(getActivity(), raiCategory.getDisclaimerPhone());
                            } else if (!raiCategory.getDisclaimerURL().equalsIgnoreCase("")) {
                                Functions.openWebURL(getActivity(), raiCategory.getDisclaimerURL(), true);
                            } else {
                                onCategoryClick(view, finalPosition);
                            }
                            alertManager.hide();
                        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
                            alertManager.hide();
                        }
                    }
                }, true);
                alertManager.show();
            } else {
                onCategoryClick(view, finalPosition);
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Updates the shared selection list and the row's check mark. Multi-select toggles membership,
     * and new picks go to the front. Single-select replaces the list with the one item and saves
     * its index and id in Constants.
     */
    public void onCategoryClick(View view, int finalPosition) {
        if (isAllowedMultipleSubTypeSelection()) {
            if (((ImageView) view.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                for (int j = 0; j < Constants.mSubcategoryList.size(); j++) {
                    if (Constants.mSubcategoryList.get(j).getRaiSubcat_id().equalsIgnoreCase(mSubcategories.get(finalPosition).getRaiSubcat_id())) {
                        Constants.mSubcategoryList.remove(j);
                    }

                }
            } else {
                if (!Constants.mSubcategoryList.contains(mSubcategories.get(finalPosition))) {
                    Constants.mSubcategoryList.add(0, mSubcategories.get(finalPosition));
                }
            }
            setSelected(view, finalPosition);
        } else {
            Constants.mSubcategoryList.clear();
            Constants.mSubcategoryList.add(0, mSubcategories.get(finalPosition));
            setSelected(view, finalPosition);

            Constants.selSubcategory = finalPosition;
            Constants.selSubcategory_id = mSubcategories.get(finalPosition).getRaiSubcat_id();
            // Passes -1 because the choice is already stored in Constants; the login broadcast
            // resumes this case through selSubcategory.
            performClickListener(-1);
        }
        // Redraws the rows after the selection changed.
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * In single-select mode the previous row is cleared first, then the tapped row's check mark is
     * flipped: VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
     */
    public void setSelected(View v, int position) {
        if (!isAllowedMultipleSubTypeSelection()) {
            if (this.oldSelected != null) {
                setUnSelected(this.oldSelected, position);
            }
        }
        if (v != null) {
            oldSelected = v;
            if (((ImageView) v.findViewById(R.id.category_sel)).getVisibility() == View.VISIBLE) {
                ((ImageView) v.findViewById(R.id.category_sel)).setVisibility(View.GONE);
            } else {
                ((ImageView) v.findViewById(R.id.category_sel)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE counts as unchecked, since every check compares against VISIBLE.
     */
    public void setUnSelected(View v, int position) {
        if (v != null) {
            ((ImageView) v.findViewById(R.id.category_sel)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method is called when the item is clicked
     */
    public void performClickListener(int position) {
        // Login is needed when any chosen subcategory requires it; with an empty or null selection
        // it is not needed.
        Functions.hideKeyboard(getActivity());
        boolean isLoginRequired = false;
        if (Constants.mSubcategoryList != null) {
            if (Constants.mSubcategoryList.size() > 0) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    if (Constants.mSubcategoryList.get(i).isLoginRequired()) {
                        isLoginRequired = true;
                        break;
                    }

                }
            }
        }
        // Saved before branching so the login broadcast can resume openNextScreen with the same
        // position.
        mSelectedPosition = position;

        // The web login launches only when web login is on for the first city entry, there is no
        // web session, no user is logged in, and login is needed. The static isStarted flag is set
        // before startActivity so a second tap does not open another login screen.
        if (MainActivity.cityInfo.get(0).isWebLoginEnable() && !AppPreference.getInstance(getContext()).isHasWebLoginSession()
                && !AppPreference.getInstance(getContext()).isUserLogin() && isLoginRequired) {
            mSelectedPosition = position;
            if (!WebLoginActivity.isStarted) {
                Intent intent = new Intent(getContext(), WebLoginActivity.class);
                intent.putExtra("is_profile_page", false);
                intent.putExtra("show_header", true);
                intent.putExtra("key_menu_id", "-1");
                intent.putExtra("is_dashboard_menu", false);
                intent.putExtra("use_as_dialog", true);
                // This action value matches the broadcast action that setupBroadcast listens for.
                intent.putExtra("key_action", "WEB_LOGIN_RAI_SUB_CAT");
                WebLoginActivity.isStarted = true;
                startActivity(intent);
            }
        } else if (MainActivity.cityInfo.get(0).isInsiteLoginEnable()
                && !AppPreference.getInstance(getActivity()).isUserLogin() && isLoginRequired) {
            startLoginActivity();
        } else {
            // No login is needed, so the next step opens at once.
            openNextScreen(position);
        }
    }

    /**
     * Starts a login only when checkUserLogin reports no logged-in user for the first city entry.
     * The flag passed on is true when isUserInfoRequired() returns false.
     */
    private void startLoginActivity() {
        boolean isUserLoginState = AppPreference.getInstance(getActivity()).checkUserLogin(MainActivity.cityInfo.get(0));
        if (!isUserLoginState) {
            /*
             * Check for user details
             */
            boolean isUserinfoRequired = !AppPreference.getInstance(getContext()).isUserInfoRequired();
            MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_RAI_SUB_CAT", isUserinfoRequired);
        }
    }

    /**
     * Refuses to continue while rows exist but none is chosen; with an empty list it continues. It
     * then fills the Constants values read by the next step and replaces the content frame.
     */
    private void openNextScreen(int position) {
        if (isAllowedMultipleSubTypeSelection() && mSubcategories.size() > 0) {
            if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() == 0) {
                Functions.showToast(getContext(), getString(R.string.plz_select_issue_sub_type));
                return;
            }
        } else if (mSubcategories.size() > 0 && Constants.mSubcategoryList.size() == 0) {
            Functions.showToast(getContext(), getString(R.string.plz_select_issue_sub_type));
            return;
        }

        // Must be set before getAppropriateRAIFragment, which picks the next screen from this
        // value.
        Constants.CATEGORY_TYPE = getRAICategoryType();
        // A valet menu asks for no location, as LogIntoIssue has it.
        Constants.isLocation_required = getLocationRequired() && !Utils.isValet_Menu;

        // The value set here is replaced below when an explicit position is given.
        Constants.selSubcat_autoresponse_text = getAutoResponseText();

        // An explicit position overwrites the saved choice. An empty list yields id "0" and an
        // empty name, as in the performClickListener(0) call from showSubcategory.
        if (position != -1) {
            Constants.selSubcategory = position;
            Constants.selSubcategory_id = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_id() : "0";
            Constants.subCat_Name = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_name() : "";
            Constants.selSubcat_autoresponse_text = mSubcategories.size() != 0 ? mSubcategories.get(position).getRaiSubcat_autoresponse_text() : "";
        }

        Fragment fragment;
        FragmentManager fragmentManager;
        FragmentTransaction ft;
        Bundle bundle = new Bundle();

        bundle.putSerializable("RAI_CAT", raiCategory);
        bundle.putSerializable("RAI_SUB_CAT", Constants.mSubcategoryList);
        // Subcategories or a category with third-party type "13" go to the contact info screen
        // instead of the type-specific screens.
        if (isThirdPArtyType311()) {
            fragment = new RAIContactInfoFragment();
            bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
            fragment.setArguments(bundle);
            fragmentManager = getActivity().getSupportFragmentManager();
            ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);

            // A back stack entry is added only when there was a list to return to. It is named
            // after the fragment class that currently fills the frame.
            if (mSubcategories != null && mSubcategories.size() > 0) {
                ft.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
            }

            ft.commit();
        } else {
            fragment = getAppropriateRAIFragment(bundle);
            fragmentManager = getActivity().getSupportFragmentManager();
            ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);

            if (mSubcategories != null && mSubcategories.size() > 0) {
                ft.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
            } else {
                // Skipped: the step takes this screen's "RAI_LIST" entry, so that popping it takes the step away
                // too, instead of leaving it in the frame to be built again when the report is left.
                fragmentManager.popBackStack();
                ft.setReorderingAllowed(true).addToBackStack("RAI_LIST");
            }
            ft.commit();
        }
    }

    /**
     * With exactly one subcategory, the text comes from the first chosen item; otherwise it comes
     * from the category. openNextScreen returns before this call if that selection is empty.
     */
    private String getAutoResponseText() {
        String responseText;
        if (mSubcategories != null && mSubcategories.size() == 1) {
            responseText = Constants.mSubcategoryList.get(0).getRaiSubcat_autoresponse_text();
        } else {
            responseText = Constants.selRaiCategory.getRai_cat_autoresponse_text();
        }
        return responseText;
    }

    /**
     * The type in RAI_TYPE[3] always needs a location. Otherwise the category flag is the start
     * value. The first chosen item with a non-empty type that requires a location makes it true
     * and stops. Each earlier item with a non-empty type but no such need sets it false. Example:
     * category "yes" with one item of type "x" not requiring it gives false.
     */
    private boolean getLocationRequired() {
        boolean isLocationRequired = false;
        if (getRAICategoryType().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
            isLocationRequired = true;
        } else {
            isLocationRequired = Constants.selRaiCategory.getLocation_required().equalsIgnoreCase("yes") ? true : false;

            if (Constants.mSubcategoryList != null) {
                if (Constants.mSubcategoryList.size() > 0) {
                    for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                        RaiSubcategory raiSubcategory = Constants.mSubcategoryList.get(i);
                        if (raiSubcategory.isLocationRequired() != null && raiSubcategory.isLocationRequired()
                                && !raiSubcategory.getRaiSubcat_type().isEmpty()) {
                            isLocationRequired = raiSubcategory.isLocationRequired();
                            break;
                        } else if (!raiSubcategory.getRaiSubcat_type().isEmpty()) {
                            isLocationRequired = false;
                        }
                    }
                }
            }
        }
        return isLocationRequired;
    }

    /**
     * Same scan as getLocationRequired. The category value is kept only if no chosen item has a
     * non-empty type; the first item with "yes" and a non-empty type wins.
     */
    private boolean isContactInfoRequired() {
        boolean isContactInfoRequired = Constants.selRaiCategory.isContactInfoRequired();
        if (Constants.mSubcategoryList != null) {
            if (Constants.mSubcategoryList.size() > 0) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    RaiSubcategory raiSubcategory = Constants.mSubcategoryList.get(i);
                    if (raiSubcategory.getContactInfoRequired().equalsIgnoreCase("yes") && !raiSubcategory.getRaiSubcat_type().isEmpty()) {
                        isContactInfoRequired = true;
                        break;
                    } else if (!raiSubcategory.getRaiSubcat_type().isEmpty()) {
                        isContactInfoRequired = false;
                    }
                }
            }
        }
        return isContactInfoRequired;
    }

    /**
     * Starts from Constants.selSubcategoryThirdpartyType. The first chosen item with third-party
     * type "13" makes it true, and an earlier item with a non-empty type makes it false. A
     * category of type "13" makes the result true no matter what the items say.
     */
    private boolean isThirdPArtyType311() {
        boolean isThirdparty311 = Constants.selSubcategoryThirdpartyType;
        if (Constants.mSubcategoryList != null) {
            if (Constants.mSubcategoryList.size() > 0) {
                for (int i = 0; i < Constants.mSubcategoryList.size(); i++) {
                    RaiSubcategory raiSubcategory = Constants.mSubcategoryList.get(i);
                    if (raiSubcategory.getThirdPartyType().equalsIgnoreCase("13")) {
                        isThirdparty311 = true;
                        break;
                    } else if (!raiSubcategory.getRaiSubcat_type().isEmpty()) {
                        isThirdparty311 = false;
                    }
                }
            }
        }
        if (Constants.selRaiCategory.getThirdPartyType().equalsIgnoreCase("13")) {
            isThirdparty311 = true;
        }
        return isThirdparty311;
    }

    /* Just for the Data Submission */

    boolean performing = false;

    private void setupBroadcast() {
        try {
            // LocalBroadcastManager delivers on the main thread, so openNextScreen can run its
            // fragment transaction here.
            mLoginReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // A single-select tap passes -1 after saving its choice in Constants, so
                        // it resumes too. The -1 multi-select path is not resumed.
                        if (mSelectedPosition > -1) {
                            openNextScreen(mSelectedPosition);
                        } else if (!isAllowedMultipleSubTypeSelection() && Constants.selSubcategory > -1) {
                            openNextScreen(-1);
                        }
                    } catch (Exception ex) {
                        Print.log(ex);
                    }
                }
            };

            IntentFilter localFilter = new IntentFilter();
            // Must equal the key_action and login action strings used in performClickListener and
            // startLoginActivity.
            localFilter.addAction("WEB_LOGIN_RAI_SUB_CAT");
            // The receiver is unregistered in onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, localFilter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Uses the first chosen subcategory's type; a null or blank type, or an empty selection, falls
     * back to the category's type. For example, [" "] gives the category type. Any exception also
     * returns the category type.
     */
    public static String getRAICategoryType() {
        try {
            String catType = "";
            if (Constants.mSubcategoryList.size() > 0) {
                catType = Constants.mSubcategoryList.get(0).getRaiSubcat_type();
            }
            if (catType == null || catType != null && catType.trim().isEmpty()) {
                catType = Constants.selRaiCategory.getRai_cat_type();
            }
            return catType;
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
        return Constants.selRaiCategory.getRai_cat_type();
    }

    public boolean isAllowedMultipleSubTypeSelection() {
        // Compares the category flag with "yes", ignoring case.
        return Constants.selRaiCategory.getallow_multiple_subtypes().equalsIgnoreCase("yes") ? true : false;
    }

    /**
     * Maps CATEGORY_TYPE to the RAI_TYPE entries at 2, 4, 5, 6 and 7 or 8. Any other type,
     * including 1 and 3, goes to the location screen. The matching goto_ flag is set so
     * onCreateView can reopen this step when the user returns to the list.
     */
    public static Fragment getAppropriateRAIFragment(Bundle bundle) {
        Fragment fragment;
        if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[2])) {
            fragment = new RaiInspection_Fr();
            Constants.goto_Inspection = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[4])) {
            fragment = new RaiCarDetail_Fr();
            Constants.goto_Vehicle = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[5])) {
            fragment = new RaiOffender_Fr();
            Constants.goto_Offender = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[6])) {
            fragment = new RaiCommendOfficer_Fr();
            Constants.goto_CommendOfficer = true;
        } else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[7]) || Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[8])) {
            fragment = new RaiFormDetail_Fr();
            Constants.goto_FormData = true;
        } else {
            fragment = new RaiLocation_Fr();
            Constants.goto_Location = true;
        }
        // Every screen chosen here gets the same "from" marker on top of the caller's bundle.
        bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
        fragment.setArguments(bundle);
        return fragment;
    }

}
