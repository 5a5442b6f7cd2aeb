// Part of the stand-in for the DSML profile of the OpenSPML v2 toolkit (not served by a registry), a helper of the stand-in:
// the base of the DSML filter items that compare an attribute with a value (equalityMatch, approxMatch, greaterOrEqual, lessOrEqual).
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AttributeValueAssertion extends FilterItem {

    private final String mElementName;
    private String mName = null;
    private DSMLValue mValue = null;

    protected AttributeValueAssertion(String aElementName) {
        mElementName = aElementName;
    }

    protected AttributeValueAssertion(String aElementName, String aName, String aValue) {
        mElementName = aElementName;
        mName = aName;
        mValue = new DSMLValue(aValue);
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public DSMLValue getValue() {
        return mValue;
    }

    public void setValue(DSMLValue aValue) {
        mValue = aValue;
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, mElementName);
        el.setAttribute("name", mName);
        el.appendChild(mValue.toElement(aDoc, "value"));
        return el;
    }
}
