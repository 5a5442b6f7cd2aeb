package com.sap.idm.cts.util;

import com.sap.idm.cts.entities.IdMEntity;
import com.sap.idm.cts.entities.IdMGlobal;
import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.entities.IdMRepositoryVar;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An exported configuration as read from its XML document: the export info
 * (read at once) and, after {@link #parseFile()}, the global constants and
 * the repositories with their variables.
 *
 * <pre>
 * &lt;IdMConfiguration&gt;
 *   &lt;ExportInfo&gt;&lt;ExportedOn/&gt;&lt;ExportUserID/&gt;&lt;ExportUserName/&gt;&lt;UserComment/&gt;&lt;/ExportInfo&gt;
 *   &lt;GlobalConstants&gt;
 *     &lt;GlobalConstant&gt;&lt;VARNAME/&gt;&lt;VARVALUE/&gt;&lt;VARTYPE/&gt;&lt;VARCATEGORY/&gt;&lt;VARDESCRIPTION/&gt;&lt;/GlobalConstant&gt;
 *   &lt;/GlobalConstants&gt;
 *   &lt;Repositories&gt;
 *     &lt;Repository&gt;&lt;REP_NAME/&gt;&lt;REP_TYPE/&gt;&lt;REP_DESCRIPTION/&gt;
 *       &lt;Variable&gt;(as GlobalConstant)&lt;/Variable&gt;
 *     &lt;/Repository&gt;
 *   &lt;/Repositories&gt;
 * &lt;/IdMConfiguration&gt;
 * </pre>
 *
 * A property without element is <code>null</code>. REP_TYPE is the GUID of
 * the repository type; the value of a task reference (VARTYPE 5) is the GUID
 * of the task.
 */
public class ReferenceObject {

    public static final String ROOT = "IdMConfiguration";
    public static final String EXPORT_INFO = "ExportInfo";
    public static final String EXPORTED_ON = "ExportedOn";
    public static final String EXPORT_USER_ID = "ExportUserID";
    public static final String EXPORT_USER_NAME = "ExportUserName";
    public static final String USER_COMMENT = "UserComment";
    public static final String GLOBAL_CONSTANTS = "GlobalConstants";
    public static final String GLOBAL_CONSTANT = "GlobalConstant";
    public static final String REPOSITORIES = "Repositories";
    public static final String REPOSITORY = "Repository";
    public static final String VARIABLE = "Variable";

    private Document mDocument;

    private String mExportedOn;

    private String mExportUserID;

    private String mExportUserName;

    private String mUserComment;

    private Map mGlobals;

    private Map mRepositories;

    public ReferenceObject(Document aDocument) {
        mDocument = aDocument;
        Element info = getChild(aDocument.getDocumentElement(), EXPORT_INFO);
        if (info != null) {
            mExportedOn = getChildText(info, EXPORTED_ON);
            mExportUserID = getChildText(info, EXPORT_USER_ID);
            mExportUserName = getChildText(info, EXPORT_USER_NAME);
            mUserComment = getChildText(info, USER_COMMENT);
        }
    }

    /**
     * Reads the global constants and repositories of the document.
     *
     * @throws CTSException if the document is no exported configuration or
     *         a constant, repository or variable has no name
     */
    public void parseFile() throws CTSException {
        Element root = mDocument.getDocumentElement();
        if (root == null || !ROOT.equals(root.getNodeName())) {
            throw new CTSException("The document is no IdM configuration (root element " + ROOT + " expected)");
        }
        Map globals = new LinkedHashMap();
        Element list = getChild(root, GLOBAL_CONSTANTS);
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElement(n, GLOBAL_CONSTANT)) {
                IdMGlobal global = new IdMGlobal();
                readProps((Element) n, global, Tables.VAR_PROPS, Tables.VARNAME);
                globals.put(global.get(Tables.VARNAME), global);
            }
        }
        Map repositories = new LinkedHashMap();
        list = getChild(root, REPOSITORIES);
        for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElement(n, REPOSITORY)) {
                IdMRepository rep = new IdMRepository();
                readProps((Element) n, rep, Tables.REP_PROPS, Tables.REP_NAME);
                for (Node v = n.getFirstChild(); v != null; v = v.getNextSibling()) {
                    if (isElement(v, VARIABLE)) {
                        IdMRepositoryVar var = new IdMRepositoryVar();
                        readProps((Element) v, var, Tables.VAR_PROPS, Tables.VARNAME);
                        rep.addVariable(var);
                    }
                }
                repositories.put(rep.get(Tables.REP_NAME), rep);
            }
        }
        mGlobals = globals;
        mRepositories = repositories;
    }

    private static void readProps(Element aElement, IdMEntity aEntity, String[] aProps, String aNameProp)
            throws CTSException {
        for (int i = 0; i < aProps.length; i++) {
            aEntity.put(aProps[i], getChildText(aElement, aProps[i]));
        }
        if (CommonUtil.isEmpty(aEntity.get(aNameProp))) {
            throw new CTSException("Element " + aElement.getNodeName() + " without " + aNameProp);
        }
    }

    private static boolean isElement(Node aNode, String aName) {
        return aNode.getNodeType() == Node.ELEMENT_NODE && aName.equals(aNode.getNodeName());
    }

    private static Element getChild(Element aParent, String aName) {
        for (Node n = aParent == null ? null : aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isElement(n, aName)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String getChildText(Element aParent, String aName) {
        Element child = getChild(aParent, aName);
        return child == null ? null : child.getTextContent();
    }

    /**
     * @return VARNAME -> {@link IdMGlobal} in document order; <code>null</code> before {@link #parseFile()}
     */
    public Map getGlobalConstants() {
        return mGlobals;
    }

    /**
     * @return REP_NAME -> {@link IdMRepository} in document order; <code>null</code> before {@link #parseFile()}
     */
    public Map getRepositories() {
        return mRepositories;
    }

    public String getExportedOn() {
        return mExportedOn;
    }

    public String getExportUserID() {
        return mExportUserID;
    }

    public String getExportUserName() {
        return mExportUserName;
    }

    public String getUserComment() {
        return mUserComment;
    }
}
