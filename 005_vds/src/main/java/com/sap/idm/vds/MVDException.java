/*
 * Checked exception carrying an internal error code from MVDError, an optional additional code and
 * a message.
 */
package com.sap.idm.vds;

public class MVDException extends Exception {

  private int mErrCode;
  private String mErrMessage;
  private int mAdditionalErrCode;

  public MVDException()
  {
    mErrCode = MVDError.errNoError;
    mErrMessage = "";
    mAdditionalErrCode = 0;
  }

  /**
   * Leaves the message null and the additional code 0.
   */
  public MVDException(int code)
  {
    mErrCode = code;
  }

  public MVDException(int code, String mess)
  {
    mErrCode = code;
    mErrMessage = mess;
  }

  public MVDException(int code, int addcode, String mess)
  {
     mErrCode = code;
     mAdditionalErrCode = addcode;
     mErrMessage = mess;
  }

  public int errNumber()
  {
      return mErrCode;
  }

  public String errMessage()
  {
      return mErrMessage;
  }

  public int errAdditionalNumber()
  {
      return mAdditionalErrCode;
  }
}
