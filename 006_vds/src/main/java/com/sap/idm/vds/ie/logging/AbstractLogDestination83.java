package com.sap.idm.vds.ie.logging;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the base class for all of the logging appender objects
 */
public abstract class AbstractLogDestination83 {
    /**
     * Name of the parent node, like Operation or Audit
     */
    private String mParentNodeName = "";

    /**
     * Name of the node, TXTFile, ICAppender, ...
     */
    private String mTopNodeName = "";

    /**
     * Constructor sets the node names
     *
     * @param aParentNodeName Name of the parent node, like Operation or Audit
     * @param aTopNodeName    Name of the node, like TXTFile or ICAppender
     */
    public AbstractLogDestination83(String aParentNodeName, String aTopNodeName) {
        // The parent name is both the sub-level object created under LogDestination and the
        // element searched for under MVDConfig. The top name is the appender element searched for
        // inside that parent.
        mParentNodeName = aParentNodeName;
        mTopNodeName = aTopNodeName;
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
    public void initDefaults() throws Exception {
    }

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
        // Defaults must be filled first, because initDiffs copies mDefaults when the node is
        // verified. A subclass that leaves initDefaults empty verifies against an empty map.
        initDefaults();
        VerifierUtil.createSubLevelObject("LogDestination", mParentNodeName, false);
        // The LogDestination level is created one call earlier, so the appender level can be
        // placed beneath it. These calls must stay in this order.
        VerifierUtil.createSubSubLevelObject(mTopNodeName, "LogDestination", mParentNodeName, false);
        return true;
    }

    /**
     * Returns a copy of the defaults as the values to verify the node against.
     *
     * @return HashMap - values to verify the node against
     * @throws Exception
     */
    private HashMap initDiffs() throws Exception {
        // A fresh copy on every call, so changes made to the map during verification never reach
        // mDefaults.
        HashMap aDiffs = new HashMap<String, String>(mDefaults);
        return aDiffs;
    }

    /**
     * Find the node for this object and verify it
     *
     * @throws Exception
     */
    public void findAndVerifyNode() throws Exception {
        try {
            Document document = VerifierUtil.getDocument();
            NodeList nodeList = document.getElementsByTagName("MVDConfig");
            Node mc = nodeList.item(0);
            // getElementsByTagName searches all descendants, and only the first match at each
            // level is used. If MVDConfig or the parent element is absent, the cast on a null node
            // throws and the catch below logs it.
            nodeList = ((Element) mc).getElementsByTagName(mParentNodeName);
            mc = nodeList.item(0);
            nodeList = ((Element) mc).getElementsByTagName(mTopNodeName);
            Node qNode = nodeList.item(0);

            // A missing appender element is skipped; nothing is created or verified here.
            if (qNode != null) {
                qNode = verifyNode(qNode);
            }
        } catch (Exception e) {
            // Failures are logged at level 2 and swallowed, so callers do not get an exception
            // from this path.
            MVDIELogger.Log("Could not update <" + mTopNodeName + "> node: " + e, 2);
        }
    }

    /**
     * Verify the correctness of one node.
     *
     * @param aNode - the node to verify
     * @return Node
     */
    private Node verifyNode(Node aNode) {
        String outputId = "";
        if (aNode != null) {
            try {
                outputId = mTopNodeName;
                VerifierUtil.doTheMagic(aNode, initDiffs(), null, null, outputId);
            } catch (Exception e) {
                MVDIELogger.Log("Could not update <" + mTopNodeName + "> node: " + e, 2);
            }
        }
        return aNode;
    }
}
