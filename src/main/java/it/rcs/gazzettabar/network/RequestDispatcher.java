/*
 * Single shared entry point that turns a URL, request settings and a callback into a JsonRequest
 * and runs it on a background pool.
 */
package it.rcs.gazzettabar.network;

import com.belnodex.platform.net.http.RequestSettings;

import it.rcs.gazzettabar.network.request.JsonRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class RequestDispatcher {

	private static RequestDispatcher instance;
	
	protected static final CookieStore cookieStore = new BasicCookieStore();
	
	private ExecutorService workerPool;
	private ExecutorService serialPool = Executors.newSingleThreadExecutor();
	
	private RequestDispatcher() {
		createWorkerPool();
	}
	
	private void createWorkerPool() {
		// Two worker threads, so at most two requests run at once and the rest wait in the
		// executor's queue; each thread gets minimum priority, below default-priority threads.
		workerPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable);
				thread.setPriority(Thread.MIN_PRIORITY);
				return thread;
			}
		});
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}
	
	/**
	 * Returns at once; the outcome reaches the callback later, through its handler.
	 */
	public void execute(String url, RequestSettings credentials, ResponseCallback callback) {
		workerPool.execute(new JsonRequest(url, credentials, callback));
	}
}
