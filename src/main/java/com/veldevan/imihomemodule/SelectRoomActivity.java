/*
 * Reuses all of MoveDeviceActivity's loading, picking and saving, and changes only the page title.
 */
package com.veldevan.imihomemodule;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Picks the room of a newly bound device ("key_device_deviceinfo"), asked for a result by the bind
 * pages; it moves the device the way MoveDeviceActivity does.
 */
public class SelectRoomActivity extends MoveDeviceActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectRoomActivity.class);
    }

    @Override
    public void initView() {
        // super.initView runs first so that this title replaces the one the parent sets.
        super.initView();
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.room_select_title);
    }
}
