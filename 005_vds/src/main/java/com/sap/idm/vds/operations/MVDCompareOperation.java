/*
 * Handles a compare request by rewriting its single compare attribute name in two mapping stages,
 * then running the inherited node operation with a filter built from attribute and value.
 * ReqAttributePreparationBasic applies the session user group's inbound mapping.
 * ReqAttributePreparationDSSependant then applies the data source's request mapping to the result.
 * Both stages change the same MxCompare in place, so CarryOutMVDCompare sends whatever attribute
 * name the earlier calls left.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.ldapv3.Filter;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.util.MxSPMLv2_Util;

import java.util.HashMap;

public class MVDCompareOperation extends MVDCommonAMDOperation {

	/**
	 * Cast from the constructor argument; the mapping stages overwrite its compare attribute, so
	 * after preparation the getter returns the mapped name, not the client's.
	 */
	private MxCompare mOriginalCompareRequest = null;

	public MxCompare getOriginalMxCompareRequest() {
		return mOriginalCompareRequest;
	}

	public MVDCompareOperation(MxRequest mxcompare, Engine aEng) {
		super(mxcompare, aEng);
		// Throws ClassCastException if the request passed in is not an MxCompare.
		mOriginalCompareRequest = (MxCompare) mxcompare;
	}

	public void ReqAttributePreparationBasic() throws MVDException {
		mNodeType = 33;
		logPrefix = "(Node:" + mAcl.getQName() + "): ";
		ConvertReqAttributesByUserGroup();

	}

	public void ReqAttributePreparationDSSependant() throws MVDException {
		ConvertReqAttributesByDataSource();
	}
	
	/**
	 * this method converts the attributes in the request (client to VDS) according to the configured attribute mapping (user group mapping)
	 */

	private void ConvertReqAttributesByUserGroup() {
		logPrefix = "UG(" + mEngineData.MvdSessionsUserGroup().Name() + "): Conversion: ";

		// When client conversion is off, the attribute keeps the name the client sent.
		if (mEngineData.MvdSessionsUserGroup().EnableConvClient()) {
			String cattr = mOriginalCompareRequest.getCompAttr();

			if (mEngineData.MvdSessionsUserGroup().MapInAttr() == null) {
				MVDLogger.Log(logPrefix + "No attribute mapping specified", 2);
			} else {
				// The lookup uses the name exactly as received; with a mapping {mail -> email}, a
				// compare on mail becomes a compare on email, and an unmapped name is left
				// unchanged.
				if (mEngineData.MvdSessionsUserGroup().MapInAttr().containsKey(cattr)) {
					mOriginalCompareRequest.setCompAttr((String) mEngineData.MvdSessionsUserGroup().MapInAttr().get(cattr));

					MVDLogger.Log(logPrefix + "Compare attribute converted to: " + mOriginalCompareRequest.getCompAttr(), 2);
				} else {
					MVDLogger.Log(logPrefix + "not neccessary", 2);
				}
			}
		} else {
			MVDLogger.Log(logPrefix + "No user group mapping required." , 2);
		}
	}
	
	/**
	 * this method converts the attributes in the request (client to VDS) according to the configured attribute mapping (data source)
	 */

	private void ConvertReqAttributesByDataSource() {
		logPrefix = "(Node:" + mAcl.getQName() + ", DS:" + mDataSource.NiceName() + "): Conversion: ";

		// Reads the name after user group mapping, so the mappings chain: client mail -> user
		// group email -> data source key must be email.
		String cattr = mOriginalCompareRequest.getCompAttr();
		// A null data source mapping only logs; the attribute passes through unchanged.
		if (mDataSource.EffectiveRequestAttrMapping() == null) {
			MVDLogger.Log(logPrefix + "No attribute mapping specified", 2);
		} else {
			if (mDataSource.EffectiveRequestAttrMapping().containsKey(cattr)) {
				mOriginalCompareRequest.setCompAttr((String) mDataSource.EffectiveRequestAttrMapping().get(cattr));

				MVDLogger.Log(logPrefix + "Compare attribute converted to: " + mOriginalCompareRequest.getCompAttr(), 2);
			} else {
				MVDLogger.Log(logPrefix + "not neccessary", 2);
			}
		}
	}

	public void CarryOutMVDCompare() throws MVDException {
		HashMap compareparams = new HashMap();
		compareparams.put("LDAP_COMPATTR", mOriginalCompareRequest.getCompAttr());
		compareparams.put("LDAP_COMPVALUE", mOriginalCompareRequest.getCompValue());
		// Only the value is escaped, so filter special characters inside it are not read as filter
		// syntax; the attribute name is inserted as it stands.
		String urlfilter = mOriginalCompareRequest.getCompAttr() + "=" + MxSPMLv2_Util.escapeFilterValue(mOriginalCompareRequest.getCompValue());
		Filter filter = new Filter(urlfilter);
		// Translates the same filter into the data source's own filter form, using the ACL's data
		// source.
		String dbfilter = filter.toDBFilter(mAcl.getDataSource());
		compareparams.put("LDAP_FILTER", urlfilter);
		compareparams.put("LDAP_DBFILTER", dbfilter);
		// The base operation receives the raw attribute and value plus both filter forms, under
		// fixed key names.
		int iRes = super.CarryOutMVDNodeOperation(compareparams);
		// retry once
		if (iRes == -999) {
			iRes = super.CarryOutMVDNodeOperation(compareparams);
		}
		// The result code is fetched once, after the first attempt or the repeat.
		super.FetchResultCode();
	}

}
