// Stand-in for the SAP NetWeaver AS Java locking service (not served by a registry):
// the lock could not be set or removed for a technical reason.
package com.sap.engine.frame.core.locking;

public class TechnicalLockException extends Exception
{
    public TechnicalLockException(String aMessage)
    {
        super(aMessage);
    }
}
