package com.sap.idm.jmx.fwkimpl;

import com.sap.idm.extension.api.Entry;
import com.sap.idm.extension.api.IEntryFactory;
import com.sap.idm.extension.api.IdMReference;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryTypeUtil;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.ic.IDStoreUtil;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EntryFactoryImpl implements IEntryFactory {
	

	private int mCurrentuser = -1;
	
	private static final int HAS_NO_ASSIGNMENT_TYPE = 0;
	 
	public EntryFactoryImpl(int aCurrentuser) {
		mCurrentuser = aCurrentuser;
	}

	public EntryFactoryImpl() {
		
	}
	
	/**
	 * Returns the attribute's values for the entry, or an empty array when the attribute or its
	 * values cannot be read. References are resolved only when requested and the attribute is a
	 * reference attribute.
	 */
	public String[] getValueForEntry(Locale aLocale, int aMskey, String aAttrname, boolean aFollowReferences) {
		
		int aAttrid = 0;
		boolean followrefs = false;
		
		try {
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale.toString());
			aAttrid = ids.getAttrID(aAttrname);
			// data type 5 marks a reference attribute
			followrefs = aFollowReferences && (ids.getDataType(aAttrid) == 5);
		}
		catch(IdmException e) {
			return new String[0];
		}

		SAP_ITSAM_IDM_AttributeValue[] vals;
		try {
			vals = EntryUtil.getValueOfUser(aLocale.toString(), mCurrentuser, aMskey, new Integer[] { new Integer(aAttrid) });
		} catch(IdmException e1) {
			return new String[0];
		}
		
		String[] values = new String[vals.length];
		for(int i = 0; i < vals.length; i++) {
			SAP_ITSAM_IDM_AttributeValue value = vals[i];
			String v = vals[i].getValue();
			
			// A value that is not an integer, or whose reference cannot be followed, is returned
			// unchanged rather than failing the whole call.
			if(followrefs) {
				try {
					int mskey = Integer.parseInt(v);
					v = EntryUtil.followReference(aLocale.toString(), mskey);
				}
				catch(NumberFormatException e) {
					// string has not correct format to be integer
				} catch (IdmException e) {
					// reference has not been correct / existing
				}
			}
			values[i] = v;
		}
		
		return values;
	}
	
	/**
	 * Returns null when the entry or its entry type cannot be read. A null exclude list excludes
	 * nothing.
	 */
	public Entry getEntry(Locale aLocale, int aMskey, String[] aExcludeAttributes) {
		
		Entry apiEntry = null;
		SAP_ITSAM_IDM_Entry jmxEntry = null;
		
		try {
			jmxEntry = EntryUtil.getWholeEntry(aLocale.toString(), aMskey, aMskey);
			
			apiEntry = new Entry(aMskey, EntryTypeUtil.getEntryTypeName(aLocale.toString(), jmxEntry.getEntrytype()));
			SAP_ITSAM_IDM_AttributeValue[] vals = jmxEntry.getAttributes();
			
			for(int i = 0; i < vals.length; i++) {
				SAP_ITSAM_IDM_AttributeValue jmxValue = vals[i];
				String value = jmxValue.getValue();
				String attrName = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrName(jmxValue.getAttributeID());
				// Excluded names are matched exactly, case-sensitively, against the store's
				// attribute name.
				if (aExcludeAttributes != null && Arrays.asList(aExcludeAttributes).contains(attrName)) {
					continue;
				}
				apiEntry.addValue(attrName, value);
			}
			
		} catch (IdmException e) {
			return null;
		}
		return apiEntry;
	}

	public Entry getEntry(Locale aLocale, int aMskey) {
		return getEntry(aLocale, aMskey, new String[0]);
	}
	
	/**
	 * aAssignmentType is a bit set: 1 selects MXREF_MX_ROLE, 2 selects MX_AUTOROLE together with
	 * both other attributes, and 4 selects MX_AUTOROLE_DYNAMIC_GROUP. Returns null when nothing is
	 * selected, nothing is found or any step fails.
	 */
	public IdMReference[] getRoles(Locale aLocale, int aMskey,
			int aAssignmentType) {
		IdMReference[] idmRefs = null;
		IdMReference idmRef = null;
		LinkedHashMap attrIDs = new LinkedHashMap();
		Map entries;
		Map sortedMap;
		Integer[] arrAttrIDs;
		SAP_ITSAM_IDM_AttributeValue[] values;
		int i;
		Iterator iter;
		
		try {
			// get attributes based of the specified assigment type
			boolean exclude = false;
			int attrID = -1;
			
			if ((aAssignmentType & 1) == 1 ||
					(aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(
						aLocale.toString()).getAttrID("MXREF_MX_ROLE");
				attrIDs.put(new Integer(attrID), new Integer(1));
			}
			if ((aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(
						aLocale.toString()).getAttrID("MX_AUTOROLE");
				attrIDs.put(new Integer(attrID), new Integer(2));
				
				// With bit 2 set but not all of 1, 2 and 4 (7), only roles whose merged type is
				// exactly 2 are returned.
				if ((aAssignmentType & 7) != 7) {
					exclude = true;
				}
			}
			if ((aAssignmentType & 4) == 4 ||
					(aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(
						aLocale.toString()).getAttrID("MX_AUTOROLE_DYNAMIC_GROUP");
				attrIDs.put(new Integer(attrID), new Integer(4));
			}
			
			if (attrIDs != null && !attrIDs.isEmpty()) {
				// get attribute values for the user <aMskey>
				arrAttrIDs = new Integer[attrIDs.keySet().size()];
				arrAttrIDs = (Integer[])attrIDs.keySet().toArray(arrAttrIDs);
				values = EntryUtil.getValueOfUser(aLocale.toString(),
						this.mCurrentuser, aMskey, arrAttrIDs);
						
				if (values != null && values.length > 0) {
					// post-processing
					// add mskeys to the list which will be returned as results
					// use a HashMap to check for already existing values (by key)
					entries = new HashMap();
					
					for (i = 0; i < values.length; i++) {
						SAP_ITSAM_IDM_AttributeValue attrValue = values[i];
						// Each value is taken as the referenced mskey. A non-numeric value throws,
						// and the catch below turns that into null.
						Integer mskey = new Integer(attrValue.getValue());
						int assignmenType = ((Integer)attrIDs.get(new Integer(attrValue.getAttributeID()))).intValue();
						
						if (!entries.containsKey(mskey)) {
							entries.put(mskey, new Integer(assignmenType));
						} else {
						  // if entry is already existing, we should give the AutoRole precedence
							int storedAssignmentType = ((Integer)entries.get(mskey)).intValue();
							// A stored 2 is never widened. Any other stored type is OR-ed with the
							// new one. For example, 1 followed by 4 gives 5, and 2 followed by 1
							// stays 2.
							if (storedAssignmentType != 2) {
								storedAssignmentType |= assignmenType;
							}
							else {
								storedAssignmentType = 2;
							}
							entries.put(mskey, new Integer(storedAssignmentType));
						}
					}
					
					// sort the entries
					sortedMap = new TreeMap(entries);
					
					ArrayList tmp = new ArrayList();
					
					// we are done, copy everything to an array of IdMReference objects
					iter = sortedMap.keySet().iterator();
					while (iter.hasNext()) {
						Integer mskey = (Integer)iter.next();
						idmRef = new IdMReference();
						idmRef.setMskey(mskey.intValue());
						// When exclude is set, any merged type other than 2, such as 3, is
						// dropped.
						int storedAssignmentType = ((Integer)entries.get(mskey)).intValue();
						if (exclude && storedAssignmentType != 2)
							continue;
						else {
							idmRef.setAssignmentType(((Integer)entries.get(mskey)).intValue());
							tmp.add(idmRef);
						}
					}
					
					// An empty filtered list leaves the result null, not an empty array.
					if (!ListUtil.isEmpty(tmp)) {
						idmRefs = new IdMReference[tmp.size()];
						idmRefs = (IdMReference[])tmp.toArray(idmRefs);
					}
				}
			}
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
		
		return idmRefs;
	}

	/**
	 * aAssignmentType bits: 1 means direct members through MXMEMBER_<type>, 2 means entries
	 * referring to the role through MX_AUTOROLE, and 4 means persons in groups auto-assigned to
	 * the role. Returns null for an unknown entry type, no members, or any failure.
	 */
	public IdMReference[] getRoleMembers(Locale aLocale, int aMskey,
			String aEntryType, int aAssignmentType) {
		
		int param_entryTypeID = -1;
		int attrID = -1;
		int currentUser;
		LinkedHashMap attrIDs;
		HashMap entries;
		IdMReference references[];
		Map sortedMap;
		IdMReference idmRefs[];
		IdMReference idmRef;
		Iterator iter;
		int i, j;
		Integer mskey;
		IdMReference reference;
		IdMReference reference2;
		IdMReference mskeys[];

		try {
			// get msentry for task, to check for entrytype
			param_entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale.toString(),
					aEntryType);
			
			if (param_entryTypeID == -1) // no result
				return null;

			// get mskey of current user, to check for accessrights for reffered
			// entrys
			currentUser = EntryUtil.getMskeyForCurrentUser(aLocale.toString());

			attrIDs = new LinkedHashMap();

			entries = new HashMap();
			
			if ((aAssignmentType & 1) == 1) {
				attrID = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrID("MXMEMBER_" + aEntryType.toUpperCase());
				attrIDs.put(new Integer(attrID), new Integer(1));
				
				// get all members for the defined role
				references = this.getEntryValues(aLocale.toString(), aMskey,
						attrIDs);
				
				for (i = 0; i < references.length; i++) {
					reference = references[i];
					entries.put(new Integer(reference.getMskey()), new Integer(1));
				}
			}
			
			if ((aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrID("MX_AUTOROLE");
				this.getEntryMembers(aLocale.toString(), currentUser, aMskey, param_entryTypeID, attrID, 2, entries);
			}

			// Bit 4 is only honoured for MX_PERSON, because group expansion only collects
			// references to persons.
			if ((aAssignmentType & 4) == 4 &&
					aEntryType.toUpperCase().equals("MX_PERSON")) {
				attrIDs = new LinkedHashMap();
				attrID = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrID("MX_ROLE_AUTOASSIGN_TO");
				attrIDs.put(new Integer(attrID), new Integer(4));
				
				references = this.getEntryValues(aLocale.toString(), aMskey, attrIDs);
				
				for (i = 0; i < references.length; i++) {
					reference = references[i];
					mskeys = this.getGroupMembers(aLocale, reference.getMskey());
					
					for (j = 0; j < mskeys.length; j++) {
						reference2 = mskeys[j];
						mskey = new Integer(reference2.getMskey());
						
						// A person already found keeps its earlier bits and gains 4. For example,
						// a direct member (1) also in an auto-assigned group becomes 5.
						if (!entries.containsKey(mskey)) {
							entries.put(mskey, new Integer(4));
						} else {
							// if entry is already existing, we should change its assignment type
							int assignmentType = ((Integer)entries.get(mskey)).intValue();
							assignmentType |= 4;
							entries.put(mskey, new Integer(assignmentType));
						}
					}
				}
			}
			
			if (entries == null || entries.isEmpty()) // no result
				return null;
			
			// sort the entries
			sortedMap = new TreeMap(entries);
			// instantiate the resulting array
			idmRefs = new IdMReference[entries.size()];
			i = 0;
				
			iter = sortedMap.keySet().iterator();
			while (iter.hasNext()) {
				mskey = (Integer)iter.next();
				idmRef = new IdMReference();
				idmRef.setMskey(mskey.intValue());
				idmRef.setAssignmentType(((Integer)entries.get(mskey)).intValue());
				idmRefs[i++] = idmRef;
			}
			return idmRefs;
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
	}

	/**
	 * Bit 1 selects MXREF_MX_PRIVILEGE and bit 2 selects MX_AUTOPRIVILEGE. With neither bit set
	 * the result is null.
	 */
	public IdMReference[] getPrivileges(Locale aLocale, int aMskey,
			int aAssignmentType) {
		IdMReference[] idmRefs = null;
		LinkedHashMap attrIDs = new LinkedHashMap();

		try {
			// get attributes based of the specified assigment type
			int attrID = -1;
			
			if ((aAssignmentType & 1) == 1) {
				attrID = IDStoreUtil.getIDStoreProperties(
						aLocale.toString()).getAttrID("MXREF_MX_PRIVILEGE");
				attrIDs.put(new Integer(attrID), new Integer(1));
			}
			if ((aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(
						aLocale.toString()).getAttrID("MX_AUTOPRIVILEGE");
				attrIDs.put(new Integer(attrID), new Integer(2));
			}
			
			if (attrIDs != null && !attrIDs.isEmpty()) {
				idmRefs = this.getEntryValues(aLocale.toString(), aMskey, attrIDs);
			}
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
		return idmRefs;
	}

	/**
	 * Same bit meaning as getPrivileges, but it collects entries of aEntryType that refer to the
	 * privilege. Members found through both bits end up with type 3.
	 */
	public IdMReference[] getPrivilegeMembers(Locale aLocale, int aMskey,
			String aEntryType, int aAssignmentType) {
		int param_entryTypeID = -1;
		int attrID = -1;
		ArrayList references = new ArrayList();
		int currentUser;
		int i;
		IdMReference idmRef;
		Map sortedMap;
		Iterator iter;
		Integer mskey;
		HashMap entries;

		try {
			// get msentry for task, to check for entrytype
			param_entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale.toString(),
					aEntryType);

			if (param_entryTypeID == -1) // no result
				return null;

			// get mskey of current user, to check for accessrights for reffered
			// entrys
			currentUser = EntryUtil.getMskeyForCurrentUser(aLocale.toString());

			entries = new HashMap();
			
			if ((aAssignmentType & 1) == 1) {
				attrID = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrID("MXMEMBER_" + aEntryType.toUpperCase());
			
				this.getEntryMembers(aLocale.toString(), currentUser, aMskey, param_entryTypeID, attrID, 1, entries);
			}
			
			if ((aAssignmentType & 2) == 2) {
				attrID = IDStoreUtil.getIDStoreProperties(aLocale.toString()).getAttrID("MX_AUTOPRIVILEGE");
			
				this.getEntryMembers(aLocale.toString(), currentUser, aMskey, param_entryTypeID, attrID, 2, entries);
			}
			
			if (entries == null || entries.isEmpty()) // no result
				return null;
			
			// sort the entries
			sortedMap = new TreeMap(entries);
			// instantiate the resulting array
			IdMReference[] idmRefs = new IdMReference[entries.size()];
			i = 0;
				
			iter = sortedMap.keySet().iterator();
			while (iter.hasNext()) {
				mskey = (Integer)iter.next();
				idmRef = new IdMReference();
				idmRef.setMskey(mskey.intValue());
				idmRef.setAssignmentType(((Integer)entries.get(mskey)).intValue());
				idmRefs[i++] = idmRef;
			}
			return idmRefs;
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
	}

	/**
	 * The entry type is resolved by name on every call and then delegated. Any failure gives null.
	 */
	public IdMReference[] getGroups(Locale aLocale, int aMskey) {
		IdMReference[] result = null;
		int entryTypeID = -1;

		try {
			entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale.toString(), "MX_GROUP");
			result = this.getGroups(aLocale, aMskey, entryTypeID);
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
		return result;
	}

	public IdMReference[] getDynamicGroups(Locale aLocale, int aMskey) {
		IdMReference[] result = null;
		int entryTypeID = -1;

		try {
			entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale.toString(),
					"MX_DYNAMIC_GROUP");
			result = this.getGroups(aLocale, aMskey, entryTypeID);
		} catch (Exception aException) {
			// todo: error handling
			// for the time being: return null
			return null;
		}
		return result;
	}

  /**
   * Collects the entry's MXMEMBER_ reference attributes that point to MX_PERSON. They are
   * registered with type 0, so the returned references carry no assignment type.
   */
  public IdMReference[] getGroupMembers(Locale aLocale, int aMskey) {
    IdMReference references[] = null;
    int entryType;
    int entryTypeMxPerson = -1;
    
    try {
      entryType = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale.toString(), aMskey, 0);
      entryTypeMxPerson = EntryTypeUtil.getEntryTypeID(aLocale.toString(), "MX_PERSON");

      // get entrytypeattributes
      SAP_ITSAM_IDM_Attribute[] attributes = EntryTypeUtil.getAllEntryTypeAttributes(
          aLocale.toString(), entryType);
  
      LinkedHashMap attrIDs = new LinkedHashMap();
      for (int i = 0; i < attributes.length; i++) {
        SAP_ITSAM_IDM_Attribute attribute = attributes[i];
        // member reference attributes (data type 5) that point to persons
        if (attribute.getDataType() == 5
            && attribute.getName().indexOf("MXMEMBER_") != -1
            && attribute.getReferenceEntryType() == entryTypeMxPerson) {
          attrIDs.put(new Integer(attribute.getID()), new Integer(0));
        }
      }
      references = this.getEntryValues(aLocale.toString(), aMskey, attrIDs);
    } catch (Exception e) {
      // for the time being: return null
      return null;
    }
    return references;
  }
	
	/**
	 * Uses every reference attribute of the entry's own type whose target is aGroupEntryTypeID.
	 * Returns null on failure.
	 */
	private IdMReference[] getGroups(Locale aLocale, int aMskey,
	    int aGroupEntryTypeID) {
		
		IdMReference[] references = null;
		int entryType;

		try {
			entryType = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale.toString(), aMskey, 0);
				
			// get entrytypeattributes
			SAP_ITSAM_IDM_Attribute[] attributes = EntryTypeUtil.getAllEntryTypeAttributes(
					aLocale.toString(), entryType);
		
			LinkedHashMap attrIDs = new LinkedHashMap();
			for (int i = 0; i < attributes.length; i++) {
				SAP_ITSAM_IDM_Attribute attribute = attributes[i];
				// reference attributes (data type 5) that point to the group entry type
				if (attribute.getDataType() == 5
						&& attribute.getReferenceEntryType() == aGroupEntryTypeID) {
					attrIDs.put(new Integer(attribute.getID()), new Integer(0));
				}
			}
			references = this.getEntryValues(aLocale.toString(), aMskey, attrIDs);
		} catch (Exception e) {
			// for the time being: return null
			return null;
		}
		return references;
	}
	
	
	
	/** Retrieve the references from an entry. If assignmentType of HAS_NO_ASSIGNMENT_TYPE is used
	 *  as value in aAttrIDs, no assignmentType will be set to the IDMReference object.
	 * @param aLocale
	 * @param aMskey
	 * @param aAttrIDs An LinkedHashMap which contains Integers of attributeIDs as keys, and one of the
	 *  appropriate assignment types as values.
	 * @return An array of filled IdMReference objects
	 */
	private IdMReference[] getEntryValues(String aLocale, int aMskey,
			HashMap aAttrIDs) {
		// The result is never null from this method. A read failure gives an empty array. A
		// non-numeric value throws NumberFormatException to the caller.
		IdMReference[] idmRefs = null;
		ArrayList references = new ArrayList();
		
		SAP_ITSAM_IDM_AttributeValue[] values;
		// The attribute ID array follows the map's key order, which callers keep stable by passing
		// a LinkedHashMap.
		Integer[] arrAttrIDs = new Integer[aAttrIDs.keySet().size()];
		arrAttrIDs = (Integer[]) aAttrIDs.keySet().toArray(arrAttrIDs);
		
		try {
			// get attribute values
			values = EntryUtil.getValueOfUser(aLocale.toString(),
					this.mCurrentuser, aMskey, arrAttrIDs);
		} catch (IdmException e) {
			return new IdMReference[0];
		}
			
		// add mskeys to the list which will be returned as results
		for (int i = 0; i < values.length; i++) {
			SAP_ITSAM_IDM_AttributeValue attrValue = values[i];
			IdMReference idmRef = new IdMReference();
			idmRef.setMskey(Integer.parseInt(attrValue.getValue()));
			idmRef.setValidFrom(attrValue.getValidFrom());
			idmRef.setValidTo(attrValue.getValidTo());
			idmRef.setState(attrValue.getState());
			// Every returned attribute ID must be a key of aAttrIDs, because its mapped value is
			// unboxed here.
			int assignmenType = ((Integer)aAttrIDs.get(new Integer(attrValue.getAttributeID()))).intValue();
			if (assignmenType != EntryFactoryImpl.HAS_NO_ASSIGNMENT_TYPE)
				idmRef.setAssignmentType(assignmenType);
			references.add(idmRef);
		}
		idmRefs = new IdMReference[references.size()];
		idmRefs = (IdMReference[])references.toArray(idmRefs);
		
		return idmRefs;
	}
	
	/** Fill the given HashMap aFoundMembers, which contains as keys MKEY; as values
	 *  connection types (account, acl, ...), with all entries which referenced entry aMskeyRefered
	 *  for attribute aAttrID with the entry of type aEntryTypeID matching values.
	 * @param aLocale
	 * @param aCurrentUser
	 * @param aMskeyReffered
	 * @param aEntryTypeID
	 * @param aAttrID
	 * @param aAssignmentType
	 * @param aFoundMembers
	 * @throws IdmException
	 */
	private void getEntryMembers(String aLocale, int aCurrentUser,
			int aMskeyReffered, int aEntryTypeID, int aAttrID,
			int aAssignmentType, HashMap aFoundMembers) throws IdmException {
		
		Iterator iter;
		Integer mskey;
		
		ArrayList mskeys = EntryUtil.refersEntry(aLocale.toString(), aCurrentUser,
			aAttrID, aMskeyReffered, aEntryTypeID);
		
		// Merges into aFoundMembers by OR-ing bits. An mskey already stored as 1 and found again
		// with 2 becomes 3.
		iter = mskeys.iterator();
		while (iter.hasNext()) {
			mskey = (Integer)iter.next();
			if (aFoundMembers.containsKey(mskey)) {
				int assignmentType = ((Integer)aFoundMembers.get(mskey)).intValue();
				assignmentType |= aAssignmentType;
				aFoundMembers.put(mskey, new Integer(assignmentType));
			} else {
				aFoundMembers.put(mskey, new Integer(aAssignmentType));
			}
		}
	}
}
