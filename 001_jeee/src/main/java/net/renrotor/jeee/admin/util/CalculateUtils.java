/*
 * Divides or multiplies a BigDecimal, Double or Integer by an int. The Class argument picks the
 * branch and num1 is cast to it, and a null num1 or an unsupported class returns null.
 */
package net.renrotor.jeee.admin.util;

import java.math.BigDecimal;

public class CalculateUtils {

    /**
     * 传入的数字除以一个int数字,添加了一定的防护性错误防止
     *
     * @param cla  object对象名字
     * @param num1 object对象
     * @param num2 int数字
     * @param num3 保留小数点位数
     * @return
     */
    public static Object divNum(Class cla, Object num1, int num2, int num3) {
        if (null == num1) {
            return null;
        }
        // isAssignableFrom is also true when cla is a supertype such as Number or Object, so those
        // take the BigDecimal branch too.
        if (cla.isAssignableFrom(BigDecimal.class)) {
            // BigDecimal.equals also compares scale, so only a zero with scale 0 returns null
            // here, while 0.00 goes on to divide.
            if (((BigDecimal) num1).equals(BigDecimal.ZERO)) {
                //被除数为零时返回null
                return null;
            }
            // Rounds half-up (mode 4) to num3 places, then passes through double, e.g. 10 / 3 with
            // num3 = 2 gives 3.33, and num2 = 0 throws ArithmeticException.
            return BigDecimal.valueOf(((BigDecimal) num1).divide(BigDecimal.valueOf(num2), num3, 4).doubleValue());
        } else if (cla.isAssignableFrom(Double.class)) {
            if (((Double) num1) == 0) {//被除数为零时返回null
                return null;
            }
            // Dividing by num2 = 0 gives Infinity or NaN, not an exception.
            return (Double) num1 / num2;
        } else if (cla.isAssignableFrom(Integer.class)) {
            // Integer division by num2 = 0 throws ArithmeticException.
            if (((Integer) num1) == 0) {//被除数为零时返回null
                return null;
            }
            //整数相除，结果截断为整数
            return ((Integer) num1) / num2;
        } else {
            return null;
        }
    }

    /**
     * 传入的数字乘以一个int数字,添加了一定的防护性错误防止
     *
     * @param cla  object对象名字
     * @param num1 object对象
     * @param num2 int数字
     * @return
     */
    public static Object mulNum(Class cla, Object num1, int num2) {
        if (null == num1) {
            return null;
        }
        if (cla.isAssignableFrom(BigDecimal.class)) {
            // The product passes through double, e.g. 1.5 times 3 gives 4.5, and very long or
            // large values can lose digits.
            return BigDecimal.valueOf(((BigDecimal) num1).multiply(new BigDecimal(num2)).doubleValue());
        } else if (cla.isAssignableFrom(Double.class)) {
            return ((Double) num1) * num2;
        } else if (cla.isAssignableFrom(Integer.class)) {
            // The int product wraps on overflow.
            return ((Integer) num1) * num2;
        } else {
            return null;
        }
    }
}
