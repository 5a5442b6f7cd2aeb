// Stand-in for the naming service of the SAP NetWeaver AS Java host (not to be had): the factory of
// the initial context, set as the system property java.naming.factory.initial by the host; every
// initial context is the one namespace of the host (HostNamingContext).
package com.sap.engine.host.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

public class HostInitialContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable<?, ?> aEnvironment)
    {
        return new HostNamingContext();
    }
}
