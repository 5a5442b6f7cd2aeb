/*
 * Holds the per-session state of one client connection: debit info, the resolved user group, a
 * bind flag, an optional socket, the last ASN byte string and three maps. The getInitiated...
 * methods create external plug-in classes on first use and initialise them with the session
 * globals map. They cache them by class name in one shared map. verifyInitiatedinterfaces empties
 * that cache whenever the engine's global reload counter changes, so plug-ins are rebuilt after a
 * configuration reload. reset returns the session to its starting state, first running each
 * recorded data source's terminate hook while the cached plug-ins still exist.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.config.MVDUserGroup;
import com.sap.idm.vds.config.MVDUserGroupList;
import com.sap.idm.vds.config.MVDUserList;

import java.net.Socket;
import java.util.Iterator;

public class MVDEngineData
{
  private MVDDebitInfo       mMvdDebit            = new MVDDebitInfo();
  private MVDUserGroup       mMvdSessionsUserGroup;
  /**
   * Starts false and is set back to false by reset.
   */
  private boolean            mIAmBinded           = false;
  private Socket             mTransparentAuthSocket;
  /**
   * Cache of external plug-in instances keyed by class name. It is shared by every getInitiated...
   * method, so its values are of mixed types and each getter casts what it finds.
   */
  private MVDHashMap         mInitatedInterfaces;
  /**
   * Values are read back as MVDDataSource objects by reset. Nothing in this class adds entries;
   * callers fill it through getInitializedOperations.
   */
  private MVDHashMap         mInitializedOperations;
  /**
   * Session-scoped globals handed to every plug-in's init. It is reseeded by the constructor and
   * by reset.
   */
  private MVDHashMap         mExternalSessionGs;
  private byte[]             mLastASNString;
  /**
   * Last global reload counter seen by verifyInitiatedinterfaces. It starts at 0, so any other
   * counter value clears the cache on the first lookup.
   */
  private int                mReloadNumber;
  /**
   * reset does not touch this field, so its value survives a reset.
   */
  private MVDUserGroup       mOnBehalfOf;

  public MVDEngineData()
  {
    mMvdSessionsUserGroup = null;
    mTransparentAuthSocket = null;
    mInitatedInterfaces = new MVDHashMap();
    mInitializedOperations = new MVDHashMap();
    mExternalSessionGs = new MVDHashMap();
    // Seeds the session map with the startup globals, then adds a fresh MVDAuthGlobals under
    // AUTH_GLOBALS, the key getAuthGlobals and setAuthGlobals use. reset repeats this exact
    // seeding.
    mExternalSessionGs.putAll(Globals.StartUpHash());
    mExternalSessionGs.put("AUTH_GLOBALS",new MVDAuthGlobals());
    mLastASNString = null;
    mReloadNumber = 0;
  }

  public MVDDebitInfo MvdDebit()
  {
    return mMvdDebit;
  }

  public MVDUserGroup MvdSessionsUserGroup()
  {
    return mMvdSessionsUserGroup;
  }

  public boolean IAmBinded()
  {
    return mIAmBinded;
  }

  public Socket getTransparentAuthSocket()
  {
    return mTransparentAuthSocket;
  }

  /**
   * Returns the live map rather than a copy, so changes made by callers become part of the session
   * state.
   */
  public MVDHashMap ExternalSessionGs()
  {
    return mExternalSessionGs;
  }

  public MVDHashMap InitatedInterfaces()
  {
    return mInitatedInterfaces;
  }

  public MVDHashMap getInitializedOperations()
  {
    return mInitializedOperations;
  }


  public byte[] LastASNString()
  {
    return mLastASNString;
  }

  public void SetMvdSessionsUserGroup(MVDUserGroup ug)
  {
    mMvdSessionsUserGroup = ug;
  }

  public void SetIAmBinded(boolean b)
  {
    mIAmBinded = b;
  }

  public void setTransparentAuthSocket(Socket s)
  {
    mTransparentAuthSocket = s;
  }

  /**
   * Replaces the map used from now on for new plug-in inits and for the AUTH_GLOBALS accessors.
   * reset later clears and reseeds whichever map is current.
   */
  public void SetExternalSessionGs(MVDHashMap s)
  {
    mExternalSessionGs = s;
  }

  /**
   * Stores the caller's array reference without copying, so later changes to that array show
   * through.
   */
  public void SetLastASNString(byte[] b)
  {
    mLastASNString = b;
  }

  /**
   * Copies only the first x bytes. For example, with x = 5 and a 100-byte buffer, a new 5-byte
   * array is stored. x must not exceed b.length, or arraycopy throws IndexOutOfBoundsException.
   */
  public void SetLastASNString(byte[] b, long x)
  {
    mLastASNString = new byte[(int)x];
    System.arraycopy(b,0,mLastASNString,0,(int)x);
  }

  /**
   * Re-resolves the session's user group after a configuration reload in up to three steps: by the
   * debit info's user name, password and client IP; then by the previous group's ID; then by its
   * name. Each fallback runs only if the step before gave null. The fallbacks read the previous
   * group, so one must be set whenever the first lookup can fail.
   */
  public void RefreshUserGroup()
  {
    MVDUserGroup tempUG = mMvdSessionsUserGroup;
    mMvdSessionsUserGroup = MVDUserList.DetermineUserGroup(mMvdDebit.UserName(), mMvdDebit.UserPwd(), mMvdDebit.ClientIPAddress());
    if (mMvdSessionsUserGroup == null)
    {
      MVDLogger.Log("Could not find new UserGroup. Trying by id.", 2);
      mMvdSessionsUserGroup = MVDUserGroupList.getUGByID(tempUG.ID());
    }
    if (mMvdSessionsUserGroup == null)
    {
      MVDLogger.Log("Could not find new UserGroup. Trying by name.", 2);
      mMvdSessionsUserGroup = MVDUserGroupList.getUGByName(tempUG.Name());
    }
    // Logged whatever the outcome, including when all three lookups returned null.
    MVDLogger.Log("Configuration reloaded, lost user group in open session. New ug: " + mMvdSessionsUserGroup, 2);
  }

  /**
   * Returns the session to its freshly constructed state. The debit info object itself is kept and
   * reset, not replaced.
   */
  public void reset()
  {
    String qname;

    mMvdDebit.reset();
    mMvdSessionsUserGroup = null;
    mIAmBinded = false;
    mLastASNString = null;
    // The socket is nulled whether or not close succeeds; a close failure is only logged.
    try {
      if (mTransparentAuthSocket != null) {
        mTransparentAuthSocket.close();
      }
      mTransparentAuthSocket = null;
    } catch (Exception e) {
      mTransparentAuthSocket = null;
      MVDLogger.Log("Error closing socket:" + e.getMessage(), 2);
    }

    // Runs the post-operation script of every recorded data source. Entries whose value is null
    // are skipped.
    Iterator ii = mInitializedOperations.keySet().iterator();
    while (ii.hasNext()) {
      qname = (String)ii.next();
      MVDDataSource dsTmp = (MVDDataSource)mInitializedOperations.get(qname);
      if (dsTmp != null)
      {
          String termScr = dsTmp.PostOpScript();
          // The value "none", in any letter case, means no script. The script name must be
          // non-null, since equalsIgnoreCase is called on it.
          if (!termScr.equalsIgnoreCase("none"))
            RunTerminateScripts(termScr);
      }
    }
    // These clears must come after the loop above, because RunTerminateScripts finds its objects
    // in mInitatedInterfaces.
    mInitializedOperations.clear();
    mInitatedInterfaces.clear();
    mExternalSessionGs.clear();
    mExternalSessionGs.putAll(Globals.StartUpHash());
    mExternalSessionGs.put("AUTH_GLOBALS",new MVDAuthGlobals());
  }

  /**
   * Calls terminate on the already-cached plug-in whose class name matches termStr. A script whose
   * class was never instantiated in this session is only logged, not created.
   */
  private void RunTerminateScripts(String termStr)
  {
    AbstractOperation o = (AbstractOperation)mInitatedInterfaces.get(termStr);
    if (o == null) {
      MVDLogger.Log("Could not execute trerminate script " + termStr, 7);
    }
    else {
      MVDHashMap param = new MVDHashMap();
      // terminate receives a fresh map filled from MVDProxy.MVDGlobals(), not the session globals
      // map.
      param.putAll(MVDProxy.MVDGlobals());

      try
      {
        // A result that is not OK is only logged; reset carries on either way.
        MVDOperationResult res = o.terminate(param);
        if (!res.isOK())
            MVDLogger.Log("Terminate failed !!", 7);
      }
      catch (VirtualMachineError vte) {
        // VirtualMachineError is passed to Globals.blownAwayByThrowable; every other throwable
        // from terminate is logged so that reset can finish.
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable ee) {
        MVDLogger.Log("Error on Terminate:" + ee.getMessage(), 7, ee);
      }
    }
  }

  /**
   * Returns the cached instance for extClassName, or loads the class, instantiates it with its
   * no-argument constructor, calls init with the session globals and the caller's map, and caches
   * it. On instantiation, access or other non-VM failures it logs and returns null.
   */
  public AbstractOperation getInitiatedAbstractOperation(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;

    // Runs first so that an instance cached before a configuration reload is never returned.
    verifyInitiatedinterfaces();

    AbstractOperation o = (AbstractOperation)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractOperation)t.newInstance();
        // init runs before the put, so if init throws, nothing is cached and the next call tries
        // again.
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object: " + e, 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object: " + ee, 7, ee);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable tr) {
        System.out.println("Throwable, on search init:" + tr);
        MVDLogger.Log("Throwable:" + tr, 7);
        return null;
      }
    }
    return o;
  }

  /**
   * Same lookup-or-create pattern as getInitiatedAbstractOperation. Here only
   * InstantiationException and IllegalAccessException are caught; anything else thrown by class
   * lookup or init reaches the caller. The authentication and attribute-fix getters below behave
   * the same way.
   */
  public AbstractRootDSE getInitiatedRootDSEObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;

    verifyInitiatedinterfaces();

    AbstractRootDSE o = (AbstractRootDSE)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractRootDSE)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object:" + e.getMessage(), 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object:" + ee.getMessage(), 7, ee);
        return null;
      }
    }
    return o;
  }

  public AbstractAuthentication getInitiatedAuthenticationObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;

    verifyInitiatedinterfaces();

    AbstractAuthentication o = (AbstractAuthentication)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractAuthentication)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object:" + e.getMessage(), 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object:" + ee.getMessage(), 7, ee);
        return null;
      }
    }
    return o;
  }

  public MVDAttributeFixInterface getInitiatedAttrFixObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;

    verifyInitiatedinterfaces();

    MVDAttributeFixInterface o = (MVDAttributeFixInterface)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (MVDAttributeFixInterface)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object:" + e.getMessage(), 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object:" + ee.getMessage(), 7, ee);
        return null;
      }
    }
    return o;
  }

  /**
   * Same pattern and the same broad exception handling as getInitiatedAbstractOperation, for
   * transformation plug-ins; the pre- and post-processing getters below follow it too.
   */
  public AbstractTransformation getInitiatedTransformationObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;
    verifyInitiatedinterfaces();

    AbstractTransformation o = (AbstractTransformation)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractTransformation)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object: " + e, 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object: " + ee, 7, ee);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable tr) {
        System.out.println("Throwable, on search init:" + tr);
        MVDLogger.Log("Throwable:" + tr, 7);
        return null;
      }
    }
    return o;
  }

  public AbstractPreProcessing getInitiatedPreProcessingObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;

    verifyInitiatedinterfaces();

    AbstractPreProcessing o = (AbstractPreProcessing)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractPreProcessing)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object: " + e, 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object: " + ee, 7, ee);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable tr) {
        System.out.println("Throwable, on search init:" + tr);
        MVDLogger.Log("Throwable:" + tr, 7);
        return null;
      }
    }
    return o;
  }

  public AbstractPostProcessing getInitiatedPostProcessingObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;
    verifyInitiatedinterfaces();

    AbstractPostProcessing o = (AbstractPostProcessing)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (AbstractPostProcessing)t.newInstance();
        o.init(mExternalSessionGs, useEngineGsHere);
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object: " + e, 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object: " + ee, 7, ee);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable tr) {
        System.out.println("Throwable, on search init:" + tr);
        MVDLogger.Log("Throwable:" + tr, 7);
        return null;
      }
    }
    return o;
  }

  /**
   * Unlike the other getters, this one never calls init: the instance is cached exactly as its
   * constructor left it.
   */
  public MVDServerSelectInterface getInitiatedMultiSearchObject(String extClassName, MVDHashMap useEngineGsHere)
  {
    Class t = null;
    verifyInitiatedinterfaces();

    MVDServerSelectInterface o = (MVDServerSelectInterface)mInitatedInterfaces.get(extClassName);

    if (o == null) //create it
    {
      t = (Class)Globals.GetExternalClass(extClassName);
      try {
        o = (MVDServerSelectInterface)t.newInstance();
        mInitatedInterfaces.put(extClassName, o);
      }
      catch (InstantiationException e) {
        MVDLogger.Log("Can not create object: " + e, 7, e);
        return null;
      }
      catch (IllegalAccessException ee) {
        MVDLogger.Log("Can not create object: " + ee, 7, ee);
        return null;
      }
      catch (VirtualMachineError vte) {
        Globals.blownAwayByThrowable(vte);
      } catch (Throwable tr) {
        System.out.println("Throwable, on search init:" + tr);
        MVDLogger.Log("Throwable:" + tr, 7);
        return null;
      }
    }
    return o;
  }

  /**
   * Clears the plug-in cache when the engine's global reload counter has moved. For example, with
   * 0 stored and a counter of 3, the cache is emptied and 3 is stored. A second call with 3 then
   * does nothing.
   */
  public void verifyInitiatedinterfaces()
  {
    int currentReload = Engine.getGlobalReloadCounter();
    if (mReloadNumber != currentReload)
    {
      mReloadNumber = currentReload;
      mInitatedInterfaces.clear();
    }
  }

  public MVDUserGroup getOnBehalfOf() {
    return mOnBehalfOf;
  }

  public void setOnBeHalfOf(MVDUserGroup onBeHalfOf) {
    mOnBehalfOf = onBeHalfOf;
  }

  /**
   * Reads the AUTH_GLOBALS entry seeded by the constructor and by reset. The cast fails if another
   * type was stored under that key.
   */
  public MVDAuthGlobals getAuthGlobals()
  {
      MVDAuthGlobals authglobals = (MVDAuthGlobals)mExternalSessionGs.get("AUTH_GLOBALS");

      return authglobals;
  }

  public void setAuthGlobals(MVDAuthGlobals aAuthGlobals)
  {
      mExternalSessionGs.put("AUTH_GLOBALS",aAuthGlobals);
  }
}
