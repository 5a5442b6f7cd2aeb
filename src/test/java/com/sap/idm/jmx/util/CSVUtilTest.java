package com.sap.idm.jmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.idm.jmx.exceptions.IdmException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Reads CSV text in the form RepositoryUtil.exportRepositories writes it: header line, an
 * empty line, data lines of values quoted by StringUtil.quoteCsvString, a trailing empty line.
 */
public class CSVUtilTest {

    private static String exportLine(String[] aValues) {
        Vector<String> data = new Vector<String>();
        for (int i = 0; i < aValues.length; i++) {
            data.add(StringUtil.quoteCsvString(aValues[i]));
        }
        return StringUtil.implode(data, ",");
    }

    @Test
    public void readsTheExportFormat() throws IdmException {
        String nl = StringUtil.newline;
        String csv = "Name,Description,Type,Disabled,TypeQN,HOST,PWD" + nl + nl
                + exportLine(new String[] { "LDAP1", "Main directory, \"primary\"", "3", "0", "sap.com/ldap", "ldap.example.com", "" }) + nl
                + exportLine(new String[] { "ABAP", "line one" + nl + "line two", "5", "1", "", "abap.example.com", "{DES3}1:abc" }) + nl + nl;

        ArrayList<String> lines = CSVUtil.getAllLines("en", csv);
        assertEquals(3, lines.size());
        assertEquals(Arrays.asList("HOST", "PWD"), CSVUtil.getTokens("en", lines.get(0), 5, -1));
        assertEquals(Arrays.asList("LDAP1", "Main directory, \"primary\"", "3", "0", "sap.com/ldap"),
                CSVUtil.getTokens("en", lines.get(1), 0, 5));
        assertEquals(Arrays.asList("ldap.example.com", ""), CSVUtil.getTokens("en", lines.get(1), 5, -1));
        assertEquals("line one" + nl + "line two", CSVUtil.getTokens("en", lines.get(2), 1, 1).get(0));
        assertEquals(Arrays.asList("abap.example.com", "{DES3}1:abc"), CSVUtil.getTokens("en", lines.get(2), 5, -1));
    }

    @Test
    public void rejectsBrokenLines() {
        try {
            CSVUtil.getAllLines("en", "Name,Description\n\"LDAP1,open");
            fail("unterminated quote accepted");
        } catch (IdmException e) {
            assertEquals(2, e.calculateResultCode());
        }
        try {
            CSVUtil.getTokens("en", "\"LDAP1\",\"desc\"", 0, 5);
            fail("missing values accepted");
        } catch (IdmException e) {
            assertEquals("The CSV line has 2 values, 5 are needed.", e.getMessage());
        }
    }
}
