package com.sap.idm.vds.queue;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.config.MVDConfigException;

import java.util.HashMap;

/**
 * Takes care to store and access to the value holder of the parameters
 * for a priotrity queue class
 */
public class QueueClassConfig  {

  private HashMap mParams = new HashMap();
  /**
   * "None", in any case, is treated by the queue as no priority class.
   */
  private String mClassName="None";

  // parameterless constructor needed
  public QueueClassConfig()
  {

  }  
  // C-tor with parameters
  public QueueClassConfig(String aClassname, HashMap aParams) throws MVDConfigException
  {
    // A null map becomes empty, so the copy in instantiateClass always has a source.
    mParams = (aParams == null)?(new HashMap()): aParams ;
    mClassName = aClassname;
  }  
  
  public String getClassName()
  {
    return mClassName;
  }

  public void setClassName(String className)
  {
    mClassName = className;
  }

  public HashMap getParams()
  {
    return mParams;
  }

  public void setParams(HashMap params)
  {
    mParams = params;
  }

  public void prepareClass() throws MVDConfigException
  {
    // instantiateClass looks the class up in Globals by this same name.
    Globals.AddExternalClass(mClassName);
  }
  
  public QueueClassCallable getExecutable()
  {
    return instantiateClass();
  }

  private QueueClassCallable instantiateClass()
  {
    try
    {
      // Each callable gets its own copy, so later changes to this config's map do not reach it.
      HashMap params = new HashMap(mParams);
      // get the class object of the class
      Class classss = (Class)Globals.GetExternalClass(mClassName);
      // instantiate new live class
      QueueClass evact = (QueueClass)classss.newInstance();
      // create new container holding the instance and its parameters
      QueueClassCallable callable = new QueueClassCallable(evact,params);
      return callable;
    }
    catch (Exception e)
    {
      // Every failure yields null; the queue constructor turns that into an exception.
      MVDLogger.Log("Unable to instantiate class: "+mClassName,7,e);
      return null;
    }
    catch (Throwable e)
    {
      // a very serious error here - should not happen
      // e.g. linkage errors
      MVDLogger.Log("Unable to instantiate class: "+mClassName,7,e);
      return null;
    }
  }
}
