package com.sap.idm.vds.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The Base64 codecs of 005 (util), 006 (sec) and 007 (ie.op.common.util). */
public class Base64Test
{
    private static final byte[] DATA = "DESede/ECB/PKCS5Padding\u00ff\u0000".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

    @Test
    public void encodedValuesDecodeToTheSameBytes() throws Exception
    {
        String padded = Base64.encode(DATA);
        assertEquals("REVTZWRlL0VDQi9QS0NTNVBhZGRpbmf/AA==", padded);
        assertEquals("REVTZWRlL0VDQi9QS0NTNVBhZGRpbmf/AA", Base64.encode(DATA, false));
        assertArrayEquals(DATA, Base64.decode(Base64.encode(DATA, false)));
        assertArrayEquals(DATA, Base64.decode(padded.substring(0, 10) + "\r\n " + padded.substring(10)));
        String lines = Base64.encodeToString(new byte[100], true, true);
        assertEquals(76, lines.indexOf("\r\n"));
        assertArrayEquals(new byte[100], Base64.decode(lines));
        assertEquals("dXNlcjpwdw==", Base64.encodeToString("user:pw".getBytes("ISO-8859-1"), false, true));

        assertEquals(padded, com.sap.idm.vds.sec.Base64.encode(DATA, true));
        assertArrayEquals(DATA, com.sap.idm.vds.sec.Base64.decode(com.sap.idm.vds.sec.Base64.encode(DATA, false)));
        assertArrayEquals(DATA, com.sap.idm.vds.ie.op.common.util.Base64.decode(padded));
    }

    @Test
    public void illegalCharactersRaiseThePackagesException() throws Exception
    {
        try {
            Base64.decode("ab$d");
            fail();
        } catch (IllegalBase64Exception e) {
            // expected
        }
        try {
            com.sap.idm.vds.sec.Base64.decode("a=bc");
            fail();
        } catch (com.sap.idm.vds.sec.IllegalBase64Exception e) {
            // expected
        }
        try {
            com.sap.idm.vds.ie.op.common.util.Base64.decode("abc*");
            fail();
        } catch (Exception e) {
            assertEquals(Exception.class, e.getClass());
        }
    }
}
