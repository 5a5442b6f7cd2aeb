package com.sap.idm.vds.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MxResultCodesTest
{
    @Test
    public void onlyUnreachableSourcesAreUnavailable()
    {
        int[] unavailable = { 51, 52, 81, 91, -1044 };
        for (int i = 0; i < unavailable.length; i++)
            assertTrue("code " + unavailable[i], MxResultCodes.isUnavailable(unavailable[i]));

        int[] available = { 0, 5, 6, 32, 49, 50, 53, 80, -1034 };
        for (int i = 0; i < available.length; i++)
            assertFalse("code " + available[i], MxResultCodes.isUnavailable(available[i]));
    }
}
