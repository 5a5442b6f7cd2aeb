package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.message.MxOperation;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

/**
 * Search operation implemented by the engine.
 *
 */
public class SearchOperation implements MxOperation {
    /**
     * Utility inner object implementing the search operation.
     */
    MVDSearchOperation mvdSearchOperation = null;

    /**
     * Constructor accepting the request and the engine which works on the
     * search.
     * 
     * @param mxrequest
     *            The search request to handle.
     * @param aEng
     *            The engine which is processing this search.
     */
    public SearchOperation(MxRequest mxrequest, Engine aEng) {
        mvdSearchOperation = new MVDSearchOperation(mxrequest, aEng);
    }

    /**
     * Carry out the search.
     * 
     * @return The result object.
     */
    public MxResponse mxperform() {
        // The five steps run in this fixed order. Any MVDException from any of them becomes an
        // error response below instead of leaving this method.
        try {
            mvdSearchOperation.PrepareMVDSearch();
            mvdSearchOperation.EvaluateAndPrepareMVDNodes();
            mvdSearchOperation.CarryOutMVDNodeSearches();
            mvdSearchOperation.PostProcessResults();
            mvdSearchOperation.FetchResultCode();

            MxResponse fullfilledSearch = mvdSearchOperation
                    .fetchAllSearchResults();
            return fullfilledSearch;

        } catch (MVDException e) {
            int opRes = e.errNumber();
            String opMess = e.errMessage();
            int opTmp;
            String errTmp;

            // Error numbers fall into three bands. Zero and values below -1000 are mapped through
            // MVDError. Everything else is passed on unmapped, together with the exception's own
            // message.
            if (opRes == 0) {
                // No error - and no additional error message
                opTmp = MVDError.GetMapping(opRes);
                errTmp = MVDError.GetAdditionalInfo(opRes); // Fetch additional
                // message
                MVDLogger.Log("Exception - but no error", 2);

            } else if (opRes < -1000) {
                // We have a top level error already mapped
                opTmp = MVDError.GetMapping(opRes);
                errTmp = MVDError.GetAdditionalInfo(opRes); // Fetch additional
                // message

                if (opRes != -1200) {
                    MVDLogger.Log("Exception: " + errTmp, 4);
                } else {
                    // Just a warning - actually no error at all
                    MVDLogger.Log("Exception - but no error", 2);
                }

            } else {
                if (opMess != null && opMess.length() > 0) { // just log
                    // unknown errors
                    MVDLogger.Log("Exception: " + opMess, 6, e);
                }
                // Unknown error is (should be) unmapped
                opTmp = opRes;
                // A null message becomes empty, so errTmp is never null when toString and setError
                // use it below.
                errTmp = (opMess != null) ? opMess : "";
            }

            MVDLogger.Log("Returning: opResult:" + opTmp + ",info: ("
                    + errTmp + ")", 2);

            // The result code and message are stored in the engine data before the response is
            // built, so both carry the same values.
            mvdSearchOperation.getEngineData().MvdDebit().SetResultCode(opTmp);
            mvdSearchOperation.getEngineData().MvdDebit().SetResultMessage(
                    errTmp.toString());

            MxResponse LdapOperationResult = new MVDSearchResults();

            // 99999 is not sent as an error. The transfer bytes of masterResults are passed on
            // with it instead.
            if (opTmp == 99999) {
                LdapOperationResult.setTransBytes(opTmp, mvdSearchOperation
                        .masterResults.getTransBytes());
            } else {
                LdapOperationResult.setError(opTmp, errTmp);
            }

            return LdapOperationResult;

        } catch (Exception e) {
            // Any other exception gives result code 2 with an empty message. Nothing is logged and
            // the engine data is left unchanged.
            MxResponse lm = new MVDSearchResults();
            lm.setError(2, "");
            return lm;
        }
    }

}
