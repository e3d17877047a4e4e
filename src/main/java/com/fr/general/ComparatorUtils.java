/*
 * Null-tolerant equality: two nulls are equal, and otherwise the first object's equals decides.
 */
package com.fr.general;

/**
 * 比较工具类
 */
public class ComparatorUtils {

    /**
     * 判断两个对象是否相等，可以为null
     *
     * @return 相等返回true
     */
    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
