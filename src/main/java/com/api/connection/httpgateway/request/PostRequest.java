/*
 * Builds an HTTP POST whose body is the parameters form-encoded in UTF-8, in the order they were
 * added. The checked exception comes from the UrlEncodedFormEntity constructor that takes a
 * charset name.
 */
package com.api.connection.httpgateway.request;

import com.api.connection.httpgateway.request.params.BaseParam;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Parameters go in an application/x-www-form-urlencoded body.
 */
public class PostRequest extends Request
{
	public PostRequest(String path, BaseParam... params)
	{
		super(path, params);
	}

	@Override
	public HttpUriRequest createHttpRequest(String uri) throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost(uri);
		post.setEntity(new UrlEncodedFormEntity(getNameValuePairs(), "UTF-8"));
		return post;
	}
}
