// Stand-in for org.openspml.v2.profiles.dsml.DSMLAttr of the OpenSPML v2 toolkit (not served by a registry):
// a DSML attribute (dsml:attr) with its name and values.
package org.openspml.v2.profiles.dsml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSMLAttr implements OpenContentElement {

    private String mName;
    private List<DSMLValue> mValues = new ArrayList<DSMLValue>();

    /** An attribute with the given first value; a null value gives an attribute without values. */
    public DSMLAttr(String aName, String aValue) {
        mName = aName;
        if (aValue != null) {
            mValues.add(new DSMLValue(aValue));
        }
    }

    public String getName() {
        return mName;
    }

    public DSMLValue[] getValues() {
        return mValues.toArray(new DSMLValue[mValues.size()]);
    }

    public void addValue(DSMLValue aValue) {
        mValues.add(aValue);
    }

    public String toXML() throws Exception {
        return new ReflectiveXMLMarshaller().marshall(this);
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, "attr");
        el.setAttribute("name", mName);
        for (DSMLValue value : mValues) {
            el.appendChild(value.toElement(aDoc, "value"));
        }
        return el;
    }
}
