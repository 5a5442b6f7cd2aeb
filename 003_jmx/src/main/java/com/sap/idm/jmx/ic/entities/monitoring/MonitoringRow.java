/*
 * Wraps one row of monitoring values set through the superclass, and renders the row by passing
 * its values to StringUtil.implode with a tab separator.
 */
package com.sap.idm.jmx.ic.entities.monitoring;

import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringRow;
import com.sap.idm.jmx.util.StringUtil;

/**
 * This class represents a row of a monitoring data.
 */
public class MonitoringRow extends SAP_ITSAM_IDM_MonitoringRow {

  public MonitoringRow() { }

  public MonitoringRow(String[] aRowData) {
  	super.setData(aRowData);  	
  }
  
  public String toString() {
    String[] data = super.getData();
  	return StringUtil.implode(data, "\t");  	
  }
  
}
