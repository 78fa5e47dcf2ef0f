/*
 * Supplies the plain list_item_common_device row. convert binds nothing, so the row shows the
 * layout as inflated and only base-class behaviour applies.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;

public class ItemCommonDevice extends AbstractDevItemLayout {
    private static final String TAG = "ItemCommonDevice";

    public ItemCommonDevice(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_common_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isItemEditMode) {

    }
}
