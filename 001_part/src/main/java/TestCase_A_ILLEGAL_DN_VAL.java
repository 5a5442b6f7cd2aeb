/**
 * Test case with id "A_ILLEGAL_DN_VAL", priority 100 and an empty property map; calculateVals
 * builds newEntry with the three-argument createEntry from the given entry's RDN id and DN, and
 * calculateExpected leaves the modified set as it was.
 */
public class TestCase_A_ILLEGAL_DN_VAL extends TestCase_A {

	private final String TEST_CASE_ID = "A_ILLEGAL_DN_VAL";
	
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
	
	static TestCase createTestCase(MyAttribute att,
			Entry ent,
			EntrySet modified) {
		
		return new TestCase_A_ILLEGAL_DN_VAL(att, ent, modified);
	}
	
	public TestCase_A_ILLEGAL_DN_VAL(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		newEntry = createEntry(ent.getRdnId(), ent.getDn(), true);
	}
	
	void calculateExpected() {
		
		
	}
}
