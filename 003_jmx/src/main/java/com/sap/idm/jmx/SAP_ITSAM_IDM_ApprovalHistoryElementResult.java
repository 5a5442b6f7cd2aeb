package com.sap.idm.jmx;

/**
 * Holds the history array and its status Result. Both are null until set, including after the
 * error constructor.
 */
public class SAP_ITSAM_IDM_ApprovalHistoryElementResult {

	/* defined local variables                                */
	/** result status code	                                   */
	private SAP_ITSAM_IDM_Result Result;
	/** List of history elements, which were found in the data */
	private SAP_ITSAM_IDM_ApprovalHistoryElement[] History;
	/* defined local variables ode                            */

	/* This section is required for errors */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* End of section */

	/* public constructor */
  public SAP_ITSAM_IDM_ApprovalHistoryElementResult() 
	{
		super();
	}

  /* constructor for errors */
  public SAP_ITSAM_IDM_ApprovalHistoryElementResult(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	/* getter and setter for Result status */
	public SAP_ITSAM_IDM_Result getResult() {
		return Result;
	}
	
	public void setResult(SAP_ITSAM_IDM_Result result) {
		Result = result;
	}
	/* End of getter and setter for Result status */
	
	/* getter and setter for History */
	public SAP_ITSAM_IDM_ApprovalHistoryElement[] getHistory() {
		return History;
	}
	
	/**
	 * Stores the reference as given. Null and an empty array are both accepted and returned
	 * unchanged by getHistory.
	 */
	public void setHistory(SAP_ITSAM_IDM_ApprovalHistoryElement[] History) {
		this.History = History;
	}	
	/* End of getter and setter for History */

	/* Getter generisch fuer Errors */
	public String getMethodParametersId() {
		return MethodParametersId;
	}
	
	public String getCaption() {
		return Caption;
	}		
	public String getDescription() {
		return Description;
	}
	
	public String getElementName() {
		return ElementName;
	}
	/* Getter generisch fuer Errors ode	*/

}
