package com.sap.idm.vds.implicitattr;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDInternalContext;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOrderedHashMap;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.config.MVDAttrSourceMethod;
import com.sap.idm.vds.config.MVDAttributeSource;
import com.sap.idm.vds.config.MVDDynamicAddGroup;
import com.sap.idm.vds.config.MVDJoinGroup;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxAttrSet;
import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;
import com.sap.idm.vds.util.LDAPUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ImplicitAttributes {

    /**
     * @param aGroup
     * @param aRequest
     * @param aEngine
     * @throws MVDException
     */
    public static void doDynamicAddGroupFixing(MVDDynamicAddGroup aGroup, MxAdd aRequest, Engine aEngine) throws MVDException {
        MVDOrderedHashMap sources = aGroup.getDynamicAddEntries();
        MVDOrderedHashMap attributes = aGroup.getDynamicAddAttributes();
        doFetchImplicitAttributes(sources, attributes, aRequest.getDn(), aRequest.getAttrSetAndValues(), aEngine);
    }

    /**
     * @param aGroup
     * @param aResult
     * @param aEngine
     * @param aReqAttributes
     * @param aReqFilter
     * @return
     * @throws MVDException
     */
    public static MVDSearchResults doJoinGroupFixing(MVDJoinGroup aGroup, MVDSearchResults aResult, Engine aEngine,
            Vector aReqAttributes, String aReqFilter) throws MVDException {
        MVDSearchResults res = new MVDSearchResults();
        boolean szLimitExceeded = false;
        boolean allWell = true;
        Iterator iter = aResult.iterator();
        while (iter.hasNext()) {
            if (aGroup.isUseJoinLimit()) {
                if (res.size() >= aGroup.getJoinLimit()) {
                    szLimitExceeded = true;
                    break;
                }
            }
            try {
                MVDOrderedHashMap sources = aGroup.getJoinEntries();
                MVDOrderedHashMap attributes = aGroup.getJoinAttributes();
                MVDSearchResultEntry entry = (MVDSearchResultEntry) iter.next();
                doSearchSetFixingOneEntry(sources, attributes, entry, aEngine, aReqFilter, aReqAttributes);
                res.add(entry);
            } catch (Exception e) {
                // An entry that fails to join is skipped; continue with the other entries
            }
        }
        if (allWell) {
            if (szLimitExceeded) {
                res.setOK(4, "Size limit exceeded");
            } else {
                res.setOK();
            }
        } else {
            res.setError(2, "");
        }
        return res;
    }

    /**
     * @param aSources
     * @param aAttributesHashMap
     * @param aEntry
     * @param aEngine
     * @param aReqFilter
     * @param aReqAttributes
     * @throws MVDException
     */
    private static void doSearchSetFixingOneEntry(MVDOrderedHashMap aSources, MVDOrderedHashMap aAttributesHashMap,
            MVDSearchResultEntry aEntry, Engine aEngine, String aReqFilter, Vector aReqAttributes) throws MVDException {
        doJoin(aSources, aAttributesHashMap, aEntry.getDn(), aEntry.getAttrSetAndValues(), aEngine, aReqFilter,
                aReqAttributes);
    }

    /**
     * @param aAttrSources
     * @param aAttributesHashMap
     * @param aAttrSet
     */
    private static void removeIgnoredAttributes(MVDOrderedHashMap aAttrSources, MVDOrderedHashMap aAttributesHashMap,
            MxAttrSet aAttrSet) {
        Vector attributesInOriginalRequest = aAttrSet.getAttributes();
        Iterator iter = attributesInOriginalRequest.iterator();
        while (iter.hasNext()) {
            String attrname = (String) iter.next();
            Attribute attr = (Attribute) aAttributesHashMap.get(attrname.toLowerCase());
            if (attr != null && attr.getOperation() == 1) {
                Vector sourcesToRemoveFrom = attr.ignore();
                Iterator iterator = sourcesToRemoveFrom.iterator();
                while (iterator.hasNext()) {
                    String sourceName = (String) iterator.next();
                    AttributeSource src = (AttributeSource) aAttrSources.get(sourceName);
                    if (src != null) {
                        src.removeAttribute(attrname.toLowerCase());
                    }
                }
            }
        }
    }

    /**
     * @param sources
     * @param aAttributesHashMap
     * @param aDn
     * @param aAttrSet
     * @param aEngine
     * @throws MVDException
     */
    private static void doFetchImplicitAttributes(MVDOrderedHashMap sources, MVDOrderedHashMap aAttributesHashMap,
            String aDn, MxAttrSet aAttrSet, Engine aEngine) throws MVDException {
        MxEntry wholeentry = new MxEntry();
        removeIgnoredAttributes(sources, aAttributesHashMap, aAttrSet);
        Iterator iter = aAttributesHashMap.keySet().iterator();
        while (iter.hasNext()) {
            String attrname = (String) iter.next();
            Attribute searchForAttr = (Attribute) aAttributesHashMap.get(attrname);
            String srcName = searchForAttr.getNextSource();
            while (srcName != null) {
                AttributeSource src = (AttributeSource) sources.get(srcName);
                Vector attributes = src.getAttributes();
                if (src.isDefault()) {
                    assignDefaultValuesToAttribute(aAttributesHashMap, attributes, src.getDefaultValue(), wholeentry,
                            aDn, aAttrSet);
                    removeRemainingAttributeFromSources(attributes, sources, aAttributesHashMap, srcName);
                } else {                    
                    MxEntry oneEntry = doFetchFromTheSource(src, aDn, aAttrSet, wholeentry, aEngine, "");
                    Vector entries = oneEntry.getAttributes();
                    Iterator iterat = entries.iterator();
                    while (iterat.hasNext()) {
                        String attrName = (String) iterat.next();
                        Attribute attr = (Attribute) aAttributesHashMap.get(attrName.toLowerCase());
                        if (attr == null && attributes.contains("*")) {
                            attr = (Attribute) aAttributesHashMap.get("*");
                        }
                        if (attr.isSingleValue()) {
                            Vector v = wholeentry.getAttrValues(attrName);
                            if (v == null || v.size() == 0) {
                                MVDLogger.Log(attrName + " is a single value attribute, do not append. No previous values",
                                        2);
                            } else {
                              
                                MVDLogger.Log(attrName
                                        + " is a single value attribute, do not append. Replacing previous values: " + v,
                                        2);
                            }
                            wholeentry.setAttrValue(attrName, false, oneEntry.getAttrValues(attrName));
                        } else {
                       
                            MVDLogger.Log(attr.getName() + " is not a single value attribute, append",
                                    2);
                            wholeentry.setAttrValue(attrName, true, oneEntry.getAttrValues(attrName));
                        }
                    }
                    removeRemainingAttributeFromSources(entries, sources, aAttributesHashMap, srcName);
                }
                srcName = searchForAttr.getNextSource();                
            }            
            if (searchForAttr.isMandatory()) {
                Vector fetched = wholeentry.getAttrValues(attrname);
                Vector org = aAttrSet.getAttrValues(attrname);
                if ((fetched == null || fetched.size() <= 0) && (org == null || org.size() <= 0)) {
                    MVDLogger.Log("Mandatory attribute " + attrname + " not found", 3);
                    throw new MVDException(1, "Not all mandatory attributes present");
                }
            }
        }
        MVDLogger.Log("Joining fetched attribute(s) with original request", 2);
        joinWithAttrSet(wholeentry.getAttrAndValues(), aAttrSet, aAttributesHashMap);
    }

    /**
     * @param aSources
     * @param aAttributesHashMap
     * @param aDn
     * @param aAttrSet
     * @param aEngine
     * @param aReqFilter
     * @param aReqAttributes
     * @throws MVDException
     */
    private static void doJoin(MVDOrderedHashMap aSources, MVDOrderedHashMap aAttributesHashMap, String aDn,
            MxAttrSet aAttrSet, Engine aEngine, String aReqFilter, Vector aReqAttributes) throws MVDException {
        MxEntry wholeentry = new MxEntry();
        removeIgnoredAttributes(aSources, aAttributesHashMap, aAttrSet);
        Iterator iter = aAttributesHashMap.keySet().iterator();
        while (iter.hasNext()) {
            String attrname = (String) iter.next();
            Attribute searchForAttr = (Attribute) aAttributesHashMap.get(attrname);
            if (aReqAttributes.size() > 0 && !aReqAttributes.contains("*")) {
                // check if needed: an attribute required by an attribute source
                // must be fetched even if it is not requested explicitly
                boolean bIsRequredByAttrSourceConnection = false;
                Iterator sourceiter = aSources.keySet().iterator();
                while (sourceiter.hasNext()) {
                    String aKey = (String) sourceiter.next();
                    AttributeSource as = (AttributeSource) aSources.get(aKey);
                    if (as.isDefault()) {
                        continue;
                    }
                    MVDAttributeSource mas = as.getAttributeSource();
                    bIsRequredByAttrSourceConnection = mas.requiresAttr(attrname);
                    if (bIsRequredByAttrSourceConnection) {
                        break;
                    }
                }
                if (!(aReqAttributes.contains(attrname) || bIsRequredByAttrSourceConnection)) {
                    MVDLogger.Log("The attribute " + attrname + " is not requested at all ..", 2);
                    continue;
                }
            }
           
            String srcName = searchForAttr.getNextSource();
            while (srcName != null) {
                AttributeSource src = (AttributeSource) aSources.get(srcName);
                Vector attributes = src.getAttributes();
                if (src.isDefault()) {
                    assignDefaultValuesToAttribute(aAttributesHashMap, attributes, src.getDefaultValue(), wholeentry,
                            aDn, aAttrSet);
                    removeRemainingAttributeFromSources(attributes, aSources, aAttributesHashMap, srcName);
                } else {                    
                    MxEntry oneEntry = doFetchFromTheSource(src, aDn, aAttrSet, wholeentry, aEngine, aReqFilter);
                    Vector entries = oneEntry.getAttributes();
                    Iterator iterat = entries.iterator();
                    while (iterat.hasNext()) {
                        String attrName = (String) iterat.next();
                        Attribute attr = (Attribute) aAttributesHashMap.get(attrName.toLowerCase());
                        if (attr == null) {
                            if (attributes.contains("*")) {
                                attr = (Attribute) aAttributesHashMap.get("*");
                            }
                        }
                        if (attr.isSingleValue()) {
                            Vector v = wholeentry.getAttrValues(attrName);
                            if (v == null || v.size() == 0) {                                
                                MVDLogger.Log(attrName + " is a single value attribute, do not append. No previous values",
                                        2);
                            } else {                                
                                MVDLogger.Log(attrName
                                        + " is a single value attribute, do not append. Replacing previous values: " + v,
                                        2);
                            }
                            wholeentry.setAttrValue(attrName, false, oneEntry.getAttrValues(attrName));
                        } else {                       
                            MVDLogger.Log(attr.getName() + " is not a single value attribute, append",
                                    2);
                            wholeentry.setAttrValue(attrName, true, oneEntry.getAttrValues(attrName));
                        }
                    }
                    removeRemainingAttributeFromSources(entries, aSources, aAttributesHashMap, srcName);
                }
                srcName = searchForAttr.getNextSource();                
            }
            if (searchForAttr.isMandatory()) {
                Vector fetched = wholeentry.getAttrValues(attrname);
                Vector org = aAttrSet.getAttrValues(attrname);
                if ((fetched == null || fetched.size() <= 0) && (org == null || org.size() <= 0)) {
                    MVDLogger.Log("Mandatory attribute " + attrname + " not found", 3);
                    throw new MVDException(1, "Not all mandatory attributes present");
                }
            }
        }
        MVDLogger.Log("Joining fetched attribute(s) with original request", 2);
        joinWithAttrSet(wholeentry.getAttrAndValues(), aAttrSet, aAttributesHashMap);
    }

    /**
     * @param aAttributes
     * @param aSources
     * @param aAttributesHashMap
     * @param aSrcName
     */
    private static void removeRemainingAttributeFromSources(Vector aAttributes, MVDOrderedHashMap aSources,
            HashMap aAttributesHashMap, String aSrcName) {
        MVDLogger.Log("Search performed on datasource: " + aSrcName
                + " performing removal of singlevalue attributes from \"lower ranked\" sources", 2);
        
        // For all attributes ...
        Iterator iter = aAttributes.iterator();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();           
            Attribute attr = (Attribute) aAttributesHashMap.get(attrName.toLowerCase());
            if (attr == null && aAttributesHashMap.containsKey("*")) {
                attr = (Attribute) aAttributesHashMap.get("*");
            }
            if (attr.isSingleValue()) {
                // If it is a single valued attribute we need to remove the remaining sources
                // that also
                // wants to fetch it and have lower priority.
                Vector sourcesToRemove = attr.removeSourcesAfter(aSrcName);             
                MVDLogger.Log(attrName
                        + " is a singlevalue attribute, we must remove the lower ranked sources: " + sourcesToRemove,
                        2);
                Iterator iterator = sourcesToRemove.iterator();
                while (iterator.hasNext()) {
                    String oneSourceToRemoveFrom = (String) iterator.next();
                    AttributeSource src = (AttributeSource) aSources.get(oneSourceToRemoveFrom);
                    src.removeAttribute(attrName.toLowerCase());
                }
            } else {
               
                MVDLogger.Log(attrName + " is not a single value attribute, try also remaining sources.",
                        2);
            }
        }
        // All attributes for the actual source should be removed from that source
        AttributeSource src = (AttributeSource) aSources.get(aSrcName);
        Vector v = src.getAttributes();
        Iterator iter1 = v.iterator();
        while (iter1.hasNext()) {
            String attrToRemoveFrom = (String) iter1.next();
            Attribute attr = (Attribute) aAttributesHashMap.get(attrToRemoveFrom);
            attr.removeSource(aSrcName);
        }
        src.removeAllAttributes();
    }

    /**
     * @param aAttributesHashMap
     * @param aAttrbutes
     * @param aDefValue
     * @param aWholeentry
     * @param aOrgDN
     * @param aOrgSet
     * @throws MVDException
     */
    private static void assignDefaultValuesToAttribute(HashMap aAttributesHashMap, Vector aAttrbutes, String aDefValue,
            MxEntry aWholeentry, String aOrgDN, MxAttrSet aOrgSet) throws MVDException {
        boolean defaultvaluesucceded = true;
        int dnindex = aDefValue.toLowerCase().indexOf("$dn.");
        HashMap dnComponents = new HashMap();
        if (dnindex >= 0) {
            Vector dnparts = MVDUtil.splitString(aOrgDN, ',');
            for (int i = 0; i < dnparts.size(); i++) {
                String part = (String) dnparts.elementAt(i);
                int eqIndx = part.indexOf('=');
                String key = part.substring(0, eqIndx).toLowerCase();
                String value = part.substring(eqIndx + 1);
                Object prevVal = dnComponents.get(key);
                if (prevVal == null) {
                    Vector v = new Vector();
                    v.add(value);
                    dnComponents.put(key, v);
                } else {
                    Vector v = (Vector) prevVal;
                    v.add(value);
                }
            }
        }
        while (dnindex >= 0) {
            String prefix = aDefValue.substring(0, dnindex);
            int valuestart = aDefValue.indexOf('<', dnindex);
            int valueend = aDefValue.indexOf('>', dnindex);
            if (valuestart < 0 || valueend < 0) {
                // broken default value ... no brackets
                defaultvaluesucceded = false;
                break;
            }
            String valuekey = aDefValue.substring(valuestart + 1, valueend);
            String suffix = aDefValue.substring(valueend + 1);
            int numvalue = valuekey.indexOf(':');
            if (numvalue > 0) {
                String keynum = valuekey.substring(numvalue + 1);
                valuekey = valuekey.substring(0, numvalue);
                try {
                    numvalue = Integer.parseInt(keynum);
                } catch (Exception e) {                    
                    numvalue = 0;
                }
            } else {
                numvalue = 0;
            }
            Vector v = (Vector) dnComponents.get(valuekey.toLowerCase());
            if (v == null) {
                defaultvaluesucceded = false;
                break;
            } else {
                if (numvalue >= v.size()) {
                    numvalue = v.size() - 1;
                }
                String value = (String) v.elementAt(numvalue);
                aDefValue = prefix + value + suffix;
            }

            dnindex = aDefValue.toLowerCase().indexOf("$dn.");
        }
        int reqindex = aDefValue.toLowerCase().indexOf("$req.");
        while (reqindex >= 0) {
            String prefix = aDefValue.substring(0, reqindex);
            int valuestart = aDefValue.indexOf('<', reqindex);
            int valueend = aDefValue.indexOf('>', reqindex);
            if (valuestart < 0 || valueend < 0) {
                // broken default value ... no brackets
                defaultvaluesucceded = false;
                break;
            }
            String valuekey = aDefValue.substring(valuestart + 1, valueend);
            String suffix = aDefValue.substring(valueend + 1);
            int numvalue = valuekey.indexOf(':');
            if (numvalue > 0) {
                String keynum = valuekey.substring(numvalue + 1);
                valuekey = valuekey.substring(0, numvalue);
                try {
                    numvalue = Integer.parseInt(keynum);
                } catch (Exception e) {                  
                    numvalue = 0;
                }
            } else {
                numvalue = 0;
            }
            Vector v = aOrgSet.getAttrValues(valuekey.toLowerCase());
            if (v == null || v.size() == 0) {
                defaultvaluesucceded = false;
                break;
            } else {
                if (numvalue >= v.size()) {
                    numvalue = v.size() - 1;
                }
                String value = (String) v.elementAt(numvalue);
                aDefValue = prefix + value + suffix;
            }
            reqindex = aDefValue.toLowerCase().indexOf("$req.");
        }

        if (defaultvaluesucceded) {
            Iterator iter = aAttrbutes.iterator();
            while (iter.hasNext()) {
                String attrName = (String) iter.next();
                Attribute attr = (Attribute) aAttributesHashMap.get(attrName);
                MVDLogger.Log("Assigning default value " + aDefValue + " to " + attrName, 2);
                
                
                if (attr.isSingleValue()) {
                    Vector v = aWholeentry.getAttrValues(attrName);
                    if (v == null || v.size() == 0) {                        
                        MVDLogger.Log(attrName + " is a single value attribute, overwrite. No previous values",
                                2);
                    } else {
                      
                        MVDLogger.Log(attrName
                                + " is a single value attribute, overwrite. Replacing previous values: " + v,
                                2);
                    }
                    aWholeentry.setAttrValue(attrName, (attr.isSingleValue() == false), aDefValue);
                } else {                
                    MVDLogger.Log(attr.getName() + " is not a single value attribute, append", 2);
                    aWholeentry.setAttrValue(attrName, (attr.isSingleValue() == false), aDefValue);
                }
            }
        } else {           
            Iterator iter = aAttrbutes.iterator();
            while (iter.hasNext()) {
                String attrName = (String) iter.next();
                Attribute attr = (Attribute) aAttributesHashMap.get(attrName);
                if (attr.isMandatory()) {
                    MVDLogger.Log("Unable to create mandatory attribute " + attrName, 3);
                    throw new MVDException(1, "Not all mandatory attributes present");
                }
            }
        }
    }

    /**
     * @param aSrc
     * @param aOrgDN
     * @param aOrgSet
     * @param aPreviousResults
     * @param aEngine
     * @param aReqFilter
     * @return
     */
    private static MxEntry doFetchFromTheSource(AttributeSource aSrc, String aOrgDN, MxAttrSet aOrgSet,
            MxEntry aPreviousResults, Engine aEngine, String aReqFilter) {
        MVDAttributeSource attrsrc = aSrc.getAttributeSource();
        String startingpoint = attrsrc.getStartingPoint();
        String templateDN = attrsrc.getTemplateDN();
        HashMap fromDN = new HashMap();
        MVDUtilities.matchBracketTemplatePortion(aOrgDN, templateDN, fromDN);
        Vector attrMethods = attrsrc.getAttributeMethods();
        HashMap attrSourceVariables = new HashMap();
        if (attrMethods != null && attrMethods.size() > 0) {
            Iterator iter = attrMethods.iterator();
            while (iter.hasNext()) {
                MVDAttrSourceMethod method = (MVDAttrSourceMethod) iter.next();
                String orgVarName = method.getOrgVariable();
                String orgVarVal = (String) attrSourceVariables.get(orgVarName);
                if (orgVarVal == null) {
                    orgVarVal = aOrgSet.getFirstAttrValue(orgVarName);
                    if (orgVarVal == null) {
                        orgVarVal = (String) fromDN.get("<" + orgVarName + ">");                                       
                        if (orgVarVal == null) {
                            orgVarVal = aPreviousResults.getFirstAttrValue(orgVarName);
                        }
                    }
                }
                if (orgVarVal != null) {
                    String newVal = method.performEvaluation(orgVarVal, aEngine);
                    attrSourceVariables.put(method.getResultingVariable(), newVal);
                }
            }
        }
        StringBuffer tmpFilter = new StringBuffer(attrsrc.getFilter());
        int index = -1;
        while ((index = tmpFilter.indexOf("%filter")) >= 0) {
            if (tmpFilter.charAt(index + 7) == '%') {
                tmpFilter.replace(index, index + 8, aReqFilter);
            } else {
                tmpFilter.delete(index, index + 6);
            }
        }
       
        startingpoint = replaceBrackets(startingpoint, attrSourceVariables, aOrgSet, fromDN, aPreviousResults);
        if (startingpoint.indexOf('<') >= 0 || startingpoint.indexOf('>') >= 0) {            
            MVDLogger.Log("Could not expand startingpoint, attribute source: " + attrsrc.getName(), 6);
            return new MxEntry();
        }
        String filter = tmpFilter.toString();
        // Protect comparison operators from being taken as template brackets
        filter = MVDUtil.replace(filter, "<=", "&lt;=");
        filter = MVDUtil.replace(filter, ">=", "&gt;=");

        filter = replaceBrackets(filter, attrSourceVariables, aOrgSet, fromDN, aPreviousResults, true);

        if (filter.indexOf('<') >= 0 || filter.indexOf('>') >= 0) {            
            MVDLogger.Log("Could not expand filter, attribute source: " + attrsrc.getName(), 6);
            return new MxEntry();
        }
        filter = MVDUtil.replace(filter, "&lt;=", "<=");
        filter = MVDUtil.replace(filter, "&gt;=", ">=");

        // General log info.       
        MVDLogger.Log("Filter to be used in join: " + filter, 2);
        Vector attributes = aSrc.getAttributes();
        if (attributes.size() > 0) {
            MxResponse res = null;
            if (attrsrc.isUseInternalServer()) {
                MVDInternalContext internalServerConnection = null;
                try {
                    internalServerConnection = new MVDInternalContext();
                    internalServerConnection.bind(aEngine.getEngineData(), attrsrc.getInternalTree());
                    MxSearch search = new MxSearch();
                    search.setRequestedAttributes(attributes);
                    search.setOperationScope(attrsrc.getOperationType());
                    search.setRequestedFilter(filter);
                    search.setStartingPoint(startingpoint);
                    search.setSizeLimit(1);
                    res = internalServerConnection.answerRequest(search);
                    internalServerConnection.close();
                    internalServerConnection = null;                    
                } catch (Exception e) {
                    if (internalServerConnection != null) {
                        internalServerConnection.close();
                        internalServerConnection = null;
                    }                 
                    res = new MxResponse();
                    res.setError(82, e.getMessage());
                } finally {
                    if (internalServerConnection != null) {
                        internalServerConnection.close();
                        internalServerConnection = null;
                    }
                }
            } else {
                MVDLogger.Log("Ready to search for following attributes: " + attributes + " from source: "
                        + aSrc.getAttributeSource().getName(), 2);
                res = LDAPUtil.search(attrsrc.getServeraddress(), attrsrc.getServerport() + "", attrsrc.getUsername(),
                        attrsrc.getPassword(), startingpoint, attrsrc.getOperationType(), attributes, filter, 1, 30,
                        null, null, true, aEngine.getEngineGs());
            }          
            if (!res.isOK() || res.size() != 1) {
                MVDLogger.Log("Search returned nothing", 2);
            } else {
                MxEntry thisentry = (MxEntry) res.elementAt(0);
                MVDLogger.Log("Search returned attributes: " + thisentry.getAttributes(), 2);
                // We have found entries
                return thisentry;
            }
        } else {
            MVDLogger.Log("Nothing to search for", 2);
        }
        return new MxEntry();
    }

    /**
     * @param aTextToReplace
     * @param aAttributeSourceVars
     * @param aOrgSet
     * @param aFromDN
     * @param aPreviousResults
     * @return
     */
    private static String replaceBrackets(String aTextToReplace, HashMap aAttributeSourceVars, MxAttrSet aOrgSet,
            HashMap aFromDN, MxEntry aPreviousResults) {
        return replaceBrackets(aTextToReplace, aAttributeSourceVars, aOrgSet, aFromDN, aPreviousResults, false);
    }

    /**
     * @param aValue
     * @return the value with LDAP filter special characters escaped (RFC 4515)
     */
    private static String escapeFilterValue(String aValue) {
        StringBuffer sb = new StringBuffer(aValue.length() + 8);
        for (int i = 0; i < aValue.length(); i++) {
            char c = aValue.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\5c");
                break;
            case '*':
                sb.append("\\2a");
                break;
            case '(':
                sb.append("\\28");
                break;
            case ')':
                sb.append("\\29");
                break;
            case '\u0000':
                sb.append("\\00");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param aTextToReplace
     * @param aAttributeSourceVars
     * @param aOrgSet
     * @param aFromDN
     * @param aPreviousResults
     * @param aFilterValues
     * @return
     */
    private static String replaceBrackets(String aTextToReplace, HashMap aAttributeSourceVars, MxAttrSet aOrgSet,
            HashMap aFromDN, MxEntry aPreviousResults, boolean aFilterValues) {
        StringBuffer strbuf = new StringBuffer(aTextToReplace.length() * 2);
        strbuf.append(aTextToReplace);
        int bracketstart = strbuf.indexOf("<");
        int bracketend;
        while (bracketstart >= 0) {
            bracketend = strbuf.indexOf(">", bracketstart);
            if (bracketend < 0) {
                MVDLogger.Log("Unbalanced brackets in template: " + aTextToReplace, 2);
                return aTextToReplace;
            }
            String attrname = strbuf.substring(bracketstart + 1, bracketend);
            String value = (String) aAttributeSourceVars.get(attrname.toLowerCase());
            if (value == null) {
                Vector v = aOrgSet.getAttrValues(attrname.toLowerCase());
                if (v == null || v.size() <= 0 || v.firstElement() instanceof String == false) {
                    value = (String) aFromDN.get('<' + attrname.toLowerCase() + '>');
                    if (value == null) {
                        v = aPreviousResults.getAttrValues(attrname.toLowerCase());
                        if (v != null && v.size() > 0 && v.firstElement() instanceof String) {
                            value = (String) v.firstElement();
                        }
                    }
                } else {
                    value = (String) v.firstElement();
                }
            }
            if (value != null && value.length() > 0) {
                if (aFilterValues) {
                    value = escapeFilterValue(value);
                }
                strbuf.replace(bracketstart, bracketend + 1, value);
                bracketstart = strbuf.indexOf("<");
            } else {
                return strbuf.toString();
            }
        }
        return strbuf.toString();
    }

    /**
     * @param aAttrs
     * @param aEntry
     * @param aAttributesFetched
     */
    private static void joinWithAttrSet(HashMap aAttrs, MxAttrSet aEntry, HashMap aAttributesFetched) {
        Iterator iter = aAttrs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry element = (Map.Entry) iter.next();
            String attrName = (String) element.getKey();
            Attribute tmp = (Attribute) aAttributesFetched.get(attrName.toLowerCase());
            if (tmp == null && aAttributesFetched.containsKey("*")) {
                tmp = (Attribute) aAttributesFetched.get("*");
            }
            int oper = tmp.getOperation();
           
            if (oper == 2) {
                aEntry.setAttrValue(attrName, true, (Vector) element.getValue());
            } else if (oper == 3) {
                aEntry.setAttrValue(attrName, false, (Vector) element.getValue());
            }
            // handles default values
            else if (oper == 1) {
                aEntry.setAttrValue(attrName, true, (Vector) element.getValue());
            }

            // All ops determined, singlevalue already handled ...
        }
    }

    private void addAttributesToRequest(MxRequest aRequest, MVDSearchResults aSearchRes, HashMap aMappings) {
        MVDSearchResultEntry entry = (MVDSearchResultEntry) aSearchRes.elementAt(0);
        Iterator iter = entry.getAttrAndValues().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry attr = (Map.Entry) iter.next();
            String attrDSName = (String) attr.getKey();
            String attrValue = (String) ((Vector) attr.getValue()).firstElement();
            String attrName = (String) aMappings.get(attrDSName);
        }
    }
}
