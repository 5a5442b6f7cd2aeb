/*
 * Exercises the engine pool with at most two engines: check-out up to the limit, the error beyond
 * it, reuse of a checked-in engine, and replacement of engines after a configuration reload.
 * Check-out and check-in are static, so the pool state outlives each instance. setUp creates a new
 * pool and tearDown shuts it down.
 */
package com.sap.idm.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EnginePoolTest
{
    private EnginePool mPool;

    @Before
    public void setUp()
    {
        // Globals and the logger group must be set up before an engine can be created.
        new Globals(System.getProperty("java.io.tmpdir"));
        String group = Thread.currentThread().getThreadGroup().getName();
        MVDGlobals.setMainGroupName(group);
        Vector loggers = new Vector();
        loggers.add(group);
        MVDLogger.addLoggers(loggers);
        // The limit is enforced only while this flag is set; tearDown clears it again for other
        // tests.
        Globals.bLimitMaxNrOfEngines = true;
        // Trims the ids to at most two, which is what makes the third check-out fail.
        while (Globals.UniqueEngineIds().size() > 2)
            Globals.UniqueEngineIds().remove(Globals.UniqueEngineIds().size() - 1);
        mPool = new EnginePool();
    }

    @After
    public void tearDown()
    {
        mPool.shutdown();
        Globals.bLimitMaxNrOfEngines = false;
    }

    @Test
    public void checkOutThrowsWhenNoEngineIsFreeAndNoneMayBeCreated() throws Exception
    {
        Engine first = EnginePool.checkOut();
        Engine second = EnginePool.checkOut();
        assertNotSame(first, second);
        assertEquals(2, EnginePool.getBusyEnginesCount());
        try
        {
            EnginePool.checkOut();
            fail("a third engine was handed out");
        }
        catch (Exception e)
        {
            assertEquals("Engine limit reached", e.getMessage());
        }

        // Marked bound before check-in so that the next check-out can show the binding was reset.
        first.getEngineData().SetIAmBinded(true);
        EnginePool.checkIn(first);
        assertEquals(1, EnginePool.getBusyEnginesCount());
        Engine again = EnginePool.checkOut();
        // The freed engine is handed out again instead of a new one being created.
        assertSame(first, again);
        assertEquals(false, again.getEngineData().IAmBinded());

        // Both engines go back so none is busy when tearDown shuts the pool down.
        EnginePool.checkIn(again);
        EnginePool.checkIn(second);
    }

    @Test
    public void enginesOfAnOlderConfigurationAreReplaced() throws Exception
    {
        Engine old = EnginePool.checkOut();
        EnginePool.checkIn(old);
        // Raising the global counter makes the idle engine stale, so check-out builds a new engine
        // carrying the current counter.
        Engine.increaseGlobalReloadCounter();
        Engine fresh = EnginePool.checkOut();
        assertNotSame(old, fresh);
        assertEquals(Engine.getGlobalReloadCounter(), fresh.getReloadCounter());
        EnginePool.checkIn(fresh);
    }
}
