/*
 * Converts objects to bytes and back with Java serialization. Reading resolves each class in the
 * stream and throws InvalidClassException for any class whose element type is not primitive,
 * java.* or com.game.*.
 */
package com.game.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 描述 对象与字节数组互转(Java序列化); 只读回 java.* 与 com.game.* 的类(及其数组)
 */
public class ObjectUtil {

	public static byte[] object2ByteArray(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		try {
			oos.writeObject(obj);
			// The flush pushes ObjectOutputStream's buffered block data into bos, so toByteArray
			// sees the whole stream and not just a prefix.
			oos.flush();
			return bos.toByteArray();
		} finally {
			oos.close();
		}
	}

	public static Object byteArray2Object(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// super.resolveClass loads the class first, so a class missing from the classpath
				// fails with ClassNotFoundException before the name check runs.
				Class<?> clz = super.resolveClass(desc);
				Class<?> type = clz;
				// Unwraps arrays down to their element type, so String[][] is judged as String and
				// int[] as the primitive int.
				while (type.isArray())
					type = type.getComponentType();
				// The prefix test decides alone, so an array of a refused class, such as a flex
				// ASObject[], is refused too.
				if (type.isPrimitive() || type.getName().startsWith("java.") || type.getName().startsWith("com.game."))
					return clz;
				throw new InvalidClassException(desc.getName(), "不允许反序列化的类");
			}
		};
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
