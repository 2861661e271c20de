/*
 * Writes one file field of a multipart body. The output is the boundary delimiter, a header naming
 * the field, the file and its content type, the stream's bytes, then CRLF. getContentLength must
 * equal what writeTo emits. writeTo copies the stream until its end, whatever its size, so the
 * length passed to the constructor has to match the stream exactly.
 */
package com.api.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * A file field whose bytes are copied from a stream of known length; the content type follows
 * the file name's extension.
 */
public class FilePart implements Part
{
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private byte[] header;
	private InputStream inputStream;
	private long length;

	public FilePart(String name, String fileName, InputStream inputStream, long length)
	{
		// An unknown or missing extension gives null, which becomes application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		header = ("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n").getBytes(UTF_8);
		this.inputStream = inputStream;
		this.length = length;
	}

	@Override
	public long getContentLength(Boundary boundary)
	{
		// The trailing 2 counts the CRLF written after the file bytes.
		return boundary.getDelimiter().length + header.length + length + 2;
	}

	@Override
	public void writeTo(OutputStream stream, Boundary boundary) throws IOException
	{
		stream.write(boundary.getDelimiter());
		stream.write(header);
		byte[] buffer = new byte[4096];
		int read;
		// The stream is read to its end and left open; a second writeTo would find it already
		// consumed.
		while ((read = inputStream.read(buffer)) != -1)
			stream.write(buffer, 0, read);
		stream.write('\r');
		stream.write('\n');
	}
}
