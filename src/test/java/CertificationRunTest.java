/*
 * Starts one VDS test server for the class from the shipped configuration. Each test runs the
 * Certification program as a child JVM on a rewritten copy of the example input, then searches the
 * log it writes for the report lines of one test type. The static server and its "C:" folder are
 * shared by all tests. emptyDrive clears that folder before each test, so the tests that assert it
 * is empty afterwards check that the run undid its own additions. Each call of run owns a fresh
 * temporary working folder and deletes it whatever the outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sap.idm.vds.VdsTestServer;

/* Runs the Connector Testing Tool (Certification) with the example input of 001_part/example, one run per test
   type, against a VDS started from the shipped configuration 005_vds/config/vds.xml (FileBrowserConnector on the
   folder "C:" of the server), and checks the report the tool wrote to its log. */
public class CertificationRunTest {

	private static VdsTestServer server;
	/**
	 * Folder inside the server's working directory that the connector serves as its drive; tests
	 * read it directly to see what a run left behind.
	 */
	private static File drive;

	@BeforeClass
	public static void startServer() throws Exception {
		server = VdsTestServer.start(new File("005_vds/config/vds.xml"));
		drive = new File(server.getWorkDir(), "C:");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.stop();
	}

	/**
	 * Deleting and recreating the folder keeps each test from seeing entries left by an earlier or
	 * failed run.
	 */
	@Before
	public void emptyDrive() {
		delete(drive);
		drive.mkdir();
	}

	/**
	 * Recursive: listFiles gives null for a plain file or a missing path, which ends the descent,
	 * so children are removed before their parent; the results of delete are not checked.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		file.delete();
	}

	/* Lays out the example in a new working folder (files named .\conf\..., .\instr\..., .\regex\...), sets the test
	   type, the server's port and the given replacement in the instructions and expecteds file, runs the tool there
	   and returns its log */
	private static String run(String testType, String oldExpected, String newExpected) throws Exception {
		File dir = Files.createTempDirectory("ctt").toFile();
		try {
			File example = new File("001_part/example");
			// Each entry of the example folder is taken as a folder, and every file in it is
			// copied with the edits below.
			String[] parts = example.list();
			for (int i = 0; i < parts.length; i++) {
				String[] names = new File(example, parts[i]).list();
				for (int j = 0; j < names.length; j++) {
					// ISO-8859-1 maps each byte to one char and back, so bytes the edits do not
					// touch are written out unchanged.
					String text = new String(Files.readAllBytes(new File(example, parts[i] + "/" + names[j]).toPath()), "ISO-8859-1");
					// With (?m) the anchors match at each line, so every line starting "testType =
					// " or "port = " is replaced whole; the literal replace then swaps the given
					// text, e.g. "seed = 12345" for "seed = 1".
					text = text.replaceAll("(?m)^testType = .*$", "testType = " + testType)
							.replaceAll("(?m)^port = .*$", "port = " + server.getPort())
							.replace(oldExpected, newExpected);
					Files.write(new File(dir, ".\\" + parts[i] + "\\" + names[j]).toPath(), text.getBytes("ISO-8859-1"));
				}
			}

			// Launches the same Java runtime that runs the tests, with the test class path, so the
			// tool sees the same classes.
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// The export opens the JDK's internal LDAP package to class-path code.
			ProcessBuilder pb = new ProcessBuilder(java, "--add-exports", "java.naming/com.sun.jndi.ldap=ALL-UNNAMED",
					"-cp", System.getProperty("java.class.path"), "Certification");
			// The tool resolves its relative file names against this folder.
			pb.directory(dir);
			// Standard error is merged into output.txt, so output is kept even if the tool fails
			// before logging.
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File(dir, "output.txt"));
			Process p = pb.start();
			// On timeout the process is killed and awaited briefly before the folder is deleted in
			// finally, and then the test fails.
			if (!p.waitFor(120, TimeUnit.SECONDS)) {
				p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
				throw new IllegalStateException("Certification did not finish within 120 s");
			}
			String log = new String(Files.readAllBytes(new File(dir, ".\\log\\ConnectorTestingTool.log").toPath()), "ISO-8859-1");
			// The log is the failure message; requiring the final line checks that the tool ran to
			// its end rather than stopping midway.
			assertTrue(log, log.endsWith("Connector Testing Tool finished its execution" + System.lineSeparator()));
			return log;
		}
		finally {
			// Runs even when an assertion or the timeout throws, so no working folder is left
			// behind.
			delete(dir);
		}
	}

	/**
	 * Replacing the empty string with itself leaves the text as it is.
	 */
	private static String run(String testType) throws Exception {
		return run(testType, "", "");
	}

	/**
	 * Each fragment must occur somewhere in the log; a failure names the missing fragment and
	 * shows the whole log.
	 */
	private static void assertContains(String log, String[] lines) {
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i] + " not in:\n" + log, log.contains(lines[i]));
	}

	@Test
	public void instructionsRunExecutesEachInstructionAndChecksTheResultingEntries() throws Exception {
		String log = run("instructions");
		// The last fragment spans three lines; its \n are turned into the platform separator the
		// log is written with.
		assertContains(log, new String[] {
			"--Instructions testing process finished successfully",
			"Real value according to VDS for attribute \"content\"->[good byeagain]",
			"--Executed 2 \"A_LEGAL_DN\" test cases",
			"--Executed 1 \"MR_NORMAL_CASE\" test cases",
			"--Executed 1 \"MA_NORMAL_CASE\" test cases",
			"--Executed 2 \"D_EXISTING_ENTRY\" test cases",
			"----2 additions\n----2 deletions\n----2 modifications".replace("\n", System.lineSeparator())
		});
		// The run's deletions must have removed everything its additions put on the drive.
		assertEquals(0, drive.list().length);
	}

	@Test
	public void attributeDefinitionForSeveralNamedEntriesAppliesToEachOfThem() throws Exception {
		// The attribute definition is widened to two named entries, objectclass@file and
		// objectclass@folder, and the run must still succeed.
		String log = run("instructions", "attrs = {objectclass}", "attrs = {objectclass@file,objectclass@folder}");
		assertContains(log, new String[] {"--Instructions testing process finished successfully"});
	}

	@Test
	public void expectedsRunChecksEachExpectedResult() throws Exception {
		String log = run("expecteds");
		assertContains(log, new String[] {
			"--Instructions testing process finished successfully",
			"--Executed 9 \"EXPECTED\" test cases"
		});
		assertEquals(0, drive.list().length);
	}

	@Test
	public void expectedsRunStopsAtTheFirstResultTheConnectorDoesNotGive() throws Exception {
		// Flips the expected result of one mod_del from error to ok. The connector refuses it, so
		// the run aborts there after 5 of the 9 expected cases a plain run executes.
		String log = run("expecteds", "mod_del file=hello.txt,root=C {[content=helloworld]}\nresult error",
				"mod_del file=hello.txt,root=C {[content=helloworld]}\nresult ok");
		assertContains(log, new String[] {
			"Instructions testing process was aborted because some error occurred during the process. ERROR: ",
			"was expected to be accepted by the connector, but it was refused",
			"--Executed 5 \"EXPECTED\" test cases"
		});
	}

	@Test
	public void functionalityRunTriesEveryRequestedOperation() throws Exception {
		// A fixed seed of 1 replaces the example's. The deletion and modification fragments leave
		// out their leading counts, so only the totals tried are checked.
		String log = run("functionality", "seed = 12345", "seed = 1");
		assertContains(log, new String[] {
			"--Functionality test was executed successfully",
			"--10 entry ADDITIONS were tried out of 10",
			" entry DELETIONS were tried out of 5",
			" attribute MODIFICATIONS with REPLACE optionwere tried out of 5",
			"A_LEGAL_DN\" test cases",
			"A_DUPLICATE_DN\" test cases"
		});
	}

	@Test
	public void performanceRunTimesEveryRequestedOperation() throws Exception {
		// Timings vary, so only the counts and the heading of the total time are matched, not the
		// times themselves.
		String log = run("performance");
		assertContains(log, new String[] {
			"--Performance testing process finished successfully",
			"--10 entry additions out of 10",
			"--5 modifications with replace option out of 5",
			"--10 searches with base option out of 10",
			"--10 searches with one level option from the initial starting point out of 10",
			"Total consumed time by Performance Testing Process: "
		});
	}
}
