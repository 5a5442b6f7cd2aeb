/*
 * Builds the text of a parameterized SQL search over identity store entries of one entry type, and
 * appends each bind value to a caller-supplied list in the same order as its placeholders.
 * createFilter builds the attribute id list and picks basic search (no key/value pairs, or only
 * key -1) or per-attribute advanced search. It then adds clauses for disabled state and entry
 * visibility, extra filters, context types and access limits, and ends with a vendor postfix.
 * Vendor subclasses supply the select part, free-text and empty/asterisk search, case handling,
 * row-limit prefixes and lock hints, and getDBSpecificInstance picks the subclass from the
 * database type. The filter buffer and searchmode are instance state changed during createFilter,
 * and the buffer is not cleared between calls.
 */
package com.sap.idm.jmx.ic.query;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryTypeUtil;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.query.oracledb2.CreateFilterDB2Query;
import com.sap.idm.jmx.ic.query.oracledb2.CreateFilterOracleQuery;
import com.sap.idm.jmx.ic.query.sqlserver.CreateFilterSQLServerQuery;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class serves as super class for all createFilterQuery classes of
 * different database vendors
 */
public abstract class CreateFilterQuery {

  /**
   * Logger used for debug traces and SQL logging in this class.
   */
  protected static final Location location = 
    Location.getLocation(CreateFilterQuery.class);

  /**
   * Row limits are twice the store's result size, so a result size of 100 gives a prefix of "top
   * 200 ".
   */
  protected final static int SEARCH_RESULTSIZE_MULTIPLIER = 2;

  /**
   * Collects SQL text across createFilter and its helpers; advancedSearch swaps in a new buffer
   * holding the rewritten text.
   */
  protected StringBuffer filter = new StringBuffer(1000);
  protected IDStore ids;
  protected String aLocale;
  protected Attribute[] attrs;
  protected int aEntryTypeID;
  protected EntryType et;
  /**
   * When 3, the generated clauses refer to the mcmskey/mcentrystate columns, otherwise to
   * mskey/disabled; advancedSearch overwrites it with 2 or 3.
   */
  protected int searchmode;
  
  /**
   * Each shorter constructor looks up the next missing piece (store properties, search schema
   * attributes, entry type) from the locale and entry type id and delegates.
   */
  public CreateFilterQuery(String aLocale, int aEntryTypeID, int searchMode) throws IdmException{
  		this(aLocale, IDStoreUtil.getIDStoreProperties(aLocale), aEntryTypeID, searchMode);
  }
  
  public CreateFilterQuery(String aLocale, IDStore ids, int aEntryTypeID, int searchMode) throws IdmException{
  		this(aLocale, ids, aEntryTypeID, EntryTypeUtil.getEntryTypeSearchSchema(aLocale, aEntryTypeID), searchMode);
  }
  
  public CreateFilterQuery(String aLocale, IDStore ids, int aEntryTypeID, Attribute[] attributes, int searchMode) throws IdmException{
  		this(aLocale, ids, aEntryTypeID, attributes,EntryTypeUtil.getEntryType(aLocale, aEntryTypeID), searchMode);
  }
  
  /**
   * Only stores its arguments; no lookups happen here.
   */
  public CreateFilterQuery(String aLocale, IDStore ids, int aEntryTypeID, Attribute[] attributes, EntryType entryType, int searchMode) throws IdmException
  {
  	this.aLocale=aLocale;
  	this.ids=ids;
  	this.aEntryTypeID=aEntryTypeID;
  	this.attrs = attributes;
  	this.et = entryType;
  	this.searchmode = searchMode;
  }
  
  /**
   * Keys of aKeyValuePairs are Integer attribute ids with String values; key -1 carries the free
   * search string and key 0 is ignored. The aLocale and aEntryTypeID parameters, not the fields,
   * are what is passed on to the helpers.
   */
  public String createFilter(String aLocale, int aEntryTypeID,
      HashMap aKeyValuePairs, ArrayList aFilterParams, boolean aAnd,
      String[] aExtraFilter, int aCurrentUser, int aTargetUser, String aContextType) throws IdmException
  {
    boolean isFreeText = ids.isFreetextSupport();
    int resultsize = ids.getResultSize();
    int mx_inactive_id = ids.getAttrID("MX_INACTIVE");
    boolean mx_inactive_in_search = false;
    
  	// The Oracle prefix must open the text before any search clause, and the postfix is appended
  	// only at the very end.
  	String oracleprefix = appendOraclePrefix();
  	String topprefix = appendTopPrefix(resultsize);
  	String toppostfix = appendTopPostfix(resultsize);
    filter.append(oracleprefix);
    StringBuffer attributeSQL = new StringBuffer(300);
    boolean hasDisplayNameAttr = false;
    int displayNameAttrId = ids.getDisplayNameAttrID();
    ArrayList attrids = new ArrayList();
    int mx_keywordsAttrid=ids.getMxKeywordsAttrID();
    
    // Only attributes with break type 0 become placeholders; for example three such attributes
    // plus a positive keyword attribute id give "Attr_id IN (?,?,?,?)" with four ids in attrids.
    if (attrs != null && attrs.length > 0)
    {
      attributeSQL.append("Attr_id IN (");
      String comma = "";
      for (int i = 0; i < attrs.length; ++i)
      {
        Attribute attribute = attrs[i];
        if (attribute.getBreakType() == 0)
        {
          attributeSQL.append(comma).append("?");
          comma = ",";
          attrids.add(new Integer(attribute.getID()));
          if (attribute.getID() == displayNameAttrId)
          {
            hasDisplayNameAttr = true;
          }
        }
      }
      
      // The keyword attribute is added even when no other attribute qualified, which then yields
      // "Attr_id IN (?)" with one id.
      if(mx_keywordsAttrid>0)
    {
       	attributeSQL.append(comma).append("?");
       	attrids.add(new Integer(mx_keywordsAttrid));
    }
      attributeSQL.append(")");
    }

    // Covers null or empty attrs and the case where no attribute was collected: the search falls
    // back to the single mskeyvalue attribute, replacing any "Attr_id IN ()" text built above.
    if (attrids.size() == 0)
    {
      attributeSQL = new StringBuffer(100);
      attributeSQL.append("Attr_id = ?");
      int mskeyvalue_attrid = ids.getMskeyvalueAttrID();
      attrids.add(new Integer(mskeyvalue_attrid));
    }
    // attrids holds only Integer objects, so the typed array conversion succeeds.
    Integer[] searchableIds = (Integer[]) attrids.toArray(new Integer[attrids.size()]);
    
    // Sorting is required because advancedSearch tests membership with Arrays.binarySearch.
    Arrays.sort(searchableIds);
    
    // Because && binds tighter than ||, a map with entries is treated as basic search only when it
    // has exactly one entry and that entry is under key -1.
    if (aKeyValuePairs == null || aKeyValuePairs.size() == 0 || aKeyValuePairs.size() == 1 && aKeyValuePairs.containsKey(new Integer(-1)))
    {
      basicSearch(aLocale, aKeyValuePairs, aFilterParams, aAnd, isFreeText, topprefix, attributeSQL, hasDisplayNameAttr, displayNameAttrId, searchableIds);
    }else
    mx_inactive_in_search = advancedSearch(aLocale, aKeyValuePairs, aFilterParams, ids, mx_inactive_id, mx_inactive_in_search, topprefix, attributeSQL, displayNameAttrId, searchableIds);

    // Runs after the search part so its entry-type placeholder follows the search placeholders in
    // aFilterParams.
    this.hideDisabledEntries(aEntryTypeID, aFilterParams, aCurrentUser, mx_inactive_in_search);

    if (aExtraFilter != null && aExtraFilter.length > 0)
    {
      applyExtraFilter(aFilterParams, aExtraFilter, aCurrentUser, aTargetUser);
    }

    if (!StringUtil.isEmpty(aContextType)){
      handleContextTypes(aEntryTypeID, aFilterParams, aContextType, ids);
    }

    // Access limits apply only when the entry type defines both a positive user attribute and a
    // positive search attribute.
    int acuserattr = et.getACUserAttr();
    int acsearchattr = et.getACSearchAttr();
    
    // dynamic Access Management
    if(acuserattr>0 && acsearchattr>0){
      handleAccessLimitations(aLocale, aFilterParams, aCurrentUser, ids, acuserattr, acsearchattr);
    }
    
    filter.append(toppostfix);

    return filter.toString();
  }

  /**
   * Add additional where clause according to access management
   * 
   * @throws IdmException 
   */
  private void handleAccessLimitations(String aLocale, ArrayList aFilterParams,
      int aCurrentUser, IDStore ids, int acuserattr, int acsearchattr) throws IdmException
  {
    // Reads the current user's values of the access user attribute; these decide which entries the
    // user may see.
    SAP_ITSAM_IDM_AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, aCurrentUser, aCurrentUser, acuserattr);
    if(vals.length > 0){
      // For a reference attribute the values are entry keys parsed with Integer.parseInt, so a
      // non-numeric value throws NumberFormatException out of this method.
      if(ids.isReferenceAttribute(acsearchattr)){        
        if(this.searchmode == 3)
        	filter.append(" AND EXISTS (SELECT mcthismskey from mxiv_link where mcthismskey=VALS.mcmskey and mcAttrId=? and mcothermskey in(");
        else
        	filter.append(" AND EXISTS (SELECT mcthismskey from mxiv_link where mcthismskey=VALS.mskey and mcAttrId=? and mcothermskey in(");
        // One placeholder per value; for three values the clause ends with "in(?,?,?))" and the
        // parameters are the search attribute id followed by the three integers.
        String[] helper = new String[vals.length];
        Arrays.fill(helper, "?");
        filter.append(StringUtil.implode(helper, ","));
        filter.append("))");
        
        aFilterParams.add(new Integer(acsearchattr));
        for(int i = 0; i < vals.length; i++){
          SAP_ITSAM_IDM_AttributeValue value = vals[i];
          String strval = value.getValue();
          aFilterParams.add(new Integer(Integer.parseInt(strval)));
        }
      } else {
        // For a plain attribute each value becomes an OR branch, using LIKE when the raw value
        // contains '*' or '%' and equality otherwise.
        filter.append(" AND EXISTS (SELECT MSKEY FROM idmv_jmx_entries ");
        appendNoLock(filter);
        
        if(this.searchmode == 3)
        	filter.append("WHERE mskey=VALS.mcmskey AND ATTR_ID=? AND (");
        else
        	filter.append("WHERE mskey=VALS.mskey AND ATTR_ID=? AND (");
        
        String[] helper = new String[vals.length];
        for(int i = 0; i < vals.length; i++){
          String search = vals[i].getValue();
          if(search.indexOf('*') >= 0 || search.indexOf('%') >= 0){
            helper[i] = " (SEARCHVALUE LIKE ?) ";
          } else {
            helper[i] = " (SEARCHVALUE=?) ";
          }
        }
        filter.append(StringUtil.implode(helper, " OR "));
        filter.append("))");
        
        // Values are bound uppercased with '*' turned into '%', so "ab*" is bound as "AB%" against
        // a LIKE branch; the LIKE choice was made on the raw value.
        aFilterParams.add(new Integer(acsearchattr));
        for(int i = 0; i < vals.length; i++){
          SAP_ITSAM_IDM_AttributeValue value = vals[i];
          String strval = value.getValue().toUpperCase();
          strval = strval.replace('*', '%');
          aFilterParams.add(strval);
        }
      }
    } else {
      // A user with no values gets a condition that matches nothing, so the search returns no
      // rows.
      filter.append(" AND 1=0");
    }
  }

  /**
   * Handle context types
   */
  private void handleContextTypes(int aEntryTypeID, ArrayList aFilterParams, String aContextType, IDStore ids)
  {
    // Six bind values are added in the order of the six placeholders across the two UNION branches
    // below.
    int ctxtypeid = ids.getAttrID("MX_CTX_TYPE");
    int repositoryNameAttrID = ids.getAttrID("MX_REPOSITORYNAME");
    String entryType = ids.getEntryTypeName(aEntryTypeID);
    
    aFilterParams.add(new Integer(ctxtypeid));
    aFilterParams.add(entryType);
    aFilterParams.add(aContextType);
    
    aFilterParams.add(new Integer(repositoryNameAttrID));
    aFilterParams.add(entryType);
    // The context type is wrapped in '%' so it matches anywhere inside the repository variable
    // value.
    aFilterParams.add("%" + aContextType + "%");
    
    // Column choice follows searchmode, which advancedSearch may already have set to 3.
    if(this.searchmode == 3)
    	filter.append(" AND MCMSKEY IN ");
    else
    	filter.append(" AND MSKEY IN ");
    filter.append("(");
    
    // select all entries whose MX_CTX_TYPE attribute equals the given context type
    filter.append("(");
    filter.append("SELECT e.mcMSKEY ");
    filter.append("FROM idmv_entry_simple_all e ");
    appendNoLock(filter);
    filter.append("INNER JOIN mxi_values v ");
    filter.append("ON e.mcMSKEY = v.mskey ");
    filter.append("WHERE "); 
    filter.append("v.Attr_ID=? ");
    filter.append("AND e.mcEntryType=? ");
    filter.append("AND v.SearchValue=?) ");
    
    filter.append("UNION ");
    
    // all users who have an attribute set which matches to a context type which
    // allows these attributes for a given repository and don't have the
    // MX_CTX_TYPE set.
    filter.append("(");
    filter.append("SELECT e.mcMSKEY ");
    filter.append("FROM idmv_entry_simple_all e ");
    appendNoLock(filter);
    filter.append("INNER JOIN mxi_values a ");
    filter.append("ON e.mcMSKEY = a.MSKEY ");
    filter.append("INNER JOIN mc_repository r ");
    filter.append("ON a.SearchValue=r.rep_name ");
    filter.append("INNER JOIN mc_repository_vars v ");
    filter.append("ON v.Repository=r.rep_id ");
    filter.append("WHERE ");
    filter.append("a.Attr_id=? ");
    filter.append("AND v.VarName='MX_CTX_TYPE' ");
    // The context type attribute id is written into the SQL as a literal rather than bound.
    filter.append("AND " + ctxtypeid + " NOT IN (select Attr_id from mxi_values where MSKEY=e.mcMSKEY) ");
    filter.append("AND e.mcEntryType=? ");
    filter.append("AND v.VarValue LIKE ?)");
    
    filter.append(")");
  }

  /**
   * Hook for a vendor lock hint, inserted right after each FROM table alias and before any JOIN or
   * WHERE; the default adds nothing.
   */
  protected void appendNoLock(StringBuffer filter) {
	  // no lock hint by default
	  
  }
  
  /**
   * Text placed at the very start of the filter; empty by default.
   */
  protected String appendOraclePrefix() 
  {
    return "";
  }
  
  /**
   * Default row-limit form "top N " with N already multiplied, handed to the search-part builders.
   */
  protected String appendTopPrefix(int resultSize)
  {
    return "top " + (resultSize * SEARCH_RESULTSIZE_MULTIPLIER) + " ";
  }
  
  /**
   * Text appended at the very end of the filter; empty by default.
   */
  protected String appendTopPostfix(int resultSize)
  {
    return "";
  }
  
  /**
   * Add the extra filters
   * 
   * @param aFilterParams
   * @param aExtraFilter
   * @param aCurrentUser
   * @param aTargetUser
   */
  private void applyExtraFilter(ArrayList aFilterParams, String[] aExtraFilter,
      int aCurrentUser, int aTargetUser)
  {
    // With several filters the result is "IN((f0) UNION (f1) ...)", for example " AND MSKEY IN((A)
    // UNION (B))"; a single filter gives "IN(A)".
    if(this.searchmode == 3){
    	if(aExtraFilter.length > 1) {
    	      filter.append(" AND MCMSKEY IN((");
    	    } else {
    	      filter.append(" AND MCMSKEY IN(");
    	    }
    } else {
	    if(aExtraFilter.length > 1) {
	      filter.append(" AND MSKEY IN((");
	    } else {
	      filter.append(" AND MSKEY IN(");
	    }
    }
    filter.append(aExtraFilter[0]);
    for(int i = 1; i < aExtraFilter.length; i++) {
      String f = aExtraFilter[i];
      filter.append(") UNION (").append(f);
    }
    if(aExtraFilter.length > 1) {
      filter.append("))");
    } else {
      filter.append(")");
    }
    
    // Replace the occurences of variables in the extra filter;
    // the bind vars are delivered in an ArrayList
    HashMap vars = new HashMap();
    
    // ADMINMSKEY is always supplied, USERMSKEY only for a positive target user; the whole filter
    // buffer, not just the extra filters, is handed to extractVariables together with the
    // parameter list.
    vars.put("ADMINMSKEY", new Integer(aCurrentUser));
    if(aTargetUser > 0){
      vars.put("USERMSKEY", new Integer(aTargetUser));
    }
    
    JDBCUtil.extractVariables(filter, aFilterParams, vars);
  }

  /**
   * Hide the disabled entries
   * 
   * @param aEntryTypeID
   * @param aFilterParams
   * @param aCurrentUser
   * @param mx_inactive_in_search
   */
  private void hideDisabledEntries(int aEntryTypeID, ArrayList aFilterParams,
      int aCurrentUser, boolean mx_inactive_in_search)
  {
    // Normally only active entries are returned; when MX_INACTIVE was one of the search attributes
    // only inactive entries are returned.
    if(this.searchmode == 3)
    {
    	if (!mx_inactive_in_search) {
    	      filter.append(" AND MCENTRYSTATE=0 ");
    	    } else {
    	      filter.append(" AND MCENTRYSTATE=1 ");
    	    }
    } else {
	    if (!mx_inactive_in_search) {
	      filter.append(" AND disabled=0 ");
	    } else {
	      filter.append(" AND disabled=1 ");
	    }
    }
    
    
    // The entry type id is bound, while the current user key is written into the SQL as an integer
    // literal.
    if(this.searchmode == 3)
    	filter.append(" AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcEntryTypeId=? and mcMskey=VALS.mcmskey ");
    else
    	filter.append(" AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcEntryTypeId=? and mcMskey=VALS.mskey ");
    // restrict to entries visible to the current user as member or owner
    filter.append(" and ((mcACEntry=0) " +
        "or (mcACentry=1 AND ((" +
        aCurrentUser + " IN (SELECT MemberMskey FROM idmv_members " +
        "WHERE EntryMskey=E.mcMSKEY)) OR (" +
        aCurrentUser + " IN (SELECT OwnerExpandedMskey FROM idmv_owners " +
        "WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND " +
        aCurrentUser + " IN (SELECT OwnerExpandedMskey FROM idmv_owners " +
        "WHERE EntryMSKEY=E.mcMSKEY))))");
    
    aFilterParams.add(new Integer(aEntryTypeID));
  }

  /**
   * Advanced search
   * 
   * @param aLocale
   * @param aKeyValuePairs
   * @param aFilterParams
   * @param ids
   * @param mx_inactive_id
   * @param mx_inactive_in_search
   * @param topprefix
   * @param attributeSQL
   * @param displayNameAttrId
   * @param searchableIds
   * @return
   */
  private boolean advancedSearch(String aLocale, HashMap aKeyValuePairs,
      ArrayList aFilterParams, IDStore ids, int mx_inactive_id,
      boolean mx_inactive_in_search, String topprefix,
      StringBuffer attributeSQL, int displayNameAttrId,
      Integer[] searchableIds)
  {
    // The subclass writes the select part first; a %MAIN_FROM_TABLE% token in the text is replaced
    // at the end once it is known whether any condition was added.
    constructAdvancedSearchSelectPart(topprefix);
    int numconditions = 0;      
    // The first condition is joined with " where " and every later one with " AND ".
    String and = " where ";
    String likeorequal="";
    Iterator iter = aKeyValuePairs.entrySet().iterator();
    
    while(iter.hasNext()){
      Map.Entry element = (Map.Entry) iter.next();
      int key = ((Integer) element.getKey()).intValue();
      String value = (String)element.getValue();
    
      // Keys 0 and -1, empty values and attributes missing from searchableIds add no condition and
      // are not counted.
      if(key != 0 && key != -1){
        if(!StringUtil.isEmpty(value)) {
          //Convert "*" to "%"
          value = value.replace('*', '%');
    
          if (Arrays.binarySearch(searchableIds, new Integer(key)) >= 0){
            // Searching on MX_INACTIVE makes hideDisabledEntries select disabled entries instead
            // of active ones.
            if(key == mx_inactive_id) mx_inactive_in_search = true;
            
            int prestype = ids.getPresType(key);
            
            // for presentation type 5 search for the value '1'
            if(prestype == 5){
              // Attributes of presentation type 5 are always searched for the value "1", whatever
              // was entered.
              value = "1";
            }
            
            // A lone "*" (now "%") only requires that the entry has some value for the attribute.
            if(value.equals("%")){
              // a lone wildcard only requires the attribute to be present
              filter.append(and).append(" mcmskey in(select distinct mskey from idmv_jmx_entries where Attr_ID=?)");
              and = " AND ";
              aFilterParams.add(new Integer(key));
            }
            else{
              // Equality is used unless the value contains '%' or '?'; for example "smith" gives
              // "=" and "sm%" gives " like ".
              likeorequal=(value.indexOf("%")<0 && value.indexOf("?")<0) ? "=" : " like ";
              String searchParam = isSearchCaseSensitive() ? "UPPER(?)" : "?";
              boolean hasDisplayNameAttr=false;
              // For the display name, translation keys whose text matches the value in this locale
              // are looked up too; if any are found the condition is a union of the direct match
              // and the key match, bound as value, key, each language key, display name id.
              if(key == displayNameAttrId) {
                hasDisplayNameAttr=true;
                ArrayList langKeysList=getLanguageKeysList(aLocale, likeorequal, value);
                if(langKeysList!=null && langKeysList.size()>0) {
                	StringBuffer langKeyBuf = new StringBuffer();
                	for (int ndx = 0; ndx < langKeysList.size(); ndx++) {
                		if (ndx > 0) {
                			langKeyBuf.append(",");
                		}
                		langKeyBuf.append("?");
                	}
                  filter.append(and).append(" mcmskey in((select distinct mskey from idmv_jmx_entries where SearchValue "+likeorequal+searchParam+JDBCUtil.getUniquePadding(value)+" AND Attr_ID=?)");
                  filter.append(" union all ");
                  filter.append("(select distinct mskey from idmv_jmx_entries where searchvalue in (" + langKeyBuf.toString() + ") AND Attr_id=?))");
                  and=" AND ";
                  aFilterParams.add(value);
                  aFilterParams.add(new Integer(key));
                  for (int ndx = 0; ndx < langKeysList.size(); ndx++) {
                	  aFilterParams.add(langKeysList.get(ndx));
                  }
                  aFilterParams.add(new Integer(displayNameAttrId));
                }else {
                  hasDisplayNameAttr=false;
                }
              }
              if(!hasDisplayNameAttr) {
                filter.append(and).append(" mcmskey in(select distinct mskey from idmv_jmx_entries where SearchValue "+likeorequal+searchParam+JDBCUtil.getUniquePadding(value)+" AND Attr_ID=?)");
                and = " AND ";
                aFilterParams.add(value);
                aFilterParams.add(new Integer(key));
              }
            }
        
            ++numconditions;
          }
        }
      }
    }
    
    // With no usable condition the query becomes an attribute-restricted match-all over
    // idmv_jmx_entries, bound with every searchable id, and searchmode 2 selects the mskey column
    // names for later clauses.
    if(numconditions == 0){
      LogUtil.log(location, "CreateFilterQuery", "advancedSearch", "No search conditions given. Hence treat it as BASIC SEARCH...");
      String filterStr = filter.toString();
      // replaceAll treats the token as a regex, but '%' and letters have no special meaning there,
      // so it matches literally.
      filterStr = filterStr.replaceAll("%MAIN_FROM_TABLE%", "mskey from idmv_jmx_entries");
      filter = new StringBuffer();
      filter.append(filterStr);
      filter.append(" where searchvalue like '%' AND ").append(attributeSQL);
      
      for(int i = 0; i < searchableIds.length; i++){
        aFilterParams.add(searchableIds[i]);
      }    
      this.searchmode=2;
    }
    else{
      // With conditions, the rows come from mxiv_entry, and searchmode 3 makes later clauses use
      // mcmskey.
      String filterStr = filter.toString();
      filterStr = filterStr.replaceAll("%MAIN_FROM_TABLE%", "mcmskey from mxiv_entry");
      filter = new StringBuffer();
      filter.append(filterStr);
	  this.searchmode = 3;
    }    
    // The flag is returned because the boolean parameter is a copy and changing it does not reach
    // the caller.
    return mx_inactive_in_search;
	}

  /**
   * Vendor hook for free-text search; basicSearch calls it only for a non-empty string that does
   * not start with a wildcard.
   */
  protected abstract void freeTextSearch(ArrayList aFilterParams,
		boolean aAnd, String topprefix, StringBuffer attributeSQL,
		Integer[] searchableIds, String searchString);

/**
 * Vendor hook for an empty or wildcard-led basic search.
 */
protected abstract void emptyOrAsteriskSearch(String aLocale ,
      ArrayList aFilterParams, String topprefix, StringBuffer attributeSQL,
      boolean hasDisplayNameAttr, int displayNameAttrId, Integer[] searchableIds, String searchString);

  
/**
 * Vendor hook that writes the opening select of an advanced search.
 */
protected abstract void constructAdvancedSearchSelectPart(String topprefix);

  /**
   * When true, advanced search compares against UPPER(?) instead of the raw bind value.
   */
  protected abstract boolean isSearchCaseSensitive();
  
  /**
  * Implodes the given string into search terms with the given element glue.
  * <ul>
  * <li>returns an empty string in case a null or empty string is given</li>
  * <li>returns the upper-cased string as it is in case any of the operators "AND", "OR", "NEAR", "NOT", "&" , "|" , """ is 
  * found within it</li>
  * <li>surrounds any search term containing a '*'-wildcard with double quotes</li>
  * </ul>
  * @param aString
  * @param aUseAnd
  * @return
  */
  protected static String getFreetextParam(String aString, boolean aUseAnd)
  {
    // Example: "smi* jones" with aUseAnd true becomes "\"SMI*\" AND JONES"; a string containing an
    // operator such as "a OR b" is returned only uppercased, as "A OR B".
    if (aString != null && aString.length() != 0)
    {
      aString = aString.toUpperCase();
      Vector searchterms = StringUtil.splitString(aString, " ", true);
      if (searchterms.contains("AND") || aString.indexOf("&") >= 0 || searchterms.contains("OR") || aString.indexOf("|") >= 0 || searchterms.contains("NEAR") || searchterms.contains("NOT") || aString.indexOf("\"") >= 0)
      {
        return aString;
      }

      ArrayList andterms = new ArrayList();
      Iterator iter = searchterms.iterator();
      while (iter.hasNext())
      {
        String term = (String) iter.next();
        if (term.indexOf('*') >= 0)
        {
          andterms.add("\"" + term + "\"");
        }
        else
        {
          andterms.add(term);
        }
      }
      String glue = aUseAnd ? " AND " : " OR ";
      String filter = StringUtil.implode(andterms, glue);
      return filter;
    }
    return "";
  }

  private void basicSearch(String aLocale, HashMap aKeyValuePairs,
      ArrayList aFilterParams, boolean aAnd, boolean isFreeText,
      String topprefix, StringBuffer attributeSQL, boolean hasDisplayNameAttr,
      int displayNameAttrId, Integer[] searchableIds)
  {
    // Takes the search string from key -1 when the map holds exactly one entry; a null or empty
    // map leaves it as "".
    String searchString = "";
    if(aKeyValuePairs != null && aKeyValuePairs.size() == 1){
      searchString = (String) aKeyValuePairs.get(new Integer(-1));
    }
    // Free-text search runs only when the store supports it and the string is non-empty and does
    // not begin with '*' or '%'.
    if(isFreeText && !StringUtil.isEmpty(searchString) && !searchString.startsWith("*") && !searchString.startsWith("%"))
    {
      freeTextSearch(aFilterParams, aAnd, topprefix, attributeSQL, searchableIds, searchString);  	
    }
    else
    {
      emptyOrAsteriskSearch(aLocale, aFilterParams, topprefix, attributeSQL, hasDisplayNameAttr, displayNameAttrId, searchableIds, searchString);
    }
  }

  
  /**
   * Returns translation keys whose text matches searchString in the given locale, using
   * likeorequal as the operator, or null when any exception occurs.
   */
  public static ArrayList getLanguageKeysList(String aLocale, String likeorequal, String searchString) {
    final String mn="getLanguageKeysList";
    ArrayList returnList=new ArrayList();
    Connection c=null;
    ResultSet rs=null;
    PreparedStatement prep=null;
    try {
      ArrayList params=new ArrayList();
      // Bind order matches the three placeholders: id store id, uppercased locale (or "" for
      // null), search string.
      params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getID()));
      params.add(aLocale != null ? aLocale.toUpperCase() : "");
      params.add(searchString);
      c=DBConnectionManager.getConnection();
      boolean isOracle=DBConnectionManager.isOracleMode();
      boolean isDB2=DBConnectionManager.isDB2Mode();
      
      String sql="";
      StringBuffer sqlBuf = new StringBuffer();
      // Results are capped at 2000 rows via "top" on SQL Server, and at 1000 via ROWNUM on Oracle
      // and DB2.
      if(!isOracle && !isDB2) {
    	  sqlBuf.append("select top 2000 ");
      }else {
    	  sqlBuf.append("select * from ( select ");
      }
      sqlBuf.append(" langkey from mc_language_translations "
    		+ "where langidstore=? and langcode=? and langvalue "+ likeorequal + "?")
    		.append(JDBCUtil.getUniquePadding(searchString));
      if(isOracle || isDB2) {
    	  sqlBuf.append(") where ROWNUM<=1000");
      }
      
      sql=sqlBuf.toString();
      
      prep=c.prepareStatement(sql);
      JDBCUtil.bindVars(prep,params);
      LogUtil.logSQL(location, "CreateFilterQuery", mn, sql, params.toString());
      rs=prep.executeQuery();
      while (rs.next()) returnList.add(rs.getString("langkey"));
    } catch (Exception ex) {
      if (location.beDebug()) location.traceThrowableT(100,mn,ex);
      return null;
    } finally {
      // Result set, statement and connection are released on both the success and the failure
      // path.
      JDBCUtil.cleanupConnections(rs,prep,c);
    }
    return returnList;
  }
  
  /**
   * Returns the applied search mode.
   * @return
   */
  public int getSearchMode() {
	return searchmode;
  }
  
  public static CreateFilterQuery getDBSpecificInstance(String aLocale, IDStore ids, int aEntryTypeID, int searchMode) throws IdmException {
	  CreateFilterQuery createFilterQuery = null;
	  // Type 0 builds the SQL Server subclass, 1 the Oracle one and 2 the DB2 one; any other type
	  // returns null.
	  int dbType = DBConnectionManager.getDBType();
      
      switch (dbType)
      {
        case 0:
        	createFilterQuery = new CreateFilterSQLServerQuery(aLocale, ids, aEntryTypeID, searchMode);
        	break;
        case 1:
        	createFilterQuery = new CreateFilterOracleQuery(aLocale, ids, aEntryTypeID, searchMode);	
        	break;
        case 2:
        	createFilterQuery = new CreateFilterDB2Query(aLocale, ids, aEntryTypeID, searchMode);
        	break;
      } 
	  return createFilterQuery;
  }
  
}
