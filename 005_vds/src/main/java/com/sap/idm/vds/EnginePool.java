package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDProxy;

import java.util.Vector;

/**
 * The pool of engines. Every LDAP session and internal context checks an
 * engine out and gives it back when done. At start the pool creates the
 * configured minimum of engines (MVDProxy.Engines()); more engines are created
 * on demand as long as Globals allows, and an engine beyond the minimum that
 * stayed free longer than MVDProxy.KeepEngine() seconds is discarded, giving
 * its id back to Globals. Engines created before the last configuration
 * reload are replaced by new ones.
 */
public class EnginePool
{
    private static final Object sLock = new Object();

    /**
     * Free engines, the most recently returned last
     */
    private static Vector sFreeEngines = new Vector();

    /**
     * Time (ms) at which the engine at the same index of sFreeEngines was returned
     */
    private static Vector sFreeSince = new Vector();

    private static Vector sBusyEngines = new Vector();

    /**
     * Creates the pool with the configured minimum number of engines.
     */
    public EnginePool()
    {
        synchronized (sLock)
        {
            int min = MVDProxy.Engines();
            while (sFreeEngines.size() + sBusyEngines.size() < min)
            {
                Engine e = null;
                try
                {
                    e = createEngine();
                }
                catch (Exception ex)
                {
                    MVDLogger.Log("EnginePool: could not create engine: " + ex.getMessage(), 6);
                    break;
                }
                sFreeEngines.add(e);
                sFreeSince.add(new Long(System.currentTimeMillis()));
            }
            MVDLogger.Log("EnginePool: started with " + sFreeEngines.size() + " engines", 2);
        }
    }

    /**
     * Takes a free engine, or creates one if none is free.
     *
     * @return the engine, now busy
     * @exception Exception when no engine is free and no more may be created
     */
    public static Engine checkOut() throws Exception
    {
        synchronized (sLock)
        {
            Engine e = null;
            while (e == null && sFreeEngines.size() > 0)
            {
                int last = sFreeEngines.size() - 1;
                Engine cand = (Engine) sFreeEngines.remove(last);
                sFreeSince.remove(last);
                if (cand.getReloadCounter() != Engine.getGlobalReloadCounter())
                {
                    MVDLogger.Log("EnginePool: discarding engine " + cand.SerialId() + " of an older configuration", 0);
                    discard(cand);
                }
                else
                {
                    e = cand;
                }
            }
            if (e == null)
            {
                e = createEngine();
            }
            sBusyEngines.add(e);
            trimFreeEngines();
            return e;
        }
    }

    /**
     * Gives an engine back: its session data is reset and it becomes free,
     * unless it belongs to an older configuration.
     *
     * @param aEngine the engine
     */
    public static void checkIn(Engine aEngine)
    {
        if (aEngine == null)
        {
            return;
        }
        synchronized (sLock)
        {
            if (!sBusyEngines.remove(aEngine))
            {
                return;
            }
        }
        aEngine.getEngineData().reset();
        synchronized (sLock)
        {
            if (aEngine.getReloadCounter() != Engine.getGlobalReloadCounter())
            {
                discard(aEngine);
            }
            else
            {
                sFreeEngines.add(aEngine);
                sFreeSince.add(new Long(System.currentTimeMillis()));
            }
            trimFreeEngines();
        }
    }

    /**
     * @return the number of free engines
     */
    public static int getFreeEnginesCount()
    {
        synchronized (sLock)
        {
            return sFreeEngines.size();
        }
    }

    /**
     * @return the number of checked out engines
     */
    public static int getBusyEnginesCount()
    {
        synchronized (sLock)
        {
            return sBusyEngines.size();
        }
    }

    /**
     * Discards the free engines, giving their ids back.
     */
    public void shutdown()
    {
        synchronized (sLock)
        {
            while (sFreeEngines.size() > 0)
            {
                Engine e = (Engine) sFreeEngines.remove(sFreeEngines.size() - 1);
                sFreeSince.remove(sFreeSince.size() - 1);
                discard(e);
            }
            MVDLogger.Log("EnginePool: shut down, " + sBusyEngines.size() + " engines still busy", 2);
        }
    }

    /**
     * Creates an engine for the current configuration.
     *
     * @exception Exception when Globals allows no more engines
     */
    private static Engine createEngine() throws Exception
    {
        Engine e = null;
        try
        {
            e = new Engine();
        }
        catch (Exception ex)
        {
            throw new Exception("Engine limit reached");
        }
        e.setReloadCounter(Engine.getGlobalReloadCounter());
        return e;
    }

    /**
     * Drops an engine and gives its id back.
     */
    private static void discard(Engine aEngine)
    {
        int id = aEngine.SerialId();
        if (id != Globals.MSGH_COMMON_ID && Globals.UniqueEngineIds() != null)
        {
            Globals.UniqueEngineIds().add(new Integer(id));
        }
        MVDLogger.Log("EnginePool: engine " + id + " discarded", 0);
    }

    /**
     * Discards the free engines that stayed free longer than MVDProxy.KeepEngine()
     * seconds, keeping the configured minimum when Globals.bLimitMinNrOfEngines is set.
     */
    private static void trimFreeEngines()
    {
        long limit = System.currentTimeMillis() - MVDProxy.KeepEngine() * 1000L;
        int keep = Globals.bLimitMinNrOfEngines ? MVDProxy.Engines() : 0;
        while (sFreeEngines.size() > 0
               && sFreeEngines.size() + sBusyEngines.size() > keep
               && ((Long) sFreeSince.elementAt(0)).longValue() < limit)
        {
            Engine e = (Engine) sFreeEngines.remove(0);
            sFreeSince.remove(0);
            discard(e);
        }
    }
}
