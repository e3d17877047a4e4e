/*
 * Server-side wrapper around one registered object that turns a class name, method name and
 * Parameter array into a reflective call. It first looks for a public declared method whose
 * parameters exactly match the recorded types. Failing that, dealWithPrimitiveParam scans the
 * public methods and treats each primitive and its wrapper as equal. invoke then passes the
 * unwrapped values. A class name that differs from the object's class yields null without calling
 * anything.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class RPCSkeleton {
    private Object object;

    public RPCSkeleton(Object obj) {
        object = obj;
    }

    public Object invoke(String className, String methodName, Object[] parameters) throws Exception {

        Method method = getDeclaredMethod(className, methodName, parameters);
        Object returnValue = null;

        // method is null only when className differs from the wrapped object's class, and the
        // result is then null.
        if (method != null) {
            method.setAccessible(true);
            // Every parameter must be a Parameter, or the cast in getParameterValue throws
            // ClassCastException.
            returnValue = method.invoke(object, getParameterValue(parameters));
        }
        return returnValue;
    }

    /**
     * 获得参数值
     *
     * @param parameters 方法参数
     * @return 参数值
     */
    private Object[] getParameterValue(Object[] parameters) {
        Object[] value = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            value[i] = ((Parameter) parameters[i]).getValue();
        }
        return value;
    }

    private Method getDeclaredMethod(String className, String methodName, Object[] parameters) throws Exception {
        Method method = null;
        Class clazz = object.getClass();

        if (ComparatorUtils.equals(clazz.getName(), className)) {
            Class[] classes = new Class[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                // Each Parameter's type must be a Class; any other Type makes this cast throw.
                classes[i] = (Class) ((Parameter) parameters[i]).getType();
            }

            try {
                method = clazz.getDeclaredMethod(methodName, classes);
                // A declared method that is not public is never called directly; since the
                // fallback scans only public methods, it ends in NoSuchMethodException unless a
                // public match exists.
                if (!Modifier.isPublic(method.getModifiers())) {
                    method = dealWithPrimitiveParam(clazz, methodName, classes);
                }
            } catch (NoSuchMethodException e) {
                // Example: a call recorded with type Integer to a method declared as foo(int)
                // misses here and is then found by the wrapper-aware scan.
                method = dealWithPrimitiveParam(clazz, methodName, classes);
            }
        }
        return method;
    }

    /**
     * 处理基本类型对应的包装类的转换
     *
     * @param clazz      类名
     * @param methodName 方法名
     * @param classes    参数类型
     * @return Method 对应的方法
     * @throws NoSuchMethodException 无对应的方法
     */
    protected Method dealWithPrimitiveParam(Class clazz, String methodName, Class[] classes)
            throws NoSuchMethodException {
        // getMethods includes inherited public methods, so the fallback can also match methods
        // declared in superclasses.
        Method[] methods = clazz.getMethods();
        ArrayList<Method> list = new ArrayList<Method>();
        for (int i = 0; i < methods.length; i++){
            Method method = methods[i];
            if (ComparatorUtils.equals(methodName, method.getName())) {
                Class[] types = method.getParameterTypes();
                boolean lengthEqual = classes.length == types.length;
                if (lengthEqual && checkParaTypeEquals(classes, true, types)) {
                    list.add(method);
                    // The first match is returned at once, in getMethods order, which is not
                    // specified. With overloads such as foo(int) and foo(Integer) for an int
                    // argument, either may be chosen; reaching the end of the loop means no match,
                    // so NoSuchMethodException is thrown.
                    return method;
                }
            }
        }
        if (list.size() == 1) {
            // 只能对应上一个
            return list.get(0);
        } else {
            throw new NoSuchMethodException();
        }
    }

    /**
     * 判断参数类型是否相等
     *
     * @param classes  Class类型的参数
     * @param equals   初始结果
     * @param types 另一个参数们
     * @return 相等为true
     */
    private boolean checkParaTypeEquals(Class[] classes, boolean equals, Class[] types) {
        // With zero parameters the loop does not run and the initial value true is returned, so
        // any same-named public no-argument method matches.
        for (int j = 0; j < classes.length; j++) {
            Class cl1 = classes[j];
            Class cl2 = types[j];
            // Names must match exactly or form the same primitive/wrapper pair. There is no
            // subtype or widening match, so a String argument does not match an Object parameter,
            // and int does not match long.
            equals = ComparatorUtils.equals(cl1.getName(), cl2.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Integer.class.getName(), int.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Boolean.class.getName(), boolean.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Character.class.getName(), char.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Long.class.getName(), long.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Float.class.getName(), float.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Double.class.getName(), double.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Byte.class.getName(), byte.class.getName())
                    || compareClassName(cl1.getName(), cl2.getName(), Short.class.getName(), short.class.getName());
            if (equals == false) {
                return equals;
            }
        }
        return equals;
    }

    /**
     * 判断是否相等
     *
     * @param cl1       类1
     * @param cl2       类2
     * @param box       包装类型
     * @param primitive 基本类型
     * @return 若名字相等返回true
     */
    private boolean compareClassName(String cl1, String cl2, String box, String primitive) {
        // Example: ("int", "java.lang.Integer", Integer, int) is true because each side is one of
        // the pair.
        return (ComparatorUtils.equals(cl1, box) || ComparatorUtils.equals(cl1, primitive))
                && (ComparatorUtils.equals(cl2, box) || ComparatorUtils.equals(cl2, primitive));
    }
}
