// Stand-in for the SAP NetWeaver AS Java timeout service (not served by a registry):
// a listener that the timeout manager calls; timeout() runs when check() allows it.
package com.sap.engine.services.timeout;

public interface TimeoutListener
{
    void timeout();

    boolean check();
}
