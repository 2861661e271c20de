package com.api.connection.httpgateway.request;

import com.api.connection.httpgateway.request.params.BaseParam;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * A method path under the gateway's base URI and its parameters, sent in the order they were
 * added.
 */
public abstract class Request
{
	private String path;
	private List<BaseParam> params;

	public Request(String path, BaseParam... params)
	{
		this.path = path;
		this.params = new ArrayList<BaseParam>(Arrays.asList(params));
	}

	public String getPath()
	{
		return path;
	}

	public List<BaseParam> getParams()
	{
		return params;
	}

	public void addParam(BaseParam param)
	{
		params.add(param);
	}

	/**
	 * Builds the HTTP request for the full URI of the method.
	 */
	public abstract HttpUriRequest createHttpRequest(String uri) throws UnsupportedEncodingException;

	protected List<NameValuePair> getNameValuePairs()
	{
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (BaseParam param: params)
			result.add(new BasicNameValuePair(param.getName(), param.getValue()));
		return result;
	}
}
