// Stand-in for org.openspml.v2.profiles.dsml.Substrings of the OpenSPML v2 toolkit (not served by a registry):
// the DSML substrings filter item: an initial part, any middle parts and a final part of an attribute value.
package org.openspml.v2.profiles.dsml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Substrings extends FilterItem {

    private String mName = null;
    private DSMLValue mInitial = null;
    private List<DSMLValue> mAny = new ArrayList<DSMLValue>();
    private DSMLValue mFinal = null;

    public Substrings() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public DSMLValue getInitial() {
        return mInitial;
    }

    public void setInitial(DSMLValue aInitial) {
        mInitial = aInitial;
    }

    public DSMLValue[] getAny() {
        return mAny.toArray(new DSMLValue[mAny.size()]);
    }

    public void addAny(DSMLValue aAny) {
        mAny.add(aAny);
    }

    public DSMLValue getFinal() {
        return mFinal;
    }

    public void setFinal(DSMLValue aFinal) {
        mFinal = aFinal;
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, "substrings");
        el.setAttribute("name", mName);
        if (mInitial != null) {
            el.appendChild(mInitial.toElement(aDoc, "initial"));
        }
        for (DSMLValue any : mAny) {
            el.appendChild(any.toElement(aDoc, "any"));
        }
        if (mFinal != null) {
            el.appendChild(mFinal.toElement(aDoc, "final"));
        }
        return el;
    }
}
