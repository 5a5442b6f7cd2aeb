package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.Vector;

/**
 * Add operation that edits the attribute map of its add request in place. Call order matters:
 * ReqAttributePreparationBasic, then ReqAttributePreparationDSSependant, then CarryOutMVDAdd, so
 * each step sees the names left by the one before.
 */
public class MVDAddOperation extends MVDCommonAMDOperation
{
	private MxAdd mOriginalAddRequest=null;
	public MxAdd getOriginalAddRequest() {return mOriginalAddRequest;}
	
	public MVDAddOperation(MxRequest mxadd, Engine aEng) {
		super(mxadd, aEng);
		// The request must be an MxAdd; any other MxRequest fails here with a ClassCastException.
		mOriginalAddRequest=(MxAdd)mxadd;
	}// end constructor	
	
	
	private void CleanReqAttributesByDataSource() throws MVDException {
		logPrefix="(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Cleaning: ";
		int StartSize;

		// A null field list means every field is available, so this returns before any cleaning
		// and also before the case conversion below.
		if (mDataSource.EffectiveAvailableFieldsForAttributes()==null) {
			if (MVDLogger.IsLogging(2)) MVDLogger.Log(logPrefix+"All fields are available - no data source cleaning of attributes.",2);
			return;
		}

		// The size is taken before cleaning so that a shrink can be seen as a partial add.
		StartSize=mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size();

		// An empty map stands for "all attributes", so there is nothing to clean.
		if (StartSize>0) {
			MVDOpUtilities.CleanRESAttributesByHash(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mDataSource.EffectiveAvailableAndIgnoredAttr(),true);
			if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()==0) {
				MVDLogger.Log(logPrefix+"->Data source cleaned all attributes, operation not legal' ",2);
				throw new MVDException(-1086);
			} // end if zero attr

			// operation allowed but not on all attributes
			if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()!=StartSize) {
				// For example, if 5 attributes are requested and 4 remain, the add is rejected
				// unless partial updates are allowed.
				if (!MVDProxy.allowPartialUpdate()) {
					MVDLogger.Log(logPrefix+"->Partial add is not allowed: ",2);					
					throw new MVDException(-1086);					
				}
			} // end if
			
			
			
			// This pass runs after the partial-add check, so attributes it removes never cause a
			// rejection on that ground.
			if ((mDataSource.EffectiveIgnoredAttr()!=null) && (mDataSource.EffectiveIgnoredAttr().size()>0)) {
				// only to remove non-existing attributes from request
				MVDOpUtilities.CleanRESAttributesByHash(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mDataSource.EffectiveAvailableFieldsForAttributes(),true);
				if (MVDLogger.IsLogging(2)) MVDLogger.Log(logPrefix+"Requested attributes: "+ mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet().toString(),2);
			} // end if ignored attributes

			// no attributes left to add for the existing schema
			if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()==0) {
				MVDLogger.Log(logPrefix+"->Data source cleaned all attributes, operation not legal' ",2);
				throw new MVDException(-1086);
			} // end if zero attr


			// convert attribute names using the data source's case sensitivity map
			HashMap caseMap=mDataSource.CaseSensitivityMap();
			// This runs after both cleaning passes, so they match the names as they were before
			// this conversion.
			if (caseMap!=null) {
					mOriginalAddRequest.getAttrSetAndValues().setAttrAndValues( MVDOpUtilities.ConvertAttributes(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), caseMap));
					if (MVDLogger.IsLogging(2)) MVDLogger.Log(logPrefix+"Case sensitive, changing: "+ mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet(),2);
			} // end if case


		} else MVDLogger.Log(logPrefix+"Not possible (all attributes required)",2);
	}


	private void CleanReqAttributesByRule() throws MVDException {
		logPrefix="(Node:"+mAcl.getQName()+", RULE:"+mRule.Name()+"): Cleaning: ";

		int StartSize;
		StartSize=mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size();
		if (StartSize>0) {
			String ss=mRule.AddAttributes().toString();
			// This compares the string form of the list. Only a single entry "all", in any case,
			// gives "[all]". A list such as ["all", "cn"] gives "[all, cn]" and is still cleaned.
			if (!ss.equalsIgnoreCase("[all]")) {
				// An empty list is logged as a config error and the request goes on uncleaned.
				if (mRule.AddAttributes().size()>0) {
					MVDLogger.Log(logPrefix+"Operation not allowed on following attributes: "+ss,2);
					MVDOpUtilities.CleanRESAttributesByVector(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mRule.AddAttributes(), false);

					if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()==0) {						
						MVDLogger.Log(logPrefix+"->Rule cleaned all attributes, operation not legal': ",2);
						throw new MVDException(-1086);
					}
					MVDLogger.Log(logPrefix+"Requested attributes: "+ mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet().toString(),2);


				} // there were cleaning att

				else MVDLogger.Log("Error in config: No allowed attributes to add in rule "+ mRule,6);
			} // end if ss
			else MVDLogger.Log(logPrefix+"Operation allowed on ALL attributes (no cleaning)",2);
		}
		else MVDLogger.Log(logPrefix+"Not possible (all attributes required)",2);
	}


		//---------------------------------------------------- by user group
	private void ConvertReqAttributesByUserGroup() {
		// The session must have a user group, since it is dereferenced here without a check.
		logPrefix="UG("+mEngineData.MvdSessionsUserGroup().Name() +"): Conversion: ";
		if (MVDLogger.IsLogging(3)) {
			if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()>0) {
				MVDLogger.Log("Requested attributes: "+mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet().toString(),2);
			}
			else MVDLogger.Log("Requested attributes: All",2);
		} // end if debug

		// The converted map replaces the request's map, so all later steps see the mapped names.
		if (mEngineData.MvdSessionsUserGroup().EnableConvClient()) {
			if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()>0) {
				mOriginalAddRequest.getAttrSetAndValues().setAttrAndValues(MVDOpUtilities.ConvertAttributes(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mEngineData.MvdSessionsUserGroup().MapInAttr()));
				MVDLogger.Log(logPrefix+"Requested attributes: "+ mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet().toString(),2);
			}

			else MVDLogger.Log(logPrefix+"No conversion possible (all attributes required)",2);
		} // end if by user group
		else MVDLogger.Log(logPrefix+"No user group mapping required.",2);
	}



	// ********************************************************************************************************** BASIC PUBLIC

	/**
	 * Attributes preparation - step 1
	 * <p>Basic prep:
	 * - convert attributes by the session's user group mapping
	 * - clean attributes not allowed by the rule
	 * - fail if the rule cleaned all attributes
	 * @throws MVDException
	 */
	public void ReqAttributePreparationBasic() throws MVDException {
		mNodeType=33;
		logPrefix="(Node:"+mAcl.getQName()+"): ";

		// User-group conversion comes first so that the rule cleaning matches the converted names.
		ConvertReqAttributesByUserGroup();
		CleanReqAttributesByRule();

	} // ReqAttributePreparationBasic; end step 1


	// ********************************************************************************************************** DSS DEPENDANT
	
	/**
	 * Attributes preparation - StepDataSourceSpecific
	 * <ul><li>convert attributes depending on data source (mapping, scripted values)
	 * <li>check attribute syntax
	 * <li>clean attributes not available in the data source</ul>
	 * @throws MVDException
	 */
	public void ReqAttributePreparationDSSependant() throws MVDException {
		// Conversion runs before the syntax check and the cleaning, so both work on data-source
		// names and scripted values.
		ConvertReqAttributesByDataSource();
		checkSyntax();
		CleanReqAttributesByDataSource();
	}

	//---------------------------------------------------- by data source
	private void ConvertReqAttributesByDataSource() {
		logPrefix="(Node:"+mAcl.getQName()+", DS:"+mDataSource.NiceName()+"): Conversion: ";

		// if there are real attributes to convert (if not then all attributes specified in request)
		if (mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().size()>0) {

			mOriginalAddRequest.getAttrSetAndValues().setAttrAndValues(MVDOpUtilities.ConvertAttributes(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mDataSource.EffectiveRequestAttrMapping()));

			if (MVDLogger.IsLogging(2)) MVDLogger.Log(logPrefix+"Requested attributes: "+ mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues().keySet().toString(),2);

			// apply the data source's attribute scripts through the configured attribute class
				String str=MVDProxy.AttrClass();
				// Scripts are applied only when an attribute class is set and is not "None" (in
				// any case). Otherwise only the name mapping applies.
				if ((str!=null) && (!str.equalsIgnoreCase("None"))) {
					MVDAttributeFixInterface afix=mEngineData.getInitiatedAttrFixObject(str, mEngineGs);
					mOriginalAddRequest.getAttrSetAndValues().setAttrAndValues( MVDOpUtilities.FixAttributeValues(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(), mDataSource.EffectiveRequestAttrScripts(),afix));
				}
		} // end if there were real attr to convert
		else MVDLogger.Log(logPrefix+"Nothing to convert!",2);
	}

// ********************************************************************************************************** DSS DEPENDANT
		

	/**
	 * Starts the operation, retries it once if the first attempt returns -999, and then fetches the result code.
	 */
	public void CarryOutMVDAdd() throws MVDException {
		int iRes=super.CarryOutMVDNodeOperation(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues());
		if (iRes==-999) {
			iRes=super.CarryOutMVDNodeOperation(mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues());

		} // retry once
		// This runs once, after the last attempt, whether or not a retry happened.
		super.FetchResultCode();
	} // end add





/**
 * There are two independent checks: per-attribute rules and a whole-set method. Each needs an
 * attribute class. Without one, it only logs and does not throw.
 */
public void checkSyntax() throws MVDException {
	
	Vector syntaxrules=	mDataSource.getConfiguredSyntaxCheck();
	if ((syntaxrules!=null) && (syntaxrules.size()>0)) {
		String str=MVDProxy.AttrClass();
		if ((str!=null) && (!str.equalsIgnoreCase("None"))) {
			MVDAttributeFixInterface afix=mEngineData.getInitiatedAttrFixObject(str, mEngineGs);
			MVDOpUtilities.checkAttributeSyntax(mOriginalAddRequest.getDn(),mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(),mDataSource.getConfiguredSyntaxCheck(),afix);
		} // end if str
		else MVDLogger.Log("Syntax checking defined, but no attribute class configured.", 7);
	} // end if syntax check
						

	// check the entire attribute set with the configured add set method
	String syntaxchecksetmethod = mDataSource.getSyntaxCheckAddSetMethod();
	if ((syntaxchecksetmethod!=null) && (syntaxchecksetmethod.length()>0)) {
			String str=MVDProxy.AttrClass();
			if ((str!=null) && (!str.equalsIgnoreCase("None"))) {
				MVDAttributeFixInterface afix=mEngineData.getInitiatedAttrFixObject(str, mEngineGs);
				MVDOpUtilities.checkAddAttributeSyntaxWholeSet(mOriginalAddRequest.getDn(),mOriginalAddRequest.getAttrSetAndValues().getAttrAndValues(),mDataSource.getConfiguredSyntaxCheck(), afix,syntaxchecksetmethod);
			} // end if str
		else MVDLogger.Log("Syntax checking entire attribute set defined, but no attribute class configured.", 7);
	} // end if syntax check
}




} // MVDAddOperation
