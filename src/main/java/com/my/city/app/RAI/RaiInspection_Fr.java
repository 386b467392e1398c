/*
 * Collects an inspection request for the RAI flow: a preferred time slot, permit number, permit
 * type, inspection code, name and phone. It stores them through AppPreference and then opens
 * RaiLocation_Fr. The category and subcategories arrive as fragment arguments in onCreate and are
 * passed on unchanged to the next screen. When Constants.goto_Addnotes is set, onCreateView skips
 * the form and goes straight to the location step; otherwise it binds the views, loads the
 * permit-type and inspection-code lists from the database and refills the form from saved data.
 * The chooser dialogs write the selected indexes into permitType_pos and inspCode_pos, which
 * saveValidate checks and uses to look up the strings it stores.
 */
package com.my.city.app.RAI;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.dialog.InspectionDialogFragment;
import com.my.city.app.dialog.PermitTypeDialogFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;

public class RaiInspection_Fr extends Fragment implements OnCheckedChangeListener,
		OnEditorActionListener, OnClickListener {
	
	View v;
	
	/**
	 * radiChcked is 0 for no slot, 1 for AM, 2 for PM and 3 for no preference, matching the
	 * timeInterval ordinals. The two positions are -1 until a list entry is chosen or restored.
	 */
	int radiChcked = 0, permitType_pos = -1, inspCode_pos = -1;
	TextView inspCode_Spinner, permitType_Spinner;
	RadioGroup timeRadioGroup;
	ImageView nextBT;
	EditText permitNumber, name_Edt, phone_Edt;
	RadioButton AM_RB, PM_RB, noPref_RB;

	private TextView inspection_lbl;

	private View inspection_time_group;

	 /**
	  * Filled by setData and indexed by the saved or chosen positions, so a position is only
	  * meaningful against the list that was loaded alongside it.
	  */
	 String[] permitTypes, inspectionCodes;
	
	boolean performing = false;

	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;
	
	/**
	 * The constant order matters: saveValidate turns radiChcked into a name with
	 * values()[radiChcked], so 1 gives AM, 2 gives PM and 3 gives NO_PREFERENCE.
	 */
	public enum timeInterval {
			NOTHING,
			AM,
			PM,
			NO_PREFERENCE
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the arguments... 
		readArguments();
	}
	
	/**
	 * If the arguments are missing or hold other types, the exception is only logged and the
	 * fields stay null; performNext then passes those nulls on to the location screen.
	 */
	private void readArguments() {
		try {
			raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
			raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.rai_submit_inspection, null);

		// In this branch init is never called, so none of the view fields are bound before the
		// fragment is replaced.
		if(Constants.goto_Addnotes) {
			performing = true;
			performNext();
		}else{
			init();
			setData();
			String[] savedData = AppPreference.getInstance(getActivity()).getRAIInspectionData();
			if(savedData != null) {
				// Only an array of exactly eight entries is restored; any other length leaves the
				// form with the defaults from setData.
				if(savedData.length == 8) {
					reloadLocalData(savedData);
				}
			}
		}
		return v;
	}
	
	
	private void init() {
	
		timeRadioGroup = (RadioGroup)v.findViewById(R.id.inspection_radioGroup);
		inspection_time_group = v.findViewById(R.id.inspection_time_group);
		inspection_lbl = (TextView) v.findViewById(R.id.inspection_lbl);
		AM_RB = (RadioButton)v.findViewById(R.id.am_RB);
		PM_RB = (RadioButton)v.findViewById(R.id.pm_RB);
		noPref_RB = (RadioButton)v.findViewById(R.id.noPreference_RB);
		
		permitNumber = (EditText) v.findViewById(R.id.Permit_numEdt);
		// Colour the last character of the hint (the required marker) red
		Spannable wordtoSpan = new SpannableString(permitNumber.getHint().toString());        
    	// The span covers the last character of the hint, so the hint must be non-empty; an empty
    	// hint makes the start index -1 and setSpan throws.
    	wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), wordtoSpan.length()-1, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	permitNumber.setHint(wordtoSpan);
    	
		name_Edt= (EditText) v.findViewById(R.id.name_Edt);
		
		phone_Edt= (EditText) v.findViewById(R.id.phone_Edt);
		permitType_Spinner = (TextView) v.findViewById(R.id.permitType_spinner);
		inspCode_Spinner = (TextView) v.findViewById(R.id.inspCode_spinner);
		permitType_Spinner.setOnClickListener(this);
		inspCode_Spinner.setOnClickListener(this);
		
		nextBT = (ImageView)v.findViewById(R.id.rai_nextBt);
		nextBT.setOnClickListener(this);
		
	}
	
	/**
	 * Pre-selects "no preference" before the listener is attached, so that initial check does not
	 * trigger onCheckedChanged.
	 */
	private void setData() {
		radiChcked = 3;
		noPref_RB.setChecked(true);
		timeRadioGroup.setOnCheckedChangeListener(this);
		String[] codes = null;
		String[] types = null;

		// Subcategory-specific lists are used only when the first entry of
		// Constants.mSubcategoryList has a non-empty type; otherwise, or if that query returns no
		// types, the lists for Constants.selCategory_id are used.
		if (Constants.mSubcategoryList != null && Constants.mSubcategoryList.size() > 0 && !Constants.mSubcategoryList.get(0).getRaiSubcat_type().isEmpty()) {
			types = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getpermitType(Constants.mSubcategoryList.get(0).getRaiSubcat_id(), true);
			codes = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getInspectionCode(Constants.mSubcategoryList.get(0).getRaiSubcat_id(), true);
		}

		if (types != null && types.length > 0) {
			permitTypes = types;
			inspectionCodes = codes;
		} else {
			// Selected category_id to show Parmit type and
			// inspection code from database
			permitTypes = new DBParser(UILApplication.application.getDbHelper()
					.getReadableDatabase()).getpermitType(Constants.selCategory_id,false);

			inspectionCodes = new DBParser(UILApplication.application
					.getDbHelper().getReadableDatabase())
					.getInspectionCode(Constants.selCategory_id,false);

		}
		
		// Both lists must be non-empty, otherwise the alert is shown at once. The spinner clicks
		// repeat the same check.
		if(permitTypes != null && permitTypes.length > 0 && inspectionCodes != null && inspectionCodes.length > 0) {
			setParmitTypeData(permitTypes);
			setInspectionCodesData(inspectionCodes);
		}else{
			showNoDataDialog();
		}
		
	}
	
	private void setParmitTypeData(String[] permitTypes) {
		if(permitTypes != null && permitTypes.length > 0) {
			this.permitTypes = permitTypes;
		}
	}
	
	private void setInspectionCodesData(String[] iCodes) {
		if(iCodes != null && iCodes.length > 0) {
			this.inspectionCodes = iCodes;
		}
	}

	/**
	 * Reuses the login dialog layout as a plain alert by hiding every input, the cross and the
	 * cancel button, which leaves a title, a message and OK. Because the dialog is not cancelable,
	 * only OK closes it.
	 */
	private void showNoDataDialog() {
		final Dialog logInDialog = new Dialog(getActivity());
		logInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logInDialog.setContentView(R.layout.rai_login_dialog);
		logInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		logInDialog.findViewById(R.id.edt_firstName).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.edt_lastName).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.edt_email).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.edt_phoneNumber).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.tvCross).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.rai_login_cancel).setVisibility(View.GONE);
		logInDialog.findViewById(R.id.seprator).setVisibility(View.GONE);

		TextView headerTitle = (TextView) logInDialog.findViewById(R.id.headerTitle);
		headerTitle.setText("Alert");

		TextView dialogTitle = (TextView) logInDialog.findViewById(R.id.dialogTitle);
		dialogTitle.setText("No Inspection code & Permit type found from database");

		CustomTextView rai_login_submit = (CustomTextView) logInDialog.findViewById(R.id.rai_login_submit);
		rai_login_submit.setText("OK");

		rai_login_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logInDialog.dismiss();

			}
		});
		logInDialog.setCancelable(false);
		logInDialog.show();
	}
	
	/**
	 * Index 0 is matched against the AM and PM names, and any other value, including
	 * NO_PREFERENCE, selects no preference. Indexes 2 and 4 are parsed as list positions, 6 and 7
	 * go into name and phone, and 3 and 5 are not read.
	 */
	private void reloadLocalData(String[] savedData) {
		if(savedData[0].equalsIgnoreCase(timeInterval.AM.toString())) {
			radiChcked = 1;
			AM_RB.setChecked(true);
		}else if(savedData[0].equalsIgnoreCase(timeInterval.PM.toString())){
			radiChcked = 2;
			PM_RB.setChecked(true);
		}else{
			radiChcked = 3;
			noPref_RB.setChecked(true);
		}
		
		if(!savedData[1].equalsIgnoreCase("")) {
			permitNumber.setText(savedData[1]);
		}
		permitType_pos = Integer.parseInt(savedData[2]);
		// The bounds check drops a saved position that no longer fits the list loaded now. For
		// example, a saved 5 against three permit types leaves the label unchanged but keeps
		// permitType_pos at 5.
		if(permitType_pos > -1 && permitTypes.length > permitType_pos) {
			permitType_Spinner.setText(permitTypes[permitType_pos]);
		}
		inspCode_pos = Integer.parseInt(savedData[4]);
		if(inspCode_pos > -1 && inspectionCodes.length > inspCode_pos) {
			inspCode_Spinner.setText(inspectionCodes[inspCode_pos]);
		}
		name_Edt.setText(savedData[6].toString());
		phone_Edt.setText(savedData[7].toString());
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Builds an accessibility description, for example the label "Inspection Time" with PM
        // checked gives "Inspection Time selected PM". Focus is then requested on the group so the
        // new value is presented.
        String tts = "AM";
		try{
		if(group == timeRadioGroup) {
			switch (checkedId) {
			case R.id.am_RB:
				radiChcked = 1;
				tts = "AM";
				break;
			case R.id.pm_RB:
				radiChcked = 2;
				tts = "PM";
				break;
				case R.id.noPreference_RB:
					radiChcked = 3;
					tts = " No Preference";
					break;
			default:
				// Any other id resets the slot to 0, and saveValidate then returns without saving
				// or showing a message.
				radiChcked = 0;
				break;
			}
		}
		
		String text1 = inspection_lbl.getText()+" selected "+tts;
		inspection_time_group.setContentDescription(text1);
		inspection_time_group.requestFocus();
	} catch (Exception e) {
		Print.printMessage(e);
	}
		
	}

	@Override
	public void onClick(View v) {
		if(v == nextBT) {
			saveValidate();
		} else if (v.getId() == R.id.permitType_spinner) {
			if (permitTypes != null && permitTypes.length > 0) { // Show
																// Spinner
																// dialog foe
																// Permit Type
				permitType_spinner();
			} else { // Show alert

				showNoDataDialog();
			}

		} else if (v.getId() == R.id.inspCode_spinner) {
			if (inspectionCodes != null && inspectionCodes.length > 0) { // Show
																			// Spinner
																			// dialog
																			// foe
																			// Inspection
																			// code
				inspCode_spinner();

			} else {// Show alert

				showNoDataDialog();
			}

		}
	}
	/**
	 * The dialog gets the label TextView and the last chosen position so it can open on the
	 * current choice. Exceptions while building or showing it are swallowed, so nothing opens.
	 */
	private void inspCode_spinner() {
		try {

			InspectionDialogFragment actvyLevelDialog = new InspectionDialogFragment(
					inspectionCodes);
			actvyLevelDialog.setCancelable(false);
			actvyLevelDialog.setTextViewRefAndLastPosition(inspCode_Spinner,
					inspCode_pos);
			actvyLevelDialog
					.setOnItemSelectedListener(new InspectionDialogFragment.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int position, Object item) {
							// Here v is the fragment's root view, because onItemSelected has no
							// view parameter. Whatever position is delivered is stored, and
							// saveValidate accepts it only if it is 0 or more.
							Functions.hideKeyboard(getActivity(), v);
							if (position > 0)
								inspCode_pos = position;
							else
								inspCode_pos = position;

						}

						@Override
						public void onNothingSelected() {
						}
					});
			// Uses the fragment's own FragmentManager with a fixed tag.
			actvyLevelDialog.show(getFragmentManager(),
					"InspectionDialogFragment");
		} catch (Exception e) {

		}

	}
private void permitType_spinner() {
			
		try {
			
			// Mirrors inspCode_spinner, but for the permit-type list and permitType_pos.
			PermitTypeDialogFragment actvyLevelDialog = new PermitTypeDialogFragment(
					permitTypes);
			actvyLevelDialog.setCancelable(false); 
			actvyLevelDialog.setTextViewRefAndLastPosition(permitType_Spinner,
					permitType_pos);
			actvyLevelDialog
					.setOnItemSelectedListener(new PermitTypeDialogFragment.OnItemSelectedListener() {
						@Override
						public void onItemSelected(int position, Object item) {
							Functions.hideKeyboard(getActivity(), v);
							// Any position, including 0, is accepted for the permit type; a
							// negative position keeps the previous one.
							if (position >= 0)
								permitType_pos = position;
						}

						@Override
						public void onNothingSelected() {
						}
					});
			actvyLevelDialog.show(getFragmentManager(),
					"PermitTypeDialogFragment");
		} catch (Exception e) {

		}

	}
	
	/**
	 * Returning false leaves every editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	/**
	 * The checks run in a fixed order: time slot, permit number, inspection code, permit type,
	 * name, then phone. The first one that fails shows its toast. Text fields are checked after
	 * Functions.trim but stored as typed.
	 */
	private void saveValidate() {
		if(radiChcked > 0) {
			if(Functions.trim(permitNumber.getText().toString()).length()>0) {
						if(inspCode_pos >= 0){
							if(permitType_pos >=0 ){
								
								if(Functions.trim(name_Edt.getText().toString()).length()>0) {
									
									if(Functions.trim(phone_Edt.getText().toString()).length()>0) {
										// The slot is stored by name, for example radiChcked 2
										// gives values()[2], which is PM. That string is what
										// reloadLocalData later compares against. The strings are
										// looked up from the current lists by the validated
										// positions.
										AppPreference.getInstance(getActivity()).saveInspection(timeInterval.values()[radiChcked].toString(), permitNumber.getText().toString(), permitType_pos, permitTypes[permitType_pos], inspCode_pos, 
												inspectionCodes[inspCode_pos], name_Edt.getText().toString(), phone_Edt.getText().toString());
										performNext();
									}else{
										Functions.showToast(getActivity(),"All fields are required");
									}
								}
								else{
								Functions.showToast(getActivity(),"All fields are required");
								}
							}else{
								Functions.showToast(getActivity(),"Permit Type should not be empty.");
							}
							
						}else{
							Functions.showToast(getActivity(),"Inspection Type should not be empty.");
						}
					}else{
					Functions.showToast(getActivity(),"All fields are required");
				}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateToolbar();
	}

	/**
	 * When only one RAI menu exists, the sliding drawer is locked and the left slider icon is
	 * hidden. Any failure, such as the host not being MainActivity, is ignored.
	 */
	private void updateToolbar() {
		try {
			if (Constants.isOnlySingleRAIMenu)
			{
				((MainActivity) getActivity()).lockSlidingDrawer();
				MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {}
	}

	private void performNext() {
		// Sets the shared flag before the location fragment is built, so that fragment can read
		// it.
		Constants.goto_Location = true;
				RaiLocation_Fr locationFragment = new RaiLocation_Fr();
				Bundle bundle = new Bundle();
				bundle.putString("from","PAGE_FOR_SUBMIT_RAI");
				bundle.putSerializable("RAI_CAT", raiCategory);
				bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);
				locationFragment.setArguments(bundle);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, locationFragment);
				// The back-stack entry is named after the class of the fragment currently shown in
				// content_frame, so getActivity() and that fragment must both be present here.
				fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
				// Popped with the "RAI_LIST" entry in one go, the form put back and taken away is not built again.
				fragmentTransaction.setReorderingAllowed(true);
				fragmentTransaction.commit();
		
	}
}
