/*
 * Lists the available room wallpapers in a three-column grid and returns the one the user picks to
 * the calling screen. getWallPaper fetches the list and posts 1001 or -1001 to mHandler, and
 * handleMessage then switches the load state and builds or refreshes the adapter. Tapping a tile
 * opens a selection screen with REQUEST_SELECT_WALL_PAPER. When that screen returns OK with a
 * non-empty image source, this activity passes the source on as its own result and closes.
 */
package com.veldevan.imihomemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.adapter.WallPaperAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.link.telvelia.model.WallPaper;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.util.List;

public class RoomWallPaperActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Request code for the selection screen, matched in onActivityResult.
     */
    public static final int REQUEST_SELECT_WALL_PAPER = 1010;

    public static Intent createIntent(Context context) {
        return new Intent(context, RoomWallPaperActivity.class);
    }

    private LoadService mLoadService;

    private RecyclerView mRecyclerView;

    private WallPaperAdapter mWallPaperAdapter;

    private List<WallPaper> mWallPaperList;


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The animated loading page shows by default until a result arrives; on failure the error page
     * appears, and tapping it reloads.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_background;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Both codes come only from the callbacks in getWallPaper.
        switch (msg.what) {
            case 1001:
                mLoadService.showSuccess();
                refurbishAdapter();
                break;

            case -1001:
                mLoadService.showCallback(ErrorCallback.class);
                // A failure shows the error page and also a generic toast, without the server's
                // message.
                ToastUtil.showMessage(activity(),R.string.request_fail);
                break;

            default:
                break;
        }
    }


    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        // Wraps the content area; tapping the error page retries the fetch.
        mLoadService = mLoadSir.register(findView(R.id.view_content), new com.kingja.loadsir.callback.Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                getWallPaper();
            }
        });

        getWallPaper();
    }


    @Override
    public void initView() {
        TextView titleText = findViewById(R.id.title_bar_title);
        titleText.setText(R.string.imi_room_wall_paper);

        // The field is declared further down and is used only for the back click.
        mTitleBarReturn = findViewById(R.id.title_bar_return);
        mRecyclerView = findViewById(R.id.recycler_view);
    }


    /**
     * 返回
     */
    private ImageView mTitleBarReturn;

    @Override
    public void setListener() {
        mTitleBarReturn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            finish();
        }
    }


    /**
     * 获取壁纸列表
     */
    private void getWallPaper() {
        // The returned list is stored as-is and later read by index in the tile click handler.
        IMIUserRoomManager.getInstance().getWallPaper(new ILCallback<List<WallPaper>>() {
            @Override
            public void onFailed(ILException e) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<WallPaper> wallPapers) {
                mWallPaperList = wallPapers;

                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * 刷新壁纸列表
     */
    private void refurbishAdapter() {
        // Wiring happens on the first success only; later calls only replace the adapter data.
        if (mWallPaperAdapter == null) {
            mWallPaperAdapter = new WallPaperAdapter(activity(), mWallPaperList);

            GridLayoutManager manager = new CustomGLayoutManager(activity(), 3);
            // Every tile takes one of the three spans, so three wallpapers fill each row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });


            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mWallPaperAdapter);
            mRecyclerView.addItemDecoration(new GridItemDecoration(3));
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mWallPaperAdapter);

            mWallPaperAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    Bundle bundle = new Bundle();
                    // Passes the tapped image source under key_room_wall_paper; the selection
                    // screen's answer comes back in onActivityResult.
                    bundle.putString("key_room_wall_paper", mWallPaperAdapter.list.get(position).img_src);
                    CnHomeRouterKey.toSelectRoomWallPaper(activity(), REQUEST_SELECT_WALL_PAPER, bundle);
                }
            });

        } else {
            mWallPaperAdapter.refurbishData(mWallPaperList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel, a different request code or missing data leaves this page open.
        if (requestCode == REQUEST_SELECT_WALL_PAPER && resultCode == Activity.RESULT_OK && data != null) {
            String wallPaper = data.getStringExtra("key_room_wall_paper");
            // An empty image source is ignored as well, and the page stays open.
            if (!TextUtils.isEmpty(wallPaper)) {

                // 将选中的壁纸返回给上一个页面
                Intent intent = new Intent();
                intent.putExtra("key_room_wall_paper", wallPaper);

                // The result uses the same key, key_room_wall_paper, for the calling screen, and
                // finish then closes this page.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }
    }
}
