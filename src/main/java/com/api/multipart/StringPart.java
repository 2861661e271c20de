/*
 * Writes one text field of a multipart body: the delimiter, a header with the field name, the
 * UTF-8 value, then CRLF. getContentLength counts exactly those bytes.
 */
package com.api.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text form field.
 */
public class StringPart implements Part
{
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private byte[] header;
	private byte[] content;

	public StringPart(String name, String value)
	{
		header = ("Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(UTF_8);
		// Lengths are counted in UTF-8 bytes, not characters, so "é" adds 2. The value must be
		// non-null; BaseParam.getValue already turns null into "".
		content = value.getBytes(UTF_8);
	}

	@Override
	public long getContentLength(Boundary boundary)
	{
		return boundary.getDelimiter().length + header.length + content.length + 2;
	}

	@Override
	public void writeTo(OutputStream stream, Boundary boundary) throws IOException
	{
		stream.write(boundary.getDelimiter());
		stream.write(header);
		stream.write(content);
		stream.write('\r');
		stream.write('\n');
	}
}
