/*
 * Boolean format checks for input fields; each pattern must match the whole string, and null is
 * always rejected.
 */
package net.renrotor.jeee.core.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegexUtils {

    private static boolean check(String regex, String str) {
        // Pattern.matches compiles the regex on every call and anchors it at both ends.
        return str != null && Pattern.matches(regex, str);
    }

    /**
     * 整数（正负）
     */
    public static boolean checkDigit(String str) {
        // -12 passes; 1.0 and +1 fail.
        return check("-?\\d+", str);
    }

    /**
     * 整数或小数（正负）
     */
    public static boolean checkDecimals(String str) {
        // Digits are needed on both sides of the point: 1.5 passes, while 1. and .5 fail.
        return check("-?\\d+(\\.\\d+)?", str);
    }

    public static boolean checkEmail(String str) {
        return check("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*", str);
    }

    /**
     * 日期，如 2020-01-01 或 2020/1/1
     */
    public static boolean checkBirthday(String str) {
        // The backreference forces the same separator twice, so 2020-1/1 fails.
        return check("[1-9]\\d{3}([-/])(0?[1-9]|1[0-2])\\1(0?[1-9]|[12]\\d|3[01])", str);
    }

    /**
     * 手机号（可带+86）
     */
    public static boolean checkMobile(String str) {
        return check("(\\+\\d+)?1[3-9]\\d{9}", str);
    }

    /**
     * 座机号，如 010-12345678、0571-1234567
     */
    public static boolean checkPhone(String str) {
        return check("(\\+\\d+)?(\\d{3,4}-?)?[2-9]\\d{6,7}", str);
    }

    public static boolean checkPostcode(String str) {
        return check("[1-9]\\d{5}", str);
    }

    public static boolean checkIpAddress(String str) {
        return check("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)", str);
    }

    /**
     * 身份证号（18位，末位可为X；或15位）
     */
    public static boolean checkIdCard(String str) {
        // The whole-string match applies to the alternation as a whole, so the text must be
        // entirely one of the two forms.
        return check("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]|[1-9]\\d{14}", str);
    }

    /**
     * 汉字
     */
    public static boolean checkChinese(String str) {
        return check("\\p{IsHan}+", str);
    }

    /**
     * 网址，如 http://a.com/x、www.a.com
     */
    public static boolean checkURL(String str) {
        return check("((https?|ftp)://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?([/?#]\\S*)?", str);
    }
}
