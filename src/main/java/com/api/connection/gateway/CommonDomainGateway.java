/*
 * Base for domain gateways that build results through data readers: the single-result path asks
 * prepareDataReader for one reader, the set-result path asks prepareDataReaderList for a list, and
 * either method throws until a subclass overrides it.
 */
package com.api.connection.gateway;

import com.api.connection.httpgateway.HTTPGateway;
import com.api.connection.httpgateway.response.Response;
import com.api.interfaces.DataReader;

import java.util.List;

public abstract class CommonDomainGateway<T, E> extends DomainGateway<T, E>
{
	@Override
	protected HTTPGateway<E> createHTTPGateway()
	{
		return super.createHTTPGateway();
	}
	
	protected DataReader prepareDataReader(Response<E> response)
	{
		throw new NotImplementedException("Must be override in single domain gateway");
	}
	
	protected List<DataReader> prepareDataReaderList(Response<E> response)
	{
		throw new NotImplementedException("Must be override in set domain gateway");
	}
}
