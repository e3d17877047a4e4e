/*
 * Acts as the static entry point for both sides. On the server side, registerSkeleton stores
 * objects under a key made of class name plus port, and starts one shared SocketServer on the
 * first registration. On the client side, getProxy builds dynamic proxies whose calls go through
 * RPCProxyHandler and RPCClient to that key on a remote host. release stops the server, so the
 * next registration starts a new one.
 */
package com.fr.cluster.rpc;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class RPC {
	private static RPCSkeletonsService rpcSkeletonsService = new RPCSkeletonsService();
	private static SocketServer socketServer;
	private static RPCClient rpcClient;
	/**
	 * Marker string that replaces null in Parameter values and written results.
	 */
	public static final String NULLOBJECT = "object_null";

	/**
	 * 注册RPC骨架，提供调用服务
	 *
	 */
	public static void registerSkeleton(Object object, int port) {
		//注册
		rpcSkeletonsService.register(RPCUtil.encodeClassName(object.getClass(), port), object);
		// Only the first registration starts the server and fixes its port; the port of later
		// calls only changes the registry key.
		if(socketServer == null){
			socketServer = new SocketServer();
			socketServer.setPort(port);
			socketServer.setRpcService(rpcSkeletonsService);
			socketServer.start();
		}
	}

	public static void registerSkeleton(Object object) {
		registerSkeleton(object, SocketServer.DEFAULT_PORT);
	}

	//获取rpc代理
	public static Object getProxy(Class type, String masterIP) {
		return getProxy(type, masterIP, SocketServer.DEFAULT_PORT);
	}

    public static Object getProxy(Class type, String masterIP, int port) {
        // An empty ignored-method map means every proxy call goes remote.
        return getProxy(type, masterIP, port, new HashMap<String, Object>());
    }

	public static Object getProxy(Class type, String masterIP, int port, Map<String, Object> ignoredMethod) {
		// getInterfaces lists only the interfaces the class declares directly. The key is built
		// from the class itself, so it must match the registered object's class and port.
		Class<?>[] interfaces = type.getInterfaces();
		return getProxy(type, interfaces, masterIP, port, ignoredMethod);
	}

	public static Object getProxy(Class type, Class<?>[] interfaces, String masterIP, int port, Map<String, Object> ignoredMethod) {
		return Proxy.newProxyInstance(type.getClassLoader(), interfaces,
				new RPCProxyHandler(new RPCClient(RPCUtil.encodeClassName(type, port), masterIP, port), ignoredMethod));
	}

	public static void release() {
		if (socketServer != null) {
			socketServer.stop();
			socketServer = null;
		}
	}

}
