/*
 * Subtype of FavouriteStations that adds no behaviour, giving a distinct type.
 */
package com.fenvalix.transport.domain;

public class FavouriteStationsTo extends FavouriteStations {
}
