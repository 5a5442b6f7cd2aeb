/*
 * Tests for MxSPMLv2_DSMLTranformUtil, which turns SPML v2 request text into VDS request objects
 * and turns VDS responses back into SPML XML. Each round trip calls RequestTransform first and
 * then ResponseTransform, passing the same request text, the same globals map and the requests
 * that RequestTransform returned. Request fixtures come from TransformTestSupport.read, and
 * TransformTestSupport.parse turns the response text into an element tree for checking. The last
 * test shows that a DSML request yields no request and leaves a marker in globals, which
 * ResponseTransform then reads.
 */
package com.sap.idm.vds.util;

import static com.sap.idm.vds.util.TransformTestSupport.first;
import static com.sap.idm.vds.util.TransformTestSupport.parse;
import static com.sap.idm.vds.util.TransformTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MxSPMLv2_DSMLTranformUtilTest
{
    /**
     * Namespace URIs for the checks: the SPML core URI for non-search responses and psoID, the
     * search URI for searchResponse and pso, and the DSML URI for attr and value elements.
     */
    private static final String SPML = "urn:oasis:names:tc:SPML:2:0";
    private static final String SEARCH = "urn:oasis:names:tc:SPML:2:0:search";
    private static final String DSML = "urn:oasis:names:tc:DSML:2:0:core";

    @BeforeClass
    public static void initLogging()
    {
        TransformTestSupport.initLogging();
    }

    /**
     * Runs one fixture with its own empty globals map, so fixtures share no state, and asserts
     * that exactly one request comes back; the caller's cast then fails the test if the request
     * has the wrong type.
     */
    private static MxRequest transform(String aFile) throws Exception
    {
        MxRequest[] reqs = MxSPMLv2_DSMLTranformUtil.RequestTransform(read(aFile), new HashMap());
        assertEquals(1, reqs.length);
        return reqs[0];
    }

    @Test
    public void addModifyAndDeleteBecomeVdsRequests() throws Exception
    {
        MxAdd add = (MxAdd) transform("spmlv2-add.xml");
        assertEquals("cn=Jane Roe,ou=people,o=example", add.getDn());
        assertEquals(Arrays.asList("top", "person"), add.getAttrSetAndValues().getAttrValues("objectclass"));
        // reserved mx- names are patched to mx_
        assertEquals(Arrays.asList("+49 6227 7"), add.getAttrSetAndValues().getAttrValues("mx_phone"));

        MxModify modify = (MxModify) transform("spmlv2-modify.xml");
        assertEquals("cn=Jane Roe,ou=people,o=example", modify.getDn());
        // Modifications are checked in fixture order, and each element is read as an
        // MVDModAttrValues.
        Vector mods = modify.getAttrAndModValues();
        assertEquals(3, mods.size());
        String[] names = { "mail", "description", "sn" };
        // The test expects the codes 0, 1 and 2 in fixture order; description carries an empty
        // value list.
        int[] types = { 0, 1, 2 };
        Object[] values = { Arrays.asList("jane@example.org"), Arrays.asList(), Arrays.asList("Roe", "Doe") };
        for (int i = 0; i < 3; i++)
        {
            MVDModAttrValues mod = (MVDModAttrValues) mods.get(i);
            assertEquals(names[i], mod.getAttrName());
            assertEquals(types[i], mod.getModType());
            // Copying mod into a Vector compares its values, in order, against the expected list
            // through List.equals.
            assertEquals(values[i], new Vector(mod));
        }

        assertEquals("cn=Jane Roe,ou=people,o=example", ((MxDelete) transform("spmlv2-delete.xml")).getDn());
    }

    @Test
    public void searchBecomesMxSearchAndResultsBecomeSearchResponse() throws Exception
    {
        String request = read("spmlv2-search.xml");
        HashMap globals = new HashMap();
        // globals is kept because ResponseTransform must receive the same map that
        // RequestTransform filled.
        MxRequest[] reqs = MxSPMLv2_DSMLTranformUtil.RequestTransform(request, globals);
        MxSearch search = (MxSearch) reqs[0];
        assertEquals("ou=people,o=example", search.getStartingPoint());
        assertEquals(1, search.getOperationScope());
        assertEquals(50, search.getSizeLimit());
        assertEquals("(&(cn=Ja*e*)(!(mx_state=disabled)))", search.getRequestedFilter());
        assertEquals(Arrays.asList("cn", "mail"), search.getRequestedAttributes());

        MVDSearchResults results = new MVDSearchResults();
        MVDSearchResultEntry entry = new MVDSearchResultEntry();
        entry.setDn("cn=Jane Roe,ou=people,o=example");
        entry.setAttrValue("cn", false, "Jane Roe");
        entry.setAttrValue("mail", false, "jane@example.org");
        // The test expects this call, flagged true, to keep the first mail value and add this one
        // as the second, which is read back at index 1 below.
        entry.setAttrValue("mail", true, "roe@example.org");
        // sn is set but not requested, so the response is expected to hold just two attr elements:
        // cn and mail.
        entry.setAttrValue("sn", false, "Roe");
        results.putEntry(entry);
        results.setOK();

        Element root = parse(MxSPMLv2_DSMLTranformUtil.ResponseTransform(new MxResponse[] { results }, request, globals, reqs));
        assertEquals(SEARCH, root.getNamespaceURI());
        assertEquals("searchResponse", root.getLocalName());
        assertEquals("success", root.getAttribute("status"));
        Element pso = first(root, SEARCH, "pso");
        assertEquals("cn=Jane Roe,ou=people,o=example", first(pso, SPML, "psoID").getAttribute("ID"));
        // only the requested attributes are returned
        NodeList attrs = pso.getElementsByTagNameNS(DSML, "attr");
        assertEquals(2, attrs.getLength());
        // Index 1 holds mail, so cn comes first, in the order the attributes were requested.
        Element mail = (Element) attrs.item(1);
        assertEquals("mail", mail.getAttribute("name"));
        NodeList mailValues = mail.getElementsByTagNameNS(DSML, "value");
        assertEquals("roe@example.org", mailValues.item(1).getTextContent());
        // Once the response is built, globals holds no entry keyed by the request text.
        assertFalse(globals.containsKey(request));
    }

    @Test
    public void searchForOneAttributeReturnsOnlyThatAttribute() throws Exception
    {
        // The exact mail attribute element is cut from the fixture text; if the text did not
        // match, replace would change nothing and the count check would fail.
        String request = read("spmlv2-search.xml").replace("<dsml:attribute name=\"mail\"/>", "");
        HashMap globals = new HashMap();
        MxRequest[] reqs = MxSPMLv2_DSMLTranformUtil.RequestTransform(request, globals);
        MVDSearchResults results = new MVDSearchResults();
        MVDSearchResultEntry entry = new MVDSearchResultEntry();
        entry.setDn("cn=Jane Roe,ou=people,o=example");
        entry.setAttrValue("cn", false, "Jane Roe");
        entry.setAttrValue("mail", false, "jane@example.org");
        results.putEntry(entry);
        results.setOK();

        Element root = parse(MxSPMLv2_DSMLTranformUtil.ResponseTransform(new MxResponse[] { results }, request, globals, reqs));
        NodeList attrs = first(root, SEARCH, "pso").getElementsByTagNameNS(DSML, "attr");
        assertEquals(1, attrs.getLength());
        assertEquals("cn", ((Element) attrs.item(0)).getAttribute("name"));
    }

    @Test
    public void searchWithoutBasePsoIdSearchesFromTheTop() throws Exception
    {
        // The regex removes the first self-closing basePsoID element, and the test expects an
        // empty starting point with the filter unchanged.
        String request = read("spmlv2-search.xml").replaceFirst("<basePsoID [^>]*/>", "");
        MxSearch search = (MxSearch) MxSPMLv2_DSMLTranformUtil.RequestTransform(request, new HashMap())[0];
        assertEquals("", search.getStartingPoint());
        assertEquals("(&(cn=Ja*e*)(!(mx_state=disabled)))", search.getRequestedFilter());
    }

    @Test
    public void failedModifyBecomesFailureResponse() throws Exception
    {
        String request = read("spmlv2-modify.xml");
        HashMap globals = new HashMap();
        MxRequest[] reqs = MxSPMLv2_DSMLTranformUtil.RequestTransform(request, globals);
        MxResponse response = new MxResponse();
        // The test expects error code 32 to come out as the SPML error noSuchIdentifier, with the
        // message carried over into errorMessage.
        response.setError(32, "No such object");

        Element root = parse(MxSPMLv2_DSMLTranformUtil.ResponseTransform(new MxResponse[] { response }, request, globals, reqs));
        // A failed modify is answered in the core SPML namespace, not the search namespace.
        assertEquals(SPML, root.getNamespaceURI());
        assertEquals("modifyResponse", root.getLocalName());
        assertEquals("failure", root.getAttribute("status"));
        assertEquals("noSuchIdentifier", root.getAttribute("error"));
        assertEquals("No such object", first(root, SPML, "errorMessage").getTextContent());
    }

    @Test
    public void malformedOrForeignRequestsGiveNoRequest() throws Exception
    {
        // not well-formed, and a delete without the object to delete
        assertNull(MxSPMLv2_DSMLTranformUtil.RequestTransform(
                "<deleteRequest xmlns=\"urn:oasis:names:tc:SPML:2:0\"><psoID ID=\"cn=x\"></deleteRequest>", new HashMap()));
        // Well-formed XML still gives null when the delete names no psoID.
        assertNull(MxSPMLv2_DSMLTranformUtil.RequestTransform(
                "<deleteRequest xmlns=\"urn:oasis:names:tc:SPML:2:0\"/>", new HashMap()));

        // a DSML request is left to the DSML transformation
        HashMap globals = new HashMap();
        String dsml = read("dsmlv2-search.xml");
        // A DSML request gives null and records "DSML" under TRANSFORMATIONERROR in globals.
        assertNull(MxSPMLv2_DSMLTranformUtil.RequestTransform(dsml, globals));
        assertEquals("DSML", globals.get("TRANSFORMATIONERROR"));
        // With that marker in globals, ResponseTransform returns the TRANSFORMATIONERROR_SPMLv2
        // text even when given empty response and request arrays.
        assertEquals("TRANSFORMATIONERROR_SPMLv2",
                MxSPMLv2_DSMLTranformUtil.ResponseTransform(new MxResponse[0], dsml, globals, new MxRequest[0]));
    }
}
