// Part of the stand-in for the DSML profile of the OpenSPML v2 toolkit (not served by a registry), a helper of the stand-in:
// the base of the DSML filter items (and, or, not, equalityMatch, substrings, ...).
package org.openspml.v2.profiles.dsml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class FilterItem {

    /** Builds the DSML element of this filter item in the given document. */
    public abstract Element toElement(Document aDoc);
}
