/*
 * Replays the instructions loaded by InstructionsFile as directory tests. execute walks them in
 * order while time allows, and evaluateInst sends each one by type to an evaluate method. That
 * method checks the instruction against existing entries and the attribute rules in Globals, then
 * runs a legal or illegal test case whose test() result becomes the instruction's result. The
 * three modify kinds first pass through evaluateMod. The first failing instruction stops the run,
 * and writeReport reads the success and endTime values that execute leaves behind.
 */
import java.util.Vector;

public class InstructionsTesting extends Testing{

	/**
	 * The three outcomes of evaluateMod: NOT_TESTED means the caller must keep checking, and the
	 * other two carry the result of an illegal test evaluateMod already ran.
	 */
	private final int NOT_TESTED =  0; 
	private final int NEG_RESULT = -1;
	private final int POS_RESULT =  1;

	/**
	 * Returns true only if every instruction reached before time ran out passed; a failing
	 * instruction or any exception returns false, and the finally block still closes timing and
	 * indentation.
	 */
	boolean execute(){	
		Loggin.Log ("");
		Loggin.Log (Globals.indent() + "#####################################################################");
		Loggin.Log (Globals.indent() + "############ Starting Instructions Testing Process... ###############");
		Loggin.Log (Globals.indent() + "#####################################################################");
		Loggin.Log ("");

		Globals.incIndent();

		try{
			testName = "Instructions";
			
			Vector insts = InstructionsFile.getInsts();

			// success starts false so that an exit by failure or exception is reported as aborted
			// in writeReport.
			success = false;

			initialize();
			
			// timeCondition() is checked before each instruction, so a run out of time leaves the
			// loop early but still reaches success = true below.
			for (int i=0; timeCondition() &&  i < insts.size(); i++){
				Instruction inst = (Instruction) insts.elementAt(i);
				Loggin.Log ("");
				Loggin.Log (Globals.indent() + "Executing instruction: " + inst.getOriginal() + ". In line: " + inst.getNLine());
				if (!evaluateInst((Instruction)insts.elementAt(i))){
					Globals.errorMessage = "The expected result was not the one in the system when the instruction: \"" + inst.getOriginal() + "\" was executed";
					endTime = System.currentTimeMillis();
					return false;
				}
			}
			
			endTime = System.currentTimeMillis();
			success = true;
			return true;
		}
		catch(Exception exc){
			Loggin.Log(Globals.indent() + "ERROR: Error while executing Instructions Testing Process");
			return false;
		}
		finally{
			endTime = System.currentTimeMillis();
			// Runs on every exit path. times[0] is replaced by the milliseconds elapsed since the
			// value it held.
			times[0] = System.currentTimeMillis() - times[0];
			Globals.decIndent();
			Loggin.Log ("");
			Loggin.Log (Globals.indent() + "#####################################################################");
			Loggin.Log (Globals.indent() + "############### Instructions Testing Process ended... ###############");
			Loggin.Log (Globals.indent() + "#####################################################################");
			Loggin.Log ("");

		}
	}
	
	/**
	 * Type names are matched ignoring case, so "ADD" and "add" are treated the same; any other
	 * type fails the run.
	 */
	private boolean evaluateInst (Instruction inst){
		if (inst.getType().equalsIgnoreCase("add"))
			return evaluateAdd(inst.getEntry(), inst);
		else if (inst.getType().equalsIgnoreCase("del"))
			return evaluateDel(inst.getDn());
		else if (inst.getType().equalsIgnoreCase("mod_add"))	
			return evaluateMod_Add(inst.getDn(), inst.getAttributes());
		else if (inst.getType().equalsIgnoreCase("mod_del"))		
			return evaluateMod_Del(inst.getDn(), inst.getAttributes());
		else if (inst.getType().equalsIgnoreCase("mod_rep"))	
			return evaluateMod_Rep(inst.getDn(), inst.getAttributes());
		else{
			Loggin.Log (Globals.indent() + "ERROR: Unknown instruction type");
			return false;
		}
	}	
	
	private boolean evaluateAdd (Entry ent, Instruction inst){
	    TestCase_A_LEGAL_DN test;
	    TestCase_A_ILLEGAL testIll;
		// An add for a DN that already has an entry runs no test and counts as passed, so the run
		// goes on.
		if (existsEntry(ent.getDn()) != null){
			Loggin.Log (Globals.indent() + "WARNING: The instruction: \"" + inst.getOriginal() + "\" will not be executed since there is not test case to adapt it. There is no test case that contemplate the entry duplications");	
			return true;
		}

		// A fully legal entry runs the legal-add test; any other entry runs the illegal-add test,
		// which expects the server to reject it.
		if (ent.createdCompletelyLegal (true)){
			Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
			// The attribute passed is picked at random, so repeated runs may build different test
			// cases from the same instruction.
			test = new TestCase_A_LEGAL_DN (ent.pickUpAttRandomly(), ent,  null);
			return test.test();
		}	
		else{
			Loggin.Log(Globals.indent() + "The instruction will be executed in illegal mode since the entry is not completely legal");
			testIll = new TestCase_A_ILLEGAL (ent.pickUpAttRandomly(),ent,  null);
			return testIll.test();
			
		}
	}


	private boolean evaluateDel (String dn){
	    TestCase_D_EXISTING_ENTRY test;
	    TestCase_D_ILLEGAL testIll;
	    
	    Entry ent = existsEntry(dn);
		if (ent != null){
			Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
			test = new TestCase_D_EXISTING_ENTRY (null, ent, null);
			return test.test();
		}
		else {
			Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the entry does not exists");
			// With no known entry for the DN, a bare Entry built from the DN alone is given to the
			// illegal-delete test.
			testIll =  new TestCase_D_ILLEGAL (null, new Entry(dn), null);
			return testIll.test();
		}
	}
	
	/**
	 * Runs the shared checks for the three modify kinds in a fixed order: null entry, undefined
	 * attribute, illegal value, then not modifiable. The first check that fails runs illegalMTC
	 * and maps its result to POS_RESULT or NEG_RESULT.
	 */
	private int evaluateMod (Entry ent, MyAttribute att, TestCase illegalMTC){
		boolean areLegal;
		int i;
		String lastEvalVal;

		if (ent == null){
			Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the entry is null");
			
			if (illegalMTC.test())
				return POS_RESULT;
			else
				return NEG_RESULT;
		}			

	
		// After this check the entry is known to be non-null, so ent.getRdnId() is safe from here
		// on.
		if (!Globals.existsAttByRDnId(ent.getRdnId(), att.getName())){
			Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the attribute: \"" + att.getName() + "\" has not definition");
			
			if (illegalMTC.test())
				return POS_RESULT;
			else
				return NEG_RESULT;
		}	
			
		areLegal = true;
		i = 0;
		lastEvalVal = null;
	
		// The loop stops at the first illegal value, so lastEvalVal names that value. For values
		// [a, b, c] with b illegal, it stops with i = 2 and lastEvalVal = b. An attribute with no
		// values skips the loop and passes.
		while(areLegal && i<att.getNumbOfValues()){
			lastEvalVal = att.getValueAt(i);
			areLegal &= Globals.isLegalValue(ent.getRdnId(), att.getName(), lastEvalVal);
			i++;
		}		
	
		if (!areLegal) {
			Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the value: \"" + lastEvalVal + "\" of the attribute: \"" + att.getName() + "\" is illegal");	
			
			if (illegalMTC.test())
				return POS_RESULT;
			else
				return NEG_RESULT;
		}	
			
		// An exception from the property lookup is ignored, so the attribute is treated as
		// modifiable and NOT_TESTED is returned.
		try{
			if (!Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"modifiable")){
				Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the attribute: \"" + att.getName() + "\" is not modifiable");
				
				if (illegalMTC.test())	
					return POS_RESULT;
				else
					return NEG_RESULT;
		 	}
		 }
		 catch (Exception e){}
		 
		 // Every check passed. Callers can rely on ent being non-null and on the attribute being
		 // defined with legal values.
		 return NOT_TESTED;
	}
	
	private boolean evaluateMod_Add (String dn, Vector attributes){
		TestCase test;
		MyAttribute attInEntry;

		// Only the first attribute of the instruction is evaluated; any others are ignored.
		MyAttribute att = (MyAttribute)attributes.elementAt(0);

		Entry ent = existsEntry(dn);			
		
		// The illegal test case is built before evaluateMod so the same object serves both
		// evaluateMod's checks and the later rejections here.
		TestCase illegalMTC = new TestCase_M_ILLEGAL (ent == null ? null : ent.givesAttributeByName(att.getName()), ent, null, att.getValues(), 0);
		
		// Verifying if it is evaluable.
		int resEvalMod = evaluateMod (ent, att, illegalMTC);

		if (resEvalMod != NOT_TESTED){
			if (resEvalMod == POS_RESULT)
				return true;
			else
				return false;
		} 
		
		//Verifying if the attribute to be added is an attribute that exists in the entry or not. 
		try{
			// A null result means the entry lacks the attribute; adding it is legal only when the
			// attribute has the "may" property.
			attInEntry = ent.containsAttributeByName(att.getName());
			if (attInEntry == null) {
				// The attribute is not in the entry.
				if (Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"may")){
					Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode to add a new attribute");
					test = new TestCase_MAA_ADD (att, ent, null, att.getValues());
					return test.test();
				}
				else {
					// The attribute has not MAY property. Then is illegal to add.
					Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the attribute to be added has not the MAY property");	
					
					return illegalMTC.test();	
				}
			}
			
			// Here attInEntry has a valid value
			//Verifying if it's multivalue property
			if (!Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),	"multivalue") && attInEntry.getNumbOfValues() >0 && !Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"appendable")){
				// It's a monovalue valued attribute.
				Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since it has not the MULTIVALUE property");
				// Reached when the attribute is not multivalue, already holds at least one value
				// and is not appendable, so a second value is illegal. An attribute present with
				// zero values skips this and goes to the duplicate check.
				return illegalMTC.test();
			}
			else{
				// The attribute accepts more values
				boolean contsSomeVal = false;
				
				// Stops at the first value the entry already holds; for new values [x, y] where
				// the entry holds y, contsSomeVal becomes true at i = 1.
				int i = 0;			
				//Verifying if the added attribute contains some value of the atribute in the entry. 

				while (!contsSomeVal && i<att.getNumbOfValues()){
					contsSomeVal |= attInEntry.containsValue(att.getValueAt(i));
					i++;
				}	

				// A repeated value is illegal unless the attribute is appendable or allows
				// duplicates.
				if (contsSomeVal && !Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"appendable") && !Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"allowsDuplicate")){
				// The attribute to be added contains some value contained in the att entry trying to add an existing value.
					Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the attribute does not allow duplicate values");
					return illegalMTC.test ();
				}
				else{	
					Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
					// The test gets the entry's own attribute plus the new values, not the
					// instruction's attribute object.
					test = new TestCase_MA_NORMAL_CASE (attInEntry, ent, null, att.getValues());
					return test.test();	
				}				
			}
		}
		catch(Exception exc){
			Error.internalUnexpected();
			return false;		
		}
	}
	
	private boolean evaluateMod_Del (String dn, Vector attributes){
		TestCase test;
	
		MyAttribute att = (MyAttribute)attributes.elementAt(0);

		Entry ent = existsEntry(dn);
		
		// As in evaluateMod_Add, only the first attribute is used and the illegal test is shared
		// with evaluateMod.
		TestCase illegalMTC = new TestCase_M_ILLEGAL (ent == null ? null : ent.givesAttributeByName(att.getName()), ent, null, att.getValues(), 0);

		// Verifying if it is evaluable.
		int resEvalMod = evaluateMod (ent, att, illegalMTC);

		if (resEvalMod != NOT_TESTED){
			if (resEvalMod == POS_RESULT)
				return true;
			else
				return false;
		} 

		//Verifying if the attribute to be deleted is an attribute that exists in the entry or not. 
		try{
					
			MyAttribute attInEntry = ent.containsAttributeByName(att.getName());
			// Deleting values from an attribute the entry does not have is illegal.
			if (attInEntry == null){
				Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since there is no attribute: \"" + att.getName() + "\" in the entry");	
				return illegalMTC.test();			
			}
		
			//Verifying if all the values of the attribute in the entry are deleted
		
			if (att.containsAllValues (attInEntry.getValues ())){
				Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
				// Chosen when att.containsAllValues reports that the instruction's values include
				// every value the entry holds, so the delete-whole-attribute test case is used.
				test = new TestCase_MDA_DELETE (attInEntry, ent, null, att.getValues());
				return test.test();
			}
			else{
				Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
				// Some of the entry's values would remain, so the ordinary value-delete test case
				// is used.
				test = new TestCase_MD_NORMAL_CASE (attInEntry, ent, null, att.getValues());
				return test.test();
			}
		}
		catch (Exception exc){
			Error.internalUnexpected();
			return false;	
		}					
	}

	private boolean evaluateMod_Rep (String dn, Vector attributes){
		TestCase test;
	
		MyAttribute att = (MyAttribute)attributes.elementAt(0);

		Entry ent = existsEntry(dn);
		
		TestCase illegalMTC = new TestCase_M_ILLEGAL (ent == null ? null : ent.givesAttributeByName(att.getName()), ent, null,att.getValues(), 0);

		// Verifying if it is evaluable.
		int resEvalMod = evaluateMod (ent, att, illegalMTC);

		if (resEvalMod != NOT_TESTED){
			if (resEvalMod == POS_RESULT)
				return true;
			else
				return false;
		} 
		//Verifying if the Attribute to be replaced is an attribute that exists in the entry or not. 
try {
		MyAttribute attInEntry = ent.containsAttributeByName (att.getName());

		// Replacing an attribute the entry lacks acts as an add, so it is legal only with the
		// "may" property.
		if (attInEntry == null){
			// The attribute to be modified does not exists in the entry.
			if (Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(),"may")){
				Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode to add a new attribute");
				test = new TestCase_MAA_REPLACE (att, ent, null, att.getValues());
				return test.test();
			}
			else {
				// The attribute has not MAY property. Then is illegal to add.
				Loggin.Log (Globals.indent() + "The instruction will be executed in illegal mode since the attribute to be added has not the MAY property");
				return illegalMTC.test();	
			}
		}
		else{

			// A replace with zero values means deleting the attribute, so the attribute-delete
			// replace test case is used.
			if (att.getNumbOfValues() == 0){
				Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
				//Replacing the key of an attribute, deleting the attribute.
				test = new TestCase_MDA_REPLACE (attInEntry, ent,null);
				return test.test();
			}	

				Loggin.Log (Globals.indent() + "The instruction will be executed in legal mode");
				// The values come from the same first attribute as att, given with the entry's
				// existing attribute.
				test = new TestCase_MR_NORMAL_CASE (attInEntry, ent,null, ((MyAttribute)attributes.elementAt(0)).getValues());	
				return test.test();			

			}	
		}
		catch (Exception exc){
			Error.internalUnexpected();
			return false;	
		}				
	}

	/**
	 * The status line depends on check order: a false success always reports an abort with
	 * Globals.errorMessage, even if time also expired. Only a successful run is then checked for
	 * expired time.
	 */
	void writeReport(){
		writeHeader();
		
		if (!success)
			Loggin.Log (Globals.indent() + "Instructions testing process was aborted because some error occurred during the process. ERROR: " + Globals.errorMessage);
		else if (timeExpired)
        		Loggin.Log (Globals.indent() + "Instructions testing process finished before finishing all the desired operations because the maximum allowed time for the process was reached");
					
		else        	
			Loggin.Log (Globals.indent() + "Instructions testing process finished successfully");
	
		Loggin.Log ("");
		writeNumbOfTC();	

		Loggin.Log ("");
		Globals.ldapm.writeReport();

		Loggin.Log ("");
		// The duration uses endTime from execute's finally block and startTime from elsewhere in
		// the run.
		Loggin.Log (Globals.indent() + "Execution time: " + GenericMethods.expressProperlyTime(endTime - startTime));
	}   
}
