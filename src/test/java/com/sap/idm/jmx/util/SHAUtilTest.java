package com.sap.idm.jmx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SHAUtilTest {

    @Test
    public void checksTheSaltedHash() {
        String hash = new SHAUtil("Geheim-42").getHash();
        assertTrue(hash.startsWith("{SSHA}"));
        assertNotEquals(hash, new SHAUtil("Geheim-42").getHash());
        assertTrue(new SHAUtil("Geheim-42").checkHash(hash));
        assertTrue(new SHAUtil("Geheim-42").checkHash("{ssha}" + hash.substring(6)));
        assertFalse(new SHAUtil("geheim-42").checkHash(hash));
        assertFalse(new SHAUtil("Geheim-42").checkHash("5f4dcc3b5aa765d61d8327deb882cf99"));
        assertFalse(new SHAUtil("Geheim-42").checkHash("{SSHA}not*base64"));
    }
}
