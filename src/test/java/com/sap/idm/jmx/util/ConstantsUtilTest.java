package com.sap.idm.jmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantsUtilTest {

    @Test
    public void encryptedValuesAreShownAsStoredPasswords() throws Exception {
        String[] encrypted = { "{DES3}1:0a1b2c", "{DES3CBC}2:00ff-0a1b", "{CRYPT}Zm9v}" };
        for (int i = 0; i < encrypted.length; i++) {
            assertTrue(ConstantsUtil.isEncrypted(encrypted[i]));
            String type = ConstantsUtil.getConstType(encrypted[i], "1");
            assertEquals(JmxConstants.TYPE_PASSWORD, type);
            assertEquals(encrypted[i], ConstantsUtil.getConstValue(encrypted[i], type));
        }
        assertFalse(ConstantsUtil.isEncrypted("jdbc:h2:mem:idm"));
        assertEquals("1", ConstantsUtil.getConstType("jdbc:h2:mem:idm", "1"));
        assertEquals("0", ConstantsUtil.getConstType("plain", null));
        assertEquals("", ConstantsUtil.getConstValue(null, "0"));
    }

    @Test
    public void writeableNeedsPermissionAndNoReference() {
        assertTrue(ConstantsUtil.getIsWriteable("4", true));
        assertFalse(ConstantsUtil.getIsWriteable("4", false));
        assertFalse(ConstantsUtil.getIsWriteable(JmxConstants.TYPE_TASK_REFERENCE, true));
        assertFalse(ConstantsUtil.getIsWriteable(JmxConstants.TYPE_JOB_REFERENCE, true));
    }
}
