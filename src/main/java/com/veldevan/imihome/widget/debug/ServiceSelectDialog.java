/*
 * Bottom sheet for choosing one of three server modes, "debug", "preview" or "release", passing
 * the choice to a listener on confirm. The current value is kept in service. Tapping a row
 * overwrites it, and setCheckBox sets all three boxes so only the matching one is ticked. Cancel
 * and confirm each notify the listener if one is set, then dismiss the sheet.
 */
package com.veldevan.imihome.widget.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.imihome.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceSelectDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Holds one of the three mode names after any row tap. If the constructor passes any other
     * value, the boxes keep their layout state, and confirm returns that value unchanged.
     */
    private String service = "";
    private CheckBox mCbServiceDebug;
    private CheckBox mCbServicePreview;
    private CheckBox mCbServiceRelease;

    private OnClickListener onClickListener;

    public ServiceSelectDialog(@NonNull Context context, String service) {
        super(context);
        this.service = service;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_service_selecet, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.service_item_debug).setOnClickListener(this);
        view.findViewById(R.id.service_item_preview).setOnClickListener(this);
        view.findViewById(R.id.service_item_release).setOnClickListener(this);
        mCbServiceDebug = view.findViewById(R.id.cb_service_debug);
        mCbServicePreview = view.findViewById(R.id.cb_service_preview);
        mCbServiceRelease = view.findViewById(R.id.cb_service_release);

        // The checkboxes only display state. Clicks are handled by the row containers, which call
        // setCheckBox after changing service.
        mCbServiceDebug.setClickable(false);
        mCbServicePreview.setClickable(false);
        mCbServiceRelease.setClickable(false);

        setCheckBox();
    }

    private void setCheckBox() {
        // Every case writes all three boxes, so the previous tick is always cleared when the mode
        // changes.
        switch (service) {
            case "debug":
                mCbServiceDebug.setChecked(true);
                mCbServicePreview.setChecked(false);
                mCbServiceRelease.setChecked(false);
                break;
            case "preview":
                mCbServiceDebug.setChecked(false);
                mCbServicePreview.setChecked(true);
                mCbServiceRelease.setChecked(false);
                break;
            case "release":
                mCbServiceDebug.setChecked(false);
                mCbServicePreview.setChecked(false);
                mCbServiceRelease.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (onClickListener != null){
                    onClickListener.cancel();
                }
                cancel();
                break;
            // Confirm sends whatever service holds at that moment, including the value from the
            // constructor if no row was tapped.
            case R.id.tv_confirm:
                if (onClickListener != null){
                    onClickListener.confirm(service);
                }
                cancel();
                break;
            case R.id.service_item_debug:
                // A row tap only changes local state; nothing is reported until confirm.
                service  = "debug";
                setCheckBox();
                break;
            case R.id.service_item_preview:
                service  = "preview";
                setCheckBox();
                break;
            case R.id.service_item_release:
                service  = "release";
                setCheckBox();
                break;
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void confirm(String service);
        void cancel();
    }
}
