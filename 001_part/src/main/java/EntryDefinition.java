import java.util.Iterator;
import java.util.Vector;

/**
 * One entry definition: its ID, optional RDN pattern, inherited definitions, attribute properties
 * and test cases.
 */
public class EntryDefinition extends Definition {
	/* Constants */
	static int L_DN_ID 		= 0;
	static int L_DN_SYMB 	= 1;
	static int L_DN_RE 		= 2;
	static int L_DN_VAL 	= 3;
	static int L_DN_ATTS 	= 4;
	static int L_DN_RDN 	= 5;
	static int L_DN_ACCU 	= 6;
	
	final static String RDN = "RDN";
	/**
	 * Only the keys are checked, so the null value is never read.
	 */
	private final static MyHashMap MANDATORY 	= 
		new MyHashMap() { { put ("ID", null); } };
	
	private Vector extend = null;
	private String rDN = null;
	private String id = null;
	private MyHashMap linkedAttr = null;		//Attributes of the entry which have been included
												//as linked attributes (have not been included in the
												//entry specification)
	
	private MyHashMap attrList = null;			//Can be derived from properties but this acceess will be 
												//use quite often
	private Vector rDnParts = null;
	private String rDnId = null;				//Attributes that composed the RDN
	private String rDnIdRegExp = null;			//Regular expression that models the attributes and
												//their order in the RDN
	
	private String possibEntRegExp = null;
	private RegularExpression regExpPossibEnt = null;
												//Regular expression that models the possible sets of 
												//attributes that can define an entry with this
												//entry definition
	
	EntryDefinition (MyHashMap params) throws Exception {
		if (!params.keySet().containsAll(MANDATORY.keySet())) {
			Loggin.Log (Globals.indent()+"ERROR: Not all the mandatory parameters " +
					"were found in one of the entry definitions");
			throw new Exception();
		}
		
		MyHashMap tempTestCases = new MyHashMap();
		MyHashMap tempProperties = new MyHashMap();
		String key, val;

		for (Iterator it = params.keySet().iterator(); it.hasNext(); ) {
			key = (String)it.next();
			val = (String)params.get(key);
			if (!addParam (key, val, tempTestCases, tempProperties))
				throw new Exception();
		}
		
		/* The inheritance and the DN can have "pending references", this means that the corresponding
		   entry specifications are still not defined and then must be checked after we read all
		   the entry definitions */
		if (rDN != null) 
			if (!createLegalDNSpec (rDN)) throw new Exception();
		// The checks must pass before createTestCases and createProperties, which read every
		// inherited definition from Globals and assume it exists.
		if (extend != null) 
			if (!checkExtend ()) throw new Exception();
		if (!legalInheritance()) throw new Exception();
		
		inherit ();
		createTestCases(tempTestCases);
		createProperties(tempProperties);
	}

	/**
	 * @return false if the inherited entries include this entry itself, an undeclared
	 * entry or an entry with an RDN
	 */
	private boolean legalInheritance() {
		if (extend == null)
			return true;
		
		for (int i=0; i<extend.size(); ++i) {
			String eId = (String)extend.elementAt(i);
			// Self-inheritance is detected ignoring case, but the lookup below is case-sensitive.
			if (eId.equalsIgnoreCase(id)) {
				Loggin.Log (Globals.indent()+"ERROR: The entry definition with ID: \""+id+
						"\" creates recursive inheritance since it inherits itself");
				return false;
			}
			MyHashMap endDefs = Globals.getEntDefByID();
			EntryDefinition eDef = (EntryDefinition)endDefs.get(eId);
			if (eDef == null) {
				Loggin.Log (Globals.indent()+"ERROR: The entry definition with ID: \""+id+
						"\" inherits from another entry with ID: \""+eId+"\" which either is a not " +
						"declared entry or is declared after the entry definition with ID: \""+id+"\"");
				return false;
			}
			// A definition that has an RDN can never be inherited.
			if (eDef.getRDN() != null) {
				Loggin.Log (Globals.indent()+"ERROR: The entry definition with ID: \""+id+
						"\" inherits the RDN of the entry with ID: \""+eDef.getId()+"\". The RDN only can" +
						" be part of an entry which is not inherited by any other entry");
				return false;
			}
		}
		return true;
	}

	private void inherit() {
		;
	}

	private boolean addParam(String paramId, String paramVal, MyHashMap tempTestCases, 
			MyHashMap tempProperties) {
	
		// "extends", RDN and ID are matched ignoring case, while property names must match
		// Globals.PROPERTIES exactly. Anything else is kept as a test case, so this never returns
		// false.
		if (paramId.equalsIgnoreCase("extends")) 
			extend = GenericMethods.fromArrStringToVector(GenericMethods.collectStrings (
					paramVal, '[', ']', ","));  
		
		else if (paramId.equalsIgnoreCase(RDN))
			rDN = GenericMethods.cleanTrailingAndLeadingSpaces(paramVal);
		
		else if (paramId.equalsIgnoreCase("ID"))
			id = GenericMethods.cleanTrailingAndLeadingSpaces(paramVal);
		
		else if (Globals.PROPERTIES.containsKey(paramId)) 
			tempProperties.put(paramId, GenericMethods.fromArrStringToVector(GenericMethods.collectStrings (
					paramVal, '{', '}', ",")));
		else
			tempTestCases.put(paramId, paramVal); //These parameters are the testcases
		
		return true;
	}
	
	/* This function checks that the identifiers in inheritance clause are legal entry
	   identifiers */
	private boolean checkExtend () {
		if (GenericMethods.vectorContainsDuplicates(extend, true))
			Loggin.Log (Globals.indent()+"WARNING: Duplicate entry identifier(s) in inherited" +
					" entries definition for entry with ID: \""+id+"\"");
		
		MyHashMap eDefs = Globals.getEntDefByID();
		for (int i=0; i<extend.size(); ++i) {
			String eId = (String)extend.elementAt(i);
			if (!eDefs.containsKey(eId)){
				Loggin.Log (Globals.indent()+"ERROR: Not visible entry identifier: \""+eId+
						"\" which is part of the inherited entries definition for entry with " +
						"ID: \""+id+"\"");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Components are processed right to left. For "a=<x>,b=<y>,c=d" this gives rDnId "c,b,a",
	 * rDnIdRegExp "c(,b)(,a)" and possibEntRegExp "c(,b)". The leftmost component is left out of
	 * possibEntRegExp unless it carries '*' or '+'.
	 */
	private boolean createLegalDNSpec (String rDn) {
		/* Take in mind that each part of the entry definition separated by ',' is a regular 
		   expression. We have to put simbols ( and ) around them when we construct the general
		   regular expression */
		
		String [] ids = GenericMethods.collectStrings(rDn, ' ', ' ', ",");
		String accum = new String ();
		rDnParts = new Vector();
		// This pre-sizes the vector so setElementAt(…, i) works while filling from the right.
		for (int i=0; i<ids.length; ++i) rDnParts.add("");
		rDnId = new String();
		rDnIdRegExp = new String();
		possibEntRegExp = new String();
		
		for (int i=ids.length-1; i>=0; --i) {
			
			/* Going to the left the construction of the reg. exp. of the possible entries 
			 * is finished. Therefore, this result is the a partial possible entry
			 */
			possibEntRegExp = rDnIdRegExp;
			
			String []idVal = GenericMethods.collectStrings (ids[i], ' ', ' ', "=");
			String id = idVal[0], val = idVal[1], symbol = "";
			// Only one trailing symbol is split off. The rest, e.g. "<x>" from "<x>+", becomes the
			// value.
			if (val.endsWith("*") || val.endsWith("+") || val.endsWith("?")) {
				symbol = val.substring(val.length()-1);
				val = val.substring(0,val.length()-1);
			}
			if (accum.length()>0) accum += ",";
			accum += id;
			rDnId = accum;
			Vector dnPart = new Vector();
			dnPart.add(id);
			dnPart.add(symbol);
			dnPart.add("regExps");
			dnPart.add(val);
			dnPart.add("attrList");
			dnPart.add(rDn);
			dnPart.add(accum);
			Vector realDnPart = null;
			
			/* The following line just tries to add the definition. If some error occur like
			   duplicate attributes in the DN, then it can detected here. If everything is
			   correct it is merely a checking.
			*/
			if ((realDnPart=Globals.addLegalDNSpec(accum, dnPart))==null) 
				return false;		//There is some error like duplicate atribute in DN
			else
				rDnParts.setElementAt(realDnPart, i);
			
		/* Construct the Regular Expression that models the parts of the attributes in the RDN and 
		   their order. The letters has no matter in this expression unless considering the next
		   specification.
		*/	
			if (rDnIdRegExp.length()==0) {
				// The rightmost component must always be present; '+' expands to "c(,c)*".
				if (symbol.equals("?") || symbol.equals("*")) {
					Loggin.Log (Globals.indent()+"ERROR: The RDN definition of the entry definition with" +
							" ID: \""+this.id+"\" is illegal since in the right most has a symbol '*' or '?'");
					return false;
				}
				if (symbol.equals("+")) id += "(,"+id+")*";		//Some symbols have to be changed
				rDnIdRegExp = id;
			}
			else {
				rDnIdRegExp += "(,"+id+")"+symbol;
			}
			
			if (symbol.equals("*") || symbol.equals("+")) 
				possibEntRegExp = rDnIdRegExp;
		}
		
		/* Construct the regular expression of the maximal possible entries with this specification */
		if ((regExpPossibEnt=RegularExpression.getRegExpFromId(possibEntRegExp))==null) {
			
			/* This case is checked again and therefore never should happen but just in case
			 */ 
			Loggin.Log (Globals.indent()+"ERROR: The RDN definition of the entry definition with" +
					" ID: \""+this.id+"\" is illegal since in the right most has a symbol '*' or '?'");
			return false;
		}
		
		return true;
	}


	
	/**
	 * Each attribute named under any property gets one entry in attrList and a property map with
	 * that property set to "yes".
	 */
	private void createInitialAttrListAndPropList(MyHashMap temp) {
		attrList = new MyHashMap();
		properties = new MyHashMap();
		for (Iterator it=temp.keySet().iterator(); it.hasNext();) {
			String prop = (String)it.next();
			Vector v = (Vector)temp.get(prop);
			for (int i=0; i<v.size(); ++i) {
				String attrName = (String)v.elementAt(i);
				if (!attrList.containsKey(attrName)) {
					attrList.put(attrName,"");
					properties.put (attrName, new MyHashMap());
				}
				MyHashMap props = (MyHashMap)properties.get(attrName);
				props.put (prop, "yes");
			}
		}
	}
	
	
	private void createProperties (MyHashMap temp) {
		createInitialAttrListAndPropList(temp);
		
		/* Take the attributes from the S.C. over and collect their properties */
		if (extend != null) {
			MyHashMap eDefs = Globals.getEntDefByID();
			
			// Parents are applied last to first, so the first-listed parent wins. An inherited
			// property overwrites this definition's own value for the same attribute.
			for (int i=extend.size()-1; i>=0; --i) {
				String eId = (String)extend.elementAt(i);
				EntryDefinition eDef = (EntryDefinition)eDefs.get(eId);
				
				MyHashMap properties = eDef.getProperties();
				for (Iterator it=properties.keySet().iterator(); it.hasNext();) {
					String attrName =(String)it.next();
					
					/* Take the attribute name over */
					if (!attrList.containsKey(attrName)) {
						attrList.put(attrName,"");
						this.properties.put(attrName, new MyHashMap());
					}
					
					/* Now get the properties and overwrite the properties of the S.C. */
					MyHashMap extendedProps = eDef.getPropertiesOfAttr(attrName);
					MyHashMap props = (MyHashMap) this.properties.get(attrName);
					props.putAll(extendedProps);
				}
			}
		}
	}
	
	/**
	 * This function add both the test cases specified by the general configuration
	 * file and the ones specified in the entry definition
	 */
	private void createTestCases (MyHashMap temp) {
		// Precedence from lowest to highest is general configuration, then parents (the
		// first-listed winning), then this definition's own test cases.
		testCases = new MyHashMap();
		testCases.putAll (GeneralConfiguration.getTestCases());
		
		if (extend != null) {
			MyHashMap eDefs = Globals.getEntDefByID();
			
			for (int i=extend.size()-1; i>=0; --i) {
				String eId = (String)extend.elementAt(i);
				EntryDefinition eDef = (EntryDefinition)eDefs.get(eId);
				
				MyHashMap tCases = eDef.getTestCases();
				testCases.putAll (tCases);
			}
		}
		
		testCases.putAll (temp);
	}
	
	MyHashMap getPropertiesOfAttr (String attrName) {
		return (MyHashMap)properties.get(attrName);
	}
	
	String getId() {
		return id;
	}

	String getRDN() {
		return rDN;
	}

	MyHashMap getAttrList() {
		return attrList;
	}

	String getRdnId() {
		return rDnId;
	}

	Vector getRdnParts() {
		return rDnParts;
	}

	/**
	 * This is only usable on definitions built with an RDN, since regExpPossibEnt is set only in
	 * createLegalDNSpec.
	 */
	boolean matchPossibEnt (String aRdnId) {
		return regExpPossibEnt.matches(aRdnId);
	}
	
	/**
	 * This replaces any earlier linked set and marks each attribute "linked" in Globals under this
	 * ID.
	 */
	void setLinkedAttrs(Vector v) {
		linkedAttr = new MyHashMap();
		MyHashMap linkAtts = new MyHashMap();
		for (int i=0; i<v.size(); ++i){
			String attName = (String)v.elementAt(i);
			linkedAttr.put(attName,"");
			MyHashMap props = new MyHashMap();
			props.put("linked", "yes");
			linkAtts.put(attName, props);
		}
		Globals.addProps(id, linkAtts);
	}
}
