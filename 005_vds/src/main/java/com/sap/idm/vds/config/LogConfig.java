/*
 * Reads the logging part of the configuration. It looks up the SNMP, Audit and Statistics child
 * elements, rebuilds both loggers from the given keys when keys are supplied, and then hands each
 * element to its own list loader. Helpers resolve log file paths and level names, and add or
 * remove logger keys on both loggers together.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.util.MVDDebitLogger;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LogConfig {

    static public void readLogConfig(Node aLogConfNode, Vector aLoggerKeys)
        throws MVDConfigException {

        Node destnode = null;
        Node auditnode = null;
        Node statisticsnode = null;
        Node snmpnode = null;

        // Any failure here, such as the node not being an Element, is rethrown as a configuration
        // error. A missing tag is not a failure, since item(0) of an empty list gives null.
        try {
            destnode = (Node)((Element)aLogConfNode).getElementsByTagName(
                "Destination").item(0);
            snmpnode = (Node)((Element)aLogConfNode).getElementsByTagName(
                "SNMP").item(0);
            auditnode = (Node)((Element)aLogConfNode).getElementsByTagName(
                "Audit").item(0);
            statisticsnode = (Node)((Element)aLogConfNode).getElementsByTagName(
                "Statistics").item(0);
 		} catch (Exception e) {
			throw new MVDConfigException("Unable to find node. " + e.getMessage());
		}

        if (aLoggerKeys != null) {
            // Now apply changes (actually new logging configuration) to loggers
            new MVDLogger(aLoggerKeys);
        
            new MVDDebitLogger(aLoggerKeys);
        }

        MVDSnmpList.loadConfig(snmpnode);

        MVDStatisticsList.loadConfig(statisticsnode);

        MVDAuditList.loadConfig(auditnode);
	}

    static private String evalFileName(
        String file) {

		File f = new File(file);

		String logfile = "";
		// A relative name such as app.log is placed in a logs directory beside the configuration
		// file, while an absolute name is kept as given.
		if (!f.isAbsolute()) {
			String conffile = MVDGlobals.getConfigurationFile();
			File workarea = new File(conffile).getParentFile();
			File logsdir = new File(workarea, "logs");
			logfile = new File(logsdir, file).getAbsolutePath();
		}
		else {
			logfile = file;
		}

		// backslashes in the path are doubled
		logfile = MVDUtil.replace(logfile, "\\", "\\\\");
        return(logfile);
	}

    static private String convertLevel(
        String aLevel) {

        // Only MINIMAL and COMPACT, matched in any case, get the level class suffix after '#'; any
        // other level is returned unchanged.
        if (aLevel.equalsIgnoreCase("MINIMAL"))
            return("MINIMAL#" +
                "com.sap.idm.vds.config.MVDLogLevel");

        if (aLevel.equalsIgnoreCase("COMPACT"))
            return("COMPACT#" +
                "com.sap.idm.vds.config.MVDLogLevel");

        return(aLevel);
    }

    static public void addLoggers(
        Vector aLoggerKeys) {

        if (aLoggerKeys != null) {
            MVDLogger.addLoggers(aLoggerKeys);

            MVDDebitLogger.addLoggers(aLoggerKeys);
         }
    }

    static public void removeLoggers(
        Vector aLoggerKeys) {

        if (aLoggerKeys != null) {
            MVDLogger.removeLoggers(aLoggerKeys);

            MVDDebitLogger.removeLoggers(aLoggerKeys);
         }
    }
}
