/*
 * Runs a single local proxy bound to loopback on a free port. A background ProxyThread accepts
 * connections and hands each one to a fixed pool as a Connection. start() launches that thread
 * only when no server is bound, waits on a latch until the socket is bound or retries run out,
 * then points the app's proxy setting at the bound address. stop() closes the server socket on a
 * separate thread; this ends the accept loop, and the thread then clears the proxy setting.
 * serverEnabled is an independent switch that can be turned off for a period and is turned back on
 * by the main-thread Handler.
 */
package com.qihoo.appstore.utils.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.appstore.utils.user.ApplicationData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TrafficProxy{
	private static final int DEFAULT_CORE_POOL_SIZE = 10;
	private static final int DEFAULT_MAXIMUM_POOL_SIZE = 10;
	private static final long DEFAULT_KEEP_ALIVETIME = 0;
	private static final String LOCALHOST = "127.0.0.1";
	private static final int RETRY_TIMES = 3;
	private static final int SET_PROXY = 0;
	private static final int CLEAR_PROXY = 1;
	
	private ThreadPoolExecutor executor = null;
	
	ServerSocket proxyServer = null;
	
	private static TrafficProxy proxyInstance = null;
	
	private AtomicInteger count = new AtomicInteger();
	
	private int idCreator = 0;
	
	
	private boolean serverEnabled;
	
	public boolean isServerEnabled() {
		return serverEnabled;
	}

	private static final int SERVER_PROXY_FAILURE_INTERVAL_SHORT = 5 * 60 * 1000;//5 mins
	private static final int SERVER_PROXY_FAILURE_INTERVAL_LONG = 30 * 60 * 1000;//30 mins;
	
	private Runnable enableServer = new Runnable(){
		@Override
		public void run() {
			serverEnabled = true;
		}			
	};
	
	private int serverProxyFailureFlag =0;
	
	private TrafficProxy(){
		// Core and maximum are both 10 with an unbounded queue, so at most ten connections are
		// served at once and later ones wait in the queue; threads are named ProxyThread#0, #1 and
		// so on.
		executor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAXIMUM_POOL_SIZE, DEFAULT_KEEP_ALIVETIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory(){
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "ProxyThread#" + count.getAndIncrement());
			}
		});
		
		serverEnabled = true;
	}
	
	public static TrafficProxy getInstance(){
		if(proxyInstance == null){
			synchronized (TrafficProxy.class) {
				if(proxyInstance == null){
					proxyInstance = new TrafficProxy();
				}
			}
		}
		return proxyInstance;
	}
	
	boolean serverInited = false;
	
	public synchronized void start(){
		
		// serverInited is set by ProxyThread once bound and cleared by stop(), so a second start()
		// while running only re-applies the proxy setting.
		if(!serverInited){
			retryStartTimes = 0;
			mCountDownLatch = new CountDownLatch(1);
			proxyThread = new ProxyThread();
			proxyThread.start();
			
			try {
				// Released either right after a successful bind or when the thread exits after
				// using up its retries.
				mCountDownLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		TrafficUtils.i("START PROXY MSG");
		boolean bret = false;
		// If every bind failed, proxyServer is null or closed, and the proxy setting is left
		// untouched.
		if(proxyServer != null && !proxyServer.isClosed()){
			bret = TrafficUtils.setProxyByReflection(ApplicationData.getInstance(), 
					proxyServer.getInetAddress().getHostAddress(), 
					proxyServer.getLocalPort());
		}
		TrafficUtils.i("proxy set : " + bret);
	}
	
	
	private CountDownLatch mCountDownLatch;
	int retryStartTimes = 0;
	private volatile ProxyThread proxyThread;
	class ProxyThread extends Thread{
		// Set by stop() on this thread only, so a start() that follows cannot clear it.
		volatile boolean stopping = false;
		/**
		 * Keeps the latch that existed when this thread was created, so its final countdown
		 * releases the start() that launched it.
		 */
		private final CountDownLatch startLatch = mCountDownLatch;
		public void run() {
			// start() resets retryStartTimes, so each ProxyThread gets its own 3 attempts.
			while(retryStartTimes++ < RETRY_TIMES){
				TrafficUtils.i("START MONITORING");
				try{
					// A socket left open by a failed accept is closed before it is replaced.
					if (proxyServer != null) proxyServer.close();
					proxyServer = new ServerSocket(0, 1024, InetAddress.getByName(LOCALHOST));
					proxyServer.setSoTimeout(0);
					serverInited = true;
					// Releases the waiting start() as soon as the socket is bound, before any
					// connection is accepted.
					mCountDownLatch.countDown();
					
					// Closing the socket in stop() makes accept throw IOException, which ends the
					// thread; any other failure moves on to the next retry.
					while (!proxyServer.isClosed()) {
						final Socket socket = proxyServer.accept();
						// idCreator is only touched on this thread, so each accepted connection
						// gets the next sequential id.
						executor.execute(new Connection(socket, idCreator++));
					}
				}catch (IOException e){
					TrafficUtils.e("server socket IOException : " + e.getLocalizedMessage());
					// Without the stopping flag, the IOException from stop() closing the socket
					// would count as a failure and start another bind.
					if (stopping) break;
				}catch (OutOfMemoryError e){
					TrafficUtils.e("server socket OutOfMemoryError : " + e.getLocalizedMessage());
				}
			}
			
			// Reached once every retry is used up or on stop; the app proxy setting is then cleared.
			// A start() whose binding failed every time is released too.
			startLatch.countDown();
			TrafficUtils.i("STOP MONITORING");
			TrafficUtils.i("STOP PROXY MSG");
			// Runs on every exit path, so the app never keeps pointing at a proxy that is no
			// longer accepting.
			boolean bclear = TrafficUtils.clearProxyByReflection(ApplicationData.getInstance());
			TrafficUtils.i("proxy clear : " + bclear);
		}
	}
	
	
	/**
	 * Returns at once; the close waits on the instance monitor, so it happens only after any
	 * start() in progress has finished.
	 */
	public void stop(){
		ProxyThread thread = proxyThread;
		if (thread != null) thread.stopping = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (TrafficProxy.this) {
					if(proxyServer != null){
						try {
							proxyServer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// Cleared so the next start() launches a fresh ProxyThread with its own three
					// attempts.
					serverInited = false;
				}
			}
		}).start();
	}
	
	public synchronized void countTraffic(long size){

	}
	
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	public synchronized void disableServerProxyForPeriod(long period)
	{	
		// Cancelling the pending re-enable first means the latest call decides when the switch
		// comes back on.
		uiHandler.removeCallbacks(enableServer);
		serverEnabled = false;
		uiHandler.postDelayed(enableServer, period);
	}
	
	/**
	 * Alternates the wait: the first failure disables for 5 minutes, the second for 30, the third
	 * for 5 again, and so on.
	 */
	public void disableServerProxyForConnectionFailure()
	{
		disableServerProxyForPeriod(
				(serverProxyFailureFlag++ % 2 == 0) ?
						SERVER_PROXY_FAILURE_INTERVAL_SHORT :
							SERVER_PROXY_FAILURE_INTERVAL_LONG);
	}
	
	public ServerSocket getHost() {
		return proxyServer;
	}
	
	public static class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A system proxy change calls start(), which re-applies this proxy's address if the
			// server is still bound.
			if ("android.intent.action.PROXY_CHANGE".equals(action)) {
				TrafficUtils.i("proxy changed");
				TrafficProxy.getInstance().start();
			}
		}
	}
}
