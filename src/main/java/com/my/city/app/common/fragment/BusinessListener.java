package com.my.city.app.common.fragment;

/**
 * Holds the business page that currently receives the search text typed in BusinessFragment.
 */
public class BusinessListener {

    /**
     * A business page that filters its list by a search text and sorts it A-Z or by distance. id
     * is the page index the request is meant for.
     */
    public interface SearchListener {
        void setSearch(String searchBy, int id);

        void setQuerySorting(boolean isChecked, int id);
    }

    /**
     * Holds one listener at a time. Registering replaces the previous one, and the field is null
     * until the first registration.
     */
    public SearchListener searchListener;

    public void registerSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }
}
