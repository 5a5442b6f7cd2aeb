/*
 * Builds a request record from an audit ID, task name, starter, posted date, status and requested
 * roles, storing each through the inherited bean setters; toString prints them on one line.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentRequest;

import java.util.Date;

public class AssignmentRequest extends SAP_ITSAM_IDM_AssignmentRequest {
	
	public AssignmentRequest(
		int aAuditid,
		String aTaskname,
		String aStartedby,
		long aPosteddate,
		int aStatus,
		AttributeValue[] aRoles) {
		super.setRequestID(aAuditid);
		super.setRequestName(aTaskname);
		super.setStatus(aStatus);
		// The posted date is kept as a long and later read by toString as milliseconds for
		// java.util.Date.
		super.setRequestDate(aPosteddate);
		super.setRequestedBy(aStartedby);
		super.setRequestedRoles(aRoles);
		
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(200);
		buf.append("reqid : ").append(this.getRequestID());
		buf.append("requestname : ").append(this.getRequestName());
		buf.append("startedby : ").append(this.getRequestedBy());
		buf.append("date : ").append(new Date(this.getRequestDate()));
		buf.append("status : ").append(this.getStatus());
		buf.append("roles : ").append(this.getRequestedRoles().toString());
		return buf.toString();
	}

}
