/**
 * Targets attributes whose property modifiable is "no", naming values to delete. calculateExpected
 * is empty, so the expected attribute must stay unchanged.
 */
public class TestCase_MD_MODIFIABLE extends TestCase_MD {

    private final String TEST_CASE_ID = "MD_MODIFIABLE";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 100;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
        put("modifiable", "no");
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MD_MODIFIABLE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();
        // With no current values nothing can be named, so vals stays as the base set it.
        if (this.att.getNumbOfValues() > 0) {
            int nVals = Globals.randGen.nextInt(MAX_NUMB_VALS_FOR_MD);
            for (int i=0; i<nVals; i++) {
                // Between 0 and 3 picks, drawn at random with repetition from existing values.
                this.vals.add( this.att.getValueAt(Globals.randGen.nextInt(this.att.getNumbOfValues())) );
            }
        }
    }

    void calculateExpected() {
    }

}
