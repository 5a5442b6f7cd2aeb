package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;

/**
 * Top level interface for all MxMessage requests. Implementors must provide
 * methods for returning request CIDs and performing <code>niceDN</code> on 
 * all fields that contain DNs. 
 */
public interface MxRequest
{
    /**
     * These values are the LDAPv3 protocolOp tag numbers, which is why they are not contiguous;
     * keep them equal to those tags.
     */
    static final int BINDREQUEST_CID = 0;
    static final int BINDRESPONSE_CID = 1;

    static final int UNBINDREQUEST_CID = 2;

    static final int SEARCHREQUEST_CID = 3;
    static final int SEARCHRESENTRY_CID = 4;
    static final int SEARCHRESDONE_CID = 5;
    /**
     * Search result reference is tag 19 in LDAPv3, out of order with its search siblings.
     */
    static final int SEARCHRESREF_CID = 19;

    static final int MODIFYREQUEST_CID = 6;
    static final int MODIFYRESPONSE_CID = 7;

    static final int ADDREQUEST_CID = 8;
    static final int ADDRESPONSE_CID = 9;

    static final int DELREQUEST_CID = 10;
    static final int DELRESPONSE_CID = 11;

    static final int MODDNREQUEST_CID = 12;
    static final int MODDNRESPONSE_CID = 13;

    static final int COMPAREREQUEST_CID = 14;
    static final int COMPARERESPONSE_CID = 15;

    static final int ABANDONREQUEST_CID = 16;
    /**
     * Extended request and response use tags 23 and 24.
     */
    static final int EXTENDEDREQ_CID = 23; 
    static final int EXTENDEDRESP_CID = 24; 
    
    /**
     * Returns a CID (Command ID) indentifying a specific MxRequest derivative.
     */
    public int getChoiceID();

    /**
     * Prepares all DN fields of request into nice form
     *
     * @exception MVDException Occurs when the passed DN cannot be nicified
     */
    public void niceDN() throws MVDException;
}
