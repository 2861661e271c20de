/*
 * Sends an int as its decimal text, e.g. -42 as "-42".
 */
package com.api.connection.httpgateway.request.params;

public class IntParam extends BaseParam
{
	public IntParam(String name, int value)
	{
		super(name, String.valueOf(value));
	}
}
