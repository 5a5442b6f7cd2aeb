import com.sap.idm.vds.MVDOperationResult;

import java.util.Vector;

public abstract class TestCase_M extends TestCase {

	protected Vector vals = new Vector();
	
	protected int modif_opt = -1;
	
	public TestCase_M(MyAttribute att, Entry ent, EntrySet modified) {
		
		super(att, ent, modified);
	}
	
	/**
	 * For automaticMay or automaticMust attributes, att is replaced by the value read from the
	 * server, and ent is updated with it. A failed property lookup leaves att unchanged.
	 */
	void calculateVals() {
		
		if (ent != null && att != null) {
			try {
				if (Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(), "automaticMay") ||
						Globals.hasPropertyByRdnId(ent.getRdnId(), att.getName(), "automaticMust")
						) {
					MyAttribute ma = pickUpAttribute(ent.getDn(), att.getName());
					att = ma;
					ent.setAttribute(att);
				}
			}
			catch (Exception e)
			{}
		}
	}
	
	MVDOperationResult executeCase() {
		// With no attribute nothing is sent, and checkEquality then returns true.
		if (att == null) return new MVDOperationResult();
		
		Vector modAtt = createModifAtt(att.getName(), vals, modif_opt);
		
		return Globals.ldapm.modify(ent.getDn(), modAtt);
	}
	
	boolean checkEquality() {
		if ( att == null ) return true;
		
		MyAttribute modAtt = pickUpAttribute(ent.getDn(), att.getName());
		
		//	internal unexpected error!!!! This attribute should be in the system!!!
		if (modAtt == null) {
			Error.internalUnexpected(ent.getDn());
			return false;
		}
		
		// Missing values are logged as an empty vector, so an empty attribute never prints null.
		Loggin.Log(new StringBuffer(String.valueOf(Globals.indent())).append("Expected value for attribute \"").append(att.getName()).append("\"->").append(att.getNumbOfValues() > 0 ? att.getValues() : new Vector()).toString());
		Loggin.Log(new StringBuffer(String.valueOf(Globals.indent())).append("Real value according to VDS for attribute \"").append(att.getName()).append("\"->").append(modAtt.getValues() != null ? modAtt.getValues() : new Vector()).toString());
		
		//We check if the att we found is exactly the same we should find taking into account the modifications
		if (!att.equals(modAtt))
			return false;
		
		return true;
	}
	
	protected boolean checkEqOfEntry() {
		Entry modEnt = pickUpEntry(ent.getDn());
		
		//We check if the ent we found is exactly the same we should find taking into account the modifications
		return ent.equalsOnlyDefinitionAndNotAutomatic(modEnt);
	}
}
