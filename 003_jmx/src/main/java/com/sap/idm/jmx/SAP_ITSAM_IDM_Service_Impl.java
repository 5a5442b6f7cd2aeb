/*
 * Implements the SAP_ITSAM_IDM_Service interface with methods that ignore every argument and
 * return fixed values. Methods returning an object or array return null, except isApprovalNF,
 * getMaxFavoriteCount and showFavoritesTaskBar, which box false or -1. The primitive getters
 * return constants such as false, 5 or 2, and isAssignmentDetailsVisible returns true. The
 * setters, StartService and StopService have empty bodies. The class has no fields, so its methods
 * share nothing and need no call order, and a value passed to a setter never shows up in a later
 * getter.
 */
package com.sap.idm.jmx;

import java.io.InputStream;
import java.util.Date;

import javax.management.ObjectName;

/**
 * Because it holds no fields, instances carry no state between calls. Any number of them behave
 * alike, and calls may arrive in any order or from several threads without affecting one another.
 */
public class SAP_ITSAM_IDM_Service_Impl implements SAP_ITSAM_IDM_Service {
	
    /**
     * These identity getters return null, so code that builds a name or key from them must handle
     * null rather than call methods on the results.
     */
    public String getSystemCreationClassName() {
       return null;
    }

    public String getSystemName() {
       return null;
    }

    public String getCreationClassName() {
       return null;
    }

    public String getName() {
       return null;
    }

    public String getPrimaryOwnerName() {
       return null;
    }

    /**
     * The value passed in is discarded: after setPrimaryOwnerName("x"), getPrimaryOwnerName still
     * returns null. The contact setter below behaves the same way.
     */
    public void setPrimaryOwnerName(String PrimaryOwnerName) {

    }

    public String getPrimaryOwnerContact() {
       return null;
    }

    public void setPrimaryOwnerContact(String PrimaryOwnerContact) {

    }

    public String getStartMode() {
       return null;
    }

    /**
     * Returns false whatever ran before. Even after StartService, this stays false because neither
     * method touches any state.
     */
    public boolean getStarted() {
       return false;
    }

    /**
     * Returns the constant 5 without reading any state, so repeated calls always agree.
     */
    public short getEnabledState() {
       return 5;
    }

    public String getOtherEnabledState() {
       return null;
    }


    /**
     * Also the constant 5, so comparing the requested state with the enabled state (5 == 5) finds
     * them equal on every call.
     */
    public short getRequestedState() {
       return 5;
    }

    /**
     * Returns 2 no matter what setEnabledDefault received, because that setter stores nothing.
     */
    public short getEnabledDefault() {
       return 2;
    }

    /**
     * Accepts any short, including negative values, and discards it without checking.
     */
    public void setEnabledDefault(short EnabledDefault) {

    }

    /**
     * Both date getters return null rather than a default Date, so formatting their results
     * directly fails; callers need a null check.
     */
    public Date getTimeOfLastStateChange() {
       return null;
    }

    public Date getInstallDate() {
       return null;
    }

    public String getStatus() {
       return null;
    }

    /**
     * Returns a null array, not an empty one, as does getStatusDescriptions. Reading length or
     * looping over the result without a null check throws NullPointerException.
     */
    public short[] getOperationalStatus() {
       return null;
    }

    public String[] getStatusDescriptions() {
       return null;
    }

    public String getCaption() {
       return null;
    }

    public String getDescription() {
       return null;
    }

    public String getElementName() {
       return null;
    }

    /**
     * Like the other operations that take a locale first, this ignores every parameter and returns
     * null. The locale never selects a language.
     */
    public SAP_ITSAM_IDM_TaskGroupResult retrieveAvailableTasks( String aLocale,  int aMskey,  int aGroupID,  int aEntryTypeID) {
       return null;
    }

    /**
     * The configStream is neither read nor closed here, so the caller keeps ownership of it and
     * must close it. The same holds for importConfig.
     */
    public SAP_ITSAM_IDM_ImportConfigResult testConfig( String aLocale,  InputStream configStream) {
       return null;
    }

    public SAP_ITSAM_IDM_ImportConfigResult importConfig( String aLocale,  InputStream configStream,  String comment) {
       return null;
    }

    /**
     * The configID and tmst arguments are not checked, so null, empty or unknown values give the
     * same null result as valid ones.
     */
    public SAP_ITSAM_IDM_GetConfigImportResult retrieveImportedConfiguration( String aLocale,  String configID,  Date tmst) {
       return null;
    }

    public SAP_ITSAM_IDM_MonitoringResult retrieveImportLog( String aLocale,  String configID,  Date tmst) {
       return null;
    }

    public SAP_ITSAM_IDM_GenericResult retrieveImportLogData( String aLocale,  String configID,  Date tmst) {
        return null;
    }
    
    public SAP_ITSAM_IDM_GetConfigResult retrieveConfiguration( String aLocale) {
       return null;
    }

    public SAP_ITSAM_IDM_GetConfigResult retrieveRepositories( String aLocale,  SAP_ITSAM_IDM_KeyValuePair[] filter) {
       return null;
    }

    public SAP_ITSAM_IDM_GetConfigResult retrieveRepositoryConstants( String aLocale, String repositoryName) {
		return null;
	}
    
    public SAP_ITSAM_IDM_Result saveConfiguration( String aLocale,  SAP_ITSAM_IDM_Config config) {
       return null;
    }

    public SAP_ITSAM_IDM_GetConfigChangesResult retrieveConfigChanges( String aLocale,  SAP_ITSAM_IDM_KeyValuePair[] filter) {
       return null;
    }

    /**
     * The long validity bounds are never compared, so a range where aValidFrom exceeds aValidTo is
     * accepted and still yields null.
     */
    public SAP_ITSAM_IDM_AssignmentRequestResult retrieveAssignmentRequests( String aLocale,  int aUserMskey,  int aEntryType,  int aStatus,  long aValidFrom,  long aValidTo,  String aSearchString) {
       return null;
    }

    public SAP_ITSAM_IDM_GenericResult retrieveTabs( String aLocale) {
       return null;
    }

    public SAP_ITSAM_IDM_RequestResult retrieveRequests( String aLocale,  int aUser,  int aStatus,  long aFromDate,  long aToDate,  String aSearchString) {
       return null;
    }

    public SAP_ITSAM_IDM_EntryResult retrieveEntry( String aLocale,  int aEntryMskey,  int aContext,  int aAudID) {
       return null;
    }

    public SAP_ITSAM_IDM_AttributeResult retrieveAdvSearchAttributes( String aLocale,  int aEntryTypeID,  int aContext) {
       return null;
    }

    public SAP_ITSAM_IDM_MonitoringResult retrieveMonitoringData( String aLocale,  String aDataSourceName,  SAP_ITSAM_IDM_KeyValuePair[] Filter) {
       return null;
    }

    public SAP_ITSAM_IDM_EntryTypeResult retrieveEntryTypes( String aLocale,  boolean aContextOnly) {
       return null;
    }
    
    public SAP_ITSAM_IDM_RequestResult searchApprovals( String aLocale,  String aSearchString) {
       return null;
    }
    
    public SAP_ITSAM_IDM_EntryResult searchEntries(String aLocale, 
			SAP_ITSAM_IDM_AttributeValue[] aSearchParams, 
			int aEntryType, 
			int aSearchContext) {
       return null;
    }

    public SAP_ITSAM_IDM_EntryResult searchRelationship( String aLocale,  int aEntryMSKEY,  int aDirection,  String aEntryType) {
       return null;
    }

    public SAP_ITSAM_IDM_TaskResult retrieveTask( String aLocale,  int aMskey,  int aTaskID) {
       return null;
    }

    public SAP_ITSAM_IDM_GenericResult getTaskParameters( String aLocale,  int aMskey,  int aTaskID) {
       return null;
    }

    /**
     * executeTask and executeTask2 are independent: neither calls the other, and aIgnoreTaskID has
     * no effect on the outcome.
     */
    public SAP_ITSAM_IDM_ExecuteResult executeTask( String aLocale,  int aMskey,  int aTaskID,  SAP_ITSAM_IDM_AttributeValue[] aChangeList) {
        return null;
    }

    public SAP_ITSAM_IDM_ExecuteResult executeTask2( String aLocale,  int aMskey,  int aTaskID,  SAP_ITSAM_IDM_AttributeValue[] aChangeList,  boolean aIgnoreTaskID) {
        return null;
    }

    public SAP_ITSAM_IDM_ExecuteResult processApproval( String aLocale,  int aRequestID,  boolean aApprove,  String aReason,  int aTaskID,  int aEntryMSKEY, SAP_ITSAM_IDM_AttributeValue[] aChangeList) {
       return null;
    }

    public SAP_ITSAM_IDM_AllowedValueResult searchAllowedValues( String aLocale,  int aTargetMskey,  int aTaskID,  int aAttrID,  String[] aSearchString,  SAP_ITSAM_IDM_AttributeValue[] aPreRequisites) {
       return null;
    }

    /**
     * This overload and the next one, which adds aAlwaysShowTabs, do not delegate to each other;
     * both return null for any input.
     */
    public SAP_ITSAM_IDM_AttributeResult retrieveSchema( String aLocale,  int aEntryTypeID,  int aContext,  int aEntryMskey,  int aAudId) {
        return null;
    }
    
    public SAP_ITSAM_IDM_AttributeResult retrieveSchema(String aLocale, int aEntryTypeID, int aContext,int aEntryMskey,int aAudId,boolean aAlwaysShowTabs) 
    {
    	return null;
    }

    public SAP_ITSAM_IDM_GenericResult performAction( String aLocale,  SAP_ITSAM_IDM_KeyValuePair[] Properties) {
       return null;
    }

    public SAP_ITSAM_IDM_AttributeValueResult searchExistingValues( String aLocale,  int aMskey,  int aAttrid,  SAP_ITSAM_IDM_KeyValuePair[] aFilterParams,  int aTaskid) {
       return null;
    }

    /**
     * Returns a null array for any period strings; the strings are not parsed.
     */
    public SAP_ITSAM_IDM_LicenseAuditObject[] retrieveLicenseAuditObjects( String aPer_start,  String aPer_end) {
       return null;
    }

    public SAP_ITSAM_IDM_ReportResult searchReports( String aLocale,  String aSearchFilter) {
       return null;
    }

    public SAP_ITSAM_IDM_AssignmentDetailsResult retrieveAssignmentDetails( String aLocale,  int aUserMskey,  int aAssignmentUniqueID,  int aScope) {
       return null;
    }

    public SAP_ITSAM_IDM_EntryTypeResult listValidContexts( String aLocale,  String[] aEntryIDs) {
       return null;
    }

    public SAP_ITSAM_IDM_EntryTypeResult retrieveEntryType( String aLocale,  int aEntryTypeID) {
    	return null;
    }
    
    public SAP_ITSAM_IDM_ExportConfigResult exportConfig( String aLocale,  String comment) {
       return null;
    }

    public SAP_ITSAM_IDM_GetConfigResult retrieveGlobalConstants( String aLocale) {
       return null;
    }

    public SAP_ITSAM_IDM_AssignmentTypeDetails[] retrieveAssignmentTypeDetails( String aLocale,  int aLinkId) {
       return null;
    }

	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepository(
			String aLocale, String repName) {
		return null;
	}

	public SAP_ITSAM_IDM_RepositoryTypesResult retrieveRepositoryTypes(
			String aLocale, String aFilter) {
		return null;
	}

	public SAP_ITSAM_IDM_JobRunsResult retrieveJobRuns(String aLocale,
			int jobID, long period) {
		return null;
	}


	
	public SAP_ITSAM_IDM_JobResult retrieveJob(String aLocale, 
			int jobID, 
			long period) {
		return null;
	}

	public SAP_ITSAM_IDM_ScheduleRulesResult retrieveScheduleRules(String aLocale) {
		return null;
	}

	public SAP_ITSAM_IDM_Result startJob(String aLocale, int jobID) {
		return null;
	}

	public SAP_ITSAM_IDM_Result stopJob(String aLocale, int jobID) {
		return null;
	}

	/**
	 * Returns a null ObjectName for any requested state or timeout, and does not change what
	 * getEnabledState or getRequestedState report.
	 */
	public ObjectName RequestStateChange(short RequestedState,
				Date TimeoutPeriod) {
			return null;
		}

	
	/**
	 * Both lifecycle methods have empty bodies, so they can be called repeatedly or in any order
	 * with no effect.
	 */
	public  void StartService()
	{
		
	}
	
	public  void StopService()
	{
		
	}

	public SAP_ITSAM_IDM_Result forceRestartJob(String aLocale, int jobID) {
		return null;
	}
	
	public SAP_ITSAM_IDM_CopyRepositoryResult copyRepository(
			String aLocale, int copiedRepID, String newRepName,
			String newRepDescription) {
		return null;
	}
	
	public SAP_ITSAM_IDM_CopyRepositoryResult createRepository(
			String aLocale, String newRepName,
			String newRepDescription, int newRepType) {
		return null;
	}

	public SAP_ITSAM_IDM_Result saveJobConfiguration(
			String aLocale, SAP_ITSAM_IDM_Job job) {
		return null;
	}

	
	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepositoryByType(String locale, 
			int repositoryId,
			String repositoryName,
			int repositoryType, 
			String repositoryTypeName) {
		return null;
	}

	
	 
	public String retrieveNextName(String aLocale, int aItem)
	{
		return null;
	}


	
	public SAP_ITSAM_IDM_RequestNFResult searchApprovalsNF(String aLocale, String aSearchString,int aOperationCode,boolean aSortDescent)
	{
		return null;
	}

	
	public SAP_ITSAM_IDM_RequestNFResult searchPendingApprovals( String aLocale, String aSearchString, SAP_ITSAM_IDM_KeyValuePair[] aAdvancedSearchMap)
	{
		return null;
	}

	

	public SAP_ITSAM_IDM_GenericResult searchPendingApprovalsForCSV(
			String aLocale, String aSearchString,
			SAP_ITSAM_IDM_KeyValuePair[] aAdvancedSearchMap) {
		return null;
	}

	  
	public SAP_ITSAM_IDM_GenericResult is72ApprovalsEnabled(String aLocale)
	{
		return null;
	}


	  
	public SAP_ITSAM_IDM_AttributeValueResult searchAdditionalValues(String aLocale, 
			int aTargetMskey, 
			int aWFFlag, 
			String aSearchFilter)
	{
		return null;
	}

	
	public SAP_ITSAM_IDM_GenericResult checkRisks(String aLocale, int aUserMskey, String[] aMskeys)
	{
		return null;
	}

	
	public SAP_ITSAM_IDM_ApproverResult retrieveApprovers(String aLocale, int aRequestId)
	{
		return null;
	}

	
	public SAP_ITSAM_IDM_ApprovalHistoryElementResult retrieveApprovalHistory(
			String aLocale, 
			int aRequestId) {
		return null;
	}

	
	public SAP_ITSAM_IDM_ApprovalDetailsResult retrieveApprovalHistoryByLink(
			String aLocale, 
			int aLinkId) {
		return null;
	}

	
	public SAP_ITSAM_IDM_RequestNFDetailsResult retrieveApprovalNFDetails(
			String aLocale, int aRequestId) {
		return null;
	}

	
	/**
	 * The literal false is autoboxed into a Boolean, so this never returns null, unlike
	 * isPackagesEnabled below.
	 */
	public Boolean isApprovalNF(String aLocale) {
		return false;
	}

	
	/**
	 * The literal -1 is autoboxed into an Integer and is returned for every locale.
	 */
	public Integer getMaxFavoriteCount(String aLocale) {
		return -1;
	}

	
	/**
	 * Returns a null Boolean. Assigning the result to a boolean or using it as an if condition
	 * unboxes it and throws NullPointerException, so callers must test for null first.
	 */
	public Boolean isPackagesEnabled(String aLocale) {
		return null;
	}

	
	/**
	 * Returns a boxed false for every locale.
	 */
	public Boolean showFavoritesTaskBar(String aLocale) {
		return false;
	}

	

	/**
	 * The operation code and the four long date bounds in both NF processing methods are never
	 * checked or compared, and the result is null for all inputs.
	 */
	public SAP_ITSAM_IDM_ExecuteResult processApprovalNF2( String aLocale, int aOperation, int aPMskey, int aAuditId, int aTaskId, String aApproverReason, long aNewVF, long aNewVT, long aVF, long aVT) {
		return null;
	}

	
	public SAP_ITSAM_IDM_ExecuteResult processApprovalNFWithDelegation(String aLocale, int aOperation, String aParameter, int aApprovalId, 
			int aPMskey, int aAuditId, int aTaskId, String aApproverReason,
			long aNewVF, long aNewVT, 
			long aVF, long aVT) {
		return null;
	}

	
	public SAP_ITSAM_IDM_RequestNFResult getApprovalNF(String aLocale, String aRequestId) {
		return null;
	}

	/**
	 * aTargetMSKEY is a String here, while most other methods take keys as int. Nothing parses it,
	 * so any string is accepted.
	 */
	public SAP_ITSAM_IDM_ExecuteResult setAutoDelegate(
			String aLocale, int aAdminMSKEY,
			String aTargetMSKEY, String aDelegateMessage,
			long aValidFrom, long aValidTo, String aDelegateReason) {
		return null;
	}


	@Override
	public SAP_ITSAM_IDM_RequestResult getApproval(String aLocale,
			String aRequestId) {
		return null;
	}


	@Override
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplates(
			String aLocale,
			String aTemplateId,
			String aTemplateClass,
			String aCharset) {
		return null;
	}

	/**
	 * addMessageTemplate, updateMessageTemplate and removeMessageTemplate store nothing, so
	 * retrieveMessageTemplate still returns null afterwards.
	 */
	@Override
	public SAP_ITSAM_IDM_Result addMessageTemplate(
			String aLocale,
			SAP_ITSAM_IDM_MessageTemplate aMessageTemplate,
			String aCharset)
	{
	   return null;
	}

	@Override
	public SAP_ITSAM_IDM_Result updateMessageTemplate( 
			String aLocale,
			SAP_ITSAM_IDM_MessageTemplate aMessageTemplate,
			String aCharset)
	{
	   return null;
	}

	@Override
	public SAP_ITSAM_IDM_Result removeMessageTemplate(
			String aLocale,
			String aId,
			String aLanguage)
	{
	   return null;
	}

	@Override
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplate( 
			String aLocale,
			String aId,
			String aLanguage,
			String aCharset)
	{
	   return null;
	}

	@Override
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateIDs(
			String aLocale,
			String aTemplateClass,
			String aSearchParam)
	{
	   return null;
	}

	@Override
	public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateLanguages(
			String aLocale, 
			String aSearchParam)
	{
	   return null;
		}

	@Override
	public SAP_ITSAM_IDM_TemplateClassResult retrieveTemplateClasses(String aLocale)
	{
	   return null;
	}

	
	@Override
	public SAP_ITSAM_IDM_AttributeResult retrievePwdResetTaskSchema(
			String aLocale,
			String aMskeyvalue) {
		return null;
	}
	@Override
	public SAP_ITSAM_IDM_PackageResult retrievePackages(
		String aLocale,
		String aSearchFilter)
	{
		return null;
	}
	
	@Override
	public SAP_ITSAM_IDM_PackageConstants retrievePackageConstants(
			String aLocale,
			int aPackageID)
	{
		return null;
	}
	
	/**
	 * The package constants object passed in is neither read nor kept, so retrievePackageConstants
	 * keeps returning null.
	 */
	@Override
	public SAP_ITSAM_IDM_Result savePackageConstants(
			String aLocale,
			int aPacakgeID,
			SAP_ITSAM_IDM_PackageConstants aPackageConsts)
   {
		return null;
	}

	/**
	 * This is the only method here that returns true. It takes no locale, and its value is fixed.
	 */
	@Override
	public boolean isAssignmentDetailsVisible() {
		return true;
	}

	/**
	 * The ID array may be null or hold null Integer elements without error, since it is never read
	 * or unboxed.
	 */
	@Override
	public SAP_ITSAM_IDM_GenericResult exportRepositories(String aLocale,
			Integer[] aRepositoryIDList) {
		return null;
	}

	/**
	 * The CSV string is not parsed, so malformed or empty input gets the same null as well-formed
	 * input.
	 */
	@Override
	public SAP_ITSAM_IDM_Result importRepositories(String aLocale, String aCSV) {
		return null;
	}
	@Override
	public SAP_ITSAM_IDM_Result deleteRepositories(String aLocale, Integer[] aRepIDs) {
       return null;
	}

	/**
	 * Returns null, not an SAP_ITSAM_IDM_TaskGroupResult with empty child arrays, so callers must
	 * check for null before reading children.
	 */
	@Override
	public SAP_ITSAM_IDM_TaskGroupResult retrievePublicTasks(String locale,
			int groupID, int processType) {
		return null;
	}
	
	
}
