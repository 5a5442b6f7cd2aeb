package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;

/**
 * Defines abandon operation request.
 */
public class MxAbandon implements MxRequest
{

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.ABANDONREQUEST_CID;
    }

    /**
     * Prepares virtual dn fields of abandon request into nice form.
     *
     */
    public void niceDN() throws MVDException
    {
        //Do nothing.
        //This type of MxRequest doesn't have DN fields.
    }
}
