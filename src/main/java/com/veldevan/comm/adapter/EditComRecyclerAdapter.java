/*
 * Adds checkbox selection to a list adapter by keeping a map from each item to a selected flag,
 * built from the data in the constructor and rebuilt in refurbishData. convert binds each row's
 * checkbox, obtained from the subclass through getCheckBox, to that map, and a user press goes
 * through selectToggle. The toggle, select-all, unselect-all and resetSelectState paths report the
 * new selected count to the optional quantity listener. setSelectMode switches the mode flag and
 * refreshes the whole list. Items are map keys, so equal items share one flag.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telvelia.attach.edit.IEditActionListener;
import com.telvelia.attach.edit.IQuantityChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EditComRecyclerAdapter<V>
        extends ComRecyclerAdapter<V>
        implements IEditActionListener<V>, IEditView {

    /**
     * 选中状态存储,单选采用toggle模式
     */
    protected Map<V, Boolean> selectStates;
    /**
     * Written only by setSelectMode, which ignores calls that would not change it, and returned by
     * isSelectMode.
     */
    public boolean mIsSelectMode;
    private IQuantityChangeListener mQuantityChangeListener;

    public EditComRecyclerAdapter(Context context, List<V> data) {
        super(context, data);

        // Every item starts unselected; items that are equal collapse into one entry.
        selectStates = new HashMap<>();
        selectStates.clear();
        for (V item : data) {
            selectStates.put(item, false);
        }
    }

    /**
     * 填充选中状态,所有的item填充为指定状态
     *
     * @param isSelect 指定的选中状态
     */
    private void fill(boolean isSelect) {
        // Only existing keys are rewritten, so items missing from the map stay missing; replacing
        // a value while iterating keySet is not a structural change and does not break the
        // iteration.
        if (null == selectStates) {
            return;
        }
        Set<V> values = selectStates.keySet();
        for (V item : values) {
            selectStates.put(item, isSelect);
        }
    }

    private void notifyQuantityChange(int count) {
        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(count);
        }
    }


    @Override
    public void convert(BaseRecyclerHolder holder, V item, int position, boolean isScrolling) {
        final CheckBox checkBox = this.getCheckBox(position, holder);
        Log.d("TAG", "convert: " + checkBox + " isSelected(position) " + isSelected(item));
        // A null checkbox from getCheckBox leaves the row without selection binding.
        if (null == checkBox) {
            return;
        }
        checkBox.setChecked(this.isSelected(item));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked on a recycled row can fire the listener left from an earlier binding;
                // the isPressed guard ignores such programmatic changes so only a touch updates
                // the map.
                if (!buttonView.isPressed()) {
                    return;
                }
                selectToggle(item, position, isChecked);
                // selectToggle has already reported the count, and it is reported again here.
                notifyQuantityChange(getSelectCount());
            }
        });
    }

    @Override
    public int getSelectCount() {
        if (null == selectStates) {
            return 0;
        }
        // Counts true values in the map, so for the list [a, b, a] with a selected the result is
        // 1.
        int count = 0;
        Set<V> keys = selectStates.keySet();
        for (V item : keys) {
            Boolean state = selectStates.get(item);
            if (null == state) {
                continue;
            }

            if (state) {
                count++;
            }
        }
        return count;
    }

    @Override
    public ArrayList<V> getSelectItems() {
        ArrayList<V> selectItems = new ArrayList<V>();
        // Walks the list in order so the result follows display order; duplicates share one flag
        // and are returned once.
        Set<V> seen = new HashSet<V>();
        for (int i = 0; i < this.list.size(); i++) {
            V item = this.list.get(i);
            if (null == item || !seen.add(item)) {
                continue;
            }
            Boolean state = selectStates.get(item);
            if (null == state) {
                continue;
            }

            if (state) {
                // Adds the list element itself rather than the map key.
                selectItems.add(this.list.get(i));
            }
        }
        return selectItems;
    }

    @Override
    public boolean isAllSelect() {
        // An empty map yields false; any false value clears the flag, and the loop still visits
        // every entry.
        boolean isAllSelect = selectStates.size() != 0;
        for (Map.Entry<V, Boolean> entry : selectStates.entrySet()) {
            if (!entry.getValue()) {
                isAllSelect = false;
            }
        }
        return isAllSelect;
    }

    @Override
    public boolean isSelectMode() {
        Log.d("TAG", "isSelectMode:  mIsMultiSelectMode " + mIsSelectMode);
        return mIsSelectMode;
    }

    @Override
    public boolean isSelected(V item) {
        // Items that were never in the data are reported as unselected.
        if (null == item || 0 == selectStates.size()) {
            return false;
        }
        Boolean isSelected = selectStates.get(item);
        if (null == isSelected) {
            return false;
        }
        return isSelected;
    }

    @Override
    public void refurbishData(List<V> data) {
        // The base class takes the new data first; every selection is then dropped, and no count
        // is reported here.
        super.refurbishData(data);

        selectStates.clear();
        for (V item : data) {
            selectStates.put(item, false);
        }
    }

    @Override
    public void resetSelectState(boolean isSelect) {
        // Unlike selectAll and unSelectAll this does not refresh the list, so visible checkboxes
        // keep their old state until rebound.
        fill(isSelect);
        notifyQuantityChange(getSelectCount());
    }

    @Override
    public void selectAll() {
        fill(true);
        Log.d("TAG", "selectAll:  selectAll " + selectStates);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    @Override
    public void selectToggle(V item, int position) {
        if (null == item) {
            return;
        }
        if (selectStates.size() == 0) {
            return;
        }

        // Items absent from the map are ignored; otherwise the flag is flipped.
        final Boolean isSelected = selectStates.get(item);
        if (null == isSelected) {
            return;
        }
        selectStates.put(item, !isSelected);
        // The refreshed row comes from list.indexOf, the first equal element, not from the
        // position argument.
        notifyItemChanged(list.indexOf(item));
        notifyQuantityChange(getSelectCount());
    }


    public void setQuantityChangeListener(IQuantityChangeListener quantityChangeListener) {
        this.mQuantityChangeListener = quantityChangeListener;
    }

    @Override
    public void setSelectMode(boolean isSelected) {
        Log.d("TAG", "setSelectMode:notifyEdieMode " + isSelected);
        // Leaving select mode clears every selection and reports the count before the full
        // refresh.
        if (mIsSelectMode == isSelected) {
            return;
        }

        if (!isSelected) {
            unSelectAll();
        }

        mIsSelectMode = isSelected;
        notifyDataSetChanged();
    }

    @Override
    public void unSelectAll() {
        fill(false);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    @Override
    public void selectToggle(V item, int position, boolean checked) {
        if (null == item) {
            return;
        }

        if (selectStates.size() == 0) {
            return;
        }

        final Boolean isSelected = selectStates.get(item);
        if (null == isSelected) {
            return;
        }
        // Sets the given state instead of flipping, so repeating the same state changes nothing.
        selectStates.put(item, checked);
        notifyItemChanged(list.indexOf(item));
        notifyQuantityChange(getSelectCount());
    }

}
