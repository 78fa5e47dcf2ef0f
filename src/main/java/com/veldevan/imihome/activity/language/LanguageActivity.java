/*
 * Screen listing the selectable app languages; tapping one stores it as the user's locale and
 * restarts the app in it. initView binds the title bar and one row per language and sends all
 * clicks to onClick. onClick maps each row id to a Languages locale or, for the default row, to
 * the system default. Both paths go through restartApp, which applies the locale, relaunches
 * SplashActivity in a new task and then ends the current process.
 */
package com.veldevan.imihome.activity.language;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.SplashActivity;
import com.veldevan.independent.utils.Languages;
import com.veldevan.independent.utils.LocaleUtils;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.fentaria.loglib.Ilog;

import java.util.Locale;

/**
 * 手机语言设置
 *
 *
 */

public class LanguageActivity extends BaseImiActivity implements View.OnClickListener {
    private static final String TAG = "LanguageActivity";

    /**
     * Returns the launch Intent without starting it; the caller decides how to start the screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LanguageActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private View mLanguageDefault;  //系统默认
    private View mLanguageChinese;//中文
    private View mLanguageEnglish; //英文
    private View mLanguageFrench;   //法语
    private View mLanguageKorean;   //韩语
    private View mLanguageJapanese;   //日语
    private View mLanguageSpanish;//西班牙
    private View mLanguageRussian;//俄语
    private View mLanguageThai;  //泰语
    private View mLanguageVietnamese; //越南
    private View mLanguageChineseRtw; //繁体中文

    private View mLanguagePolish;//波兰语
    private View mLanguageTurkish; //土耳其
    private View mLanguageGerman;   //德语
    private View mLanguagePortuguese;   //葡萄牙语
    private View mLanguageCzech;//捷克语
    private View mLanguageItaly;//意大利


    @Override
    public void initData() {

    }

    @Override
    public void initView() {
	    TitleBarUtil.enableTranslucentStatus(this);
	    TitleBarUtil.setTitleBarPadding(findViewById(R.id.title_bar));

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mLanguageDefault = findViewById(R.id.language_default);
        mLanguageChinese = findViewById(R.id.language_chinese);
        mLanguageEnglish = findViewById(R.id.language_English);
        mLanguageFrench = findViewById(R.id.language_French);
        mLanguageKorean = findViewById(R.id.language_Korean);
        mLanguageJapanese = findViewById(R.id.language_Japanese);
        mLanguageSpanish = findViewById(R.id.language_spanish);
        mLanguageRussian = findViewById(R.id.language_Russian);
        mLanguageThai = findViewById(R.id.language_Thai);
        mLanguageVietnamese = findViewById(R.id.language_Vietnamese);
        mLanguageChineseRtw = findViewById(R.id.language_chinese_rtw);

        mLanguagePolish = findViewById(R.id.language_Polish);
        mLanguageTurkish = findViewById(R.id.language_TURKISH);
        mLanguageGerman = findViewById(R.id.language_GERMAN);
        mLanguagePortuguese = findViewById(R.id.language_Portuguese);
        mLanguageCzech = findViewById(R.id.language_Czech);
        mLanguageItaly = findViewById(R.id.language_italy);

        // Every row, like the back button, uses this activity as its listener, so all selection is
        // decided in onClick by view id.
        mLanguageDefault.setOnClickListener(this);
        mLanguageChinese.setOnClickListener(this);
        mLanguageEnglish.setOnClickListener(this);
        mLanguageFrench.setOnClickListener(this);
        mLanguageKorean.setOnClickListener(this);
        mLanguageJapanese.setOnClickListener(this);
        mLanguageSpanish.setOnClickListener(this);
        mLanguageRussian.setOnClickListener(this);
        mLanguageThai.setOnClickListener(this);
        mLanguageVietnamese.setOnClickListener(this);
        mLanguageChineseRtw.setOnClickListener(this);

        mLanguagePolish.setOnClickListener(this);
        mLanguageTurkish.setOnClickListener(this);
        mLanguageGerman.setOnClickListener(this);
        mLanguagePortuguese.setOnClickListener(this);
        mLanguageCzech.setOnClickListener(this);
        mLanguageItaly.setOnClickListener(this);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {
        // Ids not in this chain are ignored; each language row maps to exactly one Languages
        // constant, for example language_chinese_rtw selects TRADITIONAL_CHINESE.
        int id = view.getId();
        if (R.id.title_bar_return == id) {
            finish();
        } else if (R.id.language_default == id) {
            change2System();
        } else if (R.id.language_chinese == id) {
            changeLanguage(Languages.CHINESE.getLocale());
        } else if (R.id.language_English == id) {
            changeLanguage(Languages.ENGLISH.getLocale());
        } else if (R.id.language_French == id) {
            changeLanguage(Languages.FRENCH.getLocale());
        } else if (R.id.language_Korean == id) {
            changeLanguage(Languages.KOREAN.getLocale());
        } else if (R.id.language_Japanese == id) {
            changeLanguage(Languages.JAPANESE.getLocale());
        } else if (R.id.language_spanish == id) {
            changeLanguage(Languages.SPANISH.getLocale());
        } else if (R.id.language_Russian == id) {
            changeLanguage(Languages.RUSSIAN.getLocale());
        } else if (R.id.language_Thai == id) {
            changeLanguage(Languages.THAI.getLocale());
        } else if (R.id.language_Vietnamese == id) {
            changeLanguage(Languages.VIETNAMESE.getLocale());
        } else if (R.id.language_chinese_rtw == id) {
            changeLanguage(Languages.TRADITIONAL_CHINESE.getLocale());
        } else if (R.id.language_Polish == id) {
            changeLanguage(Languages.POLISH.getLocale());
        } else if (R.id.language_TURKISH == id) {
            changeLanguage(Languages.TURKISH.getLocale());
        } else if (R.id.language_GERMAN == id) {
            changeLanguage(Languages.GERMAN.getLocale());
        } else if (R.id.language_Portuguese == id) {
            changeLanguage(Languages.PORTUGUESE.getLocale());
        } else if (R.id.language_Czech == id) {
            changeLanguage(Languages.CZECH.getLocale());
        } else if (R.id.language_italy == id) {
            changeLanguage(Languages.ITALY.getLocale());
        }
    }

    private void change2System() {
        // Stores null rather than a locale for the default row, then restarts with the locale that
        // LocaleUtils.getDefaultLocale returns for this activity.
        LocaleUtils.saveUserLocale(null);
        restartApp(LocaleUtils.getDefaultLocale(activity()));
    }

    private void changeLanguage(Locale languages) {
        // The choice is saved before the restart because restartApp kills the process at the end,
        // and a value held only in memory would be lost.
        LocaleUtils.saveUserLocale(languages);
        restartApp(languages);
    }

    private void restartApp(Locale languages) {
        // The locale is applied to this context before logging, so the logged language is the one
        // just set.
        LocaleUtils.updateLocale(this, languages, true);
        Ilog.d(TAG, "changeLanguage: "+LocaleUtils.getAppLocal(this).getLanguage());
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK makes SplashActivity the root of a new task and
        // finishes the activities of the existing task, so the app starts again from the splash
        // screen in the chosen language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The relaunch is requested before the process is killed, and killing the process drops
        // all in-memory state of the old process; System.exit(0) follows to end the VM in case the
        // kill does not stop this call at once.
        android.os.Process.killProcess(android.os.Process.myPid());  //获取PID
        System.exit(0);

    }
}
