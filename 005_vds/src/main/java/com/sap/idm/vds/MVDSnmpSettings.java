/*
 * Holds process-wide SNMP trap settings in static fields, with plain getters and setters that any
 * code can change.
 */
package com.sap.idm.vds;

/* encapsulates the SNMP trap settings */
public class MVDSnmpSettings
{
  private static boolean mEnableSnmpTraps;
  private static String mSnmpServer;
  private static int mSnmpPort;

  private static int mSnmpTrapLevel;

  /**
   * Defaults: traps off, server localhost, the standard trap port 162 and trap level 0.
   */
  static
    {
    mEnableSnmpTraps = false;
    mSnmpServer = "localhost";
    mSnmpPort = 162;
    mSnmpTrapLevel = 0;
    }

  public static boolean EnableSnmpTraps()  { return mEnableSnmpTraps; }
  public static String SnmpServer() { return mSnmpServer; }
  public static int SnmpPort() { return mSnmpPort; }
  public static int SnmpTrapLevel() { return mSnmpTrapLevel; }

  public static void SetEnableSnmpTraps(boolean b) { mEnableSnmpTraps = b; }
  public static void SetSnmpServer(String s) { mSnmpServer = s; }
  public static void SetSnmpPort(int i) { mSnmpPort = i; }
  public static void SetSnmpTrapLevel(int i) { mSnmpTrapLevel = i; }

}
