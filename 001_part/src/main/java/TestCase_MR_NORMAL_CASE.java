import java.util.Vector;

/**
 * MR test case with priority 1000, tagged modifiable=yes. It replaces the attribute's values with
 * one fresh legal value or with a vector the caller supplies, then records that replacement on the
 * attribute as the expected result.
 */
public class TestCase_MR_NORMAL_CASE extends TestCase_MR

{

		private final String TEST_CASE_ID = "MR_NORMAL_CASE";
	String getTestCaseId() {return TEST_CASE_ID;}

	private final int PRIORITY = 1000;
	int getPriority() {return PRIORITY;}

	private final MyHashMap PROPS = new MyHashMap() {{
         put("modifiable", "yes");
	}};
	MyHashMap getProps() {return PROPS;}
	
	private Vector valToRep = null;
	
	public TestCase_MR_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified)

	{
		
		super(att, ent, modified);

	}

	public TestCase_MR_NORMAL_CASE(MyAttribute att, Entry ent, EntrySet modified, Vector aVal)

	{
		
		super(att, ent, modified);
		valToRep = aVal;

	}

	void calculateVals()
	{
		super.calculateVals();

		// A null valToRep (the first constructor) means a value is generated; otherwise the
		// supplied vector replaces vals wholesale.
		if (valToRep == null)
		{
			int nVals = 1;
			for (int i = 0; i < nVals; i++)
				vals.add(Globals.getLegalValue(ent.getRdnId(), att.getName()));
		}
		else vals = valToRep;

	}

	void calculateExpected()
	{
		
		att.replaceValue(vals);
	
	}

}
