package com.belvonex.controlcenter.selection;

import android.util.Log;

import com.belvonex.controlcenter.model.AdItem;

/**
 * Pairs an AdItem with its selection flag. Gson stores whole instances in the cache, so these
 * fields define the cached JSON.
 */
public class SelectableItem {

    /**
     * Tag of the class
     */
    private String tag = SelectableItem.class.getSimpleName();

    /**
     * Content of the item
     */
    public AdItem item;

    /**
     * Selection state of the item
     */
    public boolean selected;

    /**
     * Initialize {@link SelectableItem} with selection state
     * @param item Current wrapped item
     * @param selected Selection state of the wrapped item
     */
    public SelectableItem(AdItem item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    /**
     * Get wrapped {@link AdItem}
     * @return {@link AdItem}
     */
    public AdItem getItem() {
        return item;
    }

    /**
     * Return selection state of the wrapped item
     * @return true if item is selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Two items are equal when their links match, even if their text, images or selection differ.
     * checkNewData relies on this to treat a refetched list as unchanged.
     */
    @Override
    public boolean equals(Object object) {
        Log.e("TEST", "equals check");
        SelectableItem other = (SelectableItem) object;
        return getItem().getLink().equals(other.getItem().getLink());
    }

    /**
     * Set selection state of the item
     * @param selected new selection value
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
