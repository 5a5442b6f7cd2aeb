// Stand-in for org.openspml.v2.util.xml.ReflectiveXMLMarshaller of the OpenSPML v2 toolkit (not served by a registry):
// writes SPML v2 requests and responses, and the open content they carry, as XML
// (core namespace prefix "spml", search namespace prefix "spmlsearch").
package org.openspml.v2.util.xml;

import javax.xml.XMLConstants;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.AddRequest;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.DeleteRequest;
import org.openspml.v2.msg.spml.DeleteResponse;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModifyRequest;
import org.openspml.v2.msg.spml.ModifyResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spmlsearch.SearchQuery;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.msg.spmlsearch.SearchResponse;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes XML only for add, modify, delete and search requests and responses, and for a single open
 * content element. It picks the element for each message with instanceof checks and throws for any
 * other message, unlike the toolkit's reflective marshaller, which also handles the other SPML v2
 * messages. On a message root, the spml, spmlsearch and DSML prefixes are declared once. A lone
 * open content element gets no declarations of its own, and the output never carries an XML
 * declaration.
 */
public class ReflectiveXMLMarshaller {

    public static final String SPML_NS = "urn:oasis:names:tc:SPML:2:0";

    public static final String SPML_SEARCH_NS = "urn:oasis:names:tc:SPML:2:0:search";

    public ReflectiveXMLMarshaller() {
    }

    /** The given message or open content element as XML text, without an XML declaration. */
    public String marshall(Object aObject) throws Exception {
        Document doc = XmlUtil.newDocument();
        Element root;
        if (aObject instanceof OpenContentElement) {
            root = ((OpenContentElement) aObject).toElement(doc);
        } else {
            if (aObject instanceof Response) {
                root = responseElement(doc, (Response) aObject);
            } else {
                root = requestElement(doc, aObject);
            }
            declare(root, "spml", SPML_NS);
            declare(root, "spmlsearch", SPML_SEARCH_NS);
            declare(root, DSMLProfileRegistrar.PREFIX, DSMLProfileRegistrar.NAMESPACE_URI);
        }
        doc.appendChild(root);
        return XmlUtil.toString(doc);
    }

    /** Declares a namespace prefix on the root element, so that the nested elements need not repeat it. */
    private static void declare(Element aRoot, String aPrefix, String aNamespace) {
        aRoot.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + aPrefix, aNamespace);
    }

    private Element requestElement(Document aDoc, Object aRequest) throws Exception {
        Element el;
        if (aRequest instanceof AddRequest) {
            AddRequest add = (AddRequest) aRequest;
            el = core(aDoc, "addRequest");
            appendPsoID(aDoc, el, core(aDoc, "psoID"), add.getPsoID());
            if (add.getData() != null) {
                el.appendChild(extensible(aDoc, core(aDoc, "data"), add.getData()));
            }
        } else if (aRequest instanceof ModifyRequest) {
            ModifyRequest modify = (ModifyRequest) aRequest;
            el = core(aDoc, "modifyRequest");
            appendPsoID(aDoc, el, core(aDoc, "psoID"), modify.getPsoID());
            Modification[] mods = modify.getModifications();
            for (int i = 0; i < mods.length; i++) {
                el.appendChild(extensible(aDoc, core(aDoc, "modification"), mods[i]));
            }
        } else if (aRequest instanceof DeleteRequest) {
            el = core(aDoc, "deleteRequest");
            appendPsoID(aDoc, el, core(aDoc, "psoID"), ((DeleteRequest) aRequest).getPsoID());
        } else if (aRequest instanceof SearchRequest) {
            SearchRequest search = (SearchRequest) aRequest;
            el = search(aDoc, "searchRequest");
            if (search.getMaxSelect() > 0) {
                el.setAttribute("maxSelect", String.valueOf(search.getMaxSelect()));
            }
            SearchQuery query = search.getQuery();
            if (query != null) {
                Element queryEl = search(aDoc, "query");
                if (query.getScope() != null) {
                    queryEl.setAttribute("scope", query.getScope().toString());
                }
                appendPsoID(aDoc, queryEl, search(aDoc, "basePsoID"), query.getBasePsoID());
                el.appendChild(extensible(aDoc, queryEl, query));
            }
        } else {
            throw new Exception("Cannot marshall " + (aRequest == null ? "null" : aRequest.getClass().getName()));
        }
        return el;
    }

    private Element responseElement(Document aDoc, Response aResponse) throws Exception {
        Element el;
        if (aResponse instanceof SearchResponse) {
            el = search(aDoc, "searchResponse");
        } else if (aResponse instanceof AddResponse) {
            el = core(aDoc, "addResponse");
        } else if (aResponse instanceof ModifyResponse) {
            el = core(aDoc, "modifyResponse");
        } else if (aResponse instanceof DeleteResponse) {
            el = core(aDoc, "deleteResponse");
        } else {
            throw new Exception("Cannot marshall " + aResponse.getClass().getName());
        }
        if (aResponse.getStatus() == null) {
            throw new Exception("Response without a status");
        }
        el.setAttribute("status", aResponse.getStatus().toString());
        if (aResponse.getRequestID() != null) {
            el.setAttribute("requestID", aResponse.getRequestID());
        }
        if (aResponse.getError() != null) {
            el.setAttribute("error", aResponse.getError().toString());
        }
        String[] messages = aResponse.getErrorMessages();
        for (int i = 0; i < messages.length; i++) {
            Element message = core(aDoc, "errorMessage");
            message.appendChild(aDoc.createTextNode(messages[i]));
            el.appendChild(message);
        }
        if (aResponse instanceof AddResponse && ((AddResponse) aResponse).getPso() != null) {
            el.appendChild(pso(aDoc, core(aDoc, "pso"), ((AddResponse) aResponse).getPso()));
        } else if (aResponse instanceof SearchResponse) {
            PSO[] psos = ((SearchResponse) aResponse).getPSOs();
            for (int i = 0; i < psos.length; i++) {
                el.appendChild(pso(aDoc, search(aDoc, "pso"), psos[i]));
            }
        }
        return el;
    }

    private Element pso(Document aDoc, Element aPsoElement, PSO aPso) {
        appendPsoID(aDoc, aPsoElement, core(aDoc, "psoID"), aPso.getPsoID());
        if (aPso.getData() != null) {
            aPsoElement.appendChild(extensible(aDoc, core(aDoc, "data"), aPso.getData()));
        }
        return aPsoElement;
    }

    private void appendPsoID(Document aDoc, Element aParent, Element aIdElement, PSOIdentifier aId) {
        if (aId == null) {
            return;
        }
        if (aId.getID() != null) {
            aIdElement.setAttribute("ID", aId.getID());
        }
        aParent.appendChild(aIdElement);
    }

    private Element extensible(Document aDoc, Element aElement, Extensible aContent) {
        OpenContentElement[] content = aContent.getOpenContentElements();
        for (int i = 0; i < content.length; i++) {
            aElement.appendChild(content[i].toElement(aDoc));
        }
        return aElement;
    }

    private static Element core(Document aDoc, String aLocalName) {
        return XmlUtil.createElement(aDoc, SPML_NS, "spml", aLocalName);
    }

    private static Element search(Document aDoc, String aLocalName) {
        return XmlUtil.createElement(aDoc, SPML_SEARCH_NS, "spmlsearch", aLocalName);
    }
}
