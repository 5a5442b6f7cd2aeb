/**
 * Abstract base for MR test cases that sets modif_opt to 2 once the TestCase_M constructor has
 * run.
 */
public abstract class TestCase_MR extends TestCase_M

{
	
	protected final int MAX_NUMB_VALS_FOR_MR = 1;

	public TestCase_MR(MyAttribute att, Entry ent, EntrySet modified)

	{
		
		super(att, ent, modified);
		modif_opt = 2;
	
	}

}
