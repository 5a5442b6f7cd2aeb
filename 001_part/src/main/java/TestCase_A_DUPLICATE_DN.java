/**
 * Add test case whose calculateVals makes the entry it was built with the entry to add, so the
 * inherited executeCase submits that same DN; priority is 100, and properties and
 * calculateExpected are empty.
 */
public class TestCase_A_DUPLICATE_DN extends TestCase_A{
	private final String TEST_CASE_ID="A_DUPLICATE_DN";
	String getTestCaseId(){	return TEST_CASE_ID;	}
	
	private final int PRIORITY=100;
	int getPriority(){	return PRIORITY;	}
	
	private final MyHashMap PROPS=new MyHashMap(){};
	MyHashMap getProps(){return PROPS;};
	
	static TestCase createTestCase(MyAttribute att, Entry ent, EntrySet modified){
		return new TestCase_A_DUPLICATE_DN(att,ent,modified);
	}
	
	public TestCase_A_DUPLICATE_DN(MyAttribute att, Entry ent, EntrySet modified){
		super(att,ent,modified);
	}


	
	void calculateVals(){
		this.newEntry=this.ent;
	}
	
	void calculateExpected(){
			
	}

}
