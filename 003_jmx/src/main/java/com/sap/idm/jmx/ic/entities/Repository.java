/*
 * Extends the generated repository bean with a second, local list of constants. Constants passed
 * to the constructor live in the superclass, while addRepConstant only appends to the local list.
 * getRepConstants joins both lists on every read. equals and hashCode take the local list into
 * account, and changeConstantValue updates the superclass and then moves a matching local constant
 * to the end.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class holds the attribute values for the JMX bean of an
 * IDM repository.
 *
 */
public class Repository extends SAP_ITSAM_IDM_Repository {

    /**
     * Filled only by addRepConstant and changeConstantValue, and merged with the superclass
     * constants only when read.
     */
    private List mRepConstants = new ArrayList();


    public Repository() {
    }

    /**
     * Passes null for the constants and for the four trailing superclass arguments.
     */
    public Repository(int RepID, String RepName, String RepType, String RepDescription) {
        super(RepID, RepName, RepType, RepDescription, null, null, null, null, null);
    }

    /**
     * The given constants are stored by the superclass, not in the local list, so they come first
     * in getRepConstants.
     */
    public Repository(int repID,
                      String repName,
                      String repType,
                      String repDescription,
                      SAP_ITSAM_IDM_Constant[] reposioryConstants) {
        super(repID,
              repName,
              repType,
              repDescription,
              reposioryConstants, null, null, null, null);
    }

    public void addRepConstant(SAP_ITSAM_IDM_Constant repConstant) {
        mRepConstants.add(repConstant);
    }

    /**
     * Builds a new array on each call, with the superclass constants first (none if that array is
     * null) and then the local ones in insertion order. For example, 2 superclass constants plus 1
     * added one give an array of 3 with the added one last. The elements are the same constant
     * objects.
     */
    public SAP_ITSAM_IDM_Constant[] getRepConstants() {
        List tmpConstants = new LinkedList();
        
        SAP_ITSAM_IDM_Constant[] repConstants = super.getRepConstants();
        if (repConstants != null) {
            for (SAP_ITSAM_IDM_Constant superClassConstant : repConstants) {
                tmpConstants.add(superClassConstant);
            }           
        }

        tmpConstants.addAll(mRepConstants);
        
        SAP_ITSAM_IDM_Constant[] result = new SAP_ITSAM_IDM_Constant[tmpConstants.size()];
        result = (SAP_ITSAM_IDM_Constant[]) tmpConstants.toArray(result);
        return result;
    }

    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((mRepConstants == null) ? 0 : mRepConstants.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Repository other = (Repository)obj;
        if (mRepConstants == null) {
            if (other.mRepConstants != null)
                return false;
        } else {
            // Equal size plus containsAll means every constant of the other list is found here, so
            // the order of the two lists does not matter.
            if (mRepConstants.size() != other.mRepConstants.size()) {
                return false;
            }
            if (!mRepConstants.containsAll(other.mRepConstants)) {
                return false;                
            }
        }
        return true;
    }


    public String toString()
    {
        String TAB = "    ";

        StringBuilder retValue = new StringBuilder();

        retValue.append("Repository ( ")
            .append("RepID = ").append(getRepID()).append(TAB)
            .append("RepName = ").append(getRepName()).append(TAB)
            .append("RepType = ").append(getRepType()).append(TAB)
            .append("RepDescription = ").append(getRepDescription()).append(TAB)
            .append("mRepConstants = ").append(getRepConstants()).append(TAB)
            .append(" )");

        return retValue.toString();
    }
    
    
    /**
     * The constant is flagged as changed before the superclass sees it.
     */
    public void changeConstantValue(SAP_ITSAM_IDM_Constant repConstant) {
        repConstant.setIsChanged(true);
        super.changeConstantValue(repConstant);
        // contains and remove use the constant's equals. If the constant is found, removing and
        // re-adding it puts it last in the local list, so it comes last in getRepConstants.
        if (mRepConstants.contains(repConstant)) {
            mRepConstants.remove(repConstant);
            mRepConstants.add(repConstant);
        }
    }

}
