/*
 * Converts DOM configuration data to and from text: readParams collects the name and value
 * attributes of an element's child elements into a HashMap, writeKKRFile writes the outcome of a
 * configuration reload as a one-line message to a file, and printNode serializes a node to a
 * stream. The helpers are static and share no state.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Utility class with DOM helper functions
 *  Reading from a DOM tree with lots of ___:param nodes:
 *  <param: name="" value="" ... />
 *  Writing a KKR file
 *
 */

public class ConfigUtil {

   /**
    * Only direct child elements are read; text and comment nodes are skipped, and nested elements
    * are not searched.
    */
   public static HashMap readParams(Node aParamRecord, String aKeyPrefix, boolean aUpperCase) {
    HashMap params = new HashMap();
    NodeList nl = aParamRecord.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
       Node n = nl.item(i);
       if (n instanceof Element) {
          NamedNodeMap nnm = n.getAttributes();
          // Elements without attributes are skipped; an element that has attributes is expected to
          // carry both name and value.
          if (nnm.getLength() > 0) {
             String name = nnm.getNamedItem("name").getNodeValue();
             String value = nnm.getNamedItem("value").getNodeValue();
             String key = aKeyPrefix + name;
             // With prefix "db." and name "host", the key becomes "DB.HOST"; the value itself is
             // never case-changed.
             if (aUpperCase) key = key.toUpperCase();
             // A repeated key overwrites the earlier value, so the last child wins.
             params.put(key, value);
          }
       }
    }
    return params;
 }

 /**
  * Uses no prefix and upper-cases the keys.
  */
 public static HashMap readParams(Node aParamRecord) {
    return readParams(aParamRecord, "", true);
 }

 public static HashMap readParams(Node aParamRecord, boolean aUpperCase) {
    return readParams(aParamRecord, "", aUpperCase);
 }

 public static void writeKKRFile(String aFileName, Throwable aThrowable) {
    try {
       // A null throwable means success; otherwise the throwable's message is written, replacing
       // any earlier file content.
       String message = aThrowable == null ? "Reload configuration succeeded" : "Reload failed: " + aThrowable.getMessage();
       File f = new File(aFileName);
       FileWriter writer = new FileWriter(f);
       writer.write(message);
       writer.flush();
       writer.close();
    } catch (Exception e) {
       // A write failure is only logged, so callers never see an exception.
       MVDLogger.Log("Failed writing kkr file", 6, e);
    }
 }

 public static void printNode(Node aNode, java.io.OutputStream aOut) {
     Transformer serializer = null;
    try {
       aNode.getOwnerDocument().getDocumentElement();

       TransformerFactory tfactory = TransformerFactory.newInstance();
       serializer = tfactory.newTransformer();
       Properties oprops = new Properties();
       // The output is indented XML with no XML declaration; transform errors are printed, not
       // thrown.
       oprops.put("method", "XML");
       oprops.put("indent", "yes");
       oprops.put("omit-xml-declaration", "yes");
       serializer.setOutputProperties(oprops);
       DOMSource src = new DOMSource(aNode);
       StreamResult dest = new StreamResult(aOut);
       serializer.transform(src, dest);
    } catch (Throwable e) {
       e.printStackTrace();
       if (serializer != null) {
	       Properties props = serializer.getOutputProperties();
	       Enumeration keys = props.propertyNames();
	       while (keys.hasMoreElements()) {
	          String name = (String) keys.nextElement();
	       }
       }
    }
 }

 //Default constructor
 public ConfigUtil () {

 }
}
