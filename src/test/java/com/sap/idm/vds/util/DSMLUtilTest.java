/*
 * Checks the DSML v2 transforms in both directions. RequestTransform turns a batch request, read
 * from a test resource, into an array of request objects. ResponseTransform turns result objects
 * back into a batch response, given the original request text and the same globals map that the
 * request transform received. The second test wraps the same request in a SOAP envelope and
 * expects the same search to come out.
 */
package com.sap.idm.vds.util;

import static com.sap.idm.vds.util.TransformTestSupport.parse;
import static com.sap.idm.vds.util.TransformTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DSMLUtilTest
{
    @BeforeClass
    public static void initLogging()
    {
        // Logging is set up once, before any transform runs.
        TransformTestSupport.initLogging();
    }

    @Test
    public void searchBecomesMxSearchAndResultsBecomeBatchResponse() throws Exception
    {
        String request = read("dsmlv2-search.xml");
        // The same map is passed to ResponseTransform below.
        HashMap globals = new HashMap();
        MxRequest[] reqs = DSMLUtil.RequestTransform(request, globals);

        // one slot per child node of batchRequest; only the searchRequest element gives a request
        MxSearch search = null;
        for (int i = 0; i < reqs.length; i++)
        {
            if (reqs[i] != null)
            {
                // Fails if a second slot also holds a request.
                assertNull(search);
                search = (MxSearch) reqs[i];
            }
        }
        assertEquals("ou=people,o=example", search.getStartingPoint());
        // Scope 1 is one level in LDAP numbering.
        assertEquals(1, search.getOperationScope());
        assertEquals(10, search.getSizeLimit());
        assertEquals("(|(&(objectclass=person)(cn=Ja*oe))(!(mail=*)))", search.getRequestedFilter());
        assertEquals(Arrays.asList("cn", "mail"), search.getRequestedAttributes());

        MVDSearchResults results = new MVDSearchResults();
        MVDSearchResultEntry entry = new MVDSearchResultEntry();
        entry.setDn("cn=Jane Roe,ou=people,o=example");
        entry.setAttrValue("cn", false, "Jane Roe");
        // cn ends up with two values; the second one, outside ASCII, is checked below.
        entry.setAttrValue("cn", true, "J\u00e4ne R\u00f6e");
        entry.setAttrValue("mail", false, "jane@example.org");
        entry.setAttrValue("sn", false, "Roe");
        results.putEntry(entry);
        results.setOK();

        // The original request text is passed along with the results, together with the globals
        // from the request transform.
        Element root = parse(DSMLUtil.ResponseTransform(new MxResponse[] { results }, request, globals));
        assertEquals("batchResponse", root.getLocalName());
        Element done = (Element) root.getElementsByTagName("searchResultDone").item(0);
        assertEquals("0", ((Element) done.getElementsByTagName("resultCode").item(0)).getAttribute("code"));
        Element found = (Element) root.getElementsByTagName("searchResultEntry").item(0);
        assertEquals("cn=Jane Roe,ou=people,o=example", found.getAttribute("dn"));
        NodeList attrs = found.getElementsByTagName("dsml:attr");
        // Only the requested cn and mail appear; sn is left out although the entry has it.
        assertEquals(2, attrs.getLength());
        assertEquals("mail", ((Element) attrs.item(1)).getAttribute("name"));
        assertEquals("jane@example.org", attrs.item(1).getTextContent());
        // text outside ASCII stays text
        Element umlauts = (Element) ((Element) attrs.item(0)).getElementsByTagName("dsml:value").item(1);
        assertEquals("xsd:string", umlauts.getAttribute("type"));
        assertEquals("J\u00e4ne R\u00f6e", umlauts.getTextContent());
    }

    @Test
    public void requestInASoapEnvelopeIsTransformed() throws Exception
    {
        // The XML declaration is removed because one may only stand at the very start of a
        // document, not inside a SOAP body.
        String request = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n  <soap:Body>\n"
                + read("dsmlv2-search.xml").replaceFirst("<\\?xml[^>]*>", "") + "  </soap:Body>\n</soap:Envelope>";
        MxRequest[] reqs = DSMLUtil.RequestTransform(request, new HashMap());
        // Index 1, because slot 0 belongs to the whitespace before searchRequest, with one slot
        // per child node as in the first test.
        assertEquals("ou=people,o=example", ((MxSearch) reqs[1]).getStartingPoint());
    }
}
