package com.sap.idm.jmx.ic;

import com.sap.idm.extension.ITaskProcessing;
import com.sap.idm.extension.IdMExtensionException;
import com.sap.idm.extension.api.IdMLoadData;
import com.sap.idm.extension.api.IdMSubmitData;
import com.sap.idm.extension.api.IdMValue;
import com.sap.idm.extension.api.IdMValueChange;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.fwkimpl.IdmFactoryImpl;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class TaskUtil 
{
  private static Location mTracer = Location.getLocation(TaskUtil.class);

  // Stores the given value on MX_FAILEDRECOVER of the entry
  private static void setFailedRecover(String aLocale, int aAdminUser, int aMskey, int aValue)
    throws IdmException
  {
        
      try {
          int adminuser=0;
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          
          int mx_failedrecover=ids.getAttrID("MX_FAILEDRECOVER");
          
          SAP_ITSAM_IDM_AttributeValue update=new SAP_ITSAM_IDM_AttributeValue();
          update.setAttributeID(mx_failedrecover);
          update.setOperation(0);
          update.setValue(Integer.toString(aValue));
          
          setValue(aLocale, 0, adminuser, aMskey, new SAP_ITSAM_IDM_AttributeValue[] { update }, 0, 0, new Attribute[]{}, false);
          
      } catch(IdmException aIdmEx) {
          mTracer.traceThrowableT(500, "Failed to set value on MX_FAILEDRECOVER", aIdmEx);
          throw aIdmEx;
      }
  }
  
  // Starts the configured password reset failed task for the entry
  private static void runPwdResetFailedTask(String aLocale, int aAdminUser, int aMskey) {
	    
        try {
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          
          int taskid=ids.getPwdResetFailedTask();
          
          if(taskid>0 && aMskey>0) {
              setValue(aLocale, taskid, aAdminUser, aMskey, new SAP_ITSAM_IDM_AttributeValue[] { }, 0, -1, new Attribute[]{}, false);
          }  
          
        } catch(IdmException e) {
        	// Not fatal, only traced
            mTracer.traceThrowableT(500, "Error in runPwdResetFailedTask", e);
        }
 }  

  private static int getFailedAttempts(String aLocale, int aAdminmskey, int aMskey){
        try {
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          int mx_failedrecover=ids.getAttrID("MX_FAILEDRECOVER");
          SAP_ITSAM_IDM_AttributeValue[] vals=EntryUtil.getValueOfUser(aLocale, aAdminmskey, aMskey, new Integer[]{ new Integer(mx_failedrecover) });
          if(vals.length<=0) return 0;
          
          String attempts=vals[0].getValue();
          return Integer.parseInt(attempts);
          
        } catch(IdmException e) {
            return -1;
        }
  }

  // Calculates the mskey from the given mskey value and/or alternate attribute value
  private static int getPwdResetMskey(String aLocale, String aMskeyValue, String aAlternateAttr) {
    
    int mskey=0;
    
    if( StringUtil.isEmpty(aMskeyValue) && StringUtil.isEmpty(aAlternateAttr) ) return mskey;
	 
	try {
		  IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		  
		  boolean showmskeyvalue=(ids.getAuthQAlternateState()&1)>0;
		  boolean showalternate=(ids.getAuthQAlternateState()&2)>0;
		  
		  int mskeyval_id=ids.getAttrID("MSKEYVALUE");
		  int alternate_id=ids.getAuthQAlternateAttrid();

		  if(showmskeyvalue)
			  mskey=EntryUtil.findMskeyForValue(aLocale, mskeyval_id, aMskeyValue);
		  if(showalternate) {
	          int mskey2=EntryUtil.findMskeyForValue(aLocale, alternate_id, aAlternateAttr);
			  if(mskey>0) {
				  if(mskey!=mskey2) mskey=0;
			  } else
				  mskey=mskey2;
		  }
		 
        } catch(IdmException e) {
        	mskey=0;
        }
	  
	  return mskey;
  }
  
  
  public static SAP_ITSAM_IDM_AttributeValue[] addAttributesForMxReport(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aChangeList, int aAdminMskey, int aUserMskey)
		throws IdmException {
		  
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		
		int reportentry_attrid= ids.getAttrID("MX_REPORT_ENTRY");
		
		if(reportentry_attrid<=0) {
			mTracer.errorT("Error creating report. Missing attribute MX_REPORT_ENTRY");
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrReportFailure" ));
		}

		int owner_attrid= ids.getAttrID("MX_OWNER");
		if(owner_attrid<=0) {
			mTracer.errorT("Error creating report. Missing attribute MX_OWNER");
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrReportFailure" ));
		}

		boolean addreportentryidneeded=true;
		boolean addowner=true;
		// Look for entries for MX_REPORT_ENTRY and MX_OWNER
		for(int i=0; i<aChangeList.length; ++i) {
			SAP_ITSAM_IDM_AttributeValue attval=aChangeList[i];
			if(attval.getAttributeID()==reportentry_attrid) {
				addreportentryidneeded=false;
				attval.setValue(aUserMskey+"");
			}
			else if(attval.getAttributeID()==owner_attrid) {
				addowner=false;
				attval.setValue(aAdminMskey+"");
			}
		}
		
		if(addreportentryidneeded) {
			// Add the change
			SAP_ITSAM_IDM_AttributeValue[] newChangeList=new SAP_ITSAM_IDM_AttributeValue[ aChangeList.length+1 ];
			System.arraycopy(aChangeList, 0, newChangeList, 0, aChangeList.length);

		    SAP_ITSAM_IDM_AttributeValue reportentry=new SAP_ITSAM_IDM_AttributeValue();
		    
		    reportentry.setAttributeID(reportentry_attrid);
			reportentry.setValue(aUserMskey+"");
			
			newChangeList[newChangeList.length-1]=reportentry;

			aChangeList=newChangeList;
		}

		if(addowner) {
			// Add the change
			SAP_ITSAM_IDM_AttributeValue[] newChangeList=new SAP_ITSAM_IDM_AttributeValue[ aChangeList.length+1 ];
			System.arraycopy(aChangeList, 0, newChangeList, 0, aChangeList.length);

		    SAP_ITSAM_IDM_AttributeValue reportentry=new SAP_ITSAM_IDM_AttributeValue();
		    
		    reportentry.setAttributeID(owner_attrid);
			reportentry.setValue(aAdminMskey+"");
			
			newChangeList[newChangeList.length-1]=reportentry;

			aChangeList=newChangeList;
		}

		return aChangeList;
  }

  private static SAP_ITSAM_IDM_AttributeValue[] invokeCustomOnSubmit(String aLocale, int aAdminMskey, int aTargetMskey, int aTaskID, Attribute[] aAttr, SAP_ITSAM_IDM_AttributeValue[] aValue)
    throws IdmException {
      Task t = getTask(aLocale, aTaskID);
      String extensionClass = t.getExtensionClass();
      
      if (StringUtil.isEmpty(extensionClass))
        return aValue;
      if (t.isExecOnSubmit() == false)
        return aValue;

      ITaskProcessing val = IdmFactoryImpl.getValidator(extensionClass);
      if (val == null) {
        mTracer.errorT("Could not find validator: " + extensionClass);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
        throw new IdmException(2, msg);
      }

      int errorcode = 0;
      try {
        // Map task attributes by ID
        HashMap attrs = new HashMap();
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          attrs.put(new Integer(attr.getID()), attr);
        }
        IdMSubmitData data = new IdMSubmitData();
        IdMValueChange changes[] = new IdMValueChange[aValue.length];
        ArrayList artificalAttributes = new ArrayList();
        artificalAttributes.add("MX_APPROVALS");
        artificalAttributes.add("MX_REPORT_ENTRY");
        artificalAttributes.add("MX_OWNER");
        
        for (int i=0; i<aValue.length; i++) {
          SAP_ITSAM_IDM_AttributeValue value = aValue[i];
          String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(value.getAttributeID());
          boolean bArtificial = artificalAttributes.contains(attrName.toUpperCase());
          Attribute attr = (Attribute) attrs.get(new Integer(value.getAttributeID()));
          if (attr == null && !bArtificial ) {
            mTracer.errorT("List of changes is not valid, attribute:"+attrName);
            String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
            throw new IdmException(2, msg);
          }
          String attrValue = value.getValue();
          int operation = -1;
          if (bArtificial) {
        	  operation = (value.getOperation() == 0 ? IdMValueChange.OPERATION_ADD : IdMValueChange.OPERATION_DELETE);
          } else {
        	  operation = (!attr.getMultivalue() ? IdMValueChange.OPERATION_REPLACE : value.getOperation() == 0 ? IdMValueChange.OPERATION_ADD : IdMValueChange.OPERATION_DELETE);
          }
          IdMValueChange change = new IdMValueChange(attrName, attrValue, operation);
          
          change.setModReason(value.getModReason());
          change.setModValidFrom(value.getModValidFrom());
          change.setModValidTo(value.getModValidTo());

            if (operation == IdMValueChange.OPERATION_DELETE)
            	change.setOperation(IdMValueChange.OPERATION_DELETE);

          change.setAssignmentUniqueId_DoNotChange(value.getAssignmentUniqueID());
          
          changes[i] = change;
        }
        data.setChangeList(changes);
        ArrayList arrattrnames = new ArrayList();
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (aAttr[i].getBreakType() == 0)
            arrattrnames.add(IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attr.getID()));
        }
        String[] attrNames = (String[]) arrattrnames.toArray(new String[arrattrnames.size()]);
        data.setTaskAttributes(attrNames);
        
        IdMValueChange[] customChanges = val.onSubmit(new Locale(aLocale), aAdminMskey, aTargetMskey, t.toExtensionTask(), data);
        if (customChanges != null && customChanges.length>0) {
          ArrayList listOfChanges = new ArrayList();
          for (int i=0; i<customChanges.length; i++) {
          	int changedOp = customChanges[i].getOperation();
          	if (changedOp == IdMValueChange.OPERATION_DISAPPROVE)  // disapprove is not allowed here
          		continue;
          	
            AttributeValue av = new AttributeValue();
			av.setAssignmentUniqueID(customChanges[i].getAssignmentUniqueId_DoNotChange());
            av.setAttributeID(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(customChanges[i].getAttributeName()));
          	av.setValue(customChanges[i].getAttributeValue());
          	
              av.setModValidFrom(customChanges[i].getModValidFrom());
              av.setModValidTo(customChanges[i].getModValidTo());
              av.setModReason(customChanges[i].getModReason());
          	
          	int setOp = 0;
          	
          	if (changedOp == IdMValueChange.OPERATION_REPLACE ||
          			changedOp == IdMValueChange.OPERATION_ADD ||
          			changedOp == IdMValueChange.OPERATION_PROPERTY_CHANGE) {
          		setOp = 0;
          	} else {
          		setOp = 1;
          	}
          	
          	av.setOperation(setOp);
          	
            listOfChanges.add(av);
          }
          AttributeValue[] avChanges = (AttributeValue[]) listOfChanges.toArray(new AttributeValue[listOfChanges.size()]);
          return avChanges;
        }
        return aValue;
    } catch (IdMExtensionException e) {
        String[] messages = e.getMessages();
        IdmException ex=null;
        for (int i=0; i<messages.length; i++) {
          String message = messages[i];
          Object[] params = e.getMessageParams(message);
          if (message.startsWith("#"))
            message = IDStoreUtil.getLanguageTranslation(aLocale, message);
          if (params != null && params.length > 0) {
            message = MessageFormat.format(message, params);
          }
          if(ex==null) {
        	  ex = new IdmException(2, message);
          } else {
        	  ex.addMessage(2, message);
          }
        }
        throw ex;
    } catch (Exception e) {
        mTracer.traceThrowableT(500, "Error during custom validation", e);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid");
        throw new IdmException(2, msg);
    }
  }
  
  /*
   * Calls the custom onload processing of a task. Values changed by the
   * custom code are updated in the returned attribute values, and new
   * values are added when not existent.
   * 
   * The array of attribute values is returned even if there are no new
   * values.
   */
  public static SAP_ITSAM_IDM_AttributeValue[] invokeCustomOnLoad(String aLocale, int aAdminMskey, int aTargetMskey, int aTaskID, Attribute[] aAttr, SAP_ITSAM_IDM_AttributeValue[] aValue)
          throws IdmException {
      Task t = getTask(aLocale, aTaskID);
      String extensionClass = t.getExtensionClass();
      
      if (StringUtil.isEmpty(extensionClass))
        return aValue;
      if (t.isExecOnLoad() == false)
        return aValue;

      ITaskProcessing val = IdmFactoryImpl.getValidator(extensionClass);
      if (val == null) {
        mTracer.errorT("Could not find validator: " + extensionClass);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
        throw new IdmException(2, msg);
      }

      int errorcode = 0;
      try {
        // Map task attributes by ID
        HashMap attrs = new HashMap();
        boolean mxAssignmentisPresent = false;
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (attr.getName()!=null && attr.getName().equalsIgnoreCase("MX_ASSIGNMENT"))
        	  mxAssignmentisPresent = true;
          attrs.put(new Integer(attr.getID()), attr);
        }
        
        if(mxAssignmentisPresent) {
        	int attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE");
        	Attribute lattr = new Attribute();
        	lattr.setID(attrId);
        	lattr.setName("MXREF_MX_PRIVILEGE");
        	attrs.put(new Integer(attrId), lattr);
      	  
            attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_ROLE");
            lattr = new Attribute();
        	lattr.setID(attrId);
        	lattr.setName("MXREF_MX_ROLE");
        	attrs.put(new Integer(attrId), lattr);
        }
        
        IdMLoadData data = new IdMLoadData();
        IdMValue loadedArr[] = new IdMValue[aValue.length];
        for (int i=0; i<aValue.length; i++) {
          SAP_ITSAM_IDM_AttributeValue value = aValue[i];
          Attribute attr = (Attribute) attrs.get(new Integer(value.getAttributeID()));
          if (attr == null) {
            mTracer.errorT("List of changes is not valid");
            String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
            throw new IdmException(2, msg);
          }
          String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(value.getAttributeID());
          String attrValue = value.getValue();
          IdMValue loadedItem = new IdMValue(attrName, attrValue);
          loadedItem.setModReason(value.getModReason());
          loadedItem.setModValidFrom(value.getModValidFrom());
          loadedItem.setModValidTo(value.getModValidTo());
          loadedItem.setAssignmentUniqueId_DoNotChange(value.getAssignmentUniqueID());
          int x = -1;
          // Placeholder operation for loaded values
          loadedItem.setOperation(x);
          loadedArr[i] = loadedItem;
        }
        data.setValues(loadedArr);
        ArrayList arrattrnames = new ArrayList();
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (aAttr[i].getBreakType() == 0)
            arrattrnames.add(IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attr.getID()));
        }
        String[] attrNames = (String[]) arrattrnames.toArray(new String[arrattrnames.size()]);
        data.setTaskAttributes(attrNames);
        
        IdMValue[] afterCustomLoad = val.onLoad(new Locale(aLocale), aAdminMskey, aTargetMskey, t.toExtensionTask(), data);
        if (afterCustomLoad != null && afterCustomLoad.length>0) {
        	// Values were modified by the custom code
        	for (int i=0; i<afterCustomLoad.length; i++) {
        		int loadAttrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(afterCustomLoad[i].getAttributeName());
        		String oldValue = afterCustomLoad[i].getOldAttributeValue();
        		int assignmentID = afterCustomLoad[i].getAssignmentUniqueId_DoNotChange(); 
        		// Existing value: match by attribute id, old value and assignment id
        		if (oldValue != null) {
        			boolean changedOneFound = false;
	        		for(int j = 0; j<aValue.length;j++) {
	        			SAP_ITSAM_IDM_AttributeValue aChangedOne = aValue[j];
						if (aChangedOne.getAttributeID() == loadAttrId && aChangedOne.getValue().equals(oldValue) && aChangedOne.getAssignmentUniqueID() == assignmentID) {
		        			changedOneFound = true;
		        			
		        			aChangedOne.setIsDirty(true);
		        			int loadedOp = afterCustomLoad[i].getOperation();
		        			if (loadedOp == IdMValue.OPERATION_PROPERTY_CHANGE) {		        				
		        	            aChangedOne.setModReason(afterCustomLoad[i].getModReason());
		        	            aChangedOne.setModValidFrom(afterCustomLoad[i].getModValidFrom());
		        	            aChangedOne.setModValidTo(afterCustomLoad[i].getModValidTo());		        				
		        			} else {
			        			aChangedOne.setValue(afterCustomLoad[i].getNewAttributeValue());
			        			aChangedOne.setDisplayValue(afterCustomLoad[i].getNewAttributeValue());
			        			
			        			
			        			aChangedOne.setModReason(afterCustomLoad[i].getModReason());
			        			aChangedOne.setModValidFrom(afterCustomLoad[i].getModValidFrom());
			        			aChangedOne.setModValidTo(afterCustomLoad[i].getModValidTo());
		        			}
		        			aChangedOne.setOperation(0);
		        			break;
		        		}
		        		
	        		}		        		
        		} else {
        			// New value: add it
        			SAP_ITSAM_IDM_AttributeValue av = new SAP_ITSAM_IDM_AttributeValue();
       			 	av.setAssignmentUniqueID(afterCustomLoad[i].getAssignmentUniqueId_DoNotChange());
		            av.setAttributeID(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(afterCustomLoad[i].getAttributeName()));
                    av.setValue(afterCustomLoad[i].getNewAttributeValue());
                    av.setDisplayValue(afterCustomLoad[i].getNewAttributeValue());
                    
                    av.setModValidFrom(afterCustomLoad[i].getModValidFrom());
                    av.setModValidTo(afterCustomLoad[i].getModValidTo());
                    av.setModReason(afterCustomLoad[i].getModReason());
                    av.setIsDirty(true);
                    av.setOperation(0);
        			ArrayList al = new ArrayList();
        			al.addAll(Arrays.asList(aValue));
        			al.add(av);
        			
        			aValue = (SAP_ITSAM_IDM_AttributeValue[]) al.toArray(new SAP_ITSAM_IDM_AttributeValue[al.size()]);
        			
        		}
        	}
        }
        return aValue;
    } catch (IdMExtensionException e) {
        String[] messages = e.getMessages();
        IdmException ex=null;
        for (int i=0; i<messages.length; i++) {
          String message = messages[i];
          Object[] params = e.getMessageParams(message);
          if (message.startsWith("#"))
            message = IDStoreUtil.getLanguageTranslation(aLocale, message);
          if (params != null && params.length > 0) {
            message = MessageFormat.format(message, params);
          }
          if(ex==null) {
        	  ex = new IdmException(2, message);
          } else {
        	  ex.addMessage(2, message);
          }
        }
        throw ex;
    } catch (Exception e) {
        mTracer.traceThrowableT(500, "Error during custom validation", e);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid");
        throw new IdmException(2, msg);
    }
  }
  
  private static HashMap getDefaultTaskParams(int aUITaskType) {
	  
	  HashMap params=new HashMap();
	  
	  switch(aUITaskType) {
	  
	  case 2:
		params.put("MX_ALLOW_RESTART_ALL","TRUE");
		params.put("MX_ALLOW_RESTART_FAILED","TRUE");
		break;
		
	  case 1000:
		params.put("MX_CTX_TYPE", "NONE");
		params.put("MX_CTX_SELECT", "SINGLE");
		params.put("MX_CTX_MANDATORY", "FALSE");
		params.put("MX_CTX_SELECT_BEFORE", "TRUE");
		params.put("MX_ROLE_SELECT", "SINGLE");
		params.put("MX_ASK_FOR_VALIDITY", "NEVER");
		params.put("MX_ASK_FOR_REASON", "NEVER");
		params.put("MX_SHOW_SIMULATE_BUTTON", "FALSE");
		break;
    }

    return params;
  }

}
