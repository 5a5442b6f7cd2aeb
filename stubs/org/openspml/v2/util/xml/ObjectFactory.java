// Stand-in for org.openspml.v2.util.xml.ObjectFactory of the OpenSPML v2 toolkit (not served by a registry):
// the registry of the profiles (here only the DSMLv2 profile) whose elements the unmarshaller turns into
// objects when it meets them as open content.
package org.openspml.v2.util.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openspml.v2.msg.OpenContentElement;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.w3c.dom.Element;

public class ObjectFactory {

    private static final ObjectFactory sInstance = new ObjectFactory();

    private Map<String, DSMLProfileRegistrar> mProfiles = new ConcurrentHashMap<String, DSMLProfileRegistrar>();

    private ObjectFactory() {
    }

    public static ObjectFactory getInstance() {
        return sInstance;
    }

    /** Registers a profile for its namespace; registering it again replaces the earlier one. */
    public void register(DSMLProfileRegistrar aRegistrar) {
        mProfiles.put(aRegistrar.getNamespaceURI(), aRegistrar);
    }

    /**
     * Builds the object of an open content element through the profile registered for its namespace;
     * null if no profile is registered for it.
     */
    public OpenContentElement createOpenContentElement(Element aElement) throws Exception {
        String namespace = aElement.getNamespaceURI();
        DSMLProfileRegistrar profile = namespace == null ? null : mProfiles.get(namespace);
        if (profile == null) {
            return null;
        }
        return profile.unmarshall(aElement);
    }
}
