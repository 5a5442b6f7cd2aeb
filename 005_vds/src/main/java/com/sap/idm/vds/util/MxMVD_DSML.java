/*
 * Builds DSML v2 batch request XML for search, add, modify, delete and compare operations, and
 * parses DSML batch responses into MVD result objects. The constructor creates one DOM document
 * with a dsml:batchRequest root. Each request method appends a new request element to that shared
 * root and then serializes the whole document, so repeated calls on one instance return a batch
 * that still holds the earlier requests. Filters, attribute lists and values are rendered to XML
 * strings by the openspml DSML classes, then reparsed and imported into the shared document. toMVD
 * walks a response DOM and returns either an MVDOperationResult or MVDSearchResults.
 */
package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.filter.MVDFilter;
import com.sap.idm.vds.filter.MVDFilterUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openspml.v2.msg.spml.ModificationMode;
import org.openspml.v2.profiles.dsml.AttributeDescription;
import org.openspml.v2.profiles.dsml.AttributeDescriptions;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLModification;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.profiles.dsml.Filter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for converting MVD DSML 2 calls to MVDResponse and back
 */
public class MxMVD_DSML {

	/**
	 * Shared request document; elements created through it can be appended directly, while nodes
	 * parsed elsewhere must be imported first.
	 */
	private Document mRequest = null;

	/**
	 * Root batchRequest element. Request methods only append to it and never remove children, so
	 * its content grows with every call.
	 */
	private Element mReqRoot = null;

	/**
	 * The namespace prefixes are set as ordinary attributes on the root, so they appear verbatim
	 * in the serialized request.
	 */
	public MxMVD_DSML() throws Exception {

		this.mRequest = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		this.mReqRoot = mRequest.createElement("dsml:batchRequest");
		this.mReqRoot.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		this.mReqRoot.setAttribute("xmlns:dsml", "urn:oasis:names:tc:DSML:2:0:core");
		this.mRequest.appendChild(this.mReqRoot);
	}

	/**
	 * Scope 0 maps to baseObject and 1 to singleLevel; any other value, for example 2, falls
	 * through to wholeSubtree.
	 */
	public String search_ToDSML(String aStartingPoint, int aScope, String aFilter, Vector aAttributes)
			throws Exception {

		// Search DN
		Element reqElem = mRequest.createElement("searchRequest");
		reqElem.setAttribute("dn", aStartingPoint);
		reqElem.setAttribute("derefAliases", "neverDerefAliases");

		// Determine scope
		String scope = "wholeSubtree";
		if (aScope == 0) {
			scope = "baseObject";
		} else if (aScope == 1) {
			scope = "singleLevel";
		}
		reqElem.setAttribute("scope", scope);

		// Build filter
		MVDFilter aMVDFilter = MVDFilterUtilities.constructFilter(aFilter);
		// The filter string is parsed into an MVDFilter, converted to a DSML Filter and
		// serialized, then reparsed so it can be added as a DOM node.
		Filter dsmlFilter = MxSPMLv2_Util.convertMVDFilterToSPMLv2Filter(aMVDFilter);
		aFilter = dsmlFilter.toXML();
		Node filter = (Node) (MVDUtilities.ConvertFromStringToDOM(aFilter).getDocumentElement());
		// The parsed node belongs to another document, and appending it without importNode would
		// raise a DOM wrong-document error.
		filter = mRequest.importNode(filter, true);
		reqElem.appendChild(filter);

		// Build attributes list
		AttributeDescription[] attrsDescs = new AttributeDescription[aAttributes.size()];

		// The loop stops at the first null, empty or "*" name, and the slots after it stay null.
		// For example, ["cn","*","sn"] yields [cn, null, null].
		for (int i = 0; i < aAttributes.size(); i++) {

			String attr = (String) aAttributes.get(i);

			if (attr == null || attr.equalsIgnoreCase("") || attr.equalsIgnoreCase("*")) {
				break;
			}

			attrsDescs[i] = new AttributeDescription(attr);
		}

		AttributeDescriptions attrRoot = new AttributeDescriptions();
		// The array is never null; its length is zero only when aAttributes is empty, and then the
		// empty AttributeDescriptions built above is kept.
		if (attrsDescs != null && attrsDescs.length > 0) {

			attrRoot = new AttributeDescriptions(attrsDescs);
		}

		// Append attributes to request Elem
		Node attributes = (Node) (MVDUtilities.ConvertFromStringToDOM(attrRoot.toXML()).getDocumentElement());
		attributes = mRequest.importNode(attributes, true);
		reqElem.appendChild(attributes);

		// Append DSML request to entire DOM document
		this.mReqRoot.appendChild(reqElem);

		return stripOfRoot();
	}

	/**
	 * Serializes the whole batch document and drops everything up to the end of the XML
	 * declaration. The literal must match the serializer's declaration exactly; otherwise indexOf
	 * returns -1 and the cut starts one character before the declaration's length.
	 */
	private String stripOfRoot() {

		String dsmlRequest = MVDUtilities.ConvertFromDOMToString(mRequest);

		// Remove the XML declaration from the request
		String stripOf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		dsmlRequest = dsmlRequest.substring((dsmlRequest.indexOf(stripOf) + stripOf.length()));

		return dsmlRequest;
	}

	/**
	 * Returns an MVDOperationResult for add, delete, modify or compare responses and
	 * MVDSearchResults for search responses. It returns null when batchResponse has no children.
	 */
	public Object toMVD(String aDSMLResponse) throws Exception {

		Document DSMLRequestAsDOM = MVDUtilities.ConvertFromStringToDOM(aDSMLResponse);

		Element batchRoot = DSMLRequestAsDOM.getDocumentElement();
		Node childNode = null;
		String nodeName = null;

		// Search for batchResponse elem
		nodeName = batchRoot.getLocalName();
		// Descends one level at a time through the first element child until an element whose
		// local name is batchResponse, compared case-insensitively, is reached.
		while (!nodeName.equalsIgnoreCase("batchResponse")) {

			Node nextNode = batchRoot.getFirstChild();
			while (nextNode.getNodeType() != Node.ELEMENT_NODE) {
				nextNode = nextNode.getNextSibling();
			}
			batchRoot = (Element) nextNode;
			nodeName = batchRoot.getLocalName();
		}

		// Get batchResponse children
		NodeList nl = batchRoot.getChildNodes();

		// Find out if attr response or op response
		boolean isSearch = isSearch(nl);
		// isSearch runs before this check; an empty list only makes it return false.
		if (nl == null || nl.getLength() == 0) {
			return null; // no response
		}

		// Skip leading text nodes
		int i = 0;
		childNode = nl.item(i);
		// Only text nodes are skipped, and the first other node is cast to Element and used as the
		// single response whose children are read.
		while (childNode.getNodeType() == Node.TEXT_NODE) {
			childNode = childNode.getNextSibling();
		}
		batchRoot = (Element) childNode;

		nl = batchRoot.getChildNodes();

		String code = null;
		String desc = null;
		String message = null;

		if (!isSearch) {
			// ADD|DEL|MOD|COMPARE response
			MVDOperationResult response = new MVDOperationResult();

			// Reads the code and desc attributes of resultCode, along with the text of each
			// errorMessage inside it; setError is called once per errorMessage element.
			for (i = 0; i < nl.getLength(); i++) {

				childNode = nl.item(i);
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					continue;
				}
				nodeName = childNode.getLocalName();
				if (nodeName.equalsIgnoreCase("resultCode")) {

					code = ((Element) childNode).getAttribute("code");
					desc = ((Element) childNode).getAttribute("desc");

					NodeList messages = childNode.getChildNodes();
					for (int messCounter = 0; messCounter < messages.getLength(); messCounter++) {

						Node messNode = messages.item(messCounter);
						if (messNode.getNodeType() == Node.TEXT_NODE) {
							continue;
						}
						if (messNode.getLocalName().equalsIgnoreCase("errorMessage")) {

							message = messNode.getFirstChild().getNodeValue();
							response.setError(message);
						}
					}
				}
			}

			// The code string is parsed as an int and passed with desc. Code "0" additionally
			// triggers the no-argument setOK.
			response.setOK(Integer.parseInt(code), desc);
			if (code.equalsIgnoreCase("0")) {
				response.setOK();
			}
			return response;

		} else {
			// SEARCH response
			MVDSearchResults response = new MVDSearchResults();

			for (i = 0; i < nl.getLength(); i++) {

				childNode = nl.item(i);
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					continue;
				}

				nodeName = childNode.getLocalName();
				// searchResultDone carries the final resultCode and an optional errorMessage. Its
				// code and desc feed the setOK calls after the loop.
				if (nodeName.equalsIgnoreCase("searchResultDone")) {

					NodeList results = childNode.getChildNodes();
					for (int resCounter = 0; resCounter < results.getLength(); resCounter++) {

						Node result = results.item(resCounter);
						if (result.getNodeType() == Node.TEXT_NODE) {
							continue;
						}
						String resultName = result.getLocalName();
						if (resultName.equalsIgnoreCase("resultCode")) {

							code = ((Element) result).getAttribute("code");
							desc = ((Element) result).getAttribute("desc");

						} else if (resultName.equalsIgnoreCase("errorMessage")) {

							message = result.getFirstChild().getNodeValue();
						}
					}

				} else if (nodeName.equalsIgnoreCase("searchResultEntry")) {

					// Each searchResultEntry becomes one entry keyed by its dn attribute, with one
					// attribute value list per attr child.
					MVDSearchResultEntry entry = new MVDSearchResultEntry();
					String dn = ((Element) childNode).getAttribute("dn");
					entry.setDn(dn);

					NodeList attrs = childNode.getChildNodes();
					for (int attrCounter = 0; attrCounter < attrs.getLength(); attrCounter++) {

						Node attr = attrs.item(attrCounter);
						if (attr.getNodeType() == Node.TEXT_NODE) {
							continue;
						}

						String attrName = attr.getLocalName();
						if (attrName.equalsIgnoreCase("attr")) {

							attrName = ((Element) attr).getAttribute("name");

							NodeList values = attr.getChildNodes();
							Vector mvdValues = new Vector();

							// Text nodes and value elements without children are skipped, so
							// <value/> adds nothing. Otherwise the first child's node value is
							// stored.
							for (int valueCounter = 0; valueCounter < values.getLength(); valueCounter++) {

								Node value = values.item(valueCounter);
								if (value == null || value.getNodeType() == Node.TEXT_NODE) {
									continue;
								}

								if (value.getFirstChild() == null) {
									continue;
								}

								mvdValues.add(value.getFirstChild().getNodeValue());
							}

							entry.setAttrValue(attrName, true, mvdValues);
						}
					}
					// Entries are added in document order.
					response.add(entry);
				}
			}

			response.setOK(Integer.parseInt(code), desc);
			if (code.equalsIgnoreCase("0")) {
				response.setOK();
			}

			return response;
		}
	}

	/**
	 * Returns true when any non-text child has the local name searchResponse, compared
	 * case-insensitively; otherwise it returns false, including for an empty list.
	 */
	private boolean isSearch(NodeList aBatchRootChilds) {

		for (int i = 0; i < aBatchRootChilds.getLength(); i++) {

			Node batchRootChild = aBatchRootChilds.item(i);

			if (batchRootChild.getNodeType() == Node.TEXT_NODE) {
				continue;
			}

			String batchRootChildName = batchRootChild.getLocalName();
			if (batchRootChildName.equalsIgnoreCase("searchResponse")) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Each map entry becomes one attr element. A Vector with no items gives a single empty-string
	 * value. With one item it gives that value, and with more the first item goes to the
	 * constructor and the rest are added in order. For example, mail→["a","b"] yields two values.
	 * A non-Vector value uses its toString.
	 */
	public String add_ToDSML(String aDN, HashMap aAttrNamesAndValues) throws Exception {

		Element reqElem = mRequest.createElement("addRequest");
		reqElem.setAttribute("dn", aDN);

		Iterator iter = aAttrNamesAndValues.entrySet().iterator();

		DSMLAttr attr = null;
		while (iter.hasNext()) {

			Map.Entry element = (Map.Entry) iter.next();

			String key = (String) element.getKey();
			Object valObject = element.getValue();

			if (valObject instanceof Vector) {

				Vector vals = (Vector) valObject;

				if (vals.size() == 0) {

					attr = new DSMLAttr(key, "");

				} else if (vals.size() == 1) {

					attr = new DSMLAttr(key, (String) vals.elementAt(0));

				} else {

					attr = new DSMLAttr(key, (String) vals.elementAt(0));

					for (int valueCount = 1; valueCount < vals.size(); valueCount++) {

						String val = (String) vals.get(valueCount);
						attr.addValue(new DSMLValue(val));
					}
				}
			} else {

				attr = new DSMLAttr(key, valObject.toString());
			}

			Node attrElem = ((Node) (MVDUtilities.ConvertFromStringToDOM(attr.toXML()).getDocumentElement()));
			attrElem = mRequest.importNode(attrElem, true);
			// The dsml prefix is already declared on the batch root, so a namespace declaration
			// copied from the generated XML is dropped.
			if (((Element) attrElem).hasAttribute("xmlns:dsml")) {
				((Element) attrElem).removeAttribute("xmlns:dsml");
			}
			reqElem.appendChild(attrElem);
		}

		// Append to DSML request
		mReqRoot.appendChild(reqElem);

		return stripOfRoot();
	}

	/**
	 * Each MVDModAttrValues item becomes one modification element. Mod type 0 maps to ADD, 1 to
	 * DELETE, and any other value to REPLACE.
	 */
	public String parseModify(String aDN, Vector aModAndValues) throws Exception {

		Element reqElem = mRequest.createElement("modifyRequest");
		reqElem.setAttribute("dn", aDN);

		Iterator iter = aModAndValues.iterator();
		while (iter.hasNext()) {

			MVDModAttrValues modVal = (MVDModAttrValues) iter.next();

			String attrName = modVal.getAttrName();
			ModificationMode mode = ModificationMode.REPLACE;

			// Mod type 0 is add, 1 is delete, everything else replace
			if (modVal.getModType() == 0) {

				mode = ModificationMode.ADD;

			} else if (modVal.getModType() == 1) {

				mode = ModificationMode.DELETE;
			}

			DSMLModification dsmlMod = null;
			if (modVal != null) {

				// With no values, null is passed as the first value, which supports a modification
				// naming only the attribute. Otherwise item 0 is the first value and items from 1
				// onward are added in order.
				dsmlMod = new DSMLModification(attrName, modVal.isEmpty() ? null : (String) modVal.get(0), mode);

				for (int i = 1; i < modVal.size(); i++) {
					dsmlMod.addValue(new DSMLValue((String) modVal.get(i)));
				}

				Node modElem = ((Node) (MVDUtilities.ConvertFromStringToDOM(dsmlMod.toXML()).getDocumentElement()));
				modElem = mRequest.importNode(modElem, true);
				if (((Element) modElem).hasAttribute("xmlns:dsml")) {
					((Element) modElem).removeAttribute("xmlns:dsml");
				}

				reqElem.appendChild(modElem);
			}

		}

		// Append to DSML request
		mReqRoot.appendChild(reqElem);

		return stripOfRoot();
	}

	/**
	 * Builds a delRequest carrying only the dn; no DSML class is involved, so nothing here
	 * declares a checked exception.
	 */
	public String parseDelete(String aDN) {

		Element reqElem = mRequest.createElement("delRequest");
		reqElem.setAttribute("dn", aDN);

		// Append to DSML request
		mReqRoot.appendChild(reqElem);

		return stripOfRoot();
	}

	/**
	 * Builds the compareRequest directly with DOM: one assertion element named after the
	 * attribute, holding one value element with aValue as a text node, which the serializer
	 * escapes.
	 */
	public String parseCompare(String aDN, String aAttr, String aValue) throws Exception {

		// compareRequest
		Element reqElem = mRequest.createElement("compareRequest");
		reqElem.setAttribute("dn", aDN);

		Element compareElem = mRequest.createElement("assertion");
		compareElem.setAttribute("name", aAttr);

		Node value = mRequest.createElement("value");
		value.appendChild(mRequest.createTextNode(aValue));
		compareElem.appendChild(value);

		reqElem.appendChild(compareElem);

		// Append DSML request to the batch request
		mReqRoot.appendChild(reqElem);

		return stripOfRoot();
	}
}
