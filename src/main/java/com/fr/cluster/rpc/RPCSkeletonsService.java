/*
 * Server-side registry and dispatcher. register stores a skeleton under its encoded key. It also
 * widens the packages the deserialization filter accepts, adding those of each public method's
 * parameter types and their superclasses. dealWith looks up the key, strips the port suffix to get
 * the class name, restores null markers in the parameters and invokes the skeleton. It then wraps
 * the outcome with ResultFactory and writes it to the stream. getObjectInputFilter exposes the
 * package allow-list for incoming streams.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class RPCSkeletonsService {

    /**
     * Keyed by the encoded class-name-plus-port strings from RPCUtil.
     */
    RPCStubManager rpcStubManager = new RPCStubManager();

    //反序列化只接受这些包中的类：基本的值类型和已注册方法的参数类型
    private Set<String> acceptedPackages = new ConcurrentSkipListSet<String>(Arrays.asList("java.lang", "java.util", "java.math"));

    public void dealWith(final String className, String methodName, final ObjectOutputStream oos, Serializable[] parameters) throws Exception {
        RPCSkeleton skeleton = rpcStubManager.getObj(className);
        if (skeleton == null) {
            // An unknown key throws before the parameters are touched.
            throw new Exception("Class:" + className + " is not registed");
        }
        // The decoded name must equal the registered object's class name, or the skeleton returns
        // null without invoking.
        String cls = RPCUtil.decodeClassName(className);
        Parameter[] params = checkParameterType(parameters);
        //invoke获取结果
        Object result = skeleton.invoke(cls, methodName, params);

        Result res = generateResult(result, params);
        //发往客户端
        writeObject(res, oos);
    }

    public boolean hasClassRegisted(String className) {
        return rpcStubManager.getObj(className) != null;
    }

    protected Result generateResult(Object result, Parameter[] params){
    	return ResultFactory.generateResult(result, params);
    }

    /**
     * If recover or a cast fails, the error is logged and the loop stops, leaving that entry and
     * all later entries null in the returned array.
     */
    private Parameter[] checkParameterType(Serializable[] parameters) {
        Parameter[] params = new Parameter[parameters.length];
        try {
            for (int i = 0; i < parameters.length; i++) {
                ((Parameter) parameters[i]).recover();
                params[i] = (Parameter) parameters[i];
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return params;
    }

    public void register(String className, Object object) {
        rpcStubManager.register(className, object);
        for (Method method : object.getClass().getMethods()) {
            for (Class<?> type : method.getParameterTypes()) {
                for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
                    // Walks superclasses only; interfaces implemented by a parameter type are not
                    // added.
                    acceptedPackages.add(cls.getPackageName());
                }
            }
        }
    }

    public ObjectInputFilter getObjectInputFilter() {
        return new ObjectInputFilter() {
            public Status checkInput(FilterInfo info) {
                Class<?> cls = info.serialClass();
                if (cls == null) {
                    // A null class means no class is being checked at this point, so the decision
                    // is left to other filter rules.
                    return Status.UNDECIDED;
                }
                // Accepts the outer Serializable[] array, Parameter, and any class whose package
                // is in the set. The match is by package name, so every class of an accepted
                // package passes.
                return cls == Serializable[].class || cls == Parameter.class || acceptedPackages.contains(cls.getPackageName())
                        ? Status.ALLOWED : Status.REJECTED;
            }
        };
    }

    public static void writeObject(Serializable res, ObjectOutputStream objs) {
        if (res == null) {
            // A null result is sent as the marker string so the client always reads an object; a
            // null stream writes nothing.
            res = RPC.NULLOBJECT;
        }
        if (objs == null) return;
        try {
            objs.writeObject(res);
            objs.flush();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * 封装一个rpcStub的类并对reflection的method做桩
     */
    private class RPCStubManager {
        /**
         * Registering the same key again replaces the earlier skeleton.
         */
        private Map<String, RPCSkeleton> container = new ConcurrentHashMap<String, RPCSkeleton>();

        public void register(String clazz, Object object) {
            RPCSkeleton stub = new RPCSkeleton(object);
            container.put(clazz, stub);
        }

        public boolean exists(String className) {
            return container.containsKey(className);
        }

        public RPCSkeleton getObj(String className) {
            return container.get(className);
        }
    }

}
