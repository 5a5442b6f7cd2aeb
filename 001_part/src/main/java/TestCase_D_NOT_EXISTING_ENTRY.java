/**
 * Builds a delete test case that targets an entry absent from the modified set, generated from the
 * given entry's getSP() string; the test is skipped when no such entry is found.
 */
public class TestCase_D_NOT_EXISTING_ENTRY extends TestCase_D {

	private final String TEST_CASE_ID = "D_NOT_EXISTING_ENTRY";
	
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
	
	public TestCase_D_NOT_EXISTING_ENTRY(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		entryToDelete = createLegalNotExistingEntry();
		if (entryToDelete == null) skipTest = true;
	}
	
	void calculateExpected() {
		
		
	}
	
	private Entry createLegalNotExistingEntry() {
		// Each of up to 100 attempts creates a candidate; a null result after all 100 collide
		// makes calculateVals skip.
		for (int i=0 ; i<100 ; ++i) {
			String virtPart = ent.getSP();
			Entry entAux = new Entry(virtPart);
			Entry entry = createEntry(entAux.getRdnId(), virtPart, false);
			
			if (modified.containsEntry(entry.getDn())) continue;
			else return entry;
		}
		
		return null;
	}
}
