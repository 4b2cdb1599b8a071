/*
 * Lenient numeric parsers that turn any object's text into an int, float or double, returning 0
 * for null, blank or unparsable input instead of throwing.
 */
package com.telvolia.mcsappframework.utils;

public class ParseUtil {
    /**
     * 将字符串转成int.
     *
     * @return 0：未填写或转换异常
     */
    public static int parseInt(Object object) {
        int value = 0;
        if (object != null && !object.toString().trim().equals("")) {
            try {
                // The text is parsed as a double first so decimal input works, then narrowed:
                // "3.9" gives 3, "-3.9" gives -3, and "1e10" clamps to 2147483647. A failed parse
                // prints the stack trace and keeps 0.
                value = (int) Double.parseDouble(object.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 将字符串转成float.
     *
     * @return 0：未填写或转换异常
     */
    public static float parseFloat(Object object) {
        float value = 0;
        if (object != null && !object.toString().trim().equals("")) {
            try {
                value = (float) Double.parseDouble(object.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 将字符串转成double.
     *
     * @return 0：未填写或转换异常
     */
    public static double parseDouble(Object object) {
        double value = 0;
        if (object != null && !object.toString().trim().equals("")) {
            try {
                value = Double.parseDouble(object.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
