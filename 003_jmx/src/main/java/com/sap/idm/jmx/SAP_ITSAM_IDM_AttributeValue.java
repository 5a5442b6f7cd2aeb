/*
 * Holds one attribute value of an entry as a plain mutable bean: identifiers, the value and its
 * display text, validity and modification timestamps, context, assignment and approval details,
 * execution and link states, and status. The fields are private and are reached only through
 * getters and setters that store or return them directly, with no validation or copying. The
 * four-argument constructor fills the descriptive fields that the result wrapper also carries, and
 * everything else is set field by field afterwards. equals and hashCode test the same fields, all
 * but OriginalAttributeName, EntrytypeId, ValueId and UniqueName, so an instance works as a value
 * key only while it is left unchanged.
 */
package com.sap.idm.jmx;

import java.util.Arrays;

public class SAP_ITSAM_IDM_AttributeValue {
	
	/**
	  * Internal attribute handle for attribute class.
	  */
	private int AttributeID = 0;
	/**
	  * Attribute ID as used by the UI.
	  */
	private int UIAttributeID = 0;
	 /**
	  * Name of the attribute.
	  */
	private String AttributeName = null;
	 
	/**
	 * Left out of equals and hashCode, unlike AttributeName, so two instances that differ only in
	 * this name still compare equal and hash alike.
	 */
	private String OriginalAttributeName = null;
	 /**
	  * Will be filled with the reason only if the attribute has been
	  * modified in the current reviews.
	  */
	private String ModReason = null;
	 
	private String ContextDisplayName = null;
	
	/**
	  * If the value has been modified in the hypothetical tree this flag will be set
	  * to boolean 'true'.
	  */
	private boolean IsDirty = false;
	
	/**
	  * Context pointer of the attribute value. Always 0 if it is not a context
	  * attribute.
	  */
	private int ContextId = 0;
	 /**
	  * ENTITY TYPE pointer of the context, if the attribute is in context.
	  */
	private int ContextEntryTypeId = 0;
	
	private String ContextEntryTypeDisplayName = null;
	
	/**
	  * A value 0 means thas this value is not assigned to the object.
	  * A value -1 has the semantic "immer gueltig". 	<-- "valid forever"
	  * To see if a value is currently assigned to the object only check this
	  * value for 0L, because the attribute value entries which were
	  * just inserted in the hypothetical tree have this value set to 0.
	  */
	private long DirectValidTo = 0L;
	/**
	  * This value is the effective timestamp of the value after the
	  * modification took place. It is only set for modified items.
	  */
	private long ModValidFrom = 0L;
	
	/**
	  * This value is the effective timestamp of the value after the
	  * modification took place. It is only set for modified items.
	  */
	private long ModValidTo = 0L;
	/**
	  * ENTITY TYPE pointer.
	  */
	private int EntrytypeId = 0;
	
	/**
	  * The value of the attribute, always held as a string.
	  */
	private String Value = null;
	
	/**
	 * Also left out of equals and hashCode, as are EntrytypeId and UniqueName, so instances that
	 * differ only in these identifiers are treated as the same value.
	 */
	private int ValueId = 0; 
	/**
	  * Value validity start.
	  */
	private long ValidFrom = 0L; 
	/**
	  * Value will be valid until.
	  */
	private long ValidTo = 0L;
	
	/**
	  * The operation mode to be used when updating.
	  */
		private int Operation = 0;
	
	private String DirectReason = null;
	
		/**
	  * Attribute value displayed in the web interface.
	 */
	private String DisplayValue= null;
	/**
	  * The unique name of a value.
	  */
	private String UniqueName = null;
	
	/**
	  * The execution state.
	  */
	private int State= 0;
	
	/**
	  * StatusText only valid if the state does not equal SUCCESSFUL.
	  */
	private String StatusText = null;
	 /**
	  * Internal Unique identifier of a role assignment of a account to a role.
	  */
	private int AssignmentUniqueID = 0;
	
	/**
	 * Held by reference: setCtxIds stores the caller's array and getCtxIds hands back that same
	 * array, so editing its elements later changes what equals and hashCode see. It is compared
	 * element by element, and a null array equals only another null array.
	 */
	private String[] CtxIds = null;
	
	/**
	  * Direct valid from attribute.
	  */
			private long DirectValidFrom = 0L;
	
	/**
	  * If the entry is a directly assigned attribute this value will contain
	  * a Boolean 'true'.
	  * 'false' means that the attribute value is assigned through a role.
	  */
	private boolean DirectAssigned = false;
	
	private int StatusCode  = 0;

	/**
	 * Set by the four-argument constructor or by setMethodParametersId. Together with Caption,
	 * Description and ElementName it mirrors the descriptive fields of the result wrapper.
	 */
	private String MethodParametersId = null;
	/**
	  * The caption of the data entity element itself.
	  */
	private String Caption = null;
	/**
	  * A description which is mostly used as ToolTipText.
	  */
	private String Description = null;
	/**
	  * The element name, the technical name used for calculations.
	  */
	private String ElementName = null;
	
	private String AssignmentType = null;
	
	private String DirectAssignmentWho = null;
	
	private long DirectAssignmentWhen = 0L;
	
	private int ApprovalStatusCode = 0;
	
	private String ApprovalStatusText = null;
	
	private String ApprovalReason = null;
	
	private String ApprovalWho = null;
	
	private long ApprovalWhen = 0L;
	
	private boolean AssignedDG = false;

	private boolean Inherited = false;
	
	private boolean MasterPriv = false;
	
	private boolean Orphan = false;
	
	/**
	 * These four states start at -1 rather than 0, so a freshly built instance is not equal to one
	 * whose states were set to 0.
	 */
	private int LinkType = -1;
	
	private int LinkState = -1;
	
	private int ExecState = -1;
	
	private int ExecStateHierarchy = -1;
	
	/**
	  * Added timestamp of an attribute value
	  */
	private long AddedTime = 0L;
	
	  /**
	  * Modification timestamp of an attribute value
	  */
	private long ModifiedTime = 0L;
	
	/**
	  * Account name of the assigner
	  */
	private String Assigner = "";
	
	private boolean HasMore = false;
	
	/**
	 * May stay null. Equality and hashing delegate to this object's own equals and hashCode, and a
	 * null here matches only a null on the other side.
	 */
	private SAP_ITSAM_IDM_ApprovalDetailsResult ApprovalDetailsResult = null;
	
	/**
	 * Leaves every field at its initializer: numbers, timestamps and flags are 0 or false, the
	 * four link and execution states are -1, and every text field is null except Assigner, which
	 * starts non-null.
	 */
	public SAP_ITSAM_IDM_AttributeValue(){}
	
	/**
	 * Copies only the four descriptive arguments as given, nulls included. All other fields keep
	 * their defaults until their setters are called.
	 */
	public SAP_ITSAM_IDM_AttributeValue(
			String in_MethodParametersId,
			String in_Caption,
			String in_Description,
			String in_ElementName) {
		this.MethodParametersId = in_MethodParametersId;
		this.Caption = in_Caption;
		this.Description = in_Description;
		this.ElementName = in_ElementName;
	}
	
	/**
	 * Each accessor from here on reads or writes one field directly, with no checks. Changing a
	 * field that equals and hashCode use while the instance sits in a hash-based set or map leaves
	 * it filed under its old hash.
	 */
	public int getAttributeID(){ return this.AttributeID; }
	public void setAttributeID(int AttributeID) { this.AttributeID = AttributeID; }
	public String getAttributeName(){ return this.AttributeName; }
	public void setAttributeName(String AttributeName) { this.AttributeName = AttributeName; }
	public String getOriginalAttributeName(){ return this.OriginalAttributeName; }
	public void setOriginalAttributeName(String OriginalAttributeName) { this.OriginalAttributeName = OriginalAttributeName; }
	public String getModReason(){ return this.ModReason; }
	public void setModReason(String ModReason) { this.ModReason = ModReason; }
	public String getContextDisplayName(){ return this.ContextDisplayName; }
	public void setContextDisplayName(String ContextDisplayName) { this.ContextDisplayName = ContextDisplayName; }
	/**
	 * setIsDirty and setDirty both write IsDirty, so the two setters are interchangeable.
	 */
	public boolean getIsDirty(){ return this.IsDirty; }
	public void setIsDirty(boolean IsDirty) { this.IsDirty = IsDirty; }
	public int getContextId(){ return this.ContextId; }
	public void setContextId( int ContextId ) { this.ContextId = ContextId; }
	public int getContextEntryTypeId(){ return this.ContextEntryTypeId; }
	public void setContextEntryTypeId( int ContextEntryTypeId ) { this.ContextEntryTypeId = ContextEntryTypeId; }
	public String getContextEntryTypeDisplayName(){ return this.ContextEntryTypeDisplayName; }
	public void setContextEntryTypeDisplayName( String ContextEntryTypeDisplayName ) { this.ContextEntryTypeDisplayName = ContextEntryTypeDisplayName; }
	public long getDirectValidTo(){ return this.DirectValidTo; }
	public void setDirectValidTo(long DirectValidTo) { this.DirectValidTo = DirectValidTo; }
	public long getModValidFrom() { return this.ModValidFrom; }
	public void setModValidFrom(long ModValidFrom) { this.ModValidFrom = ModValidFrom; }
	public long getModValidTo() { return this.ModValidTo; }
	public void setModValidTo(long ModValidTo) { this.ModValidTo = ModValidTo; }
	public int getEntrytypeId() { return this.EntrytypeId; }
	/**
	 * Writes EntrytypeId, the field that getEntrytypeId reads, even though the names differ.
	 * EntrytypeId plays no part in equality.
	 */
	public void setEntryType(int EntryType) { this.EntrytypeId = EntryType; }
	public String getValue(){ return this.Value; }
	public void setValue(String Value) { this.Value = Value; }
	public long getValidFrom(){ return this.ValidFrom; } 
	public void setValidFrom(long ValidFrom) { this.ValidFrom = ValidFrom; }
	public long getValidTo(){ return this.ValidTo; }
	public void setValidTo(long ValidTo) { this.ValidTo = ValidTo; }
	public int getOperation(){ return this.Operation;  }
	public void setOperation(int Operation) { this.Operation = Operation; }
	public String getDirectReason(){ return this.DirectReason; }
	public void setDirectReason(String DirectReason) { this.DirectReason = DirectReason; }
	public String getDisplayValue(){ return this.DisplayValue; }
	public void setDisplayValue(String DisplayValue) { this.DisplayValue = DisplayValue; }
	public String getUniqueName(){ return this.UniqueName; }
	public void setUniqueName(String UniqueName) { this.UniqueName = UniqueName; }
	public int getState(){ return this.State; }
	public void setState(int State) { this.State = State; }
	public String getStatusText(){ return this.StatusText; }
	public void setStatusText(String StatusText) { this.StatusText = StatusText; }
	public int getAssignmentUniqueID(){ return this.AssignmentUniqueID; }
	public void setAssignmentUniqueID(int AssignmentUniqueID) { this.AssignmentUniqueID = AssignmentUniqueID; }
	public String[] getCtxIds(){ return this.CtxIds; }
	public void setCtxIds(String[] CtxIds) { this.CtxIds = CtxIds; }
	public long getDirectValidFrom(){ return this.DirectValidFrom; }
	public void setDirectValidFrom(long DirectValidFrom){ this.DirectValidFrom = DirectValidFrom; }
	public boolean getDirectAssigned(){ return this.DirectAssigned; }
	public void setDirectAssigned(boolean DirectAssigned){ this.DirectAssigned = DirectAssigned; }
	public int getStatusCode(){ return this.StatusCode; }
	public void setStatusCode(int StatusCode){ this.StatusCode = StatusCode; }
	public String getMethodParametersId() { return this.MethodParametersId; }
	
	public String getCaption(){ return this.Caption; }
	public String getDescription(){ return this.Description; }
	public String getElementName(){ return this.ElementName; }
	public String getApprovalReason(){ return this.ApprovalReason; }
	public int getApprovalStatusCode(){ return this.ApprovalStatusCode; }
	public String getApprovalStatusText(){ return this.ApprovalStatusText; }
	public long getApprovalWhen(){ return this.ApprovalWhen; }
	public String getApprovalWho(){ return this.ApprovalWho; }
	public String getAssignmentType(){ return this.AssignmentType; }
	public long getDirectAssignmentWhen(){ return this.DirectAssignmentWhen; }
	public String getDirectAssignmentWho(){ return this.DirectAssignmentWho; }
	public void setApprovalReason(String approvalReason) { ApprovalReason = approvalReason; }
	public void setApprovalStatusCode(int approvalStatusCode) { ApprovalStatusCode = approvalStatusCode; }
	public void setApprovalStatusText(String approvalStatusText) { ApprovalStatusText = approvalStatusText; }
	public void setApprovalWhen(long approvalWhen) { ApprovalWhen = approvalWhen; }
	public void setApprovalWho(String approvalWho) { ApprovalWho = approvalWho; }
	public void setAssignmentType(String assignmentType) { AssignmentType = assignmentType; }
	public void setDirectAssignmentWhen(long directAssignmentWhen) { DirectAssignmentWhen = directAssignmentWhen; }
	public void setDirectAssignmentWho(String directAssignmentWho) { DirectAssignmentWho = directAssignmentWho; }
	/**
	 * These boolean getters use the is prefix, while getIsDirty, getDirectAssigned and getHasMore
	 * use get. JavaBeans introspection accepts both forms as boolean property readers.
	 */
	public boolean isAssignedDG() { return AssignedDG; }
	public int getExecState() { return ExecState; }
	public int getExecStateHierarchy() { return ExecStateHierarchy; }
	public boolean isInherited() { return Inherited; }
	public int getLinkState() { return LinkState; }
	public int getLinkType() { return LinkType; }
	public boolean isMasterPriv() { return MasterPriv; }
	public boolean isOrphan() { return Orphan; }
	public void setAssignedDG(boolean assignedDG) { AssignedDG = assignedDG; }
	public void setCaption(String caption) { Caption = caption; }
	public void setDescription(String description) { Description = description; }
	public void setElementName(String elementName) { ElementName = elementName; }
	public void setExecState(int execState) { ExecState = execState; }
	public void setExecStateHierarchy(int execStateHierarchy) { ExecStateHierarchy = execStateHierarchy; }
	public void setInherited(boolean inherited) { Inherited = inherited; }
	public void setDirty(boolean dirty) { IsDirty = dirty; }
	public void setLinkState(int linkState) { LinkState = linkState; }
	public void setLinkType(int linkType) { LinkType = linkType; }
	public void setMasterPriv(boolean masterPriv) { MasterPriv = masterPriv; }
	/**
	 * Lets the four descriptive fields change after construction, which the result wrapper does
	 * not allow because it only takes them in its constructor.
	 */
	public void setMethodParametersId(String in_MethodParametersId) { MethodParametersId = in_MethodParametersId; }
	public void setOrphan(boolean orphan) { Orphan = orphan; }
	public SAP_ITSAM_IDM_ApprovalDetailsResult getApprovalDetailsResult() { return ApprovalDetailsResult; }
	public void setApprovalDetailsResult(SAP_ITSAM_IDM_ApprovalDetailsResult approvalDetailsResult) { ApprovalDetailsResult = approvalDetailsResult; }
	public boolean getHasMore() { return HasMore; }
	public void setHasMore(boolean hasMore) { HasMore = hasMore; }
	public long getAddedTime() { return AddedTime; }
	public void setAddedTime(long addedTime) { AddedTime = addedTime; }
	public long getModifiedTime() { return ModifiedTime; }
	public void setModifiedTime(long modifiedTime) { ModifiedTime = modifiedTime; }
	/**
	 * Returns a non-null value unless setAssigner was given null, because this field starts
	 * non-null while every other text field starts null.
	 */
	public String getAssigner() { return Assigner; }
	public void setAssigner(String assigner) { Assigner = assigner; }
	/**
	 * @return the uIAttributeID
	 */
	public int getUIAttributeID() {
		return UIAttributeID;
	}
	/**
	 * @param attributeID the uIAttributeID to set
	 */
	public void setUIAttributeID(int attributeID) {
		UIAttributeID = attributeID;
	}
	/**
	 * @return the ValueId
	 */
	public int getValueId() {
		return ValueId;
	}
	/**
	 * @param valueId the ValueId to set
	 */
	public void setValueId(int valueId) {
		ValueId = valueId;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds each compared field into an int with the multiply-by-31-and-add scheme, in a fixed
		// field order. Int overflow simply wraps, so negative results are normal. For example,
		// with AttributeID 5 and AttributeName null, the running value goes from 1 to 31*1+5 = 36,
		// then to 31*36+0 = 1116. Null references add 0. The fields used here must stay the same
		// as those tested in equals, or equal instances could hash differently.
		final int prime = 31;
		int result = 1;
		result = prime * result + AttributeID;
		result = prime * result
				+ ((AttributeName == null) ? 0 : AttributeName.hashCode());
		// Each long is folded by XOR-ing its upper 32 bits into the lower ones and keeping the low
		// int, the same way Long.hashCode does.
		result = prime * result + (int) (AddedTime ^ (AddedTime >>> 32));
		result = prime
				* result
				+ ((ApprovalDetailsResult == null) ? 0 : ApprovalDetailsResult
						.hashCode());
		result = prime * result
				+ ((ApprovalReason == null) ? 0 : ApprovalReason.hashCode());
		result = prime * result + ApprovalStatusCode;
		result = prime
				* result
				+ ((ApprovalStatusText == null) ? 0 : ApprovalStatusText
						.hashCode());
		result = prime * result
				+ (int) (ApprovalWhen ^ (ApprovalWhen >>> 32));
		result = prime * result
				+ ((ApprovalWho == null) ? 0 : ApprovalWho.hashCode());
		// Booleans add 1231 for true and 1237 for false, the same constants Boolean.hashCode uses.
		result = prime * result + (AssignedDG ? 1231 : 1237);
		result = prime * result
				+ ((Assigner == null) ? 0 : Assigner.hashCode());
		result = prime
				* result
				+ ((AssignmentType == null) ? 0 : AssignmentType.hashCode());
		result = prime * result + AssignmentUniqueID;
		result = prime * result + ((Caption == null) ? 0 : Caption.hashCode());
		result = prime
				* result
				+ ((ContextDisplayName == null) ? 0 : ContextDisplayName
						.hashCode());
		result = prime
				* result
				+ ((ContextEntryTypeDisplayName == null) ? 0
						: ContextEntryTypeDisplayName.hashCode());
		result = prime * result + ContextEntryTypeId;
		result = prime * result + ContextId;
		// Arrays.hashCode combines the elements in order and yields 0 for a null array, which
		// matches the Arrays.equals test in equals.
		result = prime * result + Arrays.hashCode(CtxIds);
		result = prime * result
				+ ((Description == null) ? 0 : Description.hashCode());
		result = prime * result + (DirectAssigned ? 1231 : 1237);
		result = prime
				* result
				+ (int) (DirectAssignmentWhen ^ (DirectAssignmentWhen >>> 32));
		result = prime
				* result
				+ ((DirectAssignmentWho == null) ? 0 : DirectAssignmentWho
						.hashCode());
		result = prime * result
				+ ((DirectReason == null) ? 0 : DirectReason.hashCode());
		result = prime * result
				+ (int) (DirectValidFrom ^ (DirectValidFrom >>> 32));
		// Because of the folding, a DirectValidTo of -1 adds 0, just as 0 does: -1 XOR (-1 >>> 32)
		// leaves only the upper 32 bits set, so the low int is 0. The two values still differ
		// under equals; they only share a hash.
		result = prime * result
				+ (int) (DirectValidTo ^ (DirectValidTo >>> 32));
		result = prime * result
				+ ((DisplayValue == null) ? 0 : DisplayValue.hashCode());
		result = prime * result
				+ ((ElementName == null) ? 0 : ElementName.hashCode());
		result = prime * result + ExecState;
		result = prime * result + ExecStateHierarchy;
		result = prime * result + (HasMore ? 1231 : 1237);
		result = prime * result + (Inherited ? 1231 : 1237);
		result = prime * result + (IsDirty ? 1231 : 1237);
		result = prime * result + LinkState;
		result = prime * result + LinkType;
		result = prime * result + (MasterPriv ? 1231 : 1237);
		result = prime
				* result
				+ ((MethodParametersId == null) ? 0 : MethodParametersId
						.hashCode());
		result = prime * result
				+ ((ModReason == null) ? 0 : ModReason.hashCode());
		result = prime * result
				+ (int) (ModValidFrom ^ (ModValidFrom >>> 32));
		result = prime * result + (int) (ModValidTo ^ (ModValidTo >>> 32));
		result = prime * result
				+ (int) (ModifiedTime ^ (ModifiedTime >>> 32));
		result = prime * result + Operation;
		result = prime * result + (Orphan ? 1231 : 1237);
		result = prime * result + State;
		result = prime * result + StatusCode;
		result = prime * result
				+ ((StatusText == null) ? 0 : StatusText.hashCode());
		result = prime * result + UIAttributeID;
		result = prime * result + (int) (ValidFrom ^ (ValidFrom >>> 32));
		result = prime * result + (int) (ValidTo ^ (ValidTo >>> 32));
		result = prime * result + ((Value == null) ? 0 : Value.hashCode());
		// The result depends on nearly every mutable field, so it changes whenever any of those
		// fields is set to a different value.
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Checks identity, then null, then the exact runtime class, and only then compares field
		// by field, returning false at the first mismatch. Requiring the same class rather than
		// using instanceof means a subclass instance never equals a plain one, which keeps the
		// relation symmetric.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SAP_ITSAM_IDM_AttributeValue other = (SAP_ITSAM_IDM_AttributeValue) obj;
		// AttributeID, AttributeName and Value are tested first, so instances for different
		// attributes or values are rejected before the long run of remaining checks.
		if (AttributeID != other.AttributeID)
			return false;
		// Each reference field follows this pattern: null matches only null, and otherwise the
		// field's equals decides. These checks therefore never call a method on a null field of
		// this instance.
		if (AttributeName == null) {
			if (other.AttributeName != null)
				return false;
		} else if (!AttributeName.equals(other.AttributeName))
			return false;
		if (Value == null) {
			if (other.Value != null)
				return false;
		} else if (!Value.equals(other.Value))
			return false;
		if (AddedTime != other.AddedTime)
			return false;
		if (ApprovalDetailsResult == null) {
			if (other.ApprovalDetailsResult != null)
				return false;
		} else if (!ApprovalDetailsResult.equals(other.ApprovalDetailsResult))
			return false;
		if (ApprovalReason == null) {
			if (other.ApprovalReason != null)
				return false;
		} else if (!ApprovalReason.equals(other.ApprovalReason))
			return false;
		if (ApprovalStatusCode != other.ApprovalStatusCode)
			return false;
		if (ApprovalStatusText == null) {
			if (other.ApprovalStatusText != null)
				return false;
		} else if (!ApprovalStatusText.equals(other.ApprovalStatusText))
			return false;
		if (ApprovalWhen != other.ApprovalWhen)
			return false;
		if (ApprovalWho == null) {
			if (other.ApprovalWho != null)
				return false;
		} else if (!ApprovalWho.equals(other.ApprovalWho))
			return false;
		if (AssignedDG != other.AssignedDG)
			return false;
		if (Assigner == null) {
			if (other.Assigner != null)
				return false;
		} else if (!Assigner.equals(other.Assigner))
			return false;
		if (AssignmentType == null) {
			if (other.AssignmentType != null)
				return false;
		} else if (!AssignmentType.equals(other.AssignmentType))
			return false;
		if (AssignmentUniqueID != other.AssignmentUniqueID)
			return false;
		if (Caption == null) {
			if (other.Caption != null)
				return false;
		} else if (!Caption.equals(other.Caption))
			return false;
		if (ContextDisplayName == null) {
			if (other.ContextDisplayName != null)
				return false;
		} else if (!ContextDisplayName.equals(other.ContextDisplayName))
			return false;
		if (ContextEntryTypeDisplayName == null) {
			if (other.ContextEntryTypeDisplayName != null)
				return false;
		} else if (!ContextEntryTypeDisplayName
				.equals(other.ContextEntryTypeDisplayName))
			return false;
		if (ContextEntryTypeId != other.ContextEntryTypeId)
			return false;
		if (ContextId != other.ContextId)
			return false;
		// Arrays.equals treats two null arrays as equal, and otherwise compares the lengths and
		// then each element with equals.
		if (!Arrays.equals(CtxIds, other.CtxIds))
			return false;
		if (Description == null) {
			if (other.Description != null)
				return false;
		} else if (!Description.equals(other.Description))
			return false;
		if (DirectAssigned != other.DirectAssigned)
			return false;
		if (DirectAssignmentWhen != other.DirectAssignmentWhen)
			return false;
		if (DirectAssignmentWho == null) {
			if (other.DirectAssignmentWho != null)
				return false;
		} else if (!DirectAssignmentWho.equals(other.DirectAssignmentWho))
			return false;
		if (DirectReason == null) {
			if (other.DirectReason != null)
				return false;
		} else if (!DirectReason.equals(other.DirectReason))
			return false;
		if (DirectValidFrom != other.DirectValidFrom)
			return false;
		if (DirectValidTo != other.DirectValidTo)
			return false;
		if (DisplayValue == null) {
			if (other.DisplayValue != null)
				return false;
		} else if (!DisplayValue.equals(other.DisplayValue))
			return false;
		if (ElementName == null) {
			if (other.ElementName != null)
				return false;
		} else if (!ElementName.equals(other.ElementName))
			return false;
		// Primitive fields are compared with plain !=, so timestamps, codes and states must match
		// exactly.
		if (ExecState != other.ExecState)
			return false;
		if (ExecStateHierarchy != other.ExecStateHierarchy)
			return false;
		if (HasMore != other.HasMore)
			return false;
		if (Inherited != other.Inherited)
			return false;
		if (IsDirty != other.IsDirty)
			return false;
		if (LinkState != other.LinkState)
			return false;
		if (LinkType != other.LinkType)
			return false;
		if (MasterPriv != other.MasterPriv)
			return false;
		if (MethodParametersId == null) {
			if (other.MethodParametersId != null)
				return false;
		} else if (!MethodParametersId.equals(other.MethodParametersId))
			return false;
		if (ModReason == null) {
			if (other.ModReason != null)
				return false;
		} else if (!ModReason.equals(other.ModReason))
			return false;
		if (ModValidFrom != other.ModValidFrom)
			return false;
		if (ModValidTo != other.ModValidTo)
			return false;
		if (ModifiedTime != other.ModifiedTime)
			return false;
		if (Operation != other.Operation)
			return false;
		if (Orphan != other.Orphan)
			return false;
		if (State != other.State)
			return false;
		if (StatusCode != other.StatusCode)
			return false;
		if (StatusText == null) {
			if (other.StatusText != null)
				return false;
		} else if (!StatusText.equals(other.StatusText))
			return false;
		if (UIAttributeID != other.UIAttributeID)
			return false;
		if (ValidFrom != other.ValidFrom)
			return false;
		if (ValidTo != other.ValidTo)
			return false;
		// Reached only when every field tested above matches. The identifiers this method skips
		// may still differ.
		return true;
	}
	
}
