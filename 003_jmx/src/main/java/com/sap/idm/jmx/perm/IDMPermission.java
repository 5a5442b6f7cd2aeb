/*
 * Permission type for the IDM JMX code, built on the security API's ActionPermission; the string
 * constants name permissions or the wildcard action.
 */
package com.sap.idm.jmx.perm;

import com.sap.security.api.permissions.ActionPermission;

public class IDMPermission extends ActionPermission {
	private static final long serialVersionUID = 8759548474006567733L;
	public static final String SELFSERVICE = "SELFSERVICE";
    public static final String ALL = "*";
    public static final String MONITORING_SUPPORT = "MONITORING_SUPPORT";
    public static final String MONITORING_ADMINISTRATION = "MONITORING_ADMINISTRATION";  
    
    public IDMPermission(String name, String action) {
    	super(name, action);
    }
    
   /**
    * The single-argument form grants every action through ALL.
    */
   public IDMPermission(String name) {
    	super(name, ALL);
    }
  
}
