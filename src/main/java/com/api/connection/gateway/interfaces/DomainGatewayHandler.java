package com.api.connection.gateway.interfaces;

import com.api.connection.gateway.DomainGatewayResult;

/**
 * Receives the result of DomainGateway.executeAsync on the main thread.
 */
public interface DomainGatewayHandler<T>
{
	void handleDomainGatewayResult(DomainGatewayResult<T> result);
}
