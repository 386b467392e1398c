/*
 * Converts JSON text from the city service into bean objects and, for opinions, menus and the
 * startup "base API" call, into database rows, preference values and cached images. The static
 * methods map issue and reported-issue objects key by key. They use optString and similar calls,
 * so an absent key becomes an empty string or a fixed fallback rather than an error. The opinion
 * and common-response methods first drop any text before the first '{' and then accept a response
 * when response_message equals "Success", ignoring case. parseNewBaseAPI drives the startup path:
 * it checks app versions, decides whether to download the database, then inserts local menus,
 * applies record updates and queues image prefetching on a Handler. An instance keeps the data
 * array of its last base API response and a cached city info list between calls.
 */
package com.my.city.app.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.beans.AssignWorker;
import com.my.city.app.beans.CarDetail;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.CommendInfo;
import com.my.city.app.beans.Comment;
import com.my.city.app.beans.CrimeInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.FormData;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueAction;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.IssueStatus;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Offender;
import com.my.city.app.beans.OnpReport;
import com.my.city.app.beans.Opinion;
import com.my.city.app.beans.OpinionComment;
import com.my.city.app.beans.Report;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.beans.Victim;
import com.my.city.app.beans.Witness;
import com.my.city.app.database.DBHelper;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods hold no state; instance methods share the two fields below and lock on the
 * instance only while saving opinion comments and opinions.
 */
public class ResponseParser {

	/**
	 * Tag passed to Log and Print for messages from the update check, file writes and image
	 * prefetching.
	 */
	private static final String TAG = "RESPONSE_PARSER";
	/**
	 * Set by parseNewBaseAPI from response_data.data and handed on to updateDatabaseRecord.
	 */
	private JSONArray dataArray = null;
	/**
	 * City info rows loaded from the database. getCityInfo fills this lazily when it is empty, and
	 * downloadImages_showDashboard replaces it with a fresh query. It starts as an empty list, not
	 * null.
	 */
	private List<CityInfo> cityInfo = new ArrayList<>();

	/**
	 * Top-level keys of a plain response envelope; parseRegister_device reads the first two, while
	 * the other methods spell the same keys as literals.
	 */
	public static final String RESPONSE_CODE = "response_code";
	public static final String RESPONSE_MESSAGE = "response_message";
	public static final String RESPONSE_DATA = "response_data";


	/**
	 * Status names for database work; in this class only SUCCESS is produced, as the string
	 * returned on both paths of updateDatabaseRecord.
	 */
	public enum APIFailMSG {
		Database_Download_Fail, Database_Update_Fail, Parsing_Fail, SUCCESS
	}

	/**
	 * Reports whether the server accepted a device registration. Null or empty text returns false
	 * without parsing, and malformed JSON throws JSONException to the caller. The check is a
	 * substring test on the lowercased response_message, so "Device registered successfully"
	 * counts as success. "Registration failed" does not, and if showToast is set that message is
	 * shown to the user as is.
	 */
	public static boolean parseRegister_device(Context activity, String response, boolean showToast) throws Exception {
		boolean flag = false;
		if ((response != null) && (response.length() > 0)) {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString(RESPONSE_CODE, "");
			String response_message = jsonRootObject.optString(RESPONSE_MESSAGE, "");
			if ((response_message != null)
					&& ((response_message.toLowerCase().contains("success")))) {
				flag = true;
			} else {
				if (showToast) {
					// On failure the raw server message is shown as received.
					Functions.showToast(activity, response_message);
				}
			}
		}
		return flag;
	}

	/**
	 * Keeps the order of the input array, and null or empty input yields an empty list. Each
	 * element must be a JSON object: getJSONObject throws JSONException for anything else, and
	 * that exception ends the whole call.
	 */
	public static ArrayList<IssueBean> parseIssues_array(JSONArray ary)
			throws JSONException {
		ArrayList<IssueBean> arrayList = new ArrayList<>();
		if(ary != null && ary.length() > 0) {
			for (int i = 0, len = ary.length(); i < len; i++) {
				arrayList.add(parseIssues_Object(ary.getJSONObject(i)));
			}
		}
		return arrayList;
	}

	/**
	 * Parse parseIssues_Object
	 * @param jsonObject issue JSON object
	 * @return parsed issue bean
	 * @throws JSONException
	 */
	public static IssueBean parseIssues_Object(JSONObject jsonObject) throws JSONException {
		// A fresh bean per call. Keys absent from the JSON leave list fields at whatever IssueBean
		// starts with. The exceptions are the worker, action, resolution and car lists, which are
		// set to empty lists whenever their block runs.
		IssueBean issueObject = new IssueBean();
		// Counter-like fields default to "0" rather than "", so a missing key still yields a
		// numeric string.
		issueObject.setLastVisitedTime(jsonObject.optString("last_visited_timestamp", "0"));
		issueObject.setNewUpdateCount(jsonObject.optString("new_update_count", "0"));
		issueObject.setReport_id(jsonObject.optString("id", ""));
		issueObject.setReport_number(jsonObject.optString("number", ""));
		issueObject.setReport_type(jsonObject.optString("type", ""));
		issueObject.setReport_header(jsonObject.optString("header", ""));
		issueObject.setReport_historyUrl(jsonObject.optString("histpry_url", ""));
		issueObject.setReport_address(jsonObject.optString("address", ""));
		// Appends three zeros to the text, which multiplies a numeric timestamp by 1000:
		// "1700000000" becomes "1700000000000". A missing key yields "000", not an empty string;
		// added_on below follows the same rule.
		issueObject.setReport_timeStamp(jsonObject.optString("timestamp", "") + "000");
		String latitude = jsonObject.optString("latitude", "");
		String longitude = jsonObject.optString("longitude", "");
		issueObject.setLatitude(latitude);
		issueObject.setLongitude(longitude);
		issueObject.setAdded_on(jsonObject.optString("added_on", "") + "000");
		issueObject.setDepartment_id(jsonObject.optString("department_id", ""));
		issueObject.setReport_status(jsonObject.optString("status", ""));
		// The fallback status color is an "r,g,b" triple, the same format that
		// parseReport_Response splits into a packed color.
		issueObject.setReport_statusColor(jsonObject.optString("statuscolorcode", "255,105,105"));
		issueObject.setDisplayWo(jsonObject.optString("display_wo", ""));
		// Defaults to "1" when the server omits the key.
		issueObject.setIsCitizenAllowToSendNote(jsonObject.optString("citizen_allow_to_send_note", "1"));
		issueObject.setDescription(jsonObject.optString("description", ""));
		// The details value is handed to the bean as a JSONObject; a missing or non-object value
		// leaves the bean's details as they were.
		JSONObject details_ObjectOriginal = jsonObject.optJSONObject("details");
		if(details_ObjectOriginal != null) {
			issueObject.setReport_details(details_ObjectOriginal);
		}
		issueObject.setRai_issue_type(jsonObject.optString("rai_issue_type", ""));
		issueObject.setSubtype(jsonObject.optString("subtype", ""));
		issueObject.setHistory_url(jsonObject.optString("history_url", ""));
		issueObject.setDefault_status(jsonObject.optString("default_status", ""));
		issueObject.setSub_type(jsonObject.optString("sub_type", ""));
		issueObject.setCross_street(jsonObject.optString("cross_street", ""));
		issueObject.setLight_pole_number(jsonObject.optString("light_pole_number", ""));
		issueObject.setPlate(jsonObject.optString("plate", ""));
		issueObject.setMake(jsonObject.optString("make", ""));
		issueObject.setModel(jsonObject.optString("model", ""));
		issueObject.setColor(jsonObject.optString("color", ""));
		issueObject.setInspection_time(jsonObject.optString("inspection_time", ""));
		issueObject.setPermit_no(jsonObject.optString("permit_no", ""));
		issueObject.setPermit_type(jsonObject.optString("permit_type", ""));
		issueObject.setInspection_code(jsonObject.optString("inspection_code", ""));
		issueObject.setIssue_type_id(jsonObject.optString("issue_type_id", ""));
		issueObject.setReporter_firstname(jsonObject.optString("reporter_firstname", ""));
		issueObject.setReporter_lastname(jsonObject.optString("reporter_lastname", ""));
		issueObject.setReporter_email(jsonObject.optString("reporter_email", ""));
		issueObject.setReporter_phone(jsonObject.optString("reporter_phone", ""));
		// History is set only for a non-empty array; an empty or missing array leaves the bean's
		// history list as IssueBean initialised it.
		JSONArray history_objectArray = jsonObject.optJSONArray("history_object");
		if((history_objectArray != null) && (history_objectArray.length() > 0)) {
			ArrayList<HistoryObject> history_objects = new ArrayList<>();
			for(int i = 0, l= history_objectArray.length();  i < l; ++i) {
				JSONObject historyObject = history_objectArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the result may hold fewer
				// items than the array.
				if((historyObject == null)) continue;
				HistoryObject historyObject_bean = new HistoryObject();
				//...set values
				historyObject_bean.setHistoryTitle(historyObject.optString("title", ""));
				historyObject_bean.setSortOrder(historyObject.optInt("sort_order", 0));
				String detailHistory = historyObject.optString("details", "");
				historyObject_bean.setHistoryDetails(detailHistory);
				historyObject_bean.setHistorystaffName(historyObject.optString("staff_name", ""));
				historyObject_bean.setDateOfUpdate(historyObject.optString("dateofupdate", ""));
				historyObject_bean.setShare_citizen(historyObject.optString("share_citizen", "no"));
				historyObject_bean.setTimestamp(historyObject.optLong("timestamp", 0));
				historyObject_bean.setExternalURL(historyObject.optString("open_url_in_external", ""));

				// staff uploads come as a ';' separated list
				String staff_upload = historyObject.optString("staff_upload", "");
				// String.split drops trailing empty pieces, so "a.jpg;b.jpg;" gives ["a.jpg",
				// "b.jpg"], while an empty value leaves the upload list unset.
				if (staff_upload.length() > 0)
					historyObject_bean.setArrStaffUpload(new ArrayList<>(Arrays.asList(staff_upload.split(";"))));
				//...set bean
				history_objects.add(historyObject_bean);
			}
			// Items keep array order; sort_order is stored per item but not used to sort here.
			issueObject.setHistoryObjects(history_objects);
		}
		// An empty or missing image array leaves the image list unset rather than empty, unlike
		// parse_ReportedIssue.
		JSONArray issueImageArray = jsonObject.optJSONArray("issue_image");
		if((issueImageArray != null) && (issueImageArray.length() > 0)) {
			ArrayList<String> arrayList = new ArrayList<>();
			for(int i  = 0, l = issueImageArray.length(); i < l; ++i) {
				arrayList.add(issueImageArray.getString(i));
			}
			issueObject.setIssue_image(arrayList);
		}
		// Unlike history entries, commend entries are read with getJSONObject, so a non-object
		// entry throws JSONException out of the method instead of being skipped.
		JSONArray commend_infoArry = jsonObject.optJSONArray("commend_info");
		if((commend_infoArry != null) && (commend_infoArry.length() > 0)) {
			ArrayList<CommendInfo> arrayList = new ArrayList<>();
			for(int i = 0, l = commend_infoArry.length(); i < l; ++i) {
				CommendInfo commendInfo = new CommendInfo();
				JSONObject commend_info = commend_infoArry.getJSONObject(i);
				commendInfo.setReport_id(commend_info.optString("report_id", ""));
				commendInfo.setFname(commend_info.optString("fname", ""));
				commendInfo.setLname(commend_info.optString("lname", ""));
				commendInfo.setEmail(commend_info.optString("email", ""));
				commendInfo.setPhone(commend_info.optString("phone", ""));
				//...set bean
				arrayList.add(commendInfo);
			}
			issueObject.setCommend_info(arrayList);
		}

		// Everything up to car_details shares one try. crime_info and its victim_info,
		// offender_info and witness_info arrays are read with the throwing get methods. If any of
		// them is missing, the block stops there, the message is printed, and the status, worker,
		// action, resolution and car fields are left unset. form_data after the try is still
		// parsed.
		try {
			//...setting CrimeInfo
			JSONObject crime_infoObj = jsonObject.getJSONObject("crime_info");
			ArrayList<CrimeInfo> crimeInfoObjects = new ArrayList<>();
			// Exactly one CrimeInfo is built, holding the three party lists, and it is wrapped in
			// a one-element list.
			CrimeInfo crimeInfoObject = new CrimeInfo();
			//...victim_info
			JSONArray victim_infoArray = crime_infoObj.getJSONArray("victim_info");
			ArrayList<Victim> victimObjects = new ArrayList<>();
			for (int i = 0; i < victim_infoArray.length(); i++) {
				Victim victimObject = new Victim();
				JSONObject crime_infoObject = victim_infoArray.getJSONObject(i);
				victimObject.setFname(crime_infoObject.optString("victim_fname", ""));
				victimObject.setLname(crime_infoObject.optString("victim_lname", ""));
				victimObject.setEmail(crime_infoObject.optString("victim_email", ""));
				victimObject.setVictim_info(crime_infoObject.optString("victim_info", ""));
				//...setting bean
				victimObjects.add(victimObject);
			}
			crimeInfoObject.setVictim_info(victimObjects);
			//...offender_info
			JSONArray offender_infoArray = crime_infoObj.getJSONArray("offender_info");
			ArrayList<Offender> offenderObjects = new ArrayList<>();
			for (int i = 0; i < offender_infoArray.length(); i++) {
				Offender offenderObject = new Offender();
				JSONObject crime_infoObject = offender_infoArray.getJSONObject(i);
				offenderObject.setFname(crime_infoObject.optString("offender_fname", ""));
				offenderObject.setLname(crime_infoObject.optString("offender_lname", ""));
				offenderObject.setEmail(crime_infoObject.optString("offender_email", ""));
				offenderObject.setPhone(crime_infoObject.optString("offender_phone", ""));
				//...setting bean
				offenderObjects.add(offenderObject);
			}
			crimeInfoObject.setOffender_info(offenderObjects);
			//...witness_info
			JSONArray witness_infoArray = crime_infoObj.getJSONArray("witness_info");
			ArrayList<Witness> witnessObjects = new ArrayList<>();
			for (int i = 0; i < witness_infoArray.length(); i++) {
				Witness witnessObject = new Witness();
				JSONObject crime_infoObject = witness_infoArray.getJSONObject(i);
				witnessObject.setFname(crime_infoObject.optString("witness_fname", ""));
				witnessObject.setLname(crime_infoObject.optString("witness_lname", ""));
				witnessObject.setEmail(crime_infoObject.optString("witness_email", ""));
				witnessObject.setPhone(crime_infoObject.optString("witness_phone", ""));
				//...setting bean
				witnessObjects.add(witnessObject);
			}
			crimeInfoObject.setWitness_info(witnessObjects);
			/*...create final object
			 * add to list
			 */
			crimeInfoObjects.add(crimeInfoObject);
			//...setting CrimeInfo
			issueObject.setCrime_info(crimeInfoObjects);

			//....setting the issueTypes
			issueObject.setIssueTypes(parseIssueStatus(jsonObject.optJSONArray("new_status"))) ;

			//...Assigned Users
			final JSONArray assignedWorker = jsonObject.optJSONArray("assingedWorker");
			// The setter receives an empty list even when the key is missing, unlike the history
			// and image fields above.
			ArrayList<AssignWorker> assignedWorkerList = new ArrayList<>();
			// Each worker entry must be a JSON object; a non-object entry throws inside the try
			// and skips every later field in this block.
			if (assignedWorker != null && assignedWorker.length() > 0) {
				for (int i = 0; i < assignedWorker.length(); i++) {
					JSONObject jsonObject2 = assignedWorker.getJSONObject(i);
					AssignWorker assignWorker = new AssignWorker();
					assignWorker.setAssigned_count(jsonObject2.optString("assigned_count", ""));
					assignWorker.setDepartment_ids(jsonObject2.optString("department_ids", ""));
					assignWorker.setDisplay_name(jsonObject2.optString("display_name", ""));
					assignWorker.setEmail(jsonObject2.optString("email", ""));
					assignWorker.setLast_seen(jsonObject2.optString("last_seen", ""));
					assignWorker.setFirstname(jsonObject2.optString("firstname", ""));
					assignWorker.setLastname(jsonObject2.optString("lastname", ""));
					assignWorker.setPicture(jsonObject2.optString("picture", ""));
					assignWorker.setMember_since(jsonObject2.optString("member_since", ""));
					assignWorker.setRole(jsonObject2.optString("role", ""));
					assignWorker.setIs_staff(jsonObject2.optString("is_staff", ""));
					assignWorker.setId(jsonObject2.optString("id", ""));
					assignWorker.setUser_id(jsonObject2.optString("user_id", ""));
					assignedWorkerList.add(assignWorker);
				}
			}
			// Set before the support workers are read, so a failure further down still leaves this
			// list on the bean.
			issueObject.setAssignedWorker(assignedWorkerList);

			//...assignedSupportWorker
			final JSONArray assignedSupportWorker = jsonObject.optJSONArray("assingedSupportWorker");
			ArrayList<AssignWorker> assignedWorkerListSupport = new ArrayList<>();
			if (assignedSupportWorker != null && assignedSupportWorker.length() > 0) {
				for (int i = 0; i < assignedSupportWorker.length(); i++) {
					JSONObject jsonObject2 = assignedSupportWorker.getJSONObject(i);
					AssignWorker assignWorker = new AssignWorker();
					assignWorker.setAssigned_count(jsonObject2.optString("assigned_count", ""));
					assignWorker.setDepartment_ids(jsonObject2.optString("department_ids", ""));
					assignWorker.setDisplay_name(jsonObject2.optString("display_name", ""));
					assignWorker.setEmail(jsonObject2.optString("email", ""));
					assignWorker.setLast_seen(jsonObject2.optString("last_seen", ""));
					assignWorker.setFirstname(jsonObject2.optString("firstname", ""));
					assignWorker.setLastname(jsonObject2.optString("lastname", ""));
					assignWorker.setPicture(jsonObject2.optString("picture", ""));
					assignWorker.setMember_since(jsonObject2.optString("member_since", ""));
					assignWorker.setRole(jsonObject2.optString("role", ""));
					assignWorker.setIs_staff(jsonObject2.optString("is_staff", ""));
					assignWorker.setId(jsonObject2.optString("id", ""));
					assignWorker.setUser_id(jsonObject2.optString("user_id", ""));
					assignedWorkerListSupport.add(assignWorker);
				}
			}
			issueObject.setAssignedSupportWorker(assignedWorkerListSupport);
			//...issue_action
			JSONArray issueActionArray = jsonObject.optJSONArray("issue_action");
			// optString without a default returns "" for a missing title or description.
			ArrayList<IssueAction> arrIssueAction = new ArrayList<>();
			if (issueActionArray != null && issueActionArray.length() > 0) {
				for (int j = 0; j < issueActionArray.length(); j++) {
					JSONObject jsonObject2 = issueActionArray.getJSONObject(j);
					IssueAction issueAction = new IssueAction();
					issueAction.setTitle(jsonObject2.optString("title"));
					issueAction.setDescription(jsonObject2.optString("description"));
					arrIssueAction.add(issueAction);
				}
			}
			issueObject.setIssueActionArray(arrIssueAction);

			//...jA_issueResolved
			JSONArray jA_issueResolved = jsonObject.optJSONArray("issue_resolution");
			ArrayList<IssueAction> arrIssueResolution = new ArrayList<>();
			if (jA_issueResolved != null && jA_issueResolved.length() > 0) {
				for (int j = 0; j < jA_issueResolved.length(); j++) {
					JSONObject jsonObject2 = jA_issueResolved.getJSONObject(j);
					IssueAction issueAction = new IssueAction();
					issueAction.setTitle(jsonObject2.optString("title"));
					issueAction.setDescription(jsonObject2.optString("description"));
					arrIssueResolution.add(issueAction);
				}
			}
			issueObject.setResolutionActionArray(arrIssueResolution);

			//...parse car array
			JSONArray carArray = jsonObject.optJSONArray("car_details");
			ArrayList<CarDetail> carDetails = new ArrayList<>();
			if (carArray != null && carArray.length() > 0) {
				for (int i = 0; i < carArray.length(); i++) {
					JSONObject object = carArray.getJSONObject(i);
					CarDetail detail = new CarDetail();
					detail.setColors(object.optString("color"));
					detail.setMake(object.optString("make"));
					detail.setModels(object.optString("model"));
					carDetails.add(detail);
				}
			}
			issueObject.setCarDetails(carDetails);
		}catch (Exception e){
			System.out.println(e.getMessage());
		}

		// This sits outside the try, so form_data is parsed even when the crime_info block stopped
		// early; a non-object entry here throws JSONException to the caller.
		JSONArray formDataArray = jsonObject.optJSONArray("form_data");
		if((formDataArray != null) && (formDataArray.length() > 0)) {
			ArrayList<FormData> arrayList = new ArrayList<>();
			for (int i = 0; i < formDataArray.length(); i++) {
				FormData reportedIssue = new FormData();
				JSONObject issueObject2 = formDataArray.getJSONObject(i);
				reportedIssue.setReport_id(issueObject2.optString("report_id", ""));
				reportedIssue.setJson_string(issueObject2.optString("json_string", ""));
				//...set bean
				arrayList.add(reportedIssue);
			}
			issueObject.setForm_data(arrayList);
		}
		// The bean may be partly filled when the try above ended early.
		return issueObject;
	}

	/**
	 * Returns statuses in array order, without sorting by sort_order. Null or empty input yields
	 * an empty list. A non-object element raises JSONException, which is caught and replaced by an
	 * empty list, so statuses parsed before that element are dropped too.
	 */
	public static ArrayList<IssueStatus> parseIssueStatus(JSONArray issueStatusArray){
		try {
			ArrayList<IssueStatus> arrayList = new ArrayList<>();
			if ((issueStatusArray != null) && (issueStatusArray.length() > 0)) {
				for (int i = 0; i < issueStatusArray.length(); i++) {
					JSONObject jsonObject = issueStatusArray.getJSONObject(i);
					IssueStatus status = new IssueStatus();
					status.setImage(jsonObject.optString("image", ""));
					status.setName(jsonObject.optString("name", ""));
					status.setType(jsonObject.optString("type", ""));
					status.setColor(jsonObject.optString("color", ""));
					status.setSortOrder(jsonObject.optInt("sort_order", 0));
					arrayList.add(status);
				}
			}
			return arrayList;
		} catch (JSONException e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Builds a ReportedIssue from one report object, or returns null when anything in the outer
	 * try throws. Unlike parseIssues_Object, dates and coordinates are read as doubles defaulting
	 * to 0. List fields are set to empty lists when their key is missing, and crime_info is
	 * optional.
	 */
	public static ReportedIssue parse_ReportedIssue(JSONObject jsonObject){
		ReportedIssue reportedIssue = null;
		// Any exception inside this try, other than those handled by the nested crime_info try,
		// makes the method return null instead of a partial bean.
		try {
			reportedIssue = new ReportedIssue();
			reportedIssue.setRai_department_id(jsonObject.optString("rai_department_id", ""));
			reportedIssue.setIssue_type(jsonObject.optString("issue_type", ""));
			reportedIssue.setIssue_type_id(jsonObject.optString("issue_type_id", ""));
			reportedIssue.setReport_id(jsonObject.optString("report_id", ""));
			reportedIssue.setIssue_name(jsonObject.optString("issue_name", ""));
			reportedIssue.setSubtype(jsonObject.optString("subtype", ""));
			reportedIssue.setIssue_description(jsonObject.optString("issue_description", ""));
			reportedIssue.setIssue_status(jsonObject.optString("issue_status", ""));
			reportedIssue.setIssue_status_colorcode(jsonObject.optString("issue_status_colorcode", ""));
			// optDouble returns 0 here for a missing key, so a missing date or coordinate reads as
			// 0 rather than failing.
			reportedIssue.setIssue_submitted_date(jsonObject.optDouble("issue_submitted_date", 0));
			reportedIssue.setIssue_lastupdated_date(jsonObject.optDouble("issue_lastupdated_date", 0));
			reportedIssue.setIssue_latitude(jsonObject.optDouble("issue_latitude", 0));
			reportedIssue.setIssue_longitude(jsonObject.optDouble("issue_longitude", 0));
			reportedIssue.setIssue_address(jsonObject.optString("issue_address", ""));
			reportedIssue.setLight_pole_number(jsonObject.optString("light_pole_number", ""));
			reportedIssue.setCross_street(jsonObject.optString("cross_street", ""));
			reportedIssue.setPlate(jsonObject.optString("plate", ""));
			reportedIssue.setMake(jsonObject.optString("make", ""));
			reportedIssue.setModel(jsonObject.optString("model", ""));
			reportedIssue.setColor(jsonObject.optString("color", ""));
			reportedIssue.setPermit_type(jsonObject.optString("permit_type", ""));
			reportedIssue.setPermit_no(jsonObject.optString("permit_no", ""));
			reportedIssue.setInspection_code(jsonObject.optString("inspection_code", ""));
			reportedIssue.setInspection_time(jsonObject.optString("inspection_time", ""));

			//...issue_image
			JSONArray issue_image_Array = jsonObject.optJSONArray("issue_image");
			ArrayList<String> issue_image_Objects = new ArrayList<>();
			// Only the array's presence is checked, so both a missing and an empty array give an
			// empty list.
			if ((issue_image_Array != null)) {
				for (int i = 0; i < issue_image_Array.length(); i++) {
					String issue_image_Object = issue_image_Array.getString(i);
					//...set bean
					issue_image_Objects.add(issue_image_Object);
				}
			}
			reportedIssue.setIssue_image(issue_image_Objects);

			//...comment
			JSONArray commentArray = jsonObject.optJSONArray("comment");
			// Comment entries must be objects; a non-object entry throws and, through the outer
			// catch, turns the whole result into null.
			ArrayList<Comment> commentObjects = new ArrayList<>();
			if ((commentArray != null)) {
				for (int i = 0; i < commentArray.length(); i++) {
					JSONObject comment_object = commentArray.getJSONObject(i);
					Comment commentObject = new Comment();
					commentObject.setReport_id(comment_object.optString("report_id", ""));
					commentObject.setStaff_name(comment_object.optString("staff_name", ""));
					commentObject.setAction(comment_object.optString("action", ""));
					commentObject.setDetails(comment_object.optString("details", ""));
					commentObject.setShow_on_app(comment_object.optString("show_on_app", ""));
					commentObject.setStaff_upload(comment_object.optString("staff_upload", ""));
					commentObject.setCustom_action(comment_object.optString("custom_action", ""));
					commentObject.setCustom_resolution(comment_object.optString("custom_resolution", ""));
					//...set bean
					commentObjects.add(commentObject);
				}
			}
			reportedIssue.setComment(commentObjects);

			//...commend_info
			JSONArray commendInfoArray = jsonObject.optJSONArray("commend_info");
			ArrayList<CommendInfo> commendInfoObjects = new ArrayList<>();
			if ((commendInfoArray != null)) {
				for (int i = 0; i < commendInfoArray.length(); i++) {
					CommendInfo commendInfoObject = new CommendInfo();
					JSONObject commendInfoObject2 = commendInfoArray.getJSONObject(i);
					commendInfoObject.setReport_id(commendInfoObject2.optString("report_id", ""));
					commendInfoObject.setFname(commendInfoObject2.optString("fname", ""));
					commendInfoObject.setLname(commendInfoObject2.optString("lname", ""));
					commendInfoObject.setEmail(commendInfoObject2.optString("email", ""));
					commendInfoObject.setPhone(commendInfoObject2.optString("phone", ""));
					//...set bean
					commendInfoObjects.add(commendInfoObject);
				}
			}
			// Same commend mapping as parseIssues_Object, but set even when empty.
			reportedIssue.setCommend_info(commendInfoObjects);

			//...crime_info
			try {
				//...setting CrimeInfo
				JSONObject crime_infoObj = jsonObject.optJSONObject("crime_info");
				// Failures inside this nested try print the message and leave the crime_info list
				// unset, but parsing continues with form_data rather than returning null.
				ArrayList<CrimeInfo> crimeInfoObjects = new ArrayList<>();
				CrimeInfo crimeInfoObject = new CrimeInfo();
				//...victim_info
				JSONArray victim_infoArray = null;
				// crime_info and victim_info are both optional here; a missing one produces an
				// empty victim list.
				if (crime_infoObj != null) {
					victim_infoArray = crime_infoObj.optJSONArray("victim_info");
				}
				ArrayList<Victim> victimObjects = new ArrayList<>();
				if (victim_infoArray != null) {
					for (int i = 0; i < victim_infoArray.length(); i++) {
						Victim victimObject = new Victim();
						JSONObject crime_infoObject = victim_infoArray.getJSONObject(i);
						victimObject.setFname(crime_infoObject.optString("victim_fname", ""));
						victimObject.setLname(crime_infoObject.optString("victim_lname", ""));
						victimObject.setEmail(crime_infoObject.optString("victim_email", ""));
						victimObject.setVictim_info(crime_infoObject.optString("victim_info", ""));
						//...setting bean
						victimObjects.add(victimObject);
					}
				}
				crimeInfoObject.setVictim_info(victimObjects);
				//...offender_info
				JSONArray offender_infoArray = crime_infoObj.optJSONArray("offender_info");
				ArrayList<Offender> offenderObjects = new ArrayList<>();
				if (offender_infoArray != null) {
					for (int i = 0; i < offender_infoArray.length(); i++) {
						Offender offenderObject = new Offender();
						JSONObject crime_infoObject = offender_infoArray.getJSONObject(i);
						offenderObject.setFname(crime_infoObject.optString("offender_fname", ""));
						offenderObject.setLname(crime_infoObject.optString("offender_lname", ""));
						offenderObject.setEmail(crime_infoObject.optString("offender_email", ""));
						offenderObject.setPhone(crime_infoObject.optString("offender_phone", ""));
						//...setting bean
						offenderObjects.add(offenderObject);
					}
				}
				crimeInfoObject.setOffender_info(offenderObjects);
				//...witness_info
				JSONArray witness_infoArray = crime_infoObj.optJSONArray("witness_info");
				ArrayList<Witness> witnessObjects = new ArrayList<>();
				if (witness_infoArray != null) {
					for (int i = 0; i < witness_infoArray.length(); i++) {
						Witness witnessObject = new Witness();
						JSONObject crime_infoObject = witness_infoArray.getJSONObject(i);
						witnessObject.setFname(crime_infoObject.optString("witness_fname", ""));
						witnessObject.setLname(crime_infoObject.optString("witness_lname", ""));
						witnessObject.setEmail(crime_infoObject.optString("witness_email", ""));
						witnessObject.setPhone(crime_infoObject.optString("witness_phone", ""));
						//...setting bean
						witnessObjects.add(witnessObject);
					}
				}
				crimeInfoObject.setWitness_info(witnessObjects);
			/*...create final object
		      * add to list
		      */
				crimeInfoObjects.add(crimeInfoObject);
				//...setting CrimeInfo
				reportedIssue.setCrime_info(crimeInfoObjects);
			}catch (Exception e){
				System.out.println(e.getMessage());
			}

			//...form_data
			JSONArray formDataArray = jsonObject.optJSONArray("form_data");
			ArrayList<FormData> formDataObjects = new ArrayList<>();
			if ((formDataArray != null)) {
				for (int i = 0; i < formDataArray.length(); i++) {
					FormData formDataObject = new FormData();
					JSONObject formDataObject2 = formDataArray.getJSONObject(i);
					formDataObject.setReport_id(formDataObject2.optString("report_id", ""));
					formDataObject.setJson_string(formDataObject2.optString("json_string", ""));
					//...set bean
					formDataObjects.add(formDataObject);
				}
			}
			reportedIssue.setForm_data(formDataObjects);

			//...parse car array
			JSONArray carArray = jsonObject.optJSONArray("car_details");
			ArrayList<CarDetail> carDetails = new ArrayList<>();
			if ((carArray != null) && carArray.length() > 0) {
				for (int i = 0; i < carArray.length(); i++) {
					JSONObject object = carArray.getJSONObject(i);
					CarDetail detail = new CarDetail();
					detail.setColors(object.optString("color"));
					detail.setMake(object.optString("make"));
					detail.setModels(object.optString("model"));
					carDetails.add(detail);
				}
			}
			reportedIssue.setCarDetails(carDetails);
		} catch (Exception e) {
			Print.printMessage(e);
			return null;
		}
		return reportedIssue;
	}

	/**
	 * Parses the "my_issues" array of a report list into Report beans and stores the raw response
	 * in preferences. Errors are swallowed: an exception returns the reports parsed so far and
	 * skips the preference save.
	 */
	public ArrayList<Report> parseReport_Response(Context activity,
	                                              String response) {
		ArrayList<Report> arrayList = new ArrayList<>();
		try {
			// A null or invalid response ends in the empty catch with an empty list.
			JSONObject jsonRootObject = new JSONObject(response);
			JSONArray jA_myReport = jsonRootObject.optJSONArray("my_issues");
			// The root JSON text goes to Functions.response2File under the name "MY REPORT", and
			// again under a second name when the array is non-empty.
			Functions.response2File(activity, jsonRootObject.toString(),
					"MY REPORT", ".txt");
			if ((jA_myReport != null) && (jA_myReport.length() > 0)) {
				Functions.response2File(activity, jsonRootObject.toString(),
						"510", ".txt");
				for (int i = 0, l = jA_myReport.length(); i < l; ++i) {
					JSONObject jsonObject = jA_myReport.getJSONObject(i);
					Report reportObj = new Report();
					reportObj.setReport_id(jsonObject.optString("id", ""));
					reportObj.setCityReportId(jsonObject.optString("city_report_id", ""));
					reportObj.setReport_issue_type(jsonObject.optString("issue_type", ""));
					reportObj.setReport_Category(jsonObject.optString("category", ""));
					reportObj.setReport_SubCategory(jsonObject.optString("subcategory", ""));
					reportObj.setReport_lastAction_date(jsonObject.optString("last_action_date", ""));
					reportObj.setReport_description(jsonObject.optString("description", ""));
					reportObj.setReport_status(jsonObject.optString("status", ""));
					reportObj.setReport_url(jsonObject.optString("url", ""));
					reportObj.setThirdParty(jsonObject.optString("thirdparty", "no"));
					reportObj.setLastVisitedTime(jsonObject.optString("last_visited_timestamp", "0"));
					reportObj.setAdded_on(jsonObject.optString("added_on", "0"));
					// When updated_timestamp is absent, the value falls back to added_on and then
					// to "0": {"added_on":"1700"} yields "1700", and an object with neither key
					// yields "0".
					String updatedTimeStamp = jsonObject.has("updated_timestamp") ?
							jsonObject.optString("updated_timestamp", "0")
							: jsonObject.optString("added_on", "0");
					reportObj.setUpdatedTimeStamp(updatedTimeStamp);
					reportObj.setNewUpdateCount(jsonObject.optString("new_update_count", "0"));
					// Keeps the item's full JSON text, so fields not mapped here stay available
					// from the bean.
					reportObj.setRawText(jsonObject.toString());
					reportObj.setDisplayWo(jsonObject.optString("display_wo", ""));
					reportObj.setReport_status_color(jsonObject.optString("statuscolorcode", ""));
					// convert "r,g,b" into a packed color int
					if(!reportObj.getReport_status_color().equalsIgnoreCase("")) {
						// Example: "255,105,105" splits into three parts, and Color.rgb packs them
						// with full alpha as 0xFFFF6969, stored as the signed decimal string
						// "-38551".
						String[] RGB_Color_Array = reportObj.getReport_status_color().split(",");
						// Any other part count, such as "255,105", clears the color to "".
						if(RGB_Color_Array.length == 3){
							try {
								// Integer.parseInt rejects spaces, so "255, 105, 105" throws and
								// also clears the color.
								reportObj.setReport_status_color("" + Color.rgb(Integer.parseInt(RGB_Color_Array[0]), Integer.parseInt(RGB_Color_Array[1]), Integer.parseInt(RGB_Color_Array[2])));
							}catch (Exception e){
								reportObj.setReport_status_color("");
							}
						} else {
							reportObj.setReport_status_color("");
						}
					}
					arrayList.add(reportObj);
				}
			}
			// The whole raw response is saved as long as no exception happened above, even when
			// my_issues is empty or missing.
			AppPreference.getInstance(activity).saveReportsData(response);

		} catch (Exception errorMsg) {
		}
		// May be partial when an exception interrupted the loop.
		return arrayList;
	}

	/**
	 * Returns true only when response_message equals "Success", ignoring case; "Successful" fails
	 * here although parseRegister_device would accept it. Invalid JSON yields false, but a null
	 * response throws NullPointerException before the try.
	 */
	public boolean commonParsing(String response){
		boolean isSuccess = false;
		// Discards anything before the first '{'. A response without '{' is kept whole, so the JSON
		// parse below fails and the JSONException catch handles it.
		response = response.substring(Math.max(response.indexOf("{"), 0));
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString("response_code", "");
			String response_message = jsonRootObject.optString("response_message", "");
			if(response_message.equalsIgnoreCase("Success")){
				isSuccess = true;
			}
		} catch (JSONException e){
		}
		return isSuccess;
	}

	//...opinion
	public boolean parse_submitOpinion(String response){
		// Returns true when the message is "Success" and response_data.opinion is a non-empty
		// array; nothing is saved. This expects a response_data object whenever the message is
		// Success, because its absence reaches optJSONArray on null, and the handler below catches
		// only JSONException.
		boolean isSuccess = false;
		response = response.substring(Math.max(response.indexOf("{"), 0));
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString("response_code", "");
			String response_message = jsonRootObject.optString("response_message", "");
			if(response_message.equalsIgnoreCase("Success")){
				JSONObject responseDataObj = jsonRootObject.optJSONObject("response_data");
				JSONArray opinionArray = responseDataObj.optJSONArray("opinion");
				// An empty or missing opinion array keeps the result false even on a Success
				// message.
				if((opinionArray != null) && (opinionArray.length() >0))isSuccess = true;
			}
		} catch (JSONException e){
		}
		return isSuccess;
	}

	/**
	 * Saves each object in response_data.opinion through save_Opinion, in array order, then
	 * returns the has_more string for paging. Non-success responses or invalid JSON return "" and
	 * save nothing.
	 */
	public String parse_GetOpinion(String response){
		String has_more = "";
		response = response.substring(Math.max(response.indexOf("{"), 0));
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString("response_code", "");
			String response_message = jsonRootObject.optString("response_message", "");
			if(response_message.equalsIgnoreCase("Success")){
				JSONObject responseDataObj = jsonRootObject.optJSONObject("response_data");
				// has_more is read before the opinions are saved, so it is returned even if the
				// opinion array is empty.
				has_more = responseDataObj.optString("has_more","");
				JSONArray opinionArray = responseDataObj.optJSONArray("opinion");
				if((opinionArray != null) && (opinionArray.length() >0)){
					for (int i = 0; i < opinionArray.length(); i++) {
						// Non-object entries are skipped.
						JSONObject opinionJsonObject = opinionArray.optJSONObject(i);
						if (opinionJsonObject != null) {
							//...save now
							save_Opinion(opinionJsonObject);
						}
					}
				}
			}
		} catch (JSONException e){
		}
		return has_more;
	}

	/**
	 * Stores one opinion and its embedded comments, and the order matters. The opinion's stored
	 * comments are removed first, then the comments from the JSON are saved one by one, then the
	 * opinion row itself. An opinion whose JSON has no comments therefore ends up with none
	 * stored. The saves run while holding this instance's lock; the removal does not.
	 */
	public void save_Opinion(JSONObject opinionJsonObject){
		Opinion opinion = new Opinion();
		opinion.setOpinionId(opinionJsonObject.optString("id", ""));
		opinion.setTitle(opinionJsonObject.optString("title", ""));
		opinion.setStartDate(opinionJsonObject.optString("date_start", ""));
		opinion.setEndDate(opinionJsonObject.optString("date_end", ""));
		opinion.setDescription(opinionJsonObject.optString("description", ""));
		opinion.setUserName(opinionJsonObject.optString("user_name", ""));
		opinion.setUserEmail(opinionJsonObject.optString("user_email", ""));
		opinion.setReason(opinionJsonObject.optString("reason_for_listing", ""));
		opinion.setBackgroundThumb(opinionJsonObject.optString("background_thumb", ""));
		opinion.setBackgroundUrl(opinionJsonObject.optString("background_url", ""));
		opinion.setSortOrder(opinionJsonObject.optString("sort_order", ""));
		opinion.setTotalComments(opinionJsonObject.optString("total_comments", ""));
		opinion.setTotalLikes(opinionJsonObject.optString("total_likes", ""));
		opinion.setTotalDislikes(opinionJsonObject.optString("total_dislikes", ""));
		opinion.setHasMoreComments(opinionJsonObject.optString("comments_has_more", ""));

		opinion.setUserLike(opinionJsonObject.optString("user_like", ""));
		// Unlike most fields, view_all_comments defaults to "yes" when absent.
		opinion.setView_all_comments(opinionJsonObject.optString("view_all_comments", "yes"));

		//..remove this opinion's old comments before saving new data
		DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
		dbParser.removeSome_OpinionComment(opinion.getOpinionId());

		JSONArray comments = opinionJsonObject.optJSONArray("comments");
		// Locking on this only orders calls that share this ResponseParser instance.
		synchronized (this) {
			if((comments != null) && (comments.length() >0)){
				for (int i = 0; i < comments.length(); i++) {
					JSONObject opinionJsonObjectInner = comments.optJSONObject(i);
					if (opinionJsonObjectInner != null) {
						//...save now
						save_opinionComments(opinionJsonObjectInner);
					}
				}
			}

			// The opinion row is saved after its comments.
			dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
			dbParser.saveOpinion(opinion);
		}
	}

	public void save_opinionComments(JSONObject opinionJsonObjectInner){
		OpinionComment opinionComment = new OpinionComment();
		// The id goes through optInt before becoming text, so {"id":"42"} yields "42", while a
		// non-numeric id yields "0".
		opinionComment.setCmntId(""+opinionJsonObjectInner.optInt("id", 0));
		opinionComment.setCmntDisplayDate(opinionJsonObjectInner.optString("date_display", ""));
		opinionComment.setRefId(opinionJsonObjectInner.optString("ref_id", ""));
		opinionComment.setRefType(opinionJsonObjectInner.optString("ref_type", ""));
		opinionComment.setCmntTimeStamp(opinionJsonObjectInner.optString("timestamp", ""));
		opinionComment.setUserLikes(opinionJsonObjectInner.optString("user_likes", ""));
		opinionComment.setUserName(opinionJsonObjectInner.optString("user_name", ""));
		// The comment text comes from the "title" key and defaults to "Comment".
		opinionComment.setCmnt(opinionJsonObjectInner.optString("title", "Comment"));

		// Saves immediately and takes no lock itself; save_Opinion and parse_addComment call it
		// while holding the instance lock.
		DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
		dbParser.saveOpinionComments(opinionComment);
	}

	/**
	 * Stores the opinions returned after adding a comment and reports whether the response was a
	 * success. Returns false for invalid JSON or a non-success message. On Success it returns true
	 * even when the opinion array is empty or missing. The per-opinion mapping repeats
	 * save_Opinion's, so a field added there needs adding here too.
	 */
	public boolean parse_addComment(String response){
		boolean isSuccess = false;
		response = response.substring(Math.max(response.indexOf("{"), 0));
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString("response_code", "");
			String response_message = jsonRootObject.optString("response_message", "");
			if(response_message.equalsIgnoreCase("Success")){
				JSONObject responseDataObj = jsonRootObject.optJSONObject("response_data");
				JSONArray opinionArray = responseDataObj.optJSONArray("opinion");
				if((opinionArray != null) && (opinionArray.length() >0)){
					for (int i = 0; i < opinionArray.length(); i++) {
						JSONObject opinionJsonObject = opinionArray.optJSONObject(i);
						if (opinionJsonObject != null) {
							Opinion opinion = new Opinion();
							opinion.setOpinionId(opinionJsonObject.optString("id", ""));
							opinion.setTitle(opinionJsonObject.optString("title", ""));
							opinion.setStartDate(opinionJsonObject.optString("date_start", ""));
							opinion.setEndDate(opinionJsonObject.optString("date_end", ""));
							opinion.setDescription(opinionJsonObject.optString("description", ""));
							opinion.setUserName(opinionJsonObject.optString("user_name", ""));
							opinion.setUserEmail(opinionJsonObject.optString("user_email", ""));
							opinion.setReason(opinionJsonObject.optString("reason_for_listing", ""));
							opinion.setBackgroundThumb(opinionJsonObject.optString("background_thumb", ""));
							opinion.setBackgroundUrl(opinionJsonObject.optString("background_url", ""));
							opinion.setSortOrder(opinionJsonObject.optString("sort_order", ""));
							opinion.setTotalComments(opinionJsonObject.optString("total_comments", ""));
							opinion.setTotalLikes(opinionJsonObject.optString("total_likes", ""));
							opinion.setTotalDislikes(opinionJsonObject.optString("total_dislikes", ""));
							opinion.setHasMoreComments(opinionJsonObject.optString("comments_has_more", ""));

							opinion.setUserLike(opinionJsonObject.optString("user_like", ""));
							opinion.setView_all_comments(opinionJsonObject.optString("view_all_comments", "yes"));

							// Unlike save_Opinion, the opinion row itself is removed too, before
							// its comments are removed and rewritten.
							DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
							dbParser.removeSpecific_Opinion(opinion.getOpinionId());

							dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
							dbParser.removeSome_OpinionComment(opinion.getOpinionId());


							JSONArray comments = opinionJsonObject.optJSONArray("comments");
							// Comments and then the opinion are saved under the instance lock,
							// matching save_Opinion's order.
							synchronized (this) {
								if((comments != null) && (comments.length() >0)){
									for (int j = 0; j < comments.length(); j++) {
										JSONObject commentJsonObject = comments.optJSONObject(j);
										if (commentJsonObject != null) {
											//...save now
											save_opinionComments(commentJsonObject);
										}
									}
								}

								dbParser = new DBParser(UILApplication.application.getDbHelper().getWritableDatabase());
								dbParser.saveOpinion(opinion);
							}
						}
					}
				}
			} else {
				// A non-success message returns false with nothing stored.
				return isSuccess;
			}
		} catch (JSONException e){
			// Invalid JSON returns false before anything is stored.
			return isSuccess;
		}
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * Saves each object in response_data.comments through save_opinionComments and returns
	 * has_more. Unlike save_Opinion, it leaves comments already stored in place before saving
	 * these.
	 */
	public String parse_getOpinionComment(String response){
		String has_more = "";
		response = response.substring(Math.max(response.indexOf("{"), 0));

		try {
			JSONObject jsonRootObject = new JSONObject(response);
			String response_code = jsonRootObject.optString("response_code", "");
			String response_message = jsonRootObject.optString("response_message", "");
			if(response_message.equalsIgnoreCase("Success")){
				JSONObject responseDataObj = jsonRootObject.optJSONObject("response_data");
				has_more = responseDataObj.optString("has_more","");
				JSONArray commentsArray = responseDataObj.optJSONArray("comments");
				// Non-object entries are skipped, and a missing array saves nothing but still
				// returns has_more.
				if ((commentsArray != null) && (commentsArray.length() > 0)) {
					for (int i = 0; i < commentsArray.length(); i++) {
						JSONObject commentJsonObject = commentsArray.optJSONObject(i);
						if (commentJsonObject != null) {
							//...save now
							save_opinionComments(commentJsonObject);
						}
					}
				}
			}

		} catch (JSONException e){
		}
		return has_more;
	}

	/**
	 * Handles the startup response. Malformed JSON and a non-numeric version field throw to the
	 * caller, while a response without response_status returns "Success" with no side effects.
	 * Otherwise it sets the user agent and may reset the download status when db_version changes.
	 * It then runs the app version check, and either downloads the database and rebuilds local
	 * data or updates records in the existing one. "Error" comes back when the download fails with
	 * no MainActivity, or when the code is "0" with no database downloaded.
	 */
	public String parseNewBaseAPI(Context activity, String response, boolean
			showDashboard_afterDownLoad,
	                              Handler handler) throws Exception {
		JSONObject jsonRootObject = new JSONObject(response);
		JSONObject response_status = jsonRootObject.optJSONObject("response_status");
		if(response_status != null) {
			String response_code = response_status.optString("response_code", "");
			String response_message = response_status.optString("response_message", "");
			String database_url = response_status.optString("current_database_url", "");
			// user agent template is filled with the OS release and the manufacturer
			Utils.USER_AGENT = String.format(response_status.optString("customagent_android", ""), android.os.Build.VERSION.RELEASE, android.os.Build.MANUFACTURER);
			String db_version = response_status.optString("db_version", "");
			//..reset if new db is downloaded
			try {
				// The two literals compare as true, so the inner check runs on every call. A
				// db_version that differs, ignoring case, from the stored one sets the download
				// status to false. That sends the flow into the download branch below when
				// database_url is present. Any exception here is swallowed.
				double apiVersionDouble = Double.parseDouble("6.0");
				if(apiVersionDouble >= 3.4){
					if(!db_version.equalsIgnoreCase(AppPreference.getInstance(activity).getDBVersion().toString())){
						AppPreference.getInstance(activity).saveDBDownloadStatus(false);
					}
				}
			} catch (Exception e) {
			}
			JSONObject response_data = jsonRootObject.optJSONObject("response_data");

			// Defaults to "0" when response_data is missing; this value becomes the saved API
			// timestamp in updateDatabaseRecord.
			String currentTimeStamp = "0";
			if(response_data != null)
				currentTimeStamp = response_data.optString("timestamp", "0");

			double apiVersion = -1;//...-1 means nothing // optString 'current_api_version'
			double apiMinVersion = -1;//...-1 means nothing // optString 'min_api_version'
			String askForUpdate = "";// optString 'ask_for_update'
			double latestlive_api_version = -1;//...-1 means nothing // optString 'latest_live_api_version'

			// Double.valueOf throws NumberFormatException for text like "" or "n/a", and that
			// propagates out of the method because nothing here catches it; "-1" marks an absent
			// key.
			if (response_data != null)
				apiVersion = Double.valueOf(response_data.optString("current_api_version", "-1"));
			if (response_data != null)
				apiMinVersion = Double.valueOf(response_data.optString("min_api_version", "-1"));
			if (response_data != null)
				askForUpdate = response_data.optString("ask_for_update", "");
			if (response_data != null)
				latestlive_api_version = Double.valueOf(response_data.optString("latest_live_api_version", "-1"));

			String androidUrl = "";
			double androidAppVersion = -1;//...-1 means nothing // optString 'android_deployed_version'
			double androidAppMinVersion = -1;//...-1 means nothing // optString 'android_min_version'
			Boolean askForUpdate_Min = false;

			if (response_data != null) {
				androidUrl = response_data.optString("android_url", "");
				// android_deployed_version and android_min_version feed
				// checkUpdateForDeployedVersion below.
				androidAppVersion = Double.valueOf(response_data.optString("android_deployed_version", "-1"));
			}
			if (response_data != null)
				androidAppMinVersion = Double.valueOf(response_data.optString("android_min_version", "-1"));
			// Only the string "yes", in any case, turns on the optional update prompt.
			if (askForUpdate.equalsIgnoreCase("yes")) {
				askForUpdate_Min = true;
			}

			//...check minimum version now
			checkUpdateForDeployedVersion(activity, androidAppMinVersion, androidAppVersion, askForUpdate_Min, androidUrl);


			// Reset before reading, so a response without data leaves null, which
			// updateDatabaseRecord treats as nothing to apply.
			dataArray = null;
			if (response_data != null && response_data.length() > 0) {
				dataArray = response_data.optJSONArray("data");
			}
			// The download runs when a URL is given and no completed download is recorded.
			if (database_url.length() > 0 && !AppPreference.getInstance(activity).getDBDownloadStatus()) {
				Print.printMessage("MAIN_API", "Going to download database");
				// The boolean result is combined below with the database check and the download
				// status flag.
				boolean bDownloaded = DBHelper.downloadDBTask(activity, database_url);
				DBHelper ds = UILApplication.application.getDbHelper();
				boolean checkDb = ds.checkDatabse();
				// All three must hold: the helper's database check, a download status of true, and
				// the task's own result.
				if (checkDb && AppPreference.getInstance(activity).getDBDownloadStatus() && bDownloaded) {
					Print.printMessage("MAIN_API", "Database downloaded");
					//..closing old dbHelper and clearing it
					UILApplication.application.getDbHelper().close();
					UILApplication.application.setDbHelper(null);
					//...read local menus from shared preference and save them in DB
					insertLocalMenus(activity);
					//...save now
					AppPreference.getInstance(activity).setDBVersion(db_version);
					// Records from this same response are applied to the freshly downloaded
					// database before images are queued.
					updateDatabaseRecord(activity, currentTimeStamp, dataArray, showDashboard_afterDownLoad);

					//...show dashboard now
					downloadImages_showDashboard(activity, currentTimeStamp, showDashboard_afterDownLoad, handler);


				} else {
					// On failure with a live MainActivity, a retry dialog is shown and the method
					// still returns "Success"; without one it returns "Error".
					if (MainActivity.instance != null) {
						MainActivity.instance.showReCall_DBDialog();
						MainActivity.dismissProgressDialog();
						Print.printMessage("MAIN_API", "MSG APPRefresh");
					} else {
						return "Error";
					}
				}

			} else {
				// On the existing-database path, code "1" with a recorded download applies
				// records, and code "0" without a download returns "Error". Every other
				// combination returns "Success" without touching the database.
				if (response_code.equalsIgnoreCase("1") && AppPreference.getInstance(activity).getDBDownloadStatus()) {
					Print.printMessage("MAIN_API", " Database record update. Database exist so checking for updating Records!");
					updateDatabaseRecord(activity, currentTimeStamp, dataArray, showDashboard_afterDownLoad);
				} else if (response_code.equalsIgnoreCase("0") && !AppPreference.getInstance(activity).getDBDownloadStatus()){
					return "Error";
				}
			}
		}
		return "Success";
	}


	/**
	 * This method will check minimum deployed version or if there is any changes in deployed version
	 *
	 * @param context              Activity context
	 * @param android_min_version  Minimum Deployed version
	 * @param android_app_version  Current deployed version
	 * @param bDeployedVersionNode whether the server asks for an optional update
	 * @param updateUrl            Update url . if any
	 */
	public void checkUpdateForDeployedVersion(Context context, final double android_min_version, final double android_app_version, Boolean bDeployedVersionNode, final String updateUrl) {
		// The value compared against both server versions is a literal parsed as a double, so
		// versions compare numerically. A minimum of 2024.005 triggers the forced dialog.
		// "2024.010" parses to 2024.01, which is also greater than 2024.004.
		final double androidAppVersion = Double.parseDouble("2024.004");
		// A missing version arrives as -1, which passes the != 0 test but can never exceed the
		// literal, so neither dialog follows from it.
		if (android_min_version != 0 && android_app_version != 0 && !updateUrl.isEmpty()) {
			Log.e(TAG, "androidAppVersion: >>> " + androidAppVersion);
			Log.e(TAG, "androidAppMinVersion: >>> " + android_min_version);
			Log.e(TAG, "askForUpdate: >>> " + bDeployedVersionNode);
			// Below the minimum, the dialog is shown with true, and this takes priority over the
			// optional prompt; nothing happens without a MainActivity instance.
			if (androidAppVersion < android_min_version) {
				//...call alert now
				if (MainActivity.instance != null) {
					Log.e(TAG, "showAppUpdateDialog1 >>>  ");
					MainActivity.instance.showAppUpdateDialog(updateUrl, true);
				}
			} else if (bDeployedVersionNode
					&& !AppPreference.getInstance(context).getAskForUpdate(String.valueOf(android_app_version))
					&& (androidAppVersion < android_app_version)) {
				// The optional prompt is asked once per deployed version. The preference key is
				// String.valueOf of the double, so 2024.005 gives "2024.005", and it is marked
				// before the dialog shows. Without a MainActivity instance nothing is marked, so
				// the prompt can appear on a later call.
				if (MainActivity.instance != null) {
					Log.e(TAG, "showAppUpdateDialog2 >>>  ");
					AppPreference.getInstance(context).setAskForUpdate(String.valueOf(android_app_version));
					MainActivity.instance.showAppUpdateDialog(updateUrl, false);
				}

			}
		}
	}

	/**
	 * Copies shortcut menus stored in preferences into the current database; parseNewBaseAPI calls
	 * it right after replacing the database, so those menus are present in the new one.
	 */
	public void insertLocalMenus(Context activity){
		try {
			System.out.println("InsertLocalMenus called");
			final String My_Report = DBParser.tableName[6];
			final String My_Report_trimmed = Functions.trim("MY REPORT");
		} catch (Exception e){
			Print.printMessage(e);
			// A failure here marks the database as not downloaded, using MainActivity.instance
			// rather than the passed context; the loop below still runs.
			AppPreference.getInstance(MainActivity.instance).saveDBDownloadStatus(false);
		}
		//....start from position 0
		for (int i = 0, l = AppPreference.getInstance(activity).getShortcutCounter(); i <= l; ++i) {
			// The loop bound is inclusive, so a counter of 3 reads slots 0, 1, 2 and 3; slots
			// without a menu return null and are skipped.
			Menus menu = AppPreference.getInstance(activity).getShortcut(i);
			if (menu != null) {
				//...save in DB now
				DBParser dbParser = new DBParser(UILApplication.application.getDbHelper()
						.getWritableDatabase());
				// Each menu is saved through a new DBParser on the writable database.
				dbParser.saveMenu(menu);
			}
		}
	}

	/***************************** INSERT RECORD ON UPDATE *****************************************/

	/**
	 * Update database and record here.
	 *
	 * @param activity             activity context
	 * @param timeStamp            current time stamp
	 * @param dataArray            data which need to sync in database
	 * @param bshowAfterDownLoding Boolean variable should show category records or not
	 * @return current Status after executing upgrade Database Method
	 */

	public String updateDatabaseRecord(Context activity, String timeStamp,
	                                   JSONArray dataArray, boolean bshowAfterDownLoding) {
		// Non-empty data is applied to the database; null or empty data only records the
		// timestamp.
		if ((dataArray != null) && (dataArray.length() > 0)) {
			Print.printMessage("MAIN_API",
					"Constants.current_OpenCategory == "
							+ Constants.current_OpenCategory);
			// backwardCompatibility runs before upgradeDatabase on the same helper.
			UILApplication.application.getDbHelper().backwardCompatibility();
			if (UILApplication.application.getDbHelper()
					.upgradeDatabase(dataArray)) {
				// The timestamp is saved only when upgradeDatabase reports true, so a failed
				// upgrade keeps the previously stored timestamp.
				AppPreference.getInstance(activity).saveDBApiTimestamp(timeStamp);
			}
			// This is the folder and file name that saveDBResponse_array writes. The file is
			// removed whether or not the upgrade succeeded.
			final String destPath = activity.getExternalCacheDir()
					+ File.separator + "mycity_responses";
			File rSFile = new File(destPath, "recordsToUpdate");
			Functions.removeFile(rSFile);
			System.out
					.println("Record and UI is updated now Record file is Removed!");
			return APIFailMSG.SUCCESS.toString();

		}
		// With no data the timestamp is saved unconditionally, and SUCCESS is returned on this
		// path too.
		AppPreference.getInstance(activity).saveDBApiTimestamp(timeStamp);
		System.out.println("No records found for update");
		return APIFailMSG.SUCCESS.toString();
	}

	/**
	 * save records array to file for further use.
	 *
	 * @param activity  activity context
	 * @param dataArray records which needs to save in database
	 */

	private void saveDBResponse_array(Context activity, JSONArray dataArray) {
		// Writes dataArray as JSON text to "recordsToUpdate" in the external cache folder, the
		// same file updateDatabaseRecord deletes after applying records. Folder setup errors are
		// logged and stop the write; write errors and OutOfMemoryError are ignored.
		final File folderS;
		try {
			folderS = new File(activity.getExternalCacheDir(), "mycity_responses");
			File rSFile = new File(folderS, "recordsToUpdate");

			/*
			 * checking Folder exists?
			 */
			if (folderS.exists() == false) {
				// A new folder cannot hold an old file, so deletion is needed only when the folder
				// already exists.
				folderS.mkdirs();
			} else {
				if (rSFile.exists() == true) {
					rSFile.delete();
				}
			}
		} catch (Exception e) {
			Print.printMessage(TAG, "saveDBResponse_array", e);
			return;
		}
		try {
			FileOutputStream file = new FileOutputStream(new File(folderS, "recordsToUpdate"));
			// getBytes uses the platform default charset.
			file.write(dataArray.toString().getBytes());
			file.close();
		}  catch (Exception ex) {
		}  catch (OutOfMemoryError oMem){

		}
	}

	/***************************** CITY INFO *****************************************/
	private CityInfo getCityInfo() {
		// Returns the first cached city row, loading the list from the database when it is null or
		// empty. Returns null when no row exists or the query throws; an empty result is queried
		// again on the next call.
		try {
			if (cityInfo == null || cityInfo.size() == 0) {
				final DBParser dbParser = new DBParser(UILApplication.application
						.getDbHelper().getReadableDatabase());
				cityInfo = dbParser.getCityInfo(MainActivity.instance);
			}
			if (cityInfo != null && cityInfo.size() > 0)
				return cityInfo.get(0);
			return null;
		} catch (Exception e) {
			Print.printMessage(e);
		}
		return null;
	}

	/**
	 * Reloads city info and collects the background image URL and the icon URL of each dashboard
	 * menu returned. It then posts one Runnable for the background and one per icon to handler, in
	 * that order. Each Runnable loads its URL with Glide into a target that ignores the result.
	 * Any error before posting ends the method with nothing posted; SQLite errors also reset the
	 * download status.
	 */
	private void downloadImages_showDashboard(final Context activity, final String timeStamp, final boolean bshowAfterDownLoding, final Handler handler) {

		try{
			/************************ Downloading all images start here *************************/
			final DBParser dbParser = new DBParser(UILApplication
					.application.getDbHelper()
					.getReadableDatabase());
			// Replaces the cached list with a fresh query, so getCityInfo below returns its first
			// row unless the query came back empty.
			cityInfo = dbParser.getCityInfo(MainActivity.instance);

			final DBParser dbParser2 = new DBParser(UILApplication
					.application.getDbHelper()
					.getReadableDatabase());
			// getDashBoard_All, together with the first city row, selects the menus whose icons
			// are fetched.
			final List<DashboardMenu> dashboardMenus = dbParser2
					.getDashboardMenu(DBParser.getDashBoard_All,
							getCityInfo());

			// An empty city list throws IndexOutOfBoundsException here, which the outer catch logs
			// without resetting the download status.
			final String imageUrl = cityInfo.get(0).getBg_image();

			// URLs are gathered on the calling thread, so the posted Runnables need no database
			// access.
			final List<String> list_iconURLS = new ArrayList<>();
			for (DashboardMenu dashboardMenu : dashboardMenus) {
				list_iconURLS.add(dashboardMenu.getmenu_item_icon());
			}

			// Posting to the handler moves the Glide calls onto the handler's thread.
			handler.post((new Runnable() {
				@Override
				public void run() {
					//...download background into the Glide cache
					try {
						// The target's callbacks do nothing, so the image is not displayed here,
						// and a failed load goes to the empty onLoadFailed rather than this catch.
						Glide.with(activity)
								.load(imageUrl)
								.into(new Target<Drawable>() {
									@Override
									public void onStart() {

									}

									@Override
									public void onStop() {

									}

									@Override
									public void onDestroy() {

									}

									@Override
									public void onLoadStarted(Drawable placeholder) {

									}

									@Override
									public void onLoadFailed(Drawable errorDrawable) {

									}

									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

									}

									@Override
									public void onLoadCleared(Drawable placeholder) {

									}

									@Override
									public void getSize(SizeReadyCallback cb) {

									}

									@Override
									public void removeCallback(SizeReadyCallback cb) {

									}

									@Override
									public Request getRequest() {
										return null;
									}

									@Override
									public void setRequest(Request request) {

									}
								});
					} catch (Exception e){
						Print.printMessage(TAG, "Download Dashboard Image", e);
						Log.e(TAG, "Glide >>> "+ "Download Dashboard Image");
					}

				}
			}));

			//...download each menu icon
			for (String imgURL : list_iconURLS) {
				// imgURL is effectively final per iteration, so each Runnable captures its own
				// URL.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Glide.with(activity)
									.load(imgURL)
									.into(new Target<Drawable>() {
										@Override
										public void onStart() {

										}

										@Override
										public void onStop() {

										}

										@Override
										public void onDestroy() {

										}

										@Override
										public void onLoadStarted(Drawable placeholder) {

										}

										@Override
										public void onLoadFailed(Drawable errorDrawable) {

										}

										@Override
										public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

										}

										@Override
										public void onLoadCleared(Drawable placeholder) {

										}

										@Override
										public void getSize(SizeReadyCallback cb) {

										}

										@Override
										public void removeCallback(SizeReadyCallback cb) {

										}

										@Override
										public Request getRequest() {
											return null;
										}

										@Override
										public void setRequest(Request request) {

										}
									});
						} catch (Exception e){
							Print.printMessage(TAG, "Download Dashboard Image2", e);
						}
					}
				});
			}
			/************************ Downloading all images end here *************************/
		} catch (Exception e){
			// The stack trace is printed for any failure. Only SQLite errors are reported through
			// Print.logMint and mark the database as not downloaded. That makes the next
			// parseNewBaseAPI call download it again when it receives a database_url.
			try {
				e.printStackTrace();

				if (e instanceof SQLiteDatabaseCorruptException
						|| e instanceof SQLiteException) {
					Print.logMint(
							"DBFault",
							"ResponseParser->downloadImages_showDashboard",
							e);
					// Without a MainActivity instance the status is left unchanged.
					if (MainActivity.instance != null) {
						AppPreference.getInstance(
								MainActivity.instance)
								.saveDBDownloadStatus(false);
					}
				}
			} catch (Exception e2) {
				Print.logMint("Exp2", "exp2", e2);
			}
		}
	}


	/**
	 * Returns a list of up to two arrays: permit types at index 0 and inspection codes at index 1.
	 * Example: {"permit_type":["A","B"],"inspection_code":["X"]} yields [["A","B"], ["X"]].
	 */
	public ArrayList<String[]> parse_InspectionDetails(String response) {

		ArrayList<String[]> arrayList = new ArrayList<>();
		response = response.substring(Math.max(response.indexOf("{"), 0));
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			// getJSONArray throws when permit_type is missing, which the empty catch turns into an
			// empty list.
			JSONArray permit_type = jsonRootObject.getJSONArray("permit_type");
			String[] permitTypes = new String[permit_type.length()];
			for (int i = 0; i < permit_type.length(); i++) {
				permitTypes[i] = permit_type.getString(i);
			}
			arrayList.add(permitTypes);
			// Read only after the permit types were added, so a missing inspection_code array
			// still returns a one-element list; callers should check the size.
			JSONArray inspection_code = jsonRootObject.getJSONArray("inspection_code");
			String[] inspectionCodes = new String[inspection_code.length()];
			for (int i = 0; i < inspection_code.length(); i++) {
				inspectionCodes[i] = inspection_code.getString(i);
			}
			arrayList.add(inspectionCodes);
		} catch (JSONException e) {
		}
		return arrayList;

	}


	/**
	 * Parse Reported Issues
	 *
	 * @param jA_Report array of reported issue objects
	 * @return parsed reported issues
	 */
	public ArrayList<ReportedIssue> parse_ReportedIssues(JSONArray jA_Report) {
		// Parses each object entry with parse_ReportedIssue; null or empty input gives an empty
		// list.
		ArrayList<ReportedIssue> arrayList = new ArrayList<>();
		try {
			if ((jA_Report != null) && (jA_Report.length() > 0)) {
				for (int i = 0, l = jA_Report.length(); i < l; ++i) {
					JSONObject jsonObject = jA_Report.optJSONObject(i);
					if (jsonObject != null) {
						// A null from parse_ReportedIssue is added as is, so the list can hold
						// null items, while non-object entries are skipped.
						ReportedIssue reportedIssue = parse_ReportedIssue(jsonObject);
						//..set bean
						arrayList.add(reportedIssue);
					}
				}
			}
		} catch (Exception errorMsg) {
		}
		return arrayList;
	}

	/**
	 * Reads an array stored under response_data inside response_status, not at the root. A missing
	 * response_status or invalid JSON prints the message and returns an empty list. A non-object
	 * element stops the loop and returns the reports parsed so far.
	 */
	public ArrayList<OnpReport> parseONPReport_Response(String response){
		ArrayList<OnpReport> onpReportArrayList = new ArrayList<>();
		try {
			JSONObject jsonRootObject = new JSONObject(response);
			JSONObject response_status = jsonRootObject.getJSONObject("response_status");

			JSONArray jA_myReport = response_status.optJSONArray("response_data");
			if ((jA_myReport != null) && (jA_myReport.length() > 0)) {
				for (int i = 0, l = jA_myReport.length(); i < l; ++i) {
					JSONObject jsonObject = jA_myReport.getJSONObject(i);
					OnpReport onpReport = new OnpReport();
					// Every field is read as a string defaulting to "", including latitude,
					// longitude and dates.
					onpReport.setId(jsonObject.optString("id", ""));
					onpReport.setCityhash_id(jsonObject.optString("cityhash_id", ""));
					onpReport.setMenu_id(jsonObject.optString("menu_id", ""));
					onpReport.setRequest_source(jsonObject.optString("request_source", ""));
					onpReport.setEmail(jsonObject.optString("email", ""));
					onpReport.setPhone(jsonObject.optString("phone", ""));
					onpReport.setName(jsonObject.optString("name", ""));
					onpReport.setPlate_state(jsonObject.optString("plate_state", ""));
					onpReport.setPlate_number(jsonObject.optString("plate_number", ""));
					onpReport.setVin(jsonObject.optString("vin", ""));
					onpReport.setVehicle_make(jsonObject.optString("vehicle_make", ""));
					onpReport.setVehicle_model(jsonObject.optString("vehicle_model", ""));
					onpReport.setVehicle_color(jsonObject.optString("vehicle_color", ""));
					onpReport.setLocation(jsonObject.optString("location", ""));
					onpReport.setLatitude(jsonObject.optString("latitude", ""));
					onpReport.setLongitude(jsonObject.optString("longitude", ""));
					onpReport.setNotes(jsonObject.optString("notes", ""));
					onpReport.setDate_of_request(jsonObject.optString("date_of_request", ""));
					onpReport.setStatus(jsonObject.optString("status", ""));
					onpReport.setExemption_type(jsonObject.optString("exemption_type", ""));
					onpReport.setExtended_by(jsonObject.optString("extended_by", ""));
					onpReport.setExt_from(jsonObject.optString("ext_from", ""));
					onpReport.setExt_till(jsonObject.optString("ext_till", ""));
					onpReport.setDeviceuid(jsonObject.optString("deviceuid", ""));
					onpReport.setAddedon(jsonObject.optString("addedon", ""));
					onpReport.setUpdatedon(jsonObject.optString("updatedon", ""));
					onpReport.setRecord_timestamp(jsonObject.optString("record_timestamp", ""));

					onpReportArrayList.add(onpReport);
				}
			}
		} catch (Exception e){
			System.out.println(e.getMessage());
		}
		return onpReportArrayList;
	}
}
