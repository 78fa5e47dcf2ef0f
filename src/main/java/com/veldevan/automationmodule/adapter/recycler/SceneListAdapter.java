/*
 * Shows each scene as a row with an icon, name, description and an enable toggle bound from
 * isEnable. When the toggle is clicked and an OnItemCheckStateListener is registered, the scene's
 * enable flag is set from the toggle and the listener is told which scene and position changed.
 * The icon is loaded through ImageUtils, and the first row hides its divider line.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SceneBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;

import java.util.List;

public class SceneListAdapter extends ComRecyclerAdapter<SceneBean.ScenesDTO> {
    private OnItemCheckStateListener<SceneBean.ScenesDTO> onItemCheckStateListener;

    public SceneListAdapter(Context context, List<SceneBean.ScenesDTO> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.scene_list_item_layout;
    }

    /**
     * Returns the same listener that setOnItemCheckStateListener stores.
     */
    public OnItemCheckStateListener<SceneBean.ScenesDTO> getOnItemLongListener() {
        return onItemCheckStateListener;
    }

    public void setOnItemCheckStateListener(OnItemCheckStateListener<SceneBean.ScenesDTO> onItemCheckStateListener) {
        this.onItemCheckStateListener = onItemCheckStateListener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SceneBean.ScenesDTO item, int position, boolean isScrolling) {
        if (position == 0) {
            holder.itemView.findViewById(R.id.list_line).setVisibility(View.GONE);
        }
        TextView sceneName = holder.itemView.findViewById(R.id.scene_name);
        ImageView sceneImg = holder.itemView.findViewById(R.id.scene_img);
        ToggleButton sceneSwitch = holder.itemView.findViewById(R.id.scene_switch);
        TextView sceneNick = holder.itemView.findViewById(R.id.scene_nick);

        sceneSwitch.setChecked(item.isEnable());
        ImageUtils.getInstance().display(sceneImg, item.getIcon());
        sceneNick.setText(item.getDescription());
        sceneName.setText(item.getName());

        // By the time onClick runs the ToggleButton has already flipped, so isChecked gives the
        // new state; without a listener the toggle still flips on screen but the item's flag is
        // left unchanged.
        sceneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCheckStateListener != null) {
                    item.setEnable(sceneSwitch.isChecked());
                    onItemCheckStateListener.onItemCheckStateChange(item, position);
                }


            }
        });
    }

}
