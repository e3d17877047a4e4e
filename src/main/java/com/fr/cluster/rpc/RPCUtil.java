/*
 * Builds registry keys such as `com.x.Svc_8080` and recovers the class name by cutting at the last
 * underscore; no underscore gives an empty string.
 */
package com.fr.cluster.rpc;

class RPCUtil {
	
	protected static String encodeClassName(Class cls, int port){
		return cls.getName()+"_"+port;
	}
	
	//去掉末尾的端口标识，取回类名
	protected static String decodeClassName(String name){
		String ans = "";
		int index = name.lastIndexOf('_');
		if(index >= 0){
			ans = name.substring(0, index);
		}
		return ans;
	}
}
