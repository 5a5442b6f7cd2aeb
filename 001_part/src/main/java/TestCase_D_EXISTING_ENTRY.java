/*
 * Test case with id "D_EXISTING_ENTRY" and priority 1000 that deletes the given entry.
 */
import com.sap.idm.vds.MVDSearchResults;

public class TestCase_D_EXISTING_ENTRY extends TestCase_D {

	private final String TEST_CASE_ID = "D_EXISTING_ENTRY";
	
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
	
	/**
	 * Tells if the entry has or not children in memory
	 */
	private boolean hasChildren = true;
	
	public TestCase_D_EXISTING_ENTRY(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		entryToDelete = ent;
	}
	
	/**
	 * Only when the search finds no entry below the DN is the entry removed from the modified set,
	 * and checkEquality then expects NOT_FIND.
	 */
	void calculateExpected() {
		
		// With no entry the flag stays true, so FIND is expected.
		if (entryToDelete == null) return;
		
		MVDSearchResults searchRes = Globals.ldapm.search(entryToDelete.getDn(),
				1,
				Globals.attr,
				Globals.urlfilter,
				Globals.szLimit,
				Globals.tmLimit,
				true);
		
		// Any result means children exist, so the entry stays in the expected set.
		if (searchRes != null && searchRes.size() > 0) return;
		
		hasChildren = false;
		if (modified != null) modified.removeEntry(entryToDelete);
	}
	
	boolean checkEquality() {
		
		return checkAddAndDeleteEntryResult(modified, entryToDelete.getSP(), entryToDelete.getDn(), hasChildren ? FIND : NOT_FIND);
	}
}
