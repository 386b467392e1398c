/*
 * Draws the material passed in as "data" right away, then asks GetMaterialDetailAPIController for
 * its full record and redraws with that. The full record is kept, so a view rebuilt after the back
 * stack shows it without a new request. updateUI empties both row containers, resets
 * webStateCounter to -1, raises the mask and adds the rows in a fixed order. Rows then move the
 * counter up and down through addWebViewStateCount and minusWebViewStateCount, and the observer
 * set in onCreate hides the mask once the counter reaches 0. Depot rows hand taps to
 * openDepotDetail, which pushes the depot screen onto the back stack.
 */
package com.my.city.app.recycle;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMaterialDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;
import com.my.city.app.recycle.viewholder.RecycleInfoViewHolder;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of one Waste Wiki material: image and title, then its how-to sections (drop-off,
 * special instructions, did you know, reduce / reuse / recycle / rot / rethink) and the waste
 * streams it goes to with their drop-off depots. The material from the list ("data") is shown at
 * once; its full detail is then loaded from materialDetails. Tapping a depot opens
 * RecycleDepotDetailFragment. webStateCounter counts the rows whose web views are still loading;
 * the mask hides the content until it reaches 0.
 */
public class RecycleDetailFragment extends BaseFragment {

    /**
     * Material passed in as "data". fetchDetail asks the server about it, and it is what is drawn
     * until the full record arrives.
     */
    private Recycle recycle;
    /**
     * Full record from the server. It outlives the view, so onViewCreated reuses it instead of
     * fetching again when this screen comes back from the back stack.
     */
    private Recycle fullDetail;
    /**
     * Holds -1 while no row has started loading, a positive count of pending web views, or 0 when
     * all are done; only 0 leads to the mask being removed.
     */
    private final MutableLiveData<Integer> webStateCounter = new MutableLiveData<>();

    private LayoutInflater inflater;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mTitle;
    private ImageView mImage;
    private View mImageContainer, mMask;
    private LinearLayout mInfoContainer, mInfoContainer2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recycle = getArguments().getParcelable("data");
        }
        // Starting at -1 keeps the observer, which acts only on 0, idle until a load finishes or
        // updateUI finds nothing to load.
        webStateCounter.setValue(-1);
        // The fragment is the lifecycle owner, so changes reach the observer only while the
        // fragment is started. LiveData dispatches every setValue, so setting 0 again hides the
        // mask again.
        webStateCounter.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                if (count != null && count == 0) {
                    // A short delay lets the last page draw before the mask goes away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMask.setVisibility(View.GONE);
                            } catch (Exception e) {
                                Print.log(e);
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_recycle_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for addInfoRow, which passes it to the row holders and inflates the dividers with
        // it.
        inflater = LayoutInflater.from(getContext());
        initUI(view);
        showBackHeader(Constants.parent_name);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        // A full record that is already loaded is drawn directly. Otherwise the list item is drawn
        // first and the detail is requested.
        if (fullDetail != null) {
            updateUI(fullDetail);
        } else {
            updateUI(recycle);
            fetchDetail();
        }
    }

    private void initUI(View view) {
        try {
            mTitle = view.findViewById(R.id.title);
            mImage = view.findViewById(R.id.image);
            mImageContainer = view.findViewById(R.id.card_view);
            mInfoContainer = view.findViewById(R.id.container_info);
            mInfoContainer2 = view.findViewById(R.id.container_info2);
            mMask = view.findViewById(R.id.mask);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is stopped at once; the progress dialog opened in
                    // fetchDetail's pre() shows the load instead.
                    swipeRefreshLayout.setRefreshing(false);
                    fetchDetail();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void fetchDetail() {
        // Without a material argument there is no id to ask for, so nothing is loaded.
        if (recycle == null) {
            return;
        }
        try {
            GetMaterialDetailAPIController controller = GetMaterialDetailAPIController.getController(getActivity());
            // The callback is set before postData and startWebService, so the controller already
            // has it when the request starts.
            controller.setWebControllerCallback(new WebControllerCallback<Recycle>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(Recycle result) {
                    dismissProgressDialog();
                    // Stored even when the view is gone, so the next onViewCreated can draw it
                    // without a second request.
                    fullDetail = result;
                    // A reply that arrives after the view was destroyed must not touch views that
                    // are no longer shown.
                    if (isAdded() && getView() != null) {
                        updateUI(fullDetail);
                    }
                }

                @Override
                public void postFail(APIController controller, String message) {
                    dismissProgressDialog();
                    showToast(message);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    // An expired token only closes the dialog; no message is shown here.
                    dismissProgressDialog();
                }
            });
            // The material id and Constants.ITEM_MENU_ID are the request's two values.
            controller.postData(recycle.getMaterialId(), Constants.ITEM_MENU_ID);
            controller.startWebService();
        } catch (Exception e) {
            dismissProgressDialog();
            Print.log(e);
        }
    }

    private void updateUI(Recycle material) {
        try {
            // A null material leaves whatever is on screen unchanged.
            if (material == null) {
                return;
            }
            mTitle.setText(material.getTitle());
            mTitle.setVisibility(View.VISIBLE);
            material.setImage(getActivity(), mImage);
            // The card takes whatever visibility setImage left on the image view, so a material
            // drawn without an image hides the whole card.
            mImageContainer.setVisibility(mImage.getVisibility());

            // Both containers are emptied first, so a refresh or the arrival of the full record
            // replaces the rows instead of adding to them.
            mInfoContainer.removeAllViews();
            mInfoContainer2.removeAllViews();
            // Reset before the rows are added, so their web views count from a fresh start.
            webStateCounter.setValue(-1);
            mMask.setVisibility(View.VISIBLE);

            // Each section is added only when the material reports content for it. The call order
            // fixes the order on screen, and every shown row is followed by a divider.
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_DROP_OFF, material.hasDropOffInstruction(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_SPECIAL_INSTRACTION, material.hasSpecialInstraction(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_SET_OUT_TIME, material.hasSetOutTime(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_LAND_FILL_GRAY_CART, material.hasLandFillGrayCart(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_DID_YOU_KNOW, material.hasDidYouKnow(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_REDUCE, material.hasReduce(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_REUSE, material.hasReuse(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_RECYCLE_INFO, material.hasRecycleInfo(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_ROT, material.hasRotInfo(), mInfoContainer);
            addInfoRow(material, null, RecycleInfoViewHolder.UI_TYPE_RETHINK, material.hasRethinkInfo(), mInfoContainer);

            addStreams(material);

            // Nothing to load: take the mask away now instead of waiting for web views.
            if (webStateCounter.getValue() != null && webStateCounter.getValue() == -1) {
                // Setting 0 fires the observer, which hides the mask after its 500 ms delay.
                webStateCounter.setValue(0);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Each stream gets a header row, its non-empty sections and a row per depot.
     */
    private void addStreams(Recycle material) {
        // getDepots pairs stream i with the i-th entry of stream_details, so this list and that
        // JSON array must keep the same order.
        ArrayList<StreamObject> streams = material.getStreamDetailList();
        for (int i = 0; i < streams.size(); i++) {
            StreamObject stream = streams.get(i);
            // The header row is always added; the four detail rows are added only when their text
            // is non-empty.
            addInfoRow(material, stream, RecycleInfoViewHolder.UI_STREAM, true, mInfoContainer2);
            addInfoRow(material, stream, RecycleInfoViewHolder.UI_STREAM_DESCRIPTION, stream.getDescription().length() > 0, mInfoContainer2);
            addInfoRow(material, stream, RecycleInfoViewHolder.UI_STREAM_BACK_YARD, stream.getBackYardComposing().length() > 0, mInfoContainer2);
            addInfoRow(material, stream, RecycleInfoViewHolder.UI_STREAM_SET_OUT_TIME, stream.getSetOutTime().length() > 0, mInfoContainer2);
            addInfoRow(material, stream, RecycleInfoViewHolder.UI_STREAM_LAND_FILL_CART, stream.getLandFillCart().length() > 0, mInfoContainer2);
            for (final DepotObject depot : getDepots(material, i)) {
                // A depot row whose creation failed comes back null and gets no click action.
                RecycleInfoViewHolder holder = addInfoRow(material, depot, RecycleInfoViewHolder.UI_DEPORT, true, mInfoContainer2);
                if (holder != null) {
                    holder.setClickAction(new RecycleInfoViewHolder.ClickAction() {
                        @Override
                        public void onClick(DepotObject depotObject) {
                            openDepotDetail(depotObject);
                        }
                    });
                }
            }
        }
    }

    /**
     * Depots are read from the "depots" array of the stream at streamIndex in stream_details.
     */
    private ArrayList<DepotObject> getDepots(Recycle material, int streamIndex) {
        ArrayList<DepotObject> depots = new ArrayList<>();
        try {
            // The opt calls give null instead of throwing when a key or index is missing, so a
            // stream without depots yields an empty list.
            JSONArray streams = material.getData().optJSONArray("stream_details");
            JSONObject stream = streams != null ? streams.optJSONObject(streamIndex) : null;
            JSONArray array = stream != null ? stream.optJSONArray("depots") : null;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    DepotObject depot = new DepotObject();
                    // An entry that is not a JSON object reaches setData as null.
                    depot.setData(array.optJSONObject(i));
                    depots.add(depot);
                }
            }
        } catch (Exception e) {
            // Depots parsed before a failure stay in the returned list.
            Print.log(e);
        }
        return depots;
    }

    private RecycleInfoViewHolder addInfoRow(Recycle material, StreamObject stream, String type, boolean show, LinearLayout container) {
        // Returns null when the row is hidden or could not be built; callers check for null before
        // using the holder.
        if (!show) {
            return null;
        }
        try {
            RecycleInfoViewHolder holder = RecycleInfoViewHolder.createUI(this, getActivity(), inflater, material, stream, type);
            // The holder's view is attached before updateUI fills it. The holder receives this
            // fragment in createUI, which is how an info row reaches the web view counters.
            container.addView(holder.getView());
            holder.updateUI();
            container.addView(inflater.inflate(R.layout.divider, container, false));
            return holder;
        } catch (Exception e) {
            Print.log(e);
        }
        return null;
    }

    private void openDepotDetail(DepotObject depot) {
        try {
            RecycleDepotDetailFragment fragment = new RecycleDepotDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", depot);
            // The depot screen gets the full record once it has arrived, and the list item before
            // that.
            bundle.putParcelable("fullDetail", fullDetail != null ? fullDetail : recycle);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // Pressing Back returns here: this fragment's view is rebuilt and onViewCreated reuses
            // fullDetail.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Called by an info row before its web view loads. The first call jumps from -1 to 1, so the
     * mask is not hidden before any load has started.
     */
    public void addWebViewStateCount() {
        // Example: three rows starting loads move the counter -1, 1, 2, 3. Three finished pages
        // bring it to 2, 1, 0, and the last one hides the mask.
        Integer count = webStateCounter.getValue();
        if (count == null || count == -1) {
            webStateCounter.setValue(1);
        } else {
            webStateCounter.setValue(count + 1);
        }
    }

    /**
     * Called by an info row when its page is drawn; never goes below 0.
     */
    public void minusWebViewStateCount() {
        // A call while the counter is -1 or 0 also sets 0, which hides the mask even if other rows
        // have not started loading yet.
        Integer count = webStateCounter.getValue();
        if (count != null && count > 0) {
            webStateCounter.setValue(count - 1);
        } else {
            webStateCounter.setValue(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Hides the back arrow in MainActivity's action bar as this view goes away. INVISIBLE
            // keeps the arrow's space in the bar.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Print.log(e);
        }
    }
}
