/*
 * Client-side remote invocation. It opens a socket to a server, asks it by interface name whether
 * an implementation exists, then hands back a JDK dynamic proxy. Every method call on the proxy
 * becomes an invocation message sent through SocketClient. For a non-void method it blocks until
 * the matching reply arrives. Remote exceptions come back inside a result message and are rethrown
 * locally as RuntimeException.
 */
package com.game.socket.rmi.client;

import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.socket.rmi.RmiInvocetionMessage;
import com.game.socket.rmi.RmiLookupMessage;
import com.game.socket.rmi.RmiResultMessage;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.NameNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RmiClient implements InvocationHandler{
	/**
	 * Every request from this client goes to this fixed destination value.
	 */
	private static final int DEST = 10000;
	
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	private SocketClient socketClient;
	
	/**
	 * A failed open is only logged, so the object still exists with a null session; RmiManager
	 * checks getSession() for null to spot this.
	 */
	public RmiClient(String host, int port){
		socketClient = new SocketClient(host, port);
		try {
			socketClient.open();
		} catch (Exception e) {
			log.error("RMI" , e);
		}
	}
	
	public void close(){
		if(socketClient != null)
			socketClient.close();
	}
	
	private Request newRequest(Object value){
		Request request = new Request();
		request.setDest(DEST);
		request.setTime(System.currentTimeMillis());
		request.setValue(value);
		return request;
	}
	
	/**
	 * A lookup always waits for a reply; a null response yields null, which lookup turns into
	 * NameNotFoundException.
	 */
	private String getRemoteBeanName(Class<?> interfaceClz) throws IOException{
		RmiLookupMessage message = new RmiLookupMessage(interfaceClz.getName());
		Request request = newRequest(message);
		try {
			Response resp = socketClient.send(request, true);
			if(resp==null){
				return null;
			}
			return (String) resp.getValue().getResult();
		} catch (IOException e) {
			log.error("RMI" , e);
			throw e;
		}
	}
	
	/**
	 * The returned name only decides success; the proxy routes all calls through this client
	 * whatever the name is.
	 */
	public <T> T lookup(Class<T> interfaceClz) throws NameNotFoundException, IOException{
		String remoteBeanName =	getRemoteBeanName(interfaceClz);
		if(remoteBeanName != null){
			return createProxyInstance(interfaceClz, this);
		} else {
			throw new NameNotFoundException(interfaceClz.getName());
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T> T createProxyInstance(Class<T> interfaceClz, RmiClient client){
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{interfaceClz}, client);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Class<?> interfaceClz = method.getDeclaringClass();
		String interfaceName = interfaceClz.getName();
		String methodName = method.getName();
		
		Class<?>[] parameterTypes = method.getParameterTypes(); 
		StringBuilder sb = new StringBuilder();
		// Joins parameter type names with commas and no trailing comma, so (int, String) becomes
		// "int,java.lang.String", letting the server tell overloads apart.
		for(int i=0; i< parameterTypes.length; ){
			sb.append(parameterTypes[i].getName());
			if(++i < parameterTypes.length){
				sb.append(",");
			}
		}
		String params = sb.toString();
		RmiInvocetionMessage message = new RmiInvocetionMessage(interfaceName, methodName, params, args);
		Request request = newRequest(message);
		Class<?> returnType = method.getReturnType();
		// Void methods send without waiting, get a null response and return null at once.
		boolean needReturn = returnType != void.class;
		Response resp = socketClient.send(request, needReturn);
		if(resp==null){
			return null;
		}
		// A non-void call that got a reply expects an RmiResultMessage inside the response value.
		RmiResultMessage msg = (RmiResultMessage) resp.getValue().getResult();
		if(msg.getException() != null){
			log.error("RMI" , msg.getException());
			throw new RuntimeException(msg.getException());
		}else{
			return msg.getValue();
		}
	}

	public boolean isConnected(){
		return socketClient.isConnected();
	}
	
	public SocketClient getSocketClient(){
		return this.socketClient;
	}
	
}
