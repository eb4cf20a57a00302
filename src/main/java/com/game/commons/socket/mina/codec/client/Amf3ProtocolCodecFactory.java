/*
 * Registers the AMF3 decoder for all incoming data and the AMF3 encoder for every outgoing type
 * (Object.class); the demux factory builds both from their classes.
 */
package com.game.commons.socket.mina.codec.client;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

public class Amf3ProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public Amf3ProtocolCodecFactory(){
		super.addMessageDecoder(Amf3MessageDecoder.class);
		super.addMessageEncoder(Object.class, Amf3MessageEncoder.class);
	}
}
