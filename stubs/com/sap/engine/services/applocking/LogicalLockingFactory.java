// Stand-in for the SAP NetWeaver AS Java application locking service (not served by a registry):
// hands out the logical locking of one namespace; one lock table serves the whole process.
package com.sap.engine.services.applocking;

import java.util.HashMap;
import java.util.Map;

public class LogicalLockingFactory
{
    private final Map mLocks = new HashMap();

    public LogicalLocking createLogicalLocking(String aNamespace, String aDescription)
    {
        return new LogicalLocking(aNamespace, mLocks);
    }
}
