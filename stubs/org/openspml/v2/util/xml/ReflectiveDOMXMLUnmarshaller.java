// Stand-in for org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller of the OpenSPML v2 toolkit (not served by a registry):
// parses an SPML v2 add/modify/delete/search request or response (core and search namespaces) into its
// message object; open content goes through the profiles registered with the ObjectFactory, and content
// of a namespace without a registered profile is left out.
package org.openspml.v2.util.xml;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.AddRequest;
import org.openspml.v2.msg.spml.AddResponse;
import org.openspml.v2.msg.spml.DeleteRequest;
import org.openspml.v2.msg.spml.DeleteResponse;
import org.openspml.v2.msg.spml.ErrorCode;
import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.Modification;
import org.openspml.v2.msg.spml.ModifyRequest;
import org.openspml.v2.msg.spml.ModifyResponse;
import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.PSOIdentifier;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.msg.spml.StatusCode;
import org.openspml.v2.msg.spmlsearch.Scope;
import org.openspml.v2.msg.spmlsearch.SearchQuery;
import org.openspml.v2.msg.spmlsearch.SearchRequest;
import org.openspml.v2.msg.spmlsearch.SearchResponse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses only add, modify and delete requests and responses in the core namespace and search
 * requests and responses in the search namespace, picking each by the root's local name and
 * throwing for any other root. The toolkit's reflective unmarshaller also turns the other SPML v2
 * messages, such as lookup or listTargets, into objects. Open content in a namespace that has no
 * profile registered with ObjectFactory is dropped without an error, and an unknown status, error
 * code or scope makes this stub throw.
 */
public class ReflectiveDOMXMLUnmarshaller {

    private static final String SPML_NS = ReflectiveXMLMarshaller.SPML_NS;

    private static final String SPML_SEARCH_NS = ReflectiveXMLMarshaller.SPML_SEARCH_NS;

    public ReflectiveDOMXMLUnmarshaller() {
    }

    /** The message object of the given SPML v2 XML; throws if the XML is not a supported SPML v2 message. */
    public Object unmarshall(String aXml) throws Exception {
        Element root = XmlUtil.parse(aXml).getDocumentElement();
        String ns = root.getNamespaceURI();
        String name = root.getLocalName();

        if (SPML_NS.equals(ns)) {
            if (name.equals("addRequest")) {
                AddRequest add = new AddRequest();
                add.setPsoID(psoID(root, "psoID", false));
                Element data = XmlUtil.firstChildElement(root, "data");
                if (data == null) {
                    throw new Exception("addRequest without data");
                }
                add.setData(extensible(data, new Extensible()));
                return add;
            }
            if (name.equals("modifyRequest")) {
                ModifyRequest modify = new ModifyRequest();
                modify.setPsoID(psoID(root, "psoID", true));
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (isElement(n, SPML_NS, "modification")) {
                        modify.addModification((Modification) extensible((Element) n, new Modification()));
                    }
                }
                if (modify.getModifications().length == 0) {
                    throw new Exception("modifyRequest without a modification");
                }
                return modify;
            }
            if (name.equals("deleteRequest")) {
                DeleteRequest delete = new DeleteRequest();
                delete.setPsoID(psoID(root, "psoID", true));
                return delete;
            }
            if (name.equals("addResponse")) {
                AddResponse add = (AddResponse) response(root, new AddResponse());
                Element pso = XmlUtil.firstChildElement(root, "pso");
                if (pso != null) {
                    add.setPso(pso(pso));
                }
                return add;
            }
            if (name.equals("modifyResponse")) {
                return response(root, new ModifyResponse());
            }
            if (name.equals("deleteResponse")) {
                return response(root, new DeleteResponse());
            }
        } else if (SPML_SEARCH_NS.equals(ns)) {
            if (name.equals("searchRequest")) {
                SearchRequest search = new SearchRequest();
                if (root.hasAttribute("maxSelect")) {
                    search.setMaxSelect(Integer.parseInt(root.getAttribute("maxSelect").trim()));
                }
                Element queryEl = XmlUtil.firstChildElement(root, "query");
                if (queryEl != null) {
                    SearchQuery query = new SearchQuery();
                    if (queryEl.hasAttribute("scope")) {
                        Scope scope = Scope.forName(queryEl.getAttribute("scope"));
                        if (scope == null) {
                            throw new Exception("Unknown search scope '" + queryEl.getAttribute("scope") + "'");
                        }
                        query.setScope(scope);
                    }
                    query.setBasePsoID(psoID(queryEl, "basePsoID", false));
                    search.setQuery((SearchQuery) extensible(queryEl, query));
                }
                return search;
            }
            if (name.equals("searchResponse")) {
                SearchResponse search = (SearchResponse) response(root, new SearchResponse());
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE && "pso".equals(n.getLocalName())) {
                        search.addPSO(pso((Element) n));
                    }
                }
                return search;
            }
        }
        throw new Exception("Not a supported SPML v2 message: {" + ns + "}" + name);
    }

    private Response response(Element aElement, Response aResponse) throws Exception {
        String status = aElement.getAttribute("status");
        aResponse.setStatus(StatusCode.forName(status));
        if (aResponse.getStatus() == null) {
            throw new Exception("Unknown response status '" + status + "'");
        }
        if (aElement.hasAttribute("requestID")) {
            aResponse.setRequestID(aElement.getAttribute("requestID"));
        }
        if (aElement.hasAttribute("error")) {
            ErrorCode error = ErrorCode.forName(aElement.getAttribute("error"));
            if (error == null) {
                throw new Exception("Unknown error code '" + aElement.getAttribute("error") + "'");
            }
            aResponse.setError(error);
        }
        for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElement(n, SPML_NS, "errorMessage")) {
                aResponse.addErrorMessage(n.getTextContent());
            }
        }
        return aResponse;
    }

    private PSO pso(Element aElement) throws Exception {
        PSO pso = new PSO();
        pso.setPsoID(psoID(aElement, "psoID", false));
        Element data = XmlUtil.firstChildElement(aElement, "data");
        if (data != null) {
            pso.setData(extensible(data, new Extensible()));
        }
        return pso;
    }

    private PSOIdentifier psoID(Element aParent, String aLocalName, boolean aRequired) throws Exception {
        Element el = XmlUtil.firstChildElement(aParent, aLocalName);
        if (el == null) {
            if (aRequired) {
                throw new Exception(aParent.getLocalName() + " without " + aLocalName);
            }
            return null;
        }
        PSOIdentifier id = new PSOIdentifier();
        if (el.hasAttribute("ID")) {
            id.setID(el.getAttribute("ID"));
        }
        return id;
    }

    /** Adds the children of the element that belong to neither SPML namespace as open content. */
    private Extensible extensible(Element aElement, Extensible aContent) throws Exception {
        ObjectFactory factory = ObjectFactory.getInstance();
        for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE
                    || SPML_NS.equals(n.getNamespaceURI()) || SPML_SEARCH_NS.equals(n.getNamespaceURI())) {
                continue;
            }
            OpenContentElement content = factory.createOpenContentElement((Element) n);
            if (content != null) {
                aContent.addOpenContentElement(content);
            }
        }
        return aContent;
    }

    private static boolean isElement(Node aNode, String aNamespace, String aLocalName) {
        return aNode.getNodeType() == Node.ELEMENT_NODE
                && aNamespace.equals(aNode.getNamespaceURI()) && aLocalName.equals(aNode.getLocalName());
    }
}
