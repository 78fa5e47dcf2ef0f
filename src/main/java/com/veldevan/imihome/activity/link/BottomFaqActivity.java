/*
 * Shows one page of a server-defined layout in a full-width window pinned to the bottom of the
 * screen, using four fixed views: title, description, image and button. The page either arrives
 * ready-made in the intent and is drawn in onResume, or is fetched in initData. A fetch uses the
 * product key and the link type, which is the part of the "tip" action after its first underscore,
 * and draws the entry at mPageIndex of the returned list. drawTemplateUI relies on initView having
 * looked up the views and filled mTemplateViewList. It first hides every registered view, then
 * shows only those whose content is non-empty. The button closes the page, and finish plays the
 * slide-out animation.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.utils.LinkTypeUtils;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BottomFaqActivity extends BaseImiActivity {


    /**
     * Intent extra keys. The page index and link mode index default to 0 when absent. A
     * QueryLayoutPageResult under KEY_PAGE_LAYOUT makes the activity skip the network request.
     */
    public final static String KEY_DEVICE_PAGE_INDEX = "key_page_index";
    public final static String KEY_LINK_MODE_INDEX = "key_link_mode_index";
    public final static String KEY_PAGE_LAYOUT = "pageLayout";
    /**
     * Set in onSuccess to whether any page follows the current one. For example, with 3 results,
     * index 1 gives 3 - 1 = 2 > 1, so true; index 2 gives 1 > 1, so false.
     */
    private boolean mExistNextPage;
    private LoadService mLoadService;
    // 文案开始
    // text ：模块大标题、导航住中间标题
    private TextView mBindTitle;
    // des ：模块描述,中间的描述文案
    private TextView mBindSubTitle;
    // img ：中间的配图
    private ImageView mBindDevIcon;
    // button ：最下方按钮
    private Button mBindButton1;
    private String action;
    private DeviceInfo mDeviceInfo;
    /**
     * Stays empty when the action has no underscore, and then an empty string is passed to
     * parseLinkType.
     */
    private String mLinkType = "";

    /**
     * Non-null only when the caller supplied a layout. It then replaces the fetch in initData and
     * is drawn in onResume.
     */
    private QueryLayoutPageResult mPageLayout;

    /**
     * Filled in initView with the title, subtitle, icon and button. It is used only for the
     * hide-all pass at the start of drawTemplateUI.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback()).setDefaultCallback(AnimatePageCallback.class).build();

    /**
     * 当前的显示的页面索引
     */
    private int mPageIndex = 0;
    private int mLinkModeIndex = 0;
    private ILModels.ModelInfosBean modelInfosBean;

    /**
     * Opens a page by position: the layout is fetched and the entry at pageIndex is drawn.
     * linkModeIndex is stored; the list is read from the result map under the requested link type.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean, DeviceInfo deviceInfo, String action, int pageIndex, int linkModeIndex) {
        Intent intent = new Intent(context, BottomFaqActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        intent.putExtra(KEY_DEVICE_PAGE_INDEX, pageIndex);
        intent.putExtra(KEY_LINK_MODE_INDEX, linkModeIndex);
        intent.putExtra("tip", action);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * No page index is passed here, so mPageIndex stays 0 and the given layout is drawn as is.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean, DeviceInfo deviceInfo, String action, QueryLayoutPageResult pageLayout) {
        Intent intent = new Intent(context, BottomFaqActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        intent.putExtra(KEY_PAGE_LAYOUT, pageLayout);
        intent.putExtra("tip", action);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Carries no extras, so handleIntent finds modelInfosBean null and calls finish.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BottomFaqActivity.class);
    }

    /**
     * Maps each layout entry's elementType to one view and copies its content into that view.
     * Entry types that are not listed are ignored. elementType must be non-null, because a switch
     * on a null String throws NullPointerException.
     */
    private void drawTemplateUI(QueryLayoutPageResult pageLayout) {
        List<QueryLayoutPageResult.PageLayoutBean> pageLayouts = pageLayout.getPageLayout();
        final int defaultSize = mTemplateViewList.size();
        final int elementContentCount = pageLayouts.size();
        // Hides everything first, so elements absent from this page stay hidden. INVISIBLE keeps
        // their space, so the layout does not shift.
        for (int i = 0; i < defaultSize; i++) {
            //默认隐藏
            mTemplateViewList.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < elementContentCount; i++) {
            QueryLayoutPageResult.PageLayoutBean bean = pageLayouts.get(i);
            String content = bean.getContent();
            boolean isEmpty = TextUtils.isEmpty(content);
            String elementType = bean.getElementType();
            int elementPosition;
            switch (elementType) {
                case "text":
                    elementPosition = 0;
                    break;
                case "des":
                    elementPosition = 1;
                    break;
                case "img":
                    elementPosition = 2;
                    break;
                // "button1" (4) and "button" (3) share one case below and fill the same single
                // button. If a page has both, the later entry's text wins.
                case "button1":
                    elementPosition = 4;
                    break;
                case "button":
                    elementPosition = 3;
                    break;
                default:
                    elementPosition = -1;
            }
            switch (elementPosition) {
                case 0:
                    // An empty entry hides the view, but setText still runs with that empty or
                    // null value.
                    if (isEmpty) {
                        mBindTitle.setVisibility(View.INVISIBLE);
                    } else {
                        mBindTitle.setVisibility(View.VISIBLE);
                    }
                    mBindTitle.setText(content);
                    break;
                case 1:
                    if (isEmpty) {
                        mBindSubTitle.setVisibility(View.INVISIBLE);
                    } else {
                        // Turns the literal two-character sequence backslash-n from the server
                        // text into real line breaks. For example, "Step 1\nStep 2" is shown on
                        // two lines.
                        content = content.replace("\\n", "\n");
                        mBindSubTitle.setVisibility(View.VISIBLE);
                    }
                    mBindSubTitle.setText(content);
                    break;
                case 2:
                    if (isEmpty) {
                        mBindDevIcon.setVisibility(View.INVISIBLE);
                    } else {
                        mBindDevIcon.setVisibility(View.VISIBLE);
                    }
                    // The image loader is called even for empty content; the view is already
                    // invisible in that case.
                    ImageUtils.getInstance().display(mBindDevIcon, content);
                    break;
                case 3:
                case 4:
                    if (isEmpty) {
                        mBindButton1.setVisibility(View.INVISIBLE);
                    } else {
                        mBindButton1.setVisibility(View.VISIBLE);
                    }
                    mBindButton1.setText(content);
                    // The button only closes the page, so closing always goes through the animated
                    // finish below.
                    mBindButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests layouts for a single link type. An index beyond the returned list draws nothing.
     * onFailed is empty, so a failed request leaves the views as the layout file defines them.
     */
    private void reqLayoutInfo() {
        final List<String> linkTypes = new ArrayList<>();
        String parseLinkType = LinkTypeUtils.parseLinkType(mLinkType);
        linkTypes.add(parseLinkType);
        IMIServerConfigApi.getInstance().queryBindLayout(modelInfosBean.getProductKey(), linkTypes, new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> stringListMap) {
                // Reads the only entry of the one-element linkTypes list. The value is parsed a
                // second time before the lookup.
                final List<QueryLayoutPageResult> queryLayoutPageResults = stringListMap.get(LinkTypeUtils.parseLinkType(linkTypes.get(0)));
                mExistNextPage = queryLayoutPageResults.size() - mPageIndex > 1;
                // Guards the index. With 2 results and mPageIndex 2, nothing is drawn.
                if (queryLayoutPageResults.size() > mPageIndex) {
                    drawTemplateUI(queryLayoutPageResults.get(mPageIndex));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Plays the slide animation on every close, both from the button and from handleIntent.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    public boolean isTitleEnable() {
        return false;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        //设备的信息模型
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mPageIndex = intent.getIntExtra(KEY_DEVICE_PAGE_INDEX, 0);
        mLinkModeIndex = intent.getIntExtra(KEY_LINK_MODE_INDEX, 0);
        action = intent.getStringExtra("tip");
        mPageLayout = intent.getParcelableExtra(KEY_PAGE_LAYOUT);
        // finish does not stop this method, so the action string below is still parsed.
        if (modelInfosBean == null || mDeviceInfo == null) {
            finish();
        }

        // Keeps everything after the first underscore. "bind_ap" gives "ap", and "a_b_c" gives
        // "b_c".
        if (!TextUtils.isEmpty(action)) {
            if (action.contains("_")) {
                int index = action.indexOf("_");
                mLinkType = action.substring(index + 1);
            }
        }
    }

    @Override
    public void initData() {
        if (mPageLayout != null) {
            return;
        }
        reqLayoutInfo();
    }

    /**
     * Turns the window into a bottom sheet: full width, height wrapping its content, and gravity
     * BOTTOM.
     */
    @Override
    public void initView() {
        Window window = this.getWindow();
        View view = window.getDecorView();
        // Removes the decor view's padding so the sheet reaches both screen edges.
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.horizontalMargin = 0;
        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        // Touching outside the window closes the activity.
        setFinishOnTouchOutside(true);

        // 文案开始
        mBindTitle = (TextView) findView(R.id.tv_wait_bind_title);
        mBindSubTitle = (TextView) findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = (ImageView) findView(R.id.iv_wait_bind_dev_icon);
        mBindButton1 = (Button) findView(R.id.btn_wait_bind_bottom_1);
        // A new template view must be registered here to be hidden between draws.
        mTemplateViewList.add(mBindTitle);
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindButton1);
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bottom_dialog;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Redraws a layout passed in the intent on every resume. A fetched layout is drawn only once,
     * in the request callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPageLayout != null) {
            drawTemplateUI(mPageLayout);
        }
    }

}
