/*
 * Checks that UpdatePropertyValue returns its properties in the same order as getValues returns
 * their values, and that clear empties both.
 */
package com.game.commons.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdatePropertyValueTest {

	@Test
	public void propertiesAndValuesLineUpAndClearEmpties() {
		UpdatePropertyValue upv = new UpdatePropertyValue().addProperty("level", 3).addProperty("name", "hero").addProperty("gold", 100L);
		Object[] values = upv.getValues();
		int i = 0;
		// Pairs each property with the value at the same index; after three addProperty calls, i
		// must end at 3.
		for (String property : upv.getProperties()) {
			assertEquals(upv.getPropertyValue().get(property), values[i++]);
		}
		assertEquals(3, i);
		upv.clear();
		assertTrue(upv.getProperties().isEmpty());
		assertEquals(0, upv.getValues().length);
	}
}
