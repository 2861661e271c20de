/*
 * Carries a gateway call's outcome: the parent's exception and aborted flag, plus a domain error
 * and the typed result, with cookies handed to the parent when the second constructor is used.
 */
package com.api.connection.gateway;

import com.api.connection.httpgateway.result.GatewayResult;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class DomainGatewayResult<T> extends GatewayResult 
{
	private T result;
	private GatewayError gatewayError;
	
	public DomainGatewayResult(Exception exception, boolean aborted, GatewayError gatewayError, T result)
	{
		super(exception, aborted);
		initFields(gatewayError, result);
	}

	public DomainGatewayResult(Exception exception, boolean aborted, GatewayError gatewayError, T result, List<Cookie> cookies)
	{
		super(exception, aborted, cookies);
		initFields(gatewayError, result);
	}
	
	public T getResult() 
	{
		return result;
	}

	public GatewayError getGatewayError()
	{
		return gatewayError;
	}
	
	/**
	 * Shared by both constructors so the two fields are set in one place; both are stored as
	 * given, without checks.
	 */
	private void initFields(GatewayError gatewayError, T result) 
	{
		this.result = result; 
		this.gatewayError = gatewayError;
	}
}
