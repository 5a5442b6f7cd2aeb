/*
 * Extends the task group type with a display order that is used only for sorting: compareTo ranks
 * groups by display order, then by group name, and puts a null name before any non-null one.
 */
package com.sap.idm.jmx.ic.entities;

import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskGroup;

/**
 * This class represents a task group.
 */
public class TaskGroup extends SAP_ITSAM_IDM_TaskGroup implements Comparable {
private int mDisplayOrder;

  public TaskGroup() { }
 
  public void setDisplayOrder(int aDisplayOrder) {
    mDisplayOrder = aDisplayOrder;
  }
  
  public int compareTo(Object o) {
        
	if(o instanceof TaskGroup) {
	 	TaskGroup t = (TaskGroup) o;
	 	int diff =  mDisplayOrder - t.mDisplayOrder;
	 	
	 	if (diff == 0) {
	 
		 	String tgname = t.getGroupName();
		 	String gname = getGroupName();
		 	
		 	// handle possible null pointer exception
		 	if (gname == null && tgname == null) {
		 		return 0;
		 	}
		 	
		 	if (gname == null) {
		 		return -1;
		 	}
		 	
		 	if (tgname == null) {
		 		return 1;
		 	}
		 	
		 	return gname.compareTo(tgname);
	 	}
	 	
	 	return diff;
	 	
	}
	
	// Any argument that is not a TaskGroup compares as equal.
	return 0;

 }

  
}
