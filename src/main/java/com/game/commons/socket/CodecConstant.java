/*
 * Defines the packet header length and a packet marker int, with the marker's bytes computed once
 * at class load.
 */
package com.game.commons.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CodecConstant {

	public static final int PACKAGE_HEADER_LEN = 8;
	public static int PACKAGE_HEADER_ID = 0x91201314;
	public static byte[] PACKAGE_HEADER_ID_BYTE;
	static {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(out);
		try {
			// DataOutputStream writes big-endian, so the array holds the int's 4 bytes high byte
			// first; later reassigning PACKAGE_HEADER_ID does not refresh it.
			os.writeInt(PACKAGE_HEADER_ID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		PACKAGE_HEADER_ID_BYTE = out.toByteArray();
	}

}
