/*
 * Second step of utility billing linking. The user either requests a new service connection or
 * links an existing account, or skips to home. The new-account card is shown and clickable only
 * when the application's Incode site setting exists and has connect service enabled. New starts
 * UBConnectRequestActivity for a result with request code 321. Existing pushes
 * UBAddExistingAccountFragment onto the back stack under its TAG. The shared toolbar is set with
 * both left icons hidden, and automatic nav bar icons are turned back on when the fragment is
 * destroyed.
 */
package com.my.city.app.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.card.MaterialCardView;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utils.UILApplication;

public class UBAddAccountSelectionFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = "UBAddAccountSelectionFragment";
    private View v;
    /**
     * Request code passed with the connect-request activity launch.
     */
    private static int CONNECT_REQUEST_CODE = 321;

    public UBAddAccountSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_account_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initUI, which finds every view through this field.
        v = view;
        initUI();
        updateToolbarUI();
    }

    private void initUI() {
        MaterialCardView cvAddNewAccount = v.findViewById(R.id.cv_add_new_account);
        IncodeSiteSetting incodeSiteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        // A null setting or a disabled connect service hides the card and attaches no listener, so
        // it cannot be clicked.
        if (incodeSiteSetting != null && incodeSiteSetting.isEnableConnectService()) {
            cvAddNewAccount.setVisibility(View.VISIBLE);
            cvAddNewAccount.setOnClickListener(this);
        } else {
            cvAddNewAccount.setVisibility(View.GONE);
        }
        View cvAddExistingAccount = v.findViewById(R.id.cv_add_existing_account);
        cvAddExistingAccount.setOnClickListener(this);

        View tvSkip = v.findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
    }

    private void updateToolbarUI() {
        // Without a live MainActivity instance, the static toolbar views are left untouched.
        if (MainActivity.instance != null) {
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.ub_connect_utility_service));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            // Both left toolbar icons are hidden, so the toolbar offers no back action on this
            // screen.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the false value set in updateToolbarUI.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This branch is only reached when the card was made visible, since the listener is
        // attached only then.
        if (id == R.id.cv_add_new_account) {
            openConnectRequestPage();
        } else if (id == R.id.cv_add_existing_account) {
            openAddExistingAccountPage();
        } else if (id == R.id.tv_skip) {
            skip();
        }
    }

    private void skip() {
        if (MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    private void openConnectRequestPage() {
        try {
            Intent intent = new Intent(getActivity(), UBConnectRequestActivity.class);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with code 321.
            startActivityForResult(intent, CONNECT_REQUEST_CODE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void openAddExistingAccountPage() {
        try {
            UBAddExistingAccountFragment addExistingAccountFragment = new UBAddExistingAccountFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, addExistingAccountFragment);
            // The back stack entry is named with the target's TAG, so it can be popped by that
            // name.
            transaction.addToBackStack(UBAddExistingAccountFragment.TAG);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
