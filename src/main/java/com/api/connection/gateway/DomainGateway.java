package com.api.connection.gateway;

import android.os.Handler;
import android.os.Looper;

import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.api.connection.httpgateway.HTTPGateway;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.response.Response;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

/**
 * Builds a request, sends it to getBaseUri() and maps the reply to T. Every failure (no
 * connection, a refused status, a reply that does not map) ends in a result that carries both the
 * exception and a GatewayError, never in null.
 */
public abstract class DomainGateway<T, E>
{
	protected HTTPGateway<E> createHTTPGateway()
	{
		return new HTTPGateway<E>();
	}

	protected abstract Request prepareRequest();

	/**
	 * Lets a subclass add parameters that every request of its kind carries, after
	 * prepareRequest.
	 */
	protected void completeRequest(Request request)
	{
	}

	protected abstract T prepareResult(Response<E> response);

	protected abstract String getBaseUri();

	protected abstract ResponseHandler<E> createResponseHandler();

	/**
	 * Runs on the calling thread.
	 */
	public DomainGatewayResult<T> execute()
	{
		try
		{
			Request request = prepareRequest();
			completeRequest(request);
			Response<E> response = createHTTPGateway().execute(getBaseUri(), request, createResponseHandler());
			return new DomainGatewayResult<T>(null, false, null, prepareResult(response));
		}
		catch (Exception e)
		{
			int errorCode = e instanceof HttpResponseException ? ((HttpResponseException) e).getStatusCode() : -1;
			String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			return new DomainGatewayResult<T>(e, false, new GatewayError(errorCode, errorMessage, e.toString()), null);
		}
	}

	/**
	 * Runs execute on a worker thread and hands its result to the handler on the main thread,
	 * whichever thread called this.
	 */
	public void executeAsync(final DomainGatewayHandler<T> handler)
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final DomainGatewayResult<T> result = execute();
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						handler.handleDomainGatewayResult(result);
					}
				});
			}
		}).start();
	}
}
