/*
 * Tests setting a whole attribute that the entry does not yet hold. Without supplied values,
 * calculateVals gathers every attribute name listed for ent.getRdnId() that has the "may" property
 * and is absent from the entry, picks one at random, builds it with createLegalAtt and uses its
 * values. calculateExpected adds that attribute to the expected entry, and checkEquality compares
 * entry and base state.
 */
import java.util.Iterator;
import java.util.Vector;

public class TestCase_MAA_ADD extends TestCase_M {

    private final String TEST_CASE_ID = "MAA_ADD";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 500;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

    private Vector valsToAdd = null;

	public TestCase_MAA_ADD(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
        // modif_opt 0 matches TestCase_MFA_ADD; the delete cases set 1 and the replace cases set
        // 2.
        this.modif_opt = 0;
	}

    public TestCase_MAA_ADD(MyAttribute att, Entry ent, EntrySet modified, Vector aVals) {
		super(att, ent, modified);
        this.modif_opt = 0;
        // With aVals given, calculateVals skips random selection and sends these values for the
        // constructor's att.
        valsToAdd = aVals;
	}

    void calculateVals() {
        super.calculateVals();
        try {
            if (valsToAdd == null) {
                MyHashMap attList = Globals.getAttListByRdnId(ent.getRdnId());
                //get attributes eligible for the test case
                Vector possAtts = new Vector();
                Iterator it = attList.keySet().iterator();
                while (it.hasNext()) {
                    String attName = (String)it.next();
                    // Eligible names need "may" and a null from containsAttributeByName. Example:
                    // names a, b, c, where b and c have "may" and c is already on the entry, leave
                    // only [b].
                    if (Globals.hasPropertyByRdnId(ent.getRdnId(), attName, "may") && ent.containsAttributeByName(attName) == null) {
                        possAtts.add(attName);
                    }
                }
                //picks one
                String pickedAttName = null;
                if (possAtts.size() > 0) {
                    // nextInt(size) yields a valid candidate index; with one candidate the index
                    // is always 0.
                    pickedAttName = (String)possAtts.elementAt(Globals.randGen.nextInt(possAtts.size()));
                }
                //build the attribute object
                this.att = pickedAttName == null ? null : createLegalAtt(ent, ent.getRdnId(), pickedAttName, 4);
                // With no candidate att is null, vals keeps what the base calculateVals set, and
                // checkEquality returns true unchecked.
                if (this.att != null) {
                    this.vals = this.att.getValues();
                }
            }
            else {
                this.vals = valsToAdd;
            }
        }
        catch(Exception e) {
        }
    }

    void calculateExpected() {
        this.ent.addAttribute(this.att);
    }

    boolean checkEquality() {
        if (this.att == null) {
            return true;
        }
        // Both the whole entry and the base comparison must match.
        if (this.checkEqOfEntry() && super.checkEquality()) {
            return true;
        }
        return false;
    }

}
