/*
 * Favourite entry that exposes only a read-only ordering number.
 */
package com.fenvalix.transport.domain;

public class Favourite {

    private int order;

    public int getOrder() {
        return order;
    }
}
