/**
 * MR test case with priority 100. It keeps whatever the parent computes, then appends one illegal
 * value for the entry's RDN id and attribute name, and it leaves the expected state unchanged.
 */
public class TestCase_MR_ILLEGAL_VALUES extends TestCase_MR

{

		private final String TEST_CASE_ID = "MR_ILLEGAL_VALUES";
	String getTestCaseId() {return TEST_CASE_ID;}

	private final int PRIORITY = 100;
	int getPriority() {return PRIORITY;}

	private final MyHashMap PROPS = new MyHashMap() {{
	}};
	MyHashMap getProps() {return PROPS;}
	
	public TestCase_MR_ILLEGAL_VALUES(MyAttribute att, Entry ent, EntrySet modified)

	{
		
		super(att, ent, modified);

	}

	void calculateVals()
	{
		super.calculateVals();

		int nVals = 1;

		for (int i = 0; i < nVals; i++)
			vals.add(Globals.getIllegalValue(ent.getRdnId(), att.getName()));

	}

	void calculateExpected()
	{

	}

}
