/*
 * Tests deleting some values of an attribute. calculateVals takes caller-supplied values or picks
 * existing ones at random, or sets skipTest when the attribute has fewer than two values.
 * calculateExpected removes the chosen values from the attribute object.
 */
import java.util.Vector;

//a common type of test case
public class TestCase_MD_NORMAL_CASE extends TestCase_MD {

    private final String TEST_CASE_ID = "MD_NORMAL_CASE";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 1000;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
        put("modifiable", "yes");
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MD_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    private Vector valsToDel = null;

    public TestCase_MD_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified, Vector aValsToDel) {
		super(att, ent, modified);
        valsToDel = aValsToDel;
	}

        void calculateVals() {
            super.calculateVals();
            // Supplied values replace whatever the base calculateVals set.
            if (this.valsToDel != null) {
                this.vals = this.valsToDel;
            }
            else {
                if (this.att.getNumbOfValues() > 1) { //at least one value is left in there
                    // nextInt(n-1)+1 gives 1 to n-1 picks. Example: n=3 gives 1 or 2. Picks can
                    // repeat, so fewer distinct values may be removed.
                    int nVals = Globals.randGen.nextInt(this.att.getNumbOfValues()-1)+1;
                    for (int i=0; i<nVals; i++) {
                        this.vals.add( this.att.getValueAt(Globals.randGen.nextInt(this.att.getNumbOfValues())) );
                    }
                }
                else {
                    //this test case is not applicable
                    this.skipTest = true;
                }
            }
        }

        void calculateExpected() {
            // The expected attribute loses the values in vals.
            this.att.removeValues(this.vals);
        }

    }
