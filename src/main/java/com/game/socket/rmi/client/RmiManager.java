/*
 * Keeps a small static pool of idle RmiConnections per host, port and interface simple name, plus
 * a registry from session id to RmiClient. connection() hands out an idle open connection or
 * builds a new one. closeConnection() puts it back or closes it when the pool is full.
 * SocketHandler calls dealSessionClose when a socket drops, so the dropped client is removed and
 * closed.
 */
package com.game.socket.rmi.client;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RmiManager {
	private static Log log = LogFactory.getLog(RmiManager.class);
	private static int MAX_FREE = 1;  //最大空闲连接数
	/**
	 * Each list holds idle connections only; a connection handed out is removed until
	 * closeConnection returns it.
	 */
	private static Map<String,List<?>> clientMap = new ConcurrentHashMap<String,List<?>>();
	/**
	 * Public so RmiConnection.close can remove its own entry directly.
	 */
	public static Map<Long,RmiClient> rmiClientMap = new ConcurrentHashMap<Long,RmiClient>();

	
	public static <T> RmiConnection<T> connection(String serverIp, final int port,Class<T> clz) throws Exception{
		final String key = getHashKey(serverIp,port,clz.getSimpleName());
		LinkedList<RmiConnection<T>> clientList = (LinkedList<RmiConnection<T>>)clientMap.get(key);
		if(clientList == null){
			// putIfAbsent then re-reading makes concurrent first callers share one list to lock
			// on.
			clientMap.putIfAbsent(key, new LinkedList<RmiConnection<T>>());
			clientList = (LinkedList<RmiConnection<T>>)clientMap.get(key);
		}
		RmiConnection connection =null;
		synchronized (clientList) {
			// On this path a failed creation is logged and null is returned; on the
			// stale-connection path below, exceptions from createConnection reach the caller.
			if(clientList.isEmpty()){
				try {
					connection = createConnection(serverIp, port, clz);
				} catch (Exception e) {
					log.error("建立连接失败",e);
				}	
			}else{
				connection = clientList.getLast();
				// If the newest idle connection is dead, the whole pool for this key is dropped:
				// open ones are closed, the list is cleared and a fresh connection is built.
				if(!connection.isOpen()){
					for(RmiConnection<T> c : clientList){
						if(c != null && c.isOpen()){
							c.close();
						}
					}
					clientList.clear();
					connection = createConnection(serverIp, port, clz);
				}else{
					// The open connection is taken out of the pool, so two callers never get the
					// same idle one.
					clientList.removeLast();
				}
			}
		}
		return connection;

	}

	/**
	 * Returns null if the socket did not open, if the lookup hit an IOException, or after five
	 * failed attempts. Each attempt registers its client by session id before the lookup and
	 * unregisters it on failure.
	 */
	private static <T> RmiConnection<T> createConnection(String serverIp, final int port, Class<T> clz) throws Exception {
		RmiClient client = new RmiClient(serverIp, port);
		if(client.getSocketClient().getSession() == null){
			return null;
		}
		rmiClientMap.put(client.getSocketClient().getSession().getId(), client);
		RmiConnection<T> rmiConnection = null;
		for(int i=0; i<5; i++){
			try{
				rmiConnection = new RmiConnection<T>(clz,client,serverIp,port);
				break;
			}catch(IOException e){
				rmiClientMap.remove(client.getSocketClient().getSession().getId());
				client.close();
				break;
			}catch(Exception e){
				log.error("游戏服务器连接出错",e);
				rmiClientMap.remove(client.getSocketClient().getSession().getId());
				client.close();
				if(i==4){
					return null;
				}else{
					// Other failures, such as NameNotFoundException, wait 2 seconds and retry on a
					// brand-new socket, up to attempt index 4.
					Thread.sleep(2000);
					log.error(Thread.currentThread().getName());
					 client = new RmiClient(serverIp, port);
					if(client.getSocketClient().getSession() == null){
						return null;
					}
					rmiClientMap.put(client.getSocketClient().getSession().getId(), client);
				}
			}
		}
		return rmiConnection;
	}
	
	/**
	 * Called from SocketHandler.sessionClosed; remove makes sure each client is closed here at
	 * most once.
	 */
	public static void dealSessionClose(Long sessionId){
		RmiClient client = rmiClientMap.remove(sessionId);
		if(client != null){
			log.error("断开客户端");
			client.close();
		}
	}
	
	
	/**
	 * Example: ("gamehost", 9000, "UserService") gives "gamehost_9000_UserService"; interfaces
	 * with the same simple name in different packages share a key.
	 */
	private static String getHashKey(String serverIp,Object port,String className){
		return new StringBuilder(String.valueOf(serverIp)).append("_").append(port).append("_").append(className).toString();
	}
	
	public static <T> void closeConnection(RmiConnection rmiConnection){
		String key = getHashKey(rmiConnection.getServerIp(), rmiConnection.getPort(),rmiConnection.getClassName());
		LinkedList<RmiConnection<T>> clientList = (LinkedList<RmiConnection<T>>)clientMap.get(key);
		// With MAX_FREE at 1, a connection is pooled only when the list is empty; otherwise it is
		// closed. The size check is outside the lock, and contains() prevents the same object
		// being added twice.
		if(clientList.size() < MAX_FREE){
			synchronized (clientList) {
				if(!clientList.contains(rmiConnection)){
					clientList.addLast(rmiConnection);
				}
			}
		}else{
			rmiConnection.close();
		}
	}

}
