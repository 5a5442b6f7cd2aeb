// Stand-in for org.openspml.v2.profiles.dsml.DSMLModification of the OpenSPML v2 toolkit (not served by a registry):
// a DSML modification (dsml:modification): attribute name, operation and values.
package org.openspml.v2.profiles.dsml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.msg.spml.ModificationMode;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DSMLModification implements OpenContentElement {

    private String mName;
    private ModificationMode mOperation;
    private List<DSMLValue> mValues = new ArrayList<DSMLValue>();

    /** A modification with the given first value; a null value gives a modification without values. */
    public DSMLModification(String aName, String aValue, ModificationMode aOperation) {
        mName = aName;
        mOperation = aOperation;
        if (aValue != null) {
            mValues.add(new DSMLValue(aValue));
        }
    }

    public String getName() {
        return mName;
    }

    public ModificationMode getOperation() {
        return mOperation;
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
        Element el = DSMLProfileRegistrar.createElement(aDoc, "modification");
        el.setAttribute("name", mName);
        el.setAttribute("operation", mOperation.toString());
        for (DSMLValue value : mValues) {
            el.appendChild(value.toElement(aDoc, "value"));
        }
        return el;
    }
}
