/*
 * Lets a user view and edit notification preferences for one account, taking one of two paths
 * depending on whether the account type string is "UB" or "WA". On the "UB" path it fetches the
 * notification info from a web service and fills an insite page and a TSM page. The user moves
 * between them with the bottom button, and on save the input is validated and a newly built info
 * object is posted. On the "WA" path it draws one selectable label per calendar zone and fills
 * email, phone, reminder switches, day and time from the selected zone's preference. It then saves
 * that zone's settings, first creating a waste address account when the account has no identifier.
 * Completion either pops the fragment back stack or opens a registration completion page,
 * depending on the "action" argument.
 */
package com.my.city.app.account;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.EditUBNotificationInfoAPIController;
import com.my.city.app.apicontroller.GetUBNotificationInfoAPIController;
import com.my.city.app.apicontroller.GetWasteSettingAPIController;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.apicontroller.SaveWasteNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.beans.WasteNotificationInfo;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.utilitybilling.dialog.UBDialogFragment;
import com.my.city.app.utilitybilling.model.GetWasteSettingModel;
import com.my.city.app.utilitybilling.model.UBInsiteNotificationInfo;
import com.my.city.app.utilitybilling.model.UBNotificationInfo;
import com.my.city.app.utilitybilling.model.UBTSMNotificationInfo;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.wastercalendar.fragment.WasteCalendarFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Registers itself as the click, checked-change and focus listener for its views, so taps, switch
 * changes and focus changes all arrive in onClick, onCheckedChanged and onFocusChange, which
 * dispatch on the view id.
 */
public class NotificationPreferencesFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

    public static final int NOTIFICATION_UPDATED_REQUEST_CODE = 665;
    private View rootView;
    /**
     * Starts as an empty Account from onCreate and is replaced by the "account" argument in
     * onViewCreated when one is present; its account type string ("UB" or "WA", compared
     * case-insensitively) selects the path taken by nearly every method below.
     */
    private Account account;
    /**
     * Set only when the "action" argument is non-empty; when it equals
     * "EDIT_NOTIFICATION_PREFERENCES" the skip button is hidden, buttons read Save, the toolbar
     * shows a back arrow and completion pops the back stack instead of opening the registration
     * completion page.
     */
    private String action;

    /**
     * Begins as an empty object whose insite and TSM parts are also set in onCreate, so code that
     * runs before the fetch returns reads default values instead of null parts; the fetch's
     * postSuccess replaces the whole object.
     */
    private UBNotificationInfo notificationInfo;

    private LinearLayout ll_UBAccountUI, ll_insiteNotificationInfo, ll_tsmNotificationInfo,ll_updateProfile, ll_wasteAccountUI;
    private EditText   et_tsmNotificationEmail, et_insiteNotificationEmail;
    private MaskedEditText et_tsmNotificationPhone;
    private TextView tv_billingThresholdStats, tv_waterThresholdStats, tv_electricThresholdStats,
            tv_gasThresholdStats;
    private EditText et_billingThresholdAmount, et_waterConsumptionThreshold, et_electricConsumptionThreshold,
            et_gasConsumptionThreshold;

    /**
     * Numeric value behind the billing threshold field, kept apart from the field because the
     * field shows currency text such as "$20.00"; zero means no threshold, and validateInputs
     * rejects a checked billing alert while it is zero.
     */
    private double billingThresholdAmount;

    private Switch sw_emailReminders, sw_utilityUsageAlerts, sw_leakAlerts, sw_billingThresholdAlerts,
            sw_consumptionThresholdAlerts;

    // notification type selectors for usage alerts
    private TextView tv_usageAlertText, tv_usageAlertEmail, tv_usageAlertVoice;

    // used to hide alerts based on account
    private LinearLayout  ll_leakAlert, ll_billingThresholdAlert, ll_consumptionThresholdAlert,
            ll_waterThreshold, ll_electricThreshold, ll_gasThreshold;

    // selected notification types (text, email, push, voice) for utility usage alerts
    private Map<NotificationType, Boolean> utilityUsageNotificationSelection;

    /**
     * Zero shows the insite section and any other value shows the TSM section; it starts at 0 and
     * is changed only through switchPage, and both bottomButtonPressed and the toolbar back arrow
     * read it.
     */
    private int currentPageIndex;

    // first page shows the insite alerts, second page the TSM alerts
    private Button firstPageButton;
    private Button secondPageButton;

    /**
     * Index into account.getZones() of the zone whose preference is shown and saved; it is -1
     * until onViewCreated sets it to 0 or to the "zone_index" argument, and
     * callSaveAndUpdateWasteNotification does nothing when it is out of range.
     */
    private int selectedCalendarIndex = -1;

    /**
     * Formats amounts with the US currency rules, for example 7.5 becomes "$7.50" and 131 becomes
     * "$131.00".
     */
    private NumberFormat currencyFormat;

    /**
     * Always two decimals, for example 3.14159 becomes "3.14" and 2 becomes "2.00"; used both for
     * rounding the billing threshold and for the daily-use statistics.
     */
    private DecimalFormat twoDecimalsFormat;

    /**
     * Read once in onCreate from the site setting, false when that setting is null; when false
     * only the TSM page can be shown, and the back arrow never returns to page 0.
     */
    private boolean isEmailReminderSettingOn;

    /*** schedule waste pickup ****/
    // time picker UI
    private EditText et_waste_time_picker;

    // fields to update
    private TextInputLayout til_phoneNumber;
    private TextInputLayout til_email;
    private MaskedEditText et_phoneNumber;
    private EditText et_email;

    // fields to alert for
    private Switch tv_wasteReminderText;
    private Switch tv_wasteReminderEmail;
    private Switch tv_wasteReminderPush;

    // day action
    private EditText et_waste_day_picker;
    /**
     * Index 0 and 1 line up with selectedDayPosition; the chosen entry's text is sent as the day
     * type, and a stored day type is matched case-insensitively against index 1 only, so any other
     * stored value shows index 0.
     */
    private final String[] daySelections = {"Day of", "Day before"};
    /**
     * Always 0 or 1, since it is set only from the defaults, the stored day type check and the day
     * dialog's index into daySelections.
     */
    private int selectedDayPosition;

    // waste time picker
    private Calendar wasteNotificationTime;

    /**
     * Filled in setupWasteAccountNotificationTypeData by toggling one entry per stored reminder
     * token; saving reads the three switches directly rather than this map.
     */
    private Map<NotificationType, Boolean> wasteReminderNotificationSelection;
    /*** schedule waste pickup ****/

    public NotificationPreferencesFragment() {}

    /**
     * Sets up state that does not need the view: formatters, the default reminder time, an empty
     * notification info and the email-reminder site flag, all of which initUI and the later
     * callbacks read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getSupportFragmentManager();
        account = new Account();
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        twoDecimalsFormat = new DecimalFormat("0.00");

        // Default reminder time is 7:00 today; the seconds and milliseconds keep their current
        // values, but only hour and minute are shown through the "h:mm a" format, and onTimeSet
        // overwrites both.
        wasteNotificationTime = Calendar.getInstance();
        wasteNotificationTime.set(Calendar.HOUR_OF_DAY, 7);
        wasteNotificationTime.set(Calendar.MINUTE, 0);

        notificationInfo = new UBNotificationInfo();
        notificationInfo.setInsiteNotificationInfo(new UBInsiteNotificationInfo());
        notificationInfo.setTsmNotificationInfo(new UBTSMNotificationInfo());
        // The site setting comes from the application singleton, and a null setting is treated the
        // same as email reminders being switched off.
        IncodeSiteSetting siteSetting = UILApplication.application.getIncodeUtilitySiteSetting();
        isEmailReminderSettingOn = siteSetting != null && siteSetting.isEmailRemindersEnabled();
    }

    /**
     * Inflates without attaching to the container; all view lookups happen later through rootView
     * in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_preferences, container, false);
        return view;
    }

    /**
     * The order of steps matters here: arguments are read first because initUI and updateToolbarUI
     * test action and account type, and rootView must be set before initUI because every
     * findViewById below goes through it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
         // Reset to 0 so that a missing bundle or a missing "zone_index" still selects the first
         // zone rather than leaving -1.
         selectedCalendarIndex = 0;
        if (bundle != null) {
            if (bundle.getSerializable("account") != null) {
                account = (Account)bundle.getSerializable("account");
            }

            if(!TextUtils.isEmpty(bundle.getString("action"))){
                action = bundle.getString("action");
            }

            // getInt falls back to 0 when the key is absent, matching the reset above.
            selectedCalendarIndex = bundle.getInt("zone_index", 0);


        }

        this.rootView = view;
        // Pans the window so that the focused field stays above the soft keyboard, instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Initialize UI
        initUI();
        // Update Toolbar
        updateToolbarUI();


        // Get all control data
        if(account.getAccountType().equalsIgnoreCase("UB")) {
            // The UB path is asynchronous: the controls stay at their defaults until the fetch's
            // postSuccess calls updateUIWithUserData.
            getUBAccountNotificationPreferences();
        } else if(account.getAccountType().equalsIgnoreCase("WA")) {
            // check whether text reminders are enabled
            callGetWasteSettingAPI();
            // On the WA path the text reminder view's visibility is decided later by the settings
            // callback, while the fields are filled now: first from the account-level waste info
            // or user data, then overwritten by loadPreferenceForZoneIndex for the selected zone.
            updateUIWithUserData();
            loadPreferenceForZoneIndex(selectedCalendarIndex);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the false value that updateToolbarUI stored in this static flag, so MainActivity
        // resumes changing its nav bar icons once this fragment is gone.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    /**
     * Exceptions from any handler are caught and printed, so a failing action leaves the screen as
     * it was instead of crashing.
     */
    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();

            // calendar labels use the zone index as their view id
            if (account != null && account.getZones().size() > 0 && viewId < account.getZones().size()) {
                // Zone labels use their index as view id, and this test runs first, so any view id
                // below the zone count is treated as a zone; for example, with 3 zones a tap on
                // the label with id 1 clears every highlight and loadPreferenceForZoneIndex(1)
                // selects and fills zone 1.
                for(int i = 0 ; i < account.getZones().size();i++){
                    account.getZones().get(i).setSelected(false);
                    updateCalendarLabelUI(i, account.getZones().get(i).getSelected());
                }
                loadPreferenceForZoneIndex(viewId);
            } else if (viewId == R.id.tv_skip) {
                skip();
            } else if (viewId == R.id.tv_usageAlertText || viewId == R.id.tv_usageAlertEmail || viewId == R.id.tv_usageAlertVoice) {
                updateUsageAlertNotificationType(viewId);
            } else if (viewId == R.id.tv_wasteReminderText || viewId == R.id.tv_wasteReminderEmail || viewId == R.id.tv_wasteReminderPush) {
                // handled in onCheckedChanged
            }else if(viewId == R.id.btn_firstPage || viewId == R.id.btn_secondPage) {
                // Both page buttons share one handler, which decides from the current page and the
                // account type whether to advance or to save.
                bottomButtonPressed();
            }  else if(viewId == R.id.et_wasteTimePicker) {
                openTimePickerDialog();
            } else if(viewId == R.id.et_wasteDayPicker) {
                openDaySelectionDialog();
            }
        } catch(Exception e) {
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Selects one calendar zone and shows its saved preference; an index at or past the zone
     * count, or a null account, leaves everything unchanged. It first resets email and phone to
     * the stored user data and the switches, time and day to their defaults, then overlays the
     * zone's preference when it has one, so values from a previously shown zone never carry over.
     */
    public void loadPreferenceForZoneIndex(int index) {
        if(account == null) {
            return;
        }
        if(index >= account.getZones().size()) {
            return;
        }

        // Clears every highlight before setting the chosen one, so exactly one zone label is shown
        // selected afterwards.
        for(int i = 0 ; i < account.getZones().size();i++){
            account.getZones().get(i).setSelected(false);
            updateCalendarLabelUI(i, account.getZones().get(i).getSelected());
        }

        account.getZones().get(index).setSelected(true);
        updateCalendarLabelUI(index, account.getZones().get(index).getSelected());

        selectedCalendarIndex = index;
        WasteNotificationInfo info = account.getZones().get(selectedCalendarIndex).getPreference();
        // The stored user profile supplies email and phone whenever the zone has no saved
        // preference.
        UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();

        if(userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
            et_email.setText(userInfo.getEmail());
        } else {
            // clear it
            et_email.setText("");

        }
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getPhoneNumber())) {
            // Removes parentheses, whitespace and hyphens before filling the masked field, for
            // example "(212) 555-0100" becomes "2125550100", so the mask is applied to digits
            // only.
            et_phoneNumber.setText(userInfo.getPhoneNumber().replaceAll("[()\\s-]+","").trim());
        } else {
            // just clear it out
            et_phoneNumber.setText("");
        }

        // Unchecked first so that the reminder types of another zone are not left on; each change
        // also runs onCheckedChanged, which updates the field visibility.
        tv_wasteReminderEmail.setChecked(false);
        tv_wasteReminderPush.setChecked(false);
        tv_wasteReminderText.setChecked(false);

        // default time
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        // Shows the last time picked in the time dialog, or 7:00 from onCreate, as the default
        // before any saved time is applied.
        et_waste_time_picker.setText(df.format(wasteNotificationTime.getTime()));

        // default same day
        et_waste_day_picker.setText(daySelections[0]);
        selectedDayPosition = 0;

        // A saved preference replaces the user data, even when its email or phone is empty.
        if(info != null) {
            et_email.setText(info.getEmail());
            et_phoneNumber.setText(info.getPhone().replaceAll("[()\\s-]+","").trim());
            String wasteReminderType = info.getWasteReminderType();
            // The stored type is split on "|", for example "email|push" checks the email and push
            // switches; unknown tokens are ignored, and an empty string yields no tokens, so the
            // countTokens check skips the loop.
            StringTokenizer st = new StringTokenizer(wasteReminderType, "|");
            if(st.countTokens() > 0) {
                do {
                    String token = st.nextToken();
                    if(token.equalsIgnoreCase("push")) {
                        tv_wasteReminderPush.setChecked(true);
                    } else if(token.equalsIgnoreCase("email")) {
                        tv_wasteReminderEmail.setChecked(true);
                    } else if(token.equalsIgnoreCase("text")) {
                        tv_wasteReminderText.setChecked(true);
                    }
                } while(st.hasMoreTokens());
            }

            // An empty saved time keeps the default shown above.
            if(info.getTime().length() > 0) {
                et_waste_time_picker.setText(info.getTime());
            }

            // Only the text of daySelections[1] changes the selection; any other non-empty value
            // leaves "Day of".
            if(info.getDayType().trim().length() > 0 && info.getDayType().equalsIgnoreCase(daySelections[1])) {
                selectedDayPosition = 1;
                et_waste_day_picker.setText(daySelections[1]);
            }
        }

        // Applied explicitly because setChecked only notifies listeners when the state actually
        // changes, so a switch that was already unchecked would otherwise leave its email or phone
        // field with whatever visibility it had.
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderEmail, tv_wasteReminderEmail.isChecked());
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderPush, tv_wasteReminderPush.isChecked());
        updateSingleNotificationTypeUI(R.id.tv_wasteReminderText, tv_wasteReminderText.isChecked());
    }

    /**
     * Handles only the billing threshold field: on focus gain it shows the plain number for
     * editing, and on focus loss it parses, rounds and shows currency text, updating
     * billingThresholdAmount. For example, typing "$19.999" and leaving the field strips "$",
     * rounds to 20.00, stores 20.0 and shows "$20.00".
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int viewId = v.getId();
        if(viewId == R.id.et_billingThresholdAmount) {
            // A zero amount is not written back, so an empty field stays empty while the user
            // types.
            if(hasFocus && billingThresholdAmount != 0) {
                et_billingThresholdAmount.setText(String.valueOf(billingThresholdAmount));
            }

            // Leaving the field empty sets the amount to zero, which is the "no threshold" value
            // that validateInputs checks.
            if(!hasFocus && et_billingThresholdAmount.getText().toString().equalsIgnoreCase("")) {
                billingThresholdAmount = 0;
            } else if(!hasFocus) {
                try {
                    String amountText = et_billingThresholdAmount.getText().toString();
                    // Strips a leading US currency symbol ("$") so that text shown by
                    // currencyFormat can be parsed again.
                    if(!TextUtils.isEmpty(amountText) && amountText.startsWith(Currency.getInstance(Locale.US).getSymbol())){
                        amountText = amountText.substring(1);
                    }
                    // Text that is not a number throws NumberFormatException here; the catch
                    // prints it and leaves both billingThresholdAmount and the typed text
                    // unchanged.
                    double doubleValue = Double.parseDouble(amountText);
                    String roundedValue = twoDecimalsFormat.format(doubleValue);
                    // Formatting with two decimals and parsing the result rounds the stored value,
                    // so the value sent on save matches what is displayed.
                    billingThresholdAmount = Double.parseDouble(roundedValue);
                    amountText = currencyFormat.format(billingThresholdAmount);
                    et_billingThresholdAmount.setText(amountText);
                } catch(Exception e) {
                    Print.printMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Acts only on the main usage-alert switch and the three waste reminder switches; the other
     * switches registered with this listener fall through with no action, and their state is read
     * when saving.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int viewId = compoundButton.getId();
        if(viewId == R.id.sw_utilityUsageAlerts) {
            // The sub-settings layout is looked up each time rather than kept in a field.
            LinearLayout ll_utilityUsageAlerts = (LinearLayout)rootView.findViewById(R.id.ll_usageAlertsSubSettings);
            if(checked) {
                ll_utilityUsageAlerts.setVisibility(View.VISIBLE);
            } else {
                // Turning the main switch off also clears the three sub-alert switches, removes
                // the type highlights and sets every entry in the selection map to false, so a
                // later save sends every usage alert as disabled; turning it on only reveals the
                // sub-settings.
                sw_leakAlerts.setChecked(false);
                sw_billingThresholdAlerts.setChecked(false);
                sw_consumptionThresholdAlerts.setChecked(false);

                ll_utilityUsageAlerts.setVisibility(View.GONE);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertText, false);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertEmail, false);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertVoice, false);

                resetNotificationMapSelection(utilityUsageNotificationSelection);
            }
        } else if (viewId == R.id.tv_wasteReminderText) {
            // Keeps the email or phone input layout in step with its reminder switch; the push
            // switch has no input layout.
            updateSingleNotificationTypeUI(R.id.tv_wasteReminderText, tv_wasteReminderText.isChecked());
        } else if (viewId == R.id.tv_wasteReminderEmail) {
            updateSingleNotificationTypeUI(R.id.tv_wasteReminderEmail, tv_wasteReminderEmail.isChecked());
        } else if (viewId == R.id.tv_wasteReminderPush) {
            updateSingleNotificationTypeUI(R.id.tv_wasteReminderPush, tv_wasteReminderPush.isChecked());
        }
    }

    /**
     * Fills the insite email from the stored user profile, then fetches this account's
     * notification info by account number and identifier. Every callback dismisses the progress
     * dialog; only a non-null success result replaces notificationInfo and refreshes the controls,
     * while a failure leaves the defaults in place and shows a toast.
     */
    private void getUBAccountNotificationPreferences() {
        UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
        et_insiteNotificationEmail.setText(userInfo.getEmail());
        String identifier = account.getAccountIdentifier();
        String accountNumber = account.getAccountNumber();

        GetUBNotificationInfoAPIController controller = GetUBNotificationInfoAPIController.newInstance(getContext());
        controller.postData(accountNumber, identifier);
        controller.startWebService(new WebControllerCallback<UBNotificationInfo>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(UBNotificationInfo notificationInfo) {
                dismissProgressDialog();
                if (notificationInfo != null) {
                    // The qualified this is needed because the callback parameter has the same
                    // name as the field.
                    NotificationPreferencesFragment.this.notificationInfo = notificationInfo;
                    updateUIWithUserData();
                }
            }

            @Override
            public void postFail(APIController controller, String message) {
                dismissProgressDialog();
                showToast(message);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Fills the statistics labels and input hints, each only when the matching feature or service
     * is flagged in the TSM info. It is called only from the consumption-threshold branch of
     * updateControlsFromTSMSettings, so the billing statistics are filled only when the
     * consumption threshold alert is available too.
     */
    private void getAccountBillingUsageStats() {
        // create a label under the billing threshold that displays statistics
        UBTSMNotificationInfo info = notificationInfo.getTsmNotificationInfo();
        if (info == null) {
            return;
        }

        // this means we need the stats
        if(info.isBillingThresholdAlertAvailable()) {
            // For example, an average of 84.2 and a highest bill of 131 give the texts "$84.20"
            // and "$131.00" in the label.
            double billingAvg = info.getAverageBillAmount();
            double highestBill = info.getHighestBillAmount();

            // update the label under billing threshold
            String stats = String.format("Your average bill for the last 12 months was %s.Your highest bill in the last 12 months was %s.",
                    currencyFormat.format(billingAvg),
                    currencyFormat.format(highestBill));
            tv_billingThresholdStats.setText(stats);
        }

        if(info.isConsumptionThresholdAlertAvailable()) {
            if(info.hasWaterService()) {
                double avgDailyUse = info.getWaterAverageDailyUse();
                String unit = info.getWaterUnit();
                // With an average of 12.3 and a unit of "gal" this reads "Average daily use =
                // 12.30 gal"; the unit string is shown exactly as the server sends it.
                String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(avgDailyUse), unit);
                tv_waterThresholdStats.setText(stats);
                TextInputLayout til_waterThreshold = (TextInputLayout)rootView.findViewById(R.id.til_waterThresholdInputLayout);
                // The hint carries the same unit, for example "Water (gal)".
                til_waterThreshold.setHint("Water" + " (" + unit + ")");
            }

            if(info.hasElectricService()) {
                double avgDailyUse = info.getElectricAverageDailyUse();
                String unit = info.getElectricUnit();
                String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(avgDailyUse), unit);
                tv_electricThresholdStats.setText(stats);
                TextInputLayout til_electricThreshold = (TextInputLayout)rootView.findViewById(R.id.til_electricThresholdInputLayout);
                til_electricThreshold.setHint("Electric" + " (" + unit + ")");
            }

            if(info.hasGasService()) {
                double avgDailyUse = info.getGasAverageDailyUse();
                String unit = info.getGasUnit();
                String stats = String.format("Average daily use = %s %s", twoDecimalsFormat.format(avgDailyUse), unit);
                tv_gasThresholdStats.setText(stats);
                TextInputLayout til_gasThreshold = (TextInputLayout)rootView.findViewById(R.id.til_gasThresholdInputLayout);
                til_gasThreshold.setHint("Gas" + " (" + unit + ")");
            }
        }
    }

    /**
     * For UB accounts it applies the insite and TSM settings, then decides what can be shown. With
     * neither email reminders nor TSM there is nothing to edit: edit mode shows an error dialog
     * whose Close goes back, and otherwise the registration completion page opens. With TSM only,
     * it jumps to page 1. For WA accounts it fills email and phone from the account-level waste
     * info, falling back to user data.
     */
    private void updateUIWithUserData() {
        if(account.getAccountType().equalsIgnoreCase("UB")) {
            updateControlsFromInsiteSettings();
            updateControlsFromTSMSettings();

            if(!isEmailReminderSettingOn && !notificationInfo.isTSMEnabled()) {
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                    showErrorDialog(getString(R.string.notification_settings_not_available));
                } else {
                    // go to the registration completion page
                    openAccountRegistrationCompletionPage();
                }
            } else if(!isEmailReminderSettingOn) {
                // we only have one page that we can switch, which is TSM page
                switchPage(1);
            }
        } else if(account.getAccountType().equalsIgnoreCase("WA")) {
            UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
            WasteNotificationInfo preferenceInfo = account.getWasteNotificationInfo();
            // The preference's email is used whenever the preference exists, even if empty; user
            // data is a fallback only when there is no preference at all.
            if(preferenceInfo != null) {
                 et_email.setText(preferenceInfo.getEmail());
            }else if(userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())){
                et_email.setText(userInfo.getEmail());
            }

            if(preferenceInfo != null) {
                // The same character stripping as above is applied, so the masked field gets
                // digits only.
                et_phoneNumber.setText(preferenceInfo.getPhone().replaceAll("[()\\s-]+","").trim());
            }else if(userInfo != null && !TextUtils.isEmpty(userInfo.getPhoneNumber())){
                et_phoneNumber.setText(userInfo.getPhoneNumber().replaceAll("[()\\s-]+","").trim());
            }
        }
    }

    /**
     * Flips the selection for a tapped usage type and recolors its segment. Selecting a type also
     * turns the main usage switch on, which reveals the sub-settings through onCheckedChanged;
     * deselecting never turns it off. For example, EMAIL going from false to true highlights the
     * email segment and checks the switch.
     */
    private void updateUsageAlertNotificationType(int viewId) {
        NotificationType type = getNotificationType(viewId);
        if(type != null && utilityUsageNotificationSelection.containsKey(type)) {
            Boolean selected = Boolean.valueOf(!utilityUsageNotificationSelection.get(type));
            utilityUsageNotificationSelection.put(type, selected);
            updateSingleNotificationTypeUI(viewId, selected);

            if(selected && !sw_utilityUsageAlerts.isChecked()) {
                sw_utilityUsageAlerts.setChecked(true);
            }

        }
    }

    /**
     * Flips one waste reminder entry in the map; for these ids updateSingleNotificationTypeUI
     * changes only the email or phone field visibility. Because each call toggles, a type named
     * twice in the stored string, such as "email|email", ends up false.
     */
    private void updateWasteReminderNotificationType(int viewId) {
        NotificationType type = getNotificationType(viewId);
        if(type != null && wasteReminderNotificationSelection.containsKey(type)) {
            Boolean selected = !wasteReminderNotificationSelection.get(type);
            wasteReminderNotificationSelection.put(type, selected);
            updateSingleNotificationTypeUI(viewId, selected);
        }
    }

    /**
     * Maps a view id to its type: text and email come from either group, push only from the waste
     * push switch and voice only from the usage voice segment; any other id gives null, which both
     * callers treat as no change.
     */
    private NotificationType getNotificationType(int viewId) {
        if(viewId == R.id.tv_usageAlertText || viewId == R.id.tv_wasteReminderText) {
            return NotificationType.TEXT;
        } else if(viewId == R.id.tv_usageAlertEmail || viewId == R.id.tv_wasteReminderEmail) {
            return NotificationType.EMAIL;
        } else if(viewId ==  R.id.tv_wasteReminderPush) {
            return NotificationType.PUSH;
        } else if(viewId == R.id.tv_usageAlertVoice) {
            return NotificationType.VOICE;
        }

        return null;
    }

    /**
     * The view id here is a zone index, because setupWasteAccountTypeUI gives each zone label its
     * index as id. The background's fill is taken either directly or from the layer with id
     * R.id.layer; a selected label gets a primary fill with white text and an unselected one the
     * reverse. With no view or another kind of background nothing changes.
     */
    private void updateCalendarLabelUI(int viewId, boolean selected) {
        int selectedColorPrimary = R.color.primary;
        int unselectedColorWhite = R.color.white;

        TextView tv = (TextView)rootView.findViewById(viewId);
        if(tv != null) {
            GradientDrawable drawable = null;
            if (tv.getBackground() instanceof GradientDrawable) {
                drawable = (GradientDrawable) tv.getBackground();
            } else if (tv.getBackground() instanceof LayerDrawable) {
                drawable = (GradientDrawable) ((LayerDrawable) tv.getBackground()).findDrawableByLayerId(R.id.layer);
            }

            if(drawable != null) {
                if(selected) {
                    drawable.setColor(ContextCompat.getColor(getContext(), selectedColorPrimary));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    drawable.setColor(ContextCompat.getColor(getContext(), unselectedColorWhite));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
                }
            }
        }
    }

    /**
     * Does two separate jobs: for the waste email and text switches it shows or hides the matching
     * input layout, and for the usage segments it sets the background fill to the selected or
     * white color. Waste views are never recolored, and the waste push switch has no field to
     * toggle. Nothing happens when the view id is not found.
     */
    private void updateSingleNotificationTypeUI(int viewId, boolean selected) {
        int selectedColor = R.color.ub_notification_type_selected;
        int unselectedColor = R.color.white;
        TextView tv = (TextView)rootView.findViewById(viewId);
        if(tv != null) {
            GradientDrawable drawable = null;
            if(tv.getBackground() instanceof GradientDrawable) {
                drawable = (GradientDrawable) tv.getBackground();
            } else if(tv.getBackground() instanceof LayerDrawable) {
                drawable = (GradientDrawable) ((LayerDrawable) tv.getBackground()).findDrawableByLayerId(R.id.layer);
            }

            if(selected) {

                if(viewId == R.id.tv_wasteReminderEmail) {
                    til_email.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.tv_wasteReminderText) {
                    til_phoneNumber.setVisibility(View.VISIBLE);
                }

            } else {

                if(viewId == R.id.tv_wasteReminderEmail) {
                    til_email.setVisibility(View.GONE);
                } else if (viewId == R.id.tv_wasteReminderText) {
                    til_phoneNumber.setVisibility(View.GONE);
                }

            }

            if(drawable != null) {
                if(selected) {
                    if (viewId == R.id.tv_wasteReminderText || viewId == R.id.tv_wasteReminderEmail ||
                            viewId == R.id.tv_wasteReminderPush) {
                        // nothing to do here
                    } else {
                        drawable.setColor(ContextCompat.getColor(getContext(), selectedColor));
                    }
                } else {
                    if (viewId == R.id.tv_wasteReminderText || viewId == R.id.tv_wasteReminderEmail ||
                            viewId == R.id.tv_wasteReminderPush) {
                        // nothing to do here
                    } else {
                        drawable.setColor(ContextCompat.getColor(getContext(), unselectedColor));
                    }
                }
            }
        }
    }

    /**
     * Goes through the static MainActivity instance; when it is null the tap has no effect.
     */
    private void skip() {
        // simply move to home
        if(MainActivity.instance != null) {
            MainActivity.instance.moveToHome();
        }
    }

    /**
     * On the UB first page with TSM enabled it only advances to page 1, without validation.
     * Otherwise it validates and then saves: UB saves through updateNotificationInfo. WA without
     * an identifier saves the address first, whose success calls back here with the identifier
     * set. WA with a "flowEndFragment" argument of "RecycleFragment" saves, clears the back stack
     * and opens the recycle page. WA without that argument saves and then completes according to
     * action; any other "flowEndFragment" value leads to no save.
     */
    private void bottomButtonPressed() {
        if(account.getAccountType().equalsIgnoreCase("UB") && currentPageIndex == 0 && notificationInfo.isTSMEnabled()) {
            switchPage(1);
        } else {
            if(!validateInputs()) {
                return;
            }

            // call the api to schedule a waste pickup
            if(account.getAccountType().equalsIgnoreCase("WA")) {

                // A null or empty identifier means no waste account exists yet, so the address
                // must be registered before a notification can be saved against it.
                if(account.getAccountIdentifier() == null || account.getAccountIdentifier().isEmpty()) {
                    callSaveWasteAddress();
                }else {
                    Bundle bundle = getArguments();

                    if (bundle != null && bundle.containsKey("flowEndFragment")) {
                        // if we need to go back to recycle fragment, we need to clear the backstack as well
                        String fragmentName = bundle.getString("flowEndFragment");
                        if (!TextUtils.isEmpty(fragmentName) && fragmentName.equalsIgnoreCase("RecycleFragment")) {
                            // go back to the stack to that recycle fragment
                            callSaveAndUpdateWasteNotification(new Callback<String>() {
                                @Override
                                public void reply(String replyData) {
                                    if(replyData != null && replyData.length() > 0) {
                                        showToast(replyData);
                                    }

                                    // clear the whole backstack, then open the recycle page
                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    openWasteWikiPage();

                                }
                            });
                        }
                    } else {
                        // just perform Send API call and pop the backstack
                        callSaveAndUpdateWasteNotification(new Callback<String>() {
                            @Override
                            public void reply(String replyData) {
                                // The reply text becomes the toast shown in edit mode; an empty
                                // reply falls back to the default updated message.
                                completePageBaseOnAction(replyData);
                            }
                        });
                    }
                }
            }else if (account.getAccountType().equalsIgnoreCase("UB")) {
                updateNotificationInfo();
            }
        }
    }

    /*** save waste address api ****/

    private void callSaveWasteAddress(){
        // Builds the geocoder result from the account's stored service address and coordinates. On
        // success the returned waste account's identifier and number are copied into account, and
        // bottomButtonPressed runs again, so validation repeats and the now-present identifier
        // leads to the notification save.
        GeoResult geoResult = new GeoResult();
        geoResult.setLongitude(account.getWasteLocationLng());
        geoResult.setLatitude(account.getWasteLocationLat());
        geoResult.setCityLine(account.getServiceAddressCity());
        geoResult.setStreetLine(account.getServiceAddress());
        geoResult.setPostalCode(account.getServiceAddressZip());
        geoResult.setStateLine(account.getServiceAddressState());

        SaveWasteAddressAPIController saveWasteAddressAPIController = SaveWasteAddressAPIController.getController(getContext());
        saveWasteAddressAPIController.postData(geoResult, null);
        // The callback is registered before startWebService is called, so it is in place when the
        // request begins.
        saveWasteAddressAPIController.setWebControllerCallback(new WebControllerCallback<ArrayList<TrashInfo>>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(ArrayList<TrashInfo> trashInfo) {
                dismissProgressDialog();

                account.setAccountIdentifier(saveWasteAddressAPIController.getWasteAccount().getAccountIdentifier());
                account.setAccountNumber(saveWasteAddressAPIController.getWasteAccount().getAccountNumber());

                bottomButtonPressed();
            }

            @Override
            public void postFail(APIController webcontroller, String errorString) {
                dismissProgressDialog();
                showToast(errorString);
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
                showToast(getString(R.string.something_wrong));
            }
        });
        saveWasteAddressAPIController.startWebService();
    }

    /*** end of save waste address api ****/

    /*** schedule waste api ****/

    private void callSaveAndUpdateWasteNotification(Callback<String> onCompleteCallback) {
        // Returns without calling onCompleteCallback when the account is null or the zone index is
        // out of range. The type string is built in the fixed order email, text, push, for example
        // email and push checked gives "email|push" and nothing checked gives "". It is sent with
        // the selected zone's calendar id, the day text, the time text, phone, email and the zone
        // preference's notification id, which is null when the zone has no preference.
        try{
            if(account == null || (selectedCalendarIndex < 0 || selectedCalendarIndex >= account.getZones().size()) ) {
                return;
            }

            SaveWasteNotificationAPIController saveWasteNotificationAPIController = SaveWasteNotificationAPIController.getController(getContext());
            String tempType = "";
            String phoneNumber = et_phoneNumber.getText().toString();
            String email = et_email.getText().toString();

            if(tv_wasteReminderEmail.isChecked()) {
                tempType = "email";
            }

            if(tv_wasteReminderText.isChecked()) {
                if(tempType.length() == 0) {
                    tempType = "text";
                } else {
                    tempType += "|text";
                }
            }

            if(tv_wasteReminderPush.isChecked()) {
                if(tempType.length() == 0) {
                    tempType = "push";
                } else {
                    tempType += "|push";
                }
            }

            // save up all display that matters in object
            final String finalDayType = daySelections[selectedDayPosition];
            // Day, time and type are captured in final locals so that the callback stores the
            // values that were actually sent, even if the fields change while the request runs.
            final String finalTime = et_waste_time_picker.getText().toString();
            final String finalNotificationType = tempType;

            String calendarId = account.getZones().get(selectedCalendarIndex).getWaste_calendar_id();

            String notificationId = null;

            // A non-null notification id is sent when the zone already has a saved preference;
            // otherwise null is sent.
            if(account != null && account.getZones().get(selectedCalendarIndex).getPreference() != null) {
                notificationId = account.getZones().get(selectedCalendarIndex).getPreference().getWasteNotificationId();
            }

            saveWasteNotificationAPIController.postData(account.getAccountNumber(),calendarId, tempType, finalDayType, finalTime, phoneNumber, email, notificationId);
            saveWasteNotificationAPIController.setWebControllerCallback(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String event) {
                    try {
                        // The completion callback runs before the progress dialog is dismissed and
                        // before the account is updated; afterwards the account-level waste info,
                        // not the zone's preference, receives the saved values, and only when it
                        // already exists.
                        onCompleteCallback.reply(event);

                        dismissProgressDialog();

                        // if all the inputted value save, we can apply back to account object
                        if(account.getWasteNotificationInfo() != null) {
                            WasteNotificationInfo info = account.getWasteNotificationInfo();
                            info.setDayType(finalDayType);
                            info.setTime(finalTime);
                            info.setPhone(phoneNumber);
                            info.setEmail(email);
                            info.setWasteReminderType(finalNotificationType);
                        }

                    } catch(Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController webcontroller, String errorString) {
                    dismissProgressDialog();
                    showToast(errorString);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
            saveWasteNotificationAPIController.startWebService();

        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    /*** end of schedule waste api ****/


    private void updateNotificationInfo() {
        // Builds a fresh info object from the controls instead of editing the fetched one. The
        // insite email flag is always set; the TSM part is added only when TSM is enabled and is
        // otherwise left unset. Consumption thresholds are parsed from their text with empty
        // meaning 0, while the billing threshold comes from billingThresholdAmount. A non-numeric
        // threshold throws, and the catch prints it without sending anything.
        try {
            String accountNumber = account.getAccountNumber();
            String identifier = account.getAccountIdentifier();
            UBNotificationInfo updatedNotificationInfo = new UBNotificationInfo();
            UBInsiteNotificationInfo ubInsiteNotificationInfo = new UBInsiteNotificationInfo();
            ubInsiteNotificationInfo.setEnableEmail(sw_emailReminders.isChecked());
            updatedNotificationInfo.setInsiteNotificationInfo(ubInsiteNotificationInfo);
            if(notificationInfo.isTSMEnabled()) {
                UBTSMNotificationInfo ubtsmNotificationInfo = new UBTSMNotificationInfo();
                ubtsmNotificationInfo.setPhoneNumber(et_tsmNotificationPhone.getText().toString());
                ubtsmNotificationInfo.setEmailAddress(et_tsmNotificationEmail.getText().toString());

                // The map holds all four keys from setupUBAccountNotificationTypeData, so these
                // lookups return real Booleans for the setters.
                ubtsmNotificationInfo.setEnableEmail(utilityUsageNotificationSelection.get(NotificationType.EMAIL));
                ubtsmNotificationInfo.setEnableTextMessage(utilityUsageNotificationSelection.get(NotificationType.TEXT));
                ubtsmNotificationInfo.setEnablePhoneCall(utilityUsageNotificationSelection.get(NotificationType.VOICE));

                ubtsmNotificationInfo.setEnableLeakAlert(sw_leakAlerts.isChecked());
                ubtsmNotificationInfo.setEnableConsumptionThresholdAlert(sw_consumptionThresholdAlerts.isChecked());
                ubtsmNotificationInfo.setEnableBillingThresholdAlert(sw_billingThresholdAlerts.isChecked());
                ubtsmNotificationInfo.setBillingThreshold(billingThresholdAmount);

                double waterThresholdAmount = !TextUtils.isEmpty(et_waterConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_waterConsumptionThreshold.getText().toString()) : 0;
                double electricThresholdAmount = !TextUtils.isEmpty(et_electricConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_electricConsumptionThreshold.getText().toString()) : 0;
                double gasThresholdAmount = !TextUtils.isEmpty(et_gasConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_gasConsumptionThreshold.getText().toString()) : 0;

                ubtsmNotificationInfo.setWaterConsumptionThreshold(waterThresholdAmount);
                ubtsmNotificationInfo.setElectricConsumptionThreshold(electricThresholdAmount);
                ubtsmNotificationInfo.setGasConsumptionThreshold(gasThresholdAmount);
                updatedNotificationInfo.setTsmNotificationInfo(ubtsmNotificationInfo);
            }

            EditUBNotificationInfoAPIController controller = EditUBNotificationInfoAPIController.newInstance(getContext());
            controller.postData(accountNumber, identifier, updatedNotificationInfo);
            controller.startWebService(new WebControllerCallback<Boolean>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Boolean updated) {
                    dismissProgressDialog();
                    // After a successful save the selections are cleared and completion gets an
                    // empty reply, which shows the default updated toast in edit mode; a false
                    // result keeps the screen as is and shows a toast.
                    if(updated) {
                        resetNotificationMapSelection(utilityUsageNotificationSelection);
                        completePageBaseOnAction("");
                    } else {
                        showToast(getString(R.string.unable_to_save_notification));
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    showToast(message);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        }catch(Exception e){
            Print.printMessage(e.getMessage());
        }
    }

    /*** waste setting api ****/

        private void callGetWasteSettingAPI(){
            // Shows the text reminder view only when the waste settings report textNotification
            // "active" and textReminderOn "yes", both compared case-insensitively; every other
            // answer hides it. Failures leave its visibility unchanged and show a toast.
            try{
                GetWasteSettingAPIController getWasteSettingAPIController = GetWasteSettingAPIController.newInstance(getContext());
                getWasteSettingAPIController.postData();
                getWasteSettingAPIController.startWebService(new WebControllerCallback<GetWasteSettingModel>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(GetWasteSettingModel getWasteSettingModel) {
                        dismissProgressDialog();
                        if(getWasteSettingModel.getResponseData().getTextNotification().equalsIgnoreCase("active")){
                            if(getWasteSettingModel.getResponseData().getTextReminderOn().equalsIgnoreCase("yes")){
                                //Show UI text push
                                if(getView().findViewById(R.id.tv_wasteReminderTextView) != null){
                                    getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.VISIBLE);
                                }
                            }else{
                                //Hide UI text push
                                if(getView().findViewById(R.id.tv_wasteReminderTextView) != null){
                                    getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.GONE);
                                }
                            }
                        }else{
                            //Hide UI text push
                            if(getView().findViewById(R.id.tv_wasteReminderTextView) != null){
                                getView().findViewById(R.id.tv_wasteReminderTextView).setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void postFail(APIController webcontroller, String errorString) {
                        dismissProgressDialog();
                        showToast(errorString);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        showToast(getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                        showToast(getString(R.string.something_wrong_try_again_later));
                    }
                });
            }catch(Exception e){
                Print.printMessage(e.getMessage());
            }
        }

    /*** end of waste setting api ****/

    private void completePageBaseOnAction(String replyData) {
        // In edit mode it shows the reply, or a default message when the reply is blank, and
        // clears the arguments of a WasteCalendarFragment found by its class-name tag. It then
        // pops back by flag: with IS_FROM_FRAG_PROFILE_ADD_ADDRESS it pops inclusively from entry
        // count-4, so 6 entries leave 2. With IS_FROM_FRAG_WASTEACCOUNT_ADDRESS it pops from
        // count-2, so 5 entries leave 3. Otherwise it pops one entry. Outside edit mode it opens
        // the registration completion page.
        if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
            if(replyData == null || replyData.trim().length() <= 0) {
                replyData = getString(R.string.notification_updated);
            }
            showToast(replyData);

           FragmentManager manager =  getActivity().getSupportFragmentManager();
           WasteCalendarFragment fragment = (WasteCalendarFragment)manager.findFragmentByTag(WasteCalendarFragment.class.getName());
           if(fragment != null) {
               fragment.setArguments(null);
           }

            if (Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS) {
                // This flag is cleared once used, while the waste account flag in the next branch
                // is left as it is.
                Constants.IS_FROM_FRAG_PROFILE_ADD_ADDRESS = false;
                Constants.IS_LAST_FRAG_NOTIFICATION_PREF = true;
                final int count = manager.getBackStackEntryCount();
                manager.popBackStack(manager.getBackStackEntryAt(count - 4).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (Constants.IS_FROM_FRAG_WASTEACCOUNT_ADDRESS) {
                Constants.IS_LAST_FRAG_NOTIFICATION_PREF = true;
                final int count = manager.getBackStackEntryCount();
                manager.popBackStack(manager.getBackStackEntryAt(count - 2).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }  else {
                manager.popBackStack();
            }
        } else {
            // go to account registration completion page
            openAccountRegistrationCompletionPage();
        }
    }

    /**
     * Replaces the content frame with a recycle page that receives the same account object, and
     * adds the transaction to the back stack.
     */
    private void openWasteWikiPage() {
        try{
            RecycleFragment recycleFragment = new RecycleFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("account", account);
            recycleFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, recycleFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    /**
     * Replaces the content frame with the registration completion page and adds it to the back
     * stack, so back returns here.
     */
    private void openAccountRegistrationCompletionPage() {
        try {
            RegisterAccountCompletionFragment fragment = new RegisterAccountCompletionFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Returns false at the first failing check and shows a toast for it, so the order below
     * decides which message the user sees. UB accounts without TSM always pass. UB with TSM checks
     * email presence and format, a phone for text or voice, at least one type and one sub-alert
     * when usage alerts are on, a non-zero billing amount and at least one non-zero consumption
     * amount. A non-numeric threshold text throws NumberFormatException out of this method.
     */
    private boolean validateInputs() {
        if(account.getAccountType().equalsIgnoreCase("UB")) {
            if(notificationInfo.isTSMEnabled()) {
                String tsmEmail = et_tsmNotificationEmail.getText().toString();
                String tsmPhone = et_tsmNotificationPhone.getText().toString();
                double waterThresholdAmount = !TextUtils.isEmpty(et_waterConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_waterConsumptionThreshold.getText().toString()) : 0;
                double electricThresholdAmount = !TextUtils.isEmpty(et_electricConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_electricConsumptionThreshold.getText().toString()) : 0;
                double gasThresholdAmount = !TextUtils.isEmpty(et_gasConsumptionThreshold.getText().toString()) ?
                        Double.parseDouble(et_gasConsumptionThreshold.getText().toString()) : 0;

                boolean isEmailNotification = utilityUsageNotificationSelection.get(NotificationType.EMAIL);
                boolean isPhoneSelectionType = isPhoneDependentNotification(utilityUsageNotificationSelection);

                // For example, email selected with an empty email field fails here before the
                // format check is reached.
                if(isEmailNotification && TextUtils.isEmpty(tsmEmail)) {
                    Functions.showToast(getContext(), getString(R.string.required_email));
                    return false;
                } else if(!TextUtils.isEmpty(tsmEmail) && !Patterns.EMAIL_ADDRESS.matcher(tsmEmail).matches()) {
                    Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                    return false;
                }  else if(TextUtils.isEmpty(tsmPhone) && isPhoneSelectionType) {
                    Functions.showToast(getContext(), getString(R.string.is_phone_dependent));
                    return false;
                } else if(sw_utilityUsageAlerts.isChecked() && !didSelectANotificationType(utilityUsageNotificationSelection)) {
                    Functions.showToast(getContext(), getString(R.string.select_utility_usage_alert_notification_type));
                    return false;
                } else if(sw_utilityUsageAlerts.isChecked() && !(sw_leakAlerts.isChecked() || sw_billingThresholdAlerts.isChecked() || sw_consumptionThresholdAlerts.isChecked())) {
                    Functions.showToast(getContext(), getString(R.string.select_utility_usage_alert_sub_alert));
                    return false;
                } else if(sw_billingThresholdAlerts.isChecked() && billingThresholdAmount == 0) {
                    Functions.showToast(getContext(), getString(R.string.required_amount_billing_threshold));
                    return false;
                } else if(sw_consumptionThresholdAlerts.isChecked() && (waterThresholdAmount == 0 && electricThresholdAmount == 0 && gasThresholdAmount == 0)) {
                    Functions.showToast(getContext(), getString(R.string.required_amount_consumption_threshold));
                    return false;
                }
            }
        } else if(account.getAccountType().equalsIgnoreCase("WA")) {
            String tsmEmail = et_email.getText().toString();
            String tsmPhone = et_phoneNumber.getText().toString();
            // Text reminders need a phone only when the switch is both visible and checked.
            boolean isTextNotification = (tv_wasteReminderText != null && tv_wasteReminderText.getVisibility() == View.VISIBLE && tv_wasteReminderText.isChecked());

             // An email that is present is format-checked even when email reminders are off.
             if(!TextUtils.isEmpty(tsmEmail) && !Patterns.EMAIL_ADDRESS.matcher(tsmEmail).matches()) {
                 Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                 return false;
             } else if(tsmEmail.length() == 0 &&
                        (tv_wasteReminderEmail != null && tv_wasteReminderEmail.getVisibility() == View.VISIBLE && tv_wasteReminderEmail.isChecked())){
                // A checked, visible email switch with an empty email field reports the
                // invalid-address message as well.
                Functions.showToast(getContext(), getString(R.string.invalid_email_address));
                return false;
             } else if(TextUtils.isEmpty(tsmPhone) && isTextNotification) {
                Functions.showToast(getContext(), getString(R.string.is_phone_dependent));
                return false;
             }
        }
        return true;
    }

    /**
     * True when TEXT or VOICE is selected, since both need a phone number; for example {EMAIL:
     * true, TEXT: false, VOICE: false} gives false.
     */
    private boolean isPhoneDependentNotification(Map<NotificationType, Boolean> selectedNotification) {
        Set<NotificationType> keys = selectedNotification.keySet();
        for(NotificationType type : keys) {
            if((type == NotificationType.TEXT || type == NotificationType.VOICE) && selectedNotification.get(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any entry is selected, PUSH included; for an empty map the loop does not run and
     * the result is false.
     */
    private boolean didSelectANotificationType(Map<NotificationType, Boolean> selectedNotification) {
        Set<NotificationType> keys = selectedNotification.keySet();
        for(NotificationType type : keys) {
            if(selectedNotification.get(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the skip button and both page buttons, looks up the shared containers, then builds the
     * UB or WA controls. For UB, switchPage and updateBottomButton run here against the
     * placeholder notificationInfo from onCreate, and updateControlsFromTSMSettings refreshes the
     * button after the fetch. A null account builds neither group.
     */
    private void initUI() {
        TextView skipButton = (TextView)rootView.findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
            skipButton.setVisibility(View.GONE);
        }

        GradientDrawable firstPageShape;
        { // init first page button
            firstPageButton = (Button)rootView.findViewById(R.id.btn_firstPage);
            GradientDrawable drawable = (GradientDrawable)firstPageButton.getBackground();
            // mutate gives this button its own drawable state, so setting the color does not
            // change other views that were inflated with the same background resource.
            firstPageShape = (GradientDrawable)drawable.mutate();
            firstPageShape.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            firstPageButton.setBackground(firstPageShape);
            firstPageButton.setOnClickListener(this);
        }
        { // init second page button
            secondPageButton = (Button)rootView.findViewById(R.id.btn_secondPage);
            GradientDrawable drawable = (GradientDrawable)secondPageButton.getBackground();
            // the second page button shares the first page button's background
            GradientDrawable shape = (GradientDrawable)firstPageShape.mutate();
            shape.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            secondPageButton.setBackground(shape);
            secondPageButton.setOnClickListener(this);
        }

        ll_UBAccountUI = (LinearLayout)rootView.findViewById(R.id.ll_UBAccountUI);
        ll_insiteNotificationInfo = (LinearLayout)rootView.findViewById(R.id.ll_insiteNotificationInfo);
        ll_tsmNotificationInfo = (LinearLayout)rootView.findViewById(R.id.ll_tsmNotificationInfo);

        ll_wasteAccountUI = (LinearLayout)rootView.findViewById(R.id.ll_wasteAccountUILayout);
        ll_updateProfile = (LinearLayout)rootView.findViewById(R.id.updateProfileLayout);

        if(account != null && account.getAccountType().equalsIgnoreCase("UB")){
            // init UI for UB
            switchPage(currentPageIndex);
            setupUBAccountTypeUI();
            setupUBAccountNotificationTypeData();
        } else if(account != null && account.getAccountType().equalsIgnoreCase("WA")) {
            // schedule waste setup for waste account types
            updateBottomButton();
            setupWasteAccountTypeUI();
            setupWasteAccountNotificationTypeData();
        }
    }

    /**
     * Shows the insite section for index 0 and the TSM section for any other index, then updates
     * the button labels and visibility to match.
     */
    private void switchPage(int pageIndex) {
        currentPageIndex = pageIndex;
        if(currentPageIndex == 0) {
            ll_insiteNotificationInfo.setVisibility(View.VISIBLE);
            ll_tsmNotificationInfo.setVisibility(View.GONE);
        } else {
            ll_tsmNotificationInfo.setVisibility(View.VISIBLE);
            ll_insiteNotificationInfo.setVisibility(View.GONE);
        }
        updateBottomButton();
    }

    /**
     * For UB in edit mode, the first button reads Save without TSM and Continue on page 0 with
     * TSM, while the second always reads Save. Outside edit mode only the second button's text is
     * set, to Continue. The button for the current page is visible. For WA only the second button
     * is shown, reading Save in edit mode and Continue otherwise.
     */
    private void updateBottomButton() {
        if(account.getAccountType().equalsIgnoreCase("UB")) {
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                if(!notificationInfo.isTSMEnabled()) {
                    firstPageButton.setText(getString(R.string.save));
                } else {
                    // there are two pages to display
                    if(currentPageIndex == 0) {
                        firstPageButton.setText(getString(R.string.continue_text));
                    }
                }
                secondPageButton.setText(getString(R.string.save));
            } else {
                secondPageButton.setText(getString(R.string.continue_text));
            }

            if(currentPageIndex == 0) {
                firstPageButton.setVisibility(View.VISIBLE);
                secondPageButton.setVisibility(View.GONE);
            } else {
                firstPageButton.setVisibility(View.GONE);
                secondPageButton.setVisibility(View.VISIBLE);
            }
        } else {
            // waste management
            firstPageButton.setVisibility(View.GONE);
            secondPageButton.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                secondPageButton.setText(getString(R.string.save));
            } else {
                secondPageButton.setText(getString(R.string.continue_text));
            }
        }
    }

    /**
     * Binds the UB views and listeners and hides the waste containers; it must run before
     * updateControlsFromTSMSettings, which writes into these fields.
     */
    private void setupUBAccountTypeUI() {

        // leak alert
        ll_leakAlert = (LinearLayout)rootView.findViewById(R.id.ll_leakAlerts);
        // billing alert
        ll_billingThresholdAlert = (LinearLayout)rootView.findViewById(R.id.ll_billingThresholdAlerts);
        // consumption threshold alert. consumption threshold is divided into 3 different UI elements (water/elec/gas)
        ll_consumptionThresholdAlert = (LinearLayout)rootView.findViewById(R.id.ll_consumptionThresholdAlerts);
        ll_waterThreshold = (LinearLayout)rootView.findViewById(R.id.ll_waterThreshold);
        ll_electricThreshold = (LinearLayout)rootView.findViewById(R.id.ll_electricThreshold);
        ll_gasThreshold = (LinearLayout)rootView.findViewById(R.id.ll_gasThreshold);

        // tsm info
        et_tsmNotificationEmail = (EditText)rootView.findViewById(R.id.et_tsmNotificationEmail);
        et_tsmNotificationPhone = (MaskedEditText)rootView.findViewById(R.id.et_tsmNotificationPhone);

        // insite email is read-only
        et_insiteNotificationEmail = (EditText)rootView.findViewById(R.id.et_insiteNotificationEmail);
        // The insite email is filled from the user profile and cannot be edited here.
        Functions.disableEditTextEditing(et_insiteNotificationEmail);

        // billing threshold statistics (shows the avg/highest bill so the user knows how much of a threshold they should set)
        tv_billingThresholdStats = (TextView)rootView.findViewById(R.id.tv_billingThresholdStats);
        tv_waterThresholdStats = (TextView)rootView.findViewById(R.id.tv_waterThresholdStats);
        tv_electricThresholdStats = (TextView)rootView.findViewById(R.id.tv_electricThresholdStats);
        tv_gasThresholdStats = (TextView)rootView.findViewById(R.id.tv_gasThresholdStats);

        // billing amount threshold
        et_billingThresholdAmount = (EditText)rootView.findViewById(R.id.et_billingThresholdAmount);
        // water input box
        et_waterConsumptionThreshold = (EditText)rootView.findViewById(R.id.et_waterConsumptionThreshold);
        // electric input box
        et_electricConsumptionThreshold = (EditText)rootView.findViewById(R.id.et_electricConsumptionThreshold);
        // gas input box
        et_gasConsumptionThreshold = (EditText)rootView.findViewById(R.id.et_gasConsumptionThreshold);

        et_billingThresholdAmount.setOnFocusChangeListener(this);
        // Clearing focus on Done triggers onFocusChange, which formats the amount; returning false
        // lets the editor action's default handling continue.
        et_billingThresholdAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    et_billingThresholdAmount.clearFocus();
                }
                return false;
            }
        });

        // switches for email, sms/voice, leak alerts, billing alerts, consumption alerts
        sw_emailReminders = (Switch)rootView.findViewById(R.id.sw_emailReminders);
        sw_utilityUsageAlerts = (Switch)rootView.findViewById(R.id.sw_utilityUsageAlerts);
        sw_leakAlerts = (Switch)rootView.findViewById(R.id.sw_leakAlerts);
        sw_billingThresholdAlerts = (Switch)rootView.findViewById(R.id.sw_billingThresholdAlerts);
        sw_consumptionThresholdAlerts = (Switch)rootView.findViewById(R.id.sw_consumptionThresholdAlerts);
        // Only sw_utilityUsageAlerts has a branch in onCheckedChanged; the other switches are read
        // when saving.
        sw_emailReminders.setOnCheckedChangeListener(this);
        sw_utilityUsageAlerts.setOnCheckedChangeListener(this);
        sw_leakAlerts.setOnCheckedChangeListener(this);
        sw_billingThresholdAlerts.setOnCheckedChangeListener(this);
        sw_consumptionThresholdAlerts.setOnCheckedChangeListener(this);

        ll_wasteAccountUI.setVisibility(View.GONE);
        ll_updateProfile.setVisibility(View.GONE);
    }

    private void updateControlsFromInsiteSettings() {
        UBInsiteNotificationInfo insiteNotificationInfo = notificationInfo.getInsiteNotificationInfo();
        // Only the email reminder flag is taken from the insite part.
        sw_emailReminders.setChecked(insiteNotificationInfo.isEnableEmail());
    }

    /**
     * Runs only when TSM is enabled and its info is present; otherwise it just hides the TSM
     * section. It shows only the allowed notification types as a segmented control and restores
     * their saved selections. It turns on the main switch when any allowed type or any sub-alert
     * is enabled, and shows the leak, billing and consumption sections by availability, filling
     * the saved thresholds, phone and email.
     */
    private void updateControlsFromTSMSettings() {
        LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.ll_tsmNotificationInfo);
        // if TSM is ON, then we need to display the settings
        // information that we need to setup
        // 1) which types of notifications can be delivered, (tv_usageAlertText, tv_usageAlertEmail, tv_usageAlertVoice)
        // 2) which types of notification are selected
        // 3) information about statistics (average threshold)
        // 4) which types of alerts can be set up (leak alert, billing threshold, consumption threshold)
        if(notificationInfo.isTSMEnabled() && notificationInfo.getTsmNotificationInfo() != null) {
            ll.setVisibility(View.VISIBLE);
            UBTSMNotificationInfo tsmInfo = notificationInfo.getTsmNotificationInfo();

            // init TextViews
            tv_usageAlertText = (TextView)rootView.findViewById(R.id.tv_usageAlertText);
            tv_usageAlertEmail = (TextView)rootView.findViewById(R.id.tv_usageAlertEmail);
            tv_usageAlertVoice = (TextView)rootView.findViewById(R.id.tv_usageAlertVoice);
            List<TextView> segmentViews = new ArrayList<>();

            // show only the notification types that are allowed
            if(tsmInfo.isAllowTextNotification()) {
                tv_usageAlertText.setVisibility(View.VISIBLE);
                tv_usageAlertText.setOnClickListener(this);
                segmentViews.add(tv_usageAlertText);
            } else {
                tv_usageAlertText.setVisibility(View.GONE);
            }

            if(tsmInfo.isAllowEmailNotification()) {
                tv_usageAlertEmail.setVisibility(View.VISIBLE);
                tv_usageAlertEmail.setOnClickListener(this);
                segmentViews.add(tv_usageAlertEmail);
            } else {
                tv_usageAlertEmail.setVisibility(View.GONE);
            }

            if(tsmInfo.isAllowPhoneNotification()) {
                tv_usageAlertVoice.setVisibility(View.VISIBLE);
                tv_usageAlertVoice.setOnClickListener(this);
                segmentViews.add(tv_usageAlertVoice);
            } else {
                tv_usageAlertVoice.setVisibility(View.GONE);
            }

            LinearLayout selectNotificationTypeLayout = (LinearLayout)rootView.findViewById(R.id.ll_usageAlertsSegment);
            // Only the allowed segments get backgrounds and dividers, so a single allowed type
            // becomes one fully rounded segment.
            generateSegmentBackgroundForLayout(segmentViews, selectNotificationTypeLayout);

            // restore the selected notification types for the allowed ones
            if(tsmInfo.isAllowTextNotification()) {
                boolean didSelect = tsmInfo.isEnableTextMessage();
                NotificationType type = getNotificationType(R.id.tv_usageAlertText);
                // Only allowed types are written to the map; others keep the false value set in
                // setupUBAccountNotificationTypeData.
                utilityUsageNotificationSelection.put(type, didSelect);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertText, didSelect);
            }
            if(tsmInfo.isAllowPhoneNotification()) {
                boolean didSelect = tsmInfo.isEnablePhoneCall();
                NotificationType type = getNotificationType(R.id.tv_usageAlertVoice);
                utilityUsageNotificationSelection.put(type, didSelect);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertVoice, didSelect);
            }
            if(tsmInfo.isAllowEmailNotification()) {
                boolean didSelect = tsmInfo.isEnableEmail();
                NotificationType type = getNotificationType(R.id.tv_usageAlertEmail);
                utilityUsageNotificationSelection.put(type, didSelect);
                updateSingleNotificationTypeUI(R.id.tv_usageAlertEmail, didSelect);
            }

            // turn on the main usage alerts switch if any notification type is enabled
            boolean checkUsageAlertSwitch = (tsmInfo.isAllowEmailNotification() || tsmInfo.isAllowPhoneNotification() || tsmInfo.isAllowTextNotification()) &&
                    (tsmInfo.isEnableEmail() || tsmInfo.isEnablePhoneCall() || tsmInfo.isEnableTextMessage());
            if(checkUsageAlertSwitch) {
                // setChecked(true) runs onCheckedChanged, which makes the sub-settings visible.
                sw_utilityUsageAlerts.setChecked(true);
            }

            // set up the leak alert section
            if(tsmInfo.isLeakAlertAvailable()) {
                ll_leakAlert.setVisibility(View.VISIBLE);
            } else {
                ll_leakAlert.setVisibility(View.GONE);
            }

            // set up the billing threshold alert section
            if(tsmInfo.isBillingThresholdAlertAvailable()) {
                ll_billingThresholdAlert.setVisibility(View.VISIBLE);
                // also check whether we should set the billing threshold automatically
                if(tsmInfo.getBillingThreshold() != 0) {
                    billingThresholdAmount = tsmInfo.getBillingThreshold();
                    String amount = currencyFormat.format(billingThresholdAmount);
                    et_billingThresholdAmount.setText(amount);
                }
            } else {
                ll_billingThresholdAlert.setVisibility(View.GONE);
            }

            // set up the consumption threshold section (water, gas, electric)
            if(tsmInfo.isConsumptionThresholdAlertAvailable()) {
                ll_consumptionThresholdAlert.setVisibility(View.VISIBLE);

                // if the consumption threshold exists, then we need to check which service is available and display accordingly
                // water service
                if(tsmInfo.hasWaterService()) {
                    ll_waterThreshold.setVisibility(View.VISIBLE);
                    // update the input box with recommended amount
                    if(tsmInfo.getWaterConsumptionThreshold() != 0) {
                        // String.valueOf on a double keeps one decimal at least, for example 150
                        // is shown as "150.0".
                        et_waterConsumptionThreshold.setText(String.valueOf(tsmInfo.getWaterConsumptionThreshold()));
                    }
                } else {
                    ll_waterThreshold.setVisibility(View.GONE);
                }

                // electric service
                if(tsmInfo.hasElectricService()) {
                    ll_electricThreshold.setVisibility(View.VISIBLE);
                    // update the input box with recommended amount
                    if(tsmInfo.getElectricConsumptionThreshold() != 0) {
                        et_electricConsumptionThreshold.setText(String.valueOf(tsmInfo.getElectricConsumptionThreshold()));
                    }
                } else {
                    ll_electricThreshold.setVisibility(View.GONE);
                }

                // gas service
                if(tsmInfo.hasGasService()) {
                    ll_gasThreshold.setVisibility(View.VISIBLE);
                    // update the input box with recommended amount
                    if(tsmInfo.getGasConsumptionThreshold() != 0) {
                        et_gasConsumptionThreshold.setText(String.valueOf(tsmInfo.getGasConsumptionThreshold()));
                    }
                } else {
                    ll_gasThreshold.setVisibility(View.GONE);
                }

                // The statistics labels are filled only inside this branch.
                getAccountBillingUsageStats();
            } else {
                ll_consumptionThresholdAlert.setVisibility(View.GONE);
            }

            // enable for the switches for leak alerts, billing threshold alert, consumption threshold alerts
            if(tsmInfo.isLeakAlertAvailable() && tsmInfo.isEnableLeakAlert()) {
                sw_leakAlerts.setChecked(true);
            }
            if(tsmInfo.isBillingThresholdAlertAvailable() && tsmInfo.isEnableBillingThresholdAlert()) {
                sw_billingThresholdAlerts.setChecked(true);
            }
            if(tsmInfo.isConsumptionThresholdAlertAvailable() && tsmInfo.isEnableConsumptionThresholdAlert()) {
                sw_consumptionThresholdAlerts.setChecked(true);
            }

            // if any sub alerts are enabled, then we might as well set as utility usage alerts
            if(sw_leakAlerts.isChecked() || sw_billingThresholdAlerts.isChecked() || sw_consumptionThresholdAlerts.isChecked()) {
                // A sub-alert saved as on keeps the main switch on, even when no notification type
                // was enabled.
                sw_utilityUsageAlerts.setChecked(true);
            }

            // populate the phone number and email address
            if(!TextUtils.isEmpty(tsmInfo.getPhoneNumber())) {
                // Stripped to digits like the other phone fields before entering the masked field.
                et_tsmNotificationPhone.setText(tsmInfo.getPhoneNumber().replaceAll("[()\\s-]+","").trim());
            }
            if(!TextUtils.isEmpty(tsmInfo.getEmailAddress())) {
                et_tsmNotificationEmail.setText(tsmInfo.getEmailAddress());
            }
            // hide the TSM section until its page is shown
            ll.setVisibility(View.GONE);
            // Refreshes the button labels now that the fetched TSM flag is known.
            updateBottomButton();
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a row of segment views rounded outer ends: one view is fully rounded, otherwise the
     * first is left-rounded, the last right-rounded and the rest top-and-bottom bordered. A 1 dp
     * divider is inserted after each segment except the last, for example three segments get two
     * dividers. It is used for both usage types and zone labels.
     */
    private void generateSegmentBackgroundForLayout(List<TextView> segmentViews, LinearLayout root) {
        if(segmentViews.size() == 1) {
            segmentViews.get(0).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.full_rounded_border_view_primary_color));
        } else {
            for (int i = 0; i < segmentViews.size(); i++) {
                TextView segmentView = segmentViews.get(i);
                if (i == 0) {
                    segmentView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_border_view_primary_color));
                } else if(i == segmentViews.size()-1) {
                    segmentView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_border_view_primary_color));
                } else {
                    segmentView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bottom_border_view_primary_color));
                }

                // When the waste text switch is hidden, any segment whose text is exactly "Email"
                // is made left-rounded, whatever its position.
                if(tv_wasteReminderText  != null && tv_wasteReminderText.getVisibility() == View.GONE && segmentView.getText().equals("Email")) {
                    segmentView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_border_view_primary_color));
                }

                // add a divider view between segments
                if (i < segmentViews.size() - 1) {
                    View space = new View(getContext());
                    // The divider is 1 dp wide, converted to pixels, and as tall as the parent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayHelper.convertDpToPx(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    space.setLayoutParams(params);
                    // With the waste text switch hidden, the first divider is added without a
                    // background color.
                    if(tv_wasteReminderText !=null && tv_wasteReminderText.getVisibility() == View.GONE && i == 0){
                        // leave the first divider uncolored
                    }else {
                        space.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
                    }
                    // The segment's index is looked up on every pass because earlier dividers
                    // shift later children, so each divider lands directly after its own segment.
                    root.addView(space, root.indexOfChild(segmentViews.get(i))+1);
                }
            }
        }
    }

    /**
     * Creates the usage selection map with every type false; it must exist before
     * updateControlsFromTSMSettings, updateUsageAlertNotificationType or validateInputs read it.
     */
    private void setupUBAccountNotificationTypeData() {
        utilityUsageNotificationSelection = new HashMap<>();
        utilityUsageNotificationSelection.put(NotificationType.TEXT, false);
        utilityUsageNotificationSelection.put(NotificationType.EMAIL, false);
        utilityUsageNotificationSelection.put(NotificationType.PUSH, false);
        utilityUsageNotificationSelection.put(NotificationType.VOICE, false);
    }

    /**
     * Binds the waste views, adds one label per calendar zone and sets up the day and time fields
     * with their defaults, then applies the account-level saved time and day. Any exception is
     * caught and printed, which can leave later fields unbound.
     */
    private void setupWasteAccountTypeUI() {
        try{
            et_email = (EditText)rootView.findViewById(R.id.et_email);
            et_phoneNumber = (MaskedEditText)rootView.findViewById(R.id.et_phoneNumber);

            til_phoneNumber = (TextInputLayout) rootView.findViewById(R.id.til_phoneNumber);
            til_email= (TextInputLayout) rootView.findViewById(R.id.til_email);

            tv_wasteReminderText = (Switch)rootView.findViewById(R.id.tv_wasteReminderText);
            tv_wasteReminderEmail = (Switch)rootView.findViewById(R.id.tv_wasteReminderEmail);
            tv_wasteReminderPush = (Switch)rootView.findViewById(R.id.tv_wasteReminderPush);

            List<Switch> segmentViews = new ArrayList<>();
            segmentViews.add(tv_wasteReminderText);
            segmentViews.add(tv_wasteReminderEmail);
            segmentViews.add(tv_wasteReminderPush);

            LinearLayout selectNotificationTypeLayout = (LinearLayout)rootView.findViewById(R.id.ll_wasteCalendarsSegment);
            ArrayList<TextView> zoneViews = new ArrayList<>();

            if(account != null ) {
                // one label per calendar zone, using the zone index as view id
                for (int i = 0; i < account.getZones().size(); i++) {
                    // Inflated with no parent and then added to the segment layout; the label's id
                    // is its zone index, which onClick and updateCalendarLabelUI rely on to find
                    // the zone.
                    TextView customLabel = (TextView)getLayoutInflater().inflate(R.layout.lyt_calendar_opt, null);
                    customLabel.setText(account.getZones().get(i).getWaste_calendar_category_name());
                    customLabel.setId(i);
                    customLabel.setOnClickListener(this);

                    selectNotificationTypeLayout.addView(customLabel);
                    zoneViews.add(customLabel);
                }

                // Zone labels get the same segmented backgrounds and dividers as the usage types.
                generateSegmentBackgroundForLayout(zoneViews, selectNotificationTypeLayout);
            }
            // day/time pickers, prefilled from the saved preference if any
            {
                // time picker UI
                et_waste_time_picker = (EditText)rootView.findViewById(R.id.et_wasteTimePicker);

                // day action
                et_waste_day_picker = (EditText)rootView.findViewById(R.id.et_wasteDayPicker);

                tv_wasteReminderText.setOnCheckedChangeListener(this);
                tv_wasteReminderEmail.setOnCheckedChangeListener(this);
                tv_wasteReminderPush.setOnCheckedChangeListener(this);

                // set up listener for time/day picker
                et_waste_day_picker.setOnClickListener(this);
                et_waste_time_picker.setOnClickListener(this);

                // disable day/time editing
                disableEditTextEditing(et_waste_day_picker);
                // Both fields lose focus and cursor, so a tap goes straight to their click
                // listener and opens the matching dialog instead of the keyboard.
                disableEditTextEditing(et_waste_time_picker);

                // default 7AM
                SimpleDateFormat df = new SimpleDateFormat("h:mm a");
                et_waste_time_picker.setText(df.format(wasteNotificationTime.getTime()));

                // default same day
                et_waste_day_picker.setText(daySelections[0]);
                selectedDayPosition = 0;

                // The profile fields are shown and the UB controls hidden for the waste path.
                ll_updateProfile.setVisibility(View.VISIBLE);
                ((LinearLayout)rootView.findViewById(R.id.ll_UBAccountUI)).setVisibility(View.GONE);

                if(account.getWasteNotificationInfo() != null) {
                    WasteNotificationInfo info = account.getWasteNotificationInfo();
                    if(info.getTime().length() > 0) {
                        et_waste_time_picker.setText(info.getTime());
                    }

                    // Only the text of daySelections[1] switches the day; anything else keeps "Day
                    // of".
                    if(info.getDayType().trim().length() > 0 && info.getDayType().equalsIgnoreCase(daySelections[1])) {
                        selectedDayPosition = 1;
                        et_waste_day_picker.setText(daySelections[1]);
                    }
                }
            }
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Creates the waste selection map with text, email and push false, then toggles one entry for
     * each "|"-separated token of the account-level reminder type; an empty string yields no
     * tokens.
     */
    private void setupWasteAccountNotificationTypeData() {
        try {
            wasteReminderNotificationSelection = new HashMap<>();
            wasteReminderNotificationSelection.put(NotificationType.TEXT, false);
            wasteReminderNotificationSelection.put(NotificationType.EMAIL, false);
            wasteReminderNotificationSelection.put(NotificationType.PUSH, false);

            if(account.getWasteNotificationInfo() != null) {
                String wasteReminderType = account.getWasteNotificationInfo().getWasteReminderType();
                StringTokenizer st = new StringTokenizer(wasteReminderType, "|");
                if(st.countTokens() > 0) {
                    do {
                        String token = st.nextToken();
                        if(token.equalsIgnoreCase("push")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderPush);
                        } else if(token.equalsIgnoreCase("email")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderEmail);
                        } else if(token.equalsIgnoreCase("text")) {
                            updateWasteReminderNotificationType(R.id.tv_wasteReminderText);
                        }
                    } while(st.hasMoreTokens());
                }
            }
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Opens a list dialog with both day options, marking the current one. Choosing the already
     * selected index changes nothing; any other choice updates selectedDayPosition and the field
     * text.
     */
    private void openDaySelectionDialog() {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(daySelections));

        UBDialogFragment dialog = new UBDialogFragment();
        dialog.setCancelable(true);
        dialog.setData(list, "Day");
        dialog.setTextViewRefAndLastPosition(et_waste_day_picker, selectedDayPosition);
        dialog.setOnItemSelectedListener(new UBDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, Object object) {
                if(selectedDayPosition == index) {
                    return;
                }

                selectedDayPosition = index;
                et_waste_day_picker.setText(daySelections[selectedDayPosition]);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        dialog.show(getFragmentManager(), "wasteDayDialog");
    }

    /**
     * Seeds the dialog from wasteNotificationTime rather than from the field text, so a time
     * loaded from a saved preference is not used as its starting value. The final false selects
     * 12-hour mode, and a pick of 18:30 stores that time and shows "6:30 PM" in an English locale.
     */
    private void openTimePickerDialog() {
        int hour = wasteNotificationTime.get(Calendar.HOUR_OF_DAY);
        int minute = wasteNotificationTime.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                wasteNotificationTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                wasteNotificationTime.set(Calendar.MINUTE, minuteOfHour);
                SimpleDateFormat df = new SimpleDateFormat("h:mm a");
                et_waste_time_picker.setText(df.format(wasteNotificationTime.getTime()));
            }
        }, hour, minute, false);

        timePickerDialog.show();
    }

    /**
     * Replacing the values of existing keys does not change the map's structure, so putting while
     * iterating keySet does not throw ConcurrentModificationException.
     */
    private void resetNotificationMapSelection(Map<NotificationType, Boolean> notificationMap) {
        Set<NotificationType> keys = notificationMap.keySet();
        for(NotificationType key : keys) {
            notificationMap.put(key, false);
        }
    }

    /**
     * Stops key input, hides the cursor and makes the field unfocusable, so it only reacts to
     * clicks.
     */
    private void disableEditTextEditing(EditText editText) {
        editText.setOnKeyListener(null);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
    }

    /**
     * Sets the shared MainActivity toolbar title and colors. In edit mode it shows a back arrow
     * that returns to page 0 when on page 1 with email reminders on, and otherwise goes back
     * through the activity. Outside edit mode it locks the drawer and hides the back arrow.
     * Nothing changes when the activity instance is null.
     */
    private void updateToolbarUI() {
        if(MainActivity.instance != null) {
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.notification_preferences));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));

            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase("EDIT_NOTIFICATION_PREFERENCES")) {
                MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
                MainActivity.instance.showHideDrawer(false);

                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
                MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(currentPageIndex == 1 && isEmailReminderSettingOn) {
                            switchPage(0);
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                });
            } else {
                MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
                MainActivity.instance.lockSlidingDrawer();

                MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            }
            // onDestroy sets this flag back to true.
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }

    /**
     * The dialog cannot be cancelled, so Close is the only way out, and it goes back through the
     * activity; exceptions while building or closing it are printed.
     */
    private void showErrorDialog(String errorMessage) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setMessage(errorMessage);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        getActivity().onBackPressed();
                    } catch(Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

            alertDialog.create().show();
        } catch(Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * PUSH is produced only by the waste push switch and VOICE only by the usage voice segment, so
     * the UB map's PUSH entry stays false.
     */
    private enum NotificationType {
        TEXT,
        EMAIL,
        PUSH,
        VOICE
    }
}
