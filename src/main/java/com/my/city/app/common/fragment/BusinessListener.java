package com.my.city.app.common.fragment;

/**
 * Holds the business page that currently receives the search text typed in BusinessFragment.
 */
public class BusinessListener {

    /**
     * A business page that filters its list by a search text.
     */
    public interface SearchListener {
        void setSearch(String searchBy, int id);
    }

    public SearchListener searchListener;

    public void registerSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }
}
