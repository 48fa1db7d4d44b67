/*
 * Runs one prepared HTTP request through a single process-wide client and hands the response to a
 * CallbackWrapper, which parses it and notifies the listener. The static block builds that client
 * once. Each instance carries one request, an optional Handler and the wrapper. run executes the
 * request under a lock on the shared client and stores the response in the wrapper. It then runs
 * the wrapper, either by posting it to the Handler or directly on the current thread.
 */
package com.fenvalix.transport.service.http;

import android.os.Handler;

import com.fenvalix.common.logging.Logger;

import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AsynchronousSender implements Runnable {

	private HttpUriRequest request;
	private CallbackWrapper wrapper;
	private static final DefaultHttpClient httpClient;
	private Handler handler;
	
	static {
		// Create and initialize HTTP parameters
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// The connect timeout and the socket read timeout are each 30 seconds, given in
		// milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		// A request with a body sends it at once instead of first waiting for a 100-continue
		// reply.
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only plain http on port 80 is registered, so a URI with any other scheme has no socket
		// factory in this client.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpClient = new DefaultHttpClient(cm, params);
		// Requests take the route that the JVM's proxy setting (http.proxyHost, http.proxyPort) gives.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));

	}
	
	protected AsynchronousSender(HttpUriRequest request, Handler handler, CallbackWrapper wrapper) {
		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
	}
	
	@Override
	public void run()  {
		
		try {
			Logger.logDebug("Executing asynchronous sender ["+Thread.currentThread()+"] for URL: "+request.getURI());

			HttpResponse response = null;
			
			// Locking the shared client lets only one request execute at a time across all
			// senders, even when several run on pooled threads. Whatever the parser later reads of
			// the body is read after the lock is released.
			synchronized (httpClient) {
				response = getClient().execute(request);	
			}		
			Logger.logDebug("Sender ["+Thread.currentThread()+"] finisheded with response: "+response.getStatusLine());
			wrapper.setResponse(response);
			
			// With a Handler, parsing and the listener run on the Handler's thread; without one,
			// they run here on the sending thread.
			if (handler != null) {
				handler.post(wrapper);
			}
			else {
				wrapper.run();
			}
			
		}
		catch(Throwable e) {			
			// If the request fails, the error is only logged and the listener is never called for
			// this request.
			Logger.logSevere(e);
		}
		finally {
			// Runs after success and failure alike, closing pooled connections whose keep-alive
			// time has run out.
			httpClient.getConnectionManager().closeExpiredConnections();
		}
	}

	
	private org.apache.http.client.HttpClient getClient() {			
		return httpClient;
	}

}
