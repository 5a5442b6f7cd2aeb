/**
 * Abstract modify-case base fixing modif_opt at 0 and MAX_NUMB_VALS_FOR_MA at 4.
 */
public abstract class TestCase_MA extends TestCase_M {

	protected final int MAX_NUMB_VALS_FOR_MA = 4;
	
	public TestCase_MA(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
		modif_opt = 0;
	}
}
