import com.sap.idm.vds.MVDOperationResult;

import java.util.HashMap;

/*
 * Represents an abstract test case
 * */
public abstract class TestCase_A extends TestCase_AandD{
	protected Entry newEntry=null;	//new entry to be added

	TestCase_A(MyAttribute att, Entry ent, EntrySet modified){
		super(att,ent,modified);
	}

	//Executes the operation within the VDS
	MVDOperationResult executeCase(){

		// With no entry set, nothing is sent and a default result is returned. checkEquality then
		// reports true.
		if(newEntry==null)		//Case try to add an entry always to the test area
			return new MVDOperationResult();
		
		HashMap atts=GenericMethods.fromAttVectorToHashMap(newEntry.getAttributes());		
		return  Globals.ldapm.add(this.newEntry.getDn(),atts);
	}

	
	//Checks if both copies are now equal or not
	boolean checkEquality(){
		if(newEntry==null)			//In case of trying to add always in test area
			return true;
			
		return checkAddAndDeleteEntryResult(this.modified,newEntry.getSP(),newEntry.getDn(),"NOTfind");
	}
	
}
