package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtilities;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Shared set-up of the SPML and DSML transform tests: the logger of the current thread group
 * (the transforms log through MVDLogger), the example requests, and parsing of the XML they return.
 */
class TransformTestSupport
{
    /**
     * Registers a logger under the name of the current thread group and makes that name the main
     * group name. This must run before any transform, because the transforms log through
     * MVDLogger.
     */
    static void initLogging()
    {
        String group = Thread.currentThread().getThreadGroup().getName();
        MVDGlobals.setMainGroupName(group);
        Vector keys = new Vector();
        keys.add(group);
        MVDLogger.addLoggers(keys);
    }

    static String read(String aName) throws Exception
    {
        // Resolved relative to this package; a missing file gives null here and a
        // NullPointerException at readAllBytes.
        InputStream in = TransformTestSupport.class.getResourceAsStream(aName);
        try
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Takes Object so the result of ResponseTransform can be passed in directly; anything but a
     * String throws ClassCastException.
     */
    static Element parse(Object aXml) throws Exception
    {
        return MVDUtilities.ConvertFromStringToDOM((String) aXml).getDocumentElement();
    }

    static Element first(Element aParent, String aNamespace, String aLocalName)
    {
        // Null if there is no such element.
        return (Element) aParent.getElementsByTagNameNS(aNamespace, aLocalName).item(0);
    }
}
