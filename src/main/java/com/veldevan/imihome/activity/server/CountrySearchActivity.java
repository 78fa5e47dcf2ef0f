/*
 * Shows a country list that the user can search by text or jump through with a letter side bar,
 * and returns the chosen country's domain abbreviation to the caller. Each resume fetches
 * countries from the SDK. The success callback refills mCountryList in place, sorts it by section
 * letter and posts message 1001. Its handler builds the adapter and section decoration once and
 * afterwards only refreshes them, which is why the list object is never replaced. mCountry starts
 * from the intent extra and changes when a row is clicked, and the save button hands it back.
 */
package com.veldevan.imihome.activity.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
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

public class CountrySearchActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the initially selected country code into the screen;
     * createIntent writes it and handleIntent reads it.
     */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";

    private View mReturn;
    private EditText mEditView;
    private TextView mTiTileText;
    private RecyclerView mSearchView;
    private CountrySearchAdapter mSearchAdapter;
    private TextView mTvTextView;
    private SettingsItemViewV2 mTopSelectItem;
    private Button mSaveCountryBtn;
    private SectionItemDecoration mSectionItemDecoration;
    private PointerSideBar sideBar;
    private String mCountry;
    private List<ILIotCountry> mAppCountryList;

    /**
     * Rows on screen, shared by reference with the adapter and the section decoration. It is
     * created once in handleIntent and only cleared and refilled after that.
     */
    private ArrayList<CountryModelBean> mCountryList;

    public static Intent createIntent(Context context, String countryCode) {
        Intent intent = new Intent(context, CountrySearchActivity.class);
        intent.putExtra(KEY_COUNTRY_CODE_CACHE, countryCode);
        return intent;
    }


    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (mCountryList == null) {
            mCountryList = new ArrayList<>();
        }

        // This is null when the caller gave no extra. An empty or null mCountry hides the top item
        // and leaves every row's current flag false.
        mCountry = intent.getStringExtra(KEY_COUNTRY_CODE_CACHE);
    }

    /**
     * 隐藏键盘
     *
     * @param activity activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_country_search;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void initView() {
        mSearchView = findView(R.id.device_search_list);
        mTiTileText = findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.server_code_title);
        mReturn = findView(R.id.title_bar_return);
        mEditView = findView(R.id.edit);
        mTvTextView = findView(R.id.tv_sub_title_tips);
        mTvTextView.setText(R.string.imi_login_hint_effect_select_area);
        mTopSelectItem = findView(R.id.top_select_item);
        mTopSelectItem.setSelect(true);
        mTopSelectItem.setTitleColor(getResources().getColor(R.color.new_main_color));
        mSaveCountryBtn = findView(R.id.next);
        mSaveCountryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter or an empty shown list, the screen closes with no result set.
                // Otherwise a known mCountry is returned under key_country_result. With no
                // mCountry, all-region mode shows a toast and keeps the screen open, and any other
                // mode returns -1 (Activity.RESULT_OK) with an empty intent.
                if (mSearchAdapter == null || null == mSearchAdapter.getDataList() || mSearchAdapter.getDataList().size() == 0) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(mCountry)) {
                        intent.putExtra("key_country_result", mCountry);
                    } else {
                        if (ImiSDKManager.getInstance().isAllRegion()) {
                            ToastUtil.showLongToast(activity(), R.string.inter_choose_title);
                            return;
                        }
                    }
                    setResult(-1, intent);
                    finish();
                }
            }
        });
        sideBar = findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new PointerSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Finds the first row, searching from the second position on, whose pointer equals
                // the tapped letter, and scrolls that row to the top. A letter with no match does
                // nothing.
                if (mCountryList.size() <= 1) {
                    return;
                }
                for (int j = 1; j < mCountryList.size(); j++) {
                    String letter = mCountryList.get(j).getPointer();
                    if (letter.equals(index)) {
                        if (mSearchView.getLayoutManager() != null) {
                            ((LinearLayoutManager) mSearchView.getLayoutManager()).scrollToPositionWithOffset(j, 0);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * Builds the search keys for each bean and returns a new list sorted by section letter. In a
     * Chinese locale the search text joins area name, pinyin and code, and the fuzzy key is the
     * pinyin. In other locales the search text is area name plus code, and the fuzzy key is the
     * English name. A missing pinyin or English name gives the fuzzy key "#".
     */
    private ArrayList<CountryModelBean> fillData(List<CountryModelBean> list) {
        ArrayList<CountryModelBean> site = new ArrayList<>();
        Locale locale = LocaleUtils.getAppLocal(activity());
        boolean chinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());

        String pinyin = "";
        for (CountryModelBean item : list) {
            String domainAbbreviation = item.getAppCountry().getAreaName();
            String code = item.getAppCountry().getCode();
            // For example, area name "Aland" with code "12" gives "Aland12". With pinyin "aa" in a
            // Chinese locale it becomes "Alandaa12".
            String sourceKey = domainAbbreviation + code;
            if (chinese) {
                if (!TextUtils.isEmpty(item.getAppCountry().getPinyin())) {
                    pinyin = item.getAppCountry().getPinyin();
                    sourceKey = domainAbbreviation + item.getAppCountry().getPinyin() + code;
                } else {
                    pinyin = "#";
                }
            } else {
                if (!TextUtils.isEmpty(item.getAppCountry().en_name)) {
                    pinyin = item.getAppCountry().en_name;
                } else {
                    pinyin = "#";
                }
            }
            item.setFuzzyKey(pinyin);
            item.setSourceKey(sourceKey);
            site.add(item);
        }

        // String order puts "#" before every capital letter, so rows without a letter pointer come
        // first. Collections.sort is stable, so rows that share a letter keep their fetched order.
        Collections.sort(site, new Comparator<CountryModelBean>() {
            @Override
            public int compare(CountryModelBean o1, CountryModelBean o2) {
                return o1.getPointer().compareTo(o2.getPointer());
            }
        });

        if (TextUtils.isEmpty(mCountry)) {
        }

        return site;
    }

    private void getAPPCountryList() {
        ImiSDKManager.getInstance().getAPPCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onFail(String code, int errorCode, String message) {
                // The handleMessage below reacts only to 1001, so a failed fetch leaves
                // mCountryList and the shown rows as they were.
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<ILIotCountry> iLIotCountries) {
                mAppCountryList = iLIotCountries;
                // Clearing first keeps repeated resumes from adding the same rows twice.
                mCountryList.clear();
                Locale locale = LocaleUtils.getAppLocal(activity());
                boolean chinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());
                for (ILIotCountry country : iLIotCountries) {
                    if (TextUtils.equals(country.getCode(), "86")) {
                        if (ImiSDKManager.getInstance().isAllRegion()) {
                            //过滤大陆的节点
                            continue;
                        }
                    }

                    CountryModelBean item = new CountryModelBean();
                    item.setAppCountry(country);
                    // The section letter comes from the pinyin in a Chinese locale and from the
                    // English name otherwise, the same field choice fillData makes for the fuzzy
                    // key.
                    item.setPointer(chinese ? country.pinyin : country.en_name);
                    if (!TextUtils.isEmpty(mCountry)) {
                        // Rows are matched to the selection by domain abbreviation, the same value
                        // the save button returns.
                        boolean equals = TextUtils.equals(country.domainAbbreviation, mCountry);
                        item.setCurrent(equals);
                    }
                    mCountryList.add(item);
                }
                // Must run before fillData reorders mCountryList; the sorted rows are copied back
                // into the same list object, which the adapter holds.
                updateCurrentSelect(mCountry, iLIotCountries);
                ArrayList<CountryModelBean> sorted = fillData(mCountryList);
                mCountryList.clear();
                mCountryList.addAll(sorted);
                // The list is complete and sorted before the message is posted, so the refresh
                // only ever sees the finished rows.
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            onRefreshListView();
        }
    }

    private void onRefreshListView() {
        if (mSearchAdapter == null) {
            // The first load builds the adapter and decoration; later loads only rebind the data.
            // Both hold mCountryList, which later loads refill in place.
            mSearchAdapter = new CountrySearchAdapter(mCountryList, false);
            mSectionItemDecoration = new SectionItemDecoration(activity(), mCountryList);
            mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
            mSearchView.addItemDecoration(mSectionItemDecoration, 0);
            mSearchView.setAdapter(mSearchAdapter);
            mSearchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // The clicked row is read from the adapter's toggle, not from the position.
                    // Its domain abbreviation becomes mCountry through updateCurrentSelect, and
                    // the save button later returns that value.
                    CountryModelBean toggle = mSearchAdapter.getToggle();
                    String code = toggle.getAppCountry().getDomainAbbreviation();
                    updateCurrentSelect(code, mAppCountryList);
                    hideSoftKeyboard(activity());
                }
            });
        } else {
            mSectionItemDecoration.setData(mCountryList);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the top item, titled with the first matching country's area name plus the current-text
     * suffix, and stores the code in mCountry. An empty code or a null list hides the item and
     * leaves mCountry unchanged. A code with no match keeps the item visible with its previous
     * title.
     */
    private void updateCurrentSelect(String mCountry, List<ILIotCountry> iLIotCountries) {
        if (!TextUtils.isEmpty(mCountry) && iLIotCountries != null) {
            mTopSelectItem.setVisibility(View.VISIBLE);
            String currentText = BaseApplication.getAppContext().getResources().getString(R.string.account_country_text_current);
            this.mCountry = mCountry;
            for (ILIotCountry country : iLIotCountries) {
                if (TextUtils.equals(country.getDomainAbbreviation(), mCountry)) {
                    mTopSelectItem.setTitle(country.getAreaName().concat(currentText));
                    break;
                }
            }
        } else {
            mTopSelectItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Typing before the first successful load does nothing, because the adapter is
                // built only then.
                if (mSearchAdapter != null) {
                    mSearchAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // This runs when the adapter's asynchronous filter completes. It
                            // re-sorts the filtered rows by section letter and passes setIgnoreTop
                            // true only for an empty query. It then gives the decoration the
                            // filtered list before the redraw, so the section headers match the
                            // shown rows.
                            Collections.sort(mSearchAdapter.getDataList(), new Comparator<CountryModelBean>() {
                                @Override
                                public int compare(CountryModelBean o1, CountryModelBean o2) {
                                    return o1.getPointer().compareTo(o2.getPointer());
                                }
                            });
                            mSectionItemDecoration.setIgnoreTop(TextUtils.isEmpty(s));
                            mSectionItemDecoration.setData(mSearchAdapter.getDataList());
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back to the screen reloads the list and applies
        // mCountry to the rows again.
        getAPPCountryList();
    }
}
