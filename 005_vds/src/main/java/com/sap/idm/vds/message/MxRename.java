package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;

public class MxRename implements MxRequest{

    public int getChoiceID() {
        // Tag 12 is the LDAPv3 modify DN request; niceDN leaves its DN fields untouched.
        return MxRequest.MODDNREQUEST_CID;
    }

    /**
     * Prepares virtual dn fields of ModifyRDN request into nice form
     *
     * @exception MVDException Occurs when the passed DN cannot be nicified
     */
    public void niceDN() throws MVDException
    {
       //We do not support it.
    }
}
