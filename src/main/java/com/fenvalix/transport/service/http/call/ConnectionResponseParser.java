/*
 * Extracts the journey legs, the first next-page link and the znc token from a response page with
 * regular expressions and packs them into a ConnectionResponse. Each match of the leg pattern
 * becomes one Line. The load date is the time given to the constructor.
 */
package com.fenvalix.transport.service.http.call;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.Line;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionResponseParser extends StringResponseParser<ConnectionResponse> {

	/**
	 * The groups are the departure stop, its time, the arrival stop, its time and the line text
	 * after the next colon. For "A, odj. <b>8:15</b><br/>B, příj. <b>8:20</b><br/>Linka: 9" they
	 * are A, 8:15, B, 8:20 and 9. A time may have one or two characters before its colon.
	 */
	private static Pattern pattern = Pattern.compile("([^>]*?), odj. <b>(.?.:..)</b><br.?/>(.*?), p.*?j. <b>(.?.:..)</b><br.?/>[^:]*: ([^<]*)");
	/**
	 * Quotes may be single or double. The href must contain conn or Conn, then any of M, H or D,
	 * then aspx, and later "next".
	 */
	private static Pattern nextPattern = Pattern.compile("<a href=['\"]([^'\"]*?[Cc]onn[MHD]*.aspx[^'\"]*?next[^'\"]*?)['\"]>");
	private static Pattern zncPattern = Pattern.compile("name=\"znc\" value=\"([^'\"]*?)\"");
	
	private Date now;
	

	public ConnectionResponseParser(Date now) {
		this.now = now;
	}

	@Override
	public ConnectionResponse parse(String response) throws Exception {
		
		String next = null;
		
		Connection connection = new Connection();
		connection.setLoadDate(now);
		try {			
			List<Line> sections = new ArrayList<Line>();

			Matcher matcher = pattern.matcher(response);
			
		
			while (matcher.find()) {
				
				String fromStation = matcher.group(1);
				String departureTime = matcher.group(2);
				String toStation = matcher.group(3);
				String arrivalTime = matcher.group(4);
				String line = matcher.group(5);

				Line section = new Line(fromStation, toStation, departureTime, arrivalTime, line);
				sections.add(section);
			}
			
			matcher = nextPattern.matcher(response);
			if (matcher.find()) {
									
				String url = matcher.group(1);

				// Links under /gwt are resolved against the relay host and all other links against
				// the timetable host. Each &amp; entity is then turned back into & so the URL can
				// be requested as it is.
				if (url.startsWith("/gwt")) {
					next = "http://www.google.com/" + url;
				}
				else {
					next = "http://m.jizdnirady.idnes.cz/" + url;						
				}
				next = next.replaceAll("&amp;", "&");
			}
			
			matcher = zncPattern.matcher(response);
			if (matcher.find()) {
				String znc = matcher.group(1);
				connection.setZnc(znc);
			}
			
			
			connection.setLines(sections);
			
		}
		catch (NumberFormatException e) {
			// Only NumberFormatException is caught. The connection is still returned, without
			// lines if the exception came before setLines, while any other exception leaves parse.
			Logger.logSevere(e);
		}

		return new ConnectionResponse(connection, next);

	}

}
