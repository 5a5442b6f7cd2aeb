package com.sap.idm.vds.ie.single;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.lists.VerifierUtil;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract class for single objects with no lists, where we can use the same
 * verifier logic for init and check operations based on the verifier with corresponding
 * object name and the init method with correct defaults.
 */
public abstract class AbstractSingleObject {

    /**
     * name of the object used for verifier and init
     */
    private String mObjName = "";

    /**
     * Standard constructor
     *
     * @param aobjname
     */
    public AbstractSingleObject(String aobjname) {
        // This name is both the element looked up under MVDConfig and the object name handed to
        // VerifierUtil, so each subclass fixes it through its constructor.
        mObjName = aobjname;
    }

    /**
     * Method to initialize the defaults, is implemented by subclass.
     */
    public abstract void initDefaults() throws Exception;

    /**
     * member holding the default values (or new values when used)
     */
    protected HashMap mDefaults = new HashMap();


    /**
     * @return the mDefaults
     */
    public HashMap getDefaultss() {
        return mDefaults;
    }

    /**
     * method to retrieve the defaults
     *
     * @param aKey
     * @return default value
     */
    private String getDefaults(String aKey) {
        return (String) mDefaults.get(aKey);
    }


    /* ---------------------- common stuff for init / mvdc -------------------*/

    /**
     * default init method, based on the subclass and the object name the
     * default settings will be created and the node in the configuration will be initialized
     *
     * @return boolean successful init or not
     */
    public boolean init() throws Exception {
        // Retrieve the defaults for each subclass
        initDefaults();

        // initalize the configuration value
        return VerifierUtil.createSecondLevelObject(mObjName, false);
    }

    /**
     * Copies the defaults into a new map used for verification.
     *
     * @return copy of the defaults
     * @throws Exception
     */
    private HashMap initDiffs() throws Exception {
        // The verifier gets its own copy, so anything it does to that map leaves mDefaults as it
        // is and the next call starts from the full set of defaults again.
        HashMap aDiffs = new HashMap(mDefaults);

        return aDiffs;
    }

    /**
     * Adds missing attributes to the node of this object
     */
    public void findAndVerifyNode() throws Exception {


        // Every failure is logged at level 2 and swallowed, including a missing MVDConfig element:
        // item(0) then returns null and the cast call throws a NullPointerException. Callers never
        // see an exception.
        try {
            // prepare the document
            Document document = VerifierUtil.getDocument();

            // get the object from within the configuration
            NodeList nodeList = document.getElementsByTagName("MVDConfig");

            Node mc = nodeList.item(0);

            // get the object named ...
            nodeList = ((Element) mc).getElementsByTagName(mObjName);
            // getElementsByTagName searches all descendants, not just children. Only the first
            // match is verified and any later element with the same name is left untouched.
            Node qNode = nodeList.item(0);

            // if there is one
            if (qNode != null) {
                qNode = verifyNode(qNode);
            }
        } catch (Exception e) {
            MVDIELogger.Log("Could not update <" + mObjName + "> node: " + e, 2);
        }
    }

    /**
     * verifier logic for a node
     *
     * @param aNode
     * @return
     */
    private Node verifyNode(Node aNode) {
        String outputId = "";

        if (aNode != null) {
            try {
                // name the field for feedback
                outputId = mObjName;
                // initDiffs is called per verification, so each node gets a new copy of the
                // defaults.
                VerifierUtil.doTheMagic(aNode, initDiffs(), null, null, outputId);
            } catch (Exception e) {
                MVDIELogger.Log("Could not update <" + mObjName + "> node: " + e, 2);
            }
        }

        return aNode;
    }
}
