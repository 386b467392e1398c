/*
 * Shows the full record of one request patrol in two tabs and lets the user delete it. The details
 * tab holds labelled fields plus rebuilt rows for weapons, pets, key holders, the emergency
 * contact and cars. The activity tab holds a paged list of note history. The summary object and
 * menu id come from the fragment arguments. onViewCreated wires the views, then either re-renders
 * a record already held in mFullRequestPatrol or posts a detail request whose parsed response
 * replaces that field and drives updateUI. History loads the first time the activity tab opens and
 * then pages by an offset, INDEX, which grows by COUNT after each non-empty page while the server
 * reports more. Delete asks for confirmation, posts the id, and on response code "0" tells the
 * registered Callback and leaves the screen.
 */
package com.my.city.app.requestpatrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetRPDetailAPIController;
import com.my.city.app.apicontroller.RPDeleteAPIController;
import com.my.city.app.apicontroller.RPNoteHistoryAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.requestpatrol.adapter.RPNoteAdapter;
import com.my.city.app.requestpatrol.model.RPHistory;
import com.my.city.app.requestpatrol.model.RPPersonInfo;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.requestpatrol.viewmodel.CarInfoView;
import com.my.city.app.requestpatrol.viewmodel.KeysLeftInfoView;
import com.my.city.app.requestpatrol.viewmodel.PetRowView;
import com.my.city.app.requestpatrol.viewmodel.WeaponRowView;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View full detail of the request patrol.
 */

public class RequestPatrolDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Header and basic-info labels; setBasicInfo fills them from mFullRequestPatrol each time
     * updateUI runs.
     */
    private TextView mDTMReturning, mDTMLeaving, mlblLastName, mRPId, mlblFirstName, mlblAddress, mlblRequestMadeBy;
    private TextView mlblPhoneNumber, mlblEmailAddrss, mlblSecurityQ, mlblSecurityAnswer, mlblAlrmSystemAnswer;
    private TextView mlblAlrmSystemBoolAnswer, mlblLightBoolAnswer, mlblLightAnswer, mlblWeaponHave;
    private TextView mlblPetsHave, mlblHaveLftKey, mlblHaveOtherContact, mlblHaveCar, mlblAdditionInfo;
    /**
     * Only updateUI makes this visible, and only once a full record is available.
     */
    private View dataContainer;
    private LinearLayout mWeaponContainer, mContainerPets, mContainerKeysInfo, mContainerCarInfo, mContainerOtherInfo;
    /**
     * The record currently displayed. It stays null until a detail response parses or the offline
     * branch copies the summary in. fetchDataIfNessary reuses it, when it is still set as the view
     * is rebuilt, instead of fetching again.
     */
    private RequestPatrol mFullRequestPatrol;
    /**
     * Summary record from the arguments. Its ID is the rp_id for the detail, history and delete
     * requests, and it is the object handed to Callback.onDelete.
     */
    private RequestPatrol requestPatrol;

    // loop items.
    private ArrayList<WeaponRowView> weaponRowViews = new ArrayList<>();
    /**
     * Each row list mirrors the child views of its container. The add*Info methods clear the list
     * and the container together before rebuilding, so repeated updateUI calls do not stack
     * duplicate rows.
     */
    private ArrayList<PetRowView> petRowViews = new ArrayList<>();
    private ArrayList<KeysLeftInfoView> keysLeftInfoViews = new ArrayList<>();
    // other emergency contact
    private ArrayList<KeysLeftInfoView> otherContactInfoViews = new ArrayList<>();
    private ArrayList<CarInfoView> carInfoViews = new ArrayList<>();

    /**
     * no_record is the empty-history placeholder, shown in place of historyListView when the first
     * history page has nothing.
     */
    private View detailsTAB, activityTAB, tabToolbarHeader, no_record;
    /**
     * One swipe layout per tab; the tab click listeners keep exactly one of the two visible.
     */
    private SwipeRefreshLayout refreshFullDetail, historyListRefresh;
    private RecyclerView historyListView;
    private RPNoteAdapter rpNoteAdapter;
    /**
     * Accumulated history pages. The adapter receives this same list through setData, so later
     * in-place clear/addAll changes show up after notifyDataSetChanged.
     */
    private ArrayList<RPHistory> noteHistory = new ArrayList<>();
    /**
     * Set from the last successful history response; onLoadMore fetches another page only while it
     * is true.
     */
    private boolean HAS_MORE = false;

    /**
     * Optional listener for a successful delete; when it is null the screen still closes after
     * deleting.
     */
    private Callback callback;
    /**
     * Menu id from the arguments, sent as menu_id in every request.
     */
    private String MENU_ID = "";
    /**
     * INDEX is the offset of the next history page, COUNT the page size, CURRENT_TAB 1 for details
     * and 2 for activity. After two full pages INDEX is 0 + 50 + 50 = 100.
     */
    private int INDEX = 0, COUNT = 50, CURRENT_TAB = 1;

    // talkback
    private View dateOfLeavingRow, dateOfReturningRow, firstNameRow, lastNameRow, requestMadeByRow, phoneNumberRow,
            emailRow, addressRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments holding "menu_id" and a RequestPatrol under "data". Every request
        // reads requestPatrol.getID(), so a missing "data" entry fails each one.
        super.onCreate(savedInstanceState);
        // get menu id
        MENU_ID = getArguments().getString("menu_id");
        //request patrol which is filling in the fields
        requestPatrol = (RequestPatrol) getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment framework attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_request_patrol_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUI must run before fetchDataIfNessary, because updateUI and the offline branch use
        // the views assigned there.
        super.onViewCreated(view, savedInstanceState);
        // init UI components.
        initUI(view);

        fetchDataIfNessary();
        // The shared action bar is reconfigured every time this view is created, so it matches
        // this screen after returning from another one.
        updateHeader();
    }

    // set up the action bar
    private void updateHeader() {
        // Writes straight to MainActivity's static bar views; any failure is only logged, so the
        // detail screen still loads. The back arrow routes to the activity's normal back handling.
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);

            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // fetch data if required.
    private void fetchDataIfNessary() {
        // A record already in memory is shown at once with no network call; otherwise
        // fetchFullDetail loads it and renders later through the callback.
        try {
            // show already available data.
            if (mFullRequestPatrol != null)
                updateUI();
            else // fetch data from server and update UI for the same.
                fetchFullDetail();

        } catch (Exception e) {
            Print.log(e);
        }
    }

    // fetch full detail of the request patrol data.
    private void fetchFullDetail() {
        // The progress dialog goes up first; the detail callbacks or the offline branch take it
        // down. The session key prefers the web login session over the app session, and none is
        // sent when the user is not logged in.
        try {
            showProgressDialog();
            final GetRPDetailAPIController detailAPIController = GetRPDetailAPIController.getController(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city_id", Utils.city_UDID);
                jsonObject.put("device_id", Constants.android_DeviceId);
                jsonObject.put("api_version", "6.0");
                jsonObject.put("menu_id", MENU_ID);
                jsonObject.put("rp_id", requestPatrol.getID());
                if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() &&
                        AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                // The whole JSON body travels as a single POST_JSON part; a failure while building
                // it is logged and the request is still set up.
                detailAPIController.addPart("POST_JSON", jsonObject.toString());
            } catch (Exception e) {
                Print.log(e);
            }
            // The callback is attached before the connectivity check, so the response from
            // startWebService is routed to getRPDetailAPICallback.
            detailAPIController.setWebControllerCallback(getRPDetailAPICallback());

            // isOnline answers through a callback. On the online branch the dialog stays up until
            // one of the detail callbacks runs.
            Constants.isOnline(getActivity(), new com.my.city.app.utils.Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            detailAPIController.postData().startWebService();

                            // show patrol detail.
                        } else {
                            dismissProgressDialog();
                            // When offline, the summary passed in the arguments stands in for the
                            // full detail when none has loaded yet, so the screen shows whatever
                            // fields that object carries instead of staying empty.
                            if (mFullRequestPatrol == null)
                                mFullRequestPatrol = requestPatrol;
                            updateUI();
                            // Clicking the details tab again re-applies its layout visibility and
                            // CURRENT_TAB after the record is drawn; when the activity tab is open
                            // it is left alone.
                            if (CURRENT_TAB == 1)
                                detailsTAB.performClick();
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    // get request patrol detail api callback.
    private WebControllerCallback getRPDetailAPICallback() {
        // Only a successful post parses anything. Failures, network errors and token expiry just
        // dismiss the dialog and leave whatever is already shown.
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {
            }

            @Override
            public void postSuccess(String response) {
                parseGetRPDetailAPIResponse(response);
            }

            @Override
            public void postFail(APIController apiController, String message) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    // parse details response.
    private void parseGetRPDetailAPIResponse(String response) {
        // When parsing yields null, the previously held record stays, so a failed refresh does not
        // blank the screen. The toast and back navigation at the end happen only when no record
        // exists at all.
        try {
            // parse response.
            RequestPatrol requestPatrol = parseResponse(response);
            if (requestPatrol != null)
                mFullRequestPatrol = requestPatrol;
            // update ui
            updateUI();

            dismissProgressDialog();
            if (CURRENT_TAB == 1)
                detailsTAB.performClick();

            if (mFullRequestPatrol == null) {
                showToast("Something went wrong. please try again later.");
                // Leaves the screen because there is nothing to render.
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // parse GetRPDetail API response.
    private RequestPatrol parseResponse(String response) {
        // Success needs response_code equal to "0" and a response_data array with exactly one
        // element. Zero or several elements return null without a toast. A non-zero code toasts
        // the server's response_message, and malformed JSON is logged and returns null.
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("response_code") && object.getString("response_code").equalsIgnoreCase("0")) {
                JSONArray array = object.optJSONArray("response_data");
                if (array != null && array.length() == 1)
                    return RequestPatrol.parseDetailObject(array.getJSONObject(0));
            } else {
                showToast(object.optString("response_message"));
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    // update UI if data is available - basically invoked from onPost data.
    private void updateUI() {
        // A null record makes this a no-op. Otherwise the basic fields are set and each row
        // section is rebuilt from scratch.
        if (mFullRequestPatrol != null) {
            dataContainer.setVisibility(View.VISIBLE);
            // add basic values
            setBasicInfo();
            // add loops items.
            addWeaponInfo();
            addPetInfo();
            addKeysInfo();
            addOtherContactInfo();
            addCarInfo();
        }
    }

    // set values to texts taken care the format - invoked from updateUI.
    private void setBasicInfo() {
        // The whole method shares one try block. An exception from any getter, such as trim on a
        // null string, stops the remaining fields from being filled; labels already set keep their
        // text.
        try {
            // header
            mRPId.setText(mFullRequestPatrol.getID());
            mRPId.setTextColor(Constants.topBar_Color);
            mRPId.setContentDescription(getString(R.string.ada_rp_id_is, mFullRequestPatrol.getID()));
            //Date Time Leaving.
            mDTMLeaving.setText(setDateTime(mFullRequestPatrol.getDateOfLeaving(),
                    mFullRequestPatrol.getTimeOfLeaving()));
            // Each row's content description joins the field label and value with a space, so
            // TalkBack reads the pair as one item. The date uses the spoken format from
            // setTalkBackDateTime instead of the on-screen one.
            dateOfLeavingRow.setContentDescription(getString(R.string.txt_dt_tm_leaving) + " " +
                    setTalkBackDateTime(mFullRequestPatrol.getDateOfLeaving(), mFullRequestPatrol.getTimeOfLeaving()));
            // Date time returning.
            mDTMReturning.setText(setDateTime(mFullRequestPatrol.getDateOfReturn(),
                    mFullRequestPatrol.getTimeOfReturn()));
            dateOfReturningRow.setContentDescription(getString(R.string.txt_dt_tm_return) + " " +
                    setTalkBackDateTime(mFullRequestPatrol.getDateOfReturn(), mFullRequestPatrol.getTimeOfReturn()));
            // first name.
            mlblFirstName.setText(mFullRequestPatrol.getFirstName());
            firstNameRow.setContentDescription(getString(R.string.txt_first_name) + " " + mFullRequestPatrol.getFirstName());
            // last name.
            mlblLastName.setText(mFullRequestPatrol.getLastName());
            lastNameRow.setContentDescription(getString(R.string.txt_last_name) + " " + mFullRequestPatrol.getLastName());
            // Address.
            mlblAddress.setText(mFullRequestPatrol.getFullAddress());
            addressRow.setContentDescription(getString(R.string.txt_addr) + " " + mFullRequestPatrol.getFullAddress());
            // Request made by.
            mlblRequestMadeBy.setText(mFullRequestPatrol.getRequestMadeBy());
            requestMadeByRow.setContentDescription(getString(R.string.txt_req_md_by) + " " + mFullRequestPatrol.getRequestMadeBy());
            // phone.
            mlblPhoneNumber.setText(mFullRequestPatrol.getPhoneNumber());
            phoneNumberRow.setContentDescription(getString(R.string.txt_phone) + " " + mFullRequestPatrol.getPhoneNumber());
            // email.
            mlblEmailAddrss.setText(mFullRequestPatrol.getEmailAddress());
            emailRow.setContentDescription(getString(R.string.txt_email) + " " + mFullRequestPatrol.getEmailAddress());
            //Security Question.
            mlblSecurityQ.setText(mFullRequestPatrol.getSecurityQuestion());
            // security answer.
            mlblSecurityAnswer.setText(mFullRequestPatrol.getSecurityQuestion2());
            //Alarm System answer.
            if (mFullRequestPatrol.getAlarmCompanyName().trim().length() > 0) {
                mlblAlrmSystemAnswer.setText(mFullRequestPatrol.getAlarmCompanyName());
                mlblAlrmSystemAnswer.setContentDescription("alarm company name " + mFullRequestPatrol.getAlarmCompanyName());
            } else
                mlblAlrmSystemAnswer.setText("---");
            // Boolean answers always render as the literal strings "Yes" or "No".
            mlblAlrmSystemBoolAnswer.setText(mFullRequestPatrol.isAlarmSystemEnable() ? "Yes" : "No");
            // outside light's set your choice field.
            mlblLightBoolAnswer.setText(mFullRequestPatrol.getLightChoiceText().toUpperCase());
            // light location
            if (mFullRequestPatrol.getLightLocation().trim().length() > 0) {
                mlblLightAnswer.setText(mFullRequestPatrol.getLightLocation());
                mlblLightAnswer.setContentDescription(mFullRequestPatrol.getLightLocation());
            } else
                mlblLightAnswer.setText("---");
            // weapon.
            mlblWeaponHave.setText(mFullRequestPatrol.isWeaponInHome() ? "Yes" : "No");
            // pets.
            mlblPetsHave.setText(mFullRequestPatrol.isPetAtHome() ? "Yes" : "No");
            // keys left.
            mlblHaveLftKey.setText(mFullRequestPatrol.isKeyLeftInOtherHome() ? "Yes" : "No");
            // Other emergency contact.
            mlblHaveOtherContact.setText(mFullRequestPatrol.isEmergencyContactEnable() ? "Yes" : "No");
            // Car
            mlblHaveCar.setText(mFullRequestPatrol.isHasCarAtHome() ? "Yes" : "No");
            // Additional info.
            mlblAdditionInfo.setText(mFullRequestPatrol.getAddNote());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // Initialize UI components - invoked from onViewCreated.
    private void initUI(View view) {
        // initUIElement must come first, because every listener below captures fields it assigns.
        try {
            // init UI elements.
            initUIElement(view);
            // register click listener.
            view.findViewById(R.id.btnDelete).setOnClickListener(this);
            // The swipe spinner is stopped at once; the progress dialog from fetchFullDetail shows
            // the reload instead.
            refreshFullDetail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refreshFullDetail.setRefreshing(false);
                        // get full detail.
                        fetchFullDetail();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            // Resetting INDEX to 0 makes the next parsed page replace noteHistory instead of being
            // appended.
            historyListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        historyListRefresh.setRefreshing(false);
                        // fetch history.
                        INDEX = 0;
                        fetchHistoryNote(INDEX);
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            tabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
            // Details tab: records tab 1 and swaps which refresh layout is visible. The data is
            // not reloaded.
            detailsTAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CURRENT_TAB = 1;
                    refreshFullDetail.setVisibility(View.VISIBLE);
                    historyListRefresh.setVisibility(View.GONE);
                }
            });
            // Activity tab: records tab 2, swaps visibility, then loads history only if none is
            // held.
            activityTAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CURRENT_TAB = 2;
                    refreshFullDetail.setVisibility(View.GONE);
                    historyListRefresh.setVisibility(View.VISIBLE);
                    // if history not available then fetch.
                    setUpHistoryListIfNeeded();
                }
            });
            // set pagination listener to history view.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // A vertical LinearLayoutManager is created here because the endless-scroll listener
            // below needs the same manager instance.
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            historyListView.setLayoutManager(layoutManager);
            // The offset is already advanced by the last parse, so onLoadMore asks for the next
            // page with INDEX. It does nothing once the server has answered Has_more with anything
            // other than "Yes".
            historyListView.addOnScrollListener(new EndLessScroll(layoutManager) {
                @Override
                public void onLoadMore(int i, int totalItemsCount, RecyclerView view) {
                    try {
                        if (HAS_MORE) {
                            fetchHistoryNote(INDEX);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });
            // by default select detail tab.
            detailsTAB.performClick();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // init UI elements
    private void initUIElement(View view) {
        // Plain view lookups by id. The casts fail if the layout uses different widget types, and
        // any failure here is only printed, leaving the remaining fields null.
        try {
            no_record = view.findViewById(R.id.no_record);
            tabToolbarHeader = view.findViewById(R.id.tabToolbarHeader);
            detailsTAB = view.findViewById(R.id.detailsTAB);
            activityTAB = view.findViewById(R.id.activityTAB);
            refreshFullDetail = (SwipeRefreshLayout) view.findViewById(R.id.refreshFullDetail);
            historyListRefresh = (SwipeRefreshLayout) view.findViewById(R.id.historyListRefresh);
            // history list
            historyListView = (RecyclerView) view.findViewById(R.id.historyList);
            // init header component
            mRPId = (TextView) view.findViewById(R.id.id);
            dataContainer = view.findViewById(R.id.dataContainer);
            mDTMReturning = (TextView) view.findViewById(R.id.dt_tm_returning);
            mDTMLeaving = (TextView) view.findViewById(R.id.dt_tm_leaving);
            mlblFirstName = (TextView) view.findViewById(R.id.lbl_first_name);
            mlblLastName = (TextView) view.findViewById(R.id.lbl_last_name);
            mlblAddress = (TextView) view.findViewById(R.id.lbl_address);
            mlblRequestMadeBy = (TextView) view.findViewById(R.id.lbl_req_made_by);
            mlblPhoneNumber = (TextView) view.findViewById(R.id.lbl_phone_number);
            mlblEmailAddrss = (TextView) view.findViewById(R.id.lblEmailAddrss);
            mlblSecurityQ = (TextView) view.findViewById(R.id.mlblSecurityQ);
            mlblSecurityAnswer = (TextView) view.findViewById(R.id.mlblSecurityAnswer);
            mlblAlrmSystemAnswer = (TextView) view.findViewById(R.id.mlblAlrmSystemAnswer);
            mlblAlrmSystemBoolAnswer = (TextView) view.findViewById(R.id.mlblAlrmSystemBoolAnswer);
            mlblLightBoolAnswer = (TextView) view.findViewById(R.id.mlblLightBoolAnswer);
            mlblLightAnswer = (TextView) view.findViewById(R.id.mlblLightAnswer);
            mlblWeaponHave = (TextView) view.findViewById(R.id.mlblWeaponHave);
            mWeaponContainer = (LinearLayout) view.findViewById(R.id.container_weapon);
            mlblPetsHave = (TextView) view.findViewById(R.id.mlblPetsHave);
            mContainerPets = (LinearLayout) view.findViewById(R.id.mContainerPets);
            mlblHaveLftKey = (TextView) view.findViewById(R.id.mlblHaveLftKey);
            mContainerKeysInfo = (LinearLayout) view.findViewById(R.id.mContainerKeysInfo);
            mContainerOtherInfo = (LinearLayout) view.findViewById(R.id.mContainerOtherInfo);
            mlblHaveOtherContact = (TextView) view.findViewById(R.id.mlblHaveOtherContact);
            mlblHaveCar = (TextView) view.findViewById(R.id.mlblHaveCar);
            mContainerCarInfo = (LinearLayout) view.findViewById(R.id.mContainerCarInfo);
            mlblAdditionInfo = (TextView) view.findViewById(R.id.mlblAdditionInfo);
            dateOfLeavingRow = view.findViewById(R.id.dateOfLeavingRow);
            dateOfReturningRow = view.findViewById(R.id.dateOfReturningRow);
            firstNameRow = view.findViewById(R.id.firstNameRow);
            lastNameRow = view.findViewById(R.id.lastNameRow);
            requestMadeByRow = view.findViewById(R.id.requestMadeByRow);
            phoneNumberRow = view.findViewById(R.id.phoneNumberRow);
            emailRow = view.findViewById(R.id.emailRow);
            addressRow = view.findViewById(R.id.addressRow);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    // setup history list or fetch note history.
    private void setUpHistoryListIfNeeded() {
        // With an empty list the first page is requested. Because an empty first page leaves the
        // list empty, each later visit to the activity tab asks the server again.
        try {
            if (noteHistory.size() == 0) {
                INDEX = 0;
                fetchHistoryNote(INDEX);
            } else {
                setHistoryNoteAdapter();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // set request patrol note history adapter.
    private void setHistoryNoteAdapter() {
        // Three cases: first use creates the adapter on noteHistory and attaches it; an attached
        // adapter is only notified; an adapter that exists but is detached from the list is
        // attached again.
        try {
            if (rpNoteAdapter == null) {
                rpNoteAdapter = new RPNoteAdapter(getActivity(), this);
                rpNoteAdapter.setData(noteHistory);
                historyListView.setAdapter(rpNoteAdapter);
            } else if (historyListView.getAdapter() != null) {
                rpNoteAdapter.notifyDataSetChanged();
            } else {
                historyListView.setAdapter(rpNoteAdapter);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // fetch get request patrol note history.
    private void fetchHistoryNote(int page) {
        // page is an item offset, not a page number. The second request sends index 50 with count
        // 50.
        try {
            showProgressDialog();
            final RPNoteHistoryAPIController noteHistoryAPIController = RPNoteHistoryAPIController.getController(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city_id", Utils.city_UDID);
                jsonObject.put("device_id", Constants.android_DeviceId);
                jsonObject.put("api_version", "6.0");
                jsonObject.put("menu_id", MENU_ID);
                jsonObject.put("rp_id", requestPatrol.getID());
                // count and index together select the slice of history; app_type is sent only on
                // this request.
                jsonObject.put("count", COUNT);
                jsonObject.put("index", page);
                jsonObject.put("app_type", "CITY");
                if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() &&
                        AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                noteHistoryAPIController.addPart("POST_JSON", jsonObject.toString());
            } catch (Exception e) {
                Print.log(e);
            }
            noteHistoryAPIController.setWebControllerCallback(getRPNoteHistoryAPICallback());

            // check for available connection.
            if (Tools.isNetworkConnectionAvailable(getActivity())) {
                noteHistoryAPIController.postData().startWebService();
            } else {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                // Offline with nothing loaded on the first page shows the empty placeholder; an
                // offline later page leaves the current list visible.
                if (INDEX == 0 && (noteHistory == null || noteHistory.size() == 0)) {
                    no_record.setVisibility(View.VISIBLE);
                    historyListView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    // get request patrol note history callback method.
    private WebControllerCallback getRPNoteHistoryAPICallback() {
        // On success the response is parsed before the dialog is dismissed; the other paths only
        // dismiss it.
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String response) {
                parseRPNoteHistoryAPIResponse(response);
                dismissProgressDialog();
            }

            @Override
            public void postFail(APIController apiController, String message) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    // parse Note History response.
    private void parseRPNoteHistoryAPIResponse(String response) {
        // A non-empty page replaces the list when INDEX is 0 or appends otherwise, then INDEX
        // grows by COUNT. A first page of 50 makes INDEX 50; a second page of 20 brings the list
        // to 70 and INDEX to 100. An empty or failed first page clears the list and shows the
        // placeholder. An empty later page changes nothing, so INDEX stays put.
        try {
            ArrayList<RPHistory> RPHistoryArrayList = parseHistoryNote(response);
            if (RPHistoryArrayList != null && RPHistoryArrayList.size() > 0) {
                if (INDEX == 0) {
                    noteHistory.clear();
                    noteHistory.addAll(RPHistoryArrayList);
                } else {
                    noteHistory.addAll(RPHistoryArrayList);
                }
                INDEX += COUNT;
                historyListView.setVisibility(View.VISIBLE);
                no_record.setVisibility(View.GONE);
            } else if (INDEX == 0) {
                noteHistory.clear();
                if (RPHistoryArrayList != null)
                    noteHistory.addAll(RPHistoryArrayList);
                no_record.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }
            // Runs on every parse, so the adapter is created or refreshed whatever the page result
            // was.
            setHistoryNoteAdapter();
        } catch (Exception e) {
            Print.log(e);
        }

    }

    // show API message as toast.
    private void showAPIMessage(String response) {
        // Toasts response_message only when the key exists; text that is not JSON is logged
        // instead.
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("response_message"))
                showToast(object.optString("response_message", ""));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // add weapon info
    private void addWeaponInfo() {
        // Rows receive their zero-based position, and only the final row gets markAsLast. An empty
        // weapons list leaves the container empty.
        try {
            mWeaponContainer.removeAllViews();
            weaponRowViews.clear();
            for (int i = 0; i < mFullRequestPatrol.getWeaponsList().size(); i++) {
                WeaponRowView rowView = WeaponRowView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getWeaponsList().get(i));
                rowView.updateUI(i);
                weaponRowViews.add(rowView);
                mWeaponContainer.addView(rowView.getView());
            }
            if (weaponRowViews.size() > 0)
                weaponRowViews.get(weaponRowViews.size() - 1).markAsLast();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // add pet info
    private void addPetInfo() {
        // Same rebuild as the weapon rows: zero-based positions, with markAsLast on the final pet
        // row only.
        try {
            mContainerPets.removeAllViews();
            petRowViews.clear();
            for (int i = 0; i < mFullRequestPatrol.getPetInfoList().size(); i++) {
                PetRowView rowView = PetRowView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getPetInfoList().get(i));
                rowView.updateUI(i);
                petRowViews.add(rowView);
                mContainerPets.addView(rowView.getView());
            }
            if (petRowViews.size() > 0)
                petRowViews.get(petRowViews.size() - 1).markAsLast();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // add person who has keys info.
    private void addKeysInfo() {
        // Key-holder rows are numbered from 1, so the first person gets updateUI(1), and no row is
        // marked as last.
        try {
            mContainerKeysInfo.removeAllViews();
            keysLeftInfoViews.clear();

            for (int i = 0; i < mFullRequestPatrol.getPersonListWhoHasKey().size(); i++) {
                KeysLeftInfoView rowView = KeysLeftInfoView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getPersonListWhoHasKey().get(i));
                rowView.updateUI(i + 1);
                keysLeftInfoViews.add(rowView);
                mContainerKeysInfo.addView(rowView.getView());

            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // add other contact info.
    private void addOtherContactInfo() {
        // Exactly one row is always built, even when the emergency name and phone are empty. It
        // uses a fresh RPPersonInfo with id 0, numbered 1, reusing the key-holder row view.
        try {
            mContainerOtherInfo.removeAllViews();
            otherContactInfoViews.clear();
            KeysLeftInfoView rowView = KeysLeftInfoView.create(LayoutInflater.from(getContext()));
            RPPersonInfo info = new RPPersonInfo();
            info.setId(0);
            info.setPersonName(mFullRequestPatrol.getEmergencyContactName());
            info.setPersonPhoneNumber(mFullRequestPatrol.getEmergencyPhoneNumber());
            rowView.setData(info);
            rowView.updateUI(1);
            otherContactInfoViews.add(rowView);
            mContainerOtherInfo.addView(rowView.getView());
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // add car info.
    private void addCarInfo() {
        // Car rows are numbered from 1 like the key-holder rows, with no last-row marker.
        try {
            mContainerCarInfo.removeAllViews();
            carInfoViews.clear();

            for (int i = 0; i < mFullRequestPatrol.getVechileInfoList().size(); i++) {
                CarInfoView rowView = CarInfoView.create(LayoutInflater.from(getContext()));
                rowView.setData(mFullRequestPatrol.getVechileInfoList().get(i));
                rowView.updateUI(i + 1);
                carInfoViews.add(rowView);
                mContainerCarInfo.addView(rowView.getView());
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // handle clicks - delete button when online.
    @Override
    public void onClick(final View view) {
        // Connectivity is checked before the view id is looked at, so any offline click shows the
        // no-internet toast. Only btnDelete leads anywhere when online.
        try {
            Constants.isOnline(getActivity(), new com.my.city.app.utils.Callback<Boolean>() {
                @Override
                public void reply(Boolean isOnline) {
                    try {
                        if (isOnline != null && isOnline) {
                            if (view.getId() == R.id.btnDelete) {
                                preDelete();
                            }
                        } else {
                            Functions.showToast(getContext(), getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    // pre delete operation - show dialog.
    private void preDelete() {
        try {
            // Cancelling does nothing; only confirming goes on to the delete request.
            showConfirmationDialog(getString(R.string.txt_want_delete),
                    new OnConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            // Deletes by the summary from the arguments, not by
                            // mFullRequestPatrol, so it works even when the detail never loaded.
                            deleteData(requestPatrol);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } catch (Exception e) {
            Print.log(e);
        }
    }

    // delete Request Patrol data.
    private void deleteData(RequestPatrol requestPatrol) {
        // Builds the same id and session fields as the detail request. Connectivity is checked
        // again synchronously, even though onClick already checked asynchronously.
        try {
            showProgressDialog();
            final RPDeleteAPIController deleteAPIController = RPDeleteAPIController.getController(getActivity());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city_id", Utils.city_UDID);
                jsonObject.put("device_id", Constants.android_DeviceId);
                jsonObject.put("api_version", "6.0");
                jsonObject.put("menu_id", MENU_ID);
                jsonObject.put("rp_id", requestPatrol.getID());
                Print.printMessage("RP_DELETE", jsonObject.toString());
                if (AppPreference.getInstance(getActivity()).isHasWebLoginSession() &&
                        AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getWebLoginSession());
                } else if (AppPreference.getInstance(getActivity()).hasSessionData()
                        && AppPreference.getInstance(getActivity()).isUserLogin()) {
                    jsonObject.put("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
                }
                deleteAPIController.addPart("POST_JSON", jsonObject.toString());
            } catch (Exception e) {
                Print.log(e);
            }
            deleteAPIController.setWebControllerCallback(getRPDeleteAPICallback());

            if (Tools.isNetworkConnectionAvailable(getActivity())) {
                deleteAPIController.postData().startWebService();
            } else {
                dismissProgressDialog();
                Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    // RP delete api callback.
    private WebControllerCallback getRPDeleteAPICallback() {
        // A successful post hands the body to the parser, which dismisses the dialog itself; the
        // other paths only dismiss it.
        return new WebControllerCallback<String>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(String response) {
                parseRPDeleteAPIResponse(response);
            }

            @Override
            public void postFail(APIController apiController, String message) {
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                dismissProgressDialog();
            }

            @Override
            public void onTokenExp() {
                dismissProgressDialog();
            }
        };
    }

    // parse RP Delete api response.
    private void parseRPDeleteAPIResponse(String response) {
        // The server message is toasted whatever the code. On code "0" the callback, if any, gets
        // the summary record before the screen is popped; other codes keep the user here.
        try {
            dismissProgressDialog();
            JSONObject object = new JSONObject(response);
            String message = object.optString("response_message");
            showToast(message);
            if (object.has("response_code") &&
                    object.getString("response_code").equalsIgnoreCase("0")) {
                if (getCallback() != null)
                    getCallback().onDelete(requestPatrol);
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Format date and time for display.
     **/
    private String setDateTime(Calendar date, Calendar time) {
        // On-screen format: two-digit day/month/year, then " - " and a 12-hour time with the
        // locale's AM/PM marker, so 14:30 renders as 02:30 PM. A null date leaves a leading " - ",
        // and both null give an empty string.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String dateTime = "";
            if (date != null)
                dateTime += dateFormat.format(date.getTime());
            if (time != null)
                dateTime += " - " + timeFormat.format(time.getTime());
            return dateTime;
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    /**
     * Mainly for Talkback.
     **/
    private String setTalkBackDateTime(Calendar date, Calendar time) {
        // Spoken format puts the year first and joins date and time with a space instead of " - ";
        // the null handling matches setDateTime.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            String dateTime = "";
            if (date != null)
                dateTime += dateFormat.format(date.getTime());
            if (time != null)
                dateTime += " " + timeFormat.format(time.getTime());
            return dateTime;
        } catch (Exception e) {
            Print.log(e);
        }
        return "";
    }

    // parse Note History response.
    private ArrayList<RPHistory> parseHistoryNote(String response) {
        // Returns an empty list for a successful response without data, and null for a non-zero
        // code or a parse error. HAS_MORE changes only on success and is true only for the value
        // "Yes" in any letter case.
        try {
            ArrayList<RPHistory> RPHistoryArrayList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("response_code")
                    && jsonObject.getString("response_code").equalsIgnoreCase("0")) {
                HAS_MORE = (jsonObject.has("Has_more") && jsonObject.getString("Has_more").equalsIgnoreCase("Yes"));
                JSONArray responseDataArray = jsonObject.optJSONArray("response_data");
                if (responseDataArray != null
                        && responseDataArray.length() > 0) {
                    for (int i = 0; i < responseDataArray.length(); i++) {
                        JSONObject jsonObject1 = responseDataArray.getJSONObject(i);
                        RPHistory RPHistory = new RPHistory();
                        RPHistory.setData(jsonObject1);
                        RPHistoryArrayList.add(RPHistory);
                    }
                }
                return RPHistoryArrayList;
            } else {
                return null;
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    /**
     * May return null; callers check before calling onDelete.
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * Must be set before a delete finishes; a listener set later never hears about it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called at most once per successful delete, with the summary record passed in the arguments.
     */
    public interface Callback {
        void onDelete(RequestPatrol requestPatrol);
    }
}
