// Stand-in for org.openspml.v2.msg.OpenContentElement of the OpenSPML v2 toolkit (not served by a registry):
// an element of a profile (here the DSMLv2 profile) that an SPML v2 message carries as open content.
package org.openspml.v2.msg;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface OpenContentElement {

    /** Builds the XML element of this content in the given document. */
    Element toElement(Document aDoc);
}
