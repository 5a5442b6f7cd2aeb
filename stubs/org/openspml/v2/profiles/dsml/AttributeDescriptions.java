// Stand-in for org.openspml.v2.profiles.dsml.AttributeDescriptions of the OpenSPML v2 toolkit (not served by a registry):
// the attributes a search asks for (dsml:attributes).
package org.openspml.v2.profiles.dsml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AttributeDescriptions implements OpenContentElement {

    private List<AttributeDescription> mDescriptions = new ArrayList<AttributeDescription>();

    public AttributeDescriptions() {
    }

    /** Null entries of the array are left out. */
    public AttributeDescriptions(AttributeDescription[] aDescriptions) {
        for (int i = 0; i < aDescriptions.length; i++) {
            if (aDescriptions[i] != null) {
                mDescriptions.add(aDescriptions[i]);
            }
        }
    }

    public AttributeDescription[] getAttributeDescriptions() {
        return mDescriptions.toArray(new AttributeDescription[mDescriptions.size()]);
    }

    public String toXML() throws Exception {
        return new ReflectiveXMLMarshaller().marshall(this);
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, "attributes");
        for (AttributeDescription desc : mDescriptions) {
            Element attribute = DSMLProfileRegistrar.createElement(aDoc, "attribute");
            attribute.setAttribute("name", desc.getName());
            el.appendChild(attribute);
        }
        return el;
    }
}
