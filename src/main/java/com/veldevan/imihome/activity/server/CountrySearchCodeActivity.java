/*
 * Shows a searchable, alphabetically grouped list of countries with their calling codes and
 * returns the chosen country's domain abbreviation to the caller. Each onResume fetches the list
 * from ImiSDKManager. The callback wraps each country in a CountryModelBean whose pointer is the
 * pinyin in a Chinese locale and the English name otherwise, sorts the list by that pointer, and
 * posts MSG_ON_REFRESH. handleMessage then builds or refreshes the CountrySearchAdapter and the
 * SectionItemDecoration, which share the list. mCountry holds the current selection: it starts
 * from the intent extra, a row click replaces it, and the next button returns it.
 */
package com.veldevan.imihome.activity.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.server.adapter.CountrySearchAdapter;
import com.veldevan.imihome.adapter.BaseRecyclerAdapter;
import com.veldevan.imihome.widget.view.PointerSideBar;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 搜索国家码
 */
public class CountrySearchCodeActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the already selected domain abbreviation into this screen;
     * createIntent writes it and handleIntent reads it into mCountry.
     */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";

    /**
     * Full country list, cleared and rebuilt on every successful fetch; the first refresh hands
     * this same list to both the adapter and the decoration.
     */
    private ArrayList<CountryModelBean> mCountryList;

    private CountrySearchAdapter mSearchAdapter;
    private View mReturn;
    private EditText mEditView;
    private TextView mTvTextView;
    private RecyclerView mSearchView;
    private TextView mTiTileText;
    private Button mNextBtn;

    private PointerSideBar sideBar;


    private boolean isNeedChange;
    private SectionItemDecoration mSectionItemDecoration;
    /**
     * Raw SDK list from the last successful fetch, kept so a later row click can look up the area
     * name and code for the top item title.
     */
    private List<ILIotCountry> mAppCountryList;
    /**
     * Domain abbreviation of the current selection, compared against
     * ILIotCountry.domainAbbreviation; it is null or empty until the intent or a click supplies
     * one.
     */
    private String mCountry;

    private SettingsItemViewV2 mTopSelectItem;

    public static Intent createIntent(Context context, String area) {
        Intent intent = new Intent(context, CountrySearchCodeActivity.class);
        intent.putExtra(KEY_COUNTRY_CODE_CACHE, area);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // The list is created here because the fetch callback clears and fills it without a null
        // check.
        if (mCountryList == null) {
            mCountryList = new ArrayList<>();
        }
        mCountry = intent.getStringExtra(KEY_COUNTRY_CODE_CACHE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The fetch callback only posts messages, so the list view is built or refreshed here
        // rather than inside the SDK callback.
        if (msg.what == MSG_ON_REFRESH) {
            onRefreshListView();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_search;
    }

    @Override
    public void initData() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Sets a fuzzy key and a source key on each bean and returns a new list sorted by pointer; the
     * beans are the same objects, so they are changed in place.
     */
    private ArrayList<CountryModelBean> fillData(List<CountryModelBean> dataList) {
        ArrayList<CountryModelBean> countryModelBeans = new ArrayList<>();
        Locale local = LocaleUtils.getAppLocal(activity());
        boolean isZh = Locale.CHINESE.getLanguage().equals(local.getLanguage());

        for (CountryModelBean appCountry : dataList) {
            String keyValue;
            // The source key joins area name and code, for example area name "A" and code "1" give
            // "A1"; when a Chinese locale has a pinyin "p", the pinyin goes in between, giving
            // "Ap1".
            String key = appCountry.getAppCountry().getAreaName() + appCountry.getAppCountry().getCode();
            if (isZh) {
                if (TextUtils.isEmpty(appCountry.getAppCountry().getPinyin())) {
                    // Without pinyin (Chinese) or an English name (other locales), the fuzzy key
                    // falls back to "#".
                    keyValue = "#";
                } else {
                    keyValue = appCountry.getAppCountry().getPinyin();
                    key = appCountry.getAppCountry().getAreaName() + appCountry.getAppCountry().getPinyin() + appCountry.getAppCountry().getCode();
                }
            } else {
                if (TextUtils.isEmpty(appCountry.getAppCountry().en_name)) {
                    keyValue = "#";
                } else {
                    keyValue = appCountry.getAppCountry().en_name;
                }
            }
            appCountry.setFuzzyKey(keyValue);
            appCountry.setSourceKey(key);
            countryModelBeans.add(appCountry);
        }

        // Sorting by pointer puts each initial letter's countries next to each other, which
        // SectionItemDecoration needs: it starts a new header wherever two neighbouring pointers
        // differ.
        Collections.sort(countryModelBeans, new Comparator<CountryModelBean>() {
            @Override
            public int compare(CountryModelBean countryModelBean, CountryModelBean other) {
                return countryModelBean.getPointer().compareTo(other.getPointer());
            }
        });
        if (TextUtils.isEmpty(mCountry)) {
        }


        return countryModelBeans;
    }

    private void getAPPCountryList() {
        ImiSDKManager.getInstance().getAPPCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onFail(String tag, int errCode, String errMsg) {
                // handleMessage in this class acts only on MSG_ON_REFRESH, so after a failure the
                // list keeps whatever it showed before.
                mHandler.obtainMessage(MSG_ERROR).sendToTarget();

            }

            @Override
            public void onSuccess(List<ILIotCountry> list) {
                mAppCountryList = list;
                mCountryList.clear();
                Locale local = LocaleUtils.getAppLocal(activity());
                boolean isZh = Locale.CHINESE.getLanguage().equals(local.getLanguage());
                for (ILIotCountry country : list) {
                    CountryModelBean mode = new CountryModelBean();
                    mode.setAppCountry(country);
                    // The pointer drives sorting, the section headers and side bar jumps, so it
                    // must match the same locale rule as the fuzzy key in fillData.
                    mode.setPointer(isZh ? country.pinyin : country.en_name);
                    if (!TextUtils.isEmpty(mCountry)) {
                        // A row is flagged current only when an abbreviation is already known;
                        // otherwise every bean keeps its default flag.
                        mode.setCurrent(TextUtils.equals(country.domainAbbreviation, mCountry));
                    }
                    mCountryList.add(mode);
                }
                // Runs before sorting because it only reads the raw SDK list, and it hides the top
                // item when no selection is known.
                updateCurrentSelect(mCountry, list);
                // fillData returns a new sorted list, and its contents are copied back so
                // mCountryList stays the same object the adapter and decoration already hold.
                ArrayList<CountryModelBean> sorted = fillData(mCountryList);
                mCountryList.clear();
                mCountryList.addAll(sorted);
                mHandler.obtainMessage(MSG_ON_REFRESH).sendToTarget();
            }
        });
    }

    protected static final int MSG_ON_REFRESH = 1001;
    protected static final int MSG_ERROR = -1001;

    @Override
    public void initView() {
        mSearchView = (RecyclerView) findView(R.id.device_search_list);
        mTiTileText = (TextView) findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.imi_area_code);
        mReturn = findView(R.id.title_bar_return);
        mEditView = (EditText) findView(R.id.edit);
        mTvTextView = (TextView) findView(R.id.tv_sub_title_tips);
        mTvTextView.setText(R.string.imi_login_hint_effect_select_area_2);
        mNextBtn = (Button) findView(R.id.next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no adapter or no rows, the screen closes without calling setResult, so the
                // caller gets no country.
                if (mSearchAdapter == null || mSearchAdapter.getDataList() == null) {
                    finish();
                    return;
                }
                List<CountryModelBean> appCountryBeanList = mSearchAdapter.getDataList();
                if (appCountryBeanList == null || appCountryBeanList.size() == 0) {
                    finish();
                    return;
                }
                Log.d(TAG, "onClick: mCountry " + mCountry);
                Intent it = new Intent();
                // An empty mCountry gives RESULT_OK with no "key_country_result" extra, so the
                // caller must allow for a missing value.
                if (!TextUtils.isEmpty(mCountry)) {
                    it.putExtra("key_country_result", mCountry);

                }
                setResult(RESULT_OK, it);
                finish();
            }
        });

        mTopSelectItem = (SettingsItemViewV2) findView(R.id.top_select_item);
        mTopSelectItem.setSelect(true);
        mTopSelectItem.setTitleColor(getResources().getColor(R.color.new_main_color));

        sideBar = (PointerSideBar) findViewById(R.id.side_bar);

        sideBar.setOnSelectIndexItemListener(new PointerSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String pointer) {
                // The side bar scrolls to the first row whose pointer equals the touched letter
                // and puts it at the top; the scan starts at index 1, so row 0 is never the
                // target.
                if (mCountryList.size() <= 1) {
                    return;
                }
                for (int index = 1; index < mCountryList.size(); index++) {

                    if (mCountryList.get(index).getPointer().equals(pointer)) {
                        if (mSearchView.getLayoutManager() != null) {
                            ((LinearLayoutManager) mSearchView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                        }
                        return;
                    }

                }

            }
        });

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                if (mSearchAdapter != null) {
                    // Filtering runs through the adapter's Filter, and the re-sort and redraw
                    // happen in the completion callback, after the adapter's data list has been
                    // replaced.
                    mSearchAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            // The filtered rows are sorted again by pointer so equal letters stay
                            // next to each other and the headers stay correct.
                            Collections.sort(mSearchAdapter.getDataList(), new Comparator<CountryModelBean>() {
                                @Override
                                public int compare(CountryModelBean countryModelBean, CountryModelBean other) {
                                    return countryModelBean.getPointer().compareTo(other.getPointer());
                                }
                            });
                            // An empty query turns ignoreTop on so a top-flagged first row gets no
                            // header; any typed text gives every group, including the first, a
                            // header.
                            mSectionItemDecoration.setIgnoreTop(TextUtils.isEmpty(charSequence));
                            // The decoration is given the adapter's filtered list so its header
                            // positions match the rows that are shown.
                            mSectionItemDecoration.setData(mSearchAdapter.getDataList());
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so returning to this screen rebuilds the list
        // and resets the top item from mCountry.
        getAPPCountryList();
    }

    private void onRefreshListView() {
        // Only the first refresh creates the adapter, layout manager and decoration; after that,
        // pointing the decoration at the rebuilt list and notifying the adapter is enough.
        if (mSearchAdapter == null) {
            mSearchAdapter = new CountrySearchAdapter(mCountryList, true);
            mSectionItemDecoration = new SectionItemDecoration(activity(), mCountryList);

            mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
            mSearchView.addItemDecoration(mSectionItemDecoration, 0);
            mSearchView.setAdapter(mSearchAdapter);
            mSearchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // The clicked country is read from the adapter's getToggle() rather than from
                    // the position argument, and its abbreviation becomes the new mCountry through
                    // updateCurrentSelect.
                    String selectCountry = mSearchAdapter.getToggle().getAppCountry().getDomainAbbreviation();
                    updateCurrentSelect(selectCountry, mAppCountryList);
                    hideSoftKeyboard(activity());
                }
            });
        } else {
            mSectionItemDecoration.setData(mCountryList);
            mSearchAdapter.notifyDataSetChanged();
        }
    }


    private void updateCurrentSelect(String country, List<ILIotCountry> list) {
        // A missing selection or a list that has not loaded hides the top item and leaves mCountry
        // unchanged.
        if (TextUtils.isEmpty(country) || list == null) {
            mTopSelectItem.setVisibility(View.GONE);
            return;
        }
        mCountry = country;

        mTopSelectItem.setVisibility(View.VISIBLE);

        for (ILIotCountry iliotCountry : list) {
            if (TextUtils.equals(iliotCountry.getDomainAbbreviation(), country)) {
                // The title takes the form area name plus "(+code)"; for example, area "France"
                // with code "33" shows "France(+33)". When no country matches, the item is shown
                // with its previous title.
                mTopSelectItem.setTitle(iliotCountry.getAreaName().concat("(+" + iliotCountry.getCode() + ")"));
                break;
            }
        }

    }

    /**
     * 强制隐藏输入法键盘
     *
     * @param context context
     */
    public static void hideSoftKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 此处为得到焦点的视图，不一定是当前的视图
            IBinder iBinder = view.getWindowToken();
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was opened with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(iBinder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
