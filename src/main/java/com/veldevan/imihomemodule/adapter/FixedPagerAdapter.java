package com.veldevan.imihomemodule.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要是作用就是：根据`getItemData`的数据的变化来记录`fragment`，作为自己定义的viewPage的fragment滑动变化，但是数据没有变化，也不需要刷新数据
 */
public abstract class FixedPagerAdapter<T> extends FragmentStatePagerAdapter {


    private static final String TAG = "FixedPagerAdapter";
    protected List<ItemObject> items = new ArrayList<>();

    public FixedPagerAdapter(FragmentManager fm) {
        super(fm);

    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page's own slot is set to null rather than removed, so the indexes of the other pages
        // stay stable. It is found by identity, since a removed page is reported at its old index.
        int index = items.indexOf(object);
        if (index >= 0) {
            items.set(index, null);
        }
        super.destroyItem(container, position, ((ItemObject) object).fragment);
    }


    public Fragment getItemFragment(int position) {
        // Returns null for a position beyond the list or for a slot that was destroyed.
        return items.size() > position ? items.get(position) != null ? items.get(position).fragment : null : null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        ItemObject itemObject = (ItemObject) object;
        // An object not tracked in items counts as unchanged.
        if (items.contains(itemObject)) {
            if (equals(itemObject.t, getItemData(items.indexOf(itemObject)))) {
                // Its slot, which a moved page may have swapped it into during this pass.
                return items.indexOf(itemObject);
            } else {//相同的数据却不在同一个位置
                // If the data moved, the page and its slot go to its new index; the page held
                // there takes the old slot until its own turn. If it is gone (a negative result),
                // POSITION_NONE makes the pager drop it.
                int dataPosition = getDataPosition(itemObject.t);
                if (dataPosition >= 0) {
                    int oldPosition = items.indexOf(itemObject);
                    while (items.size() <= dataPosition) {
                        items.add(null);
                    }
                    items.set(oldPosition, items.get(dataPosition));
                    items.set(dataPosition, itemObject);
                }
                return dataPosition >= 0 ? dataPosition : POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Pads with nulls so that set(position) cannot go out of range when pages are built out of
        // order.
        while (items.size() <= position) {//改变成当前的已经显示的元素个数
            items.add(null);
        }
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        ItemObject itemObject = new ItemObject(fragment, getItemData(position));
        items.set(position, itemObject);
        // The pager gets the wrapper, not the fragment. That is why every override unwraps
        // ItemObject.fragment before calling super.
        return itemObject;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return super.isViewFromObject(view, ((ItemObject) object).fragment);
    }

    public abstract boolean equals(final T data1, final T data2);


    /**
     * @param position position
     * @return item data at the position
     */
    public abstract T getItemData(final int position);


    /**
     * @param data data
     * @return 返回data数据在原来集合中的位置（index）
     */
    public abstract int getDataPosition(final T data);

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, ((ItemObject) object).fragment);
    }

    public class ItemObject {
        public Fragment fragment;
        public T t;

        public ItemObject(Fragment fragment, T t) {
            this.fragment = fragment;
            this.t = t;
        }

    }
}
