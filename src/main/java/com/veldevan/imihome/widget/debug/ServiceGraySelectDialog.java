/*
 * Bottom sheet for choosing between a "normal" and a "gray" service mode, passing the choice to a
 * listener on confirm. The current value is kept in service. Tapping either row overwrites it, and
 * setCheckBox redraws both boxes so only that row is ticked. Cancel and confirm each notify the
 * listener if one is set, then dismiss the sheet.
 */
package com.veldevan.imihome.widget.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.imihome.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceGraySelectDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Holds "normal" or "gray" after any row tap. If the constructor passes any other value, both
     * boxes keep their layout state, and confirm returns that value until a row is tapped.
     */
    private String service = "";
    private CheckBox mCbServiceNormal;
    private CheckBox mCbServiceGray;

    private OnClickListener onClickListener;

    public ServiceGraySelectDialog(@NonNull Context context, String service) {
        super(context);
        this.service = service;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.debug_dialog_gray_service_selecet, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.service_item_normal).setOnClickListener(this);
        view.findViewById(R.id.service_item_gray).setOnClickListener(this);
        mCbServiceNormal = view.findViewById(R.id.cb_service_normal);
        mCbServiceGray = view.findViewById(R.id.cb_service_gray);

        // The boxes only display state. Taps go to the row containers, so the selection is changed
        // in one place.
        mCbServiceNormal.setClickable(false);
        mCbServiceGray.setClickable(false);

        setCheckBox();
    }

    private void setCheckBox() {
        // Each case sets both boxes, so choosing one row clears the other tick.
        switch (service) {
            case "normal":
                mCbServiceNormal.setChecked(true);
                mCbServiceGray.setChecked(false);
                break;
            case "gray":
                mCbServiceNormal.setChecked(false);
                mCbServiceGray.setChecked(true);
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
            case R.id.tv_confirm:
                if (onClickListener != null){
                    onClickListener.confirm(service);
                }
                cancel();
                break;
            case R.id.service_item_normal:
                // Selecting a row only updates local state; the listener learns the choice only on
                // confirm.
                service  = "normal";
                setCheckBox();
                break;
            case R.id.service_item_gray:
                service  = "gray";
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
