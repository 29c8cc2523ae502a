/*
 * Runs a single background thread that sends queued requests one at a time, in push order. Any
 * exception from sendImpl is logged and the loop goes on.
 */
package ru.weltetor.api;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;

public class RequestLoader extends Thread {
	protected static final String TAG = RequestLoader.class.getName();
	public static final RequestLoader instance = new RequestLoader();
	
	protected final ArrayDeque<Request> requests = new ArrayDeque<Request>();
	/**
	 * The permit count matches the number of queued requests, so after acquire returns, pollFirst
	 * finds a request.
	 */
	protected final Semaphore semaphore = new Semaphore(0);
	protected final Object lock = new Object();
	
	/**
	 * The thread starts as soon as the static instance is created.
	 */
	protected RequestLoader() { start(); }
	
	@Override public void run() {
		while (!isInterrupted()) {
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				Log.e(TAG, "Semaphore interrupt exception.", e);
				continue;
			}
			
			Request request;
			synchronized (lock) {
				request = requests.pollFirst();
			}
			
			try {
				request.sendImpl();
			} catch (Exception ex) {
				Log.e(TAG, "Can't load request: " + request.action, ex);
			}
		}
	}
	
	public void pushRequest(Request request) {
		synchronized (lock) {
			requests.addLast(request);
		}
		semaphore.release();
	}
}
