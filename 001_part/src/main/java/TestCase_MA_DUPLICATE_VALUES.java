/**
 * Sends copies of values the attribute already holds, for attributes whose properties include
 * allowsDuplicate "no" and modifiable "yes". calculateExpected leaves the expected state
 * unchanged.
 */
public class TestCase_MA_DUPLICATE_VALUES extends TestCase_MA {

    private final String TEST_CASE_ID = "MA_DUPLICATE_VALUES";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 100;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
        put("allowsDuplicate", "no");
        put("modifiable", "yes");
        put("multivalue", "no");
        put("appendable", "no");
        put("modifiable", "yes");
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MA_DUPLICATE_VALUES(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();
        // With no current values there is nothing to copy, so vals stays as the base set it.
        if (this.att.getNumbOfValues() > 0) {
            int nVals = Globals.randGen.nextInt(4);
            for (int i=0; i<nVals; i++) {
                // Picks are random with repetition. Example: values [x, y] and nVals 2 may append
                // x and x.
                this.vals.add( this.att.getValueAt(Globals.randGen.nextInt(this.att.getNumbOfValues())) );
            }
        }
    }

    void calculateExpected() {
    }

}
