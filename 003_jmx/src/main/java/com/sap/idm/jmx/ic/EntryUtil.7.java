package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

public class EntryUtil
{
	private static Location mTracer = Location.getLocation(EntryUtil.class);
	private static String myClassName = "EntryUtil";

	public static ArrayList oldsearchExistingRefValues(String aLocale, int aAdminMSKEY, int aTargetMSKEY, int aAttrID, String aSearchFilter, int aTaskID)
			throws IdmException
	{
		String mn = "searchExistingRefValues";
		ArrayList list = new ArrayList();
		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;
		int searchMode = 1;

		try
		{
			int legalState = TaskUtil.getLegalState(aLocale, aTaskID, aAdminMSKEY, aTargetMSKEY);
			IDStoreUtil.getAttrDataType(aLocale, aAttrID); 

			//convert wildcard (not valid for listMyCE) and add wildcard to ce_name
			if (StringUtil.isEmpty(aSearchFilter))
				aSearchFilter = "%";
			else if (aSearchFilter.indexOf('%') == -1)
				aSearchFilter = aSearchFilter + "%";

			c=DBConnectionManager.getConnection();         

			String sql = null;
			int ix=1;
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2    = DBConnectionManager.isDB2Mode();
			
			boolean autocommit = c.getAutoCommit();
			if (!isOracle && !isDB2)
				//for databases other than Oracle & DB2
				sql = "{call mxp_list_my_container_entries (?,?,?,?,?,?,?)}";
			else
			{
				//for Oracle & DB2
				c.setAutoCommit(false);
				sql = "{call mxp_list_my_container_entries(?,?,?,?,?,?,?,?)}";
			}
			stp=c.prepareCall(sql);

			stp.setInt(ix++, aAdminMSKEY);
			stp.setInt(ix++, aTargetMSKEY);
			String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID); 
			stp.setString(ix++, attrName);  
			stp.setInt(ix++, aTaskID);
			stp.setInt(ix++, searchMode);
			stp.setString(ix++, aSearchFilter);  
			stp.setInt(ix++, IDStoreUtil.getIDStoreProperties(aLocale).getResultSize());

			if (isOracle || isDB2)
			{
				//using the defined recordset with oracle requires declaring cursor types

				try
				{
					//define the output cursor parameter type - will allow recordsets to be returned
					int cursorType = isOracle ? -10 : -100008;
					stp.registerOutParameter(ix, cursorType);
				}
				catch (Exception e1)
				{
					mTracer.errorT("Error handling oracle in searchExistingRefValues:" + e1.getMessage());
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExistingValuesNotFound",
							new String[] {!StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID)) ? 
									IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) : IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
									followReference(aLocale, aTargetMSKEY)});
					throw new IdmException(2, x);
				}                
			}
			boolean x = JDBCUtil.timeQuery(stp, sql);
			if (isOracle || isDB2)
			{
				//Oracle & DB2 - uses recordset
				rs = (java.sql.ResultSet)stp.getObject(ix);
				proccessExistingRefValueResultSet(aLocale, rs, list, aAttrID, legalState);
			}
			else
			{
				//other databases - proccess all the result sets
				while (x || stp.getMoreResults())
				{
					x = false;
					rs = stp.getResultSet();
					proccessExistingRefValueResultSet(aLocale, rs, list, aAttrID, legalState);
					if (rs != null)
						rs.close();
				}
			}

			updateStatus(aLocale, aTargetMSKEY, aAttrID, list);

			stp.clearParameters();
			c.commit();
			c.setAutoCommit(autocommit);
		}
		catch (IdmException aIdmE)
		{
			throw aIdmE;
		}
		catch (SQLException e)
		{
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExistingValuesNotFound",
					new String[] {!StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID)) ? 
							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) : IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
							followReference(aLocale, aTargetMSKEY)});
			mTracer.errorT(x + ":" + e.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(500, mn , e);
			throw new IdmException(2, x);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
		return list;
	}




	private static void proccessExistingRefValueResultSet(String aLocale, ResultSet aResultSet, ArrayList aExistValues, int aAttrID, int aLegalState)
			throws IdmException
	{
		String mn = "proccessExistingRefValueResultSet";
		try
		{
			int dataType = IDStoreUtil.getAttrDataType(aLocale, aAttrID); 
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			while (aResultSet != null && aResultSet.next())
			{
				int state = aResultSet.getInt("state"); 
				if (state > aLegalState)
				{
					// invalid state for request type
					continue;
				}                
				int mskey = aResultSet.getInt("mskey");
				long validFrom = 0;
				long validTo = 0;
				String reason = "";

				//mod validity
				if (dataType == 5) 
				{
					String validFromStr = aResultSet.getString("modvalidfrom");
					if (!StringUtil.isEmpty(validFromStr))
						validFrom = format.parse(validFromStr).getTime();
					String validToStr = aResultSet.getString("modvalidto");
					if (!StringUtil.isEmpty(validToStr))
						validTo = format.parse(validToStr).getTime();
					reason = aResultSet.getString("modreason");
				}   

				SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
				attrValue.setAttributeID(aAttrID);
				attrValue.setValue(""+mskey);
				String displayname = followReference(aLocale, mskey);
				attrValue.setDisplayValue(displayname);	
				attrValue.setModValidFrom(validFrom);
				attrValue.setModValidTo(validTo);
				attrValue.setModReason(reason);
				attrValue.setState(state);      

				aExistValues.add(attrValue);
			}
		}
		catch (ParseException aParseExc)
		{
			String x = "Exception getting parsing dates on existing values";
			mTracer.errorT(x + ":" + aParseExc.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , aParseExc);
		}
		catch (IdmException aIdmE)
		{
			throw aIdmE;
		}
		catch (SQLException aSqlE)
		{
			String x = "Excecption getting existing values";
			mTracer.errorT(x + ":" + aSqlE.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , aSqlE);
		}
	}



	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, int aAttrID) throws IdmException
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "0", true);		
	}
	private static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, int aAttrID, String aRefAttrStatusFilter, boolean aCheckVisibility) throws IdmException
	{
		String mn = "getValueOfUser";
		String sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=?";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;       

		try {
			ArrayList list = new ArrayList();
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

			if(ids.isReferenceAttribute(aAttrID)) 
			{    
				ArrayList l =  searchExistingRefValues(aLocale, aAdminmskey, aMskey, aAttrID, -1, "", false, null, /*onlyDirect*/false, 
						aRefAttrStatusFilter, aCheckVisibility);

				for (int i=0;i< l.size();i++)
				{
					SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) l.get(i);
					AttributeValue attrVal = new AttributeValue();
					attrVal.setAttributeID(aAttrID);
					attrVal.setValue(val.getValue());
					list.add(attrVal);
				}
			}
			else {
				c = DBConnectionManager.getConnection();
				ps = c.prepareStatement(sql);
				ps.setInt(1,aMskey);
				ps.setInt(2,aAttrID);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), aMskey+""+aAttrID);
				rs = ps.executeQuery();
				while (rs.next())
				{
					String val = rs.getString("avalue");
					if (!StringUtil.isEmpty(val) && val.indexOf("!<MD5=") != -1)
					{
						//the stored value is a digest of a long value - resolve the full value
						String longValue= TaskUtil.getLongValue(aLocale, aMskey, aAttrID, val);
						val = longValue;
					}  
					AttributeValue attrVal = new AttributeValue();
					attrVal.setAttributeID(aAttrID);
					attrVal.setValue(val);
					list.add(attrVal);
				}
			}
			return ((AttributeValue[])list.toArray(new AttributeValue[list.size()]));
		}
		catch (SQLException e) {
			mTracer.errorT("Exception getting value for attrid: " + aAttrID +" on entry " + aMskey );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , e);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return (new AttributeValue[0]);
	}


	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID) throws IdmException  
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "0", false);
	}

	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID, String searchFilter, boolean searchForDisplayNameOnly, String aStatusFilter, boolean onlyDirect) throws IdmException	
	{
		String mn = "getValueOfUser";
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		ArrayList refattrs= new ArrayList();
		ArrayList nonrefattrs = new ArrayList();
		for (int i=0;i<aAttrID.length;i++)
		{
			Integer att = aAttrID[i];
			if(ids.isReferenceAttribute(att)) refattrs.add(att);
			else nonrefattrs.add(att);

		}    
		ArrayList allValues = new ArrayList();

		Iterator it = refattrs.iterator();


		while (it.hasNext())
		{
			Integer att = (Integer) it.next();
			ArrayList l =  searchExistingRefValues(aLocale, aAdminmskey, aMskey, att.intValue(), -1, searchFilter,  searchForDisplayNameOnly, null, onlyDirect, aStatusFilter, true);

			for (int i=0;i< l.size();i++)
			{
				SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) l.get(i);
				AttributeValue attrVal = new AttributeValue();
				attrVal.setAttributeID(att);
				attrVal.setValue(val.getValue());
				attrVal.setEntryType(val.getEntrytypeId());
				attrVal.setDisplayValue(val.getDisplayValue());
				attrVal.setValidFrom(val.getValidFrom());
				attrVal.setValidTo(val.getValidTo());
				attrVal.setDirectValidFrom(val.getDirectValidFrom());
				attrVal.setDirectValidTo(val.getDirectValidTo());
				attrVal.setModValidFrom(val.getModValidFrom());
				attrVal.setModValidTo(val.getModValidTo());
				attrVal.setAssignmentUniqueID(val.getAssignmentUniqueID());            
				attrVal.setDirectReason(val.getDirectReason());
				attrVal.setDirectAssigned(val.getDirectAssigned());
				attrVal.setInherited(val.isInherited());
				attrVal.setModReason(val.getModReason());
				attrVal.setState(val.getState());
				attrVal.setStatusText(val.getStatusText());
				//context of the assignment
				attrVal.setContextId(val.getContextId());
				attrVal.setContextEntryTypeId(val.getContextEntryTypeId());
				attrVal.setContextDisplayName(val.getContextDisplayName());

				allValues.add(attrVal);
			}
		}
		String[] helper = new String[nonrefattrs.size()];
		Arrays.fill(helper, "?");
		String sql = "SELECT attr_id,aValue from idmv_jmx_entries where mskey=? and attr_id in (" + StringUtil.implode(helper, ",") + ")";
		ArrayList params = new ArrayList();
		params.add(new Integer(aMskey));
		params.addAll(nonrefattrs);
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			if (nonrefattrs!= null && !nonrefattrs.isEmpty())
			{
				c = DBConnectionManager.getConnection();
				ps = c.prepareStatement(sql);
				JDBCUtil.bindVars(ps, params);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(),params.toString());
				rs = ps.executeQuery();
				while (rs.next())
				{
					int attrid = rs.getInt("attr_id");
					String val = rs.getString("avalue");
					if (!StringUtil.isEmpty(val) && val.indexOf("!<MD5=") != -1)
					{
						//the stored value is a digest of a long value - resolve the full value
						String longValue= TaskUtil.getLongValue(aLocale, aMskey, attrid, val);
						val = longValue;
					}  
					AttributeValue v = new AttributeValue();
					v.setAttributeID(attrid);
					v.setValue(val);

					allValues.add(v);
				}
			}
			return ((AttributeValue[])  allValues.toArray(new AttributeValue[allValues.size()]));
		}
		catch (SQLException e) {
			mTracer.errorT("Exception getting value for attrid: " + aAttrID +" on entry " + aMskey );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , e);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return (new AttributeValue[0]);

	}  


	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID, String aStatusFilter, boolean directOnly) throws IdmException	
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "", false, aStatusFilter, directOnly);
	}


}
