/*
 * Lists the three operations a Request can carry.
 */
package com.sap.idm.learning.implementations;

public enum Command {

	UPLOAD, DOWNLOAD, LISTFILES;
	
}
