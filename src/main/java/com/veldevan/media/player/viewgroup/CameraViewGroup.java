/*
 * Specialises the component group for camera components and hands each one this group as its
 * source of the camera player. The player is supplied later through setCameraPlayer and stays null
 * until then.
 */
package com.veldevan.media.player.viewgroup;

import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.media.player.component.handle.IShareCameraData;

public class CameraViewGroup extends BaseViewGroup<CameraViewComponent> implements IShareCameraData {

    private ICameraPlayer cameraPlayer;

    @Override
    public IPlayer getShareData() {
        // Both accessors return the same object, so components asking for a plain IPlayer or an
        // ICameraPlayer see one player.
        return getShareData_2();
    }

    @Override
    public ICameraPlayer getShareData_2() {
        return cameraPlayer;
    }

    public void setCameraPlayer(ICameraPlayer cameraPlayer) {
        this.cameraPlayer = cameraPlayer;
    }

    @Override
    public void addViewCover(String name, CameraViewComponent viewCover) {
        // Share data is wired before the base class stores the component and sets its sender.
        viewCover.setShareData(this);
        super.addViewCover(name, viewCover);
    }
}
