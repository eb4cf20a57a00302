/*
 * Request message that adds a send time and a value of any type to the fields it inherits from
 * Message.
 */
package com.game.commons.socket.message;

public class Request extends Message {

	private static final long serialVersionUID = -2146720396313421745L;

	/** 发送时间 */
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 请求数据 */
	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
