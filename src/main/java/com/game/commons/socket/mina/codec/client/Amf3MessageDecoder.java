/*
 * Decodes server replies into Response objects through the AMF3 serializer, using the base class
 * framing. The very first data seen may be the policy response block instead of a framed packet.
 * If it matches exactly, decode consumes it and emits nothing. After the first check, every call
 * goes straight to the header and length framing.
 */
package com.game.commons.socket.mina.codec.client;

import com.game.commons.serialzer.Amf3Serializer;
import com.game.commons.socket.CustomCodec;
import com.game.commons.socket.PoliciesHelper;
import com.game.commons.socket.message.Response;
import com.game.commons.socket.mina.codec.AbstractMessageDecoder;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class Amf3MessageDecoder extends AbstractMessageDecoder<Response> {

	/**是否忽略第一次请求*/
	protected boolean first_req = true;
	
	protected boolean ignorFirst(){
		return first_req;
	}
	
	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		int remaining = in.remaining();
		// If the first chunk is shorter than the policy block, the else path clears the flag, so
		// the block is only spotted when it arrives whole in the first read.
		if(ignorFirst() && remaining >= PoliciesHelper.RESPONSE_LENGTH){
			byte[] bytes = new byte[PoliciesHelper.RESPONSE_LENGTH];
			in.mark();
            in.get(bytes);
			if(Arrays.equals(bytes , PoliciesHelper.RESPONSE)){
				// The flag stays set on a match, so the decode call that follows also sees it and
				// skips the block.
				return MessageDecoderResult.OK;
			}
            first_req = false;
            // Reset returns to the mark, so the base class reads the header id from the true start
            // of the data.
            in.reset();
            return super.decodable(session, in);
		}
		first_req = false;
		return super.decodable(session, in);
	}
	
	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int remaining = in.remaining();
		if(ignorFirst() && remaining >= PoliciesHelper.RESPONSE_LENGTH){
			byte[] dst = new byte[PoliciesHelper.RESPONSE_LENGTH];
			in.mark();
            in.get(dst);
            //如果是安全校验文件,就直接跳过
            if(Arrays.equals(dst , PoliciesHelper.RESPONSE)){
            	first_req = false;
                // No message is written out; the block is consumed and the following bytes are
                // framed normally.
                return MessageDecoderResult.OK;
            }
            first_req = false;
            //否则就把这段拼回去,重置IOBuffer   
            in.reset();
            return super.decode(session, in, out);
		}else {
			return super.decode(session, in, out);
		}
	}
	
	/**
	 * Each decoder instance holds its own serializer.
	 */
	private Amf3Serializer serializer = new Amf3Serializer();
	
	@Override
	protected Response doCustomDecode(byte[] data) {
		return CustomCodec.decodeResponse(data , serializer);
	}

}
