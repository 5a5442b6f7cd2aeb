/*
 * Builds a search result holding one entry for a static node. The entry has DN sp, the given
 * objectclass and attributes taken from condHash, a map of attribute name to value Vector. An
 * attribute named "link" is not copied. Its first value names a data source, which followLink
 * searches at sp, and the attributes of the single entry it finds are merged in. The result is
 * always marked OK.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.message.MxEntry;
import com.sap.idm.vds.util.LDAPUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MVDInternalSearchResults extends MVDSearchResults
{

    public MVDInternalSearchResults()
    {
    }

    public MVDInternalSearchResults(Vector initVector, HashMap condHash, String descObjClass, String sp, String user, String pwd)
    {
        MVDSearchResultEntry aSingleResult = new MVDSearchResultEntry();
        aSingleResult.setDn(sp);
        aSingleResult.setAttrValue("objectclass", false, descObjClass, "|");
        // With no requested attributes or with "*", every condHash attribute is copied, each as a
        // cloned Vector, so later edits to the entry's lists leave condHash's Vectors unchanged.
        if(initVector.size() == 0 || initVector.contains("*"))
        {
            for(Iterator iter = condHash.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry attr = (Map.Entry)iter.next();
                String sss = (String)attr.getKey();
                if(!sss.equalsIgnoreCase("link"))
                {
                    aSingleResult.setAttrValue(sss, false, (Vector)((Vector)attr.getValue()).clone());
                    continue;
                }
                // A failed link, such as an empty value Vector making firstElement throw, is
                // logged, and the loop goes on with the remaining attributes.
                try
                {
                    Vector values = (Vector)attr.getValue();
                    String dsname = (String)values.firstElement();
                    MxEntry linkentry = followLink(dsname, sp, user, pwd);
                    if(linkentry != null)
                        aSingleResult.appendAttrAndValues(linkentry.getAttrAndValues());
                }
                catch(Exception e)
                {
                    MVDLogger.Log("Exception trying to get link on static node", 6, e);
                }
            }

        } else
        {
            // Otherwise only the requested names are used. They are lowercased before lookup, so
            // condHash keys must be lowercase to match, and names with no values are skipped.
            int ls = initVector.size();
            for(int x = 0; x < ls; x++)
            {
                String sss = (String)initVector.elementAt(x);
                sss = sss.toLowerCase();
                Vector values = (Vector)condHash.get(sss);
                if(values != null)
                    if(sss.equalsIgnoreCase("link"))
                    {
                        try
                        {
                            String dsname = (String)values.firstElement();
                            MxEntry linkentry = followLink(dsname, sp, user, pwd);
                            if(linkentry != null)
                                aSingleResult.appendAttrAndValues(linkentry.getAttrAndValues());
                        }
                        catch(Exception e)
                        {
                            MVDLogger.Log("Exception trying to get link on static node", 6, e);
                        }
                    } else
                    {
                        aSingleResult.setAttrValue(sss, false, (Vector)values.clone());
                    }
            }

        }
        // Exactly one entry is added, even when link lookups failed.
        add(aSingleResult);
        setOK();
    }

    /**
     * Searches data source aDSUniqueName at aSp with filter (objectclass=*) and the given
     * credentials. It returns the entry only when exactly one comes back; zero entries, several
     * entries or a failed search each log a debug line and return null.
     */
    private MxEntry followLink(String aDSUniqueName, String aSp, String user, String pwd)
    {
        MVDSearchResults res = LDAPUtil.search(aDSUniqueName, user, pwd, aSp, 0, "", "(objectclass=*)", 0, 30);
        if(res.isOK())
        {
            if(res.size() == 1)
            {
                MxEntry entry = res.getEntry(0);
                return entry;
            }
            if(res.size() == 0)
            {
                MVDLogger.Debug("No entry returned from link", 2);
                return null;
            } else
            {
                MVDLogger.Debug("More than one entry returned from link", 2);
                return null;
            }
        } else
        {
            MVDLogger.Debug("Failed getting link for static node", 2);
            return null;
        }
    }
}
