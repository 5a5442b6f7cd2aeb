package com.sap.idm.vds.ie.util;

import com.sap.idm.vds.ie.Config;
import com.sap.idm.vds.ie.MVDIELogger;
import com.sap.idm.vds.sec.Base64;
import com.sap.idm.vds.sec.IllegalBase64Exception;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * this class is a utility class to enhance the standard behaviour of the org.w3c.dom package.
 * It is used to manage configuration management
  */
public class XMLUtil {


	/** XML print transformer used. */
	public static final String XML_PRINT_TRANSFORMER = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n  <xsl:output method=\"xml\" encoding=\"ISO-8859-1\"/>\n  <xsl:param name=\"indent-increment\" select=\"'   '\"/>\n  <xsl:template name=\"newline\">\n    <xsl:text disable-output-escaping=\"yes\">\n</xsl:text>\n  </xsl:template>\n  <xsl:template match=\"comment() | processing-instruction()\">\n    <xsl:param name=\"indent\" select=\"''\"/>\n    <xsl:call-template name=\"newline\"/>\n    <xsl:value-of select=\"$indent\"/>\n    <xsl:copy />\n  </xsl:template>\n  <xsl:template match=\"text()\">\n    <xsl:param name=\"indent\" select=\"''\"/>\n    <xsl:call-template name=\"newline\"/>\n    <xsl:value-of select=\"$indent\"/>\n    <xsl:value-of select=\"normalize-space(.)\"/>\n  </xsl:template>\n  <xsl:template match=\"text()[normalize-space(.)='']\"/>\n  <xsl:template match=\"*\">\n    <xsl:param name=\"indent\" select=\"''\"/>\n    <xsl:call-template name=\"newline\"/>\n    <xsl:value-of select=\"$indent\"/>\n      <xsl:choose>\n       <xsl:when test=\"count(child::*) > 0\">\n        <xsl:copy>\n         <xsl:copy-of select=\"@*\"/>\n         <xsl:apply-templates select=\"*|text()\">\n           <xsl:with-param name=\"indent\" select=\"concat ($indent, $indent-increment)\"/>\n         </xsl:apply-templates>\n         <xsl:call-template name=\"newline\"/>\n         <xsl:value-of select=\"$indent\"/>\n        </xsl:copy>\n       </xsl:when>\n       <xsl:otherwise>\n        <xsl:copy-of select=\".\"/>\n       </xsl:otherwise>\n     </xsl:choose>\n  </xsl:template>\n</xsl:stylesheet>"; //$NON-NLS-1$
	private static final String TEMP_PREFIX = "$ROOT$/TEMP/"; //$NON-NLS-1$

	//shared among all instances
	private static TransformerFactory transformerFactory;
	private static DocumentBuilderFactory builderFactory;

	/** Current XML config file */
	private static Document mDoc;


	static{
		// If setFeature rejects a feature, the remaining calls are skipped and the factory keeps
		// the settings made so far. The failure is only printed, and a factory may stay null.
		try
		{
			transformerFactory = TransformerFactory.newInstance();

			builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs while parsing
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}


	/**
	 * This method writes XML formatted referenced document to file.
	 * @param aDocument
	 * @param aConfigName
	 * @throws Exception
	 */
	public static void WriteXMLtoFile(Document aDocument,String aConfigName) throws Exception
	{
		PrintStream output = new PrintStream(new FileOutputStream(aConfigName));
		printNode(aDocument.getDocumentElement(), output, System.err, true);
		output.close();
	}


	/**
	* Serializes the specified node to the given output stream, optionally pretty printed.
	*/
	protected static void printNode(Node aNode, OutputStream aOut, PrintStream aErr, boolean aPrettyPrint) {
		// Use a Transformer for output
		Transformer serializer = null;

		try {
			// aNode must not be a Document itself, because getOwnerDocument returns null for a
			// Document node.
			Element root = aNode.getOwnerDocument().getDocumentElement();
			TransformerFactory tfactory = TransformerFactory.newInstance();
			if (aPrettyPrint)
			{
				StringReader xslReader = new StringReader(XML_PRINT_TRANSFORMER);
				Templates template = tfactory.newTemplates(new StreamSource(xslReader));
				serializer = template.newTransformer();
			}
			else
			{
				serializer = tfactory.newTransformer();
				Properties oprops = new Properties();
				oprops.put(OutputKeys.METHOD, "XML"); //$NON-NLS-1$
				oprops.put(OutputKeys.INDENT,"yes"); //$NON-NLS-1$

				// If the resource is absent, url is null and the resulting NullPointerException is
				// reported and rethrown by the catch below.
				URL url = XMLUtil.class.getResource("/XMLEntities.res");//$NON-NLS-1$

				oprops.put("{http://xml.apache.org/xalan}entities", url.toString());  //$NON-NLS-1$
				serializer.setOutputProperties(oprops);
			}

			Element internalNode=null;
			// To avoid infinite loops during serialization ...
			if ((!aPrettyPrint) && (aNode instanceof Element)) {
				Element tempElement = (Element)aNode;
				// Only a direct child of the document element at $ROOT$/TEMP is detached, which is
				// required by root.removeChild. It is re-appended after the transform as the last
				// child of root, whatever its earlier position.
				internalNode = getElement(tempElement, TEMP_PREFIX);
				if (internalNode != null)
					root.removeChild(internalNode);
			} // if

			DOMSource src = new DOMSource(aNode);
			StreamResult dest = new StreamResult(aOut);
			serializer.transform(src, dest);
			// Add internal node again to keep DOM tree unchanged.
			if (internalNode != null)
				root.appendChild(internalNode);
		} // try
		catch (Throwable e) {
			aErr.println("Exception from XML serializing : " + e.toString() + " - '" + e.getMessage() + "'");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			e.printStackTrace(aErr);

			if (serializer != null) {
				aErr.println("\nSerializer properties:"); //$NON-NLS-1$
				Properties props = serializer.getOutputProperties();
				Enumeration keys = props.propertyNames();
				while (keys.hasMoreElements()) {
					String name = (String)keys.nextElement();
					aErr.println(name + " = " + props.getProperty(name)); //$NON-NLS-1$
				} // while
			} // if
			throw new RuntimeException("Exception from XML serializing : " + e.toString(), e); //$NON-NLS-1$
		} // catch
	} // printNode


	/**
	 * This method transforms a node into a string containing the
	 * DOM-tree represented by the node.
	 *
	 * @param aNodeToBeTransformed
	 * @param aRemoveRoot
	 * @return string representation of the dom at the node.
	 */
	public static String transformDOMToString(Node aNodeToBeTransformed, boolean aRemoveRoot)
	{
		try
		{
			Transformer transformer;
			// The factories are shared statics, so creation is serialized. Each call still gets
			// its own transformer or builder.
			synchronized (transformerFactory) {
				transformer = transformerFactory.newTransformer();
			} // synchronized

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(
				new OutputStreamWriter(baos, "UTF-8")); //$NON-NLS-1$
			transformer.transform(new DOMSource(aNodeToBeTransformed), result);
			String theString = baos.toString("UTF-8"); //$NON-NLS-1$
			if (!aRemoveRoot)
				return theString;

			// This removes the XML declaration, not the root element. For example, '<?xml
			// version="1.0" encoding="UTF-8"?><a/>' becomes "<a/>". Without any "?>", indexOf
			// gives -1 and the first character is dropped.
			int rootLength = theString.indexOf("?>") + 2; //$NON-NLS-1$
			theString = theString.substring(rootLength);
			return theString;
		}
		catch(Exception e)
		{
			// Callers get "" rather than null on any failure, including a null factory left by the
			// static initializer.
			return ""; //$NON-NLS-1$
		}
	}


	/**
	 * This method transforms a string that contains a serialized DOM into
	 * an object representing the DOM structure.
	 *
	 * @param aStringToBeTransformed
	 * @return dom built from aStringToBeTransformed
	 */
	public static Document transformStringToDOM(String aStringToBeTransformed)
	{
		try
		{
			DocumentBuilder builder;

			synchronized (builderFactory) {
				builder = builderFactory.newDocumentBuilder();
			} // synchronized

			InputSource in = new InputSource(new StringReader(aStringToBeTransformed));
			Document temp = builder.parse( in );
			return temp;
		}
		catch(SAXException se)
		{
			se.printStackTrace();
		}
		catch(ParserConfigurationException pce)
		{
			pce.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		return null;
	}


	/**
	 * This method builds an dom representing the file aFileName.
	 *
	 * @param aFileName
	 * @return dom built from file
	 */
	public static Document buildDOM(String aFileName)
	{
			try
			{
				File file = new File(aFileName);
				DocumentBuilder builder;

				synchronized (builderFactory) {
					builder = builderFactory.newDocumentBuilder();
				} // synchronized

				Document temp = builder.parse( file );

				return temp;
			}
			catch(SAXException se)
			{
				se.printStackTrace();
			}
			catch(ParserConfigurationException pce)
			{
				pce.printStackTrace();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		return null;
	}

	public static Config prepare(String strTemplateConfigName)
	{
		Config xmlConf=null;

		try
		{
			if (strTemplateConfigName!=null)
			{
				// Returns null when the name is null, the file does not exist, or the Config
				// constructor throws. Each failure except a null name is logged.
				File templateConfigFile = new File(strTemplateConfigName);

				if (templateConfigFile!=null && templateConfigFile.exists())
					xmlConf=new Config(templateConfigFile) ;
				else
					MVDIELogger.Log("Can not find config file:"+templateConfigFile,2); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			MVDIELogger.Log("Can not prepare template configuration from :"+strTemplateConfigName,2); //$NON-NLS-1$
		}

		return xmlConf;
	}

	private static String getValue(Element aElm, String aAttrName, String aDefault, boolean aDecode)
	{
		if (aDefault == null)
			aDefault = ""; //$NON-NLS-1$

		if (aElm!=null)
		{
			Element elm;
			String tagName;

			// Fetch path and tag name separately:
			int ix = aAttrName.lastIndexOf('/');
			if (ix > 0) {
				String path = aAttrName.substring(0, ix);
				tagName = aAttrName.substring(ix + 1);
				elm = getElement(aElm, path);
			} // if
			else {
				elm = aElm;
				tagName = aAttrName;
			} // else

			if(aDecode)
				return decode(getTextValue(elm, tagName, aDefault));
			else
				return getTextValue(elm, tagName, aDefault);
		}

		return aDefault;
	}

	/**
	 *  gets the value of an subtag
	 *
	 * @param aMother the element of a subtag
	 * @param aTagName the name of the subtag
	 * @param aDefault the default value
	 * @return text value of tag or default value
	 */
	private static String getTextValue(Element aMother, String aTagName, String aDefault)
	{
		String value = aDefault;
		if (aMother!=null)
		{
			if (!Util.isEmpty(aTagName))
			{
				if (aTagName.indexOf('/') > 0)
					throw new IllegalArgumentException("Slash not allowed in tag name: " + aTagName);
				Element tempElement = getChildElementByTagName(aMother, aTagName, false);
				if (tempElement!=null)
				{
					value = getTextValue(aDefault, tempElement);
				}
			}
			else // No tag given, get value of mother itself
				value = getTextValue(aMother);
		}
		return value;
	}


	/**
	 * Returns value of tag, decoded if it is encoded.
	 * @param aElm
	 * @param aAttrName
	 * @param aDefault
	 * @return value of tag
	 */
	public static String getValue(Element aElm, String aAttrName,String aDefault)
	{
		// Decoding also applies to the default when the tag is missing, so a default with a known
		// prefix is decoded too.
		return getValue(aElm,aAttrName,aDefault,true);
	}


	/**
	 * gets the text value of a node
	 *
	 * @param aNode
	 * @return text value of tag
	 */
	protected static String getTextValue(Node aNode) {
		return getTextValue("", aNode); //$NON-NLS-1$
	} // getTextValue


	/**
	* gets the text value of a node. If aNode is null, return the default value.
	*
	* @param aDefault
	* @param aNode
	* @return text value of tag
	*/
	protected static String getTextValue(String aDefault, Node aNode) {
		String value = aDefault;
		if (aNode != null) {
			if (aNode.getNodeType() == Node.TEXT_NODE ||
				aNode.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				value = aNode.getNodeValue();
			}
			else if (aNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// Only first children are followed down to a text or CDATA node. For example,
				// "<a><b>x</b></a>" read at a yields "x". A leading comment, or text split across
				// several nodes, yields the default or only the first piece.
				Node theAttr = aNode.getFirstChild(); // assume first node holds the text
				value = getTextValue(aDefault, theAttr);
			}
		} // if

		return value;
	} // getTextValue


	/**
	* gets the value of a subtag from a basetag
	*
	* @param aMother element
	* @param aTagName name
	* @return text value of tag. If not found, return the empty string.
	*/
	protected static String getTextValue(Element aMother, String aTagName) {
		return getTextValue(aMother, aTagName, ""); //$NON-NLS-1$
	} // getTextValue


	/**
	* gets a subtag from a base tag
	*
	* @param aElm element
	* @param aTagPath path
	* @return element of subtag
	*/
	protected static Element getElement(Element aElm, String aTagPath)
	{
		return getElement(aElm, aTagPath, false /* Do not create tags by default */);
	}


	/**
	 * gets a subtag from a base tag. If createElements is true, it creates and returns a
	 * new element, if unknown. Elements are added (and paths of elements are automatically created)
	 * to the element aElm if aCreateElements is true.
	 * @param aElm element
	 * @param aTagPath relative path to the tag to be found/created (Note: separator is '/')
	 * @param aCreateElements indicates if the element has to created if it does not exist
	 * @return element of subtag, null if such an element could not be created
	 * or does not exist and aCreateElements is false
	 */
	private static Element getElement(Element aElm, String aTagPath, boolean aCreateElements)
	{
		Element result = null;
		// StringTokenizer ignores empty segments, so "a//b" is the same as "a/b". An empty path
		// never enters the loop and returns null. Attribute values inside a path cannot contain
		// '/'.
		List attrNames = Util.splitString(aTagPath, '/');
		Element elm = aElm;
		for (Iterator it = attrNames.iterator(); it.hasNext();)
		{
			String tagName = (String)it.next();

			//hack: $ROOT$ is an alias to find root elements of documents
			Properties attributes = null;
			// Any segment starting with "$" and ending with "ROOT$" jumps to a document root and
			// is never created. Aliases other than $MVDROOT$ and $MFSROOT$ resolve to the plain
			// document element.
			if (tagName.startsWith("$") && tagName.endsWith("ROOT$")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				elm = getRootElement(elm, tagName);
			}
			else
			{
				Element parent = elm;
				// Check for attributes in tag name, e.g. 'Tag attr1="value1" attr2="value2"'
				// or 'Tag attr1=value2'
				int ix = tagName.indexOf(' ');
				attributes = new Properties();
				if (ix > 0) {
					String atts = tagName.substring(ix + 1).trim();
					tagName = tagName.substring(0, ix);
					parseAttributes(atts, attributes);
				}


				// try to match the attribute
				if (!Util.isEmpty(attributes))
				{
					// getElementsByTagName searches all descendants, not only direct children. The
					// first match whose every listed attribute is present and equal ignoring case
					// wins.
					NodeList nodelist = parent.getElementsByTagName(tagName);
					boolean found =false;

					for(int i = 0; i< nodelist.getLength(); i++)
					{
						elm = (Element)nodelist.item(i);

						Set attNames = attributes.keySet();
						for (Iterator attit =attNames.iterator(); attit.hasNext();)
						{
							String attName = (String)attit.next();
							String attValue = attributes.getProperty(attName);
							if(elm.hasAttribute(attName) && elm.getAttribute(attName).equalsIgnoreCase(attValue) )
								found=true;
							else
							{
								found=false;//not equal break
								break;
							}
						}

						if(found)
							break;//we have found our match
					}
					if(!found)
					{
						elm=null;
					}
				}
				else
				{
					elm = getChildElementByTagName(parent, tagName, aCreateElements);
				}



				// When no attributes are given, getChildElementByTagName has already created the
				// missing element. This block therefore only creates attribute-qualified segments,
				// appending them as direct children of parent.
				if (aCreateElements && (elm == null)) {
					Element tmpElm = parent.getOwnerDocument().createElement(tagName);


					// try to set the attributes
					if (!Util.isEmpty(attributes))
					{
						Set attNames = attributes.keySet();
						for (Iterator attit =  attNames.iterator(); attit.hasNext();)
						{
							String attName = (String)attit.next();
							String attValue = attributes.getProperty(attName);
							tmpElm.setAttribute(attName ,attValue);
						}
					}
					elm = (Element)parent.appendChild(tmpElm);
				} // if
			}
			if (elm == null)
				return null;
			result = elm;
		} // for

		return result;
	} // getElement


	/**
	 * Parses attributes of the form 'attr1="value1" attr2=value2' into aAttributes.
	 */
	private static void parseAttributes(String aAtts, Properties aAttributes)
	{
		int i = 0;
		int n = aAtts.length();
		// Example: 'id="x y" type=z flag' gives id="x y", type="z" and flag="". An unterminated
		// quote takes the rest of the string. A repeated name overwrites the earlier value. Each
		// pass consumes at least one character.
		while (i < n) {
			while (i < n && Character.isWhitespace(aAtts.charAt(i))) i++;
			int start = i;
			while (i < n && aAtts.charAt(i) != '=' && !Character.isWhitespace(aAtts.charAt(i))) i++;
			String name = aAtts.substring(start, i);
			while (i < n && Character.isWhitespace(aAtts.charAt(i))) i++;
			String value = ""; //$NON-NLS-1$
			if (i < n && aAtts.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(aAtts.charAt(i))) i++;
				if (i < n && (aAtts.charAt(i) == '"' || aAtts.charAt(i) == '\'')) {
					char quote = aAtts.charAt(i++);
					start = i;
					while (i < n && aAtts.charAt(i) != quote) i++;
					value = aAtts.substring(start, i);
					if (i < n) i++;
				} else {
					start = i;
					while (i < n && !Character.isWhitespace(aAtts.charAt(i))) i++;
					value = aAtts.substring(start, i);
				}
			}
			if (name.length() > 0)
				aAttributes.setProperty(name, value);
		}
	}


	/**
	 * Returns the Document Element of the current config.xml document.
	 *
	 * @param aNode
	 * @param aRootTag
	 * @return Element
	 */
	protected static Element getRootElement(Node aNode, String aRootTag) {

		Element elm = aNode.getOwnerDocument().getDocumentElement();
		if (aRootTag.equals("$MVDROOT$")) //$NON-NLS-1$
		{
			if(!elm.getNodeName().equals("MVDConfig")) //$NON-NLS-1$
			{
				NodeList nodelist = elm.getElementsByTagName("MVDConfig"); //$NON-NLS-1$
				// Falls back to the first descendant with this name in document order. If none
				// exists, the document element is kept.
				if(nodelist.getLength()>0)
				{
					elm = (Element) nodelist.item(0);
				}
			}
		}
		else
		{
			if(aRootTag.equals("$MFSROOT$")) //$NON-NLS-1$
			{
				if(!elm.getNodeName().equals("MaXwareFederationServer")) //$NON-NLS-1$
				{
					NodeList nodelist = elm.getElementsByTagName("MaXwareFederationServer"); //$NON-NLS-1$
					if(nodelist.getLength()>0)
					{
						elm = (Element) nodelist.item(0);
					}
				}
			}
		}
		return elm;
	}


	/**
	 * gets a subtag from a base tag
	 *
	 * @param aElm element
	 * @param aTagName name
	 * @param aCreateElements indicates if the element has to created if it does not exist
	 * @return element of subtag
	 */
	public static Element getChildElementByTagName(Element aElm, String aTagName,boolean aCreateElements) {
		int ix = aTagName.lastIndexOf('/');

		// A slash at index 0 is not rejected, because only ix > 0 throws.
		if (ix > 0) {
			IllegalArgumentException iae = new IllegalArgumentException("Slash not allowed in tag name: " + aTagName); //$NON-NLS-1$
			throw iae;
		} // if

		Element elm = null;

		// Only direct children are searched, with exact case-sensitive name matching. Non-element
		// nodes fail the cast and are skipped.
		for( Node n = aElm.getFirstChild(); n != null; n = n.getNextSibling())
		{
			try
			{
				elm = (Element)n;
				if(elm.getNodeName().equals(aTagName))
					return elm;
			} // try
			catch(ClassCastException cce) { elm = null; } // catch
			catch(Exception e) { }
			elm = null;
		} // for

		if (aCreateElements && (elm == null)) {
			Element tmpElm = aElm.getOwnerDocument().createElement(aTagName);
			elm = (Element)aElm.appendChild(tmpElm);
		} // if

		return elm;
	} // getChildElementByTagName



	/**
	 * This method decodes the source string and returns a decoded string if it
	 * is encoded. Supports "{CRYPT}" and "{B64}" prefixes.
	 * @param aSource
	 * @return decoded string.
	 */
	private static String decode(String aSource)
	{
		String result = aSource;

		if(Util.isEmpty(result))
			result=""; //$NON-NLS-1$

		// Prefixes are matched case-sensitively. Null becomes "", and any text not starting with
		// one of the two known prefixes, including other "{...}" forms, is returned unchanged.
		if(!result.startsWith("{")) //$NON-NLS-1$
		{
			return result;
		}

		// Decrypt password attributes:
		if (result.startsWith("{CRYPT}")) { //$NON-NLS-1$
			try {
				// Drops the seven-character "{CRYPT}" prefix and also the final character, e.g.
				// "{CRYPT}abc}" yields "abc". A value of exactly "{CRYPT}" gives substring(7, 6),
				// which throws StringIndexOutOfBoundsException; only IllegalBase64Exception is
				// caught here.
				String sTemp = result.substring(7, result.length() - 1);

				// Decrypt password:
				byte[] bTemp = Base64.decode(sTemp);
				// Each byte is shifted by (i % 19) - 7, and the byte cast wraps the result. For
				// example, index 0 gets -7, index 7 gets 0 and index 20 gets -6.
				for (int i = 0; i < bTemp.length; i++) {
					int iTmp = (int)bTemp[i];
					iTmp = iTmp + i % 19 - 7;
					bTemp[i] = (byte)iTmp;
				} // for

				result = new String(bTemp);
				// The first decoded character is discarded after the shift. If the Base64 text is
				// malformed, the catch leaves result as the original prefixed string.
				result = result.substring(1);
			} // try
			catch(IllegalBase64Exception ibe) { }
		}
		else
		{
			if (result.startsWith("{B64}")) { //$NON-NLS-1$
				try {
					String sTemp = result.substring(5);
					byte[] bTemp = Base64.decode(sTemp);
					result = new String(bTemp);
				}catch(IllegalBase64Exception ibe) { }
			}
		}
		return result;
	} //decode
} // XMLUtil
