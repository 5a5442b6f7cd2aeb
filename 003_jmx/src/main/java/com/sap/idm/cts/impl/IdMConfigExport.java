package com.sap.idm.cts.impl;

import com.sap.idm.cts.cache.SimpleCacheImpl;
import com.sap.idm.cts.entities.IdMEntity;
import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.ic.GlobalsUtil;
import com.sap.idm.cts.ic.RepositoryUtil;
import com.sap.idm.cts.util.CommonUtil;
import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.cts.util.ReferenceObject;
import com.sap.idm.cts.util.Tables;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.JmxConstants;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports the configuration of the Identity Center, the global constants and
 * the repositories with their variables, as an XML document (the format is
 * described at {@link ReferenceObject}) with the export info. The value of a
 * task reference is exported as the GUID of the task, the type of a
 * repository as the GUID of the repository type, so that another system can
 * import it.
 */
public class IdMConfigExport {

    private static Location mTracer = Location.getLocation(IdMConfigExport.class);

    private static String sComment;

    private static String sUserId;

    private static String sUserName;

    /**
     * Sets the export info written into the next export.
     *
     * @param aComment the user's comment
     * @param aUserId the MSKEYVALUE of the exporting user
     * @param aDisplayName the display name of the exporting user
     */
    public static void setExportInfo(String aComment, String aUserId, String aDisplayName) {
        sComment = aComment;
        sUserId = aUserId;
        sUserName = aDisplayName;
    }

    /**
     * Exports the configuration from the database with the export info set
     * before, which is then reset.
     *
     * @return the XML document as string, or <code>null</code> if the export failed
     */
    public static String createConfigAsString() {
        final String mn = "createConfigAsString";
        Connection con = null;
        try {
            SimpleCacheImpl.init();
            con = DBConnectionManager.getConnection();
            Document doc = createConfig(con);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            mTracer.traceThrowableT(Severity.ERROR, mn, "Could not export the configuration", e);
            return null;
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
            setExportInfo(null, null, null);
        }
    }

    private static Document createConfig(Connection aConnection) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(ReferenceObject.ROOT);
        doc.appendChild(root);

        Element info = addElement(root, ReferenceObject.EXPORT_INFO);
        addText(info, ReferenceObject.EXPORTED_ON, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        addText(info, ReferenceObject.EXPORT_USER_ID, sUserId);
        addText(info, ReferenceObject.EXPORT_USER_NAME, sUserName);
        addText(info, ReferenceObject.USER_COMMENT, sComment);

        Element list = addElement(root, ReferenceObject.GLOBAL_CONSTANTS);
        Map globals = GlobalsUtil.getIdmGlobalConstants(aConnection);
        for (Iterator iter = globals.values().iterator(); iter.hasNext();) {
            IdMEntity global = (IdMEntity) iter.next();
            exportTaskReference(aConnection, global);
            addProps(addElement(list, ReferenceObject.GLOBAL_CONSTANT), global, Tables.VAR_PROPS);
        }

        list = addElement(root, ReferenceObject.REPOSITORIES);
        Map repositories = RepositoryUtil.getRepositories(aConnection);
        for (Iterator iter = repositories.values().iterator(); iter.hasNext();) {
            IdMRepository rep = (IdMRepository) iter.next();
            Element repElement = addElement(list, ReferenceObject.REPOSITORY);
            addProps(repElement, rep, Tables.REP_PROPS);
            for (Iterator vars = rep.getVariables().values().iterator(); vars.hasNext();) {
                IdMEntity var = (IdMEntity) vars.next();
                exportTaskReference(aConnection, var);
                addProps(addElement(repElement, ReferenceObject.VARIABLE), var, Tables.VAR_PROPS);
            }
        }
        return doc;
    }

    /**
     * Replaces the task id of a task reference by the task's GUID; keeps it
     * if the task does not exist.
     */
    private static void exportTaskReference(Connection aConnection, IdMEntity aVariable) throws SQLException {
        String value = aVariable.get(Tables.VARVALUE);
        if (!JmxConstants.TYPE_TASK_REFERENCE.equals(aVariable.get(Tables.VARTYPE)) || CommonUtil.isEmpty(value)) {
            return;
        }
        String guid = null;
        try {
            Integer.parseInt(value.trim());
            guid = DBUtils.getCachedValue(aConnection, Tables.TABLE_TASKS, Tables.COL_TASKID, value.trim(),
                    Tables.COL_TASKGUID);
        } catch (NumberFormatException e) {
            // no task id
        }
        if (guid != null) {
            aVariable.put(Tables.VARVALUE, guid);
        } else {
            mTracer.warningT("exportTaskReference", aVariable + " references task " + value
                    + " that does not exist. Exporting the value as it is.");
        }
    }

    private static void addProps(Element aElement, IdMEntity aEntity, String[] aProps) {
        for (int i = 0; i < aProps.length; i++) {
            addText(aElement, aProps[i], aEntity.get(aProps[i]));
        }
    }

    private static Element addElement(Element aParent, String aName) {
        Element element = aParent.getOwnerDocument().createElement(aName);
        aParent.appendChild(element);
        return element;
    }

    /**
     * Adds a child element with the text; none if the text is <code>null</code>.
     */
    private static void addText(Element aParent, String aName, String aText) {
        if (aText != null) {
            addElement(aParent, aName).setTextContent(aText);
        }
    }
}
