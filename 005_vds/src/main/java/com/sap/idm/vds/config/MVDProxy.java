/*
 * Keeps the proxy's configuration in static fields shared by the whole process, so every caller
 * sees the last value any setter stored. Most setters store a value as given, while a few parse
 * delimited strings into collections (binary attributes, JDBC drivers, globals, bind parameters)
 * or derive flags such as whether a transformation, pre-process or post-process class is set.
 * SetAllAttributes, SetJDBCDrivers and SetMVDGlobals fill a new map or vector and assign it only
 * after their loop ends. The string form of setBindMethodParameters instead adds to the existing
 * map, so the HashMap form must run first. checkRootDSEClass and reInitializeTransformationClass
 * read values stored earlier, so they rely on those setters having run.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class MVDProxy {
	
	private static boolean mProtectUI;
	private static String mUIPassword;
	private static String mAllAttributes;
	private static int mPortNumber;
	private static String mServiceName;
	private static boolean mExplAuth;
	private static boolean mTransparentAuth;
	private static String mAuthServer;
	private static int mAuthPort;
	private static boolean mEnforceDNRelation;
	private static int mCharSet;
	private static int mClientVersion;
	private static int mEngines;
	private static int mKeepEngine;
	private static int mSessionTimeout;
	private static String mRootDSEClass;
	private static String mSystemManagementClass;
	private static String mAuthenticationClass;
	private static String mRootClass;
	private static String mAttrClass;
	private static String mTransformationClass;
	private static String mPreProcessClass;
	private static String mPostProcessClass; 
	
	public static boolean ProtectUI() {
		return mProtectUI;
	}
	public static void SetProtectUI(boolean b) {
		mProtectUI = b;
	}
	
	public static String UIPassword() {
		return mUIPassword;
	}
	public static void SetUIPassword(String s) {
		mUIPassword = s;
	}
	
	public static String AllAttributes() {
		return mAllAttributes;
	}
	
	/**
	 * Holds the pieces SetPreTransOps splits from its string; isPreTransOp compares them against
	 * an uppercased name, so only entries stored in upper case can ever match.
	 */
	private static Vector mPreTransOps = new Vector();
	private static Vector mPostTransOps = new Vector();
	private static boolean mValidTransformationClassName;
	private static boolean mValidPreProcessClassName;
	private static boolean mValidPostProcessClassName;
	private static boolean mAllowProtocolTransform;
	private static String mActiveDeployment;
	private static String mProhibitedOperations = "";
	private static boolean mAllowPartialUpdate; 
	/**
	 * Keys are lowercased binary attribute names and every value is null; only the presence of a
	 * key is checked, by IsBinaryAttribute.
	 */
	private static HashMap mBinAttributes = new HashMap();
	/**
	 * Space-separated list of binary attribute names that SetAllAttributes appends to, skipping
	 * names JNDI already treats as binary.
	 */
	private static String mJNDIbinary = "";
	 
	 
	
	private static boolean mSrvProtection;
	private static String mPwdProtection;   
	
	private static int mClientPackageSize; 
	
	
	private static Vector mJDBCDrivers = new Vector();
	private static HashMap mMVDGlobals = new HashMap();
	private static String mNetworkInterface = null;
	private static String mSecretDNtoStopMVD = null;
	private static String mRandomFile = null;
	
	private static int mMagicNumber;
	
	private static boolean mTestModeEnabled = false;
	private static String mTestModeUser;
	private static String mTestModePassword;
	
	/**
	 * Stays null until setBindMethodParameters(HashMap) assigns a map; the String overload writes
	 * into whatever map is held here.
	 */
	private static HashMap mBindMethodParameters;
	private static boolean sStripAdditionalInfo;
	
	/**
	 * Null until setProhibitedSearchURLs is called, so readers of getProhibitedSearchURLs must
	 * allow for null.
	 */
	private static Vector mProhibitedSearchURLs = null;
    
    private static boolean mSLDRegEnabled = false;
    private static String mSLDUrl = null;
    private static String mSLDUsername = null;
    private static String mSLDPassword = null;

    	    
    public static int PortNumber() {
    		    return mPortNumber;
    		    } 
    	    
    public static String NetworkInterface() {
    		    return mNetworkInterface;
    		    }
    public static String ServiceName() {
    		    return mServiceName;
    		    }
    public static String JNDIBinaryAttr() {
    		    return mJNDIbinary;
    		    }
    /**
     * Returns the live map rather than a copy, so a caller's changes are seen by every other
     * reader until SetMVDGlobals replaces it.
     */
    public static HashMap MVDGlobals() {
        	return mMVDGlobals;
        	}
    public static boolean ExplAuth() {
		        return mExplAuth;
		        }
    public static boolean TransparentAuth() {
		        return mTransparentAuth;
		        }
    public static String AuthServer() {
		        return mAuthServer;
		        }
    public static int AuthPort() {
		        return mAuthPort;
		        }
    public static boolean EnforceDNRelation() {
		        return mEnforceDNRelation;
		        }
    public static int CharSet() {
		        return mCharSet;
		        }
    public static int ClientVersion() {
		        return mClientVersion;
		        }   
    public static int Engines() {
        	return mEngines;
        	}
    public static int KeepEngine() {
        	return mKeepEngine;
        	}
    public static int SessionTimeout() {
    		    return mSessionTimeout;
    		    }
    public static String RootDSEClass() {
    		    return mRootDSEClass;
    		    }
    public static String SystemManagementClass() {
    		    return mSystemManagementClass;
    		    }
    public static String AuthenticationClass() {
    		    return mAuthenticationClass;
    		    }
    public static String RootClass() {
    		    return mRootClass;
    		    }
    public static String AttrClass() {
    			return mAttrClass;
    			}
    public static String TransformationClass() {
				return mTransformationClass;
				}
    public static String PreProcessClass() {
				return mPreProcessClass;
				}
    public static String PostProcessClass() {
				return mPostProcessClass;
				}
    public static Vector PreTransOps() {
				return mPreTransOps;
				}
    public static Vector PostTransOps() {
				return mPostTransOps;
				}
    public static boolean isPostTransOp(String s) {
		        // A null argument throws NullPointerException; for any other name the uppercased
		        // form is looked up, so "modify" matches a stored "MODIFY" but never a stored
		        // "Modify".
		        return mPostTransOps.contains(s.toUpperCase());
		        }
    public static boolean isPreTransOp(String s) {
				return mPreTransOps.contains(s.toUpperCase());
				}
    public static boolean ValidTransformationClassName() {
    		    return mValidTransformationClassName;
    			}
    public static boolean ValidPreProcessClassName() {
				return mValidPreProcessClassName;
				}
    public static boolean ValidPostProcessClassName() {
				return mValidPostProcessClassName;
				}
    public static boolean AllowProtocolTransform() {
    		    return mAllowProtocolTransform;
    			}
    public static String ProhibitedOperations() {
        		return mProhibitedOperations;
        		}
    public static boolean allowPartialUpdate() {
    			return mAllowPartialUpdate;
    			}
    public static int getMagicNumber() {
    			return mMagicNumber; 
    			}
    public static Vector JDBCDrivers() {
    		    return mJDBCDrivers;
    		    }
    public static boolean IsBinaryAttribute (String attr){
    	    	// The map holds lowercased keys, so this lookup ignores case. A name such as
    	    	// "userCertificate;binary" also counts as binary through the second test even when
    	    	// it is not in the map.
    	    	if (mBinAttributes.containsKey(attr.toLowerCase())) return true;
    	    	if (attr.toLowerCase().indexOf(";binary")>-1) return true;
    	    	return false;
    			}
    public static String SecretDNToStopMVD()
    			{
    				return mSecretDNtoStopMVD;
    			}
    public static String RandomFile()
    			{
    				return mRandomFile;
    			}
    public static boolean isTestModeEnabled() {
				return mTestModeEnabled;
				}
    public static String getTestModeUser() {
		    	return mTestModeUser;
		    }
    public static String getTestModePassword() {
		    	return mTestModePassword;
		    }
    public static HashMap getBindMethodParameters() {
    			return mBindMethodParameters;
    		    }
    public static boolean isStripAdditionalInfo() {
    			return sStripAdditionalInfo;
    		    }
    public static String getActiveDeployment() {
		        	return mActiveDeployment;
		        }
   
    public static void SetPortNumber(int i) {
		    	mPortNumber = i;
		        } 
    public static void SetNetworkInterface(String s) {
    		        mNetworkInterface = s;
    		        }
    public static void SetServiceName(String s) {
    		        mServiceName = s;
    		        }
    public static void SetExplAuth(boolean b) {
    			    mExplAuth = b;
    		        }
    public static void SetTransparentAuth(boolean b) {
    			    mTransparentAuth = b;
    		        }
    public static void SetAuthServer(String s) {
    			    mAuthServer = s;
    		        }
    public static void SetAuthPort(String s) {
    			    // A non-numeric string throws NumberFormatException and leaves the previous
    			    // port in place.
    			    mAuthPort = new Integer(s).intValue();
    		        }
	public static void SetEnforceDNRelation(boolean b) {
			        mEnforceDNRelation = b;
			        }
    public static void SetCharSet(int i) {
    			    mCharSet = i;
    		        }
    public static void SetClientVersion(int i) {
    			    mClientVersion = i;
    		        }
    public static void SetEngines(int i) {
        		    mEngines = i;
        	        }
    public static void SetKeepEngine(int i) {
        		    mKeepEngine = i;
        		    }
    public static void SetSessionTimeout(int i) {
    		        mSessionTimeout = i;
    		        }
    public static void SetRootDSEClass(String s) {
    		        mRootDSEClass = s;
    		        }
    public static void SetSystemManagementClass(String s) {
    		        mSystemManagementClass = s;
    		        }
    public static void SetAuthenticationClass(String s) {
    		    	mAuthenticationClass = s;
    		        }
    public static void SetRootClass(String s) {
    		        mRootClass = s;
    		        }
    
    public static void setSLDRegEnabled(boolean b) {
        mSLDRegEnabled = b;
        }
    public static void setSLDUrl(String s) {
        mSLDUrl = s;
        }
    public static void setSLDUsername(String s) {
        mSLDUsername = s;
        }
    public static void setSLDPassword(String s) {
        // Stores the result of MVDMic_Util.dcString applied to the value, not the value as given,
        // so getSLDPassword returns that result.
        mSLDPassword = MVDMic_Util.dcString(s);
        }
    
    public static boolean getSLDRegEnabled() {
        return mSLDRegEnabled;
        }
    public static String getSLDUrl() {
        return mSLDUrl;
        }
    public static String getSLDUsername() {
        return mSLDUsername;
        }
    public static String getSLDPassword() {
        return mSLDPassword;
        }
    
    public static void SetAttrClass(String s) {
		    	mAttrClass = s;
				}
public static void SetTransformationClass(String s) {
					mTransformationClass = s;
					// The class counts as valid unless it is null or "none" in any case. Protocol
					// transform is then allowed exactly when it is valid, so setting "NONE" turns
					// both flags off.
					mValidTransformationClassName = mTransformationClass != null && !mTransformationClass.equalsIgnoreCase("none");
					mAllowProtocolTransform = mValidTransformationClassName;
					}
public static void reInitializeTransformationClass() {
					// Does nothing when no deployment is active or the name is not found in
					// MVDWSDeploymentList; the current transformation class then stays as it was.
					if (mActiveDeployment != null)
					{
						MVDWSDeployment wsd = MVDWSDeploymentList.getWSDeploymentByName(mActiveDeployment);
						if (wsd != null) {
							SetTransformationClass(wsd.getTransformationClass());
						}
					}
					}
public static void setPreProcessClass(String aStr) {
					mPreProcessClass = aStr;
					// Same rule as for the transformation class: null or "none" in any case marks
					// the class as not valid.
					mValidPreProcessClassName = mPreProcessClass != null && !mPreProcessClass.equalsIgnoreCase("none");
					}
public static void setPostProcessClass(String aStr) {
					mPostProcessClass = aStr;
					mValidPostProcessClassName = mPostProcessClass != null && !mPostProcessClass.equalsIgnoreCase("none");
					}
public static void SetPreTransOps(String s) {
					// Replaces the whole vector; the pieces are stored exactly as split, without
					// changing their case.
					mPreTransOps = MVDUtil.splitString(s,",");
					}
public static void SetPostTransOps(String s) {
					mPostTransOps = MVDUtil.splitString(s,",");
					}
public static void SetProhibitedOperations(String s) {
			        mProhibitedOperations = s;
					}
public static void SetAllowPartialModify(boolean b) {
        			mAllowPartialUpdate = b;
        			}	
public static void SetAllAttributes(String s) 
		{ 
		// Built apart and assigned only once the loop finishes, so IsBinaryAttribute reads either
		// the old set or the full new one.
		HashMap tempBinAttr = new HashMap();
		Vector tempVector = MVDUtil.splitString(s,',');
		int ls = tempVector.size();
        for (int i = 0; i < ls; i++) {
            String tempStr = (String)tempVector.elementAt(i); 
            // Entries marked binary carry the nine-character prefix "Binary : "; every other entry
            // is ignored here and only kept in mAllAttributes.
            if (tempStr.startsWith("Binary : "))
            {
            	// For example "Binary : jpegPhoto" becomes "jpegphoto", the form used both as a
            	// map key and in the JNDI list.
            	tempStr = tempStr.substring(9).toLowerCase();
            	
        		// collect binary attributes that JNDI does not already treat as binary
            	if (!tempStr.endsWith(";binary") && !Globals.JNDIOriginalBinaryAttr().contains(tempStr)) {
	            	if (mJNDIbinary.length()>0) mJNDIbinary = mJNDIbinary + " ";
	            	mJNDIbinary = mJNDIbinary + tempStr;
            	}
            	
            	// Every binary entry goes into the map, including those ending in ";binary" or
            	// already known to JNDI, which the test above keeps out of mJNDIbinary.
            	tempBinAttr.put(tempStr, null);            	
            } 
        }
		mBinAttributes = tempBinAttr;
		 
		mAllAttributes = s;
		}
	
public static void SetJDBCDrivers(String s) throws MVDConfigException {
		   	Vector tempJDBC = new Vector();
		   	Vector val;
		   	String valJDBC;
		   	// Each entry is split into a driver name and a flag. An entry with no second piece
		   	// throws MVDConfigException, and a driver is kept only when its flag is "true" in any
		   	// case; for example ("x.Driver","TRUE") is kept and ("y.Driver","false") is dropped.
		   	Vector tmp = MVDUtil.splitString(s,"[&&]");
		   	for (int x = 0; x < tmp.size(); x++) {
		   		val = MVDUtil.splitString((String)tmp.elementAt(x),"[$]");
		   		if (val.size() <= 1 ) throw new MVDConfigException ("Proxy Configuration error: Invalid JDBCDrivers "+val.elementAt(0));
		   		valJDBC = (String) val.elementAt(1); 
		   		if (valJDBC.equalsIgnoreCase("true")) tempJDBC.add(val.elementAt(0));
		   		}
		   	// Only reached if every entry parsed, so a configuration error leaves the previous
		   	// driver list in place.
		   	mJDBCDrivers = tempJDBC;
		   	}
public static void SetMVDGlobals(String s) throws MVDConfigException {
        	HashMap tempGlobals = new HashMap();
        	// Resets the logger settings first so that a setting missing from the new string falls
        	// back to its default instead of keeping the value from an earlier call.
        	MVDLogger.getEmptyLogStrings().removeAllElements();
        	MVDLogger.setAvoidEmptyLog("false");
        	MVDLogger.setMaskFilter("0");
        	Vector tmp = MVDUtil.splitString(s,"[&&]");
        	int ls = tmp.size();
        	String name, val;
        	for (int x = 0; x < ls; x++) {
        		val = (String)tmp.elementAt(x);
        		Vector a = MVDUtil.splitString(val,"[$]");
        		if (a.size() <= 1 ) throw new MVDConfigException ("Proxy Configuration error: Invalid MVDGlobals "+a.elementAt(0));
        		name = (String)a.elementAt(0);
        		val = (String)a.elementAt(1);
        		// Names starting with "-D" or "-d" become system properties with those two
        		// characters removed, and their value is used without masterDcString; for example
        		// "-Dfoo" with "1" sets property "foo" to "1".
        		if (name.startsWith("-D") || name.startsWith("-d")) 
        		{
    				name = name.substring(2, name.length());
    				System.setProperty(name,val);
        		}
        		else
        		{
        			// Only entries that are not system properties pass through masterDcString
        			// before use.
        			val = MVDUtilities.masterDcString(val);
        			// The "NO_LOG" prefix test is case-sensitive, while "AVOID_EMPTY_LOG" and
        			// "MASK_FILTER" match in any case. Any other name is stored with "GLOBAL_" in
        			// front, so "Foo" becomes key "GLOBAL_Foo".
        			if (name.startsWith("NO_LOG"))
        				MVDLogger.getEmptyLogStrings().add(val);
        			else if (name.equalsIgnoreCase("AVOID_EMPTY_LOG"))
        				MVDLogger.setAvoidEmptyLog(val);
        			else if (name.equalsIgnoreCase("MASK_FILTER"))
        				MVDLogger.setMaskFilter(val);
        			else
        				tempGlobals.put("GLOBAL_"+name, val); 
        		}
        	}
        	// If an entry throws partway, the logger has already been reset and earlier system
        	// properties set, but the previous globals map remains in use.
        	mMVDGlobals = tempGlobals;
			}    			
    public static void SetSecretDNToStopMVD(int magicNumber, String configname)
    			{
    				// With magic number 42 and config name "cfg" the stored DN is "o=42,c=cfg";
    				// the number is kept as well for getMagicNumber.
    				mSecretDNtoStopMVD = "o="+magicNumber+",c="+configname;
    				mMagicNumber = magicNumber;
    			}
    public static void SetRandomFile(String filename)
    			{
    				mRandomFile = filename;
    			}
    public static void setTestModeEnabled(boolean aEnabled) {
    			mTestModeEnabled = aEnabled;
    			}
    public static void setTestModeUser(String aUsername) {
				mTestModeUser = aUsername;
				}
    public static void setTestModePassword(String aPassword) {
				mTestModePassword = aPassword;
				}
    public static void setBindMethodParameters(HashMap aParams) {
    			mBindMethodParameters = aParams;
    			}
    public static void setBindMethodParameters(String aBindMethodParameters) {
    			// Entries are split on "[$$]" and each one on "[&&]" into a name and a value. An
    			// entry without a second piece throws ArrayIndexOutOfBoundsException, and entries
    			// that parse before it have already been added.
    			Vector v = MVDUtil.splitString(aBindMethodParameters, "[$$]");
    			for (Iterator iter = v.iterator(); iter.hasNext(); ) {
    				String line = (String) iter.next();
    				Vector x = MVDUtil.splitString(line, "[&&]");
    				String parname = (String) x.elementAt(0);
    				String parval = (String) x.elementAt(1);
    				// Keys are "AUTH_" plus the uppercased name, so ("timeout","30") is stored as
    				// "AUTH_TIMEOUT" with value "30"; a repeated name overwrites the earlier
    				// value.
    				mBindMethodParameters.put("AUTH_"+parname.toUpperCase(),parval);
    				}
    			}
    public static void setStripAdditionalInfo(boolean aValue) {
    			sStripAdditionalInfo = aValue;
    			}
    public static void checkRootDSEClass() throws MVDConfigException
		        {
    				String strVal = RootDSEClass();
    				// Falls back when the class is unset, is "Default" in any case, or is the
    				// backwards-compatible root DSE class while neither explicit nor transparent
    				// authentication is on. That last case depends on SetExplAuth and
    				// SetTransparentAuth having run first.
    				if (strVal == null || (strVal != null && strVal.equalsIgnoreCase("Default"))
				    		|| (strVal.equalsIgnoreCase("com.sap.idm.vds.bc.MxBackwardsRootDSE") 
				    				&& !ExplAuth() && !TransparentAuth()))
				    {
				    	strVal = "MxRootDSEClass";  // fall back to the default root DSE class
				    	MVDLogger.Log("Using default root DSE class.",2);
				    }
				    
				    // The chosen name, whether fallback or configured, is stored back and
				    // registered with Globals as an external class.
				    SetRootDSEClass(strVal);
					Globals.AddExternalClass(strVal);	 
					}

public static Vector getProhibitedSearchURLs()
	{
		return mProhibitedSearchURLs;
	}

public static void setProhibitedSearchURLs(Vector aProhibitedSearchURLs)
	{
		mProhibitedSearchURLs = aProhibitedSearchURLs;
	}

public static void setActiveDeployment(String aActiveDeployment)
	{
		mActiveDeployment = aActiveDeployment;
	}

}
