/*
 * Keeps served objects by interface name in a concurrent map; start wires a MINA acceptor whose
 * codec turns frames into Requests and Responses with CustomCodec. Each answer copies sn, dest and
 * cmd from its request. A call picks the public method whose name and comma-joined parameter type
 * names match, and returns any thrown exception unwrapped from InvocationTargetException. Any
 * session error closes that session.
 */
package com.game.stub;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.CustomCodec;
import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.message.ResponseResult;
import com.game.commons.socket.mina.codec.AbstractMessageDecoder;
import com.game.commons.socket.mina.codec.AbstractMessageEncoder;
import com.game.socket.rmi.RmiInvocetionMessage;
import com.game.socket.rmi.RmiLookupMessage;
import com.game.socket.rmi.RmiResultMessage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the game server, which this project does not hold. It serves
 * registered objects under their interface to the RMI client: it answers
 * RmiLookupMessage with a bean name (null when the interface is not
 * registered) and RmiInvocetionMessage with an RmiResultMessage carrying the
 * return value or the exception of the invoked method. Frames go through the
 * project's own codec, turned round: requests in, responses out.
 */
public class GameServerStub extends IoHandlerAdapter {

	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	private NioSocketAcceptor acceptor;

	public <T> void register(Class<T> interfaceClz, T service) {
		services.put(interfaceClz.getName(), service);
	}

	/** Binds on the loopback address; port 0 takes any free port. Returns the bound port. */
	public int start(int port) throws IOException {
		final Amf3Serializer serializer = new Amf3Serializer();
		DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
		codec.addMessageDecoder(new AbstractMessageDecoder<Request>() {
			@Override
			protected Request doCustomDecode(byte[] data) {
				return CustomCodec.decodeRequest(data, serializer);
			}
		});
		codec.addMessageEncoder(Response.class, new AbstractMessageEncoder<Response>() {
			@Override
			protected byte[] doCustomEncode(Response resp) {
				return CustomCodec.encodeResponse(resp, serializer);
			}
		});
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor.getLocalAddress().getPort();
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Request req = (Request) message;
		ResponseResult result = new ResponseResult();
		if (req.getValue() instanceof RmiLookupMessage) {
			Object service = services.get(((RmiLookupMessage) req.getValue()).getInterfaceName());
			result.setResult(service == null ? null : service.getClass().getSimpleName());
		} else {
			result.setResult(invoke((RmiInvocetionMessage) req.getValue()));
		}
		Response resp = new Response();
		resp.setSn(req.getSn());
		resp.setDest(req.getDest());
		resp.setCmd(req.getCmd());
		resp.setTime(System.currentTimeMillis());
		resp.setValue(result);
		session.write(resp);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}

	private RmiResultMessage invoke(RmiInvocetionMessage message) {
		RmiResultMessage result = new RmiResultMessage();
		try {
			Object service = services.get(message.getInterfaceName());
			if (service == null) {
				throw new IllegalArgumentException("not served: " + message.getInterfaceName());
			}
			Method method = findMethod(Class.forName(message.getInterfaceName()), message);
			result.setValue(method.invoke(service, message.getArgs()));
		} catch (InvocationTargetException e) {
			result.setException(e.getCause());
		} catch (Exception e) {
			result.setException(e);
		}
		return result;
	}

	private static Method findMethod(Class<?> interfaceClz, RmiInvocetionMessage message) throws NoSuchMethodException {
		for (Method method : interfaceClz.getMethods()) {
			List<String> names = new ArrayList<String>();
			for (Class<?> type : method.getParameterTypes()) {
				names.add(type.getName());
			}
			if (method.getName().equals(message.getMethodName()) && String.join(",", names).equals(message.getParams())) {
				return method;
			}
		}
		throw new NoSuchMethodException(message.getInterfaceName() + "." + message.getMethodName() + "(" + message.getParams() + ")");
	}
}
