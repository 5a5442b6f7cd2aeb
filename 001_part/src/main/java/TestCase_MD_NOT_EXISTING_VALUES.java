/*
 * Tests deleting values the attribute does not hold. calculateVals makes 1 to 4 attempts, each
 * drawing a legal value and sometimes an illegal one, and keeps only values absent from the
 * attribute. The expected attribute stays unchanged. executeCase skips the operation when no value
 * survived.
 */
import com.sap.idm.vds.MVDOperationResult;

public class TestCase_MD_NOT_EXISTING_VALUES extends TestCase_MD {

    private final String TEST_CASE_ID = "MD_NOT_EXISTING_VALUES";
    String getTestCaseId() {
        return this.TEST_CASE_ID;
    }

    private final int PRIORITY = 100;
    int getPriority() {
        return this.PRIORITY;
    }

    private final MyHashMap PROPS = new MyHashMap() {{ //set of prop required by the test
    }};
    MyHashMap getProps() {
        return PROPS;
    }

    //--------------------------------------------------------------------

	public TestCase_MD_NOT_EXISTING_VALUES(MyAttribute att, Entry ent, EntrySet modified) {
		super(att, ent, modified);
	}

    void calculateVals() {
        super.calculateVals();

        // The +1 keeps at least one attempt, giving 1 to MAX_NUMB_VALS_FOR_MD.
        int nVals = Globals.randGen.nextInt(MAX_NUMB_VALS_FOR_MD)+1;
        for (int i=0; i<nVals; i++) {
        	String val = Globals.getLegalValue(this.ent.getRdnId(), this.att.getName());
        	//in 20% of the cases an illegal value is used
        	if (Globals.randGen.nextInt(100)<20) {
        		val = Globals.getIllegalValue(this.ent.getRdnId(), this.att.getName());
        	}
        	// Values the attribute holds are dropped, so vals can end empty even after several
        	// attempts.
        	if (this.att.containsValue(val)) {
        		continue;
        	}
            this.vals.add(val);
        }

    }

    void calculateExpected() {
        //nothing changes for the attribute object
    }

    MVDOperationResult executeCase() {
    	//nothing to delete
    	if (this.vals.size()==0) {
    		// With an empty vals, a new MVDOperationResult is returned and the base executeCase is
    		// never called.
    		return new MVDOperationResult();
    	}
    	return super.executeCase();
    }

}
