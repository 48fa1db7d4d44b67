/*
 * Supplies a string identifier through its single method.
 */
package com.fenvalix.transport.service;

public interface IIdService {

	String getId();
	
}
