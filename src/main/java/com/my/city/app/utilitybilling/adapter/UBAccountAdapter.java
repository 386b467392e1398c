/*
 * Shows utility-billing accounts in a RecyclerView, one card per account. The adapter hands view
 * creation to a private view holder, which inflates the card layout and receives the activity,
 * fragment, adapter and view type. Binding fills in the name and address. It then shows a spinner,
 * a retry panel or the balance, due date and actions, depending on the account's load status and
 * the site settings. Taps on the card's controls become a Bundle holding the position, the bound
 * account and an action string, which goes to the adapter's interaction listener when one is set.
 */
package com.my.city.app.utilitybilling.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.AccountFinancial;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UBAccountAdapter extends ViewAdapter<Account> {



  /**
   * Values stored under the "action" key of the click Bundle, so a listener can tell which control
   * was tapped by comparing against these.
   */
  public static final String PAY_NOW = "pay_now";
  public static final String MORE_ACTION = "more_action";
  public static final String OPEN_PDF = "open_pdf";
  public static final String  OPEN_AUTOPAY = "open_autopay";
  public static final String  RETRY_LOADING = "retry_loading";


  public UBAccountAdapter(FragmentActivity activity, Fragment fragment) {
    super(activity, fragment);
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return UBAccountViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
  }

  @Override
  public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
    super.onBindViewHolder(baseViewHolder, position);
  }

  @Override
  public String getTag() {
    return "UBAccountAdapter";
  }

  private static class UBAccountViewHolder extends BaseViewHolder<Account> implements View.OnClickListener {

    private final TextView mText1;
    private final TextView mAccountNameTxtV;
    private final TextView mAmountTxtV;
    private final TextView mAddressTxtV;
    private final TextView mDueDateTxtV;
    private final TextView mPayNowTxtV;
    /**
     * Replaced on every bind and read by onClick, so a tap always reports the account last bound
     * to this recycled holder.
     */
    private Account data;
    private final TextView mMoreOptionTxtV;
    private final ImageView mPdfIcon;
    private final ProgressBar mAccountDetailProgressBar;
    private final LinearLayout mRetryErrorLayout;
    private final TextView mRetryTextView;

    /**
     * Month and day only, with no year: March 5 formats as 03/05. The formatter and the builder
     * below belong to one holder and are reused across binds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    private StringBuilder builder = new StringBuilder();

    public UBAccountViewHolder(View itemView) {
      super(itemView);
      mText1 = itemView.findViewById(R.id.text1);
      mAccountNameTxtV = itemView.findViewById(R.id.text2);
      mAmountTxtV = itemView.findViewById(R.id.text3);
      mAddressTxtV = itemView.findViewById(R.id.text4);
      mDueDateTxtV = itemView.findViewById(R.id.text5);
      mPayNowTxtV = itemView.findViewById(R.id.text6);
      mMoreOptionTxtV = itemView.findViewById(R.id.text7);
      mPdfIcon = itemView.findViewById(R.id.iv_pdf);
      mAccountDetailProgressBar = itemView.findViewById(R.id.accountDetailProgressBar);
      mRetryTextView = itemView.findViewById(R.id.retryTextView);
      mRetryErrorLayout = itemView.findViewById(R.id.retryErrorLayout);
    }

    public static UBAccountViewHolder getInstance(ViewGroup parent, int viewType,
                                                  FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> adapter) {
      // attachToRoot is false because RecyclerView attaches item views itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ub_account_view_holder, parent, false);
      UBAccountViewHolder holder = new UBAccountViewHolder(view);
      holder.setActivity(activity);
      holder.setFragment(fragment);
      holder.setViewAdapter(adapter);
      holder.setViewType(viewType);
      return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position, Account data) {
      try {
        this.data = data;

        // Listeners are set again on each bind because the holder may be reused for another
        // account.
        mMoreOptionTxtV.setOnClickListener(this);
        mPdfIcon.setOnClickListener(this);

        IncodeSiteSetting siteSetting =
            UILApplication.application.getIncodeUtilitySiteSetting();

        // The auto-pay link gets a click listener only when the site setting exists and allows
        // auto payments; otherwise it is removed from the layout with GONE.
        if (siteSetting != null &&
            siteSetting.isAllowAutoPayments()) {
          mText1.setOnClickListener(this);
        } else {
          mText1.setVisibility(View.GONE);
        }

        mAccountNameTxtV.setText(data.getDisplayName());
        mAddressTxtV.setText(data.getServiceAddress());
        // Separate each character with a non-breaking space so screen readers read it one by one
        builder.setLength(0);
        // Reads back the text just set, which is the display name, and adds a non-breaking space
        // after every character: "12" becomes "1", NBSP, "2", NBSP.
        for(int i = 0; i < mAccountNameTxtV.getText().toString().length(); i++) {
          char text = mAccountNameTxtV.getText().toString().charAt(i);
          builder.append(text);
          builder.append("\u00A0");
        }
        mAccountNameTxtV.setContentDescription("account number is " + builder);
        mAddressTxtV.setContentDescription("address is " + data.getServiceAddress());
        // Financial views start INVISIBLE, so they keep their space, and only the success branch
        // shows them again.
        mPayNowTxtV.setVisibility(View.INVISIBLE);
        mAmountTxtV.setVisibility(View.INVISIBLE);
        mDueDateTxtV.setVisibility(View.INVISIBLE);
        mPdfIcon.setVisibility(View.INVISIBLE);
        // The more-options control appears only when the account has service requests.
        if (data.haServiceRequests()) {
          mMoreOptionTxtV.setVisibility(View.VISIBLE);
        } else {
          mMoreOptionTxtV.setVisibility(View.GONE);
        }

        // LOADING is checked first. A failed load, or any status with no financial data, falls
        // into the error branch, so the success branch always has a non-null financial object.
        if (data.getLoadStatus() == Account.LoadStatus.LOADING) {
          /*loading*/
          mAccountDetailProgressBar.setVisibility(View.VISIBLE);
          mRetryErrorLayout.setVisibility(View.GONE);
        } else if (data.getLoadStatus() == Account.LoadStatus.LOADED_FAIL || data.getAccountFinancial() == null) {
          /*error*/
          mAccountDetailProgressBar.setVisibility(View.GONE);
          mRetryErrorLayout.setVisibility(View.VISIBLE);
          mRetryTextView.setOnClickListener(this);
        } else if (data.getLoadStatus() == Account.LoadStatus.LOADED_SUCCESS && data.getAccountFinancial() != null) {
          /*loaded success*/
          mAccountDetailProgressBar.setVisibility(View.GONE);
          mRetryErrorLayout.setVisibility(View.GONE);
          // Everything is made visible first. The pay-now and PDF controls may then be narrowed to
          // GONE below by the site settings and bill availability.
          mPayNowTxtV.setVisibility(View.VISIBLE);
          mAmountTxtV.setVisibility(View.VISIBLE);
          mDueDateTxtV.setVisibility(View.VISIBLE);
          mPdfIcon.setVisibility(View.VISIBLE);

          AccountFinancial financial = data.getAccountFinancial();

          // The same formatted balance string is used for the visible text and the spoken
          // description.
          mAmountTxtV.setText(Functions.formatAsCurrency(financial.getBalance()));
          mAmountTxtV.setContentDescription("amount is " + Functions.formatAsCurrency(financial.getBalance()));

          if (siteSetting != null && siteSetting.isAllowOnlinePayments()) {
            mPayNowTxtV.setOnClickListener(this);
          } else {
            mPayNowTxtV.setVisibility(View.GONE);
          }

          Date dueDate = financial.getDueDate();
          if (dueDate != null) {
            mDueDateTxtV.setText(dateFormat.format(dueDate));
            mDueDateTxtV.setContentDescription("Due date is " + dateFormat.format(dueDate));
          } else {
            // Cleared so a reused holder does not keep a previous account's due date.
            mDueDateTxtV.setText("");
          }

          // The PDF icon needs both the current-bill transaction flag and non-empty PDF info. This
          // overrides the VISIBLE set a few lines above.
          if (financial.isCurrentBillTransactionId() && !TextUtils.isEmpty(data.getPdfInfo())) {
            mPdfIcon.setVisibility(View.VISIBLE);
          } else {
            mPdfIcon.setVisibility(View.GONE);
          }

        }
      } catch (Exception e) {
        // Any exception during binding is logged and swallowed, which can leave the card partly
        // filled.
        Print.log(e);
      }
    }

    @Override
    public void onClick(View v) {
      try {

        Bundle bundle = new Bundle();
        // The position comes from RecyclerView at click time and can be NO_POSITION (-1) if the
        // item has been removed.
        bundle.putInt("index", getAdapterPosition());
        bundle.putSerializable("data", data);

        // Views are matched by identity against this holder's fields. A view that matches none
        // leaves the Bundle without an "action" key.
        if (v == mPayNowTxtV) {
          bundle.putString("action", PAY_NOW);
        } else if(v==mMoreOptionTxtV) {
          bundle.putString("action", MORE_ACTION);
        } else if (v == mPdfIcon) {
          bundle.putString("action", OPEN_PDF);
        } else if (v == mText1) {
          bundle.putString("action", OPEN_AUTOPAY);
        } else if (v == mRetryTextView) {
          bundle.putString("action", RETRY_LOADING);
        }

        // With no listener set, the Bundle is built and then dropped.
        if (getInteractionListener() != null) {
          getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
        }

      } catch (Exception e) {
        // Click failures are only logged, so a tap that throws has no visible effect.
        Print.printMessage(e);
      }
    }

  }

}
