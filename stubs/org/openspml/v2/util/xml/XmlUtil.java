// Stand-in for org.openspml.v2.util.xml.XmlUtil of the OpenSPML v2 toolkit (not served by a registry):
// takes the SPML/DSML payload out of a SOAP envelope, and the DOM parsing and serialising the
// other stand-in classes of the toolkit share.
package org.openspml.v2.util.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlUtil {

    /**
     * Returns the first element inside the Body of a SOAP envelope as XML text,
     * or the given text unchanged if it is not a SOAP envelope.
     */
    public static String getSoapBodyContents(String aXml) throws Exception {
        Element root = parse(aXml).getDocumentElement();
        if (!"Envelope".equals(root.getLocalName())) {
            return aXml;
        }
        Element body = firstChildElement(root, "Body");
        if (body == null) {
            throw new Exception("SOAP envelope without a Body");
        }
        Element content = firstChildElement(body, null);
        if (content == null) {
            throw new Exception("SOAP Body is empty");
        }
        Document doc = newDocument();
        doc.appendChild(doc.importNode(content, true));
        return toString(doc);
    }

    /** Parses XML text into a namespace aware DOM document; errors are thrown, not printed. */
    public static Document parse(String aXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return builder.parse(new InputSource(new StringReader(aXml)));
    }

    public static Document newDocument() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }

    /** Serialises a document or element without the XML declaration. */
    public static String toString(Node aNode) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(aNode), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Creates an element in the given namespace with the given prefix; the serialiser
     * declares the prefix where it is first used.
     */
    public static Element createElement(Document aDoc, String aNamespace, String aPrefix, String aLocalName) {
        return aDoc.createElementNS(aNamespace, aPrefix + ":" + aLocalName);
    }

    /** The first child element with the given local name, or the first child element at all if the name is null. */
    public static Element firstChildElement(Element aParent, String aLocalName) {
        for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (aLocalName == null || aLocalName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
