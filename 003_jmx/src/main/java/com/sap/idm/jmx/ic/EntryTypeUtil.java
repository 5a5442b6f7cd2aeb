/*
 * Reads entry-type metadata and attribute schemas from the identity store's database views,
 * localizes display names, and caches most results in CacheUtil under string keys that include the
 * locale. Public lookups for types funnel into the private getEntryType, which builds a filtered
 * query and, depending on a mode constant, attaches attributes from getTableAttributes,
 * getEntryTypeDetailsSchema, getAllEntryTypeAttributes or getEntryTypeSearchSchema. The schema
 * methods fall back in a chain: search schema to details schema, and details schema to the table
 * attributes plus a label break. Per-entry lookups by mskey and the license audit counts query the
 * database directly without caching. Each method that queries the database opens its own
 * connection and releases it in a finally block.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LicenseAuditObject;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EntryTypeUtil {

	/**
	 * Simple class name handed to LogUtil.logSQL so logged statements show which class issued
	 * them.
	 */
	private static String myClassName = EntryTypeUtil.class.getSimpleName();
	private static Location mTracer = Location.getLocation(EntryTypeUtil.class);

	/**
	 * Attribute-selection modes read by the private getEntryType; a value other than these five
	 * attaches no attributes to the returned entry types.
	 */
	public final static int ALL_ATTRIBUTES = -1;

	/**
	 * Mode 0 is what getEntryType(locale, id) and getEntryTypeDisplayName pass, so those lookups
	 * run only the entry-type query and no attribute queries.
	 */
	public final static int NO_ATTRIBUTES = 0;

	/**
	 * Mode 1 loads the display-flagged attributes and also stores their IDs as strings on each
	 * entry type.
	 */
	public final static int TABLE_ATTRIBUTES = 1;

	/**
	 * Mode 2 attaches the read-only details schema, which may come from the type's display task.
	 */
	public final static int DETAIL_ATTRIBUTES = 2;
	
	/**
	 * Mode 3 attaches the advanced search schema, which falls back to the details schema.
	 */
	public final static int ADV_SEARCH_ATTRIBUTES = 3;
	/*
	 * get all entry type attributes (table attributes,display attributes...)
	 * @param aLocale current system locale
	 * @param aEntryTypeID if entry type id = 0, then all entry types would be returned,else only for the eantry type satisfying the value.
	 * @param aGetAttributes indicates the type of attributes to be returned
	 * @param aListOnlySearchable if true, then only searchable entry types would be returned.
	 * @param aListContextsOnly if true, then only context types would be returned.
	 * @param aListIdentityOnly if true, then only identity entry types would be returned.
	 * @return HashMap of EntryType objects keyed by the entry type id
	 */
	private static HashMap getEntryType(String aLocale, int aEntryTypeId,
			int aGetAttributes, boolean aListOnlySearchable, boolean aListContextsOnly, boolean aListIdentityOnly) throws IdmException {
		// Every argument is part of the key, so for example locale "en", ID 5, mode 1 and three
		// false flags give "GETENTRYTYPE:en:5:1:false:false:false", and a call differing in any
		// flag is cached separately.
		String cacheKey = "GETENTRYTYPE:" + aLocale + ":" + aEntryTypeId + ":"
				+ aGetAttributes + ":" + aListOnlySearchable + ":"
				+ aListContextsOnly + ":" + aListIdentityOnly;
		// A cache hit skips both the entry-type query and all per-type attribute loading below.
		Object o = CacheUtil.getCachedEntry(cacheKey);
		if (o != null) {
			return (HashMap) o;
		}
		String mn = "getEntryType";
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			// The store's ID is only bound when listing all types, but the properties are fetched
			// on every uncached call.
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
			con = DBConnectionManager.getConnection();
			String sql;

			ArrayList<Object> vars = new ArrayList<Object>();
			sql = "SELECT ocid,ocname,ocdisplayname,ociddisplayname,ocacuserattr, ocacsearchattr, ocACDisplayTask, ocIdentity from mxiv_entrytypes ";
			// ID 0 means every entry type of the current identity store; any other value selects
			// that single type by ocid without a store filter.
			if (aEntryTypeId == 0) {
				sql += " where ocisid=?";
				vars.add(new Integer(ids.getID()));
			} else {
				sql += " where ocid=?";
				vars.add(new Integer(aEntryTypeId));
			}
			// The context filter takes precedence: when it is set the searchable filter is never
			// added, even if requested.
			if (aListContextsOnly) {
				sql += " and occontext=1";
			} else if (aListOnlySearchable) {
				sql += " and ocsearchable=1";
			}

			// The identity filter is added independently and combines with either of the filters
			// above.
			if (aListIdentityOnly) {
				sql += " and ocIdentity=1";
			}
			pstmt = con.prepareStatement(sql);
			JDBCUtil.bindVars(pstmt, vars);
			LogUtil.logSQL(mTracer, myClassName, mn, sql, vars);
			rs = pstmt.executeQuery();
			HashMap entrytypes = new HashMap();
			while (rs.next()) {
				int id = rs.getInt("ocid");
				String name = rs.getString("ocname");
				String displayname = rs.getString("ocdisplayname");
				// A null or empty display name falls back to the technical name, and the result is
				// then passed through the locale translation.
				displayname = displayname != null && displayname.length() > 0 ? displayname
						: name;
				displayname = IDStoreUtil.getLanguageTranslation(aLocale,
						displayname);
				int ocacuserattr = rs.getInt("ocacuserattr");
				int ocacsearchattr = rs.getInt("ocacsearchattr");
				int ocACDisplayTask = rs.getInt("ocACDisplayTask");

				EntryType entrytype = new EntryType(id, name, displayname);
				entrytype.setACUserAttr(ocacuserattr);
				entrytype.setACSearchAttr(ocacsearchattr);

				entrytype.setACDisplayTask(ocACDisplayTask);
				entrytype.setIsIdentity(rs.getInt("ocIdentity") == 1);
				// Keys are boxed IDs, which is how the public wrappers look a type up in the
				// returned map.
				entrytypes.put(new Integer(id), entrytype);

				// set attributes if needed
				if (aGetAttributes == TABLE_ATTRIBUTES) {
					Attribute[] attrs = getTableAttributes(aLocale, id);

					entrytype.setAttributes(attrs);
					// The IDs are kept in the same order as the attributes; attributes with IDs 12
					// and 40 give {"12", "40"}.
					String[] tableattrs = new String[attrs.length];
					for (int i = 0; i < attrs.length; i++) {
						Attribute attr = (Attribute) attrs[i];
						tableattrs[i] = Integer.toString(attr.getID());
					}
					entrytype.setTableAttributeIDs(tableattrs);
				} else if (aGetAttributes == DETAIL_ATTRIBUTES) {
					Attribute[] att = getEntryTypeDetailsSchema(aLocale, id);
					entrytype.setAttributes(att);
				} else if (aGetAttributes == ALL_ATTRIBUTES) {
					Attribute[] att = getAllEntryTypeAttributes(aLocale, id);
					entrytype.setAttributes(att);
				} else if(aGetAttributes == ADV_SEARCH_ATTRIBUTES) {
					Attribute[] att = getEntryTypeSearchSchema(aLocale, id);
					entrytype.setAttributes(att);
				}
			}
			rs.close();
			pstmt.close();
			con.close();
			// Only non-empty results are cached, so a lookup for an ID that does not exist goes to
			// the database again on each call.
			if (entrytypes != null && entrytypes.size() > 0) {
				CacheUtil.cacheEntry(cacheKey, entrytypes);
			}
			return entrytypes;
		} catch (SQLException e) {
			// SQL failures become a localized "ErrorGetEntryTypes" message; the stack trace is
			// traced only when debug is enabled.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrorGetEntryTypes");
			mTracer.errorT(x);

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, pstmt, con);
		}
	}

	/**
	 * Purpose: get table attributes for the entrytype from properties database
	 * @returns structure of TABLE attriibutes
	 */
	public static Attribute[] getTableAttributes(String aLocale,
			int aEntryType) throws IdmException {
		String mn = "getTableAttributes";
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			IDStoreUtil.getIDStoreProperties(aLocale);
			con = DBConnectionManager.getConnection();
			ArrayList attributes = new ArrayList();

			/** read objectclass entries from db */
			ps = con.prepareStatement("select attr_id,attrname,display_name,tooltip,datatypeid,presentationtypeid,referenceobjectclass,sqlvaluestable,sqlvaluesid,sqlvaluesuselanguage,MultiValue from mxiv_objectclassattributes where ocobjectclass = ? and ocDisplayAttribute=1"
					+ " ORDER BY ocobjectclass,ocOrder");
			ps.setInt(1, aEntryType);
			rs = ps.executeQuery();

			/** fill the attribute values */
			while (rs.next()) {
				int attrid = rs.getInt("attr_id");
				String name = rs.getString("attrname");
				String displayname = rs.getString("display_name");
				String tooltip = rs.getString("tooltip");
				int datatype = rs.getInt("datatypeid");
				int presentationtype = rs.getInt("presentationtypeid");
				int referencedEntryType = rs.getInt("referenceobjectclass");
				String sqlvaluesid = rs.getString("sqlvaluesid");
				String sqlvaluestable = rs.getString("sqlvaluestable");
				boolean sqlvaluesuselanguage = rs.getBoolean("sqlvaluesuselanguage");
				boolean multiValue = rs.getBoolean("MultiValue");
				// Here only a null display name falls back to the technical name; an empty one is
				// kept, unlike in getEntryType.
				displayname = displayname != null ? displayname : name;
				displayname = IDStoreUtil.getLanguageTranslation(aLocale,
						displayname);
				Attribute attr = new Attribute(attrid, name, displayname);
				attr.setTooltip(tooltip);
				attr.setDataType(datatype);
				attr.setPresentationType(presentationtype);
				attr.setReferenceEntryType(referencedEntryType);
				attr.setOVHTableName(sqlvaluestable);
				attr.setOVHValueFilter(sqlvaluesid);
				attr.setOVHLanguageDependent(sqlvaluesuselanguage);
				attr.setMultivalue(multiValue);

				attributes.add(attr);
			}

			/** get attribute values for the attributes fetched */
			Attribute[] tableattributes = new Attribute[attributes.size()];
			tableattributes = (Attribute[]) attributes.toArray(tableattributes);
			// The completed array is passed to AttributeUtil.fillAttributeValues before it is
			// returned.
			AttributeUtil.fillAttributeValues(aLocale, tableattributes, null, 0, -1, -1);
			return tableattributes;
		} catch (SQLException e) {
			// The message names the entry type through getEntryTypeName, which yields an empty
			// string for an unknown ID.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrorGetEntryTypeAttrs",
					new String[] { getEntryTypeName(aLocale, aEntryType) });
			mTracer.errorT(x);

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, con);
		}
	}

	/**
	 * Uses mode 0 and the cache; returns null when no type has this ID rather than throwing.
	 */
	public static EntryType getEntryType(String aLocale, int aEntryTypeId)
			throws IdmException {
		HashMap map = getEntryType(aLocale, aEntryTypeId, 0, false, false,
				false);
		EntryType entrytype = (EntryType) map.get(new Integer(aEntryTypeId));
		return entrytype;
	}

	/**
	 * Always lists across the current identity store (ID 0) with the context filter off.
	 */
	public static HashMap getEntryTypes(String aLocale,
			int aGetAttributes, boolean aListOnlySearchable, boolean aListIdentityOnly)
			throws IdmException {
		HashMap map = getEntryType(aLocale, 0, aGetAttributes,
				aListOnlySearchable, false, aListIdentityOnly);
		return map;
	}

	/**
	 * The searchable flag passed here has no effect, because the context-only flag set alongside
	 * it overrides it in getEntryType.
	 */
	public static HashMap getAllContextTypes(String aLocale,
			int aGetAttributes, boolean aListIdentityOnly) throws IdmException {
		boolean listsearchable = true;
		HashMap map = getEntryType(aLocale, 0, aGetAttributes, listsearchable,
				true, aListIdentityOnly);
		return map;
	}

	/**
	 * Same as getEntryType but with TABLE_ATTRIBUTES, so the result carries the table attributes
	 * and their IDs; null if the type does not exist.
	 */
	public static EntryType getEntryTypeAttributes(String aLocale,
			int aEntryTypeId) throws IdmException {
		HashMap map = getEntryType(aLocale, aEntryTypeId, 1, false, false,
				false);
		EntryType entrytype = (EntryType) map.get(new Integer(aEntryTypeId));
		return entrytype;
	}

	/**
	 * <p>
	 * Get the entry type id for the given entry type name
	 * </p>
	 */
	public static int getEntryTypeID(String aLocale, String aEntryTypeName)
			throws IdmException {
		String mn = "getEntryTypeID";
		// Resolved through the locale's identity store properties; no query is issued here.
		IDStore idstore = IDStoreUtil.getIDStoreProperties(aLocale);
		
		return idstore.getEntryTypeId(aEntryTypeName);
	}

	public static String getEntryTypeName(String aLocale, int aEntryTypeID)
			throws IdmException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		String x = ids.getEntryTypeName(aEntryTypeID);
		// An unknown ID yields an empty string instead of null.
		return x == null ? "" : x;
		
	}
	
	public static String getEntryTypeDisplayName(String aLocale,
			int aEntryTypeId) throws IdmException {
		HashMap map = getEntryType(aLocale, aEntryTypeId, 0, false, false,
				false);
		EntryType et = (EntryType) map.get(new Integer(aEntryTypeId));
		// A missing type is reported as IdmNotFoundException with the ID in the message, not as a
		// null return.
		if (et != null) {
			return et.getDisplayName();
		}
		String x = IDMResourceAccessor.getMessageResources().getMessageText(
				new Locale(aLocale), "EntryTypeDoesNotExist",
				new String[] { aEntryTypeId + "" });
		throw new IdmNotFoundException(2, x);
	}

	/**
	 * <p>
	 * The method executes a query to gather the entry type corresponding in the
	 * Entry Table to a mskey
	 * </p>
	 * <p>
	 * The query is directly executed against the ic repository (as
	 * mxiv_entry), no cache is used
	 * </p>
	 * 
	 * @param aEntryMskey
	 * @return <code>String</code> having the entry type
	 * @throws if
	 *             no match or if an exception occurs
	 */
	public static String getEntryTypeForEntry(String aLocale, int aEntryMskey)
			throws IdmException {
		String mn = "getEntryTypeForEntry";
		String entryType = "";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Returns the type name, not its ID; only the first matching row is read.
			String sql = "select mcentrytype from mxiv_entry where mcmskey=?";
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, aEntryMskey);
			rs = ps.executeQuery();
			if (rs.next()) {
				entryType = rs.getString("mcentrytype");
			} else {
				String x = IDMResourceAccessor.getMessageResources()
						.getMessageText(new Locale(aLocale), "EntryNotExist");
				mTracer.errorT(x);
				throw new IdmNotFoundException(2, x);
			}
			ps.clearParameters();
		} catch (IdmException aIdmException) {
			throw aIdmException;
		} catch (Exception e) {
			// Any other failure, including runtime exceptions, is reported with a message built
			// from EntryUtil.followReference for the mskey.
			String x = IDMResourceAccessor
					.getMessageResources()
					.getMessageText(
							new Locale(aLocale),
							"ErrGetEntryTypeOfEntry",
							new String[] { EntryUtil.followReference(aLocale,
									aEntryMskey) });
			mTracer.errorT(x);

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return entryType;
	}

	public static int getEntryTypeIDForEntry(String aLocale, int aEntryMskey)
			throws IdmException {
		String mn = "getEntryTypeIDForEntry";
		String entrytype = getEntryTypeForEntry(aLocale, aEntryMskey);
		// A null or empty type name in the entry row is reported with the same message used for
		// query failures.
		if (!StringUtil.isEmpty(entrytype)) {
			return getEntryTypeID(aLocale, entrytype);
		} else {
			String x = IDMResourceAccessor
					.getMessageResources()
					.getMessageText(
							new Locale(aLocale),
							"ErrGetEntryTypeOfEntry",
							new String[] { EntryUtil.followReference(aLocale,
									aEntryMskey) });
			mTracer.errorT(x);
			throw new IdmException(2, x);
		}
	}

	public static int getDisplayTaskID(String aLocale, int aEntryTypeID)
			throws IdmException {
		String mn = "getDisplayTaskID";
		try {
			// SQL errors are reported with the details-schema message, since this ID drives
			// getEntryTypeDetailsSchema.
			return getTaskIDOnEntryType(aLocale, aEntryTypeID, "ocdisplaytask");
		} catch (IdmException e) {
			throw e;
		} catch (SQLException e) {
			String x = IDMResourceAccessor
					.getMessageResources()
					.getMessageText(
							new Locale(aLocale),
							"ErrGetEntryTypeDetailSchema",
							new String[] { EntryTypeUtil.getEntryTypeName(
									aLocale, aEntryTypeID) });
			mTracer.errorT(x);
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, e);
			throw new IdmException(2, x);
		}
	}

	public static int getSearchTaskID(String aLocale, int aEntryTypeID)
			throws IdmException {
		String mn = "getSearchTaskID";
		try {
			// SQL errors are reported with the advanced-search message, matching its use in
			// getEntryTypeSearchSchema.
			return getTaskIDOnEntryType(aLocale, aEntryTypeID,
					"ocadvsearchtask");
		} catch (IdmException e) {
			throw e;
		} catch (SQLException e) {
			String x = IDMResourceAccessor
					.getMessageResources()
					.getMessageText(
							new Locale(aLocale),
							"ErrGetAdvSearchSchema",
							new String[] { EntryTypeUtil.getEntryTypeName(
									aLocale, aEntryTypeID) });
			mTracer.errorT(x);

			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}
	/**
	 * <p>
	 * Executes a query to gather the Entry Type and identity flag of the
	 * entry with mskey = aEntryMskey. The query is directly executed against
	 * the ic repository (as mxiv_entry), no cache is used.
	 * 
	 * @param aLocale
	 * @param aEntryMskey
	 * @return ArrayList of String[0] := Entry mskey, String[1] := Entry Type name, String[2] := identity flag
	 * @throws IdmException
	 * 
	 */
	public static ArrayList getEntryTypeDetails(String aLocale, int aEntryMskey)
		throws IdmException {

		String mn = "getEntryTypeDetails";
		Connection c = null;
		PreparedStatement ps		= null;
		ResultSet rs				= null;
		ArrayList result			= new ArrayList();
		try {
			// The inner join means an entry whose type name has no row in mxiv_entrytypes is
			// reported as not existing; for mskey 1042 of an identity type the result is ["1042",
			// type name, "1"].
			String sql	= "SELECT E.mcMSKEY, E.mcEntryType, ET.ocIdentity FROM mxiv_entry E " +
					"INNER JOIN mxiv_entrytypes ET " +
					"ON E.mcEntryType=ET.ocName " +
					"WHERE E.mcMSKEY=?";

			c			= DBConnectionManager.getConnection();
			ps			= c.prepareStatement(sql);
			ps.setInt(1, aEntryMskey);
			rs			= ps.executeQuery();

			if (rs.next()) {
				result.add(String.valueOf(rs.getInt("mcMSKEY")));
				result.add(rs.getString("mcEntryType"));
				result.add(String.valueOf(rs.getInt("ocIdentity")));
			}else {
				String x	= IDMResourceAccessor.getMessageResources().getMessageText(
						new Locale(aLocale), "EntryNotExist");
				mTracer.errorT(x);
				throw new IdmNotFoundException(2, x);
			}
			ps.clearParameters();
		} catch (IdmException aIdmException) {
			throw aIdmException;
		} catch (Exception e) {
			String x	= IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrGetEntryTypeOfEntry", new String[] {
							EntryUtil.followReference(aLocale, aEntryMskey) });
			mTracer.errorT(x);

			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, e);
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return result;
	}

	private static int getTaskIDOnEntryType(String aLocale, int aEntryTypeID,
			String aTaskIDColumn) throws IdmException, SQLException {
		String mn = "getTaskIDOnEntryType";
		// Stays -1 when no row is found; a NULL column reads as 0 through JDBC getInt, and both
		// callers treat only values above 0 as a defined task.
		int taskID = -1;

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			/*
			 * Check if the Entry Type exists.
			 */
			EntryType et = getEntryType(aLocale, aEntryTypeID);
			// check on existence
			if (et == null) {
				String x = IDMResourceAccessor.getMessageResources().getMessageText(
						new Locale(aLocale), "EntryTypeDoesNotExist",
						new String[] { java.lang.Integer.toString(aEntryTypeID) });
					mTracer.errorT(x);
					throw new IdmNotFoundException(2, x);
			}

			et.getName();

			con = DBConnectionManager.getConnection();
			// The column name is concatenated because it cannot be a bind parameter; the two
			// callers pass only fixed column names.
			String sql = "select " + aTaskIDColumn
					+ " from mxiv_entrytypes where ocid like ?";
			ps = con.prepareStatement(sql);
			ps.setInt(1, aEntryTypeID);
			rs = ps.executeQuery();
			if (rs.next()) {
				taskID = rs.getInt(1);
			}
		} catch (IdmException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, con);
		}
		return taskID;
	}

	/**
	 * <p>
	 * Returns the read-only schema of the display task of an Entrytype.
	 * </p>
	 * <p>
	 * If no display task schema is defined, the table attributes of the
	 * Entrytype are used, preceded by a label break item.
	 * </p>
	 * 
	 * @param aLocale
	 * @param aEntryTypeID
	 * @return
	 * @throws IdmException
	 */
	public static Attribute[] getEntryTypeDetailsSchema(String aLocale,
			int aEntryTypeID) throws IdmException {
		// Cached per locale and type; a hit returns the stored array with its read-only flags
		// already set.
		String cacheKey = "ENTRYTYPEDETAILSSCHEMA:" + aLocale + ":"
				+ aEntryTypeID;
		Object o = CacheUtil.getCachedEntry(cacheKey);
		if (o != null) {
			return (Attribute[]) o;
		} else {
			try {
				// check on existence
				EntryType et = getEntryType(aLocale, aEntryTypeID);
				if (et == null) {
					String x = IDMResourceAccessor.getMessageResources()
							.getMessageText(
									new Locale(aLocale),
									"EntryTypeDoesNotExist",
									new String[] { java.lang.Integer
											.toString(aEntryTypeID) });
					mTracer.errorT(x);
					throw new IdmNotFoundException(2, x);
				}
				et.getName();

				// A task ID of 0 or less means no display task, so the task schema is not
				// requested.
				int taskid = getDisplayTaskID(aLocale, aEntryTypeID);
				Attribute[] attributes = null;
				if (taskid > 0) {
					attributes = TaskUtil.getTaskSchema(aLocale, taskid, -1, -1,
							aEntryTypeID);
				}
				// Fallback when there is no task or its schema is empty: three table attributes
				// give a four-element array whose element 0 is the label break.
				if (attributes == null || attributes.length == 0) {
					EntryType entrytype = EntryTypeUtil
							.getEntryTypeAttributes(aLocale, aEntryTypeID);
					SAP_ITSAM_IDM_Attribute[] att = entrytype.getAttributes();
					// add label and break items here
					ArrayList attrs = new ArrayList();
					attrs.addAll(Arrays.asList(att));
					Attribute labelbreak = new Attribute();
					labelbreak.setBreakType(1);
					// The caption uses the display name when it is non-empty, otherwise the
					// technical name.
					labelbreak.setBreakCaption(IDMResourceAccessor
							.getMessageResources().getMessageText(
									new Locale(aLocale),
									"NoDetailsTaskDefined",
									new String[] { StringUtil.isEmpty(et
											.getDisplayName()) ? et.getName()
											: et.getDisplayName() }));
					attrs.add(0, labelbreak);
					attributes = new Attribute[attrs.size()];
					attributes = (Attribute[]) attrs.toArray(attributes);
				}
				// Read-only is applied in both branches, so task-based and fallback schemas alike
				// are returned as read-only.
				for (int i = 0; i < attributes.length; i++) {
					Attribute attribute = attributes[i];
					attribute.setReadOnly(true);
				}
				// Cached even for the fallback, so a display task configured later shows up only
				// after this entry leaves the cache.
				CacheUtil.cacheEntry(cacheKey, attributes);
				return attributes;
			} catch (IdmException e) {
				throw e;
			}
		}
	}

	/**
	 * <p>
	 * Returns the schema of the advanced search task of an Entrytype.
	 * </p>
	 * <p>
	 * If no advanced search task schema is defined, the details schema of
	 * the Entrytype is used.
	 * </p>
	 * 
	 * @param aLocale
	 * @param aEntryTypeID
	 * @return
	 * @throws IdmException
	 */
	public static Attribute[] getEntryTypeSearchSchema(String aLocale,
			int aEntryTypeID) throws IdmException {
		// Cached separately from the details schema even when the result is the details fallback.
		String cacheKey = "ENTRYTYPEADVSSEARCHSCHEMA:" + aLocale + ":"
				+ aEntryTypeID;
		Object o = CacheUtil.getCachedEntry(cacheKey);
		if (o != null) {
			return (Attribute[]) o;
		} else {
			try {
				// check on existence
				EntryType et = getEntryType(aLocale, aEntryTypeID);
				if (et == null) {
					String x = IDMResourceAccessor.getMessageResources()
							.getMessageText(
									new Locale(aLocale),
									"EntryTypeDoesNotExist",
									new String[] { java.lang.Integer
											.toString(aEntryTypeID) });
					mTracer.errorT(x);
					throw new IdmNotFoundException(2, x);
				}

				// Task IDs of 0 or less mean no advanced search task is configured.
				int taskid = getSearchTaskID(aLocale, aEntryTypeID);
				Attribute[] attributes = null;
				if (taskid > 0) {
					attributes = TaskUtil.getTaskSchema(aLocale, taskid, -1, -1,
							aEntryTypeID);
				}
				if (attributes == null || attributes.length == 0) {// If no
																	// adv
																	// search
																	// schema
																	// defined go
																	// to
																	// default
																	// display
																	// task
					attributes = getEntryTypeDetailsSchema(aLocale, aEntryTypeID);
				}
				CacheUtil.cacheEntry(cacheKey, attributes);
				return attributes;
			} catch (IdmException e) {
				throw e;
			}
		}
	}

	/**
	 * Purpose: get all attributes for the entrytype from properties database,
	 * without the user filter, attr filter is ingored @returns structure of
	 * all attributes
	 */
	public static Attribute[] getAllEntryTypeAttributes(String aLocale,
			int aEntryTypeID) throws IdmException {
		// A null filter returns every attribute of the type.
		return getAllEntryTypeAttributes(aLocale, aEntryTypeID, null);
	}

	/**
	 * @param aLocale
	 * @param aEntryTypeID
	 * @param aAttrIdsFilter
	 * @return
	 * @throws IdmException
	 */
	public static Attribute[] getAllEntryTypeAttributes(String aLocale,
			int aEntryTypeID, AbstractList aAttrIdsFilter) throws IdmException {
		String mn = "getAllEntryTypeAttributes";

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			IDStoreUtil.getIDStoreProperties(aLocale);
			con = DBConnectionManager.getConnection();

			ArrayList attributes = new ArrayList();
			/** read objectclass entries from db */
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf
					.append("select attr_id,attrname,display_name,tooltip,datatypeid,presentationtypeid, ocValidity, ocReason, ocContext, ocStatus, ocDiagram, referenceobjectclass, sqlvaluestable, sqlvaluesid,sqlvaluesuselanguage, MultiValue from mxiv_objectclassattributes where ocobjectclass = ?");

			// A filter of [7, 9] appends " and attr_id in (?,?)"; the entry type is bound as
			// parameter 1 and the IDs as parameters 2 and 3.
			if (aAttrIdsFilter != null && aAttrIdsFilter.size() > 0) {
				// attribute id filter, one bound parameter per id
				sqlBuf.append(" and attr_id in (");
				for (int i = 0; i < aAttrIdsFilter.size(); i++) {
					sqlBuf.append(i == 0 ? "?" : ",?");
				}
				sqlBuf.append(")");
			}
			sqlBuf.append("  ORDER BY ocobjectclass,ocOrder");

			ps = con.prepareStatement(sqlBuf.toString());
			ps.setInt(1, aEntryTypeID);
			// An empty filter adds no clause and binds nothing; a null element is bound as SQL
			// NULL, which matches no row in an IN list.
			if (aAttrIdsFilter != null) {
				for (int i = 0; i < aAttrIdsFilter.size(); i++) {
					Object attrId = aAttrIdsFilter.get(i);
					if (attrId == null) {
						ps.setNull(i + 2, Types.INTEGER);
					} else {
						ps.setObject(i + 2, attrId);
					}
				}
			}
			rs = ps.executeQuery();

			/**
			 * fill the attribute objects with what we have found out in the
			 * query
			 */
			while (rs.next()) {
				int attrid = rs.getInt("attr_id");
				String name = rs.getString("attrname");

				String displayname = rs.getString("display_name");
				String tooltip = rs.getString("tooltip");
				int datatype = rs.getInt("datatypeid");
				int presentationtype = rs.getInt("presentationtypeid");
				boolean ocValidity = rs.getBoolean("ocValidity");
				int ocReason = rs.getInt("ocReason");
				int ocStatus = rs.getInt("ocStatus");
				int ocContext = rs.getInt("ocContext");
				boolean ocDiagram = rs.getBoolean("ocDiagram");
				int referencedEntryType = rs.getInt("referenceobjectclass");
				// Only a null display name falls back to the technical name before translation.
				displayname = displayname != null ? displayname : name;
				displayname = IDStoreUtil.getLanguageTranslation(aLocale,
						displayname);
				String sqlvaluestable = rs.getString("sqlvaluestable");
				String sqlvaluesid = rs.getString("sqlvaluesid");
				boolean sqlvaluesuselanguage = rs.getBoolean("sqlvaluesuselanguage");
				boolean multiValue = rs.getBoolean("MultiValue");

				Attribute attr = new Attribute(attrid, name, displayname);
				attr.setTooltip(tooltip);
				attr.setDataType(datatype);
				attr.setPresentationType(presentationtype);
				
				// These five display flags are read only by this query; the table-attribute query
				// leaves them at the Attribute defaults.
				attr.setShowDiagram(ocDiagram);
				attr.setShowReason(ocReason);
				attr.setShowStatus(ocStatus);
				attr.setShowContext(ocContext);
				attr.setShowVFVT(ocValidity);
				
				attr.setReferenceEntryType(referencedEntryType);
				attr.setOVHTableName(sqlvaluestable);

				attr.setOVHValueFilter(sqlvaluesid);
				attr.setOVHLanguageDependent(sqlvaluesuselanguage);
				attr.setMultivalue(multiValue);

				attributes.add(attr);
			}

			// Resources are closed explicitly and the variables nulled, so the cleanup in finally
			// receives nulls for what is already closed.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			con.close();
			con = null;

			// Unlike getTableAttributes, no attribute values are filled in here.
			Attribute[] allAttributes = new Attribute[attributes.size()];
			allAttributes = (Attribute[]) attributes.toArray(allAttributes);

			return allAttributes;
		} catch (SQLException e) {
			// The trace records the ID and driver message, while the caller only receives the
			// generic "ServiceDown" text.
			mTracer.errorT("Exception getting entry type attributes for entry type: "
					+ aEntryTypeID + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ServiceDown");
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, con);
		}

	}

	/**
	 * <p> Get the Entry Type Attribute by aAttrID
	 * @param aLocale
	 * @param aEntryType
	 * @param aAttrid
	 * @return
	 * @throws IdmException
	 */
	public static Attribute getEntryTypeAttribute(String aLocale, int aEntryType, int aAttrid)
			throws IdmException {
		// Loads every attribute of the type through the cached ALL_ATTRIBUTES lookup, then picks
		// one by its attribute ID.
		HashMap map = getEntryType(aLocale, aEntryType, ALL_ATTRIBUTES, false, false, false);
		EntryType et = (EntryType) map.get(new Integer(aEntryType));
		Attribute attr = et.getAttribute(aAttrid);
		return attr;
	}
	/**
	 * Get the names of all Identity EntryTypes that are Managed
	 * 
	 * @return
	 */
	public static String[] getManagedIdentityEntryTypes() {

		// Reads the object class table directly rather than the entry-type view used elsewhere.
		String sql = "SELECT ocname from mxi_objectclasses where ocidentity=1";

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ArrayList ocnames = new ArrayList();
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			rs = ps.executeQuery();

			while (rs.next()) {
				ocnames.add(rs.getString(1));
			}
			// No identity types yields an empty array; a SQL error yields null after logging.
			String[] names = (String[]) ocnames.toArray(new String[ocnames
					.size()]);
			return names;

		} catch (SQLException e) {
			LogUtil.logException(mTracer, 2,
					"Exception getting managed identity  entrytypes", e);
			return null;
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}
	
	public static SAP_ITSAM_IDM_LicenseAuditObject[] getLicenseAuditObjects(){
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The -1 defaults are overwritten by each query, which sets 0 when it returns no row.
		int total = -1;
		
		int managed = -1;
		int managedinternal = -1;
		int managedexternal = -1;
		int managednocategory = -1;
		
		try {
			// One connection serves all four count queries.
			c = DBConnectionManager.getConnection();
			String sql = "SELECT COUNT(MSKEY) FROM mxiv_license_info WHERE IdentityEntryType=1 AND Inactive = 0";
			ps = c.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()){
				managed = rs.getInt(1);
			} else {
				managed = 0;
			}
				
			// Each result set and statement is closed before the variables are reused, so only the
			// last pair is left to the cleanup in finally.
			rs.close();
			ps.close();
			
			// The total excludes two named entry types but counts inactive and non-identity
			// entries.
			sql = "SELECT COUNT(MSKEY) FROM mxiv_license_info WHERE EntryType NOT IN (?,?)";
			ps = c.prepareStatement(sql);
			ps.setString(1, "MX_PENDING_VALUE");
			ps.setString(2, "MX_ASYNC_REQUEST");
			rs = ps.executeQuery();
			if (rs.next()){
				total = rs.getInt(1);
			} else {
				total = 0;
			}
			
			rs.close();
			ps.close();
			
			// The tab characters inside the SQL act as ordinary whitespace.
			sql = "SELECT COUNT(MSKEY) FROM mxiv_license_info WHERE\tIdentityEntryType=1 AND\tinactive=0 AND IdentityCategory=1";
			ps = c.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()){
				managedinternal = rs.getInt(1);
			} else {
				managedinternal = 0;
			}
			
			rs.close();
			ps.close();
			
			sql = "SELECT COUNT(MSKEY) FROM mxiv_license_info WHERE\tIdentityEntryType=1 AND\tinactive=0 AND IdentityCategory=2";
			ps = c.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()){
				managedexternal = rs.getInt(1);
			} else {
				managedexternal = 0;
			}
			
			// Active identity entries outside both categories; 100 managed, 60 internal and 30
			// external give 10.
			managednocategory = managed - (managedinternal+managedexternal);
			
			// The current day in yyyyMMdd form is used as both start and end of the period.
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());  
			
			// Five objects in fixed order: managed, total, no category, internal, external; all
			// share one application code and differ only in unit and count.
			SAP_ITSAM_IDM_LicenseAuditObject[] rets = new SAP_ITSAM_IDM_LicenseAuditObject[5];
			
			rets[0] = new SAP_ITSAM_IDM_LicenseAuditObject();
			rets[0].setApplic("3130");
			rets[0].setPer_end(today);
			rets[0].setPer_start(today);
			rets[0].setUnit("3130");
			rets[0].setObj_count(managed);
			
			rets[1] = new SAP_ITSAM_IDM_LicenseAuditObject();
			rets[1].setApplic("3130");
			rets[1].setPer_end(today);
			rets[1].setPer_start(today);
			rets[1].setUnit("3131");
			rets[1].setObj_count(total);
			
			rets[2] = new SAP_ITSAM_IDM_LicenseAuditObject();
			rets[2].setApplic("3130");
			rets[2].setPer_end(today);
			rets[2].setPer_start(today);
			rets[2].setUnit("3132");
			rets[2].setObj_count(managednocategory);
			
			rets[3] = new SAP_ITSAM_IDM_LicenseAuditObject();
			rets[3].setApplic("3130");
			rets[3].setPer_end(today);
			rets[3].setPer_start(today);
			rets[3].setUnit("3133");
			rets[3].setObj_count(managedinternal);
			
			rets[4] = new SAP_ITSAM_IDM_LicenseAuditObject();
			rets[4].setApplic("3130");
			rets[4].setPer_end(today);
			rets[4].setPer_start(today);
			rets[4].setUnit("3134");
			rets[4].setObj_count(managedexternal);
			
			return rets;
			
		} catch (SQLException e) {
			LogUtil.logException(mTracer, 2,
					"Exception getting license audit information", e);
			// Any SQL error is logged and signalled by a null array rather than an exception.
			return null;
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		
	}
	
	public static int getEntryTypeOfMskeyorTask(String aLocale, int aMskey, int aTaskid) throws IdmException {
		// Defaults to resolving report tasks to the report entry type.
		return getEntryTypeOfMskeyorTask(aLocale, aMskey, aTaskid, true);
	}

	// the entry type of the entry wins over the entry type of the task
	public static int getEntryTypeOfMskeyorTask(String aLocale, int aMskey, int aTaskid, boolean aResolveReport) throws IdmException {
		// A positive mskey wins: the entry's own type is looked up and the task ID is ignored.
		if (aMskey > 0) {
			return getEntryTypeID(aLocale, getEntryTypeForEntry(aLocale, aMskey));
		} else if (aTaskid > 0) {
			Task task = TaskUtil.getTask(aLocale, aTaskid);
			// A report task resolves to the ID of the "MX_REPORT" entry type only when
			// aResolveReport is true; otherwise the task's own entry type ID is returned, and -1
			// when neither key is positive.
			if (task.isReportTask() && aResolveReport)
				return getEntryTypeID(aLocale, "MX_REPORT");
			else
				return task.getEntryTypeID();
		} else 
			return -1;
	}
}
