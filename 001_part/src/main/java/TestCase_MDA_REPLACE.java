/**
 * Replaces a modifiable "may" attribute with no values of its own: vals stays as the base computes
 * it, calculateExpected removes the attribute from the expected entry, and only the entry is
 * compared.
 */
public class TestCase_MDA_REPLACE extends TestCase_M {

	private final String TEST_CASE_ID = "MDA_REPLACE";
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

	public TestCase_MDA_REPLACE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
		this.modif_opt = 2;
	}

	void calculateVals() {
		super.calculateVals();
	}

	void calculateExpected() {
		this.ent.removeAttribute(this.att);
	}

	boolean checkEquality() {
		return this.checkEqOfEntry();
	}

}
