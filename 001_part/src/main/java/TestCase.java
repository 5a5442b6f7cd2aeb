import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.util.Iterator;
import java.util.Vector;

/*
 Abstract test case of the Connector Testing Tool. A test case works on an entry of the tree under test (and
 on one of its attributes): it calculates the values of its operation, executes the operation through the LDAP
 connection, calculates the state it expects afterwards and checks that state against the one the connector
 gives. It also holds the helpers of its subclasses to create entries and attributes that fit the
 configuration files and to read entries and attributes from the server.
*/
public abstract class TestCase {
	protected static final int MAX_NUMB_OF_TRIES = 100;

	/* Attribute names that no entry definition has; also used as illegal RDN identifiers */
	static final String[] FAKE_ATTRIBUTE_NAMES = {
		"cttFakeAttribute", "cttNotDefinedAtt", "cttUnknownAtt", "cttNoSuchAttribute"
	};
	/* Plain values for the fake attributes and the illegal RDNs */
	static final String[] EXAMPLE_VALUES = {
		"example", "test", "value1", "12345", "sample value"
	};

	/* Number of executed test cases, by "testcase_<id>" */
	private static MyHashMap numbOfExecTC = new MyHashMap();

	protected MyAttribute att = null;
	protected Entry ent = null;
	protected EntrySet modified = null;
	protected boolean skipTest = false;
	/* Result of the operation of the test case (null when the connector refused it) */
	protected MVDOperationResult operResult = null;

	TestCase(MyAttribute att, Entry ent, EntrySet modified) {
		setParams(att, ent, modified);
	}

	abstract String getTestCaseId();

	abstract int getPriority();

	/* Properties ("yes"/"no") that the attribute must have for the test case to apply */
	abstract MyHashMap getProps();

	/* Calculates the values of the operation; it may set skipTest */
	abstract void calculateVals();

	/* Updates the local copies (entry, attribute, set of entries) to the state expected after the operation */
	abstract void calculateExpected();

	abstract MVDOperationResult executeCase();

	/* Checks the expected state against the one given by the connector */
	abstract boolean checkEquality();

	/**
	 * Sets the attribute, the entry and the local copy the test case works on. The duplicate DN case gets, instead
	 * of the new entry given, an entry of the local copy beside it (skipTest when there is none).
	 */
	void setParams(MyAttribute att, Entry ent, EntrySet modified) {
		this.att = att;
		this.ent = ent;
		this.modified = modified;
		if (this instanceof TestCase_A_DUPLICATE_DN && ent != null && modified != null) {
			Entry existing = pickUpExistingEntry(ent, modified);
			skipTest = (existing == null);
			if (existing != null)
				this.ent = existing;
		}
	}

	/**
	 * Runs the test case: values, operation, expected state and check.
	 * @return false if the state given by the connector is not the expected one
	 */
	boolean test() {
		calculateVals();
		if (skipTest) {
			Loggin.Log(Globals.indent() + "The test case does not apply to the chosen entry and attribute. It is skipped");
			return true;
		}
		operResult = executeCase();
		countExecution();
		calculateExpected();
		return checkEquality();
	}

	/**
	 * Runs the operation of the test case and keeps the local copies up to date, without checking the result.
	 */
	void justExecute() {
		calculateVals();
		if (skipTest)
			return;
		operResult = executeCase();
		countExecution();
		calculateExpected();
	}

	/**
	 * @return the entry and the attribute the test case works on
	 */
	String writePreData() {
		String res = "Entry: " + (ent == null ? "none" : ent.writeData());
		if (att != null)
			res += " - Attribute: " + att.getName();
		return res;
	}

	protected void countExecution() {
		String key = "testcase_" + getTestCaseId();
		Integer n = (Integer) numbOfExecTC.get(key);
		numbOfExecTC.put(key, new Integer(n == null ? 1 : n.intValue() + 1));
	}

	static MyHashMap getNumbOfExecTC() {
		return numbOfExecTC;
	}

	/**
	 * Creates a new entry, with legal values, right under the DN given (an existing entry or the starting point).
	 * The RDN id found for that DN names just one of the entry definitions it fits, so the definition of the new
	 * entry is picked at random among all the definitions that allow an entry right under it.
	 * @return the new entry, or null if no entry definition allows an entry under the DN or no new DN was found
	 */
	static Entry createEntry(String rDnId, String dn, EntrySet modified) {
		String[] dnParts = GenericMethods.collectStrings(dn, ' ', ' ', ",");
		Vector cands = new Vector();
		MyHashMap eDefs = Globals.getEntDefByRDNID();
		for (Iterator it = eDefs.keySet().iterator(); it.hasNext();) {
			EntryDefinition cand = (EntryDefinition) eDefs.get((String) it.next());
			if (fitsUnder(cand, dnParts))
				cands.add(cand);
		}
		if (cands.size() == 0)
			return null;
		EntryDefinition eDef = (EntryDefinition) cands.elementAt(Globals.randGen.nextInt(cands.size()));
		return buildEntry(eDef, dnParts, false, null, modified);
	}

	/**
	 * Creates a new entry of the entry definition with the RDN id given: right under origDn or, when origDn is
	 * itself a complete DN of that definition, beside it (under the same parent).
	 * @param putIllegalVals whether the linked attributes (and so the RDN) get illegal values
	 * @param attNames the attributes the new entry gets besides the linked ones; null gives it the mandatory
	 *        ones and, at random, some of the optional ones
	 * @param modified entries already there; the new DN is none of them
	 * @return the new entry, or null if the definition does not allow it there or no new DN was found
	 */
	protected Entry createEntry(String rDnId, String origDn, boolean putIllegalVals, Vector attNames, EntrySet modified) {
		EntryDefinition eDef = (rDnId == null) ? null : Globals.getEntDefFromRDNID(rDnId);
		if (eDef == null)
			return null;
		String[] dnParts = GenericMethods.collectStrings(origDn, ' ', ' ', ",");
		Vector rDnParts = eDef.getRdnParts();
		if (dnParts.length > 0 && matchesParts(rDnParts, rDnParts.size() - 1, dnParts, dnParts.length - 1)) {
			String[] parentParts = new String[dnParts.length - 1];
			System.arraycopy(dnParts, 1, parentParts, 0, parentParts.length);
			dnParts = parentParts;
		}
		if (!fitsUnder(eDef, dnParts))
			return null;
		return buildEntry(eDef, dnParts, putIllegalVals, attNames, modified);
	}

	/**
	 * Picks up at random an entry of the local copy that has the definition of the entry given and is beside it,
	 * with the attributes an addition sends (not the virtual and automatic ones).
	 * @return the entry, or null if the local copy has none
	 */
	private static Entry pickUpExistingEntry(Entry ent, EntrySet modified) {
		Vector cands = new Vector();
		for (modified.startIterator(); modified.hasNext();) {
			Entry e = modified.next();
			if (e.getRdnId() != null && e.getRdnId().equals(ent.getRdnId()) && sameDn(e.getSP(), ent.getSP()))
				cands.add(e);
		}
		if (cands.size() == 0)
			return null;
		Entry e = (Entry) cands.elementAt(Globals.randGen.nextInt(cands.size()));
		EntryDefinition eDef = Globals.getEntDefFromRDNID(e.getRdnId());
		Vector atts = new Vector();
		for (int i = 0; i < e.getNumbOfAttrs(); i++) {
			MyAttribute a = e.getAttributeAt(i);
			if (eDef != null && (hasProperty(eDef.getId(), a.getName(), "virtual")
					|| hasProperty(eDef.getId(), a.getName(), "automaticMust")
					|| hasProperty(eDef.getId(), a.getName(), "automaticMay")))
				continue;
			atts.add(new MyAttribute(a.getName(), GenericMethods.cloneVector(a.getValues()), null));
		}
		return new Entry(e.getDn(), atts);
	}

	// Whether an entry of the definition can be right under the DN with these parts
	private static boolean fitsUnder(EntryDefinition eDef, String[] dnParts) {
		Vector rDnParts = eDef.getRdnParts();
		if (rDnParts == null)
			return false;
		String[] newParts = new String[dnParts.length + 1];
		newParts[0] = ((Vector) rDnParts.firstElement()).elementAt(EntryDefinition.L_DN_ID) + "=new";
		System.arraycopy(dnParts, 0, newParts, 1, dnParts.length);
		return matchesParts(rDnParts, rDnParts.size() - 1, newParts, newParts.length - 1);
	}

	// Whether dnParts[0..j] is a complete DN of the parts rDnParts[0..i] of an entry definition, taking their
	// symbols into account ('?' optional, '*' any number, '+' one or more). Constant parts must have their value.
	private static boolean matchesParts(Vector rDnParts, int i, String[] dnParts, int j) {
		if (i < 0)
			return j < 0;
		Vector part = (Vector) rDnParts.elementAt(i);
		String symb = (String) part.elementAt(EntryDefinition.L_DN_SYMB);
		boolean optional = symb.equals("?") || symb.equals("*");
		boolean repeat = symb.equals("+") || symb.equals("*");
		if (optional && matchesParts(rDnParts, i - 1, dnParts, j))
			return true;
		if (j < 0)
			return false;
		String[] idVal = GenericMethods.collectStrings(dnParts[j], ' ', ' ', "=");
		if (idVal.length < 2 || !idVal[0].equalsIgnoreCase((String) part.elementAt(EntryDefinition.L_DN_ID)))
			return false;
		String val = (String) part.elementAt(EntryDefinition.L_DN_VAL);
		if (val.indexOf("<") < 0 && !val.equalsIgnoreCase(idVal[1]))
			return false;
		if (matchesParts(rDnParts, i - 1, dnParts, j - 1))
			return true;
		return repeat && matchesParts(rDnParts, i, dnParts, j - 1);
	}

	// Builds an entry of the definition under the DN with the given parts
	private static Entry buildEntry(EntryDefinition eDef, String[] parentParts, boolean putIllegalVals,
			Vector attNames, EntrySet modified) {
		String rDnId = eDef.getRdnId();
		Vector part = (Vector) eDef.getRdnParts().firstElement();
		String id = (String) part.elementAt(EntryDefinition.L_DN_ID);
		Vector linked = (Vector) part.elementAt(EntryDefinition.L_DN_ATTS);
		String parent = "";
		for (int i = 0; i < parentParts.length; i++)
			parent += "," + parentParts[i];

		for (int tries = 0; tries < MAX_NUMB_OF_TRIES; tries++) {
			Vector atts = new Vector();
			String dnVal = "";
			boolean ok = true;
			for (int i = 0; ok && i < linked.size(); i++) {
				String attName = (String) linked.elementAt(i);
				String val = createRdnValue(rDnId, attName, putIllegalVals);
				if (val == null) {
					ok = false;
					break;
				}
				if (dnVal.length() > 0)
					dnVal += " ";
				dnVal += val;
				if (!hasProperty(eDef.getId(), attName, "virtual")) {
					Vector v = new Vector();
					v.add(val);
					atts.add(new MyAttribute(attName, v, null));
				}
			}
			if (!ok)
				continue;
			String dn = id + "=" + dnVal + parent;
			if (modified != null && modified.containsEntry(dn))
				continue;

			for (Iterator it = eDef.getAttrList().keySet().iterator(); it.hasNext();) {
				String attName = (String) it.next();
				if (containsIgnoreCase(linked, attName))
					continue;
				if (attNames != null) {
					if (!containsIgnoreCase(attNames, attName))
						continue;
				}
				else {
					if (hasProperty(eDef.getId(), attName, "virtual") || hasProperty(eDef.getId(), attName, "automaticMust")
							|| hasProperty(eDef.getId(), attName, "automaticMay"))
						continue;
					if (!hasProperty(eDef.getId(), attName, "must")
							&& !(hasProperty(eDef.getId(), attName, "may") && Globals.randGen.nextInt(100) < 50))
						continue;
				}
				MyAttribute a = createLegalAtt(null, rDnId, attName, 4);
				if (a != null)
					atts.add(a);
			}
			return new Entry(dn, atts);
		}
		return null;
	}

	// A value for a linked attribute that can be written in a DN, or null if none was generated
	private static String createRdnValue(String rDnId, String attName, boolean illegal) {
		for (int tries = 0; tries < MAX_NUMB_OF_TRIES; tries++) {
			String val = null;
			try {
				val = illegal ? Globals.getIllegalValue(rDnId, attName) : Globals.getLegalValue(rDnId, attName);
			}
			catch (Exception exc) {
				return null;
			}
			if (val == null || val.length() == 0 || !val.equals(val.trim()))
				continue;
			boolean special = false;
			for (int i = 0; i < val.length(); i++)
				special |= ",=+<>#;\"\\".indexOf(val.charAt(i)) >= 0;
			if (!special)
				return val;
		}
		return null;
	}

	private static boolean hasProperty(String eId, String attName, String propId) {
		try {
			return Globals.hasPropertyByEntDefId(eId, attName, propId);
		}
		catch (Exception exc) {
			return false;
		}
	}

	private static boolean containsIgnoreCase(Vector v, String s) {
		for (int i = 0; i < v.size(); i++) {
			if (((String) v.elementAt(i)).equalsIgnoreCase(s))
				return true;
		}
		return false;
	}

	/**
	 * Creates an attribute with legal non-empty values: one, or up to maxVals if the attribute is multivalue.
	 * @return the attribute, or null if the attribute has no definition for the entry or no value was generated
	 */
	static MyAttribute createLegalAtt(Entry ent, String rDnId, String attName, int maxVals) {
		int n = 1;
		boolean allowsDuplicate = false;
		try {
			if (Globals.hasPropertyByRdnId(rDnId, attName, "multivalue"))
				n = 1 + Globals.randGen.nextInt(maxVals);
			allowsDuplicate = Globals.hasPropertyByRdnId(rDnId, attName, "allowsDuplicate");
		}
		catch (Exception exc) {
			return null;
		}
		Vector vals = new Vector();
		for (int tries = 0; vals.size() < n && tries < MAX_NUMB_OF_TRIES; tries++) {
			String val = Globals.getLegalValue(rDnId, attName);
			if (val == null || val.trim().length() == 0)
				continue;
			if (!allowsDuplicate && containsIgnoreCase(vals, val.trim()))
				continue;
			vals.add(val);
		}
		if (vals.size() == 0)
			return null;
		return new MyAttribute(attName, vals, ent);
	}

	/**
	 * Reads an attribute of an entry from the server.
	 * @return the attribute (with no values if the entry has not got it), or null if the entry was not found
	 */
	protected MyAttribute pickUpAttribute(String dn, String attName) {
		Entry e = Testing.existsEntryInSystem(dn);
		if (e == null)
			return null;
		MyAttribute res = e.containsAttributeByName(attName);
		if (res == null)
			res = new MyAttribute(attName, new Vector(), e);
		return res;
	}

	/**
	 * Reads an entry, with all its attributes, from the server.
	 * @return the entry; with no attributes if it was not found
	 */
	protected Entry pickUpEntry(String dn) {
		Entry res = Testing.existsEntryInSystem(dn);
		if (res == null)
			res = new Entry(dn, new Vector());
		return res;
	}

	/**
	 * Makes the modification for LDAPManagement.modify: the string values go to the attribute attName, and each
	 * MyAttribute among the values is modified with its own name and values.
	 * @param modifOpt 0 add, 1 delete, 2 replace
	 * @return a vector of MVDModAttrValues
	 */
	protected Vector createModifAtt(String attName, Vector vals, int modifOpt) {
		Vector res = new Vector();
		MVDModAttrValues own = new MVDModAttrValues();
		own.setAttrName(attName);
		own.setModType(modifOpt);
		boolean onlyOthers = (vals != null && vals.size() > 0);
		for (int i = 0; vals != null && i < vals.size(); i++) {
			Object o = vals.elementAt(i);
			if (o instanceof MyAttribute) {
				MyAttribute a = (MyAttribute) o;
				MVDModAttrValues other = new MVDModAttrValues();
				other.setAttrName(a.getName());
				other.setModType(modifOpt);
				other.addAll(a.getValues());
				res.add(other);
			}
			else {
				onlyOthers = false;
				if (o != null)
					own.add(o);
			}
		}
		if (!onlyOthers)
			res.add(0, own);
		return res;
	}

	/**
	 * Checks, after an addition or a deletion, whether the entry dn is ("find") or is not ("NOTfind") under sp,
	 * and that the entries of the local copy that are right under sp are still there. "NOTfind" for an entry of
	 * the local copy (the addition of a DN that is there already) means that the connector refused the operation
	 * and that the entries right under sp are still those of the local copy, with dn among them once.
	 */
	protected boolean checkAddAndDeleteEntryResult(EntrySet modified, String sp, String dn, String mode) {
		MVDSearchResults sr = Globals.ldapm.search(sp, 1, Globals.attr, Globals.urlfilter, Globals.szLimit,
				Globals.tmLimit, false);
		EntrySet inSystem = new EntrySet();
		inSystem.setEntries(sr);

		boolean expectFound = mode.equalsIgnoreCase("find");
		if (!expectFound && inLocalCopy(modified, dn))
			return checkUnchanged(modified, sp, dn, sr, inSystem);
		if (inSystem.containsEntry(dn) != expectFound) {
			Error.entryNOTFound(dn, expectFound);
			return false;
		}
		if (modified == null)
			return true;

		for (modified.startIterator(); modified.hasNext();) {
			Entry e = modified.next();
			if (!sameDn(e.getSP(), sp) || sameDn(e.getDn(), dn))
				continue;
			if (!inSystem.containsEntry(e.getDn())) {
				Error.entryNOTFound(e.getDn(), true);
				return false;
			}
		}
		return true;
	}

	// Whether the local copy has the entry dn (not by EntrySet.containsEntry: a new Entry draws from Globals.randGen)
	private static boolean inLocalCopy(EntrySet modified, String dn) {
		if (modified == null)
			return false;
		for (modified.startIterator(); modified.hasNext();) {
			if (sameDn(modified.next().getDn(), dn))
				return true;
		}
		return false;
	}

	// After an operation on the entry dn of the local copy that the connector must refuse: it was refused, and the
	// entries right under sp (inSystem, as the search sr gave them) are those of the local copy, dn among them once
	private boolean checkUnchanged(EntrySet modified, String sp, String dn, MVDSearchResults sr, EntrySet inSystem) {
		if (operResult != null && operResult.isOK()) {
			Globals.errorMessage = Globals.indent() + "ERROR: The operation on the entry with DN: \"" + dn
					+ "\", which is there already, was expected to be refused by the connector, but it was accepted";
			Loggin.Log(Globals.errorMessage);
			return false;
		}
		int found = 0;
		for (int i = 0; sr != null && i < sr.size(); i++) {
			if (sameDn(((MVDSearchResultEntry) sr.elementAt(i)).getDn(), dn))
				found++;
		}
		if (found == 0) {
			Error.entryNOTFound(dn, true);
			return false;
		}
		if (found > 1) {
			Globals.errorMessage = Globals.indent() + "ERROR: The entry with DN: \"" + dn
					+ "\" was expected to be found once, but it was found " + found + " times";
			Loggin.Log(Globals.errorMessage);
			return false;
		}
		EntrySet expected = new EntrySet();
		for (modified.startIterator(); modified.hasNext();) {
			Entry e = modified.next();
			if (sameDn(e.getSP(), sp))
				expected.addEntry(e);
		}
		return expected.equalsOneLevel(inSystem);
	}

	// Whether two DNs are the same, ignoring case and the blanks around the separators; with
	// "dnEqualsByValues" only the values of their parts count
	private static boolean sameDn(String dn1, String dn2) {
		String[] parts1 = GenericMethods.collectStrings(dn1, ' ', ' ', ",");
		String[] parts2 = GenericMethods.collectStrings(dn2, ' ', ' ', ",");
		if (parts1.length != parts2.length)
			return false;
		for (int i = 0; i < parts1.length; i++) {
			String[] idVal1 = GenericMethods.collectStrings(parts1[i], ' ', ' ', "=");
			String[] idVal2 = GenericMethods.collectStrings(parts2[i], ' ', ' ', "=");
			if (idVal1.length != idVal2.length)
				return false;
			for (int k = GeneralConfiguration.isDnEqualsByValues() ? 1 : 0; k < idVal1.length; k++) {
				if (!idVal1[k].equalsIgnoreCase(idVal2[k]))
					return false;
			}
		}
		return true;
	}
}
