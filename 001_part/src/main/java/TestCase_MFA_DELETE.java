/**
 * Test case tagged MFA_DELETE, with priority 100 and no properties; it reuses the TestCase_MFA
 * constructor and only sets modif_opt to 1 afterwards.
 */
public class TestCase_MFA_DELETE extends TestCase_MFA

{

	private final String TEST_CASE_ID = "MFA_DELETE";
	String getTestCaseId() {return TEST_CASE_ID;}

	private final int PRIORITY = 100;
	int getPriority() {return PRIORITY;}

	private final MyHashMap PROPS = new MyHashMap() {{
	}};
	MyHashMap getProps() {return PROPS;}

	
	public TestCase_MFA_DELETE(MyAttribute att, Entry ent, EntrySet modified)

	{
		super(att, ent, modified);
		modif_opt = 1;
	
	}

}
