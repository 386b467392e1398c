/*
 * Lets the user choose which account kinds to link, utility billing "UB" and waste address "WA",
 * from a two-column grid, and then opens the setup screen for the first kind chosen. onCreate
 * builds the option list from the first city info entry, and onViewCreated binds that list to the
 * grid. The adapter's interaction callback adds or removes each account type in an
 * insertion-ordered set. Continue needs at least one selection, saves the set to preferences when
 * more than one is picked, and routes on the set's first element, while Skip goes home. While
 * shown, it drives the shared toolbar through MainActivity static fields and turns automatic nav
 * bar icons back on when destroyed.
 */
package com.my.city.app.account;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.adapter.LinkAccountAdapter;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LinkAccountFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Selected account types in the order they were first selected. The set keeps a type from
     * being listed twice, and its first element decides which screen Continue opens.
     */
    private Set<String> selectedAccountOptions;
    /**
     * Argument key. When true, the back key is consumed on this screen.
     */
    public static final String LAUNCH_AFTER_FIRST_SIGN_IN = "launch_after_first_sign_in";
    private boolean isLaunchAfterSignIn;

    /**
     * Filled once per fragment instance in onCreate, so rebuilding the view does not add the
     * options again.
     */
    private ArrayList<Account> accountOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so that setAdapter in onViewCreated already has the data.
        setLicensedAccountOptions();
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.btn_continue) {
                continueLinkAccount();
            } else if (id == R.id.tv_skip) {
                skip();
            }
        } catch (Exception e) {
            // Any failure while handling a click is only logged, and the screen stays as it is.
            Print.printMessage(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // the container.
        View v = inflater.inflate(R.layout.lyt_link_account_page, null);
        // Selections start empty every time the view is rebuilt, including when the user returns
        // here from the back stack.
        selectedAccountOptions = new LinkedHashSet<>();
        isLaunchAfterSignIn = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLaunchAfterSignIn = bundle.getBoolean(LAUNCH_AFTER_FIRST_SIGN_IN);
        }

        if (isLaunchAfterSignIn) {
            // The view must be focusable in touch mode and hold focus, or its OnKeyListener never
            // receives key events.
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener( new View.OnKeyListener() {

                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) {
                    if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        // Only the down event of back is consumed. Other keys, and any up event,
                        // return false and keep their normal handling.
                        if( keyCode == KeyEvent.KEYCODE_BACK ) {
                            /*Consume the back key so the user cannot leave this screen*/
                            return true;
                        }
                    }
                    return false;
                }
            } );
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateToolbarUI(view);
        setAdapter();
    }

    @Override
    public void onDestroy() {
        // Undoes the false value set in updateToolbarUI.
        MainActivity.automaticallyChangeNavBarIcons = true;
        super.onDestroy();
    }

    private void setAdapter() {
        try {
            LinkAccountAdapter adapter = new LinkAccountAdapter(this);

            ViewAdapter.InteractionListener interactionListener = new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle bundle) {
                    try {
                        // The adapter's bundle carries the tapped Account under "data" and its new
                        // state under "isSelected". A missing flag counts as deselected.
                        Account account = (Account) bundle.getSerializable("data");
                        if (account != null) {
                            String accountType = account.getAccountType();
                            boolean isSelected = bundle.getBoolean("isSelected", false);
                            if (isSelected) {
                                // Adding a type that is already present keeps its original
                                // position, so the first-chosen type still leads the set.
                                selectedAccountOptions.add(accountType);
                            } else {
                                selectedAccountOptions.remove(accountType);
                            }
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            };

            adapter.setInteractionListener(interactionListener);
            // The grid shows UB before WA because setLicensedAccountOptions adds them in that
            // order.
            adapter.setData(accountOptions);
            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void skip() {
        if (MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    private void continueLinkAccount() {
        // With nothing selected, a toast is shown and the screen stays.
        if (selectedAccountOptions.size() == 0) {
            Toast.makeText(getContext(), "Please select at least 1 account type to continue", Toast.LENGTH_LONG).show();
            return;
        }
        // A single choice is not saved. With two or more choices, the whole ordered set is written
        // to preferences before navigating.
        if (selectedAccountOptions.size() > 1) {
            AppPreference.getInstance(getContext()).setMultipleAccountLinkingOptions(selectedAccountOptions);
        }
        try {
            Iterator<String> iterator = selectedAccountOptions.iterator();
            // Only the first inserted type is used. Example: the user taps WA and then UB, the set
            // is [WA, UB], so the waste address screen opens. Matching ignores case, and any other
            // type opens nothing.
            String accountType = iterator.next();
            if (accountType.equalsIgnoreCase("UB")) {
                openUBAddAccountSelectionPage();
            } else if (accountType.equalsIgnoreCase("WA")) {
                openWasteAddressScreen();
            }
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
    }

    private void openUBAddAccountSelectionPage() {
        UBAddAccountSelectionFragment fragment = new UBAddAccountSelectionFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Added to the back stack, so back returns to this fragment with a fresh, empty selection.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void openWasteAddressScreen() {
        try {
            RaiLocation_Fr mainFragment = new RaiLocation_Fr();
            // Both static Constants flags are set before the transaction, so they already hold
            // these values when the location fragment starts.
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;

            Bundle bundle = new Bundle();
            // The "from" argument tells the location fragment which flow opened it.
            bundle.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
            mainFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, mainFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View v) {
        mRecyclerView = v.findViewById(R.id.recyclerView);
        // Two columns, so the two possible options sit side by side.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        Button btnContinue = v.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        // Assumes the button background is a GradientDrawable. The cast throws otherwise, and the
        // button then keeps its default background.
        GradientDrawable bgShape = (GradientDrawable) btnContinue.getBackground();
        bgShape.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        btnContinue.setBackground(bgShape);

        TextView tvSkip = v.findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
    }

    private void updateToolbarUI(View v) {
        // The toolbar views are static fields of MainActivity. The drawer is locked, the phone
        // icon is hidden, and only the back arrow is shown.
        MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
        MainActivity.instance.lockSlidingDrawer();

        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow goes through the activity's onBackPressed, not through
                // the key listener that blocks the hardware back key.
                getActivity().onBackPressed();
            }
        });
        // Stops MainActivity from changing nav bar icons on its own until onDestroy sets the flag
        // back.
        MainActivity.automaticallyChangeNavBarIcons = false;
        MainActivity.actionbar_tv_title.setText(AppPreference.getInstance(getContext()).getCityName());
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
    }

    private void setLicensedAccountOptions() {
        try {
            boolean enableWAA = false;
            boolean enableUBP = false;
            // Only the first city info entry is read. A null or empty list leaves both flags
            // false, so the grid is empty and Continue always shows the toast.
            if (MainActivity.cityInfo != null && MainActivity.cityInfo.size() > 0) {
                enableWAA = MainActivity.cityInfo.get(0).isWasteAddressEnable();
                enableUBP = MainActivity.cityInfo.get(0).isUtilityBillingEnabled();
            }
            if (enableUBP) {
                Account account = new Account();
                account.setAccountType("UB");
                accountOptions.add(account);
            }

            if (enableWAA) {
                Account account = new Account();
                account.setAccountType("WA");
                accountOptions.add(account);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
