/*
 * Supplies banner pages, one for each device in the list. Each page is a vertical, centred
 * LinearLayout with the device nickname above the device icon. getCount follows the list size.
 * getView builds a page for a position, or refills a reused one. Icons are loaded from each
 * device's icon URL through ImageUtils.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.banner.BannerAdapter;

import java.util.List;

class GateWayChooseAdapterV2 extends BannerAdapter {

    private Context mContext;
    private List<DeviceInfo> mDataDevList;

    public GateWayChooseAdapterV2(Context context, List<DeviceInfo> dataList) {
        mDataDevList = dataList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataDevList.size();
    }

    /**
     * The returned layout's child order is fixed: index 0 is the name TextView and index 1 the
     * ImageView. The reuse branch casts by those indexes, so adding or reordering children in the
     * creation branch breaks reuse.
     */
    @Override
    public View getView(int position, View rootView) {
        LinearLayout imageLayout;
        // Content is filled when a new view is created; a reused rootView gets the name and
        // icon of the current position.
        if (rootView == null) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This one params object is shared by the name and the icon, so both wrap their
            // content and have a 3-pixel bottom margin.
            params.bottomMargin = 3;

            TextView deviceName = new TextView(mContext);
            deviceName.setGravity(Gravity.CENTER_HORIZONTAL); // 居中显示
            deviceName.setTextSize(15); // 字体大
            deviceName.setTextColor(Color.BLACK); // 字体颜色
            deviceName.setLayoutParams(params);

            // The page fills its parent in both directions, and Gravity.CENTER then centres the
            // name and icon inside it.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            imageLayout = new LinearLayout(mContext);
            imageLayout.setOrientation(LinearLayout.VERTICAL); // 线性布局垂直放置
            imageLayout.setGravity(Gravity.CENTER); // 居中显示
            imageLayout.setLayoutParams(iconParams);

            int width = DisplayUtils.getScreenWidth(mContext);
            int widthDPI = DisplayUtils.px2dip(mContext, width);
            // Padding on each side is 20% of the value px2dip returns for the screen width,
            // truncated toward zero. For example, a returned 360 gives 72, which setPadding takes
            // as pixels.
            int padding = (int) (widthDPI * 0.2);
            imageLayout.setPadding(padding, 0, padding, 0);

            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ImageUtils.getInstance().display(imageView, mDataDevList.get(position).getIconUrl());
            deviceName.setText(mDataDevList.get(position).getNickName());

            imageLayout.addView(deviceName);
            imageLayout.addView(imageView);


        } else {
            imageLayout = (LinearLayout) rootView;
            ((TextView) imageLayout.getChildAt(0)).setText(mDataDevList.get(position).getNickName());
            ImageUtils.getInstance().display((ImageView) imageLayout.getChildAt(1), mDataDevList.get(position).getIconUrl());
        }
        return imageLayout;
    }
}
