package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LanguageUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * Static helpers that read identity-store configuration, language strings and global variables
 * from the database. Most results are cached through CacheUtil under the keys below. Methods that
 * open their own connection release it in a finally block. Methods that take a Connection leave it
 * open for the caller to manage.
 */
public class IDStoreUtil
{

    /**
     * Combined with the upper-cased locale, for example "en_us" is cached under
     * "LANGUAGE_VALUE_EN_US", so locales that differ only in case share one entry.
     */
    public static final String LANGUAGE_CACHE_PREFIX = "LANGUAGE_VALUE_";
    public static final String CACHED_IDSTORE_KEY = "CACHED_IDSTORE_KEY";
    public static final String CACHED_IDSTORE_NAMES = "CACHED_IDSTORE_NAMES";

    private static Location mTracer = Location.getLocation(EntryTypeUtil.class);
    private static Category mLogger = Category.getCategory(Category.SYS_SECURITY, "IDM");

    //names of the attribute change operations, indexed by opcode
    private static String attrTypeOps[] = {"Modify","Delete","Insert"}; 

    //maximum length used to auto-generate the displayname
    private static int IDS_MAXLEN = 2000;


    /**
     * Gets basic information about the identity store.
     *
     * @param aLocale - the user's locale.
     * @returns an IDStore object that represents the identity store.
     * @throws IdmException.
     */
    public static IDStore getIDStoreProperties(String aLocale)
            throws IdmException {
        // Check if the properties are already loaded into the cache
        if (CacheUtil.getCachedEntry(CACHED_IDSTORE_KEY) != null)
            return (IDStore) CacheUtil.getCachedEntry(CACHED_IDSTORE_KEY);

        // Properties not loaded in cache. Load from table.
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        IDStore ids = new IDStore();

        // Get the id of the identity store that we want to manage.
        // The id of the store we want to show can be found in the server parameter
        // com.sap.idm.jmx.idstoreid
        int idsid = Integer.parseInt(Configuration
                .getValueSimple("com.sap.idm.jmx.idstoreid"));

        try {
            con = DBConnectionManager.getConnection();
            //get identity store data
            pstmt = con.prepareStatement(
                   "select is_id,resultsize, workflowrepository,enablepwdprovisioning,"+
                          "PwdUseDictionary,ChkPwdHistory,wfWelcomeFieldHeader,wFwelcomeFieldFooter,ldapattribute,assignmentstatusviewtask,assignmentstatusexectask"+
                   " from mxi_idstores where is_id=?");
            pstmt.setInt(1, idsid);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // For SQL NULL, getInt and getBoolean give 0 and false, and getString gives null,
                // so absent columns show up as those values.
                ids.setID(rs.getInt("is_id"));
                ids.setResultSize(rs.getInt("resultsize"));
                ids.setWorkflowRepID(rs.getInt("workflowrepository"));
                ids.setEnablePwdProvisioning(rs
                        .getBoolean("enablepwdprovisioning"));
                ids.setUsePwdDictionary(rs.getBoolean("PwdUseDictionary"));
                ids.setCheckPwdHistory(rs.getBoolean("ChkPwdHistory"));
                ids.setHeader(rs.getString("wfWelcomeFieldHeader"));
                ids.setFooter(rs.getString("wFwelcomeFieldFooter"));
                ids.setAuthAttribute(rs.getInt("ldapattribute"));
                ids.setAssignmentStatusExecTask(rs.getInt("assignmentstatusexectask"));
                ids.setAssignmentStatusViewTask(rs.getInt("assignmentstatusviewtask"));                             
            }
            else {
                // Code 2 means the configured store id has no row in mxi_idstores. new
                // Locale(aLocale) requires a non-null locale string.
                throw new IdmException(
                        2,
                        IDMResourceAccessor.getMessageResources()
                                .getMessageText(new Locale(aLocale), "NoIdentityStoreDefined"));
            }

            //get the attr ids of some system attributes
            pstmt = con.prepareStatement("select attr_id, attrname from mxi_attributes "+
              "where attrname in('MX_ENTRYTYPE', 'MSKEYVALUE', 'MX_APPROVALS','DISPLAYNAME','MX_KEYWORDS') and is_id=?");
            // This relies on ids.getID() having been set by the first query.
            // getNonValidValuesForPassword below depends on that too, so it must stay after the
            // first query.
            pstmt.setInt(1, ids.getID());
            rs = pstmt.executeQuery();
            while (rs.next()) {
              int attrid = rs.getInt(1);
              String attrName  =rs.getString(2);
              // Names are matched case-insensitively. A system attribute missing from the table
              // leaves its id at whatever IDStore starts with.
              if(attrName.equalsIgnoreCase("MX_ENTRYTYPE"))
              	ids.setMxEntryTypeAttrID(attrid);
              else if(attrName.equalsIgnoreCase("MSKEYVALUE"))
              	ids.setMskeyValueAttrID(attrid);
              else if(attrName.equalsIgnoreCase("MX_APPROVALS"))
              	ids.setMxApprovalsAttrID(attrid);
              else if(attrName.equalsIgnoreCase("DISPLAYNAME"))
              	ids.setDisplayNameAttrID(attrid);
              else if(attrName.equalsIgnoreCase("MX_KEYWORDS"))
              	ids.setMxKeywordsAttrID(attrid);
            }
            //get non valid value for password
            getNonValidValuesForPassword(ids);

            //figure out if free text search is available
            boolean freetext = getFreeTextSearchSupport();
            ids.setFreetextSupport(freetext);            

            // Only the result set and statement are closed here. The connection is passed as null
            // so it stays open for the next queries.
            JDBCUtil.cleanupConnections(rs, pstmt, null);                         
            //get entry types
            pstmt = con.prepareStatement(
                    "select ocid,ocname from mxwv_objectclasses where ocisid=?");
            pstmt.setInt(1, ids.getID());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                int etid = rs.getInt("ocid");
                String etname = rs.getString("ocname");

                ids.addEntryType(etid, etname);
            }
            JDBCUtil.cleanupConnections(rs, pstmt, null);
            // Attributes
            pstmt = con.prepareStatement("select attr_id, datatypeid, "+
               "presentationtypeid, attrname, display_name, MultiValue from mxi_attributes where is_id=?");
            pstmt.setInt(1, ids.getID());
            rs = pstmt.executeQuery();
            while (rs.next()) {
                int attrid = rs.getInt("attr_id");
                int datatypeid = rs.getInt("datatypeid");
                int prestypeid = rs.getInt("presentationtypeid");
                boolean multiValue = rs.getBoolean("MultiValue");
                String attrname = rs.getString("attrname");
                String display_name = rs.getString("display_name");

                ids.addAttribute(attrid, attrname, datatypeid, prestypeid,
                       display_name,multiValue);
            }
            JDBCUtil.cleanupConnections(rs, pstmt, null);            
            //read in some additional idparams
            pstmt = con
                    .prepareStatement("select mckey, mcvalue from mxi_idsparameters where mcidsid=? and mckey in (?, ?)");
            // idsid equals ids.getID() here, because the first query filtered on it.
            pstmt.setInt(1, idsid);
            pstmt.setString(2, "MX_PWD_RESET");
            pstmt.setString(3, "MX_SHOW_FAVORITE_TASKBAR");
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String paramkey = rs.getString("mckey");
                String paramvalue = rs.getString("mcvalue");

                if (paramkey.equalsIgnoreCase("MX_PWD_RESET")) {
                    int pwdreset = TaskUtil.mapTaskGUID2Id(
                                    con, paramvalue.trim());
                    ids.setPwdResetPasswordTask(pwdreset);
                }

                if (paramkey.equalsIgnoreCase("MX_SHOW_FAVORITE_TASKBAR")) {
                    // Favorites are shown only for "TRUE" or "1", compared case-insensitively
                    // without trimming. Null and every other value hide them.
                    if ((paramvalue == null)
                            || (!paramvalue.equalsIgnoreCase("TRUE") 
                                   && !paramvalue.equalsIgnoreCase("1"))) {
                        ids.setShowFavorites(false);
                    }
                    else {
                        ids.setShowFavorites(true);
                    }
                }
            }
            JDBCUtil.cleanupConnections(rs, pstmt, null);            
            //read in task params of pwd_reset task
            if (ids.getPwdResetPasswordTask() > 0) {
                int pwdreset = ids.getPwdResetPasswordTask();
                HashMap taskparams = TaskUtil.getTaskParameters(con, pwdreset,
                         1003);

                String minq = (String) taskparams.get("MX_MIN_QUESTIONS");
                String alg = (String) taskparams.get("MX_ALGORITHM");
                String showq = (String) taskparams.get("MX_NUM_SHOW_QUESTIONS");
                String reqq = (String) taskparams.get("MX_NUM_REQ_ANSWERS");
                String pwd2ume = (String) taskparams
                        .get("MX_SAVE_PWD_TO_UME");
                // The second argument of each StringUtil.parseInt call is the fallback. Most
                // settings fall back to 0, but alternate state and max login attempts fall back to
                // 1.
                int alternateid = StringUtil
                        .parseInt(
                                (String) taskparams.get("MX_ALT_ID_ATTR"), 0);
                String alternateboth = (String) taskparams
                        .get("MX_BOTH_IDS");

                // Step captions
                String step1cap = (String) taskparams.get("MX_STEP_1_CAPTION");
                String step2cap = (String) taskparams.get("MX_STEP_2_CAPTION");
                String step3cap = (String) taskparams.get("MX_STEP_3_CAPTION");
                String step4cap = (String) taskparams.get("MX_STEP_4_CAPTION");

                String failtaskguid = (String) taskparams
                        .get("MX_FAILED_TASK");
                // Unlike MX_PWD_RESET above, this guid is passed without trimming.
                int failtask = TaskUtil.mapTaskGUID2Id(
                              con, failtaskguid);
                String maxattempts = (String) taskparams
                        .get("MX_MAX_ATTEMPTS");
                String genmethod = (String) taskparams.get("MX_PWDGEN_METHOD");

                ids.setPwdResetFailedTask(failtask);
                ids.setAuthQMinValue(StringUtil.parseInt(minq, 0));
                ids.setAuthQAlternateAttrid(alternateid);
                ids.setAuthQAlternateState(StringUtil.parseInt(alternateboth, 1));

                ids.setAuthQAlgorithm(StringUtil.parseInt(alg, 0));
                ids.setAuthQParam1(StringUtil.parseInt(showq, 0));
                ids.setAuthQParam2(StringUtil.parseInt(reqq, 0));
                ids.setAuthQPwdGenMethod(StringUtil.parseInt(genmethod, 0));

                ids.setAuthQPwdToUME(StringUtil.parseBoolean(pwd2ume, false));

                ids.setMaxLoginAttempts(StringUtil.parseInt(maxattempts, 1));

                ids.setStep1Desc(step1cap);
                ids.setStep2Desc(step2cap);
                ids.setStep3Desc(step3cap);
                ids.setStep4Desc(step4cap);
            }
            //put ids into the cache
            CacheUtil.cacheEntry(CACHED_IDSTORE_KEY, (Object) ids);

        }
        catch (SQLException e) {
            // On SQL errors the caller gets null rather than an exception.
            mTracer.traceThrowableT(500,
                    "Exception getting identity store properties", e);
            return null;
        }
        finally {
            JDBCUtil.cleanupConnections(rs, pstmt, con);
        }
        return ids;
    }
    
    /*
     * Determines if free text search capability is available, and the necessary 
     * configuration has been made to enable it. 
     * If not, the non-free-text search version will be used. 
     */ 
    private static boolean getFreeTextSearchSupport() {
        // Free text is checked only on MS SQL Server. Oracle and DB2 always report it as
        // unavailable.
        boolean isOracle = DBConnectionManager.isOracleMode();
        boolean isDb2 = DBConnectionManager.isDB2Mode();
        //no free text support for Oracle and DB2
        if (isOracle || isDb2) return false;

        boolean supported = false;
        
        Connection c = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            //MS SQL Server
            String sql = "select fulltextserviceproperty('isfulltextinstalled') as fts";
            String sql2 = "select indexproperty(object_id('mxi_values'),'IX_MXI_VALUES_Value_ID','isfulltextkey') as fts";
            
            c = DBConnectionManager.getConnection();
            pstmt = c.prepareStatement(sql);
            rs = pstmt.executeQuery();
            supported = false; 
            if (rs.next()) {                
                // JDBC getBoolean gives false for SQL NULL, so a NULL property reads as
                // unsupported.
                supported = rs.getBoolean("fts");
            }
            // The index check runs only when full text is installed. If it returns no row, the
            // result from the first query stands.
            if (supported) {
                rs.close();
                pstmt.close();
                pstmt = c.prepareStatement(sql2);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    supported = rs.getBoolean("fts");
                }
            }
            
        } catch (SQLException e) {
            // Any database error disables free text, so search falls back to the non-free-text
            // version.
            supported = false;            
        } finally {
            JDBCUtil.cleanupConnections(rs, pstmt, c);
        }
        
        return supported;            
    }

    /**
     * Gets the language string that coresponds to the given language key number
     * in the language section of an identity store.
     *
     * @param aLocale - the user's locale.
     * @param aKey - the language key number.
     * @returns a language string that is used with the number it has received as
     *          input.
     * @throws IdmException.
     */
    public static String getLanguageTranslation(String aLocale, String aKey)
            throws IdmException {
        String mn = "getLanguageTranslation";
        try {
            // An empty key returns "". A key with no translation returns the key itself.
            if (StringUtil.isEmpty(aKey))
               return "";
            //get the language strings for the locale
            Properties langs = getLanguageProperties(aLocale);
            //get the string that corresponds to the given language key
            String value = aKey;
            if (langs != null) 
              value = langs.getProperty(aKey, value);
              
            return value;
        }
        catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "GetLangTranslation",
                    new String[] { aKey });
            if (mTracer.beDebug())
              mTracer.traceThrowableT(100, mn, e);
            throw new IdmException(1,x);              
        }
    }

    /**
     * Gets the language string that coresponds to the given mskey and language key number
     * in the language section of an identity store.
     *
     * @param aLocale - the user's locale.
     * @param aKey - the language key number.
     * @returns a language string that is used with the number it has received as
     *          input.
     * @throws IdmException.
     */
    public static String getLanguageTranslation(String aLocale, int aMskey, String aKey)
            throws IdmException {
        String mn = "getLanguageTranslation";

        try {
           // This check comes before the empty-key check, so a null key with mskey <= 0 comes back
           // as null, not "".
           if (aMskey <= 0)
              //no mskey --> nothing to translate
              return aKey;

           if (StringUtil.isEmpty(aKey))
              //no key provided --> nothing to translate
              return "";
              
           //only keys starting with "#" are language keys
           if (!aKey.startsWith("#"))
              return aKey;

           //get the language strings for the locale
           Properties langs = getLanguageProperties(aLocale);
           //get the string that corresponds to the given language key
           String value = aKey;

           if (langs != null) {
               value = langs.getProperty(aKey, value);
           }
           return value;      
        }
        catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "GetLangTranslation",
                    new String[] { aKey });
            if (mTracer.beDebug())
               mTracer.traceThrowableT(100, mn, e);
            throw new IdmException(1,x);              
        }
    }
    
    private static Properties getLanguageProperties(String aLocale)
            throws IdmException {
        //the complexity here is for getting the language strings in a hierarchical fashion (e.g. en_US should include en)            
        String tempLocale = aLocale.toLowerCase();
        // The cache key is upper-cased while the table lookups use the lower-cased locale, so
        // "EN_us" and "en_US" resolve to the same cached Properties.
        String cacheKey = LANGUAGE_CACHE_PREFIX + aLocale.toUpperCase();
        Properties langs = (Properties) CacheUtil.getCachedEntry(cacheKey);
        if (langs == null) {
            //get language key value pairs from table            
            IDStore ids = IDStoreUtil.getIDStoreProperties(tempLocale);
            langs = LanguageUtil.getAllTranslations(ids.getID(), tempLocale);
            // Nothing is defined for this locale, so the result is taken entirely from the next
            // language, recursing until "en". Here the child key caches the parent's own
            // Properties instance, not a copy.
            if (langs == null || langs.size() == 0) {
                //check if it is the last language
                if (!tempLocale.equalsIgnoreCase("en")) {
                    //get translations for root language
                    tempLocale = LanguageUtil.getNextLanguage(tempLocale);
                    // A locale with no next language falls back to "en". The recursion stops only
                    // at "en", whose result is used as is, even when empty.
                    tempLocale = (tempLocale == null) ? "en" : tempLocale;
                    langs = getLanguageProperties(tempLocale);
                }
            }
            else {
                //check if we have the same number of keys as the main language
                //check if it is the last language
                if (!tempLocale.equalsIgnoreCase("en") && langs.size() < LanguageUtil.countKeys(ids.getID())) {
                    //get the key from the "root" language, fall back to the rootlanguage root
                    tempLocale = LanguageUtil.getNextLanguage(tempLocale);
                    tempLocale = (tempLocale == null) ? "en" : tempLocale;
                    Properties nextlangs = getLanguageProperties(tempLocale);
                    //we need a copy here (otherwise the instance in the cache will change)
                    Properties copy = new Properties();
                    copy.putAll(nextlangs);
                    //now merge this copy with the current "root"
                    //we make sure that languages that are incomplete get the labels in the 
                    //main language (or the first language loaded that defines this key).
                    copy.putAll(langs);
                    //and switch over
                    langs = copy;
                }
            }
            // The merged or fallback result is cached under this locale's key, so the chain is
            // walked only on the first lookup per locale.
            CacheUtil.cacheEntry(cacheKey, (Object) langs);
        }
        return langs;
    }

    /**
     * Gets the display name of an attribute inside an identity store.
     *
     * @param aLocale - the user's locale.
     * @param aAttrID - the id of the attribute in the identity store.
     * @returns the name of the attribute as set in the identity store.
     * @throws IdmException.
     */
    public static String getAttrDisplayName(String aLocale, int aAttrID)
            throws IdmException {
        // This goes through getIDStoreProperties, so after the first load it needs no database
        // round trip.
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);//from cache usually
        String attrDisplayName = ids.getAttrDisplayName(aAttrID);
        //gets the text in the locale used in the current request
        attrDisplayName=IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
        return attrDisplayName;
    }

    /**
     * Gets the data type of an attribute in an identity store.
     *
     * @param aLocale - the user's locale.
     * @param aAttrID - the id of the attribute in an identity store.
     * @throws IdmException.
     */
    public static int getAttrDataType(String aLocale, int aAttrID)
            throws IdmException {
        String mn = "getAttrDataType";
        // Get the properties of the identity store
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // -1 is returned when the attribute id does not exist in this store.
        int dataType = -1;
        try {
            con = DBConnectionManager.getConnection();

            // Select the data type of the attribute from its id and the identity store id.
            pstmt = con.prepareStatement("select datatypeid from mxi_attributes"+
                     " where attr_id=? and is_id=?");
            pstmt.setInt(1, aAttrID);
            pstmt.setInt(2, ids.getID());
            rs = pstmt.executeQuery();
            if (rs.next()) {
                dataType = rs.getInt(1);
            }
        }
        catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "GetDataType",
                    new String[] { Integer.toString(aAttrID) });
            mTracer.errorT(x+":"+e.getMessage());
            if (mTracer.beDebug())
              mTracer.traceThrowableT(100, mn, e);
            // Code 2 signals a database failure. A missing attribute is not treated as an error.
            throw new IdmException(2, x);
        }
        finally {
            JDBCUtil.cleanupConnections(rs, pstmt, con);
        }
        return dataType;
    }
    /**
     * Get the maximum size in characters for attributes to auto-generate the displayname
     *
     * @return maxLength
     */
    public static int getMaxLength()
    {
        return IDS_MAXLEN;
    }

    /**
     * Gets the id of a system privilege.
     *
     * @param aLocale - the user's locale.
     * @param aName - the name of the role to search in the identity store.
     * @returns the id of the role if it was found, -1 if not found.
     * @throws IdmException.
     */
    public static int getSystemPrivilegeID(String aLocale, String aName)
            throws IdmException {
       String mn = "getSystemPrivilege";
       
       Connection con = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       // -1 is returned both when no entry matches and when a SQLException occurs, since errors
       // are only logged.
       int privid = -1;
       try {
          // Get the properties of the identity store
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          int isid = ids.getID();

          con = DBConnectionManager.getConnection();

          // Select the id of the privilege from its name.
          boolean isOracle = DBConnectionManager.isOracleMode();
          boolean isDB2 = DBConnectionManager.isDB2Mode();
          // Oracle and DB2 compare upper(mcmskeyvalue) with the upper-cased name. Other servers
          // compare the stored value as is, so a case-insensitive match there depends on the
          // column's collation.
          if (isOracle || isDB2) {
              pstmt = con.prepareStatement("select mcmskey from mxiv_entry"+
                " where upper(mcmskeyvalue)=? and mcidstore=? and mcentrystate=0");         
          } else {
              // for other modes, assume ms sql server / sybase...
              pstmt = con.prepareStatement("select mcmskey from mxiv_entry"+
                  " where mcmskeyvalue=? and mcidstore=? and mcentrystate=0");             
          }

          // aName must not be null. It is upper-cased for both query forms.
          pstmt.setString(1, aName.toUpperCase());
          pstmt.setInt(2, isid);
          rs = pstmt.executeQuery();
          if (rs.next()) {
              privid = rs.getInt(1);
          }
       }
       catch (SQLException e) {
          mTracer.errorT("Exception finding privilege: "+aName+":"+e.getMessage());
          if (mTracer.beDebug()) 
            mTracer.traceThrowableT(100, mn, e);
       }
       finally {
          JDBCUtil.cleanupConnections(rs, pstmt, con);
       }
       return privid;
    }

    /**
     * This uses a separate connection from the caller's. Errors are logged and swallowed, so the
     * reserved-value list may be empty or partial.
     */
    private static void getNonValidValuesForPassword(IDStore aIDStore) {
        String mn = "getNonValidValuesForPassword";
        
       Connection con = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;
       int privid = -1;
       try {
          
          con = DBConnectionManager.getConnection();

          pstmt = con.prepareStatement("select pwdreserved from mxi_pwddictionary"+
             " where is_id=?");
          pstmt.setInt(1, aIDStore.getID());
          rs = pstmt.executeQuery();
          while (rs.next()) {
            aIDStore.addNonValidValuesForPassword(rs.getString("pwdreserved"));
          }
       }
       catch (SQLException e) {
          mTracer.errorT("Exception getting non valid values for password:"+e.getMessage());
          if (mTracer.beDebug()) 
             mTracer.traceThrowableT(100, mn, e);
       }
       finally {
          JDBCUtil.cleanupConnections(rs, pstmt, con);
       }
    }
    
   /**
   * Gets the the identity Center schema version.
   * @param aLocale - the caller's locale.
   * @return A string representing the schema version.
   */
   public static String getIdentityCenterSchemaVersion(String aLocale)
      throws IdmException
   {
      String mn = "getIdentityCenterSchemaVersion";

      String res = "";
      Connection con = null;
      CallableStatement cstmt = null;

      try {
         con = DBConnectionManager.getConnection();  
            
         String sqlString = "{call mc_version(?)}";
            
         cstmt = (CallableStatement) con.prepareCall(sqlString);
         cstmt.registerOutParameter(1, Types.VARCHAR);
         cstmt.execute();
         
         // Pending results are consumed before the OUT parameter is read, because JDBC makes OUT
         // values portable only after results have been processed.
         cstmt.getMoreResults();         
         res = cstmt.getString(1);
            
      } catch (SQLException aSQLEx) { 
         String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGettingSchemaVersion");
         mTracer.errorT(x+":"+aSQLEx.getMessage());
         if (mTracer.beDebug()) 
           mTracer.traceThrowableT(100, mn, aSQLEx);
         // Any SQL failure becomes IdmException code 2 with a localized message.
         throw new IdmException(2, x);
      } finally {
         JDBCUtil.cleanupConnections(null,cstmt, con);
      }
        
      return res;
   } // getIdentityCenterSchemaVersion

   /**
    * Get DB-procedure version - mc_schemaversion
    * @param aLocale - the caller's locale.
    * @return An int representing the version of procedure.
    * @throws SQLException
    */
   public static int getDBProcedureVersion(String aLocale) throws SQLException {
      Connection con = null;
      CallableStatement cs = null;
      try {
         con = DBConnectionManager.getConnection();
         String sql = "{call mc_schemaversion(?)}";
         cs = con.prepareCall(sql);
         cs.registerOutParameter(1, Types.INTEGER);
         
         cs.execute();
         // SQLExceptions propagate unchanged to the caller. Only the statement and connection are
         // cleaned up.
         return cs.getInt(1);
      } finally {
         JDBCUtil.cleanupConnections(null, cs, con);
      }
   }//getDBProcedureVersion
   
      
   /**
   * Gets the EXTENDED_AUDIT flag from MC_GLOBAL_VARIABLES which tells if an extended audit log
   * should be showed to the administrator.
   * @param aLocale - the caller's locale.
   * @return true if the extended audit log should be showed, otherwise false.
   */
   public static boolean showExtendedAuditLog(String aLocale)
      throws IdmException
   {
      String mn = "showExtendedAuditLog";
      
      Connection con = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      String s = null;
      boolean show = false;
      try {
          
          con = DBConnectionManager.getConnection();

          pstmt = con.prepareStatement("select varvalue from mc_global_variables "+
                        "where varname='EXTENDED_AUDIT'");
          rs = pstmt.executeQuery();
          // Only the value of the first matching row is used. No row or a database error leaves
          // the flag false.
          if (rs.next()) {
             s = rs.getString("varvalue");
             show = getBooleanValue(s);
          }
       }
       catch (SQLException e) {
          mTracer.errorT("Exception getting non valid values for password:"+e.getMessage());
          if (mTracer.beDebug()) 
             mTracer.traceThrowableT(100, mn, e);
       }
       finally {
          JDBCUtil.cleanupConnections(rs, pstmt, con);
       }
       return show;
   } // showExtendedAuditLog

  /**
   * Gets a boolean value based on the information in a string parameter.
   * @param aBoolString - a String representation of the boolean value.
   * @return the boolean value defined by aBoolString.
   */
   public static boolean getBooleanValue(String aBoolString)
   {
      // The value is trimmed, then "1" or "true" in any case gives true. Null, "yes" and "0" all
      // give false.
      if (aBoolString != null && 
         (aBoolString.trim().equals("1") || aBoolString.trim().toUpperCase().equals("TRUE")))
         return true;
      else
         return false;
   }

   /**
    * Reads a boolean constant from the table MC_GLOBAL_VARIABLES.
    * @param aConstName - the constant name.
    * @return the the constant value from the the table MC_GLOBAL_VARIABLES.
    *         TRUE, in case the constant value stored in the table is equal to 1
    *                     or is equal to TRUE, otherwise FALSE.
    */
   public static Boolean readBoolConstant(String aConstName, int varCategory)
   {
      String mn = "readBoolConstant";
      try {
         String val = readConstant(aConstName, varCategory);
         // This uses the same rule as getBooleanValue, with errors also giving false.
         if (val != null && (val.trim().equals("1") || val.trim().toUpperCase().equals("TRUE")))
            return new Boolean(true);
         else
            return new Boolean(false);         
      }
      catch (Exception exc) {
         mTracer.errorT(exc.getMessage());
         if (mTracer.beDebug()) 
            mTracer.traceThrowableT(100, mn, exc);
         //presume the value is false upon errors
         return new Boolean(false);
      }
   }
   
   /**
    * Reads an integer constant from the table MC_GLOBAL_VARIABLES.
    * @param constName - the constant name.
    * @return the the constant value from the the table MC_GLOBAL_VARIABLES.
    */
    public static int readIntegerConstant(String constName, int varCategory)
    {
        String mn = "readIntegerConstant";
        try {
            String constValue = readConstant(constName, varCategory);
            //Integer.parseInt fails with NumberFormatException if value is null
            if (constValue == null || constValue.isEmpty())
            {
                if (mTracer.beDebug())
                    mTracer.warningT("Constant with name "+constName+" was not found in the database.");
                return -1;
            } else {
                return Integer.parseInt(constValue);
            }
        } catch (Exception exc) {
            mTracer.errorT(exc.getMessage());
            if (mTracer.beDebug()) 
                mTracer.traceThrowableT(100, mn, exc);
        }
        return -1;
   }   
      
   /**
   * Gets a constant value from the table MC_GLOBAL_VARIABLES.
   * @param aConstName - the constant name.
   * @return the the constant value from the the table MC_GLOBAL_VARIABLES.
   */
   private static String readConstant(String aConstName, int varCategory)
   {
      String mn = "readConstant";

      Connection con = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      
      try {
          
          con = DBConnectionManager.getConnection();

          pstmt = con.prepareStatement("select varvalue from mc_global_variables "+
                        "where varname=? and varcategory=?");
          pstmt.setString(1, aConstName);
          pstmt.setInt(2,varCategory);
          rs = pstmt.executeQuery();
          // Only the first row is returned. Null means no row, a stored NULL or a logged
          // SQLException.
          while (rs.next()) {
            String s = rs.getString("varvalue");
            return s;
          }
       }
       catch (SQLException e) {
          mTracer.errorT("Error when reading global variable '"+aConstName+"'"+e.getMessage());
          if (mTracer.beDebug()) 
             mTracer.traceThrowableT(100, mn, e);
       }
       finally {
          JDBCUtil.cleanupConnections(rs, pstmt, con);
       }
      return null;
   } // readConstant

   /**
    * Gets, as an integer, a constant from the table MC_GLOBAL_VARIABLES.
    * @param aLocale - the caller's locale.
    * @param aConnection - the connection object to use.
    * @param aConstName - the name of the wanted constant.
    * @param aDefaultValue - the value to use in case the wanted constant could not be found.
    * @return the value read from MC_GLOBAL_VARIABLES or aDefaultValue if the wanted constant could not be read.
    * @throws SQLException
    */
   private static int getIntConstant( String aLocale, Connection aConnection,
                                      String aConstName, int aDefaultValue )
      throws SQLException
   {
      // The default is passed in as a string, so an empty result comes back as that string and
      // parses cleanly. A non-numeric stored value also falls back to the default.
      String val = getConstant(aLocale, aConnection, aConstName, Integer.toString(aDefaultValue));
      try
      {
        int x = Integer.parseInt(val);
        return x;
      }
      catch (NumberFormatException e) 
      {
        return aDefaultValue;
      }
   } // getIntConstant

   /**
    * Gets, as a boolean flag, a constant from the table MC_GLOBAL_VARIABLES.
    * @param aLocale - the caller's locale.
    * @param aConnection - the connection object to use.
    * @param aConstName - the name of the wanted constant.
    * @param aDefaultValue - the value to use in case the wanted constant could not be found.
    * @return the value read from MC_GLOBAL_VARIABLES or aDefaultValue if the wanted constant could not be read.
    * @throws SQLException
    */
   private static boolean getBoolConstant( String aLocale, Connection aConnection,
                                           String aConstName, boolean aDefaultValue )
      throws SQLException
   {
      String val = getConstant(aLocale, aConnection, aConstName, Boolean.toString(aDefaultValue));
      // Boolean.valueOf is true only for "true" in any case, so a stored "1" reads as false here,
      // unlike getBooleanValue.
      boolean b = Boolean.valueOf(val).booleanValue();
      return b;
   } // getBoolConstant

      
   /**
    * Gets a constant from the table MC_GLOBAL_VARIABLES.
    * @param aLocale - the caller's locale.
    * @param aConnection - the connection object to use.
    * @param aConstName - the name of the wanted constant.
    * @param aDefaultValue - the value to use in case the wanted constant could not be found.
    * @return the value read from MC_GLOBAL_VARIABLES or aDefaultValue if the wanted constant could not be read.
    * @throws SQLException
    */
   private static String getConstant ( String aLocale, Connection aConnection,
                                       String aConstName, String aDefaultValue )
      throws SQLException
   {
      CallableStatement cs = null;
      try 
      {
         // Parameter 4 is registered as an OUT parameter but never read. Only parameter 3 provides
         // the value.
         cs = aConnection.prepareCall( "{call mc_getx_job_var(?,?,?,?)}");
         cs.setInt(1,-2);
         cs.setString(2, aConstName );
         cs.registerOutParameter(3, Types.VARCHAR );
         cs.registerOutParameter(4, Types.VARCHAR );
         cs.execute();
         String value = cs.getString(3);
         // Both null and empty results are replaced by the default.
         if ( StringUtil.isEmpty(value))
            value = aDefaultValue;
         return value;
      }
      catch ( SQLException e )
      {
         mTracer.traceThrowableT( 500, "Exception in getConstant", e );
         // The exception is logged and rethrown, so the caller decides about its connection and
         // transaction.
         throw e;
      }
      finally 
      {
         // Only the statement is closed. The connection belongs to the caller.
         JDBCUtil.cleanupConnections( null, cs, null );
      }
   } // getConstant

   /**
    * Get the name of an Identity Store from its id.
    *
    * @param aLocale - the user's locale.
    * @param aIDStoreID - the id of the IDStore.
    * @return the translated name of the IDStore, or null on a database error.
    * @throws IdmException
    */
   public static String getIDStoreName(String aLocale, int aIDStoreID)
           throws IdmException {
       //check cache first
       HashMap idstores = new HashMap(0);
       //check if we have a previously loaded entry      
       if (CacheUtil.getCachedEntry(CACHED_IDSTORE_NAMES) != null) {
           //TODO: need to time this out at some point, just in case
           //the IDStore info changes....
           idstores = (HashMap) CacheUtil
                   .getCachedEntry(CACHED_IDSTORE_NAMES);
           // The cached map holds untranslated names, so callers with different locales share one
           // entry and each call translates again.
           if (idstores.containsKey(new Integer(aIDStoreID)))
               return getLanguageTranslation(aLocale,(String) idstores.get(new Integer(aIDStoreID) ));
       }

       // Name not loaded in cache. Load from table.
       Connection con = null;
       PreparedStatement pstmt = null;
       ResultSet rs = null;

       try {
           con = DBConnectionManager.getConnection();
           pstmt = con.prepareStatement("select idstorename from mxi_idstores"
                    + " where is_id=?");
           pstmt.setInt(1, aIDStoreID);
           rs = pstmt.executeQuery();
           // A store id with no row is never added, so it is queried again on every call.
           while (rs.next()) {    
                String name = rs.getString("idstorename");
                idstores.put(new Integer(aIDStoreID), name);
           }
           //put ids into the cache
           CacheUtil.cacheEntry(CACHED_IDSTORE_NAMES, (Object) idstores);
           return getLanguageTranslation(aLocale,(String) idstores.get(new Integer(aIDStoreID)));           
       } catch (SQLException e) {
           mTracer.traceThrowableT(500,
                   "Exception getting identity store properties", e); //$JL-EXC$
           return null;
       } finally {
           JDBCUtil.cleanupConnections(rs, pstmt, con);
       }
   }    
   
   /**
    *  insert a new context variable into the mxi_auditlogcontext table
    *  The context is used by the xml translation transaction of 
    *  the event mapper in order to generate a bundle for LOG_fulltext
    *  @param c - the connection object to use
    *  @param aAuditId - the audit id of the event log    
    *  @param aCtxVarName - the name of the context variable
    *  @param aValue - the value of the context variable
    */ 
   public static void setContextVariable(Connection c, int aAuditId, String aCtxVarName, String aValue)
        throws Exception
   {
   	  CallableStatement cs = null;
   	  try {
         String sql = "{call mxp_xset_context_var(?, ?, ?, ?, ?)}";
         cs = c.prepareCall(sql);
         // The helper only sets parameters and executes. Preparing the call and closing it stay in
         // this method.
         setContextVariable(c, cs, aAuditId, aCtxVarName, aValue);
         cs.clearParameters();
                  	
   	  } catch (Exception e) { 	  	
   	  	// The original exception is replaced by a plain Exception carrying only this message, and
   	  	// its cause is not kept.
   	  	String str = "Context variable=" +aCtxVarName+" for auditid="+aAuditId+" not written";
   	  	mTracer.warningT(str);
   	  	//we need to throw the exception here to avoid that the transaction is commited
   	  	throw new Exception(str);
		} finally {
  		  // Only the statement is closed. The connection and its transaction stay with the caller.
  		  if (cs != null) {
  			  try { cs.close(); } catch (Exception ign) {}
  		  }
   	  }
    }
   
   /**
    *  insert 3 new context variables into the mxi_auditlogcontext table
    *  The context is used by the xml translation transaction of 
    *  the event mapper in order to generate a bundle for LOG_fulltext
    *  @param aLocale - the caller's locale
    *  @param counter - context id counter
    *  @param c - the connection object to use
    *  @param aAuditId - the audit id of the event log    
    *  @param aAttrID - the id of the attribute that changed
    *  @param aValue - the value of the changed attribute
    *  @param aOperation - the opcode of the attribute change
    */
   public static void setAttrChangedContextVariable(String aLocale, Connection c, int counter, int aAuditId, int aAttrID, String aValue, int aOperation)
      throws Exception {
   	  //find the name of the attribute
   	  CallableStatement cs = null;
   	  String attrName="";
   	  try {     
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          attrName = ids.getAttrName(aAttrID);
   	    }
   	  catch (Exception e) {
   	  	// An unknown attribute or a failed store lookup ends quietly without writing anything and
   	  	// without throwing.
   	  	mTracer.warningT("No such attribute (attrid="+aAttrID+"). Context variables are not written");
   	  	return;
   	    }
   	  try {
   	  	String sql = "{call mxp_xset_context_var(?, ?, ?, ?, ?)}";
   	  	cs = c.prepareCall(sql);
   	  	//write the 3 information about each changed attribute into 3 context variables:
        // #MxEventAttrName_x, #MxEventAttrValue_x, #MxEventAttrType_x where x is the counter 
   	    String aCtxVarName = "#MxEventAttrName_"+counter; 
   	  setContextVariable(c, cs, aAuditId, aCtxVarName, attrName);
   	  cs.clearParameters();
        
   	  // With counter 3, the variables are #MxEventAttrName_3, #MxEventAttrValue_3 and
   	  // #MxEventAttrType_3, so each changed attribute needs a distinct counter.
   	  aCtxVarName = "#MxEventAttrValue_"+counter; 
   	  setContextVariable(c, cs, aAuditId, aCtxVarName, aValue);
   	  cs.clearParameters();
   	  
        aCtxVarName = "#MxEventAttrType_"+counter; 
        // aOperation must be 0 (Modify), 1 (Delete) or 2 (Insert). Any other value throws
        // ArrayIndexOutOfBoundsException, which is reported as the exception below.
        setContextVariable(c, cs, aAuditId, aCtxVarName, attrTypeOps[aOperation]);
        cs.clearParameters();
      } catch (Exception e) { 	  	
   	  	// Earlier variables may already be written when a later one fails. The thrown exception
   	  	// lets the caller roll them back.
   	  	String str = "Some context variables for attribute '" +attrName+"' and auditid="+aAuditId+ " not written";
   	  	mTracer.warningT(str);
   	  	//we need to throw the exception here to avoid that the transaction is commited
   	  	throw new Exception(str);
        } finally {
  		  if (cs != null) {
  			  try { cs.close(); } catch (Exception ign) {}
  		  }
   	  }      
    }
  
   /**
    * The same prepared call is reused for several variables, so callers clear the parameters
    * between executions. Parameter 5 is registered as an OUT parameter but not read.
    */
   private static void setContextVariable(Connection c, CallableStatement cs, int aAuditId, String aVarName, String aValue)
    throws Exception {
     cs.setInt(1, aAuditId);            
     cs.setString(2,aVarName);        
	 cs.setString(3, aValue);        
	 cs.setInt(4,1);	 
      cs.registerOutParameter(5,Types.INTEGER);
	 cs.execute();	 
        
    }      

   
}
