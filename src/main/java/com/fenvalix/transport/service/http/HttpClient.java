/*
 * Turns a call provider and a listener into an AsynchronousSender and runs it in one of four ways:
 * queued to ThreadService or run on the calling thread, each with or without a Handler made on the
 * calling thread to deliver the result. The provider's request and parser are fetched on the
 * caller's thread, so their exceptions escape these methods. Failures during the HTTP exchange are
 * only logged by the sender. With useProxy set, requests are first rewritten to pass through a
 * fixed relay host.
 */
package com.fenvalix.transport.service.http;

import android.os.Handler;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.service.http.call.IHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpClient<T> {

	private final boolean useProxy;

	public HttpClient(boolean useProxy) {
		this.useProxy = useProxy;
	}
	
	public void sendRequest(IHttpCallProvider<T> provider, ResponseListener<T> callback) throws Exception {
		ThreadService.getInstance().scheduleForExecution(getAsynchronousSender(null, provider, callback));
	}

	public void sendRequestWait(IHttpCallProvider<T> provider, ResponseListener<T> callback) throws Exception {
		AsynchronousSender sender = getAsynchronousSender(null, provider, callback);
		sender.run();
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one; the callback then runs on that thread.
	 */
	public void sendRequestHandler(IHttpCallProvider<T> provider, ResponseListener<T> callback) throws Exception {
		ThreadService.getInstance().scheduleForExecution(getAsynchronousSender(new Handler(), provider, callback));
	}

	public void sendRequestHandlerWait(IHttpCallProvider<T> provider, ResponseListener<T> callback) throws Exception {
		// The request runs synchronously here, but the callback is posted, so it runs only after
		// the current message on this thread has finished.
		AsynchronousSender sender = getAsynchronousSender(new Handler(), provider, callback);
		sender.run();
	}
	
	private AsynchronousSender getAsynchronousSender(Handler handler, IHttpCallProvider<T> provider, ResponseListener<T> callback)
			throws Exception {

		HttpUriRequest request = provider.getRequest();				
		if (useProxy) {
			Logger.logDebug("Wrapping request into a proxy request");
			request = wrapRequestIntoProxy(request);
		}
		return new AsynchronousSender(request, handler, new CallbackWrapper<T>(callback, provider.getResponseParser()));
	}
	
	private HttpUriRequest wrapRequestIntoProxy(HttpUriRequest request) throws Exception {
		
		// URIs that already point at the relay host, such as next-page links the parser resolves
		// against it, are left unchanged so they are not wrapped twice.
		if (!request.getURI().toString().startsWith("http://www.google")) {
			
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			// The original method, headers and body are dropped. Only its URI is kept,
			// form-encoded as parameter u of a new GET.
			qparams.add(new BasicNameValuePair("u",request.getURI().toString()));
			qparams.add(new BasicNameValuePair("noimg","1"));
			qparams.add(new BasicNameValuePair("btnGo","Go"));
			qparams.add(new BasicNameValuePair("source","wax"));
			qparams.add(new BasicNameValuePair("ie","UTF-8"));
			qparams.add(new BasicNameValuePair("oe","UTF-8"));

			URI uri = URIUtils.createURI("http", "www.google.com", -1, "/gwt/x",
				    URLEncodedUtils.format(qparams, "UTF-8"), null);
			request = new HttpGet(uri);
		}
		return request;
	}

}
