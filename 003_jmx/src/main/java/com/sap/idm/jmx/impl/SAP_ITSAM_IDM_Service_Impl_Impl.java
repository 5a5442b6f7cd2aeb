/*
 * Serves the operations of an identity management service exposed over JMX. Each operation turns a
 * call into calls on static helper classes such as EntryUtil, TaskUtil, ApprovalUtil, IDStoreUtil
 * and RepositoryUtil, and wraps what comes back in a typed result object. Most methods follow the
 * same pattern. They look up the caller's mskey, use it wherever -1 was passed as the target, run
 * the access checks, and fill the result with ResultUtil's OK message. Any IdmException is
 * converted into the result instead of being thrown, and a finally block writes a debug trace when
 * debug tracing is on. Configuration, job and message-template calls are passed straight to five
 * helper objects held in fields. executeTaskWithException and retrieveEntryWithException rethrow
 * instead, and their public wrappers do the conversion.
 */
package com.sap.idm.jmx.impl;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValueResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalHistoryElement;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalHistoryElementResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Approver;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApproverResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentRequest;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentRequestResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentTypeDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValueResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Config;
import com.sap.idm.jmx.SAP_ITSAM_IDM_CopyRepositoryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryType;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryTypeResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ExecuteResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ExportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GenericResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigChangesResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigImportResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GetConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Job;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobListResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobRunsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LicenseAuditObject;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplate;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplateResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringRow;
import com.sap.idm.jmx.SAP_ITSAM_IDM_PackageConstants;
import com.sap.idm.jmx.SAP_ITSAM_IDM_PackageResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Report;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ReportResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RepositoryTypesResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Request;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNF;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNFDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNFDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNFResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ScheduleRulesResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service_Impl;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Task;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskGroup;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskGroupResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TemplateClassResult;
import com.sap.idm.jmx.exceptions.IdmAccessDeniedException;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmSearchException;
import com.sap.idm.jmx.ic.ApprovalManagementUtil;
import com.sap.idm.jmx.ic.ApprovalUtil;
import com.sap.idm.jmx.ic.AttributeUtil;
import com.sap.idm.jmx.ic.EntryTypeUtil;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.GRCUtil;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.ic.MonitoringUtil;
import com.sap.idm.jmx.ic.ReportUtil;
import com.sap.idm.jmx.ic.RequestUtil;
import com.sap.idm.jmx.ic.TaskGroupUtil;
import com.sap.idm.jmx.ic.TaskUtil;
import com.sap.idm.jmx.ic.ThresholdUtil;
import com.sap.idm.jmx.ic.TraceUtil;
import com.sap.idm.jmx.ic.entities.AssignmentDetails;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.ic.entities.Request;
import com.sap.idm.jmx.ic.entities.Result;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.ic.packages.JobUtil;
import com.sap.idm.jmx.ic.packages.PackageUtil;
import com.sap.idm.jmx.ic.packages.RepositoryUtil;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.CompareUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds no per-call state. Its only instance fields are the five delegate helpers, created
 * together with the object, so each call works only from its parameters and from the current
 * user's mskey, which is looked up again through EntryUtil on every call.
 */
public class SAP_ITSAM_IDM_Service_Impl_Impl extends SAP_ITSAM_IDM_Service_Impl
{
    /**
     * Shared tracer for all instances. Each method checks beDebug() before building its trace
     * text, so the StringBuffer work in the finally blocks costs nothing when debug tracing is
     * off.
     */
    private static Location mTracer = Location.getLocation(SAP_ITSAM_IDM_Service_Impl_Impl.class);
    private static Category mCategory = Category.getCategory(Category.SYS_SECURITY, "IDM");
    /**
     * Handles testConfig, importConfig and exportConfig, which reach it without any extra wrapping
     * or tracing here.
     */
    private SAP_ITSAM_IDM_Service_ConfigImpl configInstance = new SAP_ITSAM_IDM_Service_ConfigImpl();
    /**
     * Serves retrieveConfiguration, retrieveGlobalConstants, saveConfiguration and copyRepository.
     * It also serves retrieveRepositories when PackageUtil reports that packages are disabled.
     */
    private SAP_ITSAM_IDM_Service_ConfigChangeImpl configChangeInstance = new SAP_ITSAM_IDM_Service_ConfigChangeImpl();
    /**
     * Serves retrieveImportedConfiguration, retrieveImportLog, retrieveImportLogData and
     * retrieveConfigChanges. Its retrieveImportLog and retrieveImportLogData throw IdmException,
     * which the methods here catch and convert.
     */
    private SAP_ITSAM_IDM_Service_ConfigHistoryImpl configHistoryInstance = new SAP_ITSAM_IDM_Service_ConfigHistoryImpl();
    /**
     * Serves the job methods: the list for a repository, a single job, its runs, the schedule
     * rules, start, stop, forced restart and saving a job's configuration.
     */
    private SAP_ITSAM_IDM_Service_ManageJobsImpl manageJobsInstance = new SAP_ITSAM_IDM_Service_ManageJobsImpl();
    /**
     * Serves all eight message-template operations; each wrapper below only forwards its
     * arguments.
     */
    private SAP_ITSAM_IDM_Service_MessageTemplateImpl messageTemplateInstance = new SAP_ITSAM_IDM_Service_MessageTemplateImpl();

    /**
     * Same as executeTask2 with aIgnoreTaskID set to false, so the task ID takes part in execution
     * as passed.
     */
    @Override
    public SAP_ITSAM_IDM_ExecuteResult executeTask(String aLocale, int aMskey, int aTaskID, SAP_ITSAM_IDM_AttributeValue[] aChangeList)
    {
        return this.executeTask2(aLocale, aMskey, aTaskID, aChangeList, false);
    }


    /**
     * Non-throwing wrapper. If executeTaskWithException throws, the object it was building is
     * lost, so the fresh result created on the next line carries the converted error instead.
     */
    @Override
    public SAP_ITSAM_IDM_ExecuteResult executeTask2(String aLocale, int aMskey, int aTaskID, SAP_ITSAM_IDM_AttributeValue[] aChangeList, boolean aIgnoreTaskID)
    {
        SAP_ITSAM_IDM_ExecuteResult result = new SAP_ITSAM_IDM_ExecuteResult();
        try
        {
            result = this.executeTaskWithException(aLocale, aMskey, aTaskID, aChangeList, aIgnoreTaskID);
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result msg = e.convertToResult();
            result.setResult(msg);
        }
        return result;
    }

    /**
     * Runs a task on a target entry for the current user. It adjusts the change list, resolves the
     * target (-1 means the current user), and applies task-level checks for positive task IDs:
     * create tasks, request-link UI, disabled tasks and report tasks. It then verifies task
     * access, computes the difference against stored values through EntryUtil.processChangeList,
     * and hands that to TaskUtil.executeTask. The confirmation text that comes back becomes the
     * result message. Access failures and helper failures both surface as IdmException to the
     * caller.
     */
    public SAP_ITSAM_IDM_ExecuteResult executeTaskWithException(String aLocale, int aMskey, int aTaskID, SAP_ITSAM_IDM_AttributeValue[] aChangeList, boolean aIgnoreTaskID) throws IdmException
    {
        SAP_ITSAM_IDM_ExecuteResult result = new SAP_ITSAM_IDM_ExecuteResult();
        SAP_ITSAM_IDM_Result msg = new SAP_ITSAM_IDM_Result();
        SAP_ITSAM_IDM_Message m = new SAP_ITSAM_IDM_Message();

        try
        {
            // Runs before anything reads the change list. Its return value is not used, so
            // whatever it adjusts must happen on the passed array or its elements, which later
            // steps then see.
            AttributeUtil.adjustArtificialAttributes(aLocale, aChangeList);

            int currentusermskey = -1;
            // A failed lookup of the current user is rethrown unchanged, so no further step runs
            // without a known caller.
            try
            {
                currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            }
            catch (IdmException e)
            {
                throw e;
            }

            // The sentinel -1 stands for the caller; for example, a current user of 4711 and
            // aMskey -1 make the target 4711 for all checks below.
            if (aMskey == -1)
            {
                aMskey = currentusermskey; //if the target was passed as -1 then use the current user
            }

            // Only positive task IDs load the task here. For 0 or negative IDs the create,
            // request-link and enabled checks are skipped and only verifyAccessToTask decides.
            if (aTaskID > 0)
            {
                Task t = TaskUtil.getTask(aLocale, aTaskID);
                // For a create task the target becomes 0, so the later access check and execution
                // run against no existing entry, whatever target the caller supplied.
                if (t.isCreateTask())
                {
                    //is create, then no restriction on current user here.
                    aMskey = 0;
                }
                // For UI type 1000 the change list must not be null. Each value whose attribute ID
                // is still -1 is assigned the ID from getTaskIdForReqLink. For example, with a
                // returned ID of 88, every (-1, v) pair becomes (88, v) before the difference is
                // computed.
                if (t.getUIType() == 1000)
                {
                    int attrid = TaskUtil.getTaskIdForReqLink(aLocale, t);
                    for (int i = 0; i < aChangeList.length; i++)
                    {
                        SAP_ITSAM_IDM_AttributeValue value = aChangeList[i];
                        if (value.getAttributeID() == -1)
                        {
                            value.setAttributeID(attrid);
                        }
                    }
                }

                // A disabled task, or one with UI type 0, is rejected with the AccessDenied text
                // even before the per-user access check runs.
                if ((!t.isEnabled()) || (t.getUIType() == 0))
                {
                    throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                }
            }
            // The access check uses the rewritten target, which is 0 for create tasks, together
            // with the caller's own mskey, which was never rewritten.
            if (!TaskUtil.verifyAccessToTask(aLocale, aTaskID, currentusermskey, aMskey))
            {
                throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
            }


            //extended reporting
            if (aTaskID > 0)
            {
                // The task is loaded a second time. An IdmException here is swallowed, so a task
                // that cannot be read simply skips the report handling instead of failing the
                // execution.
                try
                {
                    Task t = TaskUtil.getTask(aLocale, aTaskID); //if Report task, then add attributes.
                    if (t.isReportTask())
                    {
                        // Report tasks receive extra attributes built from the caller and the
                        // target, and the target then drops to 0, so the report is executed
                        // without being bound to an entry.
                        aChangeList = TaskUtil.addAttributesForMxReport(aLocale, aChangeList, currentusermskey, aMskey);
                        aMskey = 0;
                    }
                }
                catch (IdmException e)
                {
                }
            }




            // Only the changed values computed here reach TaskUtil.executeTask, not the raw list
            // sent by the client.
            SAP_ITSAM_IDM_AttributeValue[] diff = EntryUtil.processChangeList(aLocale, aChangeList); //calculates difference between current mxillevent and new changed list.
            String confirmMessage = TaskUtil.executeTask(aLocale, aTaskID, currentusermskey, aMskey, diff, -1, aIgnoreTaskID);

            // A non-empty confirmation becomes the only message on a fresh result object, whose
            // result code is left at its default. An empty one yields ResultUtil's OK message.
            if (!StringUtil.isEmpty(confirmMessage)) //if not empty, then it is a return message
            {
                m.setMessage(confirmMessage);
                msg.setMessage(new SAP_ITSAM_IDM_Message[] { m });
            }
            else
            {
                msg = ResultUtil.getOKMessage();
            }
            result.setResult(msg);

        }
        catch (IdmException e)
        {
            // The converted error is stored before rethrowing, so the debug trace in finally
            // reports the failing result code even though the caller receives the exception.
            msg = e.convertToResult();
            result.setResult(msg);
            throw e;
        }
        finally
        {
            // The trace shows aMskey after rewriting. A create or report task therefore logs
            // target 0 and a self-service call logs the caller's mskey, never -1.
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: executeTask\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aMskey: ").append(aMskey).append("\n");
                request.append("aTaskID: ").append(aTaskID).append("\n");
                if (result == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result res = result.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
        return result;
    }


    /**
     * Records an approve or reject decision for a request on behalf of the caller, whose mskey is
     * looked up inline as ApprovalUtil's second argument. A lookup failure therefore ends in the
     * same converted-error result as a failed approval. As in executeTaskWithException, a
     * non-empty confirmation text replaces the OK message.
     */
    @Override
    public SAP_ITSAM_IDM_ExecuteResult processApproval(String aLocale, int aRequestID, boolean aApprove, String aReason, int aTaskID, int aEntryMSKEY, SAP_ITSAM_IDM_AttributeValue[] aChangeList)
    {
        SAP_ITSAM_IDM_ExecuteResult result = new SAP_ITSAM_IDM_ExecuteResult();
        SAP_ITSAM_IDM_Result msg = new SAP_ITSAM_IDM_Result();
        SAP_ITSAM_IDM_Message m = new SAP_ITSAM_IDM_Message();
        try
        {
            String confirmMessage = ApprovalUtil.processApproval(aLocale, EntryUtil.getMskeyForCurrentUser(aLocale), aRequestID, aApprove, aReason, aTaskID, aEntryMSKEY, aChangeList);
            if (!StringUtil.isEmpty(confirmMessage)) //if not empty, then it is a return message
            {
                m.setMessage(confirmMessage);
                msg.setMessage(new SAP_ITSAM_IDM_Message[] { m });
            }
            else
            {
                msg = ResultUtil.getOKMessage();
            }
            result.setResult(msg);
        }
        catch (IdmException e)
        {
            result.setResult(e.convertToResult());
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: processApproval\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aRequestID: ").append(aRequestID).append("\n");
                request.append("aApprove: ").append(aApprove).append("\n");
                request.append("aReason: ").append(aReason).append("\n");
                request.append("aTaskID: ").append(aTaskID).append("\n");
                request.append("aEntryMSKEY: ").append(aEntryMSKEY).append("\n");
                if (result == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result res = result.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
        return result;
    }

    /**
     * With aContextOnly the list holds the context types; otherwise it holds the entry types. The
     * first two helper arguments are the same, but getEntryTypes gets one extra flag. On failure
     * the entry type array is set to an empty one, never left null, so callers can loop over it
     * without a check.
     */
    @Override
    public SAP_ITSAM_IDM_EntryTypeResult retrieveEntryTypes(String aLocale, boolean aContextOnly)
    {
        SAP_ITSAM_IDM_EntryTypeResult res = null;
        try
        {
            HashMap etmap = null;
            if (aContextOnly)
            {
                etmap = EntryTypeUtil.getAllContextTypes(aLocale, 1, false);
            }
            else
            {
                etmap = EntryTypeUtil.getEntryTypes(aLocale, 1, true, false);
            }

            // The map's values are copied into a presized typed array. The map keys are dropped,
            // and the order comes only from the sort that follows.
            SAP_ITSAM_IDM_EntryType[] x = new SAP_ITSAM_IDM_EntryType[etmap.size()];
            x = (SAP_ITSAM_IDM_EntryType[]) etmap.values().toArray(x);
            //order for GUI
            Arrays.sort(x, new CompareUtil());

            res = new SAP_ITSAM_IDM_EntryTypeResult();
            res.setEntryType(x);
            res.setResult(ResultUtil.getOKMessage());
            // Returning from inside try still runs the finally block, so a debug trace of every
            // returned entry type is written before the caller receives the result.
            return res;
        }
        catch (IdmException e)
        {
            res = new SAP_ITSAM_IDM_EntryTypeResult();
            res.setResult(e.convertToResult());
            res.setEntryType(new SAP_ITSAM_IDM_EntryType[]{});
            return res;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveEntryTypes\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                if (res == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result result = res.getResult();
                    request.append("ResultCode:").append(result.getResultCode()).append("\n");
                    request.append("Result:\n");
                    SAP_ITSAM_IDM_EntryType[] etype = res.getEntryType();
                    for (int i = 0; i < etype.length; i++)
                    {
                        SAP_ITSAM_IDM_EntryType type = etype[i];
                        request.append(type.toString());
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Searches entries for the caller. It first pulls three control pseudo-attributes out of the
     * parameter list: -100 for the target entry, -101 for an attribute ID and -10 for a context
     * type. The remaining parameters become an attribute-ID-to-value map. When both a search
     * context and an attribute ID are positive, the search goes through searchAllowedEntries;
     * otherwise it goes through searchEntriesWrapper. Partial results carried by
     * IdmSearchException are returned rather than discarded.
     */
    @Override
    public SAP_ITSAM_IDM_EntryResult searchEntries(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aSearchParams, int aEntryType, int aSearchContext)
    {
        SAP_ITSAM_IDM_EntryResult res = null;
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);

            // special parameters are taken out of the search parameters
            int targetEntry = -100;
            int attrid = -100;
            String contexttype = null;
            ArrayList newSearchParams = new ArrayList();
            // For example, the parameters (-100,"-1"), (-101,"55"), (-10,"ROLE"), (12,"smi*") give
            // targetEntry -1, attrid 55, contexttype "ROLE", and a single real search parameter
            // for attribute 12.
            try {
				for (int i = 0; i < aSearchParams.length; i++) {
					SAP_ITSAM_IDM_AttributeValue value = aSearchParams[i];
					switch (value.getAttributeID()) {
					case -100: {
						targetEntry = StringUtil.parseInt(value.getValue(), targetEntry);
						break;
					}
					case -101: {
						attrid = StringUtil.parseInt(value.getValue(), attrid);
						break;
					}
					case -10: {
						contexttype = value.getValue();
						break;
					}
					default: {
						newSearchParams.add(value);
					}

					}

				}
				// If anything in the loop throws, this reassignment is skipped and aSearchParams
				// keeps its original contents, control entries included, because the catch below
				// ignores the exception.
				aSearchParams = (SAP_ITSAM_IDM_AttributeValue[]) newSearchParams.toArray(new SAP_ITSAM_IDM_AttributeValue[newSearchParams.size()]);
			} catch (Exception e) {

			}

            // HashMap keys are attribute IDs, so a repeated attribute keeps only its last value:
            // (12,"a") followed by (12,"b") searches attribute 12 for "b".
            HashMap searchfor = new HashMap();
            for (int i = 0; i < aSearchParams.length; i++)
            {
                SAP_ITSAM_IDM_AttributeValue value = aSearchParams[i];
                String sVal = value.getValue();
                searchfor.put(new Integer(value.getAttributeID()), sVal);
            }
            // Only an explicit -1 becomes the caller's mskey. If no -100 parameter was given, -100
            // is passed on to the search helpers.
            if (targetEntry == -1)
                targetEntry = currentusermskey;

            Map entries_result = null;
            // The allowed-entries path also receives the caller and the target, which lets the
            // helper restrict results for the given attribute and task context; the wrapper path
            // receives the same values except the search context.
            if (aSearchContext > 0 && attrid > 0)
            {
                //check if current user passes condition for targetentry (self-service save).
                entries_result = EntryUtil.searchAllowedEntries(aLocale, searchfor, aEntryType, currentusermskey, targetEntry, attrid, aSearchContext, contexttype);
            }
            else
            {
                entries_result = EntryUtil.searchEntriesWrapper(aLocale, searchfor, aEntryType, currentusermskey, targetEntry, contexttype, attrid);
            }
            SAP_ITSAM_IDM_Entry[] entries = new SAP_ITSAM_IDM_Entry[entries_result.size()];
            entries = (SAP_ITSAM_IDM_Entry[]) entries_result.values().toArray(entries);

            SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
            res = new SAP_ITSAM_IDM_EntryResult();
            res.setEntry(entries);
            res.setResult(msg);
            return res;
        }
        //returns the entries found when more search results are available
        catch (IdmSearchException e)
        {
            res = e.convertToEntryrResult();
            return res;
        }
        catch (IdmException e)
        {
            res = new SAP_ITSAM_IDM_EntryResult();
            SAP_ITSAM_IDM_Result msg = e.convertToResult();
            // A zero-length Entry array stands in for no matches, so getEntry is never null on
            // this path.
            res.setEntry(new Entry[0]);
            res.setResult(msg);
            return res;
        }
        finally
        {
            // The trace reads res directly; every return path above sets it before finally runs.
            // The array's toString prints its identity, not the parameter values.
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchEntries\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aSearchParams: ").append(aSearchParams.toString()).append("\n");
                request.append("aEntryType: ").append(aEntryType).append("\n");
                SAP_ITSAM_IDM_Result result = res.getResult();
                request.append("ResultCode:").append(result.getResultCode()).append("\n");
                SAP_ITSAM_IDM_Entry[] entries = res.getEntry();
                int entrycount = (entries == null) ? 0 : entries.length;
                request.append(entrycount + " results");
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Returns the public tasks of a group for the given process type as child tasks only; child
     * task groups are never set. On error the result carries only the converted message.
     */
    @Override
    public SAP_ITSAM_IDM_TaskGroupResult retrievePublicTasks(String aLocale, int aGroupID, int aProcessType)
    {

        SAP_ITSAM_IDM_TaskGroupResult taskGrpResult = new SAP_ITSAM_IDM_TaskGroupResult();

        try
        {
            ArrayList taskList = TaskUtil.getPublicTasks(aLocale, aGroupID, aProcessType);

            // The backing array is created as Task[], so each list element must be a Task
            // instance. Any other SAP_ITSAM_IDM_Task would fail to store with ArrayStoreException.
            SAP_ITSAM_IDM_Task[] taskArr = new Task[taskList.size()];
            for (int ndx = 0; ndx < taskList.size(); ndx++)
            {
                taskArr[ndx] = (SAP_ITSAM_IDM_Task) taskList.get(ndx);
            }
            taskGrpResult.setChildTasks(taskArr);
            SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
            taskGrpResult.setResult(msg);

        }
        catch (IdmException idmE)
        {
            SAP_ITSAM_IDM_Result res = idmE.convertToResult();
            taskGrpResult.setResult(res);
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrievePublicTasks\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aGroupID: ").append(aGroupID).append("\n");
                request.append("aProcessType: ").append(aProcessType).append("\n");
                SAP_ITSAM_IDM_Result result = taskGrpResult.getResult();
                request.append("ResultCode:").append(result.getResultCode()).append("\n");
                SAP_ITSAM_IDM_Task[] tasks = taskGrpResult.getChildTasks();
                int taskcount = (tasks == null) ? 0 : tasks.length;
                request.append(taskcount + " tasks");
                mTracer.debugT(request.toString());
            }
        }

        return taskGrpResult;
    }

    /**
     * Builds the task menu for a target entry. The result depends on who is asking and on the
     * group ID: an unidentified caller gets tasks only, group 0 gets top-level groups only, a
     * positive group gets its child groups and tasks, and -1 gets a flat task list when the target
     * is the caller. Any other negative group ID yields an error result. Each branch returns its
     * own freshly built result.
     */
    @Override
    public SAP_ITSAM_IDM_TaskGroupResult retrieveAvailableTasks(String aLocale, int aMskey, int aGroupID, int aEntryTypeID)
    {

        // This initial value is only a placeholder; it is replaced by the lookup on the first line
        // of the try.
        int currentusermskey = aMskey;
        SAP_ITSAM_IDM_TaskGroupResult tg = new SAP_ITSAM_IDM_TaskGroupResult();

        // Becomes true only when the caller passed -1 as target, and tells getAvailableTasks that
        // the caller is acting on themselves. The branch for a caller with mskey -1 always passes
        // true.
        boolean selfservice = false;
        try
        {
            currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            if (aMskey == -1)
            {
                selfservice = true;
                aMskey = currentusermskey;
            }

            // An entry type of 0 is resolved from the target entry when one is given. For example,
            // target 4711 with aEntryTypeID 0 takes the type of entry 4711. A target of 0 leaves
            // the type at 0.
            int entrytype = aEntryTypeID;
            if (entrytype == 0 && aMskey > 0)
            {
                entrytype = EntryTypeUtil.getEntryTypeIDForEntry(aLocale, aMskey);
            }

            //if anonymous...
            if (currentusermskey == -1)
            {
                //get tasks only, no groups
                SAP_ITSAM_IDM_Task[] taskarr = TaskUtil.getAvailableTasks(aLocale, currentusermskey, aMskey, -1, true, entrytype);
                SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                tg = new SAP_ITSAM_IDM_TaskGroupResult();
                tg.setChildTaskGroups(new SAP_ITSAM_IDM_TaskGroup[0]);
                tg.setChildTasks(taskarr);
                tg.setResult(msg);
                return tg;

            }

            // For group 0 the flag aMskey == 0 is passed, so a request without a target entry asks
            // for groups independent of any entry.
            if (aGroupID == 0)
            {
                //get groups only
                SAP_ITSAM_IDM_TaskGroup[] groups = TaskGroupUtil.getChildGroups(aLocale, aGroupID, aMskey == 0, entrytype, currentusermskey, aMskey);
                SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                tg = new SAP_ITSAM_IDM_TaskGroupResult();
                tg.setChildTaskGroups(groups);
                tg.setChildTasks(new SAP_ITSAM_IDM_Task[0]);
                tg.setResult(msg);

                return tg;

            }
            else if (aGroupID > 0)
            {
                SAP_ITSAM_IDM_TaskGroup[] taskGroups = TaskGroupUtil.getChildGroups(aLocale, aGroupID, aMskey == 0, entrytype, currentusermskey, aMskey);
                SAP_ITSAM_IDM_Task[] taskarr = TaskUtil.getAvailableTasks(aLocale, currentusermskey, aMskey, aGroupID, selfservice, entrytype);

                SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                tg = new SAP_ITSAM_IDM_TaskGroupResult();
                tg.setChildTaskGroups(taskGroups);
                tg.setChildTasks(taskarr);
                tg.setResult(msg);

                return tg;

            }
            else if (aMskey == currentusermskey && aGroupID == -1)
            {
                //manage view for all entries.
                SAP_ITSAM_IDM_Task[] taskarr = TaskUtil.getAvailableTasks(aLocale, currentusermskey, aMskey, aGroupID, selfservice, entrytype);
                SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                tg = new SAP_ITSAM_IDM_TaskGroupResult();
                tg.setChildTaskGroups(new SAP_ITSAM_IDM_TaskGroup[0]);
                tg.setChildTasks(taskarr);
                tg.setResult(msg);

                return tg;

            }
            else
            {
                //unsupported negative group id
                SAP_ITSAM_IDM_Result msg = ResultUtil.getMessage(1, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "NegGroupIDNotSupported"), 2);
                tg = new SAP_ITSAM_IDM_TaskGroupResult();
                tg.setResult(msg);
                return tg;
            }

        }
        catch (IdmException idmE)
        {
            SAP_ITSAM_IDM_Result res = idmE.convertToResult();
            tg = new SAP_ITSAM_IDM_TaskGroupResult();
            tg.setResult(res);
            return tg;

        }
        finally
        {
            // The trace shows aMskey after the -1 substitution and counts groups and tasks,
            // treating a null array as 0.
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveAvailableTasks\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aMskey: ").append(aMskey).append("\n");
                request.append("aGroupID: ").append(aGroupID).append("\n");
                if (tg == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result result = tg.getResult();
                    request.append("ResultCode:").append(result.getResultCode()).append("\n");
                    SAP_ITSAM_IDM_TaskGroup[] taskgroups = tg.getChildTaskGroups();
                    SAP_ITSAM_IDM_Task[] tasks = tg.getChildTasks();
                    int tgcount = (taskgroups == null) ? 0 : taskgroups.length;
                    int taskcount = (tasks == null) ? 0 : tasks.length;
                    request.append(tgcount + " groups, " + taskcount + " tasks");
                }
                mTracer.debugT(request.toString());
            }
        }

    }

    /**
     * Retrieves with reference values included. Use the five-argument overload to skip them.
     */
    @Override
    public SAP_ITSAM_IDM_EntryResult retrieveEntry(String aLocale, int aEntryMskey, int aContext, int aAuditID)
    {
        boolean fetchRefValues = true;
        return this.retrieveEntry(aLocale, aEntryMskey, aContext, aAuditID, fetchRefValues);
    }
    /**
     * Converts IdmException into a result object, so callers of this overload never see the
     * exception.
     */
    public SAP_ITSAM_IDM_EntryResult retrieveEntry(String aLocale, int aEntryMskey, int aContext, int aAuditID, boolean fetchRefValues)
    {
        try
        {
            return this.retrieveEntryWithException(aLocale, aEntryMskey, aContext, aAuditID, fetchRefValues);
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_EntryResult result = new SAP_ITSAM_IDM_EntryResult();
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            result.setResult(res);
            return result;
        }
    }

    /**
     * Loads one entry, or a task's view of it, for the caller. It resolves a target of -1, checks
     * access per context, and handles report tasks by detaching them from the entry. An
     * unidentified caller with a task context gets a template entry from handleAnonymousTask. A
     * positive context runs the task's custom on-load hook over the attributes, and a positive
     * audit ID replaces all attributes with an extended audit table. Access failures are thrown as
     * IdmAccessDeniedException.
     */
    public SAP_ITSAM_IDM_EntryResult retrieveEntryWithException(String aLocale, int aEntryMskey, int aContext, int aAuditID, boolean fetchRefValues) throws IdmException
    {
        Entry entry = null;
        SAP_ITSAM_IDM_EntryResult result = null;
        // Keeps the requested mskey, possibly -1, so that a report task can put it back on the
        // returned entry after loading with target 0.
        int orgmskey = aEntryMskey;
        try
        {

            try
            {
                int currentusermskey = -1;
                try
                {
                    currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
                }
                catch (IdmException e)
                {
                    //no mskey found
                    throw e;
                }

                if (aEntryMskey == -1)
                    aEntryMskey = currentusermskey;

                // Contexts -1 and 0 use entry-level access limitations and positive contexts use
                // task access. Any other negative context passes this block without either check.
                if ((aContext == -1) || (aContext == 0))
                {
                    if (!EntryUtil.checkAccessLimitations(aLocale, currentusermskey, aEntryMskey))
                    {
                        throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                    }
                }
                else if (aContext > 0)
                {
                    if (!TaskUtil.verifyAccessToTask(aLocale, aContext, currentusermskey, aEntryMskey))
                    {
                        throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                    }
                }

                // A report task forces target 0 here. An unreadable task is ignored and the entry
                // is loaded as requested.
                if (aContext > 0)
                {
                    try
                    {
                        Task t = TaskUtil.getTask(aLocale, aContext);
                        if (t.isReportTask())
                        {
                            aEntryMskey = 0; //report tasks are not bound to an entry
                        }
                    }
                    catch (IdmException e)
                    {
                    }
                }

                // For example, a caller whose mskey lookup yields 0 and who passes -1 with context
                // -1 gets an empty, successful result without any entry being read.
                if ((aContext == -1) && (aEntryMskey == 0))
                {
                    result = new SAP_ITSAM_IDM_EntryResult();
                    result.setEntry(new SAP_ITSAM_IDM_Entry[0]);
                    result.setResult(ResultUtil.getOKMessage());
                    return result;
                }

                // aEntryMskey can still be -1 only if the caller passed -1 and their own mskey is
                // -1, so this is the path for an unidentified caller opening a task.
                if ((aContext > 0) && (aEntryMskey == -1) && (currentusermskey == -1))
                {
                    result = new SAP_ITSAM_IDM_EntryResult();
                    entry = EntryUtil.handleAnonymousTask(aLocale, aContext);
                    SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
                    result.setEntry(new Entry[] { entry });
                    result.setResult(res);
                }
                else
                {
                    result = new SAP_ITSAM_IDM_EntryResult();

                    // A positive target needs an explicit per-entry access check for the context.
                    // Target 0, for create or report tasks, skips it.
                    if ((aEntryMskey > 0) && (!EntryUtil.checkAccess(aLocale, currentusermskey, aEntryMskey, aContext)))
                    {
                        throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                    }

                    // fetchRefValues is passed unchanged, so the one-argument-shorter
                    // retrieveEntry always loads reference values.
                    entry = EntryUtil.getEntry(aLocale, currentusermskey, aEntryMskey, aContext, fetchRefValues);
                    SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
                    result.setEntry(new Entry[] { entry });
                    result.setResult(res);
                }

                // For example, a report task requested for entry 42 was loaded with target 0, and
                // here the entry is labelled 42 again, so the client sees the mskey it asked for.
                if (aContext > 0)
                {
                    try
                    {
                        Task t = TaskUtil.getTask(aLocale, aContext);
                        if (t.isReportTask())
                        {
                            //replace back orgmskey
                            entry.setMskey(orgmskey);
                        }

                    }
                    catch (IdmException e)
                    {
                    }
                }


                //calls the custom onload of the task
                if (aContext > 0)
                {
                    int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aEntryMskey, aContext);

                    Attribute[] taskAttrs = TaskUtil.getTaskSchema(aLocale, aContext, currentusermskey, aEntryMskey, entryTypeID);
                    SAP_ITSAM_IDM_AttributeValue[] attribs = TaskUtil.invokeCustomOnLoad(aLocale, currentusermskey, aEntryMskey, aContext, taskAttrs, entry.getAttributes());
                    entry.setAttributes(aLocale, attribs);

                }

                //add at last step
                if (aAuditID > 0 && entry != null)
                {
                    entry.removeAllAttributes();
                    SAP_ITSAM_IDM_AttributeValue[] vals = MonitoringUtil.getCustomAuditInformation(aLocale, aAuditID, -101);
                    if (vals.length > 0)
                    {
                        // The single table attribute uses ID -101, presentation type 10001 and
                        // five visible rows, the same shape retrieveSchema returns for a positive
                        // audit ID, so schema and values match.
                        Attribute attr = new Attribute();
                        attr.setName(StringUtil.createTableString(MonitoringUtil.getCustomAuditInformationHeader(aLocale)));
                        attr.setDisplayName("Extended Audit");
                        attr.setID(-101);
                        attr.setPresentationType(10001);
                        attr.setNumRowsToShow(5);
                        entry.addSchemaAttribute(aLocale, attr);
                        for (int i = 0; i < vals.length; i++)
                        {
                            SAP_ITSAM_IDM_AttributeValue value = vals[i];
                            entry.addValue(aLocale, value);
                        }
                    }
                }
            }
            catch (IdmException e) //if all else fails rethrow error.
            {
                result = new SAP_ITSAM_IDM_EntryResult();
                SAP_ITSAM_IDM_Result res = e.convertToResult();
                result.setResult(res);
                throw e;
            }
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveEntry\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aEntryMskey: ").append(aEntryMskey).append("\n");
                request.append("aContext: ").append(aContext).append("\n");
                request.append("aAuditID: ").append(aAuditID).append("\n");
                SAP_ITSAM_IDM_Result res = result.getResult();
                request.append("ResultCode:").append(res.getResultCode()).append("\n");
                request.append("Results: ").append("\n");
                request.append((entry == null)?"null":entry.toString());
                mTracer.debugT(request.toString());
            }
        }
        return result;
    }

    /**
     * Resolves the task definition to show for a target entry. -2 maps to the password reset task
     * configured in the ID store, 0 maps to the read-only display task of the entry's type, and a
     * positive ID is returned after validity, task access and entry access checks. Other negative
     * IDs are refused. It then sets whether the manage tab and the favorites bar are shown for
     * tasks with UI type 1.
     */
    @Override
    public SAP_ITSAM_IDM_TaskResult retrieveTask(String aLocale, int aMskey, int aTaskID)
    {

        int currentusermskey = -1;
        SAP_ITSAM_IDM_TaskResult taskResult = null;
        try
        {
            try
            {
                try
                {
                    currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);

                }
                catch (IdmException e)
                {
                    throw e; //there should be a current mskey
                }

                if (aMskey == -1)
                    aMskey = currentusermskey; //current user can perform action on themselves
                // Only -2 is accepted among negative IDs; for example, -1 or -3 ends in the
                // NegTaskIDNotSupported error.
                if (aTaskID < 0) {
                    if (aTaskID == -2) {
                        if (!TaskUtil.verifyAccessToTask(aLocale, aTaskID, currentusermskey, aMskey)) {
                            throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                        }

                        //use the configured password reset task
                        int tmpTaskid = IDStoreUtil.getIDStoreProperties(aLocale).getPwdResetPasswordTask();
                        Task t = TaskUtil.getTask(aLocale, tmpTaskid);
                        // The configured task keeps its definition but reports ID -2, so the
                        // client goes on addressing it by the pseudo ID rather than by the real
                        // task ID.
                        t.setTaskID(-2);

                        taskResult = new SAP_ITSAM_IDM_TaskResult();
                        taskResult.setTask(t);
                        SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                        taskResult.setResult(msg);
                    } else {
                        //throw exception, can't give this
                        throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "NegTaskIDNotSupported"));
                    }
                } else if (aTaskID == 0) {
                    int targetmskey = aMskey;
                    //get entry task ID
                    taskResult = new SAP_ITSAM_IDM_TaskResult();
                    String etname = EntryTypeUtil.getEntryTypeForEntry(aLocale, aMskey);
                    int etid = EntryTypeUtil.getEntryTypeID(aLocale, etname);
                    int taskid = EntryTypeUtil.getDisplayTaskID(aLocale, etid);
                    Task t = null;
                    if (taskid == 0) {
                        t = new Task(0, "", 0);
                    } else {
                        t = TaskUtil.getTask(aLocale, taskid);
                        // The display task is returned with save and modify hidden and its ID set
                        // to 0, which turns it into a view-only form.
                        t.setShowSave(false);
                        t.setShowModify(false);
                        t.setTaskID(0); //view only
                    }


                    taskResult.setTask(t);
                    SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                    taskResult.setResult(msg);

                } else {
                    // A positive task must pass three checks in turn: it must be valid to show,
                    // the caller must have access to it for the target, and, for a positive
                    // target, the caller must have access to the entry in that task's context.
                    if (!TaskUtil.isTaskValidToShow(aLocale, aTaskID)) {
                        throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                    }

                    if (!TaskUtil.verifyAccessToTask(aLocale, aTaskID, currentusermskey, aMskey)) {
                        throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                    }
                    if (aMskey > 0) {
                        if (!EntryUtil.checkAccess(aLocale, currentusermskey, aMskey, aTaskID)) {
                            throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                        }
                    }
                    int targetmskey = aMskey;
                    taskResult = new SAP_ITSAM_IDM_TaskResult();
                    taskResult.setTask(TaskUtil.getTask(aLocale, aTaskID));
                    SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                    taskResult.setResult(msg);
                }

                // setting result for management tab
                taskResult.setManageAllowed(false);
                if( (taskResult.getTask() != null) && (taskResult.getTask().getUIType() == 1) )
                {
                    taskResult.setManageAllowed( EntryUtil.hasManageTabVisibility() ); // set result on true only if id store allow it
                }

                //Favorites
                taskResult.setShowFavorities(false);
                if( (taskResult.getTask() != null) && (taskResult.getTask().getUIType() == 1) &&
                    (EntryUtil.hasManageTabVisibility()) && (IDStoreUtil.getIDStoreProperties(aLocale).showFavorites()) )
                {
                    taskResult.setShowFavorities(true); // Show the Favorites Task Bar
                }

                return taskResult;
            }
            catch (IdmException e)
            {
                SAP_ITSAM_IDM_Result res = e.convertToResult();
                taskResult = new SAP_ITSAM_IDM_TaskResult();
                taskResult.setResult(res);
                return taskResult;

            }

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveTask\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aMskey: ").append(aMskey).append("\n");
                request.append("aTaskID: ").append(aTaskID).append("\n");
                if (taskResult == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result res = taskResult.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                    request.append("Task: ").append("\n");
                    SAP_ITSAM_IDM_Task t = taskResult.getTask();
                    request.append((t == null)?"null":t.toString());
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Returns a task's UI parameters as key/value pairs, resolving the task the same way
     * retrieveTask does for -2, 0 and positive IDs. Only -2 runs an access check here. For 0 the
     * display task ID of the entry's type goes straight to getTask, and a positive ID is read
     * directly.
     */
    @Override
    public SAP_ITSAM_IDM_GenericResult getTaskParameters(String aLocale, int aMskey, int aTaskID)
    {

        int currentusermskey = -1;
        SAP_ITSAM_IDM_GenericResult result = null;
        try
        {
            try
            {
                try
                {
                    currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);

                }
                catch (IdmException e)
                {
                    throw e; //there should be a current mskey
                }

                if (aMskey == -1)
                    aMskey = currentusermskey; //current user can perform action on themselves
                if (aTaskID < 0) {
                    if (aTaskID == -2) {
                        if (!TaskUtil.verifyAccessToTask(aLocale, aTaskID, currentusermskey, aMskey)) {
                            throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                        }

                        //use the configured password reset task
                        int tmpTaskid = IDStoreUtil.getIDStoreProperties(aLocale).getPwdResetPasswordTask();
                        Task t = TaskUtil.getTask(aLocale, tmpTaskid);
                        // The ID is rewritten for consistency with retrieveTask, but only the UI
                        // parameters leave this method.
                        t.setTaskID(-2);

                        result = new SAP_ITSAM_IDM_GenericResult();
                        result.setKeyValuePairs(t.getUIParams());
                        SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                        result.setResult(msg);
                    } else {
                        //throw exception, can't give this
                        throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "NegTaskIDNotSupported"));
                    }
                } else if (aTaskID == 0) {
                    int targetmskey = aMskey;
                    //get entry task ID
                    result = new SAP_ITSAM_IDM_GenericResult();
                    String etname = EntryTypeUtil.getEntryTypeForEntry(aLocale, aMskey);
                    int etid = EntryTypeUtil.getEntryTypeID(aLocale, etname);
                    int taskid = EntryTypeUtil.getDisplayTaskID(aLocale, etid);
                    Task t = TaskUtil.getTask(aLocale, taskid);
                    // This second allocation replaces the one a few lines above, so only the
                    // object holding the parameters is returned.
                    result = new SAP_ITSAM_IDM_GenericResult();
                    result.setKeyValuePairs(t.getUIParams());
                    SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                    result.setResult(msg);

                } else {
                    int targetmskey = aMskey;
                    result = new SAP_ITSAM_IDM_GenericResult();
                    result.setKeyValuePairs(TaskUtil.getTask(aLocale, aTaskID).getUIParams());
                    SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
                    result.setResult(msg);
                }
                return result;
            }
            catch (IdmException e)
            {
                SAP_ITSAM_IDM_Result res = e.convertToResult();
                result = new SAP_ITSAM_IDM_GenericResult();
                result.setResult(res);
                return result;

            }

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: getTaskParameters\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aMskey: ").append(aMskey).append("\n");
                request.append("aTaskID: ").append(aTaskID).append("\n");
                if (result == null)
                    request.append("Result: null");
                else
                {
                    SAP_ITSAM_IDM_Result res = result.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Lists the request history visible to the caller for a user, status and date range. A user of
     * -1 means the caller's own requests. Both the caller and the target go to
     * RequestUtil.getHistory, and on failure the request array is set to an empty one.
     */
    @Override
    public SAP_ITSAM_IDM_RequestResult retrieveRequests(String aLocale, int aUser, int aStatus, long aFromDate, long aToDate, String aSearchString)
    {

        SAP_ITSAM_IDM_RequestResult res = null;
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            int targetUser = aUser;
            if (targetUser == -1)
                targetUser = currentusermskey; //default view: requests of the current user
            // aFromDate and aToDate are passed through unchanged as long values; any
            // interpretation of them happens inside RequestUtil.
            Request[] reqs = RequestUtil.getHistory(aLocale, currentusermskey, targetUser, aStatus, aFromDate, aToDate, aSearchString);
            res = new SAP_ITSAM_IDM_RequestResult();
            res.setRequest(reqs);
            SAP_ITSAM_IDM_Result msg = ResultUtil.getOKMessage();
            res.setResult(msg);
            return res;

        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result r = e.convertToResult();
            res = new SAP_ITSAM_IDM_RequestResult();
            res.setResult(r);
            res.setRequest(new Request[0]);
            return res;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveRequests\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aUser: ").append(aUser).append("\n");
                request.append("aStatus: ").append(aStatus).append("\n");
                request.append("aFromDate: ").append(aFromDate).append("\n");
                request.append("aToDate: ").append(aToDate).append("\n");
                request.append("aSearchString: ").append(aSearchString).append("\n");
                if (res == null)
                    request.append("Result null");
                else
                {
                    SAP_ITSAM_IDM_Result result = res.getResult();
                    request.append("ResultCode:").append(result.getResultCode()).append("\n");
                    SAP_ITSAM_IDM_Request[] reqs = res.getRequest();
                    int count = (reqs == null) ? 0 : reqs.length;
                    request.append(count + " requests");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Lists entries related to a target in the given direction, filtered by entry type name, using
     * the ID store settings and the caller's mskey. It catches every Exception, not only
     * IdmException. The error result has code 1 and a single message holding getMessage(), which
     * can be null for exceptions created without a message.
     */
    @Override
    public SAP_ITSAM_IDM_EntryResult searchRelationship(String aLocale, int aTargetMSKEY, int aDirection, String aEntryType)
    {

        SAP_ITSAM_IDM_EntryResult entryResult = null;
        try
        {
            entryResult = new SAP_ITSAM_IDM_EntryResult();

            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            ArrayList entries_result = EntryUtil.getRelatedEntries(aLocale, ids, aDirection, currentusermskey, aTargetMSKEY, aEntryType);

            // The helper returns a list, so toArray with a presized array keeps its order.
            SAP_ITSAM_IDM_Entry[] entries = new SAP_ITSAM_IDM_Entry[entries_result.size()];
            entries = (SAP_ITSAM_IDM_Entry[]) entries_result.toArray(entries);

            entryResult.setEntry(entries);
            SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
            entryResult.setResult(res);

            return entryResult;
        }
        catch (Exception e)
        {
            SAP_ITSAM_IDM_Result msg = new SAP_ITSAM_IDM_Result();
            SAP_ITSAM_IDM_Message m = new SAP_ITSAM_IDM_Message();
            m.setMessage(e.getMessage());
            msg.setMessage(new SAP_ITSAM_IDM_Message[] { m });
            msg.setResultCode(1);
            entryResult = new SAP_ITSAM_IDM_EntryResult();
            entryResult.setEntry(new SAP_ITSAM_IDM_Entry[0]);
            entryResult.setResult(msg);
            return entryResult;
        }
        finally
        {
            if (mTracer.beDebug())
            {

                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchRelationship\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aTargetMSKEY: ").append(aTargetMSKEY).append("\n");
                request.append("aDirection: ").append(aDirection).append("\n");
                request.append("aEntryType: ").append(aEntryType).append("\n");
                SAP_ITSAM_IDM_Result res = entryResult.getResult();
                request.append("ResultCode:").append(res.getResultCode()).append("\n");
                request.append("Results: ").append("\n");

                SAP_ITSAM_IDM_Entry[] entries = entryResult.getEntry();
                if (entries != null)
                {
                    for (int i = 0; i < entries.length; i++)
                    {
                        SAP_ITSAM_IDM_Entry entry = entries[i];
                        request.append(entry.toString()).append("\n");
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Returns candidate values for an attribute in a task context. When the attribute's data type
     * is 5, the candidates are entries: the first search string is searched under key -1,
     * restricted to the entry type given by the prerequisite with ID -2. Otherwise AttributeUtil
     * returns plain key/value allowed values. Missing or non-positive entry types fail with the
     * ErrorGetAllowedValues message.
     */
    @Override
    public SAP_ITSAM_IDM_AllowedValueResult searchAllowedValues(String aLocale, int aTargetMskey, int aTaskID, int aAttrID, String[] aSearchString, SAP_ITSAM_IDM_AttributeValue[] aPreRequisites)
    {

        SAP_ITSAM_IDM_AllowedValueResult allowedValueRes = new SAP_ITSAM_IDM_AllowedValueResult();

        try
        {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            boolean searchEntries = false;
            int prestype = IDStoreUtil.getAttrDataType(aLocale, aAttrID);
            searchEntries = (prestype == 5);

            if (searchEntries)
            {
                HashMap searchParams = new HashMap();

                // Only the first search string is used on the entry path; an empty array searches
                // for "".
                String search = (aSearchString.length > 0) ? aSearchString[0] : "";
                searchParams.put(new Integer(-1), search);

                //the entry type is passed in the prerequisites
                int entrytype = -1;
                // For example, the prerequisites (-2,"7") and (15,"x") give entry type 7. If -2
                // appears twice the last parsable value wins, and a value such as "abc" is
                // ignored, leaving -1.
                for (int i = 0; i < aPreRequisites.length; i++)
                {
                    SAP_ITSAM_IDM_AttributeValue value = aPreRequisites[i];
                    if (value.getAttributeID() == -2)
                    {
                        try
                        {
                            entrytype = Integer.parseInt(value.getValue());
                        }
                        catch (NumberFormatException e)
                        {
                        }
                    }
                }
                if (entrytype <= 0)
                {
                    String message = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "ErrorGetAllowedValues");
                    throw new IdmException(1, message); //a valid entry type must be passed in the set of preRequisites.
                }
                //no context type is passed
                try
                {
                    // The context type argument is null, so unlike searchEntries no context-type
                    // restriction applies here.
                    Map mapentries = EntryUtil.searchAllowedEntries(aLocale, searchParams, entrytype, currentusermskey, aTargetMskey, aAttrID, aTaskID, null);

                    SAP_ITSAM_IDM_Entry[] entries = new SAP_ITSAM_IDM_Entry[mapentries.size()];
                    entries = (SAP_ITSAM_IDM_Entry[]) mapentries.values().toArray(entries);

                    allowedValueRes.setEntries(entries);
                    SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
                    allowedValueRes.setResult(res);
                }
                catch (IdmSearchException e)
                {
                    //pass back the entries found when more search results are available
                    SAP_ITSAM_IDM_EntryResult tmpres = e.convertToEntryrResult();
                    allowedValueRes.setEntries(tmpres.getEntry());
                    allowedValueRes.setResult(tmpres.getResult());
                }

                //already returning results in entries
                allowedValueRes.setHasEntries(true);
                allowedValueRes.setEntryType(EntryTypeUtil.getEntryType(aLocale, entrytype));
            }
            else
            {
                SAP_ITSAM_IDM_AllowedValue[] allowedValues = AttributeUtil.searchAllowedValues(aLocale, aAttrID, aTaskID, currentusermskey, aTargetMskey, aSearchString, aPreRequisites);
                allowedValueRes.setValues(allowedValues);
                SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
                allowedValueRes.setResult(res);
            }
            return allowedValueRes;

        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result msg = e.convertToResult();
            allowedValueRes.setResult(msg);
            // Both the value array and the entry array are reset to empty on failure, so neither
            // is null whichever path was taken.
            allowedValueRes.setValues(new SAP_ITSAM_IDM_AllowedValue[0]);
            allowedValueRes.setEntries(new SAP_ITSAM_IDM_Entry[0]);
            return allowedValueRes;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchAllowedValues\n");
                request.append("aAttrID: ").append(aAttrID).append(", aTaskID: ").append(aTaskID).append(", aTargetMskey: ").append(aTargetMskey);
                request.append("\naSearchString:");
                if (aSearchString != null && aSearchString.length > 0)
                {
                    for (int i = 0; i < aSearchString.length; i++)
                    {
                        request.append(aSearchString[i]);
                    }
                }
                request.append("\naPreRequisites:\n");
                // Prerequisites are traced only when aSearchString is also non-null.
                if (aSearchString != null && aPreRequisites != null && aPreRequisites.length > 0)
                {
                    for (int i = 0; i < aPreRequisites.length; i++)
                    {
                        SAP_ITSAM_IDM_AttributeValue preReq = aPreRequisites[i];
                        request.append("AttributeID: ").append(preReq.getAttributeID()).append(", Value: ").append(preReq.getValue());
                    }
                }
                SAP_ITSAM_IDM_AllowedValue[] allowedValues = allowedValueRes.getValues();
                SAP_ITSAM_IDM_Result res = allowedValueRes.getResult();
                String resultcode = (res == null) ? "null" : res.getResultCode() + "";
                request.append("ResultCode:").append(resultcode).append("\n");
                request.append("Results: ").append("\n");

                if (allowedValues == null)
                {
                    request.append("null");
                }
                else
                {
                    for (int i = 0; i < allowedValues.length; i++)
                    {
                        SAP_ITSAM_IDM_AllowedValue allowedValue = allowedValues[i];
                        request.append("Key: ").append(allowedValue.getKey()).append(", Value: ").append(allowedValue.getValue());
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Lists the approvals pending for the caller that match the search string. On failure the
     * request array stays unset, and the trace below prints "null" for it.
     */
    @Override
    public SAP_ITSAM_IDM_RequestResult searchApprovals(String aLocale, String aSearchString)
    {

        SAP_ITSAM_IDM_RequestResult result = new SAP_ITSAM_IDM_RequestResult();
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            SAP_ITSAM_IDM_Request[] reqs = ApprovalUtil.searchApprovals(aLocale, currentusermskey, aSearchString);
            result.setRequest(reqs);
            SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
            result.setResult(res);
            return result;

        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            result = new SAP_ITSAM_IDM_RequestResult();
            result.setResult(res);
            return result;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchApprovals\n");
                request.append("aSearchString: ").append(aSearchString).append("\n");
                SAP_ITSAM_IDM_Request[] reqs = result.getRequest();
                SAP_ITSAM_IDM_Result res = result.getResult();
                request.append("ResultCode:").append(res.getResultCode()).append("\n");
                request.append("Results: ").append("\n");
                if (reqs == null)
                    request.append("null");
                else
                {
                    for (int i = 0; i < reqs.length; i++)
                    {
                        SAP_ITSAM_IDM_Request req = reqs[i];
                        request.append(req.toString());
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /*
     * Calls retrieveSchema with false value for last param aAlwaysShowTabs (see retrieveSchema)
     */
    @Override
    public SAP_ITSAM_IDM_AttributeResult retrieveSchema(String aLocale, int aEntryTypeID, int aContext, int aEntryMSKEY, int aAuditID)
    {
        return this.retrieveSchema(aLocale, aEntryTypeID, aContext, aEntryMSKEY, aAuditID, false);
    }

    /*
     * This method is used by GUI to get the schema (fields with values) which are going to be shown on the GUI.
     * Depending on aEntryTypeID, aContext and aEntryMSKEY there are five scenarios:
     * # 1. When aContext equals -2 the method returns PasswordReset fields and values.
     * # 2. When aContext is less than zero, user mskey is 0 or less and aEntryTypeID, aEntryMSKEY are 0 or less the method returns an empty array.
     * # 3. When aEntryTypeID is set and aContext is less than zero the method returns the attributes of the Entry Type (scenario used by Search).
     * # 4. When aEntryTypeID equals zero and aContext is less than zero the entry type is taken from aEntryMSKEY
     * #	(current user for -1) and the attributes of that Entry Type are returned.
     * # 5. Rest of the cases - method retrieves current user for -1 mskey, then the entry type of the entry and then attributes of the task.
     * 
     * If aAlwaysShowTabs is true then tabs will appear on task view, even if there is only one tab.
     * 
     * 	@param aLocale locale for the connected user
     * 	@param aEntryTypeID entry type ID which should be used for building a schema
     * 	@param aContext Task ID or context for which schema is retrieved
     * 	@param aEntryMSKEY - $MSKEY$ for current user or for Entry in relation with which task is executed
     * 	@param aAuditID Audit ID which can be related with audit details on attributes level
     * 	@param aAlwaysShowTabs true if tabs should appear even if only one exists
     * 
     * 	@see the same method from com.sap.idm.jmx.SAP_ITSAM_IDM_Service
     */
    @Override
    public SAP_ITSAM_IDM_AttributeResult retrieveSchema(String aLocale, int aEntryTypeID, int aContext, int aEntryMSKEY, int aAuditID, boolean aAlwaysShowTabs)
    {

        // The parameters are reassigned below, so their incoming values are kept for the trace.
        // Only aEntryMSKEY is traced after reassignment.
        int orgEntrytype = aEntryTypeID;
        int orgContext = aContext;
        int orgEntryMskey = aEntryMSKEY;

        SAP_ITSAM_IDM_AttributeResult attr_res = null;
        try
        {

            SAP_ITSAM_IDM_Attribute[] attrs = null;
            int currentusermskey = -1;
            try
            {
                currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);

            }
            catch (IdmException e)
            {
                throw e;
            }
            // The password reset schema is served only after verifying access to pseudo task -2
            // for the caller and the given target.
            if (aContext == -2) {
                if (!TaskUtil.verifyAccessToTask(aLocale, aContext, currentusermskey, aEntryMSKEY)) {
                    throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                }
                attrs = TaskUtil.getPwdResetTaskSchema(aLocale);
            } else if (aContext < 0 && currentusermskey <= 0 && aEntryTypeID <= 0 && aEntryMSKEY <= 0) {
                attrs = new SAP_ITSAM_IDM_Attribute[0];
            } else if (aEntryTypeID == 0 && aContext < 0) {
                if (aEntryMSKEY == -1) {
                    aEntryMSKEY = currentusermskey;
                }
                aEntryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aEntryMSKEY, aContext);
                EntryType et = EntryTypeUtil.getEntryTypeAttributes(aLocale, aEntryTypeID);
                attrs = et.getAttributes();

            } else if (aEntryTypeID > 0 && aContext < 0) {
                EntryType et = EntryTypeUtil.getEntryTypeAttributes(aLocale, aEntryTypeID);
                attrs = et.getAttributes();
            } else {
                //context is a task, so entrymskey should be the current user or an entry

                if (aEntryMSKEY == -1) {
                    aEntryMSKEY = currentusermskey; //if the target was passed as -1 then use the current user
                }

                // From here the context is 0 or a positive task, and the caller needs access to it
                // for the target before any schema is built.
                if (!TaskUtil.verifyAccessToTask(aLocale, aContext, currentusermskey, aEntryMSKEY)) {
                    throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
                }

                // A positive target overrides the passed entry type with the target entry's own
                // type.
                if (aEntryMSKEY > 0) {
                    String s = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMSKEY);
                    aEntryTypeID = EntryTypeUtil.getEntryTypeID(aLocale, s);
                }

                // Context 0 means the entry's detail view, so the type's details schema is
                // returned without task filtering.
                if (aContext == 0) {
                    attrs = EntryTypeUtil.getEntryTypeDetailsSchema(aLocale, aEntryTypeID);

                } else {
                    // Kept are listed attributes, non-zero break types and the special IDs -102 to
                    // -106, in their original order; all other task schema attributes are dropped.
                    ArrayList tmpAttrsList = new ArrayList();
                    Attribute[] tmpAttrs = TaskUtil.getTaskSchema(aLocale, aContext, currentusermskey, aEntryMSKEY, aEntryTypeID, aAlwaysShowTabs);
                    for (int i = 0; i < tmpAttrs.length; i++) {
                        Attribute attribute = tmpAttrs[i];
                        //keep listed attributes, breaks and some special attributes
                        if (attribute.isIsListed() || attribute.getBreakType() != 0 ||
                                attribute.getID() == -102 ||
                                attribute.getID() == -106 ||
                                attribute.getID() == -103 ||
                                attribute.getID() == -104 ||
                                attribute.getID() == -105) {
                            tmpAttrsList.add(attribute);
                        }
                        //password fields are shown as read-only text fields
                        if (attribute.getPresentationType() == 10) {
                            attribute.setAllowedValues(new ArrayList(0));
                            attribute.setPresentationType(1);
                            attribute.setReadOnly(true);
                            attribute.setShowSearch(false);
                        }
                    }
                    attrs = new Attribute[tmpAttrsList.size()];
                    attrs = (Attribute[]) tmpAttrsList.toArray(attrs);



                }
            }

            // A positive audit ID discards the schema built above and returns one table attribute:
            // ID -101, presentation type 10001, five visible rows, named from the custom audit
            // header and labelled with the ExtAuditTab text. This matches the values
            // retrieveEntryWithException fills for the same audit ID.
            if (aAuditID > 0) {
                ArrayList attributes = new ArrayList();
                String audit = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AuditTab");

                Attribute attr = new Attribute();
                //CustomAuditTab
                audit = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "ExtAuditTab");
                attr = new Attribute();
                attr.setName(StringUtil.createTableString(MonitoringUtil.getCustomAuditInformationHeader(aLocale)));
                attr.setDisplayName(audit);
                attr.setID(-101);
                attr.setPresentationType(10001);
                attr.setNumRowsToShow(5);
                attributes.add(attr);

                SAP_ITSAM_IDM_Attribute[] tmp = new SAP_ITSAM_IDM_Attribute[attributes.size()];
                tmp = (SAP_ITSAM_IDM_Attribute[]) attributes.toArray(tmp);

                attrs = tmp;
            }

            Result res = ResultUtil.getOKMessage();

            attr_res = new SAP_ITSAM_IDM_AttributeResult();
            attr_res.setAttributes(attrs);
            attr_res.setResult(res);
            return attr_res;
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            attr_res = new SAP_ITSAM_IDM_AttributeResult();
            attr_res.setResult(res);
            return attr_res;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveSchema\n");
                request.append("aEntryTypeID: ").append(orgEntrytype).append(", aContext: ").append(orgContext).append(", aEntryMSKEY: ").append(aEntryMSKEY).append("\n");
                if (attr_res != null)
                {
                    SAP_ITSAM_IDM_Attribute[] attrs = attr_res.getAttributes();
                    SAP_ITSAM_IDM_Result res = attr_res.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                    request.append("Results: ").append("\n");
                    if (attrs == null)
                        request.append("null");
                    else
                    {
                        for (int i = 0; i < attrs.length; i++)
                        {
                            SAP_ITSAM_IDM_Attribute attribute = attrs[i];
                            request.append(attribute.toString());
                        }
                    }
                }
                else
                {
                    request.append("result:null");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /*
     * This method is used by GUI to retrieve schema with values for Password Reset data.
     * 
     * 	@param aLocale locale for the connected user
     * 	@param aMskeyvalue MSKEY of an user whose password should be reset
     * 
     * 	@see the same method from com.sap.idm.jmx.SAP_ITSAM_IDM_Service
     */
    @Override
    public SAP_ITSAM_IDM_AttributeResult retrievePwdResetTaskSchema(String aLocale, String aMskeyvalue) {
        // The access check always uses pseudo task -2, caller -1 and target 0, whoever is
        // connected, so the decision depends only on the task's own access rules.
        SAP_ITSAM_IDM_AttributeResult attr_res = null;
        try {
            if (!TaskUtil.verifyAccessToTask(aLocale, -2, -1, 0)) {
                throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
            }

            // The schema is built for the mskey value passed as a string; it is handed to TaskUtil
            // unchanged.
            SAP_ITSAM_IDM_Attribute[] attrs = TaskUtil.getPwdResetTaskSchema(aLocale, aMskeyvalue);
            Result res = ResultUtil.getOKMessage();

            attr_res = new SAP_ITSAM_IDM_AttributeResult();
            attr_res.setAttributes(attrs);
            attr_res.setResult(res);

            return attr_res;
        } catch (IdmException e) {
            SAP_ITSAM_IDM_Result res = e.convertToResult();

            attr_res = new SAP_ITSAM_IDM_AttributeResult();
            attr_res.setResult(res);

            return attr_res;
        }
    }

    /**
     * Supported parameters/actions (among others)
     * GETPROPERTY - returns user preferences, the parameter is the name of the property to read
     *                  from the user profile object
     * SETPROPERTY - sets a user preference given as name=value, will be written into user profile object
     * CHECKACL - checks if a user has access to a specific task. Returns a "1" (has the access) or "0" (no access)
     *                  the value is a string: $usermskey$|$taskid$
     * CACHE_CLEAN - cleans the GUI cache ...
     */
	@Override
	public SAP_ITSAM_IDM_GenericResult performAction(String aLocale, SAP_ITSAM_IDM_KeyValuePair[] aProperties)
	{
		// An unidentified caller continues with -1, which is then what CHECKACL, GET_FILE and
		// ASSIGNMENT_STATUS_READ_WRITE_STATE pass on as the caller.
		int currentuser = -1;
		try
		{
			currentuser = EntryUtil.getMskeyForCurrentUser(aLocale);
		}
		catch (IdmException e)
		{
			// anonymous --> currentusermskey = -1
		}

		// Only IdmException is caught below. A NumberFormatException or
		// StringIndexOutOfBoundsException from a malformed value leaves the method, except in the
		// cases that catch it themselves.
		SAP_ITSAM_IDM_GenericResult genRes = new SAP_ITSAM_IDM_GenericResult();
		try
		{
			if (aProperties.length > 0)
			{

				// Holds at most two entries: a Properties object under SETPROPERTY and a Vector of
				// names under GETPROPERTY. Both are applied only after every pair has been read.
				HashMap userPreferences = new HashMap();
				HashMap stepProperties = new HashMap();
				// Pairs are appended in the order their keys appear in aProperties, so the
				// response order follows the request order.
				ArrayList genResults = new ArrayList();
				for (int i = 0; i < aProperties.length; i++)
				{
					String key = aProperties[i].getKey();
					String action = aProperties[i].getValue();

					// The cache is cleaned only for the value TRUE, in any letter case; any other
					// value is ignored without a result pair.
					if("CACHE_CLEAN".equals(key) && "TRUE".equalsIgnoreCase(action)) {
						CacheUtil.clean();
					} else if ("VIEW_ASSIGNMENT_REQUEST".equals(key))
					{
					    //VIEW_ASSIGNMENT_REQUEST value: $comma separated list of mxilstore ids$|$opcode$|$comment(optional)$
					    //e.g.: 123256,156881,173726|2|refused by xxx
					    //      193709|1|approved
					    int mskey = EntryUtil.getMskeyForCurrentUser(aLocale);

						// For example, "123256,156881|2|refused" splits into three parts with
						// opcode 2. Each ID is retried, and each adds one pair keyed by that ID.
						Vector vPars = StringUtil.splitString(action, "|");
						// Values with other part counts, or opcodes other than 1 and 2, are
						// skipped silently without any result pair.
						if(vPars.size() == 3 || vPars.size() == 2) {
							String aOp = (String)vPars.elementAt(1);
							int iOp = Integer.parseInt(aOp);

							if(iOp == 1 || iOp == 2) {
								String reason = vPars.size() == 3 ? (String)vPars.elementAt(2) : "";
								String strIds = (String)vPars.elementAt(0);
								Vector vIds = StringUtil.splitString(strIds, ",");
								for (int xx = 0; xx < vIds.size(); xx++)
								{
									String strOneId = (String)vIds.elementAt(xx);
									int iId = Integer.parseInt(strOneId);

									// The retry runs with the caller's mskey, looked up just
									// above; an unidentified caller makes that lookup throw, which
									// aborts the whole call.
									Map aRes = EntryUtil.retryAssignment(aLocale, iId, iOp, reason, mskey);
									SAP_ITSAM_IDM_KeyValuePair dpair = new SAP_ITSAM_IDM_KeyValuePair();
									dpair.setKey(strOneId);
									// The value is "declined|failed" taken from the returned map.
									// An empty map gives "-1|-1", for example key "193709", value
									// "-1|-1".
									if(aRes.size() > 0) {
										dpair.setValue((String)aRes.get("DECLINED") + "|" + (String)aRes.get("FAILED"));
									} else {
										dpair.setValue("-1|-1");
									}
									genResults.add(dpair);
								}
							}
						}
					}
					else if ("GETINFO".equals(key))
					{
						// this performAction call will gather the information of the specified category
						if ("IDSTOREOVERVIEW".equalsIgnoreCase(action))
						{
							SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
					        pair.setKey("IDSTOREHEADER");
					        pair.setValue(IDStoreUtil.getIDStoreProperties(aLocale).getHeader());
					        genResults.add(pair);

					        pair = new SAP_ITSAM_IDM_KeyValuePair();
					        pair.setKey("IDSTOREFOOTER");
					        pair.setValue(IDStoreUtil.getIDStoreProperties(aLocale).getFooter());
					        genResults.add(pair);
						}
						else if ("IDSTOREFOOTER".equalsIgnoreCase(action))
						{
							SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
					        pair.setKey("IDSTOREFOOTER");
					        pair.setValue(IDStoreUtil.getIDStoreProperties(aLocale).getFooter());
					        genResults.add(pair);
						}
						else if ("IDSTOREHEADER".equalsIgnoreCase(action))
						{
							SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
					        pair.setKey("IDSTOREHEADER");
					        pair.setValue(IDStoreUtil.getIDStoreProperties(aLocale).getHeader());
					        genResults.add(pair);
						}
						else if ("VERSION".equalsIgnoreCase(action))
						{
							SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
							pair.setKey("VERSION");
							pair.setValue(IDStoreUtil.getIdentityCenterSchemaVersion(aLocale));
							genResults.add(pair);
						}

					}
					else if ("GETUSER".equals(key))
					{
						// An unidentified caller, a non-positive mskey or a failed lookup all
						// yield LOGGEDINUSER with an empty value rather than an error.
						String loggedinuser = "";
						try
						{
							int mskey = EntryUtil.getMskeyForCurrentUser(aLocale);
							if (mskey > 0)
								loggedinuser = EntryUtil.followReference(aLocale, mskey);
						}
						catch (IdmException e)
						{
						}
						SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
						pair.setKey("LOGGEDINUSER");
						pair.setValue(loggedinuser);
						genResults.add(pair);
					}
					else if ("SETPROPERTY".equals(key))
					{
						// actions depending on the current user mskey are collected as preferences
						// they are executed after all parameters were read
						Properties actions = (Properties) userPreferences.get(key);
						if (actions == null)
						{
							actions = new Properties();
							userPreferences.put(key, actions);

						}


						// A value without "=" is only traced in debug and otherwise ignored.
						if (action.indexOf("=") == -1)
						{
							if (mTracer.beDebug())
								mTracer.debugT("Wrong format on property " + action + " when performing action " + key);

						}
						else
						{
							// The split happens at the first "=", so "theme=a=b" stores property
							// "theme" with value "a=b". A repeated name keeps its last value.
							String propName = action.substring(0, action.indexOf('='));
							String propValue = action.substring(action.indexOf('=') + 1);
				     	    actions.setProperty(propName, propValue);
						}
					}
					else if ("GETPROPERTY".equals(key))
					{
						// actions depending on the current user mskey are collected as preferences
						// they are executed after all parameters were read
						Vector actions = (Vector) userPreferences.get(key);
						if (actions == null)
						{
							actions = new Vector();
							userPreferences.put(key, actions);

						}
						// Names are kept in request order and read together after the loop.
						actions.add(action);

					}
					else if ("CHECKACL".equals(key))
					{
						if (action.indexOf("|") == -1)
						{
							if (mTracer.beDebug())
								mTracer.debugT("Wrong format on property " + action + " when performing action " + key);
						}
						else
						{
							// The value is split at the first "|", for example "4711|88" checks
							// task 88 for target 4711. A part that does not parse falls back to
							// -1, and the answer is an ISALLOWED pair with "1" or "0".
							String strMSKEY = action.substring(0, action.indexOf('|'));
							String strTaskID = action.substring(action.indexOf('|') + 1);
							int mskey = -1;
							try
							{
								mskey = Integer.parseInt(strMSKEY);
							}
							catch(NumberFormatException aNumbExc)
							{
								// do nothing
							}
							int taskID = -1;
							try
							{
								taskID = Integer.parseInt(strTaskID);
							}
							catch(NumberFormatException aNumbExc)
							{
								// do nothing
							}
							String isAllowed = "0";
							if (TaskUtil.verifyAccessToTask(aLocale, taskID, currentuser, mskey))
							{
								isAllowed = "1";
							}

							SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("ISALLOWED", isAllowed);
							genResults.add(pair);
						}

					}
					else if ("STEP_INTERACTION".equals(key))
					{
						// collects all attributes coming in this call in a map
						// that is handed to the next step
						String step_key = action.substring(0, action.indexOf('='));
						String value = action.substring(action.indexOf('=') + 1);
						// TASK and STEP are matched in any letter case. Any other key is read as a
						// numeric attribute ID, for example "12=abc" stores "abc" under Integer
						// 12. Integer.decode also accepts "0x" hexadecimal and "#" forms.
						if (step_key.equalsIgnoreCase("TASK"))
						{
							Integer taskid = Integer.decode(value);
							stepProperties.put(step_key, taskid);
						}
						else if (step_key.equalsIgnoreCase("STEP"))
						{
						    stepProperties.put(step_key, value);
						}
						else
						{
							Integer attrid = Integer.decode(step_key);
							stepProperties.put(attrid, value);
						}
					}

					else if ("GET_FILE".equals(key))
					{
						// The value must be a decimal report ID. The report is read for the
						// caller, which may be -1.
						int reportID = Integer.parseInt(action);
						String content = ReportUtil.getReport(aLocale, currentuser, reportID);
						SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("GET_FILE", content);
						genResults.add(pair);
					}
					else if ("GET_TRACE".equals(key))
					{
						// The value is the mskey whose trace data is returned under GET_TRACE.
						int mskey = Integer.parseInt(action);
						String content = TraceUtil.getTraceData(aLocale, mskey);
						SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("GET_TRACE", content);
						genResults.add(pair);
					}
					else if ("RESET_TRACE".equals(key))
					{
						int mskey = Integer.parseInt(action);
						TraceUtil.resetTraceData(mskey);
					}
					else if ("RESET_THRESHOLD".equals(key))
					{
						// Clears all threshold data; the pair's value is not used.
						ThresholdUtil.clearThresholdData(aLocale, null);
					}
					else if ("GET_THRESHOLD".equals(key))
					{
						// The value must still parse as an integer, but the threshold data
						// returned does not depend on it.
						int mskey = Integer.parseInt(action);
						String content = ThresholdUtil.getThresholdData(aLocale);
						SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("GET_THRESHOLD", content);
						genResults.add(pair);
					}
					else if ("ASSIGNMENT_DETAILS".equals(key))
					{
						try
						{
							// The value has the form "user:ref", for example "4711:900". Each row
							// returned by getAssignmentDetails becomes one ASSIGNMENT_DETAILS pair
							// encoded by StringUtil.encodeRow.
							int index = action.indexOf(':');
							String txtusermskey = action.substring(0, index);
							String txtrefmskey = action.substring(index + 1);
							int usermskey = Integer.parseInt(txtusermskey);
							int refmskey = Integer.parseInt(txtrefmskey);

							String[][] results = EntryUtil.getAssignmentDetails(aLocale, usermskey, refmskey);
							ArrayList arrResults = new ArrayList();
							for (int j = 0; j < results.length; j++)
							{
								String[] row = results[j];
								String val = StringUtil.encodeRow(row);

								SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("ASSIGNMENT_DETAILS", val);
								genResults.add(pair);
							}
						}
						catch (NumberFormatException e)
						{
							mTracer.traceThrowableT(500, "Error getting assignments details", e);
						}

					}
					else if ("ASSIGNMENT_STATUS_READ_WRITE_STATE".equals(key))
					{
						int mskey = Integer.parseInt(action);
						// "2" means the caller may run the ID store's execute task on the target
						// and "1" means only its view task is allowed. "0" means neither, and the
						// answer is returned under READ_WRITE_STATE.
						int taskID = IDStoreUtil.getIDStoreProperties(aLocale).getAssignmentStatusExecTask();
						String isAllowed = "0";
						if (!TaskUtil.verifyAccessToTask(aLocale, taskID, currentuser, mskey))
						{
							taskID = IDStoreUtil.getIDStoreProperties(aLocale).getAssignmentStatusViewTask();
							if (TaskUtil.verifyAccessToTask(aLocale, taskID, currentuser, mskey))
							{
								isAllowed = "1"; // it means "read only"
							}
						}
						else
						{
							isAllowed = "2"; // it means "read and write"; this is the default case
						}

						SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("READ_WRITE_STATE", isAllowed);
						genResults.add(pair);
					}
					else if ("ENTRYTYPENAME".equals(key))
					{
						// Returns the display name of the entry type with the given numeric ID
						// under ENTRYTYPENAME.
						int etid = Integer.parseInt(action);
						String etname = EntryTypeUtil.getEntryTypeDisplayName(aLocale, etid);
						SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("ENTRYTYPENAME", etname);
						genResults.add(pair);
					}
				}
				// Preference actions take precedence: if any SETPROPERTY or GETPROPERTY was sent,
				// collected STEP_INTERACTION properties are not handed to handleNextStep in this
				// call.
				if (userPreferences != null && userPreferences.size() > 0)
				{
					int mskey = -1;
					try
					{
						mskey = EntryUtil.getMskeyForCurrentUser(aLocale);
					}
					catch (IdmException e)
					{
						// anonymous
					}

					// Preferences are applied only for a caller with a positive mskey; for an
					// unidentified caller they are dropped silently and the call still reports OK.
					if (mskey > 0)
					{
						// Writes happen before reads, so a GETPROPERTY in the same call is issued
						// after the SETPROPERTY values were handed to setUserPreferences.
						if (userPreferences.get("SETPROPERTY") != null)
						{
							Properties actions = (Properties) userPreferences.get("SETPROPERTY");
							EntryUtil.setUserPreferences(aLocale, mskey, actions);
						}

						if (userPreferences.get("GETPROPERTY") != null)
						{
							Vector actions = (Vector) userPreferences.get("GETPROPERTY");
							//Pay attention, "genResults" is overwritten for the case that setUserProperties set some properties and we get some
							genResults = EntryUtil.getUserPreferences(aLocale, mskey, actions.elements());
						}
					}

				} else if (stepProperties != null && stepProperties.size() > 0) {
					// The next-step result replaces genResults, so pairs produced by other keys in
					// the same call are not returned.
					genResults = TaskUtil.handleNextStep(aLocale, stepProperties);
				}

				SAP_ITSAM_IDM_KeyValuePair[] genResArr = new SAP_ITSAM_IDM_KeyValuePair[genResults.size()];
				genRes.setKeyValuePairs((SAP_ITSAM_IDM_KeyValuePair[])genResults.toArray(genResArr));
				genRes.setResult(ResultUtil.getOKMessage());
				return genRes;
			}
			// if length == 0
			genRes = new SAP_ITSAM_IDM_GenericResult();
			genRes.setKeyValuePairs(new SAP_ITSAM_IDM_KeyValuePair[0]);
			genRes.setResult(ResultUtil.getOKMessage());
		}
		catch (IdmException e)
		{
			genRes.setResult(e.convertToResult());
			return genRes;
		}
		finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: performAction\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				// The array's toString prints its identity, not its pairs; the full result is
				// appended through genRes.toString().
				request.append("Properties: ").append(aProperties.toString()).append("\n");
				request.append(genRes.toString());
				mTracer.debugT(request.toString());
			}
		}
		return genRes;
	}

    /**
     * Passes the data source name and filter pairs to MonitoringUtil and returns its result as is.
     * On failure it returns a result with empty table data, field names and presentations, so a
     * client can render an empty table.
     */
    @Override
    public SAP_ITSAM_IDM_MonitoringResult retrieveMonitoringData(String aLocale, String aDataSourceName, SAP_ITSAM_IDM_KeyValuePair[] Filter)
    {
        SAP_ITSAM_IDM_MonitoringResult res = null;
        try
        {
            res = MonitoringUtil.getMonitoringView(aLocale, -1, aDataSourceName, Filter);
            return res;
        }
        catch (IdmException e)
        {
            res = new SAP_ITSAM_IDM_MonitoringResult();
            res.setresult(e.convertToResult());
            res.setTableData(new SAP_ITSAM_IDM_MonitoringRow[0]);
            res.setTableFields(new String[0]);
            res.setFieldPresentation(new String[0]);
            return res;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveMonitoringData\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aDataSourceName: ").append(aDataSourceName).append("\n");
                request.append("Filter: ").append(Filter).append("\n");
                if (res == null)
                    request.append("Result null");
                else
                {
                    SAP_ITSAM_IDM_Result result = res.getresult();
                    request.append("ResultCode:").append(result.getResultCode()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveTabs(java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_GenericResult retrieveTabs(String aLocale)
    {
        // This method traces only failures, through traceThrowableT, and has no finally block.
        SAP_ITSAM_IDM_GenericResult res = null;

        int currentuser = -1;
        // An unidentified caller is traced at severity 500 and continues with -1, so tab
        // visibility is still computed.
        try
        {
                currentuser = EntryUtil.getMskeyForCurrentUser(aLocale);
        }
        catch (IdmException e)
        {
            //anonymous
            mTracer.traceThrowableT(500, "retrieveTabs error", e);
        }


        try
        {
            res = new SAP_ITSAM_IDM_GenericResult();
            SAP_ITSAM_IDM_KeyValuePair[] pairs = EntryUtil.getTabVisibility(aLocale , currentuser);
            res.setKeyValuePairs(pairs);
            res.setResult(ResultUtil.getOKMessage());
            return res;
        }
        catch (IdmException e)
        {
            // On failure an empty pair array is returned with the converted message, so clients
            // can treat a failure as no visible tabs.
            mTracer.traceThrowableT(500, "Exception getting tab visibility", e);
            res = new SAP_ITSAM_IDM_GenericResult();
            res.setKeyValuePairs(new SAP_ITSAM_IDM_KeyValuePair[0]);
            res.setResult(e.convertToResult());
        }
        return res;
    }

    /**
     * Returns the values an entry already holds for one attribute, filtered by key/value pairs, as
     * seen through a task. The caller may be unidentified; the -1 fallback then goes into the task
     * access check and the search.
     */
    @Override
    public SAP_ITSAM_IDM_AttributeValueResult searchExistingValues(String aLocale, int aMskey, int aAttrid, SAP_ITSAM_IDM_KeyValuePair[] aFilterParams, int aTaskid)
    {
        SAP_ITSAM_IDM_AttributeValueResult result = new SAP_ITSAM_IDM_AttributeValueResult();

        int currentusermskey = -1;
        try
        {

            try
            {
                currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            }
            catch (IdmException e)
            {
                //no mskey or entry found...
                //can be app user - continue.
            }

            if (aMskey == -1)
            {
                aMskey = currentusermskey; //if the target was passed as -1 then use the current user
            }


            // Task access is checked with the resolved target, so a target of -1 is already
            // replaced by the caller's mskey here.
            if (!TaskUtil.verifyAccessToTask(aLocale, aTaskid, currentusermskey, aMskey))
            {
                throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AccessDenied")); //Access denied.
            }

            SAP_ITSAM_IDM_AttributeValue[] attrValues = EntryUtil.searchExistingValues(aLocale, currentusermskey, aMskey, aAttrid, aFilterParams, aTaskid);
            result.setAttributeValues(attrValues);
            SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
            result.setResult(res);
        }
        catch (IdmException e)
        {
            // The error path returns a separate object, leaving result unfilled; the finally trace
            // still reads result.
            SAP_ITSAM_IDM_AttributeValueResult tg = new SAP_ITSAM_IDM_AttributeValueResult();
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            tg.setAttributeValues(new AttributeValue[0]);
            tg.setResult(res);
            return tg;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchExistingValues\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aMskey: ").append(aMskey).append("\n");
                request.append("aAttrid: ").append(aAttrid).append("\n");
                request.append("aFilterParams: ").append(aFilterParams.toString()).append("\n");
                request.append("aTaskid: ").append(aTaskid).append("\n");
                if (result == null || result.getAttributeValues() == null)
                {
                    request.append("Results: null\n");
                }
                else
                {
                    SAP_ITSAM_IDM_AttributeValue[] attrValues = result.getAttributeValues();
                    SAP_ITSAM_IDM_Result res = result.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                    request.append("Results: ").append("\n");

                    if (attrValues == null)
                    {
                        request.append("null");
                    }
                    else
                    {
                        for (int i = 0; i < attrValues.length; i++)
                        {
                            SAP_ITSAM_IDM_AttributeValue attrValue = attrValues[i];
                            request.append(attrValue.toString());
                        }
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
        return result;
    }

    /**
     * Forwards target, workflow flag and filter to EntryUtil without resolving the caller or
     * checking task access here. On failure an empty value array comes back with the converted
     * message.
     */
    @Override
    public SAP_ITSAM_IDM_AttributeValueResult searchAdditionalValues(String aLocale, int aTargetMskey, int aWFFlag, String aSearchFilter)
    {
        SAP_ITSAM_IDM_AttributeValueResult result = new SAP_ITSAM_IDM_AttributeValueResult();

        try
        {
                SAP_ITSAM_IDM_AttributeValue[] attrValues = EntryUtil.searchAdditionalValues(aLocale, aTargetMskey, aWFFlag, aSearchFilter);
                result.setAttributeValues(attrValues);
                SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
                result.setResult(res);
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_AttributeValueResult tg = new SAP_ITSAM_IDM_AttributeValueResult();
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            tg.setAttributeValues(new AttributeValue[0]);
            tg.setResult(res);
            return tg;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchAdditionalValues\n");
            request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aTargetMskey: ").append(aTargetMskey).append("\n");
                request.append("aWFFlag: ").append(aWFFlag).append("\n");
                request.append("aSearchFilter: ").append((aSearchFilter == null)?"null":aSearchFilter.toString()).append("\n");
            if (result == null || result.getAttributeValues() == null)
            {
                request.append("Results: null\n");
            }
            else
            {
                SAP_ITSAM_IDM_AttributeValue[] attrValues = result.getAttributeValues();
                SAP_ITSAM_IDM_Result res = result.getResult();
                request.append("ResultCode:").append(res.getResultCode()).append("\n");
                request.append("Results: ").append("\n");

                if (attrValues == null)
                {
                    request.append("null");
                }
                else
                {
                    for (int i = 0; i < attrValues.length; i++)
                    {
                        SAP_ITSAM_IDM_AttributeValue attrValue = attrValues[i];
                        request.append(attrValue.toString());
                    }
                }
            }
            mTracer.debugT(request.toString());
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveAdvSearchAttributes(java.lang.String, int, int)
     */
    @Override
    public SAP_ITSAM_IDM_AttributeResult retrieveAdvSearchAttributes(String aLocale, int aEntryTypeID, int  aContext)
    {
        SAP_ITSAM_IDM_AttributeResult attr_res = null;
        try
        {

            Attribute[] attrs = null;
            if (aEntryTypeID == -1 && aContext == -1) {
                // get all attributes from idstore
                attrs = AttributeUtil.getAllAttributes(aLocale, null);
            } else if (aEntryTypeID <= 0) {
                attrs = new Attribute[0];
            } else {

                attrs = EntryTypeUtil.getEntryTypeSearchSchema(aLocale, aEntryTypeID);
                ArrayList<Attribute> list = new ArrayList<Attribute>();
                for (int i = 0; i < attrs.length; i++) {
                	Attribute attribute = attrs[i];
                	// For example, a schema of [break, name, manager of data type 5, email]
                	// becomes [name, email].
                	if (attribute.getBreakType() == 0 &&
                			attribute.getDataType() != 5) {
                		list.add(attribute);
                	}
                }

                attrs = (Attribute[]) list.toArray(new Attribute[list.size()]);

            }


            Result res = ResultUtil.getOKMessage();

            attr_res = new SAP_ITSAM_IDM_AttributeResult();
            attr_res.setAttributes(attrs);
            attr_res.setResult(res);
            return attr_res;
        }
        catch (IdmException e)
        {
            // On failure the attribute array stays unset and only the converted message is
            // returned.
            SAP_ITSAM_IDM_AttributeResult tg = new SAP_ITSAM_IDM_AttributeResult();
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            tg.setResult(res);
            return tg;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveAdvSearchAttributes\n");
                request.append("aLocale: ").append(aLocale).append(", aEntryTypeID: ").append(aEntryTypeID).append(", aContext: ").append(aContext).append("\n");
                if (attr_res != null)
                {
                    SAP_ITSAM_IDM_Attribute[] attrs = attr_res.getAttributes();
                    SAP_ITSAM_IDM_Result res = attr_res.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                    request.append("Results: ").append("\n");
                    if (attrs == null)
                        request.append("null");
                    else
                    {
                        for (int i = 0; i < attrs.length; i++)
                        {
                            SAP_ITSAM_IDM_Attribute attribute = attrs[i];
                            request.append(attribute.toString());
                        }
                    }
                }
                else
                {
                    request.append("result:null");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveLicenseAuditObjects(java.lang.String, java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_LicenseAuditObject[] retrieveLicenseAuditObjects(String aPer_start, String aPer_end)
    {
        return EntryTypeUtil.getLicenseAuditObjects();
    }


    /**
     * Lists the reports the caller may see for the filter. On failure the report array is set to
     * empty, so callers can loop over it without a check.
     */
    @Override
    public SAP_ITSAM_IDM_ReportResult searchReports(String aLocale, String aSearchFilter)

    {
        SAP_ITSAM_IDM_ReportResult repResult = new SAP_ITSAM_IDM_ReportResult();
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            SAP_ITSAM_IDM_Report[] reports = ReportUtil.searchReports(aLocale, currentusermskey, aSearchFilter);

            Result res = ResultUtil.getOKMessage();
            repResult.setResult(res);
            repResult.setReports(reports);
            return repResult;
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            repResult.setReports(new SAP_ITSAM_IDM_Report[0]);
            repResult.setResult(res);
            return repResult;

        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: searchReports\n");
                request.append("aLocale: ").append(aLocale).append(", aSearchFilter: ").append(aSearchFilter).append("\n");
                if (repResult != null)
                {
                    SAP_ITSAM_IDM_Report[] reports = repResult.getReports();
                    SAP_ITSAM_IDM_Result res = repResult.getResult();
                    request.append("ResultCode:").append(res.getResultCode()).append("\n");
                    request.append("Results: ").append("\n");
                    if (reports == null)
                        request.append("null");
                    else
                    {
                        for (int i = 0; i < reports.length; i++)
                        {
                            SAP_ITSAM_IDM_Report report = reports[i];
                            request.append(report.toString());
                        }
                    }
                }
                else
                {
                    request.append("result:null");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Returns assignment details for a user's assignment within the given scope, passing the
     * caller so EntryUtil can decide what is visible. On failure the details array is set to
     * empty.
     */
    @Override
    public SAP_ITSAM_IDM_AssignmentDetailsResult retrieveAssignmentDetails(String aLocale, int aUserMskey, int aAssignmentUniqueID, int aScope)
    {
        SAP_ITSAM_IDM_AssignmentDetailsResult resResult = new SAP_ITSAM_IDM_AssignmentDetailsResult();
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            AssignmentDetails[] details = EntryUtil.getAssignmentDetails(aLocale, currentusermskey, aUserMskey, aAssignmentUniqueID,aScope);
            resResult.setAssignmentDetails(details);
            resResult.setResult(ResultUtil.getOKMessage());
            return resResult;
        }
        catch (IdmException e)
        {
            SAP_ITSAM_IDM_Result res = e.convertToResult();
            resResult.setAssignmentDetails(new SAP_ITSAM_IDM_AssignmentDetails[0]);
            resResult.setResult(res);
            return resResult;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveAssignmentDetails\n");
                request.append("aLocale: ").append(aLocale).append(", aUserMskey: ").append(aUserMskey).append(", aAssignmentUniqueID: ").append(aAssignmentUniqueID).append(", aScope: ").append(aScope).append("\n");
                SAP_ITSAM_IDM_AssignmentDetails[] details = resResult.getAssignmentDetails();
                request.append("Results: \n");
                if (details == null)
                    request.append("null\n");
                else
                {
                    for (int i = 0; i < details.length; i++)
                    {
                        SAP_ITSAM_IDM_AssignmentDetails details2 = details[i];
                        request.append(details2.toString()).append("\n");
                    }
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /**
     * Returns assignment requests for a user by status and validity period. Only the caller, user,
     * status and the two dates reach RequestUtil. The OK message is set first and is overwritten
     * by the converted error if the fetch throws.
     */
    @Override
    public SAP_ITSAM_IDM_AssignmentRequestResult retrieveAssignmentRequests(String aLocale, int aUserMskey, int aEntryType, int aStatus, long aValidFrom, long aValidTo, String aSearchString)
    {
        SAP_ITSAM_IDM_AssignmentRequestResult resResult = new SAP_ITSAM_IDM_AssignmentRequestResult();
        try
        {
        int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
        resResult.setResult(ResultUtil.getOKMessage());
            resResult.setAssignmentRequests(RequestUtil.getRequests(aLocale, currentusermskey, aUserMskey, aStatus, aValidFrom, aValidTo));
            return resResult;
        }
        catch (IdmException e)
        {
            resResult.setAssignmentRequests(new SAP_ITSAM_IDM_AssignmentRequest[0]);
            resResult.setResult(e.convertToResult());
            return resResult;
        }
    }

    /**
     * Parses each entry ID and asks EntryUtil for the contexts they share for the caller. For
     * example, ["12","30"] gives [12, 30], while ["12","x"] parses "x" to -1 and fails the whole
     * call with the NoEntriesReturned text and code 2.
     */
    @Override
    public SAP_ITSAM_IDM_EntryTypeResult listValidContexts(String aLocale, String[] aEntryIDs)
    {
        SAP_ITSAM_IDM_EntryTypeResult resResult = new SAP_ITSAM_IDM_EntryTypeResult();
        try
        {
            int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
            resResult.setResult(ResultUtil.getOKMessage());
            int[] entryids = new int[aEntryIDs.length];
            for(int i = 0; i < entryids.length; i++)
            {
                entryids[i] = StringUtil.parseInt(aEntryIDs[i], -1);
                if (entryids[i] < 0)
                {
                    mTracer.errorT("Invalid argument to listValidContexts: " + aEntryIDs[i]);
                    String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "NoEntriesReturned");
                    throw new IdmException(2, x);
                }
            }
            resResult.setEntryType(EntryUtil.getCommonContexts(aLocale, currentusermskey, entryids));
            return resResult;
        }
        catch (IdmException e)
        {
            resResult.setEntryType(new SAP_ITSAM_IDM_EntryType[0]);
            resResult.setResult(e.convertToResult());
            return resResult;
        }
    }

    /**
     * The eight message-template methods from here on forward their arguments unchanged to
     * messageTemplateInstance, so error handling and tracing happen entirely there.
     */
    @Override
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplates(String aLocale,
            String aTemplateId, String aTemplateClass, String aCharset) {

        return messageTemplateInstance.retrieveMessageTemplates(aLocale, aTemplateId, aTemplateClass, aCharset);
    }

    @Override
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveMessageTemplate(String aLocale,
            String aId, String aLanguage, String aCharset) {

        return messageTemplateInstance.retrieveMessageTemplate(aLocale, aId, aLanguage, aCharset);
    }

    @Override
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateIDs(String aLocale,
            String aTemplateClass, String aSearchParam) {

        return messageTemplateInstance.retrieveTemplateIDs(aLocale, aTemplateClass, aSearchParam);
    }

    @Override
    public SAP_ITSAM_IDM_MessageTemplateResult retrieveTemplateLanguages(
            String aLocale, String aSearchParam) {

        return messageTemplateInstance.retrieveTemplateLanguages(aLocale, aSearchParam);
    }

    @Override
    public SAP_ITSAM_IDM_TemplateClassResult retrieveTemplateClasses(String aLocale) {

        return messageTemplateInstance.retrieveTemplateClasses(aLocale);
    }

    @Override
    public SAP_ITSAM_IDM_Result addMessageTemplate(String aLocale,
            SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset) {

        return messageTemplateInstance.addMessageTemplate(aLocale, aMessageTemplate, aCharset);
    }

    @Override
    public SAP_ITSAM_IDM_Result updateMessageTemplate(String aLocale,
            SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset) {

        return messageTemplateInstance.updateMessageTemplate(aLocale, aMessageTemplate, aCharset);
    }

    @Override
    public SAP_ITSAM_IDM_Result removeMessageTemplate(String aLocale,
            String aId, String aLanguage) {

        return messageTemplateInstance.removeMessageTemplate(aLocale, aId, aLanguage);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#testConfig(java.lang.String, java.io.InputStream)
     */
    @Override
    public SAP_ITSAM_IDM_ImportConfigResult testConfig(String aLocale, InputStream configStream)
    {
        return configInstance.testConfig(aLocale, configStream);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#importConfig(java.lang.String, java.io.InputStream, java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_ImportConfigResult importConfig(String aLocale, InputStream configStream, String comment)
    {
        return configInstance.importConfig(aLocale, configStream, comment);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#exportConfig(java.lang.String, java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_ExportConfigResult exportConfig(String aLocale, String comment)
    {
        return configInstance.exportConfig(aLocale, comment);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveConfiguration(java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_GetConfigResult retrieveConfiguration(String aLocale)
    {
        return configChangeInstance.retrieveConfiguration(aLocale);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveGlobalConstants(java.lang.String)
     */
    @Override
    public SAP_ITSAM_IDM_GetConfigResult retrieveGlobalConstants(String aLocale)
    {
        return configChangeInstance.retrieveGlobalConstants(aLocale);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveRepositories(java.lang.String, com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair[])
     */
    @Override
    public SAP_ITSAM_IDM_GetConfigResult retrieveRepositories(String aLocale, SAP_ITSAM_IDM_KeyValuePair[] filter)
    {
        SAP_ITSAM_IDM_GetConfigResult resResult = new SAP_ITSAM_IDM_GetConfigResult();
		try {
			if (PackageUtil.isPackagesEnabled(aLocale)) {
				// Enables the filtering of repositories based on a name criteria
				String filterStr = "";
				if (filter != null) {
					for (int ndx = 0; ndx < filter.length; ndx++) {
						if (filter[ndx].getKey().equalsIgnoreCase("REP_NAME")) {
							filterStr = filter[ndx].getValue();
							break;
						}
					}
				}
				// The helper's object replaces the one created above, so the OK message is set on
				// what RepositoryUtil returned.
				resResult = RepositoryUtil.getRepositories(aLocale, filterStr);
				resResult.setResult(ResultUtil.getOKMessage());
			} else {
				// Does not allow searching repositories by name
				return configChangeInstance.retrieveRepositories(aLocale, filter);
			}
		} catch (IdmException e) {
			resResult.setResult(e.convertToResult());
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrieveRepositories\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				mTracer.debugT(request.toString());
			}
		}
         return resResult;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#saveConfiguration(java.lang.String, com.sap.idm.jmx.SAP_ITSAM_IDM_Config)
     */
    @Override
    public SAP_ITSAM_IDM_Result saveConfiguration(String aLocale, SAP_ITSAM_IDM_Config config)
    {
        return configChangeInstance.saveConfiguration(aLocale, config);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveImportedConfiguration(java.lang.String, java.lang.String, java.util.Date)
     */
    @Override
    public SAP_ITSAM_IDM_GetConfigImportResult retrieveImportedConfiguration(String aLocale, String configID, Date tmst)
    {
        return configHistoryInstance.retrieveImportedConfiguration(aLocale, configID, tmst);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveImportLog(java.lang.String, java.lang.String, java.util.Date)
     */
    @Override
    public SAP_ITSAM_IDM_MonitoringResult retrieveImportLog(String aLocale, String configID, Date tmst)
    {
        SAP_ITSAM_IDM_MonitoringResult res = null;
        try
        {
            return configHistoryInstance.retrieveImportLog(aLocale, configID, tmst);
        }
        catch (IdmException e)
        {
            res = new SAP_ITSAM_IDM_MonitoringResult();
            res.setresult(e.convertToResult());
            res.setTableData(new SAP_ITSAM_IDM_MonitoringRow[0]);
            res.setTableFields(new String[0]);
            res.setFieldPresentation(new String[0]);
            return res;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retrieveImportLog\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                if (res == null)
                    request.append("Result null");
                else
                {
                    SAP_ITSAM_IDM_Result result = res.getresult();
                    request.append("ResultCode:").append(result.getResultCode()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveImportLogData(java.lang.String, java.lang.String, java.util.Date)
     */
    @Override
    public SAP_ITSAM_IDM_GenericResult retrieveImportLogData(String aLocale, String configID, Date tmst)
    {
        SAP_ITSAM_IDM_GenericResult genRes = null;
        try
        {
            String content = configHistoryInstance.retrieveImportLogData(aLocale, configID, tmst);
            SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair("GET_IMPORT_LOG", content);
            genRes = new SAP_ITSAM_IDM_GenericResult();
            genRes.setKeyValuePairs(new SAP_ITSAM_IDM_KeyValuePair[] { pair });
            genRes.setResult(ResultUtil.getOKMessage());
            return genRes;
        }
        catch (IdmException e)
        {
            genRes = new SAP_ITSAM_IDM_GenericResult();
            genRes.setResult(e.convertToResult());
            return genRes;
        }
        finally
        {
    		if (mTracer.beDebug())
    		{
    			StringBuffer request = new StringBuffer(1000);
    			request.append("Service: retrieveImportLogData\n");
    			request.append("aLocale: ").append(aLocale).append("\n");
   				request.append(genRes.toString());
    			mTracer.debugT(request.toString());
    		}
        }
    }
    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveConfigChanges(java.lang.String, com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair[])
     */
    @Override
    public SAP_ITSAM_IDM_GetConfigChangesResult retrieveConfigChanges(String aLocale, SAP_ITSAM_IDM_KeyValuePair[] filter)
    {
        return configHistoryInstance.retrieveConfigChanges(aLocale, filter);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveAssignmentTypeDetails(java.lang.String, int)
     */
    @Override
    public SAP_ITSAM_IDM_AssignmentTypeDetails[] retrieveAssignmentTypeDetails(String aLocale, int aLinkId)
    {
        SAP_ITSAM_IDM_AssignmentTypeDetails[] result = null;
        IdmException exc = null;
        try
        {
            result = EntryUtil.getAssignmmentTypeDetails(aLocale, aLinkId);
        }
        catch (IdmException e)
        {
            exc = e;
            return null;
        }
        finally
        {
            if (mTracer.beDebug())
            {
                StringBuffer request = new StringBuffer(1000);
                request.append("Service: retriveAssignmentTypeDetails\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aLinkId: ").append(aLinkId).append("\n");
                if (exc != null)
                {
                    request.append("IdM Exception cause: ").append(exc.getCause()).append("\n");
                    request.append("IdM Exception message:").append(exc.getMessage()).append("\n");
                }
                mTracer.debugT(request.toString());
            }
        }
        return result;
    }

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveRepositoryTypes(java.lang.String, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_RepositoryTypesResult retrieveRepositoryTypes(String aLocale, String aFilter) {
		SAP_ITSAM_IDM_RepositoryTypesResult resResult = new SAP_ITSAM_IDM_RepositoryTypesResult();
		try {
			resResult = RepositoryUtil.retrieveRepositoryTypes(aLocale, aFilter);
			resResult.setResult(ResultUtil.getOKMessage());
		} catch (IdmException e) {
			resResult.setResult(e.convertToResult());
			return resResult;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrieveRepositoryTypes\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aFilter: ").append(aFilter == null ? "" : aFilter).append("\n");
				mTracer.debugT(request.toString());
			}
		}
		return resResult;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveNextName(java.lang.String, int)
	 */
	@Override
	public String retrieveNextName(String aLocale, int aItem) {
		String res = null;
		try {
			res = Utilities.getNextName(aLocale, aItem);
		} catch (IdmException e) {
			return null;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrieveNextName\n");
				request.append("\n");
				request.append("Result: ");
				if (res == null)
					request.append("null");
				else
					request.append(res.toString());
				mTracer.debugT(request.toString());
			}
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrievePackages(java.lang.String, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_PackageResult retrievePackages(String aLocale, String aSearchFilter) {
		SAP_ITSAM_IDM_PackageResult packResult = new SAP_ITSAM_IDM_PackageResult();
		try {
			packResult = PackageUtil.retrievePackages(aLocale, aSearchFilter);
			packResult.setResult(ResultUtil.getOKMessage());
		} catch (IdmException e) {
			packResult.setResult(e.convertToResult());
			return packResult;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrievePackages\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aSearchFilter: ").append(aSearchFilter == null ? "" : aSearchFilter).append("\n");
				mTracer.debugT(request.toString());
			}
		}
		return packResult;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#savePackageConstants(java.lang.String, int, com.sap.idm.jmx.SAP_ITSAM_IDM_PackageConstants)
	 */
	@Override
	public SAP_ITSAM_IDM_Result savePackageConstants(String aLocale, int aPacakgeID, SAP_ITSAM_IDM_PackageConstants aPackageConsts) {
		// Passes through to PackageUtil, which builds the result itself.
		return PackageUtil.savePackageConstants(aLocale, aPacakgeID, aPackageConsts);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrievePackageConstants(java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_PackageConstants retrievePackageConstants(String aLocale, int aPackageID) {
		SAP_ITSAM_IDM_PackageConstants packConsts = new SAP_ITSAM_IDM_PackageConstants();
		try {
			packConsts = PackageUtil.retrievePackageConstants(aLocale, aPackageID);
			packConsts.setResult(ResultUtil.getOKMessage());
		} catch (IdmException e) {
			packConsts.setResult(e.convertToResult());
			return packConsts;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrievePackageConstants\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aPackageID: ").append(aPackageID).append("\n");
				mTracer.debugT(request.toString());
			}
		}
		return packConsts;
	}

	/**
	 * Job operations down to forceRestartJob forward unchanged to manageJobsInstance.
	 */
	@Override
	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepository(String aLocale, String repName) {
		return manageJobsInstance.retrieveJobsForRepository(aLocale, repName);
	}

	@Override
	public SAP_ITSAM_IDM_JobResult retrieveJob(String aLocale, int jobID, long period) {
		return manageJobsInstance.retrieveJob(aLocale, jobID, period);
	}

	@Override
	public SAP_ITSAM_IDM_JobRunsResult retrieveJobRuns(String aLocale, int jobID, long period) {
		return manageJobsInstance.retrieveJobRuns(aLocale, jobID, period);
	}

	@Override
	public SAP_ITSAM_IDM_ScheduleRulesResult retrieveScheduleRules(String aLocale) {
		return manageJobsInstance.retrieveScheduleRules(aLocale);
	}

	@Override
	public SAP_ITSAM_IDM_Result startJob(String aLocale, int jobID) {
		return manageJobsInstance.startJob(aLocale, jobID);
	}

	@Override
	public SAP_ITSAM_IDM_Result stopJob(String aLocale, int jobID) {
		return manageJobsInstance.stopJob(aLocale, jobID);
	}

	@Override
	public SAP_ITSAM_IDM_Result forceRestartJob(String aLocale, int jobID) {
		return manageJobsInstance.forceRestartJob(aLocale, jobID);
	}

	/**
	 * Copying a repository is done by configChangeInstance, while creating, deleting, exporting
	 * and importing go through RepositoryUtil below.
	 */
	@Override
	public SAP_ITSAM_IDM_CopyRepositoryResult copyRepository(String aLocale, int copiedRepID, String newRepName, String newRepDescription) {
		return configChangeInstance.copyRepository(aLocale, copiedRepID, newRepName, newRepDescription);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#createRepository(java.lang.String, java.lang.String, java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_CopyRepositoryResult createRepository(String aLocale, String newRepName, String newRepDescription, int newRepType) {
		SAP_ITSAM_IDM_CopyRepositoryResult result = null;
		try {
			result = RepositoryUtil.createRepository(aLocale, newRepName, newRepDescription, newRepType);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			result = new SAP_ITSAM_IDM_CopyRepositoryResult();
			if (e.getErrorCode() > 0) {
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "MXI_Error_" + e.getErrorCode());
				// Prompt the user for any error message that has been returned.
				result.setResult(ResultUtil.getMessage(2, x, 2));
				return result;
			}
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: createRepository\n");
				request.append("newRepName: ").append(newRepName == null ? "" : newRepName).append("\n");
				request.append("newRepDescription: ").append(newRepDescription == null ? "" : newRepDescription).append("\n");
				request.append("newRepType: ").append(newRepType).append("\n");
				if (result != null) {
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
					request.append("Results: ").append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#deleteRepositories(java.lang.String, java.lang.Integer[])
	 */
	@Override
	public SAP_ITSAM_IDM_Result deleteRepositories(String aLocale, Integer[] aRepIDs) {
		// The IDs are copied into a list for RepositoryUtil in their given order; the array must
		// not be null.
		try {
			ArrayList<Integer> aRepIDList = new ArrayList<Integer>();
			for (int ndx = 0; ndx < aRepIDs.length; ndx++) {
				aRepIDList.add(aRepIDs[ndx]);
			}
			RepositoryUtil.deleteRepositories(aLocale, aRepIDList);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			return res;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			return res;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: deleteRepositories\n");
				request.append("\n");
				request.append("aCSV: ").append(aRepIDs != null ? aRepIDs.toString() : "null").append("\n");
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#exportRepositories(java.lang.String, java.lang.Integer[])
	 */
	@Override
	public SAP_ITSAM_IDM_GenericResult exportRepositories(String aLocale, Integer[] aRepositoryIDList) {
		// The export comes back as one pair with key CSV, holding the text importRepositories
		// accepts as its aCSV argument.
		SAP_ITSAM_IDM_GenericResult result = new SAP_ITSAM_IDM_GenericResult();
		try {
			ArrayList<Integer> repIdList = new ArrayList<Integer>();
			for (int ndx = 0; ndx < aRepositoryIDList.length; ndx++) {
				repIdList.add(aRepositoryIDList[ndx]);
			}
			String csv = RepositoryUtil.exportRepositories(aLocale, repIdList);
			SAP_ITSAM_IDM_KeyValuePair[] kvp = new SAP_ITSAM_IDM_KeyValuePair[1];
			kvp[0] = new SAP_ITSAM_IDM_KeyValuePair();
			kvp[0].setKey("CSV");
			kvp[0].setValue(csv);
			result.setKeyValuePairs(kvp);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: exportRepositories\n");
				request.append("\n");
				if (result != null) {
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
					request.append("Results: ").append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#importRepositories(java.lang.String, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_Result importRepositories(String aLocale, String aCSV) {
		// Returns ResultUtil's OK message or the converted error directly, with no wrapper object.
		try {
			RepositoryUtil.importRepositories(aLocale, aCSV);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			return res;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			return res;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: importRepositories\n");
				request.append("\n");
				request.append("aCSV: ").append(aCSV).append("\n");
				mTracer.debugT(request.toString());
			}
		}
	}

	@Override
	public SAP_ITSAM_IDM_Result saveJobConfiguration(String aLocale, SAP_ITSAM_IDM_Job job) {
		return manageJobsInstance.saveJobConfiguration(aLocale, job);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#searchApprovalsNF(java.lang.String, java.lang.String, int, boolean)
	 */
	@Override
	public SAP_ITSAM_IDM_RequestNFResult searchApprovalsNF(String aLocale, String aSearchString, int aOperationCode, boolean aSortDescent) {
		SAP_ITSAM_IDM_RequestNFResult result = new SAP_ITSAM_IDM_RequestNFResult();
		try {
			int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
			SAP_ITSAM_IDM_RequestNF[] reqNFs = ApprovalUtil.searchApprovalsNF(aLocale, currentusermskey, aSearchString, aOperationCode, aSortDescent);
			result.setRequestNFs(reqNFs);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_RequestNFResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: searchApprovalsNF\n");
				request.append("aSearchString: ").append(aSearchString).append("\n");
				SAP_ITSAM_IDM_RequestNF[] reqNFs = result.getRequestNFs();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (reqNFs == null)
					request.append("null");
				else {
					for (int i = 0; i < reqNFs.length; i++) {
						SAP_ITSAM_IDM_RequestNF req = reqNFs[i];
						request.append(req.toString()).append("\n");
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#getApproval(java.lang.String, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_RequestResult getApproval(String aLocale, String aRequestId) {
		SAP_ITSAM_IDM_RequestResult result = new SAP_ITSAM_IDM_RequestResult();
		try {
			int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
			SAP_ITSAM_IDM_Request[] reqs = ApprovalUtil.searchApprovals(aLocale, currentusermskey, "");
			SAP_ITSAM_IDM_Request[] reqtoreturn = new SAP_ITSAM_IDM_Request[]{};
			int reqId = -1;
			int auditId = -1;
			int taskId = -1;
			try {
				Vector ids = StringUtil.splitString(aRequestId, "!!");
				// With two parts the audit ID is also used as the request ID. For example,
				// "501!!17" sets reqId 501, so the first loop matches on getRequestID() == 501.
				if (ids.size() == 2) {
					auditId = Integer.parseInt((String)ids.get(0));
					reqId = auditId;
					taskId = Integer.parseInt((String)ids.get(1));
				} else {
					reqId = Integer.parseInt((String)ids.get(0));
				}
			} catch (Exception ex) {
				reqId = -1;
				taskId = -1;
				auditId = -1;
			}
			// The audit and task comparison is reached only when reqId is -1 while both other IDs
			// are set.
			if (reqs != null && reqs.length > 0 && reqId != -1) {
				for (int ndx = 0; ndx < reqs.length; ndx++) {
					if (reqs[ndx].getRequestID() == reqId) {
						reqtoreturn = new SAP_ITSAM_IDM_Request[1];
						reqtoreturn[0] = reqs[ndx];
						break;
					}
				}
			} else if (reqs != null && reqs.length > 0 && auditId != -1 && taskId != -1) {
				for (int ndx = 0; ndx < reqs.length; ndx++) {
					if ((reqs[ndx].getAuditID() == auditId) && (reqs[ndx].getTaskID() == taskId)){
						reqtoreturn = new SAP_ITSAM_IDM_Request[1];
						reqtoreturn[0] = reqs[ndx];
						break;
					}
				}
			}
			result.setRequest(reqtoreturn);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_RequestResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: getApproval\n");
				request.append("aRequestId: ").append(aRequestId).append("\n");
				SAP_ITSAM_IDM_Request[] reqs = result.getRequest();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (reqs == null)
					request.append("null");
				else {
					for (int i = 0; i < reqs.length; i++) {
						SAP_ITSAM_IDM_Request req = reqs[i];
						request.append(req.toString());
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#getApprovalNF(java.lang.String, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_RequestNFResult getApprovalNF(String aLocale, String aRequestId) {
		SAP_ITSAM_IDM_RequestNFResult result = new SAP_ITSAM_IDM_RequestNFResult();
		try {
			int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
			SAP_ITSAM_IDM_RequestNF[] reqNFs = ApprovalUtil.searchApprovalsNF(aLocale, currentusermskey, "", -1, true);
			SAP_ITSAM_IDM_RequestNF[] reqNFtoreturn = new SAP_ITSAM_IDM_RequestNF[]{};
			int reqId = -1;
			int auditId = -1;
			int taskId = -1;
			try {
				Vector ids = StringUtil.splitString(aRequestId, "!!");
				if (ids.size() == 2) {
					auditId = Integer.parseInt((String)ids.get(0));
					taskId = Integer.parseInt((String)ids.get(1));
				} else {
					reqId = Integer.parseInt((String)ids.get(0));
				}
			} catch (Exception ex) {
				reqId = -1;
				taskId = -1;
				auditId = -1;
			}
			if (reqNFs != null && reqNFs.length > 0 && reqId != -1) {
				for (int ndx = 0; ndx < reqNFs.length; ndx++) {
					if (reqNFs[ndx].getRequestId() == reqId) {
						reqNFtoreturn = new SAP_ITSAM_IDM_RequestNF[1];
						reqNFtoreturn[0] = reqNFs[ndx];
						break;
					}
				}
			} else if (reqNFs != null && reqNFs.length > 0 && auditId != -1 && taskId != -1) {
				for (int ndx = 0; ndx < reqNFs.length; ndx++) {
					if ((reqNFs[ndx].getAuditId() == auditId) && (reqNFs[ndx].getTaskId() == taskId)) {
						reqNFtoreturn = new SAP_ITSAM_IDM_RequestNF[1];
						reqNFtoreturn[0] = reqNFs[ndx];
						break;
					}
				}
			}
			result.setRequestNFs(reqNFtoreturn);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_RequestNFResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: getApprovalNF\n");
				request.append("aRequestId: ").append(aRequestId).append("\n");
				SAP_ITSAM_IDM_RequestNF[] reqNFs = result.getRequestNFs();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (reqNFs == null)
					request.append("null");
				else {
					for (int i = 0; i < reqNFs.length; i++) {
						SAP_ITSAM_IDM_RequestNF req = reqNFs[i];
						request.append(req.toString()).append("\n");
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveApprovers(java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_ApproverResult retrieveApprovers(String aLocale, int aRequestId) {
		SAP_ITSAM_IDM_ApproverResult result = new SAP_ITSAM_IDM_ApproverResult();
		try {
			SAP_ITSAM_IDM_Approver[] apps = ApprovalUtil.retrieveApprovers(aLocale, aRequestId);
			result.setApprovers(apps);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_ApproverResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: searchApprovalsNF\n");
				request.append("aRequestId: ").append(aRequestId).append("\n");
				SAP_ITSAM_IDM_Approver[] apps = result.getApprovers();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (apps == null)
					request.append("null");
				else {
					for (int i = 0; i < apps.length; i++) {
						SAP_ITSAM_IDM_Approver app = apps[i];
						request.append(app.toString()).append("\n");
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveApprovalHistory(java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_ApprovalHistoryElementResult retrieveApprovalHistory(String aLocale, int aRequestId) {
		SAP_ITSAM_IDM_ApprovalHistoryElementResult result = new SAP_ITSAM_IDM_ApprovalHistoryElementResult();
		try {
			SAP_ITSAM_IDM_ApprovalHistoryElement[] hist = ApprovalUtil.retrieveApprovalHistory(aLocale, aRequestId);
			result.setHistory(hist);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_ApprovalHistoryElementResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: searchApprovalsNF\n");
				request.append("aRequestId: ").append(aRequestId).append("\n");
				SAP_ITSAM_IDM_ApprovalHistoryElement[] hist = result.getHistory();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (hist == null)
					request.append("null");
				else {
					for (int i = 0; i < hist.length; i++) {
						SAP_ITSAM_IDM_ApprovalHistoryElement elem = hist[i];
						request.append(elem.toString()).append("\n");
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveApprovalHistoryByLink(java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_ApprovalDetailsResult retrieveApprovalHistoryByLink(String aLocale, int aLinkId) {
		// The helper's object replaces the initial one on success; on failure a fresh object
		// carries only the message.
		SAP_ITSAM_IDM_ApprovalDetailsResult result = new SAP_ITSAM_IDM_ApprovalDetailsResult();
		try {
			result = ApprovalUtil.retrieveApprovalHistoryByLink(aLocale, aLinkId);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_ApprovalDetailsResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: retrieveApprovalHistoryByLink\n");
				request.append("aLinkId: ").append(aLinkId).append("\n");
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#retrieveApprovalNFDetails(java.lang.String, int)
	 */
	@Override
	public SAP_ITSAM_IDM_RequestNFDetailsResult retrieveApprovalNFDetails(String aLocale, int aRequestId) {
		// Returns the detail rows of one request from ApprovalUtil, with the same error pattern as
		// the approval methods above.
		SAP_ITSAM_IDM_RequestNFDetailsResult result = new SAP_ITSAM_IDM_RequestNFDetailsResult();
		try {
			SAP_ITSAM_IDM_RequestNFDetails[] reqNFDets = ApprovalUtil.retrieveApprovalNFDetails(aLocale, aRequestId);
			result.setRequestNFDetails(reqNFDets);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_RequestNFDetailsResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: searchApprovalsNF\n");
				request.append("aRequestId: ").append(aRequestId).append("\n");
				SAP_ITSAM_IDM_RequestNFDetails[] reqNFDets = result.getRequestNFDetails();
				SAP_ITSAM_IDM_Result res = result.getResult();
				request.append("ResultCode:").append(res.getResultCode()).append("\n");
				request.append("Results: ").append("\n");
				if (reqNFDets == null)
					request.append("null");
				else {
					for (int i = 0; i < reqNFDets.length; i++) {
						SAP_ITSAM_IDM_RequestNFDetails reqNFDet = reqNFDets[i];
						request.append(reqNFDet.toString()).append("\n");
					}
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	//Approval Manager - getEnhancedApprovalUIState
	@Override
	public Boolean isApprovalNF(String aLocale) {
		// Reads the ID store boolean constant MX_ENHANCED_APPROVAL_UI with -2 as the second
		// argument. There is no catch, so a runtime exception reaches the caller after the trace.
		Boolean res = null;
		try {
			res = IDStoreUtil.readBoolConstant("MX_ENHANCED_APPROVAL_UI", -2);
		} finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: isApprovalNF\n");
				request.append("\n");
				request.append("Result: ");
				if (res == null)
					request.append("null");
				else
					request.append(res.toString());
				mTracer.debugT(request.toString());
			}
		}
		return res;
	}

	@Override
	public Integer getMaxFavoriteCount(String aLocale) {
		// Starts at -1 and is replaced by the MAX_FAVORITE_COUNT constant; without a catch, a
		// failing read propagates after the trace.
		Integer maxFavCount = -1;
		try {
			maxFavCount = IDStoreUtil.readIntegerConstant("MAX_FAVORITE_COUNT", -2);
		} finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: getMaxFavoriteCount\n");
				request.append("\n");
				request.append("Result: ");
				request.append(String.valueOf(maxFavCount));
				mTracer.debugT(request.toString());
			}
		}
		return maxFavCount;
	}

	@Override
	public Boolean showFavoritesTaskBar(String aLocale){
		// Combines the same two conditions retrieveTask uses for setShowFavorities. Any exception,
		// including a failed ID store read, answers false.
		Boolean res = false;
		try {
			if (EntryUtil.hasManageTabVisibility() &&
				IDStoreUtil.getIDStoreProperties(aLocale).showFavorites()) {
				res = true;
			}
		}catch (Exception ex){
			res = false;
		}finally{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: showFavoritesTaskBar\n");
				request.append("\n");
				request.append("Result: ");
				if (res == null)
					request.append("null");
				else
					request.append(res.toString());
				mTracer.debugT(request.toString());
			}
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#setAutoDelegate(java.lang.String, int, java.lang.String, java.lang.String, long, long, java.lang.String)
	 */
	@Override
	public SAP_ITSAM_IDM_ExecuteResult setAutoDelegate(String aLocale, int aAdminMSKEY, String aTargetMSKEY, String aDelegateMessage, long aValidFrom, long aValidTo, String aDelegateReason)
	{
		SAP_ITSAM_IDM_ExecuteResult result = new SAP_ITSAM_IDM_ExecuteResult();
		SAP_ITSAM_IDM_Result msg = new SAP_ITSAM_IDM_Result();
		SAP_ITSAM_IDM_Message m = new SAP_ITSAM_IDM_Message();
		String confirmMessage = "";
		try
		{
			confirmMessage = ApprovalUtil.setAutoDelegate(aLocale, aAdminMSKEY, aTargetMSKEY, aDelegateMessage, aValidFrom, aValidTo, aDelegateReason);
			//				 confirmation message (not empty if error)...
			if (!StringUtil.isEmpty(confirmMessage)) //if not empty, then it is a return message
			{
				// The exception only routes the non-empty confirmation into the catch below, which
				// turns it into the error result.
				throw new IdmException();
			}
			msg = ResultUtil.getOKMessage();
			result.setResult(msg);
			return result;
		}
		catch (IdmException e)
		{
			try
			{
				// Checks if the confirm message is an error code.
				Integer.parseInt(confirmMessage);
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "MXI_Error_" + confirmMessage);
                // Prompt the user for any error message that has been returned.
                result.setResult(ResultUtil.getMessage(2, x, 2));
                return result;
			}
			catch(Exception ex)
			{
				//default behavior
				result.setResult(ResultUtil.getMessage(2, confirmMessage, 2));
				return result;
			}
		}
		finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: processApprovalNF\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aAdminMSKEY: ").append(aAdminMSKEY).append("\n");
				request.append("aTargetMSKEY: ").append(aTargetMSKEY == null ? "null" : aTargetMSKEY).append("\n");
				request.append("aDelegateMessage: ").append(aDelegateMessage == null ? "null" : aDelegateMessage).append("\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#processApprovalNF2(java.lang.String, int, int, int, int, java.lang.String, long, long, long, long)
	 */
    @Override
    public SAP_ITSAM_IDM_ExecuteResult processApprovalNF2(String aLocale, int aOperation, int aPMskey, int aAuditId, int aTaskId, String aApproverReason, long aNewVF, long aNewVT, long aVF, long aVT) {
        // Delegates with an empty parameter and approval ID 0, so the two methods share one code
        // path.
        return processApprovalNFWithDelegation(aLocale, aOperation, "", 0, aPMskey, aAuditId, aTaskId, aApproverReason, aNewVF, aNewVT, aVF, aVT);

    }

    /**
     * Same error handling as setAutoDelegate. The caller's mskey is looked up inline as an
     * argument, so a failed lookup enters the catch with an empty confirmation message. Only a
     * numeric confirmation is mapped to an MXI_Error_ text.
     */
    @Override
    public SAP_ITSAM_IDM_ExecuteResult processApprovalNFWithDelegation(String aLocale, int aOperation, String aParameter, int aApprovalId, int aPMskey, int aAuditId, int aTaskId, String aApproverReason, long aNewVF, long aNewVT, long aVF, long aVT)
    {
    	SAP_ITSAM_IDM_ExecuteResult result = new SAP_ITSAM_IDM_ExecuteResult();
		SAP_ITSAM_IDM_Result msg = new SAP_ITSAM_IDM_Result();
		SAP_ITSAM_IDM_Message m = new SAP_ITSAM_IDM_Message();
		String confirmMessage = "";
		try
		{
			confirmMessage = ApprovalUtil.processApprovalNFWithDelegation(aLocale, aOperation, aParameter, aApprovalId, aPMskey, aAuditId,
					aTaskId, EntryUtil.getMskeyForCurrentUser(aLocale), aApproverReason, aNewVF, aNewVT, aVF, aVT);
			//				 confirmation message (not empty if error)...
			if (!StringUtil.isEmpty(confirmMessage)) //if not empty, then it is a return message
			{
				throw new IdmException();
			}
			msg = ResultUtil.getOKMessage();
			result.setResult(msg);
			return result;
		}
		catch (IdmException e)
		{
			try
			{
				// Checks if the confirm message is an error code.
				Integer.parseInt(confirmMessage);
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "MXI_Error_" + confirmMessage);
                // Prompt the user for any error message that has been returned.
                result.setResult(ResultUtil.getMessage(2, x, 2));
                return result;
			}
			catch(Exception ex)
			{
				//default behavior
				result.setResult(ResultUtil.getMessage(2, confirmMessage, 2));
				return result;
			}
		}
		finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: processApprovalNF\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aOperation: ").append(aOperation).append("\n");
				request.append("aParameter: ").append(aParameter).append("\n");
				request.append("aApprovalId: ").append(aApprovalId).append("\n");
				request.append("aPMskey: ").append(aPMskey).append("\n");
				request.append("aAuditId").append(aAuditId).append("\n");
				request.append("aTaskId: ").append(aTaskId).append("\n");
				request.append("aApproverReason: ").append(aApproverReason).append("\n");
				request.append("aNewVF: ").append(aNewVF).append("\n");
				request.append("aNewVT: ").append(aNewVT).append("\n");
				request.append("aVF: ").append(aVF).append("\n");
				request.append("aVT: ").append(aVT).append("\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
    }

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#searchPendingApprovals(java.lang.String, java.lang.String, com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair[])
     */
	@Override
	public SAP_ITSAM_IDM_RequestNFResult searchPendingApprovals(String aLocale, String aSearchString,
			SAP_ITSAM_IDM_KeyValuePair[] aAdvancedSearchMap) {
		SAP_ITSAM_IDM_RequestNFResult result = new SAP_ITSAM_IDM_RequestNFResult();
		try {
			int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
			java.util.HashMap filterMap = new java.util.HashMap();
			if (aAdvancedSearchMap != null && aAdvancedSearchMap.length > 0) {
				for (int ndx = 0; ndx < aAdvancedSearchMap.length; ndx++) {
					if (aAdvancedSearchMap[ndx] != null && aAdvancedSearchMap[ndx].getKey() != null &&
						aAdvancedSearchMap[ndx].getValue() != null)
						filterMap.put(aAdvancedSearchMap[ndx].getKey(), aAdvancedSearchMap[ndx].getValue());
				}
			}
			SAP_ITSAM_IDM_RequestNF[] reqNFs = ApprovalManagementUtil.searchPendingApprovals(aLocale, currentusermskey, aSearchString, filterMap);
			result.setRequestNFs(reqNFs);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_RequestNFResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer();
				request.append("Service: searchPendingApprovals\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aSearchString: ").append(aSearchString).append("\n");
				if (aAdvancedSearchMap != null)
					request.append("aAdvancedSearchMap: ").append(aAdvancedSearchMap.toString()).append("\n");
				else
					request.append("aAdvancedSearchMap: ").append("NULL\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#searchPendingApprovalsForCSV(java.lang.String, java.lang.String, com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair[])
     */
	@Override
	public SAP_ITSAM_IDM_GenericResult searchPendingApprovalsForCSV(String aLocale, String aSearchString,
			SAP_ITSAM_IDM_KeyValuePair[] aAdvancedSearchMap) {
		SAP_ITSAM_IDM_GenericResult result = new SAP_ITSAM_IDM_GenericResult();
		try {
			int currentusermskey = EntryUtil.getMskeyForCurrentUser(aLocale);
			java.util.HashMap filterMap = new java.util.HashMap();
			if (aAdvancedSearchMap != null && aAdvancedSearchMap.length > 0) {
				for (int ndx = 0; ndx < aAdvancedSearchMap.length; ndx++) {
					if (aAdvancedSearchMap[ndx] != null && aAdvancedSearchMap[ndx].getKey() != null &&
						aAdvancedSearchMap[ndx].getValue() != null)
						filterMap.put(aAdvancedSearchMap[ndx].getKey(), aAdvancedSearchMap[ndx].getValue());
				}
			}
			String csv = ApprovalManagementUtil.searchPendingApprovalsForCSV(aLocale, currentusermskey, aSearchString, filterMap);
			KeyValuePair[] kvp = new KeyValuePair[1];
			kvp[0] = new KeyValuePair("CSV", csv);
			result.setKeyValuePairs(kvp);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_GenericResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer();
				request.append("Service: searchPendingApprovalsForCSV\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				request.append("aSearchString: ").append(aSearchString).append("\n");
				if (aAdvancedSearchMap != null)
					request.append("aAdvancedSearchMap: ").append(aAdvancedSearchMap.toString()).append("\n");
				else
					request.append("aAdvancedSearchMap: ").append("NULL\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	// 7.2 Approval Management - Enabling the tab "Approval Management" via ID Store
	@Override
	public SAP_ITSAM_IDM_GenericResult is72ApprovalsEnabled(String aLocale) {
		// Answers "TRUE" or "FALSE" under the key "Result", so the client reads a string rather
		// than a boolean.
		SAP_ITSAM_IDM_GenericResult result = new SAP_ITSAM_IDM_GenericResult();
		try {
			String showTab = ApprovalManagementUtil.is72ApprovalsEnabled(aLocale) ? "TRUE" : "FALSE";
			KeyValuePair[] kvp = new KeyValuePair[1];
			kvp[0] = new KeyValuePair("Result", showTab);
			result.setKeyValuePairs(kvp);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_GenericResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer();
				request.append("Service: is72ApprovalsEnabled\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#isPackagesEnabled(java.lang.String)
	 */
	@Override
	public Boolean isPackagesEnabled(String aLocale) {
		// Returns null when PackageUtil throws any exception, so callers must treat null as
		// unknown rather than false.
		Boolean res = null;
		try {
			res = PackageUtil.isPackagesEnabled(aLocale);
		} catch (Exception ex) {
			return null;
		} finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: isPackagesEnabled\n");
				request.append("\n");
				request.append("Result: ");
				if (res == null)
					request.append("null");
				else
					request.append(res.toString());
				mTracer.debugT(request.toString());
			}
		}
		return res;
	}

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#checkRisks(java.lang.String, int, java.lang.String[])
     */
	@Override
	public SAP_ITSAM_IDM_GenericResult checkRisks(String aLocale, int aUserMskey, String[] aMskeys) {
		// Passes the user and the mskeys to GRCUtil.checkRisks and returns its text unchanged
		// under the key "Result".
		SAP_ITSAM_IDM_GenericResult result = new SAP_ITSAM_IDM_GenericResult();
		try {
			String rarResult = GRCUtil.checkRisks(aLocale, aUserMskey, aMskeys);
			KeyValuePair[] kvp = new KeyValuePair[1];
			kvp[0] = new KeyValuePair("Result", rarResult);
			result.setKeyValuePairs(kvp);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
			return result;
		} catch (IdmException e) {
			SAP_ITSAM_IDM_Result res = e.convertToResult();
			result = new SAP_ITSAM_IDM_GenericResult();
			result.setResult(res);
			return result;
		} finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer();
				request.append("Service: checkRisks\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
	}

	@Override
	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepositoryByType(String aLocale, int repositoryId,
			String repositoryName, int repositoryType, String repositoryTypeName) {
		// The helper's object replaces the initial one on success; on failure the initial empty
		// object receives the converted message.
		SAP_ITSAM_IDM_JobListResult result = new SAP_ITSAM_IDM_JobListResult();
		try {
			result = JobUtil.retrieveJobsForRepositoryByType(aLocale, repositoryId, repositoryName,
					repositoryType, repositoryTypeName);
			SAP_ITSAM_IDM_Result res = ResultUtil.getOKMessage();
			result.setResult(res);
		}catch(IdmException ex){
			SAP_ITSAM_IDM_Result res = ex.convertToResult();
			result.setResult(res);
		}finally {
			if (mTracer.beDebug()) {
				StringBuffer request = new StringBuffer();
				request.append("Service: checkRisks\n");
				request.append("aLocale: ").append(aLocale).append("\n");
				if (result == null)
					request.append("Result: null");
				else
				{
					SAP_ITSAM_IDM_Result res = result.getResult();
					request.append("ResultCode:").append(res.getResultCode()).append("\n");
				}
				mTracer.debugT(request.toString());
			}
		}
		return result;
	}

    /*
     * (non-Javadoc)
     * @see com.sap.idm.jmx.SAP_ITSAM_IDM_Service#isAssignmentDetailsVisible()
     */
	@Override
	public boolean isAssignmentDetailsVisible() {
		// The constant says whether to hide, so its value is inverted: true hides the details and
		// the method then returns false. The Boolean is unboxed on return.
		Boolean res = null;
		try {
			res = !IDStoreUtil.readBoolConstant("HIDE_ENHANCED_ASSIGNMENT_DETAILS", -2);
		} catch (Exception ex) {
			// in case of problem, it should be visible!
			return true;
		} finally
		{
			if (mTracer.beDebug())
			{
				StringBuffer request = new StringBuffer(1000);
				request.append("Service: isAssignmentDetailsVisible\n");
				request.append("\n");
				request.append("Result: ");
				if (res == null)
					request.append("null");
				else
					request.append(res.toString());
				mTracer.debugT(request.toString());
			}
		}
		return res;
	}

}
