/*
 * Runs the configuration reloader against a temporary copy of reloadtest.xml and checks what it
 * changes on disk and in static server state: the control file, the reload counter, the .kkr
 * status file and the name of data source 1. The reloader works in its own thread, so every check
 * after start() polls with waitFor until its condition holds or time runs out. Each rewrite of the
 * configuration gets a modification time later than the one before, so the reloader sees it as
 * changed.
 */
package com.sap.idm.vds.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDServer;
import com.sap.idm.vds.MVDStatistics;
import com.sap.idm.vds.MVDUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class ReloadConfigTest
{
    private static void write(File aFile, String aText) throws Exception
    {
        FileOutputStream out = new FileOutputStream(aFile);
        out.write(aText.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Checks the condition every 100 ms until it is true or aMillis have passed. On timeout it
     * returns false, so the caller's assertTrue fails instead of the test hanging.
     */
    private static boolean waitFor(long aMillis, java.util.concurrent.Callable aCondition) throws Exception
    {
        long end = System.currentTimeMillis() + aMillis;
        while (System.currentTimeMillis() < end) {
            if (((Boolean) aCondition.call()).booleanValue()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void controlFileIsKeptFreshAndAChangedConfigurationIsReloaded() throws Exception
    {
        // createTempFile yields a unique name; deleting that file and creating a directory under
        // the same name gives a fresh working directory.
        File dir = File.createTempFile("reloadtest", "");
        dir.delete();
        dir.mkdirs();
        InputStream in = getClass().getResourceAsStream("reloadtest.xml");
        String xml = new String(MVDUtil.readFile(in), "UTF-8");
        // Checks that readFile returns raw bytes exactly as given, since the same method reads
        // both the XML and the control file.
        byte[] binary = { (byte) 0xff, 0, (byte) 0xc3 };
        assertArrayEquals(binary, MVDUtil.readFile(new ByteArrayInputStream(binary)));
        final File cfg = new File(dir, "reloadtest.xml");
        write(cfg, xml);

        MVDGlobals.setMainGroupName(Thread.currentThread().getThreadGroup().getName());
        new Globals(dir.getAbsolutePath());
        Config config = new Config(cfg.getAbsolutePath(), dir.getAbsolutePath());
        new MVDConfig(config, MVDServer.DEFAULT_APPLICATION_ID);
        config.setProtocol(MVDServer.MVD_PROTOCOL_LDAP);
        assertEquals("first", MVDDataSourceList.getDSByID(1).NiceName());

        ReloadConfig reloader = new ReloadConfig(config);
        reloader.start();
        final File rnd = new File(dir, "reloadtest.rnd");
        assertTrue(waitFor(2000, () -> Boolean.valueOf(rnd.exists())));
        // The control file holds the magic number, host:port and "file", separated by commas. The
        // stop DN and RandomFile path are built from the same number and file.
        int magic = MVDProxy.getMagicNumber();
        assertTrue(magic > 0);
        assertEquals(magic + ",localhost:3899,file", new String(MVDUtil.readFile(rnd)));
        assertEquals("o=" + magic + ",c=reloadtest", MVDProxy.SecretDNToStopMVD());
        assertEquals(rnd.getAbsolutePath(), MVDProxy.RandomFile());

        // an old control file is refreshed, a changed configuration file is read
        rnd.setLastModified(System.currentTimeMillis() - 60000);
        // The counter is read before the rewrite so that the wait below can tell a new reload from
        // earlier ones.
        int reloads = Engine.getGlobalReloadCounter();
        String on = "<Statistics><IsEnabled>true</IsEnabled><Frequency>60</Frequency></Statistics>";
        write(cfg, xml.replace("<Name>first</Name>", "<Name>second</Name>").replace("<Statistics/>", on));
        // Moving the timestamp ahead of the clock makes the file count as changed even if the
        // write landed within the same timestamp as the original.
        cfg.setLastModified(System.currentTimeMillis() + 2000);
        // The control file was back-dated by 60 s, so being newer than 30 s ago proves it was
        // rewritten. The counter rising proves a reload ran.
        assertTrue(waitFor(8000, () -> Boolean.valueOf(
            rnd.lastModified() > System.currentTimeMillis() - 30000
            && Engine.getGlobalReloadCounter() > reloads)));
        assertEquals("second", MVDDataSourceList.getDSByID(1).NiceName());
        // Exactly one reload, so the changed file was read only once.
        assertEquals(reloads + 1, Engine.getGlobalReloadCounter());
        assertEquals("Reload configuration succeeded",
            new String(MVDUtil.readFile(new File(config.getUniqueConfigBase() + ".kkr"))));

        // a broken configuration keeps the running one and is reported
        write(cfg, xml.replace("<Name>first</Name>", "<Name>third</Name><SearchScript>no.such.Connector</SearchScript>")
            .replace("<Statistics/>", on.replace("true", "false")));
        // 4000 keeps this timestamp later than the previous one at +2000; the next rewrite uses
        // +6000 for the same reason.
        cfg.setLastModified(System.currentTimeMillis() + 4000);
        assertTrue(waitFor(8000, () -> Boolean.valueOf(new String(MVDUtil.readFile(
            new File(config.getUniqueConfigBase() + ".kkr"))).startsWith("Reload failed:"))));
        // The failed reload left the configuration from the previous success in place.
        assertEquals("second", MVDDataSourceList.getDSByID(1).NiceName());

        // statistics switched off and on again start again
        write(cfg, xml.replace("<Name>first</Name>", "<Name>fourth</Name>").replace("<Statistics/>", on));
        cfg.setLastModified(System.currentTimeMillis() + 6000);
        assertTrue(waitFor(8000, () -> Boolean.valueOf("fourth".equals(MVDDataSourceList.getDSByID(1).NiceName()))));
        // This configuration switched statistics on, so collection is stopped before the reloader
        // shuts down.
        MVDStatistics.getInstance().stopStatisticsCollection();

        reloader.shutdown();
        // shutdown removes the control file.
        assertFalse(rnd.exists());
    }
}
