/*
 * Response message that adds a response time, a status code and a ResponseResult value to the
 * fields it inherits from Message.
 */
package com.game.commons.socket.message;

public class Response extends Message {

	private static final long serialVersionUID = 4301687539276145829L;

	/** 响应时间 */
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 状态码 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 返回结果 */
	private ResponseResult value;

	public ResponseResult getValue() {
		return value;
	}

	public void setValue(ResponseResult value) {
		this.value = value;
	}

	/** 已编码的数据包, 不为空时直接发送 */
	private byte[] encodeByte;

	/**
	 * CustomCodec.encodeResponse returns this very array when it is set, as assertSame in the
	 * codec test shows.
	 */
	public byte[] getEncodeByte() {
		return encodeByte;
	}

	public void setEncodeByte(byte[] encodeByte) {
		this.encodeByte = encodeByte;
	}

}
