/*
 * InvocationHandler behind the proxies built by RPC.getProxy. Calls whose method name is in the
 * ignored map are answered locally with the mapped value. The lookup is by name only, so all
 * overloads of that name share it. Every other call is sent through the RPCClient, and the Result
 * read back is given the caller's argument array before its return value is taken.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 客户端透明化RPC调用的实现类
 *
 */
public class RPCProxyHandler implements InvocationHandler, Serializable {
    
    private RPCClient rpcClient;
    private Map<String, Object> ignoredMethod;

    public RPCProxyHandler(RPCClient rpcClient, Map<String, Object> ignoredMethod) {
        this.rpcClient = rpcClient;
        this.ignoredMethod = ignoredMethod;
    }

    /* (non-Javadoc)
     * 通过远程调用执行代理方法
     */
    public synchronized Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        if (ignoredMethod.containsKey(method.getName())) {
            return ignoredMethod.get(method.getName());
        }
        try {
            if (args == null) {
                rpcClient.perceive(method);
            } else {
                rpcClient.perceive(method, args);
            }
        } catch (ParamSerializableException e) {
            FRLogger.getLogger().error(e.getMessage());
            // Serialization failures are logged and rethrown unchanged to the proxy caller.
            throw e;
        }
        Object object;

        // Void methods still read and require a Result, so the argument hand-off happens and a
        // missing result still raises an exception.
        if (!ComparatorUtils.equals(method.getReturnType(), void.class)) {
            Result res = (Result) rpcClient.readResult();
            if (res != null) {
                res.assignmentReturnParameter(args);
                object = res.getReturnValue(method);
            } else {
                throw new Exception("the rpc result wrong" + method);
            }
        } else {
            final Result res = (Result) rpcClient.readResult();
            if (res == null) {
                throw new Exception("the rpc result wrong" + method);
            }
            res.assignmentReturnParameter(args);
            object = null;

        }
        return object;
    }
}
