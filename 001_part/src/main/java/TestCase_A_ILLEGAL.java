/**
 * Test case with id "A_ILLEGAL", priority 100 and an empty property map, built through a static
 * factory; calculateVals passes the given entry through unchanged as newEntry, and
 * calculateExpected adds nothing to the modified set.
 */
public class TestCase_A_ILLEGAL extends TestCase_A {

	private final String TEST_CASE_ID = "A_ILLEGAL";
	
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
		
		return new TestCase_A_ILLEGAL(att, ent, modified);
	}
	
	public TestCase_A_ILLEGAL(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		
		newEntry = ent;
	}
	
	void calculateExpected() {
		
		
	}
}
