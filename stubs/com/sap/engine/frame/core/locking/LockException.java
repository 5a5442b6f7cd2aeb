// Stand-in for the SAP NetWeaver AS Java locking service (not served by a registry):
// the lock is held by another owner.
package com.sap.engine.frame.core.locking;

public class LockException extends Exception
{
    private final String mCollisionUserName;

    public LockException(String aMessage, String aCollisionUserName)
    {
        super(aMessage);
        mCollisionUserName = aCollisionUserName;
    }

    public String getCollisionUserName()
    {
        return mCollisionUserName;
    }
}
