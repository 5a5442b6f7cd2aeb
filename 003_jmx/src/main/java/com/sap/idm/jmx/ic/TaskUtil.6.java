package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads attribute definitions, task names and long attribute values
 * from the database.
 */
public class TaskUtil {

    private static Location mTracer = Location.getLocation(com.sap.idm.jmx.ic.TaskUtil.class);

    /**
     * Get the attribute for a given attribute and entry type
     *
     * @param aLocale                  the client locale
     * @param aAttrID                  the attribute id
     * @param aCurrentUserMskey        the current user mskey
     * @param aTargetUserMskey         the target user mskey
     * @param aEntryTypeID             the target entry type id
     * @return                         the Attribute Object
     * @throws IdmException            If any error occurs
     */
    public static Attribute getAttribute(String aLocale, int aAttrID, int aCurrentUserMskey, int aTargetUserMskey, int aEntryTypeID) throws IdmException {
        String mn = "getAttribute";
        Attribute attr=null;
        Connection con=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        try
        {
            con=DBConnectionManager.getConnection();

            String sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code, required_attr, encrypted_attr, display_name, datatypeid, presentationtypeid, "+
                "MixedChar, CharNumb, ConfInput, HiddenInput, UniqueValue, ToolTip, ExternalIndication, ExternalRepository, ExternalReference, "
                +"SQLValues, MultiValue, ReferenceObjectClass, "
                +"atNumRows, SqlAccessTask, atMaxNumToShow, null as task_required_attr, atDefaultShow, null as task_access_code, 0 as display_order, "
                +"0 as listed, null as DefaultValue, null as task_display_name, null as task_ConfInput, null as task_ToolTip, null as task_HiddenInput, "
                +"null as task_SQLValues, null as LayoutAttr, null as task_SqlAccessTask,SqlValuesTable,SqlValuesId,SqlValuesUseLanguage,null as task_SqlValuesTable,"
                +"null as task_SqlValuesId,null as task_SqlValuesUseLanguage,uniquevalue,owner_id, regexvalidate, null as task_regexvalidate, multivaluesearch, serverfunction, "
                +"atDirectOnly, null as task_atDirectOnly, atShowFuture, null as task_atShowFuture, atStatusFilter, null as task_atStatusFilter, "
                +"atFilterReadOnly, null as task_atFilterReadOnly, atDefaultFilter, null as task_atDefaultFilter, "
                +"atShowAdvancedSearch, null as task_atShowAdvancedSearch, atEntryTypeSelect, null as task_atEntryTypeSelect "
                +"FROM mxiv_allAttributes where attr_id=?";

            ArrayList params=new ArrayList();
            params.add(new Integer(aAttrID));
            ArrayList attributes=getAttributes(aLocale,sql,params,aEntryTypeID);
            if(attributes!=null && attributes.size() > 0)
                return (Attribute)attributes.get(0);
            else
                return null;
        }
        catch(SQLException e)
        {
        	 String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetAttribute",
                     new String[] {
        			 (!(StringUtil.isEmpty(com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))))? 
        			  com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) :
    		   			com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID) });
    		   	
            mTracer.errorT(x + ":" + e.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, "getAttribute",e );
            }
            throw new IdmException(2, x);
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,con);
        }
    }
    
 
    /**
     * Get the attributes returned by a given query
     *
     * @param aLocale                  the client locale
     * @param aSQLQuery                the attribute query
     * @param aParams                  the query parameters
     * @param aEntryTypeID             the target entry type id
     * @return                         the list of Attribute Objects
     * @throws IdmException            If any error occurs
     */
    private static ArrayList getAttributes(String aLocale, String aSQLQuery, ArrayList aParams, int aEntryTypeID) throws IdmException, SQLException
    {
        String mn="getAttributes";

        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;

        int mx_pending_entrytypeID = EntryTypeUtil.getEntryTypeID(aLocale,"MX_PENDING_VALUE");
        int mx_Attribute_Value_attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");

        try{
            c=DBConnectionManager.getConnection();

            boolean isOracle=DBConnectionManager.isOracleMode();
            boolean isDB2=DBConnectionManager.isDB2Mode();

            ps=c.prepareStatement(aSQLQuery);

            JDBCUtil.bindVars(ps,aParams);
            rs=ps.executeQuery();
            ArrayList attributes=new ArrayList();
            while(rs.next())
            {
                int attrid      =rs.getInt("attr_id");
                String attrname =rs.getString("attrname");

                String dispname     =rs.getString("display_name");
                String task_display_name=rs.getString("task_display_name");
                dispname=StringUtil.isEmpty(task_display_name)?(StringUtil.isEmpty(dispname)?attrname:dispname):task_display_name;
                dispname=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,dispname);

                String tooltip      =rs.getString("tooltip");
                String task_tooltip =rs.getString("task_tooltip");
                tooltip=StringUtil.isEmpty(task_tooltip)?tooltip:task_tooltip;
                tooltip=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,tooltip);

                int datatype =rs.getInt("datatypeid");
                int prestype =rs.getInt("presentationtypeid");

                boolean isListed=rs.getBoolean("listed");

                boolean readonly =rs.getBoolean("access_code");
                boolean task_readonly=rs.getBoolean("task_access_code");
                readonly=rs.wasNull()?readonly:task_readonly;

                boolean mandatory=rs.getBoolean("required_attr");
                boolean task_mandatory=rs.getBoolean("task_required_attr");
                mandatory=rs.wasNull()?mandatory:task_mandatory;

                boolean hideinput=rs.getBoolean("hiddeninput");
                boolean task_hideinput=rs.getBoolean("task_hiddeninput");
                hideinput=rs.wasNull()?hideinput:task_hideinput;

                boolean confinput=rs.getBoolean("confinput");
                boolean task_confinput=rs.getBoolean("task_confinput");
                confinput=rs.wasNull()?confinput:task_confinput;

                boolean multival=rs.getBoolean("multivalue");

                int layoutAttr=rs.getInt("layoutattr");

                String attrsqlvals=rs.getString("sqlvalues");
                // Oracle returns the task values as a CLOB
                String tasksqlvals=null;
                if(isOracle)
                {
                    Clob taskvaluesclob=rs.getClob("task_sqlvalues");
                    if (taskvaluesclob !=null)
                        tasksqlvals=taskvaluesclob.getSubString(1,(int)taskvaluesclob.length());
                }
                else if(isDB2)
                {
                    tasksqlvals=rs.getString("task_sqlvalues");
                }
                else
                {
                    tasksqlvals=rs.getString("task_sqlvalues");
                }

                String sqlvals=StringUtil.isEmpty(tasksqlvals)?(StringUtil.isEmpty(attrsqlvals)?"":attrsqlvals):tasksqlvals;

                int attrsqltask    =rs.getInt("sqlaccesstask");
                int tasksqltask =rs.getInt("task_sqlaccesstask");
                int sqltask=tasksqltask>0?tasksqltask:attrsqltask;

                String defaultvalue=rs.getString("defaultvalue");

                String sqlvaluestable    =rs.getString("sqlvaluestable");
                String task_sqlvaluestable=rs.getString("task_sqlvaluestable");
                sqlvaluestable=StringUtil.isEmpty(task_sqlvaluestable)?sqlvaluestable:task_sqlvaluestable;

                String sqlvaluesid=rs.getString("sqlvaluesid");
                String task_sqlvaluesid=rs.getString("task_sqlvaluesid");
                sqlvaluesid=StringUtil.isEmpty(task_sqlvaluesid)?sqlvaluesid:task_sqlvaluesid;

                boolean sqlvaluesuselanguage=rs.getBoolean("sqlvaluesuselanguage");
                boolean task_sqlvaluesuselanguage=rs.getBoolean("task_sqlvaluesuselanguage");
                sqlvaluesuselanguage=rs.wasNull()?sqlvaluesuselanguage:task_sqlvaluesuselanguage;

                boolean isExternalAttr=rs.getBoolean("ExternalIndication");
                int extRepID      =rs.getInt("ExternalRepository");
                String extURL     =rs.getString("ExternalReference");

                int numRowsToShow =rs.getInt("atNumRows");
                int maxrows    =rs.getInt("atMaxNumToShow");
                boolean defaultShow=rs.getBoolean("atDefaultShow");
                boolean showSearch = !defaultShow;
                if (multival)
                  showSearch=rs.getBoolean("MultiValueSearch");

                boolean mixedChars = rs.getBoolean("mixedchar");
                boolean mixedCharsAndNumbers = rs.getBoolean("charnumb");

                int minLen=rs.getInt("min_len");
                int maxLen=rs.getInt("max_len");

                int referencedEntryType = rs.getInt("referenceobjectclass");

                boolean showDiagram = AttributeUtil.showDiagram(aLocale,aEntryTypeID,attrid);
                boolean showVFVT = AttributeUtil.showValidity(aLocale,aEntryTypeID,attrid);
                int showReason = AttributeUtil.showReason(aLocale,aEntryTypeID,attrid);
                int showStatus = AttributeUtil.showStatus(aLocale,aEntryTypeID,attrid);
                int showContext = AttributeUtil.showContext(aLocale,aEntryTypeID,attrid);
                boolean showAvailablePane = true;
                boolean showPropertiesOnAdd = (showReason==2)?true:false;

                boolean isUnique = rs.getBoolean("uniquevalue");
                int encryption = rs.getInt("encrypted_attr");

                int defRepositoryOwner=com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getWorkflowRepID();
                int repositoryOwner = rs.getInt("owner_id");
                if(repositoryOwner==0)
                    repositoryOwner=defRepositoryOwner;

                String regExpValidate=rs.getString("regexvalidate");
                String taskRegExpValidate=rs.getString("task_regexvalidate");
                regExpValidate=StringUtil.isEmpty(taskRegExpValidate)?(StringUtil.isEmpty(regExpValidate)?"":regExpValidate):taskRegExpValidate;

                String  serverfunction              = rs.getString("serverfunction");
                boolean filterDirectOnly            = rs.getBoolean("atDirectOnly");
                boolean task_filterDirectOnly       = rs.getBoolean("task_atDirectOnly");
                filterDirectOnly                    = (rs.wasNull()) ? filterDirectOnly : task_filterDirectOnly;
                boolean filterShowFuture            = rs.getBoolean("atShowFuture");
                boolean task_filterShowFuture       = rs.getBoolean("task_atShowFuture");
                filterShowFuture                    = (rs.wasNull()) ? filterShowFuture : task_filterShowFuture;

                int filterStatusSetId               = rs.getInt("atStatusFilter");
                int task_filterStatusSetId          = rs.getInt("task_atStatusFilter");
                filterStatusSetId                   = (rs.wasNull()) ? filterStatusSetId : task_filterStatusSetId;
                boolean filterIsFilterReadOnly      = rs.getBoolean("atFilterReadOnly");
                boolean task_filterIsFilterReadOnly = rs.getBoolean("task_atFilterReadOnly");
                filterIsFilterReadOnly              = (rs.wasNull()) ? filterIsFilterReadOnly : task_filterIsFilterReadOnly;
                boolean filterShowAdvancedSearch    = rs.getBoolean("atShowAdvancedSearch");
                boolean task_filterShowAdvancedSearch= rs.getBoolean("task_atShowAdvancedSearch");
                filterShowAdvancedSearch            = (rs.wasNull()) ? filterShowAdvancedSearch : task_filterShowAdvancedSearch;
                String  filterDefaultFilter         = rs.getString("atDefaultFilter");
                String  task_filterDefaultFilter    = rs.getString("task_atDefaultFilter");
                filterDefaultFilter                 = (rs.wasNull()) ? filterDefaultFilter : task_filterDefaultFilter;
                int filterEntryTypeSelect           = rs.getInt("atEntryTypeSelect");
                int task_filterEntryTypeSelect      = rs.getInt("task_atEntryTypeSelect");
                filterEntryTypeSelect               = (rs.wasNull()) ? filterEntryTypeSelect : task_filterEntryTypeSelect;

                Attribute attr=new Attribute(attrid, attrname, dispname);

                attr.setOriginalPresentationType(prestype);
                if (aEntryTypeID == mx_pending_entrytypeID && attrid == mx_Attribute_Value_attrid)
                {
                	attr.setPresentationType(prestype);
                	attr.setDataType(5);
                }
                else
                {
            		attr.setPresentationType(prestype);
                	attr.setDataType(datatype);
                }
                attr.setTooltip(tooltip);
                attr.setReadOnly(readonly);
                attr.setMandatory(mandatory);
                attr.setHideInput(hideinput);
                attr.setConfirmInput(confinput);
                attr.setMultivalue(prestype==10?true:multival);
                attr.setBreakType(layoutAttr);
                attr.setSQLValues(sqlvals);
                attr.setValueTask(sqltask);
                attr.setBreakCaption(dispname);
                attr.setDefaultValue(defaultvalue);
                attr.setOVHTableName(sqlvaluestable);
                attr.setOVHValueFilter(sqlvaluesid);
                attr.setOVHLanguageDependent(sqlvaluesuselanguage);
                // ext attr
                attr.setIsExternalAttribute(isExternalAttr);
                attr.setExternalRepository(extRepID);
                attr.setExternalURL(extURL);

                attr.setMixedChars(mixedChars);
                attr.setMixCharsAndNumbs(mixedCharsAndNumbers);
                attr.setMinLen(minLen);
                attr.setMaxLen(maxLen);

                attr.setReferencedEntryType(referencedEntryType);

                attr.setShowDiagram(showDiagram);
                attr.setShowVFVT(showVFVT);
                attr.setShowReason(showReason);
                attr.setShowStatus(showStatus);
                attr.setShowContext(showContext);
                attr.setShowAvailablePane(showAvailablePane);
                attr.setShowPropertiesOnAdd(showPropertiesOnAdd);
                attr.setNumRowsToShow(numRowsToShow);
                attr.setShowSearch(showSearch);
                attr.setMaxNumRows(maxrows);
                attr.setDefaultShow(defaultShow);
                attr.setRepositoryOwner(repositoryOwner);

                attr=AttributeUtil.calculatePresentationType(aLocale,attr);
				attr.setRegExpValidate(regExpValidate);
				attr.setEncryption(encryption);
				attr.setIsListed(isListed);
                //setting serverfunction/serverValidation value
				attr.setValidator(serverfunction);
                attr.setFilterDirectOnly(filterDirectOnly);
                attr.setFilterShowFuture(filterShowFuture);
                attr.setFilterStatusSetId(filterStatusSetId);
                attr.setEnableAdvanceSearch(filterShowAdvancedSearch);
                attr.setFilterSearchField(filterDefaultFilter);
                attr.setEnableSearchField(filterIsFilterReadOnly==true?false:true);
                attr.setAllowedEntryTypeId(filterEntryTypeSelect);

                //Setting The AttributeReferenceType
                String entryTypeName = EntryTypeUtil.getEntryTypeName(aLocale, aEntryTypeID);
                attr.setAttributeReferenceType(calculateReferenceAttributeType(entryTypeName, attrname, attr.getDataType()));
                
                attributes.add(attr);
            }
            return attributes;
        }
        catch(SQLException e)
        {
                throw e;
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }
    
    
    public static String getTaskName(String aLocale, int taskid)
    {
        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        String taskname="";
        try
        {
            String sql="select taskname,displayname from mxp_tasks where "+
                "taskid=?";
            c=DBConnectionManager.getConnection();
            ps=c.prepareStatement(sql);
            ps.setInt(1,taskid);
            rs=ps.executeQuery();
            if(rs.next())
            {
                String name=rs.getString("taskname");
                String displayname=rs.getString("displayname");
                taskname=StringUtil.isEmpty(displayname)?name:displayname;

                try
                {
                    taskname=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,taskname);
                }
                catch(IdmException ex){}
            }
            return taskname;
        }
        catch(SQLException e)
        {
            mTracer.errorT("Unable to get taskname with id: "+taskid+" from database. "+e.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, "getTaskName",e );
            }
            return null;
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }

    public static String getLongValue(String aLocale, int aEntryMSKEY, int aAttrID, String aLongValueKey) throws IdmException
    {
        String mn = "getLongValue";
        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        String taskname="";
        String longValue = "";
        String uniCode = ""; //try and get the longValue and remember if it is UTF-16LE or UTF-16BE
        try
        {
            // search values are matched in upper case
            aLongValueKey=aLongValueKey.toUpperCase();

            c=DBConnectionManager.getConnection();

            boolean isOracle=DBConnectionManager.isOracleMode();
            boolean isDB2=DBConnectionManager.isDB2Mode();
              String sql="select along from mxi_values where mskey=? and attr_id=? and ";
              if(isOracle || isDB2)
                  sql+="searchvalue like ?";
              else
                  sql+="searchvalue=?";

              ps=c.prepareStatement(sql);
            ps.setInt(1,aEntryMSKEY);
            ps.setInt(2,aAttrID);
            ps.setString(3,aLongValueKey);
            ps.execute();
            rs=ps.getResultSet();
            if(rs.next())
            {
                ResultSetMetaData metadata = rs.getMetaData();

                if (metadata.getColumnType(1) == java.sql.Types.CLOB) 
                {                
                    Clob job = rs.getClob(1);
                    if (job != null) 
                    {
                        Long l = new Long(job.length());
                        longValue=job.getSubString(1, l.intValue());
                    }
                    else
                    {
                        mTracer.errorT("Longvalue is null for mskey/attribute: "+aEntryMSKEY+"/"+aAttrID);
                    }
                } 
                else 
                {             
                    byte[] bb = null;
                    if (metadata.getColumnType(1) == Types.BLOB) 
                    {
                        Blob job = rs.getBlob(1);
                        if (job != null)
                        {
                            Long l = new Long(job.length());
                            bb = job.getBytes(1, l.intValue());
                        }
					}
					else 
					{
						try 
						{
							longValue = rs.getString(1);
						} 
						catch (Exception e) 
						{
							longValue = null;
							bb = null;
						}
					}
					if (bb != null && bb.length > 20) 
					{
						if (bb[1] == 0 && bb[3] == 0 && bb[5] == 0) 
						{
							longValue = new String(bb , "UTF-16LE");
							uniCode = "UTF-16LE";
						} 
						else
						if (bb[0] == 0 && bb[2] == 0 && bb[4] == 0) {
							longValue = new String(bb , "UTF-16BE");
							uniCode = "UTF-16BE";
						} 
						else
						{
							uniCode = "";
							longValue = new String(bb , "UTF-8");
						}
					}
				}
            }
            return longValue;
        }
        catch(UnsupportedEncodingException x)
        {
        	String m = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetLongAttrValue",
                    new String[] { com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) });

            mTracer.errorT(m + ":" + x.getMessage());
            if(mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG,"getLongValue",x);
            }
            throw new IdmException(2,m);
        }
        catch(SQLException x)
        {
        	String m = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetLongAttrValue",
                    new String[] { com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) });

            mTracer.errorT(m + ":" + x.getMessage());
            if(mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG,"getLongValue",x);
            }
            throw new IdmException(2,m);
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }
}
