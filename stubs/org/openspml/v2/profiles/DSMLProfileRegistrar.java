// Stand-in for org.openspml.v2.profiles.DSMLProfileRegistrar of the OpenSPML v2 toolkit (not served by a registry):
// the DSMLv2 profile of SPML v2. Registered with the ObjectFactory, it turns the dsml:attr, dsml:modification,
// dsml:filter and dsml:attributes elements found as open content into the profile's objects.
package org.openspml.v2.profiles;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.ModificationMode;
import org.openspml.v2.profiles.dsml.And;
import org.openspml.v2.profiles.dsml.ApproxMatch;
import org.openspml.v2.profiles.dsml.AttributeDescription;
import org.openspml.v2.profiles.dsml.AttributeDescriptions;
import org.openspml.v2.profiles.dsml.DSMLAttr;
import org.openspml.v2.profiles.dsml.DSMLModification;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.profiles.dsml.EqualityMatch;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.profiles.dsml.FilterItem;
import org.openspml.v2.profiles.dsml.FilterSet;
import org.openspml.v2.profiles.dsml.GreaterOrEqual;
import org.openspml.v2.profiles.dsml.LessOrEqual;
import org.openspml.v2.profiles.dsml.Not;
import org.openspml.v2.profiles.dsml.Or;
import org.openspml.v2.profiles.dsml.Present;
import org.openspml.v2.profiles.dsml.Substrings;
import org.openspml.v2.util.xml.XmlUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DSMLProfileRegistrar {

    public static final String NAMESPACE_URI = "urn:oasis:names:tc:DSML:2:0:core";

    public static final String PREFIX = "dsml";

    public DSMLProfileRegistrar() {
    }

    public String getNamespaceURI() {
        return NAMESPACE_URI;
    }

    /** Creates an element of the DSML namespace. */
    public static Element createElement(Document aDoc, String aLocalName) {
        return XmlUtil.createElement(aDoc, NAMESPACE_URI, PREFIX, aLocalName);
    }

    /** Builds the profile object of an element of the DSML namespace. */
    public OpenContentElement unmarshall(Element aElement) throws Exception {
        String name = aElement.getLocalName();
        if (name.equals("attr")) {
            DSMLAttr attr = new DSMLAttr(requiredAttribute(aElement, "name"), null);
            DSMLValue[] values = readValues(aElement);
            for (int i = 0; i < values.length; i++) {
                attr.addValue(values[i]);
            }
            return attr;
        }
        if (name.equals("modification")) {
            String operation = requiredAttribute(aElement, "operation");
            ModificationMode mode = ModificationMode.forName(operation);
            if (mode == null) {
                throw new Exception("Unknown DSML modification operation '" + operation + "'");
            }
            DSMLModification mod = new DSMLModification(requiredAttribute(aElement, "name"), null, mode);
            DSMLValue[] values = readValues(aElement);
            for (int i = 0; i < values.length; i++) {
                mod.addValue(values[i]);
            }
            return mod;
        }
        if (name.equals("filter")) {
            Element item = XmlUtil.firstChildElement(aElement, null);
            if (item == null) {
                throw new Exception("DSML filter without a filter item");
            }
            Filter filter = new Filter();
            filter.setItem(readFilterItem(item));
            return filter;
        }
        if (name.equals("attributes")) {
            List<AttributeDescription> descs = new ArrayList<AttributeDescription>();
            for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && "attribute".equals(n.getLocalName())) {
                    descs.add(new AttributeDescription(requiredAttribute((Element) n, "name")));
                }
            }
            return new AttributeDescriptions(descs.toArray(new AttributeDescription[descs.size()]));
        }
        throw new Exception("Unsupported DSML element '" + name + "'");
    }

    private FilterItem readFilterItem(Element aElement) throws Exception {
        String name = aElement.getLocalName();
        if (!NAMESPACE_URI.equals(aElement.getNamespaceURI())) {
            throw new Exception("Filter item '" + name + "' is not in the DSML namespace");
        }
        if (name.equals("and") || name.equals("or")) {
            FilterSet set = name.equals("and") ? (FilterSet) new And() : (FilterSet) new Or();
            for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    set.addItem(readFilterItem((Element) n));
                }
            }
            return set;
        }
        if (name.equals("not")) {
            // Only the first child element is read and any further ones are ignored, although the
            // DSMLv2 schema allows exactly one filter item under not.
            Element item = XmlUtil.firstChildElement(aElement, null);
            if (item == null) {
                throw new Exception("DSML not without a filter item");
            }
            return new Not(readFilterItem(item));
        }
        if (name.equals("present")) {
            return new Present(requiredAttribute(aElement, "name"));
        }
        if (name.equals("substrings")) {
            Substrings substrings = new Substrings();
            substrings.setName(requiredAttribute(aElement, "name"));
            for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                DSMLValue value = new DSMLValue(n.getTextContent());
                // A second initial or final replaces the first instead of being rejected, although
                // the DSMLv2 schema allows at most one of each in substrings.
                if ("initial".equals(n.getLocalName())) {
                    substrings.setInitial(value);
                } else if ("any".equals(n.getLocalName())) {
                    substrings.addAny(value);
                } else if ("final".equals(n.getLocalName())) {
                    substrings.setFinal(value);
                } else {
                    throw new Exception("Unknown element '" + n.getLocalName() + "' in DSML substrings");
                }
            }
            return substrings;
        }
        if (name.equals("equalityMatch") || name.equals("approxMatch")
                || name.equals("greaterOrEqual") || name.equals("lessOrEqual")) {
            String attrName = requiredAttribute(aElement, "name");
            Element valueElement = XmlUtil.firstChildElement(aElement, "value");
            if (valueElement == null) {
                throw new Exception("DSML " + name + " without a value");
            }
            String value = valueElement.getTextContent();
            if (name.equals("equalityMatch")) {
                return new EqualityMatch(attrName, value);
            }
            if (name.equals("approxMatch")) {
                return new ApproxMatch(attrName, value);
            }
            if (name.equals("greaterOrEqual")) {
                GreaterOrEqual term = new GreaterOrEqual();
                term.setName(attrName);
                term.setValue(new DSMLValue(value));
                return term;
            }
            LessOrEqual term = new LessOrEqual();
            term.setName(attrName);
            term.setValue(new DSMLValue(value));
            return term;
        }
        // DSMLv2 also defines extensibleMatch as a filter item; this stub has no branch for it, so
        // such a filter ends here with an exception.
        throw new Exception("Unsupported DSML filter item '" + name + "'");
    }

    private static DSMLValue[] readValues(Element aElement) {
        List<DSMLValue> values = new ArrayList<DSMLValue>();
        for (Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "value".equals(n.getLocalName())) {
                // The text content is kept as it is; DSMLv2 also lets a value be typed, for
                // instance base64Binary through xsi:type, which this stub does not decode.
                values.add(new DSMLValue(n.getTextContent()));
            }
        }
        return values.toArray(new DSMLValue[values.size()]);
    }

    private static String requiredAttribute(Element aElement, String aName) throws Exception {
        if (!aElement.hasAttribute(aName)) {
            throw new Exception("DSML " + aElement.getLocalName() + " without the attribute '" + aName + "'");
        }
        return aElement.getAttribute(aName);
    }
}
