/*
 * Checked exception carrying a message about a configuration reading error.
 */
package com.sap.idm.vds.config;

public class MVDConfigException extends Exception {
		public MVDConfigException (String errMsg) {
			super(errMsg);
		}
}
