/*
 * Stores one assignment's unique ID, mskey, display name and text through the inherited bean
 * setters, and collects the unique IDs of its parent assignments. Parents are added one at a time
 * with addParent and read back as a string array built fresh on each call.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentDetails;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Represents assignment details.
 */
public class AssignmentDetails extends SAP_ITSAM_IDM_AssignmentDetails {

	/**
	 * A set, so adding the same parent ID twice keeps only one copy.
	 */
	private HashSet mParentUniqueIds = new HashSet();
	
	public AssignmentDetails(int aAssignmentUniqueID, int aMskey, String aDisplayName, String aText)
	{
		super.setAssignmentUniqueID(aAssignmentUniqueID);
		super.setMskey(aMskey);
		super.setDisplayName(aDisplayName);
		super.setText(aText);
	}
	
	public void addParent(int aUniqueID) {
		mParentUniqueIds.add(new Integer(aUniqueID));
	}
	
	/**
	 * Returns all unique IDs of parent assignments.
	 */
	public String[] getParentAssignmentUniqueID(){
		// The array is sized from the set, so it holds exactly one string per distinct parent, in
		// the set's iteration order.
		String[] parents = new String[mParentUniqueIds.size()];
		int i = 0;
		for (Iterator iter = mParentUniqueIds.iterator(); iter.hasNext();) {
			Integer parent = (Integer)iter.next();
			parents[i++] = parent.toString();
		}
		return parents;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(200);
		buf.append("Uniqueid: [").append(this.getAssignmentUniqueID()).append("] ");
		buf.append("Mskey: [").append(this.getMskey()).append("] ");
		buf.append("Displayname: [").append(this.getDisplayName()).append("] ");
		// The constructor never sets status, so this prints whatever value the inherited bean
		// holds.
		buf.append("Status: [").append(this.getStatus()).append("] ");
		buf.append("Text: [").append(this.getText()).append("]");
		return buf.toString();
	}
}
