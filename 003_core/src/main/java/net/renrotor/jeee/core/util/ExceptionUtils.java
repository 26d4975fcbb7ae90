package net.renrotor.jeee.core.util;

/**
 * 异常工具类
 */
public class ExceptionUtils {
    /**
     * 抛出异常
     *
     * @param message 错误信息
     */
    public static void throwProjectException(String message) {
        throw new RuntimeException(message);
    }

    /**
     * 打印异常堆栈信息
     *
     * @param e 异常
     */
    public static void printStackTrace(Exception e) {
        boolean isdev = true;
        if (isdev) {
            e.printStackTrace();
        }
    }
}
