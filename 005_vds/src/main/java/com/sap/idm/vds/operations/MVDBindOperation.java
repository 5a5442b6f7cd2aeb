/*
 * Handles one LDAP bind for an engine session. It matches the bind's user name, password and
 * client IP against the configured user groups. It can also relay the raw request to a transparent
 * authentication server, or call a configured authentication class. One constructor builds an
 * empty implicit bind for a client IP, and the other wraps a received bind request. MxBindAttempt
 * then decides the result, calling DealWithExplicitAuthentication when needed. Both write the
 * resolved name, password, group and IP into the engine data's debit object and set its bound
 * flag.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.AbstractAuthentication;
import com.sap.idm.vds.Engine;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDEngineData;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;
import com.sap.idm.vds.config.MVDUserList;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.protocols.ldap.MxLdapConnection;

import java.util.HashMap;
import java.util.Vector;

public class MVDBindOperation {

    private Engine mEng;
    private MVDHashMap mEngineGs;    
    private MVDEngineData mEngineData;
    private MxLdapConnection mConn;
    private MxBind mOriginalBindRequest;
    /**
     * Holds the request summary when level 4 logging is on but level 3 is not, so MxBindAttempt
     * can append the chosen group and write one combined level 4 line.
     */
    private String compactLine="";

    /**
     * True only for the IP-only constructor; MxBindAttempt skips the transparent relay stage for
     * such binds.
     */
    boolean bImplicit=false;
    
    /**
     * Unlike the other constructor, this one copies nothing into the debit object, so credentials
     * reach it only if MxBindAttempt finds a group.
     */
    public MVDBindOperation(Engine aEng, String aIPAddress){
        mEngineData=aEng.getEngineData();
        mEngineGs=aEng.getEngineGs();

        // installing a fake bind request:
        mOriginalBindRequest = new MxBind();
        mOriginalBindRequest.setVersion(3);
        mOriginalBindRequest.setUserName("");
        mOriginalBindRequest.setPassword("");
        mOriginalBindRequest.setAuthType(0);
        // use "" as client IP when none is given
        mOriginalBindRequest.setClientIP(aIPAddress!=null?aIPAddress:"");

        // The summary is logged at once when level 3 is on; otherwise it waits in compactLine for
        // the single level 4 entry written at the end of MxBindAttempt.
        if (MVDLogger.IsLogging(4)) {
            String tempS="Implicit Bind request from client IP: " + mOriginalBindRequest.getClientIP();
            if(MVDLogger.IsLogging(3))
                MVDLogger.Log(tempS,3);
            else
                compactLine=tempS;
        }

        bImplicit=true;
        
    }    
    
    /**
     * A non-null request must be an MxBind or the cast throws ClassCastException; a null request
     * becomes an empty MxBind. Credentials and IP go into the debit object right away, before any
     * group is known.
     */
    public MVDBindOperation(MxRequest lReq, Engine aEng){

        mEngineData=aEng.getEngineData();
        mEngineGs=aEng.getEngineGs();
        
        bImplicit=false;
        if(lReq!=null)
            mOriginalBindRequest=(MxBind)lReq;
        else
            mOriginalBindRequest=new MxBind();

        mEngineData.MvdDebit().SetUserName(mOriginalBindRequest.getUserName());
        mEngineData.MvdDebit().SetUserPwd(mOriginalBindRequest.getPassword());
        mEngineData.MvdDebit().SetClientIPAddress(mOriginalBindRequest.getClientIP());
        
        if (MVDLogger.IsLogging(4)) {
            String tempS="Bind request: '"+mOriginalBindRequest.getUserName()+"', '"+"*****"+"' "+"v"+mOriginalBindRequest.getVersion()+", "+mOriginalBindRequest.getClientIP();
            if(MVDLogger.IsLogging(3))
                MVDLogger.Log(tempS,3);
            else
                compactLine=tempS;
        }
    }
        
    /**
     * Decides the bind in three stages: group lookup, transparent relay and explicit
     * authentication. opRes carries the status between stages, and a later stage overwrites it; 0
     * means success.
     */
    public MxResponse MxBindAttempt() throws MVDException{
        MVDHelpResult hlpRes=new MVDHelpResult();
        boolean bUserGroupIsAlreadySet;
        int opRes=0;

        MxResponse lm=new MxResponse();
        
        MVDUserGroup internalAuthUserGroup=MVDUserList.DetermineUserGroup(mOriginalBindRequest.getUserName(), 
                                                                        mOriginalBindRequest.getPassword(), 
                                                                        mOriginalBindRequest.getClientIP());
        
        if (internalAuthUserGroup==null){ 
            // user group is not found
            MVDLogger.Log("Couldn't find proper user group for these credentials: '"+mOriginalBindRequest.getUserName()+"', '"+"*****"+"'",3);
            // Without a group, the bind fails at once with -1053 unless a transparent or explicit
            // authentication stage is configured that may still decide it.
            if(MVDProxy.ExplAuth() || MVDProxy.TransparentAuth())
                MVDLogger.Log("Try expl. authentication",2);
            else{
                mEngineData.SetIAmBinded(false);
                opRes=-1053;
                lm.setOK(opRes, "");
                return lm;
            }
                
            // -1013 is the final result if no later stage replaces it, for instance an implicit
            // bind when only transparent authentication is configured.
            bUserGroupIsAlreadySet=false;
            opRes=-1013;
            mEngineData.SetIAmBinded(false);
        }                                                                                
        else{
                        
            // Group found: the bind counts as successful, and the session's debit object and user
            // group are filled from the request.
            bUserGroupIsAlreadySet=true;
        
            mEngineData.MvdDebit().SetUserName(mOriginalBindRequest.getUserName());
            mEngineData.MvdDebit().SetUserPwd(mOriginalBindRequest.getPassword());
            mEngineData.MvdDebit().SetUserGroup(internalAuthUserGroup.Name());
            mEngineData.MvdDebit().SetVersion(mOriginalBindRequest.getVersion());
            mEngineData.MvdDebit().SetClientIPAddress(mOriginalBindRequest.getClientIP());
            
            mEngineData.SetMvdSessionsUserGroup(internalAuthUserGroup);
            
            opRes=0;
            mEngineData.SetIAmBinded(true);
            MVDLogger.Log("Found user group: '"+internalAuthUserGroup.Name()+"'",2);
            
        }
                                                                        
        // Forwards the engine's last received BER message to the configured authentication server
        // and reads back the raw reply bytes.
        if(MVDProxy.TransparentAuth() && !bImplicit){            

            HashMap bHash=MVDUtilities.DoDirectServerUsingBER(mEngineData, MVDProxy.AuthServer(), MVDProxy.AuthPort(), mEngineData.LastASNString());

            byte[] bRes=(byte[])bHash.get("RAW_RESPONSE");
            String bs=MVDUtil.FromUTF8(bRes);
            
            // The reply 'Not connected' ends the bind with -1052. Any other reply is kept as the
            // error message, with opRes -1055, in case explicit authentication follows.
            if(bs.equalsIgnoreCase("Not connected")){
                opRes=-1052;
                MVDLogger.Log("Explicit authentication failed, returned: 'Not connected'",2);
                mEngineData.SetIAmBinded(false);
                lm.setOK(opRes, "");
                return lm;
                
            }else{
                opRes=-1055;
                hlpRes.SetErrMessage(bs);
            }
            
            // Without explicit authentication, the server's raw bytes are returned to the client
            // as the response. The session is marked bound whatever they contain, and
            // SESSION_CONTINUES from the relay result sets the session destiny.
            if(!MVDProxy.ExplAuth()){
                mEngineData.SetIAmBinded(true);                        
                lm.setTransBytes(99999, bRes);
                lm.setSessionDestiny((String)(bHash.get("SESSION_CONTINUES")));
                return lm;
            }
            
        }                                  
        
        // Explicit authentication runs when no group was found or when the found group asks for
        // its bind method. A group with isExecuteBindMethod false keeps the earlier result.
        if (MVDProxy.ExplAuth() && (internalAuthUserGroup==null || internalAuthUserGroup.isExecuteBindMethod())){  
            opRes=DealWithExplicitAuthentication(bUserGroupIsAlreadySet,hlpRes);
            // Any nonzero code fails the bind, including -1044 when no authentication object could
            // be obtained and the positive 121 after a VirtualMachineError.
            if(opRes!=0){
                mEngineData.SetIAmBinded(false);                                            
                lm.setOK(opRes, "["+hlpRes.ErrCode()+"]"+hlpRes.ErrMessage());
                return lm;
            }
            mEngineData.SetIAmBinded(true);                                                                
        }
                                                                      
        // The group name is read back from the engine data, so it reflects a GRP: change made by
        // the authentication class.
        if (MVDLogger.IsLogging(4)) {
            if(MVDLogger.IsLogging(3))
                MVDLogger.Log("Using user group: '"+mEngineData.MvdSessionsUserGroup().Name()+"'",3);
            else{
                compactLine+=" - '" + mEngineData.MvdSessionsUserGroup().Name() + "'";                                              
                MVDLogger.Log(compactLine,4);
                compactLine="";
            }
        }
        
        // If the explicit stage did not run, opRes may still be -1013, or -1055 with the relay
        // reply as the message.
        lm.setOK(opRes, "["+hlpRes.ErrCode()+"]"+hlpRes.ErrMessage());
        return lm;
    }            

    /**
     * Builds a parameter map from the request, the globals and the configured bind-method
     * parameters. It calls the configured authentication class's bind and maps the reply string to
     * a status code. Along the way it may rewrite the debit object's name, password and group.
     */
    private int DealWithExplicitAuthentication(boolean bUserGroupIsAlreadySet, MVDHelpResult mvdhlp){
        MVDHashMap parameterDict=new MVDHashMap();
        parameterDict.put("LDAP_USERNAME", mOriginalBindRequest.getUserName());
        parameterDict.put("LDAP_USERPWD", mOriginalBindRequest.getPassword());
        parameterDict.put("LDAP_CLIENTIP", mOriginalBindRequest.getClientIP());

        parameterDict.put("SSL_CLIENT_CERTIFICATES", mOriginalBindRequest.getClientCertificates());
        
        String sRes, strexternal;
        AbstractAuthentication ex;

        // LDAP_USERGROUP is empty when group lookup failed.
        if(!bUserGroupIsAlreadySet){
            parameterDict.put("LDAP_USERGROUP", "");
        }
        else{
            parameterDict.put("LDAP_USERGROUP",mEngineData.MvdDebit().UserGroup());
        }

        parameterDict.putAll(MVDProxy.MVDGlobals());
        
        // pass bind method parameters from the configuration too
        HashMap authparams=MVDProxy.getBindMethodParameters();
        if(authparams!=null){
            parameterDict.putAll(authparams);
        }
        
        sRes="OK";
        try{
            strexternal=MVDProxy.AuthenticationClass();

            ex=mEngineData.getInitiatedAuthenticationObject(strexternal, mEngineGs);

            if (ex==null)
                return -1044;
                
            // Engine data and globals are added just before the call, after the null check.
            parameterDict.put("ENGINE_DATA", mEngineData);
            parameterDict.put("ENGINE_GLOBALS", mEngineGs);
            sRes=ex.bind(parameterDict);

            // An empty reply gives -1051. 'OK' succeeds only when lookup already set a group;
            // otherwise nothing supplied one and the result is -1053.
            if(sRes.length()==0){
                MVDLogger.Log("Explicit authentication failed, returned: ''",2);
                return -1051;
            }

            if(sRes.equalsIgnoreCase("OK")){
                if(!bUserGroupIsAlreadySet) {
                    MVDLogger.Log("Still missing group ...",3);
                    return -1053;
                }

                mEngineData.MvdDebit().SetUserName(mOriginalBindRequest.getUserName());
                mEngineData.MvdDebit().SetUserPwd(mOriginalBindRequest.getPassword());
                mEngineData.MvdDebit().SetClientIPAddress(mOriginalBindRequest.getClientIP());
                MVDLogger.Log("Explicit authentication OK (keep original group)",3);
                return 0;
            }
            else {
                try{
                    // A reply starting with 'ERROR' gives -1054. For 'ERROR:ID-42:Bad password',
                    // the split yields three fields, so the error code becomes 42 and the message
                    // becomes 'Bad password'. A reply shorter than five characters throws here; it
                    // is logged, and control moves on to the CHANGE check.
                    if(sRes.substring(0,5).equalsIgnoreCase("ERROR")) {
                        MVDLogger.Log("Explicit authentication failed: " + sRes, 2);
                        mvdhlp.SetErrCode(0);

                        // expected form: ERROR:ID-<code>:<message>
                        Vector errs = MVDUtil.splitString(sRes, ':');
                        if (errs.size() > 1) {
                            String tempString=(String)errs.get(1);
                            // A second field shorter than three characters throws into the catch
                            // below. The CHANGE check then still ends in -1054, with the error
                            // code left at 0.
                            if(tempString.substring(0,3).equalsIgnoreCase("ID-")){
                                mvdhlp.SetErrCode(Integer.parseInt(tempString.substring(3)));
                                if(errs.size() > 2){
                                    mvdhlp.SetErrMessage((String)errs.get(2));
                                }
                                return -1054;
                            }
                        }
                        return -1054;
                    }
                }
                catch(IndexOutOfBoundsException ioe){
                    MVDLogger.Log("Not valid return string: (" + sRes + ") : " + ioe.getMessage(), 2);
                }

                try{
                    // Any other reply must begin with the 18-character 'CHANGE:credentials'; a
                    // shorter one throws and gives -1054.
                    if(!sRes.substring(0,18).equalsIgnoreCase("CHANGE:credentials"))
                    {
                        return -1054;
                    }

                    // Request values are restored first, so any item the reply does not change
                    // keeps its value from the request.
                    mEngineData.MvdDebit().SetUserName(mOriginalBindRequest.getUserName());
                    mEngineData.MvdDebit().SetUserPwd(mOriginalBindRequest.getPassword());
                    mEngineData.MvdDebit().SetClientIPAddress(mOriginalBindRequest.getClientIP());

                    // changes follow as '!'-separated entries: DN:..., PWD:..., GRP:...
                    sRes=sRes.substring(19);
                    boolean bGroupChanged=false;
                    boolean bResponseReturned=false;

                    Vector chcs=MVDUtil.splitString(sRes, '!');
                    int ls=chcs.size();
                    MVDUserGroup ug;
                    String tempString;
                    String newVal;

                    for(int x=0;x<ls;x++){
                        tempString=(String)chcs.elementAt(x);
                        // An entry shorter than three characters, or one of three characters other
                        // than 'DN:', throws and turns the whole reply into -1054. Changes already
                        // applied stay applied, and an entry with an unknown prefix is ignored.
                        if(tempString.substring(0,3).equalsIgnoreCase("DN:")){
                            newVal=tempString.substring(3);
                            mEngineData.MvdDebit().SetUserName(newVal);
                            MVDLogger.Log("Expl. auth. changed credentials - dn="+newVal,2);
                        }
                        else if(tempString.substring(0,4).equalsIgnoreCase("PWD:")){
                            newVal=tempString.substring(4);
                            mEngineData.MvdDebit().SetUserPwd(newVal);
                            MVDLogger.Log("Expl. auth. changed credentials - pwd="+"*****",2);
                        }
                        else if(tempString.substring(0,4).equalsIgnoreCase("GRP:")){
                            newVal=tempString.substring(4);
                            ug=MVDUserGroupList.getUGByName(newVal);
                            // A GRP: entry takes effect only if the group exists and IsAllowed is
                            // true; otherwise it is skipped without logging.
                            if (ug!=null && ug.IsAllowed()){
                                mEngineData.MvdDebit().SetUserGroup(newVal);
                                mEngineData.SetMvdSessionsUserGroup(ug);
                                MVDLogger.Log("Expl. auth. changed credentials - grp='"+newVal +"'",2);
                                bGroupChanged=true;
                            }
                        }
                    }

                    // Succeeds when lookup set a group or a valid GRP: entry supplied one;
                    // otherwise -1053.
                    if(bUserGroupIsAlreadySet || bGroupChanged)
                        return 0;
                    else{
                        return -1053;
                    }
                }
                catch(IndexOutOfBoundsException ioe){
                    MVDLogger.Log("Not valid return string: (" + sRes + ") : " + ioe.getMessage(), 2);
                    return -1054;
                }
            }
        }
        catch(VirtualMachineError vte){
            // Hands the error to Globals.blownAwayByThrowable and returns 121, which MxBindAttempt
            // treats as failure because it is nonzero.
            Globals.blownAwayByThrowable(vte);
            return 121;
        }
        catch(Throwable e){
            // Any other throwable gives -1056. This includes a NumberFormatException from a
            // non-numeric ID- code, since only IndexOutOfBoundsException is caught inside.
            MVDLogger.Log("Expl authentication failed:"+e.getMessage(),2);
            return -1056;
        }
        
    }     
    
}
