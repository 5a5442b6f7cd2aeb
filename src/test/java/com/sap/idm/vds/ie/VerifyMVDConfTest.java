/*
 * Copies a test configuration to a temp file and sets its Version attribute. It then runs
 * VerifyMVDConf on that copy as a child process through ToolProcess and reads the file back,
 * either with XPath or by comparing bytes. Because the tool rewrites the file in place, each test
 * uses its own copy. All three cases require exit code 0 and pass the tool's output as the failure
 * message.
 */
package com.sap.idm.vds.ie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Runs VerifyMVDConf INPUTCONFIG=<file> TEMPLATE=0 on copies of configurations:
 * an 8.2 configuration is upgraded in place to 8.4 through the 8.2, 8.3 and 8.4
 * steps; an older one is left as it is.
 */
public class VerifyMVDConfTest
{
    /**
     * Copies the resource to a temp file that is deleted when the JVM exits. It then replaces the
     * exact text Version="8.2" with the given version: with "8.2" the content stays the same, and
     * with "8.1" it becomes an older configuration.
     */
    private static File copy(String aResource, String aVersion) throws Exception
    {
        File file = File.createTempFile("conf", ".xml");
        file.deleteOnExit();
        InputStream in = VerifyMVDConfTest.class.getResourceAsStream(aResource);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), xml.replace("Version=\"8.2\"", "Version=\"" + aVersion + "\"").getBytes("UTF-8"));
        return file;
    }

    private static ToolProcess verify(File aConfig) throws Exception
    {
        // Passes the absolute path so the child process finds the file whatever its working
        // directory.
        return ToolProcess.run("com.sap.idm.vds.ie.VerifyMVDConf", "INPUTCONFIG=" + aConfig.getAbsolutePath(), "TEMPLATE=0");
    }

    @Test
    public void an82ConfigurationIsUpgradedInPlaceTo84() throws Exception
    {
        File config = copy("vds82.xml", "8.2");
        ToolProcess run = verify(config);
        assertEquals(run.getOutput(), 0, run.getExitCode());
        // The output shows the appenders being removed and the end of the run.
        assertTrue(run.getOutput(), run.getOutput().contains("Removing nodes from Operation: [Appenders]"));
        assertTrue(run.getOutput(), run.getOutput().contains("Ended verifying process of Virtual Directory Server configuration (NAME:"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
        XPath xp = XPathFactory.newInstance().newXPath();
        // The version attribute now reads 8.4.
        assertEquals("8.4", xp.evaluate("/MVDConfig/@Version", doc));
        // 8.2 values stay, 8.2 defaults are added, the appenders of 8.2 and the log destinations of 8.3 are gone
        assertEquals("DEBUG", xp.evaluate("/MVDConfig/Logging/Operation/Level", doc));
        assertEquals("TRACE", xp.evaluate("/MVDConfig/Logging/Operation/ExtensionLevel", doc));
        // Counts a union of Appenders under Operation or Statistics and LogDestination anywhere in
        // the document; all of them must be gone.
        assertEquals("0", xp.evaluate("count(//Appenders[parent::Operation or parent::Statistics] | //LogDestination)", doc));
        assertEquals("true", xp.evaluate("/MVDConfig/Logging/Statistics/IsEnabled", doc));
        assertEquals("60", xp.evaluate("/MVDConfig/Logging/Statistics/Frequency", doc));
        assertEquals("162", xp.evaluate("/MVDConfig/Logging/SNMP/SnmpPort", doc));
        assertEquals("3890", xp.evaluate("/MVDConfig/Proxy/Record/PortNumber", doc));
        assertEquals("5000", xp.evaluate("/MVDConfig/Proxy/Record/ScreenLimit", doc));
        assertEquals("cn=admin", xp.evaluate("/MVDConfig/Users/Record[ID=1]/Name", doc));
        // Exactly one user record keeps a Password element.
        assertEquals("1", xp.evaluate("count(/MVDConfig/Users/Record/Password)", doc));
        // The upgrade leaves exactly one LDAPDeployments element and one cache record.
        assertEquals("1", xp.evaluate("count(/MVDConfig/Deployments/LDAPDeployments)", doc));
        assertEquals("1", xp.evaluate("count(/MVDConfig/Cache/Record)", doc));
    }

    @Test
    public void aConfigurationNamedInAPropertyFileIsUpgraded() throws Exception
    {
        File config = copy("vds82.xml", "8.2");
        File props = File.createTempFile("verify", ".prop");
        props.deleteOnExit();
        // Writes the two arguments one per line as a property file.
        Files.write(props.toPath(), ("INPUTCONFIG=" + config.getAbsolutePath() + "\nTEMPLATE=0\n").getBytes("UTF-8"));
        // The tool gets only PROPFILE, so the input file and template setting must come from the
        // property file.
        ToolProcess run = ToolProcess.run("com.sap.idm.vds.ie.VerifyMVDConf", "PROPFILE=" + props.getAbsolutePath());
        assertEquals(run.getOutput(), 0, run.getExitCode());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
        assertEquals("8.4", XPathFactory.newInstance().newXPath().evaluate("/MVDConfig/@Version", doc));
    }

    @Test
    public void aConfigurationOlderThan82IsLeftAsItIs() throws Exception
    {
        File config = copy("vds82.xml", "8.1");
        // The file must come back byte for byte the same as before the run.
        byte[] before = Files.readAllBytes(config.toPath());
        ToolProcess run = verify(config);
        assertEquals(run.getOutput(), 0, run.getExitCode());
        assertArrayEquals(before, Files.readAllBytes(config.toPath()));
    }
}
