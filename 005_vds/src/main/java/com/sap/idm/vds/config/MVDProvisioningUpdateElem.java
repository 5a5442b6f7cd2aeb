/*
 * Holds one provisioning update line read from configuration: its source and update IDs, the
 * resolved source, an enabled flag, and comma-separated operation, on-error and attribute lists
 * kept as vectors. The String setters split their input on commas through MVDUtil.splitString,
 * while the Vector overloads store the given vector as is.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

/**
 *
 * One line of AddUpdDS, ModUpdDS or DeleteUpdDS for the provisioning groups.
 */

public class MVDProvisioningUpdateElem {

  private String mUpdID = "";
  private String mSrcSID = "";
  /**
   * Stays null until SetSource assigns it.
   */
  private MVDSource mSource = null;
  private Vector mOperation = new Vector();
  private Vector mOnError = new Vector();
  /**
   * False until SetEnabled is called with true.
   */
  private boolean mEnabled = false;
  private Vector mAttributes = new Vector();

  public String UpdID() {
    return mUpdID;
  }

  public String SrcID() {
    return mSrcSID;
  }

  public MVDSource Source() {
    return mSource;
  }

  public Vector Operation() {
	    return mOperation;
  }

  public Vector OnError() {
    return mOnError;
  }

  public boolean Enabled() {
    return mEnabled;
  }
  
  public Vector Attributes() {
    return mAttributes;
  }

  public void SetUpdID(String s) {
    mUpdID = s;
  }

  public void SetSrcID(String s) {
    mSrcSID = s;
  }

  public void SetSource(MVDSource mds) {
    mSource = mds;
  }

  public void SetOperation(String s) {
    mOperation = MVDUtil.splitString(s, ",");
  }

  public void SetOperation(Vector v) {
    mOperation = v;
  }

  public void SetOnError(String s) {
    mOnError = MVDUtil.splitString(s, ","); 
  }

  public void SetOnError(Vector v) {
    mOnError = v; 
  }

  public void SetEnabled(boolean b) {
    mEnabled = b;
  }
  
  public void SetAttributes(String s) {
    // Lowercases the whole list before splitting, so "CN,Mail" becomes "cn,mail" first; lookups
    // against this vector match only lowercase names.
    mAttributes = MVDUtil.splitString(s.toLowerCase(), ",");
  }

  public void SetAttributes(Vector v) {
    mAttributes = v;
  }
}
