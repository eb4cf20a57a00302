/*
 * Encodes outgoing Request objects into framed AMF3 packets by turning each request into bytes and
 * letting the base class add header and length. A byte-array overload sends raw bytes unframed.
 */
package com.game.commons.socket.mina.codec.client;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.CustomCodec;
import com.game.commons.socket.message.Request;
import com.game.commons.socket.mina.codec.AbstractMessageEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class Amf3MessageEncoder extends AbstractMessageEncoder<Request> {

    /**
     * Writes the bytes exactly as given, with no header id, no length and no connection check.
     */
    public void encode(IoSession session, byte[] message, ProtocolEncoderOutput out) throws Exception {
        IoBuffer buf = IoBuffer.allocate(message.length);
        buf.setAutoExpand(true);
        buf.put(message);
        buf.flip();
        out.write(buf);
    }
	
	/**
	 * Delegates to the base class, which handles null messages and framing.
	 */
	@Override
	public void encode(IoSession session, Request message, ProtocolEncoderOutput out) throws Exception {
		super.encode(session, message, out);
	}

	private Amf3Serializer serializer = new Amf3Serializer();
	
	@Override
	protected byte[] doCustomEncode(Request req) {
		return CustomCodec.encodeRequest(req , serializer);
	}

}
