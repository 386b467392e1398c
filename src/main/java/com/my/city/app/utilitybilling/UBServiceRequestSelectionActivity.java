/*
 * Deprecated menu screen offering two request types for the account passed under "account": a
 * service request and a disconnect request. Each card click runs checkAccountExists and, if it
 * passes, starts the matching activity with the account under the same "account" key that
 * UBServiceLevelRequestActivity reads in onCreate.
 */
package com.my.city.app.utilitybilling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

@Deprecated
public class UBServiceRequestSelectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the launching intent carries no "account" extra; then both cards only show a
     * toast.
     */
    private Account currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ub_service_request_selection);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            currentAccount = (Account) intent.getExtras().getSerializable("account");
        }
        initToolbar();
        initUI();
    }

    @Override
    public void onClick(View view) {
        // Each card packs the account into a fresh Bundle so the target activity receives it under
        // "account".
        int id = view.getId();
        if (id == R.id.cv_disconnectRequest) {
            if (checkAccountExists()) {
                Intent intent = new Intent(UBServiceRequestSelectionActivity.this, UBDisconnectRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", currentAccount);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (id == R.id.cv_serviceRequest) {
            if (checkAccountExists()) {
                Intent intent = new Intent(UBServiceRequestSelectionActivity.this, UBServiceLevelRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", currentAccount);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    //region METHODS
    private void initToolbar() {
        // Same title bar styling as the request screens but with no back button wired; exceptions
        // are swallowed and skip the remaining setup.
        try {
            CustomTextView titleView = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            titleView.setTextColor(Constants.font_color);
            titleView.setText(getString(R.string.ub_service_requests));

            RelativeLayout toolbarBgLayout = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            AppBarLayout actionBarLayout = (AppBarLayout) findViewById(R.id.appBar);
            actionBarLayout.setBackgroundColor(Constants.topBar_Color);
            toolbarBgLayout.setBackgroundColor(Constants.topBar_Color);

            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                toolbarBgLayout.setVisibility(View.GONE);
                actionBarLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            FrameLayout layout = (FrameLayout) findViewById(R.id.linear);
            layout.setVisibility(View.INVISIBLE);

        } catch (Exception ex) {

        }
    }

    private void initUI() {
        View serviceRequestCardView = findViewById(R.id.cv_serviceRequest);
        View disconnectRequestCardView = findViewById(R.id.cv_disconnectRequest);

        //register click listener
        serviceRequestCardView.setOnClickListener(this);
        // Both cards route to this activity's onClick, which tells them apart by id.
        disconnectRequestCardView.setOnClickListener(this);
    }

    private boolean checkAccountExists() {
        // Passes only when an account exists and its identifier is not the empty string; otherwise
        // a long toast is shown and false is returned, so no activity starts.
        if (currentAccount == null || currentAccount.getAccountIdentifier().equalsIgnoreCase("")) {
            Toast.makeText(this, "This type of request requires an existing account", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

//endregion
}
