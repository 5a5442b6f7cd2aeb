/*
 * Wraps one JNDI LDAP connection and runs search, modify, add and delete against it. Each
 * operation returns an MVD result object on success and null on failure. The constructor opens the
 * connection through createLdapContext, and every operation then uses that single context. The
 * operation counters and the per-entry-type search table are static, so they build up across all
 * instances until reset() is called, and writeReport() logs them. The last search enumeration is
 * kept in a field so that cleanUp() can close it after each operation.
 */
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

// Used to manage (connect, modify, search and so on) the LDAP directory.

class LDAPManagement {

    /**
     * Sentinel key that counts searches whose starting point's entry id is not known to Globals;
     * writeReport lists it separately and last.
     */
    static String FAKE_ENTRY_ID = "1889kjdjiuttbbhdyyyyhxnnjakksFAKE_ENTRY_IDjjii4090amiyiokasdjjjdjakksjbbb2200kkjdj";
    // constants
    private final boolean RECONNECT = false;

    /**
     * These mirror the JNDI scope values 0, 1 and 2, which search() also uses as indexes into the
     * int[3] arrays of searchesByEntryType.
     */
    static final int BASE = SearchControls.OBJECT_SCOPE;
    static final int ONE_LEVEL = SearchControls.ONELEVEL_SCOPE;
    static final int SUBTREE = SearchControls.SUBTREE_SCOPE;
    /**
     * Internal modification types as returned by MVDModAttrValues.getModType(); modify() maps ADD
     * and DELETE to DirContext codes, while REPLACE's value 2 already equals
     * DirContext.REPLACE_ATTRIBUTE.
     */
    private final int ADD = 0;
    private final int DELETE = 1;
    private final int REPLACE = 2;

    /**
     * Set only by the connecting constructor; with the no-argument constructor it stays null, and
     * operations then fall into their generic exception branch and return null.
     */
    private LdapContext mLdapContext = null;
    /**
     * Kept as a field so cleanUp() can close it, including when cleanUp() is called from modify,
     * add or delete.
     */
    private NamingEnumeration ne = null;

    // Saves the parameters given to the constructor
    private String server = null;
    private String port = null;
    private String user = null;
    private String password = null;
    private String securityProtocol = null;

    // These are the the counters of all of the LDAP operatios
    private static int numberOfAdditions = 0;
    /**
     * Static, so shared by every instance; add, delete and search bump their counters before
     * contacting the server, so failed calls are counted as well.
     */
    private static int numberOfDeletions = 0;
    private static int numberOfModificationsAdd = 0;
    private static int numberOfModificationsDelete = 0;
    private static int numberOfModificationsReplace = 0;
    private static int numberOfSearchBase = 0;
    private static int numberOfSearchOnelevel = 0;
    private static int numberOfSearchSubtree = 0;
    // Number of searches per scope for each entry type of the starting point
    private static MyHashMap searchesByEntryType = new MyHashMap();

    /**
     * Connects immediately; the parameters are stored only after the connection succeeds, and any
     * failure is rethrown as a bare Exception without the original cause or message.
     */
    LDAPManagement(String mServer, String mPort, String mUser, String mPassword, String aSecurityProtocol) throws Exception {
        // Connect to ldap directory server.
        try {
            createLdapContext(mServer, mPort, mUser, mPassword, aSecurityProtocol);
            // Save the parameters given to the constructor
            server = mServer;
            port = mPort;
            user = mUser;
            password = mPassword;
            securityProtocol = aSecurityProtocol;
        } catch (Exception exc) {// Throws an exception if cannot connect
            throw new Exception();
        }
    }

    /**
     * Leaves mLdapContext null; writeReport() and the static members need no connection.
     */
    LDAPManagement() {
    }

    // Reset all of the counters/memory variables
    static void reset() {
        // Reset counters
        numberOfAdditions = 0;
        numberOfDeletions = 0;
        numberOfModificationsAdd = 0;
        numberOfModificationsDelete = 0;
        numberOfModificationsReplace = 0;
        numberOfSearchBase = 0;
        numberOfSearchOnelevel = 0;
        numberOfSearchSubtree = 0;
        // A new map is created rather than cleared, so a map obtained earlier from
        // getSearchesByEntryType() keeps its old counts.
        searchesByEntryType = new MyHashMap();
    }

    // Perform cleaning-up operations after the LDAP-Operation
    private void cleanUp() {
        // Close naming enumeration if needed
        try {
            // search() leaves ne open after filling its result, so it is closed here; close errors
            // are ignored because the result has already been set.
            if (ne != null) {
                ne.close();
            }
        } catch (javax.naming.NamingException e) {}
    }

    // Create the LdapContext with the passed data (server,port,user,password,...)
    private void createLdapContext(String mServer, String mPort, String mUser, String mPassword, String aSecurityProtocol) throws Exception {
        try {
            // Open LDAP connection.
            Hashtable env = new Hashtable();
            // Simple bind with the given principal and credentials through the JDK LDAP provider.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.PROVIDER_URL, new StringBuffer("ldap://").append(mServer).append(":").append(mPort).toString());
            env.put(Context.SECURITY_PRINCIPAL, mUser);
            env.put(Context.SECURITY_CREDENTIALS, mPassword);
            // Set security protocol.
            if (aSecurityProtocol != null) {
                // A null protocol sets no SECURITY_PROTOCOL at all; any other value is passed to
                // JNDI, and only "ssl" (in any case) also installs the custom socket factory.
                env.put(Context.SECURITY_PROTOCOL, aSecurityProtocol);
                if (aSecurityProtocol.equalsIgnoreCase("ssl")) {
                    env.put("java.naming.ldap.factory.socket", "com.sap.idm.vds.util.MxJNDISocketFactory");
                }
            }
            // Opens the connection and binds; a failure propagates to the constructor.
            mLdapContext = new InitialLdapContext(env, null);
        } catch (Exception exc) { // Error if cannot connect
            throw exc;
        }
    }

    // Perform an ldap search and return the result
    MVDSearchResults search(String startingpoint, int scope, Vector attr, String urlfilter, int szLimit, int tmLimit, boolean login) {
        // Update counters and memory variables
        if (scope == BASE) {
            numberOfSearchBase++;
        } else if (scope == ONE_LEVEL) {
            numberOfSearchOnelevel++;
        } else if (scope == SUBTREE) {
            numberOfSearchSubtree++;
        }
        // Save the searches and take only the entry type
        String eId = new Entry(startingpoint,false,false).getId();
        if (!Globals.existsEnt(eId)) {
            eId = FAKE_ENTRY_ID;
        }
        if (!searchesByEntryType.containsKey(eId)) {
            // Slots 0, 1 and 2 match BASE, ONE_LEVEL and SUBTREE, so a subtree search under an
            // entry with id "user" increments get("user")[2].
            int[] nOfSearches = new int[3];
            searchesByEntryType.put(eId,nOfSearches);
        }
        ((int[])searchesByEntryType.get(eId))[scope]++;

        // Perform ldap search.
        MVDSearchResults result = new MVDSearchResults();

        // An empty attr vector leaves the returning attributes unset, so JNDI asks for all
        // attributes; a szLimit or tmLimit of 0 means no count limit or no time limit.
        SearchControls aConstraints = new SearchControls();

        // Restrict the returned attributes if any were requested
        if (attr.size() > 0) {
            String[] attrIDs = (String[]) attr.toArray(new String[0]);
            aConstraints.setReturningAttributes(attrIDs);
        }

        aConstraints.setSearchScope(scope);
        aConstraints.setCountLimit(szLimit);
        aConstraints.setTimeLimit(tmLimit);

        // search for the entries
        try {
            // The result is filled from ne before the closing cleanUp() call at the end, so this
            // order must be kept.
            ne = mLdapContext.search(startingpoint, urlfilter, aConstraints);
            result.putNamingEnumeration(ne, startingpoint, szLimit);
            result.setOK();
        } catch (javax.naming.NamingException exc) {
            // The code comes from the exception itself; logging happens only when login is true,
            // and the caller receives null rather than this error result.
            int aCode = result.PickTheNamingExceptionCode(exc);
            if (login) { // Log of this command should be performed

                Loggin.Log(Globals.indent() + "Error given by VDS while searching -> " + aCode + ": " + exc.getMessage());
            }
            result.setError(aCode, exc.getMessage());

            cleanUp();
            return null;
        } catch (Exception exc) {
            // Non-naming failures keep whatever code the new result already holds.
            int aCode = result.getCode();

            if (login) { // Log of this command should be performed
                Loggin.Log(Globals.indent() + "Error given by VDS while searching -> " + aCode + ": " + exc.getMessage());
            }
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        }
        cleanUp();
        return result;
    }

    // Modify ldap attributes of an object. Value and type of modification is given in the MVDModAttrValues class
    MVDOperationResult modify(String startingpoint, Vector attrNamesAndModValues) {
        MVDOperationResult result = new MVDOperationResult();
        try {
            BasicAttribute baOne = null;
            String attrName = "";
            Vector modifications = new Vector();
            int aType;
            // Get the type of modification of the last elementary modification.
            // Hopefully it will be the same for all modification
            // Note: this code just handles only one type of modification
            int modType = -1;
            int ls = attrNamesAndModValues.size();
            for (int i = 0; i < ls; i++) {
                MVDModAttrValues oneMvdMod = (MVDModAttrValues)attrNamesAndModValues.elementAt(i);
                attrName = oneMvdMod.getAttrName();
                // Each MVDModAttrValues becomes one ModificationItem that carries all of its
                // values for that attribute name.
                baOne = new BasicAttribute(attrName);
                int t = oneMvdMod.size();
                for (int x = 0; x < t; x++) {
                    baOne.add(oneMvdMod.elementAt(x));
                }

                aType = oneMvdMod.getModType();
                modType = aType; // Get the type of modification
                // ADD becomes 1 and DELETE becomes 3; REPLACE (2) passes through unchanged because
                // it already equals DirContext.REPLACE_ATTRIBUTE.
                if (aType == ADD) {
                    aType = DirContext.ADD_ATTRIBUTE;
                } else if (aType == DELETE) {
                    aType = DirContext.REMOVE_ATTRIBUTE;
                }

                ModificationItem mi = new ModificationItem(aType, baOne);
                modifications.add(mi);

            }
            // Update the counters
            if (modType == ADD) {
                numberOfModificationsAdd++;
            } else if (modType == DELETE) {
                numberOfModificationsDelete++;
            } else if (modType == REPLACE) {
                numberOfModificationsReplace++;
            }

            // Perform the modifications
            int ix = 0;
            // All items go to the server in one modifyAttributes call, in their original order.
            ModificationItem[] m = new ModificationItem[modifications.size()];
            for (Iterator it = modifications.iterator(); it.hasNext();) {
                m[ix++] = (ModificationItem)it.next();
            }
            mLdapContext.modifyAttributes(startingpoint, m);
            result.setOK();
            // modify opens no enumeration, so this closes the one left by the last search, if any.
            cleanUp();
            return result;
        } catch (javax.naming.NamingException exc) {
            int aCode = result.PickTheNamingExceptionCode(exc);
            Loggin.Log(Globals.indent() + "Error given by VDS while modifying attribute -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        } catch (Exception exc) {
            int aCode = result.getCode();
            Loggin.Log(Globals.indent() + "Error given by VDS while modifying attribute -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        }
    }

    // Add entry and assign ist attributes at the same time
    MVDOperationResult add(String startingpoint, HashMap attrNamesAndValues) {
        // Add the DELETE_JDNIKEY attribute unless the RDN attribute exists
        int index = startingpoint.indexOf("=");
        // The RDN attribute name is the text before the first '='; for example, "cn=jo,ou=x" gives
        // "cn". If the caller's map lacks that key, DELETE_JDNIKEY is put into the caller's own
        // map, holding that name.
        if (index >= 0) {
            String rDnId = startingpoint.substring(0,index);
            if (!attrNamesAndValues.containsKey(rDnId)) {
                Vector vals = new Vector();
                vals.add(rDnId);
                attrNamesAndValues.put(Certification.DELETE_JDNIKEY,vals);
            }
        }

        MVDOperationResult result = new MVDOperationResult();
        numberOfAdditions++;
        try {
            BasicAttributes bas = new BasicAttributes();
            BasicAttribute baOne = null;
            String attrName = "";
            Vector attrValue = null;
            // Each key becomes one attribute holding every element of its Vector; a value that is
            // not a Vector fails the cast and lands in the generic error branch.
            Iterator ii = attrNamesAndValues.keySet().iterator();
            while (ii.hasNext()) {
                attrName = (String)ii.next();
                attrValue = (Vector)attrNamesAndValues.get(attrName);
                baOne = new BasicAttribute(attrName);
                int t = attrValue.size();
                for (int x = 0; x < t; x++) {
                    baOne.add(attrValue.elementAt(x));
                }
                bas.put(baOne);
            }
            // Creates the entry and all its attributes in one request.
            mLdapContext.createSubcontext(startingpoint, bas);
            result.setOK();
        } catch (javax.naming.NamingException exc) {
            int aCode = result.PickTheNamingExceptionCode(exc);
            Loggin.Log(Globals.indent() + "Error given by VDS while adding entry -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        } catch (Exception exc) {
            int aCode = result.getCode();
            Loggin.Log(Globals.indent() + "Error given by VDS while adding entry -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        }
        cleanUp();
        return result;
    }

    // Delete an entry

    MVDOperationResult delete(String startingpoint) {
        MVDOperationResult result = new MVDOperationResult();
        // As in add(), this is counted before the attempt, so failed deletions are included.
        numberOfDeletions++;
        try {
            mLdapContext.destroySubcontext(startingpoint);
            result.setOK();
        } catch (javax.naming.NamingException exc) {
            int aCode = result.PickTheNamingExceptionCode(exc);
            Loggin.Log(Globals.indent() + "Error given by VDS while deleting entry -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        } catch (Exception exc) {
            int aCode = result.getCode();
            Loggin.Log(Globals.indent() + "Error given by VDS while deleting entry -> " + aCode + ": " + exc.getMessage());
            result.setError(aCode, exc.getMessage());
            cleanUp();
            return null;
        }
        cleanUp();
        return result;
    }

    /**
     * Logs the static totals with nested indentation, then one block per entry type, printing
     * array slots 0, 1 and 2 as base, one-level and subtree counts.
     */
    void writeReport() {
        // Write the number of operations
        Loggin.Log(Globals.indent()+"Internal LDAP Summary");
        Globals.incIndent();
        Loggin.Log(Globals.indent()+numberOfAdditions+" additions");
        Loggin.Log(Globals.indent()+numberOfDeletions+" deletions");
        // The total is the sum of the three per-type counters; for example, 2 add, 1 delete and 0
        // replace give 3.
        Loggin.Log(Globals.indent()+(numberOfModificationsAdd+numberOfModificationsDelete+numberOfModificationsReplace)+" modifications");
        Globals.incIndent();
        Loggin.Log(Globals.indent()+numberOfModificationsAdd+" modifications with add option");
        Loggin.Log(Globals.indent()+numberOfModificationsDelete+" modifications with delete option");
        Loggin.Log(Globals.indent()+numberOfModificationsReplace+" modifications with replace option");
        Globals.decIndent();
        Loggin.Log(Globals.indent()+numberOfSearchBase+" searchs with base option");
        Loggin.Log(Globals.indent()+numberOfSearchOnelevel+" searchs with one level option");
        Loggin.Log(Globals.indent()+numberOfSearchSubtree+" searchs with subtree option");
        // Write the number of searches by each entryType
        String id;
        int[] nOfSearches;
        for (Iterator it = searchesByEntryType.keySet().iterator(); it.hasNext();) {
            id = (String)it.next();
            // MyHashMap stores keys lowercased, so a case-insensitive compare is needed to skip
            // the sentinel here; its block is written after the loop.
            if(id.equalsIgnoreCase(FAKE_ENTRY_ID)) {
                continue;
            }
            nOfSearches = (int[])searchesByEntryType.get(id);
            // There has been a search for this entry type
            Loggin.Log(Globals.indent()+"Number of searches for entry type: \""+id+"\"");
            Globals.incIndent();
            Loggin.Log(Globals.indent()+"Base search: "+nOfSearches[0]);
            Loggin.Log(Globals.indent()+"One level search: "+nOfSearches[1]);
            Loggin.Log(Globals.indent()+"Subtree search: "+nOfSearches[2]);
            Globals.decIndent();
        }
        
        if (searchesByEntryType.containsKey(FAKE_ENTRY_ID)) {
            id = FAKE_ENTRY_ID;
            nOfSearches = (int[])searchesByEntryType.get(id);
            // There has been a search for this entry type
            Loggin.Log(Globals.indent()+"Number of searches for fake entries type:");
            Globals.incIndent();
            Loggin.Log(Globals.indent()+"Base search: "+nOfSearches[0]);
            Loggin.Log(Globals.indent()+"One level search: "+nOfSearches[1]);
            Loggin.Log(Globals.indent()+"Subtree search: "+nOfSearches[2]);
            Globals.decIndent();
        }

    }

    // Get methods
    static int getNumberOfAdditions() {
        return numberOfAdditions;
    }

    static int getNumberOfDeletions() {
        return numberOfDeletions;
    }

    static int getNumberOfModificationsAdd() {
        return numberOfModificationsAdd;
    }

    static int getNumberOfModificationsDelete() {
        return numberOfModificationsDelete;
    }

    static int getNumberOfModificationsReplace() {
        return numberOfModificationsReplace;
    }

    static int getNumberOfSearchBase() {
        return numberOfSearchBase;
    }

    static int getNumberOfSearchOnelevel() {
        return numberOfSearchOnelevel;
    }

    static int getNumberOfSearchSubtree() {
        return numberOfSearchSubtree;
    }

    /**
     * Returns the live map, not a copy; keys are lowercased entry ids and values are int[3]
     * indexed by scope.
     */
    static MyHashMap getSearchesByEntryType() {
        return searchesByEntryType;
    }
}
