package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskUtil {

	private static Location mTracer = Location.getLocation(TaskUtil.class);

  public static int mapTaskGUID2Id(Connection aConnection, String aTaskGUID) {
    int taskid = 0;

    if (StringUtil.isEmpty(aTaskGUID))
      return taskid;

    String sql = "SELECT taskid from mxp_tasks where taskguid=?";
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = aConnection.prepareStatement(sql);
      ps.setString(1, aTaskGUID);
      rs = ps.executeQuery();

      if (rs.next()) {
        taskid = rs.getInt("taskid");
      } else {
        mTracer.errorT("Could not find taskguid " + aTaskGUID);

      }
    } catch (SQLException e) {
      mTracer.errorT("Error finding taskguid " + aTaskGUID + ". Message is: " + e.getMessage());
      taskid = 0;
    }
    finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }

    return taskid;
  }
  
 	private static void handleTraceOnRollBack(int aTraceID) {
		if (aTraceID < 0)
			return;
	}
	
	
	public static Integer getTaskType(int aTaskID) throws IdmException {
		
		if(aTaskID <= 0) {
			String errorDescription = "Invalid TaskID:" + aTaskID;
			mTracer.errorT(errorDescription);
			throw new IdmException(2, errorDescription);
		}
		
		int taskType = 0;
		int actionType = 0;
		int uiTaskType = 0;
		int taskFlag = 0;
		String sql = "";
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		if (isOracle || isDB2)
			sql = "SELECT TaskType, ActionType, UITaskType, task_flags from mxp_tasks where TaskID=?";
		else 
			sql = "SELECT TaskType, ActionType, UITaskType, task_flags from mxp_tasks with (nolock) where TaskID=?";
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, aTaskID);
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				taskType = rs.getInt("TaskType");
				actionType = rs.getInt("ActionType");
				uiTaskType = rs.getInt("UITaskType");
				taskFlag = rs.getInt("task_flags");
			} else {
				String errorDescription = "Could not find task with ID " + aTaskID;
				mTracer.errorT(errorDescription);
				throw new IdmException(2, errorDescription);
			}
		} catch (SQLException e) {
			String errorDescription = "Error finding TaskID " + aTaskID + ". Message is: " + e.getMessage();
			mTracer.errorT(errorDescription);
			throw new IdmException(2, errorDescription);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, conn);
		}
		
		if (taskType == 0 && actionType == 0) {
			return new Integer(-10);
		}
		if (taskType == 1) {
			if (actionType == -5) {
				return new Integer(-5);
			} else if (actionType == -4) {
				return new Integer(-4);
			} else if (actionType == -3) {
				return new Integer(-3);
			} else if (actionType == -6) {
				return new Integer(-6);
			} else if (actionType == -1 || actionType == -2) {
				if (uiTaskType == 0) {
					if (actionType == -1) {
						return new Integer(-1);
					}
					if (actionType == -2) {
						return new Integer(-2);
					}
				} if (uiTaskType == 1) {
					if (taskFlag == 0) {
						return new Integer(0);
					} else if (taskFlag == 1) {
						return new Integer(1);
					}
				} if (uiTaskType >= 2 && uiTaskType <= 1999) {
					return new Integer(uiTaskType);
				}
			}
		}
			
		String errorDescription = "TaskType could not be identified for TaskID:" + aTaskID;
		mTracer.errorT(errorDescription);
		throw new IdmException(2, errorDescription);
	}
	
	public static int calculateReferenceAttributeType(String entryTypeName, String attributeTypeName, int attributeDataType) {
		if (entryTypeName == null || entryTypeName.length() == 0) {
			return -1;
		}
		if (attributeTypeName == null || attributeTypeName.length() == 0) {
			return -1;
		}
		if (attributeDataType != 5) {
			return 0;
		}
		
		entryTypeName = entryTypeName.toUpperCase();
		attributeTypeName = attributeTypeName.toUpperCase();
		if (entryTypeName.equals("MX_ROLE")) {
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 2;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return 3;
			
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_ROLE"))
				return 1;
				
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return 1;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 4;
				
			return 6;
		} else if (entryTypeName.equals("MX_PRIVILEGE")) {
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 2;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return -1;
			
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return -1;
				
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 4;
				
			return 6;
		} else {
			// Any other entry type
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 3;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return 3;
				
			if (attributeTypeName.equals("MX_ASSIGNMENT"))
				return 3;
				
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_ROLE"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return 5;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 5;
				
			return 6;
		}

	}
}
