package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** Helper class to provide the lookup in the ACL either directly by key returning the ACL; or by wildcard key or by range key.
 *   
 */
class ACLHash extends Hashtable
{
	public MVDAcl get(String aKey)
	{
		return (MVDAcl)super.get(aKey);
	}

	/** Search the hash for an entry with a wildcard at the end. The "*" is stripped off
	 * and the remaining prefix is matched against the start of the key. */
	public MVDAcl getWild(String aKey)
	{
		String sss = "";
		String origsss = "";
		// Hashtable iteration order, not prefix length, decides which of several matching wildcard
		// keys is returned.
		Iterator iw = keySet().iterator();
		while (iw.hasNext())
		{
			origsss = (String) iw.next();
			if (!origsss.endsWith("*"))
			{
				continue;
			}
			// Dropping the "*" of "cn=ab*" leaves the prefix "cn=ab"; "cn=*" leaves "cn=", which
			// the next check skips.
			sss = origsss.substring(0, origsss.length() - 1);
			// eliminate also entries that end on "=*"
			if (sss.endsWith("="))
			{
				continue;
			}
			if (aKey.startsWith(sss))
			{
				return(MVDAcl)(super.get(origsss));
			}
		}
		return null;
	}

	/**
	 * Looks up a key "name=number" among entries holding a "=range" bound pair. Returns null when
	 * the key has no "=" or its value is not a long.
	 */
	public  MVDAcl getRange(String aKey)
	{
		String origsss = "";
		String sss = "";
		int ir = aKey.indexOf("=");
		if (ir < 0)
		{
			return null;
		}
		long rangeKey;
		try
		{
			rangeKey = Long.parseLong(aKey.substring(ir+1));
		}
		catch(Exception E)
		{
			return null;
		}

		Iterator iw = keySet().iterator();
		while (iw.hasNext())
		{
			origsss = (String) iw.next();
			ir = origsss.indexOf("=range");
			if (ir < 0)
			{
				continue;
			}
			sss = origsss.substring(ir + "=range".length());
			// Drops the one character on each side of the bounds, e.g. "(10:20)" becomes "10:20".
			sss = sss.substring(1, sss.length() -1);
			Vector vcomma = MVDUtil.splitString(sss, ":");
			if (vcomma.size()!=2)
			{
				continue;
			}
			long llow = Long.parseLong((String)vcomma.elementAt(0));
			long hhigh = Long.parseLong((String)vcomma.elementAt(1));
				
			// Both bounds are inclusive: 10:20 matches 10 and 20.
			if (rangeKey >= llow 	&& rangeKey <=  hhigh)
			{
				return (MVDAcl)(super.get(origsss));
			}
		}
		return null;
	}
}
