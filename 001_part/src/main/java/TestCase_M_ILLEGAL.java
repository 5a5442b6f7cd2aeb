import java.util.Vector;

/**
 * Test case with priority 100 and no properties, built from a ready-made value vector and a
 * caller-chosen modification option.
 */
public class TestCase_M_ILLEGAL extends TestCase_M

{

				private final String TEST_CASE_ID = "M_ILLEGAL";
	String getTestCaseId() {return TEST_CASE_ID;}

	private final int PRIORITY = 100;
	int getPriority() {return PRIORITY;}

	private final MyHashMap PROPS = new MyHashMap() {{
	}};
	MyHashMap getProps() {return PROPS;}
	
	public TestCase_M_ILLEGAL(MyAttribute att, Entry ent, EntrySet modified, Vector aVals, int modifOpt)

	{
		
		super(att, ent, modified);
		vals = aVals;
		modif_opt = modifOpt;
		
	}

	/**
	 * This method is empty and does not call super, so vals keeps the vector given to the
	 * constructor.
	 */
	void calculateVals()
	{
	}

	void calculateExpected()
	{}

}
