/*
 * Displays the wallpaper named by the intent's string extra and, when the user confirms, returns
 * that same string with RESULT_OK. Nothing is edited here; the value passes unchanged from
 * handleIntent to onClick.
 */
package com.veldevan.imihomemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;

/**
 * Shows one wallpaper ("key_room_wall_paper") full size; confirming hands it back under the same
 * key.
 */
public class RoomWallPaperPreviewActivity extends BaseImiActivity implements View.OnClickListener {

    private String mWallPaper;

    public static Intent createIntent(Context context) {
        return new Intent(context, RoomWallPaperPreviewActivity.class);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_wall_paper_preview;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mWallPaper = intent.getStringExtra("key_room_wall_paper");
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.room_wall_paper_preview_title);
        ImageView preview = (ImageView) findView(R.id.room_wall_paper_preview);
        // The same bundled background serves as both the placeholder and the error image.
        ImageUtils.getInstance().display(preview, mWallPaper, R.drawable.imi_app_home_bg_1, R.drawable.imi_app_home_bg_1);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.room_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            // Going back sets no result, so the caller sees a cancel and keeps its earlier choice.
            finish();
        } else if (id == R.id.room_save_btn) {
            Intent data = new Intent();
            data.putExtra("key_room_wall_paper", mWallPaper);
            // The string is returned as received, even if it is null, under the same key it
            // arrived in.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
