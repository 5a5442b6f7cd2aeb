/*
 * Test case with id "A_NOT_MATCH_LINKED_ATT" and priority 100 that changes the given entry in
 * place so that linked attributes get a different legal value. calculateVals stores the result as
 * newEntry, or null when no attribute could be changed.
 */
import java.util.Vector;

public class TestCase_A_NOT_MATCH_LINKED_ATT extends TestCase_A {

	private final String TEST_CASE_ID = "A_NOT_MATCH_LINKED_ATT";
	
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
	
	public TestCase_A_NOT_MATCH_LINKED_ATT(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	void calculateVals() {
		newEntry = dismatchLinkedAtts(ent);
	}
	
	void calculateExpected() {
		
		
	}
	
	private Entry dismatchLinkedAtts(Entry ent) {
		boolean someModif = false;
		// Values 0 to 24 of nextInt(100), about one run in four, change every linked attribute;
		// otherwise only the first is certain and each later one has an even chance.
		boolean modifAll = Globals.randGen.nextInt(100) < 25;
		
		for (int i=0 ; i<ent.getNumbOfAttrs() ; ++i) {
			MyAttribute att = ent.getAttributeAt(i);
			String attName = att.getName();
			
			// The do-while(false) block runs once, so each break moves straight on to the next
			// attribute.
			do {
				try {
					// A property lookup that throws is swallowed, so that attribute is then
					// handled as linked.
					if (!Globals.hasPropertyByRdnId(ent.getRdnId(), attName, "linked")) break;
				}
				catch (Exception e)
				{}
				
				if (!modifAll && someModif)
					if (50 > Globals.randGen.nextInt(100)) break;
				
				String attVal = att.getValueAt(0);
				String val=null;
				
				int tries = 0;
				
				// Draws legal values until one differs, ignoring case, from the current first
				// value; once the 300th draw is reached the check below leaves this attribute
				// unchanged.
				do {
					val = Globals.getLegalValue(ent.getRdnId(), attName);
				} while (++tries < 300 && attVal.equalsIgnoreCase(val));
				
				if (tries == 300) break;
					
				att.removeAllValues(false);
				
				Vector vals = new Vector();
				vals.add(val);
				
				att.addValue(vals);
				
				someModif = true;
				
			} while (false);
		}
		
		// Null signals that no attribute was altered.
		if (!someModif) return null;
		else return ent;
	}
}
