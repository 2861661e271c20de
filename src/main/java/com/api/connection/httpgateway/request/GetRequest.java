/*
 * Builds an HTTP GET whose URI carries the parameters in the order they were added. With no
 * parameters the URI is used unchanged, so no bare trailing "?" is appended.
 */
package com.api.connection.httpgateway.request;

import com.api.connection.httpgateway.request.params.BaseParam;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Parameters go in the query string, UTF-8 URL-encoded.
 */
public class GetRequest extends Request
{
	public GetRequest(String path, BaseParam... params)
	{
		super(path, params);
	}

	@Override
	public HttpUriRequest createHttpRequest(String uri)
	{
		if (getParams().isEmpty())
			return new HttpGet(uri);
		return new HttpGet(uri + "?" + URLEncodedUtils.format(getNameValuePairs(), "UTF-8"));
	}
}
