/*
 * Translates between the uniquemember attribute and the identity store's two member attributes,
 * mxmember_mx_person and mxmember_mx_group. In search filters and in add or modify requests, each
 * uniquemember DN is looked up with an internal search rooted at that DN under the session
 * credentials. The found entry's mskey or type then decides what replaces the value. In search
 * results, group entries get their two member attributes merged back into uniquemember. All
 * methods are static and share no state; they change the filter string, attribute map or
 * modification list handed to them.
 */
package com.sap.idm.vds.idstore;

import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.util.InternalOperationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Uniquemember {

	/**
	 * Rewrites each case-sensitive "uniquemember" test into an OR over both member attributes
	 * compared with the member's mskey. The input must contain the name at least once, because the
	 * first pass runs before the index is checked. Example: (&(objectclass=*)(uniquemember=cn=a))
	 * becomes (&(objectclass=*)(|(mxmember_mx_person=K)(mxmember_mx_group=K))), where K is the
	 * mskey found for cn=a.
	 */
	public static String fixFilterForUniqueMember(
			String origUrlFilter, String sessionUser, String sessionPwd) {
		int indexuq = origUrlFilter.indexOf("uniquemember");
		String total = "";
		do{
			
			String preuq = origUrlFilter.substring(0, indexuq);
			String postuq = origUrlFilter.substring(indexuq + "uniquemember".length()); 
			int indexparenteses = postuq.indexOf(")");
			// Skips the one character after the name (the '=' in uniquemember=...) and reads the
			// value up to the next closing parenthesis.
			String uqval = postuq.substring(1, indexparenteses).trim();		
			String mskey_uqval = "";
			
			// A presence test keeps '*', so the rewritten filter matches any member of either
			// type.
			if ( uqval.equals("*")) mskey_uqval = "*";
			else{
				MVDSearchResults res = InternalOperationUtil.search(uqval, 
					0 , 
					new Vector() , 
					"(objectclass=*)", 1, 30, sessionUser, sessionPwd);
				// When the DN resolves to no entry or to several, the fixed value -111 is used in
				// place of an mskey.
				if (res.size() == 0 || res.size() > 1) 
					mskey_uqval = "-111";
				else{
					MVDSearchResultEntry ent = (MVDSearchResultEntry)res.elementAt(0);
					mskey_uqval = ent.getFirstAttrValue("mskey");
				}
			
			}
			postuq = postuq.substring(indexparenteses + 1);
			// The '(' before uniquemember stays in preuq and its ')' was dropped from postuq
			// above, so this part closes the OR it opens.
			String newpart = "|(mxmember_mx_person=" + mskey_uqval + ")(mxmember_mx_group=" + mskey_uqval + "))";
			total = preuq +  newpart +  postuq;
			origUrlFilter = total;
			// Searching the rewritten string again picks up further occurrences; the replacement
			// text holds no "uniquemember", so the loop ends.
			indexuq = origUrlFilter.indexOf("uniquemember");
		}while (indexuq >= 0); 
		
		return total;		
	}
	
	/**
	 * Reverses the mapping for search results. For each entry whose first mx_entrytype value is
	 * MX_GROUP (ignoring case), the values of both member attributes are gathered into one
	 * uniquemember list, and those attributes are removed from the returned map.
	 */
	public static void transfToUniqueMemb(MVDSearchResults res) {
		// iterate through all results
		for (int i = 0;i < res.size(); i++){
			MVDSearchResultEntry entry = (MVDSearchResultEntry)res.elementAt(i);
			HashMap attAndVals = entry.getAttrAndValues();
			if (attAndVals.containsKey("mx_entrytype")) {
				String entryType = (String)((Vector)attAndVals.get("mx_entrytype")).elementAt(0);
				if (entryType.equalsIgnoreCase("MX_GROUP")){
					Vector uniqueMemberVals = new Vector();
					Iterator it = attAndVals.keySet().iterator();
					while (it.hasNext()) {
						String attName = (String)it.next();
						if (attName.equalsIgnoreCase("mxmember_mx_group") || attName.equalsIgnoreCase("mxmember_mx_person")) {
							Vector attVals = (Vector)attAndVals.get(attName);
							uniqueMemberVals.addAll(attVals);
							// Removing through the iterator avoids a
							// ConcurrentModificationException while walking the key set.
							it.remove();
						}
					}
					// The put comes after the walk ends, and a group with no members gets no
					// uniquemember attribute.
					if (uniqueMemberVals.size() > 0)
						attAndVals.put("uniquemember", uniqueMemberVals);
				}
			}
		}
			
	}

	/**
	 * Uniquemember is analyzed, if its parts (persons, groups) exist in idstore
	 * For each "persons" existing within uniquemember attribute, additional member
	 * attribute mxmember_mx_person is created.
	 * For each "group" existing within uniquemember attribute, additional member
	 * attribute mxmember_mx_group is created.
	 * 
	 *  uniquemember is removed from attrline.
	 * @param attrsAndValues attributes and values of the new entry
	 * @param result receives the error on failure
	 * @param sessionUser user for the internal search
	 * @param sessionPwd password for the internal search
	 * @param mEffectiveObjectClassAttribute attribute holding the entry type
	 * @return false if a uniquemember value could not be resolved
	 */
	public static boolean parseUniquememberForAdding(
		HashMap attrsAndValues, 
		MVDOperationResult result, 
		String sessionUser, 
		String sessionPwd, 
		String mEffectiveObjectClassAttribute)  {
		Vector vals = (Vector)attrsAndValues.get("uniquemember");
		// A missing or empty uniquemember leaves the map untouched and succeeds.
		if (vals == null || vals.size() == 0) return true;
			
		 
        HashMap typeIdents = new HashMap();
        typeIdents.put("MX_PERSON", "mxmember_mx_person");
        typeIdents.put("MX_GROUP", "mxmember_mx_group");
        
        // Stops at the first bad value with result code 82. Values handled before it are already
        // appended to the member attributes, and uniquemember is not removed.
        for (int i = 0; i < vals.size(); i++){
        	String val = (String)vals.elementAt(i);
            if (!CommonUse.isDn(val)){
            	result.setError(82, "Invalid value " + val + " for attribute uniquemember");
            	return false;
            }
            MVDSearchResults res = InternalOperationUtil.search(val, 
					0 , 
					new Vector() , 
					"(objectclass=*)", 1, 30, sessionUser, sessionPwd);
            
			if (res.size() == 0){
				result.setError(82, "Internal error when adding new entry (no existing entry '"+ val +"')");
				return false;
			}
			if (res.size() > 1){
				result.setError(82, "Internal error when adding new entry (more than 1 entry for requested uniquemember:'"+ val +"')");
				return false;
			}
		
			MVDSearchResultEntry ent = (MVDSearchResultEntry)res.elementAt(0);
			Vector entTypeVals = ent.getAttrValues(mEffectiveObjectClassAttribute);
			
			if (entTypeVals == null){
				result.setError(82, "Internal error when adding new entry (requested uniquemember doesn't have mx_entrytype)");
				return false;
			}		
				
	    	boolean bETMatched = false;
	        // Only the first value of the type attribute decides the type.
	        String entTypeVal = (String)entTypeVals.elementAt(0);
				
	    	// Keys are compared ignoring case, so the map is walked rather than looked up
	    	// directly.
	    	for (Iterator j = typeIdents.keySet().iterator();j.hasNext();) {
	    		String ident = (String)j.next();
	    		if (entTypeVal.equalsIgnoreCase(ident)) {
		    		bETMatched = true;
					String membIdent = (String)typeIdents.get(ident);
					// Creates the list on first use, or when the key holds null; otherwise appends
					// to the existing list.
					if (!attrsAndValues.containsKey(membIdent) || attrsAndValues.get(membIdent) == null){
						attrsAndValues.put(membIdent, new Vector());
					}
					((Vector)attrsAndValues.get(membIdent)).add(val);
					break;
	    		}
	    	}
	    	if (!bETMatched) {
	    		result.setError(82, "Processed object:'"+ val +"' is neither person nor group");
	    		return false; //skip adding
            }	    	
		}
		// Reached only when every value resolved, so uniquemember is replaced wholly by the member
		// attributes.
		attrsAndValues.remove("uniquemember");
		return true;
	}
	
	/**
	 * Works like the add case, but on a list of modifications. Each uniquemember modification is
	 * renamed after the type of its first value. Values of the other type move into one new
	 * modification with the same mod type, appended to the list. A uniquemember modification
	 * without values keeps its name. Appended modifications are reached later by the outer loop
	 * but skipped, since their name is no longer uniquemember.
	 */
	public static boolean parseUniquememberForModifying(
			Vector attrsAndValues, 
			MVDOperationResult result, 
			String sessionUser, 
			String sessionPwd, 
			String mEffectiveObjectClassAttribute  )  {
		
	 
        HashMap typeIdents = new HashMap();
        typeIdents.put("MX_PERSON", "mxmember_mx_person");
        typeIdents.put("MX_GROUP", "mxmember_mx_group");
        
        for (int i = 0; i < attrsAndValues.size(); i++){
        	MVDModAttrValues oneMod = (MVDModAttrValues)attrsAndValues.elementAt(i);
        	if (oneMod.getAttrName().equalsIgnoreCase("uniquemember")) {
        	  // each value goes to the member attribute of its type; values of the other type get a modification of their own
        	  MVDModAttrValues otherMod = null;
        	  for (int k = 0; k < oneMod.size(); k++) {
				String val = (String)oneMod.get(k);
		        if (!CommonUse.isDn(val)){
		        	result.setError(82, "Invalid value for: " + "uniquemember");
		        	return false;
		        }
		        MVDSearchResults res = InternalOperationUtil.search(val, 
						0 , 
						new Vector() , 
						"(objectclass=*)", 1, 30, sessionUser, sessionPwd);
				if (res.size() == 0){
					result.setError(82, "Internal error when modifying entry (no existing entry '"+ val +"')");
					return false;
				}
				if (res.size() > 1){
					result.setError(82, "Internal error when modifying entry (more than 1 entry for requested uniquemember:'"+ val +"')");
					return false;
				}
			
				MVDSearchResultEntry ent = (MVDSearchResultEntry)res.elementAt(0);
				Vector entTypeVals = ent.getAttrValues(mEffectiveObjectClassAttribute);
				
				if (entTypeVals == null){
					result.setError(82, "Internal error when modifying entry (requested uniquemember dosn't have mx_entrytype)");
					return false;
				}		
					
		        String entTypeVal = (String)entTypeVals.elementAt(0);
		        String membIdent = null;
					
		    	for (Iterator j = typeIdents.keySet().iterator();j.hasNext();) {
		    		String ident = (String)j.next();
		    		if (entTypeVal.equalsIgnoreCase(ident)) {
						membIdent = (String)typeIdents.get(ident);
						break;
		    		}
		    	}
		    	if (membIdent == null) {
		    		result.setError(82, "Processed object:'"+ val +"' is neither person nor group");
		    		return false;
	            }	    
		    	// The first value's type names the whole modification; later values of that same
		    	// type stay in it.
		    	if (k == 0) {
		    		oneMod.setAttrName(membIdent);
		    	} else if (!membIdent.equals(oneMod.getAttrName())) {
		    		if (otherMod == null) {
		    			otherMod = new MVDModAttrValues();
		    			otherMod.setModType(oneMod.getModType());
		    			otherMod.setAttrName(membIdent);
		    			attrsAndValues.add(otherMod);
		    		}
		    		// remove shifts later values down, so k is stepped back to re-read this index.
		    		// Example: values [p1, g1, p2] give mxmember_mx_person [p1, p2] and a new
		    		// mxmember_mx_group [g1].
		    		otherMod.add(oneMod.remove(k--));
		    	}
        	  }
        	}
		}
		return true;
	}


}
