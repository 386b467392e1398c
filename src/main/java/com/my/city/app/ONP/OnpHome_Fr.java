/*
 * Shows the user's overnight parking requests in a RecyclerView and starts a new request.
 * fetch(start) asks the server for COUNT rows from offset start. show() parses the reply, replaces
 * or extends the list, and moves index and hasMore, which the end-of-list scroll listener reads to
 * ask for the next page. Only the first page is written to and read from the local cache, so
 * offline the list shows at most that page. The button clears the stored form answers before
 * opening OnpForm_Fr.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetONPMyRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.OnpReport;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Overnight parking home: a new request (OnpForm_Fr, then OnpLocation_Fr and OnpAddNotes_Fr) and the user's
 * requests from onp_get_requests, paged by index and count. The first page is kept as ONP_RESPONSE and shown when
 * offline. The add-notes result dialog comes back here through goto_OnpMyReport or goto_OnpHome.
 */
public class OnpHome_Fr extends BaseFragment implements View.OnClickListener {

    /**
     * Page size sent with each request; a page of exactly this many rows is taken to mean more may
     * follow.
     */
    private static final int COUNT = 10;

    private final ArrayList<OnpReport> requests = new ArrayList<>();
    private RecyclerView listView;
    private View noRecord;
    /**
     * Offset of the next page to ask for, i.e. the number of rows received so far.
     */
    private int index = 0;
    /**
     * Cleared when a request starts, so scroll events during a load ask for nothing more.
     */
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onp_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The steps that popped back to here are done; the list is loaded again below.
        Constants.goto_OnpMyReport = false;
        Constants.goto_OnpHome = false;
        view.findViewById(R.id.btn_new_request).setOnClickListener(this);
        noRecord = view.findViewById(R.id.no_record);
        listView = view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new RequestAdapter());
        // Loads the next page from index only when the last page was full; page and
        // totalItemsCount are not used.
        listView.addOnScrollListener(new EndLessScroll(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasMore) {
                    fetch(index);
                }
            }
        });
        fetch(0);
    }

    private void fetch(final int start) {
        // Offline, only the first page falls back to the cache; later pages are skipped without a
        // message.
        if (!Constants.isOnline(getActivity())) {
            if (start == 0) {
                loadFromCache();
            }
            return;
        }
        // Stays false after a failure, network error or expired token, so scrolling asks for no
        // further pages until the fragment loads again.
        hasMore = false;
        GetONPMyRequestAPIController.getController(getActivity()).postData(String.valueOf(start), String.valueOf(COUNT))
                .startWebService(new WebControllerCallback<String>() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(String response) {
                        dismissProgressDialog();
                        // Only first-page replies are cached, which matches loadFromCache showing
                        // the cache as page 0.
                        if (start == 0) {
                            SyncDBHelper.getInstance(getContext()).saveONPMyReports(response);
                        }
                        show(response, start);
                    }

                    @Override
                    public void postFail(APIController controller, String message) {
                        dismissProgressDialog();
                        showToast(message);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        if (start == 0) {
                            loadFromCache();
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                    }
                });
    }

    private void loadFromCache() {
        SyncDBHelper.getInstance(getContext()).fetchONPResponse(new Callback<String>() {
            @Override
            public void reply(String response) {
                // The reply is used only while the fragment is still attached; a missing cached
                // reply gives the no-internet toast.
                if (response != null && isAdded()) {
                    show(response, 0);
                } else if (isAdded()) {
                    showToast(getString(R.string.no_internet));
                }
            }
        });
    }

    /**
     * A first page replaces the list, a later one is added to it; a full page means there may be more.
     */
    private void show(String response, int start) {
        // Example: a first page of 10 rows gives index 10 and hasMore true; fetch(10) then
        // returning 4 rows gives index 14 and hasMore false. Parsing happens before clear(), so a
        // reply that fails to parse leaves the current list as it was.
        try {
            List<OnpReport> page = new ResponseParser().parseONPReport_Response(response);
            if (start == 0) {
                requests.clear();
            }
            requests.addAll(page);
            index = start + page.size();
            hasMore = page.size() == COUNT;
            listView.getAdapter().notifyDataSetChanged();
            noRecord.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onClick(View v) {
        // A new request starts with an empty form and location.
        Constants.goto_Addnotes = false;
        Constants.isLocation_required = true;
        // The saved answers are what OnpForm_Fr prefills its rows from, so clearing them gives the
        // empty form.
        AppPreference.getInstance(getActivity()).removeONPFormData();
        AppPreference.getInstance(getActivity()).removeONPForm();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new OnpForm_Fr())
                .addToBackStack(getClass().getName())
                .commit();
    }

    private class RequestAdapter extends RecyclerView.Adapter<RequestHolder> {

        @NonNull
        @Override
        public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RequestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.onp_request_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RequestHolder holder, int position) {
            OnpReport request = requests.get(position);
            String state = request.getPlate_state();
            // The state is added in brackets only when present, e.g. "ABC123 (NY)".
            holder.plate.setText(request.getPlate_number() + (state.length() > 0 ? " (" + state + ")" : ""));
            // Missing parts would leave extra spaces, so the text is trimmed and runs of spaces
            // collapsed, e.g. colour "" with make "Ford" and model "Focus" gives "Ford Focus".
            holder.vehicle.setText((request.getVehicle_color() + " " + request.getVehicle_make() + " " + request.getVehicle_model())
                    .trim().replaceAll("\\s+", " "));
            holder.location.setText(request.getLocation());
            holder.date.setText(request.getDate_of_request());
            holder.status.setText(request.getStatus());
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }
    }

    /**
     * Holds the row's text views, looked up once per inflated row.
     */
    private static class RequestHolder extends RecyclerView.ViewHolder {

        final TextView plate, vehicle, location, date, status;

        RequestHolder(View view) {
            super(view);
            plate = view.findViewById(R.id.txt_plate);
            vehicle = view.findViewById(R.id.txt_vehicle);
            location = view.findViewById(R.id.txt_location);
            date = view.findViewById(R.id.txt_date);
            status = view.findViewById(R.id.txt_status);
        }
    }
}
