/**
 * Abstract base fixing modif_opt at 1, with a value-count bound of 4.
 */
public abstract class TestCase_MD extends TestCase_M {
    protected final int MAX_NUMB_VALS_FOR_MD = 4;
    public TestCase_MD(MyAttribute att, Entry ent, EntrySet modified) {
        super(att, ent, modified);
        this.modif_opt = 1;
    }
}
