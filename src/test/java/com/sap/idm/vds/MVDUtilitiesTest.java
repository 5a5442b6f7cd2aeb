package com.sap.idm.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class MVDUtilitiesTest
{
    @Test
    public void fixStartingPointReplacesAMatchingSuffixOnly()
    {
        assertEquals("cn=a,o=virt",
            MVDUtilities.fixStartingPoint("cn=a, OU=People ,o = Real", "o=virt", "ou=people,o=real"));
        assertEquals("o=virt", MVDUtilities.fixStartingPoint("ou=people,o=real", "o=virt", "ou=people,o=real"));
        assertEquals("cn=a,ou=people", MVDUtilities.fixStartingPoint("cn=a,ou=people,o=real", "", "o=real"));
        assertEquals("cn=a,o=real", MVDUtilities.fixStartingPoint("cn=a", "o=real", ""));
        assertEquals("cn=a\\,b,o=virt", MVDUtilities.fixStartingPoint("cn=a\\,b,o=real", "o=virt", "o=real"));

        assertEquals("cn=a,o=other", MVDUtilities.fixStartingPoint("cn=a,o=other", "o=virt", "o=real"));
        assertEquals("cn=a,xo=real", MVDUtilities.fixStartingPoint("cn=a,xo=real", "o=virt", "o=real"));
        assertEquals("o=real", MVDUtilities.fixStartingPoint("o=real", "o=virt", "ou=x,o=real"));
    }

    @Test
    public void matchBracketTemplateFillsPlaceholdersOfAMatchingDN()
    {
        HashMap out = new HashMap();
        assertEquals("OK", MVDUtilities.matchBracketTemplate("CN=John Smith, ou=People,o=SAP",
            "cn=<First> <last>,ou=people,o=sap", out));
        assertEquals("John", out.get("<first>"));
        assertEquals("Smith", out.get("<last>"));
        assertEquals(2, out.size());

        HashMap none = new HashMap();
        assertFalse("OK".equals(MVDUtilities.matchBracketTemplate("cn=John,ou=staff,o=sap",
            "cn=<cn>,ou=people,o=sap", none)));
        assertFalse("OK".equals(MVDUtilities.matchBracketTemplate("cn=John,o=sap",
            "cn=<cn>,ou=people,o=sap", none)));
        assertTrue(none.isEmpty());
    }

    @Test
    public void matchBracketTemplatePortionMatchesFromTheTopDown()
    {
        HashMap out = new HashMap();
        MVDUtilities.matchBracketTemplatePortion("uid=7,cn=ann,ou=people,o=sap", "cn=<cn>,ou=<ou>,o=sap", out);
        assertEquals("ann", out.get("<cn>"));
        assertEquals("people", out.get("<ou>"));

        out.clear();
        MVDUtilities.matchBracketTemplatePortion("cn=ann,ou=people,o=other", "cn=<cn>,ou=<ou>,o=sap", out);
        assertTrue(out.isEmpty());
    }
}
