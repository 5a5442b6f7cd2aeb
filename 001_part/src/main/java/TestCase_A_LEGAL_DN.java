/**
 * Test case with id "A_LEGAL_DN" and priority 1000 that takes the given entry as newEntry and,
 * when both it and the modified set exist, adds it to that set as expected. checkEquality first
 * looks the DN up in the system, reporting the missing entry and failing if it is absent or does
 * not fully fit the configuration, then requires checkAddAndDeleteEntryResult to FIND it under its
 * SP.
 */
public class TestCase_A_LEGAL_DN extends TestCase_A {

	private final String TEST_CASE_ID = "A_LEGAL_DN";
	
	String getTestCaseId() {
		return TEST_CASE_ID;
	}

	private final int PRIORITY = 1000;

	int getPriority() {
		return PRIORITY;
	}
	
	private final MyHashMap PROPS = new MyHashMap(){};
	
	MyHashMap getProps() {
		return PROPS;
	}
	
	public TestCase_A_LEGAL_DN(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		newEntry = ent;
	}
	
	void calculateExpected() {
		
		if (newEntry == null || modified == null)
			return;
		
		modified.addEntry(newEntry);
	}
	
	
	boolean checkEquality() {
		
		if (newEntry != null) {
			Entry entry = Testing.existsEntryInSystem(newEntry.getDn());
			
			if (entry == null) { Error.entryNOTFound(newEntry.getDn(), true); return false; } //	 not found
			else
				if (!entry.fitsCompletelyConfig(true)) return false;	 //	doesn't fit completely the configuration (on the searched entry on the real VDS)
		}
		
		return checkAddAndDeleteEntryResult(modified, newEntry.getSP(), newEntry.getDn(), FIND);
	}
}
