/*
 * Tests adding values to an existing attribute. calculateVals either takes caller-supplied values
 * or generates 0 to 3 legal ones, but only when the attribute is appendable, multivalue or empty;
 * otherwise vals is emptied. calculateExpected then adds vals to the attribute object that later
 * checks compare against.
 */
import java.util.Vector;

//a common type of test case
public class TestCase_MA_NORMAL_CASE extends TestCase_MA {

    private final String TEST_CASE_ID = "MA_NORMAL_CASE";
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

	public TestCase_MA_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    /**
     * Set only by the four-argument constructor; when non-null it replaces generation entirely.
     */
    private Vector valsToAdd = null;

    public TestCase_MA_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified, Vector aValsToAdd) {
		super(att, ent, modified);
        valsToAdd = aValsToAdd;
	}

        //upon exit, this.vals holds only one value if the attribute is appendable
        void calculateVals() {
            // Supplied values are used as given, without calling the base calculateVals first.
            if (this.valsToAdd != null) {
                this.vals = this.valsToAdd;
            }
            else {
                try {
                    // Any one of the three conditions suffices; a single-valued attribute that
                    // already holds a value falls to the else branch.
                    if (Globals.hasPropertyByRdnId(this.ent.getRdnId(), this.att.getName(), "appendable") || this.att.getNumbOfValues() == 0 || Globals.hasPropertyByRdnId(this.ent.getRdnId(), this.att.getName(), "multivalue")) {
                        //generation of vals
                        int nVals = Globals.randGen.nextInt(4);
                        for (int i=0; i<nVals; i++) {
                            this.vals.add( Globals.getLegalValue(this.ent.getRdnId(), this.att.getName()) );
                        }
                        //if appendable, concatenation needed
                        if (Globals.hasPropertyByRdnId(this.ent.getRdnId(), this.att.getName(), "appendable")) {
                            // Concatenation follows vals order. Example: generated ["ab", "cd"]
                            // becomes ["abcd"].
                            String allInOne = "";
                            for (int i=0; i<this.vals.size(); i++) {
                                allInOne += (String)this.vals.elementAt(i);
                            }
                            this.vals = new Vector();
                            this.vals.add(allInOne);
                        }
                    }
                    else { //test case not applicable
                        // An empty vals means nothing is sent.
                        this.vals = new Vector();
                    }
                }
                catch(Exception e) {
                }
            }
        }

        void calculateExpected() {
            // Runs the base calculateVals before the values are merged.
            super.calculateVals();
            // The expected attribute gains exactly the values computed above.
            this.att.addValue(this.vals);
        }

    }
