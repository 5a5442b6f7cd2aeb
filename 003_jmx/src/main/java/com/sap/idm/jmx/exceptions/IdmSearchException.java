package com.sap.idm.jmx.exceptions;

import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.ic.entities.Entry;

/**
 * A severity 0 exception that also carries the entries found, so a search can report a warning
 * together with the entries it did return.
 */
public class IdmSearchException extends IdmException {

    Entry[] mEntryResult = null;

    public IdmSearchException(Entry[] aEntryResult, String aWarning) {
        super(0, aWarning);
        mEntryResult = aEntryResult;
    }

    public Entry[] getEntryResult() {
        // Null becomes an empty array so the JMX result never gets a null entry list; a non-null
        // array is returned as it is.
        if (mEntryResult == null) {
            return new Entry[0];
        }
        return mEntryResult;
    }

    /**
     * This method is used to convert idm-exceptions to the corresponding exceptions thrown by the jmx-interface.
     *
     * This method must be called only on the top-level exception. This method creates recursively all necessary
     * sub-exceptions and calculates it result code.
     *
     * @return An exception object understood by jmx-clients
     */
    public SAP_ITSAM_IDM_EntryResult convertToEntryrResult() {
        // Messages and the result code come from the whole chain, so added messages can raise the
        // severity above 0.
        SAP_ITSAM_IDM_Result res = super.convertToResult();

        SAP_ITSAM_IDM_EntryResult entryres = new SAP_ITSAM_IDM_EntryResult();
        entryres.setEntry(this.getEntryResult());
        entryres.setResult(res);

        return entryres;
    }

}
