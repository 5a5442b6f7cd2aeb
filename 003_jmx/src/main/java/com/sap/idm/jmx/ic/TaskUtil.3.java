package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.MD5;
import com.sap.idm.jmx.util.PictureAttributeUtil;
import com.sap.idm.jmx.util.PresentationTypeUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class TaskUtil {
	private static Location mTracer = Location.getLocation(TaskUtil.class);
	private static String myClassName = "TaskUtil";
	/**
	 * execute password reset task
	 * @param aLocale		language of user
	 * @param aAdminUser        user 
	 * @param aEntryDiff     	the changes to the entry
	 * @return 					the translated confirmation message
	 * @exception IdmException  idm exception
	 */
	private static String executePasswordResetTask(String aLocale, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException {
		HashMap searchCriterias = new HashMap();
		for (int i=0;i<aEntryDiff.length;i++) {
			SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
			searchCriterias.put(new Integer(value.getAttributeID()),value.getValue());
		}
		IDStore idStore = IDStoreUtil.getIDStoreProperties(aLocale);
		String mskeyvalue = (String)searchCriterias.get(new Integer(idStore.getMskeyvalueAttrID()));
		String alternate = (String)searchCriterias.get(new Integer(idStore.getAuthQAlternateAttrid()));
		int mskey = getPwdResetMskey(aLocale,mskeyvalue,alternate);
		int fails = getFailedAttempts(aLocale,0,mskey);
		int maxfails = idStore.getMaxLoginAttempts();
		if (fails > maxfails) {
			String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PwdResetFailed");
			throw new IdmException(2, message);
		}
		HashSet authsQIDs = idStore.getAuthQIDs();
		boolean qanswered = false;
		boolean qok = true;
		boolean setproductive = false;
		int answerCount = 0;
		int minAnswersRequired = idStore.getAuthQParam2();
		Iterator iter = searchCriterias.keySet().iterator();
		while (iter.hasNext()) {
			Integer attrID = (Integer)iter.next();
			if (authsQIDs.contains(attrID)) {
				qanswered = true;
				qok &= validatePasswordResponse(aLocale, mskey, attrID, (String)searchCriterias.get(attrID));
				answerCount++;
			}
		}
		if ((!qanswered) || (!qok) || (answerCount < minAnswersRequired)) {
			if (mskey > 0) {
				increaseFailedTask(aLocale,0,mskey);
				runPwdResetFailedTask(aLocale,0,mskey);
			}
			String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PwdResetFailed");
			throw new IdmException(2, message);
		}
		int pwdgen = idStore.getAuthQPwdGenMethod();
		int mx_pwd_id = idStore.getAttrID("MX_PASSWORD");
		SAP_ITSAM_IDM_AttributeValue password = new SAP_ITSAM_IDM_AttributeValue();
		password.setAttributeID(mx_pwd_id);
		String entrytype = EntryTypeUtil.getEntryTypeForEntry(aLocale, mskey);
		int entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
		String entryid = mskeyvalue;
		if (StringUtil.isEmpty(entryid)) {
			SAP_ITSAM_IDM_AttributeValue[] val = EntryUtil.getValueOfUser(aLocale, aAdminUser, mskey, new Integer[]{new Integer(idStore.getMskeyvalueAttrID())});
			entryid = val[0].getValue();
		}
		if (pwdgen == 1) {
			String pwd = (String)searchCriterias.get(new Integer(mx_pwd_id));
			if (StringUtil.isEmpty(pwd)) {
				String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"MissingMandatoryAttributes",new String[]{"MX_PASSWORD"});
				throw new IdmException(2, message);
			}
			if (idStore.isAuthQPwdToUME()) {	
				String message = UMFactory.getSecurityPolicy().validatePassword(pwd, entryid);
				if (!StringUtil.isEmpty(message)) {
					String localized = UMFactory.getSecurityPolicy().getLocalizedMessage(new Locale(aLocale), message);
					throw new IdmException(2, localized);
				}
			}
			else {
				verifyAttributesValidity(aLocale,-1,aAdminUser, mskey,aEntryDiff,entrytypeid,new Attribute[] {getAttribute(aLocale, mx_pwd_id, aAdminUser, aTargetUser, entrytypeid)});
				Attribute[] custom = new Attribute[]{getAttribute(aLocale, mx_pwd_id, aAdminUser, aTargetUser, entrytypeid),
						  getAttribute(aLocale, idStore.getMskeyvalueAttrID(), aAdminUser,aTargetUser, entrytypeid)};
				SAP_ITSAM_IDM_AttributeValue[] customEntryDiff = new SAP_ITSAM_IDM_AttributeValue[2];
				customEntryDiff[0] = new SAP_ITSAM_IDM_AttributeValue();
				customEntryDiff[0].setAttributeID(idStore.getMskeyvalueAttrID());
				customEntryDiff[0].setValue(entryid);
				customEntryDiff[1] = new SAP_ITSAM_IDM_AttributeValue();
				customEntryDiff[1].setAttributeID(mx_pwd_id);
				customEntryDiff[1].setValue(pwd);
				invokeCustomOnSubmit(aLocale,aAdminUser,aTargetUser,IDStoreUtil.getIDStoreProperties(aLocale).getPwdResetPasswordTask(),	custom,customEntryDiff);
			}
			password.setValue(pwd);
			setproductive = true;
		}
		else {
			String pwd = UMFactory.getSecurityPolicy().generatePassword();
			password.setValue(pwd);
		}
		String cleartextpassword = password.getValue();
		SAP_ITSAM_IDM_AttributeValue failedrecover = new SAP_ITSAM_IDM_AttributeValue();
		failedrecover.setAttributeID(idStore.getAttrID("MX_FAILEDRECOVER"));
		failedrecover.setValue("0");
		aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[] {password,failedrecover};
		int resetPasswordTaskID = idStore.getPwdResetPasswordTask();
		aEntryDiff = handleMxPassword(aLocale,resetPasswordTaskID,aEntryDiff);
		TaskUtil.setValue(aLocale,resetPasswordTaskID,mskey,mskey,aEntryDiff,entrytypeid,
				      -1,new Attribute[0], false);
		if (idStore.isAuthQPwdToUME()){
			try {
				IUserAccount acct = UMFactory.getUserAccountFactory().getUserAccountByLogonId(entryid);
				if (setproductive) {
					String firstpassword = UMFactory.getSecurityPolicy().generatePassword(entryid);
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(firstpassword);
					acct.save();
					acct.commit();
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(firstpassword,cleartextpassword);
					acct.save();
					acct.commit();
				}
				else {
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(cleartextpassword);
					acct.save();
					acct.commit();
				}
			}
			catch(UMException e) {
				mTracer.traceThrowableT(500,"Exception resetting password in UME",e);
			}	
		}
		String confirmmessage = IDStoreUtil.getLanguageTranslation(aLocale,idStore.getStep4Desc());
		return confirmmessage;
	}

	/** 
	 * add the entry type value in front of the entry changes
	 * @param aLocale 	user locale
	 * @param aTask     task - can be a report task, a create task or a modification task
	 * @param aEntryDiff  the entry changes 
	 * @return          the entry changes including the entry type value
	 */
	private static SAP_ITSAM_IDM_AttributeValue[] handleCreate(String aLocale, Task aTask, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException {
		int mxEntryTypeAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
		int entryType = aTask.getEntryTypeID();
		if (aTask.isReportTask()) {
    		entryType = EntryTypeUtil.getEntryTypeID(aLocale, "MX_REPORT");
		}
		SAP_ITSAM_IDM_AttributeValue entryTypeValue = new SAP_ITSAM_IDM_AttributeValue();
        entryTypeValue.setAttributeID(mxEntryTypeAttrID);
        entryTypeValue.setOperation(0);
        String entryTypeName = EntryTypeUtil.getEntryTypeName(aLocale, entryType);
        entryTypeValue.setValue(entryTypeName);
        // add entry type to the other values
        ArrayList changes = new ArrayList();
        changes.addAll(Arrays.asList(aEntryDiff));
        changes.add(0, entryTypeValue);
        aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[changes.size()]; 
        aEntryDiff = (SAP_ITSAM_IDM_AttributeValue[])changes.toArray(aEntryDiff);
        return aEntryDiff;
	}

	
	
	/**
	 * set attribute values in the database
	 * @param aLocale 		    current locale
	 * @param aTaskID           the task id this change is created for, if -1, no task is involved
	 * @param aAdminUser        mskey of current user
	 * @param aEntryDiff        the attribute changes
	 * @param aEntryTypeID      the entry type
	 * @param aRequestID        the request id of the entry (if -1, a new audit id will be generated)
	 * @param aTaskSchema       the task schema
	 * @param aIgnoreTaskID     if true, no new audit id is generated for the task
	 * @return                  audit id of the change or -10011, if no change occured
	 */
	public static int setValue(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff
							   ,int aEntryTypeID,int aRequestID, Attribute[] aTaskSchema, boolean aIgnoreTaskID) 
		                                                                                             throws IdmException {
    	String mn = "setAttrValue";
		final String MD5_PREFIX = "!<MD5=";
    	Connection c=null;
    	CallableStatement cs = null;
    	int maxSize = IDStoreUtil.getMaxLength();
    	String sql = null;
    	IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
    	int workflowRepID = ids.getWorkflowRepID();
    	int trace = TraceUtil.idmTrace(aTargetUser, 7, 0, aAdminUser, aRequestID, aTaskID,"");
    	try	{		
    		int execstatus = 0;
    		c  = DBConnectionManager.getConnection();
    		boolean autocommit = c.getAutoCommit();
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode(); 
    		c.setAutoCommit(false);
			Task task = null;
    		if (aTaskID > 0) {
				task = getTask(aLocale,aTaskID);
    			if (task.isCreateTask() || task.isReportTask()) {
    				// update entry - we have to create one first
    				int mskeyValueAttrID = ids.getMskeyvalueAttrID();
    				String value = "";
    				for (int i=0;i<aEntryDiff.length;i++) {
    					SAP_ITSAM_IDM_AttributeValue aAttrChange = aEntryDiff[i];
    					if (aAttrChange.getAttributeID() == mskeyValueAttrID) {
    						value = aAttrChange.getValue();
    						break;
    					}
    				}
    				// create the entry with its mskeyvalue
    				aTargetUser = EntryUtil.createNewEntry(aLocale,aAdminUser,value,mskeyValueAttrID,c);
					aEntryDiff = handleCreate(aLocale,task,aEntryDiff);
    		       }
    		}
    		
    		//start transaction and get audit id
    		 int auditid = aRequestID;
    		 if ( (aRequestID == -1) && (!aIgnoreTaskID)) {
    			 cs = c.prepareCall("{call MXPU_XPROVISION(?, ?, ?, ?, ?, ?, ?, ?)}");
    			 cs.setInt(1,aTargetUser);
    			 cs.setInt(2,aTaskID);
    			 cs.setInt(3,workflowRepID);
    			 cs.setString(4,"STARTEDBY:"+aAdminUser);
    			 cs.setInt(5,0);
    			 cs.registerOutParameter(6,Types.INTEGER);
    			 cs.registerOutParameter(7,Types.INTEGER);
    			 cs.registerOutParameter(8,Types.VARCHAR);
 			 
    			 cs.execute();
    			 auditid = cs.getInt(6);
    			 cs.getInt(7);
    			 cs.getString(8);
    		 }
    		 int error = -1;
    		 ArrayList messages = new ArrayList();
     		 boolean entryChanged = false;
     		 if ((task != null) && task.getUseContextVariables()) { 
     			try {
    		       IDStoreUtil.setContextVariable(c,auditid,"#MxEventType","24");
     			}
     			catch (Exception e) {
     				TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     			}
     		 }
			 int ctxVarCounter = 1;
    		 Map<Integer, Integer>presenatationTypes = PresentationTypeUtil.getPresentationTypesMap(aTaskSchema);
			 PreparedStatement ps = null;
			 sql = "insert into mxpg_task_finished(taskid, auditid) values (?,?)";
			 ArrayList<Object> params = new ArrayList<Object>();
			 params.add(Integer.valueOf(aTaskID));
			 params.add(Integer.valueOf(auditid));
			 ps = c.prepareStatement(sql);
			 JDBCUtil.bindVars(ps, params);
			 LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
			 ps.executeUpdate();
			 ps.close();
    		 for (int i=0;i<aEntryDiff.length;i++) {
    			 SAP_ITSAM_IDM_AttributeValue aAttrChange = aEntryDiff[i];
    			 String attrID = Integer.toString(aAttrChange.getAttributeID());
    			 int datatypeid = ids.getDataType(Integer.parseInt(attrID));
    			 String entryTypeName = "";
				 String value = aAttrChange.getValue();
    			 value = (StringUtil.isEmpty(value)) ? "" : value;
    			 int operation = aAttrChange.getOperation();
    			 String newValue = value;
				 boolean isPicture = false;
				 int presentationType = PresentationTypeUtil.getPresentationTypeByAttribute(presenatationTypes, aAttrChange);
				 // presentation type 6 is a picture
				 if (presentationType == 6) {
					 isPicture = PictureAttributeUtil.isPicture(value);
				 }
     			 if ((task != null) && task.getUseContextVariables()) { 
     				try {
     					IDStoreUtil.setAttrChangedContextVariable(aLocale, c, ctxVarCounter, auditid, aAttrChange.getAttributeID(), value, operation);
     					++ctxVarCounter;
     				}
     				catch (Exception e) {
     					TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     				}
     			 }
    			 // we treat properties 
    			 if (datatypeid == 5) {
    				newValue =  EntryUtil.addProperties(aAttrChange,auditid);
    			 }
    			 if (newValue.length() > maxSize) {
    				 newValue = MD5_PREFIX+StringUtil.byteToHex(MD5.getMD5Bytes(newValue.getBytes()))+" SIZE="+newValue.length()+">";
    				 aAttrChange.setValue(newValue);
    			     aAttrChange.setDisplayValue(value);
    			 }
				 if ((presentationType == 6) && (!isPicture)) {
					 error = 22;
				 }
				 else {
					 if ((!isOracle) && (!isDB2)) {
				 			sql = "{call mxi_xset_attr_value(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
				 	 }
				 	 else {
				 		sql = "{call MX_UTILSETATTRIBUTE.mxi_xset_attr_value(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
				 	 }
					 cs = c.prepareCall(sql);
					 cs.setInt(1, aTargetUser);
					 cs.setString(2, attrID);
					 cs.setString(3, newValue);
					 cs.setString(4, Integer.toString(aAdminUser));
					 cs.setInt(5, workflowRepID);
					 cs.setInt(6, operation);
					 cs.setInt(7, 0);
					 cs.setInt(8, aTaskID);
					 cs.setInt(9, aAdminUser);
					 cs.setInt(10, auditid);
					 cs.registerOutParameter(11, Types.INTEGER);
					 cs.registerOutParameter(12, Types.INTEGER);
					 cs.registerOutParameter(13, Types.INTEGER);
					 cs.registerOutParameter(14, Types.INTEGER);
					 
					 cs.execute();
					 int presedence = cs.getInt(11);
					 if (presedence != 0) {
					    mTracer.warningT("This value should not have been written");
						throw new IdmException();
					 }
					 error = cs.getInt(14);
					 cs.clearParameters();
				 }
    			 if (newValue.startsWith(MD5_PREFIX)) {
    				 error |= setLongValue(aLocale,aTargetUser,aAttrChange.getAttributeID(),newValue,aAttrChange.getDisplayValue(), c);
    			 }
    			 if (error != 0 && error != -1) {
    				if (error == 1)  {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotExist");
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    				else if (error == 2) {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
    							"FailedCreateAttribute",new String[] {
    							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(Integer.parseInt(attrID))});
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    				else {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
    							"FailedSetValue",new String[] {
    							newValue,IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(Integer.parseInt(attrID))});
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    			 }
    			 else if (error == 0) { 
     				entryChanged = true; 
     			}
    			 if (error != 0 && error != -1) {
    				String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"MXI_Error_"+error);
    				if (message != null && message.length() > 0) {  	
        				int aid = aAttrChange.getAttributeID();
        				if (aid == ids.getAttrID("MX_ENCRYPTED_PASSWORD"))
        					aid = ids.getAttrID("MX_PASSWORD");
    					String attrdisplayname = IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aid);
    					attrdisplayname = IDStoreUtil.getLanguageTranslation(aLocale,attrdisplayname);
    					String localizedMessage = "";
    					if (error != 40)
    						localizedMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetAttrValue",
    															new String[] {attrdisplayname,message});
						else {
							Entry entry = EntryUtil.getEntry(aLocale, aTargetUser, Integer.parseInt(value), aTaskID);
							localizedMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetAttrValueOverlapping",
									new String[] {attrdisplayname,message, aAttrChange.getDisplayValue(), entry.getMskeyvalue()});
						}
    					messages.add(localizedMessage);
    				}
    			}
    		 }		 
    		 if (cs != null) {
    			 cs.close();
    		 }
    		 if ((task != null) && task.getUseContextVariables()) { 
     			try {
    		       IDStoreUtil.setContextVariable(c,auditid,"#MxEventAttrCount",""+(ctxVarCounter-1));
     			}
     			catch (Exception e) {
     				TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     			}
     		 }
			 
    		 if (execstatus == -1 || execstatus == 0) {	
					cs = c.prepareCall("{call MXPG_UPDATE_TASK(?, ?, ?, ?, ?)}");
				 	cs.setInt(1, auditid);
				 	cs.setNull(2, Types.VARCHAR);
				 	cs.setInt(3, -1);
				 	cs.setInt(4, -1);
				 	cs.setInt(5, 1);
				 	cs.execute();
				 	ps = null;
				 	sql = "delete mxpg_task_finished where auditid = ? and taskid = ?";
				 	params = new ArrayList<Object>();
					 params.add(Integer.valueOf(auditid));
					 params.add(Integer.valueOf(aTaskID));
					 ps = c.prepareStatement(sql);
					 JDBCUtil.bindVars(ps, params);
					 LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
					 ps.executeUpdate();
					 ps.close();
					 // Only execute the auto xprovision when no errors
					 int operation = 0;
					 if (entryChanged) {
						 operation = 1;
					 }
				    cs = c.prepareCall("{call mxi_xvalidate(?, ?, ?, ?, ?)}");
					cs.setInt(1, aTargetUser);
					cs.setInt(2, operation);
					if (auditid > 0) {
						cs.setInt(3, auditid);
					} else {
						cs.setNull(3, Types.INTEGER);
					}
					
				    cs.registerOutParameter(4, Types.VARCHAR);
				    cs.registerOutParameter(5, Types.INTEGER);
					
					cs.execute();

			        String errStr = cs.getString(4);
			        int validate = cs.getInt(5);
			        
			        if (validate != 0) {
			            throw new IdmException(2, errStr);
			        }		
			       
					TraceUtil.idmTrace(aTargetUser, 8, 0, aAdminUser, aRequestID, aTaskID,"");
					trace = 0;
					c.commit();
					c.setAutoCommit(autocommit);
					if (entryChanged) {
			        	return auditid;
			        }
			        else {
			        	return -10011;
			        }
    		 }
    		 else {
      	    	 IdmException e = new IdmException();
      	    	 Iterator iter = messages.iterator();
      	    	 while (iter.hasNext()) {
      	    		 String msg = (String) iter.next();
      	    		 e.addMessage(2, msg);
      	    	 }
      		     throw e;
    		 }
    	}
    	catch (IdmException idmE) {
    		trace = TraceUtil.getTracesBeforeRollback(trace);
    		JDBCUtil.rollback(c);
    		throw idmE;
    	}
    	catch (SQLException e)	{
    		trace = TraceUtil.getTracesBeforeRollback(trace);
    		JDBCUtil.rollback(c);
    		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetValue",
					new String[] {getTaskName(aLocale,aTaskID),EntryUtil.followReference(aLocale,aTargetUser)});
    		if (mTracer.beDebug()) {
    			mTracer.traceThrowableT(100,mn,e);
    		}
    		throw new IdmException(2,x);
    	}
    	finally	{
    		JDBCUtil.cleanupConnections(null, cs, c);
    		if (trace > 0) {
    			TraceUtil.reTraceAfterRollback();
    			TraceUtil.idmTrace(aTargetUser, 9, 0, aAdminUser, aRequestID, aTaskID,"");
    		}
    	}
    	
    }

}
