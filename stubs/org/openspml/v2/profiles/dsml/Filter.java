// Stand-in for org.openspml.v2.profiles.dsml.Filter of the OpenSPML v2 toolkit (not served by a registry):
// the dsml:filter element of an SPML v2 search query, holding one filter item.
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Filter implements OpenContentElement {

    private FilterItem mItem = null;

    public Filter() {
    }

    public FilterItem getItem() {
        return mItem;
    }

    public void setItem(FilterItem aItem) {
        mItem = aItem;
    }

    public String toXML() throws Exception {
        return new ReflectiveXMLMarshaller().marshall(this);
    }

    public Element toElement(Document aDoc) {
        if (mItem == null) {
            throw new IllegalStateException("DSML filter without a filter item");
        }
        Element el = DSMLProfileRegistrar.createElement(aDoc, "filter");
        el.appendChild(mItem.toElement(aDoc));
        return el;
    }
}
