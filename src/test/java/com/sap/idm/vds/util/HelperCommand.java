package com.sap.idm.vds.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs "MVDServer -helper &lt;DS id&gt; &lt;xml&gt; [starting point]" as a
 * child process (the JVM and class path of the tests) and returns the last line
 * it printed on standard output, the available fields of the data source or an
 * "ERROR:" text; what it logs goes to the standard error of the tests.
 */
class HelperCommand
{
    /**
     * Builds "java … MVDServer -helper" plus aArgs and returns the last non-empty line the child
     * prints; a child that prints nothing gives "".
     */
    static String run(String... aArgs) throws Exception
    {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("--add-exports");
        command.add("java.naming/com.sun.jndi.ldap=ALL-UNNAMED");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("com.sap.idm.vds.MVDServer");
        command.add("-helper");
        for (int i = 0; i < aArgs.length; i++) {
            command.add(aArgs[i]);
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        // Inherited standard error needs no draining, so only standard output can fill its pipe,
        // and it shows up in the test log.
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        // All output is read to the end first, so the child never blocks on a full pipe; a child
        // still running after 30 seconds is killed and the test fails.
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException("MVDServer -helper did not end");
        }
        // The trim drops the final line break, so the last element is the last printed line.
        String[] lines = out.toString("UTF-8").trim().split("\r?\n");
        return lines[lines.length - 1];
    }
}
