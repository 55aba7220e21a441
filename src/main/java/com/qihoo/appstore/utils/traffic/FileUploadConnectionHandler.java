/*
 * Relays a client's upload POST to its target host over a fresh socket instead of buffering it.
 * The start line and headers are written first, then the body: chunked bodies are re-chunked piece
 * by piece, and others are copied for the Content-Length. Everything the server sends back is then
 * piped to the client until the server closes. Success or failure is recorded on the Request, and
 * the server socket is closed in every case.
 */
package com.qihoo.appstore.utils.traffic;

import android.text.TextUtils;

import com.qihoo.appstore.utils.traffic.socket.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class FileUploadConnectionHandler extends RequestHandler {

	@Override
	public void init() {
	}

	@Override
	public boolean matchRequest(Request req) {
		// Claims only POSTs with a non-empty resource whose parsed headers set the isUpload flag.
		return (req != null && !TextUtils.isEmpty(req.resource)
				&& req.method.equalsIgnoreCase("POST") && req.requestHeaders.isUpload);
	}

	@Override
	public boolean respond(Request req) throws IOException {
		TrafficUtils.i("STRAIGHTFORWARD REQUEST ===>");

		Socket serverSocket = null;
		OutputStream clientoutput = null;
		InputStream serverInput = null;

		try {
			serverSocket = new Socket();
			serverSocket.setKeepAlive(true);

			TrafficUtils.d("STRAIGHTFORWARD REQUEST host : " + req.host
					+ " port : " + req.port);
			SocketAddress socketAddr = new InetSocketAddress(req.host,
					req.port);
			// Connect has no timeout argument, so an unreachable host blocks this connection
			// thread until the system gives up.
			serverSocket.connect(socketAddr);

			clientoutput = serverSocket.getOutputStream();
			req.writeStartLineBytes(clientoutput, false);
			req.writeRequestHeadersBytes(clientoutput, false);

			// The chunked body is read through req.in, a line-aware HttpInputStream. A
			// fixed-length body is read from the raw socket stream.
			if (req.getRequestHeaders().chunked) {
				writeChunkedBody(req.in, clientoutput);
			} else {
				pipeWrite(req.sock.getInputStream(), clientoutput,
						(int) req.requestHeaders.contentLength);
			}

			serverInput = serverSocket.getInputStream();
			// Length 0 means copy until end of stream, so this returns only once the server closes
			// its side.
			pipeWrite(serverInput, req.sock.getOutputStream(), 0);
			req.completeRequestInfo("FileUploadConnectionHandlerSuccess");
			return true;
		} catch (Exception e) {
			TrafficUtils
					.e("Exception other than Interrupted in STRAIGHTFORWARD Connection : "
							+ e.getLocalizedMessage());
			req.completeRequestInfo("FileUploadConnectionHandlerFail");
			return false;
		} finally {
			if (serverSocket != null && !serverSocket.isClosed()) {
				serverSocket.close();
			}
			if (serverInput != null) {
				serverInput.close();
			}
			if (clientoutput != null) {
				clientoutput.close();
			}
			TrafficUtils.i("STRAIGHTFORWARD Connection closed");
		}
	}

	// length == 0 copies until end of stream, length > 0 copies at most length bytes
	private void pipeWrite(InputStream in, OutputStream out, int length)
			throws IOException {
		int defaultBufferSize = 1024;
		byte[] buffer = new byte[defaultBufferSize];
		int bufferSize = defaultBufferSize;

		int count;
		if (length == 0) {
			while ((count = in.read(buffer, 0, bufferSize)) != -1) {
				out.write(buffer, 0, count);
			}
		} else if (length > 0) {
			int sum = 0;
			// Each read asks for at most the bytes still owed. With length 2500 the reads are
			// 1024, 1024 and 452. The last request asks for 0 bytes, read returns 0, and the loop
			// ends. A negative length copies nothing and only flushes.
			while ((count = in.read(buffer, 0,
					(sum + (bufferSize)) <= length ? bufferSize : length - sum)) > 0) {
				out.write(buffer, 0, count);
				sum += count;
			}
		}

		out.flush();
	}

	private static final String CHARSET = "ISO-8859-1";

	/**
	 * Re-encodes the chunked body one chunk at a time, writing each size line as plain hex. A size
	 * line of "1a" gives 26 and writes "1a\r\n", then 26 data bytes and "\r\n". After the
	 * zero-size chunk, trailer lines are copied up to and including the blank line. If the stream
	 * ends mid-chunk, the trailer copy is skipped.
	 */
	private void writeChunkedBody(HttpInputStream in, OutputStream rawOut)
			throws IOException {
		byte[] buf = new byte[4096];
		int remaining = -1;
		for (;;) {
			if (remaining <= 0) {
				remaining = getChunkSize(in);
				rawOut.write((Integer.toHexString(remaining) + "\r\n")
						.getBytes(CHARSET));
			}
			if (remaining == 0)
				break;

			int count = in.read(buf, 0, Math.min(remaining, buf.length));
			if (count < 0) {
				remaining = -1;
				break;
			}
			rawOut.write(buf, 0, count);
			remaining -= count;
			if (remaining == 0) {
				rawOut.write("\r\n".getBytes(CHARSET));
			}
		}
		if (remaining == 0) {
			for (String line; (line = in.readLine(HttpRequest.LINE_LIMIT)) != null;) {
				rawOut.write((line + "\r\n").getBytes(CHARSET));
				if (line.length() == 0)
					break;
			}
		}

		rawOut.flush();

	}

	private int getChunkSize(HttpInputStream is) throws IOException {
		String line;
		// Blank lines are skipped, which swallows the CRLF left after the previous chunk's data.
		while ((line = is.readLine(HttpRequest.LINE_LIMIT)) != null) {
			if (line.length() != 0)
				break;
		}
		try {
			// At end of stream line is null, so trim throws NullPointerException. The catch turns
			// it, like any unparsable size, into IOException.
			return Integer.parseInt(line.trim(), 16);
		} catch (Exception returnEx) {
			throw new IOException("malformed chunk");
		}
	}

}
