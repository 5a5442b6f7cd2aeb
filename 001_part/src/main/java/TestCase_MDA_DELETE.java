/*
 * Tests deleting a whole attribute. calculateVals sends caller-given values or all current ones,
 * calculateExpected removes the attribute from the expected entry, and only the entry is compared.
 */
import java.util.Vector;

public class TestCase_MDA_DELETE extends TestCase_M {

	private final String TEST_CASE_ID = "MDA_DELETE";
	String getTestCaseId() {
		return this.TEST_CASE_ID;
	}

	private final int PRIORITY = 500;
	int getPriority() {
		return this.PRIORITY;
	}

	private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
		put("modifiable", "yes");
		put("may", "yes");
	}};
	MyHashMap getProps() {
		return PROPS;
	}

	//--------------------------------------------------------------------

	private Vector valsToDel = null;

	public TestCase_MDA_DELETE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
		this.modif_opt = 1;
	}

	public TestCase_MDA_DELETE(MyAttribute att, Entry ent, EntrySet modified, Vector aValsToDel) {
		super(att, ent, modified);
		this.modif_opt = 1;
		valsToDel = aValsToDel;
	}

	void calculateVals() {
		super.calculateVals();
		if (valsToDel != null) {
			// Caller values are appended after anything the base calculateVals placed in vals.
			this.vals.addAll(valsToDel);
		}
		else {
			// Without supplied values every current value is listed.
			this.vals.addAll(this.att.getValues());
		}
	}

	void calculateExpected() {
		this.ent.removeAttribute(this.att);
	}

	boolean checkEquality() {
		// The attribute no longer exists in the expected entry, so only the entry is compared.
		return this.checkEqOfEntry();
	}

}
