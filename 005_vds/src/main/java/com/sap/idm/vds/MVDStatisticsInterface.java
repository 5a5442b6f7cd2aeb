/*
 * Base for statistics plugins: doInit runs init only while the static flag is set, and reload sets
 * it again; the flag is shared by all subclasses.
 */
package com.sap.idm.vds;

public abstract class MVDStatisticsInterface
{
  private static boolean mInitNeeded = true;
  public static final void reload() { mInitNeeded = true; }
  public final void doInit() { if(mInitNeeded) { mInitNeeded = false; init(); } }
  public abstract void init();
  public abstract void collect();
  public abstract void log(MVDStatisticsInformation aStatisticsInformation);
}
