/*
 * Two static concurrent registries. One maps names to classes that are instantiated on demand
 * through their no-argument constructor; the other maps names to ready objects that are returned
 * through a checked cast. A later registration under the same name replaces the earlier one.
 */
package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字注册的类和对象
 */
public class StableFactory {

    private static Map<String, Class<?>> xmlClasses = new ConcurrentHashMap<String, Class<?>>();
    private static Map<String, Object> markedObjects = new ConcurrentHashMap<String, Object>();

    public static void registerXmlObject(String name, Class<?> clazz) {
        xmlClasses.put(name, clazz);
    }

    /**
     * 新建注册在该名字下的类的对象
     *
     * @return 新对象，没有注册时为null
     */
    public static Object createXmlObject(String name) {
        Class<?> clazz = xmlClasses.get(name);
        if (clazz == null) {
            return null;
        }
        try {
            // Failures such as an absent no-argument constructor or a throwing constructor are
            // rethrown wrapped in a RuntimeException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void registerMarkedObject(String name, Object object) {
        markedObjects.put(name, object);
    }

    public static <T> T getMarkedObject(String name, Class<T> clazz) {
        // An unregistered name gives null; an object of another type makes the cast throw
        // ClassCastException.
        return clazz.cast(markedObjects.get(name));
    }
}
