/*
 * Adds line and bulk reading to a byte stream for parsing HTTP text. A line ends at LF, CRLF or a
 * bare CR. Bytes become chars one-to-one through ISO-8859-1.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class HttpInputStream extends FilterInputStream {
	public HttpInputStream(InputStream in) {
		super(in);
	}

	public String readLine() throws IOException {
		return readLine(Integer.MAX_VALUE);
	}

	public String readLine(int limit) throws IOException {
		int c = 0;
		ByteArrayOutputStream bos = null;

		try {
			bos = new ByteArrayOutputStream();
			// Stops on CR, LF, end of stream or after limit bytes. Terminators are never stored.
			// It returns null only when the stream ends before any byte, and a limit of 0 gives
			// "".
			for (; limit-- > 0 && (c = this.read()) != '\r';) {
				if (c == '\n') {
					break;
				}
				if (c < 0) {
					if (bos.size() == 0) {
						return null;
					}
					break;
				}
				bos.write(c);
			}
			if (c == '\r') {
				c = this.read();
				if (c != '\n') {
					// A CR not followed by LF is a line end by itself. The extra byte is pushed
					// back by swapping the wrapped stream for a PushbackInputStream, so later
					// reads see it.
					if (!(in instanceof PushbackInputStream))
						in = new PushbackInputStream(in);
					((PushbackInputStream) in).unread(c);
				}
			}

			bos.flush();
		} finally {
			if (bos != null) {
				bos.close();
			}
		}

		return new String(bos.toByteArray(), "ISO-8859-1");
	}

	public int readFully(byte[] buf) throws IOException {
		return readFully(buf, 0, buf.length);
	}

	/**
	 * Returns fewer than len bytes only if the stream ends first.
	 */
	public int readFully(byte[] buf, int pos, int len) throws IOException {
		int count;
		int read = 0;

		while (len > 0) {
			count = this.read(buf, pos, len);
			if (count < 0) {
				break;
			}
			read += count;
			pos += count;
			len -= count;
		}
		return read;
	}

	public int copyTo(OutputStream out, int length, byte[] buffer)
			throws IOException {
		int total = 0, nRead;

		// A negative length means copy to end of stream. The output is flushed after every write.
		if (length < 0)
			length = Integer.MAX_VALUE;

		if (buffer == null) {
			buffer = new byte[Math.min(defaultBufsize, length)];
		}

		while (length > 0
				&& (nRead = this.read(buffer, 0, Math.min(buffer.length, length)))
						>= 0) {
			total += nRead;
			length -= nRead;
			out.write(buffer, 0, nRead);
			out.flush();
		}
		return total;
	}

	public static int defaultBufsize = 1024;

}
