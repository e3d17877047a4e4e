/*
 * Array length helper that treats a null array as length zero.
 */
package com.fr.stable;

public class ArrayUtils {

    /**
     * 数组长度，null时为0
     */
    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
