/*
 * Opens room pages through the shared Router. The wallpaper methods start their page for a result
 * with the caller's request code, so they take an Activity, while the others just navigate with an
 * optional Bundle.
 */
package com.aliyun.iot.commonapp.base.router.homecn;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

public class CnHomeRouterKey {

    public static void toSelectRoomWallPaper(Activity context, int requestCode) {
        Router.getInstance().toUrlForResult(context, CnHomeRouter.TO_SELECT_ROOM_WALLPAPER, requestCode);
    }

    /**
     * This overload has the same name as the one above, but it opens the preview route instead of
     * the select route and forwards the bundle.
     */
    public static void toSelectRoomWallPaper(Activity context, int requestCode, Bundle bundle) {
        Router.getInstance().toUrlForResult(context, CnHomeRouter.TO_PREVIEW_ROOM_WALLPAPER, requestCode, bundle);
    }

    public static void toAddRoom(Context context) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_ADD_ROOM);
    }

    public static void toEditRoom(Context context, Bundle bundle) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_EDIT_ROOM, bundle);
    }

    public static void toManagerUserRoom(Context context) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_MANAGER_USER_ROOM);
    }
}
