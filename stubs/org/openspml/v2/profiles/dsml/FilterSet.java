// Part of the stand-in for the DSML profile of the OpenSPML v2 toolkit (not served by a registry), a helper of the stand-in:
// the base of the DSML and/or filter items, which hold a list of filter items.
package org.openspml.v2.profiles.dsml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class FilterSet extends FilterItem {

    private final String mElementName;
    private List<FilterItem> mItems = new ArrayList<FilterItem>();

    protected FilterSet(String aElementName) {
        mElementName = aElementName;
    }

    public FilterItem[] getItems() {
        return mItems.toArray(new FilterItem[mItems.size()]);
    }

    public void addItem(FilterItem aItem) {
        mItems.add(aItem);
    }

    public Element toElement(Document aDoc) {
        Element el = DSMLProfileRegistrar.createElement(aDoc, mElementName);
        for (FilterItem item : mItems) {
            el.appendChild(item.toElement(aDoc));
        }
        return el;
    }
}
