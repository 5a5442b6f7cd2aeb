/*
 * Abstract base for delete cases, where executeCase deletes entryToDelete's DN and checkEquality
 * expects NOT_FIND under its SP, so calculateVals must set entryToDelete first.
 */
import com.sap.idm.vds.MVDOperationResult;

public abstract class TestCase_D extends TestCase_AandD {

	protected Entry entryToDelete = null;
	
	public TestCase_D(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	MVDOperationResult executeCase() {
		return Globals.ldapm.delete(entryToDelete.getDn());
	}
	
	boolean checkEquality() {
		return checkAddAndDeleteEntryResult(modified, entryToDelete.getSP(), entryToDelete.getDn(), NOT_FIND);
	}
}
