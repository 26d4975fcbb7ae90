/*
 * Static string and null helpers shared by subclasses, plus a console print helper.
 */
package net.renrotor.jeee.core.common;

/**
 * 基础类：实体、业务、控制器共用的小工具
 */
public abstract class JeeeFoundation {

    /**
     * 字符串是否为空（null或空串）
     */
    public static boolean isEmpty(String str) {
        // Whitespace is not empty here: " " returns false, so callers that need trimming must trim
        // first.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 为空时返回默认值
     */
    public static String ifEmpty(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    /**
     * 为null时返回默认值
     */
    public static Object ifnull(Object value, Object def) {
        return value == null ? def : value;
    }

    /**
     * 打印输出
     */
    public static void echo(Object... objs) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objs) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // A null argument prints as the text null: echo("a", 1, null) prints "a 1 null".
            sb.append(obj);
        }
        System.out.println(sb);
    }
}
