/*
 * Lists the categories a user can file a report under, loaded from the local SQLite database, and
 * sends the chosen category on to SubCategory_Fr. On creation it fetches city info and registers a
 * local receiver for "WEB_LOGIN_RAI_CAT". Each time the view is built it resets the report-wide
 * static fields in Constants, clears saved form preferences, fills the list and wires the search
 * box to the adapter's filter. A row tap may first show a disclaimer dialog, then writes the
 * selection into Constants and passes through a web-login or in-site-login gate before
 * openNextSubCategoryScreen replaces the content frame. State is shared with other screens through
 * static fields of Constants, MainActivity and UILApplication, not through arguments.
 */
package com.my.city.app.RAI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.adapter.RAI_categoryAdapter;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.MyReports_Fr;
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

/**
 * Handles three kinds of callback: clicks from the login dialog buttons, taps on category rows,
 * and onFragmentVisible, which arrives through the listener registered with CommonFragment in
 * onViewCreated.
 */
public class LogIntoIssue extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CommonFragment.FragmentBackLoadListener {

    Dialog logInDialog;
    private RAI_categoryAdapter adapter;
    EditText firstName, lastName, eMail, phoneNumber;
    /**
     * Hold the values validateLogin last read from the form; callAuthenticationApi saves these
     * four strings as the user's info.
     */
    String first = "", last = "", email = "", phone = "";
    boolean performing = false;
    /**
     * The row view that currently shows the check mark; setSelected hides its mark before marking
     * a new row.
     */
    View oldSelected = null;
    /**
     * Categories loaded by showCategories; each item's index position equals its index here, so a
     * row position taken from the filtered adapter can be mapped back to this list.
     */
    List<RaiCategory> al_categoryList;
    /**
     * Starts true and is cleared on the first showLoginPopup call, so the login prompt is tried at
     * most once per fragment instance.
     */
    private boolean showPopup = true;
    AlertDialogManager alertManager;

    CustomTextView cancelBt;
    CustomTextView submitBt;
    TextView tvCross, tvsubHeader;
    View v;
    Dialog cancelAlert;
    ListView listView;

    private BroadcastReceiver receiver;
    private View searchLayout;
    private CustomAutoCompleteTextView tv_Searchbar;
    /**
     * Made visible only when the search filter leaves the adapter with zero rows.
     */
    private View rai_filer_result_status;
    /**
     * Index into al_categoryList of the category that last went through the login gate; -1 means
     * none yet, and the receiver ignores the broadcast in that case.
     */
    private int lastSelectedPosition =-1;

    /**
     * The receiver is registered here and unregistered in onDestroy, so it stays active for the
     * whole fragment lifetime, including while WebLoginActivity is in front.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.fetchCityInfoDetail(getActivity(), null);
        setupBroadcast();
    }

    private void setupBroadcast() {
        try {
            // Runs when web login reports back; it opens the stored category directly without
            // repeating the login check in showNextSubCategory.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                   try {
                       if (lastSelectedPosition > -1) {
                           openNextSubCategoryScreen(lastSelectedPosition);
                       }

                   } catch (Exception e) {Print.log(e);}
                }
            };

            IntentFilter filter = new IntentFilter();
            // Must match the "key_action" extra given to WebLoginActivity in showNextSubCategory,
            // or the resume broadcast is never received.
            filter.addAction("WEB_LOGIN_RAI_CAT");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,filter);
        } catch (Exception e) {Print.log(e);}
    }

    private void unregisterBroadcastReceiver() {
        try {
            // Any exception is ignored, for example when setupBroadcast failed and receiver is
            // still null.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (Exception e) {}
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.rai_login_fr, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        searchLayout =  v.findViewById(R.id.searchLayout);
        tv_Searchbar = (CustomAutoCompleteTextView) v.findViewById(R.id.tv_business_searchbar);
        rai_filer_result_status = v.findViewById(R.id.rai_filer_result_status);


        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.showProgressDialog();
        // Resets the static selection and navigation flags so a new report starts without the
        // previous report's category, sub-category or pending steps; later screens read these same
        // fields.
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.selSubcategory = -1;
        Constants.selSubcategory_id = "";
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        Constants.selRaiCategory = null;
        Constants.RAI_CONTACT_INFO = null;

        Constants.mSubcategoryList = new ArrayList<>();

        // Clear any form data saved by a previous report.
        AppPreference.getInstance(MainActivity.instance).removeLocationForm();
        AppPreference.getInstance(MainActivity.instance).removeInspectionForm();
        // The bound is inclusive, so vehicle forms 0 through vehicalTotal are removed; with
        // vehicalTotal 2 that is indices 0, 1 and 2.
        for (int i = 0; i <= Constants.vehicalTotal; i++) {
            AppPreference.getInstance(MainActivity.instance).removeVehicleForm(i);
        }
        AppPreference.getInstance(MainActivity.instance).removeOffender();
        AppPreference.getInstance(MainActivity.instance).removeVictim();
        AppPreference.getInstance(MainActivity.instance).removeWitness();
        AppPreference.getInstance(MainActivity.instance).removeCommander();
        AppPreference.getInstance(MainActivity.instance).removeFormData();

        // In single-menu mode the drawer is locked and the left slider icon becomes a shortcut to
        // the user's reports.
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
            MainActivity.imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, new MyReports_Fr());
                    // The back-stack entry is named after the fragment currently in content_frame,
                    // which is this one, so back returns to the category list.
                    transaction.addToBackStack(
                            fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
                    transaction.commit();
                }
            });
        }


        listView.setVisibility(View.VISIBLE);
        v.setBackgroundColor(Color.WHITE);
        listView.setBackgroundColor(Color.WHITE);

        // Loads the categories synchronously and dismisses the progress dialog shown a few lines
        // above.
        reallyshowCategory();
        // The location update runs once per application run, because the flag is kept on the
        // application object, not on the fragment.
        if (!UILApplication.application.isShown_rai) {
            UILApplication.updateLocation(true, getActivity());
            UILApplication.application.isShown_rai = true;
        }

        tv_Searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change using the field's full current text, not just the
                // changed span.
                onCategoryFilter(tv_Searchbar.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    /**
     * Filtering runs asynchronously; the listener fires after the adapter holds the filtered rows,
     * so getCount reflects the result. The outer catch also covers a null adapter if
     * showCategories failed before creating it.
     */
    private void onCategoryFilter(String value) {
        try {
            adapter.getFilter().filter(value, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    try {
                        if (adapter.getCount() == 0) {
                            rai_filer_result_status.setVisibility(View.VISIBLE);
                        } else {
                            rai_filer_result_status.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {Print.log(e);
                    }
                }
            });
        } catch (Exception e) {Print.log(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: the visibility listener is registered first, then the one-time login
        // prompt runs, then the header is themed.
        super.onViewCreated(view, savedInstanceState);
        CommonFragment.registerChildLoadListener(this);
        showLoginPopup();
        updateHeader();
    }

    /**
     * Applies the theme colours and the parent menu name to the shared action bar and to the
     * search bar; any failure, such as a null parent_name, is only logged.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            searchLayout.setBackgroundColor(Constants.topBar_Color);
        } catch (Exception e) {Print.log(e);}
    }

    private void showLoginPopup() {
        try {
            if (showPopup) {
                showPopup = false;
                // Prompts only when the city enables the default popup login and no user is logged
                // in yet; startLoginActivity still checks the login state again.
                if (MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable() && !AppPreference.getInstance(getContext()).isUserLogin()) {
                    startLoginActivity();
                }
            }
        } catch (Exception e) {Print.log(e);}
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    @Override
    public void onClick(View v) {
        // Cancel and cross behave alike: when user info is required the screen is left by
        // dispatching a back key, otherwise the report continues anonymously.
        switch (v.getId()) {
            case R.id.rai_login_cancel:
            case R.id.tvCross:
                logInDialog.dismiss();
                if(AppPreference.getInstance(getActivity()).isUserInfoRequired()){
                    Constants.isReportIssueAnonymously = false;
                    getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }else {
                    Constants.isReportIssueAnonymously = true;
                }
                break;
            case R.id.rai_login_submit:
                Constants.isReportIssueAnonymously = false;
                validateLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order (first name, last name, email, phone), and only the first failure is
     * shown as a toast; names and email are trimmed, but the phone length uses the raw text.
     */
    private void validateLogin() {
        first = "";
        last = "";
        email = "";
        phone = "";
        first = firstName.getText().toString();
        last = lastName.getText().toString();
        email = eMail.getText().toString();
        phone = phoneNumber.getText().toString();

        if (Functions.trim(first).length() > 0) {
            if (Functions.trim(last).length() > 0) {
                if (Functions.trim(email).length() > 0 && Functions.validateEmail(email)) {

                    // Because && binds tighter than ||, this reads as (phone required or
                    // non-empty) and shorter than 14, or longer than 20. An empty optional phone
                    // passes, a 5-character phone fails, and any 21-character phone fails.
                    if ((MainActivity.cityInfo.get(0).isPhoneRequired() || phone.length() > 0) && phone.length() < 14 || phone.length() > 20) {
                        Functions.showToast(getActivity(), getString(R.string.phone_number_validation));
                    } else {
                        callAuthenticationApi();
                        MainActivity.instance.addUserIcon();
                    }

                } else {
                    Functions.showToast(getActivity(), "Please enter a valid email address.");
                }
            } else {
                Functions.showToast(getActivity(), "Please enter last name.");
            }
        } else {
            Functions.showToast(getActivity(), "Please enter first name.");
        }
    }

    private void showCancelAlert() {
        cancelAlert = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        cancelAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelAlert.setContentView(R.layout.rai_confirmation_dialog);

        CustomTextView title = (CustomTextView) cancelAlert.findViewById(R.id.message_Title);
        CustomTextView body = (CustomTextView) cancelAlert.findViewById(R.id.message_body);
        CustomTextView cancelButton = (CustomTextView) cancelAlert.findViewById(R.id.rai_cancel_Bt);
        CustomTextView newReportButton = (CustomTextView) cancelAlert.findViewById(R.id.rai_new_report);

        title.setVisibility(View.GONE);
        body.setText("Are you sure you want to exit?");
        cancelButton.setText("CLOSE");
        newReportButton.setText("OK");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlert.dismiss();
            }
        });

        newReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlert.dismiss();
                if (logInDialog != null) {
                    logInDialog.dismiss();
                }
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        cancelAlert.show();
    }

    /**
     * When the city enables the default popup login and the table has the login-required column,
     * login-required categories are left out of the query; otherwise every category of the current
     * menu is loaded.
     */
    private void showCategories() {
        SQLiteDatabase db = UILApplication.application.getDbHelper().getReadableDatabase();
        DBParser parser = new DBParser(db);

        if (MainActivity.cityInfo != null
                && MainActivity.cityInfo.get(0).isDefaultPopupLoginEnable()
                && parser.isRAILoginRequiredColExist())
            al_categoryList = parser.getRaiCategories(String.format(DBParser.getRaiCategory_Menu_ExcludeLoginRequiredIssue, Constants.ITEM_MENU_ID));
        else
            al_categoryList = parser.getRaiCategories(String.format(DBParser.getRaiCategory_Menu, Constants.ITEM_MENU_ID));

        if (al_categoryList != null) {
            // Records each category's list index before filtering can reorder or drop rows;
            // onItemClick relies on it.
            for (int i = 0; i < al_categoryList.size(); i++) {
                al_categoryList.get(i).setIndexPosition(i);
            }

            // The search bar appears only above five categories: six shows it, five hides it.
            if (al_categoryList.size() > 5) {
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                searchLayout.setVisibility(View.GONE);
            }
        }

        listView.setVisibility(View.VISIBLE);
        v.setBackgroundColor(Color.WHITE);


        try {
            boolean hasTheme = false;
            // A custom background is used when either the dashboard menu or the selected menu has
            // custom backgrounds enabled.
            if ((Constants.selectedDashboardMenu != null && Constants.selectedDashboardMenu.getEnable_custom_bg().equalsIgnoreCase("yes")) || (Constants.selectedMenu != null && Constants.selectedMenu.getEnable_custom_bg().equalsIgnoreCase("yes"))) {
                hasTheme = true;
                String url = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                if (url.startsWith("http://")) {
                    url = "https://" + url.substring(7);
                }
                listView.setBackgroundColor(Constants.topBar_Color);

                // With an empty URL no image is loaded and the list keeps the top bar colour set
                // above.
                if (!url.equalsIgnoreCase("")) {
                    Glide.with(this).load(url).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (resource != null) {
                                try {
                                    // The cast assumes a BitmapDrawable; any other drawable type
                                    // throws here, the exception is swallowed, and the colour
                                    // background stays.
                                    Bitmap map = ((BitmapDrawable) resource).getBitmap();
                                    listView.setBackground(new BitmapDrawable(getActivity().getResources(), map));
                                }catch (Exception e){}
                            }
                        }
                    });
                }
            } else {
                listView.setBackgroundColor(Color.WHITE);
            }
            adapter = new RAI_categoryAdapter(getActivity(), al_categoryList, this, true, hasTheme);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }catch (Exception e){}

        // Runs even when the themed setup above threw, so the progress dialog from onCreateView is
        // always dismissed.
        MainActivity.dismissProgressDialog();
    }

    /**
     * pos is a position in the possibly filtered adapter, so the stored index position is used
     * instead. For example, if the filter leaves one row at position 0 whose index position is 4,
     * category 4 is selected.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, final View v, final int pos, long arg3) {
        final RaiCategory raiCategory = (RaiCategory) adapter.getItem(pos);

        final int finalPosition = raiCategory.getIndexPosition();
        // The positive button label follows the same priority as its action: a phone number wins
        // over a URL, which wins over plain continue. Only the continue case goes on into the
        // category.
        if(raiCategory.getDisclaimer_enabled().equalsIgnoreCase("yes")){
            int button_text = R.string.alert_continue;
            if(!raiCategory.getDisclaimer_number().equalsIgnoreCase("")) button_text = R.string.alert_call;
            else if(!raiCategory.getDisclaimer_url().equalsIgnoreCase("")) button_text = R.string.alert_open;

            alertManager = new AlertDialogManager(getActivity(), false, raiCategory.getDisclaimer_title().toString(), raiCategory.getDisclaimer_text(),
                    "", getString(button_text), getString(R.string.alert_cancel), new AlertDialogManager.AlertListener() {
                        @Override
                        public void onAlertClick(int button_action) {
                            if (button_action == DialogInterface.BUTTON_POSITIVE) {
                                if(!raiCategory.getDisclaimer_number().equalsIgnoreCase("")){
                                    Functions.callPerson(getActivity(), raiCategory.getDisclaimer_number());
                                }else if(!raiCategory.getDisclaimer_url().equalsIgnoreCase("")){
                                    Functions.openWebURL(getActivity(), raiCategory.getDisclaimer_url(), true);
                                }else {
                                    onCategoryClick(v, finalPosition);
                                }
                                alertManager.hide();
                            } else if (button_action == DialogInterface.BUTTON_NEGATIVE) {
                                alertManager.hide();
                            }
                        }
                    }, true);
            alertManager.show();

        }else {
            // The sub-category list is reset only on this direct path, not when the category is
            // reached through the disclaimer dialog.
            Constants.mSubcategoryList = new ArrayList<>();
            onCategoryClick(v, finalPosition);
        }
    }

    /**
     * Marks the row and copies the category's identifiers into Constants, where later screens and
     * onFragmentVisible read them, then passes the index to the login gate.
     */
    private void onCategoryClick(View v, int pos) {
        setSelected(v, pos);
        Constants.selCategory = pos;
        Constants.selCategory_id = al_categoryList.get(pos).getRai_cat_id();
        Constants.selRaiCategory = al_categoryList.get(pos);

        Constants.CATEGORY_TYPE = al_categoryList.get(pos).getRai_cat_type();
        Constants.CATEGORY_TYPE_ID = al_categoryList.get(pos).getRai_cat_id();
        Constants.ISSUE_CAT_ID = al_categoryList.get(pos).getServer_id();
        Constants.ISSUE_ACCESS = al_categoryList.get(pos).getShareAction();
        Constants.ENABLE_DUPLICATE_ISSUE = al_categoryList.get(pos).isEnableDuplicateIssue();
        Constants.CATEGORY_NAME = al_categoryList.get(pos).getRai_cat_name();

        showNextSubCategory(pos);
    }

    /**
     * The parameter shadows the field. The previous row's mark is hidden first; a null view leaves
     * nothing marked and keeps the old field value.
     */
    public void setSelected(View oldSelected, int pos) {
        if (this.oldSelected != null) {
            ImageView imgSelected = (ImageView) (this.oldSelected.findViewById(R.id.category_sel));
            imgSelected.setVisibility(View.INVISIBLE);
        }
        if (oldSelected != null) {
            this.oldSelected = oldSelected;
            ImageView imgSelected = (ImageView) (oldSelected.findViewById(R.id.category_sel));
            imgSelected.setVisibility(View.VISIBLE);
        }
    }

    public void setUnSelected(View oldSelected) {
        if (oldSelected != null) {
            ImageView imgSelected = (ImageView) (oldSelected.findViewById(R.id.category_sel));
            imgSelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Three outcomes. Web login opens WebLoginActivity when the city enables it, the category
     * requires login, and either no web session exists or no user is logged in. In-site login
     * opens the login screen when only that is enabled and no user is logged in. Otherwise the
     * category opens at once.
     */
    private void showNextSubCategory(int pos) {
        Functions.hideKeyboard(getActivity());
        lastSelectedPosition = pos;
        if (MainActivity.cityInfo.get(0).isWebLoginEnable() &&
                ((!AppPreference.getInstance(getContext()).isHasWebLoginSession() || !AppPreference.getInstance(getContext()).isUserLogin())&&al_categoryList.get(pos).getIsLoginRequired())) {

            lastSelectedPosition = pos;
            // The static isStarted flag keeps a second tap from launching another login activity
            // while one is already open.
            if (!WebLoginActivity.isStarted) {
                Intent dialog = new Intent(getContext(), WebLoginActivity.class);
                dialog.putExtra("is_profile_page", false);
                dialog.putExtra("show_header", true);
                boolean isDashBoardMenu = false;
                dialog.putExtra("key_menu_id", "-1");
                dialog.putExtra("is_dashboard_menu", isDashBoardMenu);

                dialog.putExtra("use_as_dialog", true);
                // WebLoginActivity is given this action name, and the receiver set up in
                // setupBroadcast listens for it to reopen lastSelectedPosition.
                dialog.putExtra("key_action", "WEB_LOGIN_RAI_CAT");
                WebLoginActivity.isStarted = true;
                startActivity(dialog);
            }
        }
        else if (MainActivity.cityInfo.get(0).isInsiteLoginEnable() && !AppPreference.getInstance(getActivity()).isUserLogin()  && al_categoryList.get(pos).getIsLoginRequired() ) {
            startLoginActivity();
        }else {
            openNextSubCategoryScreen(pos);
        }
    }

    private void openNextSubCategoryScreen(int pos) {
        if (Constants.isOnlySingleRAIMenu) {
            ((MainActivity) getActivity()).lockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
        }

        // If the list is null or empty, every category is loaded without the menu filter, and pos
        // then indexes that unfiltered list.
        if (al_categoryList == null || al_categoryList.size() <= 0) {
            al_categoryList = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getRaiCategories(DBParser.getRaiCategory_All);
        }

        Constants.selRaiCategory = al_categoryList.get(pos);
        Constants.selCategory_id = al_categoryList.get(pos).getRai_cat_id();
        Constants.RAI_CategoryName = al_categoryList.get(pos).getRai_cat_name();
        Constants.CATEGORY_TYPE = al_categoryList.get(pos).getRai_cat_type();
        Constants.CATEGORY_TYPE_ID = al_categoryList.get(pos).getRai_cat_id();
        Constants.ISSUE_CAT_ID = al_categoryList.get(pos).getServer_id();
        Constants.ISSUE_ACCESS = al_categoryList.get(pos).getShareAction();
        Constants.ENABLE_DUPLICATE_ISSUE = al_categoryList.get(pos).isEnableDuplicateIssue();

        // Location is optional when the category says "no" or when the valet menu is active; in
        // every other case it is required.
        if (al_categoryList.get(pos).getLocation_required().equalsIgnoreCase("no") || Utils.isValet_Menu)
            Constants.isLocation_required = false;
        else
            Constants.isLocation_required = true;

        Bundle b = new Bundle();
        b.putString("RAI_CAT_ID", al_categoryList.get(pos).getRai_cat_id());
        b.putString("RAI_CAT_TYPE", al_categoryList.get(pos).getRai_cat_type());
        b.putString("RAI_MENU_ID", al_categoryList.get(pos).getMenu_id().toString());

        // The whole category is also passed as a Serializable, so SubCategory_Fr gets more than
        // the three id strings above.
        b.putSerializable("RAI_CAT", al_categoryList.get(pos));

        Constants.desclosure = al_categoryList.get(pos).getRai_cat_disclosure();

        SubCategory_Fr subcatFragment = new SubCategory_Fr();
        subcatFragment.setArguments(b);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The same tag is used for the fragment and its back-stack entry, so both can be found
        // under "RAI_LIST".
        transaction.replace(R.id.content_frame, subcatFragment, "RAI_LIST");
        transaction.addToBackStack("RAI_LIST");
        // Lets a category without sub-types hand this entry to its first step in one go (SubCategory_Fr.openNextScreen).
        transaction.setReorderingAllowed(true);
        // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
        // state, for example when the broadcast arrives while it is in the background; the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();


    }

    /**
     * No network call happens here: the entered details are saved to preferences, the dialog is
     * closed if present, and the category list is reloaded.
     */
    private void callAuthenticationApi() {
        AppPreference.getInstance(getActivity()).saveUserInfoForDefaultLoginType(first, last, email, phone);
        if (null != logInDialog)
            logInDialog.dismiss();

        reallyshowCategory();
    }

    private void reallyshowCategory() {
        showCategories();
    }

    public void onResume() {
        super.onResume();
    }

    private void startLoginActivity() {
        // Opens the login screen only when checkUserLogin says the user is not logged in for this
        // city; the flag passed on is the negation of isUserInfoRequired.
        if (!AppPreference.getInstance(getActivity()).checkUserLogin(MainActivity.cityInfo.get(0)))
            MainActivity.instance.startLoginActivityForMenuItem(null, !AppPreference.getInstance(getContext()).isUserInfoRequired());
    }

    @Override
    public void onFragmentVisible() {
            // With a category already stored (index above -1 and a non-empty id), becoming visible
            // again re-runs the login gate for that stored index, so the selection made by
            // onCategoryClick carries on. Otherwise, in single-menu mode, the reports shortcut and
            // the title are restored.
            if (Constants.selCategory > -1 && !Constants.selCategory_id.equalsIgnoreCase("")) {
                performing = true;
                showNextSubCategory(Constants.selCategory);
            } else if (Constants.isOnlySingleRAIMenu) {
                ((MainActivity) getActivity()).lockSlidingDrawer();
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.imgViewLeftSlider.setImageResource(R.drawable.my_report_icon);
                MainActivity.actionbar_tv_title.setText(Constants.parent_name.toString());
            }
    }
}
