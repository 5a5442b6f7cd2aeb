// Stand-in for org.openspml.v2.profiles.dsml.Not of the OpenSPML v2 toolkit (not served by a registry):
// the DSML not filter item, negating one filter item.
package org.openspml.v2.profiles.dsml;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Not extends FilterItem {

    private FilterItem mItem;

    public Not(FilterItem aItem) {
        mItem = aItem;
    }

    public FilterItem getItem() {
        return mItem;
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, "not");
        el.appendChild(mItem.toElement(aDoc));
        return el;
    }
}
