// Stand-in for the SAP Identity Center database (the IdM database on Microsoft SQL Server; not to be
// had): an in-memory H2 database in MODE=MSSQLServer, case-insensitive like SQL Server's default
// collation. It holds the parts of the Identity Center schema listed in PARTS: for a part "x" the
// tables and views of schema-x.sql, the stored procedures as the public static methods of the part's
// procedure class (registered with CREATE ALIAS under their method names; null if the part has no
// procedures) and the data of data-x.sql, if there is such a file.
// All schema files run first, then the procedures are registered, then the data files run.
// Its connections take the T-SQL of the IdM JMX service (TSqlConnection).
package com.sap.idm.icdb;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class IdentityCenterDatabase implements DataSource
{
    /** The parts of the schema, in load order: name (schema-name.sql, data-name.sql), procedures */
    private static final Object[][] PARTS =
    {
        { "entries", EntryProcedures.class },
        { "tasks", TaskProcedures.class },
        { "jobs", JobProcedures.class },
        { "monitoring", MonitoringProcedures.class },
    };

    private final String mUrl;
    private PrintWriter mLogWriter;
    private int mLoginTimeout;

    /**
     * Creates the database of the given name in this process and loads all parts into it.
     */
    public IdentityCenterDatabase(String aName) throws SQLException
    {
        mUrl = "jdbc:h2:mem:" + aName + ";MODE=MSSQLServer;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
        Connection c = DriverManager.getConnection(mUrl, "sa", "");
        try
        {
            Statement s = c.createStatement();
            for (int i = 0; i < PARTS.length; i++)
            {
                runScript(s, "schema-" + PARTS[i][0] + ".sql", true);
            }
            for (int i = 0; i < PARTS.length; i++)
            {
                if (PARTS[i][1] != null)
                {
                    registerProcedures(s, (Class) PARTS[i][1]);
                }
            }
            for (int i = 0; i < PARTS.length; i++)
            {
                runScript(s, "data-" + PARTS[i][0] + ".sql", false);
            }
            s.close();
        }
        finally
        {
            c.close();
        }
    }

    private static void runScript(Statement aStatement, String aFile, boolean aRequired) throws SQLException
    {
        if (IdentityCenterDatabase.class.getResource(aFile) == null)
        {
            if (aRequired)
            {
                throw new SQLException("Schema file " + aFile + " is not on the class path");
            }
            return;
        }
        aStatement.execute("RUNSCRIPT FROM 'classpath:/com/sap/idm/icdb/" + aFile + "'");
    }

    private static void registerProcedures(Statement aStatement, Class aProcedures) throws SQLException
    {
        Method[] methods = aProcedures.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            int mod = methods[i].getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod))
            {
                aStatement.execute("CREATE ALIAS IF NOT EXISTS " + methods[i].getName()
                    + " FOR '" + aProcedures.getName() + "." + methods[i].getName() + "'");
            }
        }
    }

    public Connection getConnection() throws SQLException
    {
        return TSqlConnection.wrap(DriverManager.getConnection(mUrl, "sa", ""));
    }

    public Connection getConnection(String aUser, String aPassword) throws SQLException
    {
        return getConnection();
    }

    public PrintWriter getLogWriter()
    {
        return mLogWriter;
    }

    public void setLogWriter(PrintWriter aOut)
    {
        mLogWriter = aOut;
    }

    public void setLoginTimeout(int aSeconds)
    {
        mLoginTimeout = aSeconds;
    }

    public int getLoginTimeout()
    {
        return mLoginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("No parent logger");
    }

    public Object unwrap(Class aInterface) throws SQLException
    {
        if (aInterface.isInstance(this))
        {
            return this;
        }
        throw new SQLException("Not a wrapper of " + aInterface.getName());
    }

    public boolean isWrapperFor(Class aInterface)
    {
        return aInterface.isInstance(this);
    }
}
