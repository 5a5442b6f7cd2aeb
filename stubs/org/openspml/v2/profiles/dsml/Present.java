// Stand-in for org.openspml.v2.profiles.dsml.Present of the OpenSPML v2 toolkit (not served by a registry):
// the DSML present filter item (the attribute has a value).
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Present extends FilterItem {

    private String mName;

    public Present(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, "present");
        el.setAttribute("name", mName);
        return el;
    }
}
