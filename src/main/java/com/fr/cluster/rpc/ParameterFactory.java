/*
 * Builds an RPC Parameter by initialising it with a declared type and value, then running its
 * check on that value.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;

import java.lang.reflect.Type;

public class ParameterFactory {

    /**
     * 生成参数对象，参数值不能序列化时抛出异常
     */
    public static Parameter generateParameter(Type type, Object value) throws ParamSerializableException {
        return new Parameter().initial(type, value).check(value);
    }
}
