package com.sap.idm.jmx.ic.entities.monitoring;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class represents one trace record read from a result set row.
 */
public class TraceRecord {
	int mId;
	int mMsKey;
	int mMsKeyChild;
	Timestamp mDateTime;
	int mComponent;
	int mEvent;
	int mRepository;
	int mOriginatorMsKey;
	int mTaskId;
	int mJobId;
	int mAttrId;
	String mAttrValue;
	int mChangetype;
	int mAuditId;
	String mRequestId;
	String mMessage;
	int mCategory;
	String mLogData;
	
	/**
	 * Reads the row the result set currently points at, by column position. The query must select
	 * exactly these 18 columns in this order; reordering the select list shifts every field
	 * without an error. Per JDBC, SQL NULL reads as 0 for the int columns and as null for the
	 * timestamp and string columns. The result set is neither advanced nor closed here.
	 */
	public TraceRecord(ResultSet aRs) throws SQLException {
		mId = aRs.getInt(1);
		mMsKey = aRs.getInt(2);
		mMsKeyChild = aRs.getInt(3);
		mDateTime = aRs.getTimestamp(4);
		mComponent = aRs.getInt(5);
		mEvent = aRs.getInt(6);
		mRepository = aRs.getInt(7);
		mOriginatorMsKey = aRs.getInt(8);
		mTaskId = aRs.getInt(9);
		mJobId = aRs.getInt(10);
		mAttrId = aRs.getInt(11);
		mAttrValue = aRs.getString(12);
		mChangetype = aRs.getInt(13);
		mAuditId = aRs.getInt(14);
		mRequestId = aRs.getString(15);
		mMessage = aRs.getString(16);
		mCategory = aRs.getInt(17);
		mLogData = aRs.getString(18);
	}
	
	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @return Returns the msKey.
	 */
	public int getMsKey() {
		return mMsKey;
	}

	/**
	 * @return Returns the msKeyChild.
	 */
	public int getMsKeyChild() {
		return mMsKeyChild;
	}

	/**
	 * @return Returns the dateTime.
	 */
	public Timestamp getDateTime() {
		return mDateTime;
	}

	/**
	 * @return Returns the component.
	 */
	public int getComponent() {
		return mComponent;
	}

	/**
	 * @return Returns the event.
	 */
	public int getEvent() {
		return mEvent;
	}

	/**
	 * @return Returns the repository.
	 */
	public int getRepository() {
		return mRepository;
	}

	/**
	 * @return Returns the originatorMsKey.
	 */
	public int getOriginatorMsKey() {
		return mOriginatorMsKey;
	}

	/**
	 * @return Returns the taskId.
	 */
	public int getTaskId() {
		return mTaskId;
	}

	/**
	 * @return Returns the jobId.
	 */
	public int getJobId() {
		return mJobId;
	}

	/**
	 * @return Returns the attrId.
	 */
	public int getAttrId() {
		return mAttrId;
	}

	/**
	 * @return Returns the attrValue.
	 */
	public String getAttrValue() {
		return mAttrValue;
	}

	/**
	 * @return Returns the changetype.
	 */
	public int getChangetype() {
		return mChangetype;
	}

	/**
	 * @return Returns the auditId.
	 */
	public int getAuditId() {
		return mAuditId;
	}

	/**
	 * @return Returns the requestId.
	 */
	public String getRequestId() {
		return mRequestId;
	}

	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * @return Returns the category.
	 */
	public int getCategory() {
		return mCategory;
	}
	/**
	 * @return - Returns the mlogData
	 */
	public String getLogData() {
		return mLogData;
		
	}
}
