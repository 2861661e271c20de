package com.api.connection.gateway;

/**
 * Thrown by a gateway hook that the subclass was meant to override.
 */
public class NotImplementedException extends RuntimeException
{
	public NotImplementedException(String message)
	{
		super(message);
	}
}
