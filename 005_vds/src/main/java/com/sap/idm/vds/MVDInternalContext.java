/*
 * A context that passes requests to its engine's internalAnswerRequest and binds the engine
 * session by writing the user, password, client address, user groups and auth globals into the
 * engine data. Both operations need mEngine to be set first and report error code -1023 otherwise.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;
import com.sap.idm.vds.message.MxContext;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

public class MVDInternalContext extends MxContext
{

    public MVDInternalContext()
    {
    }

    public MxResponse answerRequest(MxRequest aMxrequest)
        throws MVDException
    {
        if(mEngine == null)
            throw new MVDException(-1023, "Engine not initialized");
        try
        {
            return mEngine.internalAnswerRequest(aMxrequest);
        }
        catch(Exception e)
        {
            throw new MVDException(-1023, e.getMessage());
        }
    }

    /**
     * Takes the credentials from another engine's data and the internal group with ID 0x7fffffff -
     * aTree, so tree 0 gives 2147483647 and tree 1 gives 2147483646. If the source session's group
     * is internal and it has an on-behalf-of group, that group is passed on instead.
     */
    public void bind(MVDEngineData aEngData, int aTree)
        throws MVDException
    {
        MVDDebitInfo debinfo = aEngData.MvdDebit();
        MVDUserGroup ug = MVDUserGroupList.getUGByID(0x7fffffff - aTree);
        MVDUserGroup onbehalfof = aEngData.MvdSessionsUserGroup();
        if(ug == null)
            throw new MVDException(-1023, "Internal Usergroup not found");
        if(onbehalfof.isInternal() && aEngData.getOnBehalfOf() != null)
            onbehalfof = aEngData.getOnBehalfOf();
        MVDAuthGlobals authglobals = aEngData.getAuthGlobals();
        bind(debinfo.UserName(), debinfo.UserPwd(), ug, debinfo.ClientIPAddress(), onbehalfof, authglobals);
    }

    public void bind(String aUsername, String aPassword, MVDUserGroup aUg, String aClientIP, MVDUserGroup aOnbehalfOf, MVDAuthGlobals aAuthGlobals)
        throws MVDException
    {
        if(mEngine == null)
            throw new MVDException(-1023, "Engine not initialized");
        // Updates this engine's debit info and session state in place; the bound flag is set to
        // true after the session group is stored.
        MVDDebitInfo debinfo = mEngine.getEngineData().MvdDebit();
        debinfo.SetUserName(aUsername);
        debinfo.SetUserPwd(aPassword);
        debinfo.SetClientIPAddress(aClientIP);
        debinfo.SetUserGroup(aUg.Name());
        mEngine.getEngineData().SetMvdSessionsUserGroup(aUg);
        mEngine.getEngineData().SetIAmBinded(true);
        mEngine.getEngineData().setOnBeHalfOf(aOnbehalfOf);
        mEngine.getEngineData().setAuthGlobals(aAuthGlobals);
    }
}
