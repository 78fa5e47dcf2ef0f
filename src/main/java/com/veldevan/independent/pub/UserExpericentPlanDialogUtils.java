/*
 * Builds and shows a consent dialog for the user experience plan, where the plan's name inside the
 * explanatory text becomes a tappable link and the listener receives the user's choice. The two
 * short overloads fill in a fixed plan URL, and the DeviceInfo overload reduces the device to its
 * model. Every path therefore ends in the String overload, which creates the dialog first and then
 * configures it.
 */
package com.veldevan.independent.pub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.LocaleUtils;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

public class UserExpericentPlanDialogUtils {
    public static final String TAG = "UserExpericentPlanDialogUtils";

    public static void showUserAppPlanDialog(final Activity activity,
                                             ImiDialog.OnClickDecisionListener listener) {
        // Takes no device, so an empty model string is passed along to the link handler.
        showUserPlanDialog(activity, "", "http://www.mi.com/about/new-privacy", listener);
    }

    public static void showUserPlanDialog(final Activity activity,
                                          DeviceInfo info,
                                          ImiDialog.OnClickDecisionListener listener) {
        showUserPlanDialog(activity, info, "http://www.mi.com/about/new-privacy", listener);
    }


    public static void showUserPlanDialog(final Activity activity,
                                          final  String deviceModel,
                                          final String planUrl,ImiDialog.OnClickDecisionListener listener) {
        // The dialog is obtained first and filled in afterwards, so the title, text and buttons
        // below are set on the instance that show returned.
        ImiDialog imiDialog = ImiDialog.show(activity);
        //把说明文字中出现的计划名称做成可点击的链接
        final  String planName = activity.getResources().getString(R.string.user_experience_plan);
        final String userPlanContent = activity.getResources().getString(R.string.add_user_experience_plan);
        final SpannableString spannableString = new SpannableString(userPlanContent);

        // The match ignores case, so the name is found even when the sentence capitalises it
        // differently; for a sentence "Join the User Experience Plan" and a name "user experience
        // plan", start is 9 and end is 29.
        final int start = userPlanContent.toLowerCase().indexOf(planName.toLowerCase());
        // Computed even when start is -1, but it is only read inside the branch below that
        // requires a match.
        final int end = start + (planName.length());
        if (start >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Reads the linked text back out of the content, so the activity receives it
                    // with the content's own casing rather than the resource name's.
                    CharSequence planText = spannableString.subSequence(start, end);
                    ExperiencePrivacyUtils.starPlanActivity(activity,planText.toString(), deviceModel);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colours and underlines only the linked range, marking it as tappable.
                    ds.setColor(activity.getResources().getColor(R.color.main_color));
                    ds.setUnderlineText(true);
                }
            },start,end, Spanned.SPAN_POINT_MARK);
        } else {
            // Without a match the text is shown without a link, and the app locale is logged to
            // identify which translation lacks the name.
            Ilog.e(TAG,"showUserPlanDialog " + start + " not match in UserPlan Language " + LocaleUtils.getAppLocal(activity).toString());
        }
        imiDialog.setTitleText(R.string.user_experience_plan);
        imiDialog.setSubTitleText(spannableString);
        // Left-aligns the explanatory subtitle text.
        imiDialog.getSubTitle().setGravity(Gravity.LEFT);
        imiDialog.setPositiveButton(R.string.agree_and_continue);
        imiDialog.getPositiveButton().setTextColor(Color.parseColor("#333333"));
        imiDialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The listener is registered after the buttons are set up and reports the user's decision
        // back to the caller.
        imiDialog.setOnClickDecisionListener(listener);
    }

    /**
     * Shows the dialog for the device's model, whose plan page the link opens.
     */
    public static void showUserPlanDialog(final Activity activity,
                                          DeviceInfo info,
                                          String planUrl,
                                          ImiDialog.OnClickDecisionListener listener) {
        showUserPlanDialog(activity, info.getModel(), planUrl, listener);
    }
}
