package com.api.connection.httpgateway;

import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends a Request to baseUri + "/" + its path and hands the reply to the ResponseHandler as an
 * Apache HttpResponse. The request is the Apache request that Request builds; it travels over the
 * platform's HttpURLConnection, because Android's own copies of HttpClient's connection classes
 * hide those of HttpClient 4.5.
 */
public class HTTPGateway<E>
{
	/**
	 * When set (e.g. "http://127.0.0.1:8080"), its scheme, host and port replace those of every
	 * base URI; the base URI's path stays.
	 */
	private static final String API_URL_PROPERTY = "welrilia.api.url";

	public Response<E> execute(String baseUri, Request request, ResponseHandler<E> responseHandler) throws IOException
	{
		HttpUriRequest httpRequest = request.createHttpRequest(applyApiUrl(baseUri) + "/" + request.getPath());
		HttpURLConnection connection = (HttpURLConnection) httpRequest.getURI().toURL().openConnection();
		try
		{
			connection.setRequestMethod(httpRequest.getMethod());
			if (httpRequest instanceof HttpEntityEnclosingRequest)
			{
				HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				connection.setFixedLengthStreamingMode(entity.getContentLength());
				OutputStream stream = connection.getOutputStream();
				entity.writeTo(stream);
				stream.close();
			}
			int statusCode = connection.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage());
			InputStream content = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (content != null)
				response.setEntity(new InputStreamEntity(content));
			return new Response<E>(responseHandler.handleResponse(response));
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static String applyApiUrl(String baseUri)
	{
		String apiUrl = System.getProperty(API_URL_PROPERTY);
		if (apiUrl == null || apiUrl.length() == 0)
			return baseUri;
		URI api = URI.create(apiUrl);
		return api.getScheme() + "://" + api.getRawAuthority() + URI.create(baseUri).getRawPath();
	}
}
