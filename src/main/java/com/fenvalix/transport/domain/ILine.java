/*
 * Contract for a timed trip segment: departure and arrival as numbers and as text, minutes until
 * each, endpoints, line label, type and a due flag.
 */
package com.fenvalix.transport.domain;

public interface ILine {

    int getArrival();

    String getArrivalTimeString();

    int getDeparture();

    String getDepartureTimeString();

    int getMinutesToDeparture();

    int getMinutesToArrival();

    String getFrom();

    String getTo();

    String getLine();

    Type getType();

    boolean isDue();


    enum Type {U, B, T, V}
}
