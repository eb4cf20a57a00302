/*
 * Frames each outgoing message as a header id and a length, then the body bytes that the subclass
 * serializes. Policy response bytes are the one exception and are written raw. Nothing is written
 * for a null message or a disconnected session.
 */
package com.game.commons.socket.mina.codec;

import com.game.commons.socket.CodecConstant;
import com.game.commons.socket.PoliciesHelper;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageEncoder<T> implements MessageEncoder<T> {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected boolean debug = false;
	@Override
	public void encode(IoSession session, T message, ProtocolEncoderOutput out) throws Exception {
		if (message == null) {
			// 空消息不写出
			return;
		}
		byte[] bytes = doCustomEncode(message);
		int msgLen = bytes.length;
		// The buffer is sized to the body only; auto-expand lets it grow to hold the two extra
		// 4-byte ints written before the body.
		IoBuffer buf = IoBuffer.allocate(msgLen);
        buf.setAutoExpand(true);
        //如果是安全校验文件,就不写入包头和长度
        if(!Arrays.equals(bytes, PoliciesHelper.RESPONSE)){
            buf.putInt(CodecConstant.PACKAGE_HEADER_ID);
            // The length counts the body alone, matching the decoder, which compares it with the
            // bytes left after reading the header.
            buf.putInt(msgLen);
        }
        buf.put(bytes);
        // Flip sets the limit at the written end and the position at 0, so MINA sends from the
        // start.
        buf.flip();
        // If the session has dropped, the encoded buffer is thrown away without error.
        if(session.isConnected()){
        	out.write(buf);
        }
	}

	protected abstract byte[]  doCustomEncode(T message);
}
