/*
 * Frames incoming bytes as a header id, a length, then a body of that many bytes. For the MINA
 * demuxing decoder it reports whether a full valid packet is buffered, then cuts it out.
 * Subclasses turn each body into a message object. decodable checks the header id and length
 * first; decode assumes that check has passed and only re-reads both fields to find the body.
 */
package com.game.commons.socket.mina.codec;

import com.game.commons.socket.CodecConstant;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageDecoder<T> implements MessageDecoder {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected boolean debug = log.isDebugEnabled();

	/**
	 * MINA's demuxing decoder puts the buffer position back after this call, so the reads here
	 * only peek. Returns NEED_DATA until the header and the whole body are in, NOT_OK for a wrong
	 * header id or a non-positive length, and OK otherwise.
	 */
	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		int remaining = in.remaining();
		// 包头Id(4字节) + 包长度(4字节)
		if (remaining < CodecConstant.PACKAGE_HEADER_LEN) {
			// 未接收完整数据包长度
			return MessageDecoderResult.NEED_DATA;
		}
		
		// 取包头Id
		int package_header_id = in.getInt();
		if (CodecConstant.PACKAGE_HEADER_ID != package_header_id) {
			log.debug("无法解码, 包标志 {} 错误,正确包标志 {}", package_header_id,
					CodecConstant.PACKAGE_HEADER_ID);
			return MessageDecoderResult.NOT_OK;
		}
		
		// 取包长度, 判断数据包是否完整
		int len = in.getInt();
		remaining = in.remaining();
		// Example: len 20 with 12 bytes left after the header gives NEED_DATA. A negative len
		// never passes this test, so it reaches the len <= 0 check below.
		if (remaining < len) {
			// 未接收完整数据包长度
			return MessageDecoderResult.NEED_DATA;
		}
		
		if (len <= 0) {
			log.debug("无法解码, 长度{}", len);
			return MessageDecoderResult.NOT_OK;
		}
		return MessageDecoderResult.OK;
	}
	
	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int remaining = in.remaining();
		
		if (remaining < CodecConstant.PACKAGE_HEADER_LEN) {
			return MessageDecoderResult.NEED_DATA;
		}
		
		// 取包头Id
		int package_header_id = in.getInt();
		log.debug("包标志 {}", package_header_id);
		
		// 取包长度
		int len = in.getInt();
		
		remaining = in.remaining();
		if (remaining < len) {
			// 未接收完整数据包
			return MessageDecoderResult.NEED_DATA;
		}
		
		// Reading exactly len bytes leaves any later packet in the buffer for the next decode
		// round.
		byte[] data = new byte[len];
		in.get(data);
		T msg = doCustomDecode(data);
        // A null result still returns OK: the body bytes are consumed and dropped, and nothing
        // goes down the filter chain.
        if (msg != null) {
        	out.write(msg);
        }
		return MessageDecoderResult.OK;
	}
	
	/**
	 * Gets exactly the body bytes, without header id or length.
	 */
	protected abstract T doCustomDecode(byte[] data);
	
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		if (debug)
			log.debug("完成解码!!");
	}


}
