/*
 * Checks the message-template operations of the IDM service MBean: listing classes, IDs and
 * languages, reading templates in a chosen charset, adding, updating and removing one, and
 * refusing a user without the privilege. Each test starts as ADMIN, and tearDown logs ADMIN in
 * again after the test that switches to JDOE. Lists from the service are sorted before they are
 * compared, while stored columns are read directly through queryValue.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplate;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplateResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TemplateClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The message template operations of the SAP_ITSAM_IDM_Service MBean on the data of the Identity
 * Center database stand-in (data-monitoring.sql): templates WELCOME (EN, DE) of class NOTIFICATION
 * and APPROVAL_PENDING (EN) of class APPROVAL; ADMIN may change templates, JDOE may not see them.
 */
public class TemplateOperationsTest {

    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @After
    public void tearDown() {
        // Restores ADMIN after testTemplatesNeedThePrivilege has switched to JDOE.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @Test
    public void testRetrieveTemplates() {
        List<String> classes = new ArrayList<String>();
        for (SAP_ITSAM_IDM_TemplateClass c : mService.retrieveTemplateClasses("en").getTemplateClass()) {
            classes.add(c.getTemplateClass());
        }
        // Sorted so the comparison does not depend on the order the service returns.
        Collections.sort(classes);
        assertEquals(Arrays.asList("APPROVAL", "NOTIFICATION"), classes);

        // The third argument filters IDs within the class: "" keeps all, "pend" finds
        // APPROVAL_PENDING though its case differs and it is not a prefix, and "WELC" finds
        // nothing in APPROVAL because WELCOME belongs to NOTIFICATION.
        assertEquals(Arrays.asList("WELCOME"), values(mService.retrieveTemplateIDs("en", "NOTIFICATION", "").getMessageTemplateIDList()));
        assertEquals(Arrays.asList("APPROVAL_PENDING"), values(mService.retrieveTemplateIDs("en", "APPROVAL", "pend").getMessageTemplateIDList()));
        assertEquals(Arrays.asList(), values(mService.retrieveTemplateIDs("en", "APPROVAL", "WELC").getMessageTemplateIDList()));
        assertEquals(Arrays.asList("DE", "EN"), values(mService.retrieveTemplateLanguages("en", "WELCOME").getTemplateLanguageList()));

        // the text is stored as hex of its UTF-8 bytes
        SAP_ITSAM_IDM_MessageTemplate german = mService.retrieveMessageTemplate("en", "WELCOME", "DE", "UTF-8").getMessageTemplate()[0];
        assertEquals("Hallo %MX_FIRSTNAME%,\nwillkommen im Unternehmen.", german.getTemplate());
        assertEquals("Willkommen", german.getSubject());
        assertEquals("NOTIFICATION", german.getTemplateClass());
        // Both WELCOME templates, EN and DE, match class NOTIFICATION; with class APPROVAL none
        // match.
        assertEquals(2, mService.retrieveMessageTemplates("en", "WELCOME", "NOTIFICATION", "UTF-8").getMessageTemplate().length);
        assertEquals(0, mService.retrieveMessageTemplates("en", "WELCOME", "APPROVAL", "UTF-8").getMessageTemplate().length);
    }

    @Test
    public void testAddUpdateAndRemoveTemplate() throws Exception {
        SAP_ITSAM_IDM_MessageTemplate farewell = template("FAREWELL", "DE", 1, "Auf Wiedersehen, J\u00fcrgen");
        // Adding answers with the message "1"; the ISO-8859-1 charset determines how the text is
        // encoded in the {HEX} column checked next.
        assertEquals("1", message(mService.addMessageTemplate("en", farewell, "ISO-8859-1")));
        assertEquals("{HEX}41756620576965646572736568656E2C204AFC7267656E",
                IdmJmxTestHost.queryValue("select mcTemplate from mc_templates where mcId='FAREWELL'"));
        assertEquals("1", IdmJmxTestHost.queryValue("select mcLocalChange from mc_templates where mcId='FAREWELL'"));
        // the same template a second time, and one of an unknown type, are refused
        assertEquals(2, mService.addMessageTemplate("en", farewell, "ISO-8859-1").getResultCode());
        assertEquals("Error adding the message template.",
                message(mService.addMessageTemplate("en", template("FAREWELL", "EN", 3, "Goodbye"), "UTF-8")));

        // The update is sent in UTF-8 though the add used ISO-8859-1; reading back in UTF-8 must
        // return the umlauts unchanged.
        farewell.setSubject("Tsch\u00fcss");
        farewell.setTemplate("Bis bald, J\u00fcrgen");
        assertEquals("1", message(mService.updateMessageTemplate("en", farewell, "UTF-8")));
        SAP_ITSAM_IDM_MessageTemplate read = mService.retrieveMessageTemplate("en", "FAREWELL", "DE", "UTF-8").getMessageTemplate()[0];
        assertEquals("Tsch\u00fcss", read.getSubject());
        assertEquals("Bis bald, J\u00fcrgen", read.getTemplate());

        assertEquals("1", message(mService.removeMessageTemplate("en", "FAREWELL", "DE")));
        // With its only language removed, FAREWELL lists no languages.
        assertEquals(0, mService.retrieveTemplateLanguages("en", "FAREWELL").getTemplateLanguageList().length);
    }

    @Test
    public void testRemoveMissingTemplate() {
        SAP_ITSAM_IDM_Result result = mService.removeMessageTemplate("en", "NO_SUCH_TEMPLATE", "EN");
        // A missing template gives code -1000 and the message "0" instead of an exception, and
        // WELCOME keeps both its languages.
        assertEquals(-1000, result.getResultCode());
        assertEquals("0", result.getMessage()[0].getMessage());
        assertEquals(Arrays.asList("DE", "EN"), values(mService.retrieveTemplateLanguages("en", "WELCOME").getTemplateLanguageList()));
    }

    @Test
    public void testTemplatesNeedThePrivilege() throws Exception {
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        SAP_ITSAM_IDM_MessageTemplateResult result = mService.retrieveMessageTemplate("en", "WELCOME", "EN", "UTF-8");
        // Code 2 with a message and no template array at all: null, not an empty array.
        assertEquals(2, result.getResult().getResultCode());
        assertEquals("You are not authorized to view message templates.", result.getResult().getMessage()[0].getMessage());
        assertNull(result.getMessageTemplate());
        assertEquals("You are not authorized to change message templates.",
                message(mService.removeMessageTemplate("en", "WELCOME", "EN")));
        // The refused removal leaves the stored subject in place.
        assertEquals("Welcome", IdmJmxTestHost.queryValue("select mcSubject from mc_templates where mcId='WELCOME' and mcLanguage='EN'"));
    }

    /**
     * Builds a NOTIFICATION template with fixed subject, description and parameters; tests change
     * subject and text afterwards.
     */
    private static SAP_ITSAM_IDM_MessageTemplate template(String aId, String aLanguage, int aType, String aText) {
        SAP_ITSAM_IDM_MessageTemplate template = new SAP_ITSAM_IDM_MessageTemplate();
        template.setID(aId);
        template.setLanguage(aLanguage);
        template.setType(aType);
        template.setTemplate(aText);
        template.setSubject("Auf Wiedersehen");
        template.setMessageDescription("Farewell mail");
        template.setParameters("MX_FIRSTNAME");
        template.setTemplateClass("NOTIFICATION");
        return template;
    }

    private static String message(SAP_ITSAM_IDM_Result aResult) {
        // Reads only the first message, unlike the joining helper of TaskOperationsTest.
        return aResult.getMessage()[0].getMessage();
    }

    private static List<String> values(SAP_ITSAM_IDM_KeyValuePair[] aPairs) {
        List<String> values = new ArrayList<String>();
        for (SAP_ITSAM_IDM_KeyValuePair pair : aPairs) {
            values.add(pair.getValue());
        }
        // Sorted so language and ID lists compare regardless of the service's order.
        Collections.sort(values);
        return values;
    }
}
