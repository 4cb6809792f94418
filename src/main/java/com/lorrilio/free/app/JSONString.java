/*
 * Contract for objects that can render themselves as JSON text.
 */
package com.lorrilio.free.app;

public interface JSONString 
{
	public String toJSONString();

}
