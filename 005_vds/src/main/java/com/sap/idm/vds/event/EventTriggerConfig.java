package com.sap.idm.vds.event;

import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.config.MVDConfigException;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base for triggers: the constructor parses the user groups, operations and results to react to,
 * and subclasses supply evaluate.
 */
public abstract class EventTriggerConfig {
    
    private String mName;
    private int mID;

    private boolean mEnabled;
    
    private Vector mEventActions;
    
    /**
     * An empty set means every user group matches.
     */
    private HashSet mValidUserGroups = new HashSet();
    
    //operationscodes are or'ed bit flags
    private int mOperation = 0;

    //resultcodes are or'ed bit flags
    private int mOperationResult;

    /**
     * Bit values for mOperation; the constructor never sets SEARCH.
     */
    private static final int ADD = 1;
    private static final int MOD = 2;
    private static final int DEL = 4;
    private static final int SEARCH = 16;

    
    private static final int OK_RESULT = 1;
    private static final int NOK_RESULT = 2;

    

    /**
     * Constructor for EventTriggerConfig.
     * @param aUserGroups delimited String with the valid usergroup id's
     *                  that can lead to this EventTriggers true or false.
     * @param aOperations delimited String with the Operations this trigger will react on. 0 by
     *                   default so this can be discarded at runtime
     * @param aResultcodes String with the result codes this trigger will react on (OK, NOTOK or BOTH).
     */
    public EventTriggerConfig(String aUserGroups, String aOperations, String aResultcodes) {
        //split the usergroup names to hashset with Integers.
        if (aUserGroups.length() > 0) {
            // Every entry must parse as an integer, otherwise the constructor throws
            // NumberFormatException.
            Vector v = MVDUtil.splitString(aUserGroups, ',');
            Iterator iter = v.iterator();
            while (iter.hasNext()) {
                String element = (String) iter.next();
                Integer i = new Integer(element);
                mValidUserGroups.add(i);
            }   
        }	
        //split the operations code 's
        if (aOperations.length() > 0) {      
            Vector v = MVDUtil.splitString(aOperations, ',');
            Iterator iter = v.iterator();
            while (iter.hasNext()) {	
                String element = (String) iter.next();
                // Names are case-insensitive and unknown names are ignored. Example: "add,Delete"
                // gives mOperation 5.
                if (element.equalsIgnoreCase("ADD")) {
                    mOperation |= ADD;
                } else if (element.equalsIgnoreCase("MODIFY")) {
                    mOperation |= MOD;
                } else if (element.equalsIgnoreCase("DELETE")) {
                    mOperation |= DEL;
                }
            }	
        }
        // Any other value leaves mOperationResult at 0, so doEvaluation never returns true.
        if (aResultcodes.equalsIgnoreCase("OK")) {
            mOperationResult = OK_RESULT;
        } else if (aResultcodes.equalsIgnoreCase("NOTOK")) {
            mOperationResult = NOK_RESULT;
        } else if (aResultcodes.equalsIgnoreCase("BOTH")) {
            mOperationResult = OK_RESULT | NOK_RESULT;
        }
    }
    /**
     * Evaluate the operation type, result and user group against the
     * configuration of this EventTriggerConfig.
     * @param aUsergroup int representing the current Usergroup
     * @param aOrgRequest the Operation that is attempted
     * @param aIsOKResult whether the operation ended with an OK result
     * @return boolean whether this Trigger gives True or False
     */
    public final boolean doEvaluation(
        int aUsergroup,
        MxRequest aOrgRequest,
        boolean aIsOKResult) {
            // Requests other than add, modify or delete keep optype 0 and never match.
            int optype = 0;
            if (aOrgRequest instanceof MxAdd) {
                optype = ADD;
            } else if (aOrgRequest instanceof MxModify) { 
                optype = MOD;
            } else if (aOrgRequest instanceof MxDelete) {
                optype = DEL;
            }
            int resultcode = aIsOKResult ? OK_RESULT : NOK_RESULT;

            //evaluate the result of the operation against this trigger
            //this is done by and-ing the resultcode and the operationresult.
            // if the result is > 0, then the bit is set and so the result code
            //is interesting
            //if user group size is 0, this trigger always needs to be evaluated
            return ((resultcode & mOperationResult) > 0)
                && ((optype & mOperation) > 0)
                && (mValidUserGroups.size() == 0
                    || mValidUserGroups.contains(new Integer(aUsergroup)));
    }
        /**
         * Method getExecutable. return the {@link ICallable} in this EventTriggerConfig
         * @param aOperation
         * @param aResult
         * @return ICallable[] 
         * 						an Array of {@link ICallable}
         */
        public final ICallable[] getExecutable(
            MxRequest aOperation,
            MVDOperationResult aResult) {
                // With no actions an empty array is returned, never null.
                if (mEventActions==null) {
                    return new ICallable[0];
                }
        
                Vector v = new Vector();
                for (int i = 0; i < mEventActions.size(); i++) {
                    ICallable tmp =
                        ((EventActionConfig) mEventActions.elementAt(i)).getExecutable(aOperation, aResult.isOK());

                    // Actions disabled for this result, or whose class cannot be instantiated,
                    // give null and are left out.
                    if (tmp!=null) {
                        v.add(tmp);
                    } 

                }
		
		
                ICallable[] execs = new ICallable[v.size()];
                v.toArray(execs);
                return execs;
            }
        /**
         * Method addEventAction. Add an {@link EventActionConfig} to this EventTriggerConfig
         * @param aEventAction add the {@link EventActionConfig} to this {@link EventTriggerConfig}.
         */
        public final void addEventAction(EventActionConfig aEventAction) throws MVDConfigException {
            if (mEventActions==null) {
                mEventActions=new Vector();
            }

            mEventActions.add(aEventAction);
            // The class is registered only if the trigger is enabled at this moment; enabling it
            // later does not register actions added before.
            if (this.mEnabled){
		aEventAction.prepareClass();
            }
        }

        /**
         * Method getName. return the name of this trigger
         */
        public final String getName() {
            return mName;
        }

        /**
         * Method getID. returns the id of this trigger
         */
        public final int getID() {
            return mID;
        }
        /**
         * Method setName. sets the name of this trigger
         */
        public final void setName(String aName) {
            mName = aName;
        }
        /**
         * Method setID. sets the id of this trigger
         */
        public final void setID(int aID) {
            mID = aID;
        }
        
        /**
         * @return true when this trigger is evaluated
         */
        public abstract boolean evaluate(MxRequest aOperation);

        /**
         * @return true when this trigger is enabled
         */
        public boolean isEnabled() {
            return mEnabled;
        }
        /**
         * @param b to enable or disable this trigger
         */
        public void setEnabled(boolean b) {
            mEnabled = b;
        }  

}
