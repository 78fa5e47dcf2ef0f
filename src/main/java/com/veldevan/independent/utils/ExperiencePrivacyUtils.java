/*
 * Opens web-hosted legal documents (privacy, license, plan and cloud storage license) and stores
 * whether privacy prompts should be shown. Each start method builds an AccessWebFiles with a host
 * from getHostUrl. It also passes an IMIUrlGenerator, whose path joins a tag (a device model or
 * "app"), the app id, and a folder from settingDefaultLanguage. That folder combines the server
 * region from countryUrl with the device language. The host and the region both read the same
 * ServerIndex from the SDK's country manager, so they change together when that index changes.
 * Per-device privacy flags live in the host's device preferences, and the app-wide flag lives in
 * SharePreUtil.
 */
package com.veldevan.independent.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * 隐私解析类
 *
 */
public class ExperiencePrivacyUtils {
    public static final String TAG = "ExperiencePrivacyUtils";
    /**
     * Key in each plugin model's device preferences; isPrivacy reads it with true as the default,
     * so an unset model counts as needing the prompt.
     */
    public static final String IS_SHOW_PRIVACY = "key_privacy";
    public static final String IS_SHOW_APP_PRIVACY = "key_show_app_privacy";


    /**
     * Maps the server region to a lowercase folder with a trailing slash. No ServerIndex gives
     * "cn/". Abbreviation CN gives "cn/", SG gives "sg/" and DE gives "eu/". Any other
     * abbreviation, null included, falls back to "us/".
     */
    private static String countryUrl() {
        //语言文件夹
        String country = "US";
        ServerIndex mServerIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        if (mServerIndex == null) {
            Ilog.e("", "countryUrl mServerIndex ==null ");
            country = "CN";
        } else {
            String abbreviation = mServerIndex.getAbbreviation();
            Ilog.e("", "countryUrl abbreviation " + abbreviation);
            if (TextUtils.equals(abbreviation, "CN")) {
                country = "CN";
            } else if (TextUtils.equals(abbreviation, "SG")) {
                country = "SG";
            } else if (TextUtils.equals(abbreviation, "DE")) {
                country = "eu";
            }
        }
        return country.toLowerCase() + "/";
    }

    /**
     * Picks the document host. With no ServerIndex it uses a fixed default. Otherwise it uses the
     * region's cloud server release URL, or its debug URL when the stored service_config is
     * anything but "release". A missing preference counts as release.
     */
    public static String getHostUrl() {
        ServerIndex mServerIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        if (null == mServerIndex) {
            return "https://cdn.web.app.telvelia.com/";
        }
        Log.d(TAG, "getHostUrl: mServerIndex " + mServerIndex);
        String service_config = SharePreUtil.getString(BaseApplication.getAppContext(), "service_config", "release");
        boolean release = "release".equals(service_config);
        ServerIndex.CloudServerBean cloudServer = mServerIndex.getCloudServer();
        return release ? cloudServer.getReleaseUrl() : cloudServer.getDebugUrl();

    }

    /**
     * Passes a null devModel, which leaves IMIUrlGenerator on its "app" tag, so the generic
     * privacy page opens.
     */
    public static void startPrivacyActivity(Context context, String headTitle) {
        startPrivacyActivity(context, headTitle, null);
    }

    /**
     * A non-empty devModel replaces "app" in the path, so each device model can have its own
     * privacy page.
     */
    public static void startPrivacyActivity(Context context, String headTitle, String devModel) {
        new AccessWebFiles
                .Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(devModel, IMIUrlGenerator.FileName.PRIVACY, settingDefaultLanguage()))
                .build()
                .starActivity(context, headTitle);
    }

    public static void startLicenseActivity(Context context, String headTitle) {
        startLicenseActivity(context, headTitle, null);
    }


    public static void starPlanActivity(Context context, String headTitle) {
        starPlanActivity(context, headTitle, null);
    }

    /**
     * Unlike the other start methods, this one takes no device model, so the cloud storage license
     * path always uses the "app" tag.
     */
    public static void statCloudStorageLicenseActivity(Context context, String headTitle) {
        new AccessWebFiles
                .Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(IMIUrlGenerator.FileName.CLOUD_STORAGE_LICENSE, settingDefaultLanguage()))
                .build()
                .starActivity(context, headTitle);
    }

    public static void startLicenseActivity(Context context, String headTitle, String devModel) {
        new AccessWebFiles
                .Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(devModel, IMIUrlGenerator.FileName.LICENSE, settingDefaultLanguage()))
                .build()
                .starActivity(context, headTitle);
    }

    public static void starPlanActivity(Context context, String headTitle, String devModel) {
        new AccessWebFiles
                .Builder()
                .setHostUrl(getHostUrl())
                .setIUrlGenerator(new IMIUrlGenerator(devModel, IMIUrlGenerator.FileName.PLAN, settingDefaultLanguage()))
                .build()
                .starActivity(context, headTitle);
    }

    /**
     * Writes the flag into the preference store the host API returns for this plugin model, so
     * each model keeps its own value.
     */
    public static void setPrivacy(Context mContext, String pluginModel, boolean value) {
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(mContext, pluginModel).putBln(IS_SHOW_PRIVACY, value);
    }

    public static boolean isPrivacy(Context mContext, String pluginModel) {
        return ImiSDKManager.getInstance().getHostApi().getDeviceSp(mContext, pluginModel).getBlnValue(IS_SHOW_PRIVACY,
                true);
    }

    /**
     * Clears the whole device preference store for the model, not only the privacy key, so any
     * other values kept there are removed too.
     */
    public static void removePrivacy(Context mContext, String pluginModel) {
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(mContext, pluginModel).clearAll();
    }





    /**
     * Builds the relative path of a document. The tag defaults to "app", and the two-argument
     * constructor keeps that default.
     */
    public static class IMIUrlGenerator implements AccessWebFiles.IUrlGenerator {
        public static final String APP = "app";
        private String mFileName;
        private String countryLanguage;
        private String mTag = APP;

        public IMIUrlGenerator(String fileName, String countryLanguage) {
            mFileName = fileName;
            this.countryLanguage = countryLanguage;
        }

        public IMIUrlGenerator(String tag, String fileName, String countryLanguage) {
            // Null or empty tags keep the "app" default.
            if (!TextUtils.isEmpty(tag)) {
                mTag = tag;
            }
            mFileName = fileName;
            this.countryLanguage = countryLanguage;
        }

        @Override
        public String generateUrlPath() {
            return getPrivacyPath(mTag, countryLanguage, mFileName);
        }

        /**
         * @param device 设备型号
         * @param languageFolder 语言文件夹
         */
        public String getPrivacyPath(String device, String languageFolder, String fileName) {
            // Dots in the app id become path separators. Example: tag "app", id "a.b", folder
            // "sg/zh" and file "privacy" give "doc/app/a/b/privacy/sg/zh/privacy". An empty id is
            // only logged and is still formatted into the path.
            String IMI_APP_ID = ImiSDKManager.getInstance().getAppId();
            if (!TextUtils.isEmpty(IMI_APP_ID)) {
                IMI_APP_ID = IMI_APP_ID.replace(".", "/");
            } else {
                Ilog.e(TAG, " IMI_APP_ID == null " + IMI_APP_ID);
            }
            return MessageFormat.format("doc/{0}/{1}/privacy/{2}/{3}", device, IMI_APP_ID, languageFolder, fileName);
        }

        /**
         * Source-only retention: these are plain string constants used as file names, with nothing
         * checked at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface FileName {
            String PRIVACY = "privacy";
            String LICENSE = "license";
            String PLAN = "plan";
            String CLOUD_STORAGE_LICENSE = "cloudstorage_license";

        }
    }

    /**
     * Joins the region folder with a document language. The language is "zh" when the default
     * locale's language is zh, otherwise "en", so a German locale on an SG server yields "sg/en".
     */
    private static String settingDefaultLanguage() {
        String countryUrl = countryUrl();
        //语言文件夹
        String language = Locale.getDefault().getLanguage();
        String docLanguage = "en";
        if (language.equals("zh")) {
            docLanguage = "zh";
        }
        return countryUrl + docLanguage;
    }

    /**
     * 设置App隐私弹窗状态，关闭显示，再次进入不在显示
     *
     * @param context
     * @param isShow
     */
    public static void setShowAppPrivacy(Context context, boolean isShow) {
        // Shares its key with isShowAppPrivacy, which treats an absent value as true, so the
        // prompt keeps showing until this stores false.
        SharePreUtil.putBoolean(context, IS_SHOW_APP_PRIVACY, isShow);
    }

    public static boolean isShowAppPrivacy(Context context) {
        return SharePreUtil.getBoolean(context, IS_SHOW_APP_PRIVACY, true);
    }
}
