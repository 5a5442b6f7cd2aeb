/*
 * Builds a delete test case whose target is a clone of the given entry with some attributes that
 * carry the "linked" property replaced by illegal values. calculateVals marks the test skipped
 * when no attribute could be changed; createIllegalDnValEntry also sets skipTest when the DN
 * cannot be rebuilt.
 */
import java.util.Vector;

public class TestCase_D_ILLEGAL_DN_VAL extends TestCase_D {

	private final String TEST_CASE_ID = "D_ILLEGAL_DN_VAL";
	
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
	
	public TestCase_D_ILLEGAL_DN_VAL(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		
		entryToDelete = createIllegalDnValEntry();
		if (entryToDelete == null) skipTest = true;
	}
	
	void calculateExpected() {
		
		
	}
	
	private Entry createIllegalDnValEntry() {
		Entry entry = (Entry)ent.clone();
		if (entry == null) entry = new Entry("", new Vector());
		
		boolean someModif = false;
		// In about a quarter of runs every eligible attribute is replaced; otherwise each one
		// after the first replacement is skipped with 50% chance.
		boolean modifAll = Globals.randGen.nextInt(100) < 25;
		
		for (int i=0 ; i<entry.getNumbOfAttrs() ; ++i) {
			MyAttribute att = entry.getAttributeAt(i);
			String attName = att.getName();
			
			// This do-while(false) is a block that any break leaves for the next attribute; an
			// exception from the property lookup leaves the attribute eligible.
			do {
				try {
					if (!Globals.hasPropertyByRdnId(entry.getRdnId(), attName, "linked")) break;
				}
				catch (Exception e)
				{}
				
				if (!modifAll && someModif)
					if (50 > Globals.randGen.nextInt(100)) break;
				
				String attVal = att.getValueAt(0);
				String val=null;
				
				int tries = 0;
				
				// Draws until the value is non-null and differs from the first current value,
				// ignoring case; reaching the try limit skips the attribute.
				do {
					val = Globals.getIllegalValue(entry.getRdnId(), attName);
				} while (++tries < MAX_NUMB_OF_TRIES_FOR_ADDING_NEW_ENTRY && (val == null || attVal.equalsIgnoreCase(val)));
				
				if (tries == MAX_NUMB_OF_TRIES_FOR_ADDING_NEW_ENTRY) break;
				
				att.removeAllValues(false);
				
				Vector vals = new Vector();
				vals.add(val);
				
				att.addValue(vals);
				
				someModif = true;
				
			} while (false);
		}
		
		if (!someModif) return null;
		else {
			// A failed DN adjustment still returns the entry but marks the test skipped.
			if (!entry.adjustDnToLinked()) skipTest = true;
			return entry;
		}
	}
}
