package com.api.connection.httpgateway.request.params;

import java.io.InputStream;

/**
 * A file sent as a multipart file part: its stream, the file name the server sees and the
 * stream's length in bytes.
 */
public class InputStreamParam extends BaseParam
{
	private InputStream inputStream;
	private long length;

	public InputStreamParam(String name, InputStream inputStream, String fileName, long length)
	{
		super(name, fileName);
		this.inputStream = inputStream;
		this.length = length;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public String getFileName()
	{
		return getValue();
	}

	public long getLength()
	{
		return length;
	}
}
