package com.sap.idm.vds.operations;

/**
 * stores an error code and an error message
 *
 *
 */
class MVDHelpResult {
	
	/**
	 * Code 0 and an empty message until a setter is called.
	 */
	int mErrCode = 0;
	
	String mErrMessage = "";
	
	public int ErrCode() { return mErrCode; }
	
	public String ErrMessage() { return mErrMessage; }
	
	public void SetErrCode(int errCode) { mErrCode = errCode; }
	
	public void SetErrMessage(String errMessage) { mErrMessage = errMessage; }

}
