/*
 * Gathers search results into this response's entry list from three kinds of sources: JNDI naming
 * enumerations, plain JDBC result sets, and identity-store result sets whose rows each carry one
 * attribute name and value. The JDBC and identity-store loaders give each entry a temporary DN of
 * the form "cn=<counter>", and the two fix...Dns methods can then rewrite every entry's DN from a
 * template filled with that entry's own attribute values. All methods share the inherited entry
 * list, reached through putEntry, elementAt and size. A running callback-entry count and a
 * partial-result flag travel with the list and are carried over by clone.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.util.HidedIDStoreOperations;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public class MVDSearchResults extends MxResponse
{

    /**
     * Running total; setCallbackEntries adds to it rather than replacing it.
     */
    private int mCallbackEntries = 0;
//
// PickTheNamingExceptionCode
// Returning a proper error code according to the NamingException
//
    public int PickTheNamingExceptionCode(NamingException ne) 
    {
        return MVDOpUtilities.PickTheNamingExceptionCode(ne);
    }

//
// ConvertJNDIAttributesToGeneralAttributes
// Convert the attribute from JNDI to General Attributes
//
    private HashMap ConvertJNDIAttributesToGeneralAttributes(Attributes attrs, boolean returnValues) 
    {
        // Keys are lower-cased, so two attribute IDs that differ only in case end up under one
        // key, and the later one wins.
        HashMap aAttrHash = new HashMap();
        if (attrs == null)
        {
            return aAttrHash;
        }
        try
        {
            String attrId = "";
            NamingEnumeration ae = attrs.getAll();
            while (ae.hasMoreElements())
            {
                Attribute attr = (Attribute) ae.next();
                try
                {
                    attrId = attr.getID();
                    Vector attrValuesVector = new Vector();
                    // Values are collected only when the flag is false. When it is true, each
                    // attribute maps to an empty Vector, which keeps the names but drops the
                    // values.
                    if (!returnValues)
                    {
                        Enumeration vals = attr.getAll();
                        while (vals.hasMoreElements())
                        {
                            attrValuesVector.add(vals.nextElement());
                        }
                    }
                    aAttrHash.put(attrId.toLowerCase(), attrValuesVector);
                }
                catch (Exception e)
                {
                    // A failure on one attribute is logged and skipped, so the map still holds the
                    // attributes read before and after it.
                    MVDLogger.Log("Attribute : " + attrId + " failed " + e.getMessage(), 2);
                }
            }
            return aAttrHash;
        }
        catch (NamingException ne)
        {
            // If the enumeration itself fails, whatever was collected up to that point is returned
            // rather than an error.
            MVDLogger.Log("Naming exception: " + ne.getMessage(), 6, ne);
            return aAttrHash;
        }
    }

//
// putNamingEnumeration
// Write the naming enumeration to the response
//
    public void putNamingEnumeration(NamingEnumeration ne, String startingpoint) throws Exception
    {
        putNamingEnumeration(ne, startingpoint, 0);
    }

//
// putNamingEnumeration
// Write the naming enumeration to the response
//

	public void putNamingEnumeration(NamingEnumeration ne, String startingpoint, int szLimit) throws NamingException
	{
		// A limit of zero or less means no limit. It is never raised, so the pre-decrement below
		// only goes further negative and never reaches zero. A positive limit is raised by one so
		// that exactly szLimit entries are written. For example, a limit of 2 becomes 3, and the
		// counter drops to 2 and then 1 for the first two entries. The third entry read brings it
		// to 0 and triggers the return without being written.
		if (szLimit > 0)
		{
			szLimit++;
		}
		try
		{
			if (ne != null)
			{
				while (ne.hasMore())
				{
					SearchResult jndiResultEntry = (SearchResult) ne.next();
					// The extra entry has already been taken from the enumeration when this check
					// stops the loop, so the log line is written only when more results existed.
					if (--szLimit == 0)
					{
						MVDLogger.Log("Size limit reached, but remaining entries in NamingEnumeration. Skipping.",2);
						return;
					}
					HashMap aAttrHash = ConvertJNDIAttributesToGeneralAttributes(jndiResultEntry.getAttributes(), false);
					String nm = jndiResultEntry.getName();
					// Removes JNDI escaping from the name: a double backslash becomes one, and an
					// escaped quote becomes a plain quote. Surrounding quotes are then stripped.
					nm = MVDUtil.replace( nm, "\\\\", "\\" );
					// startingpoint is reassigned here, so every later entry sees the base DN with
					// its "\/" sequences already turned into "/".
					startingpoint = MVDUtil.replace( startingpoint, "\\/", "/" );
					nm = MVDUtil.replace( nm, "\\\"", "\"" );
					if (nm.startsWith( "\"" ))
					{
						nm = nm.substring( 1 );
					}
					if (nm.endsWith( "\"" ))
					{
						nm = nm.substring( 0, nm.length() - 1 );
					}
					// For a relative name, the base is appended to form a full DN. For example,
					// "cn=a" with base "ou=x" gives "cn=a,ou=x". An empty relative name stands for
					// the base entry itself, so it becomes the base unchanged.
					if (jndiResultEntry.isRelative())
					{
						if (nm.length() > 0)
						{
							if (startingpoint.length() > 0)
							{
								nm = nm + "," + startingpoint;
							}
						} else
						{
							nm = startingpoint;
						}
					}
					MVDLogger.Log("Name returned: " + nm, 1);
					putEntry(new MVDSearchResultEntry(nm, aAttrHash));
				}
			}
			MVDLogger.Log("All entries in enumeration are put to the result", 1);
		} catch (NamingException e)
		{
			// Entries written before the exception stay in the result.
			int aCode = PickTheNamingExceptionCode(e);
			// size limit, time limit, admin limit or partial results
			if (aCode == 4 || aCode == 3 || aCode == 11 || aCode == 9)
			{
				MVDLogger.Log("Size, Time, Admin limit or Partial result code received",2);
				setOK(aCode, e.getMessage());
			} else
			{
				MVDLogger.Log("NamingException in putNamingEnumeration",
						2);
				throw e;
			}
		}
	}


//
// putEntryWithJNDIAttributes
// Write a single entry from Attributes
//
    public void putEntryWithJNDIAttributes(Attributes attributes, String startingpoint)
    {
        // Wraps one already-fetched attribute set as a single entry whose DN is the given
        // startingpoint.
        HashMap aAttrHash = ConvertJNDIAttributesToGeneralAttributes(attributes, false);
        putEntry(new MVDSearchResultEntry(startingpoint, aAttrHash));
    }

//
// addJDBCRecordSet
// Adding JDBC recordset to the result
// used for relational backend
//
	public String addJDBCRecordSet(ResultSet rs)
	{
		MVDSearchResultEntry oneEntry = null;
		String colName = "";
		String colValue = "";
		Object sso;
		// Counter for the temporary DNs. It is incremented before each use, so three rows get
		// "cn=124", "cn=125" and "cn=126".
		int xxx = 123;
		try
		{
			ResultSetMetaData rsmd;
			rsmd = rs.getMetaData();
			while (rs.next())
			{
				xxx++;
				oneEntry = new MVDSearchResultEntry();
				int ls = rsmd.getColumnCount() + 1;
				for (int i = 1; i < ls; i++)
				{
					// Column names are lower-cased so that fixJDBCDns, which lower-cases its
					// template, finds them as placeholder names.
					colName = rsmd.getColumnName(i).toLowerCase();
					sso = rs.getString(i);
					// SQL NULLs and empty strings are left out, so such a column is simply absent
					// from the entry.
					if (sso != null)
					{
						colValue = sso.toString();
						if (colValue.length() > 0)
						{
							oneEntry.setAttrValue(colName, true, colValue, "|");
						}
					}
				}
				oneEntry.setDn("cn=" + xxx);
				putEntry(oneEntry);
			}
			// The status comes back as a string: "OK", or "ERROR:" followed by the SQL message.
			// Rows added before a failure remain in the result.
			return "OK";
		} catch (SQLException ex)
		{
			MVDLogger.Log("addJDBCRecordSet: fatal exception: " + ex.getMessage(), 7, ex);
			return "ERROR:" + ex.getMessage();
		}
	}

//
// fixJDBCDns
// Building DNs for JDBC backend
//
	public void fixJDBCDns(String dnTemplate)
	{
		String replaceWith = "";
		String replaceEffWhat = "";
		String replaceWhatOrig = "";
		String replaceWhat = "";
		Vector vecWhat = new Vector();

		int ls = size();
		// With no entries, the method returns before the template is touched.
		if (ls == 0)
		{
			return;
		}
		dnTemplate = dnTemplate.toLowerCase();
		// Placeholder names are the text between each "<" and the following ">". For example,
		// "cn=<name>,<reverse_parent>" yields "name" and "reverse_parent". A piece with no ">"
		// adds nothing.
		Vector aha = MVDUtil.splitString(dnTemplate, "<");
		int t = aha.size();
		String templateElem;
		for (int x = 0; x < t; x++)
		{
			templateElem = (String) aha.elementAt(x);
			int y = templateElem.indexOf(">");
			if (y > -1)
			{
				vecWhat.add(templateElem.substring(0, y).toLowerCase());
			}
		}
		for (int x = 0; x < ls; x++)
		{
			String newDn = dnTemplate.toLowerCase();
			MVDSearchResultEntry m = (MVDSearchResultEntry) elementAt(x);
			int tt = vecWhat.size();
			for (int y = 0; y < tt; y++)
			{
				replaceWhatOrig = (String) vecWhat.elementAt(y);
				boolean bReverse = false;
				// A "reverse_" prefix (8 characters) is removed to find the attribute name. The
				// value found is then passed through MVDOpUtilities.reverseDN before it is
				// inserted.
				if (replaceWhatOrig.startsWith("reverse_"))
				{
					replaceEffWhat = replaceWhatOrig.substring(8);
					bReverse = true;
				} else
				{
					replaceEffWhat = replaceWhatOrig;
				}
				Vector vecReplaceWith = m.getAttrValues(replaceEffWhat);
				replaceWhat = "<" + replaceWhatOrig + ">";
				// When the attribute is missing, the placeholder is removed together with the
				// character just before it in the template. For example,
				// "cn=<name>,<reverse_parent>" with no parent gives "cn=Smith", which drops the
				// separating comma. The check idx > 1 means a placeholder at index 0 or 1 takes no
				// preceding character.
				if (vecReplaceWith == null)
				{
					replaceWith = "";
					// The index is looked up in the original template, so a placeholder used twice
					// always takes the character before its first occurrence.
					int idx = dnTemplate.indexOf(replaceWhat);
					if (idx > 1)
					{
						char aChar = dnTemplate.charAt(idx - 1);
						replaceWhat = aChar + replaceWhat;
					}
				} else
				{
					try
					{
						// Only the first value is used. A value that is not a String is cast to a
						// byte array and decoded as UTF-8.
						replaceWith = (String) vecReplaceWith.elementAt(0);
					} catch (Exception e)
					{
						replaceWith = MVDUtil.FromUTF8((byte[]) vecReplaceWith.elementAt(0));
					}
					// An empty first value is handled like a missing attribute: the placeholder
					// and its preceding character are removed.
					if (replaceWith.length() == 0)
					{
						int idx = dnTemplate.indexOf(replaceWhat);
						if (idx > 1)
						{
							char aChar = dnTemplate.charAt(idx - 1);
							replaceWhat = aChar + replaceWhat;
						}
					} else
					{
						if (bReverse)
						{
							replaceWith = MVDOpUtilities.reverseDN(replaceWith);
						}
					}
				}
				// Every occurrence of the placeholder in the working DN is replaced. The inserted
				// value keeps its case, even though the rest of the template was lower-cased.
				newDn = MVDUtil.replace(newDn, replaceWhat, replaceWith);
			}
			m.setDn(newDn);
		}
	}

//
// fixIDStoreDns
// Building DNs for IDStore backends
//

    public void fixIDStoreDns(String dnTemplate, String what, String objclassattr, HashMap objclasskeys)
    {
        String replaceWith = "";
        String replaceEffWhat = "";
        String replaceWhatOrig = "";
        String replaceWhat = "";
        Vector vecWhat = new Vector();

        int ls = size();
        if (ls == 0)
        {
            return;
        }
        dnTemplate = dnTemplate.toLowerCase();
        Vector aha = MVDUtil.splitString(dnTemplate, "<");
        int t = aha.size();
        String templateElem;
        for (int x = 0; x < t; x++)
        {
            templateElem = (String) aha.elementAt(x);
            int y = templateElem.indexOf(">");
            if (y > -1)
            {
                vecWhat.add(templateElem.substring(0, y).toLowerCase());
            }
        }
        for (int x = 0; x < ls; x++)
        {
            String newDn = dnTemplate.toLowerCase();
            MVDSearchResultEntry m = (MVDSearchResultEntry) elementAt(x);
            // Selects the key name for this entry from its first objectclass value. With a map,
            // the value is looked up and falls back to "uid" if there is no match. Without a map,
            // the objectclass value itself becomes the key. With no objectclass value, the key is
            // "uid".
            String thisobjclass = m.getFirstAttrValue(objclassattr);
            String ockey = "uid";
            if (thisobjclass != null)
            {
                if (objclasskeys != null)
                {
                    ockey = (String) objclasskeys.get(thisobjclass);
                    if (ockey == null)
                    {
                        ockey = "uid";
                    }
                } else
                {
                    ockey = thisobjclass;
                }
            } else
            {
                ockey = "uid";
            }
            // The literal text in `what` is swapped for the chosen key before the placeholders are
            // filled. The placeholder list, however, was built from the template before this swap.
            newDn = MVDUtil.replace(newDn, what, ockey);
            int tt = vecWhat.size();
            for (int y = 0; y < tt; y++)
            {
                replaceWhatOrig = (String) vecWhat.elementAt(y);
                boolean bReverse = false;
                if (replaceWhatOrig.startsWith("reverse_"))
                {
                    replaceEffWhat = replaceWhatOrig.substring(8);
                    bReverse = true;
                } else
                {
                    replaceEffWhat = replaceWhatOrig;
                }
                Vector vecReplaceWith = m.getAttrValues(replaceEffWhat);
                replaceWhat = "<" + replaceWhatOrig + ">";
                if (vecReplaceWith == null)
                {
                    replaceWith = "";
                    int idx = dnTemplate.indexOf(replaceWhat);
                    if (idx > 1)
                    {
                        char aChar = dnTemplate.charAt(idx - 1);
                        replaceWhat = aChar + replaceWhat;
                    }
                } else
                {
                    try
                    {
                        replaceWith = (String) vecReplaceWith.elementAt(0);
                    } catch (Exception e)
                    {
                        replaceWith = MVDUtil.FromUTF8((byte[]) vecReplaceWith.elementAt(0));
                    }
                    if (replaceWith.length() == 0)
                    {
                        int idx = dnTemplate.indexOf(replaceWhat);
                        if (idx > 1)
                        {
                            char aChar = dnTemplate.charAt(idx - 1);
                            replaceWhat = aChar + replaceWhat;
                        }
                    } else
                    {
                        if (bReverse)
                        {
                            replaceWith = MVDOpUtilities.reverseDN(replaceWith);
                        }
                    }
                }
                newDn = MVDUtil.replace(newDn, replaceWhat, replaceWith);
            }
            m.setDn(newDn);
        }
    }

    /**
     * Folds every row into one entry. Each row supplies one attribute name and value, plus the
     * mskey column. The single entry gets the DN "cn=" plus 123 plus the row count, and it is
     * added even when there are no rows, in which case the DN is "cn=123".
     */
    public String addIDStoreRecordSetBase(ResultSet rs, HidedIDStoreOperations aOps, int ISID)
    {
        MVDSearchResultEntry oneEntry = null;
        String attrName = "";
        String attrValue = "";
        String mskey = "";
        Object sso;
        int xxx = 123;
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            oneEntry = new MVDSearchResultEntry();
            while (rs.next())
            {
                xxx++;
                int limit = rsmd.getColumnCount() + 1;
                for (int i = 1; i < limit; i++)
                {
                    String colName = rsmd.getColumnName(i).toLowerCase();
                    if (colName.equalsIgnoreCase("AttrName"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrName = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("aValue"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrValue = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("mskey"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            mskey = sso.toString();
                        }
                    }
                }
                if (attrName != null && attrName.length() > 0)
                {
                    // A value that starts with the large-attribute prefix is replaced by the full
                    // value that aOps fetches for this mskey and attribute. If the fetch fails,
                    // including a non-numeric mskey, the prefixed value is kept. A null result
                    // adds nothing.
                    if (attrValue.startsWith(HidedIDStoreOperations.getLargeAttributePrefix()))
                    {
                        try
                        {
                            attrValue = aOps.get_large_attribute(ISID, Integer.parseInt(mskey), attrName, attrValue);
                        } catch (Exception e)
                        {
                        }
                    }
                    if (attrValue != null && attrValue.length() > 0)
                    {
                        oneEntry.setAttrValue(attrName.toLowerCase(), true, attrValue, "|");
                    }
                }
                if (mskey != null && mskey.length() > 0)
                {
                    // mskey is added once per row through the same multi-value setter as the other
                    // attributes.
                    oneEntry.setAttrValue("mskey", true, mskey, "|");
                }
            }
            oneEntry.setDn("cn=" + xxx);
            putEntry(oneEntry);
            return "OK";
        } catch (SQLException ex)
        {
            MVDLogger.Log("addIDStoreRecordSet: fatal exception: " + ex.getMessage(), 7, ex);
            return "ERROR:" + ex.getMessage();
        }
    }

    /**
     * Same row handling as addIDStoreRecordSetBase, except that each row becomes its own entry,
     * numbered "cn=124", "cn=125" and so on.
     */
    public String addIDStoreRecordSetOneSub(ResultSet rs, HidedIDStoreOperations aOps, int ISID)
    {
        MVDSearchResultEntry oneEntry = null;
        String attrValue = "";
        String attrName = "";
        String mskey = "";
        Object sso;
        int xxx = 123;
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next())
            {
                xxx++;
                oneEntry = new MVDSearchResultEntry();
                int limit = rsmd.getColumnCount() + 1;
                for (int i = 1; i < limit; i++)
                {
                    String colName = rsmd.getColumnName(i).toLowerCase();
                    if (colName.equalsIgnoreCase("AttrName"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrName = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("aValue"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrValue = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("mskey"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            mskey = sso.toString();
                        }
                    }
                }
                if (attrName != null && attrName.length() > 0)
                {
                    if (attrValue.startsWith(HidedIDStoreOperations.getLargeAttributePrefix()))
                    {
                        try
                        {
                            attrValue = aOps.get_large_attribute(ISID, Integer.parseInt(mskey), attrName, attrValue);
                        } catch (Exception e)
                        {
                        }
                    }
                    if (attrValue != null && attrValue.length() > 0)
                    {
                        oneEntry.setAttrValue(attrName.toLowerCase(), true, attrValue, "|");
                    }
                }
                if (mskey != null && mskey.length() > 0)
                {
                    oneEntry.setAttrValue("mskey", true, mskey, "|");
                }
                oneEntry.setDn("cn=" + xxx);
                putEntry(oneEntry);
            }
            return "OK";
        } catch (SQLException ex)
        {
            MVDLogger.Log("addIDStoreRecordSet: fatal exception: " + ex.getMessage(), 7, ex);
            return "ERROR:" + ex.getMessage();
        }
    }

    public boolean deleteEntry(String aDn)
    {
        // The log line is written only when an entry was actually removed.
        boolean b = super.deleteEntry(aDn);
        if (b)
        {
            MVDLogger.Log("Deleting entry from result: " + aDn, 2);
        }
        return b;
    }

    /**
     * Merges entries by position: entry i here is joined with entry i of msr. msr must therefore
     * hold at least as many entries as this result.
     */
    public void join(MVDSearchResults msr)
    {
        for (int i = 0; i < size(); i++)
        {
            MVDSearchResultEntry tempDN = (MVDSearchResultEntry) elementAt(i);
            tempDN.join((MVDSearchResultEntry) msr.elementAt(i));
        }
    }

    /**
     * Removes entries from the end until at most keepFirstEntries remain. A count of zero or less
     * empties the list, and a count at or above size() leaves it unchanged.
     */
    public void clear(int keepFirstEntries)
    {
        while (size() > keepFirstEntries)
        {
            removeElementAt(size() - 1);
        }
    }

    public Object clone()
    {
        // The callback count and partial flag are copied explicitly, so the clone reports the same
        // totals as the original.
        MVDSearchResults s = (MVDSearchResults) super.clone();
        s.mCallbackEntries = mCallbackEntries;
        s.mPartial = mPartial;
        return s;
    }

    /**
     * Groups the rows by mskey, so all rows for one object end up in one entry. An entry is added
     * to the result when its mskey first appears, and later rows then update that already-listed
     * entry. mskey must parse as an integer. The DN numbers follow the row counter, not the entry
     * count: rows with mskeys 7, 7 and 9 produce "cn=124" and "cn=126".
     */
    public String addIDSFromOneSearch(ResultSet rs, HidedIDStoreOperations aOps, int aExpandRefs, String nodeDN, int ISID)
    {
        // Shared by every expandRef call across all rows of this result set.
        HashMap refCache = new HashMap();
        HashMap entries = new HashMap();
        String attrValue = "";
        String attrName = "";
        String mskey = "";
        String datatypeid = "";
        Object sso;
        int xxx = 123;
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next())
            {
                xxx++;
                int limit = rsmd.getColumnCount() + 1;
                for (int i = 1; i < limit; i++)
                {
                    String colName = rsmd.getColumnName(i).toLowerCase();
                    if (colName.equalsIgnoreCase("AttrName"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrName = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("aValue"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            attrValue = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("mskey"))
                    {
                        sso = rs.getString(i);
                        if (sso != null)
                        {
                            mskey = sso.toString();
                        }
                    } else if (colName.equalsIgnoreCase("datatypeid") && (aExpandRefs > 0))
                    {
                        datatypeid = rs.getString(i);
                    }
                }
                MVDSearchResultEntry oneEntry = (MVDSearchResultEntry) entries.get(new Integer(mskey));
                if (oneEntry == null)
                {
                    oneEntry = new MVDSearchResultEntry();
                    entries.put(new Integer(mskey), oneEntry);
                    oneEntry.setDn("cn=" + xxx);
                    // The mskey is stored once, when the entry is created, using the false form of
                    // the setter.
                    oneEntry.setAttrValue("mskey", false, mskey);
                    putEntry(oneEntry);
                }
                // For data types "5" and "6", the value is split on "|" and each part is expanded
                // through aOps. In mode 2, each expanded part is then substituted for
                // "<mskeyvalue>" in nodeDN. The parts are joined back with "|", so a value such as
                // "12|15" stays two values.
                if ((aExpandRefs > 0) && (("5".equals(datatypeid)) || ("6".equals(datatypeid))))
                {
                    Vector attrValues = MVDUtil.splitString(attrValue, '|');
                    Vector expanded = new Vector();
                    for (int j = 0; j < attrValues.size(); j++)
                    {
                        String val = (String) attrValues.elementAt(j);
                        val = aOps.expandRef(datatypeid, val, refCache, aExpandRefs);
                        if (aExpandRefs == 2)
                        {
                            val = MVDUtil.replaceIgnoreCase(nodeDN, "<mskeyvalue>", val);
                        }
                        expanded.add(val);
                    }
                    attrValue = MVDUtil.joinStrings(expanded, "|");
                }
                if (attrName != null && attrName.length() > 0)
                {
                    if (attrValue.startsWith(HidedIDStoreOperations.getLargeAttributePrefix()))
                    {
                        try
                        {
                            attrValue = aOps.get_large_attribute(ISID, Integer.parseInt(mskey), attrName, attrValue);
                        } catch (Exception e)
                        {
                        }
                    }
                    if (attrValue != null && attrValue.length() > 0)
                    {
                        oneEntry.setAttrValue(attrName.toLowerCase(), true, attrValue, "|");
                    }
                }
            }
            return "OK";
        } catch (SQLException ex)
        {
            MVDLogger.Log("addIDStoreRecordSet: fatal exception: " + ex.getMessage(), 7, ex);
            return "ERROR:" + ex.getMessage();
        }
    }

    /**
     * Adds to the running total rather than replacing it, so calls accumulate.
     */
    public void setCallbackEntries(int aAmount)
    {
        mCallbackEntries += aAmount;
    }

    public int getCallbackEntries()
    {
        return mCallbackEntries;
    }

    /**
     * Once set by setPartialResult it stays true, because no method here clears it.
     */
    private boolean mPartial = false;
    
    public void setPartialResult()
    {
        mPartial = true;
    }
    
    public boolean isPartial()
    {
        return mPartial;
    }
}
