/*
 * Targets attributes whose property modifiable is "no", sending 0 to 3 legal values. Empty
 * calculateExpected keeps the attribute unchanged.
 */
import java.util.Vector;

public class TestCase_MA_MODIFIABLE extends TestCase_MA {

    private final String TEST_CASE_ID = "MA_MODIFIABLE";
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

	public TestCase_MA_MODIFIABLE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();
        // A fresh Vector drops whatever the base calculateVals placed in vals, so only generated
        // values are sent.
        this.vals = new Vector();
        int nVals = Globals.randGen.nextInt(4);
        for (int i=0; i<nVals; i++) {
            this.vals.add( Globals.getLegalValue(this.ent.getRdnId(), this.att.getName()) );
        }
    }

    void calculateExpected() {
    }

}
