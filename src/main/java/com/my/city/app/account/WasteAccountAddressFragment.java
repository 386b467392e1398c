/*
 * Shows the service address of a linked waste account, marks reminders as enabled when any of its
 * zones has a reminder type, and opens the notification preferences screen when the edit button is
 * tapped. onCreate puts in an empty Account, and onViewCreated replaces it with the one from the
 * fragment arguments before initUI reads it. After that, updateToolbarUI sets the title, colours
 * and back arrow on the static views of MainActivity. The fragment shares state with other screens
 * through static flags: onDestroy sets MainActivity.automaticallyChangeNavBarIcons, and the edit
 * click sets a flag in Constants.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.WasteNotificationInfo;
import com.my.city.app.utils.Constants;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.util.StringTokenizer;

/**
 * a simple intermediate page after user Links your Account
 */
public class WasteAccountAddressFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Title written into the shared action bar by updateToolbarUI.
     */
    private static final String PAGE_TITLE_WASTE = "Waste Accounts";


    /**
     * Holds the empty Account from onCreate until onViewCreated swaps in a non-null "account"
     * argument, so initUI always has an object to read.
     */
    private Account account;
    /**
     * Starts at -1, then becomes 0 in onViewCreated, then becomes the "zone_index" argument
     * (default 0) when arguments exist.
     */
    private int selectedCalendarIndex = -1;
    /**
     * Set only from a non-empty "action" argument; otherwise it stays null.
     */
    private String action;

    TextView txt_Address;

    // UI elements
    TextView txt_notification_enable_disable, btn_edit_notification;
    ImageView ic_notification_off, ic_notification_on;


    StringTokenizer st;

    public WasteAccountAddressFragment() {
        // Required empty public constructor
    }

    String type;
    WasteAddressZone zone;
    WasteNotificationInfo wasteNotificationInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = new Account();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fv = inflater.inflate(R.layout.fragment_waset_account_intermediate, container, false);
        // Only a BACK key-down that reaches this view is consumed by returning true; every other
        // key returns false and keeps propagating.
        fv.setOnKeyListener(new View.OnKeyListener() { // to be able to handle back-press event in fragments
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    //back button pressed
                    return true;
                } else {
                    return false;
                }
            }
        });
        return fv;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Reset before the arguments are read, so a fragment with no bundle ends with index 0 and
        // not -1.
        selectedCalendarIndex = 0;
        if (args != null) {
            // The cast runs only when the value is non-null, so a bundle with no account keeps the
            // default Account from onCreate.
            if (args.getSerializable("account") != null) {
                this.account = (Account) args.getSerializable("account");
            }
            if (!TextUtils.isEmpty(args.getString("action"))) {
                this.action = args.getString("action");
            }
            this.selectedCalendarIndex = args.getInt("zone_index", 0);
        }

        // Any failure while filling the views is logged and printed, and updateToolbarUI below
        // still runs, so the toolbar is set up even if the page is only partly filled.
        try {
            initUI(view);
        } catch (Exception e) {
            Log.e("TAG", "onViewCreated: "+e);
            Print.printMessage(e.getMessage());
        }


        updateToolbarUI();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands control of the navigation bar icons back to MainActivity once this screen is gone.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_edit_notification) {
                // Static flag that other screens can read through Constants; it is set before the
                // preferences page is opened.
                Constants.IS_FROM_FRAG_WASTEACCOUNT_ADDRESS = true;
                openNotificationPreferencesPage(account, true);
            }
        } catch (Exception e) {
            Print.printMessage(e.getMessage());
        }
    }


    private void initUI(View view) {

        txt_Address = view.findViewById(R.id.txt_Address);
        // Joins street, city, state and zip with single spaces; because this is string
        // concatenation, a null part shows up as the text "null".
        txt_Address.setText(account.getServiceAddress() + " " + account.getServiceAddressCity() + " " + account.getServiceAddressState() + " " + account.getServiceAddressZip());

        txt_notification_enable_disable = view.findViewById(R.id.txt_notification_enable_disable);
        ic_notification_on = view.findViewById(R.id.ic_notification_on);
        ic_notification_off = view.findViewById(R.id.ic_notification_off);
        btn_edit_notification = view.findViewById(R.id.btn_edit_notification);
        btn_edit_notification.setOnClickListener(this);

        // A single zone with a non-empty reminder type switches the UI to the "on" state. There is
        // no else branch, so when no zone matches, the icons and text keep their inflated state.
        for (int i = 0; i < account.getZones().size(); i++) {
            if (account.getZones().get(i).getPreference().getWasteReminderType().length() > 0) {
                ic_notification_on.setVisibility(View.VISIBLE);
                ic_notification_off.setVisibility(View.GONE);
                txt_notification_enable_disable.setText(getString(R.string.push_enable));
            }
        }

    }

    private void updateToolbarUI() {
        try {
            // Every target is a static view on MainActivity, so this needs the activity to have
            // set them up; any exception is caught and printed.
            MainActivity.actionbar_tv_title.setText(PAGE_TITLE_WASTE);
            MainActivity.actionbar_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);

            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);

            MainActivity.instance.showHideDrawer(false);

            // The back arrow is rebound on each call to this screen's handler, which passes the
            // tap to the activity's back handling.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Always passes the account. A "flowEndFragment" from this fragment's own arguments wins over
     * the edit action, so the two are never sent together. For example, with flowEndFragment "X"
     * and isEdit true, only flowEndFragment "X" is sent.
     */
    private void openNotificationPreferencesPage(Account account, boolean isEdit) {
        try {
            FragmentManager fragmentManager = null;
            NotificationPreferencesFragment notificationsFragment = new NotificationPreferencesFragment();
            Bundle binding = new Bundle();
            binding.putSerializable("account", account);
            Bundle args = getArguments();
            if (args != null && args.containsKey("flowEndFragment")) {
                binding.putString("flowEndFragment", args.getString("flowEndFragment"));
            } else if (isEdit) {
                binding.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }
            notificationsFragment.setArguments(binding);


            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The content frame is replaced and the step is added to the back stack, so pressing
            // back returns to this address page.
            fragmentTransaction.replace(R.id.content_frame, notificationsFragment);


            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

}
