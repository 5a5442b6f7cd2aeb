/*
 * Reads the attribute configuration file one definition at a time and registers each parsed
 * AttributeDefinition in Globals. readAttribute gathers name/value pairs until a line starting
 * with "@" or end of file, then builds the definition. readFile records each definition by ID, and
 * for every attribute and entry it covers, stores its properties and the definition under a
 * combined key. A definition can only extend definitions that appear earlier in the file.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;

class AttributeConfiguration extends FileParsingMethods {
    
    //Parameter identifiers
    final static String EXTENDS = "extends";
    final static String ATTRS = "attrs";
    final static String ID = "ID";
    final static String LEGAL_VALUES = "legalValues";
    
    final static String PROPERTIES_YES = "propertiesYes";
    final static String PROPERTIES_NO = "propertiesNo";
    
    //Regular expressions
    private final static String RE_ID = "[-0-9A-Za-z_]+";
    
    private final static String RE_ATTR_LIST_ID = "([-0-9A-Za-z_]+|[-0-9A-Za-z_]+@[-0-9A-Za-z_]+)";
    /**
     * Matches a braced, comma-separated list such as {size,color@E1}, where an item may name a
     * single entry after "@".
     */
    private final static String RE_ATTR_LIST = "\\{" + RE_ATTR_LIST_ID + "(," + RE_ATTR_LIST_ID + ")*\\}";
    /**
     * Matches a bracketed parent list such as [base,numeric].
     */
    private final static String RE_EXTENDS = "\\[" + RE_ID + "(," + RE_ID + ")*\\]";
    
    private final static String RE_TC_PROP_ID = "[A-Za-z_]+";
    private final static String RE_TC_PROP_LIST = "\\{" + RE_TC_PROP_ID + "(," + RE_TC_PROP_ID + ")*\\}";
    
    //Maps each parameter name of an attribute definition to the regular expression of its legal values
    private final static MyHashMap IDS_LEGAL_VALUES = new MyHashMap() {{
	put(ID, RE_ID);
	put(EXTENDS, RE_EXTENDS);
	put(ATTRS, RE_ATTR_LIST);
	put(LEGAL_VALUES, RE_ID);
	put("testCasesYes", RE_TC_PROP_LIST);
	put("testCasesNo", RE_TC_PROP_LIST);
	put("propertiesYes", RE_TC_PROP_LIST);
	put("propertiesNo", RE_TC_PROP_LIST);
    }};
    
    /**
     * Only these four parameters get special splitting; parseParts receives this map together with
     * SPECIAL_VALUES.
     */
    private static MyHashMap SPECIAL_PARSING = new MyHashMap() {{
	put("testCasesYes", Globals.ATT_TEST_CASES);
	put("testCasesNo", Globals.ATT_TEST_CASES);
	put("propertiesYes", Globals.PROPERTIES);
	put("propertiesNo", Globals.PROPERTIES);
    }};
    
    private static MyHashMap SPECIAL_VALUES = new MyHashMap() {{
	put("testCasesYes", new String[] { "yes", "test case" });
	put("testCasesNo", new String[] { "no", "test case" });
	put("propertiesYes", new String[] { "yes", "property" });
	put("propertiesNo", new String[] { "no", "property" });
    }};
    
    private static String CONFIGURATION_FILE = ".\\conf\\AttributeConfiguration.conf";
    
    private static AttributeDefinition readAttribute(RandomAccessFile raf) throws Exception {
	MyHashMap currentParams = new MyHashMap();
	while (true) {
	    String line = readLine(raf, 0);
	    // End of file with nothing gathered means there are no more definitions, and readFile
	    // stops its loop on this null.
	    if (line == null && currentParams.size() == 0) {
		return null;
	    } else if (line == null || line.startsWith("@")) {
		//End of file or end of the current definition
		try {
		    return new AttributeDefinition(currentParams);
		} catch (Exception exc) {
		    throw new Exception();
		}
	    } else {
		// parseLinePar splits the line into a name and a value checked against IDS_LEGAL_VALUES;
		// parseParts may turn that into several name/value pairs, and each pair is checked for
		// duplicates below.
		String[] idVal = parseLinePar(line, IDS_LEGAL_VALUES, nLine);
		Vector idVals = parseParts(idVal[0], idVal[1], SPECIAL_PARSING, SPECIAL_VALUES);
		for (int i = 0; i < idVals.size(); i++) {
		    idVal = (String[])idVals.elementAt(i);
		    // A parameter given twice in one definition makes the whole file read fail.
		    if (currentParams.containsKey(idVal[0])) {
			Loggin.Log(Globals.indent() + "ERROR: Duplicate parameter \"" + idVal[0] + "\" in line: " + nLine);
			throw new Exception();
		    } else {
			currentParams.put(idVal[0], idVal[1]);
		    }
		}
	    }
	}
    }
    
    static void readFile() throws Exception {
	Loggin.Log(Globals.indent() + "Reading attributes configuration file...");
	Globals.incIndent();
	try {
	    File file = new File(CONFIGURATION_FILE);
	    if (!file.exists() || file.isDirectory()) {
		Loggin.Log(Globals.indent() + "ERROR: The configuration file " + CONFIGURATION_FILE + " does not exist");
		throw new Exception();
	    }
	    // nLine, shared through FileParsingMethods, is reset before reading so error messages
	    // refer to lines of this file.
	    nLine = 0;
	    RandomAccessFile raf = new RandomAccessFile(CONFIGURATION_FILE,"rw");
	    while (true) {
		AttributeDefinition aDef = readAttribute(raf);
		if (aDef == null) {
		    break;
		} else {
		    // Registered before the next definition is read, because later definitions look up
		    // their parents in this table.
		    Globals.addAttDefByID(aDef.getId(), aDef);
		    
		    MyHashMap atts = aDef.getAttrList();
		    if (atts != null) {
			Iterator it = atts.keySet().iterator();
			while (it.hasNext()) {
			    String attrName = (String)it.next();
			    
			    //Update ENTS with the current properties of this attribute
			    MyHashMap ents = (MyHashMap)atts.get(attrName);
			    Iterator itE = ents.keySet().iterator();
			    while (itE.hasNext()) {
				String eId = (String)itE.next();
				
				MyHashMap props = new MyHashMap();
				// Every entry the attribute covers gets the same properties map, keyed under the
				// attribute name.
				props.put(attrName, aDef.getProperties());
				Globals.addProps(eId, props);
				
				// The attribute name and entry ID are joined with a fixed separator string to form
				// a single lookup key.
				String idWithSep = attrName + "9nxs465vfhtgy75gjhsdj845yjhsfdh7nfd3hb" + eId;
				Globals.addAttDefByAtt_Separ_Ent(idWithSep, aDef);
			    }
			}
		    }
		}
	    }
	    raf.close();
	    Loggin.Log(Globals.indent() + "Attributes configuration file read successfully");
	} catch (Exception exc) {
	    Loggin.Log(Globals.indent() + "ERROR: Error reading attributes configuration file");
	    throw new Exception();
	} finally {
	    Globals.decIndent();
	    Loggin.Log(Globals.indent() + "Attribute configuration file reading finished");
	}
    }
}
