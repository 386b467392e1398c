/*
 * Lists a user's accounts of one type, "UB" or "WA" as chosen by the "account_type" argument, in a
 * RecyclerView with pull-to-refresh and swipe-left deletion. Data comes from the "data" argument
 * when it holds a non-empty list. Otherwise it comes from GetAccountUserAPIController when online,
 * or from the lists cached in AppPreference when offline or when the call fails. Successful and
 * fallback loads all end in notifiyUserAccountAdapter, which replaces or appends rows depending on
 * INDEX. A swipe takes the row out at once, then a dialog either sends a remove (UB) or delete
 * (other types) request or puts the row back, and failed requests put it back too. Tapping a row
 * opens an edit fragment chosen by the account's type.
 */
package com.my.city.app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.adapter.UserAccountAdapter;
import com.my.city.app.account.adapter.UserAccountInfoViewHolder;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.FetchUserAllAccountAPIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.RemoveUserAccountAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.RecyclerItemTouchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnRefreshListener so initUI can register this fragment directly as the
 * pull-to-refresh handler.
 */
public class AccountFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Static, so it holds the layout from whichever instance ran initUI last and is shared by all
     * instances.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    // utility account (UB) or waste account (WA)
    private String accountType = "UB";

    private RecyclerView mListView;
    /**
     * Changed in place (clear, addAll, remove) rather than replaced after setup, so the list
     * object handed to the adapter in createAccountAdapterIfRequired stays the one this fragment
     * edits.
     */
    private ArrayList<Account> mUserAccountList = new ArrayList<>();
    private UserAccountAdapter mUserAccountAdapter;


    private EndLessScroll endlessScroll;
    /**
     * Append offset: 0 makes the next result replace the list, any other value makes it append;
     * onLoadMore sets it to the list size and both refresh paths reset it to 0.
     */
    private int INDEX = 0;

    /**
     * Null-checked before each use; while it is null, onLoadMore requests nothing and
     * notifiyUserAccountAdapter skips resetCallAttempt.
     */
    private FetchUserAllAccountAPIController allAccountsAPIController;

    private static final String PAGE_TITLE_UTILITY = "Utility Accounts";
    private static final String PAGE_TITLE_WASTE = "Waste Accounts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the arguments are read before onViewCreated decides whether a fetch
        // is needed.
        initData();
    }

    private void initData(){
        try {
            // If there are no arguments, the NullPointerException is caught and the defaults
            // ("UB", empty list) remain.
            this.accountType = getArguments().getString("account_type", "UB");
            // Unchecked cast of the serialized list; a missing "data" entry yields null and the
            // empty list is kept.
            ArrayList<Account> data = (ArrayList<Account>) getArguments().getSerializable("data");
            if (data != null)
                mUserAccountList = data;
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the container is not used to resolve the root view's layout params.
        View rootView = inflater.inflate(R.layout.lyt_account_page,null);
        return rootView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initUI creates mListView, the adapter must exist before
        // setUserAccountAdapter attaches it, and the fetch last writes into that adapter.
        initUI(view);
        updateToolbarUI();
        createAccountAdapterIfRequired();
        setUserAccountAdapter();
        fetchAllAccountsIfRequired(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the list when returning from an edit screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both flags are static and set outside this class; either one triggers a refresh,
                // but only IS_LAST_FRAG_NOTIFICATION_PREF is reset here, so
                // IS_LAST_FRAG_EDIT_UB_INFO_FRAG keeps its value.
                if (Constants.IS_LAST_FRAG_NOTIFICATION_PREF || Constants.IS_LAST_FRAG_EDIT_UB_INFO_FRAG) {
                    Constants.IS_LAST_FRAG_NOTIFICATION_PREF = false;
                    onRefreshFromOutside();
                }
            }
        }, 2000);

    }

    private void fetchAllAccountsIfRequired(boolean isShowProgress){
        try {
            // Fetches only on an empty list; for example three accounts passed in "data" give size
            // 3, so no request is made on first display.
            if(mUserAccountList == null || (mUserAccountList != null && mUserAccountList.size() == 0))
                fetchAllAccounts(isShowProgress);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void setLoadMoreListener() {
        try {
            // The cast needs a LinearLayoutManager, which initUI installs before this can run.
            endlessScroll = new EndLessScroll((LinearLayoutManager) mListView.getLayoutManager()) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                    try {
                        // Loads the next page only when the controller reports more data and no
                        // call is already running.
                        if(allAccountsAPIController != null && allAccountsAPIController.isHasMore() && !allAccountsAPIController.isWebServiceRunning()) {
                            // Setting INDEX to the current size makes the next result append; with
                            // 20 rows loaded INDEX becomes 20 and the new rows follow them.
                            INDEX = mUserAccountList.size();
                            fetchAllAccounts(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            mListView.addOnScrollListener(endlessScroll);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void fetchAllAccounts(boolean isShowProgress){
        try {
            // Chooses the source by connectivity: the network when online, otherwise the local
            // cache.
            if(Constants.isOnline(getContext()))
                fetchUBUserAccounts();
            else
                fetchDataFromCache();
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void fetchUBUserAccounts(){
        GetAccountUserAPIController apiController = GetAccountUserAPIController.newInstance(getContext());
        apiController.postData();
        apiController.startWebService(new WebControllerCallback<HashMap<String, ArrayList<Account>>>() {

                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(HashMap<String, ArrayList<Account>> mapObj) {
                        dismissProgressDialog();
                        // The response map holds one list per type; the one matching accountType
                        // is shown. If that key is absent, null reaches notifiyUserAccountAdapter,
                        // whose addAll throws and is caught, so with INDEX 0 the list is left
                        // cleared.
                        if (mapObj != null) {
                            if (accountType.equalsIgnoreCase("WA")){
                                notifiyUserAccountAdapter(mapObj.get("WA"));
                            }else
                                notifiyUserAccountAdapter(mapObj.get("UB"));

                        }
                    }

                    @Override
                    public void postFail(APIController ap, String msg) {
                        // On a server failure the message is shown and the cached list for this
                        // type is loaded in its place.
                        dismissProgressDialog();
                        showToast(msg);
                        fetchDataFromCache();
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                        fetchDataFromCache();
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgressDialog();
                    }
                }
        );
    }

    private void fetchDataFromCache(){
        // The preference read runs in doInBackground off the main thread; onPreExecute and
        // onPostExecute run on the main thread, where the dialog and adapter are touched.
        new AsyncTask<Void, Void, ArrayList<Account>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected ArrayList<Account> doInBackground(Void... voids) {
                // Same type split as the network path: "WA" reads the waste cache, anything else
                // the UB cache.
                if(accountType.equalsIgnoreCase("WA")){
                    return AppPreference.getInstance(getContext()).getWasteAccounts();
                }else
                    return AppPreference.getInstance(getContext()).getUBAccounts();
            }

            @Override
            protected void onPostExecute(ArrayList<Account> cachedData) {
                dismissProgressDialog();
                notifiyUserAccountAdapter(cachedData);
                // The no-internet toast appears only when the cache is empty and the device is
                // still offline.
                if (cachedData.size() == 0 && !Constants.isOnline(getActivity()))
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        }.execute();
    }

    private void notifiyUserAccountAdapter(List<Account> accountList){
        try{
            // With INDEX 0 the list is cleared first, so a refresh of 5 accounts leaves exactly 5
            // rows; with INDEX 20 the 5 are appended to give 25.
            if(INDEX == 0)
                mUserAccountList.clear();
            mUserAccountList.addAll(accountList);
            mUserAccountAdapter.notifyDataSetChanged();
            // Resets the paging controller's attempt count after rows are applied, when such a
            // controller exists.
            if(allAccountsAPIController != null)
                allAccountsAPIController.resetCallAttempt();
        }catch (Exception e){
            Print.log(e);
        } finally {
            // In finally so the dialog closes even when addAll or the notify throws.
            dismissProgressDialog();
        }
    }

    private void setUserAccountAdapter(){
        try{
            // Each view from initUI starts with no adapter, so the kept adapter is attached to
            // every newly created RecyclerView.
            if(mListView.getAdapter() == null)
                mListView.setAdapter(mUserAccountAdapter);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void createAccountAdapterIfRequired(){
        try{
            // Created once per fragment instance and kept while only the view is rebuilt, so rows
            // survive returning from the back stack.
            if(mUserAccountAdapter == null){
                mUserAccountAdapter = new UserAccountAdapter(this);
                mUserAccountAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter viewAdapter, Bundle bundle) {
                        // Every row interaction arrives here as a Bundle and is dispatched by
                        // onListItemClick.
                        onListItemClick(viewAdapter, bundle);
                    }
                });
                mUserAccountAdapter.setData(mUserAccountList);
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void onListItemClick(ViewAdapter viewAdapter, Bundle bundle){
        try{
            // The Bundle carries the account under "data", the action under "action" and the row
            // index under "pos"; a missing action throws and is caught.
            Account mAccount = (Account) bundle.getSerializable("data");
            String actionType = bundle.getString("action");
            int pos = bundle.getInt("pos");

            // A "remove" action sends UB accounts to removeUserAccount, which uses the account
            // number, and all other types to deleteUserAccount, which uses the type and
            // identifier.
            if(actionType.equalsIgnoreCase("remove")){
                if(mAccount.getAccountType().equalsIgnoreCase("UB"))
                    removeUserAccount(bundle);
                else
                    deleteUserAccount(bundle);
            }else{
                // Any other action opens an editor: UB gets the utility editor, WA the waste
                // address fragment, and other types get nothing.
                if(mAccount.getAccountType().equalsIgnoreCase("UB")) {
                    openUtilityEditAccount(mAccount, pos);
                }else if(mAccount.getAccountType().equalsIgnoreCase("WA"))
                    openWasteAccountFragment(mAccount, true, pos);
            }

        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void deleteUserAccount(Bundle bundle){
        try{
            final Account account = (Account)bundle.getSerializable("data");
            // This local shadows the field, so the request carries the account's own type, not the
            // list's type.
            String accountType = account.getAccountType();
            String accountNumber = account.getAccountIdentifier();
            // Kept so a failed request can put the row back at the index it was swiped from.
            final int posNumber = bundle.getInt("pos");

            DeleteUserAccountAPIController apiController = DeleteUserAccountAPIController.getController(getContext());
            apiController.postData(accountType, accountNumber);
            apiController.setWebControllerCallback(new WebControllerCallback<String>() {

                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String response) {
                    try {
                        Functions.showToast(getContext(),response);
                        dismissProgressDialog();

                        // Success leaves the list alone, since a swipe already removed the row;
                        // the target fragment, if any, receives RESULT_OK with its request code
                        // and no Intent.
                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController ap, String msg) {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),msg);
                    // Each failure path puts the account back at posNumber so the optimistic
                    // removal is undone.
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.no_internet));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.something_wrong));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }
            });
            // The callback is set before startWebService so it is in place when the call starts.
            apiController.startWebService();

        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void removeUserAccount(Bundle bundle){
        try {
            final Account account = (Account)bundle.getSerializable("data");
            final int posNumber = bundle.getInt("pos");

            // The account number, not the identifier used by deleteUserAccount, is what this
            // request sends.
            String bldId = account.getAccountNumber();
            RemoveUserAccountAPIController apiController = RemoveUserAccountAPIController.getController(getContext());
            apiController.postData(bldId);
            apiController.setWebControllerCallback(new WebControllerCallback<String>() {

                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String response) {
                    try {
                        Functions.showToast(getContext(),response);
                        dismissProgressDialog();
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
                @Override
                public void postFail(APIController ap, String msg) {
                    dismissProgressDialog();
                    // Unlike deleteUserAccount, this failure shows the fixed text "fail" instead
                    // of the server message.
                    Functions.showToast(getContext(),"fail");
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.no_internet));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }

                @Override
                public void onTokenExp() {
                    dismissProgressDialog();
                    Functions.showToast(getContext(),getString(R.string.something_wrong));
                    restoreDeletedRowItem(mUserAccountAdapter, account, posNumber);
                }
            });
            apiController.startWebService();

        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void openWasteAccountFragment(Account account, boolean isOpenNotificationEdit, int pos){
        try{
            WasteAccountAddressFragment dateTimePickerFragment = new WasteAccountAddressFragment();
            Bundle args = new Bundle();
                // The receiver gets the account, a "from" marker and the row index; pos is
                // autoboxed to Integer and stored through putSerializable.
                args.putSerializable("account", account);
                args.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
                args.putSerializable("pos", pos);

            Bundle bundle = getArguments();
            // A "flowEndFragment" argument is forwarded and takes precedence, so "action" is then
            // left out even when isOpenNotificationEdit is true.
            if(bundle != null && bundle.containsKey("flowEndFragment"))
                args.putString("flowEndFragment", bundle.getString("flowEndFragment"));
            else {
                if (isOpenNotificationEdit)
                    args.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
            }

                // This fragment's own target, if any, is passed on with request code 901 so the
                // opened fragment reports to it rather than to this fragment.
                if(getTargetFragment() != null)
                    dateTimePickerFragment.setTargetFragment(getTargetFragment(), 901);
                dateTimePickerFragment.setArguments(args);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing the content frame and adding to the back stack lets Back return here,
                // which rebuilds the view and runs onResume's delayed check.
                fragmentTransaction.replace(R.id.content_frame, dateTimePickerFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void openWastAccountEditPage(Account account, int pos) {
        RaiLocation_Fr edit_wa_loc_frag = new RaiLocation_Fr();
            // The callback removes the row whose index the reply carries under "pos"; any
            // exception, such as an index out of range, is ignored.
            edit_wa_loc_frag.setCallback(new Callback<Bundle>() {
                            @Override
                            public void reply(Bundle reply) {
                                try {
                                    mUserAccountList.remove(reply.getInt("pos"));
                                    mUserAccountAdapter.notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                        });

        if (getTargetFragment() != null)
            edit_wa_loc_frag.setTargetFragment(getTargetFragment(), 901);
            // These static flags are set before navigation so they are in place when the location
            // fragment is shown.
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;

        Bundle args = new Bundle();
        args.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
        args.putSerializable("account", account);
        args.putSerializable("pos", pos);
            edit_wa_loc_frag.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, edit_wa_loc_frag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
    }

    private void openUtilityEditAccount(final Account account,final int pos){
        try {
            EditUtilityAccountInfoFragment e = new EditUtilityAccountInfoFragment();
            if(getTargetFragment() != null)
                e.setTargetFragment(getTargetFragment(), 901);
                // The reply value is ignored; the row at the captured pos is removed, and errors
                // such as a shifted index are swallowed.
                e.setCallback(new Callback<Integer>() {
                    @Override
                    public void reply(Integer reply) {
                        try {
                            mUserAccountList.remove(pos);
                            mUserAccountAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            Bundle args = new Bundle();
            args.putSerializable("account",account);
            // pos is stored the same way as in the waste path, as an autoboxed Integer through
            // putSerializable.
            args.putSerializable("pos",pos);
            e.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, e)
                    .addToBackStack(null).commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View view){
        try {
            mListView = (RecyclerView) view.findViewById(R.id.listview);

            // Assigns the static field, so the newest view's layout replaces any earlier one.
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mListView.setLayoutManager(mLayoutManager);

            // No drag directions and left swipe only, so only a leftward swipe starts deletion.
            RecyclerItemTouchHelper swipeRecyclerTouchHelper = new RecyclerItemTouchHelper(0,
                    ItemTouchHelper.LEFT, new RecyclerItemTouchHelper.RecyclerItemTouchHelperListener() {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                    try {
                        if (viewHolder instanceof UserAccountInfoViewHolder) {
                            // The account is read before removeItem, since removing the row shifts
                            // indexes and the same adapter position would then point at the next
                            // account.
                            Account payment = mUserAccountList.get(viewHolder.getAdapterPosition());

                            final int deletedIndex = viewHolder.getAdapterPosition();
                            mUserAccountAdapter.removeItem(deletedIndex);
                            // The row is already gone from view while the dialog is open; the
                            // listener's position is what the dialog later uses to restore it or
                            // to report it.
                            onItemDelete(payment, position, mUserAccountAdapter);

                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                }
            });
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeRecyclerTouchHelper);
            itemTouchHelper.attachToRecyclerView(mListView);

        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void onItemDelete(final Account deletedItem, final int position, final UserAccountAdapter mUserAccountAdapter){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete!");
                // Waste accounts are named by their full address in the prompt, other types by
                // their account number.
                if(deletedItem.getAccountType().equalsIgnoreCase("WA"))
                    builder.setMessage(getString(R.string.delete_confirm_msg, deletedItem.getFullAddress()));
                else
                    builder.setMessage(getString(R.string.delete_confirm_msg, deletedItem.getAccountNumber()));

                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data",deletedItem);
                        bundle.putInt("pos",position);

                        // Same type split as onListItemClick: UB goes to removeUserAccount and
                        // every other type to deleteUserAccount.
                        if("UB".equalsIgnoreCase(deletedItem.getAccountType()))
                        removeUserAccount(bundle);
                        else
                            deleteUserAccount(bundle);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Cancel puts the swiped account back at its original position.
                        restoreDeletedRowItem(mUserAccountAdapter, deletedItem, position);
                    }
                });
                // Not cancelable, so Back or an outside tap cannot close it and one of the two
                // buttons must decide the swiped row's fate.
                builder.setCancelable(false);
                builder.show();
        }catch (Exception e){
        }
    }

    private void restoreDeletedRowItem(UserAccountAdapter mUserAccountAdapter, Account deletedItem, int position){
        try {
            mUserAccountAdapter.restoreItem(deletedItem, position);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void updateToolbarUI(){
        try {
            // The title is set only for exact "UB" or "WA" (ignoring case); any other type keeps
            // whatever title was already shown.
            if(accountType.equalsIgnoreCase("UB"))
                MainActivity.actionbar_tv_title.setText(PAGE_TITLE_UTILITY);
            else if(accountType.equalsIgnoreCase("WA"))
                MainActivity.actionbar_tv_title.setText(PAGE_TITLE_WASTE);

            // These are static views on MainActivity, so this needs that activity's views to
            // exist; a null view throws and is caught.
            MainActivity.actionbar_tv_title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
            MainActivity.instance.showHideDrawer(false);

            // The listener is set again each time the view is created, always sending Back to the
            // hosting activity.
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    public void onRefreshFromOutside(){
        try {
            // Hides the pull-to-refresh spinner at once; the progress dialog shown by the fetch
            // marks loading instead.
            mSwipeRefreshLayout.setRefreshing(false);
            // Resetting INDEX makes the fetched result replace the list rather than append to it.
            INDEX = 0;

            accountType.equalsIgnoreCase("WA");

            // Unlike fetchAllAccountsIfRequired, this fetches even when the list already has rows.
            fetchAllAccounts(true);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Same steps as onRefreshFromOutside: hide the spinner, reset INDEX so results replace
            // the list, then fetch whatever the list holds.
            mSwipeRefreshLayout.setRefreshing(false);
            INDEX = 0;
            fetchAllAccounts(true);
        }catch (Exception e){
            Print.printMessage(e);
        }
    }
}
