import java.util.Vector;

/*
 One expected line of the instructions and expecteds file (".\instr\InstructionsAndExpecteds.instr"). It states
 what the connector must show at that point of the file:

   result ok|error                        the instruction just before was accepted / refused by the connector
   exists <dn>                            the entry exists
   exists <dn> {[att=v1|v2],[att2=]}      the entry exists and these attributes have exactly these values
                                          ("att2=" : the entry has no value for att2); its other attributes
                                          are not looked at
   not_exists <dn>                        the entry does not exist
*/
public class Expected {
	private String original = null;
	private int nLine = -1;
	private String type = null;
	private String dn = null;
	private Vector attributes = new Vector();
	private boolean resultOk = false;

	////////////////////////////////////////////////////////////////////////////////////////////// Expected types
	static final String RESULT = "result";
	static final String EXISTS = "exists";
	static final String NOT_EXISTS = "not_exists";
	static final String OK = "ok";
	static final String ERROR = "error";
	//////////////////////////////////////////////////////////////////////////////////////////////

	private static final String ATTRS_DEF = "\\{((\\[[a-zA-Z_]+=\\.*\\],)*\\[[a-zA-Z_]+=\\.*\\])?\\}";
	private static final String DN_DEF = "(\\.+=\\.+,)*\\.+=\\.+";

	//result ok|error
	private static final String RESULT_DEF = RESULT+"[ ]+("+OK+"|"+ERROR+")";
	//exists <dn> {<attributes>}
	private static final String EXISTS_DEF = EXISTS+"[ ]+"+DN_DEF+"([ ]+"+ATTRS_DEF+")?";
	//not_exists <dn>
	private static final String NOT_EXISTS_DEF = NOT_EXISTS+"[ ]+"+DN_DEF;

	private static RegularExpression resultRegDef = RegularExpression.getRegExpFromId(RESULT_DEF);
	private static RegularExpression existsRegDef = RegularExpression.getRegExpFromId(EXISTS_DEF);
	private static RegularExpression notExistsRegDef = RegularExpression.getRegExpFromId(NOT_EXISTS_DEF);

	/**
	 * Parses an expected line.
	 * @return the expected, or null if the line is not a legal expected line
	 */
	static Expected makeExpected(String line, int nLine) {
		line = GenericMethods.cleanTrailingAndLeadingSpaces(line);
		String lower = line.toLowerCase();
		Expected res = new Expected();
		res.original = line;
		res.nLine = nLine;

		if (resultRegDef.matches(lower)) {
			res.type = RESULT;
			res.resultOk = GenericMethods.cleanTrailingAndLeadingSpaces(lower.substring(RESULT.length())).equals(OK);
			return res;
		}

		if (notExistsRegDef.matches(lower)) {
			res.type = NOT_EXISTS;
			res.dn = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(NOT_EXISTS.length()));
		}
		else if (existsRegDef.matches(lower)) {
			res.type = EXISTS;
			String rest = GenericMethods.cleanTrailingAndLeadingSpaces(line.substring(EXISTS.length()));
			int index = rest.indexOf("{");
			if (index < 0) {
				res.dn = rest;
			}
			else {
				if (!rest.endsWith("}")) {
					Loggin.Log(Globals.indent()+"ERROR: Bad formed attributes: "+rest.substring(index)+" in line: "+nLine);
					return null;
				}
				res.dn = GenericMethods.cleanTrailingAndLeadingSpaces(rest.substring(0, index));
				String vals = GenericMethods.cleanBrackets(rest.substring(index), '{', '}');
				String[] atts = GenericMethods.collectStrings(vals, '[', ']', "]");
				for (int i = 0; i < atts.length; i++) {
					int indexEq = atts[i].indexOf("=");
					String attrName = (indexEq < 0) ? "" : GenericMethods.cleanTrailingAndLeadingSpaces(atts[i].substring(0, indexEq));
					if (attrName.length() == 0) {
						Loggin.Log(Globals.indent()+"ERROR: Bad formed attribute: "+atts[i]+" in line: "+nLine);
						return null;
					}
					String attrValue = atts[i].substring(indexEq + 1);
					res.attributes.add(new MyAttribute(attrName,
							GenericMethods.fromArrStringToVector(GenericMethods.collectStrings(attrValue, ' ', ' ', "|")), null));
				}
			}
		}
		else {
			Loggin.Log(Globals.indent()+"ERROR: The line: "+line+" matches neither an instruction nor an expected result " +
					"(\"result ok|error\", \"exists <dn>\", \"exists <dn> {[att=v1|v2]}\", \"not_exists <dn>\")");
			return null;
		}

		if (res.dn.length() == 0 || res.dn.indexOf("=") < 0 || res.dn.indexOf("{") >= 0) {
			Loggin.Log(Globals.indent()+"ERROR: Bad formed DN: "+res.dn+" in line: "+nLine);
			return null;
		}
		return res;
	}

	public String getOriginal() {
		return this.original;
	}

	public int getNLine() {
		return this.nLine;
	}

	public String getType() {
		return this.type;
	}

	public String getDn() {
		return this.dn;
	}

	/* The attributes (MyAttribute) whose values are expected */
	public Vector getAttributes() {
		return this.attributes;
	}

	public boolean isResultOk() {
		return this.resultOk;
	}
}
