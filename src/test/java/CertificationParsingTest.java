/*
 * Drives the tool's parsers directly. A single configuration line is checked against a map of
 * identifiers to value patterns. A full general configuration is written to a temporary file and
 * read through a RandomAccessFile. Expected-result lines become Expected objects, or null when
 * they are bad. A deletion test case runs on an entry with no attributes. GeneralConfiguration and
 * FileParsingMethods.nLine are static, so every read resets the line counter first, and the
 * getters report whatever the last read stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/* The parsing rules of the Connector Testing Tool (Certification): configuration lines,
   the general configuration file and the expected lines; and a test case with nothing to run. */
public class CertificationParsingTest {

	@Test
	public void configurationLineWithUnknownIdentifierOrIllegalValueIsRejected() throws Exception {
		// The map pairs each allowed identifier with a pattern its value must match. parseLinePar
		// splits "ID = abc" into the identifier and the value.
		MyHashMap legal = new MyHashMap();
		legal.put("ID", "[a-z]+");
		assertArrayEquals(new String[] {"ID", "abc"}, FileParsingMethods.parseLinePar("ID = abc", legal, 1));
		// Each bad line breaks one rule: the first has an identifier not in the map, the second a
		// value outside the pattern, and the third has no equals sign.
		String[] bad = {"Id2 = abc", "ID = ab1", "ID abc"};
		for (int i = 0; i < bad.length; i++) {
			try {
				FileParsingMethods.parseLinePar(bad[i], legal, 1);
				// fail throws an AssertionError, which is an Error, not an Exception, so the catch
				// below does not swallow an accepted bad line.
				fail("accepted: " + bad[i]);
			}
			catch (Exception expected) {
			}
		}
	}

	/**
	 * Every line is in the order readParams expects. The password line has an empty value, and the
	 * test cases are names in braces separated by commas.
	 */
	private static final String GENERAL_CONFIGURATION =
		"# comment\n" +
		"testType = Instructions\n" +
		"time = -1\n" +
		"seed = 7\n" +
		"startingPoint = root=ctt\n" +
		"dnEqualsByValues = YES\n" +
		"server = localhost\n" +
		"port = 3890\n" +
		"user = cn=admin\n" +
		"password =\n" +
		"securityOption = none\n" +
		"sizeLimit = 0\n" +
		"timeLimit = 0\n" +
		"additions = 1\n" +
		"deletions = 2\n" +
		"modificationsAdd = 3\n" +
		"modificationsDel = 4\n" +
		"modificationsRep = 5\n" +
		"baseSearches = 6\n" +
		"oneLevelSearches = 7\n" +
		"oneLevelSearchesFromSP = 8\n" +
		"testCasesYes = {A_LEGAL_DN,MA_NORMAL_CASE}\n" +
		"testCasesNo = {}\n";

	/**
	 * Closes the RandomAccessFile in finally, so the failing cases in the loop below do not leave
	 * files open.
	 */
	private static void readGeneralConfiguration(String text) throws Exception {
		File file = File.createTempFile("GeneralConfiguration", ".conf");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// nLine is a static counter shared by all reads, so it is reset to make each read count
		// from the first line.
		FileParsingMethods.nLine = 0;
		try {
			GeneralConfiguration.readParams(raf);
		}
		finally {
			raf.close();
		}
	}

	@Test
	public void generalConfigurationIsReadInItsFixedOrder() throws Exception {
		readGeneralConfiguration(GENERAL_CONFIGURATION);
		assertEquals("Instructions", GeneralConfiguration.getTestType());
		assertEquals(-1L, GeneralConfiguration.getTime());
		assertEquals(7, GeneralConfiguration.getSeed());
		assertTrue(GeneralConfiguration.isDnEqualsByValues());
		assertEquals("cn=admin", GeneralConfiguration.getUser());
		assertEquals("", GeneralConfiguration.getPassword());
		// The value none is stored as null, not as a string.
		assertNull(GeneralConfiguration.getSecurityOption());
		assertEquals(8, GeneralConfiguration.getOneLevelSearchesFromSP());
		// Names in testCasesYes map to "yes". Since testCasesNo is empty, the map holds only the
		// two named cases.
		assertEquals("yes", GeneralConfiguration.getTestCases().get("A_LEGAL_DN"));
		assertEquals(2, GeneralConfiguration.getTestCases().size());
	}

	@Test
	public void generalConfigurationWithABadLineIsRejected() {
		// Each pair is a text to find and its replacement, and each makes one change to the valid
		// configuration: swapped lines, a zero or non-numeric seed, an unknown test type, an
		// unknown case name, a case listed as both yes and no, an extra unknown line, and a
		// missing last line.
		String[][] mends = {
			{"time = -1\nseed = 7\n", "seed = 7\ntime = -1\n"},		// out of order
			{"seed = 7", "seed = 0"},
			{"seed = 7", "seed = seven"},
			{"testType = Instructions", "testType = exhaustive"},
			{"{A_LEGAL_DN,MA_NORMAL_CASE}", "{A_LEGAL_DN,NO_SUCH_CASE}"},
			{"testCasesNo = {}", "testCasesNo = {A_LEGAL_DN}"},
			{"testCasesNo = {}\n", "testCasesNo = {}\nextra = 1\n"},
			{"oneLevelSearchesFromSP = 8\n", ""}
		};
		for (int i = 0; i < mends.length; i++) {
			// String.replace changes every occurrence, and each search text occurs exactly once in
			// the configuration.
			String text = GENERAL_CONFIGURATION.replace(mends[i][0], mends[i][1]);
			try {
				readGeneralConfiguration(text);
				fail("accepted: " + mends[i][1]);
			}
			catch (Exception expected) {
			}
		}
	}

	@Test
	public void expectedLinesAreParsedAndBadOnesGiveNull() {
		// The DN runs up to the brace. Attributes are bracketed name=value pairs with values split
		// on '|'. So "x y|z" gives content two values, and other=, with nothing after the equals
		// sign, gives none.
		Expected e = Expected.makeExpected("exists JSEFile=a.txt,root=ctt {[content=x y|z],[other=]}", 3);
		assertNotNull(e);
		assertEquals(Expected.EXISTS, e.getType());
		assertEquals("JSEFile=a.txt,root=ctt", e.getDn());
		assertEquals(2, e.getAttributes().size());
		MyAttribute content = (MyAttribute) e.getAttributes().elementAt(0);
		assertEquals("content", content.getName());
		assertEquals(2, content.getNumbOfValues());
		assertEquals(0, ((MyAttribute) e.getAttributes().elementAt(1)).getNumbOfValues());

		// The upper-case keyword RESULT is accepted, and Error is not an OK result.
		assertFalse(Expected.makeExpected("RESULT Error", 1).isResultOk());
		assertEquals(Expected.NOT_EXISTS, Expected.makeExpected("not_exists JSEDir=d,root=ctt", 1).getType());

		// Each line gives null rather than an exception: an unknown result word, a missing DN, a
		// DN without a value, an unclosed brace, attributes on not_exists, an attribute without a
		// name, and an unknown keyword.
		String[] bad = {"result maybe", "exists", "exists JSEFile", "exists JSEFile=a,root=ctt {[content=x]",
				"not_exists JSEFile=a,root=ctt {[content=x]}", "exists JSEFile=a,root=ctt {[=x]}", "present JSEFile=a,root=ctt"};
		for (int i = 0; i < bad.length; i++)
			assertNull(bad[i], Expected.makeExpected(bad[i], 1));
	}

	@Test
	public void deletionCaseThatFindsNoEntryToDeleteIsSkipped() {
		// The test case draws from this static generator, so a fixed seed makes its choices
		// repeatable.
		Globals.randGen = new Random(1);
		Entry noAttributes = new Entry("dir=d,root=ctt", new Vector(), true);
		// The EntrySet is empty and the entry has no attributes, so there is nothing to delete.
		// test() still returns true for the skipped case.
		assertTrue(new TestCase_D_ILLEGAL_DN_VAL(null, noAttributes, new EntrySet()).test());
	}
}
