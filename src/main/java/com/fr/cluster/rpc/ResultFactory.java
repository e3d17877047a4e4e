/*
 * Package-private factory that wraps a return value and its parameters into a Result.
 */
package com.fr.cluster.rpc;

class ResultFactory {

    /**
     * 生成发往客户端的结果
     */
    static Result generateResult(Object value, Parameter[] params) {
        return new Result(value, params);
    }
}
