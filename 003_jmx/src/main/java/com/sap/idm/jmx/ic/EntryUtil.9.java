package com.sap.idm.jmx.ic;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Base64;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class EntryUtil
{
	private static Location mTracer = Location.getLocation(EntryUtil.class);

    /**
     * Sets the user preferences for the specified user.
     * @param aLocale
     * @param aAdminMSKEY
     * @param aNewUserPreferences
     * @throws IdmException
     */
    public static void setUserPreferences(String aLocale, int aAdminMSKEY, Properties aNewUserPreferences) throws IdmException{
        if (aNewUserPreferences==null || aNewUserPreferences.isEmpty())
            return;

        int attrID = -1;
        try{
            attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_USER_PREFS");
        }catch(IdmException e){
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500,"Error getting user preference attribute",e);
        }

        if (attrID<=0){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }

        //get saved user preferences
        Properties props = getSavedUserPreferences(aLocale,aAdminMSKEY);

        if (props==null)
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));

        //put new preferences in props object, empty values remove the key
        Enumeration keys = aNewUserPreferences.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            if (StringUtil.isEmpty(key))
                continue;

            String newValue = aNewUserPreferences.getProperty(key);
            if (StringUtil.isEmpty(newValue))
                props.remove(key);
            else
                props.setProperty(key,newValue);
        }

        //write new user prefs to binary attribute
        String base64encoded = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            //write preferences to the stream
            props.store(baos,"--No header--");

            //encode properties in base64
            base64encoded = new String(Base64.encode(baos.toByteArray()));

            //close stream
            baos.close();
        }catch (IOException e){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }
        catch(Exception aExc){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }

        //write value to database
        SAP_ITSAM_IDM_AttributeValue update = new SAP_ITSAM_IDM_AttributeValue();
        update.setAttributeID(attrID);
        update.setOperation(0);
        update.setValue(base64encoded);
        try {
            TaskUtil.setValue(aLocale,0,aAdminMSKEY,aAdminMSKEY,new SAP_ITSAM_IDM_AttributeValue[] {update},0,0,new Attribute[] {},false);
        }
        catch (IdmException aIdmEx) {
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }
    }

    /**
     * Get user preferences for the specified user.
     * keys can be one of the following:
     * key_name
     * start_part_of_key_with_*   e.g. ts5_sys8_*
     * "*" always fetches all preferences
     * @param aLocale
     * @param aAdminMSKEY
     * @param aKeys
     * @return
     * @throws IdmException
     */
    public static ArrayList getUserPreferences(String aLocale, int aAdminMSKEY, Enumeration aKeys) throws IdmException{

        ArrayList fetchedPrefs = new ArrayList();

        //get saved user preferences
        Properties props = getSavedUserPreferences(aLocale,aAdminMSKEY);

        if (props==null)
            return null;

        while(aKeys.hasMoreElements())
        {
            String key = (String)aKeys.nextElement();
            if (StringUtil.isEmpty(key))
                continue;

            if ("*".equalsIgnoreCase(key))
            {
                getUserPreferences(aLocale,key,fetchedPrefs,props);
                break;
            }
            else
            {
                getUserPreferences(aLocale,key,fetchedPrefs,props);
            }
        }

        return fetchedPrefs;
    }

    /**
     * get user preferences for a single key
     * @param aLocale
     * @param aKey
     * @param aFetchedPrefs
     * @param aSavedPrefs
     */
    private static void getUserPreferences(String aLocale, String aKey, ArrayList aFetchedPrefs, Properties aSavedPrefs){

        if ("*".equalsIgnoreCase(aKey)){ //get all prefs
            Enumeration keys = aSavedPrefs.keys();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (StringUtil.isEmpty(key))
                    continue;

                SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(key,aSavedPrefs.getProperty(key));
                aFetchedPrefs.add(pair);
            }
        }
        else if (aKey.endsWith("*")){ //find all keys starting with key_without_*
            String prefix = aKey.substring(0, aKey.length()-1);
            Enumeration keys = aSavedPrefs.keys();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (StringUtil.isEmpty(key))
                    continue;
                if (key.startsWith(prefix)){
                    SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(key,aSavedPrefs.getProperty(key));
                    aFetchedPrefs.add(pair);
                }
            }
        }
        else{ //find a key
            SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(aKey,aSavedPrefs.getProperty(aKey,""));
            aFetchedPrefs.add(pair);
        }

    }

    public static boolean refersEntry(String aLocale, int aMskey, int aAttrID, int aRefMskey) {

    	String sql = "SELECT count(mcthismskey) as numentries from mxiv_link where mcthismskey=? and mcattrid=? and mcothermskey=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int count;
        try
        {
            c=DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1,aMskey);
            ps.setInt(2,aAttrID);
            ps.setInt(3,aRefMskey);
            rs = ps.executeQuery();
            count=0;
            if (rs.next()) {
			  count = rs.getInt("numentries");
            }
        } catch (SQLException e) {
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500, "existsEntriesReferring", e);
            return false;
        }
        finally{
        	JDBCUtil.cleanupConnections(rs, ps, c);
        }

        return count>0;
    }

	public static ArrayList refersEntry(String aLocale, int aCurrentUserMskey, int aAttrID, int aRefMskey, int aEntryTypeID) throws IdmException {

        ArrayList entries = new ArrayList();

        String sql = "SELECT distinct mskey from idmv_jmx_entries VALS where attr_id=? and searchvalue=? and mskey in(select mskey from idmv_jmx_entries where attr_id=? and searchvalue=?)";
        //restrict to entries of the given type that are visible to the current user
        sql += " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcEntryTypeId=? and mcMskey=VALS.mskey  and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY))))";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int mskey;
        try
        {
            c=DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1,aAttrID);
            ps.setInt(2,aRefMskey);
            ps.setInt(3,IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENTRYTYPE"));
            ps.setString(4,EntryTypeUtil.getEntryTypeName(aLocale, aEntryTypeID));

            //used to check entry visibility
            ps.setInt(5,aEntryTypeID);
            ps.setInt(6,aCurrentUserMskey);
            ps.setInt(7,aCurrentUserMskey);
            ps.setInt(8,aCurrentUserMskey);

            rs = ps.executeQuery();
            while (rs.next())
            {
            	mskey = rs.getInt("mskey");
                entries.add(new Integer(mskey));
            }

        } catch (SQLException e) {
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500, "existsEntriesReferring", e);
            return null;
        }
        finally{
        	JDBCUtil.cleanupConnections(rs, ps, c);
        }

        //all good return the entries found
        return entries;
    }

    public static int getRelation(String aLocale, Connection aConnection, int aSubject, int aObject) {

        CallableStatement cs = null;
        try
        {
            int relation=-1;
            cs = aConnection.prepareCall("{call mxi_check_relation (?,?,?)}");
            cs.setInt(1,aSubject);
            cs.setInt(2,aObject);
            cs.registerOutParameter(3,java.sql.Types.INTEGER);
            cs.execute();
            relation = cs.getInt(3);

            return relation;
        }catch (SQLException e){
        	mTracer.traceThrowableT(500, "Exception in getRelation", e);
        	return -1;
        } finally{
        	JDBCUtil.cleanupConnections(null,cs,null);
        }
    }

    /**
     * Returns the entry with the given mskey.
     * @param aLocale
     * @param aCurrentuserMskey
     * @param aMskey
     * @return
     * @throws IdmException
     */
	public static com.sap.idm.jmx.ic.entities.Entry getWholeEntry(String aLocale, int aCurrentuserMskey,
			int aMskey) throws IdmException {

		return getEntry(aLocale,aCurrentuserMskey,aMskey,-3);
	}

	public static boolean compare(String aLocale, int aMskey, int aAttrID, String aValue){

        Connection c = null;
        CallableStatement cs = null;
        try{
        	IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            c=DBConnectionManager.getConnection();
            cs = c.prepareCall("{call mxi_compare(?,?,?,?,?)}");
            cs.setInt(1,aMskey);
            cs.setInt(2,ids.getID());
            cs.setString(3,ids.getAttrName(aAttrID));
            cs.setString(4,aValue);
            cs.registerOutParameter(5,java.sql.Types.INTEGER);
            cs.execute();
            int res = cs.getInt(5);
            return res==1;
        }
        catch(SQLException e){
        	mTracer.traceThrowableT(500, "Exception in compare", e);
        	return false;
        }
        catch(IdmException e){
        	mTracer.traceThrowableT(500, "Exception in compare", e);

        	return false;
        }
    	finally{
    		JDBCUtil.cleanupConnections(null,cs,c);
    	}
	}

	public static int findMskeyForValue(String aLocale, int aAttrId, String aValue) throws IdmException{
		String mn = "findMskeyForMskeyValue";

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			int mskey = -1;

			String sql = "SELECT mskey from idmv_jmx_entries where attr_id=? and searchvalue=?";

			//now execute statement
			c=DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1,aAttrId);

			//search value is compared in upper case
			ps.setString(2,aValue.toUpperCase());

			rs = ps.executeQuery();
			if(!rs.next()) {
				mTracer.errorT("No user found with attrid=" + aAttrId + " and value=" + aValue);
				throw new IdmNotFoundException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotExist"));
			}
			mskey = rs.getInt(1);

			if(rs.next()) {
				mTracer.debugT("More than one user with attrid=" + aAttrId + " and value=" + aValue);
				throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ToManyEntriesFound", new String[]{aValue}));
			}

			return mskey;

		}catch(IdmException idmE){
			throw idmE;
		}catch(Exception e){
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrGetUniqueIdentifier");
			mTracer.errorT(x);
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100,mn,e);
			throw new IdmException(2,x);
		}
		finally{
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
	}

	public static String[][] getAssignmentDetails(String aLocale, int aUserMSKEY, int aRefMskey) {
		String sql = "select ae_AddedDate,ae_Title,ae_ShortText,ae_AddInfo from mxp_audit_Extra where ae_MSKEY=? and ae_OtherMSKEY=? order by ae_UniqueID desc";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, aUserMSKEY);
			ps.setInt(2, aRefMskey);
			rs = ps.executeQuery();

			ArrayList results = new ArrayList();
			String[] row;
			Timestamp timestamp;

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

			while (rs.next()) {
				row = new String[4];

				//date is returned as a timestamp datatype in the database
				timestamp = rs.getTimestamp("ae_AddedDate");
				row[0] = df.format(timestamp);

				//other fields are returned as normal strings
				row[1] = rs.getString("ae_Title");
				row[2] = rs.getString("ae_ShortText");
				row[3] = rs.getString("ae_AddInfo");

				results.add(row);
			}

			return (String[][])results.toArray(new String[results.size()][4]);
		}
		catch (SQLException e) {
			mTracer.traceThrowableT(500,
					"Exception getting assignment details for mskey: " + aUserMSKEY + " reference: " + aRefMskey, e);
		}
		finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}

		return new String[0][0];
	}

	/**
	 * Changes not persisted.
	 * @param aLocale
	 * @param aMskey
	 * @param aAttrID
	 * @param aValues
	 */
	public static void updateStatus(String aLocale, int aMskey, int aAttrID, ArrayList aValues){

		HashMap statusMap = new HashMap();
        String sql = "SELECT avalue,execstatus from idmv_jmx_entries where mskey=? and attr_id=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
           c=DBConnectionManager.getConnection();
           ps = c.prepareStatement(sql);
           ps.setInt(1,aMskey);
           ps.setInt(2,aAttrID);
           rs = ps.executeQuery();
           String unknown = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_default");

           while (rs.next()){
		        String value = rs.getString("avalue");
		        int status = rs.getInt("execstatus");

		        String statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_"+status);
		        if (StringUtil.isEmpty(statustext))
		        	statustext = unknown;

		        statusMap.put(value.toUpperCase(), statustext);
            }

            //now put the status text into the value objects
            SAP_ITSAM_IDM_AttributeValue val;
            String statustext;
            Iterator iter = aValues.iterator();
            while(iter.hasNext())
            {
                val = (SAP_ITSAM_IDM_AttributeValue)iter.next();

                switch (val.getState())
                {
                    case 0: { //existing value
                        String value = val.getValue();
                        if (StringUtil.isEmpty(value))
                        	value = "";

                        String status = (String) statusMap.get(value.toUpperCase());
                        status = (StringUtil.isEmpty(status)) ? unknown : status;
                        val.setStatusText(status);
                        break;
                    }

                    //pending values
                    case 1:
                    case 2:
                    case 3: {
                        statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PendingValueStatus"+val.getState());
                        val.setStatusText(statustext);
                    	break;
                    }
                    default: {
                        val.setStatusText(unknown);
                    }
                }
            }
        }
        catch (SQLException e) {
			mTracer.traceThrowableT(500,
					"Error updating status for attrid: " + aAttrID + " for mskey: " + aMskey, e);

		}
		finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	/**
	 * returns the status message corresponding to the specified link and exec state  (used to add status to user assignments/privileges )
	 * @param aLocale
	 * @param aLinkState
	 * @param aExecState
	 * @param aAssignDirect
	 * @param aAssignDG
	 * @return
	 */
	public static String getStatusMessage(String aLocale, int aLinkState, int aExecState, boolean aAssignDirect, boolean aAssignDG){
		String suffix = null;

		if ( (aLinkState == 1) && (aExecState == 0) ){
			suffix = "NotAllowed";
		}
		else if ( (aLinkState == 1) &&
                 (aExecState < 512) && (aExecState != 4) && (aExecState != 2) && (aExecState != 0) ) {
			suffix = "default";
		}
		else if ( (aLinkState == 0) && (aAssignDirect || aAssignDG) && (aExecState < 512) && (aExecState > 1)) {
			suffix = "3";
		}
		else{
			//strip the 1024 flag bit from the exec state
			aExecState -= (aExecState >= 1024) ? 1024 : 0;
			suffix = ""+aExecState;
		}

		String statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_"+suffix);

		if (StringUtil.isEmpty(statustext)){
        	String unknown = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_default");
        	statustext = unknown;
		}

		return statustext;
	}

	private static String getStatusText(String aLocale, int aStatusCode) {

		//special case
		if (aStatusCode == -579) //means no value
			return "";

		String text = STATUS_MAP.get(aStatusCode);

		if (aStatusCode == 6) //specific handling for state 6 as we need to display the state
			return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), text, new String[]{aStatusCode + ""});

		return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), text);
	}

	private static int getStatusCode(int aLinkState, int aLinkType, int aExecState, int aExecStateHierarchy, boolean aAssignDirect, boolean aAssignDG) {

		//for link type 2 the 1024 flag bit of the exec state is ignored
		if (aLinkType == 2) {
			aExecState = (aExecState >= 1024) ? aExecState - 1024 : aExecState;
			if (aLinkState == 0) {
			    if (!aAssignDirect && !aAssignDG)
			        return 0;
				else {
					if (aExecStateHierarchy >= 512)
						return 4;
					else if (aExecStateHierarchy == 0 || aExecStateHierarchy == 1)
						return 0;
					else if (aExecStateHierarchy == 2)
						return 2;
					else if (aExecStateHierarchy == 3)
						return 1;
					else
						return 3;
				}
			} else if (aLinkState == 1) {
				if (aExecState >= 512)
					return 4;
				else if (aExecState == 2)
					return 2;
				else if (aExecState == 4)
					return 3;
				else if (aExecState == 0) {
					if (aAssignDirect || aAssignDG)
						return 5;
				}
				else if (aAssignDirect || aAssignDG)
					return 6;
			}
		}
		else {
			if (aLinkState == 0)
				return 0;
			else if (aLinkState == 1 && aExecState >= 512)
				return 4;
		}

		return -579;

	}
}
