/*
 * Tests the client-side MINA codec on a ProtocolCodecSession, without a socket. Frames are a
 * header id int, a body length int, then the body that CustomCodec produces. It checks the
 * encoder's layout and the decoder's three verdicts on partial, foreign and whole frames. It also
 * checks that a policy reply at the start of the stream is skipped, and that the policy text is
 * loaded from the classpath.
 */
package com.game.commons.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.message.ResponseResult;
import com.game.commons.socket.mina.codec.client.Amf3MessageDecoder;
import com.game.commons.socket.mina.codec.client.Amf3MessageEncoder;
import com.game.commons.socket.mina.codec.client.Amf3ProtocolCodecFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.junit.Test;

public class MessageCodecTest {

	/**
	 * MINA's stand-alone codec session: encoders and decoders write into its output queues, which
	 * the tests poll.
	 */
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	/**
	 * Lays out a frame the way the encoder writes one: header id, body length, body. The flip sets
	 * it up to be read from the start.
	 */
	private static IoBuffer frame(int headerId, byte[] body) {
		IoBuffer buf = IoBuffer.allocate(CodecConstant.PACKAGE_HEADER_LEN + body.length);
		buf.putInt(headerId).putInt(body.length).put(body).flip();
		return buf;
	}

	@Test
	public void encoderWritesHeaderIdLengthAndBody() throws Exception {
		Request req = new Request();
		req.setDest(20);
		req.setValue("hello");
		new Amf3MessageEncoder().encode(session, req, session.getEncoderOutput());
		// The encoder writes one IoBuffer holding the whole frame.
		IoBuffer buf = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] body = CustomCodec.encodeRequest(req, new Amf3Serializer());
		assertEquals(CodecConstant.PACKAGE_HEADER_ID, buf.getInt());
		assertEquals(body.length, buf.getInt());
		// After the two getInt calls the position sits at the body, and IoBuffer equality compares
		// only the remaining bytes, so this checks the body alone.
		assertEquals(IoBuffer.wrap(body), buf);
	}

	@Test
	public void decodableTellsNeedDataNotOkAndOk() {
		Amf3MessageDecoder decoder = new Amf3MessageDecoder();
		IoBuffer whole = frame(CodecConstant.PACKAGE_HEADER_ID, new byte[30]);
		// Five bytes cannot even hold the two header ints.
		assertEquals(MessageDecoderResult.NEED_DATA, decoder.decodable(session, IoBuffer.wrap(new byte[5])));
		// The first 20 bytes hold both header ints plus 12 of the 30 body bytes, so the length is
		// known but the body is incomplete.
		assertEquals(MessageDecoderResult.NEED_DATA, decoder.decodable(session, whole.getSlice(0, 20)));
		// An unknown header id rules the frame out whatever its length.
		assertEquals(MessageDecoderResult.NOT_OK, decoder.decodable(session, frame(0x12345678, new byte[30])));
		assertEquals(MessageDecoderResult.OK, decoder.decodable(session, whole));
	}

	@Test
	public void clientDecoderSkipsPolicyResponseAtStreamStart() throws Exception {
		ResponseResult value = new ResponseResult();
		value.setResult("ok");
		Response resp = new Response();
		resp.setSn(5);
		resp.setDest(20);
		resp.setValue(value);
		IoBuffer in = IoBuffer.allocate(256).setAutoExpand(true);
		// The policy reply bytes come before a normal frame, as at the start of a stream. Decoding
		// must drop them and yield exactly one Response.
		in.put(PoliciesHelper.RESPONSE).put(frame(CodecConstant.PACKAGE_HEADER_ID, CustomCodec.encodeResponse(resp))).flip();

		// One decode call gets the whole buffer, so both the skip and the frame must be handled in
		// a single pass.
		new Amf3ProtocolCodecFactory().getDecoder(session).decode(session, in, session.getDecoderOutput());
		assertEquals(1, session.getDecoderOutputQueue().size());
		Response read = (Response) session.getDecoderOutputQueue().poll();
		assertEquals(5, read.getSn());
		assertEquals("ok", read.getValue().getResult());
	}

	@Test
	public void policyFileIsReadFromClasspathAndResponseEndsWithNul() {
		String policies = PoliciesHelper.getPolicies(getClass().getClassLoader());
		assertTrue(policies.contains("<cross-domain-policy>"));
		// RESPONSE is the policy text plus one terminating NUL character, compared here as a
		// String in the default charset.
		assertEquals(policies + '\0', new String(PoliciesHelper.RESPONSE));
	}
}
