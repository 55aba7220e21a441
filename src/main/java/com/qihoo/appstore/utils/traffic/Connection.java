/*
 * Serves one accepted client socket on its own thread. It reads the request header and hands the
 * shared Request (socket, parsed header, streams, log data) to the first handler in a fixed list
 * that claims it. It then always records timing and closes the socket. Any failure, even
 * OutOfMemoryError, is logged and recorded on the request, not rethrown.
 */
package com.qihoo.appstore.utils.traffic;

import android.os.Process;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Connection implements Runnable {
	private Socket clientSocket;
	private Request request;
	private List<BaseRequestHandler> handlers;
	private int requestCount;
	private int id = 0;

	private static final int MAX_REQUEST = 10;
	private static final int READ_TIMEOUT = 10 * 1000;

	public Connection(Socket sock, int connId) {
		clientSocket = sock;
		request = new Request(sock, connId);
		handlers = new ArrayList<BaseRequestHandler>();
		// The loop stops at the first match, so this order decides who serves: the upload handler
		// is checked before RequestHandler, which it extends.
		handlers.add(new SSLConnectionRequestHandler());
		handlers.add(new FileUploadConnectionHandler());
		handlers.add(new RequestHandler());

		requestCount = MAX_REQUEST;
		id = connId;
	}

	@Override
	public void run() {

		Process.setThreadPriority(7);
		TrafficUtils.i(" run connection ======> connection id : " + id);

		BaseRequestHandler handler = null;
		long startTime = System.currentTimeMillis();

		try {
			// A client silent for 10 seconds raises SocketTimeoutException, an IOException,
			// handled below.
			clientSocket.setSoTimeout(READ_TIMEOUT);
			// If no header is read, no handler runs, but the finally block still closes the
			// socket.
			if (request.readRequestHeader()) {

				// only the first matching handler serves the request
				for (BaseRequestHandler item : handlers) {
					if (item.matchRequest(request)) {
						handler = item;
						item.init();
						boolean result = handler.respond(request);
						TrafficUtils.d("respond result : " + result);
						break;
					}
				}

				// FileUploadConnectionHandler writes its reply through req.sock.getOutputStream(),
				// not request.out.
				if (!(handler instanceof FileUploadConnectionHandler)) {
					request.out.flush();
				}
			}
		} catch (IOException ex) {
			TrafficUtils.e("io exception in connection: " + ex.toString());
			ex.printStackTrace();
			request.completeRequestInfo("IOException");
		} catch (Exception e) {
			TrafficUtils.e("exception : " + e.toString());
			request.completeRequestInfo("Exception");
		} catch (OutOfMemoryError oe) {
			TrafficUtils.e("OutOfMemory");
			request.completeRequestInfo("OutOfMemoryError");
		} catch (Throwable t) {
			TrafficUtils.e("Throwable " + t.getMessage());
			request.completeRequestInfo("Throwable " + t.getMessage());
		} finally {
			// Runs on success and failure alike, so every request gets an end time and an End
			// timestamp.
			request.endRequestTime = System.currentTimeMillis();// 计算耗时时间
			request.setUpTime(request.endRequestTime - request.startRequestTime);
			request.appendTimestamp("End");

			TrafficUtils.i("connection id: " + id + " closed request left : "
					+ requestCount + " running interval : "
					+ (System.currentTimeMillis() - startTime));

			try {
				if (clientSocket != null && !clientSocket.isClosed()) {
					TrafficUtils.d("close client socket");
					// Both directions are shut down before close. If any step throws, close is
					// retried once and its error dropped.
					clientSocket.shutdownInput();
					clientSocket.shutdownOutput();
					clientSocket.close();
				}
			} catch (IOException e) {
				TrafficUtils.e(e.toString());
				try {
					clientSocket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
