/*
 * Serializable base carrying a packet sequence number, a destination group id and a service type
 * number as plain mutable fields, with no behaviour beyond getters and setters.
 */
package com.game.commons.socket.message;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 9082965332220367908L;

	/** 包序号 */
	private int sn = -1;

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	/** 包目的地GroupID*/
	private int dest;

	public int getDest() {
		return dest;
	}

	/** 
	 * 服务类型号
	 */
	private int cmd;
	
	public void setDest(int dest) {
		this.dest = dest;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
}
