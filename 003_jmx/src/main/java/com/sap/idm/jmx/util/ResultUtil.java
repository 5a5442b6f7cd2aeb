package com.sap.idm.jmx.util;

import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportMessage;
import com.sap.idm.jmx.ic.entities.Result;

/**
 * Creates the result objects that the service operations return.
 */
public class ResultUtil {

	/**
	 * @return a result without messages and result code 0 (OK)
	 */
	public static Result getOKMessage() {
		Result result = new Result();
		result.setResultCode(0);
		return result;
	}

	/**
	 * Creates a result with one message.
	 * 
	 * @param aSeverity the severity of the message (0 = info, 1 = warning, 2 = error)
	 * @param aMessage the message text
	 * @param aResultCode the result code
	 * @return the result
	 */
	public static Result getMessage(int aSeverity, String aMessage, int aResultCode) {
		Result result = new Result();
		result.addMessage(aSeverity, aMessage);
		result.setResultCode(aResultCode);
		return result;
	}

	/**
	 * Creates the result of a configuration import or test with one message, stamped now.
	 * 
	 * @param aSeverity the severity of the message (0 = info, 1 = warning, 2 = error)
	 * @param aMessage the message text
	 * @param aResultCode the result code
	 * @return the import result
	 */
	public static SAP_ITSAM_IDM_ImportConfigResult getImportMessage(int aSeverity, String aMessage, int aResultCode) {
		SAP_ITSAM_IDM_ImportMessage message = new SAP_ITSAM_IDM_ImportMessage();
		message.setTimestamp(String.valueOf(System.currentTimeMillis()));
		message.setSeverity(aSeverity);
		message.setMessage(aMessage);
		SAP_ITSAM_IDM_ImportConfigResult result = new SAP_ITSAM_IDM_ImportConfigResult();
		result.setMessage(new SAP_ITSAM_IDM_ImportMessage[] { message });
		result.setResultCode(aResultCode);
		return result;
	}
}
