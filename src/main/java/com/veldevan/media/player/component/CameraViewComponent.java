/*
 * Preview component that takes an ICameraPlayer from shared camera data on start and supplies no
 * view or layout params of its own. setShareData must run before onStart, since onStart reads
 * shareCameraData without a null check.
 */
package com.veldevan.media.player.component;

import android.view.View;
import android.view.ViewGroup;

import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.component.handle.IShareCameraData;

public abstract class CameraViewComponent extends BaseComponent {
    // onStart 时从共享数据获取播放器
    protected ICameraPlayer cameraPlayer;
    protected IShareCameraData shareCameraData;

    @Override
    public void onStart() {
        cameraPlayer = shareCameraData.getShareData_2();
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public void setShareData(IShareCameraData shareData) {
        this.shareCameraData = shareData;
    }

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }
}
