package com.aliyun.iot.commonapp.base.router.homecn;

/**
 * 家庭房间路由
 */
public interface CnHomeRouter {
    /** 创建房间 */
    String TO_ADD_ROOM = "link://room/pages/toAddRoom";
    /** 摄像头列表 */
    String TO_CAMERA_LIST = "link://room/pages/toCameraList";
    /** 编辑房间 */
    String TO_EDIT_ROOM = "link://room/pages/toEditRoom";
    /** 房间管理 */
    String TO_MANAGER_USER_ROOM = "link://room/pages/toManagerUserRoom";
    /** 迁移房间 */
    String TO_MOVE_ROOM = "link://room/pages/toMoveRoom";
    /** 选择房间 */
    String TO_SELECT_ROOM = "link://room/pages/toSelectRoom";
    /** 选择房间壁纸 */
    String TO_SELECT_ROOM_WALLPAPER = "link://room/pages/toSelectRoomWallPaper";
    /** 预览房间壁纸 */
    String TO_PREVIEW_ROOM_WALLPAPER = "link://room/pages/toPreviewRoomWallPaper";
}
