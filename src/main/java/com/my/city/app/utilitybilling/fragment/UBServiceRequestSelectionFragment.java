/*
 * Menu of utility-billing service requests for the Account passed as the "account" argument. It
 * styles the shared MainActivity header, then shows the connect and disconnect cards only when the
 * Incode utility site setting enables them, while the service-level card is always active. Tapping
 * disconnect or service-level checks that an account with a non-empty identifier exists and passes
 * it to the matching activity; the connect card opens UBConnectRequestActivity for a result
 * without needing an account.
 */
package com.my.city.app.utilitybilling.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utilitybilling.UBServiceLevelRequestActivity;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

public class UBServiceRequestSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code used when starting UBConnectRequestActivity from the add-new-account card.
     */
    private static int CONNECT_REQUEST_CODE = 321;

    // Fields
    private Account currentAccount;
    public UBServiceRequestSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        try {
            Bundle arguments = getArguments();
            // Any exception while reading the argument is logged and leaves currentAccount
            // unchanged.
            if (arguments != null && arguments.containsKey("account")) {
                currentAccount = (Account) arguments.getSerializable("account");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_service_request_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateHeader();
        initUI(view);
    }

    private void updateHeader() {
        try {
            // All header updates run in one try, so an exception is logged and the remaining steps
            // are skipped.
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_service_requests));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getActivity().onBackPressed();
                }
            });
            // Unlike the payment-method screen, this screen keeps the sliding drawer usable and
            // its toggle visible.
            MainActivity.instance.unlockSlidingDrawer();
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.showActionBarShadow();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cv_disconnectRequest) {
            // Both account-based requests pass the same Account under the "account" key, matching
            // how this fragment receives it.
            if (checkAccountExists()) {
                Intent intent = new Intent(getContext(), UBDisconnectRequestActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("account", currentAccount);
                intent.putExtras(b);
                startActivity(intent);
            }
        } else if (id == R.id.cv_serviceRequest) {
            if (checkAccountExists()) {
                Intent intent = new Intent(getContext(), UBServiceLevelRequestActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("account", currentAccount);
                intent.putExtras(b);
                startActivity(intent);
            }
        } else if (id == R.id.cv_add_new_account) {
            try {
                // No account is passed here because this request is for setting up a new account.
                Intent intent = new Intent(getActivity(), UBConnectRequestActivity.class);
                startActivityForResult(intent, CONNECT_REQUEST_CODE);
            } catch (Exception ex) {
                Print.printMessage(ex);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {


    }

    private boolean checkAccountExists() {
        if (currentAccount == null ||
                currentAccount.getAccountIdentifier().equalsIgnoreCase("")) {
            Functions.showToast(getContext(),"This type of request requires an existing account");
            return false;
        }
        return true;
    }

    private void initUI(View view) {
        MaterialCardView cv_add_new_account = view.findViewById(R.id.cv_add_new_account);
        MaterialCardView cv_disconnectRequest = view.findViewById(R.id.cv_disconnectRequest);

        // A null site setting hides both the connect and disconnect cards.
        IncodeSiteSetting incodeSiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        if (incodeSiteSetting != null && incodeSiteSetting.isEnableConnectService()) {
            cv_add_new_account.setVisibility(View.VISIBLE);
            // Click listeners are set only on visible cards, so hidden cards never route taps to
            // onClick.
            cv_add_new_account.setOnClickListener(this);
        } else {
            cv_add_new_account.setVisibility(View.GONE);
        }

        if (incodeSiteSetting != null && incodeSiteSetting.isEnableDisconnectService()) {
            cv_disconnectRequest.setVisibility(View.VISIBLE);
            cv_disconnectRequest.setOnClickListener(this);
        } else {
            cv_disconnectRequest.setVisibility(View.GONE);
        }

        MaterialCardView cv_serviceLevelRequest = view.findViewById(R.id.cv_serviceRequest);
        // The service-level card has no site-setting check and is always clickable; the account
        // check happens in onClick.
        cv_serviceLevelRequest.setOnClickListener(this);
    }
}
