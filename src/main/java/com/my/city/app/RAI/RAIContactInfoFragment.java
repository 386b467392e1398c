/*
 * Collects a reporter's first name, last name, email and phone for a report, prefilled from the
 * stored user when logged in. On Next, the fields are checked against the global Tyler311Setting.
 * On Skip, the check is bypassed. Either way, the typed values are stored as JSON in
 * Constants.RAI_CONTACT_INFO, and the content frame is replaced with the fragment picked by
 * SubCategory_Fr.getAppropriateRAIFragment. The category and subcategory arguments this fragment
 * received are passed on unchanged, so the next screen reads the same "RAI_CAT" and "RAI_SUB_CAT"
 * keys.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.Tyler311Setting;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class RAIContactInfoFragment extends BaseFragment implements View.OnClickListener {
	private Button nextButton, skipButton;
	private EditText firstName,lastName,eMail,phoneNumber;
	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;
	/**
	 * Filled from Constants.const_tyler311Setting in showHideSkipButton and read again by
	 * validateForm to decide which fields are mandatory.
	 */
	Tyler311Setting tyler311Setting = null;

	/**
	 * These four strings are only set by validateForm, so createContactInfoJSONObject must run
	 * after it.
	 */
	private String first;
	private String last;
	private String email;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on each creation so contact info from an earlier pass is not carried into this
		// report until Next or Skip stores new data.
		Constants.RAI_CONTACT_INFO = null;
		initArguments();
	}

	private void initArguments() {
		try {
			raiCategory = (RaiCategory)  getArguments().getSerializable("RAI_CAT");
			raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
		} catch(Exception ex) {
			Print.printMessage(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rai_contact_info, null);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initUI(view);

	}
	private void initUI(View view) {

		try {
			nextButton = (Button) view.findViewById(R.id.nextButton);
			skipButton = (Button) view.findViewById(R.id.skipButton);

			firstName = (EditText) view.findViewById(R.id.edt_firstName);
			lastName = (EditText)  view.findViewById(R.id.edt_lastName);
			eMail = (EditText)  view.findViewById(R.id.edt_email);
			phoneNumber = (EditText)  view.findViewById(R.id.edt_phoneNumber);
			// The formatter holds the field only through a WeakReference and reformats the phone
			// number as the user types.
			UsPhoneNumberFormatter addLineNumberFormtter = new UsPhoneNumberFormatter(new WeakReference<EditText>(phoneNumber));
			phoneNumber.addTextChangedListener(addLineNumberFormtter);

			nextButton.setOnClickListener(this);
			skipButton.setOnClickListener(this);

			UserInfo userData = AppPreference.getInstance(getContext()).getUserData();
			// Prefill happens only when stored user data exists and the user is logged in;
			// otherwise all fields start empty.
			if(userData != null && AppPreference.getInstance(getContext()).isUserLogin()){
				firstName.setText(userData.getFirstName());
				lastName.setText(userData.getLastName());
				eMail.setText(userData.getEmail());
				phoneNumber.setText(userData.getPhoneNumber());
			}
			showHideSkipButton();
		}catch (Exception e){
			Print.log(e);
		}
	}

	private void showHideSkipButton() {
		// Skip is offered only for categories that do not require contact info.
		if(raiCategory.isContactInfoRequired()){
			skipButton.setVisibility(View.GONE);
		}else{
			skipButton.setVisibility(View.VISIBLE);
		}

		if(Constants.const_tyler311Setting != null){
			tyler311Setting = Constants.const_tyler311Setting;
		}
	    // A trailing asterisk in the hint marks each field the setting makes mandatory, matching
	    // the checks in validateForm.
	    if(tyler311Setting.isFirstNameRequired()){
			firstName.setHint("First Name *");
		}

		if(tyler311Setting.isLastNameRequired()){
			lastName.setHint("Last Name *");
		}

		if(tyler311Setting.isEmailAddressRequired()){
			eMail.setHint("Email *");
		}

		if(tyler311Setting.isPhoneNumberRequired()){
			phoneNumber.setHint("Phone *");
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.nextButton) {
				openNextScreen(false);
			} else if (v.getId() == R.id.skipButton) {
				openNextScreen(true);
			}
		}catch (Exception ex){
			Print.printMessage(ex);
		}

	}
	private void openNextScreen(boolean isSkip) {
		try {
			Functions.hideKeyboard(getActivity());
			// Order matters: validateForm copies the field texts into first/last/email/phone,
			// which the JSON step right after reads.
			if (validateForm(isSkip)) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("RAI_CAT", raiCategory);
				bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);

				Constants.RAI_CONTACT_INFO = createContactInfoJSONObject();
				Fragment fragment = SubCategory_Fr.getAppropriateRAIFragment(bundle);

				FragmentManager fragManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragTransaction = fragManager.beginTransaction();
				fragTransaction.replace(R.id.content_frame, fragment);
				// The back stack entry is named after the class currently in content_frame, which
				// is this fragment before the replace commits.
				fragTransaction.addToBackStack(fragManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
				fragTransaction.commit();
			}
		}catch (Exception ex){
			Print.printMessage(ex);
		}

	}
	private JSONObject createContactInfoJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			boolean haveData = false;
			// Length is tested on the trimmed text but the untrimmed value is stored; for example,
			// "  Ann " passes and is saved as "  Ann ".
			if(first.trim().length() > 0){
				haveData = true;
				jsonObject.put("firstName", first);
			}
			if(last.trim().length() > 0){
				haveData = true;
				jsonObject.put("lastName", last);
			}
			if(email.trim().length() > 0){
				haveData = true;
				jsonObject.put("email", email);
			}
			if(phone.trim().length() > 0){
				haveData = true;
				jsonObject.put("phoneNumber", phone);
			}
			// When all four fields are blank the result is null, so Constants.RAI_CONTACT_INFO
			// ends up null rather than an empty object.
			if(!haveData){
				return null;
			}
		}catch (Exception ex){
			Print.printMessage(ex);
		}

		return jsonObject;
	}

	private boolean validateForm(boolean isSkip) {
		first = "";
		last = "";
		email = "";
		phone = "";
		// Texts are captured before the skip check, so a skipped form still sends whatever the
		// user typed.
		first = firstName.getText().toString();
		last = lastName.getText().toString();
		email = eMail.getText().toString();
		phone = phoneNumber.getText().toString();
	    if(isSkip){
	    	return true;
		}
		// Checks run in a fixed order: first name, last name, email required, email format, phone
		// required, phone format. The first failure shows its toast and returns false. Format
		// checks apply only to non-blank values, so an empty optional email passes.
		if(Functions.trim(first).length() == 0 && tyler311Setting != null && tyler311Setting.isFirstNameRequired()){
			Functions.showToast(getContext(), getString(R.string.please_enter_first_name));
			return false;
		}else if(Functions.trim(last).length() == 0 && tyler311Setting != null && tyler311Setting.isLastNameRequired()){
			Functions.showToast(getContext(), getString(R.string.please_enter_last_name));
			return false;
		}else if(Functions.trim(email).length() == 0 && tyler311Setting != null && tyler311Setting.isEmailAddressRequired()){
			Functions.showToast(getContext(), getString(R.string.please_enter_email_address));
			return false;
		}else if(Functions.trim(email).length() > 0 && !Functions.validateEmail(email)){
			Functions.showToast(getContext(), getString(R.string.plz_enter_valid_email));
			return false;
		}else if(Functions.trim(phone).length() == 0 && tyler311Setting != null && tyler311Setting.isPhoneNumberRequired()){
			Functions.showToast(getContext(), getString(R.string.please_enter_phone_number));
			return false;
		}else if(Functions.trim(phone).length() > 0 && !Functions.chkPhoneNumber(phone)){
			Functions.showToast(getContext(), getString(R.string.plz_enter_correct_phone));
			return false;
		}
		return true;
	}

	/**
	 * Method to check if login is required
	 */
	private boolean isLoginRequired() {
		// True when the selected category needs login or any subcategory in
		// Constants.mSubcategoryList does; the scan stops at the first one that needs it.
		boolean isLoginRequired = false;
		if(Constants.selRaiCategory != null && Constants.selRaiCategory.getIsLoginRequired()) {
			isLoginRequired = true;
		}
		try{
			if(Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0){
				for (int index = 0; index < Constants.mSubcategoryList.size(); index++){
					RaiSubcategory subCategory = Constants.mSubcategoryList.get(index);
					if(subCategory.isLoginRequired()){
						isLoginRequired = true;
						break;
					}
				}
			}
		}catch (Exception ex){
			Print.printMessage(ex);
		}
		return isLoginRequired;
	}
}
