package com.sap.idm.vds.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class MxEntryTest
{
    @Test
    public void namesMatchInAnyCaseAndKeepTheFirstSpelling()
    {
        MxEntry e = new MxEntry();
        e.setAttrValue("givenName", false, "Ann");
        e.setAttrValue("GIVENNAME", true, "Anna");

        assertEquals(Arrays.asList("givenName"), e.getAttributes());
        assertEquals(Arrays.asList("Ann", "Anna"), e.getAttrValues("givenname"));
        assertTrue(e.getAttrSetAndValues().containsKey("GivenName"));

        e.setAttrValue("GivenName", false, "Bo");
        assertEquals(Arrays.asList("Bo"), e.getAttrValues("givenName"));
        assertEquals("Bo", e.getFirstAttrValue("GIVENNAME"));
        assertNull(e.getAttrValues("sn"));

        HashMap more = new HashMap();
        more.put("GIVENNAME", new Vector(Arrays.asList("Cy")));
        e.appendAttrAndValues(more);
        assertEquals(Arrays.asList("givenName"), e.getAttributes());
        assertEquals(Arrays.asList("Bo", "Cy"), e.getAttrValues("givenname"));
    }

    @Test
    public void valuesFromSeparatedStringsAndVectorsAreAddedOrReplaced()
    {
        MxEntry e = new MxEntry();
        e.setAttrValue("mail", false, "a@x|b@x||c@x", "|");
        assertEquals(Arrays.asList("a@x", "b@x", "c@x"), e.getAttrValues("mail"));

        Vector given = new Vector(Arrays.asList("d@x"));
        e.setAttrValue("mail", true, given);
        assertEquals(Arrays.asList("a@x", "b@x", "c@x", "d@x"), e.getAttrValues("mail"));

        given.add("later@x");
        assertEquals(4, e.getAttrValues("mail").size());

        e.setAttrValue("mail", false, e.getAttrValues("MAIL"));
        assertEquals(4, e.getAttrValues("mail").size());
        e.setAttrValue("mail", false, given);
        assertEquals(Arrays.asList("d@x", "later@x"), e.getAttrValues("mail"));
    }

    @Test
    public void cloneCopiesValuesAndBinaryData() throws Exception
    {
        MxEntry e = new MxEntry();
        e.setDn("cn=robin");
        e.setAttrValue("cn", false, "robin");
        e.setAttrValue("photo", false, new byte[] { 1, 2, 3 });

        MxEntry c = (MxEntry) e.clone();
        c.setDn("cn=other");
        c.setAttrValue("cn", true, "hartley");
        ((byte[]) c.getAttrValues("photo").elementAt(0))[0] = 9;
        c.setAttrValue("sn", false, "penfold");

        assertEquals("cn=robin", e.getDn());
        assertEquals(Arrays.asList("robin"), e.getAttrValues("cn"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) e.getAttrValues("photo").elementAt(0));
        assertNull(e.getAttrValues("sn"));
        assertEquals(Arrays.asList("robin", "hartley"), c.getAttrValues("cn"));
    }
}
