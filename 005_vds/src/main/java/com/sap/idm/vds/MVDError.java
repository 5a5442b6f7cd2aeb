/*
 * Defines the engine's internal error codes and maps each to an LDAP result code and an
 * additional-info text. Codes are negative offsets from ERR_BASE, for example errUserGroupNotFound
 * = -1000 - 13 = -1013. The table is a static map that only the constructor fills. An MVDError
 * must therefore be constructed before GetMapping or GetAdditionalInfo is called. ConfigError
 * reports a fatal configuration problem and then stops the server.
 */
package com.sap.idm.vds;

import java.util.HashMap;

public class MVDError
{
  /**
   * Null until the first MVDError is constructed; every construction replaces it with a new map.
   */
  public static HashMap mvdErrMap;

  public static final int ERR_BASE = -1000;
  public static final int errNoError = 0;

  public static final int errNoServerConfigured = ERR_BASE - 11;
  public static final int errServerNotCorrect = ERR_BASE - 12;
  public static final int errUserGroupNotFound = ERR_BASE - 13;

  public static final int errOperationNotAllowed = ERR_BASE - 22;
  public static final int errOperationError = ERR_BASE - 23;

  public static final int errServerNotAvailable = ERR_BASE - 31;

  public static final int errScriptError = ERR_BASE - 34;
  public static final int errScriptNotDefined = ERR_BASE - 44;

  public static final int errExplAuthFailed_Blank = ERR_BASE - 51;
  public static final int errExplAuthFailed_NotConnected = ERR_BASE - 52;
  public static final int errExplAuthFailed_StillMissingGroup = ERR_BASE - 53;
  public static final int errExplAuthFailed_Error = ERR_BASE - 54;
  public static final int errExplAuthFailed_IDidItMyWay = ERR_BASE - 55;
  public static final int errExplAuthFailed_ScriptError =  ERR_BASE - 56;
  public static final int errExplAuthFailed_RootDSE =  ERR_BASE - 57;

  public static final int errRuleNotEnabled = ERR_BASE - 62;
  public static final int errRuleNotDefined = ERR_BASE - 63;

  public static final int errNoMappingNode = ERR_BASE - 71;
  public static final int errOneLevelSearchNotAllowed = ERR_BASE - 73;
  public static final int errSubSearchNotAllowed = ERR_BASE - 74;

  public static final int errInvalidStartingPointRelation = ERR_BASE - 80;

  public static final int errInsufficientAccess = ERR_BASE - 86;
  public static final int errNoSuchObject = ERR_BASE - 87;

  public static final int errSizeLimitExceeded = ERR_BASE - 90;
  public static final int errTimeLimitExceeded = ERR_BASE - 91;

  /**
   * Maps to LDAP code 0 with empty text, the same as errNoError.
   */
  public static final int errSuppressErr = ERR_BASE - 200;

  // create map
  public MVDError()
  {
    mvdErrMap = new HashMap();
    // errExplAuthFailed_IDidItMyWay gets no entry here, so the lookups below return their defaults
    // for it.
    mvdErrMap.put(new Integer(errNoError),new MVDMapping(0,""));
    mvdErrMap.put(new Integer(errNoServerConfigured),new MVDMapping(9999,"NOT YET USED"));
    mvdErrMap.put(new Integer(errServerNotCorrect),new MVDMapping(82,"Proper data source not found"));
    mvdErrMap.put(new Integer(errUserGroupNotFound),new MVDMapping(49,"User group not found"));
    mvdErrMap.put(new Integer(errOperationNotAllowed),new MVDMapping(50,"Insufficient access"));
    mvdErrMap.put(new Integer(errOperationError),new MVDMapping(9999,"NOT YET USED"));
    mvdErrMap.put(new Integer(errServerNotAvailable),new MVDMapping(82,"Defined data source not enabled"));
    mvdErrMap.put(new Integer(errScriptError),new MVDMapping(82,"Script execution failed"));
    mvdErrMap.put(new Integer(errScriptNotDefined),new MVDMapping(82,"Proper method is not defined"));
    mvdErrMap.put(new Integer(errExplAuthFailed_Blank),new MVDMapping(49,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errExplAuthFailed_NotConnected),new MVDMapping(49,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errExplAuthFailed_StillMissingGroup),new MVDMapping(49,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errExplAuthFailed_Error),new MVDMapping(49,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errExplAuthFailed_ScriptError),new MVDMapping(49,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errExplAuthFailed_RootDSE),new MVDMapping(48,"Explicit authentication failed"));
    mvdErrMap.put(new Integer(errRuleNotEnabled),new MVDMapping(50,"Proper rule not enabled"));
    mvdErrMap.put(new Integer(errRuleNotDefined),new MVDMapping(50,"Proper rule not defined"));
    mvdErrMap.put(new Integer(errNoMappingNode),new MVDMapping(32,"Couldn't perform DN to Data source mapping"));
    // These two search refusals map to result code 0 while still carrying explanatory text.
    mvdErrMap.put(new Integer(errOneLevelSearchNotAllowed),new MVDMapping(0,"One level search is not allowed on this node"));
    mvdErrMap.put(new Integer(errSubSearchNotAllowed),new MVDMapping(0,"Sub search is not allowed on this node"));
    mvdErrMap.put(new Integer(errInvalidStartingPointRelation),new MVDMapping(53,"Invalid starting point (or access profile)"));
    mvdErrMap.put(new Integer(errInsufficientAccess),new MVDMapping(50,"Insufficient access"));
    mvdErrMap.put(new Integer(errNoSuchObject),new MVDMapping(32,"No such object"));
    mvdErrMap.put(new Integer(errSizeLimitExceeded),new MVDMapping(4,"Size limit exceeded"));
    mvdErrMap.put(new Integer(errTimeLimitExceeded),new MVDMapping(3,"Time limit exceeded"));
    mvdErrMap.put(new Integer(errSuppressErr),new MVDMapping(0,""));
  }

  /**
   * Looks up the LDAP result code for an internal code. Any code not in the table yields 53, the
   * LDAP unwillingToPerform result. For example, GetMapping(errUserGroupNotFound) gives 49, and
   * GetMapping(-1055) gives 53.
   */
  public static int GetMapping(int i)
  {
    Integer e = new Integer(i);
    MVDMapping m = (MVDMapping)mvdErrMap.get(e);
    if (m != null)
    {
      return m.getLdapError();
    }
    else
    {
      return 53;
    }
  }

  /**
   * Returns the text stored for an internal code, or an empty string for any code not in the
   * table.
   */
  public static String GetAdditionalInfo(int i)
  {
    Integer e = new Integer(i);
    MVDMapping m = (MVDMapping)mvdErrMap.get(e);
    if (m != null)
    {
      return m.getAdditionalInfo();
    }
    else
    {
      return "";
    }
  }

  /**
   * Writes the message to standard error and the log before killing the server, so the reason is
   * recorded first.
   */
  public static void ConfigError(String errorMessage)
  {
    System.err.println(errorMessage);
    MVDLogger.Log(errorMessage, 7);
    MVDServer.kill();
  }
}
