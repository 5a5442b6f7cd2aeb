/*
 * Sends the attribute's current values plus 0 to 3 more, for attributes that are modifiable but
 * neither multivalue nor appendable. Extra values are legal ones, or existing ones when duplicates
 * are allowed. calculateExpected is empty, so the expected attribute is unchanged.
 */
import java.util.Vector;

public class TestCase_MA_MULTIVALUE extends TestCase_MA {

    private final String TEST_CASE_ID = "MA_MULTIVALUE";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 100;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
        put("multivalue", "no");
        put("appendable", "no");
        put("modifiable", "yes");
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MA_MULTIVALUE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();
        try {
            // Reusing existing values requires both the allowsDuplicate property and a registered
            // MA_DUPLICATE_VALUES test case for this attribute.
            boolean admitDupVals = Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(), "allowsDuplicate") && Globals.hasTestCaseByRdnId(ent.getRdnId(), att.getName(), "MA_DUPLICATE_VALUES");
            // Cloning the Vector keeps the adds below out of the attribute's own value list.
            this.vals = (Vector)this.att.getValues().clone();
            // With no current values, vals stays the empty clone.
            if (this.att.getNumbOfValues() > 0) {
                int nVals = Globals.randGen.nextInt(4);
                for (int i=0; i<nVals; i++) {
                    String val = Globals.getLegalValue(this.ent.getRdnId(), this.att.getName());
                    // nextInt(100) < 33 hits 33 of the 100 outcomes, so about one extra value in
                    // three is a copy.
                    if (admitDupVals && Globals.randGen.nextInt(100) < 33 && this.att.getNumbOfValues() > 0) {
                        val = this.att.getValueAt(Globals.randGen.nextInt(this.att.getNumbOfValues()));
                    }
                    this.vals.add( val );
                }
            }
        }
        catch(Exception e) {
        }
    }

    void calculateExpected() {
    }

}
