package com.sap.idm.extension;

import com.sap.idm.extension.api.IdMLoadData;
import com.sap.idm.extension.api.IdMSubmitData;
import com.sap.idm.extension.api.IdMValue;
import com.sap.idm.extension.api.IdMValueChange;
import com.sap.idm.extension.api.Task;

import java.util.Locale;

/**
 * Custom processing of a UI task, implemented by customer code and registered
 * at the {@link IdMFactory}. It is called when the task is loaded and when it
 * is submitted.
 */
public interface ITaskProcessing {

    /**
     * Called when the task is loaded for the target entry.
     *
     * @param aLocale the locale of the user
     * @param aAdminMskey the mskey of the user executing the task
     * @param aTargetMskey the mskey of the entry the task runs on
     * @param aTask the task
     * @param aData the loaded values and the attributes of the task
     * @return the values to change or add (a value with an old value changes
     *         that loaded value, one without is added), or <code>null</code>
     * @throws IdMExtensionException to refuse the task, with messages for the user
     */
    IdMValue[] onLoad(Locale aLocale, int aAdminMskey, int aTargetMskey, Task aTask, IdMLoadData aData)
            throws IdMExtensionException;

    /**
     * Called when the task is submitted.
     *
     * @param aLocale the locale of the user
     * @param aAdminMskey the mskey of the user executing the task
     * @param aTargetMskey the mskey of the entry the task runs on
     * @param aTask the task
     * @param aData the changes of the user and the attributes of the task
     * @return the changes to store instead of the user's changes, or
     *         <code>null</code> (or an empty array) to store them as they are
     * @throws IdMExtensionException to refuse the changes, with messages for the user
     */
    IdMValueChange[] onSubmit(Locale aLocale, int aAdminMskey, int aTargetMskey, Task aTask, IdMSubmitData aData)
            throws IdMExtensionException;
}
