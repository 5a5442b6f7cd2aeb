package com.sap.idm.jmx.exceptions;

import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportMessage;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;

import java.util.ArrayList;

/**
 * This exception aggregates all kinds of idm-exceptions to one type.
 *
 * It serves typically as top-level-exception to transport errors in a chain. Every child thrown from a subensystem
 * shall get locked into an IdmException and the next subensystem shall then add additional messages usinf
 * addMessage().
 */

public class IdmException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Next link in a singly linked chain of messages; the instance the caller holds is the head.
     */
    private IdmException mNextException;
    private int mSeverity;
    /**
     * Stays 0 unless a constructor or setErrorCode sets it; it never feeds the result code or the
     * converted messages.
     */
    private int mErrorCode = 0;

    /**
     * Constructs a new IdmException object.
     *
     */
    public IdmException() {
        // Severity 0 with an empty message, so it never raises the result code of a chain.
        this(0, "");
    }

    /**
     * Constructs a new IdmException object.
     *
     * @param aSeverity The severity of this exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message for this exception.
     */
    public IdmException(int aSeverity, String aMessage) {
        super(aMessage);

        mSeverity = aSeverity;
        mNextException = null;
    }

    /**
     * Constructs a new IdmException object.
     *
     * @param aSeverity The severity of this exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message for this exception.
     * @param aErrorCode The current error code
     */
    public IdmException(int aSeverity, String aMessage, int aErrorCode) {
        super(aMessage);

        mSeverity = aSeverity;
        mNextException = null;
        mErrorCode = aErrorCode;
    }

    /**
     * Constructs a new IdmException object and adds it to this exception
     *
     * @param aSeverity The severity of this exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message for this exception.
     * @param aLinkTo The new exception will be linked to this exception.
     */
    public IdmException(int aSeverity, String aMessage, IdmException aLinkTo) {
        this(aSeverity, aMessage);
        // This changes aLinkTo, not the new object: its next link now points here and replaces any
        // link it had. addMessage calls this only on the tail, where the link is still null.
        aLinkTo.linkTo(this);
    }

    /**
     * Constructs a new IdmException object and adds it to this exception
     *
     * @param aSeverity The severity of this exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message for this exception.
     * @param aErrorCode The current error code
     * @param aLinkTo The new exception will be linked to this exception.
     */
    public IdmException(int aSeverity, String aMessage, int aErrorCode, IdmException aLinkTo) {
        this(aSeverity, aMessage, aErrorCode);
        aLinkTo.linkTo(this);
    }

    private void linkTo(IdmException aException) {
        mNextException = aException;
    }

    /**
     * Returns the result code for this exception.
     *
     * @return The result code for this exception.
     */
    public int calculateResultCode() {
        // The result code is the highest severity from this node to the end of the chain. For
        // example, severities 0, 3 and 1 give 3. Recursion depth grows with chain length.
        int mycode = mSeverity;
        int chaincode = (mNextException == null) ? 0 : mNextException.calculateResultCode();

        return Math.max(mycode, chaincode);
    }

    /**
     * This method is used to convert idm-exceptions to the corresponding exceptions thrown by the jmx-interface.
     *
     * This method must be called only on the top-level exception. This method creates recursively all necessary
     * sub-exceptions and calculates it result code.
     *
     * @return An exception object understood by jmx-clients
     */
    public SAP_ITSAM_IDM_ImportConfigResult convertToImportConfigResult() {
        // collect all messages
        ArrayList msg = new ArrayList();
        // Walks from this node to the tail, so messages keep the order they were added in. Nodes
        // before this one are not included.
        for (IdmException ex = this; ex != null; ex = ex.mNextException) {
            msg.add(ex.convertToImportMessage());
        }

        SAP_ITSAM_IDM_ImportMessage[] messages = new SAP_ITSAM_IDM_ImportMessage[msg.size()];
        // The array is pre-sized, and the cast is needed because the list is raw.
        messages = (SAP_ITSAM_IDM_ImportMessage[]) msg.toArray(messages);

        int resultcode = this.calculateResultCode();

        SAP_ITSAM_IDM_ImportConfigResult res = new SAP_ITSAM_IDM_ImportConfigResult();
        res.setResultCode(resultcode);
        res.setMessage(messages);

        return res;
    }

    /**
     * This method is used to convert idm-exceptions to the corresponding exceptions thrown by the jmx-interface.
     *
     * This method must be called only on the top-level exception. This method creates recursively all necessary
     * sub-exceptions and calculates it result code.
     *
     * @return An exception object understood by jmx-clients
     */
    public SAP_ITSAM_IDM_Result convertToResult() {
        // collect all messages
        ArrayList msg = new ArrayList();
        for (IdmException ex = this; ex != null; ex = ex.mNextException) {
            msg.add(ex.convertToMessage());
        }

        SAP_ITSAM_IDM_Message[] messages = new SAP_ITSAM_IDM_Message[msg.size()];
        messages = (SAP_ITSAM_IDM_Message[]) msg.toArray(messages);

        int resultcode = this.calculateResultCode();

        SAP_ITSAM_IDM_Result res = new SAP_ITSAM_IDM_Result();
        res.setResultCode(resultcode);
        res.setMessage(messages);

        return res;
    }

    /**
     * Only the message and severity are copied; the error code is not carried over.
     */
    private SAP_ITSAM_IDM_Message convertToMessage() {
        SAP_ITSAM_IDM_Message msg = new SAP_ITSAM_IDM_Message();
        msg.setMessage(getMessage());
        msg.setSeverity(mSeverity);

        return msg;
    }

    private SAP_ITSAM_IDM_ImportMessage convertToImportMessage() {
        SAP_ITSAM_IDM_ImportMessage msg = new SAP_ITSAM_IDM_ImportMessage();
        msg.setMessage(getMessage());
        msg.setSeverity(mSeverity);

        return msg;
    }

    /**
     * Adds a new exception to this exception hierarchy.
     *
     * Exceptions will be added at the end of a chain of exceptions.
     *
     * @param aSeverity The severity of the new exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message of the new exception.
     */
    public void addMessage(int aSeverity, String aMessage) {
        if (mNextException == null) {
            // The constructor links the new exception to this tail, so the returned object need
            // not be kept.
            new IdmException(aSeverity, aMessage, this);
        } else {
            // Recurses down to the tail, so each append walks the whole chain.
            mNextException.addMessage(aSeverity, aMessage);
        }
    }

    /**
     * Adds a new exception to this exception hierarchy.
     *
     * Exceptions will be added at the end of a chain of exceptions.
     *
     * @param aSeverity The severity of the new exception. Can be 0 for informal exception, 1 for warnings and 3 for
     *            errors. Severity 0 is for informational datails where no action has to be taken. Severity 3 is for
     *            errors where an error message should be shown to the user.
     * @param aMessage The message of the new exception.
     * @param aErrorCode The current error code
     */
    public void addMessage(int aSeverity, String aMessage, int aErrorCode) {
        if (mNextException == null) {
            new IdmException(aSeverity, aMessage, aErrorCode, this);
        } else {
            mNextException.addMessage(aSeverity, aMessage, aErrorCode);
        }
    }

    /**
     * Returns the error code
     *
     * @return The current error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Set the error code
     *
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }
}
