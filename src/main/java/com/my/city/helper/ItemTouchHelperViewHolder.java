package com.my.city.helper;

/**
 * Implemented by list view holders that react while an item touch helper has them picked up
 * (dragged or swiped).
 */
public interface ItemTouchHelperViewHolder {

    /** The row has been picked up. */
    void onItemSelected();

    /** The row has been dropped or the gesture ended. */
    void onItemClear();
}
