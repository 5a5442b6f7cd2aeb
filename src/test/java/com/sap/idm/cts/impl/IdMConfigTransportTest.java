package com.sap.idm.cts.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sap.idm.cts.callback.IdMMessage;
import com.sap.idm.cts.entities.IdMGlobal;
import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.entities.IdMRepositoryVar;
import com.sap.idm.cts.ic.GlobalsUtil;
import com.sap.idm.cts.ic.RepositoryUtil;
import com.sap.idm.cts.util.CTSException;
import com.sap.idm.cts.util.ReferenceObject;
import com.sap.idm.jmx.impl.DBConnectionManager;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

/**
 * Export and import of the configuration (global constants, repositories) between two
 * Identity Center databases on H2.
 */
public class IdMConfigTransportTest {

    private JdbcDataSource mSource;

    private JdbcDataSource mTarget;

    private static int sDbCount = 0;

    @Before
    public void setUp() throws Exception {
        sDbCount++;
        mSource = createDatabase("ctssrc" + sDbCount,
                "insert into mxp_tasks values (10, 'TASK-GUID-A')",
                "insert into mc_repository_type values (1, 'LDAP', 'LDAP server', 'TYPE-GUID-LDAP')",
                "insert into mc_global_variables values ('MX_PLAIN', 'some value', 0, -1, 'plain text')",
                "insert into mc_global_variables values ('MX_EMPTY', '', 0, -1, null)",
                "insert into mc_global_variables values ('MX_TASK', '10', 5, -1, 'task reference')",
                "insert into mc_repository (rep_name, rep_description, rep_type) values ('LDAP_A', 'first', 1)",
                "insert into mc_repository_vars values (1, 'LDAP_HOST', 'ldap.example.com', 0, 0, 'host')",
                "insert into mc_repository_vars values (1, 'LDAP_TASK', '10', 5, 0, null)",
                "insert into mc_repository (rep_name, rep_description, rep_type) values ('PLAIN', null, null)");
        mTarget = createDatabase("ctstgt" + sDbCount,
                "insert into mxp_tasks values (77, 'TASK-GUID-A')",
                "insert into mc_repository_type values (5, 'LDAP', 'LDAP server', 'TYPE-GUID-LDAP')",
                "insert into mc_global_variables values ('MX_PLAIN', 'old value', 0, -1, 'plain text')",
                "insert into mc_global_variables values ('MX_OTHER', 'kept', 0, -1, null)",
                "insert into mc_repository (rep_name, rep_description, rep_type) values ('LDAP_A', 'first', 5)",
                "insert into mc_repository_vars values (1, 'LDAP_HOST', 'old.example.com', 0, 0, 'host')");
    }

    private static JdbcDataSource createDatabase(String aName, String... aInserts) throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + aName + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        Connection con = ds.getConnection();
        Statement st = con.createStatement();
        st.execute("RUNSCRIPT FROM 'classpath:/com/sap/idm/cts/cts-schema.sql'");
        for (String insert : aInserts) {
            st.execute(insert);
        }
        con.close();
        return ds;
    }

    private static ReferenceObject read(String aConfig) throws Exception {
        ReferenceObject ro = new ReferenceObject(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(aConfig.getBytes("UTF-8"))));
        ro.parseFile();
        return ro;
    }

    @Test
    public void testExportImportRoundTrip() throws Exception {
        DBConnectionManager.initialize(mSource);
        IdMConfigExport.setExportInfo("to target", "ADMIN", "The Admin");
        String config = IdMConfigExport.createConfigAsString();
        assertNotNull(config);
        Map sourceGlobals = GlobalsUtil.getIdmGlobalConstants();
        Map sourceReps = RepositoryUtil.getRepositories();

        DBConnectionManager.initialize(mTarget);
        ReferenceObject ro = read(config);
        assertEquals("ADMIN", ro.getExportUserID());
        assertEquals("to target", ro.getUserComment());
        IdMConfigImport.execute(false, ro);
        assertFalse(IdMConfigImport.getMessages().isEmpty());

        Map globals = GlobalsUtil.getIdmGlobalConstants();
        assertEquals(4, globals.size());
        assertEquals("kept", ((IdMGlobal) globals.get("MX_OTHER")).get("VARVALUE"));
        assertEquals("77", ((IdMGlobal) globals.get("MX_TASK")).get("VARVALUE"));
        assertEquals("", ((IdMGlobal) globals.get("MX_EMPTY")).get("VARVALUE"));
        assertNull(((IdMGlobal) globals.get("MX_EMPTY")).get("VARDESCRIPTION"));
        String[] props = {"VARNAME", "VARVALUE", "VARTYPE", "VARCATEGORY", "VARDESCRIPTION"};
        assertFalse(((IdMGlobal) globals.get("MX_PLAIN")).differs((IdMGlobal) sourceGlobals.get("MX_PLAIN"), props));

        Map reps = RepositoryUtil.getRepositories();
        assertEquals(sourceReps.keySet(), reps.keySet());
        IdMRepository ldap = (IdMRepository) reps.get("LDAP_A");
        assertEquals("TYPE-GUID-LDAP", ldap.get("REP_TYPE"));
        assertEquals("ldap.example.com", ((IdMRepositoryVar) ldap.getVariables().get("LDAP_HOST")).get("VARVALUE"));
        assertEquals("77", ((IdMRepositoryVar) ldap.getVariables().get("LDAP_TASK")).get("VARVALUE"));
        assertNull(((IdMRepository) reps.get("PLAIN")).get("REP_TYPE"));

        // the imported configuration is what the export holds: checking it again finds nothing to do
        IdMConfigImport.execute(true, read(config));
        assertEquals(0, IdMConfigImport.getMessages().size());
    }

    @Test
    public void testCheckReportsUnknownConstantType() throws Exception {
        DBConnectionManager.initialize(mTarget);
        String config = "<IdMConfiguration><GlobalConstants><GlobalConstant>"
                + "<VARNAME>MX_NEW</VARNAME><VARVALUE>x</VARVALUE><VARTYPE>42</VARTYPE>"
                + "</GlobalConstant></GlobalConstants></IdMConfiguration>";
        IdMConfigImport.execute(true, read(config));

        List<IdMMessage> messages = IdMConfigImport.getMessages();
        IdMMessage warning = null;
        for (IdMMessage msg : messages) {
            if (msg.getSeverity() == IdMMessage.SEVERITY_WARNING) {
                warning = msg;
            }
        }
        assertNotNull(messages.toString(), warning);
        assertEquals(IdMConfigImport.MSG_CONST_TYPE_UNKNOWN, warning.getText());
        assertEquals("MX_NEW,42", warning.getArgument());
        assertNull(GlobalsUtil.getIdmGlobalConstants().get("MX_NEW"));
    }

    @Test
    public void testUnknownRepositoryTypeStopsImport() throws Exception {
        DBConnectionManager.initialize(mTarget);
        String config = "<IdMConfiguration>"
                + "<GlobalConstants><GlobalConstant><VARNAME>MX_NEW</VARNAME><VARVALUE>x</VARVALUE>"
                + "</GlobalConstant></GlobalConstants>"
                + "<Repositories><Repository><REP_NAME>NEW_REP</REP_NAME><REP_TYPE>NO-SUCH-TYPE</REP_TYPE>"
                + "</Repository></Repositories></IdMConfiguration>";
        try {
            IdMConfigImport.execute(false, read(config));
            fail("import with an unknown repository type");
        } catch (CTSException e) {
            assertNotNull(e.getMessage());
        }
        assertNull(GlobalsUtil.getIdmGlobalConstants().get("MX_NEW"));
        assertNull(RepositoryUtil.getRepositories().get("NEW_REP"));
    }
}
