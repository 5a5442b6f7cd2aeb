/*
 * Represents a pending approval request on top of the generated request bean. The full constructor
 * sets each field through superclass setters, and toString joins the main fields with "|".
 * compareTo orders requests by request ID in descending order, so sorting puts the newest ID
 * first.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Request;

/**
 * This Class is an analogy for a pending request.
 *
 */
public class Request extends SAP_ITSAM_IDM_Request implements Comparable{

    public Request()
    {
    }
    public Request(int aRequestID, int aTaskID, String aTaskName, int aEntryID,
                   String aEntryDisplayName, int aApprover,
                   String aApproverDisplayName,
                   String aReason, long aApproveTime, String aStatus) {
        super.setEntryDisplayname(aEntryDisplayName);
        super.setEntryID(aEntryID);
        super.setRequestID(aRequestID);
        super.setTaskID(aTaskID);
        super.setTaskName(aTaskName);
        super.setApprover(aApprover);
        super.setApproverDisplayName(aApproverDisplayName);
        super.setReason(aReason);
        super.setApproveTime(aApproveTime);
        super.setStatus(aStatus);
    }


    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        String sep = "|";
        buf.append(getRequestID()).append(sep).
            append(getEntryID()).append(sep).
            append(getEntryDisplayname()).append(sep).
            append(getTaskID()).append(sep).
            append(getTaskName()).append(sep).
            append(getStatus()).append(sep).
            append(getApprover()).append(sep).
            append(getApproveTime()).append(sep).
            append(getReason());

        return buf.toString();
    }


    /**
     * Returns -1 when the other ID is smaller. For example, this ID 5 and other ID 3 gives -1, so
     * 5 sorts before 3.
     */
    public int compareTo(Object obj) {

        final int BEFORE = -1;
        final int EQUAL = 0;
        final int AFTER = 1;
        // A ClassCastException is thrown if obj is not a Request.
        Request task = (Request)obj;
        if (task.getRequestID() < getRequestID())
            return BEFORE;
        else if (task.getRequestID() > getRequestID())
            return AFTER;
        else

            return EQUAL;
    }

}
