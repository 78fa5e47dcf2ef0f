/*
 * Wraps one bound EditLayout. On construction it registers each item view from the Builder with
 * the layout and then asks the layout to show them all. Callers can later set a fixation view on
 * the same layout.
 */
package com.telvelia.attach.core;

import com.telvelia.attach.item.FixationView;
import com.telvelia.attach.item.ItemView;

import java.util.List;

public class MenuService {

    private final String TAG = MenuService.class.getSimpleName();

    private final EditLayout editLayout;

    MenuService(EditLayout editLayout, ImiMenu.Builder builder) {
        this.editLayout = editLayout;

        initCallback(builder);
    }

    private void initCallback(ImiMenu.Builder builder) {
        List<ItemView> itemViewList = builder.getItemViews();
        // An empty list skips registration, but initAllItem still runs.
        if (null != itemViewList && itemViewList.size() > 0) {
            for (ItemView itemView : itemViewList) {
                editLayout.addItem(itemView);
            }
        }

        editLayout.initAllItem();

    }

    public EditLayout getLoadLayout() {
        return editLayout;
    }

    public void setFixationView(FixationView fixationView) {
        getLoadLayout().setFixationView(fixationView);
    }

}
