/*
 * Trip made of ordered line sections that presents itself as a single ILine. Departure values and
 * the start point come from the first section, arrival values and the end point from the last,
 * with placeholders when there are no sections. getDepartureDate joins the load date with the
 * first departure time. equals and hashCode compare by endpoints and times.
 */
package com.fenvalix.transport.domain;

import com.fenvalix.common.logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Connection implements ILine {

    /**
     * Package-visible and replaced as a whole by setLines; its first and last entries drive most
     * getters.
     */
    List<Line> lines = new ArrayList<Line>();
    private int duration;

    public void setLoadDate(Date loadDate) {
        this.loadDate = loadDate;
    }

    /**
     * Moment the data was loaded; getDepartureDate takes the day from it and falls back to it.
     */
    private Date loadDate;
    private String znc;

    public String getZnc() {
        return znc;
    }

    public void setZnc(String znc) {
        this.znc = znc;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }

    public void addSection(Line line) {
        lines.add(line);
    }

    public List<Line> getLines() {
        return lines;
    }

    public int getArrival() {
        return lines.isEmpty() ? -1 : lines.get(lines.size() - 1).getArrival();
    }

    @Override
    public String getArrivalTimeString() {
        return lines.isEmpty() ? "??:??" : lines.get(lines.size() - 1).getArrivalTimeString();
    }

    @Override
    public int getDeparture() {
        return lines.isEmpty() ? -1 : lines.get(0).getDeparture();
    }

    /**
     * With no sections or an unparsable time, the load date itself is returned; parsing uses the
     * default time zone.
     */
    public Date getDepartureDate() {
        if (lines.isEmpty()) return loadDate;
        SimpleDateFormat formatDateTime = new SimpleDateFormat("dd. MM. yyyy HH:mm");
        SimpleDateFormat formatDate = new SimpleDateFormat("dd. MM. yyyy");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        Date departureDate;
        try {
            // Formats the load day as "dd. MM. yyyy" and appends the first HH:mm departure, so
            // data loaded at 23:50 with a 00:15 departure parses to 00:15 on the load day.
            departureDate = formatDateTime.parse(formatDate.format(this.loadDate) + " " + lines.get(0).getDepartureTimeString());
            // a departure time before the load time belongs to the next day
            if (departureDate.before(this.loadDate)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(departureDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                departureDate = cal.getTime();
            }
        } catch (ParseException e) {
            Logger.logSevere(e);
            departureDate = loadDate;
        }
        return departureDate;
    }

    @Override
    public String getDepartureTimeString() {
        return lines.isEmpty() ? "??:??" : lines.get(0).getDepartureTimeString();
    }

    @Override
    public int getMinutesToDeparture() {
        // For no sections, -3 is below isDue's threshold, so an empty connection counts as due.
        return lines.isEmpty() ? -3 : lines.get(0).getMinutesToDeparture();
    }

    @Override
    public int getMinutesToArrival() {
        return lines.isEmpty() ? -3 : lines.get(lines.size() - 1).getMinutesToArrival();
    }

    @Override
    public String getFrom() {
        return lines.isEmpty() ? "" : lines.get(0).getFrom();
    }

    @Override
    public String getTo() {
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getTo();
    }

    /**
     * A connection spans several sections, so it has no single line label and no single type.
     */
    @Override
    public String getLine() {
        return "";
    }

    @Override
    public Type getType() {
        return null;
    }

    /**
     * True when minutes to departure is -3 or lower.
     */
    public boolean isDue() {
        return getMinutesToDeparture() < -2;
    }

    /**
     * Stored as set, not computed from the sections.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Sum of arrival and departure; connections that are equal share both values, so they hash
     * alike.
     */
    @Override
    public int hashCode() {
        return getArrival() + getDeparture();
    }

    @Override
    public boolean equals(Object obj) { // Very simple equals and hashcode
        if (!(obj instanceof Connection)) return false;
        Connection connection = (Connection) obj;
        if (!connection.getFrom().equals(this.getFrom())) return false;
        if (!connection.getTo().equals(this.getTo())) return false;
        if (connection.getArrival() != this.getArrival()) return false;
        if (connection.getDeparture() != this.getDeparture()) return false;
        // Sections are compared pair by pair, on start point and departure only; a different
        // section count makes the connections unequal.
        if (connection.getLines().size() == this.getLines().size()) {
            for (int i = 0; i < this.getLines().size(); i++) {
                if (!connection.getLines().get(i).getFrom().equals(this.getLines().get(i).getFrom())) return false;
                if (connection.getLines().get(i).getDeparture() != this.getLines().get(i).getDeparture()) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Connection " + this.getFrom() + " -> " + this.getTo() + " " + this.getDeparture() + " " + this.getArrival();

    }
}
