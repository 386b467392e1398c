/*
 * Shows a user's utility billing accounts in a three-tab pager and loads their data in steps. Once
 * the view is built, the fragment fetches the account list and then asks for each account's
 * detail. After a detail arrives it asks for that account's bill PDF, and it may also fetch
 * service request codes. Each reply updates the shared accountArrayList in place and is announced
 * through a local broadcast that carries the affected Account. When the list or a detail reply
 * comes back empty, the fragment leaves the screen and opens the add-account selection page.
 */
package com.my.city.app.utilitybilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.UBAddAccountSelectionFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetBillPdfAPIController;
import com.my.city.app.apicontroller.GetServiceRequestTypesAPIController;
import com.my.city.app.apicontroller.GetUBAccountDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.adapter.UBDetailViewPagerAdapter;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilityBillingMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Actions for local broadcasts. ACTION_SERVICE_REQUEST carries a boolean "hasServiceRequest"
     * extra. ACTION_LOAD_STATUS_CHANGE and ACTION_PDF_LOADED carry the Account under "account".
     * ACTION_REFRESH carries no extras.
     */
    public static final String ACTION_SERVICE_REQUEST = "ACTION_SERVICE_REQUEST";
    public static final String ACTION_REFRESH = "ACTION_REFRESH";
    public static final String ACTION_PDF_LOADED = "ACTION_PDF_LOADED";
    public static final String ACTION_LOAD_STATUS_CHANGE = "ACTION_LOAD_STATUS_CHANGE";

    /**
     * The list is never reassigned: loadAccount clears and refills it, and the detail and PDF
     * callbacks change its elements in place. getAccounts therefore returns the live list and not
     * a snapshot.
     */
    private ArrayList<Account> accountArrayList = new ArrayList<>();
    private UBDetailViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GetAccountUserAPIController getAccountUserAPIController;
    private  static String TAG =  "UtilityBillingMainFragment";
    public static int selectedTabIndex = -1;

    /**
     * Set in onAttach and cleared in onDetach. It is used for back navigation when getActivity()
     * returns null.
     */
    protected AppCompatActivity mActivity;
    public ArrayList<Account> getAccounts(){
        return accountArrayList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an AppCompatActivity, and any other Activity type would
        // throw ClassCastException here.
        if (context instanceof Activity){
            mActivity =(AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_utilitybilling_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI has to run before loadAccountIfRequired, because setAdapterIfRequired reads
        // tabLayout.getTabCount() and uses viewPager.
        updateHeader();
        initUI(view);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        loadAccountIfRequired();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private void loadAccountIfRequired(){
        // The controller is created before either branch because loadAccount uses this field and
        // does not create it.
        getAccountUserAPIController =
                GetAccountUserAPIController.newInstance(getContext());

        // A non-empty list left from an earlier view is reused; each account's detail is asked
        // again, as a payment made meanwhile may have changed its balance.
        if (accountArrayList == null || accountArrayList.size() == 0) {
            loadAccount();
        }else {
            fetchAccountDetailInfo();
        }
    }

    /**
     * Builds the adapter once, sized by the tab count (three, from initUI), and keeps it in a
     * field across view recreation. A new ViewPager gets it attached. A pager that already has an
     * adapter keeps it, and an ACTION_REFRESH broadcast goes out instead.
     */
    private void setAdapterIfRequired(){
        try {
            if (adapter == null) {
                adapter = new UBDetailViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
                adapter.setParentFragment(this);
            }
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(adapter);
            }else {
                Intent intent = new Intent();
                intent.setAction(ACTION_REFRESH);
                LocalBroadcastManager
                        .getInstance(getContext())
                        .sendBroadcast(intent);
            }

        } catch (Exception ex){
            Print.printMessage(ex);
        }
    }

    /**
     * Only the "UB" entry of the returned map is used. A non-empty list leads on to the
     * per-account detail requests. An empty list leads to the add-account selection page.
     */
    public void loadAccount(){
        getAccountUserAPIController.postData();
        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, List<Account>>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, List<Account>> accountsHashMap) {
                dismissProgressDialog();
                if (accountsHashMap != null) {
                    // The list is cleared first, so a repeated load replaces the accounts and does
                    // not append duplicates.
                    accountArrayList.clear();
                    accountArrayList.addAll(accountsHashMap.get("UB"));
                    if(accountArrayList.size() > 0){
                        fetchAccountDetailInfo();
                    }else{
                        //open select utility billing account page
                        openUBAddAccountSelectionPage();
                    }

                }else {
                    showErrorDialog(getString(R.string.something_wrong_try_again_later));
                }
            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {
                dismissProgressDialog();
                // A 401 response shows no dialog here. Every other failure shows the error dialog,
                // whose Close button leaves this screen.
                if (apiController.getResponseCode() != 401) {
                    showErrorDialog(errorMsg);
                }
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showErrorDialog(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showErrorDialog(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * setAdapterIfRequired runs before any per-account request is sent, so the pager is in place
     * when the status broadcasts start.
     */
    private void fetchAccountDetailInfo(){
        if(accountArrayList == null || accountArrayList.size() == 0){
            return;
        }
        setAdapterIfRequired();

        IncodeSiteSetting utilitySiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        // Codes are fetched only when the site setting exists and enables service requests. The
        // outcome is reported as ACTION_SERVICE_REQUEST.
        if(utilitySiteSetting != null && utilitySiteSetting.isShowServiceRequests()){
            getServiceRequestCodes();
        }

        // One request per account goes out with no waiting between them. Replies can come back in
        // any order, which is why each reply is matched back to the list by account number.
        for(Account account: accountArrayList){
            loadSingleAccountDetail(account);
        }
    }

    /**
     * Success and failure both broadcast a result. A network error or token expiry broadcasts
     * nothing, so in those cases no ACTION_SERVICE_REQUEST is sent.
     */
    private void getServiceRequestCodes(){
        GetServiceRequestTypesAPIController apiController = GetServiceRequestTypesAPIController.newInstance(getContext());

        apiController.postData();
        apiController.startWebService(new WebControllerCallback<List<UBServiceRequestCode>>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(List<UBServiceRequestCode> ubServiceRequestCodes) {
                notifyServiceRequestLoaded(ubServiceRequestCodes);
            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {
                notifyServiceRequestLoaded(null);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        });
    }

    private void notifyServiceRequestLoaded(List<UBServiceRequestCode> ubServiceRequestCodes){
        // For example, a null list or an empty list gives false, and a list holding two codes
        // gives true.
        boolean hasData = ubServiceRequestCodes != null && ubServiceRequestCodes.size() > 0;
        Intent intent = new Intent();
        intent.setAction(ACTION_SERVICE_REQUEST);
        intent.putExtra("hasServiceRequest", hasData);
        sendLocalBroadcast(intent);
    }

    /**
     * Sends the intent to this screen's pages, or drops it when the user has already left the
     * screen and a reply arrives after it.
     */
    private void sendLocalBroadcast(Intent intent) {
        if (getContext() != null) {
            LocalBroadcastManager
                    .getInstance(getContext())
                    .sendBroadcast(intent);
        }
    }

    /**
     * The account is marked LOADING and announced before the request is sent. This first broadcast
     * uses getContext() directly, without sendLocalBroadcast's check, so the method needs the
     * fragment to be attached when it is called.
     */
    public void loadSingleAccountDetail(final Account account){
        account.setLoadStatus(Account.LoadStatus.LOADING);
        Intent intent = new Intent();
        intent.setAction(ACTION_LOAD_STATUS_CHANGE);
        intent.putExtra("account", account);

        LocalBroadcastManager
                .getInstance(getContext())
                .sendBroadcast(intent);

        GetUBAccountDetailAPIController accountDetailAPIController =
                GetUBAccountDetailAPIController.newInstance(getContext());
        accountDetailAPIController.postData(account);
        accountDetailAPIController.startWebService(new WebControllerCallback<ArrayList<Account>>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(ArrayList<Account> accounts) {
                if ((accounts != null && accounts.size() != 0)) {
                    // Only the first returned account is used. It is matched to every list entry
                    // whose number equals it ignoring case, so "ab12" matches "AB12". Each match
                    // copies in the financial, transaction and autopay data, becomes
                    // LOADED_SUCCESS, is broadcast, and then starts its PDF request.
                    Account account = accounts.get(0);
                    for(Account accountItem: accountArrayList){
                        if(accountItem.getAccountNumber().equalsIgnoreCase(account.getAccountNumber())){
                            accountItem.setAccountFinancial(account.getAccountFinancial());
                            accountItem.setUbAccountTransactions(account.getUbAccountTransactions());
                            accountItem.setAutoPayInfo(account.getAutoPayInfo());
                            accountItem.setLoadStatus(Account.LoadStatus.LOADED_SUCCESS);
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOAD_STATUS_CHANGE);
                            intent.putExtra("account", accountItem);
                            sendLocalBroadcast(intent);
                            loadPdfForAccount(accountItem);
                        }
                    }
                }else{
                    // A null or empty detail reply for any single account leaves the screen and
                    // opens the selection page, even when other accounts have already loaded.
                    openUBAddAccountSelectionPage();
                }
            }

            @Override
            public void postFail(APIController apiController, String accountNumber) {
                // mark the failed account so its page can show the error state
                if (apiController.getResponseCode() != 401) {
                    for(Account accountItem: accountArrayList){
                        if(accountItem.getAccountNumber().equalsIgnoreCase(accountNumber)){
                            accountItem.setLoadStatus(Account.LoadStatus.LOADED_FAIL);
                            Intent intent = new Intent();
                            intent.setAction(ACTION_LOAD_STATUS_CHANGE);
                            intent.putExtra("account", accountItem);
                            sendLocalBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        });
    }

    /**
     * A non-empty pdfInfo means the PDF is already held, so no request is made. On failure pdfInfo
     * is set to "", which counts as empty here, so a later detail reload asks again. Either
     * outcome broadcasts ACTION_PDF_LOADED.
     */
    private void loadPdfForAccount(final Account account) {
        if(!TextUtils.isEmpty(account.getPdfInfo())){
            return;
        }
        GetBillPdfAPIController apiController = GetBillPdfAPIController.newInstance(getContext());
        // This requires getAccountFinancial() to be non-null. The caller has just copied that
        // value from the detail reply.
        apiController.postData(account.getAccountFinancial().getCurrentBillTransactionId());
        apiController.startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String string) {
                account.setPdfInfo(string);
                Intent intent = new Intent();
                intent.setAction(ACTION_PDF_LOADED);
                intent.putExtra("account", account);
                sendLocalBroadcast(intent);
            }

            @Override
            public void postFail(APIController apiController, String errorMsg) {
                account.setPdfInfo("");
                Intent intent = new Intent();
                intent.setAction(ACTION_PDF_LOADED);
                intent.putExtra("account", account);
                sendLocalBroadcast(intent);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onTokenExp() {

            }
        });
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Each write uses the count actually read,
     * so a final 300-byte chunk writes only those 300 bytes. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button calls onBackPressed, so every error
     * shown through here ends with leaving the screen. Any exception while building or showing it
     * is printed and swallowed.
     */
    private void showErrorDialog(final String message){
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setCancelable(false);

            builder.setPositiveButton(getString(R.string.alert_close), (dialog, id) -> {
                try{
                    getActivity().onBackPressed();
                }catch (Exception ex){
                    Print.printMessage(ex);
                }
            });

            // Create the AlertDialog object and show it
            builder.create().show();
        }catch (Exception ex){
            Print.printMessage(ex);
        }
    }
    private void initUI(View view) {
        try {
            viewPager = view.findViewById(R.id.pager);
            tabLayout = view.findViewById(R.id.tabLayout);
            tabLayout.setBackgroundColor(Constants.topBar_Color);
            // These three tabs set the count that setAdapterIfRequired passes to the adapter.
            tabLayout.addTab(tabLayout.newTab().setText("Account"));
            tabLayout.addTab(tabLayout.newTab().setText("Usage"));
            tabLayout.addTab(tabLayout.newTab().setText("History"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            // With three pages and a limit of 3, every page stays created while the user swipes
            // between tabs.
            viewPager.setOffscreenPageLimit(3);

        }catch (Exception ex){
            Print.printMessage(ex);
        }
    }

    /**
     * Sets up MainActivity's static header views for this screen. It sets the title and colours,
     * shows back in place of the phone icon, shows the left slider and unlocks the drawer.
     */
    private void updateHeader(){
        try {
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);

            // The back button falls back to mActivity when getActivity() returns null.
            MainActivity.actionbar_left_back.setOnClickListener(v -> {
                if (getActivity() != null){
                    getActivity().onBackPressed();
                }else if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            });

            MainActivity.instance.removeActionBarShadow();

            if (MainActivity.instance != null) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.unlockSlidingDrawer();
            }
        }catch (Exception ex){
            Print.printMessage(ex);
        }
    }

    /**
     * Dismisses any progress dialog, leaves this screen and shows a no-account toast. It then
     * replaces content_frame with the selection fragment and adds the transaction to the back
     * stack. Any exception in these steps is swallowed.
     */
    private void openUBAddAccountSelectionPage() {
        try {
            dismissProgressDialog();
            if (getActivity() != null) {
                getActivity().onBackPressed();
            } else {
                mActivity.onBackPressed();
            }
            Functions.showToast(getContext(), getString(R.string.msg_no_account_found));
            UBAddAccountSelectionFragment selectAccountFrag = new UBAddAccountSelectionFragment();
            FragmentManager supportFragmentManager = getFragmentManager();
            FragmentTransaction utilitybillingFragmentTransaction = supportFragmentManager.beginTransaction();
            utilitybillingFragmentTransaction.replace(R.id.content_frame, selectAccountFrag);
            utilitybillingFragmentTransaction.addToBackStack(null);
            utilitybillingFragmentTransaction.commit();
        } catch (Exception ex){
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
