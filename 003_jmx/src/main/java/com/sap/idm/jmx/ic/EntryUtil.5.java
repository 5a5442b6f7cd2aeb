package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.IDStore;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class EntryUtil {

    private static final Integer APPROVAL_STATUS_CODE = Integer.valueOf( 0 );
    private static final Integer APPROVAL_STATUS_TEXT = Integer.valueOf( 1 );
    private static final Integer APPROVAL_REASON = Integer.valueOf( 2 );
    private static final Integer APPROVAL_WHO = Integer.valueOf( 3 );
    private static final Integer APPROVAL_WHEN = Integer.valueOf( 4 );

    private static Location mTracer = Location.getLocation(EntryUtil.class);
    private static String myClassName = EntryUtil.class.getSimpleName();

    private static ArrayList searchExistingRefValues(String aLocale,int aAdminMSKEY,int aTargetMSKEY,int aAttrID,int aTaskID,String aSearchFilter,boolean aSearchForDisplayNameOnly,String aSearchUniqueId,boolean aOnlyDirect,String aStatusFilter,boolean aCheckVisibility) throws IdmException {

        String mn = "searchExistingRefValues";

        ArrayList list = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection c = null;

        int searchMode = 1;

        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);


        try {

            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            String attrname = ids.getAttrName(aAttrID);
            if (attrname == null) {
                String x =
                    IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                             "ExistingValuesNotFound",
                                                                             new String[] {
                                                                             !StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))?IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID):IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
                                                                             followReference(aLocale,aTargetMSKEY)});
                mTracer.errorT("No attrname found for attrid: " + aAttrID);
                throw new IdmException(2,x);
            }

            StringBuffer buf = new StringBuffer(500);
            buf.append(
                "select mcUniqueId,mcLinkType,mccontextmskey,mccontextentrytype,mcthismskey,mcthisentrydisplayname,mcothermskey");

            buf.append(",mcOtherEntryMskeyvalue,mcotherentrydisplayname,mcthisentrytype,mcOtherEntryType,mcLinkState,mcValidFrom,mcValidTo");


            buf.append(
                ",mcReason,mcAssignedDirect,mcexecstate,mcexecstatehierarchy,mcmodifynewvalidfrom,mcmodifynewvalidto,mcdirvalidfrom,mcdirvalidto,mcassigneddirect,mcexecstate,mcmodifyreason");
            buf.append(
                ",mcAssignedDynamicGroup,mcAssignedInheritCount,mcAssignedMasterPrivilege,mcOrphan,mcAssigner,mcAddedTime,mcModifyTime,mcAttrId");
            buf.append(" ");
            buf.append( "from mxiv_link_entry VALS" );
            buf.append(" ");
            if (!isOracle && !isDB2) {
                buf.append("WITH (NOLOCK)" );
            buf.append(" ");
            }
            buf.append("WHERE" );
            buf.append(" ");

            if (aStatusFilter != null && aStatusFilter.equals("-1"))
            {
                buf.append("( mcLinkState=2 ) ");
            }
            else{
            buf.append("( ((mcLinkState=0 OR (mcLinkState=1 AND (mcExecState>=512 OR mcExecState=2 OR mcExecState=4 OR mcAssignedDirect=1 OR mcAssignedDynamicGroup=1)))) OR (mcLinkState<>2 AND mcLinkState=0) )");

            }

            buf.append(" ");



            if (!attrname.equalsIgnoreCase("MX_ASSIGNMENT"))
            {
                buf.append("AND mcAttrId=?");
                buf.append(" ");
            }
            

            if (aOnlyDirect) {
                buf.append("AND mcAssignedDirect=1" );
                buf.append(" ");
            }

            if (aStatusFilter != null) {

                if (!aStatusFilter.equals("0"))
                {
                    if (aStatusFilter.equals("1"))
                    {
                        buf.append("AND mcExecState IN (0,1)" );
                        buf.append(" ");
                    } else
                    if (aStatusFilter.equals("2"))
                    {
                        buf.append("AND ((mcExecState>=512 AND mcExecState<1024) OR (mcExecState>=1536 AND mcExecState<2048) OR mcExecState IN (2,4,5,6,7,1026,1028,1029,1030,1031))" );
                        buf.append(" ");
                    } else
                    if (aStatusFilter.equals("3"))
                    {
                        buf.append("AND ((mcLinkState=0 AND mcExecState IN(1,4,5)) OR (mcLinkState=1 AND mcExecState IN(4,512,513,516,517)) OR");
                        buf.append(" (mcValidFrom>").append(getSQLTodayDate(isOracle,isDB2)).append(" AND (mcValidTo>").append(getSQLTodayDate(isOracle,isDB2)).append(" OR mcValidTo IS NULL) AND mcExecState IN(1,4,5,512,513,516,517)))");
                        buf.append(" ");
                    }
                }

                if (!aStatusFilter.equals("3"))
                {
                    if (aStatusFilter.equals("-2") )
                    {
                        buf.append("AND mcValidFrom>").append(getSQLTodayDate(isOracle,isDB2));
                    }
                    else{
                    buf.append("AND (mcValidFrom IS NULL OR mcValidFrom<=").append(getSQLTodayDate(isOracle,isDB2)).append(")");
                    }
                    buf.append(" ");
                }
            }

            ArrayList stmtParams = new ArrayList();

            int attrid_to_use = aAttrID;
            String interesting_mskey = "mcothermskey";
            String interesting_dname = "mcotherentrydisplayname";
            String interesting_entrytype = "mcotherentrytype";

            if (attrname.equalsIgnoreCase("MX_ASSIGNMENT")) {

                

                buf.append(" AND (" );
                buf.append("" +
                    " (mcAttrId=? AND mcThisMSKEY=?)");
                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));
                buf.append(" OR (mcAttrId=? AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedDynamicGroup=1)");
                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));
                buf.append(" OR (mcAttrId=? AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and ");
                buf.append("mcAssignedInheritCount >0)");
                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));                
                buf.append(" OR (mcAttrId=? AND mcThisMskey=? and mcAssignedDirect=1) )" );
                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MXREF_MX_ROLE")) {

                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMskey=? " );
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.toUpperCase().startsWith("MXMEMBER_")) {

                String attrname_to_use = "MXREF_";

                int targetuserentrytypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale,aTargetMSKEY,aTaskID);
                String targetuserentrytype = EntryTypeUtil.getEntryTypeName(aLocale,targetuserentrytypeID);

                attrname_to_use += targetuserentrytype.toUpperCase();
                attrid_to_use = ids.getAttrID(attrname_to_use);
                stmtParams.add(new Integer(attrid_to_use));

                String refentrytype = attrname.substring("MXMEMBER_".length());
                int refentrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, refentrytype);

                buf.append(" AND mcOtherMSKEY=? and mcThisEntryType=? " );
                stmtParams.add(new Integer(aTargetMSKEY));
                stmtParams.add(new Integer(refentrytypeid));

                interesting_mskey = "mcthismskey";
                interesting_entrytype = "mcthisentrytype";
                interesting_dname = "mcthisentrydisplayname";

            } else if (attrname.equalsIgnoreCase("MX_AUTOROLE")) {

                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY=?" );
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MX_AUTOPRIVILEGE")) {


                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY = ? and ");
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedInheritCount >0");
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MX_AUTOROLE_DYNAMIC_GROUP")) {


                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedDynamicGroup=1");
                stmtParams.add(new Integer(aTargetMSKEY));

            }
            else {

                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMskey=? " );
                stmtParams.add(new Integer(aTargetMSKEY));
            }

            if (aSearchFilter != null) {
                aSearchFilter = aSearchFilter.replace('*', '%');
            }

            if (aSearchUniqueId != null) {

                buf.append(" AND mcUniqueId=?" );
                stmtParams.add(aSearchUniqueId);

            } else {


                if ((aSearchFilter != null) && (aSearchFilter.length() > 0) && (aSearchFilter.equals("%") == false)&&(aSearchFilter.equals("*") == false)) {
                    String likeorequal=(aSearchFilter.indexOf("%")<0)&&(aSearchFilter.indexOf("?")<0)?"=":" like ";
                    String uniqp = JDBCUtil.getUniquePadding(aSearchFilter);
                    if ((isOracle)||(isDB2)) {
                        buf.append(" AND exists (select mcmskey from mxiv_entry where ( upper(mcDisplayName) " + likeorequal + "?" + uniqp);
                        if (aSearchForDisplayNameOnly == false) {
                            buf.append(" OR upper(mcmskeyvalue) " + likeorequal + "?" +uniqp);
                        }
                    } else {
                        buf.append(" AND exists (select mcmskey from mxiv_entry WITH (NOLOCK) where (mcDisplayName " + likeorequal + "?" + uniqp);
                        if (aSearchForDisplayNameOnly == false) {
                            buf.append(" OR mcmskeyvalue " + likeorequal +"?"+uniqp);
                        }
                    }
                    buf.append(" ) and mcmskey=" + interesting_mskey + ")");

                    
                    stmtParams.add(aSearchFilter);
                    if (aSearchForDisplayNameOnly == false) stmtParams.add(aSearchFilter );
                }
            }

            if ( aCheckVisibility ) {

                // only entries the admin may see: public ones, or ones where the admin is member or owner
                if ((!isOracle)&&(!isDB2)) { 
                if ( attrname.toUpperCase().startsWith("MXMEMBER_") ) {
                    buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WITH (NOLOCK) WHERE mcMskey=VALS.mcthismskey ");
                } else {
                    buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WITH (NOLOCK) WHERE mcMskey=VALS.mcothermskey ");

                }
                buf.append( " and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WITH (NOLOCK) WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WITH (NOLOCK) WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WITH (NOLOCK) WHERE EntryMSKEY=E.mcMSKEY))))");
                }
                else {
                    
                    if ( attrname.toUpperCase().startsWith("MXMEMBER_") ) {
                        buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcMskey=VALS.mcthismskey ");
                    } else {
                        buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcMskey=VALS.mcothermskey ");

                    }
                    buf.append( " and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY))))");
                }

                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
            }

            if ( attrname.equalsIgnoreCase("MX_ASSIGNMENT") )
            {
                addOrderByClause( ids, buf );
            }
            else
            {
                buf.append( " ORDER BY mcUniqueId DESC" );
            }

            ps = c.prepareStatement( buf.toString() );
            JDBCUtil.bindVars(ps, stmtParams );
            LogUtil.logSQL(mTracer,myClassName,mn,buf.toString(),stmtParams.toString());

            rs = JDBCUtil.timeQuery(ps,buf.toString());

            while (rs.next()) {

                int mskey = rs.getInt( interesting_mskey );
                int entrytypeid = rs.getInt( interesting_entrytype );
                int uniqueid = rs.getInt( "mcUniqueId" );
                int linkstate = rs.getInt( "mcLinkState" );
                int linktype = rs.getInt( "mcLinkType" );

                String mskeyvalue = rs.getString( "mcOtherEntryMskeyvalue" );

                Timestamp validfrom = rs.getTimestamp( "mcValidFrom" );
                Timestamp validTo = rs.getTimestamp( "mcValidTo" );

                Timestamp modvalidfrom = rs.getTimestamp( "mcModifyNewValidFrom" );
                Timestamp modvalidTo = rs.getTimestamp( "mcModifyNewValidTo" );
                Timestamp dirvalidfrom = rs.getTimestamp( "mcDirValidFrom" );
                Timestamp dirvalidTo = rs.getTimestamp( "mcDirValidTo" );
                Timestamp addedTime = rs.getTimestamp( "mcAddedTime" );
                Timestamp modifyTime = rs.getTimestamp( "mcModifyTime" );
                
                String reason = rs.getString( "mcReason" );
                String modReason = rs.getString( "mcModifyReason" );

                int iContext = rs.getInt( "mcContextMskey" );
                int iContextEntryTypeId = rs.getInt( "mccontextentrytype" );

                String strContextName = "";
                if ( iContext > 0 ) strContextName = followReference(aLocale,c,iContext);


                boolean assignDirect = rs.getBoolean( "mcassigneddirect" );
                boolean assignDG = rs.getBoolean( "mcAssignedDynamicGroup" );
                int state = rs.getInt( (linktype == 2) && (assignDirect || assignDG) ?
                                       "mcexecstatehierarchy" :
                                       "mcexecstate" );
                int execState = rs.getInt("mcexecstate");
                int execStateHierachy = rs.getInt("mcexecstatehierarchy");


                String displayname = rs.getString( interesting_dname );
                displayname=IDStoreUtil.getLanguageTranslation(aLocale,displayname);                    
                HashMap approvDets = getApprovalDetails(aLocale,c,uniqueid);

                int approvalStatusCode = approvDets.containsKey( APPROVAL_STATUS_CODE ) ? ((Integer)approvDets.get(APPROVAL_STATUS_CODE)).intValue():0;
                String approvalStatusText = approvDets.containsKey( APPROVAL_STATUS_TEXT ) ? (String)approvDets.get(APPROVAL_STATUS_TEXT) : "";

                String approvalReason =  approvDets.containsKey( APPROVAL_REASON ) ? (String)approvDets.get(APPROVAL_REASON) : "";
                String approverDispName = approvDets.containsKey( APPROVAL_WHO ) ? (String)approvDets.get(APPROVAL_WHO) : "";
                Timestamp approvalWhen = approvDets.containsKey( APPROVAL_WHEN ) ? (Timestamp)approvDets.get(APPROVAL_WHEN) : null;

                int assignInhCount = rs.getInt("mcAssignedInheritCount");
                boolean assignMasterPriv =  rs.getBoolean("mcAssignedMasterPrivilege");
                boolean orphan =  rs.getBoolean("mcOrphan");

                String directStr = translate(aLocale,"AssignmentTypeDirect", null );
                String inheritStr = translate(aLocale,"AssignmentTypeInherited", null );
                String dynGroupStr = translate(aLocale,"AssignmentTypeDynamicGroup", null );
                String mastPrivStr = translate(aLocale,"AssignmentTypeMasterPrivilege", null );
                String orphanStr = translate(aLocale,"AssignmentTypeOrphan", null );

                String assignType = assignDirect ? directStr : "";
                assignType += ( assignInhCount > 0 ? (assignType.length() > 0 ? "," + inheritStr : inheritStr) : "" );
                assignType += ( assignDG ? (assignType.length() > 0 ? "," + dynGroupStr : dynGroupStr) : "" );
                assignType += ( assignMasterPriv ? (assignType.length() > 0 ? "," + mastPrivStr : mastPrivStr) : "" );
                assignType += ( orphan ? (assignType.length() > 0 ? "," + orphanStr : orphanStr) : "" );


                int assignerId = rs.getInt("mcAssigner");
                String assignerDispName = getEntryDisplayName(aLocale,c,assignerId);
                Timestamp directAssignWhen = rs.getTimestamp("mcAddedTime");

                int mcAttrId = -1;

                if (attrname.toUpperCase().startsWith("MXMEMBER_"))
                {
                    mcAttrId = aAttrID;
                }
                else{
                    mcAttrId = rs.getInt("mcAttrId");
                }

                SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
                val.setAssignmentUniqueID(uniqueid);
                val.setAttributeID( mcAttrId );
                val.setAttributeName( attrname );

                if (attrname.equalsIgnoreCase("MX_ASSIGNMENT"))
                {
                    val.setOriginalAttributeName( ids.getAttrName(mcAttrId) );
                }
                else{
                    val.setOriginalAttributeName(attrname);
                }

                val.setDisplayValue(displayname);

                val.setUniqueName(mskeyvalue);



                val.setDirectReason(reason);

                if ( validfrom != null )
                {
                    val.setValidFrom(validfrom.getTime());
                }

                if ( validTo != null )
                {
                    val.setValidTo(validTo.getTime());
                }

                if ( modvalidfrom != null )
                {
                    val.setModValidFrom(modvalidfrom.getTime() );
                }

                if ( modvalidTo != null )
                val.setModValidTo(modvalidTo.getTime());

                if ( dirvalidfrom != null )
                val.setDirectValidFrom(dirvalidfrom.getTime());
                if ( dirvalidTo != null )
                val.setDirectValidTo(dirvalidTo.getTime());
                if (addedTime!=null)
                {
                    val.setAddedTime(addedTime.getTime());
                }
                if (modifyTime!=null)
                {
                    val.setModifiedTime(modifyTime.getTime());
                }


                val.setDirectAssigned(assignDirect);

                val.setValue( mskey+"" );

                val.setEntryType( entrytypeid );
                int statusCode = getStatusCode( linkstate, linktype, execState, execStateHierachy, assignDirect, assignDG);
                val.setStatusCode(statusCode);
                val.setStatusText(getStatusText(aLocale,statusCode));

                val.setState(state);
                val.setContextId(iContext);
                val.setContextEntryTypeId(iContextEntryTypeId);
                val.setContextDisplayName(strContextName);

                val.setModReason(modReason);
                val.setApprovalReason(approvalReason);
                val.setApprovalStatusCode(approvalStatusCode);
                val.setApprovalStatusText(approvalStatusText);
                if ( approvalWhen != null ) val.setApprovalWhen(approvalWhen.getTime());
                val.setApprovalWho(approverDispName);

                val.setAssignmentType(assignType);

                if ( directAssignWhen != null ) val.setDirectAssignmentWhen(directAssignWhen.getTime());
                val.setDirectAssignmentWho(assignerDispName);
                val.setLinkState(linkstate);
                val.setLinkType(linktype);
                val.setExecState(execState);
                val.setExecStateHierarchy(execStateHierachy);
                val.setAssignedDG(assignDG);
                val.setInherited(assignInhCount > 0);
                val.setMasterPriv(assignMasterPriv);
                val.setOrphan(orphan);

                list.add( val );
            }
        } catch (SQLException e) {
            String x =
                IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                         "ExistingValuesNotFound",
                                                                         new String[] {
                                                                         !StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))?IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID):IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
                                                                         followReference(aLocale,aTargetMSKEY)});
            mTracer.errorT(x + ":" + e.getMessage());
            if (mTracer.beDebug()) mTracer.traceThrowableT(500, mn, e );
            throw new IdmException(2,x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
        return list;
    }

}
