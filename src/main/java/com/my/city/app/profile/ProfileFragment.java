/*
 * Shows the signed-in user's profile. The screen holds the name, email and an optional phone row,
 * a summary of linked utility-billing and waste accounts, and the saved payment methods, plus
 * buttons to edit details, link accounts, add payment methods or delete the account. After
 * onViewCreated sets up the header and views, onStart resolves the city settings, which decide
 * which sections show. It then calls getData, which shows the stored user details and, when the
 * city allows it, loads accounts and payment methods from the network or reuses lists already
 * held. Child screens report back through onActivityResult, which only sets refresh flags; the
 * next load reads those flags to decide whether to refetch.
 */
package com.my.city.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.WebLoginActivity;
import com.my.city.app.account.AccountFragment;
import com.my.city.app.account.EditUtilityAccountInfoFragment;
import com.my.city.app.account.LinkAccountFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteInsiteAccountAPIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetPaymentMethodsAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.utilitybilling.adapter.ProfilePaymentMethodRecyclerViewAdapter;
import com.my.city.app.utilitybilling.fragment.UBAddPaymentMethodFragment;
import com.my.city.app.utilitybilling.fragment.UBManagePaymentMethodFragment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick method can route every button and container tap
 * in the layout by its view id.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag passed to Print.printMessage in fetchCityInfoDetail.
     */
    public static String TAG = "ProfileFragment";

    /**
     * Root view saved in onViewCreated; initUI and updateUserDataUI look up their views from it,
     * so neither can run before onViewCreated.
     */
    private View v;
    private TextView profileName,phoneNumber;

    private TextView emailAddress;
    private View accPaymentSection, editProfilePasswordLayout;
    private RecyclerView paymentMethodsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView utilityAddress,wasteAccountInfo,wasteAccountAddress;
    private Button btn_delete_ac;
    private TextView errorNoAccount, errorNoPaymentMethods;
    private View editProfileBtn,profileline;

    /**
     * Read from AppPreference in getData on every load; updateUserDataUI reads its name, email and
     * phone.
     */
    private UserInfo userData;
    private GetAccountUserAPIController getAccountUserAPIController;
    private GetPaymentMethodsAPIController paymentMethodsAPIController;
    private ProfilePaymentMethodRecyclerViewAdapter paymentMethodsAdapter;
    /**
     * Kept between loads so fetchDataIfRequired can redraw without a network call; they are filled
     * from the "UB" and "WA" entries of the account response, or from the AppPreference cache when
     * the request fails.
     */
    private ArrayList<Account> ubAccountList, wasteAccountList;
    /**
     * The adapter's click handler looks up the tapped row by position in this field, so it must
     * stay the list the adapter was built with.
     */
    private List<UBPaymentMethod> paymentMethods;
    private TableLayout accountsTableLayout;
    private LinearLayout paymentMethodsLayout;
    private View paymentMethodLabel;
    private View utilityAccountInfoContainer, utilityAccountInfoContainerDivider;
    private View wasteAccountInfoContainer, wasteAccountInfoContainerDivider;
    private TextView utilityInfo;
    /**
     * Null until fetchCityInfoDetail resolves; onClick reads its login type for the delete button,
     * and the account update methods take it as their argument.
     */
    private CityInfo cityInfo;
    /**
     * Set in onActivityResult when a child screen returns RESULT_OK, and cleared only after a
     * successful fetch, so a failed fetch leaves the flag set and the next onStart tries again.
     */
    private boolean refreshAccounts, refreshPaymentMethods;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Must be stored before initUI, because initUI finds every view through v.
        v = rootView;
        // Runs first because it only touches the activity's shared toolbar views, not this
        // fragment's layout.
        updateHeader();
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible again, including a return from the back
        // stack, so the refresh flags set by child screens take effect here.
        fetchCityInfoDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the target codes set when opening child screens: 864 is add payment
        // method, 865 is manage payment method, 901 covers the account list and edit pages, and
        // 101 is the web login activity.
        try {
            if ((requestCode == 864
                    || requestCode == 865) && resultCode == Activity.RESULT_OK) {
                // Only marks the list as stale; the refetch itself happens in fetchDataIfRequired
                // on the next onStart.
                refreshPaymentMethods = true;
            } else if (requestCode == 901 && resultCode == Activity.RESULT_OK) {
                refreshAccounts = true;
            } else if (Activity.RESULT_OK == resultCode && requestCode == 101) {
                // Clears the static flag that openWebLogin set just before launching the activity.
                WebLoginActivity.isStarted = false;
            }
        } catch (Exception e) {
        }
        // Sits outside the try block, so the superclass still gets the result even if a branch
        // above throws.
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void fetchCityInfoDetail(){
        try {
            // The first entry of MainActivity's shared list is used when present, which avoids a
            // fetch. Both paths store cityInfo before updating the page, because later handlers
            // read the field.
            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                cityInfo = MainActivity.cityInfo.get(0);
                updatePageBaseOnCityInfo(MainActivity.cityInfo.get(0));
            } else {
                // Asynchronous path: the page update waits until the callback delivers the fetched
                // CityInfo.
                MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                    @Override
                    public void reply(CityInfo ctyInfo) {
                        cityInfo = ctyInfo;
                        updatePageBaseOnCityInfo(ctyInfo);
                    }
                });
            }
        } catch (Exception e) {
            Print.printMessage(TAG,"fetchCityInfoDetail",e);
        }
    }
    /**
     * Each step depends on the ones before it, and any exception is logged and stops the rest of
     * the method, including the data load in getData.
     */
    private void updatePageBaseOnCityInfo(CityInfo ctyInfo){
        try {
            if (ctyInfo.isWebLoginEnable()) {
                // INVISIBLE rather than GONE, so the layout keeps the space the password controls
                // would take.
                editProfilePasswordLayout.setVisibility(View.INVISIBLE);
            } else {
                editProfilePasswordLayout.setVisibility(View.VISIBLE);
            }
            // Same condition as in getData, so accounts and payments are loaded only when their
            // section is showing.
            if (ctyInfo.isInsiteLoginEnable() && (ctyInfo.isUtilityBillingEnabled() || ctyInfo.isWasteAddressEnable())) {
                accPaymentSection.setVisibility(View.VISIBLE);
            } else {
                accPaymentSection.setVisibility(View.INVISIBLE);
            }
            // The login type is trimmed and compared without case; only "1" (web login) and "2"
            // (the delete-confirmation dialog) get a delete button, and onClick uses the same two
            // values to pick the path.
            if(ctyInfo.getLoginType().trim().equalsIgnoreCase("1") || ctyInfo.getLoginType().trim().equalsIgnoreCase("2")){
                btn_delete_ac.setVisibility(View.VISIBLE);
            }else{
                btn_delete_ac.setVisibility(View.GONE);
            }
            getData(ctyInfo);

        } catch (Exception e) {
           Print.printMessage(e);
        }
    }

    private void getData(CityInfo ctyInfo) {
        //Insite Login
        userData = AppPreference.getInstance(getContext()).getUserData();
        // Runs even when the account section is hidden, so name and email always reflect the
        // stored user.
        updateUserDataUI();
        if (ctyInfo.isInsiteLoginEnable() && (ctyInfo.isUtilityBillingEnabled() || ctyInfo.isWasteAddressEnable())) {
            fetchDataIfRequired(ctyInfo);
        }
    }
    private void fetchDataIfRequired(CityInfo cityInfo) {
        // New controllers are made on every load. tryToDismissProgressDialog queries both, so both
        // must exist before either request starts, which is why they are created here together.
        getAccountUserAPIController = GetAccountUserAPIController.newInstance(getContext());
        paymentMethodsAPIController = GetPaymentMethodsAPIController.newInstance(getContext());

        if (cityInfo.isUtilityBillingEnabled()) {
            paymentMethodsLayout.setVisibility(View.VISIBLE);
            paymentMethodLabel.setVisibility(View.VISIBLE);
            // Payment methods are fetched when none are held or a refresh was flagged; otherwise
            // the held list is drawn again.
            if (paymentMethods == null || paymentMethods.size() == 0 || refreshPaymentMethods) {
                getPaymentMethods();
            } else {
                updatePaymentMethodsUI(paymentMethods);
            }
        } else {
            paymentMethodsLayout.setVisibility(View.GONE);
            paymentMethodLabel.setVisibility(View.GONE);
        }
        // Accounts are fetched from the network when none are loaded yet or a refresh was requested
        if ((ubAccountList == null || ubAccountList.size() == 0)&&(wasteAccountList==null || wasteAccountList.size()==0)) {
            getUserAccounts(cityInfo);
        } else if (!refreshAccounts) {
            updateUserAccountUI(ubAccountList,cityInfo);
            updateUserWasteAccountUI(wasteAccountList,cityInfo);
        } else {
            getUserAccounts(cityInfo);
        }
    }

    private void getUserAccounts(final CityInfo cityInfo) {
        // The request is prepared with postData before startWebService sends it with the callback
        // below.
        getAccountUserAPIController.postData();
        getAccountUserAPIController.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, ArrayList<Account>> result) {
                // Uses the guarded dismiss, so the shared dialog stays up while the
                // payment-methods request is still running.
                tryToDismissProgressDialog();
                if (result != null) {
                    setNoAccountError(false);
                    // A missing "UB" or "WA" key gives a null list; both update methods treat null
                    // as empty and hide that container.
                    ubAccountList = result.get("UB");
                    updateUserAccountUI(ubAccountList,cityInfo);

                    wasteAccountList = result.get("WA");
                    updateUserWasteAccountUI(wasteAccountList,cityInfo);
                    // Cleared only when a response arrived, so a null result keeps the refresh
                    // pending.
                    refreshAccounts = false;
                }
            }

            @Override
            public void postFail(APIController apiController, String error) {
                // getting data in case of fail from cache
                tryToDismissProgressDialog();
                int responseCode = apiController.getResponseCode();
                // A 401 failure shows nothing, while every other failure, network errors and token
                // expiry all fall back to the cached accounts.
                if (responseCode != 401) {
                    fetchUBAccountsDataFromCache();
                }
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                fetchUBAccountsDataFromCache();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                fetchUBAccountsDataFromCache();
            }
        });
    }

    /**
     * Reads both cached lists from AppPreference on a background thread, then draws them on the
     * main thread in onPostExecute. The progress dialog is closed directly here, not through
     * tryToDismissProgressDialog.
     */
    private void fetchUBAccountsDataFromCache() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                ubAccountList = AppPreference.getInstance(getContext()).getUBAccounts();
                wasteAccountList = AppPreference.getInstance(getContext()).getWasteAccounts();
                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                dismissProgressDialog();
                updateUserAccountUI(ubAccountList,cityInfo);
                updateUserWasteAccountUI(wasteAccountList,cityInfo);
                // With both lists empty, the outcome depends on connectivity: offline shows the
                // no-internet toast, online shows the no-account error in place of the accounts
                // table.
                if (ubAccountList.size() == 0 && wasteAccountList.size()==0 && !Constants.isOnline(getActivity())) {
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else if (ubAccountList.size() == 0 && wasteAccountList.size()==0) {
                    setNoAccountError(true);
                }
            }
        };
        task.execute();
    }

    /**
     * The utility container shows only for a non-empty list when utility billing is enabled. Two
     * or more accounts give a count such as "3 Utility Accounts"; exactly one gives its display
     * name and its address parts joined by single spaces.
     */
    private void updateUserAccountUI(List<Account> utilityAccountList, CityInfo cityInfo) {
        if (utilityAccountList != null && utilityAccountList.size() > 0 && cityInfo.isUtilityBillingEnabled()) {
            utilityAccountInfoContainerDivider.setVisibility(View.VISIBLE);
            utilityAccountInfoContainer.setVisibility(View.VISIBLE);
            if (utilityAccountList.size() > 1) {
                // There are more than one address, show UI respectively
                utilityInfo.setText(utilityAccountList.size() + " Utility Accounts");
                utilityAddress.setText("Multiple addresses");
            } else {
                Account utilityAccount = utilityAccountList.get(0);
                utilityInfo.setText(utilityAccount.getDisplayName());
                utilityAddress.setText(utilityAccount.getServiceAddress() + " " +
                        utilityAccount.getServiceAddressCity() + " " + utilityAccount.getServiceAddressState() + " " +
                        utilityAccount.getServiceAddressZip());
            }
        } else {
            utilityAccountInfoContainerDivider.setVisibility(View.GONE);
            utilityAccountInfoContainer.setVisibility(View.GONE);
        }
    }
    private void updatePaymentMethodsUI(List<UBPaymentMethod> paymentMethods) {
        // Stored before the adapter is built, because the click handler below reads this field at
        // tap time.
        this.paymentMethods = paymentMethods;
        // An empty list skips adapter setup altogether, leaving the recycler view as it was.
        if (paymentMethods.size() > 0) {
            // A new layout manager and adapter are made on each non-empty call rather than
            // updating the existing adapter.
            paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            paymentMethodsAdapter = new ProfilePaymentMethodRecyclerViewAdapter(getContext(), this.paymentMethods);
            paymentMethodsAdapter.setClickListener(new ProfilePaymentMethodRecyclerViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    UBPaymentMethod paymentMethod = ProfileFragment.this.paymentMethods.get(position);
                    openManagePaymentMethodPage(paymentMethod.getSourceId());
                }
            });
            paymentMethodsRecyclerView.setAdapter(paymentMethodsAdapter);
        }
    }
    /**
     * Reuses the controller made in fetchDataIfRequired. Success clears the error label, draws the
     * list and clears the refresh flag. A server failure shows the no-payment-methods error, while
     * network errors and token expiry only close the dialog, leaving the flag and the held list as
     * they were.
     */
    private void getPaymentMethods() {
        paymentMethodsAPIController.postData();
        paymentMethodsAPIController.startWebService(new WebControllerCallback<List<UBPaymentMethod>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(List<UBPaymentMethod> result) {
                tryToDismissProgressDialog();
                // Clear any earlier error
                setNoPaymentMethodsError(false);
                updatePaymentMethodsUI(result);
                refreshPaymentMethods = false;
            }

            @Override
            public void postFail(APIController apiController, String error) {
                tryToDismissProgressDialog();
                setNoPaymentMethodsError(true);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
            }
        });
    }
    private void updateUserDataUI() {
        profileName.setText(userData.getFullName());
        emailAddress.setText(userData.getEmail());
        profileName.setContentDescription(getResources().getString(R.string.username)+" "+userData.getFullName());
        emailAddress.setContentDescription(getResources().getString(R.string.email_address_text)+" "+userData.getEmail());
        String phone = userData.getPhoneNumber();
      // Both an empty value and the literal text "null" count as no phone, and the whole row is
      // removed from the table rather than hidden.
      if (TextUtils.isEmpty(phone) || phone.equalsIgnoreCase("null")) {
            TableLayout linearLayout = v.findViewById(R.id.userInfoLayout);
            linearLayout.removeView(v.findViewById(R.id.phoneNumberRow));
        } else {
            // The formatted number is also used in the content description, so screen readers read
            // the same text that is shown; the name and email get a similar label prefix above.
            phoneNumber.setText(PhoneNumberUtils.formatNumber(phone));
          phoneNumber.setContentDescription(getResources().getString(R.string.phone_number_text)+" "+PhoneNumberUtils.formatNumber(phone));
                }
    }

    /**
     * The waste flag is taken from MainActivity's shared city list when it has entries, and the
     * passed CityInfo is used only when that list is null or empty. A single account shows the
     * fixed label "Waste Account", not its display name.
     */
    private void updateUserWasteAccountUI(List<Account> utilityAccountList, CityInfo citInfo) {
        boolean isCityInfoSet=citInfo.isWasteAddressEnable();
        boolean isWasteEnabled=false;
        if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
            isWasteEnabled= MainActivity.cityInfo.get(0).isWasteAddressEnable();
        }else  {
            isWasteEnabled=isCityInfoSet;
        }
        if (utilityAccountList != null && utilityAccountList.size() > 0 && isWasteEnabled) {
            wasteAccountInfoContainer.setVisibility(View.VISIBLE);
            wasteAccountInfoContainerDivider.setVisibility(View.VISIBLE);
            if (utilityAccountList.size() > 1) {
                // There are more than one address, show UI respectively
                wasteAccountInfo.setText(utilityAccountList.size() + " Waste Accounts");
                wasteAccountAddress.setText("Multiple addresses");
            } else {
                Account utilityAccount = utilityAccountList.get(0);
                wasteAccountInfo.setText("Waste Account");
                wasteAccountAddress.setText(utilityAccount.getServiceAddress() + " " +
                        utilityAccount.getServiceAddressCity() + " " + utilityAccount.getServiceAddressState() + " " +
                        utilityAccount.getServiceAddressZip());
            }
        } else {
            wasteAccountInfoContainer.setVisibility(View.GONE);
            wasteAccountInfoContainerDivider.setVisibility(View.GONE);
        }
    }
    private void updateHeader() {
        // These are static views owned by MainActivity and shared across screens, so every screen
        // sets its own title, colors and back button.
        MainActivity.actionbar_tv_title.setText("Profile");
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));

        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE); 
        MainActivity.instance.showHideDrawer(true);
        // The back arrow hands off to the activity's own back handling; any exception is logged.
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                   Print.printMessage(e);
                }
            }
        });
        if(MainActivity.instance!=null){
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        }
    }
    /**
     * Binds every view from v and registers this fragment as their click listener. All of it is in
     * one try block, so a missing view id stops the remaining bindings.
     */
    private void initUI() {
        try {
            profileName = v.findViewById(R.id.profileName);
            emailAddress = v.findViewById(R.id.emailAddress);
            phoneNumber = v.findViewById(R.id.phoneNumber);
            accPaymentSection = v.findViewById(R.id.accPaymentSection);
            editProfilePasswordLayout = v.findViewById(R.id.editProfilePasswordLayout);
            paymentMethodsRecyclerView = v.findViewById(R.id.paymentMethodRecyclerView);
            swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
            wasteAccountInfo=v.findViewById(R.id.wasteAccountInfo);
            wasteAccountAddress=v.findViewById(R.id.wasteAddress);
            btn_delete_ac=v.findViewById(R.id.btn_delete_ac);
            btn_delete_ac.setOnClickListener(this);

            utilityInfo = v.findViewById(R.id.utilityInfo);
            utilityAddress = v.findViewById(R.id.utilityAddress);
            wasteAccountInfoContainer = v.findViewById(R.id.wasteAccountInfoContainer);
            wasteAccountInfoContainerDivider = v.findViewById(R.id.wasteAccountInfoContainerDivider);
            utilityAccountInfoContainer = v.findViewById(R.id.utilityAccountInfoContainer);
            utilityAccountInfoContainerDivider = v.findViewById(R.id.utilityAccountInfoContainerDivider);
            accountsTableLayout = v.findViewById(R.id.accountsTableLayout);
            paymentMethodsLayout = v.findViewById(R.id.paymentInfoContainer);
            paymentMethodLabel = v.findViewById(R.id.paymentMethodLabel);
            errorNoAccount = v.findViewById(R.id.tv_errorNoAccount);
            errorNoPaymentMethods = v.findViewById(R.id.tv_errorNoPaymentMethods);
            editProfileBtn = v.findViewById(R.id.editProfileBtn);
            profileline = v.findViewById(R.id.profileline);
            v.findViewById(R.id.editProfileBtn).setOnClickListener(this);
            v.findViewById(R.id.resetPasswordBtn).setOnClickListener(this);
            v.findViewById(R.id.addAccountBtn).setOnClickListener(this);
            v.findViewById(R.id.addPaymentBtn).setOnClickListener(this);
            v.findViewById(R.id.utilityAccountInfoContainer).setOnClickListener(this);
            v.findViewById(R.id.wasteAccountInfoContainer).setOnClickListener(this);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The swipe indicator is stopped at once; onRefreshData shows the progress
                    // dialog through the request callbacks instead.
                    swipeRefreshLayout.setRefreshing(false);
                    onRefreshData();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });

//Default Layout Visibility
            accPaymentSection.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
            errorNoAccount.setVisibility(View.GONE);
            errorNoPaymentMethods.setVisibility(View.GONE);
    } catch (Exception e) {
           Print.printMessage(e);

    }
}
    @Override
    public void onResume() {
        super.onResume();
        // After a 2000 ms delay, a refresh runs if either static flag in Constants is set. Both
        // flags are cleared first, so one set flag leads to one refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Constants.IS_LAST_FRAG_NOTIFICATION_PREF || Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG ){
                    Constants.IS_LAST_FRAG_NOTIFICATION_PREF = false;
                    Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG = false;
                    onRefreshData();
                }
            }
        }, 2000);

    }
    /**
     * Refetches both lists unconditionally, ignoring the refresh flags and the enabled features.
     * It uses the controllers created by fetchDataIfRequired, and any exception is logged.
     */
    private void onRefreshData() {
        try {
            if (cityInfo == null) {
                // City info may not have been fetched at launch
                if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                    cityInfo = MainActivity.cityInfo.get(0);
                }
            }
            getPaymentMethods();
            getUserAccounts(cityInfo);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        try {
            // Hides the shared back arrow on MainActivity when this view is torn down, since that
            // arrow was made visible in updateHeader.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    @Override
    public void onClick(View view) {
       int id = view.getId();
        if (id == R.id.editProfileBtn) {
            openEditProfilePage("type_update_profile");

        }
        else if (id == R.id.resetPasswordBtn) {

            openEditProfilePage("type_update_password");

        }
        else if (id == R.id.addAccountBtn) {
            // Sets a static flag in Constants before the link-account page opens.
            Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS = true;
            addAccountPage();
        }
        else if (id == R.id.addPaymentBtn) {
            openAddPaymentMethodPage();
        }
        else if (id == R.id.utilityAccountInfoContainer) {
            openAccountPage("UB");
        }
        else if (id == R.id.wasteAccountInfoContainer) {
            openAccountPage("WA");
        }else  if (id == R.id.btn_delete_ac) {
            // Follows the same login-type values that decide the button's visibility; any other
            // type does nothing.
            if(cityInfo.getLoginType().trim().equalsIgnoreCase("1")){
                openWebLogin();
            }else if(cityInfo.getLoginType().trim().equalsIgnoreCase("2")){
                openDeleteConformationDialog();
            }
        }
    }

    /**
     * A two-button dialog where confirming closes it and starts the delete request. setAllCaps is
     * applied after show(), because AlertDialog provides its buttons only once the dialog is
     * shown.
     */
    private void openDeleteConformationDialog(){
        try{
            AlertDialog.Builder alertDialogBuilder = null;
            alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setTitle(getString(R.string.delete_account_profile));
            alertDialogBuilder.setMessage((getString(R.string.remove_ub_ac_confirm_msg)));
            alertDialogBuilder.setNegativeButton((getString(R.string.btn_cancel)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            alertDialogBuilder.setPositiveButton(getString(R.string.delete_account), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    deleteAccountAPICalls();
                }
            });
            AlertDialog deleteAlertDialog = alertDialogBuilder.create();
            deleteAlertDialog.show();
            deleteAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            deleteAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        }catch (Exception e){
            Print.log(e);
        }
    }

    /**
     * The callback is attached before startWebService runs. On success the activity's logout is
     * called; on failure a toast shows the server error, the no-internet text, or a generic
     * message for token expiry.
     */
    private void deleteAccountAPICalls() {
        try {
            DeleteInsiteAccountAPIController controller = DeleteInsiteAccountAPIController.getController(getContext());
            controller.postData("");
            controller.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String result) {
                    try {
                        dismissProgressDialog();
                        if (MainActivity.instance != null) {
                            //Calling logout api, and it will redirect to login screen if logout success.
                            MainActivity.instance.onSideMenuLogoutCall();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController apiController, String error){
                    dismissProgressDialog();
                    Functions.showToast(getContext(), error);
                }
                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.something_wrong));
                }
            });
            controller.startWebService();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void openWebLogin() {
        // Marks web login as required in AppPreference before the activity starts.
        AppPreference.getInstance(getContext()).setWebLoginRequired(true);
        Intent activityWebLogin = new Intent(getContext(), WebLoginActivity.class);
        // When a web login session already exists, the extras flag the profile page and the delete
        // action; otherwise only is_profile_page is sent, set to false.
        if (AppPreference.getInstance(getContext()).isHasWebLoginSession()) {
            activityWebLogin.putExtra("is_profile_page", true);
            activityWebLogin.putExtra("is_profile_page_delete_ac", true);
        }else{
            activityWebLogin.putExtra("is_profile_page", false);
        }
        activityWebLogin.putExtra("show_header", true);
        activityWebLogin.putExtra("key_menu_id", "");
        activityWebLogin.putExtra("is_dashboard_menu", false);
        // Set before launch and cleared in onActivityResult when request 101 returns RESULT_OK.
        WebLoginActivity.isStarted = true;
        startActivityForResult(activityWebLogin, 101);
    }
    /**
     * Opens the edit screen in content_frame with a "type" argument that decides the mode, either
     * profile details or password. It is added to the back stack, so going back returns here and
     * onStart reloads.
     */
    private void openEditProfilePage(String flag) {
        try {

            Fragment fragment = new EditProfileFragment();
            Bundle args = new Bundle();
            args.putString("type", flag);
            fragment.setArguments(args);

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * More than one account opens the AccountFragment list with the list and account type as
     * arguments, with target code 901. For example, three waste accounts open the list with
     * account_type "WA". Exactly one account goes straight to its edit page. The containers only
     * show for non-empty lists, so a tap always finds at least one entry.
     */
    private void openAccountPage(String accountKey) {
        try {
            Bundle args = new Bundle();
            boolean isEnabledAccountPage = false;
            if (accountKey.equalsIgnoreCase("WA")) {
                isEnabledAccountPage = wasteAccountList.size() > 1 ;
                args.putSerializable("data", wasteAccountList);
            } else if (accountKey.equalsIgnoreCase("UB")) {
                isEnabledAccountPage = ubAccountList.size() > 1 ;
                args.putSerializable("data", ubAccountList);
            }
            if (isEnabledAccountPage) {
                Fragment fragment = new AccountFragment();
                args.putString("account_type", accountKey);
                fragment.setArguments(args);
                fragment.setTargetFragment(this, 901);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } else {
                // Goto to the edit page directly
                if (accountKey.equalsIgnoreCase("UB")) {
                    openUtilityEditAccount(ubAccountList.get(0));
                } else if (accountKey.equalsIgnoreCase("WA")) {
                    openWastAccountEditPage(wasteAccountList.get(0));
                }

            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    /**
     * Sets two static flags in Constants before opening the edit screen, and passes the account,
     * position 0 and a request to show the delete button. The callback removes the entry at the
     * returned "pos" and redraws the waste section; exceptions there are ignored.
     */
    private void openWastAccountEditPage(Account account) {
        RaiLocation_Fr mEditPropertyAddress = new RaiLocation_Fr();
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        Bundle b = new Bundle();
        b.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
        b.putSerializable("account", account);
        b.putSerializable("pos", 0);
        mEditPropertyAddress.setCallback(new Callback<Bundle>() {
            @Override
            public void reply(Bundle bundle) {
                try {
                    int pos = bundle.getInt("pos");
                    wasteAccountList.remove(pos);
                    updateUserWasteAccountUI(wasteAccountList,cityInfo);
                } catch (Exception e) {
                }
            }
        });
        b.putSerializable("doesShowDeleteButton", true);
        mEditPropertyAddress.setTargetFragment(this, 901);
        mEditPropertyAddress.setArguments(b);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, mEditPropertyAddress);
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Target code 901 routes the result to onActivityResult. The callback always removes the first
     * entry, the one sent at pos 0, and then redraws the utility section.
     */
    private void openUtilityEditAccount(Account account) {

        try {

            Fragment fragUtilityEditPage = new EditUtilityAccountInfoFragment();

            fragUtilityEditPage.setTargetFragment(ProfileFragment.this, 901);

            ((EditUtilityAccountInfoFragment) fragUtilityEditPage).setCallback(new Callback<Integer>() {
                @Override
                public void reply(Integer pos) {
                    try {
                        ProfileFragment.this.ubAccountList.remove(0);
                        updateUserAccountUI(ubAccountList,cityInfo);
                    } catch (Exception e) {
                    }
                }
            });

            Bundle bundle = new Bundle();

            bundle.putSerializable("account", account);
            bundle.putInt("pos", 0);
            bundle.putBoolean("doesShowDeleteButton", true);

            fragUtilityEditPage.setArguments(bundle);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragUtilityEditPage);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void addAccountPage() {
        try {
            // No target fragment is set, so nothing comes back through onActivityResult; the list
            // is reloaded on the next onStart only if the cached lists are empty or a refresh was
            // flagged.
            Fragment linkAccountFragment = new LinkAccountFragment();

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, linkAccountFragment);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void openManagePaymentMethodPage(String sourceId) {

        try {
            // Below Android 8 (API 26), a notice is shown and the payment screen is not opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Functions.showSimpleDialog(getContext(), "",
                        getString(R.string.version_not_supported_below_android_8),
                        getString(R.string.alert_close));
                return;
            }
            Fragment manageFrag = new UBManagePaymentMethodFragment();
            // Result code 865 makes onActivityResult flag the payment methods for refetch.
            manageFrag.setTargetFragment(this, 865);
            Bundle bundle = new Bundle();
            bundle.putString("sourceId", sourceId);
            manageFrag.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, manageFrag);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
    private void openAddPaymentMethodPage() {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Functions.showSimpleDialog(getContext(), "",
                        getString(R.string.version_not_supported_below_android_8),
                        getString(R.string.alert_close));
                return;
            }
            Fragment addPayFrag = new UBAddPaymentMethodFragment();
            // Result code 864 is handled like 865 in onActivityResult; the fromCaller argument
            // identifies this screen to the add page.
            addPayFrag.setTargetFragment(this, 864);
            Bundle bundle = new Bundle();
            bundle.putString("fromCaller", "ProfileFragment");
            addPayFrag.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, addPayFrag);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Both requests share one progress dialog, which closes only when neither controller reports a
     * running request. If the account request returns while the payment request still reports
     * running, the dialog stays up for the later callback to close.
     */
    private void tryToDismissProgressDialog() {
        if (getAccountUserAPIController.isWebServiceRunning() || paymentMethodsAPIController.isWebServiceRunning()) {
            return;
        }
        dismissProgressDialog();
    }
    /**
     * Exactly one of the error label and the accounts table is visible after each call.
     */
    private void setNoAccountError(boolean isError) {
        if (isError) {
            errorNoAccount.setVisibility(View.VISIBLE);
            accountsTableLayout.setVisibility(View.GONE);
        } else {
            errorNoAccount.setVisibility(View.GONE);
            accountsTableLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Exactly one of the error label and the payment-methods container is visible after each call.
     */
    private void setNoPaymentMethodsError(boolean isError) {
        if (isError) {
            errorNoPaymentMethods.setVisibility(View.VISIBLE);
            paymentMethodsLayout.setVisibility(View.GONE);
        } else {
            errorNoPaymentMethods.setVisibility(View.GONE);
            paymentMethodsLayout.setVisibility(View.VISIBLE);
        }
    }

}
