import java.util.Vector;

/**
 * Cases whose single value is a made-up attribute named from FAKE_ATTRIBUTE_NAMES.
 */
public abstract class TestCase_MFA extends TestCase_M {

    protected final int MAX_NUMB_VALS_FOR_MFA = 4;

    public TestCase_MFA(MyAttribute att, Entry ent, EntrySet modified) {
        super(att, ent, modified);
    }

    protected void calculateVals() {
        super.calculateVals();
        //create a fake attribute name and a Vector of values
        String fakeAttributeName = FAKE_ATTRIBUTE_NAMES[Globals.randGen.nextInt(FAKE_ATTRIBUTE_NAMES.length)];
        Vector fakeAttributeValue = new Vector();
        // Draws 0 to 3 values from EXAMPLE_VALUES, with repeats possible. The made-up attribute
        // may have no values.
        int n = Globals.randGen.nextInt(MAX_NUMB_VALS_FOR_MFA);
        for (int i=0; i<n; i++) {
            fakeAttributeValue.add(EXAMPLE_VALUES[Globals.randGen.nextInt(EXAMPLE_VALUES.length)]);
        }
        //the actual val to add/replace/delete
        MyAttribute fakeAtt = new MyAttribute(fakeAttributeName, fakeAttributeValue, this.ent);
        this.vals.add(fakeAtt);
    }

    protected void calculateExpected() {
        //nothing changes for the attribute object
    }

    /**
     * Only the entry is compared.
     */
    boolean checkEquality() {
        return this.checkEqOfEntry();
    }

}
