/*
 * Resolves, caches and applies the app's display language. getAppLocal picks the locale once and
 * stores it in APP_LOCALE for all later calls. It uses the saved preference parsed by
 * getUserLocale, otherwise the system locale from getDefaultLocale, limited to supported languages
 * and with Hant script mapped to zh_TW. attachBaseContext and init push that locale into a
 * context: on API 24+ by wrapping it in a new configuration context, below that by changing its
 * Resources in place. saveUserLocale writes only the preference and leaves APP_LOCALE untouched,
 * so getAppLocal keeps returning the cached value until that field changes.
 */
package com.veldevan.independent.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.R;
import com.veldevan.language.utils.ILLanguageUtils;

import java.util.Locale;

/**
 * 应用语言国际化动态切换
 */
public class LocaleUtils {
    private static final String TAG = "LocaleUtils";
    public static final String TRADITIONAL_CHINESE = "繁體中文";
    public static final String CHINESE = "简体中文";
    public static final String ENGLISH = "English";
    public static final String FRENCH = "Français";
    public static final String KOREAN = "한국어";
    public static final String JAPANESE = "日本語";
    public static final String SPANISH = "Español";
    public static final String RUSSIAN = "русский язык";
    public static final String THAI = "ภาษาไทย";
    public static final String VIETNAMESE = "ViệtName";
    public static final String POLISH = "Polski";
    public static final String TURKISH = "Türkçe";
    public static final String GERMAN = "Deutsch";
    public static final String CZECH = "Česko";
    public static final String PORTUGUESE = "Portuguese";
    public static final String ITALY = "Italiano";

    /**
     * Read from string resources when the class is first loaded, so
     * BaseApplication.getAppContext() must already return a context by then.
     */
    public static final String DEFAULT= BaseApplication.getAppContext().getResources().getString(R.string.imi_default);
    /**
     * Holds Locale.toString() of the chosen locale, e.g. "zh_TW" or "en_US"; an empty value means
     * no choice, and the system language is followed.
     */
    public static final String SP_KEY_APP_LANGUAGE = "app_language";//语言切换code
    public static final String HANT_SCRIPT ="Hant"; //BCP47繁体语言标记

    /**
     * Filled by the first getAppLocal call and returned as is afterwards; it is also the first
     * choice of getResourcesByLocale.
     */
    public static Locale APP_LOCALE = null; //本地语言code
    public static Locale DEFAULT_LOCALE = null; //系统语言

    public static Context attachBaseContext(Context context) {
        Log.d("Language", "LocaleUtils  attachBaseContext: ");
        // From API 24 the returned context must carry the new configuration; older versions have
        // their existing Resources overwritten and get the same context back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context);
        } else {
            updateLocale(context,getAppLocal(context),true);
            return context;
        }
    }


    public static String getAliLanguage(Context context){//获取阿里的语言传参
        return ILLanguageUtils.imiLanguageToThirdLanguage(getAppLocal(context).getLanguage());
    }
    /**
     * 系统语言适配 24及以上要用createConfigurationContext来替换Configuration
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = LocaleUtils.getAppLocal(context);
        LocaleList localeList = new LocaleList(locale);
        // Also replaces the process-wide default locale list, not only this context's
        // configuration.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 获取App当前语言
     */
    public static Locale getAppLocal(Context context) {
        // Only the first call does any work; later calls return the cached value even if the
        // preference or system language has changed since.
        if(APP_LOCALE != null){
            return APP_LOCALE;
        }else{
            Locale locale = getUserLocale();
            if (locale!=null){ //已经设置过语言则直接取设置的语言，不然则取系统语言
                APP_LOCALE = locale;
                return APP_LOCALE;
            }
            APP_LOCALE =  getDefaultLocale(context);

            return APP_LOCALE;
        }
    }

    /**
     * 获取默认语言，系统语言
     */
    public static Locale getDefaultLocale(Context context) {
        Locale currentLocale = getSystemLocale(context);
        Log.d(TAG,"getCurrentLocale SystemLocale:" + currentLocale);
        //如果不在支持的语言范围内则使用默认语言
        if (!isLanguageSupport(currentLocale)) {
            currentLocale = Languages.DEFAULT.getLocale();
        }
        //华语需要特殊处理，华语分繁体和简体
        if(HANT_SCRIPT.equals(currentLocale.getScript())){
            // A system locale such as zh-Hant-HK becomes zh_TW, so getLanguageTag and
            // needUpdateLocale see traditional Chinese as country TW; zh-Hans-CN has no Hant
            // script and is kept unchanged.
            currentLocale = Locale.TRADITIONAL_CHINESE;
        }
        DEFAULT_LOCALE = currentLocale;
        return currentLocale;
    }

    // 根据 Locale  返回当前的语言的标识
    public static String getLanguageTag(@NonNull Locale locale) {
        // Only zh with country TW gets a region suffix: zh_TW gives "zh-tw", while zh_CN gives
        // "zh" and en_US gives "en".
        return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry()) ? "zh-tw" : locale.getLanguage();
    }


    /**
     * 读取系统语言，24及以上从系统语言列表中取第一个
     */
    public static Locale getSystemLocale(Context context) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resources.getSystem() reflects the device settings and not any override this class
            // applied to app contexts, so it yields the real system language.
            LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (localeList.size() > 0 && localeList.get(0) != null) {
                return localeList.get(0);
            }
            return Languages.DEFAULT.getLocale();
        }
        // Below API 24 the context's own configuration is read, and updateLocale may already have
        // set it to the app locale.
        return context.getResources().getConfiguration().locale;
    }

    /**
     * 读取用户上次保存的语言
     */
    public static Locale getUserLocale() {
        String language = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_APP_LANGUAGE,"");
        // A missing or empty preference returns null, which getAppLocal treats as following the
        // system language.
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        //兼容中文分类型
        String script = "";
        String country = "";
        // Splits the stored Locale.toString() form: "zh_TW" gives language "zh" and country "TW",
        // and "en" gives language "en" with an empty country.
        String[] languages = language.split("_");
        String l =  languages[0];
        if(languages.length>1) {
            if (languages[1].contains("_#")) {
                String[] ls = languages[1].split("_#");
                script = ls[1];
                country = ls[0];
            } else {
                country = languages[1];
            }
        }
        switch(script){ //特殊处理繁体华语
            case HANT_SCRIPT:
                country = "TW";
            default:
        }
        return new Locale(l, country);
    }

    /**
     * 保存APP的语言出去
     */
    public static void saveUserLocale(Locale locale) {
        // A null locale, or one without a language, stores an empty string and so clears the
        // choice.
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_APP_LANGUAGE,"");
            return;
        }
        SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_APP_LANGUAGE, locale.toString());
    }

    /**
     * 更新语言设置方法
     *
     * @param force   忽略判断，强制更新
     */
    public static void updateLocale(Context context, Locale locale, boolean force) {
        // With force false, nothing is written when needUpdateLocale finds the same language as
        // the current app locale (for Chinese, the same country).
        if (force || needUpdateLocale(context, locale)) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Changes this context's Resources in place, using the Configuration fetched above
            // after it has been modified.
            context.getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * 动态修改语言设置
     */
    public static void init(Application application){
        // Applies the app locale to the application's Resources in place on every API level,
        // unlike attachBaseContext, which wraps the context from API 24.
        updateLocale(application,getAppLocal(application),true);
    }

    /**
     * 判断语言是否支持国际化
     */
    public static boolean isLanguageSupport(Locale locale) {
        // Compares language codes only, ignoring country and script; a locale is supported when
        // its language equals that of any listed Languages entry.
        return locale.getLanguage().equals(Languages.CHINESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.ENGLISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.FRENCH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.KOREAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.JAPANESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.SPANISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.RUSSIAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.THAI.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.VIETNAMESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.TRADITIONAL_CHINESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.POLISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.TURKISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.GERMAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.CZECH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.PORTUGUESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.ITALY.getLocale().getLanguage());
    }

    /**
     * 判断需要刷新languages
     */
    public static boolean needUpdateLocale(Context context, Locale locale) {
        if (locale == null) {
            return false;
        }
        // Resolves the app locale first if needed; e.g. app en_US with target en_GB gives false,
        // app zh_CN with target zh_TW gives true.
        Locale appLocal  = LocaleUtils.getAppLocal(context);
        if (Locale.CHINESE.getLanguage().equals(appLocal.getLanguage())) {
            //中文按国家/地区区分简体和繁体
                return !appLocal.getCountry().equals(locale.getCountry());
        }
        return  !appLocal.getLanguage().equals(locale.getLanguage());
    }



    /**
     * 获取国际化Resources对象
     */
    public static Resources getResourcesByLocale(Resources resources) {
        // Prefers the cached app locale and falls back to the last system-derived default.
        Locale locale = APP_LOCALE != null ? APP_LOCALE : DEFAULT_LOCALE;
        try {
            // The configuration is copied, so the Resources passed in keep their own locale while
            // the new object carries the chosen one.
            Configuration conf = new Configuration(resources.getConfiguration());
            conf.locale = locale;
            resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf);
            return resources;
        } catch (Exception e) {
            return resources;
        }
    }
}
