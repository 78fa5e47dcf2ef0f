/*
 * Base for item views fixed on the overlay: it always reports success visibility as true and holds
 * a list of item views handed in through onItems.
 */
package com.telvelia.attach.item;

import java.util.ArrayList;
import java.util.List;

public abstract class FixationView extends ItemView {


    private List<ItemView> itemViewList = new ArrayList<>();

    public List<ItemView> getItemViewList() {
        // Returns a new empty list if onItems stored null.
        if (null == itemViewList) {
            return new ArrayList<>();
        }
        return itemViewList;
    }

    public void onItems(List<ItemView> itemViews) {
        this.itemViewList = itemViews;
    }

    @Override
    public boolean getSuccessVisible() {
        return true;
    }

}
