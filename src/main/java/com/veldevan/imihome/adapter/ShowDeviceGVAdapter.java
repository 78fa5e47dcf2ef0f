/*
 * Fills a grid of device models mixed with section title rows; each item's tag decides both its
 * view type and its layout.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.DeviceModelBean;

import java.util.List;

public class ShowDeviceGVAdapter extends ComRecyclerAdapter<DeviceModelBean> {

    /*
     *1.名称超过6个字符时插入换行
     */
    public static final int MAX_SINGLE_LINE = 6;

    public ShowDeviceGVAdapter(Context context, List<DeviceModelBean> deviceModelBeans) {
        super(context, deviceModelBeans);
    }

    /**
     * Inserts a line break at index MAX_SINGLE_LINE, so ABCDEFGH becomes ABCDEF, a break, then GH.
     * It is called only for longer names, so the index always lies within the string.
     */
    private String maxAutoText(String text) {
        StringBuilder stringBuilder = new StringBuilder(text);
        stringBuilder.insert(MAX_SINGLE_LINE, "\n");
        return stringBuilder.toString();
    }

    /**
     * The bean's tag is returned as the view type, which lets title and device items get different
     * layouts.
     */
    @Override
    public int getItemViewType(int position) {
        //拿到设备的类型
        return list.get(position).getTag();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceModelBean deviceModel, int position, boolean isScrolling) {
        int tag = getItemViewType(position);
        //设备 (101 为标题)
        if (tag != DeviceModelBean.ITEM_TYPE_TITLE) {
            // Device rows take their name and icon from the model info bean, while title rows read
            // the model types bean.
            String modelName = deviceModel.getModelInfosBean().getModelName();
            String name = (modelName.length() >
                    MAX_SINGLE_LINE) ? maxAutoText(modelName) : modelName;
            holder.setText(R.id.about_text, name);
            ImageView imageIcon = (ImageView) holder.getView(R.id.about_icon);
            ImageUtils.getInstance().display(imageIcon,
                    deviceModel.getModelInfosBean().getModelIcon(),
                    R.drawable.device_bg_default, R.drawable.device_bg_default);
        } else {
            //标题
            holder.setText(R.id.device_title,
                    deviceModel.getModelTypesBean().getModelName());
        }
    }

    @Override
    public int getItemLayoutID(int type) {
        // Only the title type gets the title layout; every other tag falls back to the device item
        // layout.
        if (type == DeviceModelBean.ITEM_TYPE_TITLE) {
            return R.layout.item_device_list_title;
        }
        return R.layout.item_about;
    }


}
