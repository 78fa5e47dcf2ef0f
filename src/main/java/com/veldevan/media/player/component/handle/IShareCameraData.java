/*
 * Camera variant of shared data: the default getShareData returns getShareData_2, so both
 * accessors yield the same player.
 */
package com.veldevan.media.player.component.handle;

import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;

public interface IShareCameraData extends IShareVideoData {

    ICameraPlayer getShareData_2();

    @Override
    default IPlayer getShareData() {
        return getShareData_2();
    }
}
