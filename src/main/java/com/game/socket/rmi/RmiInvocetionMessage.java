/*
 * Serializable description of one remote call: the interface's full name, the method name, the
 * parameter type names joined by commas, and the argument values. For add(int, int) the params
 * string would be "int,int", since Class.getName gives primitive types by their plain names.
 */
package com.game.socket.rmi;

import java.io.Serializable;

/**
 * 描述 调用远程方法
 */
public class RmiInvocetionMessage implements Serializable {

	private static final long serialVersionUID = -3370451468920186583L;

	/** 接口全名 */
	private String interfaceName;

	/** 方法名 */
	private String methodName;

	/** 参数类型名, 以","分隔 */
	private String params;

	/** 参数值 */
	private Object[] args;

	/**
	 * The args array is stored as given, not copied.
	 */
	public RmiInvocetionMessage(String interfaceName, String methodName, String params, Object[] args) {
		this.interfaceName = interfaceName;
		this.methodName = methodName;
		this.params = params;
		this.args = args;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getParams() {
		return params;
	}

	public Object[] getArgs() {
		return args;
	}

}
