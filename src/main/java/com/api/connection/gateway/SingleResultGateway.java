/*
 * Builds one result per response by passing the single reader from prepareDataReader to the
 * subclass's prepareObject.
 */
package com.api.connection.gateway;

import com.api.connection.httpgateway.response.Response;
import com.api.interfaces.DataReader;

public abstract class SingleResultGateway<T, E> extends CommonDomainGateway<T, E>
{
	@Override
	protected T prepareResult(Response<E> response)
	{
		return prepareObject(prepareDataReader(response));
	}
	
	protected abstract T prepareObject(DataReader dataReader);
}
