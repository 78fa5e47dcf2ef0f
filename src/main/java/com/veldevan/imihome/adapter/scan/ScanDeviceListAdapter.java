/*
 * Shows one row per scanned model group with the model icon and name, plus a count of how many
 * devices of that model were found. Each row reads the group's device list through the null-safe
 * getter, and both the icon and the title come from the shared model catalog keyed by the group's
 * model string.
 */
package com.veldevan.imihome.adapter.scan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.text.MessageFormat;
import java.util.List;

public class ScanDeviceListAdapter extends ComRecyclerAdapter<ScanDeviceAdapter.ScanModelDeviceBean> {

    public ScanDeviceListAdapter(Context context, List<ScanDeviceAdapter.ScanModelDeviceBean> list) {
        super(context, list);
    }

    @Override
    public void convert(BaseRecyclerHolder baseRecyclerHolder, ScanDeviceAdapter.ScanModelDeviceBean scanModelDeviceBean, int i, boolean b) {
        ImageView deviceIcon = (ImageView) baseRecyclerHolder.getView(R.id.device_scan_icon);
        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(scanModelDeviceBean.getModel());
        ImageUtils.getInstance().display(deviceIcon, model.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);

        TextView tvScanNumber = (TextView) baseRecyclerHolder.getView(R.id.tv_scan_number);
        View viewRootNum = baseRecyclerHolder.getView(R.id.ll_root_scan_num);

        // INVISIBLE rather than GONE keeps the counter's space in the layout, so rows with and
        // without a count stay aligned.
        if (scanModelDeviceBean.getListDevice().size() == 0) {
            viewRootNum.setVisibility(View.INVISIBLE);
        } else {
            viewRootNum.setVisibility(View.VISIBLE);
            // MessageFormat applies locale number grouping, so in an English locale 1234 devices
            // would show as "1,234", while small counts print as plain digits.
            tvScanNumber.setText(MessageFormat.format("{0}", scanModelDeviceBean.getListDevice().size()));
        }

        // The title uses the catalog name for the model, not any device's own name.
        TextView title = (TextView) baseRecyclerHolder.getView(R.id.tv_item_title);
        title.setText(model.getName());
    }

    @Override
    public int getItemLayoutID(int i) {
        return R.layout.item_view_scan_device_list;
    }
}
