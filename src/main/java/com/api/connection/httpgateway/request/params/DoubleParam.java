/*
 * Sends a double in String.valueOf form, e.g. "1.5" or "1.0E10".
 */
package com.api.connection.httpgateway.request.params;

public class DoubleParam extends BaseParam
{
	public DoubleParam(String name, double value)
	{
		super(name, String.valueOf(value));
	}
}
