/*
 * Exercises the SPML 1 transformation. An add request file becomes an MxAdd, and VDS responses
 * become SPML 1 responses that carry back the request ID kept in the globals map. A batch request
 * gives one VDS request per contained operation. Its response lists one child response per
 * operation, in order, and the batch as a whole is marked a failure here because its search
 * failed.
 */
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
import org.w3c.dom.NodeList;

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
        // The request ID is kept in the map under ASYNC_REQUEST_ID so the response can return it
        // as requestID.
        assertEquals("add-1", globals.get("ASYNC_REQUEST_ID"));

        MxResponse response = new MxResponse();
        // Error code 68 makes the response a failure whose errorMessage carries the given text.
        response.setError(68, "Entry exists");
        Element root = parse(SPMLUtil.ResponseTransform(new MxResponse[] { response }, request, globals, reqs));
        // Elements are matched by prefixed tag name, so the response must use the spml prefix.
        assertEquals("spml:addResponse", root.getTagName());
        assertEquals("urn:oasis:names:tc:SPML:1:0#failure", root.getAttribute("result"));
        assertEquals("add-1", root.getAttribute("requestID"));
        assertEquals("Entry exists", root.getElementsByTagName("spml:errorMessage").item(0).getTextContent());
    }

    @Test
    public void batchGetsAResponsePerRequestAndAFailedSearchFails() throws Exception
    {
        // The add file's XML declaration is removed so its content can be nested in the batch
        // element, followed by a search on a base that the test answers as not found.
        String request = "<spml:batchRequest xmlns:spml=\"urn:oasis:names:tc:SPML:1:0\" xmlns:dsml=\"urn:oasis:names:tc:DSML:2:0:core\">\n"
                + read("spmlv1-add.xml").replaceFirst("<\\?xml[^>]*>", "")
                + "\n<spml:searchRequest><spml:searchBase><spml:id>o=missing</spml:id></spml:searchBase></spml:searchRequest>\n"
                + "</spml:batchRequest>";
        HashMap globals = new HashMap();
        MxRequest[] reqs = SPMLUtil.RequestTransform(request, globals);
        // Responses are given in request order: the add first, then the search.
        MxResponse added = new MxResponse();
        added.setOK();
        MxResponse notFound = new MxResponse();
        notFound.setError(32, "No such object");

        Element root = parse(SPMLUtil.ResponseTransform(new MxResponse[] { added, notFound }, request, globals, reqs));
        // One failed child makes the whole batch a failure, even though the add succeeded.
        assertEquals("urn:oasis:names:tc:SPML:1:0#failure", root.getAttribute("result"));
        // getChildNodes also returns text nodes, so these casts expect the child responses with no
        // whitespace between them.
        NodeList responses = root.getChildNodes();
        assertEquals("spml:addResponse", ((Element) responses.item(0)).getTagName());
        assertEquals("urn:oasis:names:tc:SPML:1:0#success", ((Element) responses.item(0)).getAttribute("result"));
        assertEquals("urn:oasis:names:tc:SPML:1:0#failure", ((Element) responses.item(1)).getAttribute("result"));
    }
}
