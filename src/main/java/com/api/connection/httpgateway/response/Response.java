package com.api.connection.httpgateway.response;

/**
 * The body of a reply as the gateway's ResponseHandler turned it into E.
 */
public class Response<E>
{
	private E data;

	public Response(E data)
	{
		this.data = data;
	}

	public E getData()
	{
		return data;
	}
}
