/**
 * Adds a random fake attribute: TestCase_MFA builds one MyAttribute with 0 to 3 example values,
 * leaves expected state unchanged and compares the entry. modif_opt 0 matches TestCase_MAA_ADD.
 */
public class TestCase_MFA_ADD extends TestCase_MFA {

    protected final int MAX_NUMB_VALS_FOR_MFA = 4;

    private final String TEST_CASE_ID = "MFA_ADD";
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

	static TestCase createTestCase(MyAttribute att, Entry ent, EntrySet modified) {
		// Static factory that only calls the three-argument constructor.
		return new TestCase_MFA_ADD(att, ent, modified);
	}

    public TestCase_MFA_ADD(MyAttribute att, Entry ent, EntrySet modified) {
        super(att, ent, modified);
        this.modif_opt = 0;
    }

}
