package com.my.city.app.utilitybilling.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.RAI.adapter.DisplayHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the horizontal rows of choices on the autopay form (payment methods, draft days), one
 * code-built TextView chip per item. A tap reports the item under "data", its new selection state
 * under "isSelected" (tapping the selected one unselects it) and its position under "position".
 */
public abstract class ChoiceChipAdapter<T extends Serializable> extends ViewAdapter<T> {

    protected ChoiceChipAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * Keeps the caller's list itself, since the fragment flags the selected item on its own items.
     */
    @Override
    public void setData(List<T> items) {
        showList(items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return attach(new ChipViewHolder(createChip(parent)), viewType);
    }

    /**
     * A new empty chip laid out for parent.
     */
    protected abstract TextView createChip(ViewGroup parent);

    /**
     * Shows item on chip, marked when it is selected.
     */
    protected abstract void bindChip(TextView chip, T item);

    protected abstract boolean isSelected(T item);

    protected static int dp(View view, int value) {
        return DisplayHelper.convertDpToPx(view.getContext(), value);
    }

    private class ChipViewHolder extends BaseViewHolder<T> implements View.OnClickListener {

        private final TextView chip;
        private T data;

        ChipViewHolder(TextView view) {
            super(view);
            chip = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position, T data) {
            try {
                this.data = data;
                bindChip(chip, data);
            } catch (Exception e) {
                Print.log(e);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                if (data == null || getInteractionListener() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                bundle.putBoolean("isSelected", !isSelected(data));
                bundle.putInt("position", getBindingAdapterPosition());
                getInteractionListener().onInteraction((ViewAdapter) getViewAdapter(), bundle);
            } catch (Exception e) {
                Print.log(e);
            }
        }
    }
}
