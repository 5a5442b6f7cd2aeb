/*
 * Keeps shared static state for checking a configuration DOM: the current Document, an ID counter,
 * a log of change messages and a comma-separated importance flag. Callers must call setDocument
 * first, because every helper that creates, looks up or replaces nodes goes through mDoc. Record
 * checks first build marker maps ("0" present and expected, "1" expected but missing, "-1" present
 * but unexpected), then filter them with getTags. doTheMagic chains these steps to add missing
 * children, remove unexpected ones and report the result. Each change adds a message to the buffer
 * and sets the JVM-wide system property DOM_HAS_CHANGED to "1".
 */
package com.sap.idm.vds.ie.lists;

import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.ie.util.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains utility functions that are used
 * during verification
 *
 *
 */
public class VerifierUtil
{
  /**
   * setLargestID seeds this with the highest ID in the document, and getLargestID raises it before
   * returning it. If the IDs found are 3 and 7, the counter is set to 7 and the next two calls
   * return 8 and 9.
   */
  private static int mLargestID = 0;
  /**
   * Nodes made by the Store_, Create_ and create*Object helpers come from this document, so they
   * can only be appended to nodes of the same document.
   */
  private static Document mDoc;

  private static HashMap mTableColumns;
  /**
   * Stays null until the first addChangeMessage call creates it, so getChangeMessages returns ""
   * until then.
   */
  private static StringBuffer mChangesStringBuffer = null;

  /**
   * Only addImportanceFlag changes this, so setDocument does not reset it.
   */
  private static String mImportanceFlag = "";

  /**
   * The counter is raised before it is returned, so every call gives a value one higher than the
   * last.
   */
  public static int getLargestID(){
    mLargestID++;
    return mLargestID;
  }

  /**
   * Stores the largest ID found under the given tag name
   * @param aAnyElement A virtual Directory element
   * @param aTag        The tag name of the reference node
   */
  public static void setLargestID(Element aAnyElement, String aTag){

    // Starts at 0, so if no element has the tag the counter is reset and the next getLargestID
    // returns 1.
    int iMax = 0;
    Element root = null;
    // With a null element the lookup falls back to mDoc, so setDocument must already have been
    // called.
    if(aAnyElement != null){
      Document doc = aAnyElement.getOwnerDocument();
      root = doc.getDocumentElement();
    }else{
      root = mDoc.getDocumentElement();
    }
    NodeList nodelist = root.getElementsByTagName(aTag);
    if(nodelist.getLength() > 0 ){
      for(int idx=nodelist.getLength() - 1; idx >=0; idx--){
        Element elm = (Element) nodelist.item(idx);
        // An element with no child gives the default "0". Text that is not a number makes parseInt
        // throw, unlike createNewID, which goes through stringToInt.
        String s = getTextValue("0",elm);
        int id = Integer.parseInt(s);
        if(id > iMax){
          iMax = id;
        }
      }
    }

    mLargestID = iMax;

  }

  public static void setDocument(Document doc)
  {
    mDoc = doc;

    // Replacing the document clears the messages gathered so far, so they only ever describe the
    // current document.
    if(mChangesStringBuffer != null && mChangesStringBuffer.length() > 0){
      //empty the string buffer
      mChangesStringBuffer.setLength(0);
    }
  }

  public static String getImportanceFlag()
  {
    return mImportanceFlag;
  }

  public static void addImportanceFlag(String Flag)
  {
    //first add a comma
    if(mImportanceFlag.length() > 0)
    {
      // The comma goes only between entries: adding "A" to "" gives "A", and then adding "B" gives
      // "A,B".
      mImportanceFlag = mImportanceFlag + ",";
    }

    mImportanceFlag = mImportanceFlag + Flag;
  }

  public static String getChangeMessages()
  {
    if(mChangesStringBuffer != null){
      return mChangesStringBuffer.toString();
    }else{
      return "";
    }
  }

  /**
   * Builds at most two messages and writes nothing for empty vectors. Unlike the addChangeMessage
   * overload with the same parameters, failures here are logged instead of thrown.
   */
  public static void updateString(Vector aTagsToAdd, Vector aTagsToRemove, String aTagName)
  {
    String message = "";
    if (!aTagsToAdd.isEmpty())
    {
      message = "Adding tags to " + aTagName + ": " + aTagsToAdd.toString();
      updateString(message);
    }
    if (!aTagsToRemove.isEmpty())
    {
      message = "Removing nodes from " + aTagName + ": " + aTagsToRemove.toString();
      updateString(message);
    }
  }

 public static void updateString(String aMessage)
  {
    try
    {
      // addChangeMessage puts its own "\n" in front as well, so a message added this way is stored
      // after a blank line.
      addChangeMessage("\n" + aMessage);
    } catch (Exception e)
    {
      MVDIELogger.Log("Could not add change message '" + aMessage + "'" + e, 0);
    }
    MVDIELogger.Log(aMessage, 1);
    // Set even when the message could not be buffered, so the document still counts as changed.
    java.lang.System.setProperty("DOM_HAS_CHANGED","1");
  }

  /**
   * Throws rather than logs. Each vector is handled in its own try block, so the wrapped error
   * quotes the message that was being added when it failed.
   */
  public static void addChangeMessage(Vector aTagsToAdd, Vector aTagsToRemove, String aTagName)
    throws Exception
  {
    String message = "";
    try
    {
      if (!aTagsToAdd.isEmpty())
      {
        message = "Adding tags to " + aTagName + ":" + aTagsToAdd.toString();
        addChangeMessage(message);
      }
    } catch (Exception e)
    {
      throw new Exception("Could not add change string '" + message + "': " + e);
    }

    try
    {
      if (!aTagsToRemove.isEmpty())
      {
        message = "Removing nodes from " + aTagName + ": " + aTagsToRemove.toString();
        addChangeMessage(message);
      }
    } catch (Exception e)
    {
      throw new Exception("Could not add change string '" + message + "': " + e);
    }
  }

  public static void addChangeMessage(String aChangeMessage)
    throws Exception
  {
    // Set before buffering, so the change flag is raised even if buffering throws.
    java.lang.System.setProperty("DOM_HAS_CHANGED","1");
    try{

      if(mChangesStringBuffer == null){
        mChangesStringBuffer = new StringBuffer();
      }

      // Duplicates are dropped by a substring search over the whole buffer. For example, "Created
      // node A" is skipped if "Created node AB" was added earlier.
      if(!isAdded(aChangeMessage)){
        mChangesStringBuffer.append("\n" + aChangeMessage);
        MVDIELogger.Log(aChangeMessage, 1);
      }
    } catch (Exception e)
    {
      throw new Exception("Could not add change message: " + e);
    }

  }

  private static boolean isAdded(String aChangeMessage){

    // Uses a plain substring match, not a whole-line match.
    if(mChangesStringBuffer.indexOf(aChangeMessage) >= 0){
      return true;
    }else{
      return false;
    }
  }

  public static Document getDocument()
  {
    return mDoc;
  }

  /**
   * Overwrites the values in aTarget and returns that same map: keys in both maps get "0", keys
   * only in the target get "1", and keys only in the source are not added. For example, source
   * {a,b} and target {b,c} give {b:"0", c:"1"}.
   */
  public static HashMap compareProperties(HashMap aSource, HashMap aTarget)
      throws Exception
  {
    try
    {
      for (Iterator it = aSource.keySet().iterator(); it.hasNext(); )
      {
        String key = it.next().toString();
        if (aTarget.containsKey(key))
        {
          aTarget.put(key, "0");
        }
      }

      // Putting a value under a key that already exists does not change the HashMap's structure,
      // so changing values while iterating is allowed here.
      for (Iterator it = aTarget.keySet().iterator(); it.hasNext(); )
      {
        String key = it.next().toString();
        if (!aSource.containsKey(key))
        {
          aTarget.put(key, "1");
        }
      }
    } catch (Exception de)
    {
      throw new Exception("Could not compare properties: " + de.getMessage());
    }
    return aTarget;
  }

  /**
   * Example: type "User", keys ["cn","ou"] and hash {cn:"x", ou:"y"} give "<User> node with cn=x \
   * ou=y". A key with no entry in the hash prints as "null".
   */
  public static String getOutputId(String aType, HashMap idHash, String[] idkeys){

    String outputId = "";
    for(int ix=0; ix<idkeys.length; ix++){
      if(outputId.length() > 0){
        outputId += " \\ ";
      }
      outputId += idkeys[ix] + "=" + (String) idHash.get(idkeys[ix]);
    }
    outputId = "<" + aType + "> " + "node with " + outputId;
    return outputId;
  }

  /**
   * Adds a child element for each tag marked "1". If the tag name matches an ID key (ignoring
   * case), its value comes from idHash; otherwise it comes from diffHash. Then it removes the
   * children marked "-1" and reports both lists through updateString.
   */
  public static void doTheMagic(Node recordNode, HashMap diffHash, HashMap idHash, String[] idkeys, String outputId) throws Exception{

    HashMap compareTags = VerifierUtil.compareProperties(recordNode,diffHash,outputId);
    Vector tagsToAdd = VerifierUtil.getTags(compareTags,"1");
    for (int missCounter = 0; missCounter < tagsToAdd.size(); missCounter++)
    {
      //for each missing tag, add it
      String recChildName = (String) tagsToAdd.get(missCounter);
      String recChildValue = "";

      boolean bFound = false;
      // When idkeys is null, every added value comes from diffHash.
      if(diffHash != null && idkeys != null){
        for(int ix=0; ix<idkeys.length; ix++){
          if(recChildName.equalsIgnoreCase(idkeys[ix])){
            //get the original value
            recChildValue = (String) idHash.get(recChildName);
            bFound = true;
            break;
          }
        }
      }

      if(bFound == false){
        recChildValue = (String) diffHash.get(recChildName);
      }

      Store_Value(recordNode,recChildName,recChildValue);
    }
    Vector tagsToRemove = VerifierUtil.getTags(compareTags,"-1");

    // Runs after the additions. The added and removed sets come from different markers, so a node
    // just added is never removed here.
    recordNode = removeChilds(recordNode,tagsToRemove);

    VerifierUtil.updateString(tagsToAdd,tagsToRemove,outputId);
  }


  /**
   * Result example: children {A,X} checked against required {A:"v", B:"w", C:"0"} give {A:"0",
   * X:"-1", B:"1"}. C is missing but gets no entry, because a required-map value of "0" marks a
   * tag as optional.
   */
  public static HashMap compareProperties(Node aRecordNode, HashMap aMandatoryTags, String aName)
      throws Exception
  {
    HashMap nodeNames = new HashMap();
    HashMap mandTags = new HashMap();

    try
    {
      // collect all actually existing sub nodes.
      NodeList childNodes = aRecordNode.getChildNodes();
      //now loop through all child nodes
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        Node childNode = childNodes.item(i);
        // Every node type except text is counted, including comments. Repeated child names
        // collapse into one map key.
        if (childNode.getNodeType() != Node.TEXT_NODE)
        {
          String nodeName = childNode.getNodeName();
          nodeNames.put(nodeName, "");
        }
      }

      // Now compare the existing nodes with the mandatory nodes.
      // to decide which nodes miss, are allowed, or are superfluous.
      for (Iterator it = nodeNames.keySet().iterator(); it.hasNext(); )
      {
        String key = ((String) it.next());
        if (aMandatoryTags.containsKey(key))
        {
          mandTags.put(key, "0");
        }
        if (!aMandatoryTags.containsKey(key))
        {
          mandTags.put(key, "-1");    // node is there but not expected
        }
      }

      for (Iterator it = aMandatoryTags.keySet().iterator(); it.hasNext(); )
      {
        String key = ((String) it.next());
        if (!nodeNames.containsKey(key))
        {
          // A null value in aMandatoryTags makes toString throw, and that error is wrapped at the
          // catch below.
          if (!aMandatoryTags.get(key).toString().equalsIgnoreCase("0"))
          {
            mandTags.put(key, "1");    // mandatory node is missing
          }
        }
      }
    } catch (Exception de)
    {
      throw new Exception("Could not compare " + aName + " record node: " + de.getMessage());
    }
    return mandTags;
  }

  /**
   * Returns the keys whose marker equals aCriteria, ignoring case. The order follows HashMap
   * iteration and so is not fixed.
   */
  public static Vector getTags(HashMap aMissingTags, String aCriteria)
      throws Exception
  {
    Vector missTags = new Vector();

    try
    {
      for (Iterator it = aMissingTags.keySet().iterator(); it.hasNext(); )
      {
        String key = ((String) it.next());
        String value = ((String) aMissingTags.get(key));
        if (value.equalsIgnoreCase(aCriteria))
        {
          missTags.add(key);
        }
      }
    } catch (Exception de)
    {
      throw new Exception("Could not compare properties: " + de.getMessage());
    }
    return missTags;
  }

  /**
   * Like the Vector variant, but each selected key is paired with its value from aDefaults, which
   * is null when aDefaults has no such key.
   */
  public static HashMap getTags(HashMap aMissingTags, HashMap aDefaults, String aCriteria)
      throws Exception
  {
    HashMap keyAndValues = new HashMap();
    try
    {
      for (Iterator it = aMissingTags.keySet().iterator(); it.hasNext(); )
      {
        String key = ((String) it.next());
        String value = ((String) aMissingTags.get(key));
        if (value.equalsIgnoreCase(aCriteria))
        {
          value = ((String) aDefaults.get(key));
          keyAndValues.put(key, value);
        }
      }
    } catch (Exception de)
    {
      throw new Exception("Could not compare properties: " + de.getMessage());
    }

    return keyAndValues;
  }

  /**
   * Returns the first text child wherever it sits, not only the first child. It returns null when
   * there is no text child or the text is empty. CDATA sections are not considered here.
   */
  public static String getTextValue(Node aNode)
  {
    NodeList children = aNode.getChildNodes();
    boolean bFound = false;
    Node txtnode = null;
    for (int i=0; i<children.getLength(); i++){
      txtnode = children.item(i);
      if(txtnode != null && txtnode.getNodeType() == Node.TEXT_NODE){
          bFound = true;
          break;
      }
    }
    if(bFound == false || txtnode.getNodeValue() == null || txtnode.getNodeValue().length() == 0){
      return null;
    }else{
      return txtnode.getNodeValue();
    }
  }





  /**
   * A null value leaves the node unchanged. Only the first child is removed, and the new text is
   * appended at the end, so any further children stay in front of it.
   */
  public static void Store_New_Value(Node aNode, String aAttrValue)
      throws Exception
  {
    if (aAttrValue != null)
    {
      Node valNode = mDoc.createTextNode(aAttrValue);
      if (aNode.hasChildNodes())
      {
        aNode.removeChild(aNode.getFirstChild());
      }
      aNode.appendChild(valNode);
    }
  }

  /**
   * Appends the new element as the last child. A null value gives an empty element. createElement
   * throws a DOMException if the name is not a valid XML name.
   */
  public static void Store_Value(Node aNode, String aAttrName, String aAttrValue)
      throws Exception
  {
    Element el = mDoc.createElement(aAttrName);
    if (aAttrValue != null)
    {
      Node valNode = mDoc.createTextNode(aAttrValue);
      el.appendChild(valNode);
    }
    aNode.appendChild(el);
  }

  /**
   * The name and value attributes are set only when the value is non-null; otherwise a bare
   * element is appended.
   */
  public static void Store_Value_As_Attr(Node aNode, String aName,
                                         String aAttrName, String aAttrValue)
      throws Exception
  {
    Element el = mDoc.createElement(aName);
    if (aAttrValue != null)
    {
      el.setAttribute("name", aAttrName);
      el.setAttribute("value", aAttrValue);
    }
    aNode.appendChild(el);
  }

  public static void Store_TagName(Node aNode, String aTagName)
      throws Exception
  {
    Element el = mDoc.createElement(aTagName);
    aNode.appendChild(el);
  }

  /**
   * Returns an element with no parent; the caller has to append it.
   */
  public static Node Create_Node(String aTagName)
    throws Exception
  {
    Element el = mDoc.createElement(aTagName);
    return el;
  }


  /**
   * StringTokenizer skips empty tokens, so "1::2:" gives ["1","2"]. The catch rethrows the
   * exception unchanged.
   */
  public static Vector getIDsFromString(String aIDs) throws Exception
  {
    Vector IDs = new Vector();


    try{
      StringTokenizer tokenizer = new StringTokenizer(aIDs, ":");
      while(tokenizer.hasMoreTokens())
      {
        String id = tokenizer.nextToken();
        IDs.add(id);
      }
    }catch(Exception e){
      throw e;
    }
    return IDs;
  }

  /**
   * Does nothing for a null parent or when there is no UseDefaultAppender descendant. Only the
   * first match of each tag name is used.
   */
  public static void setXMLasDefaultAppender(Node aParentNode)
  {
    NodeList nl = null;
    if(aParentNode != null){
      nl = ((Element)aParentNode).getElementsByTagName("UseDefaultAppender");
    }
    if(nl != null && nl.getLength() != 0){
      Node mdefapp = nl.item(0);
      String text = VerifierUtil.getTextValue(mdefapp);
      if("true".equalsIgnoreCase(text)){
        // replace the first appender with the XML appender
        nl = ((Element)aParentNode).getElementsByTagName("Appenders");
        // Once the flag text is "true", an Appenders descendant must exist, or item(0) returns
        // null and the next line throws a NullPointerException.
        Node mapp = nl.item(0);
        if(mapp.hasChildNodes()){
          mapp.removeChild(mapp.getFirstChild());
        }

        Node valNode = mDoc.createTextNode("!XML");
        mapp.appendChild(valNode);
      }
    }
  }

  /**
   * Walks MVDConfig, then Logging, then nodename, taking the first match at each step. Both
   * MVDConfig and Logging must exist. A missing nodename passes null, which makes the overload
   * above do nothing.
   */
  public static void setXMLasDefaultAppender(String nodename) throws Exception
  {
    Node mdefapp = null;
    NodeList nl = mDoc.getElementsByTagName("MVDConfig");
    Node mc = nl.item(0);
    nl = ((Element)mc).getElementsByTagName("Logging");
    Node mlog = nl.item(0);
    nl = ((Element)mlog).getElementsByTagName(nodename);
    if(nl.getLength() != 0){
      mdefapp = nl.item(0);
    }
    setXMLasDefaultAppender(mdefapp);
  }


  /**
   * Returns false only when the object had to be created under the root (with a Record child if
   * asked). It returns true when the object already existed, even if a missing Record was added to
   * it.
   */
  public static boolean createSecondLevelObject(String objName, boolean bCreateSubRecord)
    throws Exception
  {
    NodeList nl = mDoc.getElementsByTagName(objName);
    if(nl.getLength() == 0){
      Node rootNode = mDoc.getDocumentElement();
      Node aNode = Create_Node(objName);
      rootNode.appendChild(aNode);
      if(bCreateSubRecord == true){
        Node recNode = Create_Node("Record");
        aNode.appendChild(recNode);
      }
      // The leading "\n" plus the one addChangeMessage adds puts this message after a blank line.
      VerifierUtil.addChangeMessage("\nCreated <" + objName + "> node");
      MVDIELogger.Log("Created <" + objName + "> node", 1);
      java.lang.System.setProperty("DOM_HAS_CHANGED","1");
      return false;

    }else if(bCreateSubRecord == true){
      Node aNode = nl.item(0);
      nl = ((Element)aNode).getElementsByTagName("Record");
      if(nl.getLength() == 0){
        Node recNode = Create_Node("Record");
        aNode.appendChild(recNode);
        VerifierUtil.addChangeMessage("\nCreated <" + objName + "> node");
        MVDIELogger.Log("Created <Record> node under <" + objName + "> node", 1);
        java.lang.System.setProperty("DOM_HAS_CHANGED","1");
      }else{
        return true;
      }
    }
    return true;
  }


  public static boolean createSubLevelObject(String childName, String objName, boolean bCreateSubRecord)
    throws Exception
  {
    // The first objName element must exist. getElementsByTagName searches all descendants, so a
    // childName element at any depth below it counts as present.
    NodeList nl = mDoc.getElementsByTagName(objName);
    Node pNode = nl.item(0);
    nl = ((Element)pNode).getElementsByTagName(childName);
    if(nl.getLength() == 0){
      Node aNode = Create_Node(childName);
      pNode.appendChild(aNode);
      VerifierUtil.addChangeMessage("\nCreated <" + childName + "> node");
      MVDIELogger.Log("Created <" + childName + "> node", 1);
      java.lang.System.setProperty("DOM_HAS_CHANGED","1");
      // False means the child was created now; true means it was already there.
      return false;
    }
    return true;
  }


  public static boolean createSubSubLevelObject(String childName, String objName, String outerName, boolean bCreateSubRecord)
    throws Exception
  {
    // Same check one level deeper: it uses the first outerName element, then the first objName
    // inside it, and both must exist.
    NodeList nl = mDoc.getElementsByTagName(outerName);
    Node pNode = nl.item(0);
    nl = ((Element)pNode).getElementsByTagName(objName);
    pNode = nl.item(0);
    nl = ((Element)pNode).getElementsByTagName(childName);
    if(nl.getLength() == 0){
      Node aNode = Create_Node(childName);
      pNode.appendChild(aNode);
      VerifierUtil.addChangeMessage("\nCreated <" + childName + "> node");
      MVDIELogger.Log("Created <" + childName + "> node", 1);
      java.lang.System.setProperty("DOM_HAS_CHANGED","1");
      return false;
    }
    return true;
  }

  /**
   * Maps each ID key to the trimmed value of the first child of a matching element, matching names
   * without regard to case. The map key keeps the spelling used in idKeys, so <CN> with text " abc
   * " and key "cn" gives {"cn":"abc"}.
   */
  public static HashMap getObjectIdentification(Node recordNode, String[] idKeys){

    HashMap idHash = new HashMap();

    NodeList recordChilds = recordNode.getChildNodes();
    //get all the childs
    for (int childCounter = 0; childCounter < recordChilds.getLength();childCounter++)
    {
      Node recordChild = recordChilds.item(childCounter);
      if (recordChild.getNodeType() == Node.TEXT_NODE) {
      } else {
        // Empty elements are skipped. A first child that is an element has a null node value and
        // is skipped too. A later matching child overwrites an earlier one.
        if(recordChild.hasChildNodes()){
          //record child names have to match something in aKeys
          String recChildName = recordChild.getNodeName();
          //iterate through all the sub-nodes
          for(int ix=0; ix<idKeys.length; ix++){
            if(recChildName.equalsIgnoreCase(idKeys[ix])){
              // get the value (works cause it has only one)
              Node n = recordChild.getFirstChild();
              if(n != null){
                String s = n.getNodeValue();
                if(s != null){
                  s = s.trim();
                  idHash.put(idKeys[ix],s);
                }
              }
            }
          }
        }
      }
    }

    return idHash;
  }

  public static Node removeChilds(Node aRecNode, Vector aTagsToRemove)
  {
    for(int i=0; i<aTagsToRemove.size(); i++)
    {
      String remove = (String) aTagsToRemove.get(i);
      // Each name removes at most one node per call: the one XMLUtil returns for that name.
      Node childNode = XMLUtil.getChildElementByTagName((Element) aRecNode, remove, false);
      if (childNode != null)
      {
        aRecNode.removeChild(childNode);
      }
    }
    return aRecNode;
  }

  /**
   * A name with no entry in aStruct gets an empty element.
   */
  public static Node addChilds(Node aRecNode, Vector aTagsToAdd, HashMap aStruct)
    throws Exception
  {
    for (int missCounter = 0; missCounter < aTagsToAdd.size(); missCounter++)
    {
      //for each missing tag, add it
      String childName = (String) aTagsToAdd.get(missCounter);
      String recChildValue = (String) aStruct.get(childName);
      Store_Value(aRecNode,childName,recChildValue);
    }
    return aRecNode;
  }

  public static HashMap initDiffs(HashMap aKeyMap)
    throws Exception
  {
    // Returns a shallow copy, because compareProperties(HashMap, HashMap) overwrites the target's
    // values and the caller's key map must stay unchanged.
    HashMap diffs = new HashMap(aKeyMap);
    return diffs;
  }

  public static void checkRoot()
    throws Exception
  {
    //get the root element
    Node rootElem = mDoc.getDocumentElement();
    //check whether this node is what we expect
    if (rootElem.getNodeName().equalsIgnoreCase("MVDConfig"))
    {
      // Call root element MaXwareFederationServer;
      Node newRootElem = mDoc.createElement("MaXwareFederationServer");
      ((Element) newRootElem).setAttribute("Version", "1.0");

      // Move the old root under that element
      Node node = rootElem.cloneNode(true);
      // A deep clone is moved under the new root, while the original is detached on the next line.
      newRootElem.appendChild(node);
      // The old root must go before the new one is appended, because a DOM Document may have only
      // one element child.
      mDoc.removeChild(rootElem);
      mDoc.appendChild(newRootElem);
      addChangeMessage("Reconfigure root from MVDConfig to MaXwareFeredarionServer");
    }
  }

    public static void checkMVDConfigRoot()
        throws Exception
    {
        //get the root element
        Node rootElem = mDoc.getDocumentElement();
        //check whether this node is what we expect
        if (rootElem.getNodeName().equalsIgnoreCase("MVDConfig"))
        {
            // getAttribute returns "" when the attribute is absent, so a missing version is also
            // set to "8.4".
            String s = ((Element) rootElem).getAttribute("Version");
            if (!s.equals("8.4"))
            {
                ((Element) rootElem).setAttribute("Version", "8.4");
                // Mark document as changed
                java.lang.System.setProperty("DOM_HAS_CHANGED", "1");
                VerifierUtil.addChangeMessage("\nUpgraded document version to 8.4");
            }
        }
    }

    public static void checkRootChildNodes()
        throws Exception
    {
      Boolean hasChanged = Boolean.FALSE;

      Vector mMandatoryTags = new Vector();
      Vector mOptionalTags = new Vector();
      Node dsGroupNode = null;

      // Needs a MaXwareFederationServer element, which checkRoot creates, otherwise item(0) is
      // null. DOM NodeLists are live, so children appended by doNodeExist show up in rootChilds.
      Node rootElem = mDoc.getElementsByTagName("MaXwareFederationServer").item(0);
      NodeList rootChilds = rootElem.getChildNodes();
      String[] checkRootChildName = {"RelyingParty","KeyStores"};
      for (int i=0; i<checkRootChildName.length; i++)
      {
        doNodeExist(rootElem, checkRootChildName[i], rootChilds);
      }
    }

    private static void doNodeExist(Node aNodeToAppendTo, String aNodeName, NodeList aNodeList)
    throws Exception
    {
      Node node = null;
      // Names are compared without regard to case, and only direct children in the given list are
      // checked.
      for(int nodeCounter=0; nodeCounter < aNodeList.getLength(); nodeCounter++)
      {
        node = aNodeList.item(nodeCounter);
        String nodeName = node.getNodeName();
        if(aNodeName.equalsIgnoreCase(nodeName))
        {
          return;
        }
      }

      // Create result node
      VerifierUtil.addChangeMessage("Created node " + aNodeName);
      Node node1 = Create_Node(aNodeName);
      aNodeToAppendTo.appendChild(node1);

      // Only AssertingParty and RelyingParty get an Enabled child with the text "false".
      if(aNodeName.equalsIgnoreCase("AssertingParty") || aNodeName.equalsIgnoreCase("RelyingParty"))
      {
        VerifierUtil.addChangeMessage("Created node Enable with value false and appended it to " + aNodeName);
        MVDIELogger.Log("Created node Enable with value false and appended it to " + aNodeName, 1);

        Node node2 = Create_Node("Enabled");
        node2.appendChild(getDocument().createTextNode("false"));
        node1.appendChild(node2);
      }
      return;
    }

    // returns the value of a text or CDATA node, for an element the value of its first child,
    // otherwise the default
    protected static String getTextValue(String aDefault, Node aNode)
    {
      // The first child is followed down until a text or CDATA node is reached. For example,
      // <a><b>5</b></a> gives "5", while <a/> or a first child that is a comment gives the
      // default.
      String value = aDefault;
      if (aNode != null)
      {
        if ((aNode.getNodeType() == Node.TEXT_NODE) || (aNode.getNodeType() == Node.CDATA_SECTION_NODE))
        {
          value = aNode.getNodeValue();
        } else if ( aNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Node theAttr = aNode.getFirstChild();
          value = getTextValue(aDefault,theAttr);
        }
      }
      return value;
    }

    public static int stringToInt(String aInput, int aDefault)
    {
      int result = aDefault;
      try
      {
        // A null or non-numeric input makes parseInt throw, which returns the default: "12" gives
        // 12, and "x" gives aDefault.
        result = Integer.parseInt(aInput);
      } catch (Exception e)
      {
        result = aDefault;
      }
      return result;
    }


    // this function checks, whether a value does already exist or not
    // if not it will be returned
    // if so the next highest number is used as the new ID
    // Return values is the new ID
    protected static int createNewID(Element aAnyElement, String aTag, int aSuggestion)
    {
      // Starting as found means a suggestion of zero or less is never returned.
      boolean found = false;

      if (aSuggestion <= 0)
        found = true;
      int iMax = 0;
      // aAnyElement must not be null. It is only used to reach its document, and unlike
      // setLargestID there is no fallback to mDoc.
      Document doc = aAnyElement.getOwnerDocument();
      Element root = doc.getDocumentElement();
        NodeList nodelist = root.getElementsByTagName(aTag);
        if (nodelist.getLength() > 0)
        {
          for (int idx = nodelist.getLength() - 1; idx >= 0; idx--)
          {
            Element elm = (Element) nodelist.item(idx);
            int id = stringToInt(getTextValue("0", elm), 0);
            if (id == aSuggestion)
              found = true;
            if (id > iMax)
              iMax = id;
          }
        }
      // With IDs {2,5}: a suggestion of 3 returns 3, 5 is taken and returns 6, 9 is not below the
      // maximum and returns 6, and 0 returns 6. With no tagged elements, any suggestion returns 1.
      if (found == false && aSuggestion < iMax)
      {
        return aSuggestion;
      } else
      {
        iMax++;
        return iMax;
      }
    }
}
