/*
 * Sends a long as its decimal text, with no suffix.
 */
package com.api.connection.httpgateway.request.params;

public class LongParam extends BaseParam
{
	public LongParam(String name, long value)
	{
		super(name, String.valueOf(value));
	}
}
