// Stand-in for org.openspml.v2.msg.spml.Extensible of the OpenSPML v2 toolkit (not served by a registry):
// an SPML v2 element that carries open content, e.g. the data of an add request or a PSO.
package org.openspml.v2.msg.spml;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.OpenContentElement;

public class Extensible {

    private List<OpenContentElement> mOpenContent = new ArrayList<OpenContentElement>();

    public Extensible() {
    }

    public OpenContentElement[] getOpenContentElements() {
        return mOpenContent.toArray(new OpenContentElement[mOpenContent.size()]);
    }

    public void addOpenContentElement(OpenContentElement aElement) {
        mOpenContent.add(aElement);
    }
}
