/*
 * Runs the licence command-line tool against a temporary file and checks what it prints to
 * standard output. The helper writes the given licence text, or deletes the file so the path does
 * not exist. It then sends System.out to a buffer while main runs and asserts that every report
 * begins with an invalid verdict. The test then looks for the tool's messages for a key mismatch,
 * a past end date and a missing file.
 */
package com.sap.idm.vds.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LicenseUtilTest
{
    // a licence for this host whose Key is not the checksum of its content
    private static final String LICENSE =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LICENSES>\n"
        + "<LICENSE Key=\"0123456789abcdef0123456789abcdef\">\n"
        + "<PRODUCT>Virtual Directory Server</PRODUCT>\n<CustomerName>Example Corp</CustomerName>\n"
        + "<ValidFrom>01012020</ValidFrom>\n<ValidTo>31122099</ValidTo>\n</LICENSE>\n</LICENSES>\n";

    /**
     * Returns the text main printed; a null licence deletes the file right after it is created, so
     * main receives a path that does not exist.
     */
    private static String run(String aLicense) throws Exception
    {
        File f = File.createTempFile("license", ".xml");
        // Nothing else removes a written licence file, so it is left for deletion when the JVM
        // exits.
        f.deleteOnExit();
        if (aLicense == null) {
            f.delete();
        } else {
            FileOutputStream out = new FileOutputStream(f);
            out.write(aLicense.getBytes("UTF-8"));
            out.close();
        }
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on and the encoding matches the one used to decode the buffer below, so
        // each printed line reaches buf as UTF-8.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            LicenseUtil.main(new String[] { f.getAbsolutePath() });
        } finally {
            // Restoring in finally keeps later tests printing to the real console even when main
            // throws.
            System.setOut(old);
        }
        String printed = buf.toString("UTF-8");
        // (?s) lets .* span the remaining lines, so only the first line is pinned: the label, one
        // or more spaces, then false and a line break.
        assertTrue(printed, printed.matches("(?s)License is valid: +false\n.*"));
        return printed;
    }

    @Test
    public void refusesTamperedExpiredAndMissingLicences() throws Exception
    {
        String tampered = run(LICENSE);
        assertTrue(tampered, tampered.contains("License file has been tampered with!"));
        assertTrue(tampered, tampered.contains("Licensed to: Example Corp"));
        // The key mismatch alone must not be reported as expiry, since ValidTo still lies ahead.
        assertFalse(tampered, tampered.contains("License has expired!"));

        // Changing only the ValidTo year puts the end date in the past, so the same licence now
        // also reports expiry.
        String expired = run(LICENSE.replace("31122099", "31122020"));
        assertTrue(expired, expired.contains("License expires :                    Already expired"));
        assertTrue(expired, expired.contains("Messages        :                    License expired"));
        assertTrue(expired, expired.contains("License has expired!"));

        String missing = run(null);
        assertTrue(missing, missing.contains("Messages        :                    License file not found"));
    }
}
