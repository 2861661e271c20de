/*
 * One multipart body section that reports its byte length and writes itself to a stream for a
 * given boundary.
 */
package com.api.multipart;

import java.io.IOException;
import java.io.OutputStream;

public interface Part {
    long getContentLength(Boundary boundary);

    void writeTo(OutputStream stream, Boundary boundary) throws IOException;
}
