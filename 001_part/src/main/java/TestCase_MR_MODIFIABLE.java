/**
 * MR test case with priority 100, tagged modifiable=no. It adds between zero and two legal values
 * for the attribute and computes no expected change.
 */
public class TestCase_MR_MODIFIABLE extends TestCase_MR

{

		private final String TEST_CASE_ID = "MR_MODIFIABLE";
	String getTestCaseId() {return TEST_CASE_ID;}

	private final int PRIORITY = 100;
	int getPriority() {return PRIORITY;}

	private final MyHashMap PROPS = new MyHashMap() {{
		put("modifiable", "no");
	}};
	MyHashMap getProps() {return PROPS;}
	
	
	public TestCase_MR_MODIFIABLE(MyAttribute att, Entry ent, EntrySet modified)

	{
		
		super(att, ent, modified);

	}

	void calculateVals()
	{
		super.calculateVals();

		// nextInt(3) yields 0, 1 or 2, so this case may add no values at all.
		int nVals = Globals.randGen.nextInt(1 + 2);

		for (int i = 0; i < nVals; i++)
			vals.add(Globals.getLegalValue(ent.getRdnId(), att.getName()));

	}

	void calculateExpected()
	{
	}

}
