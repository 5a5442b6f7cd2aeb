package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.ldapv3.Filter;

import java.util.Vector;

/**
 * LDAP search operation definition. Used to provide ILS and MVDS
 * back-ends with effective search information.
 */
public class MxSearch implements MxRequest, Cloneable
{
	/**
	 * Scope and deref values equal the LDAPv3 searchRequest enumerations, e.g. baseObject 0,
	 * singleLevel 1, wholeSubtree 2.
	 */
	public static final int WHOLE_SUBTREE = 2;
	public static final int SINGLE_LEVEL = 1;
	public static final int BASE_OBJECT = 0;

	public static final int NEVER_DEREF_ALIASES=0;
	public static final int DEREF_IN_SEARCHING=1;
	public static final int DEREF_FINDING_BASEOBJ=2;
	public static final int DEREF_ALWAYS=3;

	private String mStartingPoint = "";
	private Vector mRequestedAttributes = new Vector();

	/**
	 * the user specified search filter in the String form
	 */
	private String mRequestedFilter = "";
	
	/**
	 * The flat Filter tree
	 */
	private Filter mRequestedStructFilter;
	
	/**
	 * The tree parsed into URL valid String form
	 */
	private String mRequestedURLFilter = "";
	
	private int mOperationScope = WHOLE_SUBTREE;

	private int mDerefAliases = NEVER_DEREF_ALIASES;
	private boolean mTypesOnly = false;
	/**
	 * Both limits default to 30 when never set; the setters accept any int without checks.
	 */
	private int mSizeLimit = 30;
	private int mTimeLimit = 30;

	/**
	 * The default constructor.
	 * Just sets the objectclass=* as the filter for sanities sake
	 */
	public MxSearch()
	{
		try
		{
			// A fixed, well-formed filter, so the swallowed exception is not expected; a new
			// search starts with parsed struct and URL forms.
			setRequestedFilter("(objectclass=*)");
		}
		catch(Exception e)
		{
			//can't happen.
		}
	}
	
	/**
	 * The copy constructor
	 *
	 * @param aSearch The source search object
	 */
	public MxSearch(MxSearch aSearch)
	{
		mStartingPoint = aSearch.getStartingPoint();
		// The attribute Vector is copied but its elements are shared. The Filter tree is
		// deep-copied through new Filter, unlike clone, which shares it.
		mRequestedAttributes = new Vector(aSearch.getRequestedAttributes());
		mRequestedFilter = aSearch.getRequestedFilter();
		if(aSearch.getRequestedStructFilter() != null)
			mRequestedStructFilter = new Filter(aSearch.getRequestedStructFilter());
		mRequestedURLFilter = aSearch.getRequestedURLFilter();
		
		mOperationScope = aSearch.getOperationScope();
		mDerefAliases = aSearch.getDerefAliases();
		mTypesOnly = aSearch.getTypesOnly();
		mSizeLimit = aSearch.getSizeLimit();
		mTimeLimit = aSearch.getTimeLimit();
	}
	
    /**
     * Gets starting point param 
     *
     * @return the starting point of search operation
     */
    public String getStartingPoint()
    {
        return mStartingPoint;
	}
	
    /**
     * Gets requested attributes 
     *
     * @return the vector with requested attributes
     */
    public Vector getRequestedAttributes()
    {
        return mRequestedAttributes;
	}

    /**
     * Gets requested filter 
     *
     * @return the requested filter(not transformed to URL)
     */
    public String getRequestedFilter()
    {
        return mRequestedFilter;
    }
	
	/**
	* Getter for the requested structurized filter
	*
	* @return the requested filter object
	*/
	public Filter getRequestedStructFilter()
	{
		return mRequestedStructFilter;
	}
	
	/**
	* Getter for the requested structurized filter 
	* URL-transformed
    * 
	* @return the requested filter in URL form
	*/
	public String getRequestedURLFilter()
	{
		return mRequestedURLFilter;
	}

    /**
     * Gets operation scope 
     *
     * @return the operation scope
     */
    public int getOperationScope()
    {
        return mOperationScope;
	}

    /**
     * Gets dereferencing aliases flag 
     *
     * @return the integer
     */
    public int getDerefAliases()
    {
        return mDerefAliases;
    }

	/**
	 * Getter for the attribute typeonly
	 *
	 * @return the boolean type of only
	 */
	public boolean getTypesOnly()
	{
		return mTypesOnly;
	}
	
    /**
     * Gets size limit 
     *
     * @return the query size limit
     */
    public int getSizeLimit()
    {
        return mSizeLimit;
	}

    /**
     * Gets time limit 
     *
     * @return the query time limit
     */
    public int getTimeLimit()
    {
        return mTimeLimit;
    }

    /**
     * Sets starting point param 
     *
     * @param aString the string
     */
    public void setStartingPoint(String aString)
    {
        mStartingPoint = aString;
	}
	
    /**
     * Sets requested attributes 
     *
     * @param aVector the vector with requested attributes
     */
    public void setRequestedAttributes(Vector aVector)
    {
        // The given Vector is stored as is, so later changes by the caller show up in this search.
        mRequestedAttributes = aVector;
	}
	
    /**
     * Sets requested attributes 
     *
     * @param aString the comma separated string that contains requested attributes 
     */
    public void setRequestedAttributes(String aString)
    {
        mRequestedAttributes = MVDUtil.splitString(aString, ",");
	}

    /**
     * Sets requested filter 
     *
     * @param aString the string of requested filter
     */
    public void setRequestedFilter(String aString)
		throws Exception
	{
		try
		{
			//save the pure string filter variant
			mRequestedFilter = aString;
			
			//parse it into the filter subclass handling
			if(aString.length() > 0)
			{
				mRequestedStructFilter = new Filter(aString);
				mRequestedURLFilter = mRequestedStructFilter.toURL();
			}
			else
			{
				mRequestedStructFilter = null;
				mRequestedURLFilter = "";
			}
        }
        catch (Exception e)
		{
			// On failure the string form becomes the error text, which is also the thrown message.
			// The struct and URL forms keep whatever was set before the failure, so a failing
			// toURL leaves the new tree with the old URL.
			mRequestedFilter = new StringBuffer().append("Error in filter:").append(aString).toString();
            throw new Exception(mRequestedFilter);
        }
    }

	/**
	* Sets requested filter
	*
	* @param aString the URL form of the filter
	*/
	public void setRequestedURLFilter(String aString)
	{
		mRequestedURLFilter = aString;
	}

	/**
	 * Sets requested filter
	 *
	 * @param aFilter the structure filter
	 */
	public void setRequestedStructFilter(Filter aFilter)
	{
		// The string form is set to "NOT SET", not rebuilt from the tree. With a null filter the
		// URL form keeps its old value.
		mRequestedStructFilter = aFilter;
		
		//invalidate the string form
        mRequestedFilter = "NOT SET";

		//parse the filter tree into the string form
		if(aFilter != null)
		{
			mRequestedURLFilter = mRequestedStructFilter.toURL();
		}
	}
	
	/**
	 * Update filters, call after manually manipulating filter tree
	 *
	 */
	public void updateFilters()
	{
		// Only the URL form is refreshed; the string form is not rebuilt from the tree.
		if ( mRequestedStructFilter != null )
		{
			mRequestedURLFilter = mRequestedStructFilter.toURL();
		}
	}

    /**
     * Sets operation scope
     *
     * @param aInt the integer for operation scope
     */
    public void setOperationScope(int aInt)
    {
        mOperationScope = aInt;
	}
	
    /**
     * Sets dereferencing aliases flag
     *
     * @param aInt the integer for dereferencing aliases
     */
    public void setDerefAliases(int aInt)
    {
        mDerefAliases = aInt;
	}
	
	/**
	 * Sets the types only flag
	 *
	 * @param aBool The boolean value
	 */
	public void setTypesOnly(boolean aBool)
	{
		mTypesOnly = aBool;
	}

    /**
     * Set size limit 
     *
     * @param aInt the size limit
     */
    public void setSizeLimit(int aInt)
    {
        mSizeLimit = aInt;
	}

    /**
     * Set time limit 
     *
     * @param aInt the time limit
     */
    public void setTimeLimit(int aInt)
    {
        mTimeLimit = aInt;
	}

	/**
	 * Get a String representation of the object
	 *
	 * @param aType The type of the representation
	 * 	<BR>0 short string
	 * @return The string value of this object
	 */
	public String toString(int aType)
	{
		String resStr;

		switch(aType)
		{
			case 0:
			{
				resStr = "Not yet implemented";
				break;
			}
			default: resStr = "Invalid type"; break;
		}

		return resStr;
	}

    /**
     * Returns protocol ID. 
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.SEARCHREQUEST_CID;
	}

    /**
     * Prepares nice form of operational data. 
     *
     * @exception MVDException Occurs when the base (search entry) DN cannot be nicified
     */
	public void niceDN() throws MVDException
	{
		// A null starting point is skipped; the default "" still goes through NiceDN.
		if( mStartingPoint != null)
			mStartingPoint = MVDUtil.NiceDN(mStartingPoint);
	}
	
    /**
     * Clone a MxSearch object. The clone is a shallow copy of this object
     * except for Vector type properties which are clones of the original.
     *
     * @return A clone of this object
     */
    public Object clone()
    {
        try
        {
            // Fields are reassigned below. The clone's string filter is emptied while the struct
            // tree is shared, so edits to the tree show in both objects and updateFilters
            // refreshes only the URL form.
            MxSearch o = (MxSearch) super.clone();
			
			//just reference it.
			o.mStartingPoint = this.mStartingPoint;
			
			//clone, no save to sources.
			o.mRequestedAttributes = new Vector();
			// Strings are immutable and shared; every other element is cast to byte[] and copied,
			// so an element of any other type throws ClassCastException.
			for(int x = 0; x < this.mRequestedAttributes.size(); x++)
			{
				Object elem = this.mRequestedAttributes.elementAt(x);
                if(elem instanceof String)
                    o.mRequestedAttributes.add(elem);
                else
                {
                    byte src[] = (byte[])elem;
                    byte b[] = new byte[src.length];
                    System.arraycopy(src,0,b,0,src.length);
                    o.mRequestedAttributes.add(b);
                }
			}

			//reset the string form
			o.mRequestedFilter = "";
			
			//share the filter tree
			o.mRequestedStructFilter = this.mRequestedStructFilter;
			
			//just reference it.
			o.mRequestedURLFilter = this.mRequestedURLFilter;

            
			o.mOperationScope = this.mOperationScope;
			o.mDerefAliases = this.mDerefAliases;
			o.mTypesOnly = this.mTypesOnly;
			o.mSizeLimit = this.mSizeLimit;
			o.mTimeLimit = this.mTimeLimit;
			
            return o;
		}
        catch(@SuppressWarnings("unused") CloneNotSupportedException e)
		{
			// Cannot happen because the class implements Cloneable.
			return null;
        }
	}
}
