/*
 * Round-trips a ResponseResult holding a map through Amf3Serializer. It checks that the object
 * comes back as a ResponseResult whose map still holds an Integer, a String and a list.
 */
package com.game.commons.serialzer;

import static org.junit.Assert.assertEquals;

import com.game.commons.socket.message.ResponseResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class Amf3SerializerTest {

	@Test
	public void beanReadsBackAsSameTypeAndValues() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("level", 12);
		map.put("name", "hero");
		map.put("items", Arrays.asList("sword", "shield"));
		ResponseResult bean = new ResponseResult();
		bean.setResult(map);

		Amf3Serializer serializer = new Amf3Serializer();
		ResponseResult read = (ResponseResult) serializer.readObject(serializer.writeBytes(bean));
		Map<?, ?> readMap = (Map<?, ?>) read.getResult();
		// 12 was put as an Integer, so this equality also checks that AMF3 reads the number back
		// as an Integer and not as another numeric type.
		assertEquals(12, readMap.get("level"));
		assertEquals("hero", readMap.get("name"));
		// List equality compares elements in order, so any List implementation that AMF3 builds on
		// reading passes.
		assertEquals(Arrays.asList("sword", "shield"), readMap.get("items"));
	}
}
