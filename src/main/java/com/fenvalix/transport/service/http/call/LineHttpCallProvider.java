/*
 * Looks up departures from one station. getRequest builds a GET with the city, the station, the
 * date, the time and fixed search parameters, always against ConnMHD.aspx, and the private parser
 * turns each departure entry of the reply into a Line. A znc token set with setZnc is sent along.
 * The parser reads a znc token from the reply and keeps it only on a placeholder line when no
 * departure was found.
 */
package com.fenvalix.transport.service.http.call;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.domain.Station;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LineHttpCallProvider implements IHttpCallProvider<List<Line>> {

	
	private Station from;
	private Date now;
	private String znc;
	private String city;
	
	/**
	 * Same formats as the journey search: day and month are not zero-padded, the time is on a
	 * 24-hour clock, and both use the default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	public LineHttpCallProvider(Station from, Date now, String city) {
		this.from = from;
		this.now = now;
		this.city = city;		
	}

	
	public Station getFrom() {
		return from;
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
		qparams.add(new BasicNameValuePair("datum",dateFormat.format(now)));
		qparams.add(new BasicNameValuePair("cas",timeFormat.format(now)));
		qparams.add(new BasicNameValuePair("OP",""));
		qparams.add(new BasicNameValuePair("Lang","C"));
		qparams.add(new BasicNameValuePair("Format","4"));
		qparams.add(new BasicNameValuePair("cmd","search"));
		
		if (znc != null) {
			qparams.add(new BasicNameValuePair("znc",znc));
		}
		
		// Unlike the journey search, the script here does not depend on the city code.
		URI uri = URIUtils.createURI("http", "m.jizdnirady.idnes.cz", -1, "/ConnMHD.aspx",
			    URLEncodedUtils.format(qparams, "UTF-8"), null);
			
		return new HttpGet(uri);

	}

	public IResponseParser getResponseParser() throws Exception {
		
		// This name resolves to the private inner class below, not to the package's top-level
		// ConnectionResponseParser.
		return new ConnectionResponseParser();
	}

	
	private class ConnectionResponseParser extends StringResponseParser<List<Line>> {

		/**
		 * The groups are the line id, made of digits, the letters A, B, C, E and X or *, then the
		 * departure time and the destination. "Linka: 22 <b>9:05</b>, B<br/>" gives 22, 9:05 and
		 * B.
		 */
		private Pattern pattern = Pattern.compile("Linka: ([\\dABCEX\\*]*) <b>(.?.:..)</b>, ([^<]*)<br.?/>");
		private Pattern zncPattern = Pattern.compile("name=\"znc\" value=\"([^'\"]*?)\"");

		public List<Line> parse(String response) throws Exception {
			
			List<Line> sections = null;
			
			try {			
				sections = new ArrayList<Line>();
			
				String znc = null;
				
				// The token is read before the departures so it is at hand for the placeholder
				// below.
				Matcher matcher = zncPattern.matcher(response);
				if (matcher.find()) {
					znc = matcher.group(1);
				}
				
				matcher = pattern.matcher(response);
				while (matcher.find()) {
					
					String departure = matcher.group(2);							
					String toStation = matcher.group(3);
					String line = matcher.group(1);
	
					// A departure entry names no origin and no arrival time, so the origin is
					// empty and the arrival is null.
					Line section = new Line("", toStation, departure, null, line);
					sections.add(section);
				}
				
				// No departures found: return a placeholder line carrying the znc token
				if (sections.isEmpty() && znc != null) {
					Line fakeLine = new Line("NONE","NONE","1122","1223","NONE");
					fakeLine.setZnc(znc);
					sections.add(fakeLine);
				}
				
			}
			catch (NumberFormatException e) {
				// The list is created first, so on NumberFormatException the entries gathered so
				// far are still returned, and the result is never null.
				Logger.logSevere(e);
			}
	
			return sections;
	
		}

	}
	
}
