package com.api.connection.httpgateway;

import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.response.Response;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Sends a Request to baseUri + "/" + its path with Apache HttpClient and hands the reply to the
 * ResponseHandler.
 */
public class HTTPGateway<E>
{
	/**
	 * When set (e.g. "http://127.0.0.1:8080"), its scheme, host and port replace those of every
	 * base URI; the base URI's path stays.
	 */
	public static final String API_URL_PROPERTY = "welrilia.api.url";

	public Response<E> execute(String baseUri, Request request, ResponseHandler<E> responseHandler) throws IOException
	{
		CloseableHttpClient client = HttpClients.createDefault();
		try
		{
			String uri = applyApiUrl(baseUri) + "/" + request.getPath();
			return new Response<E>(client.execute(request.createHttpRequest(uri), responseHandler));
		}
		finally
		{
			client.close();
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
