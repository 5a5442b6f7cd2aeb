package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.Constants;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EntryUtil 
{
	private static Location mTracer = Location.getLocation(EntryUtil.class);

	
    /**
     * This method find the correct INVAL value for predefined object help values.
     * 
     * For example when the entries of a SAPGRP should be shown, the members are saved as NSUNIQUEMEMBER in the provisioning engine, but
     * NSROLEGROUP is shown. So we convert the NSUNIQUEMEMBER to NSROLEGROUP as the user can not work with NSUNIQUEMEMBER anyway, as
     * it is a comma seperated list. Here we determine the correct value to show.
     * 
     * Each value is checked if it is a valid value for the given attribute. If not the given value is returned.
     * 
     * @param aLocale
     * @param aCurrentUser
     * @param aTargetUser
     * @param aAttribute - attributeValue
     * @param aObjectValueKey - Value to search
     * @return The converted value
     * @throws IdmException 
     */
    private static String expandObjectHelpValues(String aLocale, int aCurrentUser, int aTargetUser, Attribute aAttribute,
            String aObjectValueKey) throws IdmException
    {
        String mn = "expandObjectHelpValues";
        
        if (StringUtil.isEmpty(aObjectValueKey)) {
            //No value available, return it as given
            return aObjectValueKey;
        }
        
        //Search with the string without substring
        SAP_ITSAM_IDM_AllowedValue[] val = AttributeUtil.searchAllowedObjectValueHelp(aLocale, aAttribute, new String[] {aObjectValueKey}, aCurrentUser, aTargetUser);
        if (val == null || val.length == 0) {
            //No valid value found, so this has to be a set value, return it
            return aObjectValueKey;
        }
        
        if (val.length == 1) {
            String key = val[0].getKey();
            String value = val[0].getValue();
            if (aObjectValueKey.equalsIgnoreCase(key)) {
                //Exact match, use the inval
                return value;
            } else {
                //Inexact match, return our given value
                return aObjectValueKey;
            }
        }
        
        //This was a substring search, so if we find an exact match, use inval. 
        //Else we return what the user has typed
        for (int i=0; i<val.length; i++) {
            String key = val[i].getKey();
            String value = val[i].getValue();
            
            if (aObjectValueKey.equalsIgnoreCase(key)) {
                //Exact match, use the inval
                return value;
            }
        }
        
        //We found no match, give back what the user has typed.
        return aObjectValueKey;
        
    }
	
	
	/**
	 * Adds a multivalue schema attribute for the requested kind of monitoring
	 * values to the entry and fills in those values.
	 */
	private static void getAdditionalValues(String aLocale, com.sap.idm.jmx.ic.entities.Entry aEntry, int aWFFlag,
											 Attribute[] aTaskSchema) throws IdmException
	{

		SAP_ITSAM_IDM_AttributeValue[] additionalValues = null;

		// initialize columnheader which should 
		// be shown if the value table is rendered
		String valuesHeader = "";

		// initialize attype
		int attrID = -1;

		if (aWFFlag == Constants.SHOW_PENDING_VALUES)
		{

			valuesHeader = MonitoringUtil.getPendingAndFutureValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getPendingAndFutureValues(aLocale,
			     aEntry.getMskey(), null);
			attrID = -103;
		}
		else if (aWFFlag == Constants.SHOW_HISTORICAL_VALUES) 
		{

			valuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getHistoricalValues(aLocale,
			     aEntry.getMskey(), null, null);
			attrID = -102;
		}
		else if (aWFFlag ==  Constants.SHOW_ALL_EXISTING_VALUES) 
		{

			valuesHeader = MonitoringUtil.getCurrentValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getCurrentValues(aLocale, aEntry.getMskey(),null);
			attrID = -104;
		}
		else if (aWFFlag ==  Constants.SHOW_SELECTED_HISTORICAL_VALUES)
		{

			valuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getHistoricalValues(aLocale,
			     aEntry.getMskey(), aTaskSchema, null);
			attrID = -106;
		} 
		else if (aWFFlag ==  Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)
		{

			valuesHeader = MonitoringUtil.getAssignmentHistoryValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getAssignmentHistoryValues(aLocale,
			     aEntry.getMskey(),null);
			attrID = -105;
		}
		else {
			//Unknown values requested, so we return with out values
			return;
		}

		// Generate a new attribute so that we can set its id to our own defined
		Attribute  headerAtrr = new Attribute();
		headerAtrr.setName(valuesHeader);
		headerAtrr.setDisplayName(valuesHeader);
		headerAtrr.setID(attrID);
		headerAtrr.setPresentationType(10001);
		headerAtrr.setNumRowsToShow(5);
		headerAtrr.setMultivalue(true);

		aEntry.addSchemaAttribute(aLocale, headerAtrr);

		// Now add the values for this attribut in the attributevalues
		// so that we can dispay them
		if ((additionalValues != null)  &&( additionalValues .length != 0)) 
		{

			SAP_ITSAM_IDM_AttributeValue value;
			for (int i = 0; i < additionalValues.length; i++) 
			{
				value = additionalValues[i];
				aEntry.addValue(aLocale, value);
			}
		}
	}
	

	/**
	 * Search attributes for given attribute per entry and monitoring attribute
	 * 
	 * @param aLocale a std Java Locale
	 * @param aTargetMskey target entry's key
	 * @param aWFFlag flag which monitoring type is requested
	 * @param aSearchFilter search filter
	 * @return lits of found additional values
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] searchAdditionalValues(String aLocale,int aTargetMskey, int aWFFlag,String aSearchFilter)
	throws IdmException
	{
	
		SAP_ITSAM_IDM_AttributeValue[] additionalValues =  null;
		
		if (aWFFlag == -104) 
		{
			additionalValues = MonitoringUtil.getCurrentValues(aLocale, aTargetMskey, aSearchFilter);
		} 
		else if (aWFFlag == -105) 
		{			
			additionalValues =  MonitoringUtil.getAssignmentHistoryValues(aLocale,aTargetMskey, aSearchFilter);
		} 
		else if (aWFFlag == -102) 
		{			
			additionalValues =  MonitoringUtil.getHistoricalValues(aLocale,aTargetMskey, null, aSearchFilter);
		} 
		else if (aWFFlag == -106) 
		{			
			additionalValues =  MonitoringUtil.getHistoricalValues(aLocale,aTargetMskey, null, aSearchFilter);
		}  
		else if (aWFFlag == -103) 
		{			
			additionalValues =  MonitoringUtil.getPendingAndFutureValues(aLocale,aTargetMskey, aSearchFilter);
		}
		return additionalValues;		
	}
	
	
	
/**
 *  This function tries to get an MSKEY for the current user by looking up the logon id of the logged-in user.
 * @return the mskey of the current user, or -1 for an anonymous user
 */
public static int getMskeyForCurrentUser(String aLocale) throws IdmException	
{
  String mn = "getMskeyForCurrentUser";
  int mskey = -1;

  String logonid = null;
  
  IUser user = UMFactory.getAuthenticator().getLoggedInUser();
  if (UMFactory.getAnonymousUserFactory().isAnonymousUser ( user.getUniqueID() ) )
  {
    return -1;
  }
  else if (user == null)
  {
    throw new IdmException(2,
      				IDMResourceAccessor.getMessageResources().
      				getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
  }
  
  try
  {
    IUserAccount[] accounts =	user.getUserAccounts();
    if (accounts != null
          && accounts.length == 1
	      && accounts[0] != null)
    {
      logonid = accounts[0].getLogonUid();
    }              	
  }
  catch (UMException e)
  {
    throw new IdmException(2,
             	IDMResourceAccessor.getMessageResources().
             	getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
  }
  
  if (logonid == null) {
    throw new com.sap.idm.jmx.exceptions.IdmNotFoundException( 2,
	        IDMResourceAccessor.getMessageResources().
			getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
   }
  
  Connection c = null;
  PreparedStatement ps = null; 
  ResultSet rs = null;
  
  try 
  {
    String sql = null;
    IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MSKEYVALUE");
    int authid = IDStoreUtil.getIDStoreProperties(aLocale).getAuthAttribute();
  
    sql = "SELECT mskey from idmv_jmx_entries where attr_id=? and searchvalue=?";
  
    c = DBConnectionManager.getConnection();
    
    ps = c.prepareStatement(sql);
    ps.setInt(1,authid);
    ps.setString(2,logonid.toUpperCase());

    // Execute the query
    rs=ps.executeQuery();
    if (!rs.next())
    {
	mTracer.errorT("No user found with username=" + logonid);
	throw new IdmNotFoundException(2,
		IDMResourceAccessor.getMessageResources().
		getMessageText(new Locale(aLocale),"EntryNotExist"));					
    }
    mskey = rs.getInt(1); 
    
    //just check that there are no other results
    if (rs.next())
    {
	mTracer.debugT("More than one user with username=" + logonid);
	throw new IdmException(2,
	IDMResourceAccessor.getMessageResources().
	  getMessageText(new Locale(aLocale),"ToManyEntriesFound",new String[]{logonid}));
    }
  
    rs.close();
    ps.close();
    c.close();
    }
    catch (IdmException idmE)
    {
      throw idmE;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
      "ErrGetUniqueIdentifier");
      mTracer.errorT(x);
      if (mTracer.beDebug())
      {
    	  mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    finally{
      JDBCUtil.cleanupConnections(rs,ps,c);
    } 
   return mskey;
}	
					

	/**
	 * Returns the related entries for the given entry. This also returns the entries which this entry depends on.
	 * 
	 * @param aLocale a std Java Locale
	 * @param aIDStore the identity store whose result size limits the search
	 * @param aDirection in which direction to serach (parents, children or both)
	 * @param aCurrentUser unique key for current (=logged in) user
	 * @param aTargetMSKEY target entry's key
	 * @param aEntryType entry type name
	 * 
	 * @return list of entries related to the target entry 
	 */
	public static ArrayList getRelatedEntries(String aLocale, IDStore aIDStore, int aDirection,int aCurrentUser, 
					  int aTargetMSKEY, String aEntryType) throws IdmException
					    {
		String mn = "getRelatedEntries";
		ArrayList relatedEntries = new ArrayList();
		CallableStatement stp = null;
		ResultSet rs = null;
    
		Connection c = null;
    
		try 
		{
			// get a connection 
			c = DBConnectionManager.getConnection();
	
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
		
			boolean autocommit = c.getAutoCommit();
	
			if ((aEntryType == null) || (aEntryType.length() == 0))
			{
				aEntryType = EntryTypeUtil.getEntryTypeForEntry(aLocale, aTargetMSKEY);
			}
	
			if((isOracle== false) && (isDB2 == false)){
  	  
				stp = c.prepareCall("{call mxp_list_updown_entries (?,0,?,?,?,1,?,?)}");
			}
			else{
  
				// for Oracle and DB2 autocommit is switched off and the cursor is returned as out parameter
				c.setAutoCommit(false);
  	  
				stp = c.prepareCall("{call mxp_list_updown_entries (?,0,?,?,?,1,?,?,?)}");
			}
  
  	  
  
			stp.setInt(1, aCurrentUser);
			stp.setString(2, aEntryType);
			stp.setInt(3, aTargetMSKEY);
			stp.setInt(4, aDirection);
			stp.setString(5, "%");
			stp.setInt(6, aIDStore.getResultSize());
  	      
			if(isOracle || isDB2){
				int cursorType = (isOracle) ? -10 : -100008;
				stp.registerOutParameter(7, cursorType);
			}
  
			//execute
			stp.execute();
			boolean hasMore = true;
  		
			while(hasMore){
				if((isOracle==false) && (isDB2 == false)){
					rs = stp.getResultSet();
				}
				else{
					rs = (ResultSet) stp.getObject(7);
				}
	    	  
				while (rs!= null &&rs.next())
				{       
					int mskey = rs.getInt("mskey");
					rs.getString("displayname") ;
	  
					// read the entry 
					SAP_ITSAM_IDM_Entry entry = getEntry(aLocale,aCurrentUser, mskey, -1);
      
					relatedEntries.add(entry);   	
				}
      
				if(rs != null){
					rs.close();
				}        	  
				hasMore = stp.getMoreResults();       	
			}//while(hasMore)  	
  		
			stp.clearParameters();
			stp.close();
			c.commit();
			c.setAutoCommit(autocommit);
	    
		}//try
		catch (IdmException e)
		{
			throw e;
		}
		catch (SQLException e)
		{
			String x = IDMResourceAccessor.getMessageResources().
			getMessageText(new Locale(aLocale),
			       "ErrGetRelatedEntries",new String[]{followReference(aLocale,aTargetMSKEY)});
      
			mTracer.errorT(x);
			if (mTracer.beDebug())
			{
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
		finally{
			JDBCUtil.cleanupConnections(rs,stp,c);
		}
		return relatedEntries;
	}
	

	/**
	 * Creates the difference between the two entries
	 * 
	 * @param aLocale a std Java Locale
	 * @param aOriginalEntry if of the entry we got from the GUI, ie the original entry
	 * @param aNewEntry the modified entry
	 * @return List of attributevalus
	 * @throws IdmException
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] getEntryDifference(String aLocale, SAP_ITSAM_IDM_Entry aOriginalEntry, SAP_ITSAM_IDM_Entry aNewEntry) throws IdmException
	{
		IDStoreUtil.getIDStoreProperties(aLocale).getID();
		int entrytypeid = aOriginalEntry.getEntrytype();
		String entrytypename = null;

		// if entry type is not set on a given entry, extraction of name and its
		// id from the entry itself is not posible, so we retrieve name and id from DB
		if (entrytypeid <= 0)
		{
			entrytypename = EntryTypeUtil.getEntryTypeForEntry(aLocale, aOriginalEntry.getMskey());
			entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytypename);
		}
		else
		{
		  entrytypename = EntryTypeUtil.getEntryTypeName(aLocale, entrytypeid);
		}

		EntryType entrytype = EntryTypeUtil.getEntryTypeAttributes(aLocale, entrytypeid);

		SAP_ITSAM_IDM_AttributeValue[] orgA = aOriginalEntry.getAttributes();
		SAP_ITSAM_IDM_AttributeValue[] newA = aNewEntry.getAttributes();

		// we have to eliminate double attributes so we have to sort out
		// all attribute ids first and create an entry for the id. When assigned
		// more than once, add the value to this entry
		HashMap orgAttrs = new HashMap();
		HashMap newAttrs = new HashMap();

		for (int i = 0; i < orgA.length; i++)
		{
			SAP_ITSAM_IDM_AttributeValue value = orgA[i];

			Integer id = new Integer(value.getAttributeID());
			addElementToHashMapInList(orgAttrs, id, value);
		}

		for (int i = 0; i < newA.length; i++)
		{
			SAP_ITSAM_IDM_AttributeValue value = newA[i];

			Integer id = new Integer(value.getAttributeID());
			addElementToHashMapInList(newAttrs, id, value);
		}

		ArrayList modifications = new ArrayList();

		for (Iterator iter = orgAttrs.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();
			Integer attrid = (Integer) element.getKey();
			
			Attribute attr = entrytype.getAttribute(attrid);
			boolean multival = attr.getMultivalue();
			
			if (!newAttrs.containsKey(attrid) )
			{
				// value has been removed: delete each old value, or clear a single value
				if (multival)
				{
					List oldvals = (List) element.getValue();
					for (Iterator iterator = oldvals.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

						attrval.setAttributeID(attrid.intValue());
						attrval.setOperation(1);
						//for deleted values we have to set the inval to the outval as otherwise 
						//the inval is the label shown in the UI which is not usefull for our servlet
						String inval = getValidValue(attrval);
						attrval.setValue(inval);
						

						modifications.add(attrval);
					}
				}
				else
				{
					SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
					attrval.setAttributeID(attrid.intValue());

					attrval.setValue("");
					attrval.setOperation(0);

					modifications.add(attrval);
				}
			}
			else
			{
				// with attribute values set and not set we check which one has to be deleted or added
				List oldvals = (List) element.getValue();
				List newvals = (List) newAttrs.get(attrid);

				if (multival)
				{
					// As the given types are lists to which we could add all, modify, but not remove
					// so we copy first, then eliminate all in the first list also contained in the second
					ArrayList deleted = (ArrayList) ((ArrayList) oldvals).clone();
					ArrayList added = (ArrayList) ((ArrayList) newvals).clone();

					Collections.copy(deleted, oldvals);
					Collections.copy(added, newvals);

					// these methods remove all filled in an untouched attribute values
					removeAll(entrytypename,deleted, newvals, true);
					removeAll(entrytypename,added, oldvals, false);

					for (Iterator iterator = deleted.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

						attrval.setOperation(1);
						//for deleted values we have to set the inval as otherwise the inval is the label shown in the UI which is not usefull for our servlet
						String inval = getValidValue(attrval);
						attrval.setValue(inval);
						modifications.add(attrval);
					}

					for (Iterator iterator = added.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();
						attrval.setOperation(0);
						String inval = getValidValue(attrval);						
						attrval.setValue(inval);						
						modifications.add(attrval);
					}
				}
				else
				{
				  // modify only when the value has changed
				  String oldVal = getValidValue((SAP_ITSAM_IDM_AttributeValue) oldvals.get(0));	    	  
				  String newVal = getValidValue((SAP_ITSAM_IDM_AttributeValue)newvals.get(0));
				   
					if (!oldVal.equals(newVal))
					{
						SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
						attrval.setAttributeID(attrid.intValue());
						//newVal is already the inval so we do not have to set it here
						attrval.setValue(newVal);						
						attrval.setOperation(0);
						modifications.add(attrval);
					}
				}
			}
		}

		// look for new attributes not pressent before
		for (Iterator iter = newAttrs.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();

			Integer attrid = (Integer) element.getKey();

			if (!orgAttrs.containsKey(attrid))
			{
				List newvals = (List) element.getValue();
				for (Iterator iterator = newvals.iterator(); iterator.hasNext();)
				{
					SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

					attrval.setOperation(0);
					String inval = getValidValue(attrval);
					attrval.setValue(inval);

					modifications.add(attrval);
				}
			}
		}

		SAP_ITSAM_IDM_AttributeValue[] diff = new SAP_ITSAM_IDM_AttributeValue[modifications.size()];
		diff = (SAP_ITSAM_IDM_AttributeValue[]) (SAP_ITSAM_IDM_AttributeValue[]) modifications.toArray(diff);

		return diff;
	}
	
	
private static void addElementToHashMapInList(HashMap aMap, Object aKey, Object aValue)
{
	Object o = aMap.get(aKey);
	List l;
	if (o == null)
	{
		l = new ArrayList();
		aMap.put(aKey, l);

	}
	else
	{
		if (o instanceof List)
		{
			l = (List) o;
		}
		else
		{
			throw new RuntimeException("Key already exist in HashMap, but of type: " + o.getClass().getName()
					+ ". Expected java.util.List");
		}
	}

	l.add(aValue);

}
	
	/**
	 * Removes all contents of the second list from the first list. This is case and value insensitive.
	 * 
	 * @param aEntryType entry type name
	 * @param aCollection First list of attribute values
	 * @param aRemoves Second list of attribute value
	 * @param aDeletes true if this call is for attributvalues to delete    
	 */
	private static void removeAll(String aEntryType, List aCollection, List aRemoves, boolean aDeletes)
	{
		if (aCollection == null || aCollection.isEmpty())
		{
			return;
		}
		
		if (aRemoves == null || aRemoves.isEmpty())
		{
			return;
		}

		for (int i=0; i<aRemoves.size(); i++)
		{
			SAP_ITSAM_IDM_AttributeValue obj = (SAP_ITSAM_IDM_AttributeValue) aRemoves.get(i);
			            	
			String value = getValidValue(obj);
					if (StringUtil.isEmpty(value)) {
						value = "";
					}
			
			for (int j=0; j<aCollection.size(); j++)
			{
				SAP_ITSAM_IDM_AttributeValue obj2 = (SAP_ITSAM_IDM_AttributeValue) aCollection.get(j);
			
				String value2 = getValidValue(obj2);
					if (StringUtil.isEmpty(value2)) {
						value2 = "";
					}			
				if (value2.equalsIgnoreCase(value))
				{
					aCollection.remove(j);
					continue;
				}
				
			}
		
		}
			
		if (aDeletes == true)
		{
		  //if there are deletes we do not want to omit empty values. 
		  return;
		}
		
		boolean checkDone = false;
		
		while(checkDone == false && aCollection.size() > 0)
		{
			for (int j=0; j<aCollection.size(); j++)
			{
				SAP_ITSAM_IDM_AttributeValue obj2 = (SAP_ITSAM_IDM_AttributeValue) aCollection.get(j);	
				String value = getValidValue(obj2);
		
				if (StringUtil.isEmpty(value))
				{			
						//remove empty list values
						aCollection.remove(j);						
						//as we changed it we leave and start from the beginning
						break;	
				}
				checkDone = true;	
			}
		}
		

	}	
	
	
}
