package com.sap.idm.vds;

import java.util.HashMap;
import java.util.Vector;

/**
 * Class for holding variables names and their respective values from authorized sources
 */
public class MVDAuthGlobals
{
    private HashMap mAuthVariables = new HashMap();

    /**
     * Add a value to the variable; variable names are stored in lower case
     */
    public void addVariable (String aVarName, String aValue)
    {
        // Names are lower-cased, so "Mail" and "mail" share one list. A null value still creates
        // the variable, with an empty list.
        Vector prevVal = (Vector) mAuthVariables.get(aVarName.toLowerCase());
        if (prevVal == null)
        {
            prevVal = new Vector();
            mAuthVariables.put(aVarName.toLowerCase(), prevVal);
        }
        if (aValue != null)
        {
            prevVal.add(aValue);
        }
    }

    /**
     * Replace the variable;
     */
    public void replaceVariable (String aVarName, String aValue)
    {
        // Drops all earlier values and keeps exactly one. Unlike addVariable, a null value is
        // stored as an element.
        Vector val = new Vector();
        val.add(aValue);
        mAuthVariables.put(aVarName.toLowerCase(), val);
    }

    public HashMap getValues()
    {
        return mAuthVariables;
    }

    public String getSortedValues()
    {
        if (mAuthVariables != null)
        {
            // The output follows the HashMap's iteration order.
            return mAuthVariables.toString();
        }
        return "{}";
    }
}
