/*
 * Describes one repository by id, name, type, description and an array of constants, all fixed at
 * construction except the constant values, which changeConstantValue rewrites in place. Equality
 * and hashing compare the id, the three repository strings and the constants. They ignore the
 * order of the constants by sorting private copies through sortedCopy. The four descriptive
 * strings play no part in either.
 */
package com.sap.idm.jmx;

import java.util.Arrays;

public class SAP_ITSAM_IDM_Repository 
{
	
	private int RepID= 0;
	private String RepName = null;
	private String RepType = null;
	private String RepDescription = null;
	
	// declare the array of constant values
	private SAP_ITSAM_IDM_Constant [] RepConstants;

    private String MethodParametersId = null;
    private String Caption            = null;
    private String Description        = null;
    private String ElementName        = null;
	
	
	public SAP_ITSAM_IDM_Repository()
	{
	}
	
	/**
	 * Include all the required fields in the constructor 
	 */
	public SAP_ITSAM_IDM_Repository(int repID, String repName, String repType, String repDescription,
			SAP_ITSAM_IDM_Constant[] repConstants, 
			String methodParametersId, String caption, String description, String elementName)	
	{
		this.RepID = repID;
		this.RepName = repName;
		this.RepType = repType;
		this.RepDescription = repDescription;
		// The array is kept by reference, so the constant objects are shared with the caller and
		// any edit made by changeConstantValue is visible to it.
		this.RepConstants = repConstants;
		
		this.MethodParametersId = methodParametersId;
        this.Caption = caption;
        this.Description = description;
        this.ElementName = elementName;
        
        
	}

	public int getRepID() 
	{
		return RepID;
	}

	public String getRepName() 
	{
		return RepName;
	}

	public String getRepType() 
	{
		return RepType;
	}

	public String getRepDescription() 
	{
		return RepDescription;
	}

	public SAP_ITSAM_IDM_Constant[] getRepConstants()
	{
		return RepConstants;
	}

	public String getMethodParametersId() 
	{
		return MethodParametersId;
	}

	public String getCaption() 
	{
		return Caption;
	}

	public String getDescription() 
	{
		return Description;
	}

	public String getElementName()
	{
		return ElementName;
	}
	
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // Hashes a sorted copy so that two repositories whose constants differ only in order,
        // which equals treats as equal, also get the same hash. A null array contributes 0.
        result = prime * result + Arrays.hashCode(sortedCopy(RepConstants));
        result = prime * result + ((RepDescription == null) ? 0 : RepDescription.hashCode());
        result = prime * result + RepID;
        result = prime * result + ((RepName == null) ? 0 : RepName.hashCode());
        result = prime * result + ((RepType == null) ? 0 : RepType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SAP_ITSAM_IDM_Repository other = (SAP_ITSAM_IDM_Repository) obj;
        if (RepID != other.RepID)
            return false;
        if (RepDescription == null) 
        {
            if (other.RepDescription != null)
                return false;
        } 
        else if (!RepDescription.equals(other.RepDescription))
            return false;
        if (RepName == null) 
        {
            if (other.RepName != null)
                return false;
        } 
        else if (!RepName.equals(other.RepName))
            return false;
        if (RepType == null) 
        {
            if (other.RepType != null)
                return false;
        } 
        else if (!RepType.equals(other.RepType))
            return false;
        
        // sort copies of both arrays so the comparison ignores the order of the constants
        if (!Arrays.equals(sortedCopy(RepConstants), sortedCopy(other.RepConstants)))
            return false;
        return true;
    }

    /**
     * Clones before sorting so the stored array keeps its order. Arrays.sort needs the elements to
     * be non-null and mutually Comparable, or it throws. A null array passes through as null, and
     * Arrays.equals then treats two nulls as equal.
     */
    private static SAP_ITSAM_IDM_Constant[] sortedCopy(SAP_ITSAM_IDM_Constant[] constants)
    {
        if (constants == null)
            return null;
        SAP_ITSAM_IDM_Constant[] copy = constants.clone();
        Arrays.sort(copy);
        return copy;
    }

    
    /**
     * Sets the value of every constant whose name matches the given constant.
     */
	public void changeConstantValue(SAP_ITSAM_IDM_Constant newConstant) 
	{
		if (this.RepConstants != null)
		{
			// There is no break, so every constant with the matching name is updated. With
			// constants A=1, B=2, A=3 and a new constant A=9, both A entries become 9. When the
			// array is non-empty, a null element, a null stored name or a null newConstant throws
			// NullPointerException.
			for (SAP_ITSAM_IDM_Constant constant : this.RepConstants)
			{
				// constants are matched by name
				if (constant.getConstName().equals(newConstant.getConstName()))
				{
					String newConstValue = newConstant.getConstValue();
					constant.setConstValue(newConstValue);
				} 
			}
		}
	}

}
