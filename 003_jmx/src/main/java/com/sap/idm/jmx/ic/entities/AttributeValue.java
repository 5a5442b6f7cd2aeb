/*
 * Extends the attribute transfer object with an empty constructor, a copy constructor and a short
 * text form. The copy constructor reads every property of the source through its getter and stores
 * it through the matching superclass setter. This yields an instance of this subclass with the
 * same field values as any plain attribute value.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;

/**
 * This class is an extension of the attribute DTO SAP_ITSAM_IDM_AttributeValue.
 */
public class AttributeValue extends SAP_ITSAM_IDM_AttributeValue{


    /**
     * Copy constructor taking over all fields of the given attribute value.
     */
    public AttributeValue(SAP_ITSAM_IDM_AttributeValue aVal){
        // The source must not be null, because the first getter call below dereferences it.
        super();
        super.setAssignmentUniqueID(aVal.getAssignmentUniqueID());
        super.setAttributeID(aVal.getAttributeID());
        super.setUIAttributeID(aVal.getUIAttributeID());
        super.setAttributeName(aVal.getAttributeName());
        super.setOriginalAttributeName(aVal.getOriginalAttributeName());
        super.setContextId(aVal.getContextId());
        super.setDisplayValue(aVal.getDisplayValue());
        super.setOperation(aVal.getOperation());
        super.setDirectReason(aVal.getDirectReason());
        super.setDirectAssigned(aVal.getDirectAssigned());
        super.setDirectValidFrom(aVal.getDirectValidFrom());
        super.setDirectValidTo(aVal.getDirectValidTo());
        super.setModReason(aVal.getModReason());
        super.setModValidFrom(aVal.getModValidFrom());
        super.setModValidTo(aVal.getModValidTo());
        super.setState(aVal.getState());
        super.setStatusText(aVal.getStatusText());
        super.setStatusCode(aVal.getStatusCode());
        super.setValidFrom(aVal.getValidFrom());
        super.setValidTo(aVal.getValidTo());
        super.setValue(aVal.getValue());
        super.setAssignmentType(aVal.getAssignmentType());
        super.setDirectAssignmentWho(aVal.getDirectAssignmentWho());
        super.setDirectAssignmentWhen(aVal.getDirectAssignmentWhen());
        super.setApprovalStatusCode(aVal.getApprovalStatusCode());
        super.setApprovalStatusText(aVal.getApprovalStatusText());
        super.setApprovalReason(aVal.getApprovalReason());
        super.setApprovalWho(aVal.getApprovalWho());
        super.setApprovalWhen(aVal.getApprovalWhen());
        // The flag properties are read through is-getters rather than get-getters, but they are
        // copied the same way as the rest.
        super.setAssignedDG(aVal.isAssignedDG());
        super.setInherited(aVal.isInherited());
        super.setMasterPriv(aVal.isMasterPriv());
        super.setOrphan(aVal.isOrphan());
        super.setLinkType(aVal.getLinkType());
        super.setLinkState(aVal.getLinkState());
        super.setExecState(aVal.getExecState());
        super.setExecStateHierarchy(aVal.getExecStateHierarchy());
        super.setContextDisplayName(aVal.getContextDisplayName());
        super.setApprovalDetailsResult(aVal.getApprovalDetailsResult());
        // Any property the superclass has beyond those listed here keeps its default from super()
        // rather than the source's value.
        super.setHasMore(aVal.getHasMore());

    }

    public AttributeValue(){
        super();
    }

    /**
     * Joins three fields with fixed separators. For example, ID 12, value "abc" and display value
     * "ABC" give "12:abc/ABC". A null object field prints as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return getAttributeID() + ":" +
               getValue() + "/" +
               getDisplayValue();
    }
  
}
