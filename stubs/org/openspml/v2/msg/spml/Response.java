// Stand-in for org.openspml.v2.msg.spml.Response of the OpenSPML v2 toolkit (not served by a registry):
// the base of the SPML v2 responses: status, error code, error messages and request id.
package org.openspml.v2.msg.spml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

public abstract class Response {

    private StatusCode mStatus = null;
    private ErrorCode mError = null;
    private String mRequestID = null;
    private List<String> mErrorMessages = new ArrayList<String>();

    public StatusCode getStatus() {
        return mStatus;
    }

    public void setStatus(StatusCode aStatus) {
        mStatus = aStatus;
    }

    public ErrorCode getError() {
        return mError;
    }

    public void setError(ErrorCode aError) {
        mError = aError;
    }

    public String getRequestID() {
        return mRequestID;
    }

    public void setRequestID(String aRequestID) {
        mRequestID = aRequestID;
    }

    public String[] getErrorMessages() {
        return mErrorMessages.toArray(new String[mErrorMessages.size()]);
    }

    public void addErrorMessage(String aMessage) {
        mErrorMessages.add(aMessage);
    }

    /** The response as SPML v2 XML. */
    public String toXML(ReflectiveXMLMarshaller aMarshaller) throws Exception {
        return aMarshaller.marshall(this);
    }
}
