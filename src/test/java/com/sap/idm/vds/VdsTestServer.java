package com.sap.idm.vds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs MVDServer as a child process (the JVM and class path of the
 * tests) from a copy of a configuration file whose PortNumber elements are set
 * to a free loopback port. The working directory and work area is a new
 * temporary folder, so FileBrowserConnector's root=C is the folder "C:" there.
 */
public class VdsTestServer
{
    private final Process mProcess;
    private final File mWorkDir;
    private final int mPort;

    private VdsTestServer(Process aProcess, File aWorkDir, int aPort)
    {
        mProcess = aProcess;
        mWorkDir = aWorkDir;
        mPort = aPort;
    }

    /** Starts the server, with these files copied into its work area, and waits until its port answers. */
    public static VdsTestServer start(File aConfig, File... aWorkAreaFiles) throws Exception
    {
        // Every file lands in the temporary folder under its own name, so two work-area files with
        // the same name make Files.copy fail.
        File dir = Files.createTempDirectory("vds").toFile();
        for (File f : aWorkAreaFiles) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        // The port must be known before the configuration copy is written, because the copy names
        // it.
        int port = freePort();
        File config = new File(dir, aConfig.getName());
        FileOutputStream out = new FileOutputStream(config);
        out.write(config(aConfig, port).getBytes("UTF-8"));
        out.close();
        return start(dir, port, config.getAbsolutePath());
    }

    /**
     * Starts MVDServer with these arguments in the working directory, whose
     * configuration listens on the port, and waits until the port answers.
     */
    public static VdsTestServer start(File aWorkDir, int aPort, String... aArgs) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The export opens the internal com.sun.jndi.ldap package to class-path code; without it,
        // the module system refuses that access.
        List<String> command = new ArrayList<String>(Arrays.asList(java, "--add-exports",
                "java.naming/com.sun.jndi.ldap=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                "com.sap.idm.vds.MVDServer"));
        command.addAll(Arrays.asList(aArgs));
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(aWorkDir);
        // Standard error joins standard output in one log file, so getLog shows both and the child
        // never blocks on a pipe nobody reads.
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(aWorkDir, "server.log"));
        VdsTestServer server = new VdsTestServer(pb.start(), aWorkDir, aPort);

        // Readiness is polled every 100 ms for up to 30 s; each connect attempt waits at most 500
        // ms.
        long end = System.currentTimeMillis() + 30000;
        while (!server.answers()) {
            // A process that has already exited will never answer, so this fails at once instead
            // of waiting out the 30 s. The log is read before stop because stop deletes the work
            // directory.
            if (!server.mProcess.isAlive() || System.currentTimeMillis() > end) {
                String log = server.getLog();
                server.stop();
                throw new IllegalStateException("VDS did not start on port " + aPort + ":\n" + log);
            }
            Thread.sleep(100);
        }
        return server;
    }

    /** The text of the configuration file with its PortNumber elements set to the port. */
    public static String config(File aConfig, int aPort) throws IOException
    {
        String xml = new String(Files.readAllBytes(aConfig.toPath()), "UTF-8");
        // Only elements holding nothing but digits are rewritten, and every one of them gets the
        // same port.
        return xml.replaceAll("<PortNumber>\\d+</PortNumber>", "<PortNumber>" + aPort + "</PortNumber>");
    }

    public static int freePort() throws IOException
    {
        // Port 0 lets the system pick a free port on the loopback address; the socket is closed
        // again before the server binds.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private boolean answers()
    {
        try {
            Socket s = new Socket();
            // A successful connect only shows that something accepts connections on the port.
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 500);
            s.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int getPort()
    {
        return mPort;
    }

    public String getUrl()
    {
        return "ldap://127.0.0.1:" + mPort;
    }

    /** The working directory and work area of the server. */
    public File getWorkDir()
    {
        return mWorkDir;
    }

    /** What the server wrote to standard output and error. */
    public String getLog() throws IOException
    {
        return new String(Files.readAllBytes(new File(mWorkDir, "server.log").toPath()), "UTF-8");
    }

    /** Waits up to the seconds for the server process to end by itself; true if it has ended. */
    public boolean waitForEnd(long aSeconds) throws InterruptedException
    {
        return mProcess.waitFor(aSeconds, TimeUnit.SECONDS);
    }

    /** Stops the server process and removes the working directory. */
    public void stop() throws Exception
    {
        // A normal termination request gets 10 s, then a forced kill gets another 10 s.
        mProcess.destroy();
        if (!mProcess.waitFor(10, TimeUnit.SECONDS)) {
            mProcess.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
        // If the process or any descendant still lives, this throws and the work directory is
        // kept.
        if (mProcess.isAlive() || mProcess.descendants().anyMatch(p -> p.isAlive())) {
            throw new IllegalStateException("VDS process " + mProcess.pid() + " is still running");
        }
        delete(mWorkDir);
    }

    private static void delete(File aFile)
    {
        // listFiles gives null for a plain file, which ends the recursion; results of delete are
        // not checked.
        File[] children = aFile.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        aFile.delete();
    }
}
