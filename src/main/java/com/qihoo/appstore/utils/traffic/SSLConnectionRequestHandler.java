/*
 * Tunnels an HTTPS CONNECT request. It opens a socket to the requested host and port, then tells
 * the client the tunnel is up using the request's own HTTP version. Bytes are then copied both
 * ways on two threads. respond blocks the calling thread until both copiers finish, closes the
 * upstream socket, and records success or failure on the request.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SSL请求处理handler
 */
public class SSLConnectionRequestHandler extends BaseRequestHandler {
	/**
	 * Used as both the connect timeout and the read timeout of the upstream socket, in
	 * milliseconds, so 25 idle seconds on the upstream side make the server-to-client copier's
	 * read throw and end that direction.
	 */
	private static final int DEFAULT_TIME_OUT = 25000;
	
	@Override
	public void init() {
		
	}

	@Override
	public boolean matchRequest(Request request) {
		// 查看当前请求是否https请求
		return request.isHttps();
	}

	@Override
	public boolean respond(Request request) throws IOException {
		boolean ret = false;
		
		TrafficUtils.i("CONNECT REQUEST ===>");
		if(request != null){
			Socket side = null;
			try {
				side = new Socket();
				side.setKeepAlive(true);
				TrafficUtils.d("CONNECT REQUEST host : " + request.host + " port : " + request.port);
				side.setSoTimeout(DEFAULT_TIME_OUT);
				side.connect(new InetSocketAddress(request.host, request.port), DEFAULT_TIME_OUT);
				
				// 告知客户端隧道已建立
				String str = request.version + " 200 Connection established\r\n\r\n";
				// The 200 line is only sent after connect succeeds; a failed connect jumps to the
				// catch, so the client never receives it.
				request.out.write(str.getBytes());
				request.out.flush();
				
				// 建立线程，来完成传输
				ConnectionHandler client = new ConnectionHandler(request.sock, side);
				// The two copiers cross over: client reads the client socket and writes upstream,
				// server reads upstream and writes to the client socket.
				ConnectionHandler server = new ConnectionHandler(side, request.sock);
				
				TrafficUtils.d("CLIENT THREAD : " + client.getName());
				TrafficUtils.d("SERVER THREAD : " + server.getName());
				
				client.start();
				server.start();
				
				// respond returns only after both directions have ended, whichever finishes first.
				client.join();
				TrafficUtils.d("CLIENT JOIN");
				server.join();
				TrafficUtils.d("SERVER JOIN");
				
				ret = true;
			} catch (InterruptedException ie){
				TrafficUtils.e("InterruptedException in SSL Connection : " + ie.getLocalizedMessage());
				request.completeRequestInfo("SSLConnectionRequestHandlerFailInterrupted");
			} catch (Exception e) {
				TrafficUtils.e("Exception other than Interrupted in SSL Connection : " + e.getLocalizedMessage());
				request.completeRequestInfo("SSLConnectionRequestHandlerFail");
			} finally {
				// Only the upstream socket is closed here; request.sock is left open for the
				// caller.
				if(side != null && !side.isClosed()){
					side.close();
				}
				TrafficUtils.i("SSL Connection closed");
			}
			
			// completeRequestInfo runs exactly once per non-null request: success here, or one of
			// the failure tags in a catch.
			if(ret){
				request.completeRequestInfo("SSLConnectionRequestHandlerSuccess");
			}
		}
		return ret;
	}

	private class ConnectionHandler extends Thread{
		private InputStream in;
		private OutputStream out;
		
		ConnectionHandler(Socket sin, Socket sout) throws IOException{
			in = sin.getInputStream();
			out = sout.getOutputStream();
		}
		
		@Override
		public void run() {
			int count = 0;
			// Data moves in chunks of at most 1024 bytes, each written as soon as it is read.
			byte[] b = new byte[1024];
			try{
				while((count = in.read(b, 0, b.length)) != -1){
					out.write(b, 0, count);
				}
				// Reached only at end of stream, so the logged count is always -1.
				out.flush();
				TrafficUtils.d("thread " + currentThread().getName() + " ended count : " + count);
			} catch (Exception e){
				TrafficUtils.e("IOException in SSLConnection Handler thread " + currentThread().getName() + " : " + e.getLocalizedMessage());
			}
		}
	}

}
