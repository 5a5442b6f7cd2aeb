/*
 * Two request outcomes, each storing a fixed human-readable message.
 */
package com.sap.idm.learning.implementations;

public enum Status {
	OK("The request has succeeded!"),
	FAIL("The request has failed!");
	
	private String message; 
	
	private Status(String message) {
		this.message = message;
	}

}
