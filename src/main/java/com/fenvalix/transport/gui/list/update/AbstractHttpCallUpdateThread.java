/*
 * Runs one HTTP call synchronously inside run() by handing the call provider and this object, as
 * the response listener, to an HttpClient built with the proxy choice. The client's callback,
 * onResponseReceived, records the arrival and then hands the response to the subclass. Exceptions
 * from the call are logged rather than rethrown.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.service.http.HttpClient;
import com.fenvalix.transport.service.http.ResponseListener;
import com.fenvalix.transport.service.http.call.IHttpCallProvider;

/**
 * Base for one HTTP request run on a worker thread; the response goes to processResponse and done()
 * follows every run.
 */
public abstract class AbstractHttpCallUpdateThread<T> implements ResponseListener<T>, Runnable {

	private boolean responseReceived = false;
	
	private IHttpCallProvider<T> httpCallProvider;

	private HttpClient<T> client;

	protected AbstractHttpCallUpdateThread(IHttpCallProvider<T> httpCall, boolean useProxy) {
		this.httpCallProvider = httpCall;
		this.client = new HttpClient<T>(useProxy);
	}

	/**
	 * Synchronized like the write in onResponseReceived, so a thread polling this sees the flag
	 * set on the worker thread; the flag is never reset to false.
	 */
	public synchronized boolean isResponseReceived() {
		return responseReceived;
	}

	public void run() {
		try {
			client.sendRequestWait(httpCallProvider, this);
		} catch (Exception e) {
			Logger.logSevere(e);
		} finally {
			// Runs after failures too, so subclasses that count finished searches in done() count
			// every run exactly once.
			done();
		}
	}

	public void done() {};
		
	public void onResponseReceived(T response) {
		synchronized (this) {
			responseReceived = true;
		}
		// Called outside the synchronized block, so a slow subclass does not hold the lock that
		// isResponseReceived needs.
		processResponse(response);
	}
	
	public abstract void processResponse(T response);

}
