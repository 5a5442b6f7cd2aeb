package com.sap.idm.vds.ie.logging;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the base class for all of the logging objects, like Operation or Audit
 */
public abstract class AbstractLoggingChildren {
    /**
     * Name of the node, like Operation or Audit
     */
    private String mTopNodeName = "";

    /**
     * Patch version for the update
     */
    private double mVersionPatch = 8.2;

    /**
     * Constructor sets the node name
     *
     * @param aTopNodeName Name of the top node, like Operation or Audit
     */
    public AbstractLoggingChildren(String aTopNodeName) {
        // Keeps the default patch version 8.2, so verifyTags checks only this node's own tags and
        // verifies no log destination children.
        mTopNodeName = aTopNodeName;
    }

    /**
     * Constructor sets the node name and patch version
     *
     * @param aTopNodeName  Name of the top node, like Operation or Audit
     * @param aVersionPatch Patch version for the update to be applied
     */
    public AbstractLoggingChildren(String aTopNodeName, double aVersionPatch) {
        // The patch version decides whether Appenders is read (exactly 8.3) and whether
        // destination children are verified (above 8.2 and below 8.4).
        mTopNodeName = aTopNodeName;
        mVersionPatch = aVersionPatch;
    }

    /**
     * Reference to defaults for this element, filled in by the subclass
     */
    protected HashMap<String, String> mDefaults = new HashMap<String, String>();

    /**
     * Initialize tags and their defaults
     *
     * @throws Exception
     */
    public abstract void initDefaults() throws Exception;

    /**
     * This method retrieves the default value associated with the tag
     *
     * @param aKey - the tag in the record to set.
     * @return String
     */
    public String getDefault(String aKey) {
        return mDefaults.get(aKey);
    }

    /**
     * This method retrieves the map of default values.
     *
     * @return HashMap
     */
    public HashMap getDefault() {
        return mDefaults;
    }

    /**
     * Sets up the default values for this object and creates its parent objects.
     *
     * @return boolean - success of initialization
     * @throws Exception
     */
    public boolean init() throws Exception {
        initDefaults();
        VerifierUtil.createSecondLevelObject("Logging", false);
        // The Logging level is created one call earlier, so this node can be placed beneath it.
        // The order of these calls matters.
        VerifierUtil.createSubLevelObject(mTopNodeName, "Logging", false);
        return true;
    }

    /**
     * Returns the values to verify the node against for the given key.
     *
     * @param aKey - key for the values list
     * @return HashMap - values to verify the node against
     */
    protected abstract HashMap initDiffsByKey(String aKey);

    /**
     * Returns the values to verify the node against: those for the key if one is given,
     * otherwise a copy of the defaults.
     *
     * @param aKey - key for the values list
     * @return HashMap - values to verify the node against
     */
    public HashMap initDiffs(String aKey) {
        // A null key and an empty key both fall back to a copy of the defaults. Only a non-empty
        // key reaches the subclass method.
        if (aKey != null && (aKey.length() != 0)) {
            return initDiffsByKey(aKey);
        } else {
            HashMap aDiffs = new HashMap<String, String>(mDefaults);
            return aDiffs;
        }
    }

    /**
     * Verifies the tags of this node and, for patch version 8.3, its log destinations.
     *
     * @throws Exception
     */
    public void verifyTags() throws Exception {
        String outputId = "";
        String appenderValue = "";
        try {
            Document document = VerifierUtil.getDocument();
            NodeList nl = document.getElementsByTagName("MVDConfig");
            Node mc = nl.item(0);
            // Only the first Logging element is used. A missing one makes the cast throw, and the
            // outer catch logs it with an empty outputId.
            nl = ((Element) mc).getElementsByTagName("Logging");
            Node logc = nl.item(0);
            nl = ((Element) logc).getElementsByTagName(mTopNodeName);
            Node aNode = nl.item(0);
            // If this node's element is absent, aNode is null and this call throws into the outer
            // catch.
            if (aNode.getNodeType() != Node.TEXT_NODE) {
                try {
                    // for patch version 8.3, read the appenders value first
                    if (mVersionPatch == 8.3) {
                        nl = ((Element) aNode).getElementsByTagName("Appenders");
                        if (nl.getLength() != 0) {
                            Node appendersnode = nl.item(0);
                            // The tag search also matches deeper descendants. This check reads
                            // Appenders only when it is a direct child of this node.
                            if (appendersnode.getParentNode().getNodeName().equals(mTopNodeName)) {
                                appenderValue = VerifierUtil.getTextValue(appendersnode);
                                // Normalised to an empty string so the equalsIgnoreCase and
                                // toUpperCase calls below cannot fail on null.
                                if (appenderValue == null) appenderValue = "";
                            }
                        }
                    }
                    outputId = mTopNodeName;
                    // Runs only after Appenders has been captured. The 8.3 defaults have no
                    // Appenders entry.
                    VerifierUtil.doTheMagic(aNode, initDiffs(null), null, null, outputId);

                    // between 8.2 and 8.4, verify the log destination child nodes
                    if ((mVersionPatch > 8.2) &&
                            (mVersionPatch < 8.4)) {
                        DestinationTXTFile83 txt83 =
                                new DestinationTXTFile83(mTopNodeName, appenderValue.equalsIgnoreCase("!TXT"));
                        if (txt83.init()) txt83.findAndVerifyNode();
                        DestinationXMLFile83 xml83 =
                                new DestinationXMLFile83(mTopNodeName, appenderValue.equalsIgnoreCase("!XML"));
                        if (xml83.init()) xml83.findAndVerifyNode();
                        // Only Operation gets an IC appender, and it is always created disabled.
                        if (mTopNodeName.equals("Operation")) {
                            DestinationIC83 ic83 =
                                    new DestinationIC83(mTopNodeName, false);
                            if (ic83.init()) ic83.findAndVerifyNode();
                        }
                        // The value goes to the custom appender only when it contains neither
                        // marker. For example, "MyApp" gives "MyApp", while "!txt" or "!TXT,Foo"
                        // give "".
                        String customAppender = ((appenderValue.toUpperCase().indexOf("!TXT") < 0) &&
                                (appenderValue.toUpperCase().indexOf("!XML") < 0)) ? appenderValue : "";
                        DestinationCustom83 ds83 = new DestinationCustom83(mTopNodeName, customAppender);
                        if (ds83.init()) ds83.findAndVerifyNode();
                    }
                } catch (Exception e) {
                    MVDIELogger.Log("Could not update <" + outputId + "> node: " + e, 2);
                }
            }
        } catch (Exception e) {
            MVDIELogger.Log("Could not update <" + outputId + "> node: " + e, 2);
        }
    }
}
