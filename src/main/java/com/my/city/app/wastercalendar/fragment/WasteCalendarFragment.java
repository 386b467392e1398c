/*
 * Builds the waste calendar screen as rows added in code to one container. onViewCreated reads the
 * arguments and then either draws the account that was passed in, or loads the saved addresses
 * and, once those succeed, their upcoming pickups. The account field and the accounts list are
 * shared state. onClick and openNotificationPreferencesPage use both, and addressOf reads
 * accounts, which is why pickups are loaded only after accounts has been filled. Each navigation
 * replaces the content frame and adds the change to the back stack.
 */
package com.my.city.app.wastercalendar.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetWasteAddressEventAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.utils.Constants;
import com.my.city.app.wastercalendar.beans.WasteAddressZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Waste collection calendar. Opened with "new_account" (an address just looked up with
 * get_calendars_by_address and not saved yet): the address and its collection calendars with their
 * next pickup; a calendar, or Continue for the first one, opens NotificationPreferencesFragment,
 * which saves the address and its reminder. Opened without it (the waste calendar menu, or shown
 * again after NotificationPreferencesFragment cleared the arguments): the user's saved waste
 * addresses (inc_get_accounts_user, waste accounts only) with their calendars and the pickups of the
 * coming weeks (get_waste_events); a calendar, or the button for the first address, edits its
 * reminder. With no address saved, Continue leads to the address step (RaiLocation_Fr).
 */
public class WasteCalendarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The unsaved address from the arguments. openNotificationPreferencesPage compares objects by
     * reference with this field to tell this new address from saved ones.
     */
    private Account account;
    /**
     * Forwarded only when the preferences page is opened for the new address.
     */
    private String flowEndFragment;
    /**
     * Cleared and refilled on each successful load. onClick opens its first entry, and addressOf
     * searches it.
     */
    private final List<Account> accounts = new ArrayList<>();
    private LinearLayout mZoneContainer;
    private TextView mAddress, mNoRecord;
    private Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waste_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before the branch below, because it sets account.
        readArguments();
        showBackHeader(getString(R.string.when_is_collection_day));
        initUI(view);
        // initUI has just hidden the button, so only this path shows it without waiting for a
        // request.
        if (account != null) {
            showAccount(account, false);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            loadSavedAddresses();
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        account = bundle != null ? (Account) bundle.getSerializable("new_account") : null;
        flowEndFragment = bundle != null ? bundle.getString("flowEndFragment") : null;
    }

    private void initUI(View view) {
        mAddress = view.findViewById(R.id.txt_address);
        mZoneContainer = view.findViewById(R.id.ll_Container);
        mNoRecord = view.findViewById(R.id.no_record);
        continueButton = view.findViewById(R.id.btn_continue);
        // If styling fails, the catch leaves the button with its layout look, and the listener and
        // visibility below are still set.
        try {
            GradientDrawable background = new GradientDrawable();
            // An 8 dp radius converted to pixels; at a density of 2.0 it is 16 px.
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            background.setColor(Constants.topBar_Color);
            continueButton.setBackground(background);
            continueButton.setTextColor(Constants.font_color);
        } catch (Exception e) {
            Print.log(e);
        }
        continueButton.setOnClickListener(this);
        continueButton.setVisibility(View.GONE);
        // The text and container are reset every time the view is created, so returning from the
        // back stack rebuilds the rows instead of adding duplicates.
        mAddress.setText("");
        mZoneContainer.removeAllViews();
    }

    /**
     * The user's saved addresses; on success their pickups of the coming weeks follow.
     */
    private void loadSavedAddresses() {
        // A static flag set before the controller is built and never reset here, so it stays true
        // for later users of that controller.
        GetAccountUserAPIController.waste_account_only = true;
        GetAccountUserAPIController controller = GetAccountUserAPIController.newInstance(getContext());
        controller.postData();
        controller.startWebService(new WebControllerCallback<HashMap<String, List<Account>>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(HashMap<String, List<Account>> result) {
                dismissProgressDialog();
                // The view may be gone by the time the reply arrives; the dialog is still
                // dismissed before this check.
                if (getView() == null) {
                    return;
                }
                accounts.clear();
                // Only the "WA" list of the result is used, and a null result or missing key
                // counts as no addresses.
                if (result != null && result.get("WA") != null) {
                    accounts.addAll(result.get("WA"));
                }
                // This is the only failure path that offers the address step, because offerAddress
                // is true here.
                if (accounts.isEmpty()) {
                    showNoRecord(getString(R.string.noRecordFound), true);
                    return;
                }
                for (int i = 0; i < accounts.size(); i++) {
                    // With one address, its text goes into mAddress. With two or more, each
                    // address becomes a heading in the container, followed by its own calendar
                    // rows.
                    showAccount(accounts.get(i), accounts.size() > 1);
                }
                continueButton.setText(getString(R.string.notification_preferences));
                continueButton.setVisibility(View.VISIBLE);
                // Started only here, after accounts is filled, because each pickup row finds its
                // address through addressOf.
                loadPickups();
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                // A failure or network error shows the message and hides the button, so the
                // address step is not offered.
                showNoRecord(message, false);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showNoRecord(getString(R.string.no_internet), false);
            }

            @Override
            public void onTokenExp() {
                // Token expiry only closes the dialog and shows nothing.
                dismissProgressDialog();
            }
        });
    }

    /**
     * The pickups get_waste_events computed for the user's addresses, one row per date and
     * category.
     */
    private void loadPickups() {
        GetWasteAddressEventAPIController controller = GetWasteAddressEventAPIController.getController(getContext());
        controller.postData();
        controller.startWebService(new WebControllerCallback<ArrayList<TrashInfo>>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(ArrayList<TrashInfo> pickups) {
                if (getView() == null) {
                    return;
                }
                // The heading and the pickup rows are added below the calendar rows that are
                // already in the container.
                mZoneContainer.addView(heading("Upcoming pickups"));
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (TrashInfo pickup : pickups) {
                    View row = inflater.inflate(android.R.layout.simple_list_item_2, mZoneContainer, false);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(day(pickup.getStartDate()) + " - " + pickup.getCategory());
                    ((TextView) row.findViewById(android.R.id.text2)).setText(addressOf(pickup.getWasteAddressId()));
                    mZoneContainer.addView(row);
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                // A failure only shows a toast, and the calendars already drawn stay on screen.
                showToast(message);
            }

            @Override
            public void onNetworkError() {
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
            }
        });
    }

    private void showNoRecord(String message, boolean offerAddress) {
        if (getView() == null) {
            return;
        }
        mNoRecord.setText(message);
        mNoRecord.setVisibility(View.VISIBLE);
        // The button label goes back to Continue, because the saved-address path may have changed
        // it to the preferences label.
        continueButton.setText(getString(R.string.continue_text));
        continueButton.setVisibility(offerAddress ? View.VISIBLE : View.GONE);
    }

    /**
     * The address (as a heading when several are listed) and one row per calendar: name,
     * description and next pickup. A tap opens the reminder of that calendar.
     */
    private void showAccount(final Account shown, boolean asHeading) {
        if (asHeading) {
            mZoneContainer.addView(heading(shown.getFullAddress()));
        } else {
            mAddress.setText(shown.getFullAddress());
        }
        ArrayList<WasteAddressZone> zones = shown.getZones();
        // The no-record view keeps whatever text it already has. With several addresses, a later
        // address that has zones hides it again at the next step, so the last address drawn
        // decides whether it shows.
        if (zones == null || zones.isEmpty()) {
            mNoRecord.setVisibility(View.VISIBLE);
            return;
        }
        mNoRecord.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < zones.size(); i++) {
            // A final copy of i, so each click listener keeps its own row's index.
            final int index = i;
            WasteAddressZone zone = zones.get(i);
            View row = inflater.inflate(android.R.layout.simple_list_item_2, mZoneContainer, false);
            // A blank calendar name falls back to the category name.
            String title = notEmpty(zone.getWaste_calendar_name()) ? zone.getWaste_calendar_name()
                    : zone.getWaste_calendar_category_name();
            StringBuilder info = new StringBuilder();
            if (notEmpty(zone.getWaste_calendar_description())) {
                info.append(zone.getWaste_calendar_description());
            }
            if (notEmpty(zone.getNext_recurring_timestamp())) {
                // A newline is added only when a description came first, giving
                // "<description>\nNext pickup: <timestamp>", or just the pickup line when there is
                // no description.
                info.append(info.length() > 0 ? "\n" : "").append("Next pickup: ").append(zone.getNext_recurring_timestamp());
            }
            ((TextView) row.findViewById(android.R.id.text1)).setText(title);
            ((TextView) row.findViewById(android.R.id.text2)).setText(info.toString());
            // Gives screen readers the title and details as one phrase.
            row.setContentDescription(title + ". " + info);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotificationPreferencesPage(shown, index);
                }
            });
            mZoneContainer.addView(row);
        }
    }

    private TextView heading(String text) {
        TextView heading = new TextView(getContext());
        // 8 dp in pixels, with the top doubled: at a density of 3.0 the sides get 24 px and the
        // top gets 48 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        heading.setPadding(padding, 2 * padding, padding, padding);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        // An opaque dark gray, written as ARGB.
        heading.setTextColor(0xFF212121);
        heading.setText(text);
        return heading;
    }

    /** A pickup date (yyyy-MM-dd) as "Mon, Dec 14"; the text as given when it is not one. */
    private static String day(String date) {
        try {
            // Locale.US keeps English day and month names on any device. Any parse failure,
            // including a null date, returns the input unchanged.
            return new SimpleDateFormat("EEE, MMM d", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    private String addressOf(String wasteAddressId) {
        for (Account saved : accounts) {
            // Matches the pickup's waste address id against each saved account identifier; the
            // first match wins, and no match gives "".
            if (saved.getAccountIdentifier().equals(wasteAddressId)) {
                return saved.getFullAddress();
            }
        }
        return "";
    }

    private static boolean notEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            // The order of choice is the new address first, then the first calendar of the first
            // saved address, and the address step only when neither exists.
            if (account != null) {
                openNotificationPreferencesPage(account, 0);
            } else if (!accounts.isEmpty()) {
                openNotificationPreferencesPage(accounts.get(0), 0);
            } else {
                openAddressPage();
            }
        }
    }

    /**
     * The reminder of one calendar: for a new address NotificationPreferencesFragment saves the
     * address first; for a saved one it edits the reminder and comes back here.
     */
    private void openNotificationPreferencesPage(Account shown, int zoneIndex) {
        NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("account", shown);
        bundle.putInt("zone_index", zoneIndex);
        // This is a reference comparison, so only the exact object read from the arguments counts
        // as new. Saved accounts get the EDIT action and never the flowEndFragment.
        if (shown != account) {
            bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
        } else if (flowEndFragment != null) {
            bundle.putString("flowEndFragment", flowEndFragment);
        }
        fragment.setArguments(bundle);
        open(fragment);
    }

    /** The address step in its waste calendar mode; it comes back here with the address's calendars. */
    private void openAddressPage() {
        // These are global static flags rather than arguments, and they stay set after this call.
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        RaiLocation_Fr fragment = new RaiLocation_Fr();
        Bundle bundle = new Bundle();
        bundle.putString("from", "WASTE_CALENDAR_FRAGMENT");
        fragment.setArguments(bundle);
        open(fragment);
    }

    private void open(Fragment fragment) {
        try {
            // If the fragment is detached, getActivity() returns null; the exception is logged and
            // nothing opens.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // Adding to the back stack lets Back return to this fragment, which then rebuilds its
            // view from its arguments.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
