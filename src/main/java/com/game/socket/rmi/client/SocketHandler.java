/*
 * MINA handler that matches replies to blocking requests by sequence number. sendRequest numbers
 * each request, places a null entry in the results map when a reply is wanted, writes it, then
 * polls until messageReceived fills that entry. The session is captured in sessionOpened, and a
 * closed session is passed to RmiManager for cleanup.
 */
package com.game.socket.rmi.client;

import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketHandler extends IoHandlerAdapter{

	private Logger log = LoggerFactory.getLogger(getClass());

	private IoSession session;
	private AtomicInteger atom = new AtomicInteger();
	
	/**
	 * A key with a null value means a caller is still waiting; a non-null value is the reply,
	 * ready to collect.
	 */
	private Map<Integer,Response> results = Collections.synchronizedMap(new HashMap<Integer,Response>());
	
	public SocketHandler(){
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		// sendRequest writes through this session; if a request comes before this callback runs,
		// it waits briefly once.
		this.session = session;
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Object name = session.getAttribute("name");
        if(name!=null)log.info(name + "已断开连接");
        RmiManager.dealSessionClose(session.getId());
        Thread.currentThread().interrupt();
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Response resp = (Response) message;
		int sn = resp.getSn();
		// Replies with no waiting entry, such as late replies after a timeout removed the key, are
		// dropped.
		if(results.containsKey(sn)){
			results.put(sn, resp);
		}
	}

	public Response sendRequest(Request request,boolean isReturn) throws IOException{
		// The counter starts at 1 for each handler, so numbers are unique only within one
		// connection.
		int sn = atom.incrementAndGet();
		request.setSn(sn);
		if(session==null){
			// Waits one 600 ms period for sessionOpened to run on its thread, then gives up with
			// an IOException.
			try {
				Thread.sleep(600L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(session==null){
			throw new IOException("连接未打开！");
		}
		if(isReturn)
			results.put(sn, null);//sn唯一
		WriteFuture f = session.write(request);
		if(isReturn){
			f.isDone();
			int i=0;
			// Polls every 30 ms; the 1000th check throws after 999 sleeps, about 30 seconds, and
			// removes the entry so a late reply is dropped.
			while(true){
				if(results.get(sn)!=null){
					break;
				}
				try {
					i++;
					if(i< 1000){
						Thread.sleep(30);
					} else {
						results.remove(sn);
						throw new IOException("获取返回消息超时！");
					}
				} catch (InterruptedException e) {
					log.error("ERROR:", e);
				}
			}
			// Removing the entry returns the reply and frees the slot.
			return results.remove(sn);
		} else {
			return null; //不需要返回
		}
	}
}
