/*
 * Turns a JSON array response into a list by mapping each reader from prepareDataReaderList
 * through prepareObject.
 */
package com.api.connection.gateway;

import com.api.connection.httpgateway.response.Response;
import com.api.interfaces.DataReader;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SetResultGateway<T> extends CommonDomainGateway<List<T>, JsonArray>
{
	@Override
	protected List<T> prepareResult(Response<JsonArray> response)
	{
		List<T> result = new ArrayList<T>();
		
		// Order follows the reader list; an empty list gives an empty result.
		for (DataReader dataReader:prepareDataReaderList(response))
			result.add(prepareObject(dataReader));
		
		return result;
	}
	
	protected abstract T prepareObject(DataReader dataReader);
}
