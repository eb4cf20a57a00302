/*
 * Exercises CustomCodec's static byte conversions. Per the test names, dest 10000 carries the body
 * by Java serialization and other dests by AMF3. The tests check that every header field survives
 * the round trip, that an RMI body of a foreign class decodes to null, that a pre-encoded response
 * is sent as-is, and that compression inverts and stops on cut-off input.
 */
package com.game.commons.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.message.ResponseResult;
import com.game.socket.rmi.RmiLookupMessage;

import java.util.Arrays;

import flex.messaging.io.amf.ASObject;

import org.junit.Test;

public class CustomCodecTest {

	private final Amf3Serializer serializer = new Amf3Serializer();

	/**
	 * Fixed sn 7, cmd 3 and time let each decoded field be compared; only dest and the body vary
	 * between cases.
	 */
	private static Request request(int dest, Object value) {
		Request req = new Request();
		req.setSn(7);
		req.setDest(dest);
		req.setCmd(3);
		req.setTime(1234567890123L);
		req.setValue(value);
		return req;
	}

	/**
	 * Same idea for responses, with sn 9, cmd 4 and status 2; the result is wrapped in a
	 * ResponseResult as Response requires.
	 */
	private static Response response(int dest, Object result) {
		ResponseResult value = new ResponseResult();
		value.setResult(result);
		Response resp = new Response();
		resp.setSn(9);
		resp.setDest(dest);
		resp.setCmd(4);
		resp.setTime(1234567890123L);
		resp.setStatus(2);
		resp.setValue(value);
		return resp;
	}

	@Test
	public void requestRoundTripsByJavaSerializationForRmiAndByAmf3Otherwise() {
		// Dest 10000 takes the RMI path, so the RmiLookupMessage must come back as that type with
		// its interface name intact.
		Request rmi = CustomCodec.decodeRequest(CustomCodec.encodeRequest(request(10000, new RmiLookupMessage("a.B")), serializer), serializer);
		assertEquals(7, rmi.getSn());
		assertEquals(10000, rmi.getDest());
		assertEquals(3, rmi.getCmd());
		assertEquals(1234567890123L, rmi.getTime());
		assertEquals("a.B", ((RmiLookupMessage) rmi.getValue()).getInterfaceName());

		// Dest 20 takes the AMF3 path; a plain String body is enough to show the value survives.
		Request amf = CustomCodec.decodeRequest(CustomCodec.encodeRequest(request(20, "move"), serializer), serializer);
		assertEquals(20, amf.getDest());
		assertEquals("move", amf.getValue());
	}

	@Test
	public void responseRoundTripsForRmiAndAmf3Dests() {
		// Both encodings go through the same assertions, so a header field lost on either path
		// fails the test.
		for (int dest : new int[] { 10000, 20 }) {
			Response resp = CustomCodec.decodeResponse(CustomCodec.encodeResponse(response(dest, "ok")), serializer);
			assertEquals(9, resp.getSn());
			assertEquals(dest, resp.getDest());
			assertEquals(4, resp.getCmd());
			assertEquals(1234567890123L, resp.getTime());
			assertEquals(2, resp.getStatus());
			assertEquals("ok", resp.getValue().getResult());
		}
	}

	@Test
	public void rmiBodyOfAClassOutsideJavaAndTheProjectIsRefused() {
		// ASObject is a flex class, outside java.* and com.game.*, so reading it back as an RMI
		// body is refused. Each decode then gives null instead of throwing.
		ASObject foreign = new ASObject();
		assertNull(CustomCodec.decodeRequest(CustomCodec.encodeRequest(request(10000, foreign), serializer), serializer));
		assertNull(CustomCodec.decodeResponse(CustomCodec.encodeResponse(response(10000, foreign)), serializer));
	}

	@Test
	public void preEncodedResponseIsSentAsItsBytes() {
		// The result "ignored" is never encoded: once encodeByte is set, encodeResponse hands back
		// that same array, which assertSame checks by identity.
		Response resp = response(20, "ignored");
		byte[] bytes = { 1, 2, 3 };
		resp.setEncodeByte(bytes);
		assertSame(bytes, CustomCodec.encodeResponse(resp));
	}

	@Test
	public void encodeAndDecodeGoThroughAmf3() {
		// encode is static, but decode is called on an instance, hence the new CustomCodec().
		byte[] bytes = CustomCodec.encode(Arrays.asList(1, 2), serializer);
		assertEquals(Arrays.asList(1, 2), new CustomCodec().decode(bytes, serializer));
	}

	/**
	 * The timeout fails the test if decompressing truncated input loops instead of returning.
	 */
	@Test(timeout = 5000)
	public void compressRoundTripAndTruncatedInputEnds() {
		// Bytes cycling through 0 to 6 compress well, so half the compressed length cuts the
		// stream off well before its end.
		byte[] input = new byte[5000];
		for (int i = 0; i < input.length; i++) {
			input[i] = (byte) (i % 7);
		}
		byte[] compressed = CustomCodec.compressBytes(input);
		assertArrayEquals(input, CustomCodec.decompressBytes(compressed));
		// Half a stream cannot inflate back to the whole; decompressBytes gives an empty array,
		// not partial data and not an exception.
		assertEquals(0, CustomCodec.decompressBytes(Arrays.copyOf(compressed, compressed.length / 2)).length);
	}
}
