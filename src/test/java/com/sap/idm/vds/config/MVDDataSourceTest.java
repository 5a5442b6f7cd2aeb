/*
 * Loads data source records from XML strings through MVDDataSourceList.loadConfig and checks the
 * maps, parameters and scripts each MVDDataSource exposes. It then pushes sample attribute maps
 * through MVDOpUtilities in the order the request and response paths use them. The static setUp
 * runs once before any test and prepares globals and logging under the current thread group. Every
 * test calls loadConfig with its own records before looking anything up. Syntax rules name methods
 * of SyntaxFix, which checkAttributeSyntax receives as the object to call.
 */
package com.sap.idm.vds.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDAttributeFixInterface;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

public class MVDDataSourceTest
{
    /** The attribute class whose methods the syntax rules name. */
    public static class SyntaxFix extends MVDAttributeFixInterface
    {
        public Boolean isMail(String aValue)
        {
            return Boolean.valueOf(aValue.indexOf('@') > 0);
        }

        /**
         * The prefix comes from the rule text after the expectation flag: in
         * mvd_dn::startsWith::false::cn=tmp, aPrefix is "cn=tmp".
         */
        public Boolean startsWith(String aValue, String aPrefix)
        {
            return Boolean.valueOf(aValue.startsWith(aPrefix));
        }
    }

    /**
     * One enabled record with every option the first test checks. Inside the XML, &amp;&amp; reads
     * as the && that separates ParamFields entries, [$] separates a name from its value, and
     * &lt;uid&gt; reads as <uid>. In AvailableFields, Age:1 gives age the type 1. Conversion rules
     * are written source::target with an optional script, so CN::uid::fixUid maps cn to uid with
     * the script fixUid.
     */
    private static final String HR =
        "<Record><ID>7</ID><Name>HR db</Name><Type>Database</Type><Enabled>true</Enabled>"
        + "<ParamFields>DATABASE[$]jdbc:h2:mem:hr[&amp;&amp;]DS_DO_DBQUOTE[$]true[&amp;&amp;]SCOPE[$]people</ParamFields>"
        + "<DefaultDN>cn=&lt;uid&gt;</DefaultDN>"
        + "<SearchScript>java.util.Vector</SearchScript>"
        + "<AvailableFields>Uid,Age:1,Photo,Secret</AvailableFields><ForbidNonAvailFields>true</ForbidNonAvailFields>"
        + "<IsCaseSensitive>true</IsCaseSensitive>"
        + "<DoIgnoreAttributes>true</DoIgnoreAttributes><IgnoredAttributes>secret</IgnoredAttributes>"
        + "<EnableConvToDataSource>true</EnableConvToDataSource><AttrConvToDataSource>CN::uid::fixUid,mail::mail</AttrConvToDataSource>"
        + "<EnableConvFromDataSource>true</EnableConvFromDataSource><AttrConvFromDataSource>uid::cn</AttrConvFromDataSource>"
        + "<AttrConvConstructFromDataSource>uid+\"/\"+age::description::none::o</AttrConvConstructFromDataSource>"
        + "<AttrConvDeleteFromDataSource>photo</AttrConvDeleteFromDataSource>"
        + "<EnableSyntaxCheck>true</EnableSyntaxCheck><SyntaxCheck>mail::isMail,mvd_dn::startsWith::false::cn=tmp</SyntaxCheck>"
        + "<EnableSyntaxCheckAddSet>true</EnableSyntaxCheckAddSet><SyntaxCheckAddSetMethod>checkAll</SyntaxCheckAddSetMethod>"
        + "</Record>";

    /**
     * Builds Globals on the temp directory and reloads them. It then makes the current thread
     * group the main group and registers a logger under that same name, so loading and logging use
     * the group of the test thread.
     */
    @BeforeClass
    public static void setUp()
    {
        new Globals(System.getProperty("java.io.tmpdir"));
        Globals.initReload();
        String group = Thread.currentThread().getThreadGroup().getName();
        MVDGlobals.setMainGroupName(group);
        MVDLogger.addLoggers(new Vector(Arrays.asList(new String[] { group })));
    }

    /**
     * Wraps record fragments in a DataSources element and returns the parsed root element, which
     * is the node loadConfig reads.
     */
    private static Node dataSources(String aRecords) throws Exception
    {
        String xml = "<DataSources>" + aRecords + "</DataSources>";
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * Builds the shape MVDOpUtilities works on: a map from attribute name to a Vector of values,
     * here holding one value. Callers merge several of these with putAll.
     */
    private static HashMap attrs(String aName, String aValue)
    {
        HashMap m = new HashMap();
        m.put(aName, new Vector(Arrays.asList(new String[] { aValue })));
        return m;
    }

    @Test
    public void dataSourceRecordGivesTheMapsTheOperationsUse() throws Exception
    {
        // The second record is disabled, so ID 8 is not found after loading while ID 7 is.
        MVDDataSourceList.loadConfig(dataSources(HR
            + "<Record><ID>8</ID><Name>off</Name><Enabled>false</Enabled></Record>"));
        // Name lookup ignores case. The unique name is the ID followed by the lowercased name
        // without spaces, so 7 and "HR db" give "7hrdb".
        MVDDataSource ds = MVDDataSourceList.getDSByName("hr db");
        assertEquals(7, ds.IID());
        assertEquals(ds, MVDDataSourceList.getDSByUniqueName("7hrdb"));
        assertNull(MVDDataSourceList.getDSByID(8));
        // The Type text is lowercased.
        assertEquals("database", ds.DSType());

        // ParamFields names gain a DS_ prefix unless they already have one: DATABASE becomes
        // DS_DATABASE, while DS_DO_DBQUOTE stays as written. DefaultDN is stored in the same map
        // as DS_DEFAULTDN, with its entities decoded.
        assertEquals("jdbc:h2:mem:hr", ds.ParamFields().get("DS_DATABASE"));
        assertEquals("true", ds.ParamFields().get("DS_DO_DBQUOTE"));
        assertEquals("cn=<uid>", ds.ParamFields().get("DS_DEFAULTDN"));
        assertEquals("java.util.Vector", ds.SearchScript());
        // Scripts that the record does not set read as "none".
        assertEquals("none", ds.PreOpScript());
        assertEquals("none", ds.PostOpScript());

        // request side: client names mapped, then cleaned by the available fields, then cased
        HashMap add = new HashMap(attrs("cn", "u1"));
        add.putAll(attrs("secret", "x"));
        add.putAll(attrs("mail", "a@b"));
        // The CN rule renames cn to uid regardless of the case it was written in, and mail stays
        // mail. At this point secret and mail are still present.
        add = MVDOpUtilities.ConvertAttributes(add, ds.EffectiveRequestAttrMapping());
        assertEquals("fixUid", ds.EffectiveRequestAttrScripts().get("uid"));
        // With ForbidNonAvailFields on, any key outside the available plus ignored names is
        // dropped: mail goes, while uid and secret stay.
        MVDOpUtilities.CleanRESAttributesByHash(add, ds.EffectiveAvailableAndIgnoredAttr(), true);
        assertEquals(new HashSet(Arrays.asList(new String[] { "uid", "secret" })), add.keySet());
        // The second pass uses the available names without the ignored ones, so secret goes too.
        MVDOpUtilities.CleanRESAttributesByHash(add, ds.EffectiveAvailableFieldsForAttributes(), true);
        // Because IsCaseSensitive is true, CaseSensitivityMap turns lowercase names back into the
        // configured spelling, for example uid to Uid.
        add = MVDOpUtilities.ConvertAttributes(add, ds.CaseSensitivityMap());
        assertEquals(new HashSet(Arrays.asList(new String[] { "Uid" })), add.keySet());
        // The :type suffix is stripped from the key list. Types are kept per lowercase name, with
        // 0 when no suffix is given.
        assertEquals("Uid,Age,Photo,Secret", ds.ConfiguredAvailableFieldsKeys());
        assertEquals("1", ds.ConfiguredAvailableFieldsTypes().get("age"));
        assertEquals("0", ds.ConfiguredAvailableFieldsTypes().get("uid"));
        assertTrue(ds.EffectiveIgnoredAttr().containsKey("secret"));
        // The filter map holds only available fields, so mail finds no entry.
        assertEquals("uid", ds.EffectiveAvailableFieldsForFilter().get("uid"));
        assertNull(ds.EffectiveAvailableFieldsForFilter().get("mail"));

        // response side: construct, delete, then map to client names
        HashMap entry = new HashMap(attrs("uid", "u1"));
        entry.putAll(attrs("age", "42"));
        entry.putAll(attrs("photo", "p"));
        entry.putAll(attrs("description", "old"));
        // Builds description from uid+"/"+age, so "u1" and "42" give "u1/42", and the existing
        // value "old" is replaced. Because the script part is none, no construct script is
        // recorded, which the later isEmpty check confirms.
        MVDOpUtilities.ConstructAttributes(entry, ds.EffectiveResponseAttrConstruct(), ds.EffectiveResponseAttrConstructIfExists());
        // Removes photo, the only name on the delete list.
        MVDOpUtilities.CleanRESAttributesByHash(entry, ds.EffectiveResponseAttrDelete(), false);
        // Renames uid to cn; age and description have no rule and pass through unchanged.
        entry = MVDOpUtilities.ConvertAttributes(entry, ds.EffectiveResponseAttrMapping());
        assertEquals(new HashSet(Arrays.asList(new String[] { "cn", "age", "description" })), entry.keySet());
        assertEquals("u1/42", ((Vector) entry.get("description")).elementAt(0));
        assertTrue(ds.EffectiveResponseAttrConstructScripts().isEmpty());

        // syntax rules as the add operation evaluates them
        assertEquals("checkAll", ds.getSyntaxCheckAddSetMethod());
        assertNull(ds.getSyntaxCheckModSetMethod());
        Vector rules = ds.getConfiguredSyntaxCheck();
        assertEquals(2, rules.size());
        // Rules keep their configured order, so index 1 is the DN rule. Its flag is false, so
        // evaluate(false) holds and evaluate(true) fails. The rule therefore passes only when
        // startsWith returns false.
        SyntaxMethod dnRule = (SyntaxMethod) rules.elementAt(1);
        assertEquals("startsWith", dnRule.getMethodName());
        assertEquals(Arrays.asList(new String[] { "cn=tmp" }), Arrays.asList(dnRule.getParameters()));
        assertTrue(dnRule.evaluate(false));
        assertFalse(dnRule.evaluate(true));
        // Passes: the mail value contains an @, and cn=u1 does not start with cn=tmp.
        MVDOpUtilities.checkAttributeSyntax("cn=u1", attrs("mail", "a@b"), rules, new SyntaxFix());
        try {
            // "ab" fails isMail, and the failure is reported as error number 65.
            MVDOpUtilities.checkAttributeSyntax("cn=u1", attrs("mail", "ab"), rules, new SyntaxFix());
            fail("bad mail accepted");
        } catch (MVDException e) {
            assertEquals(65, e.errNumber());
        }
        try {
            // cn=tmp1 starts with cn=tmp, so the DN rule gets true where it expects false and
            // raises the same error 65.
            MVDOpUtilities.checkAttributeSyntax("cn=tmp1", attrs("mail", "a@b"), rules, new SyntaxFix());
            fail("DN rule expecting false accepted");
        } catch (MVDException e) {
            assertEquals(65, e.errNumber());
        }
    }

    @Test
    public void withoutConversionAndRestrictionsEverythingPassesUnchanged() throws Exception
    {
        // The record has conversion text but no enable flag, and AvailableFields without
        // ForbidNonAvailFields. As a result every effective map stays null, and no mapping or
        // filtering is applied.
        MVDDataSourceList.loadConfig(dataSources(
            "<Record><ID>3</ID><Name>dir</Name><Enabled>true</Enabled><AttrConvFromDataSource>uid::cn</AttrConvFromDataSource>"
            + "<AvailableFields>uid</AvailableFields></Record>"));
        MVDDataSource ds = MVDDataSourceList.getDSByID(3);
        // A record without a Type reads as ldap.
        assertEquals("ldap", ds.DSType());
        assertNull(ds.EffectiveResponseAttrMapping());
        assertNull(ds.EffectiveRequestAttrMapping());
        assertNull(ds.EffectiveAvailableFieldsForAttributes());
        assertNull(ds.EffectiveAvailableFieldsForFilter());
        assertNull(ds.CaseSensitivityMap());
        assertTrue(ds.getConfiguredSyntaxCheck().isEmpty());
        assertTrue(ds.getTriggers().isEmpty());
    }

    @Test
    public void badRecordsAreRefused() throws Exception
    {
        // Each fragment on its own makes loading fail: a SearchScript naming a class that does not
        // exist, server conversion enabled with a one-part rule, a syntax rule whose flag is
        // "maybe", and a parameter without a [$] value.
        String[] bad = {
            "<SearchScript>no.such.Connector</SearchScript>",
            "<EnableConvServer>true</EnableConvServer><AttrConvOut>uid</AttrConvOut>",
            "<EnableSyntaxCheck>true</EnableSyntaxCheck><SyntaxCheck>mail::isMail::maybe</SyntaxCheck>",
            "<ParamFields>SERVER</ParamFields>" };
        for (int i = 0; i < bad.length; i++) {
            try {
                MVDDataSourceList.loadConfig(dataSources(
                    "<Record><ID>5</ID><Name>bad</Name><Enabled>true</Enabled>" + bad[i] + "</Record>"));
                fail("accepted " + bad[i]);
            } catch (MVDConfigException e) {
                // The error carries the record's name, so every fragment gives a message with the
                // same prefix.
                assertTrue(e.getMessage(), e.getMessage().startsWith("Data source 'bad' failed."));
            }
        }
    }
}
