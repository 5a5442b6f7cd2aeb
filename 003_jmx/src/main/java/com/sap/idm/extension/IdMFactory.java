package com.sap.idm.extension;

import com.sap.idm.extension.api.IEntryFactory;

/**
 * Entry point of the IdM Java extension framework. The IdM JMX service binds
 * its implementation under the JNDI name "IDM"; customer code looks it up
 * there to register its task processing and to read entries.
 */
public abstract class IdMFactory {

    /**
     * Registers the task processing (onLoad/onSubmit) of customer code. A task
     * whose extension class is the class name of <code>aTaskProcessing</code>
     * calls it.
     *
     * @param aTaskProcessing the customer's task processing
     */
    public abstract void registerTaskProcessingInterface(ITaskProcessing aTaskProcessing);

    /**
     * @return the factory that reads entries of the identity store for the current user
     */
    public abstract IEntryFactory getEntryFactory();
}
