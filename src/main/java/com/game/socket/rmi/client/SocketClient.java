/*
 * Owns one MINA TCP connection to a host and port and exposes blocking request/reply through
 * SocketHandler. open() builds a new connector and handler and attaches the logging context, AMF3
 * codec and thread-pool filters, which are shared by every instance. It then waits for the
 * connection. close() asks the session to close, waits a bounded time for it, then disposes the
 * connector. send() must come after a successful open(), because the handler is created there.
 */
package com.game.socket.rmi.client;

import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.mina.codec.client.Amf3ProtocolCodecFactory;
import com.game.commons.util.DateUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketClient {
	
	private final Logger log = LoggerFactory.getLogger(getClass());

	private String host = "localhost";
	
	private int port = 10101;
	
	private IoSession session;
	private SocketHandler handler;
	private NioSocketConnector connector;
	
	/**
	 * These static filters are built once and reused by every SocketClient, so all connections
	 * share one codec filter and one thread pool.
	 */
	private static MdcInjectionFilter mdcInjectionFilter;
	
	private static ProtocolCodecFilter protocolCodecFilter;
	
	private static ExecutorFilter executorFilter;
	
	private static ExecutorService executorService;
	
	/**
	 * Milliseconds close() waits for the session to finish closing before disposing anyway.
	 */
	private long closeTimeout = 10000L;
	
	public SocketClient(String host, int port){
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Returns false instead of throwing when the connection fails; session then keeps its earlier
	 * value, which is null for a new client.
	 */
	public boolean open(){
		if(session != null && session.isConnected()){
			throw new IllegalStateException("客户端已连接,先关闭现有连接");
		}
		
		handler = new SocketHandler();
		connector = new NioSocketConnector();
		SocketAddress address = new InetSocketAddress(host, port);
		
		try {
			//放入mdc
			if(mdcInjectionFilter==null) mdcInjectionFilter = new MdcInjectionFilter();
			if(protocolCodecFilter==null) protocolCodecFilter = new ProtocolCodecFilter(new Amf3ProtocolCodecFactory());
			if(executorFilter==null){
				executorService = Executors.newCachedThreadPool();
				executorFilter = new ExecutorFilter(executorService);
			} else if(executorService.isTerminated()){
				executorFilter.destroy();
				executorService = Executors.newCachedThreadPool();
				executorFilter = new ExecutorFilter(executorService);
			}
			
			// Order matters: the codec runs on the I/O thread before the executor filter, so
			// handler callbacks get decoded Response objects on pool threads.
			connector.getFilterChain().addLast("mdc", mdcInjectionFilter);
			connector.getFilterChain().addLast("codec", protocolCodecFilter);
			connector.getFilterChain().addLast("threadPool", executorFilter);
			connector.setHandler(handler);
			// Both-idle time of 30 seconds, in MINA's default unit of seconds.
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 30);
			connector.getSessionConfig().setKeepAlive(true);
			connector.getSessionConfig().setSoLinger(0); //close()立即返回
			ConnectFuture future = connector.connect(address);
	        // Blocks the calling thread until the connect succeeds or fails, ignoring interrupts.
	        future.awaitUninterruptibly();
	        if (!future.isConnected()) {
	        	connector.dispose();
	        	return false;
	        }
	        session = future.getSession();
		} catch (Exception e) {
			log.error("远程连接失败:", e);
			connector.dispose();
        	return false;
		} 
		return true;
	}
	
	public void close(){
        if (session != null && session.isConnected()) {
            // close(false) lets queued writes flush before the socket closes.
            CloseFuture close = session.close(false);
            long curTime = DateUtil.getCurrentTime();
            // Polls every 100 ms; after closeTimeout (10 s) it stops waiting and disposes the
            // connector anyway.
            while (true) {
                if (close.isClosed()) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                    if(curTime+closeTimeout < DateUtil.getCurrentTime()){
                        break;
                    }
                } catch (InterruptedException e) {
                    log.error("ERROR:", e);
                }
            }
            connector.dispose();
        } else {
        	// Covers a failed or never-connected open, where the connector may still hold
        	// resources.
        	if(connector != null && !connector.isDisposed()){
        		connector.dispose();
        	}
        }
	}
	
	public Response send(Request request, boolean needReturn) throws IOException{
		return handler.sendRequest(request, needReturn);
	}
	
	public boolean isConnected(){
        return session.isConnected();
	}
	
	public IoSession getSession() {
		return session;
	}

}
