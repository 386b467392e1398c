/*
 * Shows a screen where the user enrolls a utility account in automatic payments, or changes or
 * cancels an existing enrollment. The arguments supply the account, its payment methods and the
 * account's list position. onViewCreated then builds two horizontal lists, one of payment methods
 * and one of draft days. When the account already has active auto-pay, it preselects the stored
 * method and day. The selection in each list is held both as an index field and as each item's
 * selected flag, and the update methods keep the two in step. The buttons start an add, update or
 * cancel web call; on success the changed account and its position go out as a local broadcast and
 * the back stack is popped.
 */
package com.my.city.app.utilitybilling.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.AddUpdateAutoPayAPIController;
import com.my.city.app.apicontroller.CancelAutoPayAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.beans.PaymentDate;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.adapter.PaymentMethodAdapter;
import com.my.city.app.utilitybilling.adapter.PaymentSelectionDateAdapter;
import com.my.city.app.utilitybilling.model.UBAutoPay;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

public class EnrollAutoPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Broadcast actions sent through sendBroadcast with the extras "account" and "position"; the
     * add/update success path sends ACTION_ADD_AUTOPAYINFO for both modes.
     */
    public static final String ACTION_ADD_AUTOPAYINFO = "action_add_autopayinfo";
    public static final String ACTION_UPDATE_AUTOPAYINFO = "action_update_autopayinfo";
    public static final String ACTION_CANCEL_AUTOPAYINFO = "action_cancel_autopayinfo";

    /**
     * Outer bounds for the selectable draft day; loadData clamps any site-configured range into
     * 1..28.
     */
    private static final int DEFAULT_MAX_DAY = 28;
    private static final int DEFAULT_MIN_DAY = 1;

    private View rootView;
    private ArrayList<PaymentDate> paymentDates = new ArrayList<>();
    private ArrayList<UBPaymentMethod> paymentMethods;
    private RecyclerView paymentMethodList, paymentDayList;
    private Account account;

    private int accountPosition;
    private PaymentDate selectedPaymentDate;
    private UBPaymentMethod selectedPaymentMethod;
    private AddUpdateAutoPayAPIController enrollInAutoPayAPIController;
    private CancelAutoPayAPIController cancelAutoPayAPIController;

    private PaymentMethodAdapter mPaymentMethodAdapter;
    private PaymentSelectionDateAdapter mPaymentSelectionDateAdapter;
    /**
     * -1 means nothing is selected; any other value is an index into paymentMethods or
     * paymentDates.
     */
    private int selectedPaymentMethodIndex = -1;
    private int selectedPaymentDateIndex = -1;

    /**
     * Taken from the account; null, or a value whose isEnrolled is false, gives the
     * fresh-enrollment layout.
     */
    private UBAutoPay autoPayInfo;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enroll_auto_pay, container, false);
        // Arguments are read only when the "account" key is present; otherwise account and
        // paymentMethods stay null, and loadData shows the error dialog.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("account")) {
                account = (Account) arguments.getSerializable("account");
                paymentMethods = (ArrayList<UBPaymentMethod>) arguments.getSerializable("paymentMethods");
                accountPosition = arguments.getInt("position");
                if (account != null) {
                    autoPayInfo = account.getAutoPayInfo();
                }
                if (paymentMethods != null) {
                    for (UBPaymentMethod method : paymentMethods) {
                        // Clears any selected flag the shared method objects carry in, so the only
                        // preselection is the one made from autoPayInfo in
                        // addPaymentMethodSelectionAdapter.
                        method.setSelected(false);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI assigns the RecyclerViews that loadData's adapter setup uses, and
        // loadData fills paymentDates before the day adapter is built from it.
        updateHeader();
        initUI(view);
        loadData();
        addPaymentSelectionDateAdapter();
    }

    /**
     * Builds the list of draft days and, if payment methods exist, their adapter. With a
     * restricted range the site's min and max are used. An inverted pair falls back to 1..28, and
     * the result is clamped to that range. Example: min 5, max 31 becomes days 5..28, 24 entries;
     * min 20, max 10 becomes 1..28.
     */
    private void loadData() {
        IncodeSiteSetting incodeUtilitySiteSetting = ((UILApplication) getActivity().getApplication()).getIncodeUtilitySiteSetting();
        int minimumDay = DEFAULT_MIN_DAY;
        int maximumDay = DEFAULT_MAX_DAY;
        if (incodeUtilitySiteSetting != null) {
            if (incodeUtilitySiteSetting.isRestrictDraftDateRange()) {
                maximumDay = incodeUtilitySiteSetting.getDraftDateMaxPaymentDay();
                minimumDay = incodeUtilitySiteSetting.getDraftDateMinPaymentDay();
                if (minimumDay > maximumDay) { // inconsistency present;
                    minimumDay = DEFAULT_MIN_DAY;
                    maximumDay = DEFAULT_MAX_DAY;
                }
                if (minimumDay < DEFAULT_MIN_DAY) {
                    minimumDay = DEFAULT_MIN_DAY;
                }
                if (maximumDay > DEFAULT_MAX_DAY) {
                    maximumDay = DEFAULT_MAX_DAY;
                }
            }
        }

        // paymentDates lives on the fragment instance, so filling only when empty keeps a
        // recreated view from appending the days a second time.
        if (paymentDates.isEmpty()) {
            for (int i = minimumDay; i <= maximumDay; i++) {
                paymentDates.add(new PaymentDate().setDayNumber(i));
            }
        }

        if (paymentMethods != null && paymentMethods.size() != 0) {
            addPaymentMethodSelectionAdapter();
        } else {
            showErrorDialog(getString(R.string.unable_to_get_payment_methods));
        }
    }

    private boolean isEnrolled() {
        return autoPayInfo != null && autoPayInfo.isEnrolled();
    }

    /**
     * Creates the day adapter once per fragment and reuses it. The listener and the RecyclerView
     * binding are reapplied on every call, because a recreated view has a new RecyclerView.
     */
    private void addPaymentSelectionDateAdapter() {
        try {
            if (mPaymentSelectionDateAdapter == null) {
                mPaymentSelectionDateAdapter = new PaymentSelectionDateAdapter(this);
                mPaymentSelectionDateAdapter.setData(paymentDates);
            }
            mPaymentSelectionDateAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle data) {
                    try {
                        // The adapter reports a tap as a Bundle holding the item under "data", the
                        // new state under "isSelected" and the index under "position".
                        PaymentDate selectedDayObj = (PaymentDate) data.getSerializable("data");
                        boolean isSelected = data.getBoolean("isSelected", false);
                        int position = data.getInt("position");
                        updateSelectedPaymentDate(selectedDayObj, isSelected, position);
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                }
            });
            paymentDayList.setAdapter(mPaymentSelectionDateAdapter);
            // Preselects the day equal to the stored payment day. If that day lies outside the
            // generated range, no day is selected and the user must pick one.
            if (isEnrolled()) {
                for (int i = 0; i < paymentDates.size(); i++) {
                    PaymentDate date = paymentDates.get(i);
                    if (date.getDayNumber() == autoPayInfo.getPaymentDay()) {
                        updateSelectedPaymentDate(date, true, i);
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Same pattern as the day adapter: the adapter is built once, and the listener and binding are
     * set again for the current view.
     */
    private void addPaymentMethodSelectionAdapter() {
        try {
            if (mPaymentMethodAdapter == null) {
                mPaymentMethodAdapter = new PaymentMethodAdapter(this);
                mPaymentMethodAdapter.setData(paymentMethods);
            }
            mPaymentMethodAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter adapter, Bundle data) {
                    try {
                        UBPaymentMethod selectedMethod = (UBPaymentMethod) data.getSerializable("data");
                        boolean isSelected = data.getBoolean("isSelected", false);
                        int position = data.getInt("position");
                        updateSelectedPaymentMethod(selectedMethod, isSelected, position);
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                }
            });
            paymentMethodList.setAdapter(mPaymentMethodAdapter);
            // Matches the enrolled method by source id, ignoring case; methods with an empty id
            // never match. If several match, each call deselects the previous one, so the last
            // match stays selected.
            if (isEnrolled()) {
                for (int i = 0; i < paymentMethods.size(); i++) {
                    UBPaymentMethod method = paymentMethods.get(i);
                    String selectedPaymentMethodId = method.getSourceId();
                    if (!TextUtils.isEmpty(selectedPaymentMethodId)
                            && selectedPaymentMethodId.equalsIgnoreCase(autoPayInfo.getSourceId())) {
                        updateSelectedPaymentMethod(method, true, i);
                    }
                }
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Keeps at most one method selected. Example: with index 2 selected, selecting position 4
     * clears item 2's flag, sets item 4's and stores index 4. A deselect clears whatever index is
     * stored, whatever position is passed. A null method is ignored, and position must be a valid
     * index into paymentMethods.
     */
    private void updateSelectedPaymentMethod(UBPaymentMethod selectedMethod, boolean isSelected, int position) {
        if (selectedMethod != null) {
            if (isSelected) {
                if (selectedPaymentMethodIndex != -1) {
                    paymentMethods.get(selectedPaymentMethodIndex).setSelected(false);
                }
                selectedPaymentMethod = selectedMethod;
                selectedPaymentMethodIndex = position;
                paymentMethods.get(position).setSelected(true);
            } else {
                if (selectedPaymentMethodIndex != -1) {
                    paymentMethods.get(selectedPaymentMethodIndex).setSelected(false);
                }
                selectedPaymentMethodIndex = -1;
                selectedPaymentMethod = null;
            }
            // The whole list is refreshed because up to two rows changed their flags.
            mPaymentMethodAdapter.notifyDataSetChanged();
            if (selectedPaymentMethodIndex != -1) {
                // Scrolls the chosen item into view, which matters when it is preselected
                // off-screen in the horizontal list.
                paymentMethodList.scrollToPosition(selectedPaymentMethodIndex);
            }
        }
    }

    /**
     * Single-selection logic for days, the same as for methods. Example: with day index 0
     * selected, selecting position 9 unselects day 0, marks day 9 and stores index 9. Deselecting
     * resets the index to -1 and clears selectedPaymentDate, which disables submission in
     * onAddUpdateAutoPay.
     */
    private void updateSelectedPaymentDate(PaymentDate selectedDayObj, boolean isSelected, int position) {
        if (selectedDayObj != null) {
            if (isSelected) {
                if (selectedPaymentDateIndex != -1) {
                    paymentDates.get(selectedPaymentDateIndex).setSelected(false);
                }
                selectedPaymentDate = selectedDayObj;
                selectedPaymentDateIndex = position;
                paymentDates.get(position).setSelected(true);
            } else {
                if (selectedPaymentDateIndex != -1) {
                    paymentDates.get(selectedPaymentDateIndex).setSelected(false);
                }
                selectedPaymentDateIndex = -1;
                selectedPaymentDate = null;
            }
            mPaymentSelectionDateAdapter.notifyDataSetChanged();
            if (selectedPaymentDateIndex != -1) {
                paymentDayList.scrollToPosition(selectedPaymentDateIndex);
            }
        }
    }

    /**
     * Wires the buttons and list layouts, and switches to the enrolled layout when auto-pay is
     * active. Any exception is logged and the rest of the setup is skipped, so a failed cast
     * leaves later views unconfigured.
     */
    private void initUI(View view) {
        try {
            Button enrollAutoPay = (Button) view.findViewById(R.id.enrollAutoPay);
            enrollAutoPay.setOnClickListener(this);
            // The background is assumed to be a GradientDrawable; any other type throws
            // ClassCastException and is caught below.
            GradientDrawable bgShape = (GradientDrawable) enrollAutoPay.getBackground();
            bgShape.setColor(Constants.topBar_Color);
            enrollAutoPay.setTextColor(Constants.font_color);

            paymentMethodList = (RecyclerView) view.findViewById(R.id.paymentMethodList);
            paymentDayList = (RecyclerView) view.findViewById(R.id.paymentDayList);

            LinearLayoutManager paymentMethodLayoutManager = new LinearLayoutManager(getContext());
            paymentMethodLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            paymentMethodList.setLayoutManager(paymentMethodLayoutManager);

            LinearLayoutManager paymentDayLayoutManager = new LinearLayoutManager(getContext());
            paymentDayLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            paymentDayList.setLayoutManager(paymentDayLayoutManager);
            // Enrolled accounts hide the enroll header and button and show the Cancel and Save
            // pair instead, so only one set of actions is reachable.
            if (isEnrolled()) {
                view.findViewById(R.id.enrollAutoPayHeaderText).setVisibility(View.GONE);
                LinearLayout enrolledAccountButtonsLayout = view.findViewById(R.id.enrolledAccountButtonsLayout);
                enrolledAccountButtonsLayout.setVisibility(View.VISIBLE);
                enrollAutoPay.setVisibility(View.GONE);
                Button cancelAutoPay = view.findViewById(R.id.btn_cancelAutopay);
                cancelAutoPay.setTextColor(Constants.topBar_Color);

                Button btn_save = (Button) view.findViewById(R.id.btn_save);
                // mutate() gives this button its own drawable state, so recoloring it does not
                // change other views that share the same background resource.
                GradientDrawable btn_background = (GradientDrawable) btn_save.getBackground().mutate();
                btn_background.setColor(Constants.topBar_Color);
                btn_save.setTextColor(Constants.font_color);

                cancelAutoPay.setOnClickListener(this);
                btn_save.setOnClickListener(this);
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    /**
     * Restyles the host activity's action bar through its static view fields; if any of them is
     * null the exception is logged and the header stays partly updated.
     */
    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_title_enrollautopay));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.unlockSlidingDrawer();
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.enrollAutoPay) {
                // The mode string is passed to the controller and is also compared in postSuccess
                // to choose the success message.
                onAddUpdateAutoPay("mode_add_autopay");
            } else if (v.getId() == R.id.btn_cancelAutopay) {
                onCancelAutoPayClick();
            } else if (v.getId() == R.id.btn_save) {
                onAddUpdateAutoPay("mode_update_autopay");
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void onCancelAutoPayClick() {
        try {
            // Ignores further taps while a cancel call is still running, so the confirmation and
            // the request are not repeated.
            if (cancelAutoPayAPIController != null && cancelAutoPayAPIController.isWebServiceRunning()) {
                return;
            }
            showConfirmationDialog(getString(R.string.msg_cancel_autopay), getString(R.string.cancel_autopay).toUpperCase(),
                    getString(R.string.btn_cancel), new OnConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            callCancelAutoPayAPI();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Posts the account to the cancel endpoint with a new controller. The progress dialog shows in
     * pre and closes on every outcome.
     */
    private void callCancelAutoPayAPI() {
        try {
            cancelAutoPayAPIController = CancelAutoPayAPIController.newInstance(getActivity());
            cancelAutoPayAPIController.postData(account);
            cancelAutoPayAPIController.startWebService(new WebControllerCallback() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Object data) {
                    try {
                        dismissProgressDialog();
                        // The user must acknowledge the message. Only then is the cancel broadcast
                        // sent, with null auto-pay info, and the screen closed.
                        showMessageDialog(getString(R.string.ub_cancl_unroll_successfully, account.getAccountNumber()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            sendBroadcast(ACTION_CANCEL_AUTOPAYINFO, null);
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        } catch (Exception e) {
                                            Print.log(e);
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        Print.log(e);
                    }
                }

                @Override
                public void postFail(APIController form, String errMsg) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), errMsg);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(), getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Both a day and a method must be selected; otherwise a toast asks for them and no request is
     * made.
     */
    private void onAddUpdateAutoPay(String mode) {
        try {
            if (selectedPaymentDate != null && selectedPaymentMethod != null) {
                callEnrollInAutoPayAPI(mode);
            } else {
                Functions.showToast(getContext(), getString(R.string.ub_please_select_card_and_payment_day));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Sends the selected day number, the method's source id and the account. On success,
     * sendBroadcast stores the returned UBAutoPay on the account.
     */
    private void callEnrollInAutoPayAPI(final String mode) {
        enrollInAutoPayAPIController = AddUpdateAutoPayAPIController.newInstance(getContext());
        enrollInAutoPayAPIController.setMode(mode);
        enrollInAutoPayAPIController.postData(selectedPaymentDate.getDayNumber(), selectedPaymentMethod.getSourceId(), account);
        enrollInAutoPayAPIController.startWebService(new WebControllerCallback<UBAutoPay>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(UBAutoPay data) {
                tryToDismissProgressDialog();
                sendBroadcast(ACTION_ADD_AUTOPAYINFO, data);
                // The add mode gets the enrollment message, and any other mode gets the update
                // message.
                Functions.showToast(getContext(), getString(mode.equalsIgnoreCase("mode_add_autopay") ? R.string.ub_unroll_successfully : R.string.ub_unroll_update_successfully));
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void postFail(APIController form, String errMsg) {
                tryToDismissProgressDialog();
                // A 401 response gets no error toast here; any other failure shows the server's
                // message.
                if (form.getResponseCode() != 401)
                    showToast(errMsg);
            }

            @Override
            public void onNetworkError() {
                tryToDismissProgressDialog();
                Functions.showToast(getContext(), getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                tryToDismissProgressDialog();
                showToast(getString(R.string.something_wrong_try_again_later));
            }
        });
    }

    /**
     * Dismisses the progress dialog only when there is no controller, or when the controller no
     * longer reports a running call. While a call is still marked as running, the dialog stays up.
     */
    private void tryToDismissProgressDialog() {
        if (enrollInAutoPayAPIController == null || !enrollInAutoPayAPIController.isWebServiceRunning())
            dismissProgressDialog();
    }

    /**
     * The dialog cannot be cancelled, so its Close button is the only way out, and it pops the
     * back stack.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.alert_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        builder.create().show();
    }

    /**
     * Writes data into the account before sending, so both the receivers and this fragment's
     * account see the new auto-pay state; null clears it. LocalBroadcastManager delivers the
     * intent only within this app's process.
     */
    private void sendBroadcast(String action, UBAutoPay data) {
        Intent intent = new Intent();
        intent.setAction(action);
        account.setAutoPayInfo(data);
        intent.putExtra("account", account);
        intent.putExtra("position", accountPosition);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
