/*
 * Static helpers that call database procedures and queries to start a job and to list the jobs of
 * a repository. startJob runs mc_jobrep_run_now on a connection without auto-commit, and commits
 * only when the returned status is 0. retrieveJobsForRepositoryByType first lists the jobs bound
 * to the repository name. If there are none, it reads the global jobs for the repository type,
 * resolves each one through findActualJob, and loads the names of the resolved ids. Every caught
 * failure is traced with a localized message and rethrown as IdmException with code 2.
 */
package com.sap.idm.jmx.ic.packages;

import com.sap.idm.jmx.SAP_ITSAM_IDM_JobInfo;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobListResult;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This util class contains methods manage Job.
 */
public class JobUtil {
	/**
	 * Shared tracer for the error lines and the debug stack traces written by every method.
	 */
	private static Location mTracer = Location.getLocation(JobUtil.class);
    private static String myClassName = "JobUtil";
    
    /**
     * 
     * @param aLocale is the locale for I18n
     * @param aJobId is the jobid to run
     * @param aJobName the job's name
     * @param aRepositoryId the repository id
     * @param aRepositoryName The repository name
     * @throws IdmException
     */
    public static void startJob(String aLocale, int aJobId, int aJobName, int aRepositoryId, String aRepositoryName) throws IdmException {
        // Method name passed to traceThrowableT so that debug traces show where the failure
        // happened.
        final String mn = "startJob";
        CallableStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        // ix tracks the parameter position, so the registered out parameter ends up at position 4,
        // which is the index read back after execute.
        int ix = 0;
        try
        {
            // Auto-commit is off, so the procedure's changes last only if the commit below runs;
            // the catch block rolls them back.
            conn = DBConnectionManager.getConnectionNoAutoCommit();
            //Example: {call mc_jobrep_run_now (47657, 98309, 1, ?)}
            stmt = conn.prepareCall("{call mc_jobrep_run_now (?,?,?,?)}");
            ix++;
            stmt.setInt(ix, aJobId);
            ix++;
            stmt.setInt(ix, aRepositoryId);
            ix++;
            stmt.setInt(ix, 1);
            ix++;
            stmt.registerOutParameter(ix, Types.INTEGER);
            stmt.execute();
            // The status comes back through out parameter 4. A non-zero value is thrown inside the
            // try, so it takes the same rollback and localized-message path as a SQL error.
            int status = stmt.getInt(4);
            //check status here
            if(status != 0)
            {
                throw new IdmException(2, "Return Status: "+ status);
            }
            JDBCUtil.commit(conn);
        } catch (Exception e)
        {
            // Rollback happens before the message is built, so a failed lookup of the message text
            // cannot leave the transaction open.
            JDBCUtil.rollback(conn);
            String[] params = new String[2];
            // aJobName is an int, and the concatenation turns it into text for the message
            // parameters.
            params[0]= "" + aJobName;
            params[1]= "" + aRepositoryName;            
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorStartingJobForRepository", params);
            mTracer.errorT(x + ":" + e.getMessage());
            if(mTracer.beDebug()){
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally
        {
            // Runs on success and on failure alike, so the connection is released even after the
            // rethrow.
            JDBCUtil.cleanupConnections(rs, stmt, conn);
        }
    }
    
    /**
     * 
     * @param aLocale The locale for I18n
     * @param aJobId the job to stop
     * @param aRepositoryId the repository id
     * @param aRepositoryName The repository name
     * @throws IdmException
     */
    public static void stopJob(String aLocale, int aJobId, int aRepositoryId, String aRepositoryName) throws IdmException {
    }    
    
    public static void restartJob(String aLocale, int aJobId, int aRepositoryId, String aRepositoryName) throws IdmException {
    }

    /**
     * helper method to find the actual job for a given repository (e.g. global delivered job).
     * @param aJobId the job id
     * @param aRepositoryId the repository id
     * @return actual job id
     */
    private static int findActualJob(String aLocale, int aJobId, int aRepositoryId, String aRepositoryName, int aRespositoryType, String aRepositoryTypeName) throws IdmException {
        final String mn = "findActualJob";
        CallableStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        int ix = 0;
        try
        {
            // Takes an ordinary connection and never commits or rolls back, unlike startJob.
            conn = DBConnectionManager.getConnection();
            //Example: {call mc_jobrep_find (47657, 98309, 1, ?, ?)}
            stmt = conn.prepareCall("{call mc_jobrep_find (?,?,?,?,?)}");
            ix++;
            stmt.setInt(ix, aJobId);
            ix++;
            stmt.setInt(ix, aRepositoryId);
            ix++;
            stmt.setInt(ix, 1);
            ix++;
            stmt.registerOutParameter(ix, Types.INTEGER);
            ix++;
            stmt.registerOutParameter(ix, Types.INTEGER);
            stmt.execute();
            // Out parameter 4 carries the resolved job id and out parameter 5 the status; the id
            // is returned only when the status is 0.
            int actualJobId = stmt.getInt(4);
            int status = stmt.getInt(5);
            //check status here
            if(status != 0)
            {
                throw new IdmException(2, "Return Status: "+ status);
            }
            return actualJobId;
        } catch (Exception e)
        {
            // The message names the repository and its type, not the job id that failed to
            // resolve.
            String[] params = new String[2];
            params[0]= "" + aRepositoryName;
            params[1]= "" + aRepositoryTypeName;                        
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorFindingActualJob", params);
            mTracer.errorT(x + ":" + e.getMessage());
            if(mTracer.beDebug()){
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally
        {
            // Closes this method's own connection after each call, so every global job row costs
            // one connection open and close.
            JDBCUtil.cleanupConnections(rs, stmt, conn);
        }
    }    
    
    
    /**
     * When no job is found at either stage, the result is returned without job infos and without a
     * result message set by this method.
     */
    public static SAP_ITSAM_IDM_JobListResult retrieveJobsForRepositoryByType(String aLocale, int aRepositoryId, String aRepositoryName, int aRespositoryType, String aRepositoryTypeName) throws IdmException {
        final String mn = "retrieveJobsForRepository";        
        SAP_ITSAM_IDM_JobListResult jobListResult = new SAP_ITSAM_IDM_JobListResult();
        // retrieve all jobs
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        ArrayList params = new ArrayList();
        StringBuffer sqlBuf = new StringBuffer();
        try
        {
            conn = DBConnectionManager.getConnection();
            // The nolock table hint is appended only when the database is neither Oracle nor DB2.
            boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
							
			sqlBuf.append("select jobid, name from mcv_joblist ");
			if (!isOracle && !isDB2) {
				sqlBuf.append("with (nolock) ");
			}
			sqlBuf.append("where repository ");
			// A null repository name becomes an "is null" test, because "= ?" bound to null
			// matches no row in SQL.
			if (aRepositoryName != null) {
				sqlBuf.append(" = ?");
				params.add(new String(aRepositoryName));
			} else {
				sqlBuf.append("is null");
			}
			
			ps = conn.prepareStatement(sqlBuf.toString());
			JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, mn, sqlBuf.toString(), params.toString() );
			rs = ps.executeQuery();
            
			ArrayList jobList = new ArrayList();
            String jobName;
            while (rs.next()) {
                jobName = rs.getString("name");
                //Remove repository appended from the job's name
                jobName = Utilities.RemoveRepositoryAppendix(jobName, aRepositoryName);
                jobList.add (new SAP_ITSAM_IDM_JobInfo(rs.getInt("jobid"), jobName, null, null, null, null));
            }
			
			// Returns as soon as the repository has its own jobs, so the type-based global jobs
			// are read only when this list is empty.
			if(jobList != null && jobList.size() > 0) {
                jobListResult.setJobInfos( (SAP_ITSAM_IDM_JobInfo[]) jobList.toArray(new SAP_ITSAM_IDM_JobInfo[jobList.size()]));                
                jobListResult.setResult(ResultUtil.getOKMessage());
                return jobListResult;
            } 
            // The buffer and the bind list are reset so that the second query binds only the
            // repository type id.
            sqlBuf = new StringBuffer();
            params.clear();
			
			// repo specific jobs were not found, query for global jobs based on the repo type

            sqlBuf.append("select jobid, name, repository, mcRepositoryTypeQN, mcRepositoryTypeId from mc_jobs ");
            if (!isOracle && !isDB2) {
				sqlBuf.append("with (nolock) ");
			}
            sqlBuf.append("where mcRepositoryTypeId = ?");
            params.add(new Integer(aRespositoryType));
            // The first result set and statement are closed before ps is reassigned, so they are
            // not left open.
            rs.close();
            ps.close();
			
            ps = conn.prepareStatement(sqlBuf.toString());
            JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, mn, sqlBuf.toString(), params.toString() );
            rs = ps.executeQuery();
            
			// params is reused to collect the resolved job ids that fill the IN list below.
			sqlBuf = new StringBuffer();
            params.clear();
			
            int jobId;
            int actualJobId;
            while (rs.next()) {
                jobId = rs.getInt("jobid");
                // Each global job is mapped to this repository's job by a separate procedure call.
                // Any failed mapping throws and aborts the whole listing.
                actualJobId = findActualJob(aLocale, jobId, aRepositoryId, aRepositoryName, aRespositoryType, aRepositoryTypeName);
                params.add(new Integer(actualJobId));
            }
			
			// No global job exists for this type, so the unfilled result is returned.
			if (params.size() <= 0) {
				return jobListResult;
			}
			
			// One placeholder is added per resolved id; for example, ids 12, 15 and 20 produce "in
			// (?,?,?)" with the three Integers bound in that order.
			sqlBuf.append("select jobid, name from mc_jobs where jobid in (");
			for(int ndx=0; ndx<params.size(); ndx++) {
				if (ndx>0) {
					sqlBuf.append(",");
					
				}
				sqlBuf.append("?");
			}
			sqlBuf.append(")");
			rs.close();
			ps.close();
			ps = conn.prepareStatement(sqlBuf.toString());
			JDBCUtil.bindVars(ps, params);
            LogUtil.logSQL(mTracer, myClassName, mn, sqlBuf.toString(), params.toString() );
			rs = ps.executeQuery();
			
			jobList = new ArrayList();
            while (rs.next()) {
                //Remove repository appended from the job's name
                jobName = rs.getString("name");
                jobName = Utilities.RemoveRepositoryAppendix(jobName, aRepositoryName);
                jobList.add (new SAP_ITSAM_IDM_JobInfo(rs.getInt("jobid"), jobName, null, null, null, null));
            }
			
			// If none of the resolved ids match a row, execution falls through and returns the
			// result without job infos.
			if(jobList != null && jobList.size() > 0) {
                jobListResult.setJobInfos( (SAP_ITSAM_IDM_JobInfo[]) jobList.toArray(new SAP_ITSAM_IDM_JobInfo[jobList.size()]));                
                jobListResult.setResult(ResultUtil.getOKMessage());
                return jobListResult;
            } 
           
            return jobListResult;
        } catch (Exception ex) {
            // Only the repository name is given to the message; when the name is null, null is
            // passed as the parameter.
            String errorMessageText = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveJobsForRepFailed", new String[]{aRepositoryName});               
            mTracer.errorT(errorMessageText + ":" + ex.getMessage());
        	if (mTracer.beDebug()) {
           		mTracer.traceThrowableT(100, mn, ex);
        	}
            
        	// The caller gets only the localized text, while the original exception message goes
        	// to the error trace.
        	throw new IdmException(2, errorMessageText);
        } finally {
        	//final cleanup
        	JDBCUtil.cleanupConnections(rs, ps, conn);
        }
    }    

}
