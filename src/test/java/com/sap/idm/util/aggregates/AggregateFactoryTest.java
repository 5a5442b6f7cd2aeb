/*
 * Checks the display value that AggregateFactory gives for a constant of a given type code and
 * value, where passwords are masked. It also covers type codes or values that yield no aggregate,
 * and values that are malformed for their type and raise AggregationException.
 */
package com.sap.idm.util.aggregates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Display values of aggregated constants in the change history.
 */
public class AggregateFactoryTest {

    private static String display(String aType, String aValue) throws AggregationException {
        // Throws NullPointerException if no aggregate exists, so the null cases call getAggregate
        // directly.
        return AggregateFactory.instance().getAggregate(aType, aValue).getDisplayAggregateValue();
    }

    @Test
    public void testPasswordsAreHidden() throws Exception {
        // Any password is replaced by eight asterisks whatever its length, both as a password=
        // property and in the user/password@host form.
        assertEquals("jdbc:sqlserver://db:1433;databaseName=mxmc;user=sa;password=********",
                display("1", "jdbc:sqlserver://db:1433;databaseName=mxmc;user=sa;password=secret"));
        assertEquals("jdbc:oracle:thin:mxmc/********@db:1521:IDM",
                display("1", "jdbc:oracle:thin:mxmc/secret@db:1521:IDM"));
        // A quoted password may contain the separator; the whole quoted value, quotes included,
        // becomes the mask.
        assertEquals("Provider=SQLOLEDB;Password=********;User ID=sa;Data Source=db",
                display("9", "Provider=SQLOLEDB;Password=\"se;cret\";User ID=sa;Data Source=db"));
    }

    @Test
    public void testValuesWithoutAggregate() throws Exception {
        assertNull(AggregateFactory.instance().getAggregate("0", "password=secret"));
        // A type-1 value in this braced form yields no aggregate, whereas a URL-like value lacking
        // jdbc: raises an exception.
        assertNull(AggregateFactory.instance().getAggregate("1", "{DES3}0A1B2C"));
    }

    @Test
    public void testMalformedAggregate() {
        try {
            AggregateFactory.instance().getAggregate("1", "sqlserver://db;password=secret");
            fail("JDBC URL without jdbc:");
        } catch (AggregationException e) {
            // expected
        }
        try {
            AggregateFactory.instance().getAggregate("9", "Provider=SQLOLEDB;Password=\"secret");
            fail("unterminated quote");
        } catch (AggregationException e) {
            // expected
        }
    }
}
