/*
 * Carries an RPC call's outcome: on the server side the constructor turns an Iterator result into
 * an ArrayList and a null into the RPC.NULLOBJECT sentinel so the object can be serialized, and on
 * the caller's side getReturnValue undoes both conversions for the invoked Method.
 * assignmentReturnParameter then copies the server's final parameter state into the caller's own
 * argument objects through getter and setter pairs. The two flags record whether each conversion
 * happened.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * this is recieve object from server
 */
class Result implements Serializable {
    private static final long serialVersionUID = 101L;
    private static final String GET = "get";
    private static final String SET = "set";

    protected Serializable returnValue;

    private Parameter[] parameterValues;
    private boolean isReturnValueRecovered = false;
    private boolean isReturnValueSerializabled = false;

    public boolean isReturnValueRecovered() {
        return isReturnValueRecovered;
    }

    public void returnValueRecovered() {
        isReturnValueRecovered = true;
    }

    public boolean isReturnValueSerializabled() {
        return isReturnValueSerializabled;
    }

    public void returnValueSerializabled() {
        isReturnValueSerializabled = true;
    }

    /**
     * The parameters array must be non-null, because transform walks it.
     */
    public Result(Object value, Parameter[] parameters) {
        if (value != null) {
            returnValue = (Serializable) checkReturnValueSerializable(value);
        } else {
            returnValue = RPC.NULLOBJECT;
        }
        parameterValues = transform(parameters);
    }

    /**
     * Re-initializes each parameter in place from its own type and value, then returns the same
     * array rather than a copy.
     */
    private Parameter[] transform(Parameter[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            parameters[i].initial(parameters[i].getType(), parameters[i].getValue());
        }
        return parameters;
    }


    public Object getReturnValue(Method method) {
        return recoverResultValue(method, returnValue);
    }

    /**
     * 过度结果到结果的调用函数
     */
    public void assignmentReturnParameter(Object[] value) throws Exception {
        // Parameters are paired with the caller's arguments by index. If either array is null or
        // the lengths differ, nothing is copied and no error is raised.
        if (value != null && parameterValues != null && parameterValues.length == value.length) {
            for (int i = 0; i < parameterValues.length; i++) {
                parameterValues[i].recover();
                assignmentParameter(parameterValues[i].getValue(), value[i]);
            }
        }
    }

    /**
     * 将fromComplicatedObject中的get方式 类型的值赋值给 toComplicatedObject
     */
    private void assignmentParameter(Object fromComplicatedObject, Object toComplicatedObject) throws Exception {
        if (fromComplicatedObject != null && toComplicatedObject != null) {
            Class toClass = toComplicatedObject.getClass();
            Class fromClass = fromComplicatedObject.getClass();

            // Classes are compared by name, not by identity, so the same type loaded by different
            // class loaders still matches; any other pair throws.
            if (ComparatorUtils.equals(toClass.getName(), fromClass.getName())) {

                Method[] methods = toClass.getMethods();
                int length = ArrayUtils.getLength(methods);

                // For every public getX method, a public setX is looked up: getTitle, for example,
                // leads to setTitle, and the value read from the server copy is passed to it.
                // Getters without a matching setter are skipped.
                for (int i = 0; i < length; i++) {
                    if (isGetter(methods[i])) {
                        Method setter = findSetter(getSetterName(methods[i].getName()), methods);

                        if (setter != null) {
                            setter.invoke(toComplicatedObject, methods[i].invoke(fromComplicatedObject, (Object[]) null));
                        }
                    }
                }
            } else {
                throw new Exception("the type of returning value is different to the local");
            }
        }
    }

    /**
     * Matches by name only, returning the first method with that name in getMethods order, or null
     * when none exists.
     */
    private Method findSetter(String setterName, Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            if (ComparatorUtils.equals(setterName, methods[i].getName())) {
                return methods[i];
            }
        }
        return null;
    }

    private boolean isGetter(Method method) {
        return method.getName().startsWith(GET);
    }

    private String getSetterName(String getter) {
        String fieldName = field(getter);
        if (fieldName != null) {
            return SET + fieldName;
        }
        return null;
    }

    private String field(String method) {
        // strip only the leading "get", the property name may contain "get" itself
        if (method.startsWith(GET) && method.length() > GET.length()) {
            return method.substring(GET.length());
        }
        return null;
    }

    protected Object recoverResultValue(Method method, Serializable value) {
        if (ComparatorUtils.equals(value, RPC.NULLOBJECT)) {
            returnValueRecovered();
            return null;
        }
        // When the invoked method declares an Iterator return type, the stored value is the list
        // built by extractIterator, and a fresh iterator over it is returned; a null list gives an
        // empty iterator.
        if (ComparatorUtils.equals(method.getReturnType(), Iterator.class)) {
            returnValueRecovered();
            return convertIterator((ArrayList) value);
        }
        // Values that needed no conversion are returned unchanged and leave the recovered flag
        // false.
        return value;
    }

    private Object convertIterator(ArrayList arrayList) {
        if (arrayList != null) {
            return  arrayList.iterator();
        }
        return Collections.emptyList().iterator();
    }

    protected Object checkReturnValueSerializable(Object value) {
        if (value instanceof Iterator) {
            value = extractIterator((Iterator) value);
            returnValueSerializabled();
        }
        return value;
    }

    /**
     * Consumes the iterator completely, so the original cannot be iterated again once the result
     * is built.
     */
    private Serializable extractIterator(Iterator returnValueIterator) {

        ArrayList<Object> list = new ArrayList<Object>();
        while (returnValueIterator.hasNext()) {
            list.add(returnValueIterator.next());
        }
        return list;
    }
}
