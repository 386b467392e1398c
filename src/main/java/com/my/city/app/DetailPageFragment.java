package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the simple detail screens built on DetailPage (city hall page, place, bulletin,
 * calendar event): a list of items, the one shown and the previous/next arrows stepping through
 * them. Subclasses fill the list from the arguments and show one item.
 */
public abstract class DetailPageFragment<T> extends BaseFragment implements View.OnClickListener {

    /**
     * Never null from this class. loadItems may replace it.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Index into items. onClick keeps it within 0..size-1.
     */
    protected int currID = 0;
    protected DetailPage page;

    /**
     * Fills items and sets currID to the item to show first.
     */
    protected abstract void loadItems(Bundle args);

    /**
     * Shows one item on the page.
     */
    protected abstract void setData(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_detail, container, false);
        // Runs before page exists, so loadItems must not use page.
        loadItems(getArguments() != null ? getArguments() : new Bundle());
        page = new DetailPage(this, v, this);
        // With no items nothing is shown, and the arrows keep the layout's default visibility.
        if (!items.isEmpty()) {
            showCurrent();
        }
        return v;
    }

    private void showCurrent() {
        page.setArrows(currID, items.size());
        setData(items.get(currID));
    }

    @Override
    public void onClick(View v) {
        // The bounds checks keep currID inside items even when a click reaches an arrow at either
        // end.
        if (v == page.next && currID < items.size() - 1) {
            currID++;
            showCurrent();
        } else if (v == page.prev && currID > 0) {
            currID--;
            showCurrent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    public void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView goes with the view that holds it. The next onCreateView builds a new page.
        page.destroy();
        super.onDestroyView();
    }
}
