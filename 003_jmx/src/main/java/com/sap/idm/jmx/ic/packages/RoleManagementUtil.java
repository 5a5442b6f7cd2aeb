package com.sap.idm.jmx.ic.packages;

/**
 * This class deals with SAP Netweaver Identity Management role management.
 *
 */
public class RoleManagementUtil {

}
