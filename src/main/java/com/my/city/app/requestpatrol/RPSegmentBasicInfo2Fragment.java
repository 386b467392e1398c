/*
 * Second step of the request patrol form, covering the alarm system, outdoor light and emergency
 * contact. It edits the RequestPatrol model passed in the arguments under "data". onCreate blanks
 * these fields in the model. onViewCreated binds the views and their listeners, then fills the
 * views from the model. Radio groups and text watchers write each change straight back into the
 * model. Submit validates the model and, when it passes, replaces this fragment with
 * RPSegmentWeaponInfoFragment, giving it the same arguments bundle.
 */
package com.my.city.app.requestpatrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;

public class RPSegmentBasicInfo2Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreate; every listener in initUI writes user edits into this
     * instance.
     */
    private RequestPatrol requestPatrol;
    private RadioButton edtNoneRadio, edtConstantRadio, edtTimedRadio, edtAlrmSystemNo, edtAlrmSystemYes,
            edtEmergRdoNo, edtEmergRdoYes;
    private RadioGroup edtLightRadioGroup, edtAlrmSystemGroup, edtEmergencyRadioGroup;
    private String TAG_RequestPatrolFragment = "RPSegmentBasicInfo2Fragment";
    private EditText edtLightLocation, edtAlrmCompanyName, edtName, edtPhoneNumber;
    private LinearLayout vechileContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
        // Runs on every creation of the fragment, so values from an earlier visit to this step are
        // replaced by defaults before the views are filled.
        resetData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_reqpat_part2, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // initUI must run first: updateUI needs the view fields, and its check and setText calls
        // then pass through the listeners, which write the same values back to the model.
        updateUI();
    }

    /**
     * Copies the model into the views and sets each dependent field's enabled state to match its
     * radio choice.
     */
    private void updateUI() {
        try {
            if (requestPatrol.isAlarmSystemEnable()) {
                edtAlrmSystemGroup.check(R.id.edtAlrmSystemYes);
                edtAlrmCompanyName.setEnabled(true);
            } else {
                edtAlrmSystemGroup.check(R.id.edtAlrmSystemNo);
                edtAlrmCompanyName.setEnabled(false);
            }
            edtAlrmCompanyName.setText(requestPatrol.getAlarmCompanyName());

            // Light choices map 1 to Constant, 2 to Timed and 3 to None. Any other value checks
            // None and leaves the location field's enabled state as it was.
            int lightTypeId = R.id.edtNoneRadio;
            switch (requestPatrol.getLightChoice()) {
                case 1:
                    lightTypeId = R.id.edtConstantRadio;
                    edtLightLocation.setEnabled(true);
                    break;
                case 2:
                    lightTypeId = R.id.edtTimedRadio;
                    edtLightLocation.setEnabled(true);
                    break;
                case 3:
                    lightTypeId = R.id.edtNoneRadio;
                    edtLightLocation.setEnabled(false);
                    break;

            }
            // Checking the group fires the light listener, which stores the choice again and sets
            // the choice text to match the checked button.
            edtLightRadioGroup.check(lightTypeId);
            // setText fires the location watcher, which stores the trimmed text back into the
            // model.
            edtLightLocation.setText(requestPatrol.getLightLocation());

            if (requestPatrol.isEmergencyContactEnable()) {
                edtEmergencyRadioGroup.check(R.id.edtEmergRdoYes);
                edtName.setEnabled(true);
                edtPhoneNumber.setEnabled(true);
            } else {
                edtEmergencyRadioGroup.check(R.id.edtEmergRdoNo);
                edtName.setEnabled(false);
                edtPhoneNumber.setEnabled(false);
            }
            edtPhoneNumber.setText(requestPatrol.getEmergencyPhoneNumber());
            edtName.setText(requestPatrol.getEmergencyContactName());

        } catch (Exception e) {
            // An exception here, for example from a view left null when initUI failed, is logged
            // and stops the rest of the copy.
            Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", e);
        }

    }

    /**
     * Looks up every view and registers listeners so that each radio change or keystroke updates
     * the model immediately, with no separate save step.
     */
    private void initUI(View vi) {
        try {

            vi.findViewById(R.id.btn_submit).setOnClickListener(this);
            vi.findViewById(R.id.btn_cancel).setOnClickListener(this);


            edtAlrmSystemGroup = vi.findViewById(R.id.edtAlrmSystemGroup);
            edtAlrmSystemYes = vi.findViewById(R.id.edtAlrmSystemYes);
            edtAlrmSystemNo = vi.findViewById(R.id.edtAlrmSystemNo);
            edtAlrmCompanyName = vi.findViewById(R.id.edtAlrmCompanyName);
            edtLightRadioGroup = vi.findViewById(R.id.edtLightRadioGroup);
            edtConstantRadio = vi.findViewById(R.id.edtConstantRadio);
            edtTimedRadio = vi.findViewById(R.id.edtTimedRadio);
            edtNoneRadio = vi.findViewById(R.id.edtNoneRadio);
            edtLightLocation = vi.findViewById(R.id.edtLightLocation);

            edtEmergencyRadioGroup = vi.findViewById(R.id.edtEmergencyRadioGroup);
            edtEmergRdoYes = vi.findViewById(R.id.edtEmergRdoYes);
            edtEmergRdoNo = vi.findViewById(R.id.edtEmergRdoNo);
            edtName = vi.findViewById(R.id.edtName);
            edtPhoneNumber = vi.findViewById(R.id.edtPhoneNumber);


            // Reads the group's checked id rather than the callback argument. If nothing is
            // checked, both switch cases are skipped and the alarm flag is stored as false.
            edtAlrmSystemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        boolean isCompanyEnabled = false;
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.edtAlrmSystemNo:
                                edtAlrmCompanyName.setEnabled(false);
                                isCompanyEnabled = false;
                                break;
                            case R.id.edtAlrmSystemYes:
                                edtAlrmCompanyName.setEnabled(true);
                                isCompanyEnabled = true;
                                break;
                        }
                        requestPatrol.setIsAlarmSystemEnable(isCompanyEnabled);
                    } catch (Exception e) {
                        Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", e);
                    }
                }
            });
            // Stores the trimmed text on every change. Choosing No only disables the field, so a
            // name already typed stays in the model.
            edtAlrmCompanyName.addTextChangedListener(new TextWatcher() {
                                                          @Override
                                                          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                          }

                                                          @Override
                                                          public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                              try {

                                                                  requestPatrol.setAlarmCompanyName(edtAlrmCompanyName.getText()
                                                                          .toString().trim());
                                                              } catch (Exception e) {
                                                                  Print.logMint(TAG_RequestPatrolFragment,
                                                                          "edtAlrmCompanyName.addTextChangedListener", e);
                                                              }
                                                          }

                                                          @Override
                                                          public void afterTextChanged(Editable s) {

                                                          }
                                                      }
            );


            // type starts at 1, but every case overwrites it. With no button checked, the default
            // stores 3 without touching the choice text.
            edtLightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        int type = 1;
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.edtConstantRadio:
                                edtLightLocation.setEnabled(true);
                                type = 1;
                                requestPatrol.setLightChoiceText("Constant");
                                break;
                            case R.id.edtTimedRadio:
                                edtLightLocation.setEnabled(true);
                                type = 2;
                                requestPatrol.setLightChoiceText("Timed");
                                break;
                            case R.id.edtNoneRadio:
                                edtLightLocation.setEnabled(false);
                                type = 3;
                                requestPatrol.setLightChoiceText("None");
                                break;
                            default:
                                type = 3;
                                break;
                        }
                        requestPatrol.setLightChoice(type);
                    } catch (Exception e) {
                        Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", e);
                    }
                }
            });
            edtLightLocation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Exceptions while storing the location are dropped without logging; the same
                    // applies in the phone and name watchers below.
                    try {
                        requestPatrol.setLightLocation(edtLightLocation.getText().toString().trim());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Switches the name and phone fields together and stores the contact flag. With
            // nothing checked, the flag is stored as false.
            edtEmergencyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        boolean isEemergencyRdoYesEnabled = false;
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.edtEmergRdoNo:
                                edtName.setEnabled(false);
                                edtPhoneNumber.setEnabled(false);
                                isEemergencyRdoYesEnabled = false;
                                break;
                            case R.id.edtEmergRdoYes:
                                edtName.setEnabled(true);
                                edtPhoneNumber.setEnabled(true);
                                isEemergencyRdoYesEnabled = true;
                                break;
                        }
                        requestPatrol.setEmergencyContactEnable(isEemergencyRdoYesEnabled);

                    } catch (Exception e) {
                        Print.logMint(TAG_RequestPatrolFragment, "setOnCheckedChangeListener", e);
                    }
                }
            });

            // Keeps the model's phone number in step with the field on each change.
            edtPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        requestPatrol.setEmergencyPhoneNumber(edtPhoneNumber.getText().toString().trim());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        requestPatrol.setEmergencyContactName(edtName.getText().toString().trim());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // A second watcher on the phone field, holding it through a WeakReference. It is added
            // after the model watcher, so on each change the model watcher runs first.
            UsPhoneNumberFormatter addLineNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(edtPhoneNumber));
            edtPhoneNumber.addTextChangedListener(addLineNumberFormatter);

        } catch (Exception e) {
            Print.logMint("RequestPatrolBasicInfoFragment", "initUI", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Submit moves on only when validation passes; cancel goes back through the activity.
            if (v.getId() == R.id.btn_submit) {
                openRequestPatrolSegment();
            } else if (v.getId() == R.id.btn_cancel) {
                getActivity().onBackPressed();
            }

            // Runs after either button, and also for any other view registered to this listener.
            Functions.hideKeyboard(getActivity());
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "onClick", e);
        }
    }

    /**
     * Pushes the next step onto the back stack so that back returns to this form.
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved.
     */
    private void openRequestPatrolSegment() {
        try {

            if (saveAndValidate()) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new RPSegmentWeaponInfoFragment();
                // The next step receives the same bundle, so it reads the model from the same
                // "data" entry.
                fragment.setArguments(getArguments());
                fTransaction.replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "openRequestPatrolSegment", e);
        }
    }


    /**
     * Checks the rules in order and stops at the first failure, showing one toast. For example,
     * alarm Yes with an empty company name shows the company message, focuses that field and
     * returns false. An exception also returns false.
     */
    private boolean saveAndValidate() {
        boolean isValid = false;
        try {


            if (requestPatrol.isAlarmSystemEnable() && requestPatrol.getAlarmCompanyName().length() == 0) {
                showToast("Please enter Alarm Company Name");
                edtAlrmCompanyName.requestFocus();
            } else if (requestPatrol.getLightChoice() != 3 && requestPatrol.getLightLocation().length() == 0) {
                showToast("Please enter Light Location. ");
            } else if (requestPatrol.isEmergencyContactEnable() && (requestPatrol.getEmergencyContactName().length() == 0 || requestPatrol.getEmergencyPhoneNumber().length() == 0)) {
                showToast("Please enter Name and Phone number. ");
            } else if (requestPatrol.isEmergencyContactEnable() && !Functions.chkPhoneNumber(edtPhoneNumber.getText().toString().trim())) {
                showToast("Invalid Phone Number format.");
                edtPhoneNumber.requestFocus();
            } else {
                isValid = true;

            }
        } catch (Exception e) {
            Print.logMint(TAG_RequestPatrolFragment, "saveAndValidate", e);
        }
        return isValid;
    }


    /**
     * Sets defaults: alarm off, light 3 with text "None", contact off, and empty strings.
     * saveAndValidate calls length() on these strings.
     */
    private void resetData() {
        try {
            requestPatrol.setIsAlarmSystemEnable(false);
            requestPatrol.setAlarmCompanyName("");
            requestPatrol.setLightChoice(3);
            requestPatrol.setLightChoiceText("None");
            requestPatrol.setLightLocation("");
            requestPatrol.setEmergencyContactEnable(false);
            requestPatrol.setEmergencyPhoneNumber("");
            requestPatrol.setEmergencyContactName("");

        } catch (Exception e) {
            Print.log(e);
        }
    }

}
