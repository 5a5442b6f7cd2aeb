import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents an entry from a directory. It has a DN and a list of attributes
 */
@SuppressWarnings("unchecked")

class Entry implements Cloneable {
	private String dn = null;
	@SuppressWarnings("rawtypes")
	private Vector attributes = null;
	private String rDnId = null;
	private boolean isSorted = false;
	private boolean isAllSorted = false;

	/**
	 * Constructor for the class Entry. It requires as parameter the DN of the entry
	 * 
	 * @param aDn       DN for the new entry
	 * @param createRdn Whether the rdnId of the entry should be computed or not
	 * @param setAtts   Whether all the attributes of the entry should be set or not
	 */
	@SuppressWarnings("rawtypes")
	Entry(String aDn, boolean createRdn, boolean setAtts) {
		dn = aDn;
		// The vector must exist before setAttributes(), which appends to it.
		attributes = new Vector();
		if (setAtts)
			setAttributes();
		if (createRdn)
			rDnId = Preprocessing.getAssociatedRdnId(aDn, false, false);
		setEntryAtts();
	}

	/**
	 * Another constructor for the class Entry. It requires as parameter the DN of the entry It sets all the attributes of
	 * the new entry
	 * 
	 * @param aDn DN for the new entry
	 */
	Entry(String aDn) {
		dn = aDn;
		attributes = new Vector();
		setAttributes();
		rDnId = Preprocessing.getAssociatedRdnId(aDn, false, false);
		setEntryAtts();
	}

	/**
	 * Another constructor for the class Entry. It requires as parameters the DN and the list of attributes of the entry
	 * 
	 * @param aDn         DN for the new entry
	 * @param aAttributes a list of attributes
	 */
	Entry(String aDn, Vector aAttributes) {
		dn = aDn;
		// The caller's vector is stored as is. Later adds and removals on this entry change the
		// caller's vector too.
		attributes = aAttributes;
		rDnId = Preprocessing.getAssociatedRdnId(aDn, false, false);
		setEntryAtts();
	}

	/**
	 * 
	 * @param aDn         DN for the new entry
	 * @param aAttributes a list of attributes
	 * @param ignoreRdnId Whether to ignore the rdnId or not
	 */
	Entry(String aDn, Vector aAttributes, boolean ignoreRdnId) {
		dn = aDn;
		attributes = aAttributes;
		if (!ignoreRdnId)
			rDnId = Preprocessing.getAssociatedRdnId(aDn, false, false);
		setEntryAtts();
	}

	/**
	 * Set this entry as related entry to its attributes
	 * 
	 */
	void setEntryAtts() {
		if (attributes == null)
			return;
		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute att = (MyAttribute) (attributes.elementAt(i));
			att.setRelatedEntry(this);
		}

	}

	/**
	 * Getter for the DN of the entry
	 * 
	 * @return The DN as a string
	 */
	String getDn() {
		return dn;
	}

	/**
	 * Getter for the attributes of the entry
	 * 
	 * @return The attributes as a vector
	 */
	@SuppressWarnings("rawtypes")
	Vector getAttributes() {
		return attributes;
	}

	/**
	 * Getter for the rdnId of the entry
	 * 
	 * @return The rdnId
	 */
	String getRdnId() {
		return rDnId;
	}

	/**
	 * Return one of the attributes of the entry, randomly chosen
	 */
	MyAttribute pickUpAttRandomly() {
		// Returns null when the entry has no attributes. Otherwise it uses the shared
		// Globals.randGen.
		if (attributes.size() == 0)
			return null;
		return (MyAttribute) attributes.elementAt(Globals.randGen.nextInt(attributes.size()));
	}

	/**
	 * This method sets all the attributes of the entry. This method makes a base search on the dn of the entry.
	 */
	private void setAttributes() {
		MVDSearchResults baseSr = Globals.ldapm.search(dn, 0, Globals.attr, Globals.urlfilter,
				Globals.szLimit, Globals.tmLimit, false);

		setAttributes(baseSr);
	}

	/**
	 * Recover the rdn identifier associated to this entry
	 * 
	 * @return Rdn identifier associated to this entry
	 */
	String getId() {
		// The DN must contain "=". Example: "cn=Ann,ou=p" gives "cn".
		return dn.substring(0, dn.indexOf("="));
	}

	/**
	 * Recover the rdn values associated to this entry
	 * 
	 * @return the rdn values associated to this entry
	 */
	String getVal() {
		// Example: "cn=Ann Lee,ou=p" gives "Ann Lee". A DN without a comma gives everything after
		// the "=".
		int limit = dn.length();
		if (dn.indexOf(",") >= 0)
			limit = dn.indexOf(",");
		return dn.substring(dn.indexOf("=") + 1, limit);
	}

	/**
	 * Recovers the string after the first comma in the DN
	 * 
	 * @return the suffix in the dn
	 */
	String getSP() {
		// Example: "cn=a,ou=p,o=x" gives "ou=p,o=x". A DN without a comma gives "".
		int index = dn.indexOf(",");
		if (index < 0)
			return "";
		return dn.substring(index + 1);
	}

	/**
	 * This method takes one attribute name as parameter and returns all its values
	 * 
	 * @param attrName Name of the expected attribute
	 * @return values of the attribute as a vector
	 */
	@SuppressWarnings("rawtypes")
	Vector getAttrValue(String attrName) {
		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute att = (MyAttribute) (attributes.elementAt(i));
			if (att.getName().equalsIgnoreCase(attrName))
				return att.getValues();
		}
		return null;
	}

	/**
	 * Write all data of this entry
	 * 
	 * @return A string with all relevant data
	 */
	String writeData() {
		// Attributes are numbered from 1, as in "dn - att1 -> ...".
		String res = dn;
		for (int i = 0; i < attributes.size(); i++) {
			res += " - att" + (i + 1) + " -> " + ((MyAttribute) (attributes.elementAt(i))).writeData();
		}
		return res;
	}

	/**
	 * This method renames the entry DN with the linked attributes (i.e. the ones used into the definition.drn > DRN >
	 * Linked attributes) 
	 * 
	 * @return True if the DN has been renamed; false otherwise
	 */
	@SuppressWarnings("rawtypes")
	boolean adjustDnToLinked() {
		// Recover the rdn definition
		MyHashMap legalDnSpecs = Globals.getLegalDNSpecs();
		// getRdnId() returns rDnId, so the spec looked up here is for the DN as it was before the
		// rename. Element L_DN_ATTS of that spec lists the names of the linked attributes, in
		// order.
		Vector v = (Vector) legalDnSpecs.get(getRdnId());

		Vector atts = (Vector) v.elementAt(EntryDefinition.L_DN_ATTS);

		String newDn = "";

		for (int i = 0; i < atts.size(); i++) {
			String attName = (String) atts.elementAt(i);
			if (newDn.length() > 0)
				newDn += " ";
			try {
				if (Globals.hasPropertyByRdnId(rDnId, attName, "virtual")) {
					String val = null;
					int tries = 0;
					// A virtual attribute has no stored value, so a generated one is requested up
					// to 100 times. If every try returns null, the literal text "virtual" is used
					// instead.
					do {
						val = Globals.getIllegalValue(rDnId, attName);
					} while (++tries < 100 && val == null);
					if (val == null)
						newDn += "virtual";
					else
						newDn += val;
				} else {
					newDn += (String) getAttrValue(attName).elementAt(0);

				}
			} catch (Exception exc) {
				// A linked attribute that is missing or has no values throws inside this try. The
				// method then returns false before dn or rDnId are touched, so a failed rename
				// leaves the entry unchanged.
				return false;
			}

		}
		// Linked values are joined with one space and placed under the old RDN type. Example: old
		// dn "cn=x,ou=p" with linked atts [givenName, sn] holding "Ann" and "Lee" gives "cn=Ann
		// Lee,ou=p".
		newDn = getId() + "=" + newDn;

		String oldDn = dn;
		int indexOf = oldDn.indexOf((int) ',');
		String restOfDn = "";
		if (indexOf >= 0)
			restOfDn = oldDn.substring(indexOf + 1);
		newDn += "," + restOfDn;

		// Here the entry is updated
		dn = newDn;
		// The rDnId is recomputed from the new DN, and the sorted flags are cleared so the next
		// sortAll() starts over.
		rDnId = Preprocessing.getAssociatedRdnId(dn, false, false);
		isSorted = false;
		isAllSorted = false;
		return true;
	}

	/**
	 * Find out if this entry is sorted
	 * 
	 * @return sorted or not
	 */
	boolean isSorted() {
		return isSorted;
	}

	/**
	 * Find out if this entry together with its attributes are sorted
	 * 
	 * @return all the elements of the entries sorted or not
	 */
	boolean isAllSorted() {
		return isAllSorted;
	}

	/**
	 * Recover the number of attributes of this entry
	 * 
	 * @return Number of attributes
	 */
	int getNumbOfAttrs() {
		return attributes.size();
	}

	/**
	 * Recover the attribute at the given position
	 * 
	 * @param am Position of the expected attribute
	 * @return The attribute at the given position
	 */
	MyAttribute getAttributeAt(int am) {
		return (MyAttribute) attributes.elementAt(am);
	}

	/**
	 * This method adds the attributes of the first search result to this entry. Afterwards the entry is no longer sorted
	 * 
	 * @param sr Search results. These results should recover all the values, it means, the attributes with no values as well
	 */
	@SuppressWarnings("unchecked")
	void setAttributes(MVDSearchResults sr) {
		if (sr == null)
			return;
		if (sr.size() == 0)
			return;

		// Add the new attributes to the entry
		MVDSearchResultEntry firstEntry = (MVDSearchResultEntry) sr.firstElement();
		// Only the first result is used. Attributes are appended without checking for names
		// already present, so calling this twice duplicates them.
		HashMap attrs = firstEntry.getAttrAndValues();
		Iterator it = attrs.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			Vector v = (Vector) attrs.get(key);
			attributes.add(new MyAttribute(key, v, this));
		}
		isAllSorted = false;
		isSorted = false;
	}
	
	/**
	 * Set a new Rdn-Id.
	 * 
	 * @param newRdnId New Rdn-Id
	 */
	void setRdnId(String newRdnId) {
		// Algorithm which remains the dn values unchanged but gives a new type to the rdn identifier
		dn = newRdnId + dn.substring(dn.indexOf("="));
	}

	/**
	 * Set a new Dn
	 * 
	 * @param newDn
	 */
	void setDn(String newDn) {
		dn = newDn;
	}

	/**
	 * This method overwrites an attribute with the same name in the entry
	 * 
	 * @param aA Attribute to set in the entry
	 */
	void setAttribute(MyAttribute aA) {
		// Only the first attribute with the same name, ignoring case, is replaced. If no attribute
		// has that name, nothing is added.
		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute att = (MyAttribute) (attributes.elementAt(i));
			if (att.getName().equalsIgnoreCase(aA.getName())) {
				attributes.setElementAt(aA, i);
				break;
			}
		}
	}

	/**
	 * This method check whether the current entry completely fits into the drn-config definition
	 * 
	 * @return Whether the current entry completely fits into the drn-config definition
	 */
	@SuppressWarnings("rawtypes")
	boolean fitsCompletelyConfig(boolean log) {
		try {
			// Both "must" and "automaticMust" attributes are required here. Attributes absent from
			// the definition are not checked at all.
			MyHashMap attList = Globals.getAttListByRdnId(rDnId);
			Iterator attIt = attList.keySet().iterator();
			// In this iterator, no MUST attribute is missed
			while (attIt.hasNext()) {
				String attName = (String) attIt.next();
				if ((Globals.hasPropertyByRdnId(rDnId, attName, "must")
						|| Globals.hasPropertyByRdnId(rDnId, attName, "automaticMust"))
						&& containsAttributeByName(attName) == null) {
					if (log) 
						Error.missedMandAttribute(dn, attName);
					return false;
				}
			}

			// This iterator check that all attributes and values fits into the DRN definition
			for (int i = 0; i < attributes.size(); i++) {
				MyAttribute att = (MyAttribute) (attributes.elementAt(i));
				// containsKey matches the name exactly as stored, while containsAttributeByName()
				// ignores case.
				if (attList.containsKey(att.getName())) {
					// Now it is needed to check if the values are propper
					for (int j = 0; j < att.getNumbOfValues(); j++) {
						String val = (String) att.getValueAt(j);
						if (!Globals.isLegalValue(rDnId, att.getName(), val)) {
							if (log)
								Error.illegalAttValue(dn, att.getName(), val);
							return false;
						}
					}
				}
			}

			return true;
		} catch (Exception exc) {
			// This is reported even when log is false.
			Error.internalUnexpected();
			return false;
		}
	}

	/**
	 * This method returns whether this entry is according to the constraints of a DRN definition
	 * 
	 * @return Whether this entry is according to the constraints of a DRN definition
	 */
	@SuppressWarnings("rawtypes")
	boolean createdCompletelyLegal(boolean log) {
		try {
			if (rDnId == null)
				return false;
			// Unlike fitsCompletelyConfig(), this only requires "must" attributes. It also rejects
			// any attribute that is not in the definition or has neither "must" nor "may".
			MyHashMap attList = Globals.getAttListByRdnId(rDnId);

			// This iterator checks that no MUST attribute is missed
			Iterator attIt = attList.keySet().iterator();
			while (attIt.hasNext()) {
				String attName = (String) attIt.next();
				if (Globals.hasPropertyByRdnId(rDnId, attName, "must")
						&& containsAttributeByName(attName) == null) {
					if (log) 
						Loggin.Log(Globals.indent() + "The entry has not all the mandatory attributes");
					return false;
				}
			}

			// This iterator check that all attributes and values fits into the DRN definition
			for (int i = 0; i < attributes.size(); i++) {
				MyAttribute att = (MyAttribute) (attributes.elementAt(i));
				if (!attList.containsKey(att.getName())) {
					if (log) 
						Loggin.Log(Globals.indent() + "The attribute: \"" + att.getName() + "\" has not definition");
					return false;
				}
				if (!Globals.hasPropertyByRdnId(rDnId, att.getName(), "must")
						&& !Globals.hasPropertyByRdnId(rDnId, att.getName(), "may")) {
					if (log) 
						Loggin.Log(Globals.indent() + "The attribute: \"" + att.getName()
								+ "\" neither has the property MUST nor MAY");
					return false;
				}

				// Now it is needed to check if the values are propper
				for (int j = 0; j < att.getNumbOfValues(); j++) {
					String val = (String) att.getValueAt(j);
					if (!Globals.isLegalValue(rDnId, att.getName(), val)) {
						if (log) 
							Loggin.Log(Globals.indent() + "The value: \"" + val + "\" of the attribute: \"" + att.getName()
									+ "\" is illegal");
						return false;
					}
				}
			}

			// Now we check the DN
			Vector rDnParts = ((EntryDefinition) Globals.getEntDefByRDNID().get(rDnId)).getRdnParts();
			// At the moment, we only check the first part of rdn parts list
			Vector linkedAtts = (Vector) ((Vector) rDnParts.firstElement()).elementAt(EntryDefinition.L_DN_ATTS);
			// Only the first rdn part is checked. When its first linked attribute is virtual, the
			// RDN value only has to match the first regular expression, and the linked-attribute
			// comparison below is skipped.
			if (Globals.hasPropertyByRdnId(rDnId, (String) linkedAtts.firstElement(), "virtual")) {
				Vector regExps = (Vector) (((Vector) rDnParts.firstElement()).elementAt(EntryDefinition.L_DN_RE));
				RegularExpression rexp = (RegularExpression) regExps.firstElement();
				if (!rexp.matches(getVal())) {
					if (log)
						Loggin.Log(Globals.indent() + "The DN has illegal values");
					return false;

				}
				return true;
			}
			// Linked attribute values are joined with single spaces and must equal the RDN value
			// exactly, including case. A missing linked attribute throws and is reported as not
			// legal.
			String compVal = "";
			for (int i = 0; i < linkedAtts.size(); i++) {
				String attName1 = (String) linkedAtts.elementAt(i);
				MyAttribute att = containsAttributeByName(attName1);
				if (compVal.length() > 0)
					compVal += " ";
				compVal += att.getValueAt(0);
			}
			if (!compVal.equals(getVal())) {
				if (log) 
					Loggin.Log(Globals.indent() + "The DN does not match with the linked attributes");
				return false;
			}
			return true;
		} catch (Exception exc) {
			if (log) 
				Error.internalUnexpected();
			return false;
		}
	}

	/**
	 * This method add a new attribute to the entry
	 * 
	 * @param a Attribute to add
	 */
	void addAttribute(MyAttribute a) {
		if (a == null)
			return;
		a.setRelatedEntry(this);
		attributes.add(a);
		// The new attribute makes that both entry and attributes are no sorted
		isAllSorted = false;
		isSorted = false;
	}

	/**
	 * This method deletes an attribute from this entry
	 * 
	 * @param a Attribute to delete
	 * @return True if the attribute has been deleted; false otherwise
	 */
	boolean removeAttribute(MyAttribute a) {
		// This removes the first attribute with the same name, ignoring case, not necessarily the
		// same object. Removing an element keeps a sorted vector sorted, so the flags are left as
		// they are.
		for (int i = 0; i < attributes.size(); i++)
			if (a.getName().equalsIgnoreCase(((MyAttribute) attributes.elementAt(i)).getName())) {
				attributes.removeElementAt(i);
				return true;
			}

		return false;
	}

	/**
	 * This method returns whether this entry contains a specific attribute
	 * 
	 * @param a Expected attribute
	 * @return True if the entry contains this attribute; false otherwise
	 */
	boolean containsAttribute(MyAttribute a) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((MyAttribute) attributes.elementAt(i)).equals(a))
				return true;
		}
		return false;
	}

	/**
	 * This method returns whether this entry contains a specific attribute
	 * 
	 * @param name Name of the expected attribute
	 * @return The attribute if the entry contains this attribute; NULL otherwise
	 */
	MyAttribute containsAttributeByName(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((MyAttribute) attributes.elementAt(i)).getName().equalsIgnoreCase(name))
				return (MyAttribute) attributes.elementAt(i);
		}
		return null;
	}

	/**
	 * Recover the attribute from the entry by its name
	 * 
	 * @param name Name of the expected attribute
	 * @return The attribute if the entry contains this attribute; NULL otherwise
	 */
	MyAttribute givesAttributeByName(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((MyAttribute) attributes.elementAt(i)).getName().equalsIgnoreCase(name))
				return (MyAttribute) attributes.elementAt(i);
		}
		// No attribute was found
		return null;
	}

	/**
	 * This method returns whether this entry contains a set of attributes
	 * 
	 * @param attrs Names of the expected attributes
	 * @return True if the entry contains all the expected attributes; false otherwise
	 */
	boolean containsAllAttributes(String[] attrs) {
		for (int i = 0; i < attrs.length; i++) {
			if (containsAttributeByName(attrs[i]) == null)
				return false;
		}
		return true;
	}

	/**
	 * Sort attributes in the entry (not recursively)
	 * 
	 */
	void sort() {
		Collections.sort(attributes, new CompareAttributes());
		isSorted = true;
	}

	/**
	 * Sort attributes and values
	 * 
	 */
	void sortAll() {

		// The attribute order is sorted first, then each attribute's values.
		if (isSorted == false)
			sort();

		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute att = (MyAttribute) attributes.elementAt(i);
			if (att.isSorted() == false)
				att.sort();
		}

		isAllSorted = true;
	}

	/**
	 * Creates a copy of this entry and its attributes
	 * 
	 * @return An Entry as an Object
	 */
	public Object clone() {
		// The copy gets its own cloned attributes, and addAttribute() makes the copy their related
		// entry. Its sort flags start as false.
		Entry copy = new Entry(dn, new Vector());
		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute att = getAttributeAt(i);
			copy.addAttribute((MyAttribute) (att.clone()));
		}
		// This overwrites the rdnId the constructor just computed from the same dn.
		copy.rDnId = rDnId;
		return copy;
	}

	/**
	 * This method compares two Entry one level deep
	 * 
	 * @param e Entry to compare with this one
	 * @return True if the two Entry are equal; false in other way
	 */
	boolean equalsOneLevel(Entry e) {
		if (GeneralConfiguration.isDnEqualsByValues()) {
			if (!equalsDnByValues(e))
				return false;
		} else {
			if (!e.getDn().equalsIgnoreCase(dn))
				return false;
		}
		if (attributes.size() != e.getNumbOfAttrs())
			return false;

		// First we sort the attributes
		if (isSorted == false)
			sort();
		// Only attribute names are compared here, not their values. Both entries are sorted as a
		// side effect.
		if (e.isSorted() == false)
			e.sort();

		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute a1 = e.getAttributeAt(i);
			MyAttribute a2 = getAttributeAt(i);
			if (!a1.getName().equalsIgnoreCase(a2.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if two entries are equal based on their values
	 * 
	 * @param entSystem Object to compare with
	 * @return True if the two entries are equal based on their values; false in other way
	 */
	boolean equalsDnByValues(Entry entSystem) {
		// Attribute types are ignored, so "cn=a,o=x" equals "uid=a,ou=x". Both DNs must have the
		// same number of comma-separated parts.
		String values1[] = entSystem.getDn().split(",");
		String values2[] = dn.split(",");
		if (values1.length != values2.length)
			return false;
		for (int i = 0; i < values1.length; i++) {
			if (!values1[i].split("=")[1].equalsIgnoreCase(values2[i].split("=")[1]))
				return false;
		}
		return true;
	}

	/**
	 * Print all the attributes in this entry
	 * 
	 * @return A text with all the attributes
	 */
	String printAttributes() {
		sortAll();
		String res = "[";
		for (int i = 0; i < this.getNumbOfAttrs(); i++) {
			MyAttribute ma = this.getAttributeAt(i);
			if (i > 0)
				res += ",";
			res += ma.getName() + "=" + ma.getValues();
		}
		return res + "]";
	}

	/**
	 * Compare this Entry with another Entry
	 * 
	 * @return Whether this Entry is greater than e (positive), lower than e (negative) or equal to e (0)
	 */
	int compare(Entry e) {
		if (GeneralConfiguration.isDnEqualsByValues())
			return compareDnByValues(e);
		else
			return dn.compareToIgnoreCase(e.getDn());
	}

	/**
	 * Compare two entries based on their values
	 * 
	 * @param e Object to compare with
	 * @return The result of comparing the first unequal value; -1 or 1 if the DNs have different length (the shorter
	 *         is lower); 0 if equal
	 */
	int compareDnByValues(Entry e) {
		// Only the value after the first "=" of each comma-separated part is compared. A part
		// without "=" makes split("=")[1] throw ArrayIndexOutOfBoundsException.
		String values1[] = e.getDn().split(",");
		String values2[] = dn.split(",");
		int sign = 1;
		if (values1.length > values2.length) {
			String aux[] = values1;
			values1 = values2;
			values2 = aux;
			sign = -1;
		}
		// The longer DN was swapped into values2 and sign flipped, so the result is always "this
		// versus e". Parts are compared from the leftmost RDN outward. Example: this "cn=b,o=x"
		// against e "cn=a,o=x" gives a positive result. If every shared part is equal, the DN with
		// more parts is the greater one.
		for (int i = 0; i < values1.length; i++) {
			// We return the first unequal value
			int val = values2[i].split("=")[1].compareToIgnoreCase(values1[i].split("=")[1]);
			if (val != 0)
				return sign * val;
		}
		// The values cannot be different in this point
		if (values1.length != values2.length)
			return sign;
		return 0;
	}

	/**
	 * Check if a DN is equal to the DN of this entry based on their values
	 * 
	 * @param dn DN to compare with
	 * @return True if the two DNs are equal based on their values; false in other way
	 */
	boolean equalsDnByValues(String dn) {
		String values1[] = dn.split(",");
		String values2[] = this.dn.split(",");
		if (values1.length != values2.length)
			return false;
		for (int i = 0; i < values1.length; i++) {
			if (!values1[i].split("=")[1].equalsIgnoreCase(values2[i].split("=")[1]))
				return false;
		}
		return true;
	}

	/**
	 * This method compares two entries including their attributes
	 * 
	 * @param e Entry to compare with this one
	 * @return True if the two entries are equal; false in other way
	 */
	boolean equals(Entry e) {
		boolean res = true;
		if (GeneralConfiguration.isDnEqualsByValues())
			res = equalsDnByValues(e);
		else
			res = e.getDn().equalsIgnoreCase(dn);
		res = res && attributes.size() == e.getNumbOfAttrs();
		// Both entries are fully sorted so attributes and their values can be compared position by
		// position. This reorders both entries. Sorting is skipped once the DN or the attribute
		// count already differ.
		if (res && isAllSorted == false)
			sortAll();
		if (res && e.isAllSorted() == false)
			e.sortAll();

		MyAttribute a1, a2;

		for (int i = 0; res && i < attributes.size(); i++) {
			a1 = e.getAttributeAt(i);
			a2 = getAttributeAt(i);
			res = a1.equals(a2);
		}
		if (res == false) {
			String msg = Globals.indent() + "The next two entries were expected to be equal but they are not:\n";
			msg += Globals.indent() + "Expected entry: " + this.printAttributes() + "\n";
			msg += Globals.indent() + "Entry according to connector: " + e.printAttributes() + "\n";
			Globals.errorMessage = msg;
			Loggin.Log(Globals.errorMessage);
		}
		return res;
	}

	/**
	 * Assuming that this entry is the expected one and the other is from the system, try to compare the two
	 * entries identifying whether there are anomalies that are not generated automatically. The check is done following
	 * the entry definition specification.
	 * 
	 * @param entSystem Compare this entry with the own one
	 * @return Whether both entries are equal or not; according to the entry definition
	 */
	boolean equalsOnlyDefinitionAndNotAutomatic(Entry entSystem) {
		// ----------------- FIRST CHECK IF THE DN ALSO FITS ------------------

		if (GeneralConfiguration.isDnEqualsByValues()) {
			if (!equalsDnByValues(entSystem)) {
				// Both entries are not equal so we raise an error
				Error.diffEntries(this, entSystem);
				return false;
			}
		} else {
			if (!entSystem.getDn().equalsIgnoreCase(dn)) {
				// Both entries are not equal so we raise an error
				Error.diffEntries(this, entSystem);
				return false;
			}
		}

		// Prepare the two entries for a later comparison, keeping only the non automatic attributes
		Vector v = new Vector();
		// Only attributes known to the entry definition and not marked automaticMay or
		// automaticMust take part in the comparison. The system entry is filtered by its own
		// definition.
		String eId = ((EntryDefinition) (Globals.getEntDefFromRDNID(rDnId))).getId();

		// First we investigate whether the entry definition keeps the attribute or not
		for (int i = 0; i < attributes.size(); i++) {
			MyAttribute ma = (MyAttribute) attributes.elementAt(i);
			String attName = ma.getName();

			if (Globals.existsAtt(eId, attName)) {
				try {
					// If the property lookup throws, the attribute is kept and compared as a
					// non-automatic one.
					if (Globals.hasPropertyByEntDefId(eId, attName, "automaticMay")
							|| Globals.hasPropertyByEntDefId(eId, attName, "automaticMust"))
						continue;
				} catch (Exception exc) {
				}
				v.add(ma);
			}
		}
		// This constructor calls setEntryAtts(), which makes the temporary entry the related entry
		// of the same attribute objects the original entry still holds. The sortAll() calls below
		// also sort those shared attributes' values in place.
		Entry entCTT = new Entry(getDn(), v);

		v = new Vector();
		eId = ((EntryDefinition) (Globals.getEntDefFromRDNID(entSystem.getRdnId()))).getId();
		// First we investigate whether the entry definition keeps the attribute or not
		for (int i = 0; i < entSystem.getNumbOfAttrs(); i++) {
			MyAttribute ma = entSystem.getAttributeAt(i);
			String attName = ma.getName();

			if (Globals.existsAtt(eId, attName)) {
				try {
					if (Globals.hasPropertyByEntDefId(eId, attName, "automaticMay")
							|| Globals.hasPropertyByEntDefId(eId, attName, "automaticMust"))
						continue;
				} catch (Exception exc) {
				}
				v.add(ma);
			}
		}
		Entry entSystem2 = new Entry(entSystem.getDn(), v);
		// ------------------- END OF THE BLOCK

		// First we compare the number of attributes that should be kept
		if (entCTT.getNumbOfAttrs() != entSystem2.getNumbOfAttrs()) {
			// Both entries are not equal so we raise an error
			Error.diffEntries(entCTT, entSystem);
			return false;
		}

		if (entCTT.isAllSorted() == false)
			entCTT.sortAll();
		if (entSystem2.isAllSorted() == false)
			entSystem2.sortAll();

		for (int i = 0; i < entCTT.attributes.size(); i++) {
			MyAttribute a1 = entCTT.getAttributeAt(i);
			MyAttribute a2 = entSystem2.getAttributeAt(i);

			// All values should be the same
			if (!a1.equals(a2)) {
				// Both entries are not equal so we raise an error
				Error.diffEntries(entCTT, entSystem);
				return false;
			}
		}
		return true;
	}

}
