/*
 * Serializable holder for one result object of any type, which Response carries as its value.
 */
package com.game.commons.socket.message;

import java.io.Serializable;

public class ResponseResult implements Serializable {

	private static final long serialVersionUID = -6412905273508840137L;

	/** 返回值 */
	private Object result;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

}
