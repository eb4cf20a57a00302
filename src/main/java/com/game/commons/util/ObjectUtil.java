package com.game.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 描述 对象与字节数组互转(Java序列化)
 */
public class ObjectUtil {

	public static byte[] object2ByteArray(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(obj);
			oos.flush();
			return bos.toByteArray();
		} finally {
			oos.close();
		}
	}

	public static Object byteArray2Object(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
