/*
 * Reads the mode from the arguments in onCreate. onViewCreated then sets the title, binds all
 * seven fields, shows only the layout for that mode and fills the profile fields from the stored
 * user data. The save button validates the fields for the current mode and calls sendUpdate,
 * passing null for the values that mode does not send. One callback serves both modes; on success
 * it goes back through the activity's back press.
 */
package com.my.city.app.profile;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.UpdateUserInfoAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;

/**
 * Edits the signed-in user's profile (argument "type" = "type_update_profile": first and last
 * name, phone; the e-mail is shown but not changed) or password ("type_update_password": current,
 * new and repeated new password), sends it to inc_update_user_info and goes back on success.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener {

    public static final String TYPE_UPDATE_PROFILE = "type_update_profile";
    public static final String TYPE_UPDATE_PASSWORD = "type_update_password";

    /**
     * Profile mode is the default when there are no arguments or no "type" key.
     */
    private String type = TYPE_UPDATE_PROFILE;
    private EditText edt_firstName, edt_lastName, edt_email, edt_phoneNumber;
    private EditText edt_oldPassword, edt_newPassword, edt_confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any value other than the password constant leaves the fragment in profile mode,
            // because isPasswordMode matches only that constant.
            type = getArguments().getString("type", TYPE_UPDATE_PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBackHeader(isPasswordMode() ? "Change Password" : "Edit Profile");
        initUI(view);
        setData();
    }

    private boolean isPasswordMode() {
        // The comparison ignores case, so "TYPE_UPDATE_PASSWORD" also selects password mode.
        return TYPE_UPDATE_PASSWORD.equalsIgnoreCase(type);
    }

    private void initUI(View view) {
        edt_firstName = view.findViewById(R.id.edt_firstName);
        edt_lastName = view.findViewById(R.id.edt_lastName);
        edt_email = view.findViewById(R.id.edt_email);
        edt_phoneNumber = view.findViewById(R.id.edt_phoneNumber);
        edt_oldPassword = view.findViewById(R.id.edt_oldPassword);
        edt_newPassword = view.findViewById(R.id.edt_newPassword);
        edt_confirmPassword = view.findViewById(R.id.edt_confirmPassword);

        // Both layouts are in the same inflated view, and exactly one of them is visible.
        view.findViewById(R.id.updateProfileLayout).setVisibility(isPasswordMode() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.editProfilePasswordLayout).setVisibility(isPasswordMode() ? View.VISIBLE : View.GONE);

        // The e-mail cannot be edited, yet its text is still sent back unchanged with a profile
        // update.
        edt_email.setEnabled(false);
        // Formats the phone number while it is typed; the formatter is given a weak reference to
        // the field.
        edt_phoneNumber.addTextChangedListener(new UsPhoneNumberFormatter(new WeakReference<EditText>(edt_phoneNumber)));

        Button btn_save = view.findViewById(R.id.btn_save);
        // Styles the button with the app's top-bar and font colours. If this throws, it is logged,
        // the button keeps its layout style, and the click listener below is still attached.
        try {
            GradientDrawable background = new GradientDrawable();
            // Converts 8dp to pixels, for example 16 px at density 2.
            background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            background.setColor(Constants.topBar_Color);
            btn_save.setBackground(background);
            btn_save.setTextColor(Constants.font_color);
        } catch (Exception e) {
            Print.log(e);
        }
        btn_save.setOnClickListener(this);
    }

    private void setData() {
        try {
            // Fills the profile fields in both modes. With no stored user the fields stay empty,
            // and any exception is only logged.
            UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
            if (userInfo != null) {
                edt_firstName.setText(userInfo.getFirstName());
                edt_lastName.setText(userInfo.getLastName());
                edt_email.setText(userInfo.getEmail());
                edt_phoneNumber.setText(userInfo.getPhoneNumber());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Closes the keyboard before a toast or the progress dialog appears.
            Functions.hideKeyboard(getActivity());
            if (isPasswordMode()) {
                savePassword();
            } else {
                saveProfile();
            }
        }
    }

    private void saveProfile() {
        String firstName = edt_firstName.getText().toString().trim();
        String lastName = edt_lastName.getText().toString().trim();
        String phone = edt_phoneNumber.getText().toString().trim();
        // The checks run in order, so only the first failing check shows its toast.
        if (firstName.length() == 0) {
            showToast(getString(R.string.please_enter_first_name));
        } else if (lastName.length() == 0) {
            showToast(getString(R.string.please_enter_last_name));
        } else if (phone.length() > 0 && !Functions.chkPhoneNumber(phone)) {
            showToast(getString(R.string.plz_enter_correct_phone));
        } else {
            // The password arguments are null, so only the profile values are posted.
            sendUpdate(firstName, lastName, edt_email.getText().toString().trim(), phone, null, null);
        }
    }

    private void savePassword() {
        // Passwords are not trimmed, so leading and trailing spaces count when comparing and
        // sending.
        String oldPassword = edt_oldPassword.getText().toString();
        String newPassword = edt_newPassword.getText().toString();
        String confirmPassword = edt_confirmPassword.getText().toString();
        if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
            showToast(getString(R.string.all_fields_required));
        } else if (!newPassword.equals(confirmPassword)) {
            showToast("The new passwords do not match.");
        } else {
            // The profile arguments are null, so only the two passwords are posted.
            sendUpdate(null, null, null, null, oldPassword, newPassword);
        }
    }

    private void sendUpdate(String firstName, String lastName, String email, String phone,
                            String oldPassword, String newPassword) {
        // The connection is checked before any controller is made, so no progress dialog is shown
        // in this case.
        if (!Constants.isOnline(getContext())) {
            showToast(getString(R.string.no_internet));
            return;
        }
        try {
            UpdateUserInfoAPIController controller = UpdateUserInfoAPIController.newInstance(getContext());
            // The values are handed to the controller before startWebService sends them.
            controller.postData(firstName, lastName, email, phone, oldPassword, newPassword);
            controller.startWebService(new WebControllerCallback<UserInfo>() {
                @Override
                public void pre() {
                    // The progress dialog shown here is dismissed in each of the four callbacks
                    // that follow.
                    showProgressDialog();
                }

                @Override
                public void postSuccess(UserInfo result) {
                    dismissProgressDialog();
                    showToast(isPasswordMode() ? "Your password has been changed." : "Your profile has been updated.");
                    // The toast is shown first; the isAdded check guards getActivity, which is
                    // null once the fragment is detached.
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    if (isAdded()) {
                        showToast(message != null && message.length() > 0 ? message : getString(R.string.something_wrong));
                    }
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    // On token expiry only the progress dialog is closed, and no message is shown.
                    dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            // Closes a progress dialog that pre may already have shown when setting up or starting
            // the controller throws.
            dismissProgressDialog();
            Print.log(e);
        }
    }
}
