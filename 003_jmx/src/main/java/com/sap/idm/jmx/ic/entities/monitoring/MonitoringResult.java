package com.sap.idm.jmx.ic.entities.monitoring;

import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringRow;
import com.sap.idm.jmx.util.StringUtil;

import java.util.ArrayList;

/**
 * This class represents a table of monitoring data.
 */
public class MonitoringResult extends SAP_ITSAM_IDM_MonitoringResult {
  private ArrayList mData;

  public MonitoringResult() {
	super();
	mData = new ArrayList();
  }
 
  /**
   * @param aRowData array with data for one row
   */
  public void addRow(String[] aRowData) {
    MonitoringRow row = new MonitoringRow(aRowData);
   	mData.add(row);
  }
  
  public SAP_ITSAM_IDM_MonitoringRow[] getTableData() {
  	SAP_ITSAM_IDM_MonitoringRow[] rows;
  	// The array has MonitoringRow as component type and exactly the list's size, so toArray fills
  	// it in place. The cast holds because addRow only ever stores MonitoringRow objects.
  	rows = new MonitoringRow[ mData.size() ];
  	rows = (MonitoringRow[]) mData.toArray(rows);
  	return rows;
  }
  
  /**
   * Get the number of rows
   * @return number of rows
   */
  public int size() {
  	return mData.size();
  }
  
  public String toString() {
  	StringBuffer buf = new StringBuffer(1000);
  	
  	// add table header
  	String[] header = getTableFields();
	// Header fields are joined with tabs, like each row.
	buf.append(StringUtil.implode(header, "\t") );
  	
  	SAP_ITSAM_IDM_MonitoringRow[] rows = getTableData();
  	for (int i = 0; i < rows.length; i++) {
  		SAP_ITSAM_IDM_MonitoringRow row = rows[i];
  		buf.append(row.toString());
  	}

  	return buf.toString();
  }
}
