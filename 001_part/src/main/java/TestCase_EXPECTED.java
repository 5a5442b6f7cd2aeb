/*
 * Runs one instruction against the connector through Globals.ldapm, or checks one Expected line
 * against what the connector showed. The two roles share the static lastResult and lastInst.
 * executeCase sets them, and checkEquality reads them later in another TestCase_EXPECTED object,
 * so a "result" line only makes sense after an instruction test case has run. calculateVals and
 * calculateExpected have empty bodies, so neither role computes values beforehand.
 */
import com.sap.idm.vds.MVDOperationResult;

import java.util.Vector;

/*
 Test case of the instructions and expecteds testing. Built with an instruction, it just executes it and
 keeps its result; built with an expected line (see Expected), it checks that line against the result of the
 last executed instruction or against the entry as the connector gives it.
*/
public class TestCase_EXPECTED extends TestCase {

	private final String TEST_CASE_ID = Globals.TC_EXPECTED;
	
	String getTestCaseId() {
		return TEST_CASE_ID;
	}

	private final int PRIORITY = 100;

	int getPriority() {
		return PRIORITY;
	}
	
	private final MyHashMap PROPS = new MyHashMap(){};
	
	MyHashMap getProps() {
		return PROPS;
	}

	private Instruction inst = null;
	private Expected expect = null;

	/* Result of the last executed instruction (null when the connector refused it) */
	private static MVDOperationResult lastResult = null;
	private static Instruction lastInst = null;
	
	public TestCase_EXPECTED(MyAttribute att, Entry ent, EntrySet modified, Instruction aInst, Expected aExpect) {
		
		super(att, ent, modified);
		inst = aInst;
		expect = aExpect;
	}
	
	void calculateVals() {
		
	}
	
	void calculateExpected() {
		
	}
	
	MVDOperationResult executeCase() {
		
		// A test case built for an expected line has no instruction, so nothing is sent and null
		// is returned.
		if (inst == null)
			return null;
		
		String type = inst.getType();
		MVDOperationResult res = null;
		
		if (type.equalsIgnoreCase(Instruction.ADD))
			res = Globals.ldapm.add(inst.getDn(), GenericMethods.fromAttVectorToHashMap(inst.getAttributes()));
		else if (type.equalsIgnoreCase(Instruction.DEL))
			res = Globals.ldapm.delete(inst.getDn());
		else {
			// MOD_ADD gives 0 and MOD_DEL gives 1. Every other type that is neither ADD nor DEL
			// gives 2.
			int modifOpt = type.equalsIgnoreCase(Instruction.MOD_ADD) ? 0 : (type.equalsIgnoreCase(Instruction.MOD_DEL) ? 1 : 2);
			// Only the first attribute of the instruction is sent in a modification. The attribute
			// list must not be empty, or elementAt throws.
			MyAttribute attr = (MyAttribute) inst.getAttributes().elementAt(0);
			res = Globals.ldapm.modify(inst.getDn(), createModifAtt(attr.getName(), attr.getValues(), modifOpt));
		}
		
		Loggin.Log(Globals.indent() + "Result according to the connector: " + (res != null && res.isOK() ? Expected.OK : Expected.ERROR));
		
		// Kept in statics so that the next expected test case, which is a separate object, can
		// check this outcome.
		lastResult = res;
		lastInst = inst;
		return res;
	}
	
	boolean checkEquality() {
		
		// An instruction test case has nothing to compare, so it always passes.
		if (expect == null)
			return true;
		
		// Only expected lines are counted as executions; instruction cases return before this
		// point.
		countExecution();
		
		String type = expect.getType();
		
		if (type.equals(Expected.RESULT)) {
			// lastInst stays null until some executeCase has run an instruction in this execution.
			if (lastInst == null) {
				Globals.errorMessage = Globals.indent() + "ERROR: There is no instruction before the expected result in line " + expect.getNLine();
				Loggin.Log(Globals.errorMessage);
				return false;
			}
			// A null result counts as refused, the same rule executeCase uses when it logs ok or
			// error.
			boolean ok = (lastResult != null && lastResult.isOK());
			if (ok != expect.isResultOk()) {
				Globals.errorMessage = Globals.indent() + "ERROR: The instruction: \"" + lastInst.getOriginal() + "\" in line " + lastInst.getNLine() +
						" was expected to be " + (expect.isResultOk() ? "accepted" : "refused") + " by the connector, but it was " + (ok ? "accepted" : "refused");
				Loggin.Log(Globals.errorMessage);
				return false;
			}
			return true;
		}
		
		// The entry is looked up once and serves both the not_exists and the exists checks.
		Entry entry = Testing.existsEntryInSystem(expect.getDn());
		
		if (type.equals(Expected.NOT_EXISTS)) {
			if (entry != null) {
				Error.entryNOTFound(expect.getDn(), false);
				return false;
			}
			return true;
		}
		
		if (entry == null) {
			Error.entryNOTFound(expect.getDn(), true);
			return false;
		}
		
		Vector expAtts = expect.getAttributes();
		for (int i = 0; i < expAtts.size(); i++) {
			MyAttribute expAtt = (MyAttribute) expAtts.elementAt(i);
			MyAttribute realAtt = entry.containsAttributeByName(expAtt.getName());
			// An attribute the entry lacks is compared as an empty value list. An expected
			// "[att2=]" parses to an empty list too, so the two lists compared are both empty.
			if (realAtt == null)
				realAtt = new MyAttribute(expAtt.getName(), new Vector(), entry);
			
			Loggin.Log(Globals.indent() + "Expected value for attribute \"" + expAtt.getName() + "\"->" + expAtt.getValues());
			Loggin.Log(Globals.indent() + "Real value according to VDS for attribute \"" + expAtt.getName() + "\"->" + realAtt.getValues());
			
			// Returns at the first attribute that differs without setting Globals.errorMessage.
			// Only the two log lines above show the values.
			if (!expAtt.equals(realAtt))
				return false;
		}
		return true;
	}
}
