package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;

/**
 * Defines unbind operation request.
 */
public class MxUnbind implements MxRequest
{

    /** 
     * Returns protocol ID. 
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        // Tag 2 is the LDAPv3 unbind request, which carries no DN, so niceDN is empty.
        return MxRequest.UNBINDREQUEST_CID;
    }
    /**
     * Prepares virtual dn fields of unbind request into nice form.
     *
     */
    public void niceDN() throws MVDException
    {
        //Do nothing.
        //This type of MxRequest doesn't have DN fields.
    }
}
