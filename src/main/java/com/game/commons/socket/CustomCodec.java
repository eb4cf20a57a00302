/*
 * Turns Request and Response messages into byte arrays and back, and compresses or decompresses
 * raw bytes with Deflater and Inflater. Each message starts with a fixed big-endian header of sn,
 * dest, cmd and time, plus status for responses, followed by an optional body. The body goes
 * through ObjectUtil when dest equals RMI_DEST and through the AMF3 serializer otherwise. Decoders
 * rely on the header length constants to find where the body starts, so the field order in the
 * encode and decode methods must stay identical. Message encode and decode failures are logged and
 * returned as null.
 */
package com.game.commons.socket;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.message.Request;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.message.ResponseResult;
import com.game.commons.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomCodec {
	private static Logger log = LoggerFactory.getLogger(CustomCodec.class);

	private static Amf3Serializer amf3Serializer = new Amf3Serializer();

	/**
	 * Bytes before a request body: three 4-byte ints for sn, dest and cmd plus an 8-byte double
	 * for time, 12 + 8 = 20.
	 */
	private final static int REQUEST_HEADER_LEN = 20;
	/**
	 * A response header adds the 4-byte status int to the request layout: 20 + 4 = 24.
	 */
	private final static int RESPONSE_HEADER_LEN = 24;
	/**
	 * A dest equal to this value switches the body codec from AMF3 to ObjectUtil, on both the
	 * encode and the decode side.
	 */
	private final static int RMI_DEST = 10000;

	public CustomCodec() {
	}

	/**
	 * Reads the header in the order encodeResponse writes it, then decodes any bytes after the
	 * 24-byte header as the ResponseResult value; the serializer argument is used only for the
	 * AMF3 branch. Data shorter than the header hits EOFException and, like any other read or
	 * class-loading failure, yields null.
	 */
	public static Response decodeResponse(byte[] data, Amf3Serializer serializer) {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new ByteArrayInputStream(data));
			int sn = input.readInt();
			int dest = input.readInt();
			int cmd = input.readInt();
			Double time = input.readDouble();
			int status = input.readInt();
			Response resp = new Response();
			resp.setSn(sn);
			resp.setDest(dest);
			resp.setCmd(cmd);
			// Time travels as a double; longValue drops any fraction, so 1500.0 becomes 1500.
			resp.setTime(time.longValue());
			resp.setStatus(status);
			// Exactly 24 bytes means no body and the value stays unset; for example 124 bytes
			// leaves a 100-byte body.
			if (data.length > RESPONSE_HEADER_LEN) {
				byte[] b = new byte[data.length - RESPONSE_HEADER_LEN];
				input.read(b);
				// The cast requires the decoded body to be a ResponseResult; anything else throws
				// ClassCastException, which is not caught here.
				if (resp.getDest() == RMI_DEST)
					resp.setValue((ResponseResult) ObjectUtil.byteArray2Object(b));
				else
					resp.setValue((ResponseResult) serializer.readObject(b));
			}
			log.debug("Response 解码数据大小 [{}]b", data.length);
			return resp;
		} catch (ClassNotFoundException e) {
			log.error("ERROR", e);
			return null;
		} catch (IOException e) {
			log.error("ERROR", e);
			return null;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Uses the shared static serializer, so concurrent callers take turns through its synchronized
	 * methods.
	 */
	public static byte[] encodeResponse(Response resp) {
		return encodeResponse(resp, amf3Serializer);
	}

	public static byte[] encodeResponse(Response resp, Amf3Serializer serializer) {
		// Bytes already stored on the response are returned unchanged, and no header or body is
		// written.
		if (resp.getEncodeByte() != null) {
			return resp.getEncodeByte();
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(os);
		try {
			output.writeInt(resp.getSn());
			output.writeInt(resp.getDest());
			output.writeInt(resp.getCmd());
			// getTime is written as a double, matching the readDouble in decodeResponse.
			output.writeDouble(resp.getTime());
			output.writeInt(resp.getStatus());
			// A null value gives a header-only 24-byte message, which decodeResponse reads back
			// with no value.
			if (resp.getValue() != null) {
				byte[] bytes = null;
				if (resp.getDest() == RMI_DEST)
					bytes = ObjectUtil.object2ByteArray(resp.getValue());
				else
					bytes = serializer.writeBytes(resp.getValue());
				log.debug("Response属性Value数据大小[{}]b", bytes.length);
				output.write(bytes);
			}
			if (log.isDebugEnabled()) {
				log.debug("Response 已编码数据包大小[{}]b", output.size());
			}
			return os.toByteArray();
		} catch (IOException e) {
			log.error("AMF3编码出错", e);
		}finally{
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
				}
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
				}
		}
		// Reached only after an IOException was logged; callers get null instead of a byte array.
		return null;
	}

	/**
	 * Serializes a bare object with AMF3, with no header in front; returns null if writing fails.
	 */
	public static byte[] encode(Object obj, Amf3Serializer serializer) {
		try {
			byte[] bytes = serializer.writeBytes(obj);
			if (log.isDebugEnabled())
				log.debug("已编码数据包大小[{}]b", bytes.length);
			return bytes;
		} catch (IOException e) {
			log.error("ERROR", e);
		}
		return null;
	}

	/**
	 * Counterpart of encode: reads a headerless AMF3 payload and returns null on failure.
	 */
	public Object decode(byte[] bytes, Amf3Serializer serializer) {
		try {
			return serializer.readObject(bytes);
		} catch (ClassNotFoundException e) {
			log.error("ERROR", e);
		} catch (IOException e) {
			log.error("ERROR", e);
		}
		return null;
	}

	/**
	 * Mirrors decodeResponse with a 20-byte header and no status field; the body is stored as a
	 * plain Object with no cast.
	 */
	public static Request decodeRequest(byte[] data, Amf3Serializer serializer) {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new ByteArrayInputStream(data));
			int sn = input.readInt();
			int dest = input.readInt();
			int cmd = input.readInt();
			Double time = input.readDouble();
			Request req = new Request();
			req.setSn(sn);
			req.setDest(dest);
			req.setCmd(cmd);
			req.setTime(time.longValue());
			// With exactly 20 bytes the request carries no value.
			if (data.length > REQUEST_HEADER_LEN) {
				byte[] b = new byte[data.length - REQUEST_HEADER_LEN];
				input.read(b);
				if (req.getDest() == RMI_DEST)
					req.setValue(ObjectUtil.byteArray2Object(b));
				else
					req.setValue(serializer.readObject(b));
				b = null;
			}
			log.debug("Request 解码数据大小 [{}]b", data.length);
			return req;
		} catch (ClassNotFoundException e) {
			log.error("ERROR", e);
			return null;
		} catch (IOException e) {
			log.error("ERROR", e);
			return null;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Writes sn, dest, cmd and time, then the value if it is non-null; unlike encodeResponse there
	 * is no shortcut for bytes already stored on the message. Returns null if the serializer
	 * fails.
	 */
	public static byte[] encodeRequest(Request req, Amf3Serializer serializer) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(os);
		try {
			output.writeInt(req.getSn());
			output.writeInt(req.getDest());
			output.writeInt(req.getCmd());
			output.writeDouble(req.getTime());
			if (req.getValue() != null) {
				byte[] bytes = null;
				if (req.getDest() == RMI_DEST)
					bytes = ObjectUtil.object2ByteArray(req.getValue());
				else
					bytes = serializer.writeBytes(req.getValue());
				output.write(bytes);
			}
			if (log.isDebugEnabled()){
				log.debug("Request 已编码数据包大小[{}]b", output.size());
			}
			return os.toByteArray();
		} catch (IOException e) {
			log.error("AMF3编码出错", e);
		} finally{
			if(output != null)
				try {
					output.close();
				} catch (IOException e) {
				}
			if(os != null)
				try {
					os.close();
				} catch (IOException e) {
				}
		}

		return null;
	}

	/**
	 * Chunk size in bytes for each deflate or inflate step; longer outputs are gathered over
	 * several loop passes.
	 */
	private static int cachesize = 1024;

	/**
	 * <p>
	 * <i>压缩字节码</i>
	 * </p>
	 * @param input 源字节
	 * @return 返回被压缩的字节
	 */
	public static byte[] compressBytes(byte[] input) {
		// Compresses the whole input in one pass with default Deflater settings; finish() marks
		// the input as complete, so deflate keeps producing output until finished() turns true.
		Deflater compresser = new Deflater();
		compresser.setInput(input);
		compresser.finish();
		byte[] output = new byte[0];

		// This is only the initial capacity; the stream grows if the compressed output is longer
		// than the input.
		ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[cachesize];
			// Each pass copies at most 1024 bytes; for example, 2500 compressed bytes take three
			// passes of 1024, 1024 and 452.
			while (!compresser.finished()) {
				int got = compresser.deflate(buf);
				o.write(buf, 0, got);
			}
			output = o.toByteArray();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output;
	}

	/**
	 * <p>
	 * <i>解压字节码</i>
	 * </p>
	 * @param input 压缩字节
	 * @return 返回源字节
	 */
	public static byte[] decompressBytes(byte[] input) {
		// Stays empty unless the stream reaches its end, so truncated input, input that needs a
		// dictionary, or malformed input returns a zero-length array rather than partial data.
		byte[] output = new byte[0];
		Inflater decompresser = new Inflater();
		decompresser.setInput(input);

		ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
		try {
			byte[] buf = new byte[cachesize];
			while (true) {
				// Checked before inflating, so once the stream is complete the gathered bytes are
				// copied out and the loop stops.
				if (decompresser.finished()) {
					output = o.toByteArray();
					break;
				}
				int got = decompresser.inflate(buf);
				// truncated or incomplete data: no further progress is possible
				if (got == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				o.write(buf, 0, got);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return output;
	}
}
