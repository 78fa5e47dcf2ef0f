/*
 * Classifies, checks and masks account strings for login screens. matchEmail treats an all-digit
 * string without '@' as a phone number and nearly anything else as an email; matchEmailBool and
 * matchTelPrefix build yes/no checks on that digit rule. hideAccountString masks the middle of the
 * string for display. The methods are static and share no state.
 */
package com.veldevan.iot.aep.utils;

import android.text.TextUtils;

import com.veldevan.comm.util.RegexUtils;

import java.util.regex.Pattern;

public class AccountStringUtil {

    public final static int MIN_LENGTH_PWD = 8;

    public final static int MAX_LENGTH_PWD = 16;

    public final static int NONE_TYPE = -9;

    public final static int NULL_TYPE = -10;//空
    public final static int PHONE_TYPE = 1;
    public final static int EMAIL_TYPE = 2;

    /**
     * 隐藏用户名中间部分或邮箱中间部分
     */
    public static String hideAccountString(String account) {
        if (TextUtils.isEmpty(account)) return account;
        String regex;
        if (RegexUtils.checkEmail(account)) {
            int count = account.lastIndexOf("@");
            if (account.substring(0, count).length() > 3) {
                regex = "(\\w{3})(\\w+)(@\\w+\\.[a-z]+(\\.[a-z]+)?)";
                return account.replaceAll(regex, "$1****$3");
            }
            return account;
        } else {
            // Each pattern replaces only the digits it matches and keeps the rest, e.g.
            // "12345678901" (11 digits) matches "1234567890" and becomes "123****8901"; a
            // non-digit string of 6 or more characters matches nothing and comes back unchanged.
            int length = account.length();
            if (length == 6) {
                return account.replaceAll("(\\d{2})\\d{2}(\\d)", "$1**$2");
            } else if (length == 7) {
                return account.replaceAll("(\\d{2})\\d{4}(\\d)", "$1****$2");
            } else if (length == 8) {
                return account.replaceAll("(\\d{2})\\d{4}(\\d{2})", "$1****$2");
            }
            if (length == 9) {
                return account.replaceAll("(\\d{3})\\d{4}(\\d{2})", "$1****$2");
            } else if (length > 9) {
                return account.replaceAll("(\\d{3})\\d{4}(\\d{3})", "$1****$2");
            }
        }
        // Reached only by non-email strings shorter than 6 characters, which are returned as
        // empty.
        return "";
    }


    /**
     * 判断字符串是否全为数字
     */
    public static boolean isNumeric(String str) {
        // "*" also accepts the empty string, so isNumeric("") is true.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();

    }

    /**
     * @param account
     * @return <button>1 手机号</button>
     * <button>2 邮箱</button>
     * <button>-9 错误</button>
     * <button>-10 空</button>
     */
    public static int matchEmail(String account) {
        // Without '@', any '+' or full-width '＋' gives NONE_TYPE; an all-digit string without '@'
        // gives PHONE_TYPE; everything else is EMAIL_TYPE, e.g. "abc" even though it has no '@'.
        if (TextUtils.isEmpty(account)) return NULL_TYPE;
        boolean checkAccount = account.contains("@");
        if (!checkAccount) {
            if (account.contains("+") || account.contains("＋")) {
                return NONE_TYPE;
            }
        }
        if (!isNumeric(account)) {
            return EMAIL_TYPE;
        } else {
            if (!checkAccount) {
                return PHONE_TYPE;
            }
        }
        return EMAIL_TYPE;
    }

    /**
     * @param account
     * @return <button>true 邮箱,空</button>
     * <button>false 其他</button>
     */
    public static boolean matchEmailBool(String account) {
        int matchEmail = matchEmail(account);
        // True for NULL_TYPE or EMAIL_TYPE, so an empty account counts as an email here.
        return !(matchEmail != NULL_TYPE && matchEmail != EMAIL_TYPE);
    }

    /**
     * 检查手机号码是否正确
     * 长度不能小于7
     * 并且全为数字
     *
     * @return 是否是一个合法的手机号码
     */
    public static boolean matchTelPrefix(String account) {
        if (TextUtils.isEmpty(account)) return false;
        // E.g. "123456" fails on length, "1234567" passes, "12345a7" fails the digit pattern.
        if (account.length() < 7) return false;
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(account).matches();
    }
}
