/*
 * A confirmation dialog built from the layout_dialog_trans layout with a title, a message and up
 * to two buttons. Callers fill it through setTitle, setMessage and the two button setters, each of
 * which makes its part visible; the divider between buttons is shown only when both are visible.
 * When created, the window is sized to 70% of the screen width on a transparent background and can
 * be cancelled by back or by a touch outside.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import com.veldevan.imihome.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class TransDialog extends Dialog {

    private TextView tvTitle, tvMessage, btnCancel, btnConfirm;
    private View vLine;

    public TransDialog(Context context) {
        // A theme id of 0 makes Dialog use its default dialog theme.
        this(context, 0);
    }

    public TransDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    private void initViews(Context context){
        View view = View.inflate(context, R.layout.layout_dialog_trans, null);
        this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        this.tvMessage = (TextView) view.findViewById(R.id.tv_message);
        this.btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        this.btnConfirm = (TextView) view.findViewById(R.id.btn_sure);
        this.vLine = view.findViewById(R.id.v_line);

        setContentView(view);
    }

    /**
     * Takes a String, so it overloads rather than replaces Dialog.setTitle(CharSequence); a
     * non-String CharSequence argument goes to the base method instead.
     */
    public void setTitle(String title){
        this.tvTitle.setText(title);
        this.tvTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message){
        this.tvMessage.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在创建的时候 对当前配置进行初始化
        C_adjustWindows();
    }

    private void C_adjustWindows() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen gives a 756-pixel-wide dialog.
        lp.width = (int) (dm.widthPixels * 0.7f);
        w.setAttributes(lp);
        w.setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(true);								//按回退键是否能取消
        this.setCanceledOnTouchOutside(true);					//点击Dialog外是否消失
    }

    public void setConfirmButton(String title, OnClickListener clickListener){
        this.btnConfirm.setVisibility(View.VISIBLE);
        this.btnConfirm.setText(title);
        // Each button setter checks the other button, so calling both in either order ends with
        // the divider visible.
        if(this.btnCancel.getVisibility() == View.VISIBLE){
            this.vLine.setVisibility(View.VISIBLE);
        } else{
            this.vLine.setVisibility(View.GONE);
        }
        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is only forwarded with BUTTON_POSITIVE; the dialog is not dismissed
                // here, so the listener must do that if needed, and a null listener leaves the
                // button doing nothing.
                if(null != clickListener){
                    clickListener.onClick(TransDialog.this,DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setCancelButton(String title, OnClickListener clickListener){
        this.btnCancel.setVisibility(View.VISIBLE);
        this.btnCancel.setText(title);
        if(this.btnConfirm.getVisibility() == View.VISIBLE){
            this.vLine.setVisibility(View.VISIBLE);
        } else{
            this.vLine.setVisibility(View.GONE);
        }
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != clickListener){
                    clickListener.onClick(TransDialog.this,DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }
}
