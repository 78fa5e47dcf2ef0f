/*
 * Declares selection-mode operations over items of type V: switching the mode, selecting all or
 * none, toggling one item by position, and querying the selection count and the selected items.
 */
package com.telvelia.attach.edit;

import java.util.ArrayList;

public interface IEditActionListener<V> {

    void setSelectMode(boolean selectMode);

    void selectAll();

    void unSelectAll();

    void resetSelectState(boolean selectAll);

    int getSelectCount();

    void selectToggle(V item, int position);

    void selectToggle(V item, int position, boolean select);

    boolean isSelected(V item);

    boolean isAllSelect();

    boolean isSelectMode();

    ArrayList<V> getSelectItems();

}
