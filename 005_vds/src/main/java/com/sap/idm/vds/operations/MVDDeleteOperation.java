/*
 * Runs a delete on the node by calling the inherited node operation with no parameters, repeating
 * once if it returns -999, then fetching the result code.
 */
package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.message.MxRequest;

public class MVDDeleteOperation extends MVDCommonAMDOperation {

	public MVDDeleteOperation(MxRequest mxReq, Engine aEng) {
		super(mxReq, aEng);
	}

	public void CarryOutMVDDelete() throws MVDException {
		int iRes = super.CarryOutMVDNodeOperation(null);
		// retry once
		if (iRes == -999) {
			iRes = super.CarryOutMVDNodeOperation(null);
		}
		super.FetchResultCode();
	}

}
