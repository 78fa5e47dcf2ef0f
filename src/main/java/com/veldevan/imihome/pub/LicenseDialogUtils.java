/*
 * Builds and shows a modal privacy consent dialog whose body contains the user agreement and
 * privacy policy titles as clickable, underlined links. `showAPPPrivacyDialog` and the
 * `DeviceInfo` overload both delegate to the String-model version. That version passes the model
 * on to the license or privacy page opened from each link. `matcherSearchTitle` attaches a span to
 * each regex match of a keyword in the text, and the caller's listener receives the button
 * decisions.
 */
package com.veldevan.imihome.pub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.veldevan.comm.util.DensityUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.fentaria.view.ImiDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseDialogUtils {

    /**
     * `keyword` is compiled as a regular expression, so regex metacharacters in a localized title
     * change what matches; each match is given the same span object with exclusive bounds.
     */
    public static void matcherSearchTitle(SpannableString spannableString, ClickableSpan clickableSpan, String keyword) {
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void showAPPPrivacyDialog(Activity activity, ImiDialog.OnClickDecisionListener listener) {
        showPrivacyDialog(activity, "", listener);
    }
    public static void showPrivacyDialog(Activity activity, DeviceInfo deviceInfo, ImiDialog.OnClickDecisionListener listener) {
        showPrivacyDialog(activity, deviceInfo.getModel(), listener);
    }
    public static void showPrivacyDialog(Activity activity, String model, ImiDialog.OnClickDecisionListener listener) {
        // Outside taps are disabled here and the back key is consumed below, so neither of them
        // closes the dialog.
        ImiDialog imiDialog = ImiDialog.show(activity);
        imiDialog.setCanceledOnTouchOutside(false);
        String privacy_btn = activity.getResources().getString(R.string.launcher_privacy_btn);//隐私政策
        String license_btn = activity.getResources().getString(R.string.launcher_license_btn);//用户协议
        // Returning true for `KEYCODE_BACK` swallows the back key; any other key returns false and
        // gets default handling.
        imiDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
        // Both spans follow the same pattern: a click opens the page with the button title and the
        // model, and the drawn text uses the main color with an underline.
        ClickableSpan clickableLicenseSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startLicenseActivity(activity, license_btn, model);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(activity.getResources().getColor(R.color.main_color));// 设置颜色
                ds.setUnderlineText(true); // 显示下划线
            }
        };

        ClickableSpan clickablePrivacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ExperiencePrivacyUtils.startPrivacyActivity(activity, privacy_btn, model);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(activity.getResources().getColor(R.color.main_color));// 设置颜色
                ds.setUnderlineText(true); // 显示下划线
            }
        };
        String title = activity.getResources().getString(R.string.imi_privacy_policy_explain) + "\n\n";
        String please_read_adn_allow = activity.getResources().getString(R.string.imi_please_read_adn_allow);
        String and = activity.getResources().getString(R.string.imi_global_and);
        // The text runs: explanation title, blank line, reading prompt, agreement title,
        // conjunction, privacy title; the two titles are then searched for in this text to place
        // the spans.
        SpannableString spannableString = new SpannableString(title + please_read_adn_allow + license_btn + and + privacy_btn);
        matcherSearchTitle(spannableString, clickablePrivacySpan, privacy_btn);
        matcherSearchTitle(spannableString, clickableLicenseSpan, license_btn);
        imiDialog.setTitleText(R.string.imi_privacy_policy_hint);
        imiDialog.setSubTitleText(spannableString);
        // Converts 326 dp to pixels for the current screen density before setting the content
        // height.
        imiDialog.setContentHeight(DensityUtil.dip2px(activity, 326));
        imiDialog.setPositiveButton(R.string.agree_and_continue);
        imiDialog.setCancelButton(R.string.get_smb_info_fail_neg_btn);
        imiDialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        imiDialog.getPositiveButton().setTextColor(activity.getResources().getColor(R.color.main_color));
        imiDialog.setCancelButtonColor(Color.parseColor("#7F7F7F"));
        imiDialog.getSubTitle().setGravity(Gravity.LEFT);
        // The caller's listener is attached last and handles the positive and cancel buttons set
        // above.
        imiDialog.setOnClickDecisionListener(listener);
    }
}
