/**
 * Test case with id "A_NOT_ALL_MANDATORY" and priority 100 whose newEntry is the given entry
 * itself, changed in place by dropping attributes flagged "must". A lookup that throws is
 * swallowed, so that attribute is removed like a mandatory one. The first such attribute is always
 * removed, and each later one only on an even random chance (nextInt(100) of 50 or more).
 */
public class TestCase_A_NOT_ALL_MANDATORY extends TestCase_A {

	private final String TEST_CASE_ID = "A_NOT_ALL_MANDATORY";
	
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
	
	public TestCase_A_NOT_ALL_MANDATORY(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		newEntry = removeSomeMandAtts(ent);
	}
	
	void calculateExpected() {
		
		
	}
	
	private Entry removeSomeMandAtts(Entry ent) {
		boolean someModif = false;
		
		for (int i=0 ; i<ent.getNumbOfAttrs() ; ++i) {
			MyAttribute att = ent.getAttributeAt(i);
			String attName = att.getName();
			
			try {
				if (!Globals.hasPropertyByRdnId(ent.getRdnId(), attName, "must")) continue;
			}
			catch(Exception e)
			{}
			
			if (someModif)
				if (50 > Globals.randGen.nextInt(100)) continue;
			
			ent.removeAttribute(att);
			someModif = true;
		}
		
		return ent;
	}
}
