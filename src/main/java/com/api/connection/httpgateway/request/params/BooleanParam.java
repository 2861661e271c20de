/*
 * Sends a boolean as the text "true" or "false".
 */
package com.api.connection.httpgateway.request.params;

public class BooleanParam extends BaseParam
{
	public BooleanParam(String name, boolean value)
	{
		super(name, String.valueOf(value));
	}
}
