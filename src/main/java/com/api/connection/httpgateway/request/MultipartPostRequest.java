/*
 * Turns each parameter, in order, into a Part and wraps them all in an entity. HTTPGateway reads
 * the entity's content type and length, then calls writeTo. getContentLength is summed from the
 * same parts and boundary that writeTo emits, so the byte count matches the fixed-length streaming
 * mode that HTTPGateway sets up.
 */
package com.api.connection.httpgateway.request;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.InputStreamParam;
import com.api.multipart.Boundary;
import com.api.multipart.FilePart;
import com.api.multipart.Part;
import com.api.multipart.StringPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data body: an InputStreamParam becomes a file part, any other parameter a text
 * part. The body is streamed with a known Content-Length.
 */
public class MultipartPostRequest extends Request
{
	public MultipartPostRequest(String path, BaseParam... params)
	{
		super(path, params);
	}

	@Override
	public HttpUriRequest createHttpRequest(String uri)
	{
		// One random boundary is shared by the content-type header, every part and the closing
		// line. Each built request gets a new one.
		final Boundary boundary = new Boundary();
		final List<Part> parts = new ArrayList<Part>();
		for (BaseParam param: getParams())
		{
			if (param instanceof InputStreamParam)
			{
				InputStreamParam streamParam = (InputStreamParam) param;
				parts.add(new FilePart(param.getName(), streamParam.getFileName(), streamParam.getInputStream(), streamParam.getLength()));
			}
			else
				parts.add(new StringPart(param.getName(), param.getValue()));
		}

		AbstractHttpEntity entity = new AbstractHttpEntity()
		{
			@Override
			public boolean isRepeatable()
			{
				// A file part copies its stream once, so the body cannot be written a second time.
				return false;
			}

			@Override
			public long getContentLength()
			{
				// The closing line is "--", the 36-character boundary, "--" and CRLF: 42 bytes.
				// Each part adds its 40-byte delimiter, header, body and CRLF.
				long length = boundary.getClosing().length;
				for (Part part: parts)
					length += part.getContentLength(boundary);
				return length;
			}

			@Override
			public InputStream getContent()
			{
				// Only writeTo can produce the body; any caller that asks for a content stream
				// gets this exception.
				throw new UnsupportedOperationException("Multipart body is only written to a stream");
			}

			@Override
			public void writeTo(OutputStream stream) throws IOException
			{
				for (Part part: parts)
					part.writeTo(stream, boundary);
				stream.write(boundary.getClosing());
			}

			@Override
			public boolean isStreaming()
			{
				return false;
			}
		};
		entity.setContentType("multipart/form-data; boundary=" + boundary.getBoundary());

		HttpPost post = new HttpPost(uri);
		post.setEntity(entity);
		return post;
	}
}
