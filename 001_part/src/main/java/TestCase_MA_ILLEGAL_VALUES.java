/**
 * Appends between 0 and 3 values from Globals.getIllegalValue for this attribute to the
 * base-computed vals. calculateExpected is empty, so the expected attribute stays as it was.
 */
public class TestCase_MA_ILLEGAL_VALUES extends TestCase_MA {

    private final String TEST_CASE_ID = "MA_ILLEGAL_VALUES";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 100;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MA_ILLEGAL_VALUES(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();
        int nVals = Globals.randGen.nextInt(4);
        for (int i=0; i<nVals; i++) {
            // Each call asks Globals anew, keyed by getRdnId and attribute name.
            this.vals.add( Globals.getIllegalValue(this.ent.getRdnId(), this.att.getName()) );
        }
    }

    void calculateExpected() {
    }

}
