package com.sap.idm.jmx.impl;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Dispatcher;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Job;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobInfo;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobListResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobRun;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobRunsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ScheduleRule;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ScheduleRulesResult;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.JobNotFoundException;
import com.sap.idm.jmx.exceptions.SaveJobConfigurationException;
import com.sap.idm.jmx.exceptions.StoredProcedureCallException;
import com.sap.idm.jmx.ic.entities.Result;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.PrivilegeUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

// * Provides access to manage jobs
public class SAP_ITSAM_IDM_Service_ManageJobsImpl {
	
	// get a logging location
	private static LogUtil logUtil = new LogUtil(Location.getLocation(SAP_ITSAM_IDM_Service_ManageJobsImpl.class));
	
	/**
	 * Write permission also implies read, because the read check accepts either privilege.
	 */
	private static final String 	PERMISSION_CONFIG_R					= "SYSTEM_PARAMS_R";									// Permission to read job configurations
	private static final String 	PERMISSION_CONFIG_RW				= "SYSTEM_PARAMS_RW";									// Permission to change job configurations
	
	// constants - jobs
	private static final String 	JOBS_TABLE							= "mc_jobs";										// name of jobs table
	/**
	 * Reads go through this view, but updates go to JOBS_TABLE using the same column constants. A
	 * renamed constant must match both.
	 */
	private static final String 	JOBLIST_VIEW 						= "mcv_joblist";									// name of jobs view
	private static final String 	JOBLIST_VIEW_COLUMN_STATETEXT 		= "StateText";										// joblist column state text
	private static final String 	JOBLIST_VIEW_COLUMN_GROUP_NAME		= "Group_Name";										// joblist column group name
	private static final String 	JOBLIST_VIEW_COLUMN_IDSTORE			= "idstore";										// joblist column id store
	private static final String 	JOBLIST_VIEW_COLUMN_JOBID			= "JobId";											// joblist column job id
	private static final String 	JOBLIST_VIEW_COLUMN_JOBGUID			= "JobGuid";										// joblist column job guid
	private static final String 	JOBLIST_VIEW_COLUMN_GROUP_ID		= "Group_Id";										// joblist column group id
	private static final String 	JOBLIST_VIEW_COLUMN_NAME			= "Name";										// joblist column name
	private static final String 	JOBLIST_VIEW_COLUMN_DESCRIPTION		= "Description";									// joblist column description
	private static final String 	JOBLIST_VIEW_COLUMN_SCHEDULE_RULE	= "Schedule_Rule";									// joblist column schedule rule
	private static final String 	JOBLIST_VIEW_COLUMN_ENGINE_TYPE		= "Engine_Type";									// joblist column engine type
	private static final String 	JOBLIST_VIEW_COLUMN_MACHINE			= "Machine";										// joblist column job machine
	private static final String 	JOBLIST_VIEW_COLUMN_STARTTIME		= "StartTime";										// joblist column job start time
	private static final String 	JOBLIST_VIEW_COLUMN_STOPTIME	 	= "StopTime";										// joblist column job stop time
	private static final String		JOBLIST_VIEW_COLUMN_JOBCOUNTER		= "JobCounter";										// joblist column job counter
	private static final String		JOBLIST_VIEW_COLUMN_STATE			= "State";											// joblist column job state
	private static final String		JOBLIST_VIEW_COLUMN_ACTIVE			= "Active";											// joblist column active
	private static final String		JOBLIST_VIEW_COLUMN_STATUS			= "Status";											// joblist column job status
	private static final String		JOBLIST_VIEW_COLUMN_STATUSTEXT		= "StatusText";										// joblist column job status text
	private static final String		JOBLIST_VIEW_COLUMN_NUMERRORS		= "NumErrors";										// joblist column job errors
	private static final String		JOBLIST_VIEW_COLUMN_NUMTRIES		= "NumTries";										// joblist column job tries
	private static final String		JOBLIST_VIEW_COLUMN_NUMENTRIES		= "NumEntries";										// joblist column job entries
	private static final String		JOBLIST_VIEW_COLUMN_CURRENTENTRY	= "CurrentEntry";									// joblist column job current entry
	private static final String		JOBLIST_VIEW_COLUMN_CURRENTTIME		= "CurrentTime";									// joblist column job current time
	private static final String		JOBLIST_VIEW_COLUMN_SCHEDULEDTIME	= "ScheduledTime";									// joblist column job scheduled time
	private static final String  	JOBLIST_VIEW_COLUMN_MAX_LOGENTRIES	= "Max_LogEntries";									// joblist column job max log entries
	private static final String  	JOBLIST_VIEW_COLUMN_MAX_SAVEJOBS  	= "Max_SaveJobs";									// joblist column job max save jobs
	private static final String  	JOBLIST_VIEW_COLUMN_TEST			= "Test";											// joblist column job test mode enabled
	private static final String  	JOBLIST_VIEW_COLUMN_CURRENT_MACHINE	= "Current_Machine";								// joblist column job current machine
	private static final String  	JOBLIST_VIEW_COLUMN_CHANGED_BY		= "Changed_By";										// joblist column changed by
	private static final String		JOBLIST_VIEW_COLUMN_CHANGED_DATE	= "Changed_Date";									// joblist column changed date
	private static final String		JOBLIST_VIEW_COLUMN_PROVISION		= "Provision";										// joblist column job is provisioned job
	private static final String		JOBLIST_VIEW_COLUMN_PRIORITY_DEF	= "Priority_Def";									// joblist column job default priority
	private static final String		JOBLIST_VIEW_COLUMN_LOCKED_JOB		= "Locked_Job";										// joblist column job is locked
	private static final String		JOBLIST_VIEW_COLUMN_LOCKED_BY		= "Locked_By";										// joblist column user who locked the job
	private static final String		JOBLIST_VIEW_COLUMN_LOCKED_DATE		= "Locked_Date";									// joblist column datetime when the job was locked
	private static final String		JOBLIST_VIEW_COLUMN_PRIORITY_ACTUAL	= "Priority_Actual";								// joblist column job actual priority
	private static final String		JOBLIST_VIEW_COLUMN_BOOTSTRAPJOB	= "BootstrapJob";									// joblist column job bootstrap job
	private static final String		JOBLIST_VIEW_COLUMN_REPOSITORY		= "Repository";										// joblist column repository name
	private static final String		JOBLIST_VIEW_COLUMN_SHAREDMASTER	= "SharedMaster";									// joblist column repository sharedmaster
	
	private static final String		JOBLOG_VIEW							= "MCMV_JOBLOG";									// name of job log view
	private static final String		MCMV_JOBLOG_COLUMN_LOG_ID			= "log_id";											// joblog column job log id
	private static final String		MCMV_JOBLOG_COLUMN_JOB_ID			= "job_id";											// joblog column job job id		
	private static final String		MCMV_JOBLOG_COLUMN_JOBNAME			= "name"; 											// joblog column job name		
	private static final String		MCMV_JOBLOG_COLUMN_LOGDATE			= "logdate";										// joblog column job logdate		
	private static final String		MCMV_JOBLOG_COLUMN_TIME_USED		= "time_used";										// joblog column job time_used		
	private static final String		MCMV_JOBLOG_COLUMN_TOTAL			= "total";											// joblog column job total		
	private static final String		MCMV_JOBLOG_COLUMN_ADDS				= "adds";											// joblog column job adds		
	private static final String		MCMV_JOBLOG_COLUMN_MODS				= "mods";											// joblog column job mods		
	private static final String		MCMV_JOBLOG_COLUMN_NOOP				= "noop";											// joblog column job noop		
	private static final String		MCMV_JOBLOG_COLUMN_DELS				= "dels";											// joblog column job dels		
	private static final String		MCMV_JOBLOG_COLUMN_WARNS			= "warns";											// joblog column job warns		
	private static final String		MCMV_JOBLOG_COLUMN_ERRS				= "errs";											// joblog column job errs
	private static final String		MCMV_JOBLOG_COLUMN_DISPATCHER		= "dispatcher";										// joblog column job dispatcher
	private static final String		MCMV_JOBLOG_COLUMN_DESCRIPTION		= "description";									// joblog column job description
	private static final String 		MCMV_JOBLOG_COLUMN_LOG_DETAILS		= "mcmv_data";										// joblog column log details
	private static final String 		MCMV_JOBLOG_COLUMN_LOG_PATH			= "mcmv_path";										// joblog column log path
	
	// constants - schedule rules
	private static final String		SCHEDRULES_VIEW						= "MCV_SCHEDRULES";									// name of job schedule rules view
	private static final String		SCHEDRULES_COLUMN_RULENO			= "RULENO";											// job schedule rules column rule number
	private static final String		SCHEDRULES_COLUMN_NAME				= "NAME";											// job schedule rules column name
	private static final String		SCHEDRULES_COLUMN_RULE_TYPE			= "RULE_TYPE";										// job schedule rules column rule type
	private static final String		SCHEDRULES_COLUMN_DESCRIPTION		= "description";									// job schedule rules column description
	private static final String		SCHEDRULES_COLUMN_RULE_NAME			= "RULE_NAME";										// job schedule rules column rulename
	private static final String		SCHEDRULES_COLUMN_WEEKDAYS			= "WEEKDAYS";										// job schedule rules column weekdays
	
	// constants - job dispatchers
	private static final String		JOB_DISPATCHERS_VIEW				= "mcv_job_dispatchers";							// mcv_job_dispatchers view
	private static final String 	JOB_DISPATCHERS_COLUMN_DISPATCHERID	= "dispatcherid";									// mcv_job_dispatchers column dispatcherid
	private static final String		JOB_DISPATCHERS_COLUMN_JOBID		= "jobid";											// mcv_job_dispatchers column jobid
	private static final String		JOB_DISPATCHERS_COLUMN_MACHINE		= "machine";										// mcv_job_dispatchers column machine
	
	/**
	 * Values stored in the State column. The two save paths map between them when the active flag
	 * changes.
	 */
	public static final int JOB_STATE_DISABLED				= 0;		// job is disabled
	public static final int JOB_STATE_IDLE					= 1;		// job is idle
	public static final int JOB_STATE_RUNNING				= 2;		// job is running
	public static final int JOB_STATE_STOPPING				= 3;		// job should be stopped
	public static final int JOB_STATE_ERROR					= -1;		// job is in error state
	private static final int JOB_STATE_TIMEOUT				= -2;		// job is in timeout state

	
	/**
	 * Lists only the id and name of each job in one repository. A missing read permission and a
	 * database failure both come back inside the result object; nothing is thrown.
	 */
	public SAP_ITSAM_IDM_JobListResult retrieveJobsForRepository(String aLocale, String repName){
		String methodName = "retrieveJobsForRepository";
		logUtil.infoT(methodName, "Retrieving Jobs for repository {0}", repName);
		Connection dbConnection = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		SAP_ITSAM_IDM_JobListResult rc = new SAP_ITSAM_IDM_JobListResult();
		try{
			dbConnection = DBConnectionManager.getConnection();
			
			// The connection is taken before this check. The finally block still closes it when
			// the check fails.
			if(!hasReadConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermView");
				throw new IdmException(2, message);
			}
			
			// create and execute sql statement
			StringBuffer query = new StringBuffer();
			query.append("SELECT " + JOBLIST_VIEW_COLUMN_JOBID + ", " + JOBLIST_VIEW_COLUMN_NAME);
			query.append(" FROM " + JOBLIST_VIEW);
			query.append(" WHERE " + JOBLIST_VIEW_COLUMN_REPOSITORY);
			// In SQL, "= NULL" matches no row, so a null repName must become IS NULL, with no
			// parameter bound. A null repName therefore lists the jobs with no repository.
			if(repName != null){
				query.append(" = ?");
			}else{
				query.append(" IS NULL");
			}
			st = dbConnection.prepareStatement(query.toString());
			if(repName != null){
				st.setString(1, repName);
			}
			rs = st.executeQuery();
			
			// process results
			LinkedList jobList = new LinkedList();
			while(rs.next()){
				String jobName = rs.getString(JOBLIST_VIEW_COLUMN_NAME);
				jobName = Utilities.RemoveRepositoryAppendix(jobName, repName);
				jobList.add(new SAP_ITSAM_IDM_JobInfo(rs.getInt(JOBLIST_VIEW_COLUMN_JOBID), jobName, null, null, null, null));
			}
			rc.setJobInfos((SAP_ITSAM_IDM_JobInfo[]) jobList.toArray(new SAP_ITSAM_IDM_JobInfo[jobList.size()]));
			
			rc.setResult(ResultUtil.getOKMessage());
			logUtil.infoT(methodName, "Successfully retrieved Jobs for repository {0}", repName);
		}catch(IdmException idMEx){
			rc.setResult(idMEx.convertToResult());
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			String errorMessageText = getMessageText(aLocale, "RetrieveJobsForRepFailed", new String[]{repName});
			Result result = logErrorAndGenerateResult(methodName, e, errorMessageText);
			rc.setResult(result);
		}finally{
			JDBCUtil.cleanupConnections(rs, st, dbConnection);
		}
		return rc;
	}

	
	// * Retrieves a job given its id, together with its job runs, schedule rules and dispatchers.
	// * @param aLocale current language
	// * @param jobId The ID of the job to be searched for in the job system view.
	// * @param period time span in seconds for the job runs, 0 for all job runs
	// * @return the job result containing the job details.
	public SAP_ITSAM_IDM_JobResult retrieveJob(String aLocale, int jobId, long period){
		String methodName = "retrieveJob";
		logUtil.infoT(methodName, "Retrieving Job {0} with Job Runs period {1}", jobId, period);
		Connection dbConnection = null;
		SAP_ITSAM_IDM_JobResult rc = new SAP_ITSAM_IDM_JobResult();
		try{
			dbConnection = DBConnectionManager.getConnection();
			if(!hasReadConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermView");
				throw new IdmException(2, message);
			}
			// Throws JobNotFoundException when no row has this id. The handler below turns that
			// into a placeholder job rather than an error.
			SAP_ITSAM_IDM_Job job = retrieveJob(aLocale, jobId, dbConnection);
			
			// set job details
			rc.setJob(job);
			// set job runs
			SAP_ITSAM_IDM_JobRun[] jobRuns = retrieveJobRuns(jobId, period, dbConnection);
			rc.setJobRuns(jobRuns);
			// set schedule rules
			SAP_ITSAM_IDM_ScheduleRule[] scheduleRules = retrieveScheduleRules(dbConnection);
			rc.setScheduleRules(scheduleRules);
			// set dispatchers
			SAP_ITSAM_IDM_Dispatcher[] dispatchers = retrieveJobDispatchers(dbConnection, jobId);
			rc.setDispatchers(dispatchers);
			
			logUtil.infoT(methodName, "Successfully retrieved Job {0} with Job Runs period {1}", jobId, period);
			rc.setResult(ResultUtil.getOKMessage());
		}catch(JobNotFoundException e){
			// deleted job
			SAP_ITSAM_IDM_Job dummyJob = new SAP_ITSAM_IDM_Job();
			// A job id of -1 marks a deleted job. The result is still OK, and runs, schedule rules
			// and dispatchers stay unset, so callers must check the id rather than the result.
			dummyJob.setJobID(-1);
			dummyJob.setJobName("This job is deleted");
			logUtil.infoT(methodName, "Job with id {0} not found", jobId);

			rc.setJob(dummyJob);
			rc.setResult(ResultUtil.getOKMessage());
		}catch(IdmException idMEx){
			rc.setResult(idMEx.convertToResult());
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			String messageText = getMessageText(aLocale, "RetrieveJobFailed", new String[]{String.valueOf(jobId)});
			Result result = logErrorAndGenerateResult(methodName, e, messageText);
			rc.setResult(result);
		}finally{
			// Only the connection is closed here, because each helper closes its own statement and
			// result set.
			JDBCUtil.cleanupConnections(null, null, dbConnection);
		}
		return rc;
	}
	
	
	// retrieves and returns job details
	private SAP_ITSAM_IDM_Job retrieveJob(String aLocale, int jobId, Connection dbConnection) throws SQLException, JobNotFoundException{
		String jobQuery = "SELECT " + JOBLIST_VIEW_COLUMN_STATETEXT + ", " + JOBLIST_VIEW_COLUMN_GROUP_NAME + ", " + JOBLIST_VIEW_COLUMN_IDSTORE + ", " + JOBLIST_VIEW_COLUMN_JOBID + ", "+
		JOBLIST_VIEW_COLUMN_JOBGUID + ", " + JOBLIST_VIEW_COLUMN_GROUP_ID  + ", " + JOBLIST_VIEW_COLUMN_NAME + ", " + JOBLIST_VIEW_COLUMN_DESCRIPTION + ", " + JOBLIST_VIEW_COLUMN_SCHEDULE_RULE + ", " + JOBLIST_VIEW_COLUMN_ENGINE_TYPE + ", " +
		JOBLIST_VIEW_COLUMN_MACHINE + ", " + JOBLIST_VIEW_COLUMN_STARTTIME + ", "+ JOBLIST_VIEW_COLUMN_STOPTIME + ", " + JOBLIST_VIEW_COLUMN_JOBCOUNTER + ", " + JOBLIST_VIEW_COLUMN_STATE + ", " +
		JOBLIST_VIEW_COLUMN_ACTIVE + ", " + JOBLIST_VIEW_COLUMN_STATUS + ", " + JOBLIST_VIEW_COLUMN_STATUSTEXT + ", " + JOBLIST_VIEW_COLUMN_NUMERRORS + ", " + JOBLIST_VIEW_COLUMN_NUMTRIES + ", " +
		JOBLIST_VIEW_COLUMN_NUMENTRIES + ", " + JOBLIST_VIEW_COLUMN_CURRENTENTRY + ", " + JOBLIST_VIEW_COLUMN_CURRENTTIME + ", " + JOBLIST_VIEW_COLUMN_SCHEDULEDTIME + ", "+ JOBLIST_VIEW_COLUMN_MAX_LOGENTRIES + ", "+
		JOBLIST_VIEW_COLUMN_MAX_SAVEJOBS + ", " + JOBLIST_VIEW_COLUMN_TEST + ", " + JOBLIST_VIEW_COLUMN_CURRENT_MACHINE + ", " + JOBLIST_VIEW_COLUMN_CHANGED_BY + ", " +
		JOBLIST_VIEW_COLUMN_CHANGED_DATE + ", " + JOBLIST_VIEW_COLUMN_PROVISION + ", " + JOBLIST_VIEW_COLUMN_PRIORITY_DEF + ", " + JOBLIST_VIEW_COLUMN_LOCKED_JOB + ", "+ JOBLIST_VIEW_COLUMN_LOCKED_BY + ", " +
		JOBLIST_VIEW_COLUMN_LOCKED_DATE + ", "+ JOBLIST_VIEW_COLUMN_PRIORITY_ACTUAL + ", " + JOBLIST_VIEW_COLUMN_BOOTSTRAPJOB + ", " + JOBLIST_VIEW_COLUMN_REPOSITORY + ", "+ JOBLIST_VIEW_COLUMN_SHAREDMASTER +
		" FROM " + JOBLIST_VIEW + " WHERE " + JOBLIST_VIEW_COLUMN_JOBID + " = ?";
		PreparedStatement st = null;
		ResultSet result = null;
		try{
			st = dbConnection.prepareStatement(jobQuery);
			st.setInt(1, jobId);
			// read the job row
			result = st.executeQuery();
			LinkedList eventList = new LinkedList();
			SAP_ITSAM_IDM_Job job = null;
			// Only the first row is read. The job id is expected to select at most one row.
			if(result.next()){
				// create the job object
				String jobName = result.getString(JOBLIST_VIEW_COLUMN_NAME); 
				String repName = result.getString(JOBLIST_VIEW_COLUMN_REPOSITORY);
				jobName = Utilities.RemoveRepositoryAppendix(jobName, repName);
				job = new SAP_ITSAM_IDM_Job(
						result.getInt(JOBLIST_VIEW_COLUMN_JOBID),
						result.getInt(JOBLIST_VIEW_COLUMN_STATE),
						jobName,
						result.getString(JOBLIST_VIEW_COLUMN_DESCRIPTION),
						result.getInt(JOBLIST_VIEW_COLUMN_SCHEDULE_RULE),
						toDate(result.getTimestamp(JOBLIST_VIEW_COLUMN_SCHEDULEDTIME)),
						result.getBoolean(JOBLIST_VIEW_COLUMN_ACTIVE),
						result.getBoolean(JOBLIST_VIEW_COLUMN_TEST),
						null,
						null,
						null,
						null);
			}else{
				String messageText = getMessageText(aLocale, "RetrieveJobFailed", new String[]{String.valueOf(jobId)});
				throw new JobNotFoundException(messageText);
			}
			return job;
		}finally{
			// The connection belongs to the caller and is deliberately not closed here.
			JDBCUtil.cleanupConnections(result, st, null);
		}
	}
		
	
	
	// retrieves and returns information about job runs of a specified job
	public SAP_ITSAM_IDM_JobRunsResult retrieveJobRuns(String aLocale, int jobID, long period){
		// The period is in seconds, and 0 returns all runs. Permission and database failures are
		// reported in the result, not thrown.
		String methodName = "retrieveJobRuns";
		logUtil.infoT(methodName, "Retrieving Job runs of job with id {0} and logdate >= current database time minus {1} seconds", jobID, period);
		Connection dbConnection = null;
		SAP_ITSAM_IDM_JobRunsResult rc = new SAP_ITSAM_IDM_JobRunsResult();
		try{
			dbConnection = DBConnectionManager.getConnection();
			if(!hasReadConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermView");
				throw new IdmException(2, message);
			}
			SAP_ITSAM_IDM_JobRun[] jobRuns = retrieveJobRuns(jobID, period, dbConnection);
			
			rc.setJobRuns(jobRuns);
			rc.setResult(ResultUtil.getOKMessage());
			logUtil.infoT(methodName, "Successfully retrieved job runs of job with id {0} and logdate >= current database time minus {1} seconds", jobID, period);
		}catch(IdmException idMEx){
			rc.setResult(idMEx.convertToResult());
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			String messageText = getMessageText(aLocale, "RetrieveJobRunsFailed", new String[]{String.valueOf(jobID)});
			Result result = logErrorAndGenerateResult(methodName, e, messageText);
			rc.setResult(result);
		}finally{
			JDBCUtil.cleanupConnections(null, null, dbConnection);
		}
		return rc;
	}

	
	// retrieves and returns information about job runs of a specified job
	private SAP_ITSAM_IDM_JobRun[] retrieveJobRuns(int jobID, long period, Connection dbConnection) throws SQLException{
		// Uses the caller's connection and closes only its own statement and result set. An empty
		// log yields an empty array, not null.
		String methodName = "retrieveJobRuns";
		logUtil.infoT(methodName, "Retrieving Job runs of job with id {0} and logdate >= current database time minus {1} seconds, oracle/db2 mode: ", jobID, period , (DBConnectionManager.isOracleMode() || DBConnectionManager.isDB2Mode()));
		String queryString =
				"SELECT " + MCMV_JOBLOG_COLUMN_LOG_ID + ", " + MCMV_JOBLOG_COLUMN_JOB_ID + ", " + MCMV_JOBLOG_COLUMN_JOBNAME + ", " + MCMV_JOBLOG_COLUMN_LOGDATE + ", " + MCMV_JOBLOG_COLUMN_TIME_USED + ", " +
				MCMV_JOBLOG_COLUMN_TOTAL + ", " + MCMV_JOBLOG_COLUMN_ADDS + ", " + MCMV_JOBLOG_COLUMN_MODS + ", " + MCMV_JOBLOG_COLUMN_NOOP + ", " + MCMV_JOBLOG_COLUMN_DELS + ", " +
				MCMV_JOBLOG_COLUMN_WARNS + ", " + MCMV_JOBLOG_COLUMN_ERRS + ", " + MCMV_JOBLOG_COLUMN_DISPATCHER + ", " + MCMV_JOBLOG_COLUMN_DESCRIPTION + ", " + MCMV_JOBLOG_COLUMN_LOG_DETAILS + ", " + MCMV_JOBLOG_COLUMN_LOG_PATH +
				" FROM " + JOBLOG_VIEW + " WHERE " + MCMV_JOBLOG_COLUMN_JOB_ID + " = ?";
		// A period of 0 adds no date filter and returns all runs. Otherwise the window ends at the
		// database clock, not the JVM clock. For example, a period of 3600 keeps runs logged in
		// the last hour. Each branch builds the interval in the SQL dialect of that database.
		if(period != 0){
			if(DBConnectionManager.isOracleMode()){
				queryString += " AND " + MCMV_JOBLOG_COLUMN_LOGDATE + " BETWEEN SYSDATE " + "- numtodsinterval(?, 'SECOND') AND SYSDATE"; 
			}else if (DBConnectionManager.isDB2Mode()){
				queryString += " AND " + MCMV_JOBLOG_COLUMN_LOGDATE + " BETWEEN SYSDATE " + "- ?  SECONDS AND SYSDATE"; 
			}else{
				queryString += " AND " + MCMV_JOBLOG_COLUMN_LOGDATE + " BETWEEN DATEADD(second, -?, GETDATE()) AND GETDATE()";
			}
		}
		PreparedStatement st = null;
		ResultSet result = null;
		try{
			logUtil.infoT(methodName, "retrieve Job Runs - using query: {0}", queryString);
			st = dbConnection.prepareStatement(queryString);
			st.setInt(1, jobID);
			// The date placeholder exists only when period != 0, so it is bound only under the
			// same condition. It is placeholder 2 because the job id is always placeholder 1.
			if(period != 0){
				st.setLong(2, period);
					logUtil.infoT(methodName, "using parameter: period: {0}", period);
			}
			// iterate over table with job runs and extract individual job runs
			result = st.executeQuery();
			LinkedList jobList = new LinkedList();
			while(result.next()){
				int errors = result.getInt(MCMV_JOBLOG_COLUMN_ERRS);
				int warnings = result.getInt(MCMV_JOBLOG_COLUMN_WARNS);
				int status;
				// Errors take precedence over warnings. For example, 1 error and 5 warnings gives
				// status 2, 0 errors and 3 warnings gives 1, and neither gives 0.
				if(errors > 0){
					// job failed
					status = 2;
				}else if (warnings > 0 ){
					// job finished with warnings
					status = 1;
				}else{
					status = 0; 
				}
				// create new job run object
				jobList.add(new SAP_ITSAM_IDM_JobRun(			
					result.getInt(MCMV_JOBLOG_COLUMN_ADDS),
					null,
					result.getInt(MCMV_JOBLOG_COLUMN_DELS),
					result.getString(MCMV_JOBLOG_COLUMN_DESCRIPTION),
					result.getString(MCMV_JOBLOG_COLUMN_DISPATCHER),
					null,
					errors,
					result.getInt(MCMV_JOBLOG_COLUMN_JOB_ID),
					result.getString(MCMV_JOBLOG_COLUMN_JOBNAME),
					toDate(result.getTimestamp(MCMV_JOBLOG_COLUMN_LOGDATE)),
					result.getString(MCMV_JOBLOG_COLUMN_LOG_DETAILS),
					result.getInt(MCMV_JOBLOG_COLUMN_LOG_ID),
					result.getString(MCMV_JOBLOG_COLUMN_LOG_PATH),
					null,
					result.getInt(MCMV_JOBLOG_COLUMN_MODS),
					result.getInt(MCMV_JOBLOG_COLUMN_NOOP),
					status,
					result.getInt(MCMV_JOBLOG_COLUMN_TIME_USED),
					result.getInt(MCMV_JOBLOG_COLUMN_TOTAL),
					warnings));
			}		
			
			SAP_ITSAM_IDM_JobRun[] jobRuns = (SAP_ITSAM_IDM_JobRun[]) jobList.toArray(new SAP_ITSAM_IDM_JobRun[jobList.size()]);
			return jobRuns;
		}finally{
			JDBCUtil.cleanupConnections(result, st, null);
		}
	}
	

	// retrieves and returns information about schedule rules
	public SAP_ITSAM_IDM_ScheduleRulesResult retrieveScheduleRules(String aLocale){
		// Schedule rules are not tied to any job. The same list is returned for every caller who
		// has read permission.
		String methodName = "retrieveScheduleRules";
		Connection dbConnection = null;
		SAP_ITSAM_IDM_ScheduleRulesResult rc = new SAP_ITSAM_IDM_ScheduleRulesResult();
		try{
			dbConnection = DBConnectionManager.getConnection();
			if(!hasReadConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermView");
				throw new IdmException(2, message);
			}
			SAP_ITSAM_IDM_ScheduleRule[] scheduleRules = retrieveScheduleRules(dbConnection);
			rc.setScheduleRules(scheduleRules);
			rc.setResult(ResultUtil.getOKMessage());
		}catch(IdmException idMEx){
			rc.setResult(idMEx.convertToResult());
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			String errorMessageText = getMessageText(aLocale, "RetrieveScheduleRulesFailed");
			Result result = logErrorAndGenerateResult(methodName, e, errorMessageText);
			rc.setResult(result);
		}finally{
			JDBCUtil.cleanupConnections(null, null, dbConnection);
		}
		return rc;
	}

	// retrieves and returns information about dispatchers
	private SAP_ITSAM_IDM_Dispatcher[] retrieveJobDispatchers(Connection dbConnection, int jobID) throws SQLException{
		// Returns an empty array when the job has no dispatcher rows.
		String query = "SELECT " + JOB_DISPATCHERS_COLUMN_DISPATCHERID + ", " + JOB_DISPATCHERS_COLUMN_MACHINE +
		" FROM " + JOB_DISPATCHERS_VIEW + " WHERE " + JOBLIST_VIEW_COLUMN_JOBID	+ " = ?";
		PreparedStatement st = null;
		ResultSet result = null;
		try{
			st = dbConnection.prepareStatement(query);
			st.setInt(1, jobID);
			result = st.executeQuery();
			LinkedList DispatcherList = new LinkedList();
			while(result.next()){
				// add dispatcher to the object collection
				DispatcherList.add(new SAP_ITSAM_IDM_Dispatcher(
						result.getInt(JOB_DISPATCHERS_COLUMN_DISPATCHERID),
						result.getString(JOB_DISPATCHERS_COLUMN_MACHINE),
						null, null, null, null));
			}
			SAP_ITSAM_IDM_Dispatcher[] dispatchers = (SAP_ITSAM_IDM_Dispatcher[]) DispatcherList.toArray(new SAP_ITSAM_IDM_Dispatcher[DispatcherList.size()]);
			return dispatchers;
		}finally{
			JDBCUtil.cleanupConnections(result, st, null);
		}
	}

	// retrieves and returns information about schedule rules
	private SAP_ITSAM_IDM_ScheduleRule[] retrieveScheduleRules(Connection dbConnection) throws SQLException{
		// Rules are returned sorted by name.
		String query = "SELECT " + SCHEDRULES_COLUMN_RULENO + ", " + SCHEDRULES_COLUMN_NAME + ", " + SCHEDRULES_COLUMN_RULE_TYPE + ", " + SCHEDRULES_COLUMN_DESCRIPTION + ", "+
		SCHEDRULES_COLUMN_RULE_NAME + ", " + SCHEDRULES_COLUMN_WEEKDAYS +
		" FROM " + SCHEDRULES_VIEW + " ORDER BY " + SCHEDRULES_COLUMN_NAME;
		PreparedStatement st = null;
		ResultSet result = null;
		try{
			st = dbConnection.prepareStatement(query);
			result = st.executeQuery();
			LinkedList ScheduleRulesList = new LinkedList();
			while(result.next()){
				// add schedule rule to the object collection
				ScheduleRulesList.add(new SAP_ITSAM_IDM_ScheduleRule(
						result.getInt(SCHEDRULES_COLUMN_RULENO),
						result.getString(SCHEDRULES_COLUMN_NAME),
						result.getInt(SCHEDRULES_COLUMN_RULE_TYPE),
						result.getString(SCHEDRULES_COLUMN_DESCRIPTION),
						result.getString(SCHEDRULES_COLUMN_RULE_NAME),
						result.getInt(SCHEDRULES_COLUMN_WEEKDAYS)));
			}		
			SAP_ITSAM_IDM_ScheduleRule[] scheduleRules = (SAP_ITSAM_IDM_ScheduleRule[]) ScheduleRulesList.toArray(new SAP_ITSAM_IDM_ScheduleRule[ScheduleRulesList.size()]);
			return scheduleRules;
		}finally{
			JDBCUtil.cleanupConnections(result, st, null);
		}
	}
	
	
	// takes a StoredProcedureCall object containing necessary information to run a stored procedure and runs this procedure.
	private SAP_ITSAM_IDM_Result runStoredProcedureForJob(String aLocale, StoredProcedureCall storedProcedureCall, String errorMessageKey, int jobID){
		// Opens a connection without auto-commit. The procedure's work is committed only when the
		// call and its status check both succeed, and is rolled back on any failure. Writing needs
		// the RW permission.
		String methodName = "runStoredProcedureForJob";
		Connection dbConnection = null;
		SAP_ITSAM_IDM_Result result = null;
		try{
			dbConnection = DBConnectionManager.getConnectionNoAutoCommit();
			if(!hasWriteConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermWrite");
				throw new IdmException(2, message);
			}
			StringBuffer callStatus = new StringBuffer();
			storedProcedureCall.databaseCall(aLocale, dbConnection);
			JDBCUtil.commit(dbConnection);
			result = ResultUtil.getOKMessage();
		}catch(IdmException idMEx){
			JDBCUtil.rollback(dbConnection);
			result = idMEx.convertToResult();
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			JDBCUtil.rollback(dbConnection);
			result = logErrorAndGenerateResult(methodName, e, getMessageText(aLocale, errorMessageKey, new String[]{String.valueOf(jobID)}));
		}finally{
			JDBCUtil.cleanupConnections(null, null, dbConnection);
		}
		return result;
	}
	
	
	// starts a specified job
	public SAP_ITSAM_IDM_Result startJob(String aLocale, int jobID){
		// prepare sql statement for start call
		String jobStartSql = "{call mc_job_run_now(?,?,?)}";
		// One input (the job id) and two outputs (integer status and text message) fill the three
		// placeholders.
		StoredProcedureCall storedProcedureCall = new StoredProcedureCall(jobStartSql, new int[]{jobID}, new int[]{Types.INTEGER, Types.VARCHAR});
		return runStoredProcedureForJob(aLocale, storedProcedureCall, "RunJobFailed", jobID);
	}
	
	// stops a specified job
	public SAP_ITSAM_IDM_Result stopJob(String aLocale, int jobID){
		// prepare sql statement for stop call
		String jobStopSql = "{call mc_job_stop_now(?,?,?)}";
		StoredProcedureCall storedProcedureCall = new StoredProcedureCall(jobStopSql, new int[]{jobID}, new int[]{Types.INTEGER, Types.VARCHAR});
		return runStoredProcedureForJob(aLocale, storedProcedureCall, "StopJobFailed", jobID);
	}
	
	// restarts a specified job
	public SAP_ITSAM_IDM_Result forceRestartJob(String aLocale, int jobID){
		// prepare sql statement for restart call
		String jobForceStartSql = "{call mc_job_force_restart(?)}";
		// No output types are given, so no status is read. Only an SQLException from the call
		// reports a failure.
		StoredProcedureCall storedProcedureCall = new StoredProcedureCall(jobForceStartSql, new int[]{jobID}, null);
		return runStoredProcedureForJob(aLocale, storedProcedureCall, "RestartJobFailed", jobID);
	}
	
	/**
	 * Checks write permission before any connection is opened. The state refresh, the row update
	 * and the schedule call all run in one transaction, so a failure in any of them rolls back all
	 * of them.
	 */
	public SAP_ITSAM_IDM_Result saveJobConfiguration(String aLocale, SAP_ITSAM_IDM_Job job){
		String methodName = "saveJobConfiguration";
		Connection dbConnection = null;
		SAP_ITSAM_IDM_Result result = null;
		try{
			if(!hasWriteConfigPermission(aLocale)){
				String message = getMessageText(aLocale, "NoPermWrite");
				throw new IdmException(2, message);
			}
			// The state from the caller is replaced with the one stored now. Every other field,
			// including active flag and schedule rule, comes from the caller.
			dbConnection = DBConnectionManager.getConnectionNoAutoCommit();
			// refresh job
			job = refreshJobState(aLocale, job, dbConnection);
			// save job configuration to database
			saveJobConfiguration(job, dbConnection);
			// Runs after the row update so the procedure sees the new active flag and schedule
			// rule in the same transaction.
			saveJobSchedule(aLocale, job, dbConnection);
			// commit
			JDBCUtil.commit(dbConnection);
			result = ResultUtil.getOKMessage();
		}catch(IdmException idMEx){
			JDBCUtil.rollback(dbConnection);
			result = idMEx.convertToResult();
			logUtil.traceError(methodName, idMEx);
		}catch(Exception e){
			JDBCUtil.rollback(dbConnection);
			String errorMessageText = getMessageText(aLocale, "SaveJobConfigFailed", new String[]{job.getJobName()});
			result = logErrorAndGenerateResult(methodName, e, errorMessageText);
		}finally{
			JDBCUtil.cleanupConnections(null, null, dbConnection);
		}
		return result;
	}
	
	// refreshes a job state for job enabling or disabling.
	// the given job contains additional job information which might have been changed by the user,
	// therefore only the state is taken from the job currently stored in the database
	private SAP_ITSAM_IDM_Job refreshJobState(String aLocale, SAP_ITSAM_IDM_Job job, Connection dbConnection) throws SQLException, JobNotFoundException{
		// Fails with JobNotFoundException when the job row is gone, which aborts the whole save.
		SAP_ITSAM_IDM_Job recentJob = retrieveJob(aLocale, job.getJobID(), dbConnection);  
		int recentJobState = recentJob.getJobStatus();
		job.setJobStatus(recentJobState);
		return job;
	}
	
	/**
	 * The active flag chosen by the caller decides which update runs. The two updates reset state
	 * in different ways.
	 */
	private void saveJobConfiguration(SAP_ITSAM_IDM_Job job, Connection dbConnection) throws SQLException, SaveJobConfigurationException{
		if(job.isEnabled()){
			saveJobConfigurationActive(job, dbConnection);
		}else{
			saveJobConfigurationInactive(job, dbConnection);
		}
	}
	
	// saves the job representation to the database to change job state to inactive/disabled.
	private void saveJobConfigurationInactive(SAP_ITSAM_IDM_Job job, Connection dbConnection) throws SQLException, SaveJobConfigurationException{
		// state change:
		// disabled job (Active=0):
		// - active = no
		// - reset job state to disabled if job state is timeout or error or idle 
		// - scheduled time = NULL
		String sqlUpdateStatementSetInactive = "UPDATE " + JOBS_TABLE + " SET " + JOBLIST_VIEW_COLUMN_SCHEDULE_RULE + " = ?, " + JOBLIST_VIEW_COLUMN_ACTIVE + " = 0, " +
		JOBLIST_VIEW_COLUMN_STATE + " = ?, " + JOBLIST_VIEW_COLUMN_SCHEDULEDTIME + " = NULL" + " WHERE " + JOBLIST_VIEW_COLUMN_JOBID + " = ?";
		PreparedStatement st = null;
		try{
			// Idle, error and timeout become disabled (0). Running (2) and stopping (3) are
			// written back unchanged, so disabling a running job keeps its state. The scheduled
			// time is cleared.
			int jobState = job.getJobStatus();
			if(jobState == JOB_STATE_IDLE || jobState == JOB_STATE_ERROR || jobState == JOB_STATE_TIMEOUT){
				jobState = JOB_STATE_DISABLED;
			}
			st = dbConnection.prepareStatement(sqlUpdateStatementSetInactive);
			st.setInt(1, job.getScheduleRule());
			st.setInt(2, jobState);
			st.setInt(3, job.getJobID());
			int count = st.executeUpdate();
			// Anything other than exactly one row, such as 0 when the id no longer exists, is
			// treated as failure and rolled back by the caller.
			if(count != 1){
				throw new SaveJobConfigurationException("Problems saving job configuration (inactive). " + count + " rows updated.");
			}
		}finally{
			JDBCUtil.cleanupConnections(null, st, null);
		}
	}
	
	// saves the job representation to the database to generally save the job configuration;
	private void saveJobConfigurationActive(SAP_ITSAM_IDM_Job job, Connection dbConnection) throws SQLException, SaveJobConfigurationException{
		// state change:
		// enabled job (Active=1):
		// - active = yes, 
		// - test = no 
		// - number of tries = 0
		// set job state to idle if job state is disabled or error
		
		String sqlUpdateStatementSetActive = "UPDATE " + JOBS_TABLE + " SET " + JOBLIST_VIEW_COLUMN_SCHEDULE_RULE + " = ?, " + JOBLIST_VIEW_COLUMN_ACTIVE + " = 1, " +
		JOBLIST_VIEW_COLUMN_TEST + " = 0, " + JOBLIST_VIEW_COLUMN_STATE + " = ?, " + JOBLIST_VIEW_COLUMN_NUMTRIES + " = 0" + " WHERE " + JOBLIST_VIEW_COLUMN_JOBID + " = ?";
		
		PreparedStatement st = null;
		try{
			int jobState = job.getJobStatus();
			// Disabled and error become idle (1). Timeout (-2), running and stopping are written
			// back unchanged. Enabling also clears test mode and resets the try count to 0.
			if(jobState == JOB_STATE_DISABLED || jobState == JOB_STATE_ERROR){
				jobState = JOB_STATE_IDLE;  
			}
			st = dbConnection.prepareStatement(sqlUpdateStatementSetActive);
			st.setInt(1, job.getScheduleRule());
			st.setInt(2, jobState);
			st.setInt(3, job.getJobID());
			int count = st.executeUpdate();
			if(count != 1){
				throw new SaveJobConfigurationException("Problems saving job configuration (active). " + count + " rows updated.");
			}
		}finally{
			JDBCUtil.cleanupConnections(null, st, null);
		}
	}
	
	
	// saves the job schedule to the database
	private void saveJobSchedule(String aLocale, SAP_ITSAM_IDM_Job job, Connection dbConnection) throws SQLException, StoredProcedureCallException{
		String methodName = "saveJobSchedule";
		// only enabled jobs are scheduled by calling mc_job_schedule
		if(job.isEnabled()){
			// The two inputs (job id and 0) fill placeholders 1 and 2. The status and message
			// outputs are 3 and 4. A disabled job makes no call, so its schedule is left to the
			// inactive update.
			StoredProcedureCall spc = new StoredProcedureCall("{call mc_job_schedule(?,?,?,?)}", new int[]{job.getJobID(), 0}, new int[]{Types.INTEGER, Types.VARCHAR});
			spc.databaseCall(aLocale, dbConnection);
		}
	}

	
	/**
	 * Wraps one stored procedure call. Placeholders are bound in a fixed order: every integer
	 * input first, then every output. The first output is read as an integer status and the second
	 * as a string message. The number of '?' in the call text must equal inputs plus outputs.
	 */
	class StoredProcedureCall{
		
		StoredProcedureCall(String storedProcedure, int[] inputParameters, int[] outputParameterTypes){
			this.storedProcedure       = storedProcedure;
			this.inputParameters       = inputParameters;
			this.outputParameterTypes  = outputParameterTypes;
		}
		
		/**
		 * Drains every remaining result set and update count of the statement. The loop ends only
		 * when getMoreResults() is false and getUpdateCount() is -1, which is the JDBC
		 * end-of-results signal. The CallableStatement contract advises handling all results
		 * before reading output parameters.
		 */
		private void consumeResults(Statement aStatement) throws SQLException {
			String methodName = "consumeResults";
			boolean result = aStatement.getMoreResults();
			int updateCount = aStatement.getUpdateCount();
			
			while( result || updateCount != -1 ) {
				if (result) {
					logUtil.debugT(methodName, "Ignoring result set");
				} else  if (updateCount != -1) {
					logUtil.debugT(methodName, "Ignoring update count {0}", updateCount);
				}
				
				result = aStatement.getMoreResults();
				
				if (result) {
					updateCount = aStatement.getUpdateCount();
				} else {
					updateCount = aStatement.getUpdateCount();
				}
			}
		}
		
		private void databaseCall(String aLocale, Connection dbConnection) throws SQLException, StoredProcedureCallException{
			String methodName = "databaseCall";
			String      SUCCESS = "successful";
			CallableStatement callableStatement = null;
			ResultSet rs = null;
			try{
				int parameterIndex = 1;
				// Must be called on the caller's connection, so the procedure takes part in the
				// caller's transaction. Only the statement is closed here. The connection is left
				// open for the caller to commit or roll back.
				callableStatement = dbConnection.prepareCall(this.storedProcedure);
				// set input parameters
				if(null != inputParameters){
					for(int i=0; i<inputParameters.length; i++){
						callableStatement.setInt(parameterIndex++, inputParameters[i]);
					}
				}
				// register output parameters
				if(null != outputParameterTypes){
					for(int i=0; i<outputParameterTypes.length; i++){
						callableStatement.registerOutParameter(parameterIndex++, outputParameterTypes[i]);
					}
				}
				// call procedure
				callableStatement.execute();
				consumeResults(callableStatement);
				
				if(null != outputParameterTypes){
					// skip a remaining result before reading the output parameters
					callableStatement.getMoreResults();
					// interpret status and error message
					int statusOutputIndexInt = inputParameters.length + 1;
					int statusOutputIndexString = statusOutputIndexInt + 1;
					// A status of 0 means success. Any other value is raised as
					// StoredProcedureCallException with the procedure's message, and the caller
					// rolls back the open transaction.
					int status = callableStatement.getInt(statusOutputIndexInt);
					if(status != 0){
						throw new StoredProcedureCallException(status, callableStatement.getString(statusOutputIndexString));
					}
				}
			}finally{
				JDBCUtil.cleanupConnections(rs, callableStatement, null);
			}
		}
		String storedProcedure = null;
		int[] inputParameters = null;
		int[] outputParameterTypes = null;
	}
	
	class StoredProcedureCallResult{
		StoredProcedureCallResult(int status, StringBuffer message){
			this.status = status;
			this.message = message;	
		}
		
		int status = 0;
		StringBuffer message = null; 
	}
	
	
	// converts a timestamp into a java date
	protected Date toDate(Timestamp timeStamp){
		// A null timestamp stays null. Precision finer than a millisecond is dropped because only
		// getTime() is carried over.
		Date convertedTime = null;
		if(timeStamp != null){
			convertedTime = new Date(timeStamp.getTime());
		}
		return convertedTime;
	}
	
	
	// checks read permissions to view objects
	private boolean hasReadConfigPermission(String aLocale){
		String methodName = "hasReadWriteConfigPermission";
		// Either the read or the write privilege grants read access. An IdmException from the
		// privilege lookup leaves both false, so the check denies.
		boolean hasReadConfigPermission = false;
		boolean hasWriteConfigPermission = false;
		try{
			PrivilegeUtil privUtil = PrivilegeUtil.instance(aLocale);
			// check if user has read or write privilege for system params
			hasReadConfigPermission = privUtil.hasPrivilege(PERMISSION_CONFIG_R);
			hasWriteConfigPermission = privUtil.hasPrivilege(PERMISSION_CONFIG_RW);
		}catch(IdmException idMEx){
			logUtil.traceError(methodName, idMEx);
		}
		return hasReadConfigPermission||hasWriteConfigPermission;
	}
	
	// checks write permissions
	private boolean hasWriteConfigPermission(String aLocale){
		// Only the RW privilege grants write access. A failed lookup denies.
		String methodName = "hasWriteConfigPermission";
		boolean hasWriteConfigPermission = false;
		try{
			PrivilegeUtil privUtil = PrivilegeUtil.instance(aLocale);
			// check if user has write privilege for system params
			hasWriteConfigPermission = privUtil.hasPrivilege(PERMISSION_CONFIG_RW);
		}catch(IdmException idMEx){
			logUtil.traceError(methodName, idMEx);
		}
		return hasWriteConfigPermission;
	}

	// logs an error message and generates an error result
	private Result logErrorAndGenerateResult(String methodName, Exception exception, String messageText){
		// trace error message
		logUtil.errorT(methodName, messageText);
		logUtil.traceError(methodName, exception);
		return ResultUtil.getMessage(2, messageText, 2);
	}

	// returns a localized error message
	private String getMessageText(String aLocale, String messageKey){
		// aLocale is used as a language code, and new Locale throws NullPointerException when it
		// is null.
		return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), messageKey);
	}
	
	private String getMessageText(String aLocale, String messageKey, String[] params){
		return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), messageKey, params);
	}
}
