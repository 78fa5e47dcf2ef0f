/*
 * Shows a compact preview of scan results, with at most three model groups, each as an icon, a
 * model name and a badge counting how many devices of that model were found. ScanModelDeviceBean
 * is that group: a model string with the list of matching devices and optional address and dn
 * fields. It is Parcelable so groups can be passed between Android components, and the list-style
 * adapters in this package reuse it. Icons and names are looked up in the shared model catalog by
 * the group's model string.
 */
package com.veldevan.imihome.adapter.scan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.listener.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.fentaria.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceAdapter extends ComRecyclerAdapter<ScanDeviceAdapter.ScanModelDeviceBean> implements IAdapterEditListener {

    /**
     * This is the cap on preview rows. A scan with five model groups shows only the first three.
     */
    public static final int MAX_DEV_LENGTH = 3;

    public ScanDeviceAdapter(Context context, List<ScanModelDeviceBean> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        return Math.min(list.size(), MAX_DEV_LENGTH);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ScanModelDeviceBean scanModelDevice, int position, boolean isEdit) {
        ImageView deviceIcon = (ImageView) holder.getView(R.id.plug_device_icon);
        BadgeView badgeView = (BadgeView) holder.getView(R.id.iv_scan_device_number);
        badgeView.setBadgeCount(10);
        // getListDevice never returns null, so a group without a list counts as zero devices and
        // hides the badge.
        if (scanModelDevice.getListDevice().size() <= 1) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(scanModelDevice.getListDevice().size());
            badgeView.setTargetView(deviceIcon);
        }
        // Both the icon and the displayed name come from the catalog rather than from the scanned
        // devices themselves.
        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(scanModelDevice.getModel());
        ImageUtils.getInstance().display(deviceIcon, model.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.setText(R.id.plug_device_name, model.getName());
    }


    @Override
    public void enterEditMode(boolean isEdit) {

    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_device_scan;
    }


    /**
     * 扫描到的 model 和 list of device
     */
    public static class ScanModelDeviceBean implements Parcelable {

        public static final Creator<ScanModelDeviceBean> CREATOR = new Creator<ScanModelDeviceBean>() {
            @Override
            public ScanModelDeviceBean createFromParcel(Parcel in) {
                return new ScanModelDeviceBean(in);
            }

            @Override
            public ScanModelDeviceBean[] newArray(int size) {
                return new ScanModelDeviceBean[size];
            }
        };

        public List<DeviceInfo> listDevice;
        public String model;
        public String address;
        public String dn;

        public ScanModelDeviceBean(String model, String address, String dn) {
            this.model = model;
            this.address = address;
            this.dn = dn;
        }

        public static Creator<ScanModelDeviceBean> getCREATOR() {
            return CREATOR;
        }

        public String getAddress() {
            // The null-safe getters return empty strings so display code can use them without null
            // checks.
            return address == null ? "" : address;
        }

        public String getDn() {
            return dn == null ? "" : dn;
        }

        public List<DeviceInfo> getListDevice() {
            // A null list yields a fresh empty list each call, so adding to the returned list does
            // not store anything in the bean.
            return listDevice == null ? new ArrayList<>() : listDevice;
        }

        public String getModel() {
            return model == null ? "" : model;
        }

        @Override
        public String toString() {
            return "ScanModelDeviceBean{" +
                    "listDevice=" + listDevice +
                    ", model='" + model + '\'' +
                    ", address='" + address + '\'' +
                    ", dn='" + dn + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(listDevice);
            dest.writeString(model);
        }

        public ScanModelDeviceBean(List<DeviceInfo> deviceInfo, String model, String address, String dn) {
            super();
            this.listDevice = deviceInfo;
            this.model = model;
            this.address = address;
            this.dn = dn;

        }

        protected ScanModelDeviceBean(Parcel in) {
            // Each device is rebuilt through DeviceInfo's own CREATOR, which requires that class
            // to be Parcelable.
            listDevice = in.createTypedArrayList(DeviceInfo.CREATOR);
            model = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
