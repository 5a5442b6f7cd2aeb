/*
 * Wraps one Status as a Serializable reply and reports whether it is OK.
 */
package com.sap.idm.learning.implementations;

import java.io.Serializable;

public class Response implements Serializable{
	
	private static final long serialVersionUID = 1289331831892437336L;
	private Status executionStatus;
	
	public Response(Status executionStatus) {
		this.executionStatus = executionStatus;
	}
	
	public Status getExecutionStatus() {
		return executionStatus;
	}
	
	public boolean isRequestAccepted() {
		// A Response built with a null status throws NullPointerException here.
		return executionStatus.equals(Status.OK);
	}
}
