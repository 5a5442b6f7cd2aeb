/*
 * Adapts filter building to SQL Server. It reuses the superclass createFilter and appends a
 * recompile hint, reads mxi_values and idmv_jmx_entries with NOLOCK table hints, and binds search
 * values as a plain ? without UPPER. Each builder appends to the inherited filter buffer, adds
 * bind values to aFilterParams in the order their placeholders appear, and then sets searchmode.
 * appendOraclePrefix, appendTopPrefix and appendTopPostfix are not overridden in this class, and
 * isSearchCaseSensitive reports false.
 */
package com.sap.idm.jmx.ic.query.sqlserver;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.query.CreateFilterQuery;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateFilterSQLServerQuery extends CreateFilterQuery {

	public CreateFilterSQLServerQuery(String aLocale, IDStore ids,
			int aEntryTypeID, Attribute[] attributes, EntryType et, int searchMode) throws IdmException {
		super(aLocale, ids, aEntryTypeID, attributes, et, searchMode);
	}

	public CreateFilterSQLServerQuery(String aLocale, IDStore ids,
			int aEntryTypeID, int searchMode) throws IdmException {
		super(aLocale, ids, aEntryTypeID, searchMode);
	}

	public String createFilter(String aLocale,int aEntryTypeID, HashMap aKeyValuePairs, ArrayList aFilterParams,
			boolean aAnd,String[] aExtraFilter,int aCurrentUser,int aTargetUser, String aContextType) throws IdmException {
		// The base class builds the whole statement and fills aFilterParams; only the returned
		// text is changed here. The appended OPTION (RECOMPILE) therefore sits after whatever the
		// superclass produced.
		String filter = super.createFilter(aLocale, aEntryTypeID, aKeyValuePairs, aFilterParams, aAnd, aExtraFilter,
				aCurrentUser, aTargetUser, aContextType);

		return filter + " OPTION (RECOMPILE)";
	}

	protected void freeTextSearch(ArrayList aFilterParams, boolean aAnd, String topprefix,
			StringBuffer attributeSQL, Integer[] searchableIds, String searchString) {
		// NOLOCK reads mxi_values without taking shared locks, so rows that other transactions
		// have changed but not yet committed can be seen.
		filter.append("SELECT distinct  " + topprefix+ "mskey from mxi_values VALS WITH (NOLOCK) where contains (SearchValue,?)");
		aFilterParams.add(getFreetextParam(searchString, aAnd));
		filter.append(" AND ").append(attributeSQL);
        for (int i = 0; i < searchableIds.length; i++) {
			aFilterParams.add(searchableIds[i]);
		}
		searchmode=4;

	}

	protected void emptyOrAsteriskSearch(String aLocale, ArrayList aFilterParams, String topprefix,
											StringBuffer attributeSQL, boolean hasDisplayNameAttr,
                                            int displayNameAttrId, Integer[] searchableIds, String searchString) {
		if(StringUtil.isEmpty(searchString)) {
			searchString = "";
		}
		if (searchString.equals("")){
			searchString = "%";
		}
		searchString = searchString.replace('*','%');
		filter.append("select distinct  " + topprefix+ "mskey from idmv_jmx_entries VALS WITH (NOLOCK) ");

		if(searchString.equals("%")){
			filter.append("where ").append(attributeSQL);
			for (int i = 0; i < searchableIds.length; i++) {
				aFilterParams.add(searchableIds[i]);
			}
		}
		else {
			// A search string with neither % nor ? is compared with =, while one holding either,
			// such as j?hn or smith%, uses like.
			String likeorequal = (searchString.indexOf("%") < 0 && searchString.indexOf("?") < 0) ? "=" : " like ";
			if (hasDisplayNameAttr) {
				ArrayList langKeysList = getLanguageKeysList(aLocale, likeorequal, searchString);
				if (langKeysList != null && langKeysList.size() > 0) {
                    StringBuffer langKeyBuf = new StringBuffer();
                    for (int ndx = 0; ndx < langKeysList.size(); ndx++) {
                        if (ndx > 0) {
                            langKeyBuf.append(",");
                        }
                        langKeyBuf.append("?");
                    }
					filter.append("where (( searchvalue " + likeorequal
							+ "?" + JDBCUtil.getUniquePadding(searchString) + " AND ").append(attributeSQL).append(")");
					filter.append("OR ( searchvalue in (" + langKeyBuf.toString() + ") AND Attr_id=?))");
					aFilterParams.add(searchString);
                    for (int i = 0; i < searchableIds.length; i++) {
						aFilterParams.add(searchableIds[i]);
					}
					for (int ndx = 0; ndx < langKeysList.size(); ndx++) {
						aFilterParams.add(langKeysList.get(ndx));
					}
					aFilterParams.add(new Integer(displayNameAttrId));
				}
				else {
					// An empty or null key list sends the search through the simpler condition in
					// the next block.
					hasDisplayNameAttr = false;
				}
			}
			if (!hasDisplayNameAttr) {
				filter.append("where searchvalue " + likeorequal + "?"
						+ JDBCUtil.getUniquePadding(searchString) + " AND ").append(attributeSQL);
				aFilterParams.add(searchString);
                for (int i = 0; i < searchableIds.length; i++) {
					aFilterParams.add(searchableIds[i]);
				}
			}
		}
		searchmode = 2;
	}

	protected void constructAdvancedSearchSelectPart(String topprefix){
		filter.append("SELECT DISTINCT " + topprefix+ " %MAIN_FROM_TABLE% VALS WITH (NOLOCK) ");
	}

	/**
	 * Writes the hint into the buffer passed in, which need not be the inherited filter field.
	 */
	protected void appendNoLock(StringBuffer filter){
		filter.append("WITH (NOLOCK) ");
	}

    protected boolean isSearchCaseSensitive() {
        return false;
    }

}
