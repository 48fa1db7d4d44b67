/*
 * Suspendable background thread that decides whether the app needs a proxy. Once a minute it
 * schedules an HTTP connection query between two fixed stations and checks the reply. A reply that
 * starts with an XML declaration means no proxy is needed, and any other non-null text means one
 * is required. The result is pushed to the app-wide proxy setting. The loop stops once a result is
 * stored, while exceptions are only logged and the next attempt follows a minute later.
 */
package com.fenvalix.transport.service;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.update.AbstractHttpCallUpdateThread;
import com.fenvalix.transport.service.http.call.AbstractConnectionHttpCallProvider;
import com.fenvalix.transport.service.http.call.IResponseParser;
import com.fenvalix.transport.service.http.call.StringResponseParser;
import com.fenvalix.transport.service.thread.SuspendableThread;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.Date;

public class ProxyRequiredDetectionThread extends SuspendableThread {
	
	private final Transport context;
	
	/**
	 * Null until a reply is parsed; volatile so that a value written by the scheduled checker is
	 * seen by the loop condition.
	 */
	private volatile Boolean detectionResult = null;
	
	public ProxyRequiredDetectionThread(Transport context) {
		super("Proxy detection thread");
		this.context = context;
	}
		
	@Override
	protected void doRun() throws InterruptedException {
		while (detectionResult == null) {
			try {
				detectProxyRequired();
			} catch (Exception e) {
				Logger.logSevere(e);
			}
			Thread.sleep(1 * 60 * 1000); // 1 minute
			suspendIfRequired();
    	}
	}
	
	private void detectProxyRequired() {
		
		Runnable checker = new AbstractHttpCallUpdateThread<Boolean>(new ProxyDetectionCallProvider(new Station("Muzeum"), new Station("Florenc"), new Date(), "Praha"), false) {
			@Override
			public void processResponse(Boolean response) {
				Logger.logDebug("Proxy required: " + response);
				detectionResult = response;
				// A null response leaves the global setting alone, and the loop tries again.
				if (detectionResult != null) {
					Transport.setUseProxy(detectionResult);
				}
			}
		};
		
		ThreadService.getInstance().scheduleForExecution(checker);		
	}
	
	private static class ProxyDetectionResponseParser extends StringResponseParser<Boolean> {

		@Override
		public Boolean parse(String response) throws Exception {
			// For example, "<?xml ..." gives false, "<html>" gives true, and a null response stays
			// null, so detection continues.
			return  response == null ? null : ! response.startsWith("<?xml");
		}
		
	}
	
	private static class ProxyDetectionCallProvider extends AbstractConnectionHttpCallProvider<Boolean> {

		public ProxyDetectionCallProvider(Station from, Station to, Date now, String city) {
			super(from, to, now, city);
		}

		@Override
		public IResponseParser<Boolean> getResponseParser() throws Exception {
			return new ProxyDetectionResponseParser();
		}
		
	}
	
}
