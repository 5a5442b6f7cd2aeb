package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds either entire result message response or minimum one of its
 * searchresponse. Implements <code>clone</code> which clones later added and
 * overwrittenMxEntrys.
 */
public class MxResponse extends Vector implements Cloneable
{   
    /**
     * This constant marks RAW RESPONSE.
     */
    public final static int RAW_RESPONSE = 99999;
    
    /**
     * Created in the constructor and replaced only by a copy in clone, so the getters never see
     * null. Entries are held untyped and cast to MxEntry or MVDSearchResultEntry below, so any
     * other element fails with ClassCastException.
     */
    private MxOpResult mOperRes;

    /**
     * Raw bytes to send to the client instead of entries
     */
    private byte[] mTransBytes = null; 
    
	/**
	 * If set to false then loop must stop dead in its tracks
	 */
    private boolean mSessionDestiny = true;
	
	
	/**
	 * Default constructor.
	 */
    public MxResponse()
    {
		super();
		mOperRes = new MxOpResult();
	}
	
	/**
	 * Gets the hex bytes to send to client
	 *
	 * @return the hex bytes
	 */
	public byte[] getTransBytes()
	{
		return mTransBytes;
	}
	
	/**
	 * Sets the backend's hex response to send to a client
	 *
	 * @param aCode The operation result
	 * @param aB The bytes of data to send
	 */
	public void setTransBytes(int aCode, byte[] aB)
	{
		// The result goes through setError with an empty message before the bytes are stored, so
		// the operation result carries aCode alongside the raw bytes.
		setError(aCode, "");

		mTransBytes = aB;
	}
	
	/**
	 * The control boolean. If true, loop continues
	 * 
	 * @return The current operation status
	 */
	public boolean getSessionDestiny()
	{
		return mSessionDestiny;
	}
	
	/**
	 * Renders operation result into "CONTINUE" or "STOP"
	 *
	 * @param aDestiny The result of the operation, "CONTINUE" or "STOP"
	 */
	public void setSessionDestiny(String aDestiny)
	{
		// Null counts as STOP and ends the session loop. Only "STOP", in any case, clears the
		// flag; any other string, including "" or a typo, means continue.
		if(aDestiny == null)
		{
			mSessionDestiny = false;
			return;
		}
		
		if(aDestiny.equalsIgnoreCase("STOP"))
			mSessionDestiny = false;
		else
			mSessionDestiny = true;
	}
	
	
    /**
     * Returns the result of the operation.
     *
     * @return The operation result
     */
    public MxOpResult getOperRes()
    {
        return mOperRes;
    }
	
    /**
     * Sets operation error.
     *
     * @param aErr The ldap error number
     * @param aMess The reason why the error occured
     */
    public void setError(int aErr, String aMess)
    {
        mOperRes.setError(aErr, aMess);
    }
	
    /**
     * Sets operation error.
     *
     * @param aMess The reason for error
     */
    public void setError(String aMess)
    {
        mOperRes.setError(aMess);
    }
	
    /**
     * Sets operation error.
     */
    public void setError()
    {
        mOperRes.setError();
    }
	
    /**
     * Sets operation result OK.
     *
     * @param aCode The result code
     * @param aMess The reason OK was returned
     */
    public void setOK(int aCode, String aMess)
    {
        mOperRes.setOK(aCode, aMess);
    }
	
    /**
     * Sets operation result OK.
     */
    public void setOK()
    {
        mOperRes.setOK();
    }

    /**
     * Evaluate the results of the last operation. 
     *
     * @return Whether the last request was OK
     */
    public boolean evaluateOK()
    {
        return mOperRes.evaluateOK();
    }

    /**
     * Determine the results of the last operation(get method).
     *
     * @return Whether the last request was OK
     */
    public boolean isOK()
    {
        return mOperRes.isOK();
    }

    /**
     * Gets an identifying code of the last operation.
     *
     * @return the operation code
     */
    public int getCode()
    {
        return mOperRes.getCode();
    }

    /**
     * Gets a message of the last operation.
     *
     * @return the explanation of the operation result.
     */
    public String getMessage()
    {
        return mOperRes.getMessage();
    }

	/**
    * This method replaces DN in this MxResponse to fix virtual DN.
    *
    * @param aVirtSP The virtual root to match starting point.
    * @param aRealSP The real root to search from
    */
	public void fixStartingPoint(String aVirtSP, String aRealSP)
	{
		// Rewrites each entry's DN in place. The size is read once, which holds because nothing is
		// removed in the loop; an empty response is a no-op.
		int ls = size();
		for(int x = 0; x< ls; x++)
		{
			MxEntry mr = (MxEntry) elementAt(x);
			
			String s = MVDUtilities.fixStartingPoint(mr.getDn(), aVirtSP, aRealSP);
			
			mr.setDn(s);
		}
	}
    
	/**
	* This method fixes virtual DN holders in the attributes of this MxResponse.
	*
	* @param aAttributes comma separated attributes to check for DN
	* @param aVirtSP The virtual root to match starting point.
	* @param aRealSP The real root to search from
	*/
	public void fixDNSyntaxAttributes(String aAttributes, String aVirtSP, String aRealSP)
	{
		// The attribute list is split once and the same Vector is handed to every entry.
		Vector candidates = MVDUtil.splitString(aAttributes, ",");
		 
		int ls = size();
		for(int x = 0; x < ls; x++)
		{
			// Casts to MVDSearchResultEntry, so every element must be one here, unlike the MxEntry
			// casts in fixStartingPoint.
			MVDSearchResultEntry mr = (MVDSearchResultEntry) elementAt(x);
			mr.fixDNSyntaxAttributes(candidates, aVirtSP, aRealSP);
		}
	}


	/**
	 * Set the attribute value
	 *
	 * @param aAttrName name of the attribute
	 * @param aAppendValue if true appends else overwrites
	 * @param aAttrValue attribute value
	 */
	public void setAttrValue(String aAttrName, boolean aAppendValue, String aAttrValue)
	{
		// Applies the same value to every entry; an empty response does nothing. The other
		// setAttrValue overloads follow the same rule.
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			MxEntry m = (MxEntry) elementAt(x);
			m.setAttrValue(aAttrName, aAppendValue, aAttrValue);
		}
	}
	
	/**
	 * Set the binary attribute value
	 *
	 * @param aAttrName name of the attribute
	 * @param aAppendValue if true appends else overwrites
	 * @param aAttrValue attribute value
	 */
	public void setAttrValue(String aAttrName, boolean aAppendValue, byte[] aAttrValue)
	{
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			MxEntry m = (MxEntry) elementAt(x);
			m.setAttrValue(aAttrName, aAppendValue, aAttrValue);
		}
	}
	
	/**
	 * Set the attribute value
	 *
	 * @param aAttrName name of the attribute
	 * @param aAppendValue if true appends else overwrites
	 * @param aMultiAttrValue multiple attribute values
	 * @param aSeparator values separator
	 */
	public void setAttrValue(String aAttrName, boolean aAppendValue,String aMultiAttrValue, String aSeparator)
	{
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			MxEntry m = (MxEntry) elementAt(x);
			m.setAttrValue(aAttrName, aAppendValue, aMultiAttrValue, aSeparator);
		}
	}
	
	/**
	 * Set the attribute value
	 *
	 * @param aAttrName name of the attribute
	 * @param aAppendValue if true appends else overwrites
	 * @param aAttrValue attribute value
	 */
	public void setAttrValue(String aAttrName, boolean aAppendValue, Vector aAttrValue)
	{
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			MxEntry m = (MxEntry) elementAt(x);
			m.setAttrValue(aAttrName, aAppendValue, aAttrValue);
		}
	}

	/**
	 * Replaces existing value with new value for specific attribute
	 *
	 * @param aAttrName name of the attribute
	 * @param aOldValue old value
	 * @param aNewValue value to replace aOldValue
	 */
	public void replaceAttrValue(String aAttrName, String aOldValue, String aNewValue)
	{
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			// Every element must be an MVDSearchResultEntry for this cast to succeed.
			MVDSearchResultEntry m = (MVDSearchResultEntry) elementAt(x);
			m.replaceAttrValue(aAttrName, aOldValue, aNewValue);
		}
	}

	/**
	 * Replaces existing values with new values for specific attribute
	 *
	 * @param aAttrName name of the attribute
	 * @param aTheValues Hashmap with old(key) and new (value) matches 
	 */
	public void replaceAttrValue(String aAttrName, HashMap aTheValues)
	{
	    int ls = size();
	    for ( int x = 0; x < ls; x++ )
		{
			MVDSearchResultEntry m = (MVDSearchResultEntry) elementAt(x);
			m.replaceAttrValue(aAttrName, aTheValues);
		}
	}

	/**
	 * for the expansion and contraction of the attribute values of name.
	 *
	 * @param aAttrName name of the attribute to construct
	 * @param aAttrToUse - a Vector containing attribute names which to apply
	 * @param aDelimiter - a string delimiter
	 */
	public void constructAttrValue(String aAttrName, Vector aAttrToUse, String aDelimiter)
	{
		int ls = size();
		for ( int x = 0; x < ls; x++ )
		{
			MxEntry m = (MxEntry) elementAt(x);
			m.constructAttrValue(aAttrName, aAttrToUse, aDelimiter); 
		}
	}
	
	
    /**
     * Puts MxEntry into this response. 
     *
     * @param aEntry The MxEntry to put
     */
    public void putEntry(MxEntry aEntry)
    {
        add(aEntry);
    }

    /**
     * Gets the object type Entry from the MxResponse.
     *
     * @param aIndex the iterator position
     * @return MxEntry from the iterator position aIndex
     */
    public MxEntry getEntry(int aIndex)
    {
        return (MxEntry)elementAt(aIndex);
    }

    /**
     * Gets the object type Entry from the MxResponse by aDn
     *
     * @param aDn a dn 
     * @return MxEntry with dn=aDn
     */
    public MxEntry getEntry(String aDn)
    {
		int s = size();
		for(int i=0; i<s; i++)
		{
            MxEntry temp = (MxEntry)elementAt(i);
			// Matching is case-insensitive and the first match wins; null is returned when no
			// entry has that DN.
			if(temp.getDn().equalsIgnoreCase(aDn))
			   return temp;

		}
		return null;
	}

    /**
     * Removes MxEntry  from the MxResponse.
     *
     * @param aDn a dn 
     * @return returns true if removed else false
     */
    public boolean deleteEntry(String aDn)
    {
		int s = size();
        String tempDN;
		// Only the first case-insensitive match is removed. Returning right after remove keeps the
		// cached size s from going stale.
		for (int i=0; i< s; i++)
		{
			tempDN = (( MxEntry )elementAt(i)).getDn();
			
			if (tempDN.equalsIgnoreCase(aDn))
			{
				remove(i);
				
				return true;
			}
		}
		return false;
	}
	
    /**
     * Removes MVDSearchResultEntrys with name cn=KILLED from the MxResponse.
     *
     */
    public void removeProhibitedEntries()
    {
        String tempDN;
		// size() is re-read each pass and i is stepped back after a removal, so the entry that
		// slides into slot i is still checked. Example: [A, KILLED, KILLED, B] removes index 1, i
		// comes back to 1, and the second KILLED is removed too.
		for(int i=0; i<size(); i++)
		{
			tempDN = ((MVDSearchResultEntry)elementAt(i)).getDn();
			// The whole DN must equal "cn=KILLED" ignoring case; a DN with further RDNs is kept.
			if(tempDN.equalsIgnoreCase("cn=KILLED"))
			{
				remove(i);
				i--;
			}
		}
	}

	/**
	 * Drops the key aAttrToRemove from every entry's attribute map; nothing reports whether any
	 * entry had it.
	 */
	public void removeAttribute(String aAttrToRemove)
	{
		//
		//	LOOP through all entries, accessing mAttributeAndValues
		//    remove element keyed with aAttrToRemove
		//
		for(int i=0; i<size(); i++)
		{
			MxEntry temp = (MxEntry)elementAt(i);
			temp.getAttrAndValues().remove(aAttrToRemove);
		}
	}

    /**
     * Clones the standard attributes and mRes entries.
     * Warning: only standard attributes and mRes entries are cloned.
     *
     * @return the cloned MxResponse. 
     */
    public Object clone()
    {
        try
        {
            // super.clone gives the copy its own element array but the same MxEntry objects, so
            // the copy is cleared and refilled with per-entry clones. Clearing s leaves this
            // response's elements in place.
            MxResponse s = (MxResponse)super.clone();

            //We need to duplicate the entries
            s.clear();
            for(int i=0;i<size();i++)
            {
                //Clone all the entries in this response
                MxEntry element = (MxEntry)elementAt(i);
                MxEntry newElem = (MxEntry) element.clone();
                s.add(newElem);
            }
            // The operation result is cloned so errors set on the copy stay out of this one.
            // mTransBytes and mSessionDestiny are copied as they are, so the raw byte array is
            // shared with the original.
            s.mOperRes = (MxOpResult)mOperRes.clone();

            return s;
        }
        catch(CloneNotSupportedException e)
        {
            // Cannot happen because Vector is Cloneable.
            throw new InternalError();
        }
    }

	public static void main(String[] aArgs)
	{
		MxResponse r1 = new MxResponse();
		MxResponse r2 = null;
		MxEntry e1 = new MxEntry();
		e1.setDn("cn=robin");
		MxEntry e2 = new MxEntry();
		e2.setDn("cn=hartley");
		
		MxAttrSet m1 = new MxAttrSet();
		Vector v1 = new Vector();
		v1.add(MVDUtil.ToUTF8("hartley"));
		v1.add(MVDUtil.ToUTF8("penfold"));
		m1.setAttrValue("hartley",true,v1);
		e1.setAttrSetAndValues(m1);
		
		MxAttrSet m2 = new MxAttrSet();
		Vector v2 = new Vector();
		v2.add(MVDUtil.ToUTF8("AAhartley"));
		v2.add(MVDUtil.ToUTF8("AApenfold"));
		m2.setAttrValue("AAhartley",true,v2);
		e2.setAttrSetAndValues(m2);
		
		r1.add(e1);
		r1.add(e2);
		
		try
		{
			r2 = (MxResponse) r1.clone();
		}
		catch(Exception e)
		{
		}
		for (int i = 0; i < r2.size(); i++)
		{
			System.out.print(r2.elementAt(i));
		}
		
		int x = 1;
	}
}
