/*
 * Converts between numbers and text: plain decimal text with no exponent, optionally without
 * trailing zeros, and text parsed into the narrowest of Integer, Long or Double that accepts it.
 */
package com.fr.stable;

import java.math.BigDecimal;

public class StableUtils {

    /**
     * 数字转为不带指数的十进制文本
     *
     * @param number       数字
     * @param dropZeros    是否去掉末尾的0和小数点
     * @return 文本
     */
    public static String convertNumberStringToString(Number number, boolean dropZeros) {
        BigDecimal decimal = new BigDecimal(number.toString());
        if (dropZeros) {
            // For example, 2.50 becomes 2.5, and 100 becomes 1E+2, which toPlainString still
            // prints as 100.
            decimal = decimal.stripTrailingZeros();
        }
        return decimal.toPlainString();
    }

    /**
     * 文本转为数字：Integer，否则Long，否则Double
     */
    public static Number string2Number(String text) {
        try {
            // "42" stops here; "10000000000" overflows int and falls through to Long; "1.5"
            // reaches Double.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e2) {
                return Double.valueOf(text);
            }
        }
    }
}
