/*
 * Shows a searchable list of device models handed over in the launch intent and starts pairing for
 * the one tapped. handleIntent stores the list, and initView finds the views and builds the
 * adapter through onRefreshListView. setListener then relies on that adapter to filter as the user
 * types. fillData drops title rows and gives each remaining model an initial-letter key and a name
 * key for searching. A tap opens WaitConnectActivity for models where IotPlatformUtils.isAL is
 * false, or the host FastLink page otherwise, and then closes this screen.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.DeviceSearchAdapter;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备搜索
 */
public class DeviceSearchActivity extends BaseImiActivity implements View.OnClickListener {
    public static final String INTENT_KEY_SEARCH_INFO = "intent_key_search_info";
    private RecyclerView mSearchView;
    private TextView mTiTileText;
    private View mReturn;
    private EditText mEditView;
    private DeviceSearchAdapter mSearchAdapter;
    /**
     * Starts as the intent list and is replaced by the result of fillData, so after initView it
     * holds no title rows.
     */
    private ArrayList<DeviceModelBean> mBrandList;

    public static Intent createIntent(Context context, ArrayList<DeviceModelBean> data) {
        Intent intent = new Intent(context, DeviceSearchActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_SEARCH_INFO, data);
        return intent;
    }

    /**
     * 填充数据，初始化每一个Item实体
     */
    private ArrayList<DeviceModelBean> fillData(List<DeviceModelBean> date) {
        // A new list is returned, yet the kept beans are the same objects as in date and are
        // changed in place by the two setters below.
        ArrayList<DeviceModelBean> mSortList = new ArrayList<>();

        for (int i = 0; i < date.size(); i++) {
            //特殊tag的跳过
            if (date.get(i).getTag() == DeviceModelBean.ITEM_TYPE_TITLE) continue;
            //汉字转换成拼音
            String pinyin = Pinyin.toPinyin(date.get(i).getModelInfosBean().getModelName(), ",");
            String sortString;
            String sortSource = date.get(i).getModelInfosBean().getModelName();
            // An empty name gives empty pinyin, which would make substring(0, 1) throw, so that
            // case maps to "#" first.
            if (pinyin.isEmpty()) {
                sortString = "#";
            } else {
                sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortString = sortString.toUpperCase();
                } else {
                    sortString = "#";
                }
            }

            date.get(i).setFuzzyKey(sortString);//可用于搜索
            date.get(i).setSourceKey(sortSource);
            mSortList.add(date.get(i));
        }
        return mSortList;
    }

    //刷新列表数据
    private void onRefreshListView() {
        this.mBrandList = fillData(mBrandList);
        mSearchAdapter = new DeviceSearchAdapter(mBrandList);
        // A new layout manager and adapter are created on each call.
        mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
        mSearchView.setAdapter(mSearchAdapter);
        //设置item的监听回调
        mSearchAdapter.setItemClickListener((v, childView, pos) -> {
            // pos is looked up in the adapter's own data list rather than in mBrandList.
            DeviceModelBean bean = mSearchAdapter.getDataList().get(pos);
            String model = bean.getModelInfosBean().getModel();
            String bname = bean.getModelInfosBean().getModelName();
            if (!IotPlatformUtils.isAL(model)) {
                startActivity(WaitConnectActivity.createIntent(activity(), bname, model));
            } else {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setModel(model);
                deviceInfo.setDeviceName(bname);
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), deviceInfo);
            }
            // Both branches close the search screen after starting the next page.
            finish();

        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra becomes an empty list, so fillData and the adapter never receive null.
        mBrandList = intent.getParcelableArrayListExtra(INTENT_KEY_SEARCH_INFO);
        if (mBrandList == null) {
            mBrandList = new ArrayList<>();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mSearchView = (RecyclerView) findView(R.id.device_search_list);
        mTiTileText = (TextView) findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.add_device_text);
        mReturn = findView(R.id.title_bar_return);
        mEditView = (EditText) findView(R.id.edit);

        onRefreshListView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is sent to the adapter's filter on every change,
                // including an empty string when the field is cleared.
                mSearchAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_search;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    protected void initActivityNeed() {
    }
}
