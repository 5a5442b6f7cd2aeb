// Stand-in for the SAP NetWeaver AS Java application locking service (not served by a registry):
// in-process logical locks: the owner is the thread that set the lock; an exclusive lock that
// another owner holds is refused with a LockException naming that owner.
package com.sap.engine.services.applocking;

import com.sap.engine.frame.core.locking.LockException;
import com.sap.engine.frame.core.locking.TechnicalLockException;
import java.util.Map;

public class LogicalLocking
{
    private final String mNamespace;
    private final Map mLocks;

    LogicalLocking(String aNamespace, Map aLocks)
    {
        mNamespace = aNamespace;
        mLocks = aLocks;
    }

    public void lock(byte aLifetime, String aName, String aArgument, char aMode) throws LockException, TechnicalLockException
    {
        if (aName == null || aArgument == null)
        {
            throw new TechnicalLockException("Lock name and argument are required");
        }
        String key = mNamespace + "/" + aName + "/" + aArgument;
        Thread owner = Thread.currentThread();
        synchronized (mLocks)
        {
            Thread holder = (Thread) mLocks.get(key);
            if (holder != null && holder != owner && holder.isAlive())
            {
                throw new LockException("Lock " + key + " (" + aMode + ") is held by " + holder.getName(), holder.getName());
            }
            mLocks.put(key, owner);
        }
    }

    public void unlock(byte aLifetime, String aName, String aArgument, char aMode, boolean aAsynchronous) throws TechnicalLockException
    {
        String key = mNamespace + "/" + aName + "/" + aArgument;
        synchronized (mLocks)
        {
            if (mLocks.get(key) == Thread.currentThread())
            {
                mLocks.remove(key);
            }
        }
    }
}
