/*
 * Prepares and runs a modify request whose Vector of MVDModAttrValues entries is edited in place
 * by several stages. ReqAttributePreparationBasic maps names through the session user group, then
 * removes attributes according to the rule. ReqAttributePreparationDSSependant maps names and
 * fixes values for the data source, runs syntax checks, then removes attributes the data source
 * does not offer and applies its case map. Any stage that empties the list throws
 * MVDException(-1086). CarryOutMVDModify sends the list that is left.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.Vector;

public class MVDModifyOperation extends MVDCommonAMDOperation {

	/**
	 * Cast from the constructor argument; every stage mutates its attribute list, so the getter
	 * reflects all preparation done so far.
	 */
	private MxModify mOriginalModifyRequest = null;

	public MxModify getOriginalModifyRequest() {
		return mOriginalModifyRequest;
	}

	/**
	 * Builds a log string of name:modType pairs; entries cn and sn give [cn:<type>,sn:<type>], and
	 * an empty Vector gives [].
	 */
	private String RAMVToString(Vector attrValues) {

		String s = "";
		int ls = attrValues.size();

		for (int x = 0; x < ls; x++) {
			MVDModAttrValues mvdmod = (MVDModAttrValues) attrValues.elementAt(x);
			// A comma is added only before the second and later entries.
			if (s.length() > 0) {
				s += ",";
			}

			s += mvdmod.getAttrName() + ":" + mvdmod.getModType();
		}

		return "[" + s + "]";

	}

	public MVDModifyOperation(MxRequest mxmod, Engine aEng) {
		super(mxmod, aEng);
		
		mOriginalModifyRequest = (MxModify) mxmod;
	}

	/**
	 * this method cleans the attributes in the request (client to VDS) according to the configured data source (available and ignored attributes)
	 * 
	 * @throws MVDException
	 */
	private void CleanReqAttributesByDataSource() throws MVDException {
		logPrefix = "(Node:" + mAcl.getQName() + ", DS:" + mDataSource.NiceName() + "): ";
		// Null available fields means no restriction, so the list is left untouched and case
		// conversion is skipped too.
		if (mDataSource.EffectiveAvailableFieldsForAttributes() == null) {
			if (MVDLogger.IsLogging(2)) {
				MVDLogger.Log(logPrefix + "Cleaning: All fields are available - no data source cleaning of attributes.", 2);
			}
		} else {
			// Size is captured before cleaning so a partial removal can be detected; with 3
			// attributes and 1 unavailable, 2 != 3.
			int StartSize = mOriginalModifyRequest.getAttrAndModValues().size();
			if (StartSize > 0) {
			    //remove attributes that are neither available nor ignored
			    MVDOpUtilities.CleanMODAttributesByHash(mOriginalModifyRequest.getAttrAndModValues(), mDataSource.EffectiveAvailableAndIgnoredAttr());

				if (mOriginalModifyRequest.getAttrAndModValues().size() != 0) {
					if (mOriginalModifyRequest.getAttrAndModValues().size() != StartSize) {
						// A partial removal is accepted only when the proxy allows partial
						// updates; otherwise the whole modify fails.
						if (!MVDProxy.allowPartialUpdate()) {
							MVDLogger.Log(logPrefix + "->Partial modify is not allowed: ", 2);
							throw new MVDException(-1086);
						} 
					}
					

                    //if data source has ignored attributes
                    //remove the ignored attributes by cleaning with the attributes that are "available"
					if (mDataSource.EffectiveIgnoredAttr() != null && mDataSource.EffectiveIgnoredAttr().size() > 0) {
						MVDOpUtilities.CleanMODAttributesByHash(mOriginalModifyRequest.getAttrAndModValues(), mDataSource.EffectiveAvailableFieldsForAttributes());
						if (MVDLogger.IsLogging(2)) {						
							MVDLogger.Log(logPrefix + "Cleaning: Requested attributes: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);
						}
					}

				} else {
					MVDLogger.Log(logPrefix + "->Data source cleaned all attributes, operation not legal' ", 2);
					throw new MVDException(-1086);
				}

				// The second pass can empty the list when every remaining attribute was ignored,
				// so emptiness is checked again.
				if (mOriginalModifyRequest.getAttrAndModValues().size() == 0) {
					MVDLogger.Log(logPrefix + "->Data source cleaned all attributes, operation not legal' ", 2);
					throw new MVDException(-1086);
				}
				
				// do case conversion
				HashMap caseMap = mDataSource.CaseSensitivityMap();
				// The case map is applied last, to the names that survived cleaning.
				if (caseMap != null) {
				    MVDOpUtilities.ConvertMODAttributes(mOriginalModifyRequest.getAttrAndModValues(), caseMap);
		            
				    if (MVDLogger.IsLogging(2)) {	                   
                        MVDLogger.Log(logPrefix + "Conversion: Case sensitive, changing: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);
                    }
				}

			} else {
				// An empty list on entry is left alone rather than rejected.
				MVDLogger.Log(logPrefix + "Cleaning/Conversion: Not possible (all attributes required)", 2);
			}

		}
	}
	
	/**
	 * this method cleans the attributes in the request (client to VDS) according to the configured rule (allowed attributes for modification (permissions)
	 * 
	 * @throws MVDException
	 */
	private void CleanReqAttributesByRule() throws MVDException {
		logPrefix = "(Node:" + mAcl.getQName() + ", RULE:" + mRule.Name() + "): Cleaning: ";

		if (mOriginalModifyRequest.getAttrAndModValues().size() > 0) {
			String ss = mRule.ModifyAttributes().toString();
			// Cleaning is skipped when the rule's attribute list prints as [all], in any letter
			// case.
			if (!ss.equalsIgnoreCase("[all]")) {

			    // An empty allowed list is logged as a configuration error at level 6 and leaves
			    // the request unchanged.
			    if (mRule.ModifyAttributes().size() > 0) {

					MVDLogger.Log(logPrefix + "Operation not allowed on following attributes: " + ss, 2);
					MVDOpUtilities.CleanMODAttributesByVector(mOriginalModifyRequest.getAttrAndModValues(), mRule.ModifyAttributes());
					// If the rule removed every attribute, the modify is rejected with -1086.
					if (mOriginalModifyRequest.getAttrAndModValues().size() != 0) {
						MVDLogger.Log(logPrefix + "Requested attributes: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);
					} else {
						MVDLogger.Log(logPrefix + "->Rule cleaned all attributes, operation not legal': ", 2);
						throw new MVDException(-1086);
					}
				} else {
					MVDLogger.Log("Error in config: No allowed attributes to modify " + mRule, 6);
				}
			} else {
				MVDLogger.Log(logPrefix + "Operation allowed on ALL attributes (no cleaning)", 2);
			}
		} else {
			MVDLogger.Log(logPrefix + "Not possible (all attributes required)", 2);
		}
	}

	/**
	 * this method converts the attributes in the request (client to VDS) according to the configured attribute mapping (user group mapping)
	 */

	private void ConvertReqAttributesByUserGroup() {

		logPrefix = "UG(" + mEngineData.MvdSessionsUserGroup().Name() + "): Conversion: ";

		if (MVDLogger.IsLogging(3)) {
			if (mOriginalModifyRequest.getAttrAndModValues().size() > 0) {
				MVDLogger.Log("Requested attributes: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);
			} else {
				MVDLogger.Log("Requested attributes: All", 2);
			}
		}

		// With client conversion on, names are mapped through the user group's inbound map; an
		// empty list has nothing to map.
		if (mEngineData.MvdSessionsUserGroup().EnableConvClient()) {
			if (mOriginalModifyRequest.getAttrAndModValues().size() > 0) {
				MVDOpUtilities.ConvertMODAttributes(mOriginalModifyRequest.getAttrAndModValues(), mEngineData.MvdSessionsUserGroup().MapInAttr());

				MVDLogger.Log(logPrefix + "Requested attributes: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);

			} else {
				MVDLogger.Log(logPrefix + "No conversion possible (all attributes required)", 2);
			}

		} else {
			MVDLogger.Log(logPrefix + "No user group mapping required.", 2);
		}
	}

	public void ReqAttributePreparationBasic() throws MVDException {

		mNodeType = 33;
		logPrefix = "(Node:" + mAcl.getQName() + "): ";
		ConvertReqAttributesByUserGroup();
		// User group mapping runs first, so the rule is matched against mapped names.
		CleanReqAttributesByRule();
	}

	public void ReqAttributePreparationDSSependant() throws MVDException {

		ConvertReqAttributesByDataSource();
		// Data source conversion runs before cleaning, so availability is checked against data
		// source names.
		CleanReqAttributesByDataSource();
	}
	
	/**
	 * this method converts the attributes in the request (client to VDS) according to the configured attribute mapping (data source)
	 * @throws MVDException 
	 */
	private void ConvertReqAttributesByDataSource() throws MVDException {

		logPrefix = "(Node:" + mAcl.getQName() + ", DS:" + mDataSource.NiceName() + "): Conversion: ";

		// An empty list skips mapping, value fixing and the syntax check.
		if (mOriginalModifyRequest.getAttrAndModValues().size() > 0) {

			MVDOpUtilities.ConvertMODAttributes(mOriginalModifyRequest.getAttrAndModValues(), mDataSource.EffectiveRequestAttrMapping());

			if (MVDLogger.IsLogging(2)) {
				MVDLogger.Log(logPrefix + "Requested attributes: " + RAMVToString(mOriginalModifyRequest.getAttrAndModValues()), 2);
			}
			
			String attrClass = MVDProxy.AttrClass();
			// The value scripts run only when an attribute class is configured and is not None
			// (any case); the fix object comes from the engine data.
			if(attrClass !=null && !attrClass.equalsIgnoreCase("None")){
			    MVDAttributeFixInterface afix = mEngineData.getInitiatedAttrFixObject(attrClass, mEngineGs); 
			    MVDOpUtilities.FixMODAttributeValues(mOriginalModifyRequest.getAttrAndModValues(), mDataSource.EffectiveRequestAttrScripts(), afix);
			}
			
			// Syntax is checked after names are mapped and values fixed, so the rules see data
			// source names and final values.
			checkSyntax();

		} else {
			MVDLogger.Log(logPrefix + "Nothing to convert!", 2);
		}
	}
	
	

	public void CarryOutMVDModify() throws MVDException {
		// The list passed here is the one all preparation stages have cleaned and converted.
		int iRes = super.CarryOutMVDNodeOperation(mOriginalModifyRequest.getAttrAndModValues());
		// retry once
		if (iRes == -999) {
			iRes = super.CarryOutMVDNodeOperation(mOriginalModifyRequest.getAttrAndModValues());
		}
		// The result code is read once, after the first attempt or the repeat.
		super.FetchResultCode();
	}
	
	/**
	 * Runs two independent checks: per-attribute rules when configured rules exist, and a
	 * whole-set check when a set method name is configured. Each needs an attribute class other
	 * than None; without one it only logs at level 7 and does not throw.
	 */
	public void checkSyntax() throws MVDException {
	    Vector syntaxrules = mDataSource.getConfiguredSyntaxCheck();
	    if (syntaxrules != null && syntaxrules.size() > 0) {
	        String attrClass = MVDProxy.AttrClass();
	        if (attrClass != null && !attrClass.equalsIgnoreCase("None")){
	            MVDAttributeFixInterface afix = mEngineData.getInitiatedAttrFixObject(attrClass, mEngineGs);	        
	            MVDOpUtilities.checkMODAttributeSyntax(mOriginalModifyRequest.getDn(), mOriginalModifyRequest.getAttrAndModValues(), mDataSource.getConfiguredSyntaxCheck(), afix);
	        } else {
	            MVDLogger.Log("Syntax checking defined, but no attribute class configured.", 7);
	        }
	        
	    }
	    String syntaxchecksetmethod = mDataSource.getSyntaxCheckModSetMethod();
	    if(syntaxchecksetmethod !=null && syntaxchecksetmethod.length()>0){
    	    String attrClass = MVDProxy.AttrClass();
            if (attrClass != null && !attrClass.equalsIgnoreCase("None")){
                MVDAttributeFixInterface afix = mEngineData.getInitiatedAttrFixObject(attrClass, mEngineGs);
                // This branch does not require configured rules, so the rules Vector passed here
                // may be null or empty.
                MVDOpUtilities.checkModAttributeSyntaxWholeSet(mOriginalModifyRequest.getDn(), mOriginalModifyRequest.getAttrAndModValues(), mDataSource.getConfiguredSyntaxCheck(), afix, syntaxchecksetmethod);
            } else {
                MVDLogger.Log("Syntax checking entire attribute set defined, but no attribute class configured.", 7);
            }
	    }
	}

} // end of MVDModifyOperation
