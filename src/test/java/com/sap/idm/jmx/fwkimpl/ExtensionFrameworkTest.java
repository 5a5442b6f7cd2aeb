/*
 * Checks two things about task processing registered through one IdmFactoryImpl instance. The
 * static getValidator lookup must return that object under its class name, and an unregistered
 * name must give null.
 */
package com.sap.idm.jmx.fwkimpl;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sap.idm.extension.ITaskProcessing;
import com.sap.idm.extension.IdMFactory;
import com.sap.idm.extension.api.IdMLoadData;
import com.sap.idm.extension.api.IdMSubmitData;
import com.sap.idm.extension.api.IdMValue;
import com.sap.idm.extension.api.IdMValueChange;
import com.sap.idm.extension.api.Task;

import java.util.Locale;

import org.junit.Test;

/**
 * Customer task processing registered at the factory bound to JNDI "IDM" is found by the
 * extension class name of a task, as TaskUtil.invokeCustomOnLoad/OnSubmit look it up.
 */
public class ExtensionFrameworkTest {

    /**
     * Its methods do nothing; only the identity of the instance is checked.
     */
    public static class CustomerProcessing implements ITaskProcessing {
        public IdMValue[] onLoad(Locale aLocale, int aAdmin, int aTarget, Task aTask, IdMLoadData aData) {
            return null;
        }

        public IdMValueChange[] onSubmit(Locale aLocale, int aAdmin, int aTarget, Task aTask, IdMSubmitData aData) {
            return null;
        }
    }

    @Test
    public void testRegisteredProcessingFoundByClassName() {
        IdMFactory factory = new IdmFactoryImpl();
        ITaskProcessing processing = new CustomerProcessing();
        factory.registerTaskProcessingInterface(processing);

        // The name is the binary name with "$" for the nested class, the form Class.getName
        // returns.
        assertSame(processing, IdmFactoryImpl.getValidator(
                "com.sap.idm.jmx.fwkimpl.ExtensionFrameworkTest$CustomerProcessing"));
        assertNull(IdmFactoryImpl.getValidator("com.example.NotRegistered"));
    }
}
