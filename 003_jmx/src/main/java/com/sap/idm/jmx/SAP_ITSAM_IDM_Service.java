package com.sap.idm.jmx;

import java.io.InputStream;
import java.util.Date;

import javax.management.ObjectName;

/**
 * Management interface for the service. Every field here is implicitly public static final, and
 * since each is a constant of primitive or String type, callers compile its value into their own
 * code: changing a value has no effect on a caller until that caller is recompiled. ENABLEDSTATE
 * and REQUESTEDSTATE hold the same value, so a number alone cannot show which of the two was
 * meant. The FILTER_STATUS_* values are strings, not ints, and two of them are negative, so they
 * must be passed and compared as text. FILTER_DIRECT_ONLY equals the "DIRECT_ONLY" filter named
 * for retrieveMonitoringData, so renaming that string changes the key callers send. Almost every
 * operation takes the id of an active session as its first argument.
 */
public interface SAP_ITSAM_IDM_Service {
/** Enabled state value of the service */
public final short ENABLEDSTATE = 5;

/** Requested state value of the service */
public final short REQUESTEDSTATE = 5;

/** Default enabled state value of the service */
public final short ENABLEDDEFAULT = 2;

/** Filter parameter type for advanced search */
public final String FILTER_SEARCH_STRING = "SEARCH_STRING";

/** Filter parameter type for advanced search */
public final String FILTER_DIRECT_ONLY = "DIRECT_ONLY";

/** Filter parameter type for advanced search */
public final String FILTER_INCLUDE_FUTURE = "INCLUDE_FUTURE";

/** Filter parameter type for advanced search */
public final String FILTER_STATUS_SET = "STATUS_SET";

/** Filter parameter type for advanced search */
public final String FILTER_UNIQUE_ID = "UNIQUE_ID";

/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_ANY = "0";

/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_ASSIGNED = "1";

/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_NOTASSIGNED = "2";

/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_ASSIGNED_AND_PENDING = "3";
	
/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_HISTORY = "-1";
	
/** Filter parameter type for adv. search on effect approval status */
public final String FILTER_STATUS_FUTURE = "-2";
	
/**
 * Gets the CreationClassName of the scoping ComputerSystem.
 */
String getSystemCreationClassName();

/**
 * Gets the Name of the scoping ComputerSystem instance within the System's
 * naming scope.
 */
String getSystemName();
	
/** Gets the Object's CreationClassName. */
String getCreationClassName();

/** Gets the Name of the Service. */
String getName();


/** Gets the PrimaryOwnerName. */
String getPrimaryOwnerName();
	
/** Sets the PrimaryOwnerName. */
void setPrimaryOwnerName(String newValue);
	

/** Gets the PrimaryOwnerContact. */
String getPrimaryOwnerContact();

/** Sets the PrimaryOwnerContact. */
void setPrimaryOwnerContact(String newValue);
	

/** Gets the StartMode. */
String getStartMode();

/** Gets the value of Started. */
boolean getStarted();

/** Gets the EnabledState. */
short getEnabledState();

/** Gets the OtherEnabledState. */
String getOtherEnabledState();

/** Gets the RequestedState. */
short getRequestedState();

/** Gets the EnabledDefault. */
short getEnabledDefault();
	
/** Sets the EnabledDefault. */
void setEnabledDefault(short newValue);
	

/** Gets the Time when the state of the EnabledState property last changed. */
Date getTimeOfLastStateChange();
		
/** Gets the Date when the object was installed. */
Date getInstallDate();
	

/** Gets the Status. */
String getStatus();

/** Gets the value of OperationalStatus. */
short[] getOperationalStatus();

/** Gets the StatusDescriptions. */
String[] getStatusDescriptions();

	/** Gets the Caption. */
String getCaption();

	/** Gets the Description. */
String getDescription();

	/** Gets the ElementName. */
String getElementName();


/**
 * Retrieves one or more tasks that are visible to non administrative users.
 * The execution-flag indicates whether a user can execute a task or not. 
 * @param sessionId sessionId of an active session
 * @param startIndex index of the first task to retrieve
 * @param count number of tasks to return, use -1 to return all tasks
 * @return tasks the requested tasks.
 */
public SAP_ITSAM_IDM_TaskGroupResult retrievePublicTasks(String sessionId, int startIndex, int count);    

/**
 * Retrieves one or more tasks that are visible to a user.
 * The execution-flag indicates whether a user can execute a task or not. 
 * @param sessionId sessionId of an active session
 * @param startIndex index of the first task to retrieve
 * @param count number of tasks to return, use -1 to return all tasks
 * @param flags flags are used to determine if user can execute or not
 * @return tasks the requested tasks.
 */
public SAP_ITSAM_IDM_TaskGroupResult retrieveAvailableTasks(String sessionId, int startIndex, int count, int flags);    


/**
 * Test an import.
 * Check whether a configuration can be imported.
 * @param sessionId sessionId of an active session
 * @param configFile inputstream with config file
 * @return result result
 */
public SAP_ITSAM_IDM_ImportConfigResult testConfig(String sessionId, InputStream configFile);

/**
 * Imports a configuration file.
 * @param sessionId sessionId of an active session
 * @param configFile inputstream with config file
 * @param packageName package name to use in database
 * @return result import result summary
 */
public SAP_ITSAM_IDM_ImportConfigResult importConfig(String sessionId, InputStream configFile, String packageName);

/**
 * Retrieves the details for an import.
 * @param sessionId sessionId of an active session
 * @param name package name
 * @param importDate date of the import
 * @return import details object
 */
public SAP_ITSAM_IDM_GetConfigImportResult retrieveImportedConfiguration(String sessionId, String name, Date importDate);


/**
 * Retrieves the detailed log for an import.
 * @param sessionId sessionId of an active session
 * @param name package name
 * @param importDate date of the import
 * @return result import log
 */
public SAP_ITSAM_IDM_MonitoringResult retrieveImportLog(String sessionId, String name, Date importDate);

/**
 * Retrieves the detailed log for an import (in binary format).
 * @param sessionId sessionId of an active session
 * @param name package name
 * @param importDate date of the import
 * @return binary log file
 */
public SAP_ITSAM_IDM_GenericResult retrieveImportLogData(String sessionId, String name, Date importDate);


/**
 * Retrieves all global constants in the system.
 * @param sessionId sessionId of an active session
 * @return results Constants
 */
public SAP_ITSAM_IDM_GetConfigResult retrieveConfiguration(String sessionId);

/**
 * Retrieves the repositories in the system.
 * @param sessionId sessionId of an active session
 * @param states filter key/value pairs
 * @return results repositories
 */
public SAP_ITSAM_IDM_GetConfigResult retrieveRepositories(String sessionId, SAP_ITSAM_IDM_KeyValuePair[] states);
/**
 * Retrieves the repository constants in the system.
 * @param sessionId sessionId of an active session
 * @param repositoryName name of the repository
 * @return results Constants
 */
public SAP_ITSAM_IDM_GetConfigResult retrieveRepositoryConstants(String sessionId, String repositoryName);

/**
 * Saves the given global constants in the system.
 * @param sessionId sessionId of an active session
 * @param config configuration data
 * @return execute results
 */
public SAP_ITSAM_IDM_Result saveConfiguration(String sessionId, SAP_ITSAM_IDM_Config config);

/**
 * Retrieves the details of of configuration changes that were in the given time period.
 * @param sessionId sessionId of an active session
 * @param states states array of states
 * @return get config changes result
 */
public SAP_ITSAM_IDM_GetConfigChangesResult retrieveConfigChanges(String sessionId, SAP_ITSAM_IDM_KeyValuePair[] states);

/**
 * Retrieves assignment requests for a given user, identified by the sessionId.
 * @param sessionId sessionId of an active session
 * @param status assignment request state to retrieve
 * @return assignment requests
 */
public SAP_ITSAM_IDM_AssignmentRequestResult retrieveAssignmentRequests(String sessionId, int startIndex, int count, int status, 
                                                                        long from, long until, String name);


/**
 * Retrieves a set of tabs to be displayed on the HTML interface.
 * @param sessionId sessionId of an active session
 * @return generic results a list of name/value pairs for each page 
 */
public SAP_ITSAM_IDM_GenericResult retrieveTabs(String sessionId); 

/**
 * Retrieves all requests (approvals) for the specified requestId.
 * @param sessionId sessionId of an active session
 * @param requestId requestId id of request 
 * @return results List of requests
 */
public SAP_ITSAM_IDM_RequestResult retrieveRequests(String sessionId, int requestId, int targetId, long begin, long end, String status); 

/**
 * Retrieves an entry from the repository.
 * @param sessionId sessionId of an active session
 * @param entryTypeId entry type id
 * @param id entry id
 * @param options result options
 * @return results entry, advanced search attributes and requests
 */
public SAP_ITSAM_IDM_EntryResult retrieveEntry(String sessionId, int entryTypeId, int id, int options);

/**
 * Retrieves attributes allowed for advanced search.
 * @param sessionId sessionId of an active session
 * @param entryTypeId entryTypeId entry type id
 * @param options options
 * @return results attributes allowed for advanced search
 */
public SAP_ITSAM_IDM_AttributeResult retrieveAdvSearchAttributes(String sessionId, int entryTypeId, int options);

/**
 * Retrieves monitoring data
 * @param sessionId sessionId of an active session
 * @param monitorname the name of the monitoring scenario to retrieve
 * @param filters optional filter parameters, use "DIRECT_ONLY" to return only direct assignments
 * @return monitoringdata monitoring data for the monitor with the specified name
 */
public SAP_ITSAM_IDM_MonitoringResult retrieveMonitoringData(String sessionId, String monitorname, SAP_ITSAM_IDM_KeyValuePair[] filters);  


/**
 * Retrieves entry types from the repository.
 * @param sessionId sessionId of an active session
 * @param all if set to true, hidden entry types are returned  
 * @return entry types an array of available entry types
 */
public SAP_ITSAM_IDM_EntryTypeResult retrieveEntryTypes(String sessionId, boolean all);  

/**
 * Retrieves all assignments that are assigned to an approver.
 * @param sessionId sessionId of an active session
 * @param uniqueName UniqueName of approver 
 * @return approvals list of assignments that need approval
 */
public SAP_ITSAM_IDM_RequestResult searchApprovals(String sessionId, String uniqueName); 

/**
 * Searches entries in the repository matching the specified objectclass and filter.
 * @param sessionId sessionId of an active session
 * @param attributevalues attribute values for which to find matching entries 
 * @param startIndex index of the first entry to retrieve
 * @param count number of entries to set to retrieve, use -1 to return all entries
 * @return entries list of entries
 */
public SAP_ITSAM_IDM_EntryResult searchEntries(String sessionId, SAP_ITSAM_IDM_AttributeValue[] attributevalues, int startIndex, int count);

/**
 * Searches entries in the repository that are related
 * to the passed entry via the given relationship.
 * @param sessionId sessionId of an active session
 * @param entrytype entry type id 
 * @param entryid entry id 
 * @param relationshipName name of the relationship
 * @return entries list of entries
 */
public SAP_ITSAM_IDM_EntryResult searchRelationship(String sessionId, int entrytype, int entryid, String relationshipName);

/**
 * Retrieve a task from the repository via entrytypeid and taskid.
 * @param sessionId sessionId of an active session
 * @param entrytypeid entry type id 
 * @param taskid task id 
 * @return entry task
 */
public SAP_ITSAM_IDM_TaskResult retrieveTask(String sessionId, int entrytypeid, int taskid);


/**
 * Retrieve a task parameter attribute schema from the repository.
 * @param sessionId sessionId of an active session
 * @param entrytype entry type id 
 * @param taskid task id 
 * @return attributes task parameter attribute schema
 */
public SAP_ITSAM_IDM_GenericResult getTaskParameters(String sessionId, int entrytype, int taskid);

/**
 * Executes a task on an entry with all related downstream operations.
 * @param sessionId sessionId of an active session
 * @param entrytype entry type id 
 * @param technicalobjectId task id 
 * @param attributes task parameters and enh inbound parameters
 * @return entry the processed entry
 */
public SAP_ITSAM_IDM_ExecuteResult executeTask(String sessionId, int entrytype, int technicalobjectId,
                                               SAP_ITSAM_IDM_AttributeValue[] attributes);

/**
 * Executes a task on an entry with all related downstream operations.
 * @param sessionId sessionId of an active session
 * @param entrytype entry type id 
 * @param taskid task id 
 * @param attributes task parameters and enh inbound parameters
 * @param wait whether to wait for the execution
 * @return entry the processed entry
 */
public SAP_ITSAM_IDM_ExecuteResult executeTask2(String sessionId, int entrytype, int taskid,
                                               SAP_ITSAM_IDM_AttributeValue[] attributes, boolean wait);

/**
 * Processes an approval.
 * @param sessionId sessionId of an active session
 * @param approvalId approval id
 * @param approved true or false 
 * @param comment decision comment 
 * @param reason reason for decision 99 for no reason (no toleration)
 * @param taskid task id
 * @param attributes task parameters and enh inbound parameters
 * @return success true/false
 */
public SAP_ITSAM_IDM_ExecuteResult processApproval(String sessionId, int approvalId,
                                                   boolean approved, String comment, int reason, int taskid,
                                                   SAP_ITSAM_IDM_AttributeValue[] attributes);

/**
* Searches allowed values for an attribute from the repository based 
* on the given values for other attributes of the same entry type.
* @param sessionId session id for authentication
* @param entrytype the entry type id 
* @param entryid the entry id 
* @param attributeid the attribute id 
 * @param dependentAttributeNames names of the attributes from the current dialog on which 
 *                                the allowed value search should depend  
 * @param dependentAttributeValues values from the current dialog for the dependend attributes 
* @return allowed values result  
*/
public SAP_ITSAM_IDM_AllowedValueResult searchAllowedValues(String sessionId, int entrytype, int entryid, int attributeid, 
                                                            String[] dependentAttributeNames, 
                                                            SAP_ITSAM_IDM_AttributeValue[] dependentAttributeValues);

/** 
 * This method retrieves a list of attributes from the xellerate schema.
 <p>  
 * @param  sessionId sessionId of session
 * @param  tablenr table number
 * @param  startindex index of first attribute to return
 * @param  count number of attributes to return
 * @param  options options
 * @return attributes the schema attribute list
 */
public SAP_ITSAM_IDM_AttributeResult retrieveSchema(String sessionId, int tablenr, int startindex, int count, int options);


/** 
 * This method retrieves a list of attributes from the xellerate schema.
 <p>  
 * @param  sessionId sessionId of session
 * @param  tablenr table number
 * @param  startindex index of first attribute to return
 * @param  count number of attributes to return
 * @param  options options
 * @param  downstream whether to include attributes from connected systems
 * @return attributes the schema attribute list
 */
public SAP_ITSAM_IDM_AttributeResult retrieveSchema(String sessionId, int tablenr, int startindex, int count, int options, boolean downstream);

/** 
 * This method executes actions.
 <p>  
 * @param sessionId sessionId of session
 * @param properties key/value pair list describing the action
 * @return results a key/value pair list with result values
 */
public SAP_ITSAM_IDM_GenericResult performAction(String sessionId, 
                                                 SAP_ITSAM_IDM_KeyValuePair[] properties);


/** 
 * Searches existing values for an attribute from the repository.
 <p>  
 * @param sessionId sessionId of an active session
 * @param entityType type of entity (user, product, etc.)
 * @param attributeId attribute id
 * @param properties key value pair list with properties
 * @param limit number of values to retrieve
 * @return attribute values matching attribute name and attribute filters
 */	
public SAP_ITSAM_IDM_AttributeValueResult searchExistingValues(String sessionId, int entityType, int attributeId,
																 SAP_ITSAM_IDM_KeyValuePair[] properties, int limit);
	

/** 
 * Retrieves LicenseAuditObjects that are assigned to the 
 * specified application or contain the specified entry. 
 <p>  
 * @param sessionId sessionId of an active session
 * @param uniqueIdOrAppId id of the application service or entry for 
 *                 which to get the audit objects
 * @return license audit objects
 */	
public SAP_ITSAM_IDM_LicenseAuditObject[] retrieveLicenseAuditObjects(String sessionId, String uniqueIdOrAppId);
	

/** 
 * Retrieves a list of reports.
 * @param sessionId session id of an active session
 * @param reportFilter search string for report name
 * @return list of reports
 */
public SAP_ITSAM_IDM_ReportResult searchReports(String sessionId, String reportFilter);

/** 
 * Retrieves assignment details.
 * @param sessionId sessionId of an active session
 * @param entityTypeId entityTypeId of entity to which the assignment is done
 * @param entityId entityId of entity to which the assignment is done
 * @param assignmentId assignmentId of assignment
 * @return assignment audit info
 */
public SAP_ITSAM_IDM_AssignmentDetailsResult retrieveAssignmentDetails(String sessionId, 
                                                                       int entityTypeId,
                                                                       int entityId, 
                                                                       int assignmentId
                                                                       );


/**
* Retrieves a list of valid contexts
* @param sessionId sessionId of an active session
* @param names context names
* @return list of contexts
*/
public SAP_ITSAM_IDM_EntryTypeResult listValidContexts(String sessionId, String[] names);


/**
 * Looks up an entry type by its int id. It shares its result type with retrieveEntryTypes and
 * listValidContexts, so callers read all three through the same result structure.
 */
public SAP_ITSAM_IDM_EntryTypeResult retrieveEntryType(String sessionId, int entryTypeId);

/**
 * Exports a configuration file.
 * @param sessionId sessionId of an active session
 * @param packageName name of the package to export
 * @return export result
 */
public SAP_ITSAM_IDM_ExportConfigResult exportConfig(String sessionId, String packageName);


/**
 * Retrieves all global constants in the system.
 * @param sessionId sessionId of an active session
 * @return results Constants
 */
public SAP_ITSAM_IDM_GetConfigResult retrieveGlobalConstants(String sessionId);

/**
 * Retrieves the assignment specific details for a given entry type id
 * @param sessionId sessionId of an active session
 * @param entryType entry type id (4 for example)
 * @return assignment type details index assignment detail info
 */
SAP_ITSAM_IDM_AssignmentTypeDetails[] retrieveAssignmentTypeDetails(String sessionId, int entryType);


/**
 * Retrieves the schedule rules
 * @param sessionId sessionId of an active session
 * @return schedule rules
 */
public SAP_ITSAM_IDM_ScheduleRulesResult retrieveScheduleRules(String sessionId);


/**
 * Retrieves a job
 * @param sessionId sessionId of an active session
 * @param type type of the job
 * @param id TObjectID of a job
 */
public SAP_ITSAM_IDM_JobResult retrieveJob(String sessionId, int type, long id);

/**
 * Retrieves the runs of a job.
 * @param sessionId sessionId of an active session
 * @param type TObjectID of a repository
 * @param id TObjectID of a job
 */
public SAP_ITSAM_IDM_JobRunsResult retrieveJobRuns(String sessionId, int type, long id);

/**
 * Start a job.
 * @param sessionId sessionId of an active session
 * @param jobId job id
 */
public SAP_ITSAM_IDM_Result startJob(String sessionId, int jobId);

/**
 * Stops a job.
 * @param sessionId sessionId of an active session
 * @param jobId job id
 */
public SAP_ITSAM_IDM_Result stopJob(String sessionId, int jobId);

	
/**
 * Force a job restart (for hanging jobs)
 * @param sessionId sessionId of an active session
 * @param jobId job id
 */
public SAP_ITSAM_IDM_Result forceRestartJob(String sessionId, int jobId);
	

/**
 * Copies a repository.
 * @param sessionId sessionId of an active session
 * @param id id of the repository to copy
 * @param newRepositoryName name of the new repository
 * @param description description of the new repository
 */
public SAP_ITSAM_IDM_CopyRepositoryResult copyRepository(String sessionId, int id, String newRepositoryName, String description);

	
/**
 * Creates a repository.
 * @param sessionId sessionId of an active session
 * @param repositoryName name of the repository
 * @param description description of the repository
 * @param rootCnt root count
 */
public SAP_ITSAM_IDM_CopyRepositoryResult createRepository(String sessionId, String repositoryName, String description, int rootCnt);

/**
 * Retrieves the jobs of a repository
 * @param sessionId sessionId of an active session
 * @param repositoryName repositoryName name of repository 
 */
public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepository(String sessionId, String repositoryName);

	/**
	 * Deletes repositories
	 * @param sessionId sessionId of an active session
	 * @param repositories TObjectIDs of repositories
	 */
	public SAP_ITSAM_IDM_Result deleteRepositories(String sessionId, Integer[] repositories);


	/**
	 * Saves the given job
	 * @param sessionId sessionId of an active session
	 * @param job job data
	 * @return execute results
	 */
	public SAP_ITSAM_IDM_Result saveJobConfiguration(String sessionId, SAP_ITSAM_IDM_Job job);

	/**
	 * Searches approvals for a given approver.
	 * @param sessionId sessionId of an active session
	 * @param uniqueName unique name of the approver
	 * @param startIndex index of the first approval to retrieve
	 * @param group whether to group the results
	 * @return approvals
	 */

	public SAP_ITSAM_IDM_RequestNFResult searchApprovalsNF(String sessionId, String uniqueName, int startIndex, boolean group);

	
	/** 
	 * Searches pending approvals of an approver for CSV output.
	 <p>  
	 * @param sessionId sessionId of an active session
	 * @param approverName name of the approver
	 * @param properties key value pair list with properties
	 * @return pending approvals
	 */	
	public SAP_ITSAM_IDM_GenericResult searchPendingApprovalsForCSV(String sessionId, String approverName, SAP_ITSAM_IDM_KeyValuePair[] properties);

	/**
	 * Takes the same arguments as searchPendingApprovalsForCSV but returns a RequestNFResult
	 * rather than a GenericResult. The final on sessionId is not part of the method signature, so
	 * implementations may declare or omit it freely.
	 */
	public SAP_ITSAM_IDM_RequestNFResult searchPendingApprovals(final String sessionId, String approverName, SAP_ITSAM_IDM_KeyValuePair[] properties);

	/** 
	 * Checks whether 7.2 approvals are enabled.
	 <p>  
	 * @param sessionId sessionId of an active session
	 */	

	public SAP_ITSAM_IDM_GenericResult is72ApprovalsEnabled(String sessionId);
	
	
	/** 
	 * Searches additional values for an entry.
	 <p>  
	 * @param sessionId sessionId of an active session
	 * @param entryType entry type id
	 * @param entryId entry id
	 * @param search search string
	 */	
	public SAP_ITSAM_IDM_AttributeValueResult searchAdditionalValues(String sessionId, int entryType,
			 int entryId, String search);

	
	
	/**
	 * Takes a table number, in the same form as retrieveSchema's tablenr, together with ids as
	 * strings rather than the int ids used by most entry lookups in this interface. The result is
	 * a generic key/value result, not a typed one.
	 */
	public SAP_ITSAM_IDM_GenericResult checkRisks(String sessionId, int tableNr, String[] ids);


	/**
	 * Retrieves all currently relevant approvers for a given approval identified by technical object id.
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 * @return result result structure
	 */
	public SAP_ITSAM_IDM_ApproverResult retrieveApprovers(String sessionId, int approvalId);
	

	/**
	 * Reads the history for a given approval (identified by technical object id)
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 */
	public SAP_ITSAM_IDM_ApprovalHistoryElementResult retrieveApprovalHistory(String sessionId, int approvalId);

	
	/**
	 * Identifies the approval by an int object id, the same kind of id retrieveApprovers and
	 * retrieveApprovalHistory take. getApprovalNF and getApproval take the approval id as a String
	 * instead, so callers moving between these methods must convert it without changing the value.
	 */
	public SAP_ITSAM_IDM_RequestNFDetailsResult retrieveApprovalNFDetails(String sessionId, int approvalId);

	
	/**
	 * Processes an approval with all necessary parameters
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 * @param reason reason button id
	 * @param confirmResult confirm result
	 * @param altApprovalDecision alternative approval decision
	 * @param comment reason comment
	 * @param delegateObjectId object id of the delegate
	 * @param parentObjectId object id of the parent
	 * @param altDelegateObjID alternative delegate object id
	 * @param altParentObjID alternative parent object id
	 */
	public SAP_ITSAM_IDM_ExecuteResult processApprovalNF2(String sessionId, int approvalId, int reason,
				int confirmResult, int altApprovalDecision,
				String comment, long delegateObjectId, long parentObjectId, long altDelegateObjID,
				long altParentObjID);

	

	/**
	 * Starts Delegation Process for given approval, will return a task id to follow up to accomplish
	 * Delegation
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 * @param comment reason comment
	 * @param reason reason button id
	 * @param confirmResult confirm result
	 * @param altApprovalDecision alternative approval decision
	 * @param taskId task id
	 * @param delegateName name of the delegate
	 * @param delegateObjectId object id of the delegate
	 * @param parentObjectId object id of the parent
	 * @param delegationEndObjID delegation end object id
	 * @param parentObjValidTo validity end of the parent object
	 */
	public SAP_ITSAM_IDM_ExecuteResult processApprovalNFWithDelegation(String sessionId, 
			   													int approvalId, String comment, int reason,
			   													int confirmResult, int altApprovalDecision, int taskId,
			   													String delegateName, long delegateObjectId, long parentObjectId,
			   													long delegationEndObjID, long parentObjValidTo);
	

	
	/**
	 * Reads a requests (an instance of v_Requests)
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 */
	public SAP_ITSAM_IDM_RequestNFResult getApprovalNF(String sessionId, String approvalId);

	/**
	 * Reads a requests (an instance of v_Requests)
	 * @param sessionId sessionId of an active session
	 * @param approvalId an approvals object id
	 */
	public SAP_ITSAM_IDM_RequestResult getApproval(String sessionId, String approvalId);

	/**
	 * Reads the whole approval history (approvals, comments, status)
	 * @param sessionId sessionId of an active session
	 * @param linkNumber link number
	 */
	public SAP_ITSAM_IDM_ApprovalDetailsResult retrieveApprovalHistoryByLink(String sessionId, int linkNumber);

	/**
	 * The validity bounds validFrom and validTo are passed as long values, unlike the Date
	 * parameters of the import methods. isProxyCredentials is a String rather than a boolean, so
	 * the values it accepts are set by the implementation. proxySessionID is a session id separate
	 * from sessionId.
	 */
	public SAP_ITSAM_IDM_ExecuteResult setAutoDelegate(String sessionId, 
			 							int delegateTo, String proxyName, String isProxyCredentials, long validFrom, long validTo, String proxySessionID);
		
	/**
	 * Returns its attributes in the same result type as retrieveSchema. The type argument is a
	 * free-form string, unlike the int table numbers retrieveSchema takes.
	 */
	public SAP_ITSAM_IDM_AttributeResult retrievePwdResetTaskSchema(String sessionId, String type);
	
	/**
	 * Has exactly the same parameter list and result type as retrieveMessageTemplate below. Only
	 * the name tells the two apart, so swapping one call for the other still compiles. Unlike the
	 * other template reads, both take the caller's remoteAddress in addition to type and language.
	 */
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplates(final String sessionId,
			final String remoteAddress, final String type, final String language);

	/**
	 * Same parameters and result type as retrieveMessageTemplates above, and the same
	 * remoteAddress argument; only the method name differs.
	 */
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplate(final String sessionId,
			final String remoteAddress, final String type, final String language);

	/**
	 * Returns the same result type as the template reads above, but narrows the lookup by type and
	 * language only, with no remoteAddress.
	 */
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateIDs(final String sessionId,
			final String type, final String language);

	/**
	 * Same result type as the other template reads, narrowed by type alone with no language or
	 * remoteAddress.
	 */
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateLanguages(final String sessionId,
			final String type);

	/**
	 * Needs only the session id; no type, language or remoteAddress narrows the result.
	 */
	public SAP_ITSAM_IDM_TemplateClassResult retrieveTemplateClasses(final String sessionId);

	
	/**
	 * Adds a complete mail template.
	 * @param sessionId sessionId of an active session
	 * @param property message template properties
	 * @param IdentityProperty identity property
	 * @return execute results
	 */
	public SAP_ITSAM_IDM_Result addMessageTemplate(final String sessionId,
			final SAP_ITSAM_IDM_MessageTemplate property, final String IdentityProperty);	
	
	/**
	 * Updates a complete mail template.
	 * @param sessionId sessionId of an active session
	 * @param property message template properties
	 * @param IdentityProperty identity property
	 * @return execute results
	 */
	public SAP_ITSAM_IDM_Result updateMessageTemplate(final String sessionId,
			final SAP_ITSAM_IDM_MessageTemplate property, final String IdentityProperty);	
	
	/**
	 * Removes a complete mail template.
	 * @param sessionId sessionId of an active session
	 * @param type message template type
	 * @param id message template id
	 * @return execute results
	 */
	public SAP_ITSAM_IDM_Result removeMessageTemplate (final String sessionId,
			final String type, final String id);	
	
	/**
	 * Reads repository types
	 * @param sessionId sessionId of an active session
	 * @param type repository type
	 */
	public SAP_ITSAM_IDM_RepositoryTypesResult retrieveRepositoryTypes( String sessionId, String type );

	/**
	 * Retrieves specific jobs for a repository. A filter parameter allows to search for a special job name
	 * @param sessionId sessionId of an active session
	 * @param repositoryType repository type of jobs
	 * @param repositoryName repository name of jobs
	 * @param childCount number of child is retrieved
	 * @param filter cut down results to those with a specific job name
	 */
	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepositoryByType(String sessionId, int repositoryType,
			String repositoryName, int childCount, String filter);
	
	/**
	 * Export selected remote connectors
	 * @param sessionId sessionId of an active session
	 * @param repositories TObjectIDs of repositories
	 */
	public SAP_ITSAM_IDM_GenericResult exportRepositories(String sessionId, Integer[] repositories);

	/**
	 * Import previously exported remote connectors
	 * @param sessionId sessionId of an active session
	 * @param fileName name of the exported file
	 */
		public SAP_ITSAM_IDM_Result importRepositories(String sessionId, String fileName);
		
		/**
		 * Looks packages up by a name string. The constants methods below take an int packageId
		 * instead, so a name has to be resolved to an id before the constants can be read or
		 * saved.
		 */
		public SAP_ITSAM_IDM_PackageResult retrievePackages(String sessionId, String packagename);
	
		/**
		 * The package is identified by an int id here, while retrievePackages looks packages up by
		 * name. The returned constants object has the same type that savePackageConstants accepts.
		 */
		public SAP_ITSAM_IDM_PackageConstants retrievePackageConstants(String sessionId, int packageId);	
		
		/**
		 * Takes the same SAP_ITSAM_IDM_PackageConstants type that retrievePackageConstants
		 * returns, so a read-modify-save round trip passes that object back with the same
		 * packageId.
		 */
		public SAP_ITSAM_IDM_Result savePackageConstants(String sessionId, int packageId, SAP_ITSAM_IDM_PackageConstants packageConst);				
		
		/**
		 * The return type is the wrapper Boolean, so null can be returned. Unboxing the result
		 * straight into a boolean, as in an if condition, throws NullPointerException on null, so
		 * callers should compare with Boolean.TRUE or check for null first.
		 */
		public Boolean isPackagesEnabled(String sessionId);


		/**
		 * Boolean wrapper, as with isPackagesEnabled: a null result throws NullPointerException
		 * when auto-unboxed, so test it before using it as a condition.
		 */
		public Boolean isApprovalNF(String sessionId);
		
		
		/**
		 * Boolean wrapper, as with isPackagesEnabled: a null result throws NullPointerException
		 * when auto-unboxed, so test it before using it as a condition.
		 */
		public Boolean showFavoritesTaskBar(String sessionId);

		/**
		 * The return type is the wrapper Integer, so null can be returned. Assigning it to an int
		 * or using it in arithmetic unboxes it and throws NullPointerException on null.
		 */
		public Integer  getMaxFavoriteCount(String sessionId);

	
			/**
			 * Takes an int entry type and returns a plain String rather than a result object, so
			 * no status or message accompanies the returned name.
			 */
			public String retrieveNextName(String sessionId, int orgEntryType);
	
	/** 
	 * Starts the service. Synchronous method.
	 */
	public void StartService();
	
	/** 
	 * Stops the service. Synchronous method.
	 */
	public void StopService();

	/** 
	 * Changes the state of the service to a future value. Asynchronous method.
	 * @param RequestedState Requested state. 
	 * @param TimeoutPeriod Maximum amount of time requested for state transition completion (0 unknown, -1 will wait indefinitely).
	 */
	ObjectName RequestStateChange(short RequestedState, Date TimeoutPeriod);
	
	/**
	 * Check visibility of the assignment details.
	 *
	 */
	boolean isAssignmentDetailsVisible();
	
}
