/*
 * Holds the policy-file request marker and a response built from the crossDomain.xml classpath
 * resource, each as a NUL-terminated byte array and string. getPolicies runs twice during class
 * initialization, once for the byte form and once for the string form, so a read failure makes the
 * class fail to initialize.
 */
package com.game.commons.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PoliciesHelper {

	/**
	 * String.getBytes uses the platform default charset, and the trailing NUL counts toward
	 * REQUEST_LENGTH.
	 */
	public final static byte[] REQUEST = "<policy-file-request/>\0".getBytes();

	public static final String REQUEST_STRING = "<policy-file-request/>";

	public final static int REQUEST_LENGTH = REQUEST.length;

	public final static byte[] RESPONSE = new StringBuilder().append(getPolicies(PoliciesHelper.class.getClassLoader())).append('\0')
			.toString().getBytes();

	public final static int RESPONSE_LENGTH = RESPONSE.length;

	public static final String RESPONSE_STRING = new StringBuilder().append(getPolicies(PoliciesHelper.class.getClassLoader())).append('\0')
			.toString();

	public static String getPolicies(ClassLoader classLoader) {
		InputStream is = null;
		try {
			is = classLoader.getResourceAsStream("crossDomain.xml");
			assert(is != null);

			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			// Lines are appended with their line breaks removed, so the returned text is the whole
			// file joined into one line.
			while (reader.ready()) {
				sb.append(reader.readLine());
			}
			return sb.toString();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ignored) {
				}
		}
	}
}
