package com.my.city.app.utilitybilling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;

import java.util.List;

/**
 * The user's saved payment methods on the profile page: name on the first line, type (and
 * "Default") on the second. A tap reports the row position to the ItemClickListener, which opens
 * the method's management page.
 */
public class ProfilePaymentMethodRecyclerViewAdapter extends RecyclerView.Adapter<ProfilePaymentMethodRecyclerViewAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final List<UBPaymentMethod> paymentMethods;
    private ItemClickListener clickListener;

    public ProfilePaymentMethodRecyclerViewAdapter(Context context, List<UBPaymentMethod> paymentMethods) {
        this.inflater = LayoutInflater.from(context);
        this.paymentMethods = paymentMethods;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            UBPaymentMethod method = paymentMethods.get(position);
            holder.name.setText(method.getDisplayName());
            String type = method.getType() != null ? method.getType() : "";
            if (method.isDefault()) {
                type = type.length() > 0 ? type + " - Default" : "Default";
            }
            holder.type.setText(type);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public int getItemCount() {
        return paymentMethods != null ? paymentMethods.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView name, type;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            type = itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, position);
            }
        }
    }
}
