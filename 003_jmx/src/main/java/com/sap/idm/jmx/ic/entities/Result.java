/*
 * Collects messages in a local list and merges in any messages the superclass holds when they are
 * read. A message with severity 2 sets the result code to 2.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;

import java.util.ArrayList;

public class Result extends SAP_ITSAM_IDM_Result{

    private ArrayList mMessages = new ArrayList();

    public Result() {

    }

    public void addMessage(int aSeverity, String aMessage) {
        // Other severities leave the result code as it is.
        if (aSeverity == 2)
            super.setResultCode(2);
        SAP_ITSAM_IDM_Message mess = new SAP_ITSAM_IDM_Message();
        mess.setSeverity(aSeverity);
        mess.setMessage(aMessage);
        mMessages.add(mess);
    }

    public SAP_ITSAM_IDM_Message[] getMessage() {
            SAP_ITSAM_IDM_Message[] superMsgs = super.getMessage();
            int superMsgsLength = superMsgs != null ? superMsgs.length : 0;
            for (int i = 0; i < superMsgsLength; i++) {
                mMessages.add(superMsgs[i]);
            }
            // Clearing the superclass messages after copying stops them from being added again on
            // the next call. Repeated calls return the whole accumulated list.
            super.setMessage(null);
            SAP_ITSAM_IDM_Message[] msgs = new SAP_ITSAM_IDM_Message[mMessages.size()];
            msgs = (SAP_ITSAM_IDM_Message[])mMessages.toArray(msgs);
            return msgs;
    }



}
