/*
 * Sends a float in String.valueOf form, e.g. 0.1f as "0.1".
 */
package com.api.connection.httpgateway.request.params;

public class FloatParam extends BaseParam
{
	public FloatParam(String name, float value)
	{
		super(name, String.valueOf(value));
	}
}
