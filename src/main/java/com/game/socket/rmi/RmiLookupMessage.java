/*
 * Serializable request that names one remote interface by its full name and carries nothing else.
 */
package com.game.socket.rmi;

import java.io.Serializable;

/**
 * 描述 查找远程接口
 */
public class RmiLookupMessage implements Serializable {

	private static final long serialVersionUID = 6253349270370311474L;

	/** 接口全名 */
	private String interfaceName;

	public RmiLookupMessage(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

}
