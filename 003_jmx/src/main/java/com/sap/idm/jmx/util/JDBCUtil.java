package com.sap.idm.jmx.util;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is a Utility class to help reduce code complexity.
 * 
 */
public class JDBCUtil {
   /**
    * Get Location object for tracing.
    */
   private static Location myTrace = Location.getLocation(JDBCUtil.class);

   /**
    * Log utility to log errors and debugging.
    */
   private static LogUtil logUtil = new LogUtil(myTrace);

   /**
    * Security category for Identity Management.
    */
   private static Category myCat = Category.getCategory(Category.SYS_SECURITY,
   "Identitymanagement");

   /**
    * Get a hint comment describing the wildcards of a search string used in
    * a where clause on form "X like 'TEXT'".
    * 
    * S, E and C mark a wildcard at the start, at the end or inside the
    * string, each followed by % or ? for the kind of wildcard. The result is
    * a comment like " /*  S%E% * /" that can be appended to the clause.
    */
   public static String getUniquePadding(String aString) {
      String hint = " "; //$NON-NLS-1$
      if (aString.equals("%")) { //$NON-NLS-1$
         // only a wildcard
         return " /* % */ ";
      }
      // Only one leading character is stripped, so in "%%x" the second % is reported as C%.
      if (aString.startsWith("%")) { //$NON-NLS-1$
         hint = hint + "S%"; //$NON-NLS-1$
         aString = aString.substring(1);
      } else if (aString.startsWith("?") || aString.startsWith("_")) { //$NON-NLS-1$//$NON-NLS-2$
         // ? and _ are both reported as ?, so the hint does not tell them apart.
         hint = hint + "S?"; //$NON-NLS-1$
         aString = aString.substring(1);
      }
      if (aString.endsWith("%")) { //$NON-NLS-1$
         hint = hint + "E%"; //$NON-NLS-1$
         aString = aString.substring(0, aString.length() - 1);
      } else if (aString.endsWith("?") || aString.endsWith("_")) { //$NON-NLS-1$//$NON-NLS-2$
         hint = hint + "E?"; //$NON-NLS-1$
         aString = aString.substring(0, aString.length() - 1);
      }

      // % takes precedence here: a middle part containing both kinds of wildcard reports only C%.
      if (aString.indexOf("%") >= 0) { //$NON-NLS-1$
         hint = hint + "C%"; //$NON-NLS-1$
      } else if (aString.indexOf("?") >= 0 || aString.indexOf("_") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
         hint = hint + "C?"; //$NON-NLS-1$
      }
      if (hint.length() > 0) {
         return " /* " + hint + " */"; //$NON-NLS-1$//$NON-NLS-2$
      }
      return hint;
   }

   /**
    * Bind values to a prepared statement, based on the values in the parameter.
    * 
    * @return true unless unknown object type in aValues.
    */
   public static boolean bindVars(PreparedStatement aPreps, ArrayList aValues)
   throws SQLException {
      // Binding starts at 1, the first JDBC placeholder index.
      return bindVars(aPreps, 1, aValues);
   }

   /**
    * Bind values to a prepared statement, based on the values in the parameter.
    * 
    * @return true unless unknown object type in aValues.
    */
   public static boolean bindVars(PreparedStatement aPreps, int startIndex,
   ArrayList aValues) throws SQLException {
      // A null or empty list binds nothing and still returns true.
      if (aValues != null && aValues.size() != 0) {

         // Values are bound to consecutive positions startIndex, startIndex+1 and so on, in list
         // order. The list must therefore match the placeholders from startIndex onwards.
         int ix = startIndex;
         Iterator iter = aValues.iterator();
         while (iter.hasNext()) {
            // Values bound before an unsupported element stay bound on the statement when false is
            // returned.
            Object v = iter.next();
            // Only these five types are accepted. A null element, a java.util.Date or a Long ends
            // binding with false.
            if (v instanceof Integer) {
               // Int parameter
               Integer i = (Integer) v;
               aPreps.setInt(ix++, i.intValue());
            } else if (v instanceof String) {
               // String parameter
               String s = (String) v;
               aPreps.setString(ix++, s);
            } else if (v instanceof java.sql.Date) {
               // date parameter
               java.sql.Date d = (java.sql.Date) v;
               aPreps.setDate(ix++, d);
            } else if (v instanceof Timestamp) {
               // timestamp parameter
               Timestamp t = (Timestamp) v;
               aPreps.setTimestamp(ix++, t);
            } else if (v instanceof NullParam) {
               // Binds SQL NULL with the java.sql.Types code the NullParam carries.
               NullParam n = (NullParam) v;
               aPreps.setNull(ix++, n.getType());
            } else {
               // unknown type
               return false;
            }
         }
         return true;
      } else {
         return true;
      }
   }

   /**
    * cleanup all statements and result set and then close the connection.
    * 
    * @param rs
    * @param ps
    * @param con
    */
   public static void cleanupConnections(ResultSet rs, PreparedStatement ps,
   Connection con) {
      // Closed in reverse order of creation, and null arguments are skipped. Each helper swallows
      // or logs its own SQLException, so a failed close never stops the later ones.
      closeResultSet(rs);
      closePreparedStatement(ps);
      closeConnection(con);
   }

   /**
    * Same order as the PreparedStatement variant, for callable statements.
    */
   public static void cleanupConnections(ResultSet rs, CallableStatement cs,
   Connection con) {
      closeResultSet(rs);
      closeCallableStatement(cs);
      closeConnection(con);
   }

   /**
    * Close failures are ignored here, unlike closeConnection, which logs them.
    */
   private static void closePreparedStatement(PreparedStatement ps) {
      if (ps != null) {
         try {
            ps.close();
         } catch (SQLException e1) {
            // ignored
         }
      }
   }

   /** closes a result set. */
   private static void closeResultSet(ResultSet rs) {
      final String mn = "closeResultSet"; //$NON-NLS-1$

      if (rs != null) {
         try {
            rs.close();
         } catch (SQLException e1) {
            // ignored
         }
      }
   }

   /* closes the connection */
   public static void closeConnection(Connection con) {
      // Only a failed connection close is logged at error level.
      final String mn = "closeConnection"; //$NON-NLS-1$
      if (con != null) {
         try {
            con.close();
         } catch (SQLException e1) {
            StringBuffer message = new StringBuffer();
            message.append("can't close database connection, due to error: "); //$NON-NLS-1$
            message.append(e1.getLocalizedMessage());

            logUtil.errorT(mn, message);
         }
      }
   }

   private static void closeCallableStatement(CallableStatement cs) {
      if (cs != null) {
         try {
            cs.close();
         } catch (SQLException e1) {
            // ignored
         }
      }
   }

   /**
    * Convenience method for connection commit.
    * 
    * @param c -
    *           The connection.
    * @return true if the commit was successful.
    */
   public static boolean commit(Connection c) {
      final String mn = "commit"; //$NON-NLS-1$
      // A null connection counts as committed and returns true.
      if (c != null) {
         try {
            c.commit();
            return true;
         } catch (SQLException e) {
            logUtil.traceError(mn, e);
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Convenience method for connection rollback.
    * 
    * @param c -
    *           The connection.
    * @return true if the rollback was successful.
    */
   public static boolean rollback(Connection c) {
      final String mn = "rollback"; //$NON-NLS-1$
      // As with commit, a null connection returns true. Only a successful rollback is logged at
      // debug.
      if (c != null) {
         try {
            c.rollback();
            logUtil.debugT(mn, "connection was rolled back."); //$NON-NLS-1$
            return true;
         } catch (SQLException e) {
            logUtil.traceError(mn, e);
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Value for bindVars that binds NULL with an explicit SQL type, which setNull requires.
    */
   public static class NullParam {
      private int mType;

      /**
       * Getting things ready in case NULL is called for
       * 
       * @param aType
       */
      public NullParam(int aType) {
         setType(aType);
      }

      /**
       * @param aType
       *           The type to set.
       */
      public void setType(int aType) {
         mType = aType;
      }

      /**
       * @return Returns the type.
       */
      public int getType() {
         return mType;
      }
   }

   /**
    * Run a prepared statement. If in debug, log it.
    * 
    * @throws SQLException
    */
   public static ResultSet timeQuery(PreparedStatement ps, String sql)
   throws SQLException {
      // The debug flag is read once, so start and end are taken under the same setting. The clock
      // is only read when debugging.
      boolean time = myTrace.beDebug();
      long start = 0;
      long end = 0;

      if (time) {
         start = System.currentTimeMillis();
      }
      ResultSet rs = null;
      try {
         rs = ps.executeQuery();
      } finally {
         // Runs in finally, so the duration in milliseconds is logged even when executeQuery
         // throws. For example, start 1000 and end 1250 log "took : 250".
         if (time) {
            end = System.currentTimeMillis();
            myTrace.debugT("Statement: " + sql + " took : " + (end - start));
         }
      }
      return rs;
   }

   /**
    * Run a callable statement. If in debug, log it.
    * 
    * @throws SQLException
    */
   public static boolean timeQuery(CallableStatement cs, String sql)
   throws SQLException {
      boolean time = myTrace.beDebug();
      long start = 0;
      long end = 0;

      if (time) {
         start = System.currentTimeMillis();
      }
      boolean b = false;
      try {
         // Returns the JDBC execute result: true when the first result is a ResultSet.
         b = cs.execute();
      } finally {
         if (time) {
            end = System.currentTimeMillis();
            myTrace.debugT("Callable statement: " + sql + " took : "
            + (end - start));
         }
      }
      return b;
   }

   /**
    * Reduce this call to check on logLevel
    */
   public static boolean isDebug() {
      return myTrace.beDebug();
   }

   /**
    * Replaces all known variables in a string on the format %variable% with a
    * question mark ('?'). Changes the input stringbuffer.
    * 
    * @param aBuffer -
    *           The string to edit.
    * @param aParams -
    *           Receives the values of the replaced variables, in order.
    * @param aVariableValues -
    *           A map from upper case variable names to values.
    * @return true if there were any variables
    */
   public static boolean extractVariables(StringBuffer aBuffer,
   ArrayList aParams, HashMap aVariableValues) {
      boolean changed = false;
      // Each pair of % marks a candidate name. Names are looked up upper-cased, so map keys must
      // be upper case.
      int ix = aBuffer.indexOf("%", 0); //$NON-NLS-1$
      while (ix >= 0) {
         int stop = aBuffer.indexOf("%", ix + 1); //$NON-NLS-1$
         if (stop > ix) {
            // Found something between the %s. Is it a variable?
            String var = aBuffer.substring(ix + 1, stop);
            Object o = aVariableValues.get(var.toUpperCase());
            if (o != null) {
               // Known variable, use it
               aBuffer.replace(ix, stop + 1, "?"); //$NON-NLS-1$
               aParams.add(o);
               changed = true;
            }
         }
         // Restarting at ix+1 instead of after stop lets the closing % of an unknown name open the
         // next pair. In "50% of %X%", " of " is tried first and then X.
         ix = aBuffer.indexOf("%", ix + 1); //$NON-NLS-1$
      }
      return changed;
   }

}
