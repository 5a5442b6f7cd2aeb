// Stand-in for org.openspml.v2.profiles.dsml.DSMLValue of the OpenSPML v2 toolkit (not served by a registry):
// one value (dsml:value) of a DSML attribute, modification or filter item.
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSMLValue {

    private String mValue;

    public DSMLValue(String aValue) {
        mValue = aValue;
    }

    public String getValue() {
        return mValue;
    }

    /** Builds the element with the given DSML name (value, initial, any, final) holding this value. */
    public Element toElement(Document aDoc, String aLocalName) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, aLocalName);
        el.appendChild(aDoc.createTextNode(mValue == null ? "" : mValue));
        return el;
    }

    public String toString() {
        return mValue;
    }
}
