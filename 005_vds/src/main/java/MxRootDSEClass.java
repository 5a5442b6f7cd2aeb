import com.sap.idm.vds.AbstractRootDSE;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.config.MVDAcl;
import com.sap.idm.vds.config.MVDForestList;
import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The default root DSE plug-in (RootDSEClass "Default"). It answers the root
 * DSE from the running configuration: the top nodes of the virtual tree of the
 * session's user group as namingContexts, and LDAP version 3.
 */
public class MxRootDSEClass extends AbstractRootDSE
{
    public MxRootDSEClass()
    {
    }

    /**
     * Builds the root DSE entry with the requested attributes.
     * @param param LDAP_USERGROUP and LDAP_ATTRIBUTES are used
     */
    public MVDSearchResults rootDSE(MVDHashMap param)
    {
        MVDSearchResults result = new MVDSearchResults();
        MVDSearchResultEntry entry = new MVDSearchResultEntry();
        entry.setDn("");

        Vector requested = (Vector) param.get("LDAP_ATTRIBUTES");

        Vector objectClasses = new Vector();
        objectClasses.add("top");
        putIfRequested(entry, requested, "objectClass", objectClasses);

        putIfRequested(entry, requested, "namingContexts", namingContexts((String) param.get("LDAP_USERGROUP")));

        Vector versions = new Vector();
        versions.add("3");
        putIfRequested(entry, requested, "supportedLDAPVersion", versions);

        result.putEntry(entry);
        result.setOK();
        return result;
    }

    /**
     * The DNs of the top nodes of the tree the user group is connected to,
     * or of the default tree; wildcard and range nodes are left out.
     */
    private Vector namingContexts(String aUserGroup)
    {
        Vector contexts = new Vector();
        MVDAcl top = null;
        try
        {
            if (aUserGroup != null && aUserGroup.length() > 0)
            {
                MVDUserGroup ug = MVDUserGroupList.getUGByName(aUserGroup);
                if (ug != null)
                    top = MVDAcl.getChild("", ug.ID());
            }
            if (top == null)
            {
                String tree = MVDForestList.getDefaultTree();
                if (tree != null)
                    top = MVDForestList.getTreeByName(tree);
            }
        }
        catch (RuntimeException e)
        {
            MVDLogger.Log("RootDSE: no virtual tree found for user group '" + aUserGroup + "'", 2);
            top = null;
        }
        if (top == null)
            return contexts;

        for (Enumeration en = top.getChildren().elements(); en.hasMoreElements();)
        {
            MVDAcl node = (MVDAcl) en.nextElement();
            String dn = node.getQName();
            if (dn == null || dn.length() == 0)
                dn = node.getNodeName();
            if (dn == null || dn.length() == 0 || dn.indexOf('*') >= 0 || dn.indexOf("=range") >= 0)
                continue;
            contexts.add(dn);
        }
        return contexts;
    }

    /**
     * Puts the values unless the client asked for other attributes only.
     */
    private void putIfRequested(MVDSearchResultEntry aEntry, Vector aRequested, String aName, Vector aValues)
    {
        if (aValues.size() == 0)
            return;
        boolean wanted = (aRequested == null || aRequested.size() == 0);
        for (int i = 0; !wanted && i < aRequested.size(); i++)
        {
            String r = (String) aRequested.elementAt(i);
            if (r.equals("*") || r.equals("+") || r.equalsIgnoreCase(aName))
                wanted = true;
        }
        if (wanted)
            aEntry.setAttrValue(aName, false, aValues);
    }
}
