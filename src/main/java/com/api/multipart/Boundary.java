package com.api.multipart;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A random boundary string with the delimiter that opens each part and the line that closes the
 * body.
 */
public class Boundary
{
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private String boundary;

	public Boundary()
	{
		boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	}

	public String getBoundary()
	{
		return boundary;
	}

	public byte[] getDelimiter()
	{
		return ("--" + boundary + "\r\n").getBytes(ASCII);
	}

	public byte[] getClosing()
	{
		return ("--" + boundary + "--\r\n").getBytes(ASCII);
	}
}
