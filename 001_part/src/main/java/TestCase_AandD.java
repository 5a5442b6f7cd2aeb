/*
 * Abstract base shared by the add and delete cases, holding the retry limit of 10, the FIND and
 * NOT_FIND markers passed to result checks, and two helpers that derive test entries from the
 * given one.
 */
import java.util.Vector;

public abstract class TestCase_AandD extends TestCase {
	protected final int MAX_NUMB_OF_TRIES_FOR_ADDING_NEW_ENTRY = 10;
	
	protected final String FIND = "find";
	protected final String NOT_FIND = "NOTfind";
	
	public TestCase_AandD(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	protected Entry createIllegalRdnIdEntry(Entry ent) {
		// Works on a clone so the given entry keeps its DN and RDN id; a null clone falls back to
		// an empty entry.
		Entry entry = (Entry)ent.clone();
		if (entry == null) entry = new Entry("", new Vector());
		
		// The property check runs only on the 33 percent branch, thanks to short-circuit
		// evaluation.
		if (Globals.randGen.nextInt(100) < 33 &&
				Globals.hasTestCaseByRdnId(ent.getRdnId(), ent.pickUpAttRandomly().getName(), "A_ILLEGAL_DN_VAL")) {
			String dnId = FAKE_ATTRIBUTE_NAMES[Globals.randGen.nextInt(FAKE_ATTRIBUTE_NAMES.length)];
			String dnVal = EXAMPLE_VALUES[Globals.randGen.nextInt(EXAMPLE_VALUES.length)];
			
			// Replaces only the first DN component: "cn=a,o=b" gives index 4, so the result is
			// "fake=val,o=b"; a DN without a comma is replaced whole.
			int index = entry.getDn().indexOf(",");
			if (index < 0) index = entry.getDn().length();
			String newDn = dnId + "=" + dnVal + entry.getDn().substring(index);
			
			entry.setDn(newDn);
		}
		else
			entry.setRdnId(FAKE_ATTRIBUTE_NAMES[Globals.randGen.nextInt(FAKE_ATTRIBUTE_NAMES.length)]);
		
		return entry;
	}
	
	protected Entry createEntry(String rDnId, String origDn, boolean putIllegalVals) {
		
		// Delegates to the five-argument overload with false, null and this test's modified set.
		return createEntry(rDnId, origDn, false, null, modified);
	}
}
