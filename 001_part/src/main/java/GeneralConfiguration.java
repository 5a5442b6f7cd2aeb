import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/*
 This class reads the general configuration file of the Connector Testing Tool and gives access to its
 parameters: the test type and its limits, the connection to the server and the test cases switched on or
 off for every entry definition. The file holds one "identifier = value" line per parameter, in the fixed
 order of PARAMETERS; blank lines and lines starting with '#' are skipped.
*/
class GeneralConfiguration extends FileParsingMethods {

	/* Parameter identifiers */
	final static String TEST_TYPE = "testType";
	final static String TIME = "time";
	final static String SEED = "seed";
	final static String STARTING_POINT = "startingPoint";
	final static String DN_EQUALS_BY_VALUES = "dnEqualsByValues";
	final static String SERVER = "server";
	final static String PORT = "port";
	final static String USER = "user";
	final static String PASSWORD = "password";
	final static String SECURITY_OPTION = "securityOption";
	final static String SIZE_LIMIT = "sizeLimit";
	final static String TIME_LIMIT = "timeLimit";
	final static String ADDITIONS = "additions";
	final static String DELETIONS = "deletions";
	final static String MODIFICATIONS_ADD = "modificationsAdd";
	final static String MODIFICATIONS_DEL = "modificationsDel";
	final static String MODIFICATIONS_REP = "modificationsRep";
	final static String BASE_SEARCHES = "baseSearches";
	final static String ONE_LEVEL_SEARCHES = "oneLevelSearches";
	final static String ONE_LEVEL_SEARCHES_FROM_SP = "oneLevelSearchesFromSP";

	/* Regular expressions of the legal values */
	private static final String RE_WORD = "[a-zA-Z]+";
	private static final String RE_DN = "(\\.+=\\.+,)*\\.+=\\.+";
	private static final String RE_BOOL = "((y|Y)(e|E)(s|S))|((n|N)(o|O))";
	private static final String RE_ANY = "\\.+";
	private static final String RE_ANY_OR_EMPTY = "\\.*";
	private static final String RE_SECURITY = "((n|N)(o|O)(n|N)(e|E))|((s|S)(s|S)(l|L))";
	private static final String RE_TC_LIST = "\\{([A-Za-z_]+(,[A-Za-z_]+)*)?\\}";

	/* The parameters in the order they must appear, each with the regular expression of its legal values */
	private static final String[][] PARAMETERS = {
		{TEST_TYPE, RE_WORD},
		{TIME, "INTEGER"},
		{SEED, "INTEGER"},
		{STARTING_POINT, RE_DN},
		{DN_EQUALS_BY_VALUES, RE_BOOL},
		{SERVER, RE_ANY},
		{PORT, "INTEGER"},
		{USER, RE_ANY_OR_EMPTY},
		{PASSWORD, RE_ANY_OR_EMPTY},
		{SECURITY_OPTION, RE_SECURITY},
		{SIZE_LIMIT, "INTEGER"},
		{TIME_LIMIT, "INTEGER"},
		{ADDITIONS, "INTEGER"},
		{DELETIONS, "INTEGER"},
		{MODIFICATIONS_ADD, "INTEGER"},
		{MODIFICATIONS_DEL, "INTEGER"},
		{MODIFICATIONS_REP, "INTEGER"},
		{BASE_SEARCHES, "INTEGER"},
		{ONE_LEVEL_SEARCHES, "INTEGER"},
		{ONE_LEVEL_SEARCHES_FROM_SP, "INTEGER"},
		{TEST_CASES_YES, RE_TC_LIST},
		{TEST_CASES_NO, RE_TC_LIST}
	};

	private static final String[] TEST_TYPES = {
		Tester.FUNCTIONALITY, Tester.PERFORMANCE, Tester.INSTRUCTIONS, Tester.EXPECTEDS
	};

	/* Test case lists: the test cases of both lists are checked against the ones of the tool */
	private static MyHashMap SPECIAL_PARSING = new MyHashMap() { {
		put (TEST_CASES_YES, Globals.TEST_CASES);
		put (TEST_CASES_NO, Globals.TEST_CASES);
	} };

	private static MyHashMap SPECIAL_VALUES = new MyHashMap() { {
		put (TEST_CASES_YES, new String[] { "yes", "test case" });
		put (TEST_CASES_NO, new String[] { "no", "test case" });
	} };

	private static String CONFIGURATION_FILE = ".\\conf\\GeneralConfiguration.conf";

	/* Parameter values */
	private static String testType = null;
	private static long time = 0L;
	private static int seed = 0;
	private static String startingPoint = null;
	private static boolean dnEqualsByValues = false;
	private static String server = null;
	private static String port = null;
	private static String user = null;
	private static String password = null;
	private static String securityOption = null;
	private static int sizeLimit = 0;
	private static int timeLimit = 0;
	private static int additions = 0;
	private static int deletions = 0;
	private static int modificationsAdd = 0;
	private static int modificationsDel = 0;
	private static int modificationsRep = 0;
	private static int baseSearches = 0;
	private static int oneLevelSearches = 0;
	private static int oneLevelSearchesFromSP = 0;
	private static MyHashMap testCases = new MyHashMap();

	/**
	 * Reads the parameters, in their fixed order, from the general configuration file.
	 * @throws Exception when a parameter is missing, out of order or has an illegal value
	 */
	static void readParams(RandomAccessFile raf) throws Exception {
		String[] vals = new String[PARAMETERS.length];
		int[] lines = new int[PARAMETERS.length];
		for (int i = 0; i < PARAMETERS.length; i++) {
			vals[i] = parseLine(readLine(raf, 0), PARAMETERS[i][0], PARAMETERS[i][1], nLine);
			lines[i] = nLine;
		}

		String line = readLine(raf, 0);
		if (line != null) {
			Loggin.Log (Globals.indent()+"ERROR: Unexpected line "+nLine+" after the last parameter \""+TEST_CASES_NO+"\"");
			throw new Exception();
		}

		testType = vals[0];
		boolean legalType = false;
		for (int i = 0; i < TEST_TYPES.length; i++)
			legalType |= testType.equalsIgnoreCase(TEST_TYPES[i]);
		if (!legalType) {
			Loggin.Log (Globals.indent()+"ERROR: Unknown test type \""+testType+"\". The legal ones are: "+
					Tester.FUNCTIONALITY+", "+Tester.PERFORMANCE+", "+Tester.INSTRUCTIONS+" and "+Tester.EXPECTEDS);
			throw new Exception();
		}

		time = makeInteger(vals[1], true, TIME, lines[1]);
		seed = makeInteger(vals[2], false, SEED, lines[2]);
		if (seed == 0) {
			Loggin.Log (Globals.indent()+"ERROR: The parameter \""+SEED+"\" must be greater than zero");
			throw new Exception();
		}
		startingPoint = vals[3];
		dnEqualsByValues = vals[4].equalsIgnoreCase("yes");
		server = vals[5];
		makeInteger(vals[6], false, PORT, lines[6]);
		port = vals[6];
		user = vals[7];
		password = vals[8];
		securityOption = vals[9].equalsIgnoreCase("none") ? null : vals[9].toLowerCase();
		sizeLimit = makeInteger(vals[10], false, SIZE_LIMIT, lines[10]);
		timeLimit = makeInteger(vals[11], false, TIME_LIMIT, lines[11]);
		additions = makeInteger(vals[12], false, ADDITIONS, lines[12]);
		deletions = makeInteger(vals[13], false, DELETIONS, lines[13]);
		modificationsAdd = makeInteger(vals[14], false, MODIFICATIONS_ADD, lines[14]);
		modificationsDel = makeInteger(vals[15], false, MODIFICATIONS_DEL, lines[15]);
		modificationsRep = makeInteger(vals[16], false, MODIFICATIONS_REP, lines[16]);
		baseSearches = makeInteger(vals[17], false, BASE_SEARCHES, lines[17]);
		oneLevelSearches = makeInteger(vals[18], false, ONE_LEVEL_SEARCHES, lines[18]);
		oneLevelSearchesFromSP = makeInteger(vals[19], false, ONE_LEVEL_SEARCHES_FROM_SP, lines[19]);

		testCases = new MyHashMap();
		for (int i = 20; i <= 21; i++) {
			Vector idVals = parseParts(PARAMETERS[i][0], vals[i], SPECIAL_PARSING, SPECIAL_VALUES);
			for (int j = 0; j < idVals.size(); j++) {
				String[] idVal = (String[]) idVals.elementAt(j);
				if (testCases.containsKey(idVal[0])) {
					Loggin.Log (Globals.indent()+"ERROR: The test case \""+idVal[0]+"\" is listed twice in the " +
							"parameters \""+TEST_CASES_YES+"\" and \""+TEST_CASES_NO+"\"");
					throw new Exception();
				}
				testCases.put(idVal[0], idVal[1]);
			}
		}
	}

	/**
	 * Reads the general configuration file.
	 * @throws Exception
	 */
	static void readFile () throws Exception {
		Loggin.Log (Globals.indent()+"Reading general configuration file...");
		Globals.incIndent();

		try {
			File file = new File(CONFIGURATION_FILE);
			if ((!file.exists()) || (file.isDirectory())) {
				Loggin.Log (Globals.indent()+"ERROR: The configuration file "+CONFIGURATION_FILE+" does not exist");
				throw new Exception();
			}
			RandomAccessFile raf = new RandomAccessFile (CONFIGURATION_FILE, "rw");
			nLine = 0;
			readParams(raf);
			raf.close();
			Loggin.Log (Globals.indent()+"General configuration file read successfully");
		}
		catch (Exception exc) {
			Loggin.Log (Globals.indent()+"ERROR: Error reading general configuration file");
			throw new Exception();
		}
		finally {
			Globals.decIndent();
			Loggin.Log (Globals.indent()+"General configuration file reading finished");
		}
	}

	static String getTestType() {
		return testType;
	}

	/* Seconds; zero stops the tool and a negative value means no limit */
	static long getTime() {
		return time;
	}

	static int getSeed() {
		return seed;
	}

	static String getStartingPoint() {
		return startingPoint;
	}

	/* Whether two DNs are equal when their values are, whatever their attribute names */
	static boolean isDnEqualsByValues() {
		return dnEqualsByValues;
	}

	static String getServer() {
		return server;
	}

	static String getPort() {
		return port;
	}

	static String getUser() {
		return user;
	}

	static String getPassword() {
		return password;
	}

	/* null when no security protocol is used */
	static String getSecurityOption() {
		return securityOption;
	}

	static int getSizeLimit() {
		return sizeLimit;
	}

	static int getTimeLimit() {
		return timeLimit;
	}

	static int getAdditions() {
		return additions;
	}

	static int getDeletions() {
		return deletions;
	}

	static int getModificationsAdd() {
		return modificationsAdd;
	}

	static int getModificationsDel() {
		return modificationsDel;
	}

	static int getModificationsRep() {
		return modificationsRep;
	}

	static int getBaseSearches() {
		return baseSearches;
	}

	static int getOneLevelSearches() {
		return oneLevelSearches;
	}

	static int getOneLevelSearchesFromSP() {
		return oneLevelSearchesFromSP;
	}

	/* Test case id -> "yes"/"no", the default of every entry definition */
	static MyHashMap getTestCases() {
		return testCases;
	}
}
