/*
 * Converts between server operations and DSML v2 XML in both directions. Requests built by
 * MxMVD_DSML are parsed back into a DOM and checked element by element in the DSML core namespace.
 * Response documents are turned into search results or operation results by toMVD. The parse and
 * first helpers come from TransformTestSupport, whose logging is set up once before any test runs.
 */
package com.sap.idm.vds.util;

import static com.sap.idm.vds.util.TransformTestSupport.first;
import static com.sap.idm.vds.util.TransformTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.message.MxEntry;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class MxMVD_DSMLTest
{
    /**
     * Output elements are looked up by this namespace URI, not by prefix.
     */
    private static final String DSML = "urn:oasis:names:tc:DSML:2:0:core";

    @BeforeClass
    public static void initLogging()
    {
        TransformTestSupport.initLogging();
    }

    @Test
    public void searchBecomesDsmlSearchRequest() throws Exception
    {
        // Scope 1 is written as singleLevel. The AND filter becomes an and element holding an
        // equalityMatch for objectclass and a substrings element whose initial part is "Ja", the
        // text before the star.
        String xml = new MxMVD_DSML().search_ToDSML("ou=people,o=example", 1,
                "(&(objectclass=person)(cn=Ja*))", new Vector(Arrays.asList("cn")));

        Element search = (Element) parse(xml).getElementsByTagName("searchRequest").item(0);
        assertEquals("ou=people,o=example", search.getAttribute("dn"));
        assertEquals("singleLevel", search.getAttribute("scope"));
        Element and = first(first(search, DSML, "filter"), DSML, "and");
        Element equality = first(and, DSML, "equalityMatch");
        assertEquals("objectclass", equality.getAttribute("name"));
        assertEquals("person", first(equality, DSML, "value").getTextContent());
        Element substrings = first(and, DSML, "substrings");
        assertEquals("cn", substrings.getAttribute("name"));
        assertEquals("Ja", first(substrings, DSML, "initial").getTextContent());
        assertEquals("cn", first(first(search, DSML, "attributes"), DSML, "attribute").getAttribute("name"));
    }

    @Test
    public void deleteWithoutValuesBecomesModificationWithoutValues() throws Exception
    {
        MVDModAttrValues mod = new MVDModAttrValues();
        mod.setAttrName("mail");
        // Mod type 1 comes out as operation "delete". With no values set, the modification carries
        // no value element.
        mod.setModType(1);
        String xml = new MxMVD_DSML().parseModify("cn=Jane Roe,o=example", new Vector(Arrays.asList(mod)));

        Element modification = first((Element) parse(xml).getElementsByTagName("modifyRequest").item(0), DSML, "modification");
        assertEquals("mail", modification.getAttribute("name"));
        assertEquals("delete", modification.getAttribute("operation"));
        assertEquals(0, modification.getElementsByTagNameNS(DSML, "value").getLength());
    }

    @Test
    public void dsmlResponsesBecomeVdsResults() throws Exception
    {
        // toMVD returns a search result set or an operation result depending on the response
        // element, hence the casts.
        MVDSearchResults results = (MVDSearchResults) new MxMVD_DSML().toMVD(
                "<batchResponse xmlns=\"" + DSML + "\"><searchResponse>"
                + "<searchResultEntry dn=\"cn=Jane Roe,o=example\"><attr name=\"mail\"><value>a@x</value><value>b@x</value></attr></searchResultEntry>"
                + "<searchResultDone><resultCode code=\"0\" desc=\"success\"/></searchResultDone>"
                + "</searchResponse></batchResponse>");
        assertTrue(results.isOK());
        assertEquals(1, results.size());
        MxEntry entry = results.getEntry(0);
        assertEquals("cn=Jane Roe,o=example", entry.getDn());
        // Several value elements under one attr become that attribute's values, in document order.
        assertEquals(Arrays.asList("a@x", "b@x"), entry.getAttrValues("mail"));

        // the same response with the dsml prefix
        MVDSearchResults prefixed = (MVDSearchResults) new MxMVD_DSML().toMVD(
                "<dsml:batchResponse xmlns:dsml=\"" + DSML + "\">\n<dsml:searchResponse>"
                + "<dsml:searchResultEntry dn=\"cn=Jane Roe,o=example\"><dsml:attr name=\"mail\"><dsml:value>a@x</dsml:value></dsml:attr></dsml:searchResultEntry>"
                + "<dsml:searchResultDone><dsml:resultCode code=\"0\" desc=\"success\"/></dsml:searchResultDone>"
                + "</dsml:searchResponse></dsml:batchResponse>");
        // Prefixed element names and whitespace between elements give the same entry.
        assertTrue(prefixed.isOK());
        assertEquals("cn=Jane Roe,o=example", prefixed.getEntry(0).getDn());

        MVDOperationResult result = (MVDOperationResult) new MxMVD_DSML().toMVD(
                "<batchResponse xmlns=\"" + DSML + "\"><modifyResponse>"
                + "<resultCode code=\"32\" desc=\"noSuchObject\"><errorMessage>gone</errorMessage></resultCode>"
                + "</modifyResponse></batchResponse>");
        // The code attribute of resultCode becomes the result code, here 32 for noSuchObject.
        assertEquals(32, result.getCode());
    }
}
