/*
 * Checked exception that carries a message; the RPC parameter factory declares it.
 */
package com.fr.cluster.rpc.exception;

/**
 * 参数不能序列化
 */
public class ParamSerializableException extends Exception {

    public ParamSerializableException(String message) {
        super(message);
    }
}
