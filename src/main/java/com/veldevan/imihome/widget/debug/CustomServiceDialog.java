/*
 * Shows a bottom sheet listing server addresses, lets the user tick one, and reports the choice
 * through a listener. The constructor reads the current selection from the saved "custom_service"
 * preference and falls back to the SDK's release server URL when nothing is stored. The inner
 * adapter compares each row with that selection to set its checkbox. Tapping any row from index 1
 * onward changes the selection and redraws the list. Row 0 has no checkbox; tapping it asks the
 * listener to add a service and closes the sheet. Confirm passes the current selection to the
 * listener and cancel only notifies it; both then dismiss the sheet.
 */
package com.veldevan.imihome.widget.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.imihome.R;
import com.veldevan.sdk.ImiSDKManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Collections;
import java.util.List;

public class CustomServiceDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Rows shown by the list, where index 0 is the "add" entry and index 1 is labelled as the
     * default domain.
     */
    private List<String> service;

    /**
     * Address that is currently ticked. The adapter's bind and click code and the confirm button
     * all read it.
     */
    private String selectService;

    private OnClickListener onClickListener;

    private RecyclerView mRvService;
    private ItemAdapter mDialogAdapter;


    public CustomServiceDialog(@NonNull Context context, List<String> service) {
        super(context);
        this.service = service;
        this.selectService = SharePreUtil.getString(context, "custom_service", "");
        // A missing or empty saved value falls back to the release URL, so that server starts
        // ticked if it appears in the list.
        if (TextUtils.isEmpty(selectService)) {
            selectService = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex().getImiServer().getReleaseUrl();
        }
        // Runs after service is assigned because the adapter is built from that list.
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_service, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        mRvService = view.findViewById(R.id.rv_service);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRvService.setLayoutManager(linearLayoutManager);
        mDialogAdapter = new ItemAdapter(context, service);
        mRvService.setAdapter(mDialogAdapter);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the sheet with cancel(). The listener's own cancel() is called only
        // for the cancel button.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (onClickListener != null) {
                    onClickListener.cancel();
                }
                cancel();
                break;
            case R.id.tv_confirm:
                if (onClickListener != null) {
                    onClickListener.confirm(selectService);
                }
                cancel();
                break;
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callbacks for the two buttons and for the row-0 "add" entry.
     */
    public interface OnClickListener {
        void confirm(String service);

        void cancel();

        void addService();
    }


    /**
     * Keeps the views of one item_custom_service row so that binding does not look them up again.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        private final View mItemRoot;
        private final TextView mTvService;
        private final CheckBox mCbService;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mItemRoot = itemView.findViewById(R.id.service_item);
            mTvService = (TextView) itemView.findViewById(R.id.tv_service);
            mCbService = (CheckBox) itemView.findViewById(R.id.cb_service);
        }
    }


    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        private List<String> mList;
        private Context mContext;

        public ItemAdapter(Context mContext, List<String> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        /**
         * Replaces the adapter's list and redraws it. A null list is ignored and the old data is
         * kept.
         */
        public void refurbishData(List<String> list) {
            if (null != list) {
                mList = Collections.synchronizedList(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // Row 0 hides its checkbox because tapping it calls addService instead of selecting an
            // address.
            if (position == 0) {
                holder.mCbService.setVisibility(View.GONE);
            } else {
                holder.mCbService.setVisibility(View.VISIBLE);
            }
            if (position == 1) {
                // Row 1's text gets "(默认域名)" appended after the address.
                holder.mTvService.setText(String.format("%s(默认域名)", service.get(position)));
            } else {
                holder.mTvService.setText(service.get(position));
            }
            holder.mItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (onClickListener != null) {
                            onClickListener.addService();
                        }
                        cancel();
                    } else {
                        // Stores the tapped address and redraws every row, which moves the tick
                        // because each bind checks against selectService again.
                        selectService = service.get(position);
                        notifyDataSetChanged();
                    }
                }
            });
            // Set on every bind so a recycled row does not keep a tick from its old position.
            // TextUtils.equals also handles null.
            holder.mCbService.setChecked(TextUtils.equals(selectService, service.get(position)));
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_service, parent, false);
            return new ItemHolder(item);
        }
    }
}
