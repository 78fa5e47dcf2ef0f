/*
 * Defines string names for room events. ACTION_ constants name an event kind, such as creating,
 * deleting, sorting or refreshing rooms. KEY_ constants name entries carried with an event, such
 * as the room id, room data, wallpaper, an enable flag and the edit type. Two fixed room ids, one
 * for shared devices and one for IMI, also live here, and IMIChannelHelper returns ROOM_FOR_IMIID
 * when the OEM room setting is on.
 */
package com.aliyun.iot.commonapp.base.constants;

/**
 * Every member is a public static final String, so changing a value changes every sender and
 * receiver that matches on it; values must stay distinct within each group.
 */
public class RoomEvent {

    /**
     * Action：创建房间
     */
    public static final String ACTION_CREATE_ROOM = "action_create_room";

    /**
     * Action：删除房间
     */
    public static final String ACTION_DELETE_ROOM = "action_delete_room";

    /**
     * Action：更新房间
     */
    public static final String ACTION_UPDATE_ROOM = "action_update_room";

    /**
     * Action：页面加载完成
     */
    public static final String ACTION_PAGE_REFRESH_FINISH = "action_page_refresh_finish";

    /**
     * Action：删除设备
     */
    public static final String ACTION_DELETE_DEVICE = "action_delete_device";

    /**
     * Action：刷新房间
     */
    public static final String ACTION_REFRESH_ROOM = "action_refresh_room";

    /**
     * Action：房间更改壁纸
     */
    public static final String ACTION_ROOM_CHANGE_WALLPAPER = "action_room_change_wallpaper";

    /**
     * 排序房间
     */
    public static final String ACTION_SORT_ROOM = "action_sort_room";

    /**
     * 其它地方设置是否可以滑动
     */
    public static final String ACTION_SET_SCROLL_ENABLE = "action_set_scroll_enable";

    /**
     * 固定的房间 id -- 分享设备
     */
    public static final String ROOM_FOR_SHARE_DEVICEID = "roomForShareDevice";

    /**
     * 固定的房间 id -- IMI
     */
    public static final String ROOM_FOR_IMIID = "roomForImi";

    /**
     * Event 结构：房间ID
     */
    public static final String KEY_ROOM_ID = "key_room_id";

    /**
     * Event 结构：房间数据
     */
    public static final String KEY_ROOM_INFO = "key_room_info";

    /**
     * Event 结构：房间壁纸
     */
    public static final String KEY_ROOM_WALL_PAPER = "key_room_wall_paper";

    /**
     * Event 结构：是否启用
     */
    public static final String KEY_ENABLE = "key_enable";

    /**
     *  编辑房间类型,当前页面的编辑类型
     */
    public static final String KEY_ROOM_EDIT_TYPE = "key_room_edit_type";
}
