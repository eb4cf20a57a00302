/*
 * Pairs a looked-up remote proxy with its RmiClient and the host, port and interface simple name.
 * RmiManager uses these values to pool connections, and close() unregisters the client from
 * RmiManager before closing it.
 */
package com.game.socket.rmi.client;

public class RmiConnection<T> {
	private RmiClient rmiClient;
	private String serverIp;
	private int port;
	private T value;
	private Class<T> clz;
	
	/**
	 * Simple name only, used in RmiManager's pool key.
	 */
	private String className;
	
	public String getClassName() {
		return className;
	}

	public T getValue() {
		return value;
	}

	/**
	 * The lookup runs first, so if it throws, no object is created and the client is still open;
	 * RmiManager.createConnection then closes it.
	 */
	public RmiConnection(Class<T> clz,RmiClient rmiClient,String serverIp,int port) throws Exception{
		this.className = clz.getSimpleName();
		this.value= rmiClient.lookup(clz);
		this.rmiClient=rmiClient;
		this.serverIp=serverIp;
		this.port=port;
		this.clz=clz;
	}
	
	public RmiClient getRmiClient() {
		return rmiClient;
	}
	
	public void setRmiClient(RmiClient rmiClient) {
		this.rmiClient = rmiClient;
	}
	
	public String getServerIp() {
		return serverIp;
	}
	
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void close(){
		// Removes the session-id entry before closing so a later session-closed callback finds
		// nothing left to close.
		RmiManager.rmiClientMap.remove(this.rmiClient.getSocketClient().getSession().getId());
		this.rmiClient.close();
	}
	
	public boolean isOpen(){
		return this.rmiClient.isConnected();
	}
}
