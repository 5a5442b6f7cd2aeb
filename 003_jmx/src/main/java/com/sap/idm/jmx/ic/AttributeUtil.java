/*
 * Works out which values an attribute may take, fills default and external values into entries,
 * checks a new password against stored old ones, and resolves attribute display names and
 * listings. searchAllowedValues is the entry point for one attribute: it either runs the object
 * value help query over a lookup table or hands off to fillAttributeValues. fillAttributeValues
 * builds fixed choice lists for special presentation types, then fills ordinary attributes from
 * the value-choice views, their SQL scripts or value tasks, and object value help tables. External
 * values are read through a stored procedure and, when that value is a URL rather than plain text,
 * through an LDAP search with fail-save and caching steps. Every database step takes its own
 * connection from DBConnectionManager and releases it in a finally block.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LDAPUtil;
import com.sap.idm.jmx.util.LanguageUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.vds.sec.MD5;
import com.sap.idm.jmx.util.SHAUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * This class contains methods to calculate the allowed values for an attribute, including the object value help,
 * where the search filters passed from the UI are considered.
 */
public class AttributeUtil {

	public static final int OPERATION_ADD = 0;

	public static final int OPERATION_DELETE = 1;

	/**
	 * Marker that opens a dependency placeholder of the form %FIELD.Name% inside an attribute's
	 * SQL values script; Name is the other attribute whose current UI value filters this one.
	 */
	public static final String FIELD = "%FIELD.";

	/**
	 * Class name passed to LogUtil.logSQL so that logged statements can be traced back to this
	 * class.
	 */
	private static String myClassName = "AttributeUtil";

	private static Location mTracer = Location.getLocation(AttributeUtil.class);

	private static Category mLogger = Category.getCategory(Category.SYS_SECURITY, "IDM");

	/**
	 * Resolves the task attribute for the given task and target user, then returns either the rows
	 * of its object value help table or the values computed by fillAttributeValues. A null
	 * attribute is reported as an IdmException with code 2.
	 */
	public static SAP_ITSAM_IDM_AllowedValue[] searchAllowedValues(String aLocale, int aAttrID, int aTaskID,
		int aCurrentUser, int aTargetUser, String [] aSearchString, SAP_ITSAM_IDM_AttributeValue [] aPreRequisites)
		throws IdmException {

		//create a map with attributes already in the UI. This values can be used to fill the values
		//and the filters of other attributes
        HashMap preRequisites = new HashMap();
        // The prerequisites map is keyed by attribute name, not ID, because the %FIELD.Name%
        // placeholders in SQL scripts refer to attributes by name.
        if (aPreRequisites != null && aPreRequisites.length > 0) {

            for (int j = 0; j < aPreRequisites.length; j++) {
                SAP_ITSAM_IDM_AttributeValue attrValue = aPreRequisites[j];
                int attrID = attrValue.getAttributeID();
                // Entries with attribute ID 0 carry no attribute and are skipped; every other ID
                // is turned into its name through the ID store properties for the locale.
                if (attrID != 0) {
                	String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attrID);
					preRequisites.put(attrName, attrValue.getValue());
                }
            }
        }

        // The entry type comes from the target user or the task and is passed on, so the attribute
        // is looked up in the schema that applies to this task and user.
        int entrytypeid = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, aTaskID);
        Attribute attr = TaskUtil.getTaskAttribute(aLocale, aTaskID, aAttrID, aCurrentUser, aTargetUser, entrytypeid);
        if(attr == null){
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetAllowedValues", new String[]{IDStoreUtil.getAttrDisplayName(aLocale,aAttrID), StringUtil.createIDAndNameString(aTaskID, TaskUtil.getTaskName(aLocale, aTaskID))});
			throw new IdmException(2, x);
        }

		// A non-empty object value help table name takes precedence; prerequisites are then
		// ignored and only the caller's search strings filter the rows.
		if (!StringUtil.isEmpty(attr.getOVHTableName())) {
			//we have an object value help
			SAP_ITSAM_IDM_AllowedValue[] values =
					searchAllowedObjectValueHelp(aLocale, attr, aSearchString, aCurrentUser, aTargetUser);
			return values;
		}
		else {
			// fillAttributeValues works on the array in place, so the allowed values are read back
			// from the same Attribute object afterwards.
			fillAttributeValues(aLocale, new Attribute[] {attr}, preRequisites, aTaskID, aCurrentUser, aTargetUser);
			return attr.getAllowedValues();
		}

	}

	/**
	 *
	 * @param aLocale The desired Locale for the values.
	 * @param aAttr The attribute with the object value help.
	 * @param aSearchString The additional search filter.
	 * @param aCurrentUser the mskey of the administrator running the task
	 * @param aTargetUser the mskey of the target user for the task
	 * @return SAP_ITSAM_IDM_AllowedValue []
	 *
	 */
	public static SAP_ITSAM_IDM_AllowedValue[] searchAllowedObjectValueHelp(String aLocale, Attribute aAttr,
		String[] aSearchString, int aCurrentUser, int aTargetUser) throws IdmException {

		// Runs a SELECT of ValKey and ValText over the attribute's object value help table,
		// filtered by search strings, locale and value filter, sorted by ValText. If a
		// language-dependent table gives no rows, it calls itself again with a fallback language.
		final String mn = "searchAllowedObjectValueHelp";
		final String defaultLanguage = "en";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Oracle and DB2 compare against UPPER(column); other databases compare the column as
			// it is. The bound pattern is uppercased in every case.
			boolean oraclemode = DBConnectionManager.isOracleMode();
			boolean db2mode = DBConnectionManager.isDB2Mode();
			ArrayList values = new ArrayList();

			String tablename = aAttr.getOVHTableName();
			// The table name is pasted into the SQL text because it cannot be a bind parameter, so
			// a name containing a semicolon is refused with code 2 before any SQL is built.
			if (!StringUtil.isEmpty(tablename) && tablename.indexOf(';') >= 0) {
				//a table name containing ";" is not valid here
				String x =
					IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrGetAllowedValsOVH",
						new String[] { aAttr.getDisplayName(), EntryUtil.followReference(aLocale, aTargetUser) });

				mTracer.errorT("Invalid tablename [" + tablename + "] for attribute " + aAttr.getName());
				throw new IdmException(2, x);
			}
			// A language-dependent table adds a ValLocale condition; a non-empty value filter adds
			// a ValId condition.
			boolean islangdependent = aAttr.isOVHLanguageDependent();
			String valuefilter = aAttr.getOVHValueFilter();

			// These names are used for the SELECT list and for reading the result; the WHERE
			// clauses below spell the same column names out literally, so both places must change
			// together.
			String keycolumn = "ValKey";
			String valuecolumn = "ValText";
			String langcolumn = "ValLocale";
			String idcolumn = "ValId";

			//create sql string
			StringBuffer sql = new StringBuffer(255);
			sql.append("SELECT ").append(keycolumn).append(",").append(valuecolumn).append(" from ").append(tablename);
			ArrayList params = new ArrayList();
			//where clause
			StringBuffer whereclause = new StringBuffer(100);
			// Index 0 of the search array filters the key column and index 1 filters the text
			// column; further elements are ignored and an empty element adds no condition.
			if (aSearchString != null && aSearchString.length > 0) {
				//filter
				if (aSearchString.length >= 1) {
					String keysearch = aSearchString[0];
					if (!StringUtil.isEmpty(keysearch)) {
						if (!oraclemode && !db2mode) {
							whereclause.append("ValKey like ?");
						} else {
							whereclause.append("UPPER(ValKey) like ?");
						}
						// User wildcards become SQL wildcards and a trailing % is added when
						// missing. For example "ab*c" becomes "ab%c%" and then "AB%C%"; "ab"
						// becomes "AB%".
						keysearch = keysearch.replace('*', '%');
						if (!keysearch.endsWith("%")) {
							keysearch = keysearch + "%";
						}
						params.add(keysearch.toUpperCase());
					}
				}
				// Each condition is joined with AND only when the where clause already holds one,
				// so any subset of the filters forms a valid clause.
				if (aSearchString.length >= 2) {
					String valsearch = aSearchString[1];
					if (!StringUtil.isEmpty(valsearch)) {
						if (whereclause.length() > 0) {
							whereclause.append(" AND ");
						}
						if (!oraclemode && !db2mode) {
							whereclause.append("ValText like ?");
						} else {
							whereclause.append("UPPER(ValText) like ?");
						}
						valsearch = valsearch.replace('*', '%');
						if (!valsearch.endsWith("%")) {
							valsearch = valsearch + "%";
						}
						params.add(valsearch.toUpperCase());
					}
				}
			}
			if (islangdependent) {
				if (whereclause.length() > 0) {
					whereclause.append(" AND ");
				}
				whereclause.append(" ValLocale = ?");
				// The locale is bound in upper case, so locale "de" matches ValLocale "DE".
				params.add(aLocale.toUpperCase());
			}

			if (!StringUtil.isEmpty(valuefilter)) {
				if (whereclause.length() > 0) {
					whereclause.append(" AND ");
				}
				whereclause.append(" ValId = ?");
				params.add(valuefilter);
			}

			// With no filter at all the full table is read, still ordered by ValText.
			if (whereclause.length() > 0) {
				sql.append(" WHERE ").append(whereclause);
			}
			sql.append(" ORDER BY ValText");

			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql.toString());
			// Parameters are bound in the order they were added, which is the same order their
			// placeholders were appended to the where clause.
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, "searchAllowedObjectValueHelp", sql.toString(), params.toString());
			rs = ps.executeQuery();
			// Each row becomes one allowed value, with ValKey as key and ValText as display value.
			while (rs.next()) {
				String key = rs.getString(keycolumn);
				String value = rs.getString(valuecolumn);
				SAP_ITSAM_IDM_AllowedValue val = new SAP_ITSAM_IDM_AllowedValue();
				val.setKey(key);
				val.setValue(value);

				values.add(val);
			}

			SAP_ITSAM_IDM_AllowedValue[] vals = new SAP_ITSAM_IDM_AllowedValue[values.size()];
			vals = (SAP_ITSAM_IDM_AllowedValue[]) values.toArray(vals);

			//check if we have result. If not but searchable in the fallback languages implied by the current locale
			if (vals.length == 0 && islangdependent && !aLocale.equals(defaultLanguage)) {
				// The empty result retries with the next language reported by LanguageUtil, or
				// with "en" when there is none. The recursion ends once a call finds rows, the
				// table is not language dependent, or the locale is "en".
				String templocale = LanguageUtil.getNextLanguage(aLocale);
				templocale = (templocale == null) ? defaultLanguage : templocale;
				vals = searchAllowedObjectValueHelp(templocale, aAttr, aSearchString, aCurrentUser, aTargetUser);
			}

			return vals;

		} catch (SQLException e) {
			// SQL failures are logged, with a stack trace only at debug level, and rethrown as
			// code 2 with a message naming the attribute and the target entry.
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrGetAllowedValsOVH",
					new String[] { aAttr.getDisplayName(), EntryUtil.followReference(aLocale, aTargetUser) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			// Result set, statement and connection are released on every path, including the early
			// throw for a bad table name.
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	// this method returns the final allowedValues for the attribute
	public static void fillAttributeValues(String aLocale, Attribute[] aAttributes, HashMap aPreRequisites,
		int aTaskid, int aCurrentUser, int aTargetUser) throws IdmException {

		// Splits the attributes into special presentation types, which get fixed or computed
		// choice lists, and ordinary ones. Ordinary attributes are filled from value-choice views,
		// task-specific choices before general ones, then from SQL scripts or value tasks, and
		// finally from object value help tables.
		ArrayList<Attribute> attrList = new ArrayList<Attribute>(); 
        ArrayList<Attribute> specialAttrList = new ArrayList<Attribute>();
        // We deal with the special attributes or special presentation type attributes
        
    	for (int i = 0; i < aAttributes.length; i++) {

    		// Presentation types 19 to 22, 1000 to 1099 and 1100 to 1199 are special; every other
    		// type goes to the ordinary list.
    		int presentationType = aAttributes[i].getPresentationType();
            if (
    			(presentationType >= 19 &&
    					presentationType <= 22) ||
                (presentationType >= 1000 &&
                 presentationType <= 1099) ||
    			(presentationType >= 1100 &&
    			  presentationType <= 1199)
                ) {

    			specialAttrList.add(aAttributes[i]);
            }
    		else {
    			attrList.add(aAttributes[i]);
    		}
    	}
		
    	
		// processListMap maps a process type to its list of public tasks; it is created lazily by
		// the first task-based attribute and read again further down the same loop pass.
		SAP_ITSAM_IDM_Repository[] reps = null;
        HashMap<Integer, ArrayList<Task>> processListMap = null;
        ArrayList<Task> processList = null;
        
        for (int i = 0 ; i < specialAttrList.size(); i ++) {
            Attribute attr = specialAttrList.get(i);
            boolean isReadonly = attr.getReadOnly();

            // Every special attribute starts read-only; only the branches below that set it back
            // to false make it editable.
            attr.setReadOnly(true);
            // The keys count days before; week choices use multiples of seven, so "14" is
            // Weeks_Before_2 and "49" is Weeks_Before_7. The negative keys and "" are fixed
            // special choices.
            if (attr.getPresentationType() == 19) { // for Workflow Condition Type
                attr.addAllowedValue("", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoneInherited"));                    
                attr.addAllowedValue("0", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "WhenValid"));
                attr.addAllowedValue("-1", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Immediately"));
                attr.addAllowedValue("-3", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Never"));
                attr.addAllowedValue("1", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_1"));
                attr.addAllowedValue("2", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_2"));
                attr.addAllowedValue("3", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_3"));
                attr.addAllowedValue("4", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_4"));
                attr.addAllowedValue("5", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_5"));
                attr.addAllowedValue("6", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_Before_6"));
                attr.addAllowedValue("7", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_1"));
                attr.addAllowedValue("14", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_2"));
                attr.addAllowedValue("21", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_3"));
                attr.addAllowedValue("28", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_4"));
                attr.addAllowedValue("35", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_5"));
                attr.addAllowedValue("42", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_6"));
                attr.addAllowedValue("49", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_Before_7"));
            }
            // The keys are durations in seconds: one day is 86400, so "172800" is two days and
            // "604800" (7 × 86400) is one week, up to "4233600" for seven weeks. The "" key is the
            // Never choice.
            if(attr.getPresentationType() == 22){ // for Process Language Execution
                attr.addAllowedValue("", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Never"));                    
                attr.addAllowedValue("86400", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_1"));
                attr.addAllowedValue("172800", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_2"));
                attr.addAllowedValue("259200", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_3"));
                attr.addAllowedValue("345600", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_4"));
                attr.addAllowedValue("432000", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_5"));
                attr.addAllowedValue("518400", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Days_6"));
                attr.addAllowedValue("604800", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_1"));
                attr.addAllowedValue("1209600", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_2"));
                attr.addAllowedValue("1814400", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_3"));
                attr.addAllowedValue("2419200", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_4"));
                attr.addAllowedValue("3024000", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_5"));
                attr.addAllowedValue("3628800", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_6"));
                attr.addAllowedValue("4233600", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "Weeks_7"));
            }
    		// Keys "" to "2" are the recipient choices; the labels come from the message resources
    		// for the locale.
    		if(attr.getPresentationType() == 21){ // for E-mail task
                attr.addAllowedValue("", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "None"));                    
                attr.addAllowedValue("0", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "All"));
                attr.addAllowedValue("1", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "OwnersMembers"));
                attr.addAllowedValue("2", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "OwnersOnly"));
            }
            // The process type is the last two digits of the presentation type: 1005 gives "05"
            // and 5, 1042 gives 42. Tasks are fetched anew for each attribute, and an older list
            // for the same type is replaced.
            if (attr.getPresentationType() >= 1000
                && attr.getPresentationType() <= 1099) { // for Task based assignment
                String strPresentationType = attr.getPresentationType()+"";
                int processType = Integer.parseInt(strPresentationType.substring(strPresentationType.length()-2));
                    ArrayList<Task> taskList = TaskUtil.getPublicTasks(aLocale, -1, processType);
                    if (processListMap == null) {
                    	processListMap = new HashMap<Integer, ArrayList<Task>>();
                    }
                    if (processListMap.containsKey(processType)) {
                    	processListMap.remove(processType);
                    }
                    processListMap.put(processType, taskList);
            }

            if (attr.getPresentationType() == 19 || 
            		attr.getPresentationType() == 22) { // workflow condition and process language attributes stay editable
                attr.setReadOnly(false);
            }
            // Task-based attributes get an empty "NoneInherited" choice first, then one choice per
            // public task with the task ID as key and "ID/name" as display text.
            if (attr.getPresentationType() >= 1000
                && attr.getPresentationType() <= 1099) { // for Task based assignment
                attr.setReadOnly(false);               
                attr.addAllowedValue("", IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoneInherited"));

                String strPresentationType = attr.getPresentationType()+"";
                int processType = Integer.parseInt(strPresentationType.substring(strPresentationType.length()-2));
                
                // The map is always filled by the earlier branch for the same attribute, so this
                // lookup finds the task list just stored.
                if (processListMap.containsKey(processType)) {
                	ArrayList<Task> taskList = processListMap.get(processType);
                    for (int j=0; j< taskList.size(); j++) {
                        attr.addAllowedValue(taskList.get(j).getTaskID()+"", taskList.get(j).getTaskID() + "/" + taskList.get(j).getTaskName());
                    }
                }
            }
    		if(attr.getPresentationType() == 21){ // for E-mail task
                attr.setReadOnly(false);
            }
            // Type 20 becomes presentation type 4 with one choice per context-capable entry type,
            // keyed by its name and shown by its display name.
            if (attr.getPresentationType() == 20) { // for "Add entries to process" default context
                attr.setPresentationType(4);
                attr.setReadOnly(false);

                // get all entry types that can act as a context
                HashMap contextTypesMap = EntryTypeUtil.getAllContextTypes(aLocale, 0, false);
                Set keys = contextTypesMap.keySet();
            	Iterator<Integer> itr = keys.iterator();

            	while (itr.hasNext()) {
                    Integer key = (Integer) itr.next();
                    EntryType entrytype = (EntryType) contextTypesMap.get(key);
                    attr.addAllowedValue(entrytype.getName(), entrytype.getDisplayName());
                }
			}
            else {
            	// Every other special attribute ends with presentation type 3, including types
            	// 1100 to 1199, which get no choices and stay read-only.
            	attr.setPresentationType(3);
            }			
        }

        // Only ordinary attributes with break type 0 and without SQL dependencies are looked up in
        // the value-choice views, keyed by attribute ID.
        HashMap attributes = new HashMap();
        for (int i = 0; i < attrList.size(); i++) {
        	if (attrList.get(i).getBreakType() == 0) {
                int x = attrList.get(i).getID();
                if (!attrList.get(i).hasDependencies()) {
					attributes.put(new Integer(x), attrList.get(i));
                }
            }
        }
		if (attributes != null && attributes.size() > 0) {
			//values defined for the current task take precedence
			if (aTaskid > 0) {
				// The helper returns the IDs that had task-specific rows; removing them keeps the
				// general lookup from appending a second set of values to those attributes.
				HashSet filledAttrs = fillAttrValuesHelper(aLocale, attributes, aTaskid);
				//remove attributes from proccessing that are already filled
				attributes.keySet().removeAll(filledAttrs);
			}
			//the remaining attributes get the values that are not bound to a task
			if (attributes.size() > 0) fillAttrValuesHelper(aLocale, attributes, 0);
		}
		// SQL scripts and value tasks run for every ordinary attribute; the callee itself returns
		// early for break types other than 0 and for reference data type 5.
		for (int i = 0; i < attrList.size(); i++) {

			Attribute attribute = attrList.get(i);
			expandSQLFilterAndTaskValues(aLocale, attribute, aCurrentUser, aTargetUser, aPreRequisites);
		}

		// Attributes that have an object value help table but are not shown with presentation type
		// 16 receive the table's rows as a plain allowed-values list, replacing what was collected
		// so far.
		for (int i = 0; i < attrList.size(); i++) {
			Attribute attribute = attrList.get(i);
			if (!StringUtil.isEmpty(attribute.getOVHTableName()) && attribute.getPresentationType()!= 16) {
				//attributes with an object value help table that are not shown as object value help
				//get all values of the table as allowed values
				SAP_ITSAM_IDM_AllowedValue[] vals = searchAllowedObjectValueHelp(aLocale, attribute, new String[] {""}, aCurrentUser, aTargetUser);
				attribute.setAllowedValues(new ArrayList(Arrays.asList(vals)));
			}
		}


	}

	/**
	 * Finds %FIELD.Name% placeholders in each attribute's SQL values script and marks each
	 * attribute Name as input for the attributes whose scripts reference it. For example, if
	 * attribute 12's script contains %FIELD.DEPT%, the attribute named DEPT gets
	 * setInputFor(["12"]).
	 */
	public static void calculateDependencies(String aLocale, Attribute[] aAttrs) throws IdmException {

		final String mn = "calculateDependencies";

		// Collects the names of attributes with SQL scripts only so the error message can list
		// them.
		ArrayList params = new ArrayList();

		try {
			for (int i = 0; i < aAttrs.length; i++) {
				Attribute attr = aAttrs[i];
				if (attr.hasDependencies()) {
					// attribute has an SQL script
					params.add(attr.getName());
				}
			}

			//Dependencies calculation by searching for %FIELD.Name% parameters.
			//In case of this parameter, find the dependencies for this attribute by using the attribute specified by Name

			HashMap dependencies = new HashMap();
			// dependencies maps a referenced attribute name to the list of dependent attribute
			// IDs, stored as strings.
			ArrayList dependedAttrIDs = new ArrayList();
			for (int j = 0; j < aAttrs.length; j++) {

				Attribute attr = aAttrs[j];

				if (attr.hasDependencies()) {

					String sqlValue = attr.getSQLValues();
					String tmpSQLValue = sqlValue;

					// Each pass takes the first placeholder still left in the working copy,
					// records the dependency, and then overwrites every occurrence of that
					// placeholder so that the loop moves on.
					while (tmpSQLValue.indexOf(FIELD) != -1) {

						String start = tmpSQLValue.substring(tmpSQLValue.indexOf(FIELD) + FIELD.length());
						// The name runs from just after "%FIELD." up to the next "%"; in
						// "x=%FIELD.DEPT% and y=1" it is "DEPT".
						String attrName = start.substring(0, start.indexOf("%"));

						//dependent attribute can be filled with values from other attributes, to filter its values
						//in a corresponding SQL script, check this case now

						dependedAttrIDs = new ArrayList();
						// An existing list for the name is reused so that several dependent
						// attributes accumulate under one referenced name; a duplicate ID is not
						// added twice.
						if (dependencies.containsKey(attrName)) {
							dependedAttrIDs = (ArrayList) dependencies.get(attrName);
						}

						String sAttrID = Integer.toString(attr.getID());
						if (!dependedAttrIDs.contains(sAttrID)) {
							dependedAttrIDs.add(sAttrID);
							dependencies.put(attrName, dependedAttrIDs);
						}

						// Without this replacement indexOf would find the same placeholder again
						// and the loop would never end.
						tmpSQLValue = tmpSQLValue.replaceAll(FIELD + attrName + "%", "REPLACED");
					}
				}
			}
			//now mark possible attributes
			for (int i = 0; i < aAttrs.length; i++) {
				// Attributes that no script references get no input-for list.
				Attribute attr = aAttrs[i];
				dependedAttrIDs = (ArrayList) dependencies.get(attr.getName());
				if (dependedAttrIDs != null && dependedAttrIDs.size() > 0) {
					attr.setInputFor(dependedAttrIDs);
				}
			}

		}
		catch (Exception e) {

			// Any failure, including a placeholder without a closing %, is reported as code 2 with
			// the names of the scripted attributes.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorExpandValues", new String[] {params.toString()});
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}

	/**
	 * Adds choices from the value-choice view to the given attributes and returns the IDs of the
	 * attributes that got at least one row. A task ID above 0 switches to the task-specific view
	 * and restricts it to that task.
	 */
	private static HashSet fillAttrValuesHelper(String aLocale, HashMap aAttributes, int aTaskid) throws IdmException {

		final String mn = "fillAttrValuesHelper";
		Connection c = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		ArrayList params = new ArrayList();
		try {

			HashSet filledByThisRun = new HashSet();

			String table = "mxwv_Attrvaluechoice";
			if (aTaskid > 0) {
				table = "mxwv_taskattr_valuechoice";
			}
			String sql = "SELECT attr_id, attr_value from " + table + " where attr_id in ( ";

			// One placeholder per attribute; three attributes give "attr_id in ( ?,?,?)".
			String[] attrplaces = new String[aAttributes.size()];
			Arrays.fill(attrplaces, "?");
			sql = sql + StringUtil.implode(attrplaces, ",");
			// The IDs are bound in key-set order; the count matches the placeholders because both
			// come from the same map.
			Iterator iter = aAttributes.keySet().iterator();
			while (iter.hasNext()) {
				Integer attrid = (Integer) iter.next();
				params.add(attrid);
			}
			sql = sql + ")";
			if (aTaskid > 0) {
				sql = sql + "AND taskid=?";
				params.add(new Integer(aTaskid));
			}

			c = DBConnectionManager.getConnection();
			// The plain SELECT is run through prepareCall, and its results are read like a normal
			// query.
			prep = c.prepareCall(sql);
			JDBCUtil.bindVars(prep, params);
			LogUtil.logSQL(mTracer, myClassName, "fillAttrValuesHelper", sql, params.toString());
			rs = prep.executeQuery();

			HashMap attrvalmap = new HashMap();
			// The IN list restricts the rows to IDs in the map, so the lookup by ID finds an
			// attribute for each row. Each key is shown through its language translation.
			while (rs.next()) {
				int attrid = rs.getInt(1);
				String key = rs.getString(2);
				Attribute attr = (Attribute) aAttributes.get(new Integer(attrid));
				attr.addAllowedValue(key, IDStoreUtil.getLanguageTranslation(aLocale, key));
				filledByThisRun.add(new Integer(attrid));
			}
			//check optional attributes for an empty value
			for (iter = filledByThisRun.iterator(); iter.hasNext();) {
				Integer attrID = (Integer) iter.next();
				Attribute attr = (Attribute) aAttributes.get(attrID);

				if (attr.getMandatory()) {
					continue;
				}
				else {
				    SAP_ITSAM_IDM_AllowedValue[] allowedValues = attr.getAllowedValues();
					boolean hasEmptyVal = false;
					for (int i = 0; i < allowedValues.length; i++) {
					    SAP_ITSAM_IDM_AllowedValue value = allowedValues[i];
						if (value.getValue() != null && value.getValue().equals("")) {
							hasEmptyVal = true;
							break;
						}
					}
				}
			}

			// The caller removes these IDs before the general lookup, so attributes filled here
			// keep only their task-specific choices.
			return filledByThisRun;

		}
		catch (SQLException e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorExpandValues", new String[] {params.toString()});
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}

		finally {
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
	}

	/**
	 * Adds allowed values either by running the attribute's SQL values script, with %ADMINMSKEY%,
	 * %USERMSKEY% and %FIELD.Name% filled in, or by calling the value task procedure for the
	 * administrator and target user. When a needed user is missing, the attribute is set to
	 * presentation type 1 instead.
	 */
	private static void expandSQLFilterAndTaskValues(String aLocale, Attribute aAttr, int aCurrentUser,
		int aTargetUser, HashMap aPreRequisites) throws IdmException {


		final String mn = "expandSQLFilterAndTaskValues";
		Connection c = null;
		PreparedStatement prep = null;
		ResultSet rs = null;

		try {

		    // Only break type 0 and non-reference attributes are expanded; these returns happen
		    // before any connection is opened.
		    if( aAttr.getBreakType() !=  0) return;
			//no value expansion for reference attributes
			if (aAttr.getDataType() == 5) {
				return;
			}

			// The connection is shared by the script and value task branches and is committed and
			// released in the finally block on every path.
			c = DBConnectionManager.getConnection();

			//if there are preset values, search other replacement values depending on it
			String sqlvalues = aAttr.getSQLValues();
			if (!StringUtil.isEmpty(sqlvalues)) {

							//test if we have the current user
							if (StringUtil.contains("%USERMSKEY%", sqlvalues) && aTargetUser <= 0) {
								//no target user specified, so show null-presentation
								aAttr.setPresentationType(1);
								return;
							}
							// A script that uses %USERMSKEY% without a target user, or
							// %ADMINMSKEY% without a current user, cannot run; the attribute
							// switches to presentation type 1 and gets no values.
							if (StringUtil.contains("%ADMINMSKEY%", sqlvalues) && aCurrentUser <= 0) {
								aAttr.setPresentationType(1);
								return;
							}
                            // Both user keys are always placed in the variable map, even when the
                            // script does not use them.
                            HashMap vars = new HashMap();
                            vars.put("ADMINMSKEY", new Integer(aCurrentUser));
                            vars.put("USERMSKEY", new Integer(aTargetUser));
                            boolean doExpand = true;
                            // Dependency placeholders are resolved only from the prerequisites
                            // map; with no prerequisites they stay in the script and the check
                            // after extraction skips the query.
                            if(sqlvalues.indexOf(FIELD) != -1){
								//we deal with a dependencies, so fill the parameters now
                            	StringBuffer tmpSQLValue = new StringBuffer(sqlvalues);

								if (aPreRequisites != null && aPreRequisites.size() > 0) {
									int end;
									// Walks the placeholders left to right; for "%FIELD.DEPT%" the
									// name is "DEPT" and the map key is "FIELD.DEPT". The next
									// search starts at the closing %.
									for (int start = -1; ((start = tmpSQLValue.indexOf(FIELD, start)) != -1); start = end) {
										int indexOfField = start + FIELD.length();
										end = tmpSQLValue.indexOf("%", start + 1);
										String attrName = tmpSQLValue.substring(indexOfField, end);

										// A dependency with no value in the UI is bound as an
										// empty string rather than leaving the script unexpanded.
										String value = (String) aPreRequisites.get(attrName);
										if (value == null) {
											//fallback replace parameter with empty String
											value = "";
										}
										//push rule to the filter-attribute-variables
										vars.put(FIELD.substring(1)+attrName, value);
									}
								}
                            }
							// extractVariables rewrites the script in the buffer and fills
							// prepstmtparams from the vars map; the rewritten text is what gets
							// prepared.
							ArrayList prepstmtparams = new ArrayList();
							StringBuffer sql = new StringBuffer(sqlvalues);
							JDBCUtil.extractVariables(sql, prepstmtparams, vars);
							sqlvalues = sql.toString();
                            //if some value is missing, ignore expand operation
                            doExpand = sqlvalues.indexOf(FIELD) == -1;


							// A %FIELD. marker still present after extraction means a dependency
							// was not resolved, so no values are added.
							if (!doExpand) {
								return;
							}

                            prep = c.prepareCall(sqlvalues);
                            JDBCUtil.bindVars(prep, prepstmtparams);
                            LogUtil.logSQL(mTracer, myClassName, mn, sqlvalues, prepstmtparams.toString());
    						rs = prep.executeQuery();

                            //usually value from SQL is equal to key,
                            //if there are two columns returned, the second one includes a key to a language dependent value (e.g Department|ID)
                            int columns = rs.getMetaData().getColumnCount();
                            // With one column the key is also the display source; with two columns
                            // the second column is the text to translate, for example a department
                            // name stored next to its ID.
                            while (rs.next()) {
                                String key = rs.getString(1);
                                String val = key;
                                // The reference check here never matches, because the method
                                // returns earlier for data type 5; single-column keys are
                                // therefore always shown translated.
                                if (columns == 1) {
									//the value may be an mskey, then the name of the entry is shown instead
									if (aAttr.getDataType() == 5) {
										val = EntryUtil.followReference(aLocale, Integer.parseInt(key));
									} else {
										val = IDStoreUtil.getLanguageTranslation(aLocale, key);
									}
                                }
                                else {
                                    val = rs.getString(2);
                                    val = IDStoreUtil.getLanguageTranslation(aLocale, val);
                                }
					            aAttr.addAllowedValue(key, val);
                            }
                            return;
			}

			// Without a SQL script, values can only come from a value task; a value task ID of 0
			// or below leaves the attribute unchanged.
			if (aAttr.getValueTask() <= 0) {
				//no valuetask available, so no possibility to replace values
				return;
			}
			//we have a valuetask, we can fill values only if admin and user are set
			if (aTargetUser <= 0 || aCurrentUser <= 0) {
				// The value task needs both the administrator and the target user; if either is
				// missing the attribute switches to presentation type 1.
				aAttr.setPresentationType(1);
				return;
			}
			// The filter passed to the procedure limits it to entries with mcentrystate 0.
			String searchstring = "select * From mxiv_entry where mcentrystate=0";

			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
			String sql = null;
			// oracle and db2: autocommit is switched off for the cursor output parameter and restored afterwards
			boolean autocommit = c.getAutoCommit();
			// MS SQL returns result sets directly and uses four parameters; Oracle and DB2 get a
			// fifth cursor output parameter and run with autocommit off.
			if (!isOracle && !isDB2) {
				sql = "{call mxp_XGet_Auth_User (?,?,?,?)}";
			}
			else {
				c.setAutoCommit(false);
				sql = "{call mxp_XGet_Auth_User (?,?,?,?,?)}";
			}
			// Parameters are the current user, the target user, the value task ID and the entry
			// filter.
			CallableStatement stp = c.prepareCall(sql);
			stp.setInt(1, aCurrentUser);
			stp.setInt(2, aTargetUser);
			stp.setInt(3, aAttr.getValueTask());
			stp.setString(4, searchstring);
			if (isOracle || isDB2) {
				//-10 is the oracle cursor type, -100008 the db2 cursor type
				int cursorType = isOracle ? -10 : -100008;
				stp.registerOutParameter(5, cursorType);
			}
			// Each row's first column is an mskey; it becomes the key, and the referenced entry's
			// name becomes the display value.
			stp.execute();

			// MS SQL may return several result sets, so the loop continues while getMoreResults or
			// an update count reports more; Oracle and DB2 read their single cursor once.
			for (boolean hasMore = true; hasMore;) {
				rs = stp.getResultSet();
				while (rs != null && rs.next()) {
					int mskey = rs.getInt(1);
					rs.getInt(2);
                    //key is equal to the mskey
					aAttr.addAllowedValue(mskey + "", EntryUtil.followReference(aLocale, mskey));
				}
				if (rs != null) {
					rs.close();
				}
				if (isOracle || isDB2) {
					hasMore = false;
				}
				else {
					hasMore = stp.getMoreResults() || stp.getUpdateCount() > 0;
				}
			}
			// The saved autocommit mode is restored only after the callable statement is closed.
			stp.close();
			//restore the original autocommit mode
			c.setAutoCommit(autocommit);
		}
		catch (SQLException e) {

			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrorExpandSQLValues", new String[] { aAttr.getName() });

			mTracer.errorT(x + ": " + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}

			throw new IdmException(2, x);
		}

		finally {
			// The commit runs before cleanup on every path, so work done with autocommit switched
			// off is not left open.
			JDBCUtil.commit(c);
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
	}

	/**
	 * Adds the schema default value to each attribute that has no non-empty value on the entry.
	 * Defaults may contain %USERMSKEY% and %ADMINMSKEY% and several values separated by "|". The
	 * entry is changed in place and returned.
	 */
	public static SAP_ITSAM_IDM_Entry expandDefaultValues(String aLocale, SAP_ITSAM_IDM_Entry aEntry, int aCurrentUser)
		throws IdmException {

		final String mn = "expandDefaultTaskValues";

		try {

			SAP_ITSAM_IDM_AttributeValue[] attrValues = ((Entry) aEntry).getAttributes();
			ArrayList attrValuesList = new ArrayList();
			attrValuesList.addAll(Arrays.asList(attrValues));

			// The schema maps attribute IDs to Attribute objects; only attributes with a non-empty
			// default value are handled.
			HashMap entrySchema = ((Entry) aEntry).getSchema();

			for (Iterator iter = entrySchema.keySet().iterator(); iter.hasNext();) {

				Integer attrID = (Integer) iter.next();
				Attribute attribute = (Attribute) entrySchema.get(attrID);
				String defValue = attribute.getDefaultValue();

				if (StringUtil.isEmpty(defValue)) {
					continue;
				}

				boolean addDefaultValue = true;

				// An existing empty value is removed from both the working list and the entry, and
				// the default still applies; any non-empty value for the attribute cancels the
				// default.
				for (Iterator iterator = attrValuesList.iterator(); iterator.hasNext();) {
				    SAP_ITSAM_IDM_AttributeValue element = (SAP_ITSAM_IDM_AttributeValue) iterator.next();
					if (attrID.intValue() == element.getAttributeID()) {

                        if (StringUtil.isEmpty(element.getValue())) {
							// remove empty value
							iterator.remove();
							((Entry) aEntry).removeAttribute(attrID);
							break;
                        }
						//actual value is set, no need to use a default
						addDefaultValue = false;
					}

				}
				if (addDefaultValue) {
					Vector map = null;
					// %USERMSKEY% becomes the entry's own mskey and %ADMINMSKEY% the current
					// user's mskey, so "%USERMSKEY%|%ADMINMSKEY%" becomes, for example, "42|7".
					if (StringUtil.contains("%USERMSKEY%", defValue)) {
						defValue = defValue.replaceAll("%USERMSKEY%", Integer.toString(aEntry.getMskey()));
					}
					if (StringUtil.contains("%ADMINMSKEY%", defValue)) {
						defValue = defValue.replaceAll("%ADMINMSKEY%", Integer.toString(aCurrentUser));
					}
					int i = 0;
					// The default is split on "|"; each part is added as a separate value.
					Vector defaultValues = StringUtil.splitString(defValue, "|");
					if (defaultValues != null && !defaultValues.isEmpty()) {
						for (Iterator iter2 = defaultValues.iterator(); iter2.hasNext();) {
							// A single-valued attribute stops after its first part: "a|b|c" adds
							// only "a", while a multivalue attribute gets all three.
							if (!attribute.getMultivalue() && i == 1)
								break;
							i++;
							String element = (String) iter2.next();
							SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
							attrValue.setAttributeID(attrID.intValue());
							attrValue.setValue(element);
							attrValue.setState(100);
							((Entry) aEntry).addValue(aLocale, attrValue);
						}
					}
				}
			}
			return aEntry;
		}
		catch (Exception e) {
			// Any failure is reported as code 2 with the entry's name in the message.
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExpandDefaultValues",
					new String[] { EntryUtil.followReference(aLocale, aEntry.getMskey()) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}

	/**
	 * Replaces the values of every external attribute in the entry's schema with a freshly read
	 * external value; other attributes are left alone.
	 */
	public static SAP_ITSAM_IDM_Entry expandExternalValues(String aLocale, SAP_ITSAM_IDM_Entry aEntry, int aTaskID,
		int aAdminMSKEY) throws IdmException {

		final String mn = "expandExternalValues";

		    SAP_ITSAM_IDM_AttributeValue[] attrValues = ((Entry) aEntry).getAttributes();
			ArrayList attrValuesList = new ArrayList();
			attrValuesList.addAll(Arrays.asList(attrValues));

			HashMap entrySchema = ((Entry) aEntry).getSchema();
			for (Iterator iter = entrySchema.keySet().iterator(); iter.hasNext();) {
				Integer attrID = (Integer) iter.next();
				Attribute attribute = (Attribute) entrySchema.get(attrID);
				// The old values are removed first, so the new value is not added next to a stale
				// one.
				if (!attribute.isExternalAttribute()) {
					continue;
				}
				((Entry) aEntry).removeAttribute(attrID);
				// The value may be several LDAP results joined by "|"; it is added as one value
				// with an empty second argument.
				String value = getExternalValue(aLocale, aTaskID, aAdminMSKEY, aEntry.getMskey(), attribute);
				((Entry) aEntry).addValue(aLocale, attrID.intValue(), "", value);
			}
		return aEntry;
	}

	// get external value from LDAP
	private static String getExternalValue(String aLocale, int aTaskID, int aAdminMSKEY, int aEntryMSKEY,
		Attribute aAttribute) throws IdmException {
		final String mn = "getExternalValue";
		String value = "";

		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;

		try {

				// Reads the attribute through the mxi_AttrValueGet procedure. The out parameters
				// give attribute ID, reference flag, referenced ID store, value, fail-save flag,
				// cache flag, status and status text.
				int idStoreID = IDStoreUtil.getIDStoreProperties(aLocale).getID();
				String attrName = aAttribute.getName();
				c = DBConnectionManager.getConnection();
				stp = c.prepareCall("{call mxi_AttrValueGet (?,?,?,?,?,?,?,?,?,?,?)}");

				stp.setInt(1, aEntryMSKEY); //mskey
				stp.setInt(2, idStoreID); //id store
				stp.setString(3, attrName); //attribute
				stp.registerOutParameter(4, java.sql.Types.INTEGER); //attributeID
				stp.registerOutParameter(5, java.sql.Types.INTEGER); //reference
				stp.registerOutParameter(6, java.sql.Types.INTEGER); //referenced id store
				stp.registerOutParameter(7, java.sql.Types.VARCHAR); //value
				stp.registerOutParameter(8, java.sql.Types.INTEGER); //failsave
				stp.registerOutParameter(9, java.sql.Types.INTEGER); //cache value
				stp.registerOutParameter(10, java.sql.Types.INTEGER); // status
				stp.registerOutParameter(11, java.sql.Types.VARCHAR); //statustext

				stp.execute();
				// The output parameters are read only after getMoreResults has moved past any
				// result sets the procedure returns.
				stp.getMoreResults();

				int attrID = stp.getInt(4);
				int reference = stp.getInt(5);
				int refInterfaceSystem= stp.getInt(6);
				value = stp.getString(7);
				boolean failSavePresent = stp.getBoolean(8);
				boolean cacheValue = stp.getBoolean(9);
				int status = stp.getInt(10);
				String statusText = stp.getString(11);
				stp.clearParameters();
				// An empty stored value returns "" at once; no status check, LDAP search or
				// caching is done.
				if(StringUtil.isEmpty(value)){
					return "";
				}
				// A value containing "!<MD5=" is a pointer to a long value, which
				// TaskUtil.getLongValue loads by entry and attribute ID.
				if(value.indexOf("!<MD5=") != -1){
					//we have a value stored in large data table, get value now

					value = TaskUtil.getLongValue(aLocale, aEntryMSKEY, attrID, value);
				}

				// A non-zero procedure status is thrown with the procedure's own text; the generic
				// catch below then rewraps it as code 2.
				if(status != 0){
					throw new IdmException(2, statusText);
				}

				// A reference flag of 0 means the stored value is the value itself; any other flag
				// means it is an LDAP URL to search.
				if(reference == 0){
					//the attribute has a plain value
					return value;
				}
				//external attribute, the value has the form
				//LDAP://host:port/DN?attribute?scope?filter[!!!LDAP_LOGIN=...;LDAP_PASSWORD=...;...]
				String ldapURL = "";
				String paramStr = "";
				String userName = "";
				String password = "";
				String bindOptions = "";
				String emptyValueHandling = "";


				// Everything after "!!!" is a ";"-separated list of key=value options; without
				// "!!!" the whole value is the URL and no login is used.
				if(value.indexOf("!!!") != -1){
					ldapURL = value.substring(0, value.indexOf("!!!"));
					paramStr = value.substring(value.indexOf("!!!") + 3);
					//split param
					Vector params = StringUtil.splitString(paramStr, ";");
					// Missing options come back as null from getParam.
					userName = getParam("LDAP_LOGIN=", params);
					password = getParam("LDAP_PASSWORD=", params);
					//decode the stored password
					password = StringUtil.dcString(password);
					bindOptions = getParam("LDAP_BIND_OPTIONS=", params);
					emptyValueHandling = getParam("EMPTY_VALUE_HANDLING=", params);
				}
				else {
					ldapURL = value;
				}

				//split URL
				Vector ldapUrlParams = StringUtil.splitString(ldapURL, "?");
				// The URL is split on "?" into base, return attribute, scope and filter; an empty
				// base is reported as code 1.
				String ldapStr = (String) ldapUrlParams.get(0);
				if (StringUtil.isEmpty(ldapStr)) {
					throw new IdmException(1,
						IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"GetLDAPParams", new String[] { aAttribute.getDisplayName() }));
				}
				// PROTOCOL//host:port/DN
				if (ldapStr.startsWith("LDAP://")) {
					ldapStr = ldapStr.substring("LDAP://".length());
				}
				// The base must contain a "/" before the DN; the colon, if any, separates host and
				// port. For "h:636/o=x" host is "h", port "636", dn "o=x"; for "h/o=x" the port
				// stays 389.
				int indexOfColon = ldapStr.indexOf(":");
				int indexOfForwardSlash = ldapStr.indexOf("/");
				String host = "";
				String port = "389";
				if (indexOfColon == -1) {
					host = ldapStr.substring(0, indexOfForwardSlash);
				}
				else {
					// Separate host from port etc.
					host = ldapStr.substring(0, indexOfColon);
					port = ldapStr.substring(indexOfColon + 1, indexOfForwardSlash);
				}
				String dn = ldapStr.substring(indexOfForwardSlash + 1);
				// Only one return attribute is allowed; a comma in this part is reported as code
				// 1.
				String returnAttrs = (String) ldapUrlParams.get(1);
				if (returnAttrs.indexOf(",") != -1) {
					throw new IdmException(1,
						IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"ToManyAttributes"));
				}
                String scopeStr = "";
                String filter = "";
                // Scope and filter are optional: three parts give a scope, four give scope and
                // filter; an empty filter becomes "objectclass=*".
                if (ldapUrlParams.size() == 3) {
					scopeStr = (String) ldapUrlParams.get(2);
                }
                else if (ldapUrlParams.size() == 4) {
					scopeStr = (String) ldapUrlParams.get(2);
					filter = (String) ldapUrlParams.get(3);
                }
				if (StringUtil.isEmpty(filter)) {
					filter = "objectclass=*";
				}
				// Scope "ONE" maps to 1 and "SUB" to 2, ignoring case; anything else, including an
				// empty scope, maps to 0.
				int scope = 0;
				if (scopeStr.equalsIgnoreCase("ONE")) {
					scope = 1;
				}
				else if (scopeStr.equalsIgnoreCase("SUB")) {
					scope = 2;
				}

				String[] values = LDAPUtil.ldapSearch(host, port, userName, password, dn, filter, returnAttrs, scope);

				// An empty result throws only when EMPTY_VALUE_HANDLING is "Warning" (code 1) or
				// "Error" (code 2); otherwise it continues as an empty array.
				if (values == null || values.length == 0) {
					//null or empty handling
					if(!StringUtil.isEmpty(emptyValueHandling)){
						//handling for null or empty value requested

						String x =
						IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"AttrNotInLDAP", new String[] { (!StringUtil.isEmpty(aAttribute.getDisplayName())?aAttribute.getDisplayName():attrName) });

						if(emptyValueHandling.equalsIgnoreCase("Warning")){
							throw new IdmException(1, x);
						}
						if(emptyValueHandling.equalsIgnoreCase("Error")){
							throw new IdmException(2, x);
						}
					}
					values = new String[] {};
				}
				// Several LDAP values are joined with "|", so ["a","b"] becomes "a|b" and no
				// values become "".
				value = StringUtil.implode(values, "|");

				// When LDAP yields nothing and the procedure reported a fail-save value, that
				// value is used; an empty fail-save value is an error, and the "!!EMPTY!!" marker
				// means an intentional empty value.
				if(StringUtil.isEmpty(value)){
						//check for failsave value
					if(failSavePresent){

						value = getFailSaveValue(aLocale, aEntryMSKEY, attrName);

						if (StringUtil.isEmpty(value)) {
							String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetFailSaveValue");
							throw new IdmException(2, x);
						}
						if (value.equalsIgnoreCase("!!EMPTY!!")) {
							value = "";
						}
					}
					else{
						mTracer.infoT("Fail save value is not present");
					}
				}
				// With caching on, the value is written back to the entry through
				// TaskUtil.setValue as add operations, one per "|" part, and the attribute is then
				// marked as cached.
				if(cacheValue){
					// temporary store value
					// Register values as a changes
					String cached = value;
					// An empty value is cached as the "!!EMPTY!!" marker, matching the marker that
					// the fail-save path turns back into "".
					if(StringUtil.isEmpty(value)){
						cached = "!!EMPTY!!";
					}
					ArrayList changes = new ArrayList();
					Vector attrValues = StringUtil.splitString(cached, "|");
					Iterator iter = attrValues.iterator();
					while (iter.hasNext()) {
						String cachedValue = (String) iter.next();
						SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
						attrValue.setAttributeID(aAttribute.getID());
						attrValue.setDisplayValue(cachedValue);
						attrValue.setValue(cachedValue);
						attrValue.setOperation(OPERATION_ADD);
						changes.add(attrValue);
				    }
					// assign values as OPERATION add
					SAP_ITSAM_IDM_AttributeValue[] entryChanges = new SAP_ITSAM_IDM_AttributeValue[changes.size()];
					entryChanges = (SAP_ITSAM_IDM_AttributeValue[]) changes.toArray(entryChanges);

					// The entry type and the task schema are resolved for this entry and task so
					// that setValue checks the cached values against the same schema the task
					// uses.
					int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aEntryMSKEY, aTaskID);
					TaskUtil.setValue(aLocale, aTaskID, aAdminMSKEY, aEntryMSKEY, entryChanges, entryTypeID, -1, TaskUtil.getTaskSchema(aLocale, aTaskID, aAdminMSKEY, aEntryMSKEY, entryTypeID), false);
					setAttributeCachedFlag(aLocale, aEntryMSKEY, aAttribute.getName());
				}

			// Reached for LDAP-backed values only; plain and empty stored values return earlier.
			if (StringUtil.isEmpty(value)) {
				mTracer.infoT("No entries returned");
			}
		}
		catch (SQLException e) {
			// SQL errors are reported with the LDAP parameter message; every other exception,
			// including the IdmExceptions thrown above, is rewrapped with code 2 and the
			// attribute's display name or, failing that, its name.
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetLDAPParams",
					new String[] { aAttribute.getDisplayName() });

			mTracer.errorT(x + ":" + e.getMessage());

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, "getExternalValue", e);
			}

			throw new IdmException(2, x);
		}
		catch (Exception e) {

			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetExternalValues",
					new String[] { (!StringUtil.isEmpty(aAttribute.getDisplayName())?aAttribute.getDisplayName():aAttribute.getName()) });

			mTracer.errorT(x + ":" + e.getMessage());

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, "getExternalValue", e);
			}

			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
        // The value returned is the joined LDAP result or the fail-save value, whether or not it
        // was cached.
        return value;
	}

	/**
	 * Returns the text after the first element that starts with the key, for example
	 * "LDAP_LOGIN=u1" gives "u1"; returns null when no element matches.
	 */
	private static String getParam(String aParamKey, Vector aParams) {
		for (Iterator iter = aParams.iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			if (element.startsWith(aParamKey)) {
				return element.substring(aParamKey.length());
			}
		}
		return null;
	}

	/**
	 * Reads the fail-save value for the attribute and target user through mxi_xsgetvalue, with the
	 * fixed fourth argument 1, and returns it with the "!!EMPTY!!" marker mapped to "".
	 */
	private static String getFailSaveValue (String aLocale, int aTargetUser, String aAttrName) throws IdmException {
		final String mn = "getFailSaveValue";
		String value = "";

		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;
		try {

			c = DBConnectionManager.getConnection();
			stp = c.prepareCall("{call mxi_xsgetvalue (?,?,?,1,?,?,?)}");

			stp.setInt(1, aTargetUser);
			stp.setInt(2, IDStoreUtil.getIDStoreProperties(aLocale).getID());
			stp.setString(3, aAttrName);
			stp.registerOutParameter (4, java.sql.Types.VARCHAR);
			stp.registerOutParameter (5, java.sql.Types.INTEGER);
			stp.registerOutParameter (6, java.sql.Types.INTEGER);
			stp.execute();
			stp.getResultSet();

			value = stp.getString (4);
			stp.getInt(5);
			stp.getInt(6);
			stp.clearParameters();
			// The marker is compared ignoring case; any other value is returned as read, and a
			// null from the procedure stays null.
			if(!StringUtil.isEmpty(value) && value.equalsIgnoreCase("!!EMPTY!!")){
				value = "";
			}
		} catch (SQLException e) {
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrorGetFailSaveValue");
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
		return value;
	}

	/**
	 * Calls mxi_AttrCacheTouch for the target user and attribute and returns the procedure's
	 * status; a non-zero status is only logged as a warning, not thrown.
	 */
	private static int setAttributeCachedFlag (String aLocale, int aTargetUser, String aAttrName) throws IdmException {
		final String mn = "setAttributeCachedFlag";
		String value = "";

		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;
		try {

			c = DBConnectionManager.getConnection();
			stp = c.prepareCall("{call mxi_AttrCacheTouch (?,?,?,0,0,?,?)}");

			stp.setInt(1, aTargetUser);
			stp.setInt(2, IDStoreUtil.getIDStoreProperties(aLocale).getID());
			stp.setString(3, aAttrName);
			stp.registerOutParameter (4, java.sql.Types.INTEGER);
			stp.registerOutParameter (5, java.sql.Types.VARCHAR);
			stp.execute();
			stp.getMoreResults();

			int status = stp.getInt (4);
			String statusText = stp.getString(5);
			stp.clearParameters();
			if(status != 0){
				mTracer.warningT(statusText);
			}
			return status;
		} catch (SQLException e) {
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"SetAttrCachedFlag", new String[] {aAttrName});

			mTracer.errorT(x + ":" + e.getMessage());

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}

			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
	}

   /**
    * Compares a candidate password with one stored entry. Entries starting with "{SSHA" (any case)
    * are checked through SHAUtil; others are compared, ignoring case, with the candidate's MD5
    * hash.
    */
   private static boolean checkOldPwd (String userStoredPwd, String sPwd) {
        boolean bSHAChecking = false;
        if (userStoredPwd.toUpperCase().startsWith("{SSHA")) {
            bSHAChecking = true;
        }
        if (bSHAChecking) {
            SHAUtil h = new SHAUtil(sPwd);
            if (h.checkHash(userStoredPwd)) {
                return true;
            }
        }
        else {
			// An empty stored entry is compared with the unhashed candidate, so it matches only an
			// empty candidate.
			if (userStoredPwd.length() > 0) {
                sPwd = MD5.getHash(sPwd);
			}
			if (userStoredPwd.equalsIgnoreCase(sPwd)) {
                return true;
            }
        }
		return false;
	}

	/**
	 * Returns the procedure's error code when it is non-zero, 1 when the password is not found
	 * among the stored old passwords, and 0 when one of them matches.
	 */
	public static int checkOldPassword(String aLocale, int aTargetUser, String aOldPwd) throws IdmException {
        final String mn = "checkOldPassword";
		String value = "";

		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;
		try {

			c = DBConnectionManager.getConnection();
			// The attribute name MX_PASSWORD is fixed in the call; the procedure returns the old
			// passwords as one "|"-separated string plus an error code.
			stp = c.prepareCall("{call mxw_checkoldpwd (?,?,'MX_PASSWORD',?,?,?)}");

			stp.setInt(1, aTargetUser);
			stp.setInt(2, IDStoreUtil.getIDStoreProperties(aLocale).getID());
			stp.setString(3, aOldPwd);
			stp.registerOutParameter (4, java.sql.Types.VARCHAR);
			stp.registerOutParameter (5, java.sql.Types.INTEGER);
			stp.execute();
			stp.getMoreResults();

			String oldStoredPasswords = stp.getString (4);
			int err = stp.getInt(5);

			stp.clearParameters();
			if(err != 0){
				return err;
			}
			// No stored history means nothing can match, so 1 is returned without hashing.
			if(StringUtil.isEmpty(oldStoredPasswords)){
				//no old PW available, so definitely OK to set
				return 1;
			}
            int status = 1;
            // Each "|"-separated entry is checked on its own; the first match sets status 0 and
            // stops the loop.
            Vector vPwds = StringUtil.splitString(oldStoredPasswords, "|");
            for (int ix=0; ix < vPwds.size(); ix++) {
                boolean bSHAChecking = false;
				String oldStoredPwd = (String) vPwds.elementAt(ix);
                if(checkOldPwd(oldStoredPwd, aOldPwd)){
					//PW found in old passwords, so status set to invalid
					status = 0;
                    break;
                }
            }

			// Only a warning is logged, so callers must act on the 0 return themselves.
			if(status != 1){
				//PW found in old passwords, so status set to invalid

                mTracer.warningT("Password already used");
			}

			return status;

		} catch (SQLException e) {
			// The message argument is masked so the password never reaches the log.
			String x =
				IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"CheckOldPwd", new String[] {"*****"});
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
	}

	/**
	 * Adjusts the attribute's presentation type in place and returns the same object. Reference
	 * data type 5 becomes 8 after saving the original type; types 11 and 14 are remapped and
	 * logged as warnings.
	 */
	public static Attribute calculatePresentationType(String aLocale, Attribute aAttr){
		String attrName = aAttr.getDisplayName();
		int presType = aAttr.getPresentationType();
	    int dataType = aAttr.getDataType();
	    boolean multivalue = aAttr.getMultivalue();

	    // Single-valued and multivalued references get the same type 8.
	    if (dataType == 5) {
			// convert type reference to list boxes
			aAttr.setOriginalPresentationType(aAttr.getPresentationType());
	    	if (!multivalue) {
    			aAttr.setPresentationType(8);
	    	}
	    	else {
    			aAttr.setPresentationType(8);
	    	}
	    }
	    // These checks use the type read at the start, so a reference attribute with type 11 or 14
	    // ends with -17 or 16, not 8.
	    if (presType == 11) {
	        // type invisible - set to LINK
            aAttr.setPresentationType(-17);
	        mTracer.warningT("Name: " + attrName + " PresentationType INVISIBLE(" + Integer.toString(presType) + ") set to LINK(" + Integer.toString(-17) + ")");
	    }
	    else if (presType == 14) {
	        // type date time - set to OBJECTVALUEHELP
	        aAttr.setPresentationType(16);
	        mTracer.warningT("Name: " + attrName + " PresentationType DATETIME(" + Integer.toString(presType) + ") set to OBJECTVALUEHELP(" + Integer.toString(16) + ")");
	    }
	    return aAttr;
	}


	// some flags
    public static int showReason(String aLocale, int aEntryType, int aAttrId) throws IdmException {
        // Returns 0 for a non-positive attribute ID or an attribute missing from the entry type;
        // otherwise it returns the attribute's setting. The four methods below follow the same
        // pattern, with false as the boolean default.
        if (aAttrId <= 0) return 0; // no show
        Attribute attr = EntryTypeUtil.getEntryTypeAttribute(aLocale, aEntryType, aAttrId);
        if (attr == null) return 0; // no show
        return attr.getShowReason();
    }

    public static int showStatus(String aLocale, int aEntryType, int aAttrId) throws IdmException {
        if (aAttrId <= 0) return 0; // no show
        Attribute attr = EntryTypeUtil.getEntryTypeAttribute(aLocale, aEntryType, aAttrId);
        if (attr == null) return 0; // no show
        return attr.getShowStatus();
    }

    public static int showContext(String aLocale, int aEntryType, int aAttrId) throws IdmException {
        if (aAttrId <= 0) return 0; // no show
        Attribute attr = EntryTypeUtil.getEntryTypeAttribute(aLocale, aEntryType, aAttrId);
        if (attr == null) return 0; // no show
        return attr.getShowContext();
    }

    public static boolean showValidity(String aLocale, int aEntryType, int aAttrId) throws IdmException {
        if (aAttrId <= 0) return false; // no show
        Attribute attr = EntryTypeUtil.getEntryTypeAttribute(aLocale, aEntryType, aAttrId);
        if (attr == null) return false; // no show
        return attr.getShowVFVT();
    }

    public static boolean showDiagram(String aLocale, int aEntryType, int aAttrId) throws IdmException {
        if (aAttrId <= 0) return false; // no show
        Attribute attr = EntryTypeUtil.getEntryTypeAttribute(aLocale, aEntryType, aAttrId);
        if (attr == null) return false; // no show
        return attr.getShowDiagram();
    }

    /**
     * Given an array of attribute names (that may be localizable strings), returns
     * an array of localized attribute names.
     */
	public static String[] getAttributeDisplayNames(String aLocale, String[] aAttributeName) {
		// Names found in the ID store are turned into translated display names; unknown names,
		// with ID 0 or below, are copied through unchanged.
		try {
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
			String[] displaynames = new String[aAttributeName.length];
			for (int i = 0; i < aAttributeName.length; i++) {
				String attrname = aAttributeName[i];
				int attrid = ids.getAttrID(attrname);
				if (attrid > 0) {
					String displayname = ids.getAttrDisplayName(attrid);
					displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
					displaynames[i] = displayname;
				} else {
					displaynames[i] = attrname;
				}
			}
			return displaynames;
		} catch (IdmException e) {
			// When the ID store cannot be read, the input array itself is returned rather than a
			// copy.
			mTracer.traceThrowableT(500, "Exception getting attribute displaynames", e);
			return aAttributeName;
		}
	}

	/**
	 * When returning artificial "reference" attributes to the UI we further need to adjust IDs
	 * and mskeys.
	 */
	public static void adjustArtificialAttributes(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aAttrList) {
		// Names of artificial reference attributes whose values need their IDs remapped; a name
		// the ID store does not know is skipped by the -1 check below.
		final String[] ARTIFICIAL_ATTRIBUTES = new String[] {
			"MX_ASSIGNMENT"};
		try {
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
			int[] artifAttrIds = new int[ARTIFICIAL_ATTRIBUTES.length];
			for (int i = 0, leni = ARTIFICIAL_ATTRIBUTES.length; i < leni; i++) {
				// -1 will never match any attrid
				artifAttrIds[i] = ids.getAttrID(ARTIFICIAL_ATTRIBUTES[i]);
			}
			for (int i = 0, leni = aAttrList.length; i < leni; i++) {
				SAP_ITSAM_IDM_AttributeValue attrVal = aAttrList[i];
				int attrId = attrVal.getAttributeID();
				// Only values whose attribute has reference data type 5 are candidates.
				if (ids.getDataType(attrId) == 5) {
					for (int j = 0, lenj = artifAttrIds.length; j < lenj; j++) {
						if (artifAttrIds[j] != -1) {
							if (attrVal.getAttributeID() == artifAttrIds[j]) {
								// The value's attribute ID may be rewritten to a role or privilege
								// reference, while the UI attribute ID keeps the artificial ID so
								// the UI still treats the value as that attribute.
								adjustMxAssignment(aLocale, attrVal);
								attrVal.setUIAttributeID(artifAttrIds[j]);
							}
						}
					}
				}
			}
		} catch (IdmException e) {
			mTracer.traceThrowableT(500, "Exception adjusting artificial attributes", e);
		}
	}

	/**
	 * Parses the value as an mskey, looks up its entry type, and points the value at MXREF_MX_ROLE
	 * or MXREF_MX_PRIVILEGE; other entry types keep their attribute ID.
	 */
	private static void adjustMxAssignment(String aLocale, SAP_ITSAM_IDM_AttributeValue aAttrVal) throws IdmException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

		// A value that is not a whole number makes the Integer constructor throw
		// NumberFormatException, which the caller does not catch.
		String entTypeName = EntryTypeUtil.getEntryTypeForEntry(aLocale, new Integer(aAttrVal.getValue()));

		if (entTypeName.equalsIgnoreCase("MX_ROLE")) {
			// we have a role
			aAttrVal.setAttributeID(ids.getAttrID("MXREF_MX_ROLE"));
		}
		else if (entTypeName.equalsIgnoreCase("MX_PRIVILEGE")){
			// we have a privilege
			aAttrVal.setAttributeID(ids.getAttrID("MXREF_MX_PRIVILEGE"));
		}
	}

    /*
     * Method to return all the Attributes
     *
     * @param aLocale
     *            The requested language
     * @param aSearchFilter
     *            search filter
     * @return aAttributes
     */
	public static Attribute[] getAllAttributes(String aLocale, String aSearchFilter) throws IdmException{
		// Lists the attributes of the current ID store from mxwv_attributes, optionally narrowed
		// by a name filter, with translated display names. Any failure becomes code 2.
		String mn = "getAllAttributes";
		Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	ArrayList<Object> params = new ArrayList<Object>();

    	try {
    		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
    		conn = DBConnectionManager.getConnection();
    		boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();

    		StringBuffer sqlBuf = new StringBuffer();

    		// The MS SQL form reads with the nolock hint; Oracle and DB2 use the same query
    		// without it.
    		if (!isOracle && !isDB2) {
    			// we have MsSQL
    			sqlBuf.append("select Attr_ID, AttrName, display_name, AttrType_ID, IS_ID from mxwv_attributes with (nolock) where IS_ID=? ");
    		}
    		else {
    			sqlBuf.append("select Attr_ID, AttrName, display_name, AttrType_ID, IS_ID from mxwv_attributes where IS_ID=? ");
    		}

    		params.add(new Integer(ids.getID()));
    		// A filter made only of "*" adds no condition and lists every attribute.
    		if (aSearchFilter != null
    					&& aSearchFilter.length() > 0
    					&& aSearchFilter.replace("*", "").length() > 0) {

    				aSearchFilter = aSearchFilter.replace('*', '%');
    				// A filter containing % after wildcard conversion, or ?, is matched with LIKE,
    				// otherwise with equality: "MX_*" becomes LIKE "MX_%", while "MX_NAME" uses
    				// "=".
    				String likeorequal = ((aSearchFilter.indexOf("%") >= 0) || ((aSearchFilter.indexOf("?") >= 0)))? " like " : "=";
    					sqlBuf.append(" and AttrName ").append(likeorequal).append(" ? ");
    					params.add(aSearchFilter);
    		}
    		pstmt = conn.prepareStatement(sqlBuf.toString());
    		JDBCUtil.bindVars(pstmt, params);
    		LogUtil.logSQL(mTracer, myClassName, mn, sqlBuf.toString(), params.toString());

    		rs = pstmt.executeQuery();

    		ArrayList<Attribute> attrList = new ArrayList<Attribute>();
    		while (rs.next()) {
    			Attribute attr = new Attribute();
    			attr.setID(rs.getInt("Attr_ID"));
    			attr.setName(rs.getString("AttrName"));
    			// Map display names to assigned language
    			String attrDisplayName = rs.getString("display_name");
    			// A null display name becomes ""; a name starting with "#" is a language key and
    			// is replaced by its translation.
    			attrDisplayName = (attrDisplayName == null)? "": attrDisplayName;
    			//check for # (language) qualification and get translation
    			if (attrDisplayName.length() > 0 && attrDisplayName.startsWith("#")) {
    				attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, attrDisplayName);
    			}

    			attr.setDisplayName(attrDisplayName);
    			attr.setDataType(rs.getInt("AttrType_ID"));

    			attrList.add(attr);
    		}

    		// The list is copied into an array of the same size and order as the rows returned.
    		Attribute[] attrs = new Attribute[attrList.size()];

    		for (int ndx = 0; ndx < attrList.size(); ndx++) {
    			attrs[ndx] = (Attribute) attrList.get(ndx);
    		}

    		return attrs;
    	} catch (Exception e) {
    		if (mTracer.beDebug()) {
    			mTracer.traceThrowableT(500, mn, e);
    		}
    			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGettingAttributesList");
    			throw new IdmException(2, x);
    	} finally {
    		JDBCUtil.cleanupConnections(rs, pstmt, conn);
    	}
	}




}
