package com.sap.idm.vds.ie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: runs the main of a tool (which may call System.exit) as a child
 * process with the JVM and class path of the tests, and keeps what it printed.
 */
public class ToolProcess
{
    private final int mExitCode;
    private final String mOutput;

    private ToolProcess(int aExitCode, String aOutput)
    {
        mExitCode = aExitCode;
        mOutput = aOutput;
    }

    /** Runs the main class with the arguments and waits for it to end. */
    public static ToolProcess run(String aMain, String... aArgs) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<String>(Arrays.asList(java, "--add-exports",
                "java.naming/com.sun.jndi.ldap=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), aMain));
        command.addAll(Arrays.asList(aArgs));
        // Output and error share one pipe, which is read to its end before waitFor; otherwise a
        // full pipe could block the child forever.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read blocks until data arrives and returns -1 only at end of stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The output is decoded as UTF-8.
        return new ToolProcess(p.waitFor(), out.toString("UTF-8"));
    }

    public int getExitCode()
    {
        return mExitCode;
    }

    /** Standard output and error. */
    public String getOutput()
    {
        return mOutput;
    }
}
