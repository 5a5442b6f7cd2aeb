/*
 * Round-trips VDS filter strings through the SPML 2 DSML filter model and back to LDAP text,
 * expecting each to return unchanged once MxSearch has rendered it.
 */
package com.sap.idm.vds.util;

import static org.junit.Assert.assertEquals;

import com.sap.idm.vds.filter.MVDFilterUtilities;
import com.sap.idm.vds.message.MxSearch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openspml.v2.profiles.dsml.Filter;

public class MxSPMLv2_UtilTest
{
    @BeforeClass
    public static void initLogging()
    {
        TransformTestSupport.initLogging();
    }

    private static String normalized(String aFilter) throws Exception
    {
        // The text is passed through MxSearch so that it is compared in the form MxSearch gives
        // it, not as getLDAPFilter wrote it.
        MxSearch search = new MxSearch();
        search.setRequestedFilter(aFilter);
        return search.getRequestedURLFilter();
    }

    @Test
    public void vdsFiltersSurviveTheWayThroughDsmlFilters() throws Exception
    {
        // The cases cover greater-or-equal, a substring with two stars, presence under negation,
        // and nested and, or, less-or-equal and a suffix substring.
        String[] filters = {
            "(a>=1)",
            "(cn=Ja*e*)",
            "(!(mail=*))",
            "(&(a=1)(|(b<=2)(!(c=*x))))",
        };
        for (int i = 0; i < filters.length; i++)
        {
            Filter dsml = MxSPMLv2_Util.convertMVDFilterToSPMLv2Filter(MVDFilterUtilities.constructFilter(filters[i]));
            assertEquals(filters[i], normalized(MxSPMLv2_Util.getLDAPFilter(dsml, "SAP")));
        }
    }
}
