/*
 * Describes a provisioning group and carries out an add, modify or delete on all of its sources.
 * The group keeps one list of update elements per operation type; process picks the list for the
 * incoming operation, builds an ordered map of requests with their rollback requests through
 * MVDProvisioningUtil, and then runs each request on its source's tree. When one request fails,
 * doRollback replays the rollback requests of the ones that had already run. SetSources must have
 * linked each enabled update element to its source before process uses it.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDInternalContext;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.operations.MVDCommonAMDOperation;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.Vector;

/**
* Provisioning group object. Also contains provisioning related methods
*/
public class MVDProvisioningGroup
{
    /**
     * Empty strings rather than null keep getUniqueName's concatenation and replace from failing.
     */
    private String mID = "";
    private String mName = "";
    private boolean mEnabled = false;
    /**
     * When false, doRollback stops at the first rollback that reports a failure.
     */
    private boolean mRollbackAll = true;
    private MVDSource mMaster;
    /**
     * The add, modify and delete lists hold MVDProvisioningUpdateElem objects, chosen by process
     * according to the operation type.
     */
    private Vector mAddUpdateElements = new Vector();
    private Vector mModifyUpdateElements = new Vector();
    private Vector mDeleteUpdateElements = new Vector();
    /**
     * Filled by AddUpdateElements, and reassigned by process to whichever of the three lists
     * matches the operation.
     */
    private Vector mUpdateElements = null;
    /**
     * Derived once by getUniqueName unless set directly.
     */
    private String mUniqueName;

    public String ID()
    {
        return mID;
    }
    public boolean IsAllowed()
    {
        return mEnabled;
    }
    public boolean RollbackAll()
    {
        return mRollbackAll;
    }
    public Vector getAddUpdateElements()
    {
        return mAddUpdateElements;
    }
    public Vector getModifyUpdateElements()
    {
        return mModifyUpdateElements;
    }
    public Vector getDeleteUpdateElements()
    {
        return mDeleteUpdateElements;
    }
    public Vector getUpdateElements()
    {
        return mUpdateElements;
    }
    public String getUniqueName()
    {
        if (mUniqueName == null)
        {
            // Spaces in the name become underscores; ID "12" with name "Main Group" gives
            // "12Main_Group".
            String tmp = mID+mName.replace(' ','_');
            // Cut to ten characters, so the example becomes "12Main_Gro"; the result is cached,
            // and later SetID or SetName calls do not change it.
            mUniqueName = tmp.length()<=10 ? tmp : tmp.substring(0,10);
        }
        return mUniqueName;
    }
    public void SetName(String s)
    {
        mName = s;
    }
    public void SetID(String s)
    {
           mID = s;
    }
    public void SetIsAllowed(boolean b)
    {
           mEnabled = b;
    }
    public void SetRollbackAll(boolean b)
    {
           mRollbackAll = b;
    }
    public void SetAddUpdateElements(Vector v)
    {
           mAddUpdateElements = v;
    }
    public void SetModifyUpdateElements(Vector v)
    {
           mModifyUpdateElements = v;
    }
    public void SetDeleteUpdateElements(Vector v)
    {
           mDeleteUpdateElements = v;
    }

    public String getName()
    {
        return mName;
    }
    public MVDSource getMaster()
    {
        return mMaster;
    }
    public void setMaster(MVDSource aSrc)
    {
        mMaster = aSrc;
    }

    
   public void AddUpdateElements(MVDSource s)
   {
        // The list is created on first use.
        if (mUpdateElements == null)
            mUpdateElements = new Vector();        
        mUpdateElements.add(s);
        // A later master source replaces an earlier one, so the last master added is kept.
        if (s.getIsMaster())
        {
            mMaster = s;
        }
   }
   public void SetSources(Vector vec) throws Exception
   {
        MVDSource locsrc=null;
        for (int i=0;i<vec.size();i++)
        {
            MVDProvisioningUpdateElem cel =(MVDProvisioningUpdateElem)vec.elementAt(i);
            // Disabled elements are left without a source.
            if (cel.Enabled())
            {
                // SrcID must be numeric text; otherwise NumberFormatException escapes through the
                // declared Exception.
                locsrc = MVDSourceList.getSourceBySrcID(Integer.parseInt(cel.SrcID()));
                // An unknown source ID fails the whole group configuration.
                if(locsrc == null)
                   throw new MVDConfigException("Provisioning group config, Could not find group member:"+cel.SrcID());
                cel.SetSource(locsrc);
            }
        }
   }

     public void process(MVDCommonAMDOperation origop) throws MVDException
     {
         //identify the appropiate request
        MVDOrderedHashMap complexOperations = new MVDOrderedHashMap();

        // Operation types match ignoring case; any type other than DELETE or ADD uses the modify
        // list.
        if (origop.getAMDType().equalsIgnoreCase("DELETE"))
            mUpdateElements=mDeleteUpdateElements;
        else
        if (origop.getAMDType().equalsIgnoreCase("ADD"))
            mUpdateElements=mAddUpdateElements;
        else
            mUpdateElements=mModifyUpdateElements;
        // Tracks whether any element is enabled; if none is, the operation is refused below.
        boolean bAtLeastOneIsProcessed = false;
        for (int t=0;t<mUpdateElements.size();t++)
        {
            MVDProvisioningUpdateElem cxupElement = (MVDProvisioningUpdateElem)mUpdateElements.elementAt(t);
            if (!cxupElement.Enabled())
               continue;
            bAtLeastOneIsProcessed = true;
            MVDSource elementSource = cxupElement.Source(); //get the source
            elementSource.getMappingType();
            String c=origop.getAcl().getQName();
            // The qualified name is reversed, and the text after the first comma becomes the
            // target passed on; if c were "a,b,c", virt would be "b,c", and without a comma virt
            // is all of c.
            c=MVDOpUtilities.reverseDN(c);
            String virt="";
            int x=c.indexOf(",");
            if (x < 0) //1 size
                virt=c;
            else
                virt=c.substring(x+1);
            for (int i=0;i<cxupElement.Operation().size();i++)
            {
                String theOperatorion = (String)cxupElement.Operation().elementAt(i);
                // Operation and OnError are read by the same index, so OnError needs at least as
                // many entries as Operation.
                String reverseOperatorion = (String)cxupElement.OnError().elementAt(i);
                // Each call may add a request and its rollback request to complexOperations, whose
                // insertion order sets the execution order below.
                int result = MVDProvisioningUtil.constructComplexRequest(origop, cxupElement, theOperatorion, reverseOperatorion, complexOperations, virt);
                // A result of -1 means the request could not be built; the operation stops before
                // any request has run.
                if (result==-1)
                {
                    MVDLogger.Log("Provisioning: Could not create a complex member:"+theOperatorion,3);    
                    throw new MVDException(-1022);
               }
            }
        }
        // Code 53 is raised when every element for this operation type is disabled.
        if (!bAtLeastOneIsProcessed)
        {
            String str = "Provisioning: "+origop.getAMDType()+" operation is not allowed";
            MVDLogger.Log(str,7);
            throw new MVDException(53,str);
        }
        //Process the complex operations
		for (int i=0;i<complexOperations.size();i++)
		{
            // A fresh context is used for each request and closed before the next one starts.
            MVDInternalContext aCont=null;
            try
            {
                aCont= new MVDInternalContext();
                MVDProvisionExecElem memberComplex = (MVDProvisionExecElem)complexOperations.keyElementAt(i);
                MVDSource elemSource = memberComplex.getSource();
                // The context is bound to the engine data of the original operation and to the
                // tree of the source this request targets.
                aCont.bind(origop.getEngineData(), elemSource.getTree());                
                MxResponse mxresp =aCont.answerRequest(memberComplex.getRequest()); //perform operation
                // A non-zero result code is turned into an exception so that the catch block below
                // starts the rollback.
                if (mxresp.getOperRes().getCode() != 0)
                {
                    MVDLogger.Log("Provisioning: Complex operation failed with code:"+mxresp.getOperRes().getCode(),3);    
                    throw new MVDException(65);
                }    
                else
                    MVDLogger.Log("Provisioning: Complex operation:"+memberComplex.getRequest().getChoiceID()+" succesfully executed",3);    
                // Setting the reference to null after close keeps the finally block from closing
                // the same context a second time.
                aCont.close();
                aCont=null;
            }
            catch(Exception ce)
            {
                //rollaback the operations
                /*! \page page4a Start the rolback routine in case complex operations fail
                In cae of failure of given complex operation, rolback routine is called.
                */                
                if(aCont!=null)
                {
                    aCont.close();
                    aCont=null;
                }
                // Only the requests before index i are rolled back; the request that failed gets
                // no rollback.
                doRollback(origop,complexOperations,i);
                // Any failure reaches the caller as code 65 with an empty message, whatever the
                // cause was.
                throw new MVDException(65,"");
            }
            finally
            {
                // Closes the context when the try block exits before its own close call.
                if(aCont!=null)
                {
                    aCont.close();
                    aCont=null;
                }
            }
        }
     }
     public void doRollback(MVDCommonAMDOperation origop,MVDOrderedHashMap complexoperations,int limit)
     {
        // Rollbacks run in the same order the requests ran, from the first to the one just before
        // the failure.
        for (int u=0;u<limit;u++) //doing a rollback
        {
            MVDInternalContext aCont=null;
            try
            {
                aCont= new MVDInternalContext();
                MVDProvisionExecElem elem  = (MVDProvisionExecElem)complexoperations.keyElementAt(u);
                // The map's value for a request is its rollback request.
                MVDProvisionExecElem rollbackElem = (MVDProvisionExecElem)complexoperations.get(elem);
                // A request with no rollback is skipped; continue still runs the finally block,
                // which closes the context.
                if (rollbackElem == null)
                    continue;
                MVDSource elemSource = rollbackElem.getSource();
                // Sources whose mapping type is 0 are skipped and get no rollback.
                if (elemSource.getMappingType() == 0)
                    continue;
                aCont.bind(origop.getEngineData(), elemSource.getTree());
                MxResponse  rolbackResponse =aCont.answerRequest(rollbackElem.getRequest()); //perform operation
                if (rolbackResponse.getOperRes().getCode() == 0)
                    MVDLogger.Log("Provisioning: Rollback operation:"+rollbackElem.getRequest().getChoiceID()+" succesfully executed",3);
                else                        
                {	
                    MVDLogger.Log("Provisioning: Rollback operation:"+rollbackElem.getRequest().getChoiceID()+" failed",3);
                    // With mRollbackAll false the loop ends here, and the finally block closes the
                    // context on return.
                    if (!mRollbackAll)
                        return; //stop at the first failed rollback unless all should be rolled back
                }
                aCont.close();
                aCont=null;
            }
            catch(Exception ignore)
            {
                //if something fails in the rollback, log it and go on with the next one
                if(aCont!=null)
                {
                    aCont.close();
                    aCont=null;
                }
                // An exception stops only the current rollback; the loop moves on to the next one.
                MVDLogger.Log("Provisioning: Exception on rollback operation. Rollback chain broken",3);    
            }
            finally
            {
                if(aCont!=null)
                {
                    // Closes the context when continue, return or an exception skipped the close
                    // in the try block.
                    aCont.close();
                    aCont=null;
                }
            }
        }
    }

    public void setUniqueName(String aName)
    {
        // Overrides the derived unique name, and getUniqueName then returns it as given.
        mUniqueName = aName;
    }

    
}
