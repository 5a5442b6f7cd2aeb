package com.sap.idm.jmx;

/**
 * Generic representation of a given attribute.
 */
public class SAP_ITSAM_IDM_Attribute implements Cloneable
{
	// the available texts for filter status set text
	private static final String[] FILTER_STATUS_SET_TEXTS = 
	{ 
		"Any",
		"Assigned",
		"Not Assigned"
	};

	// the id of the attribute property - if set to 0, no corresponding 
	// object property exists
	private int ID;
	// specifies whether the property should be shown when using the 
	// newObjectWizard method
	private boolean ShowPropertiesOnAdd;
	// specifies whether the AvailablePane should be shown (true) or only the
	// properties
	private boolean ShowAvailablePane;
	// show status: 0 = COLLAPSED, 1 = EDITABLE, 2 = HIDDEN
	private int ShowStatus;
	// attribute data type (see SAP_ITSAM_IDM_DataType)
	private int DataType;
	// the name of the attribute
	private String Name;
	// the display name of the attribute
	private String DisplayName;
	// the presentation type (see SAP_ITSAM_IDM_PresentationType)
	private int PresentationType;
	// the original presentation type which the attribute had from the 
	// registry
	private int OriginalPresentationType;
	// specifies whether the attribute has multiple values or not
	private boolean Multivalue;
	// specifies whether to force to enter the value twice for verification
	private boolean ConfirmInput;
	// if true, any value input will appear as masked (useful for passwords)
	private boolean HideInput;
	// tooltip for input element
	private String Tooltip;
	// possible values of the attribute (if pres. type is drop-down or multiple
	// choice
	private SAP_ITSAM_IDM_AllowedValue[] AllowedValues;
	// defines whether to create value help (for POSSIBLE VALUE) or force
	// selection of value from list (for ONLY POSSIBLE VALUE)
	private boolean ValueHelp;
	// if true, attribute is readonly whatever the role was assigned
	// (initiator, requestee etc...)
	private boolean ReadOnly;
	// if BreakType is 2 -> InputFor represents the list of tasks the attribute
	// belongs to
	// if BreakType is 3 -> InputFor represents the wizard -> step the 
	// attribute belongs to
	private String[] InputFor;
	// if BreakType is 3 -> Mandatory represents if the attribute is mandatory 
	// in the wizard-step it belongs to: if Mandatory is set to false, it won't
	// be mandatory for any task that comes in the background
	private boolean Mandatory;
	// if BreakType is 3 -> ShowReason represents if a reason must be provided
	// when rejecting a wizard-step (0 - do not show / do not force, 1 - show 
	// and force, 2 - show and don't force)
	private int ShowReason;
	// if breakType is 3 -> ShowVFVT represents if value from / value to are 
	// shown in a wizard step (for triggering a future assignment / setting a 
	// validity period)
	private boolean ShowVFVT;
	// if breakType is 3 -> ShowDiagram represents if a request flow diagram
	// is to be shown in a wizard step
	private boolean ShowDiagram;
	// if breakType is 3 -> ReferenceEntryType represents the type to which  
	// the reference refers: 0 = redirector (no reference), 1 = MX_ROLE, 2 = 
	// MX_PRIVILEGE
	private int ReferenceEntryType;
	// if breakType is 3 -> NumRowsToShow represents how many rows for the 
	// reference drop-down to show
	private int NumRowsToShow;
	// if breakType is 3 -> ShowSearch represents whether in the reference 
	// drop-down it shall be possible to also specify the search criteria for
	// reference
	private boolean ShowSearch;
	// if breakType is 3 -> BreakStepShowPrev represents whether the wizard 
	// step should display the Prev button or not
	private boolean BreakStepShowPrev;
	// if breakType is 3 -> BreakStepShowCancel represents whether the wizard 
	// step should display the Cancel button or not
	private boolean BreakStepShowCancel;
	// here it is defined from where the system should include the attributes 
	// of the context object when calling newObjectWizard method
	// -> 0 = N/A, 1 = OnlyShown, 
	// 2 = ShownAndHidden, 3 = AllRegistryContext, 4 = AllRegistry
	private int ShowContext;
	// the methodParametersId of the attribute (for proper attribute order 
	// related resolvements in the GUI label and value)
	private String MethodParametersId;
	// the caption of the attribute (for proper attribute order related 
	// resolvements in the GUI label and value)
	private String Caption;
	// the description of the attribute according to registry (for proper 
	// attribute order related resolvements in the GUI label and value)
	private String Description;
	// the elementName of the attribute (for proper attribute order related 
	// resolvements in the GUI label and value)
	private String ElementName;
	// if ReferenceEntryType has a value <> 0, here it is specified whether 
	// the drop-down for the attribute is displayed on one-level only or 
	// recursively (multiple level)
	private boolean FilterDirectOnly;
	// if ReferenceEntryType has a value <> 0, here it is specified whether by
	// default the drop-down for the list of privileges shall show the future
	// or not
	private boolean FilterShowFuture;
	// if ReferenceEntryType has a value <> 0, here it is specified which status
	// the drop-down for a given attribute must show: index into
	// FILTER_STATUS_SET_TEXTS (0 = Any, 1 = Assigned, 2 = Not Assigned)
	private int FilterStatusSetId;
	// if ReferenceEntryType has a value <> 0, here it is specified which status
	// the drop-down for a given attribute must show ("Any", "Assigned",
	// "Not Assigned")
	private String FilterStatusSetText;
	// if ReferenceEntryType has a value <> 0, here it is specified whether
	// the entries are shown by default (check flag) or not (uncheck the flag)
	private boolean DefaultShow;
	// if ReferenceEntryType has a value <> 0, specifies which entry 
	// types should be allowed to be chosen - by default
	// ["MX_ROLE", "MX_PRIVILEGE"] 
	private String AllowedEntryTypes[]; 
	// if ReferenceEntryType has a value <> 0, decides, if advanced search
	// is enabled - default true
	private boolean EnableAdvanceSearch;
	// if ReferenceEntryType has a value <> 0, the text of the search field
	private String FilterSearchField;
	// if ReferenceEntryType has a value <> 0, specifies if a search field
	// shall be enabled on the UI for this field
	private boolean EnableSearchField;
	// if ReferenceEntryType has a value <> 0, specifies the allowed 
	// entry type ID, to be set using setter
	private int AllowedEntryTypeId;
	// reference to registry reference type per attribute (relevant for
	// selector)
	private int AttributeReferenceType;
		
	// default constructor
	public SAP_ITSAM_IDM_Attribute()
	{
		ID = 0;
		ShowPropertiesOnAdd = false;
		ShowAvailablePane = false;
		ShowStatus = 0;
		DataType = 0;
		// Name, DisplayName and the other text fields start as null, while FilterSearchField
		// starts as "", so their getters can return null until set.
		Name = null;
		DisplayName = null;
		PresentationType = 0;
		OriginalPresentationType = 0;
		Multivalue = false;
		ConfirmInput = false;
		HideInput = false;
		Tooltip = null;
		AllowedValues = null;
		ValueHelp = false;
		ReadOnly = false;
		// BreakType is declared further down the class. Field order does not matter for
		// assignments in a constructor.
		BreakType = 0;
		ReferenceEntryType = 0;
		InputFor = null;
		Mandatory = false;
		ShowReason = 0;
		ShowVFVT = false;
		ShowDiagram = false;
		NumRowsToShow = 0;
		ShowSearch = false;
		BreakStepShowPrev = false;
		BreakStepShowCancel = false;
		ShowContext = 0;
		MethodParametersId = null;
		Caption = null;
		Description = null;
		ElementName = null;
		FilterDirectOnly = false;
		FilterShowFuture = false;
		FilterStatusSetId = 0;
		// The text is derived from the id, so a new attribute starts with id 0 and text "Any".
		FilterStatusSetText = FILTER_STATUS_SET_TEXTS[FilterStatusSetId];
		AllowedEntryTypeId = 0;
		// A new array per instance, so changing the array returned by getAllowedEntryTypes on one
		// attribute does not affect other attributes.
		AllowedEntryTypes = new String[] { "MX_ROLE", "MX_PRIVILEGE" };
		EnableAdvanceSearch = true;
		FilterSearchField = "";
		EnableSearchField = true;
		// DefaultShow is not set here, so it starts as false, Java's default for a boolean field.
		AttributeReferenceType = 0;
	}
			
	// constructor with attribute order information
	public SAP_ITSAM_IDM_Attribute(String MethodParametersId, String Caption, 
	   String Description, String ElementName)
	{
		// Runs the default constructor first, so every other field has its default before the
		// order information is stored.
		this();
		this.MethodParametersId = MethodParametersId;
		this.Caption = Caption;
		this.Description = Description;
		this.ElementName = ElementName;
	}

	// if breakType is not 0 -> specifies whether this attribute has only one 
	// value, more - if breakType is 1 -> not valid
	private int BreakType;
	
	/* GETTERS AND SETTERS */
	
	public int getID()
	{
		return (ID);
	}
	
	public void setID(int ID)
	{
		this.ID = ID;
	}
	
	public boolean getShowPropertiesOnAdd()
	{
		return (ShowPropertiesOnAdd);
	}
	
	public void setShowPropertiesOnAdd(boolean ShowPropertiesOnAdd)
	{
		this.ShowPropertiesOnAdd = ShowPropertiesOnAdd;
	}
	
	public boolean getShowAvailablePane()
	{
		return (ShowAvailablePane);
	}
	
	public void setShowAvailablePane(boolean ShowAvailablePane)
	{
		this.ShowAvailablePane = ShowAvailablePane;
	}
	
	public int getShowStatus()
	{
		return (ShowStatus);
	}
	
	public void setShowStatus(int ShowStatus)
	{
		this.ShowStatus = ShowStatus;
	}
	
	public int getDataType()
	{
		return (DataType);
	}
	
	public void setDataType(int DataType)
	{
		this.DataType = DataType;
	}
	
	public String getName()
	{
		return (Name);
	}
	
	public void setName(String Name)
	{
		this.Name = Name;
	}
	
	public String getDisplayName()
	{
		return (DisplayName);
	}
	
	public void setDisplayName(String DisplayName)
	{
		this.DisplayName = DisplayName;
	}
	
	public int getPresentationType()
	{
		return (PresentationType);
	}
	
	public void setPresentationType(int PresentationType)
	{
		this.PresentationType = PresentationType;
	}
	
	public boolean getMultivalue()
	{
		return (Multivalue);
	}
	
	public void setMultivalue(boolean Multivalue)
	{
		this.Multivalue = Multivalue;
	}
	
	public boolean getConfirmInput()
	{
		return (ConfirmInput);
	}
	
	public void setConfirmInput(boolean ConfirmInput)
	{
		this.ConfirmInput = ConfirmInput;
	}
	
	public boolean getHideInput()
	{
		return (HideInput);
	}
	
	public void setHideInput(boolean HideInput)
	{
		this.HideInput = HideInput;
	}
	
	public String getTooltip()
	{
		return (Tooltip);
	}
	
	public void setTooltip(String Tooltip)
	{
		this.Tooltip = Tooltip;
	}
	
	public SAP_ITSAM_IDM_AllowedValue[] getAllowedValues()
	{
		return (AllowedValues);
	}
	
	public void setAllowedValues(SAP_ITSAM_IDM_AllowedValue[] AllowedValues)
	{
		this.AllowedValues = AllowedValues;
	}
	
	public boolean getValueHelp()
	{
		return (ValueHelp);
	}
	
	public void setValueHelp(boolean ValueHelp)
	{
		this.ValueHelp = ValueHelp;
	}
	
	public boolean getReadOnly()
	{
		return (ReadOnly);
	}
	
	public void setReadOnly(boolean ReadOnly)
	{
		this.ReadOnly = ReadOnly;
	}
	
	public int getBreakType()
	{
		return (BreakType);
	}
	
	public void setBreakType(int BreakType)
	{
		this.BreakType = BreakType;
	}
	
	public String[] getInputFor()
	{
		return (InputFor);
	}
	
	public void setInputFor(String[] InputFor)
	{
		this.InputFor = InputFor;
	}
	
	public boolean getMandatory()
	{
		return (Mandatory);
	}
	
	public void setMandatory(boolean Mandatory)
	{
		this.Mandatory = Mandatory;
	}
	
	public int getShowReason()
	{
		return (ShowReason);
	}
	
	public void setShowReason(int ShowReason)
	{
		this.ShowReason = ShowReason;
	}
	
	public boolean getShowVFVT()
	{
		return (ShowVFVT);
	}
	
	public void setShowVFVT(boolean ShowVFVT)
	{
		this.ShowVFVT = ShowVFVT;
	}
	
	public boolean getShowDiagram()
	{
		return (ShowDiagram);
	}
	
	public void setShowDiagram(boolean ShowDiagram)
	{
		this.ShowDiagram = ShowDiagram;
	}
	
	public int getReferenceEntryType()
	{
		return (ReferenceEntryType);
	}
	
	public void setReferenceEntryType(int ReferenceEntryType)
	{
		this.ReferenceEntryType = ReferenceEntryType;
	}
	
	public int getNumRowsToShow()
	{
		return (NumRowsToShow);
	}
	
	public void setNumRowsToShow(int NumRowsToShow)
	{
		this.NumRowsToShow = NumRowsToShow;
	}
	
	public boolean getShowSearch()
	{
		return (ShowSearch);
	}
	
	public void setShowSearch(boolean ShowSearch)
	{
		this.ShowSearch = ShowSearch;
	}
	
	public boolean getBreakStepShowPrev()
	{
		return (BreakStepShowPrev);
	}
	
	public void setBreakStepShowPrev(boolean BreakStepShowPrev)
	{
		this.BreakStepShowPrev = BreakStepShowPrev;
	}
	
	public boolean getBreakStepShowCancel()
	{
		return (BreakStepShowCancel);
	}
	
	public void setBreakStepShowCancel(boolean BreakStepShowCancel)
	{
		this.BreakStepShowCancel = BreakStepShowCancel;
	}
	
	public int getShowContext()
	{
		return (ShowContext);
	}
	
	public void setShowContext(int ShowContext)
	{
		this.ShowContext = ShowContext;
	}
	
	public String getMethodParametersId()
	{
		return (MethodParametersId);
	}
	
	public String getCaption()
	{
		return (Caption);
	}
	
	public String getDescription()
	{
		return (Description);
	}
	
	public String getElementName()
	{
		return (ElementName);
	}
	
	public boolean getFilterDirectOnly()
	{
		return (FilterDirectOnly);
	}
	
	public boolean getFilterShowFuture()
	{
		return (FilterShowFuture);
	}
	
	public int getFilterStatusSetId()
	{
		return (FilterStatusSetId);
	}
	
	public int getAllowedEntryTypeId()
	{
		return (AllowedEntryTypeId);
	}
	
	public String getFilterStatusSetText()
	{
		return (FilterStatusSetText);
	}
	
	public void setFilterDirectOnly(boolean filterDirectOnly)
	{
		FilterDirectOnly = filterDirectOnly;
	}
	
	public void setFilterShowFuture(boolean filterShowFuture)
	{
		FilterShowFuture = filterShowFuture;
	}
	
	public void setFilterStatusSetId(int filterStatusSetId)
	{
		// An id outside 0..2 falls back to 0, so both 5 and -1 become 0 and the text becomes
		// "Any". Without this check the table lookup below would throw
		// ArrayIndexOutOfBoundsException.
		if (filterStatusSetId < 0 || 
			filterStatusSetId >= FILTER_STATUS_SET_TEXTS.length)
			filterStatusSetId = 0;
		
		FilterStatusSetId = filterStatusSetId;
		// Setting the id always sets the text from the same table, which keeps the two in step.
		// Calling setFilterStatusSetText alone changes only the text and leaves the id as it was.
		setFilterStatusSetText(FILTER_STATUS_SET_TEXTS[filterStatusSetId]);
	}
	
	public void setAllowedEntryTypeId(int allowedEntryTypeId)
	{
		// Negative ids become 0. There is no upper bound, so 3 is kept as is and
		// getAllowedEntryTypes then treats it like 0.
		if (allowedEntryTypeId < 0)
			allowedEntryTypeId = 0;

		AllowedEntryTypeId = allowedEntryTypeId;
	}
	
	public void setFilterStatusSetText(String filterStatusSetText)
	{
		FilterStatusSetText = filterStatusSetText;
	}
	
	public boolean isDefaultShow()
	{
		return DefaultShow;
	}

	public void setDefaultShow(boolean defaultShow)
	{
		DefaultShow = defaultShow;
	}

	@Override
	public Object clone()
	throws CloneNotSupportedException
	{
		// super.clone copies every field by reference, and it does not throw here because this
		// class implements Cloneable. The two arrays below are then rebuilt so the clone does not
		// share them. AllowedEntryTypes is not rebuilt, so the clone and the original share that
		// array.
		SAP_ITSAM_IDM_Attribute attr = 
		   (SAP_ITSAM_IDM_Attribute) super.clone();
		if (this.AllowedValues != null)
		{
			// Each allowed value is cloned as well, so editing a value in the clone leaves the
			// original unchanged. A null element makes this throw NullPointerException. A null
			// array stays null in the clone through the shallow copy.
			SAP_ITSAM_IDM_AllowedValue[] allowedVals = new SAP_ITSAM_IDM_AllowedValue[this.AllowedValues.length];
			for (int i = 0, leni = allowedVals.length; i < leni; i++)
			{
				allowedVals[i] = (SAP_ITSAM_IDM_AllowedValue) this.AllowedValues[i].clone();
			}
			attr.setAllowedValues(allowedVals);
		}
		if (this.InputFor != null)
		{
			// A new array holding the same String references. Strings cannot change, so copying
			// the references is enough to separate the two attributes.
			String[] inFor = new String[this.InputFor.length];
			for (int i = 0, leni = inFor.length; i < leni; i++)
			{
				inFor[i] = this.InputFor[i];
			}			
			attr.setInputFor(inFor);
		}

		return (attr);
	}

	public String[] getAllowedEntryTypes()
	{
		// Maps the id to entry types: 0 returns the stored array itself, 1 a new {"MX_PRIVILEGE"},
		// 2 a new {"MX_ROLE"}, and any other value the stored array again. A caller can change the
		// result without touching this object only for 1 and 2.
		if (this.AllowedEntryTypeId == 0)
			return (this.AllowedEntryTypes);
		else
			if (this.AllowedEntryTypeId == 1)
				return (new String[] { "MX_PRIVILEGE" });
			else
				if (this.AllowedEntryTypeId == 2)
					return (new String[] { "MX_ROLE" });
		
		// default to return the same
		return (this.AllowedEntryTypes);
	}

	public void setAllowedEntryTypes(String[] allowedEntryTypes)
	{
		AllowedEntryTypes = allowedEntryTypes;
	}

	public boolean isEnableAdvanceSearch()
	{
		return EnableAdvanceSearch;
	}

	public void setEnableAdvanceSearch(boolean enableAdvanceSearch)
	{
		EnableAdvanceSearch = enableAdvanceSearch;
	}

	public String getFilterSearchField()
	{
		return FilterSearchField;
	}

	public void setFilterSearchField(String filterSearchField)
	{
		FilterSearchField = filterSearchField;
	}

	public boolean isEnableSearchField()
	{
		return EnableSearchField;
	}

	public void setEnableSearchField(boolean enableSearchField)
	{
		EnableSearchField = enableSearchField;
	}

	public int getAttributeReferenceType()
	{
		return AttributeReferenceType;
	}

	public void setAttributeReferenceType(int attributeReferenceType)
	{
		AttributeReferenceType = attributeReferenceType;
	}

	public int getOriginalPresentationType()
	{
		return OriginalPresentationType;
	}

	public void setOriginalPresentationType(int originalPresentationType)
	{
		OriginalPresentationType = originalPresentationType;
	}	
}
