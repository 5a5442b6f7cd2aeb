// Stand-in for org.openspml.v2.msg.spml.Request of the OpenSPML v2 toolkit (not served by a registry):
// the base of the SPML v2 requests.
package org.openspml.v2.msg.spml;

import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;

public abstract class Request {

    /** The request as SPML v2 XML. */
    public String toXML(ReflectiveXMLMarshaller aMarshaller) throws Exception {
        return aMarshaller.marshall(this);
    }
}
