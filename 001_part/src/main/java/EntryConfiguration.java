/*
 * Reads the entry configuration file, turns each entry in it into an EntryDefinition and registers
 * it in Globals. readFile resets the shared line counter nLine and calls readEntry repeatedly.
 * readEntry gathers parameter lines until a line starting with '@' or the end of the file, and
 * checks each line against the pattern that IDS_LEGAL_VALUES holds for its id. Each finished
 * definition is checked for a clashing ID or RDN and then indexed by ID, by RDN id when it has
 * one, and by its properties. EntryDefinition looks up the entries it extends in Globals while it
 * is being built, so those entries must come earlier in the file.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

class EntryConfiguration extends FileParsingMethods {
	/* Regular expressions */
	private static final String RE_ID 		= "[-0-9A-Za-z_]+";
	private static final String RE_EXTENDS 	= "\\["+RE_ID+"(,"+RE_ID+")*\\]";
	private static final String RE_FRDNVAL 	= "(<"+RE_ID+">)+(\\?|\\*|\\+|)";
	private static final String RE_RDNVAL 	= "("+RE_FRDNVAL+"|"+RE_ID+")";
	/**
	 * The first pair's value must use the <..> form, and the last pair's value must be a plain ID.
	 * For example, "a=<x>+,b=c" matches: "a=<x>+" fills the first part, the optional middle group
	 * repeats zero times, and ",b=c" closes it.
	 */
	private static final String RE_RDN 		= RE_ID+"="+RE_FRDNVAL+"(,"+RE_ID+"="+
			RE_RDNVAL+")*,"+RE_ID+"="+RE_ID;
	private static final String RE_LIST	 	= "\\{"+RE_ID+"(,"+RE_ID+")*\\}";
	/**
	 * Matches "yes" or "no" in any letter case, such as "YeS".
	 */
	private static final String RE_BOOL	 	= "((y|Y)(e|E)(s|S))|((n|N)(o|O))";
	
	/* Reg. Expressions of the properties */
	private static final String RE_TC_PROP_ID	= "[A-Za-z_]+";
	private static final String RE_TC_PROP_LIST= "\\{"+RE_TC_PROP_ID+"(,"+RE_TC_PROP_ID+")*\\}";
	
	/* Associate the attributes with the regular expressions */
	private static final MyHashMap IDS_LEGAL_VALUES = 
	new MyHashMap () { { 
		put ("extends", RE_EXTENDS);
		put ("RDN", 	RE_RDN);
		put ("ID", 		RE_ID);
		put ("testCasesYes", RE_TC_PROP_LIST);
		put ("testCasesNo", RE_TC_PROP_LIST);
		put ("must", 	RE_LIST);
		put ("may", 	RE_LIST);
		put ("automaticMust", 	RE_LIST);
		put ("automaticMay", 	RE_LIST);
		put ("allowsNoValue", 	RE_LIST);
		put ("appendable", 	RE_LIST);
		put ("multivalue", 	RE_LIST);
		put ("allowsDuplicate", 	RE_LIST);
		put ("modifiable", 	RE_LIST);
		put ("virtual", 	RE_LIST);
	}
	};
	
	/* Attributes with a special internal structure */
	private static MyHashMap SPECIAL_PARSING = new MyHashMap() { { 
		// parseParts receives this map together with SPECIAL_VALUES, so both maps use the same
		// keys.
		put ("testCasesYes", 	Globals.TEST_CASES);
		put ("testCasesNo", 	Globals.TEST_CASES);
	} };
	
	private static MyHashMap SPECIAL_VALUES = new MyHashMap() { { 
		put ("testCasesYes", 	new String[] { "yes", "test case" });
		put ("testCasesNo", 	new String[] { "no", "test case" });
	} };
	
	/* Configuration file constants */
	private static String CONFIGURATION_FILE = ".\\conf\\EntryConfiguration.conf"; // Configuration file of the Entries 

	/**
	 * Reads the parameters of one entry definition, up to a line starting with '@'
	 * or the end of the file.
	 * @return the entry definition, or null if there are no more entries
	 * @throws Exception
	 */
	private static EntryDefinition readEntry (RandomAccessFile raf) throws Exception{
		String []idVal;
		String line;
		MyHashMap currentParams = new MyHashMap();
		
		// The '@' line is consumed here, so the next call starts reading at the following entry.
		while ((line=readLine(raf, 0)) != null && !line.startsWith("@")) {
			idVal = parseLinePar (line, IDS_LEGAL_VALUES, nLine);
			Vector idVals = parseParts (idVal[0], idVal[1], SPECIAL_PARSING, SPECIAL_VALUES);
			
			for (int i=0; i<idVals.size(); ++i){
				idVal = (String [])idVals.elementAt(i);
				// The check runs over every part returned by parseParts, so a clash between
				// expanded parts also fails.
				if (currentParams.containsKey(idVal[0])) {
					Loggin.Log (Globals.indent()+"ERROR: Duplicate parameter \""+idVal[0]+"\" in line: "+nLine);
					throw new Exception();
				}
				currentParams.put(idVal[0], idVal[1]);
			}
		}
		
		// Null is returned only at end of file with nothing gathered. An '@' line with no
		// parameters before it still builds a definition from an empty map, and that definition
		// fails the mandatory ID check.
		if (line == null)
			if (currentParams.size() == 0)
				return null;
		
		try {
			return (new EntryDefinition(currentParams));
		}
		catch (Exception exc) {
			// The constructor logs its own reason, so only a bare Exception is rethrown here.
			throw new Exception();
		}
	}

	/**
	 * Reads the entry configuration file and registers its entry definitions.
	 * @throws Exception
	 */
	static void readFile () throws Exception{
		EntryDefinition eDef;
		
		Loggin.Log (Globals.indent()+"Reading entry configuration file...");
		Globals.incIndent();
		
		try {
			File file = new File(CONFIGURATION_FILE);
			if ((!file.exists()) || (file.isDirectory())) {
				Loggin.Log (Globals.indent()+"ERROR: The configuration file "+CONFIGURATION_FILE+" does not exist");
				throw new Exception();
			}
			RandomAccessFile raf = new RandomAccessFile (CONFIGURATION_FILE, "rw");
			// nLine is static and shared, so it is reset here to make the line numbers in error
			// messages count from this file's start.
			nLine = 0;
			
			while ((eDef=readEntry (raf)) != null) {
				if ((eDef.getRdnId() != null) && Globals.getEntDefByRDNID().containsKey(eDef.getRdnId())) {
					Loggin.Log (Globals.indent()+"ERROR: Two entry definitions with the same RDN: \""+eDef.getRDN()+"\"");
					throw new Exception();
				}
				if (Globals.getEntDefByID().containsKey(eDef.getId())) {
					Loggin.Log (Globals.indent()+"ERROR: Two entry definitions with the same ID: \""+eDef.getId()+"\"");
					throw new Exception();
				}
				Globals.addEntDefByID(eDef.getId(), eDef);
				if (eDef.getRdnId() != null) {
					if (Globals.getEntDefByRDNID().containsKey(eDef.getRdnId())) {
						Loggin.Log (Globals.indent()+"ERROR: There at least are two entries specifications " +
								"with the same DN specification");
						throw new Exception();
					}
					Globals.addEntDefByRDNID(eDef.getRdnId(), eDef);
				}
				Globals.addProps (eDef.getId(), eDef.getProperties());
			}
			
			raf.close();
			Loggin.Log (Globals.indent()+"Entries configuration file read successfully");
		}
			
		catch (Exception exc) {
			Loggin.Log (Globals.indent()+"ERROR: Error reading entries configuration file");
			throw new Exception();
		}
		
		finally {
			// The finally block undoes incIndent whether the read succeeds or fails, so later log
			// lines keep their indentation.
			Globals.decIndent();
			Loggin.Log (Globals.indent()+"Entry configuration file reading finished");
		}
	}
}
