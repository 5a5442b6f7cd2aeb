// Stand-in for the SAP Identity Center database (Microsoft SQL Server; not to be had): a connection
// to the H2 stand-in that takes the T-SQL of the IdM JMX service where H2 in MODE=MSSQLServer does
// not. It rewrites "SELECT DISTINCT TOP n" (H2 reads "SELECT TOP n DISTINCT"), drops a trailing query
// hint "OPTION (...)", reads uncommitted rows for a statement WITH (NOLOCK), lets VALUE be a name (of
// a column alias), as SQL Server does, and keeps the OUT parameters of a procedure call readable after
// its result sets are read, as SQL Server does (H2 hands them back as the one row of the call's result
// set).
package com.sap.idm.icdb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

final class TSqlConnection implements InvocationHandler
{
    private static final Pattern DISTINCT_TOP = Pattern.compile("(?i)\\bdistinct(\\s+)top\\s*(\\(\\s*\\d+\\s*\\)|\\d+)");
    private static final Pattern NOLOCK = Pattern.compile("(?i)with\\s*\\(\\s*nolock\\s*\\)");
    private static final Pattern QUERY_HINT = Pattern.compile("(?i)\\s+option\\s*\\([^()]*\\)\\s*$");

    private final Object mTarget;
    private boolean mOutParameters;
    private boolean mRows;

    private TSqlConnection(Object aTarget)
    {
        mTarget = aTarget;
    }

    static Connection wrap(Connection aConnection) throws SQLException
    {
        Statement names = aConnection.createStatement();
        names.execute("SET NON_KEYWORDS VALUE");
        names.close();
        return (Connection) proxy(aConnection, Connection.class);
    }

    static String translate(String aSql)
    {
        if (aSql == null)
        {
            return null;
        }
        String sql = DISTINCT_TOP.matcher(aSql).replaceAll("top $2$1distinct");
        return QUERY_HINT.matcher(sql).replaceAll("");
    }

    private static Object proxy(Object aTarget, Class aInterface)
    {
        return Proxy.newProxyInstance(TSqlConnection.class.getClassLoader(), new Class[] { aInterface },
            new TSqlConnection(aTarget));
    }

    public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) throws Throwable
    {
        String name = aMethod.getName();
        if (aArgs != null && aArgs.length > 0 && aArgs[0] instanceof String
            && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL")))
        {
            aArgs[0] = translate((String) aArgs[0]);
            if (mTarget instanceof Connection && NOLOCK.matcher((String) aArgs[0]).find() && ((Connection) mTarget).getAutoCommit())
            {
                ((Connection) mTarget).setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            }
        }
        if (mTarget instanceof CallableStatement)
        {
            if (name.equals("registerOutParameter"))
            {
                mOutParameters = true;
            }
            else if (mOutParameters && !mRows && name.equals("getMoreResults"))
            {
                // the OUT parameters are the call's only result: there are no more results
                return Boolean.FALSE;
            }
            else if (mOutParameters && !mRows && name.equals("getResultSet"))
            {
                return null;
            }
            else if (mOutParameters && !mRows && name.equals("getUpdateCount"))
            {
                return Integer.valueOf(-1);
            }
        }
        Object result;
        try
        {
            result = aMethod.invoke(mTarget, aArgs);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
        if (result instanceof CallableStatement)
        {
            return proxy(result, CallableStatement.class);
        }
        if (result instanceof PreparedStatement)
        {
            return proxy(result, PreparedStatement.class);
        }
        if (result instanceof Statement)
        {
            return proxy(result, Statement.class);
        }
        if (mOutParameters && name.equals("execute"))
        {
            // a call that only sets OUT parameters has no result set to show; the rows of a
            // procedure that lists them (its first column is not the parameter P1) are shown
            ResultSet rows = ((Statement) mTarget).getResultSet();
            mRows = rows != null && !"P1".equalsIgnoreCase(rows.getMetaData().getColumnLabel(1));
            return Boolean.valueOf(mRows);
        }
        return result;
    }
}
