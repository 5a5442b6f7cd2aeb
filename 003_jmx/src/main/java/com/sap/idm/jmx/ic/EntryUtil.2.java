package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.Constants;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class EntryUtil {

    private static Location mTracer = Location.getLocation(EntryUtil.class);

	private static String  myClassName = "EntryUtil";

	public static ArrayList getMskeysByDisplayNameKeys(String aSearchFilter, String likeorequal, ArrayList aDisplayNameKeys)
	{
		String mn = "getMskeysByDisplayNameKeys";		
		ArrayList returnList = new ArrayList();
		if(aDisplayNameKeys == null)
		{
			aDisplayNameKeys = new ArrayList();
		}
		ArrayList params = new ArrayList();
		params.add(aSearchFilter);
		StringBuffer langKeyBuf = new StringBuffer();
		for(int ndx =0; ndx <aDisplayNameKeys.size(); ndx++)
		{
			if(ndx>0)
			{
				langKeyBuf.append(",");
			}
			langKeyBuf.append("?");
			params.add(aDisplayNameKeys.get(ndx));
		}
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();		
        StringBuffer sqlBuf = new StringBuffer();
        if (isOracle || isDB2) 
        {
	        sqlBuf.append("select * from ( select ");
        }    
        else
        {
            sqlBuf.append("select distinct top 2000 ");
        }
        sqlBuf.append(" mcMSKEY from mxiv_entry where mcDisplayName ").append(likeorequal)
	          .append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter));

		if(langKeyBuf.length() >0)
		{
			sqlBuf.append(" or mcDisplayName in (").append(langKeyBuf).append(")");
		}
		if (isOracle || isDB2)
		{
	        sqlBuf.append(") where ROWNUM<=1000");
		}
		String sql = sqlBuf.toString();
		Connection c = null;
        PreparedStatement prep = null;
        ResultSet rs = null;
		try
		{
            c = DBConnectionManager.getConnection();
            prep = c.prepareStatement(sql);
            JDBCUtil.bindVars(prep, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());
            rs = prep.executeQuery();
			while (rs.next()) 
			{
				returnList.add(rs.getString("mcMSKEY"));
			}
		}
		catch (Exception ex)
		{
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, ex);
			return null;
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
		return returnList;
	}   	

	public static ArrayList getAttrNamesByDisplayNameKeys(int idstoreId, String aSearchFilter, String likeorequal, ArrayList aDisplayNameKeys)
	{
		String mn = "getAttrNamesByDisplayNameKeys";		
		ArrayList returnList = new ArrayList();
		if(aDisplayNameKeys == null)
		{
			aDisplayNameKeys = new ArrayList();
		}
		ArrayList params = new ArrayList();
		params.add(Integer.valueOf(idstoreId));
		params.add(aSearchFilter);
		StringBuffer langKeyBuf = new StringBuffer();
		for(int ndx =0; ndx <aDisplayNameKeys.size(); ndx++)
		{
			if(ndx>0)
			{
				langKeyBuf.append(",");
			}
			langKeyBuf.append("?");
			params.add(aDisplayNameKeys.get(ndx));
		}
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select AttrName from mxi_attributes where is_id = ? and display_name ").append(likeorequal)
			.append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter));
		if(langKeyBuf.length() >0)
		{
			sqlBuf.append(" or display_name in (").append(langKeyBuf).append(")");
		}
		
		String sql = sqlBuf.toString();
		Connection c = null;
        PreparedStatement prep = null;
        ResultSet rs = null;
		try
		{
            c = DBConnectionManager.getConnection();
            prep = c.prepareStatement(sql);
            JDBCUtil.bindVars(prep, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());
            rs = prep.executeQuery();
			while (rs.next()) 
			{
				returnList.add(rs.getString("AttrName"));
			}
		}
		catch (Exception ex)
		{
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, ex);
			return null;
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
		return returnList;
	}   	
	
	public static com.sap.idm.jmx.ic.entities.Entry getEntry(String aLocale, int aCurrentUser, int aEntryMskey, int aTaskID) throws IdmException
	{
		boolean fetchRefValues = true;
		return getEntry( aLocale,  aCurrentUser,  aEntryMskey,  aTaskID, fetchRefValues);
	}
	
    public static com.sap.idm.jmx.ic.entities.Entry getEntry(String aLocale, int aCurrentUser, int aEntryMskey, int aTaskID, boolean fetchRefValues) throws IdmException
    {
    	String mn = "getEntry";
		
		if((aCurrentUser == -1) && (aEntryMskey == -1))
		{
			return handleAnonymousTask(aLocale, aTaskID);
		}
		int entrytypeid = -1;
    	ArrayList params = new ArrayList();
    	Connection c = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
    	try
    	{
			IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
			String sql = "SELECT attr_id, attrname, aValue from idmv_jmx_entries where mskey=? ";
			
    		params.add(new Integer(aEntryMskey));
			Attribute[] schema = new Attribute[]{};
			if(aTaskID == 0) //meta taskid, schema from the entry type details
			{
				String strentrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(strentrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmNotFoundException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, strentrytype);
				
				schema = EntryTypeUtil.getEntryTypeDetailsSchema(aLocale, entrytypeid);	
			
			}
			
			else if (aTaskID > 0)
			{
				Task task = TaskUtil.getTask(aLocale, aTaskID);
				if (task.isCreateTask()){
					entrytypeid = task.getEntryTypeID();
					aEntryMskey = 0;
				}
				else if (task.isReportTask()){
					entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale,"MX_REPORT");
				}	
				else
					entrytypeid = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aEntryMskey, aTaskID);
				schema = TaskUtil.getTaskSchema(aLocale, aTaskID, aCurrentUser, aEntryMskey, entrytypeid);
			}
			else if (aTaskID == -1) //meta taskid, entry type attributes, single values only
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				EntryType et = EntryTypeUtil.getEntryTypeAttributes(aLocale,entrytypeid);
				schema = (Attribute[]) et.getAttributes();
			}
			else if (aTaskID == -3) //meta taskid, all attributes of the entry type
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				schema =EntryTypeUtil.getAllEntryTypeAttributes(aLocale, entrytypeid);
			}
			else if (aTaskID == -4) //meta taskid, with only Auto Delegate attributes
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				ArrayList autoDelegateAttr = new ArrayList();
				autoDelegateAttr.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTODELEGATE_MSKEY")));
				autoDelegateAttr.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTODELEGATE_MESSAGE")));
				schema =EntryTypeUtil.getAllEntryTypeAttributes(aLocale, entrytypeid, autoDelegateAttr);
			}
				
			com.sap.idm.jmx.ic.entities.Entry entry = new com.sap.idm.jmx.ic.entities.Entry(aEntryMskey, entrytypeid);
			entry.setSchema(aLocale, schema);
			// no attributes to read: return the entry with its empty schema
			if(schema.length == 0)
				return entry;
			
			HashMap schemaMap = new HashMap();
			for (int i = 0; i < schema.length; i++)
			{
				Attribute attribute = schema[i];
				schemaMap.put(new Integer(attribute.getID()), attribute);
			}			

			int mx_Attribute_Value_attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");
			
			ArrayList attrIDsRefEntry = new ArrayList();
			int numAttributeIds = 0;
			for(int i = 0; i<schema.length; i++)
			{
				Attribute attr = schema[i];
				if(attr.getDataType()==5 &&
						attr.getID() != mx_Attribute_Value_attrid)
				{
					attrIDsRefEntry.add(new Integer(attr.getID()));
				}
				else if(attr.getPresentationType() == 10)
				{
					SAP_ITSAM_IDM_AllowedValue[] vals = attr.getAllowedValues();
					for(int j=0; j<vals.length; j++)
					{
						SAP_ITSAM_IDM_AllowedValue value = vals[j];
						entry.addValue(aLocale, attr.getID(), attr.getName(), value.getValue(), value.getValue());
					}
				}
				else if (fetchRefValues || !attr.getMultivalue())
				{	
					if(aTaskID != -3)
						params.add(new Integer(attr.getID()));
					numAttributeIds++;
				}
			}
			if(aTaskID != -3){
				String vars;
				String[] helper = new String[numAttributeIds];
				Arrays.fill(helper, "?");
				vars = StringUtil.implode(helper, ",");
		
				sql = sql + "AND attr_id in ( "+vars+")";
			}
			if (numAttributeIds > 0) {
				c = DBConnectionManager.getConnection();
				prep = c.prepareStatement(sql);
				JDBCUtil.bindVars(prep, params);
				LogUtil.logSQL(mTracer, myClassName, "getEntry", sql, params.toString());
				rs = prep.executeQuery();
				int is_id = -1;
				int displayNameAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getDisplayNameAttrID();
				while (rs.next()) {
					int attrid= rs.getInt(1);
					String attrname = rs.getString(2);
					String avalue = rs.getString(3);
					Attribute attr = (Attribute) schemaMap.get(new Integer(attrid));
					boolean isFile = false;
					if(attr!=null)
						isFile = (attr.getPresentationType() == 9);
					String longValue = null;
					if(avalue.indexOf("!<MD5=")!=-1)
					{
						longValue = TaskUtil.getLongValue(aLocale, aEntryMskey,attrid, avalue);
						avalue = longValue;
					}
					if(isFile)
					{
						int ix = avalue.indexOf(':');
						String filename = (ix>=0)?avalue.substring(0,ix):" ";
						avalue = (ix>=0)?avalue.substring(ix+1):avalue;
						entry.addValue(aLocale, attrid, attrname, avalue, filename);
					}
					else
					{
						if(attrid == displayNameAttrID && avalue.startsWith("#"))
						{
							SAP_ITSAM_IDM_Attribute aAttr = (SAP_ITSAM_IDM_Attribute) entry.getSchema().get(new Integer(attrid));
							if(aAttr.getReadOnly())
								avalue =IDStoreUtil.getLanguageTranslation(aLocale, avalue);
						}
						entry.addValue(aLocale, attrid, attrname, avalue);
				        
					}
					if(attrid==displayNameAttrID)
					{
						if(avalue.startsWith("#")){
							avalue = IDStoreUtil.getLanguageTranslation(aLocale, avalue);
						}
						entry.setDisplayName(avalue);
					}
				}
				prep.clearParameters();
			}
			
			if(fetchRefValues && !attrIDsRefEntry.isEmpty())
			{
				Iterator iter = attrIDsRefEntry.iterator();
		
				while (iter.hasNext()) 
				{
					Integer attrID = (Integer)iter.next();
					Attribute attr = (Attribute)schemaMap.get(attrID);
					boolean isDefaultShow = attr.isDefaultShow();
					if(attr!=null && !attr.getMultivalue())
						isDefaultShow = true;
					if(isDefaultShow)
					{
						boolean filterDirectOnly = attr.getFilterDirectOnly();
						ArrayList values = searchExistingRefValues(aLocale, aCurrentUser, aEntryMskey, attrID.intValue(), aTaskID, null, null, filterDirectOnly, null);
						Iterator iterator = values.iterator();
						while (iterator.hasNext())
						{
							SAP_ITSAM_IDM_AttributeValue value = (SAP_ITSAM_IDM_AttributeValue)iterator.next();
							entry.addValue(aLocale, value);
						}
					}
				}
			}
			if(StringUtil.isEmpty(entry.getDisplayName())){
				entry.setDisplayName(entry.getMskeyvalue());
			}
			entry = (com.sap.idm.jmx.ic.entities.Entry)AttributeUtil.expandDefaultValues(aLocale, entry, aCurrentUser);
			entry = (com.sap.idm.jmx.ic.entities.Entry)AttributeUtil.expandExternalValues(aLocale, entry, aTaskID, aCurrentUser);
			
			// for MX_PENDING_VALUES replace the raw attrname with the displayname. Also gracefully degrade if the attr name is not a reference, display the user attr Value
			if(entry.getEntrytype()==EntryTypeUtil.getEntryTypeID(aLocale,"MX_PENDING_VALUE")) 
			{	
				String mxattrname = "MX_ATTRIBUTE_NAME";
				String aname = "MX_ATTRIBUTE_VALUE";
				
				int mx_attribute_name_ID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(mxattrname);
				int mx_attribute_value_ID =   IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(aname);
				
				boolean followreference = false;
				
				SAP_ITSAM_IDM_AttributeValue[] referencedattribute = EntryUtil.getValueOfUser(aLocale, aCurrentUser, aEntryMskey, mx_attribute_name_ID);
				if(referencedattribute.length==1 && referencedattribute[0] != null)
				{
					String attrname = referencedattribute[0].getValue();
					int refAttrID =	IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrname);
					int datatype = IDStoreUtil.getAttrDataType(aLocale, refAttrID);
					if (datatype == 5)
					{
						followreference = true;
					}	
				}
			    
				SAP_ITSAM_IDM_AttributeValue[] attributes = entry.getAttributes();
				for(int i = 0; i<attributes.length; i++)
				{
					SAP_ITSAM_IDM_AttributeValue value = attributes[i];
					if(followreference && value.getAttributeID() == mx_attribute_value_ID)
					{
						try
						{
							int mskey = Integer.parseInt(value.getValue());
							value.setDisplayValue(followReference(aLocale, mskey));
						}
						catch(NumberFormatException nfe)
						{
							// not a numeric mskey: keep the raw value
						}
					}
					else if(value.getAttributeID() == mx_attribute_name_ID)
					{
						int attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(value.getValue());
						if(attrid >0)
						{
							String displayname = IDStoreUtil.getAttrDisplayName(aLocale, attrid);
							value.setDisplayValue(displayname);
						}
					}
				}
			}
			if(aTaskID == -1)
			{
				entry.removeMultivalues();
			}
			if (aTaskID > 0)
			{	
				Task t = TaskUtil.getTask(aLocale, aTaskID);
				//get the workflow specific values
				if(!t.isCreateTask()){
					int wfFlag = t.getWFFlags();
					if((wfFlag&Constants.SHOW_PENDING_VALUES)==Constants.SHOW_PENDING_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_PENDING_VALUES, schema);
					}
					if((wfFlag&Constants.SHOW_HISTORICAL_VALUES)==Constants.SHOW_HISTORICAL_VALUES)
					{
						getAdditionalValues(aLocale, entry, Constants.SHOW_HISTORICAL_VALUES, null);
					}
					if((wfFlag&Constants.SHOW_ALL_EXISTING_VALUES)==Constants.SHOW_ALL_EXISTING_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_ALL_EXISTING_VALUES, null);
					}
					if((wfFlag&Constants.SHOW_SELECTED_HISTORICAL_VALUES)==Constants.SHOW_SELECTED_HISTORICAL_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_SELECTED_HISTORICAL_VALUES, schema);
					}
					if((wfFlag&Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)==Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)
					{
						getAdditionalValues(aLocale, entry, Constants.SHOW_ASSIGNMENT_HISTORY_VALUES, null);
					}
				}
			}
				
			return entry;
			}
    	catch(IdmException idmE)
    	{
    		throw idmE;
    	}
    	catch(SQLException e)
    	{
			
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotFound", new String[]{Integer.toString(aEntryMskey), Integer.toString(aTaskID)});
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, "getEntry", e);
				
			throw new IdmNotFoundException(2,x);	
    	}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
    }
}
