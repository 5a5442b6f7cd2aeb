package com.sap.idm.vds.util;

import static com.sap.idm.vds.util.TransformTestSupport.parse;
import static com.sap.idm.vds.util.TransformTestSupport.read;
import static org.junit.Assert.assertEquals;

import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class SPMLUtilTest
{
    @BeforeClass
    public static void initLogging()
    {
        TransformTestSupport.initLogging();
    }

    @Test
    public void v1AddBecomesMxAddAndResultBecomesAddResponse() throws Exception
    {
        String request = read("spmlv1-add.xml");
        HashMap globals = new HashMap();
        MxRequest[] reqs = SPMLUtil.RequestTransform(request, globals);
        MxAdd add = (MxAdd) reqs[0];
        assertEquals("cn=John Doe,ou=people,o=example", add.getDn());
        assertEquals(Arrays.asList("top", "person"), add.getAttrSetAndValues().getAttrValues("objectclass"));
        // attribute names are lower-cased
        assertEquals(Arrays.asList("+49 6227 7"), add.getAttrSetAndValues().getAttrValues("telephonenumber"));
        assertEquals("add-1", globals.get("ASYNC_REQUEST_ID"));

        MxResponse response = new MxResponse();
        response.setError(68, "Entry exists");
        Element root = parse(SPMLUtil.ResponseTransform(new MxResponse[] { response }, request, globals, reqs));
        assertEquals("spml:addResponse", root.getTagName());
        assertEquals("urn:oasis:names:tc:SPML:1:0#failure", root.getAttribute("result"));
        assertEquals("add-1", root.getAttribute("requestID"));
        assertEquals("Entry exists", root.getElementsByTagName("spml:errorMessage").item(0).getTextContent());
    }
}
