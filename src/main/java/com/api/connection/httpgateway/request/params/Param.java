/*
 * Sends a string value exactly as given, with no conversion.
 */
package com.api.connection.httpgateway.request.params;

public class Param extends BaseParam
{
	public Param(String name, String value)
	{
		super(name, value);
	}
}
