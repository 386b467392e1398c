/*
 * Shows the input fields of a report form in a list, then validates and saves them before moving
 * on. The fields are parsed from the first subcategory's form data or the category's, and sorted
 * by sort order. Values saved earlier in AppPreference replace the parsed list. After checking
 * required values and regex patterns, the form is saved and performNext opens the car-detail or
 * location fragment based on Constants.CATEGORY_TYPE. The global Constants.goto_Vehicle flag, set
 * when the car screen is opened, makes a later view creation of this fragment forward straight to
 * the car screen without building the list.
 */
package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_FormDataAdapter;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment class for RAI Form Detail fragment. Used when we require user input
 * as there is form data in the category or subcategory.
 */
public class RaiFormDetail_Fr extends Fragment implements View.OnClickListener {
	private ListView listView;
	private RAI_FormDataAdapter adapter;
	private ImageView nextBT;
	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;
	private View v;
	/**
	 * The same list instance is held by the adapter, so it is refilled in place rather than
	 * replaced.
	 */
	private List<FormData> formDatas;
	private boolean performing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	/**
	 * Method to get values used in creating Fragment
	 */
	private void readArguments() {
		try {
			raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
			raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");

		} catch (Exception ex) {
			Print.printMessage(ex);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.rai_submit_formdetail, null);

		// When the car screen was already reached, the list and buttons are never initialised and
		// the returned view stays empty.
		if (Constants.goto_Vehicle) {
			performing = true;
			performNext(true);
		} else {
			init();
			setData();
			// Previously saved field values replace the freshly parsed ones so earlier input is
			// restored.
			List<FormData> list = AppPreference.getInstance(getActivity()).getFormData();
			if (list != null && list.size() > 0) {
				reloadLocalData(list);
			}
		}


		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateToolbar();
	}
	private void updateToolbar() {
		try {
			if (Constants.isOnlySingleRAIMenu) {
				((MainActivity) getActivity()).lockSlidingDrawer();
				MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void init() {
		nextBT = (ImageView) v.findViewById(R.id.rai_nextBt);
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	private void setData() {
		String formDataStr = "";

		// The subcategory form is used only when the first subcategory has non-blank form data and
		// a non-empty type; otherwise the category's form data is used.
		if(raiSubcategories != null && raiSubcategories.size() > 0 && raiSubcategories.get(0).getFormData().trim().length()>0 && !raiSubcategories.get(0).getRaiSubcat_type().isEmpty()) {
			formDataStr = raiSubcategories.get(0).getFormData().trim();
		} else {
			formDataStr = raiCategory.getForm_data();
		}

		formDatas = DBParser.parseFormData(formDataStr);

		// Ascending by sort order, and Collections.sort is stable, so ties keep parse order; for
		// example orders 3, 1, 2 become 1, 2, 3.
		Collections.sort(formDatas, new Comparator<FormData>() {
			@Override
			public int compare(FormData lhs, FormData rhs) {
				if (lhs.getSort_order() < rhs.getSort_order()) {
					return -1;
				} else if (lhs.getSort_order() > rhs.getSort_order()) {
					return 1;
				}
				return 0;
			}
		});
		adapter = new RAI_FormDataAdapter(getActivity(), formDatas);
		listView.setAdapter(adapter);
		nextBT.setOnClickListener(this);
		// A form with no fields, while a category id is selected, moves on at once without a back
		// stack entry. Pressing back then does not return to an empty form.
		if (formDatas == null || (formDatas != null && formDatas.size() == 0 && !Constants.selCategory_id.trim().equalsIgnoreCase(""))) {
			performNext(false);
		}
	}

	private void reloadLocalData(List<FormData> list) {
		formDatas.clear();
		formDatas.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == nextBT) {
			Functions.hideKeyboard(getActivity(),this.v);
			saveValidate();
		}
	}

	/**
	 * method to save and validate the data
	 */
	private void saveValidate() {
		boolean flag = true;
		String msg = "";
		formLoop:
		for (int i = 0; i < formDatas.size(); i++) {
			FormData fd = formDatas.get(i);
			// Only field types 2 to 7 are validated; any other type is accepted as is.
			switch (fd.getType()) {

				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				String value = fd.getCaptionvalue().trim();
				// The "--/----" value is treated as blank for required-field purposes.
				if((value.length() == 0 || value.equalsIgnoreCase("--/----")) && fd.isInputRequired()) {
					msg = (fd.getCaption() + " " + getString(R.string.is_required_field));
					flag = false;
					// Stop at the first missing required field
					break formLoop;
				}else if(fd.getRegx() != null && fd.getRegx().trim().length() > 0 && value.length() > 0){
					try {
						String pattern = fd.getRegx().trim();
						Pattern r = Pattern.compile(pattern);
						Matcher m = r.matcher(fd.getCaptionvalue());
						if (!m.find()) {
							flag = false;
							msg = (fd.getCaption() + " is invalid input");
						}
					}catch (Exception ex){
						Print.log(ex);
					}
				}
			}
		}
		if (flag) {
			/** Store the form data on clicking on next */
			AppPreference.getInstance(getActivity()).saveFormData(formDatas);
			performNext(true);
		} else {
			Functions.showToast(getContext(), msg);
		}
	}

	/**
	 * Method to move to next page when everything has been filed out
	 */
	private void performNext(boolean addToBackStack) {
		// If CATEGORY_TYPE matches neither type, the fragment stays null and no navigation
		// happens.
		Fragment fragment = null;

		// Check for RAI type to which fragment to open up
		// Check whether type is Car
		if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[7])) {

			fragment = new RaiCarDetail_Fr();
			Bundle bundle = new Bundle();
			bundle.putSerializable("RAI_CAT", raiCategory);
			bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);

			fragment.setArguments(bundle);
			Constants.goto_Vehicle = true;
		}
		// Check whether type is Location
		else if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[8])) {
			Constants.goto_Location = true;

			fragment = new RaiLocation_Fr();
			Bundle bundle = new Bundle();
			bundle.putSerializable("RAI_CAT", raiCategory);
			bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);
			bundle.putString("from", "PAGE_FOR_SUBMIT_RAI");
			fragment.setArguments(bundle);
		}

		// Open up the fragment
		if (fragment != null) {
			FragmentManager fragManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragTransaction = fragManager.beginTransaction();
			fragTransaction.replace(R.id.content_frame, fragment);
			if (addToBackStack) {
				// The entry is named after the class currently in content_frame, which is this
				// fragment before the replace commits.
				fragTransaction.addToBackStack(fragManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
			}
			fragTransaction.commit();
		}
	}
}
