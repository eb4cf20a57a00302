/*
 * Serializable outcome of one remote call, holding the value the call returned or the Throwable it
 * raised. A null value alone does not tell a null return from a failure, so the exception must be
 * read too.
 */
package com.game.socket.rmi;

import java.io.Serializable;

/**
 * 描述 远程方法的返回值或异常
 */
public class RmiResultMessage implements Serializable {

	private static final long serialVersionUID = 1860741257436618069L;

	/** 返回值 */
	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** 远程异常 */
	private Throwable exception;

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

}
