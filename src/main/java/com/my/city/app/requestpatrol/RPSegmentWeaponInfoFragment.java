/*
 * Each of the four sections keeps a list of EntryRow objects beside its container, and every row's
 * views sit in that container, so rows are added and removed in both together. updateUI rebuilds
 * the rows from the request when the view is created, with the switch listeners detached. After
 * that, onCheckedChanged and the add buttons grow the lists while the user edits. On submit,
 * saveAndValidate first copies every non-empty row, the switches and the note back into the
 * request and checks them; submit then posts the request through the nested
 * SubmitRequestPatrolAPIController, and onSubmitResponse reads the reply. isSubmitting stops a
 * second tap from starting another post while one is running.
 */
package com.my.city.app.requestpatrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.apicontroller.WebServiceController;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.requestpatrol.model.PetInfo;
import com.my.city.app.requestpatrol.model.RPPersonInfo;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.requestpatrol.model.VechileInfo;
import com.my.city.app.requestpatrol.model.Weapon;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UsPhoneNumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Last step of a new patrol request: weapons, pets, people holding a key and vehicles left at the
 * house (each a yes/no switch with a list of entries the user can add and remove) and additional
 * notes. Submit sends RequestPatrol.createRPSubmitRequest() to submitRequestPatrol and, once the
 * server accepts it (response_code "0"), returns to the list of requests.
 */
public class RPSegmentWeaponInfoFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The request being built across the steps; saveAndValidate writes this screen's entries into
     * it.
     */
    private RequestPatrol requestPatrol;
    private CompoundButton sw_weapon, sw_pets, sw_keys, sw_vehicle;
    private LinearLayout weaponContainer, petContainer, keyContainer, vehicleContainer;
    private View btn_addWeapon, btn_addPet, btn_addKey, btn_addVehicle;
    private EditText edt_addNotes;
    /**
     * Each list holds the rows whose views are in the matching container, in screen order, and
     * saveAndValidate reads them in that order.
     */
    private final List<EntryRow> weaponRows = new ArrayList<>();
    private final List<EntryRow> petRows = new ArrayList<>();
    private final List<EntryRow> keyRows = new ArrayList<>();
    private final List<EntryRow> vehicleRows = new ArrayList<>();
    /**
     * True from the start of a post until one of its callbacks runs.
     */
    private boolean isSubmitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that hold the request under "data"; without
        // arguments this line throws.
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reqpat_part3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateUI();
    }

    private void initUI(View view) {
        sw_weapon = view.findViewById(R.id.sw_weapon);
        sw_pets = view.findViewById(R.id.sw_pets);
        sw_keys = view.findViewById(R.id.sw_keys);
        sw_vehicle = view.findViewById(R.id.sw_vehicle);
        weaponContainer = view.findViewById(R.id.container_weapon);
        petContainer = view.findViewById(R.id.mContainerPets);
        keyContainer = view.findViewById(R.id.mContainerKeysInfo);
        vehicleContainer = view.findViewById(R.id.mContainerCarInfo);
        btn_addWeapon = view.findViewById(R.id.btn_addWeapon);
        btn_addPet = view.findViewById(R.id.btn_addPet);
        btn_addKey = view.findViewById(R.id.btn_addKey);
        btn_addVehicle = view.findViewById(R.id.btn_addVehicle);
        edt_addNotes = view.findViewById(R.id.edt_addNotes);

        btn_addWeapon.setOnClickListener(this);
        btn_addPet.setOnClickListener(this);
        btn_addKey.setOnClickListener(this);
        btn_addVehicle.setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Rebuilds the entry lists from the request, so coming back to this step keeps what was
     * entered.
     */
    private void updateUI() {
        try {
            // Containers and row lists are cleared together, so they stay in step when the view is
            // rebuilt.
            weaponContainer.removeAllViews();
            petContainer.removeAllViews();
            keyContainer.removeAllViews();
            vehicleContainer.removeAllViews();
            weaponRows.clear();
            petRows.clear();
            keyRows.clear();
            vehicleRows.clear();
            // Stored values go back into fresh rows in the same field order that saveAndValidate
            // reads them.
            for (Weapon weapon : requestPatrol.getWeaponsList()) {
                addWeaponRow(weapon.getWeaponMake(), weapon.getWeaponType(), weapon.getWeaponModel(), weapon.getWeaponSerial());
            }
            for (PetInfo pet : requestPatrol.getPetInfoList()) {
                addPetRow(pet.getPetName());
            }
            for (RPPersonInfo person : requestPatrol.getPersonListWhoHasKey()) {
                addKeyRow(person.getPersonName(), person.getPersonPhoneNumber());
            }
            for (VechileInfo vehicle : requestPatrol.getVechileInfoList()) {
                addVehicleRow(vehicle.getVMake(), vehicle.getVModel(), vehicle.getVColor(), vehicle.getVVIN());
            }
            edt_addNotes.setText(requestPatrol.getAddNote());

            // The listeners are detached while the stored switch states are set. Otherwise
            // restoring would run onCheckedChanged and add a blank entry to a section that was
            // saved empty.
            sw_weapon.setOnCheckedChangeListener(null);
            sw_pets.setOnCheckedChangeListener(null);
            sw_keys.setOnCheckedChangeListener(null);
            sw_vehicle.setOnCheckedChangeListener(null);
            sw_weapon.setChecked(requestPatrol.isWeaponInHome());
            sw_pets.setChecked(requestPatrol.isPetAtHome());
            sw_keys.setChecked(requestPatrol.isKeyLeftInOtherHome());
            sw_vehicle.setChecked(requestPatrol.isHasCarAtHome());
            sw_weapon.setOnCheckedChangeListener(this);
            sw_pets.setOnCheckedChangeListener(this);
            sw_keys.setOnCheckedChangeListener(this);
            sw_vehicle.setOnCheckedChangeListener(this);
            // Visibility is applied after the switches are restored, since onCheckedChanged did
            // not run for them.
            updateSections();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * A section's entries and add button show only while its switch is on; the first entry is
     * added for the user when a section is switched on empty.
     */
    private void updateSections() {
        showSection(sw_weapon.isChecked(), weaponContainer, btn_addWeapon);
        showSection(sw_pets.isChecked(), petContainer, btn_addPet);
        showSection(sw_keys.isChecked(), keyContainer, btn_addKey);
        showSection(sw_vehicle.isChecked(), vehicleContainer, btn_addVehicle);
    }

    private static void showSection(boolean show, View container, View addButton) {
        // GONE, so a switched-off section takes no space; its rows are kept and come back when it
        // is switched on again.
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        addButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching off removes nothing, and switching on adds a blank entry only when the section
        // has none. Example: turning pets on with no rows adds one blank Pet entry; turning it off
        // and on again adds nothing, since that row is still in petRows.
        if (isChecked) {
            if (buttonView == sw_weapon && weaponRows.isEmpty()) {
                addWeaponRow("", "", "", "");
            } else if (buttonView == sw_pets && petRows.isEmpty()) {
                addPetRow("");
            } else if (buttonView == sw_keys && keyRows.isEmpty()) {
                addKeyRow("", "");
            } else if (buttonView == sw_vehicle && vehicleRows.isEmpty()) {
                addVehicleRow("", "", "", "");
            }
        }
        // Runs in both directions, so visibility always follows the switch.
        updateSections();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btn_addWeapon) {
                addWeaponRow("", "", "", "");
            } else if (id == R.id.btn_addPet) {
                addPetRow("");
            } else if (id == R.id.btn_addKey) {
                addKeyRow("", "");
            } else if (id == R.id.btn_addVehicle) {
                addVehicleRow("", "", "", "");
            } else if (id == R.id.btn_submit) {
                Functions.hideKeyboard(getActivity());
                // Nothing is posted when validation fails; saveAndValidate has already shown the
                // reason.
                if (saveAndValidate()) {
                    submit();
                }
            } else if (id == R.id.btn_cancel) {
                Functions.hideKeyboard(getActivity());
                // Cancel goes back without calling saveAndValidate, so edits that no submit
                // attempt has saved are not written into the request.
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void addWeaponRow(String make, String type, String model, String serial) {
        // The values array must be as long as the hints. Its order is the order in which
        // saveAndValidate reads value(0) to value(3).
        weaponRows.add(new EntryRow(weaponContainer, weaponRows, "Weapon",
                new String[]{"Make", "Type", "Model", "Serial number"},
                new String[]{make, type, model, serial}, false));
    }

    private void addPetRow(String name) {
        petRows.add(new EntryRow(petContainer, petRows, "Pet",
                new String[]{"Type of pet"}, new String[]{name}, false));
    }

    private void addKeyRow(String name, String phone) {
        // Only this section sets lastIsPhone, so its second field, the phone, gets phone input and
        // the US formatter.
        keyRows.add(new EntryRow(keyContainer, keyRows, "Person with a key",
                new String[]{"Name", "Phone number"}, new String[]{name, phone}, true));
    }

    private void addVehicleRow(String make, String model, String color, String plate) {
        vehicleRows.add(new EntryRow(vehicleContainer, vehicleRows, "Vehicle",
                new String[]{"Make", "Model", "Color", "Plate number"},
                new String[]{make, model, color, plate}, false));
    }

    /**
     * Writes the switches and entries into the request. Empty entries are skipped; a section that
     * is switched on needs at least one filled entry.
     */
    private boolean saveAndValidate() {
        // The lists are cleared first, so pressing submit again rebuilds them instead of adding
        // the same entries twice.
        requestPatrol.getWeaponsList().clear();
        requestPatrol.getPetInfoList().clear();
        requestPatrol.getPersonListWhoHasKey().clear();
        requestPatrol.getVechileInfoList().clear();

        // Rows are saved whatever their section's switch says; only rows with every field blank
        // are skipped.
        for (EntryRow row : weaponRows) {
            if (!row.isEmpty()) {
                Weapon weapon = new Weapon();
                // The id is the list's size before this entry is added. Example: rows filled,
                // blank, filled give ids 0 and 1 when addWeapons appends to getWeaponsList(), so
                // skipped rows leave no gaps.
                weapon.setId(requestPatrol.getWeaponsList().size());
                weapon.setWeaponMake(row.value(0));
                weapon.setWeaponType(row.value(1));
                weapon.setWeaponModel(row.value(2));
                weapon.setWeaponSerial(row.value(3));
                requestPatrol.addWeapons(weapon);
            }
        }
        for (EntryRow row : petRows) {
            if (!row.isEmpty()) {
                PetInfo pet = new PetInfo();
                pet.setId(requestPatrol.getPetInfoList().size());
                pet.setPetName(row.value(0));
                requestPatrol.addPetInfo(pet);
            }
        }
        for (EntryRow row : keyRows) {
            if (!row.isEmpty()) {
                RPPersonInfo person = new RPPersonInfo();
                person.setId(requestPatrol.getPersonListWhoHasKey().size());
                person.setPersonName(row.value(0));
                person.setPersonPhoneNumber(row.value(1));
                requestPatrol.addPersonInfoWhoHasKey(person);
            }
        }
        for (EntryRow row : vehicleRows) {
            if (!row.isEmpty()) {
                VechileInfo vehicle = new VechileInfo();
                vehicle.setId(requestPatrol.getVechileInfoList().size());
                vehicle.setVMake(row.value(0));
                vehicle.setVModel(row.value(1));
                vehicle.setVColor(row.value(2));
                vehicle.setVVIN(row.value(3));
                requestPatrol.addVechileInfo(vehicle);
            }
        }
        // The switch states and the note are written even if validation then fails, so the request
        // holds them either way.
        requestPatrol.setIsWeaponInHome(sw_weapon.isChecked());
        requestPatrol.setIsHasPetAtHome(sw_pets.isChecked());
        requestPatrol.setIsKeyLeftInOtherHome(sw_keys.isChecked());
        requestPatrol.setIsHasCarAtHome(sw_vehicle.isChecked());
        requestPatrol.setAddNote(edt_addNotes.getText().toString().trim());

        // The checks run in order and only the first failure is shown. The phone check comes after
        // the empty check, so a keys section with no filled entry reports that first.
        if (sw_weapon.isChecked() && requestPatrol.getWeaponsList().isEmpty()) {
            showToast("Please enter the weapon details.");
        } else if (sw_pets.isChecked() && requestPatrol.getPetInfoList().isEmpty()) {
            showToast("Please enter the pet details.");
        } else if (sw_keys.isChecked() && requestPatrol.getPersonListWhoHasKey().isEmpty()) {
            showToast("Please enter who has a key.");
        } else if (sw_keys.isChecked() && !keyPhonesValid()) {
            showToast("Invalid Phone Number format.");
        } else if (sw_vehicle.isChecked() && requestPatrol.getVechileInfoList().isEmpty()) {
            showToast("Please enter the vehicle details.");
        } else {
            return true;
        }
        return false;
    }

    private boolean keyPhonesValid() {
        for (RPPersonInfo person : requestPatrol.getPersonListWhoHasKey()) {
            String phone = person.getPersonPhoneNumber();
            // An empty phone is accepted. A non-empty one must pass Functions.chkPhoneNumber as
            // stored, with whatever UsPhoneNumberFormatter put into the field.
            if (phone.length() > 0 && !Functions.chkPhoneNumber(phone)) {
                return false;
            }
        }
        return true;
    }

    private void submit() {
        // A tap while a post is running is ignored.
        if (isSubmitting) {
            return;
        }
        // The offline check comes before the flag is set, so a return here leaves later taps free
        // to retry.
        if (!Constants.isOnline(getContext())) {
            showToast(getString(R.string.no_internet));
            return;
        }
        isSubmitting = true;
        SubmitRequestPatrolAPIController controller = new SubmitRequestPatrolAPIController(getContext());
        // The whole request goes as one JSON string in the POST_JSON part.
        controller.addPart("POST_JSON", requestPatrol.createRPSubmitRequest(getContext()).toString());
        controller.startWebService(new WebControllerCallback<String>() {
            @Override
            public void pre() {
                showProgressDialog();
            }

            @Override
            public void postSuccess(String result) {
                // Every callback clears the flag, so after any outcome the user can submit again.
                isSubmitting = false;
                dismissProgressDialog();
                onSubmitResponse(result);
            }

            @Override
            public void postFail(APIController controller, String message) {
                isSubmitting = false;
                dismissProgressDialog();
                showToast(message);
            }

            @Override
            public void onNetworkError() {
                isSubmitting = false;
                dismissProgressDialog();
                showToast(getString(R.string.no_internet));
            }

            @Override
            public void onTokenExp() {
                // An expired token only ends the wait; no message is shown here.
                isSubmitting = false;
                dismissProgressDialog();
            }
        });
    }

    private void onSubmitResponse(String response) {
        try {
            // Anything before the first "{" is dropped before parsing. With no "{" at all, indexOf
            // gives -1 and substring throws; the catch turns that into the generic error toast,
            // and a null response ends the same way.
            JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{")));
            String message = jsonObject.optString("response_message", "");
            // Only response_code "0" counts as accepted. In both branches the server's message is
            // preferred over the built-in text.
            if ("0".equals(jsonObject.optString("response_code"))) {
                showToast(message.length() > 0 ? message : "Your request has been submitted.");
                backToRequestList();
            } else {
                showToast(message.length() > 0 ? message : getString(R.string.something_wrong_try_again_later));
            }
        } catch (Exception e) {
            Print.log(e);
            showToast(getString(R.string.something_wrong_try_again_later));
        }
    }

    /**
     * Pops the create steps: back to the list that opened them when it is on the back stack,
     * otherwise to the first screen of the host, where a fresh list shows the new request.
     */
    private void backToRequestList() {
        // Null when the fragment is no longer attached, in which case nothing is popped.
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        boolean found = false;
        // The whole back stack is scanned by entry name; the loop only records whether the list's
        // entry is present.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (MyRequestPatrolRequestFragment.TAG.equals(manager.getBackStackEntryAt(i).getName())) {
                found = true;
            }
        }
        if (found) {
            // The inclusive pop removes the list's own entry and every step above it.
            manager.popBackStack(MyRequestPatrolRequestFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With a null name and INCLUSIVE, every back-stack entry is popped.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // FragmentManager pops run asynchronously, so openMyReport is called right after they are
        // queued, and only when the host is a RequestPatrolActivity.
        if (getActivity() instanceof RequestPatrolActivity) {
            ((RequestPatrolActivity) getActivity()).openMyReport();
        }
    }

    /**
     * One removable entry (a few text fields) of a section, built in code.
     */
    private class EntryRow {

        /**
         * One EditText per hint, in hint order; value(i) reads field i.
         */
        private final EditText[] fields;

        EntryRow(final LinearLayout container, final List<EntryRow> rows, String title, String[] hints,
                 String[] values, boolean lastIsPhone) {
            Context context = container.getContext();
            final LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(0, dp(8), 0, dp(8));

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView remove = new TextView(context);
            remove.setText("Remove");
            remove.setTextColor(Color.RED);
            remove.setPadding(dp(8), dp(4), dp(8), dp(4));
            remove.setContentDescription("Remove " + title);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row removes its own views and itself from the list it was created for,
                    // which keeps that section's container and list in step.
                    container.removeView(root);
                    rows.remove(EntryRow.this);
                }
            });
            header.addView(remove);
            root.addView(header);

            // values is read at the same indices, so it must have at least as many items as hints.
            fields = new EditText[hints.length];
            for (int i = 0; i < hints.length; i++) {
                EditText field = new EditText(context);
                field.setHint(hints[i]);
                field.setText(values[i]);
                field.setSingleLine(true);
                // Only the last field of a row built with lastIsPhone gets phone input and
                // formatting. The formatter holds the field through a WeakReference.
                if (lastIsPhone && i == hints.length - 1) {
                    field.setInputType(InputType.TYPE_CLASS_PHONE);
                    field.addTextChangedListener(new UsPhoneNumberFormatter(
                            new WeakReference<EditText>(field)));
                }
                fields[i] = field;
                root.addView(field);
            }
            // The row adds itself to the container when created; the add methods only put it in
            // the list.
            container.addView(root);
        }

        String value(int index) {
            // Values are trimmed, so a field holding only spaces counts as empty.
            return fields[index].getText().toString().trim();
        }

        boolean isEmpty() {
            // A row counts as empty only when every field is blank. One filled field is enough for
            // it to be saved, with the other fields as empty strings.
            for (int i = 0; i < fields.length; i++) {
                if (value(i).length() > 0) {
                    return false;
                }
            }
            return true;
        }

        private int dp(int value) {
            // Uses the fragment's context to turn dp into pixels for the current display.
            return DisplayHelper.convertDpToPx(getContext(), value);
        }
    }

    /**
     * Sends the POST_JSON part to submitRequestPatrol; the reply text goes to the callback.
     */
    private static class SubmitRequestPatrolAPIController extends APIController<String> {

        SubmitRequestPatrolAPIController(Context context) {
            super(context);
        }

        @Override
        public void queryList() {
            // Any call still running on this controller is cancelled before the new one starts.
            cancelWebService();
            // The reply comes back as plain text, which onSubmitResponse parses itself.
            service = WebServiceController.getInstance(context).createGetMainAPICaller()
                    .callURLForString(APIConstant.getRPSubmitRequestAPI(), createRequest());
        }

        @Override
        protected void postSuccess(String response) {
            // Without a callback the reply is dropped.
            if (callback != null) {
                callback.postSuccess(response);
            }
        }
    }
}
