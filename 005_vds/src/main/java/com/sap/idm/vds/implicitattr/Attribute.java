package com.sap.idm.vds.implicitattr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Attribute used for implicit attributes. Multiple sources for same target attribute cause switching to next source if first doesn't exist.
 * mIsSingleValue tells whether the attribute holds a single value.
 *
 */
public class Attribute{
    
    public final static int OPERATION_IGNORE = 1;
    public final static int OPERATION_APPEND = 2;
    public final static int OPERATION_OVERRIDE = 3;

    /**
     * Defaults to OPERATION_APPEND.
     */
    private int mOperation = 2;
    private String mName = "";
    private boolean mIsMandatory = false;
    private boolean mIsSingleValue = false;
    private ArrayList mOrderedSources;
    
    public Attribute(String aOperation, String aName, boolean aIsSingleValue, boolean aIsMandatory) {
        setOperation(aOperation);
        mIsSingleValue = aIsSingleValue;
        mName = aName;
        mOrderedSources = new ArrayList();
        mIsMandatory = aIsMandatory;
    }
    
    public Attribute(Attribute aSrc) {
        this.mOperation = aSrc.mOperation;
        this.mName = aSrc.mName;
        this.mIsMandatory = aSrc.mIsMandatory;
        this.mIsSingleValue = aSrc.mIsSingleValue;        
        // Copies the list, so source changes on the copy don't affect the original. The names
        // themselves are shared.
        this.mOrderedSources = new ArrayList(aSrc.mOrderedSources);        
    }
    
    /**
     * Accepts "A", "I" or "O", ignoring case. Any other string keeps the current operation.
     */
    public void setOperation(String aStr) {
        if (aStr.equalsIgnoreCase("A")) {
            mOperation = OPERATION_APPEND;
        } else if (aStr.equalsIgnoreCase("I")) {
            mOperation = OPERATION_IGNORE;
        } else if (aStr.equalsIgnoreCase("O")) {
            mOperation = OPERATION_OVERRIDE;
        }
        
    }

    public int getOperation() {
        return mOperation;
    }

    public boolean isSingleValue() {
        return mIsSingleValue;
    }
    
    public boolean isMandatory() {
        return mIsMandatory;
    }

    /**
     * Changes single value variable.
     * @param aIsSingleValue
     */
    public void setSingleValue(boolean aIsSingleValue) {
        mIsSingleValue = aIsSingleValue;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public void addSource(String aSourceName) {
        mOrderedSources.add(aSourceName);
    }

    /**
     * Returns the live list, so changes made through it alter this attribute.
     */
    public ArrayList getSources() {
        return mOrderedSources;
    }
    
    /**
     * Returns next source name.
     * @return next source name or null if no source is available.
     */
    public String getNextSource() {
        // Peeks without removing, so repeated calls return the same name until removeSource drops
        // it.
        if(mOrderedSources.size() > 0) {
            String nextSource = (String) mOrderedSources.get(0); 
            return nextSource;
        } else {
            return null;
        }
    }

    /**
     * Remove all sources following the given one.
     * @param aSrcName
     * @return list of removed sources.
     */
    public Vector removeSourcesAfter(String aSrcName) {
        Vector v = new Vector();
        // Example: sources [a, b, c] with "b" return [c] and leave [a, b]. An unknown name gives
        // index 0 and the last name gives index equal to size; both return an empty vector.
        int index = mOrderedSources.indexOf(aSrcName);
        index++;
        if (mOrderedSources.size() > index && index > 0) {
            Iterator iter = mOrderedSources.listIterator(index);
            while(iter.hasNext()) {
                String srcName = (String) iter.next();
                v.add(srcName);
                iter.remove();
            }
        } 
        return v;
    }

    /**
     * Remove specified source.
     * @param srcName
     * @return true if the source was present.
     */
	public boolean removeSource(String srcName) {
		return mOrderedSources.remove(srcName);
	}

    /**
     * Ignored attribute, sources will be reset.
     * @return list of removed sources.
     */
    public Vector ignore() {
        // The copy is taken before clearing, so the caller still gets the removed names.
        Vector v = new Vector(mOrderedSources);
        mOrderedSources.clear();           
        return v;
    }
    
}
