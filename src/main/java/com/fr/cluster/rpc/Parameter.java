/*
 * Wraps one RPC argument with its declared Type for Java serialization. initial stores only
 * Serializable values, and substitutes the RPC.NULLOBJECT marker string for null. check then
 * throws when nothing was stored. recover, on the receiving side, turns the marker back into null.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 *参数对象的基类，后续根据参数值得具体类型继承参数值
 *做序列化验证、反序列化
 *
 */
public class Parameter implements Serializable{
	private static final long serialVersionUID = 102L;
	//参数的类型
	protected Type type;
	//参数值
	protected Object value;

	/**
	 * 初始化
	 *
	 */
	public Parameter initial(Type type,Object value){
		//验证是否可以序列化
		if(value instanceof Serializable){
			this.type = type;
			this.value = value;
		} else if (value == null) {
			this.type = type;
			this.value = RPC.NULLOBJECT;
		}
        // A non-null value that is not Serializable leaves both fields unset, so a following check
        // call throws.
        return this;
	}

	/**
	 * 验证参数值是否可以做序列化
	 *
	 * @return 当前参数
	 */
	public Parameter check(Object obj) throws ParamSerializableException{
		// obj is used only for the message and must be non-null.
		if (value == null){
			throw new ParamSerializableException("Parameter:"+ obj.getClass()+" need to be serializable");
		}
		return this;
	}

	/**
	 * 获取参数类型
	 *
	 * @return 参数类型的类型
	 */
	public Type getType() {
		return type;
	}

	/**
	 * 设置参数的类型
	 *
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * 获取参数的值
	 *
	 * @return 参数值
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置参数的值
	 *
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	//反序列化
	public void recover() throws Exception{
		value = checkParamNull();
	}

    /**
     * 检查参数是否为空
     *
     * @return 源对象
     */
    private Object checkParamNull() {
        // Comparison is by equality, so any string argument equal to the marker also comes back as
        // null.
        if (ComparatorUtils.equals(value, RPC.NULLOBJECT)) {
            value = null;
        }
        return value;
    }

}
