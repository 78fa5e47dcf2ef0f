/*
 * Binds each shared user to a settings row that shows the account's user name as title and its
 * user ID as subtitle, except when IotPlatformUtils.isAL is true for the item's model, where the
 * subtitle is empty. The row icon is loaded from the account's icon URL, with the small head
 * portrait drawable passed for both fallback images.
 */
package com.veldevan.independent.ui.setting.adapter;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

public class ShareUserListAdapter extends ComRecyclerAdapter<ShareUserInfo> {

    public ShareUserListAdapter(Context context, List<ShareUserInfo> list) {
        super(context, list);
    }

    @Override
    public int getItemClickID(int position) {
        return R.id.list_user_item;
    }

    @Override
    public int getItemLayoutID(int position) {
        return R.layout.item_view_device_share_user;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShareUserInfo shareUserInfo, int position, boolean isSelected) {
        SettingsItemView listUserItem = (SettingsItemView) holder.getView(R.id.list_user_item);
        listUserItem.setTitle(shareUserInfo.getImiAccount().getUserName());
        if (IotPlatformUtils.isAL(shareUserInfo.getModel())) {
            // The subtitle is set to empty on every bind rather than left unset, so a reused row
            // does not keep the user ID from its previous binding.
            listUserItem.setSubTitle("");
        } else {
            listUserItem.setSubTitle(shareUserInfo.getImiAccount().getUserID());
        }
        // Visibility is forced on each bind, so the icon appears whatever the layout's default is.
        listUserItem.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(listUserItem.getIconView(), shareUserInfo.getImiAccount().getIcon(), R.drawable.pic_small_head_portrait, R.drawable.pic_small_head_portrait);
    }
}
