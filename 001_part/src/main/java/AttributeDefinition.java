/*
 * Builds one attribute definition from its parameter map and resolves inheritance from parent
 * definitions already registered in Globals. The constructor runs its steps in a fixed order.
 * First it sorts parameters into fields and checks the parents. Next it turns the legal values
 * into a regular expression plus sample illegal strings, and inherits missing legal values. It
 * then merges test cases and properties from the parents. Last, it maps each listed attribute to
 * the entry identifiers it applies to. The accessors then supply legal and illegal sample values
 * and legality checks.
 */
import java.util.Iterator;
import java.util.Vector;

public class AttributeDefinition extends Definition {
    
    final static String ATTRS = "attrs";
    final static String LEGAL_VALUES = "legalValues";
    /**
     * Only the keys matter; a definition without ID is rejected before any field is set.
     */
    private final static MyHashMap MANDATORY = new MyHashMap() {{
	put("ID", "");
    }};
    
    /**
     * Parent definition IDs in the order written; this order decides which parent wins during
     * inheritance.
     */
    private Vector extend = null;
    private MyHashMap attrs = null;
    private String id = null;
    private String legalValues = null;
    private RegularExpression legals = null;
    /**
     * Sample illegal strings generated from legals; null when there are no legal values.
     */
    private Vector illegals = null;
    
    //Maps each attribute name to a map whose keys are the identifiers of the entries the attribute applies to
    private MyHashMap attrList = null;
    
    AttributeDefinition(MyHashMap params) throws Exception {
	if (!params.keySet().containsAll(MANDATORY.keySet())) {
	    Loggin.Log(Globals.indent() + "ERROR: Not all the mandatory parameters were found in the current attribute definition");
	    throw new Exception();
	}
	
	MyHashMap tempTestCases = new MyHashMap();
	MyHashMap tempProperties = new MyHashMap();
	
	Iterator it = params.keySet().iterator();
	while (it.hasNext()) {
	    String key = (String)it.next();
	    String val = (String)params.get(key);
	    
	    if (!addParam(key, val, tempTestCases, tempProperties)) {
		throw new Exception();
	    }
	}
	
	// Runs before inherit and the merge methods, which fetch parents from Globals without checking
	// that they exist.
	if (extend != null && !checkExtend()) {
	    throw new Exception();
	}
	
	if (legalValues != null && !createLegalAndIllegalValues()) {
	    throw new Exception();
	}
	
	//Without own legal values, take those of the first parent that has them
	inherit();
	
	// Checked after inheritance, so attributes are allowed when the legal values come from a
	// parent.
	if (legalValues == null && attrs != null) {
	    Loggin.Log(Globals.indent() + "ERROR: There are attributes assigned to the attribute definition with ID: \"" + id + "\" which have not any assigned legal value");
	    throw new Exception();
	}
	
	//In this method extend has all the parents ready
	createTestCases(tempTestCases);
	//In this method extend has all the parents ready
	createProperties(tempProperties);
	
	createAttrsList();
    }
    
    private boolean addParam(String paramId, String paramVal, MyHashMap tempTestCases, MyHashMap tempProperties) {
	// Names are matched ignoring case; any name that is not a known property is kept as a test
	// case parameter.
	if (paramId.equalsIgnoreCase("extends")) {
	    extend = GenericMethods.fromArrStringToVector(GenericMethods.collectStrings(paramVal, '[', ']', ","));
	} else if (paramId.equalsIgnoreCase(ATTRS)) {
	    attrs = GenericMethods.fromArrStringToMyHashMap(GenericMethods.collectStrings(paramVal, '{', '}', ","));
	} else if (paramId.equalsIgnoreCase("ID")) {
	    id = GenericMethods.cleanTrailingAndLeadingSpaces(paramVal);
	} else if (paramId.equalsIgnoreCase(LEGAL_VALUES)) {
	    legalValues = paramVal;
	} else if (Globals.PROPERTIES.containsKey(paramId)) {
	    tempProperties.put(paramId, paramVal);
	} else {
	    tempTestCases.put(paramId, paramVal);
	}
	return true;
    }
    
    /**
     * Takes legalValues, legals and illegals together from the first parent, in extend order, that
     * has legal values. For example, with extends [A,B] where only B has them, B's values are
     * used.
     */
    private void inherit() {
	if (legalValues != null) {
	    return;
	} else if (extend == null) {
	    return;
	} else {
	    MyHashMap aDefs = Globals.getAttDefByID();
	    for (int i=0; legalValues == null && i<extend.size(); i++) {
		String aId = (String)extend.elementAt(i);
		AttributeDefinition aDef = (AttributeDefinition)aDefs.get(aId);
		legalValues = aDef.getLegalValues();
		legals = aDef.getLegals();
		illegals = aDef.getIllegals();
	    }
	}
    }
    
    private boolean checkExtend() {
	if (GenericMethods.vectorContainsDuplicates(extend, true)) {
	    Loggin.Log(Globals.indent() + "WARNING: Duplicate attribute identifier(s) in inherited attributes definition for attribute with ID: \"" + id + "\"");
	}
	MyHashMap aDefs = Globals.getAttDefByID();
	for (int i=0; i<extend.size(); i++) {
	    String aId = (String)extend.elementAt(i);
	    if (!aDefs.containsKey(aId)) {
		Loggin.Log(Globals.indent() + "ERROR: Either not existing attribute definition with ID: \"" + aId + "\" which is part of the inherited attributes definition for attribute with ID: \"" + id + "\", or the definition of the inherited one is after the one that wish to inherit");
		return false;
	    }
	}
	return true;
    }
    
    /**
     * For example, {color@E1,color@E2,size} gives color→{E1,E2}, and gives size→every entry listed
     * for size in Globals.getPropsByAtt(). Repeated names merge into the same entry map.
     */
    private void createAttrsList() throws Exception {
	attrList = new MyHashMap();
	
	if (attrs == null) {
	    return;
	}
	
	Iterator it = attrs.keySet().iterator();
	while (it.hasNext()) {
	    String attrId = (String)it.next();
	    
	    //"name@entry" restricts the attribute to one entry, otherwise it applies to all of them
	    String attrName = attrId;
	    String eId = "*";
	    int ind = attrId.indexOf('@');
	    if (ind >= 0) {
		attrName = attrId.substring(0, ind);
		eId = attrId.substring(ind+1);
	    }
	    
	    MyHashMap propByAtt = Globals.getPropsByAtt();
	    if (!propByAtt.containsKey(attrName)) {
		Loggin.Log(Globals.indent() + "ERROR: The attribute: \"" + attrName + "\" is not part of any entry definition. The error was found in the attribute definition with ID: \"" + id + "\"");
		throw new Exception();
	    }
	    
	    MyHashMap ents = (MyHashMap)propByAtt.get(attrName);
	    MyHashMap entList = attrList.containsKey(attrName) ? (MyHashMap)attrList.get(attrName) : new MyHashMap();
	    if (eId.equals("*")) {
		entList.putAll(ents);
	    } else {
		// A named entry must be one that the attribute already belongs to.
		if (!ents.containsKey(eId)) {
		    Loggin.Log(Globals.indent() + "ERROR: The entry identifier: \"" + eId + "\" associated with the attribute: \"" + attrName + "\" does not exist. The error was found in the attribute definition with ID: \"" + id + "\"");
		    throw new Exception();
		}
		entList.put(eId, "");
	    }
	    attrList.put(attrName, entList);
	}
    }
    
    private boolean createLegalAndIllegalValues() {
	// legalValues is the name of a regular expression registered in Globals, not a pattern itself.
	legals = Globals.getRegExp(legalValues);
	if (legals == null) {
	    Loggin.Log(Globals.indent() + "ERROR: Legal values: \"" + legalValues + "\" of the attribute definition with ID: \"" + id + "\" has not related regular expression");
	    return false;
	} else {
	    //Generate up to 100 sample illegal values
	    illegals = new Vector();
	    // Failed attempts and null results are dropped, so illegals may hold fewer than 100
	    // strings, or none.
	    for (int i=0; i<100; i++) {
		try {
		    String str = legals.randomIllegalString(Globals.randGen.nextInt(GeneralConfiguration.getSeed()), 10);
		    if (str != null) {
			illegals.add(str);
		    }
		} catch (Exception exc) {}
	    }
	    return true;
	}
    }
    
    private void createProperties(MyHashMap temp) {
	properties = new MyHashMap();
	
	if (extend != null) {
	    //Parents are applied from last to first, so earlier ones take precedence
	    MyHashMap aDefs = Globals.getAttDefByID();
	    for (int i=extend.size()-1; i>=0; i--) {
		String aId = (String)extend.elementAt(i);
		AttributeDefinition aDef = (AttributeDefinition)aDefs.get(aId);
		MyHashMap props = aDef.getProperties();
		properties.putAll(props);
	    }
	}
	// The definition's own values are applied last and override every parent's.
	properties.putAll(temp);
    }
    
    private void createTestCases(MyHashMap temp) {
	testCases = new MyHashMap();
	
	if (extend != null) {
	    //Parents are applied from last to first, so earlier ones take precedence
	    MyHashMap aDefs = Globals.getAttDefByID();
	    for (int i=extend.size()-1; i>=0; i--) {
		String aId = (String)extend.elementAt(i);
		AttributeDefinition aDef = (AttributeDefinition)aDefs.get(aId);
		MyHashMap tCases = aDef.getTestCases();
		testCases.putAll(tCases);
	    }
	}
	// Own test case values override any inherited ones.
	testCases.putAll(temp);
    }
    
    String getId() {
	return id;
    }
    
    String getLegalValues() {
	return legalValues;
    }
    
    MyHashMap getAttrList() {
	return attrList;
    }
    
    RegularExpression getLegals() {
	return legals;
    }
    
    /**
     * Any exception, including legals being null, yields null instead of a value.
     */
    String getLegalVal() {
	try {
	    return legals.randomLegalString(Globals.randGen.nextInt());
	} catch (Exception exc) {
	}
	return null;
    }
    
    Vector getIllegals() {
	return illegals;
    }
    
    /**
     * Picks one stored illegal sample at random.
     */
    String getIllegalVal() {
	if (illegals == null) {
	    return null;
	} else {
	    return (String)illegals.elementAt(Globals.randGen.nextInt(illegals.size()));
	}
    }
    
    /**
     * Requires legals to be set, either directly or by inheritance.
     */
    boolean valIsLegal(String value) {
	return legals.matches(value);
    }
    
}
