/**
 * Test case with id "D_ILLEGAL_DN_ID" and priority 100 that deletes the createIllegalRdnIdEntry
 * copy, with fake DN component or RDN id, leaving the modified set untouched.
 */
public class TestCase_D_ILLEGAL_DN_ID extends TestCase_D {

	private final String TEST_CASE_ID = "D_ILLEGAL_DN_ID";
	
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
	
	public TestCase_D_ILLEGAL_DN_ID(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		entryToDelete = createIllegalRdnIdEntry(ent);
	}
	
	void calculateExpected() {
		
		
	}
}
