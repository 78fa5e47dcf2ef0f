/*
 * Supplies one fragment per room to a pager. Page 0 is always the all-devices fragment and later
 * pages are single-room fragments, each built from the RoomBean at that index. Rooms count as the
 * same page when their roomId matches. refurbishData swaps in a new list and copies changed fields
 * into the rooms held by existing pages, pushing them to fragments that are still attached.
 */
package com.veldevan.imihomemodule.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.imihomemodule.fragment.BaseRoomFragment;
import com.veldevan.imihomemodule.fragment.FragmentHomeAll;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

/**
 * 房间页面适配器，用于具体的房间页面 。<br>
 */
public class RoomPageAdapter extends FixedPagerAdapter<RoomBean> {

    /**
     * Replaced wholesale by refurbishData. getCount and getItemData read it directly, so it must
     * not be null.
     */
    private List<RoomBean> mRoomBeanList;

    public RoomPageAdapter(FragmentManager fm, List<RoomBean> roomBeans) {
        super(fm);
        mRoomBeanList = roomBeans;
    }

    @Override
    public int getCount() {
        return mRoomBeanList.size();
    }

    @Override
    public int getDataPosition(RoomBean data) {
        // indexOf uses RoomBean's own equals, which is separate from the roomId comparison in the
        // two-argument equals below.
        return mRoomBeanList.indexOf(data);
    }

    @Override
    public boolean equals(RoomBean t1, RoomBean t2) {
        if (t1 == null || t2 == null) return false;
        // Rooms match on roomId alone, even if other fields differ, and two null roomIds also
        // match.
        return TextUtils.equals(t1.roomId, t2.roomId);
    }

    @Override
    public RoomBean getItemData(int position) {
        // Returns null for positions past the end, e.g. size 3 and position 3.
        return mRoomBeanList.size() > position ? mRoomBeanList.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        // Index 0 always gets the all-devices page, whatever room sits there.
        if (position == 0) {
            return FragmentHomeAll.create(getItemData(position));
        }
        return FragmentHomeRoom.create(getItemData(position));
    }

    /**
     * 更新fragment数据
     */
    public void refurbishData(List<RoomBean> roomBeans) {
        mRoomBeanList = roomBeans;
        // For each stored page, the room with the same roomId is found, and its displayed fields
        // are copied into the page's existing object, so the fragment keeps the same instance.
        // Pages with no matching room are left unchanged. Fragments that are not added or are
        // detached get the data but no update call.
        for (ItemObject itemObject : items) {
            if (itemObject == null || itemObject.t == null) continue;
            for (RoomBean bean : mRoomBeanList) {
                if (!TextUtils.equals(bean.roomId, itemObject.t.roomId)) continue;
                itemObject.t.defaulted = bean.defaulted;
                itemObject.t.name = bean.name;
                itemObject.t.backgroudImage = bean.backgroudImage;
                itemObject.t.deviceCnt = bean.deviceCnt;
                if (((BaseRoomFragment) itemObject.fragment).unAddedOrDetached()) continue;
                ((BaseRoomFragment) itemObject.fragment).updateRoomBean(itemObject.t);
            }
        }
        notifyDataSetChanged();
    }
}
