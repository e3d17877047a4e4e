/*
 * Client half of one call. perceive wraps each argument in a Parameter via ParameterFactory, then
 * opens a new SocketClient addressed by encoded class name, method name, host and port. It adds
 * the parameters and writes them. readResult then returns what that SocketClient received. The
 * client field is replaced on every call, so readResult must follow its matching perceive;
 * RPCProxyHandler keeps this pairing by synchronizing its invoke.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class RPCClient implements Serializable {

    //默认IP地址
    private static final String DEFAULT_IP = "127.0.0.1";
    private String masterIP = null;
    private int port = -1;
    private SocketClient client;
    private String className;

    public RPCClient(String className, String masterIP, int port) {
        this.masterIP = masterIP;
        this.port = port;
        this.className = className;
    }

    public String getMasterIP() {
        // A null host falls back to loopback, and the fallback is stored for later calls.
        if (masterIP == null) {
            masterIP = DEFAULT_IP;
        }
        return masterIP;
    }

    public void setMasterIP(String masterIP) {
        this.masterIP = masterIP;
    }

    public int getPort() {
        // -1 marks an unset port and is replaced by the server default.
        if (port == -1) {
            port = SocketServer.DEFAULT_PORT;
        }
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void perceive(Method method, Object[] args) throws ParamSerializableException {

        // Guards replacement of the shared client field while one call is prepared and sent.
        synchronized (this) {
            Parameter[] params = null;
            Class<?>[] parameterTypes = method.getParameterTypes();

            //预处理
            if (args != null) {
                // With null args, params stays null and no parameters are added, which serves
                // zero-argument methods.
                params = preprocess(parameterTypes, args);
            }
            //创建客户端
            client = new SocketClient(className, method.getName(), getMasterIP(), getPort());
            //服务端调用并返回
            invoke(params);
        }
    }

    private Parameter[] preprocess(Type[] parameterTypes, Object[] args) throws ParamSerializableException {
        Parameter[] params = new Parameter[args.length];
        for (int i = 0; i < args.length; i++) {
            // Argument i is paired with the method's declared type i. A ParamSerializableException
            // here stops the call before any SocketClient is created.
            params[i] = ParameterFactory.generateParameter(parameterTypes[i], args[i]);
        }
        return params;
    }

    // 不带参数的调用
    public void perceive(Method method) throws ParamSerializableException {
        perceive(method, null);
    }

    private void invoke(Serializable[] params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                client.addParam(params[i]);
            }
        }
        send();
    }

    private void send() {
        //发送
        try {
            client.writeObject();
        } catch (Exception e) {
            // Write failures are only logged and are not rethrown to perceive.
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    public Object readResult() {
        return client.getReturnObject();
    }
}
