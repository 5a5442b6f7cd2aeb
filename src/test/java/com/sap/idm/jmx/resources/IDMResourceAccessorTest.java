package com.sap.idm.jmx.resources;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class IDMResourceAccessorTest {

    private IDMResourceAccessor accessor = IDMResourceAccessor.getMessageResources();

    @Test
    public void fillsInArguments() {
        assertEquals("The value of Password must have 8 to 20 characters.",
                accessor.getMessageText(new Locale("en"), "NotValidMaxLen", new String[] { "Password", "8", "20" }));
        assertEquals("The job 7 could not be started.",
                accessor.getMessageText(new Locale("de"), "RunJobFailed", new String[] { "7" }));
        assertEquals("Could not set the value (Task, Entry) ",
                accessor.getMessageText(Locale.ENGLISH, "ErrorSetValue", new String[] { "Task", "Entry" }));
    }

    @Test
    public void missingKeyGivesEmptyText() {
        assertEquals("", accessor.getMessageText(Locale.ENGLISH, "MXI_Error_9999"));
        assertEquals("", accessor.getMessageText(Locale.ENGLISH, "NoSuchKey", new String[] { "x" }));
    }
}
