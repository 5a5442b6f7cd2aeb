package com.sap.idm.vds.idstore;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;
import com.sap.idm.vds.util.JDBCUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/****************************************************************
* Class: Schema
*---------------------------------------------------------------
* Description:  class Schema  - schema adapter, where the
*                                root `subschema` entry is holding
*                                all available attributes and objectclasses
*
*
***************************************************************/
public class Schema
{



 /*****************************************************************
  * Method: getSchema
  *----------------------------------------------------------------
  * Parameters: HashMap param    - parameters supplied to the adapter
  *             String startingpoint - base of search
  *             String dsScope       - datasource id in selected database
  *             String mDatabase     - database to connect to
  *             boolean mCacheConnections - should database connections
  *                                  be stored for later dB searches
  * Return:     search result ready for sending to client
  *****************************************************************/
  public static MVDSearchResults getSchema(MVDHashMap param, String startingpoint, String dsScope, String mDatabase, boolean mCacheConnections)
  {
    MVDLogger.Debug ("Get schema ... attributes");
    MVDSearchResults searchResult = new MVDSearchResults ();
    // we have to ask first system datasources on available mandatory fields
    String dsuniquename = (String) param.getDSMandatoryParameter("UNIQUENAME");
    MVDLogger.Log("Obtained authenticating datasource " + dsuniquename, 2);
    MVDDataSource ds = MVDDataSourceList.getDSByUniqueName(dsuniquename);
    if (ds == null)
       {
       searchResult.setError(2,"Can not find SYSTEM data sources");
       return searchResult;
       }

    // first obtain conversion rules HashMap
    HashMap hhh=ds.EffectiveResponseAttrMapping();
    boolean conversionenabled=ds.EnableConvServer();
    // When non-available fields are not forbidden, every attribute in the schema table is
    // published.
    boolean acceptAll = !ds.ForbidNonAvailFields();

    HashMap availableHash=ds.EffectiveAvailableFieldsForAttributes();

    MVDSearchResultEntry oneEntry = new MVDSearchResultEntry();
    oneEntry.setDn(startingpoint);
    String mskeyvalueattribute = "";
    String mx_entrytypeattribute = "";
    String displaynameattribute = ""; 
    String attributeQuery = "select attr_id, attrName, info, multivalue from MXIV_SCHEMA where is_id = $SCOPE$";
    attributeQuery = MVDUtil.replace(attributeQuery,"$SCOPE$",dsScope);
    MVDSearchResults resAttr = JDBCUtil.search(mDatabase,attributeQuery,null,mCacheConnections);

    // this hash keeps mapping of attribute id and attribute name. Later it shall be used for objectclasses. Beware that ids are Strings
    HashMap attrID_Names = new HashMap();
    
    Vector attributes = new Vector();
    for (int ix=0;ix<resAttr.size();ix++){
      MVDSearchResultEntry e=(MVDSearchResultEntry)resAttr.elementAt(ix);
      String attrname=e.getFirstAttrValue("attrName");


       if (acceptAll || availableHash.containsKey(attrname.toLowerCase()))
         {
           // PROCESS ONLY DEFINED ATTRIBUTES
           String attrToReturn = "";

           if (conversionenabled)
              {
                  // The mapping is looked up by lowercase name. An attribute with no mapping is
                  // published under its lowercased source name.
                  attrToReturn = (String)hhh.get(attrname.toLowerCase());
                  if (attrToReturn==null)attrToReturn=attrname.toLowerCase();
              }
           else
              attrToReturn = attrname.toLowerCase();

           // Keeps the published names of the three attributes that mx_top requires. If one of
           // them is filtered out, its name stays empty and leaves a blank slot in the MUST list.
           if (attrname.equalsIgnoreCase("mskeyvalue"))
                     mskeyvalueattribute = attrToReturn;
           else if (attrname.equalsIgnoreCase("mx_entrytype"))
                     mx_entrytypeattribute = attrToReturn;
           else if (attrname.equalsIgnoreCase("displayname"))
                     displaynameattribute = attrToReturn;

           String desc=e.getFirstAttrValue("info");
           String syntax = "String";
           // For example, attrToReturn "cn" with info "Name" gives "(cn-oid NAME 'cn' DESC 'Name'
           // SYNTAX String)". A null info is written as the text "null".
           String attrentry = "("+attrToReturn+"-oid"+" NAME '"+attrToReturn+"' DESC '"+desc+"' SYNTAX "+syntax+")";
           attributes.add(attrentry);
           String attr_id = e.getFirstAttrValue("attr_id");
           // Keyed by the attr_id String so that ocattribute ids can be resolved below.
           // Filtered-out attributes are absent, so their objectclass rows are skipped.
           attrID_Names.put(attr_id, attrToReturn);
         }
    }
    oneEntry.setAttrValue("attributeTypes",true,attributes);

    //now we work with entrytypes, i.e. objectclasses

    String entryTypeQuery = "select ocName,ocid,ocDescription from MXIV_ENTRYTYPES where ocisid = $SCOPE$";
    entryTypeQuery = MVDUtil.replace(entryTypeQuery,"$SCOPE$",dsScope);
    MVDSearchResults res = JDBCUtil.search(mDatabase,entryTypeQuery,null,mCacheConnections);

    //hash to hold available objectclass ids and propper fixing to the query result
    HashMap vAllOcIds = new HashMap();
    //hash to hold available objectclass ids and names of the objectclass
    HashMap vAllOcIdsX = new HashMap();

    for (int ix=0;ix<res.size();ix++){
      MVDSearchResultEntry e=(MVDSearchResultEntry)res.elementAt(ix);
      String ocid=e.getFirstAttrValue("ocid");
      String ocname=e.getFirstAttrValue("ocname");
      String ocdesc=e.getFirstAttrValue("ocdescription");
      if (ocdesc==null) ocdesc="Not available";
      String fixedForOC=" NAME '"+ocname+"' DESC '"+ocdesc+"'";
      // Rows without an ocid are left out of both maps, so they never become objectclasses.
      if (ocid != null)
      {
      vAllOcIds.put(ocid,fixedForOC);
      vAllOcIdsX.put(ocid,ocname);
      }
    }
    //--------------------------------------------------------------
    String ocsQuery = "select ocattribute, ocobjectclass, ocmandatory from  MXIV_OBJECTCLASSATTRIBUTES";
    // Read once without a scope condition. Each objectclass below then scans every row for
    // matching ids.
    MVDSearchResults resOC = JDBCUtil.search(mDatabase,ocsQuery,null,mCacheConnections);

    Vector ocs = new Vector();
    //first we add top objectclass
    String mustTop = "( "+mskeyvalueattribute+" $ "+mx_entrytypeattribute+" $ "+displaynameattribute+" )";
    String ocentry = "( 3.1.2.3.0 NAME 'mx_top' DESC 'Standard IdM objectclass' ABSTRACT MUST "+mustTop+" )";
    ocs.add(ocentry);

    // HashMap order, so the order of objectclasses after mx_top is not fixed.
    Iterator it = vAllOcIds.keySet().iterator();
    while(it.hasNext()){
      String currentOCID = (String)it.next();
      String currentOCFix = (String)vAllOcIds.get(currentOCID);
      String currentOCNAME = (String)vAllOcIdsX.get(currentOCID);

      String totalMust="";
      String totalMay="";
      String oid = "OID";
      String syntax = "SYNTAX";
      String sup = "mx_top";
      for (int ix=0;ix<resOC.size();ix++){
        MVDSearchResultEntry e=(MVDSearchResultEntry)resOC.elementAt(ix);
        String objectc = e.getFirstAttrValue("ocobjectclass");
        String attributeid = e.getFirstAttrValue("ocattribute");
        if (objectc.equals(currentOCID))
        {
          String attrname=(String)attrID_Names.get(attributeid);
          if (attrname != null)
          {
          if (!attrname.equalsIgnoreCase("objectclass") && !attrname.equalsIgnoreCase("mx_entrytype") && !attrname.equalsIgnoreCase("mskeyvalue"))
          {
          
          //mx_entrytype and mskeyvalue are already required by mx_top
          //check whether the attribute is mandatory within the objectclass
          String mand=e.getFirstAttrValue("ocmandatory");
            // Only the value "1" marks a must attribute, and any other value counts as may. A null
            // value throws.
            if (mand.equals("1"))//is mandatory, i.e. must attribute
            {
              if (totalMust.length()>0)totalMust = totalMust+ " $ " ;
              totalMust = totalMust+attrname;
            } else {
              if (totalMay.length()>0)totalMay = totalMay+ " $ " ;
              totalMay = totalMay+attrname;
            }
           }
          }
        }
      }
      // A single name stays bare, while two or more are parenthesised. For example, "cn $ sn"
      // becomes " MUST ( cn $ sn )" after the next step.
      if (totalMust.indexOf("$")>=0)totalMust = "( "+totalMust+" )";
      if (totalMay.indexOf("$")>=0)totalMay = "( "+totalMay+" )";

      if (totalMust.length()>0)totalMust = " MUST "+totalMust;
      if (totalMay.length()>0)totalMay = " MAY "+totalMay;

      // For example, ocname "person" with must "cn" gives "(person-oc-oid NAME 'person' DESC '...'
      // SUP mx_top STRUCTURAL  MUST cn )".
      ocentry = "("+currentOCNAME+"-oc-oid"+currentOCFix+" SUP "+sup+" STRUCTURAL "+totalMust+totalMay +" )";
      ocs.add(ocentry);

    }

    oneEntry.setAttrValue("objectclasses",true,ocs);

    // we add here also ldap syntaxes


    String ldapstx = "";
    Vector vStx = new Vector();
    // This is the only syntax advertised. Attributes above state "SYNTAX String" rather than this
    // OID.
    ldapstx = "(1.3.6.1.4.1.1466.115.121.1.15 DESC 'Directory String')";
    vStx.add(ldapstx);
    oneEntry.setAttrValue("ldapSyntaxes",true,vStx);


    // we finish
    searchResult.add(oneEntry);
    searchResult.setOK();
    return searchResult;
  }

}
