package com.api.connection.httpgateway.result;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The exception that ended a request (null on success), its aborted state and the cookies it
 * returned.
 */
public class GatewayResult
{
	private Exception exception;
	private boolean aborted;
	private List<Cookie> cookies;

	public GatewayResult(Exception exception, boolean aborted)
	{
		this(exception, aborted, null);
	}

	public GatewayResult(Exception exception, boolean aborted, List<Cookie> cookies)
	{
		this.exception = exception;
		this.aborted = aborted;
		this.cookies = cookies;
	}

	public Exception getError()
	{
		return exception;
	}
}
