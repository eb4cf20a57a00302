/*
 * Gathers property-name and value pairs for a batch update in a HashMap; addProperty returns this
 * so calls can chain, and a repeated name keeps only its last value.
 */
package com.game.commons.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述 批量修改属性参数值
 */
public class UpdatePropertyValue {
	
	private Map<String, Object> propertyValue = new HashMap<String, Object>(4);
	
	
	public UpdatePropertyValue addProperty(String property, Object value){
		propertyValue.put(property, value);
		return this;
	}
	
	
	public Collection<String> getProperties(){
		return propertyValue.keySet();
	}
	
	/**
	 * Values come from the same HashMap as getProperties, so both iterate in the same order as
	 * long as the map is not changed between the two calls.
	 */
	public Object[] getValues(){
		return propertyValue.values().toArray();
	}


	public Map<String, Object> getPropertyValue() {
		return propertyValue;
	}


	public void clear() {
		propertyValue.clear();
	}

}
