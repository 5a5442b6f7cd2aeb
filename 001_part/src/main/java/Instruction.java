import java.util.Vector;

/**
 * One parsed line of an instruction file. It holds the operation type, the DN, the attribute list
 * and, for add operations only, an Entry built from them.
 */
public class Instruction {
	private String original=null;
	/**
	 * Stays -1 unless the instruction was built through makeInstruction.
	 */
	private int nLine = -1;
	private String type = null;
	private String dn = null;
	private Vector values = new Vector();
	private Entry entry = null;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////// Operations types
	static final String ADD = "add";
	static final String DEL = "del";
	static final String MOD_ADD = "mod_add";
	static final String MOD_DEL = "mod_del";
	static final String MOD_REP = "mod_rep";
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////// ABSTRACTION OF RELATED ELEMENTS AND REGULAR EXPRESSIONS RELATED TO THIS
	private static final String ATTR_DEF = "\\{\\[[a-zA-Z_]+=\\.*\\]\\}";
	private static final String ATTRS_DEF = "\\{((\\[[a-zA-Z_]+=\\.*\\],)*\\[[a-zA-Z_]+=\\.*\\])?\\}";
	private static final String DN_DEF = "(\\.+=\\.+,)*\\.+=\\.+";
	//Modify operation identifiers: mod_add, mod_del, mod_rep
	private static final String MOD_OPTS = "("+MOD_ADD+"|"+MOD_DEL+"|"+MOD_REP+"|"+")";
	
	//add <dn>{<atrributes>}
	private static final String ADD_DEF = ADD+"[ ]+"+DN_DEF+"[ ]+"+ATTRS_DEF;
	//del <dn>
	private static final String DEL_DEF = DEL+"[ ]+"+DN_DEF;
	//(mod_add|mod_del|mod_rep|) <dn>{[<atribute>=<values>]}
	private static final String MOD_DEF = MOD_OPTS+"[ ]+"+DN_DEF+"[ ]+"+ATTR_DEF;

	private static final String INST_DEF = "("+ADD_DEF+"|"+DEL_DEF+"|"+MOD_DEF+"|"+")";
	
	private static RegularExpression addRegDef = RegularExpression.getRegExpFromId(ADD_DEF);
	private static RegularExpression delRegDef = RegularExpression.getRegExpFromId(DEL_DEF);
	private static RegularExpression modRegDef = RegularExpression.getRegExpFromId(MOD_DEF);
	private static RegularExpression instRegDef = RegularExpression.getRegExpFromId(INST_DEF);
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static Vector splitInstruction(String inst, boolean log){
		String aux = null;
		String instrType = null;
        String dn = null;
        String vals = null;
        int index = -1;
        
        Vector res = null;
        
        //First we remove the leading and trailing spaces (if they exist)
        inst = GenericMethods.cleanTrailingAndLeadingSpaces(inst);
      
        //Now we check that the instruction has a legal format ("add DN {[attributes]}", "del DN" or "mod_* DN {[attribute]}")
        if (!instRegDef.matches(inst.toLowerCase())){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: The instruction: "+inst+" does not match with any legal instruction definition");
			
			return null;
		}
        
        //We read the instruction type
        index = inst.indexOf(" ");
       
        // A string with no space, such as an empty line, has no DN part and is rejected.
        if (index < 0)
        	return null;
        
        instrType = inst.substring(0, index);
        instrType = GenericMethods.cleanTrailingAndLeadingSpaces(instrType.toLowerCase());
        
        //We substract the instruction type
		inst = GenericMethods.cleanTrailingAndLeadingSpaces(inst.substring(index));
					
		// Everything after the type is taken as the DN, so a "del" line carries no attributes.
		if (instrType.equalsIgnoreCase(DEL)){
			dn = inst;
			if (dn.length() == 0)
				return null;				
		}
		else{
			//This is not a delete operation => add or modify (just where attributes are included)
			//We read the attributes string and delete the string read
			index = inst.indexOf("{");
			if (index < 0)
				return null;
			
			dn = inst.substring(0, index);
			dn = GenericMethods.cleanTrailingAndLeadingSpaces(dn);
			
			inst = GenericMethods.cleanTrailingAndLeadingSpaces(inst.substring(index));
			
			vals = null;

			if (inst.length() > 0){
				//This means that some attributes has been provided
				if (!inst.startsWith("{"))
					return null;
				
				if (!inst.endsWith("}"))
					return null;
				
				aux = GenericMethods.cleanBrackets(inst, '{', '}');
				
				vals = aux;
				vals = GenericMethods.cleanTrailingAndLeadingSpaces(vals);
			}
		}
		
		res = new Vector();
		res.add(instrType);
		res.add(dn);
		res.add(vals);
			
		return res;
	}
	
	/**
	 * Returns null both for a non-"add" type and for a bad add. makeInstruction relies on that
	 * null to try the next builder.
	 */
	private static Instruction makeAddInstruction(Vector parts, String orig, int nLine, boolean log){
		MyAttribute attr = null;
		Instruction res = null;
		String values = null;
		String dn = null;
		String command = (String) parts.elementAt(0);
		//Only "add" operations are handled here
		if (!command.equalsIgnoreCase(ADD))
			return null;
		
		dn = (String) parts.elementAt(1);
		//First we check that the DN is ok
		if (dn.indexOf("=")<0){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Bad formed DN: "+dn);
			
			return null;
		}
		
		values = (String) parts.elementAt(2);

		res = new Instruction();

		//values is null only when no attributes part was found, which is not allowed for add operations
		if (values == null){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Values missed in add operation");
			
			return null;
		}
		
		// Empty braces "add dn {}" are accepted and give an add with no attributes.
		if (values.length() > 0){
			// For example, "[cn=a]," is rejected.
			if (values.endsWith(",")){
				//A trailing "," represents a total blank attribute
				if (log)
					Loggin.Log(Globals.indent()+"ERROR: Total blank attribute");
				
				return null;
			}
						
			String[] vals = GenericMethods.collectStrings(values, '[', ']', "]");

			for (int i=0; i<vals.length; i++){
					//To be evaluated in the format [<attribute>=<values>]
					String val = GenericMethods.cleanTrailingAndLeadingSpaces(vals[i]);	
					
					// The split is on the first "=", so a value may itself contain "=".
					int index = val.indexOf("=");
					if (index < 0){
						if (log)
							Loggin.Log(Globals.indent()+"ERROR: Bad formed attribute: "+val);
						
						return null;
					}
					String attrName = GenericMethods.cleanTrailingAndLeadingSpaces(val.substring(0, index));
					if (attrName.length() == 0){
						if (log)
							Loggin.Log(Globals.indent()+"ERROR: Bad formed attribute: "+val);
						
						return null;//Attribute name is necessary when adding an atribute
					}
					
					String attrValue = GenericMethods.cleanTrailingAndLeadingSpaces(val.substring(index +1, val.length()));					
					
					Vector v = new Vector();
					//We separate the values
					String[] justVals = GenericMethods.collectStrings(attrValue, ' ', ' ', "|");
					
					for (int j=0; j<justVals.length; j++)
						v.add(justVals[j]);
					
					attr = new MyAttribute(attrName, v, null);
					res.addParameter(attr);
			}			
		}

		res.setOriginal(orig);
		res.setNLine(nLine);
		res.setDn(dn);
		res.setType(command);
		// The Entry is built only after every attribute is added, from this instruction's own
		// attribute vector.
		res.setEntry(new Entry(dn, res.getAttributes(), false));
		
		return res;
		
	}
	
	/**
	 * A "del" instruction never gets an Entry, so getEntry returns null for it.
	 */
	private static Instruction makeDelInstruction(Vector parts, String orig, int nLine, boolean log){
		Instruction res = null;
		String command = (String) parts.elementAt(0);
		//Only "del" operations are handled here
		if (!command.equalsIgnoreCase(DEL))
			return null;
		
		String dn = (String) parts.elementAt(1);
		//First we check that the DN is ok
		if (dn.indexOf("=")<0){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Bad formed DN: "+dn);
			
			return null;
		}
		
		String values = (String) parts.elementAt(2);
		
		//Delete operations take no attributes part
		if (values != null){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Values missed in add operation");
			
			return null;
		}
		
		res = new Instruction();
			
		res.setOriginal(orig);
		res.setNLine(nLine);
		res.setDn(dn);
		res.setType(command);
		
		return res;
	}
	
	/**
	 * Takes exactly one "[name=values]" block, and no Entry is set.
	 */
	private static Instruction makeModInstruction(Vector parts, String orig, int nLine, boolean log){
		Instruction res = null;
		String command = (String) parts.elementAt(0);
		//Only "mod_add", "mod_del" and "mod_rep" operations are handled here
		if (!(command.equalsIgnoreCase(MOD_ADD) || command.equalsIgnoreCase(MOD_DEL) || command.equalsIgnoreCase(MOD_REP)))
			return null;
		
		String dn = (String) parts.elementAt(1);
		//First we check that the DN is ok
		if (dn.indexOf("=")<0){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Bad formed DN: "+dn);
			
			return null;
		}
		
		String values = (String) parts.elementAt(2);
		
		//values is null only when no attributes part was found, which is not allowed for modify operations
		if (values == null){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Values missed in modify operation");
			
			return null;
		}
		
		res = new Instruction();
		
		String val = GenericMethods.cleanBrackets(values, '[', ']');

		int index = val.indexOf("=");
		if (index < 0){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Bad formed attribute: "+val);
			
			return null;
		}
		
		String attrName = GenericMethods.cleanTrailingAndLeadingSpaces(val.substring(0, index));
		if (attrName.length() == 0){
			if (log)
				Loggin.Log(Globals.indent()+"ERROR: Bad formed attribute: "+val);
			
			return null;//Attribute name is necessary when adding an atribute
		}
		
		res.setOriginal(orig);
		res.setNLine(nLine);				
		
		String attrValue = GenericMethods.cleanTrailingAndLeadingSpaces(val.substring(index +1, val.length()));					
		
		Vector v = new Vector();
		//We separate the values
		String[] justVals = GenericMethods.collectStrings(attrValue, ' ', ' ', "|");
		
		for (int j=0; j<justVals.length; j++)
			v.add(justVals[j]);
		
		res.addParameter(new MyAttribute(attrName, v, null));
		
		res.setDn(dn);
		res.setType(command);
		
		return res;
	}
	
	/**
	 * The three builders are tried in order, and each returns null unless the type is its own.
	 * When a matching builder fails with log set, its own error is logged and then the "Illegal
	 * operation identifier" error as well.
	 */
	public static Instruction makeInstruction(String inst, int nLine, boolean log){
        Vector parts = splitInstruction(inst, log);
        
        Instruction res = null;
        
       	if (parts == null)
       		return null;
       	
       	// The untrimmed input is kept as the original text.
       	res = makeAddInstruction(parts, inst, nLine, log);
       	if (res != null)
       		return res;
       	
       	res = makeDelInstruction(parts, inst, nLine, log);
       	if (res != null)
       		return res;
       	
       	res = makeModInstruction(parts, inst, nLine, log);
       	if (res != null)
       		return res;	
       	
       	//We get to this point only if the instruction is badly formed
       	if (log)
       		Loggin.Log(Globals.indent()+"ERROR: Illegal operation identifier: "+inst);
		
		return null;
	}
	
	private void setOriginal(String aOriginal){
		this.original = aOriginal;
	}

	private void setNLine(int aNLine){
		this.nLine = aNLine;
	}
	
	private void addParameter(Object o){
		this.values.add(o);
	}
	
	private void setType(String aType){
		this.type = aType;
	}
	
	private void setDn(String aDn){
		this.dn = aDn;
	}
	
	private void setEntry(Entry aEntry){
		this.entry = aEntry;
	}
	
	public String getOriginal(){
		return this.original;
	}
	
	public int getNLine(){
		return this.nLine;
	}
	
	public Vector getAttributes(){
		return this.values;
	}
	
	public String getType(){
		return this.type;
	}
	
	public String getDn(){
		return this.dn;
	}
	
	/**
	 * This is null for "del" and modify instructions.
	 */
	public Entry getEntry(){
		return this.entry;
	}
}
