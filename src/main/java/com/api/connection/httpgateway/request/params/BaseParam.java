package com.api.connection.httpgateway.request.params;

/**
 * A named request value in its text form; a null value is sent as an empty string.
 */
public class BaseParam
{
	private String name;
	private String value;

	public BaseParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value == null ? "" : value;
	}
}
