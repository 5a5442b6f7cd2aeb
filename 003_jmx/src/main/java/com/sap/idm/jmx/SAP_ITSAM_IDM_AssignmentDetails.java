package com.sap.idm.jmx;

/**
 * Details of one assignment. The ints default to 0, IsLeaf to false and the reference fields to
 * null. The error fields are read-only after construction.
 */
public class SAP_ITSAM_IDM_AssignmentDetails 
{
	
	private int Mskey = 0;
	private int AssignmentUniqueID = 0;
	private String DisplayName = null;
	private int Status = 0;
	private String Text = null;
	private boolean IsLeaf = false;
	/**
	 * Parent ids are held as strings while AssignmentUniqueID is an int, so matching a parent to a
	 * child needs a conversion.
	 */
	private String[] ParentAssignmentUniqueID = null;					
	
	/* Genric-Attribute for error           */
	private String MethodParametersId = null;
	private String Caption = null;
	private String Description = null;
	private String ElementName = null;	
	/* Genric-Attribute for error ode       */
	
	public SAP_ITSAM_IDM_AssignmentDetails() 
	{
		super();
	}
	
	public SAP_ITSAM_IDM_AssignmentDetails(String MethodParametersId,String Caption,String Description,String ElementName)
	{
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}
	
	
	/* Getter and Setter */
	
	/* Begin  Mskey */
	public int getMskey() 
	{
		return Mskey;
	}
	public void setMskey(int Mskey) 
	{
		this.Mskey = Mskey;
	}
	/* End Mskey */
		
	/* Begin AssignmentUniqueID */
	public int getAssignmentUniqueID() 
	{
		return AssignmentUniqueID;
	}
	public void setAssignmentUniqueID(int AssignmentUniqueID) 
	{
		this.AssignmentUniqueID = AssignmentUniqueID;
	}
	/* End AssignmentUniqueID */	
	
	/* Begin DisplayName */
	public String getDisplayName() 
	{
		return DisplayName;
	}
	public void setDisplayName(String DisplayName) 
	{
		this.DisplayName = DisplayName;
	}
	/* End DisplayName */		
		
	/* Begin  Status */
	public int getStatus() 
	{
		return Status;
	}
	public void setStatus(int Status) 
	{
		this.Status = Status;
	}
	/* End Status */

	/* Begin  Text */
	public String getText() 
	{
		return Text;
	}
	public void setText(String Text) 
	{
		this.Text = Text;
	}
	/* End Text */
	
	/* Begin  IsLeaf */
	public boolean getIsLeaf() 
	{
		return IsLeaf;
	}
	public void setIsLeaf(boolean IsLeaf) 
	{
		this.IsLeaf = IsLeaf;
	}
	/* End IsLeaf */
	
	/* Begin  ParentAssignmentUniqueID */
	public String[] getParentAssignmentUniqueID() 
	{
		return ParentAssignmentUniqueID;
	}
	/**
	 * Stores the array reference without copying. The field stays null unless this setter runs
	 * with an array.
	 */
	public void setParentAssignmentUniqueID(String[] ParentAssignmentUniqueID) 
	{
		this.ParentAssignmentUniqueID = ParentAssignmentUniqueID;
	}
	/* End ParentAssignmentUniqueID */	
	

	/* Getter and Setter ode */	
	
	
	/* Begin of Section - Error Getter*/
  public String   getMethodParametersId() {	return MethodParametersId; }
	public String   getCaption() {return Caption; }
	public String   getDescription() {return Description; }
	public String   getElementName() {return ElementName; }
	/* End of Section - Error Getter*/
}
