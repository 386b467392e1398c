/*
 * Runs the notes step of a report flow: a notes box and submit button whose tap checks login, then
 * builds a JSON request from the notes plus location and form data stored in AppPreference, posts
 * it, and shows a result dialog. onCreate starts a background load of city info into a static list
 * and registers a local receiver for "WEB_LOGIN_ONP", so a finished login resumes the submission.
 * State is shared with other screens through static fields on Constants, CommonFragment and
 * MainActivity and through AppPreference. Each dialog button resets that shared state before
 * leaving the screen.
 */
package com.my.city.app.ONP;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.HomeFiveFragment;
import com.my.city.app.HomeFourFragment;
import com.my.city.app.HomeFragment;
import com.my.city.app.HomeSevenFragment;
import com.my.city.app.HomeSixFragment;
import com.my.city.app.HomeVerticalFragment;
import com.my.city.app.HomeVerticalNewFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitONPRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnpAddNotes_Fr extends BaseFragment implements View.OnClickListener{
    /**
     * Root view saved in onViewCreated; init looks up every child view through it, so it must be
     * set first.
     */
    private View v;
    /**
     * Created and registered in onCreate, unregistered in both onDestroyView and onDestroy.
     */
    private BroadcastReceiver mLoginReceiver;
    private EditText edtAddNotes;
    private CustomTextView tvNoteslabel;
    private ImageView submitBT;
    /**
     * Categories read from the database for Constants.selCategory_id; on success the first entry's
     * autoresponse text is the fallback dialog message.
     */
    private List<RaiCategory> raiCategories;
    /**
     * Kept so a second result dialog can dismiss the first, and so the button listeners can close
     * the dialog they belong to.
     */
    private Dialog confirmDialog;
    /**
     * One-press guard for the result dialog: cleared just before the dialog shows, set by the
     * first button press, so later presses on any of its buttons do nothing.
     */
    boolean isBtClicked = false;
    /**
     * Empty means no timestamp yet. callSubmit fills it once and reuses it, so a "try again" after
     * a failure sends the same value. Success and the failure Close button clear it.
     */
    private String timeStamp="";
    /**
     * Read from the "userlat" and "userlong" arguments, 0.0 when there are no arguments or the
     * keys are missing.
     */
    double userLat, userLong;
    /**
     * Static, so every instance shares it; fetchCityInfoDetail fills it on a background thread.
     * openLoginActivity reads its first element, so it must be loaded and non-empty by the time
     * the submit button is pressed.
     */
    private static List<CityInfo> cityInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The city info load and the receiver registration both happen once per fragment creation,
        // not once per view.
        super.onCreate(savedInstanceState);
        fetchCityInfoDetail(getActivity());
        setupBroadcast();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are bound later in onViewCreated.
        return inflater.inflate(R.layout.onp_submit_notes, null);
    }
    /**
     * The action "WEB_LOGIN_ONP" matches the key_action given to the login screen in
     * openLoginActivity, so the broadcast sent after login triggers the submission. Errors inside
     * the receiver are logged rather than thrown.
     */
    private void setupBroadcast() {
        try {
            mLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        validateData();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("WEB_LOGIN_ONP");
            // LocalBroadcastManager delivers only broadcasts sent inside this app process.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, intentFilter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v = view;
        // Arguments are optional; without them both coordinates stay 0.0.
        if (getArguments() != null) {
            userLat = getArguments()
                    .getDouble("userlat", 0.0);
            userLong = getArguments().getDouble("userlong",
                    0.0);
        }
        // init assigns submitBT, so it has to run before the listener is attached.
        init();
        setOnClickListener();
    }

    private void init() {
        edtAddNotes = (EditText) v.findViewById(R.id.edt_addNotes);
        tvNoteslabel = (CustomTextView) v.findViewById(R.id.tv_notesLbl);
        submitBT = (ImageView) v.findViewById(R.id.rai_submitBt);
        // The category query runs synchronously here. The SQL template is filled with the
        // currently selected category id.
        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        String query = String.format(DBParser.getRaiCategory_Some, Constants.selCategory_id);
        raiCategories = dbParser.getRaiCategories(query);
    }

    private void setOnClickListener() {
        submitBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is wired to this listener.
        switch (view.getId()) {
           case R.id.rai_submitBt:
                checkUserLogin();
            break;
       }
    }
    /**
     * Shared entry to submission, called from the login receiver and from openLoginActivity once
     * login is satisfied.
     */
    private void validateData() {
             callSubmit();
    }
    
    
    /**
     * Builds the flat request body and hands it to call_SubmitAPI. Only JSONException is caught
     * here, so an index error from a short stored array propagates to the caller.
     */
    private void callSubmit() {
        JSONObject param = new JSONObject();
        try {
            param.put("cityhash_id", Utils.city_UDID);
            param.put("menu_id", Constants.parent_id);
            param.put("deviceuid", Constants.android_DeviceId);
            // The first call stamps the current time in milliseconds, for example "1700000000000".
            // A retry finds it non-empty and sends the same string.
            if (timeStamp.equalsIgnoreCase("")) {
                timeStamp = System.currentTimeMillis()+"";
            }
            param.put("timestamp", timeStamp);
            param.put("deviceuid", Constants.android_DeviceId);
            param.put("device_id", Constants.android_DeviceId);
            // In both branches name, email and phone come from the stored user data. When that
            // data is null the three keys are left out.
            if (Constants.IS_LOGIN_NEEDED&&AppPreference.getInstance(getActivity()).isHasWebLoginSession() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                UserInfo userInfo_aa = AppPreference.getInstance(getActivity()).getUserData();
                if(userInfo_aa != null){
                    param.put("name", userInfo_aa.getFullName());
                    param.put("email", userInfo_aa.getEmail());
                    param.put("phone", userInfo_aa.getPhoneNumber());
                }
            } else {
                UserInfo userInfo_aa = AppPreference.getInstance(getActivity()).getUserData();
                if(userInfo_aa != null){
                    param.put("name", userInfo_aa.getFullName());
                    param.put("email", userInfo_aa.getEmail());
                    param.put("phone", userInfo_aa.getPhoneNumber());
                }
            }
            // Stored location layout: 0 street, 1 second part of the address, 2 latitude, 3
            // longitude, 4 city, 5 state, 6 zip, so at least seven entries are needed. For example
            // "12 Main St" and "Apt 4" give location "12 Main St Apt 4".
            String[] onpLocation = AppPreference.getInstance(getActivity()).getONPLocationData();
            param.put("location",onpLocation[0]+" " +onpLocation[1]);
            param.put("latitude",onpLocation[2]);
            param.put("longitude",onpLocation[3]);
            param.put("RAI_STREET",onpLocation[0].toString());
            param.put("RAI_CITY",onpLocation[4].toString());
            param.put("RAI_STATE",onpLocation[5].toString());
            param.put("RAI_ZIP",onpLocation[6].toString());

            // Stored form layout as used here: 0 request date, 1 plate number, 3 make, 5 model, 7
            // color, 9 plate state, 10 VIN, so at least eleven entries are needed.
            String[] onpFormData = AppPreference.getInstance(getActivity()).getONPFormData();
            param.put("date_of_request",onpFormData[0]);
            param.put("vin",onpFormData[10]);
            param.put("vehicle_make",onpFormData[3]);
            param.put("plate_number",onpFormData[1]);
            param.put("request_source", "app");
            param.put("vehicle_model",onpFormData[5]);
            param.put("plate_state",onpFormData[9]);
            param.put("vehicle_color",onpFormData[7]);
            param.put("notes",edtAddNotes.getText().toString());
            param.put("api_version","6.0");
            // Session key choice: the web login session when login is required, a web session
            // exists and the user is logged in. Otherwise the app session id when one is stored
            // and the user is logged in. Otherwise no sessionkey is sent.
            if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() && Constants.IS_LOGIN_NEEDED && AppPreference.getInstance(getContext()).isUserLogin()) {
                param.put("sessionkey", AppPreference.getInstance(getContext()).getWebLoginSession());
            } else if (AppPreference.getInstance(getActivity()).hasSessionData() && AppPreference.getInstance(getActivity()).isUserLogin()) {
                param.put("sessionkey",AppPreference.getInstance(getActivity()).getSessionId());
            }
            JSONObject object = new JSONObject();
            object.put("onp_details", param);
            String url = APIConstant.getOnpSubmitAPI();
            // The flat param object is the body that gets posted.
            call_SubmitAPI(url, param);
        } catch (JSONException e) {
            Print.log(e);
        }
    }
    
    /**
     * The controller receives the JSON text as its POST body. Every callback outcome dismisses the
     * progress dialog, but only postSuccess parses the result. When offline, startWebService is
     * skipped and only a toast is shown.
     */
    private void call_SubmitAPI(String url, JSONObject param) {
        SubmitONPRequestAPIController submitONPRequestAPIController = (SubmitONPRequestAPIController) SubmitONPRequestAPIController.getController(getActivity()).postData(param.toString()).setWebControllerCallback(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                MainActivity.showProgressDialog();
            }
            
            @Override
            public void postSuccess(String result) {
                MainActivity.dismissProgressDialog();
                parseSubmitONPRequestAPIResponse(result);
            }
            
            @Override
            public void postFail(APIController failControler, String errorMessage) {
                MainActivity.dismissProgressDialog();
            }
            
            @Override
            public void onNetworkError() {
                MainActivity.dismissProgressDialog();
            }
            
            @Override
            public void onTokenExp() {
                MainActivity.dismissProgressDialog();
            }
        });
        
        if (Constants.isOnline(getActivity())) {
            submitONPRequestAPIController.startWebService();
        } else {
            Functions.showToast(getActivity(), getActivity().getString(R.string.no_internet));
        }
    }
    
    /**
     * A response_code of 1 shows the success dialog. A code of 0, or a missing code (optInt
     * defaults to 0), shows the failure dialog. Any other code shows no dialog. A body that is not
     * JSON or lacks "response_status" also shows the failure dialog. For example
     * {"response_status":{"response_code":1}} gives success.
     */
    private void parseSubmitONPRequestAPIResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject status = jsonObject.getJSONObject("response_status");
            int response_code = status.optInt("response_code", 0);
            if (response_code == 0) {
                showSuccessDialog(false);
            } else if (response_code == 1) {
                showSuccessDialog(true);
            }
        } catch (JSONException e) {
            showSuccessDialog(false);
        }
        
        // Runs on every path, including the one that shows no dialog.
        MainActivity.dismissProgressDialog();
    }

    /**
     * Builds a fresh dialog each time; isSuccess picks the message and what each of the three
     * buttons does.
     */
    private void showSuccessDialog(final boolean isSuccess) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        
        // A translucent full-screen theme with no title, so the layout supplies its own header.
        confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.rai_confirmation_dialog);
        
        CustomTextView tvHeader = (CustomTextView) confirmDialog.findViewById(R.id.dialogHeader);
        CustomTextView tvSubjectTitle = (CustomTextView) confirmDialog.findViewById(R.id.message_Title);
        tvSubjectTitle.setVisibility(View.GONE);
        final WebView webView = (WebView) confirmDialog.findViewById(R.id.webview);
        CustomTextView tvBody = (CustomTextView) confirmDialog.findViewById(R.id.message_body);
        
        CustomTextView tvCancel = (CustomTextView) confirmDialog.findViewById(R.id.rai_cancel_Bt);
        CustomTextView tvNewReport = (CustomTextView) confirmDialog.findViewById(R.id.rai_new_report);
        CustomTextView tvFinish = (CustomTextView) confirmDialog.findViewById(R.id.rai_finish_Bt);
        String webText = "";
        tvHeader.setText(Constants.parent_name);
        tvHeader.setSingleLine(true);
        // Success clears timeStamp so the next report gets a new one. The message is the selected
        // subcategory's autoresponse text when non-empty, otherwise the first category's. With no
        // categories the message stays empty.
        if (isSuccess) {
            webText = "";
            timeStamp="";
            if (raiCategories != null && raiCategories.size() > 0) {
                if (Constants.selSubcat_autoresponse_text != null && Constants.selSubcat_autoresponse_text.length() > 0) {
                    webText = Constants.selSubcat_autoresponse_text;
                } else {
                    webText = raiCategories.get(0).getRai_cat_autoresponse_text().toString();
                }
            }
        } else {
            // Failure puts the alert string in the web view, the failure text in the body, and
            // relabels the buttons Close and Try again.
            webText = getString(R.string.alert);
            tvBody.setText(R.string.report_submission_failed);
            tvCancel.setText(R.string.Close);
            tvNewReport.setText(R.string.try_again);
        }
        
        // The web view is made visible only when there is text to show; otherwise it keeps its
        // layout visibility.
        if (webText != null && webText.length() > 0) {
            String mimeType = "text/html";
            String encoding = "UTF-8";
            // The null base URL and null history URL are passed as given. The text is wrapped by
            // Functions.getHtmlData before loading.
            webView.loadDataWithBaseURL(null, Functions.getHtmlData(webText, false, true, "-1"), mimeType, encoding, null);
            webView.setVisibility(View.VISIBLE);
        }
        
        // On success this goes to My Reports. On failure (Close) it clears timeStamp so a later
        // submit starts a new request, then just closes.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBtClicked) {
                    isBtClicked = true;
                   if (isSuccess) {
                        confirmDialog.dismiss();
                        goto_MyReports();
                    } else {
                        timeStamp="";
                        confirmDialog.dismiss();
                    }
                }
            }
        });
        
        // On success this clears the flow and returns one screen. On failure (Try again) it calls
        // callSubmit again with the kept timeStamp.
        tvNewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    if (isSuccess) {
                        try {
                            removePreference_N_back();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    } else {
                        callSubmit();
                    }
                }
            }
        });
        // The same in both cases: reset everything and rebuild the home dashboard.
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBtClicked) {
                    isBtClicked = true;
                    confirmDialog.dismiss();
                    goto_dashBoard();
                }
            }
        });
        // Reset just before showing, so buttons of the new dialog work even if an earlier dialog
        // had set the guard.
        isBtClicked = false;
        // Gives accessibility services the plain text of the HTML message followed by the body
        // text.
        tvBody.setContentDescription(Html.fromHtml(webText).toString() + "\n" + tvBody.getText());
        confirmDialog.show();
    }
    /**
     * Clears the selections, navigation flags and stored forms, then sets goto_OnpHome only after
     * the reset, because the reset sets it false. Pops one back stack entry.
     */
    private void removePreference_N_back() {
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        Constants.goto_OnpMyReport = false;
        Constants.goto_OnpHome = false;

        // Each remove call clears one stored form, including the location and form data that
        // callSubmit reads.
        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
        Constants.goto_OnpHome = true;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Resets the same flow state as removePreference_N_back, plus category type, issue fields and
     * list positions. It sets goto_OnpMyReport last, after the reset cleared it, then pops one
     * back stack entry.
     */
    private void goto_MyReports() {
        Constants.selCategory = -1;
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text ="";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        Constants.goto_OnpMyReport = false;
        Constants.goto_OnpHome = false;

        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
       
        Constants.CATEGORY_TYPE = "";
        Constants.CATEGORY_TYPE_ID = "";
        Constants.ISSUE_CAT_ID = "";
        Constants.ISSUE_ACCESS = "";
        Constants.ENABLE_DUPLICATE_ISSUE = false;
       
        // The progress dialog is shown and 500 is passed to hideHandler so it is taken down again
        // after the pop.
        MainActivity.showProgressDialog();
        MainActivity.hideHandler(500);

        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;
        Constants.canCall_MyReport_Content = true;
        Constants.goto_OnpMyReport = true;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Resets flow and menu-level state, empties the whole back stack and replaces the content
     * frame with the home screen type stored in preferences.
     */
    private void goto_dashBoard() {
        Constants.selCategory = -1;
        Constants.selSubcategory = -1;
        Constants.selCategory_id = "";
        Constants.RAI_CategoryName = "";
        Constants.subCat_Name = "";
        Constants.Inspect_street = "";
        Constants.Inspect_cross = "";
        Constants.performOn_zero = true;
        Constants.goto_Location = false;
        Constants.goto_Inspection = false;
        Constants.goto_Vehicle = false;
        Constants.goto_Addnotes = false;
        Constants.goto_Offender = false;
        Constants.goto_Victim = false;
        Constants.goto_Witness = false;
        Constants.goto_CommendOfficer = false;
        Constants.goto_FormData = false;
        AppPreference.getInstance(getActivity()).removeLocationForm();
        AppPreference.getInstance(getActivity()).removeInspectionForm();
        AppPreference.getInstance(getActivity()).removeOffender();
        AppPreference.getInstance(getActivity()).removeVictim();
        AppPreference.getInstance(getActivity()).removeWitness();
        AppPreference.getInstance(getActivity()).removeCommander();
        AppPreference.getInstance(getActivity()).removeFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
        CommonFragment.selectedCategory = 0;
        CommonFragment.selectedSubCategory = 0;
        Constants.SubCat_Pos = 0;
        Constants.Cat_Pos = 0;
        Constants.businessPager_Pos = 0;

        Constants.parent_id = "";
        Constants.parent_name = "";
        Constants.show_in_segment = false;
        Constants.subCategory_id = "";
        Constants.subCategory_name = "";
        Constants.content_id = "";
        Constants.content_name = "";
        Constants.show_list_category = true;
        Constants.enable_all_issues = false;
        Constants.isLocation_required = true;
        Constants.selSubcategory_id = "";
        Constants.selSubcat_autoresponse_text = "";
        // The category type goes back to the first entry of RAI_TYPE rather than to an empty
        // string.
        Constants.CATEGORY_TYPE = Constants.RAI_TYPE[0];
        Constants.current_OpenCategory = 0;
        Constants.needToShowLogIn = true;
        MainActivity.menuSIndex = -1;

        // Uses MainActivity's static instance rather than this fragment's activity, so the calls
        // below depend on that instance being set.
        FragmentManager fm = MainActivity.instance.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        FragmentTransaction ft = fm.beginTransaction();
        // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes every entry. An empty
        // stack gets a plain popBackStack instead.
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.popBackStack();
        }
        // Dashboard types 1 to 7 each map to their own home fragment. Type 1 and any other value
        // use HomeFragment with background_first. Type 2 uses background_second, type 3
        // full_background, and types 4 to 7 a transparent background.
        switch (AppPreference.getInstance(UILApplication.application).getDashboardType()) {
            case 1:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                HomeFragment homeFirst = new HomeFragment();
                ft.replace(R.id.content_frame, homeFirst);
                break;
            case 2:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_second);
                HomeVerticalFragment homeSecond = new HomeVerticalFragment();
                ft.replace(R.id.content_frame, homeSecond);
                break;
            case 3:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.full_background);
                HomeVerticalNewFragment homeThird = new HomeVerticalNewFragment();
                ft.replace(R.id.content_frame, homeThird);
                break;
            case 4:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                HomeFourFragment homeFour = new HomeFourFragment();
                ft.replace(R.id.content_frame, homeFour);
                break;
            case 5:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                HomeFiveFragment homeFive = new HomeFiveFragment();
                ft.replace(R.id.content_frame, homeFive);
                break;
            case 6:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                HomeSixFragment homeSix = new HomeSixFragment();
                ft.replace(R.id.content_frame, homeSix);
                break;
            case 7:
                MainActivity.instance.main_iv2.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                HomeSevenFragment homeSeven = new HomeSevenFragment();
                ft.replace(R.id.content_frame, homeSeven);
                break;
            default:
                MainActivity.instance.main_iv2.setImageResource(R.drawable.background_first);
                HomeFragment homeDefault = new HomeFragment();
                ft.replace(R.id.content_frame, homeDefault);
                break;
        }
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
        ft.remove(fragment);
        // The header views are static fields of MainActivity and are updated on its UI thread.
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.topbar_rl_bg.setBackgroundColor(Color.TRANSPARENT);
                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
                Utils.setCityNumber(MainActivity.btn_city_no, true);
                MainActivity.actionbar_tv_title.setText("");
                MainActivity.instance.callHeader_HideShow();
            }
        });
    }
    /**
     * Any exception from the login check, such as an empty city info list, is logged instead of
     * reaching the click handler.
     */
    private void checkUserLogin() {
        try {
            openLoginActivity();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Opens the login page when the user still has to log in, otherwise submits the request.
     */
    private void openLoginActivity() {
        // When login is required and the user is not logged in, the login screen opens unless
        // WebLoginActivity.isStarted is already set. The flag is set before startActivity so quick
        // repeat taps do not open a second login screen. Submission then waits for the
        // "WEB_LOGIN_ONP" broadcast.
        if (Constants.IS_LOGIN_NEEDED) {
            if (!AppPreference.getInstance(getContext()).isUserLogin()) {
                if (!WebLoginActivity.isStarted) {
                    Intent webLoginIntent = new Intent(getContext(), WebLoginActivity.class);
                    webLoginIntent.putExtra("is_profile_page", false);
                    webLoginIntent.putExtra("show_header", true);
                    webLoginIntent.putExtra("key_menu_id", "-1");
                    webLoginIntent.putExtra("is_dashboard_menu", false);
                    webLoginIntent.putExtra("use_as_dialog", true);
                    webLoginIntent.putExtra("key_action", "WEB_LOGIN_ONP");

                    WebLoginActivity.isStarted = true;
                    startActivity(webLoginIntent);
                }
            } else {
                validateData();
            }
        } else {
            // When login is not required, the first city info entry decides. If checkUserLogin
            // passes and the city enables the default login popup while all user info is empty,
            // the login screen is shown. Otherwise the request is submitted. If checkUserLogin
            // fails, the login screen is shown.
            final AppPreference appPreference = AppPreference.getInstance(getContext());
            CityInfo cityInfo = this.cityInfo.get(0);

            if (appPreference.checkUserLogin(this.cityInfo.get(0))) {
                boolean isUserDataOnloginPageEnable = cityInfo.isDefaultPopupLoginEnable();

                if (isUserDataOnloginPageEnable && appPreference.isAllUserInfoEmpty()) {
                    MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_ONP", false);
                } else {
                    validateData();
                }
            } else {
                MainActivity.instance.startLoginActivityForMenuItem("WEB_LOGIN_ONP", false);
            }
        }
    }
    @Override
    public void onDestroy() {
        // Also unregisters here, covering the case where onDestroyView did not run first.
        super.onDestroy();
        unregisterBroad();
    }

    @Override
    public void onDestroyView() {
        // Unregisters once the view is gone, so a login finishing after this point no longer
        // triggers a submit from this instance.
        super.onDestroyView();
        unregisterBroad();
    }
    /**
     * The empty catch ignores a failed or repeated unregister, since both onDestroyView and
     * onDestroy call this.
     */
    private void unregisterBroad() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {
        }
    }
    /**
     * Static, so it writes the shared cityInfo list. The query runs in doInBackground.
     * onPostExecute only calls super, so the result is seen only through the static field. On
     * error it logs and cityInfo keeps its previous value.
     */
    public static void fetchCityInfoDetail(final Activity context) {
        try {
            new AsyncTask<Void, Void, List<CityInfo>>() {
                @Override
                protected List<CityInfo> doInBackground(Void... voids) {
                    try {
                        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        cityInfo = dbParser.getCityInfo(context);
                    } catch (Exception e) {
                        Print.printMessage("fetchCityInfo", "fetchCityInfoDetail Async Task", e);
                    }

                    return cityInfo;
                }

                @Override
                protected void onPostExecute(List<CityInfo> cityInfos) {
                    super.onPostExecute(cityInfos);
                }


            }.execute();

        } catch (Exception e) {
            Print.printMessage("fetchCityInfo", "fetchCityInfoDetail", e);
        }
    }
}
