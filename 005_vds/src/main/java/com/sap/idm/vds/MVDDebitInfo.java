/*
 * Gathers the details of one directory operation (caller, client address, base entry, filter,
 * result) through setter calls, then renders them as text in one of four forms. The forms are a
 * column-padded debit line, an unpadded debit line, an XML fragment and a delimiter-separated
 * string. The constructor runs reset, so string fields start empty instead of null. startOperation
 * and endOperation take wall-clock stamps, and only the search branch of toString reports their
 * difference. Both toXmlDebitString and toString strip enclosing brackets from
 * mRequestedAttributes in place, so formatting also changes the stored value.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.util.DSMLUtil;

/** 
 * Represents the parameters used in Debit file and Xml Accounting.
 */
public class MVDDebitInfo {

  private String mStartingPoint;
  private String mUserName;
  private String mUserPwd;
  private String mUserGroup;
  private String mOperationType;
  private String mOperationSubType;
  private String mClientIPAddress;
  private String mFilter;
  private String mRequestedAttributes;
  private String mComparingAttribute;

  private int mVersion;
  private int mStartOpTime;
  private int mEndOpTime;
  private int mNumberOfBytes;
  private int mReturnedEntries;
  private int mReturnedReferrals;
  private int mResultCode;
  private String mResultMessage;
  private boolean mCached;
  private long mOperationStart;
  private long mOperationEnd;
  
  // Separator for elements within debit string.
  private static final String SEP = " ! ";

  // Reset class members to defaults
  public void reset() {
    mStartingPoint = "";
    mUserName = "";
    mUserPwd = "";  
    mOperationType = "";
    mOperationSubType = "";
    mClientIPAddress = "";
    mFilter = "";
    mUserGroup = "";
    // The version defaults to 3 rather than 0, so a fresh or reset instance reports 3 until
    // SetVersion is called.
    mVersion = 3;
    mStartOpTime = 0;
    mEndOpTime = 0;
    mNumberOfBytes = 0;
    mReturnedEntries = 0;
    mReturnedReferrals = 0;
    mResultCode = 0;
    mResultMessage = "";
    mRequestedAttributes = "";
    mCached = false;
    mOperationStart = 0;
    // With mOperationStart at 0, a record whose operation was never timed reports a duration of -1
    // - 0 = -1 in toString. If only startOperation ran, the result is a large negative number.
    mOperationEnd = -1; // Incomplete operation
  } // reset

  // CTOR. Initialize member variables
  public MVDDebitInfo() {
    reset();
  } // ctor

  // Member functions to set various data members.
    
  public void SetStartingPoint( String sp ) {
    mStartingPoint = sp;
  }
    
  public void SetUserName( String sp ) {
    mUserName = sp;
  }

  public void SetUserPwd( String sp ) {
    mUserPwd = sp;
  }

  public void SetUserGroup( String sp ) {
    mUserGroup = sp;
  }

  public void SetOperationType( String sp )  {
    mOperationType = sp;
  }

  public void SetOperationSubType( String sp ) {
    mOperationSubType = sp;
  }

  public void SetVersion( int i ) {
    mVersion = i;
  }
            

  public void SetStartOpTime( int i ) {
    mStartOpTime = i;
  }

  public void SetEndOpTime( int i ) {
    mEndOpTime = i;
  }

  public void SetNumberOfBytes( int i ) {
    mNumberOfBytes = i;
  }

  public void SetReturnedEntries( int i ) {
    mReturnedEntries = i;
  }
    
  public void SetReturnedReferrals( int i ) {
    mReturnedReferrals = i;
  }

  public void SetClientIPAddress( String sp ) {
    mClientIPAddress = sp;
  }
    
  public void SetFilter( String sp ) {
    mFilter = sp;
  }

  public void SetResultCode( int i  ) {
    mResultCode = i;
  }

  public void SetResultMessage( String sp ) {
    mResultMessage = sp;
  }

  public void SetRequestedAttributes( String sp ) {
    mRequestedAttributes = sp;
  }
    
  public void SetComparingAttribute( String sp ) {
    mComparingAttribute = sp;
  }

  public void SetCached( boolean aCached ) {
    mCached = aCached;
  }

  // Accessors of various data members.
  public String StartingPoint() {
    return  mStartingPoint;
  }
    
  public String UserName() {
    return mUserName;
  }

  public String UserPwd() {
    return mUserPwd;
  }

  public String UserGroup() {
    return mUserGroup;
  }

  public String OperationType() {
    return mOperationType;
  }
  public String OperationSubType() {
    return mOperationSubType;
  }

  public int  Version() {
    return mVersion;
  }

  public int  StartOpTime() {
    return mStartOpTime;
  }

  public int  EndOpTime() {
    return mEndOpTime;
  }

  public int  NumberOfBytes() {
    return mNumberOfBytes;
  }

  public int  ReturnedEntries() {
    return mReturnedEntries;
  }
    
  public int  ReturnedReferrals() {
    return mReturnedReferrals;
  }

  public String ClientIPAddress() {
    return mClientIPAddress ;
  }
    
  public String  Filter() {
    return mFilter ;
  }

  public String  RequestedAttributes() {
    return mRequestedAttributes ;
  }

  public String  ComparingAttribute() {
    return mComparingAttribute ;
  }
    
  public boolean Cached() {
    return mCached;
  }

  public int resultCode() {
    return mResultCode;
  }
    
  /** Mark the beginning of LDAP operation. This is used to calculate the time spent on LDAP operation */
  public void startOperation() {
    // Both stamps come from System.currentTimeMillis, so the reported duration is in milliseconds
    // and follows wall-clock changes.
    mOperationStart = System.currentTimeMillis();
  } // startOperation

  /** Mark the end of LDAP operation */
  public void endOperation() {
    mOperationEnd = System.currentTimeMillis();
  } // endOperation
  
  /**
   * Right-pads s with spaces up to m characters and never truncates. For example, minString("ADD",
   * 6) gives "ADD   ", while a 40-character DN passed with m = 32 comes back unchanged. A null s
   * fails on the length call.
   */
  private static String minString(String s, int m){
	  if(s.length() >= m){
		return s;  
	  }
	  StringBuffer sb = new StringBuffer(m);
	  sb.insert(0,s);
	  // Each insert lands at index x, which is always the current end of the buffer, so the loop
	  // appends m - s.length() spaces.
	  for(int x = s.length(); x < m ; x++){
		sb.insert(x," ");  
	  }
	  return sb.substring(0);
  }
  
  /**
   * Columns are padded to widths 32, 6, 9, 32, 7, 32, 10, 15 and 14, and they only line up when
   * each value fits its width, since longer values push later columns right. Any non-empty
   * password is shown as five asterisks, and an empty one as ten spaces. Every field used here
   * must be non-null, because minString reads its length.
   */
  public String toDebitString() {
    return (
    		  minString(mStartingPoint,32) + SEP
    		+ minString(mOperationType,6) + SEP
    		+ minString(mOperationSubType,9) + SEP
      	    + minString(mFilter,32) + SEP 
      	    + minString(new Integer(mReturnedEntries).toString(),7) + SEP 
      	    + minString(mUserName, 32) + SEP
            + minString(mUserPwd.length() > 0 ? "*****" : "", 10) + SEP
      	    + minString(mClientIPAddress, 15) + SEP
            + minString(mUserGroup,14)
      );
  }// toDebitString
  
  /**
   * Uses the same field order and masking as toDebitString, without padding. Null string fields
   * print as "null", except mUserPwd, whose length is read.
   */
  public String toDebitStringSimple() {
    return (
    		  mStartingPoint + SEP
    		+ mOperationType + SEP
    		+ mOperationSubType + SEP
      	    + mFilter + SEP 
      	    + new Integer(mReturnedEntries).toString() + SEP 
	        + mUserName + SEP
	        + (mUserPwd.length() > 0 ? "*****" : "") + SEP
	        + mClientIPAddress + SEP
	        + mUserGroup
	  );
  }// toDebitStringSimple

  // Convert debit information to an XML string   
  public String toXmlDebitString() {
    // If search
    if (mOperationType.equalsIgnoreCase("SEARCH")) {
      // Remove square brackets
      if (mRequestedAttributes.startsWith("[") && mRequestedAttributes.endsWith("]")) {
        // For example, "[cn, mail]" becomes "cn, mail" and is stored back. A later call to either
        // formatter then finds no brackets and leaves the value as is, so the two can run in
        // either order.
        mRequestedAttributes = mRequestedAttributes.substring(1, mRequestedAttributes.length() - 1);
      } // if
      // Yields a sequence of sibling elements with no enclosing root, so the caller must wrap it.
      // Text fields pass through DSMLUtil.MapIllegalXMLChars, while the two int fields are
      // appended directly.
      return "<UserName>" + DSMLUtil.MapIllegalXMLChars(mUserName) + "</UserName>"
        + "<ClientIP>" + DSMLUtil.MapIllegalXMLChars(mClientIPAddress) + "</ClientIP>"
        + "<UserGroup>" + DSMLUtil.MapIllegalXMLChars(mUserGroup) + "</UserGroup>"
        + "<StartingPoint>" + DSMLUtil.MapIllegalXMLChars(mStartingPoint) + "</StartingPoint>"
        + "<OperationType>" + DSMLUtil.MapIllegalXMLChars(mOperationType) + "</OperationType>"
        + "<OperationSubType>" + DSMLUtil.MapIllegalXMLChars(mOperationSubType) + "</OperationSubType>"
        + "<Filter>" + DSMLUtil.MapIllegalXMLChars(mFilter) + "</Filter>"
        + "<RequestedAttributes>" + DSMLUtil.MapIllegalXMLChars(mRequestedAttributes) + "</RequestedAttributes>"
        + "<ReturnedEntries>" + mReturnedEntries + "</ReturnedEntries>"
        + "<ResultCode>" + mResultCode + "</ResultCode>"
        + "<ResultMessage>" + DSMLUtil.MapIllegalXMLChars(mResultMessage) + "</ResultMessage>";
      // If compare
    } else if (mOperationType.equalsIgnoreCase("COMPARE")) {
      // For compare, the starting point is written under a DN tag, and the compared attribute
      // replaces the filter, attribute and entry-count elements.
      return "<UserName>" + DSMLUtil.MapIllegalXMLChars(mUserName) + "</UserName>"
        + "<ClientIP>" + DSMLUtil.MapIllegalXMLChars(mClientIPAddress) + "</ClientIP>"
        + "<UserGroup>" + DSMLUtil.MapIllegalXMLChars(mUserGroup) + "</UserGroup>"
        + "<DN>" + DSMLUtil.MapIllegalXMLChars(mStartingPoint) + "</DN>"
        + "<OperationType>" + DSMLUtil.MapIllegalXMLChars(mOperationType) + "</OperationType>"
        + "<ComparingAttribute>" + DSMLUtil.MapIllegalXMLChars(mComparingAttribute) + "</ComparingAttribute>"
        + "<ResultCode>" + mResultCode + "</ResultCode>"
        + "<ResultMessage>" + DSMLUtil.MapIllegalXMLChars(mResultMessage) + "</ResultMessage>";
      // Else (other operation)
    } else {
      // Any type other than SEARCH or COMPARE, matched ignoring case, takes this shorter form with
      // identity, DN, type and result only.
      return "<UserName>" + DSMLUtil.MapIllegalXMLChars(mUserName) + "</UserName>"
        + "<ClientIP>" + DSMLUtil.MapIllegalXMLChars(mClientIPAddress) + "</ClientIP>"
        + "<UserGroup>" + DSMLUtil.MapIllegalXMLChars(mUserGroup) + "</UserGroup>"
        + "<DN>" + DSMLUtil.MapIllegalXMLChars(mStartingPoint) + "</DN>"
        + "<OperationType>" + DSMLUtil.MapIllegalXMLChars(mOperationType) + "</OperationType>"
        + "<ResultCode>" + mResultCode + "</ResultCode>"
        + "<ResultMessage>" + DSMLUtil.MapIllegalXMLChars(mResultMessage) + "</ResultMessage>";
    } // if
  } // toXmlDebitString
    
  public String toString() {
    // The delimiter is read from Globals on every call, so a change there affects the next string
    // built.
    String DELIMITER = Globals.getDebitDelimiter();
    if (mOperationType.equalsIgnoreCase("SEARCH")) {
      // Remove square brackets
      if (mRequestedAttributes.startsWith("[") && mRequestedAttributes.endsWith("]")) {
        mRequestedAttributes = mRequestedAttributes.substring(1, mRequestedAttributes.length() - 1);
      } // if
      // Only this search branch adds the cache flag, the elapsed time between the two operation
      // stamps, and the engine pool's busy count read at formatting time.
      return "UserName:" + mUserName + DELIMITER
        + "ClientIP:" + mClientIPAddress + DELIMITER
        + "UserGroup:" + mUserGroup + DELIMITER
        + "StartingPoint:" + mStartingPoint + DELIMITER
        + "OperationType:" + mOperationType + DELIMITER
        + "OperationSubType:" + mOperationSubType + DELIMITER
        + "Filter:" + mFilter + DELIMITER
        + "RequestedAttributes:" + mRequestedAttributes + DELIMITER
        + "ReturnedEntries:" + mReturnedEntries + DELIMITER
        + "ResultCode:" + mResultCode + DELIMITER
        + "ResultMessage:" + mResultMessage  + DELIMITER
        + "Fetched from cache: " + mCached  + DELIMITER
        + "Operation duration (ms):" + (mOperationEnd - mOperationStart) + DELIMITER
        + "System load (engines):" + EnginePool.getBusyEnginesCount(); // current load
      // If compare
    } else if (mOperationType.equalsIgnoreCase("COMPARE")) {
      // Like the XML compare form, this labels the starting point DN and adds the compared
      // attribute.
      return "UserName:" + mUserName + DELIMITER
        + "ClientIP:" + mClientIPAddress + DELIMITER
        + "UserGroup:" + mUserGroup + DELIMITER
        + "DN:" + mStartingPoint + DELIMITER
        + "OperationType:" + mOperationType + DELIMITER
        + "ComparingAttribute:" + mComparingAttribute + DELIMITER
        + "ResultCode:" + mResultCode + DELIMITER
        + "ResultMessage:" + mResultMessage;
    // Else (other operation)
    } else {
      // Fallback for all other operation types; it carries no timing, cache or load figures.
      return "UserName:" + mUserName + DELIMITER
        + "ClientIP:" + mClientIPAddress + DELIMITER
        + "UserGroup:" + mUserGroup + DELIMITER
        + "DN:" + mStartingPoint + DELIMITER
        + "OperationType:" + mOperationType + DELIMITER
        + "ResultCode:" + mResultCode + DELIMITER
        + "ResultMessage:" + mResultMessage;
    } // if
  } // toString

}// MVDDebitInfo
