package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.TransformUtil;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EntryUtil {

	// trace location
	private static Location mTracer = Location.getLocation(EntryUtil.class);
	private static String myClassName = "EntryUtil";
	
    /**
     * Add properties to aValue
     *
     * @param aValue        The value to which to add the properties, like valid-from etc.       
     * @param aAuditID      The audit id used for the request id property
     * @return              The attribute value to which the properties have been added
     */
    public static String addProperties(SAP_ITSAM_IDM_AttributeValue aValue, int aAuditID)               
    {
	    try
		{    	
	    	String mn = "getValidValue";
		
			Date validFrom = new Date(aValue.getModValidFrom());
			Date validTo = new Date(aValue.getModValidTo());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String strFrom = format.format(validFrom);
			if (aValue.getModValidFrom() == 0)
				strFrom = "";
			String strTo = format.format(validTo);
			if (aValue.getModValidTo() == 0)
				strTo = "";
			int linkId = aValue.getAssignmentUniqueID();
			
			int _OPERATION = aValue.getOperation();
	        int _INTERNAL_CODE = aValue.getStatusCode();
	        boolean _ADD_VRC = ((_OPERATION == 0) || _OPERATION == 1) && (_INTERNAL_CODE != -2); 
			boolean _ADD_REASON = ((_OPERATION == 0) || _OPERATION == 1) && (_INTERNAL_CODE != -2);
			boolean add_vf = !StringUtil.isEmpty(strFrom) && _ADD_VRC; // valid_from
			boolean add_vt = _ADD_VRC; // valid_to
			boolean add_reason = !StringUtil.isEmpty(aValue.getModReason()) && _ADD_REASON; // reason
			boolean add_context = (aValue.getContextId() > 0) && _ADD_VRC; // context
			boolean add_linkid = (linkId > 0); // link id
			boolean add_reqid = true; // requestid
			
	        StringBuffer properties = new StringBuffer(100);

			// add properties only if there is any
			if (add_reqid || add_vf || add_vt || add_reason || add_context) 
			{
			    properties.append("{"); // add startmark
					    
					    // add all available properties
			    		ArrayList list = new ArrayList();
					    if (add_linkid) list.add("LINKID=" + linkId);
					    if (add_vf) list.add("VALIDFROM=" + strFrom);
					    if (add_vt) list.add("VALIDTO=" + strTo);
					    if (add_reason) 
					    {
					        String reason = aValue.getModReason();
					        reason = sanitizeReferenceAttribData(reason);
							list.add("REASON=" + reason);
					    }
					    if (add_context) list.add("CTX=" + aValue.getContextId());					    
					    if (add_reqid)
					    {
					        String s = Configuration.getValueSimple("com.sap.idm.jmx.idstore.reqidprefix") + "#" + aAuditID;
					    	list.add("REQUESTID=" + s);
					    }
					    properties.append(StringUtil.implode(list, "!!")); // use !! instead of ,
				
				properties.append("}"); // add endmark
			}
			properties.append(aValue.getValue());
			return properties.toString();
		}
		finally
		{
		}
    }
	
	/**
     * Returns the valid value plus properties , if any.
     *
     * @param aValue        The value for which the valid value is requested
     * @return              The valid value
     */
    public static String getValidValue(SAP_ITSAM_IDM_AttributeValue aValue)
    {
		String value = "";
		String err = "";

		Connection c = null;
	    CallableStatement cs = null;

		try 
		{
			Date validFrom = new Date(aValue.getModValidFrom());
			Date validTo = new Date(aValue.getModValidTo());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String strFrom = format.format(validFrom);
			if (aValue.getModValidFrom() == 0)
				strFrom = "";
			String strTo = format.format(validTo);
			if (aValue.getModValidTo() == 0)
				strTo = "";

			c = DBConnectionManager.getConnection();
			String sql = "{call mxi_gen_valid_dates(?, ?, ?, ?, ?, ?)}";			
			cs = c.prepareCall(sql);		
			cs.setString(1, strFrom);
			cs.setString(2, strTo);
			cs.setString(3, aValue.getModReason());		
			cs.setString(4, aValue.getValue());
			
			cs.registerOutParameter(5, Types.VARCHAR);
			cs.registerOutParameter(6, Types.VARCHAR);
			cs.execute(); 

			value = cs.getString(5);
			err = cs.getString(6);

			if (!StringUtil.isEmpty(err)) 
				mTracer.warningT(err);

			cs.clearParameters();
			cs.close();
			c.close();
			if (StringUtil.isEmpty(value)) 
				value = ""; 
		}
		catch (SQLException e)
		{
			if(mTracer.beDebug()) {
			StringBuffer request = new StringBuffer(1000);
			request.append("EntryUtil: getValidValue" + "\n");
			request.append("aValue: ").append(aValue.toString()).append("\n");
			mTracer.errorT(request.toString()); 
			
			mTracer.traceThrowableT(500, "Unable to get valid value for attribute "	+ aValue.getAttributeID(), e);
			}
		 	return value;
		}
		finally
		{
			JDBCUtil.cleanupConnections(null, cs, c);
		}		
		return value;
	}
	
	/**
	 * 
	 * Looks up the entry with the given MSKEY and returns its display name, or its mskeyvalue if it has none.
	 *
	 * @param aConnection  The connection to use
	 * @param aMskey        The MSKEY of the entry
	 * @return            A string to be used as the displayvalue of the entry. Could be NULL
	 */
	public static String followReference (String aLocale, Connection aConnection, int aMskey) throws IdmException
	{
		PreparedStatement prep=null;
		ResultSet rs=null;
		String displayname=null;
		String mskeyvalue=null;

		try
		{
			final String sql = "SELECT mcDisplayname, mcMskeyvalue from mxiv_entry where mcmskey=?";
			prep=aConnection.prepareStatement(sql);		
			prep.setInt(1, aMskey);
			rs=prep.executeQuery();

			while(rs.next()) {
				String nonTranslatedDisplayName = rs.getString("mcDisplayname");
				displayname = IDStoreUtil.getLanguageTranslation(aLocale, nonTranslatedDisplayName);
				mskeyvalue=rs.getString("mcMskeyvalue");
			}

			String s = (displayname==null) ? mskeyvalue : displayname;
			return s;
		}
		catch(SQLException e) {
			return null;
		}
		finally {
			JDBCUtil.cleanupConnections(rs,prep,null);
		}
	}


	@Deprecated
	public static String followReference (String aLocale, int aMskey) throws IdmException
	{
		Connection c = null;
		try {
		c=DBConnectionManager.getConnection();
		return followReference(aLocale, c, aMskey);

		}
		finally {
			JDBCUtil.cleanupConnections(null,null,c);
		}
	}

	/**
	 * Alone attribute values could be represented in the change list in two opposite "way". Remove such values.
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] processChangeList(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aChangeList){
		List attrvalues = Arrays.asList(aChangeList);
		ArrayList adds = new ArrayList();
		ArrayList deletes = new ArrayList();
		
		//divide attributes values in categories, which values will be added or removed.
		Iterator iter = attrvalues.iterator();
		while (iter.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue aval = (SAP_ITSAM_IDM_AttributeValue) iter.next();
			if (aval.getOperation() == 0) {
				adds.add(aval);
			}
			else if(aval.getOperation() == 1 || aval.getOperation() == 10) {
				deletes.add(aval);
			}
			else if(aval.getOperation() == 2) {
				//Not yet relevant
			}
		}
		
		//lets remove operation if we have alone pair of values, which are in one time added & removed up.
		Iterator iter1 = adds.iterator();
		while (iter1.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) iter1.next();
			if (containsOppositeOperation(deletes, val)) {
				iter1.remove();
			}
		}
		
		ArrayList list = new ArrayList();
		list.addAll(deletes);
		list.addAll(adds);
		
		SAP_ITSAM_IDM_AttributeValue[] values = new SAP_ITSAM_IDM_AttributeValue[list.size()];
		values = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(values);
		return values;
	}
	
	private static boolean containsOppositeOperation(ArrayList deletes, SAP_ITSAM_IDM_AttributeValue val) {
		Iterator iter = deletes.iterator();
		while (iter.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue elem = (SAP_ITSAM_IDM_AttributeValue) iter.next();
			if ((elem.getAttributeID() == val.getAttributeID()) && elem.getValue().equals(val.getValue())
				&& (val.getModValidFrom() == elem.getModValidFrom()) && (val.getModValidTo() == elem.getModValidTo())) {
				iter.remove();
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * 
     * Searches for values, which exist on target object with filters and/or search values.
     *
     * @param aAdminMSKEY    The mskey of the object, if any, which is the administrator
     * @param aTargetMSKEY    The mskey of the object, on which search shall be performed.
     * @param aAttrID    the attribute id which values shall be searched on the target
     * @param aFilterParams    Filter parameters which control the operation, depending on the attribute type
     * @param aTaskID        The id of the task
     * @return                    A SAP_ITSAM_IDM_AttributeValue(s) which contain ids and texts of the found values
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_AttributeValue[] searchExistingValues(String aLocale, int aAdminMSKEY, int aTargetMSKEY, int aAttrID,
        SAP_ITSAM_IDM_KeyValuePair[] aFilterParams, int aTaskID) throws IdmException  {
        
        String mn = "searchExistingValues";
        
    	List existValues = new ArrayList();
    	
        try {

            if (aTargetMSKEY == 0)
            {
             return new SAP_ITSAM_IDM_AttributeValue[0];
            }

            int dataType = IDStoreUtil.getAttrDataType (aLocale, aAttrID);
            HashMap hmFilterParams            = TransformUtil.fromKeyPairValueToHashMap(aFilterParams);
            
            String searchFilter = (String)hmFilterParams.get("SEARCH_STRING");

            if(StringUtil.isEmpty(searchFilter)) 
            {
				searchFilter="%";
			} else if (searchFilter.indexOf('%') == -1) {
				// If the incoming search string does not contain a %
				// replace any * with a %
				searchFilter = searchFilter.replace('*', '%');
			}
            searchFilter = searchFilter.toUpperCase();

            if (dataType == 5) // reference attribute type
            {
    			String uniqueId = (String)hmFilterParams.get("UNIQUE_ID");
    			String onlyDirect = (String)hmFilterParams.get("DIRECT_ONLY");
    			boolean od = (onlyDirect != null && onlyDirect.equals("TRUE")) ? true : false;
    			
    			boolean ifut = false; // filter using terms         			
    			
    			String onlyStatus = (String)hmFilterParams.get("STATUS_SET");
    			
    			existValues = searchExistingRefValues(aLocale, aAdminMSKEY, aTargetMSKEY, aAttrID, 
    				aTaskID, searchFilter, uniqueId, od, onlyStatus); 
            } 
            else { // simple attribute types 
            			   
				existValues = searchExistingNonRefValues(aLocale, aTargetMSKEY, aAttrID, 
					aTaskID, searchFilter);
            }
        } catch (IdmException idmE) {
          throw idmE;
        }

		SAP_ITSAM_IDM_AttributeValue[] values = new SAP_ITSAM_IDM_AttributeValue[existValues.size()];
		values = (SAP_ITSAM_IDM_AttributeValue[])existValues.toArray(values);
		return values;
    }
 
	/**
	 * Helper for searching existing values in case of non-reference-attribute-type
	 * 
	 * @param aLocale
	 * @param aTargetMSKEY
	 * @param aAttrID
	 * @param aTaskID
	 * @param aSearchFilter
	 * @return ArrayList with SAP_ITSAM_IDM_AttributeValue
	 * @throws IdmException
	 */
	private static ArrayList searchExistingNonRefValues (String aLocale, int aTargetMSKEY,
		int aAttrID, int aTaskID, String aSearchFilter) throws IdmException  {
		
		String mn = "searchExistingNonRefValues";
		
		Connection c=null;
		PreparedStatement prep=null;
		ResultSet rs=null;
		ArrayList list = new ArrayList();
		try {           
			if(!aSearchFilter.startsWith("%")) {
				aSearchFilter="%"+aSearchFilter;
			}					
			
			IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
			EntryTypeUtil.getEntryTypeID(aLocale,EntryTypeUtil.getEntryTypeForEntry(aLocale,aTargetMSKEY));
			String sql = "";

			ArrayList params=new ArrayList();				
			params.add(new Integer(aTargetMSKEY));

			params.add(new Integer(aAttrID));
			
			if(aSearchFilter.equals("%")) {				
				sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=? ";
			} else  { 
				
				sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=? and searchvalue like ? "+
				JDBCUtil.getUniquePadding(aSearchFilter);

				params.add(aSearchFilter);
			}
			
			c = DBConnectionManager.getConnection();
			prep=c.prepareStatement(sql);
			JDBCUtil.bindVars(prep,params);
			LogUtil.logSQL(mTracer, myClassName, "searchExistingNonRefValues", sql, params.toString());
			rs=prep.executeQuery();
			while(rs.next()) {
				String avalue=rs.getString(1);
				String displayValue = avalue;
				
				// encoded long text values are resolved to their full value
				if(avalue.indexOf("!<MD5=")!=-1) {
					displayValue = TaskUtil.getLongValue(aLocale, aTargetMSKEY, aAttrID, avalue);                
				}
									
				SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
				attrValue.setAttributeID(aAttrID);
				attrValue.setValue(avalue);
				attrValue.setDisplayValue(displayValue);
				list.add(attrValue);
			}
		} catch (IdmException idmE) {
			throw idmE;      
		} catch (SQLException e) {

			String x = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ExistingNonRefValuesNotFound",
				new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID), followReference(aLocale,aTargetMSKEY)});
			
			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			
			throw new IdmException(2, x);     
		} finally {
		  JDBCUtil.cleanupConnections(rs,prep,c);
		}
            
		return list;
	}

	/**
	 * Helper for searching existing values in case of reference-attribute-type
	 */
	private static ArrayList searchExistingRefValues (String aLocale, int aAdminMSKEY, int aTargetMSKEY,
		int aAttrID, int aTaskID, String aSearchFilter, String aSearchUniqueId,
		boolean aOnlyDirect, String aStatusFilter) throws IdmException
	{
		return searchExistingRefValues (aLocale, aAdminMSKEY, aTargetMSKEY, aAttrID, aTaskID,
		    aSearchFilter, false, aSearchUniqueId, aOnlyDirect, aStatusFilter, true);
	}
	

}
