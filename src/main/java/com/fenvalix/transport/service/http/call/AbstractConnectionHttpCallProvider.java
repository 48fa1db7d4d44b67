/*
 * Builds the GET request for a journey search between two stations at a given time and leaves the
 * matching parser to subclasses. getRequest form-encodes the city, the station names, the date,
 * the time and fixed search parameters into the query. It adds the znc token when one has been set
 * and picks the script from the city code.
 */
package com.fenvalix.transport.service.http.call;

import com.fenvalix.transport.domain.Station;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractConnectionHttpCallProvider<T> implements IHttpCallProvider<T> {

	private Station from;
	private Station to;
	private Date now;
	private String znc;
	private String city;
	
	/**
	 * Day and month are not zero-padded, and both formats use the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	public AbstractConnectionHttpCallProvider(Station from, Station to, Date now, String city) {
		this.from = from;
		this.to = to;
		this.now = now;
		this.city = city;
	}

	
	public Date getNow() {
		return now;
	}
	
	public void setZnc(String znc) {
		this.znc = znc;
	}
	
	public String getZnc() {
		return znc;
	}

	public HttpUriRequest getRequest() throws Exception {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		
		qparams.add(new BasicNameValuePair("JR",city));
		qparams.add(new BasicNameValuePair("odkud",from.getName()));
		qparams.add(new BasicNameValuePair("kam",to.getName()));
		qparams.add(new BasicNameValuePair("datum",dateFormat.format(now)));
		// Hours are zero-padded on a 24-hour clock, so 9:05 in the evening is sent as 21:05.
		qparams.add(new BasicNameValuePair("cas",timeFormat.format(now)));
		qparams.add(new BasicNameValuePair("linka",""));
		qparams.add(new BasicNameValuePair("OP",""));
		qparams.add(new BasicNameValuePair("Lang","C"));
		qparams.add(new BasicNameValuePair("Format","4"));
		qparams.add(new BasicNameValuePair("cmd","search"));
		
		// The token is sent only after setZnc has been given a non-null value, and it stays for
		// every later getRequest on this provider.
		if (znc != null) {
			qparams.add(new BasicNameValuePair("znc",znc));
		}
		
		String script;
		// City code "C" selects conn.aspx and any other code selects ConnMHD.aspx. A null city
		// throws NullPointerException here.
		if (city.equals("C")) {
			script = "conn";
		}
		else {
			script = "ConnMHD";
		}

		// URLEncodedUtils writes form encoding in UTF-8, so a space becomes + and each non-ASCII
		// letter becomes percent escapes of its UTF-8 bytes.
		URI uri = URIUtils.createURI("http", "m.jizdnirady.idnes.cz", -1, "/"+script+".aspx",
			    URLEncodedUtils.format(qparams, "UTF-8"), null);
			
		return new HttpGet(uri);

	}

}
