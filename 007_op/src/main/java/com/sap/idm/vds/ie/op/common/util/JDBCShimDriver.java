/*
 * Wraps a JDBC driver loaded by another class loader and registers the wrapper with DriverManager.
 * DriverManager only returns registered drivers whose class the calling code's loader can see, so
 * a driver class from a separate URLClassLoader would be skipped, while this wrapper class is
 * visible. registerDriver loads and instantiates the named class, wraps it and registers the
 * wrapper. Every Driver method of the wrapper forwards to the wrapped instance.
 */
package com.sap.idm.vds.ie.op.common.util;

import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JDBCShimDriver implements Driver {

    /**
     * The wrapped driver, set once in the constructor and never null when created by
     * registerDriver.
     */
    private Driver mDriver = null;

    /**
     * Package-private, so wrappers come from registerDriver or other code in this package.
     */
    JDBCShimDriver (Driver aDriver) {
        mDriver = aDriver;
    }
    
    /**
     * Each Driver method forwards its arguments and returns the result or throws the exception
     * unchanged.
     */
    public boolean acceptsURL(String aUrl) throws SQLException {
       return mDriver.acceptsURL(aUrl);
    }
    public Connection connect(String aUrl, Properties aProperties) throws SQLException {
       return mDriver.connect(aUrl,aProperties);
    }
    public int getMajorVersion() {
       return mDriver.getMajorVersion();
    }
    public int getMinorVersion() {
       return mDriver.getMinorVersion();
    }
    public DriverPropertyInfo[] getPropertyInfo(String aUrl, Properties aProperties) throws SQLException {
       return mDriver.getPropertyInfo(aUrl,aProperties);
    }
    public boolean jdbcCompliant() {
       return mDriver.jdbcCompliant();
    }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
       return mDriver.getParentLogger();
    }

    public Driver getDriver() {
       return mDriver;
    }
    
  /**
   * Throws for a null or blank name, for a class that cannot be found, and for instantiation or
   * registration failures. Each of these failures, except the missing name, is also printed to
   * aErrOut when it is not null.
   */
  public static void registerDriver(String aDriverName, ClassLoader aClassLoader, PrintStream aErrOut) throws Exception {
      Driver jsqld = null;  
      Class driverClass = null;
      if (aDriverName != null && !aDriverName.trim().equals("")) {
         try {
           // A null loader falls back to Class.forName with the caller's loader. The
           // three-argument form also runs the class's static initializer.
           if (aClassLoader == null) {
             driverClass = Class.forName(aDriverName);
           } else {
             driverClass = Class.forName(aDriverName,true,aClassLoader);
           }
         } catch (ClassNotFoundException cnfe) {
           // A missing class is not thrown here; it is reported below, with the loader's URLs when
           // they are available.
           driverClass = null;
         }
         if (driverClass != null) {
           try {
              // Uses the class's public no-argument constructor. A class that is not a Driver
              // fails with a ClassCastException, which is not caught here.
              jsqld = (Driver)driverClass.newInstance();
              DriverManager.registerDriver(new JDBCShimDriver(jsqld));
           } catch (SQLException se) {
             if (aErrOut != null) {
                aErrOut.println("Exception registering JDBC driver " + aDriverName + " - " + se.toString());
             }
             throw new Exception("Exception registering JDBC driver " + aDriverName + " - " + se.toString());
           } catch (InstantiationException ie) {
             if (aErrOut != null) {
                aErrOut.println("Exception instantiating JDBC driver " + aDriverName + " - " + ie.toString());
             }
             throw new Exception("Exception instantiating JDBC driver " + aDriverName + " - " + ie.toString());
           } catch (IllegalAccessException iae) {
             if (aErrOut != null) {
                aErrOut.println("Exception instantiating JDBC driver " + aDriverName + " - " + iae.toString());
             }
             throw new Exception ("Exception instantiating JDBC driver " + aDriverName + " - " + iae.toString());
           }
         } else {
            if (aErrOut != null) {
              if (aClassLoader instanceof URLClassLoader) {
                aErrOut.println("Could not load " + aDriverName + " using URLClassLoader with the folowing URLS");
                URL[] urls = ((URLClassLoader)aClassLoader).getURLs();
                for (int ii=0; ii<urls.length; ii++) {
                  aErrOut.println("  -  " + urls[ii].toString());
                }
              } else {
                aErrOut.println("Could not load " + aDriverName);
              }
            }
            throw new Exception("Could not load " + aDriverName);
         }
      } else {
         throw new Exception("No drivername given.");
      }
    }


}
