/*
 * Sorts a map's entries by value into an insertion-ordered LinkedHashMap.
 */
package com.fenvalix.transport.favorites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

	/**
	 * Copies the map into a LinkedHashMap ordered by value, highest first.
	 */
	public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		// The comparator swaps its arguments to sort descending. Collections.sort is stable, so
		// equal values keep the source map's iteration order. For {a=1, b=3, c=2} the result
		// iterates b, c, a. A null value would throw when compared.
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
				return e2.getValue().compareTo(e1.getValue());
			}
		});
		LinkedHashMap<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
