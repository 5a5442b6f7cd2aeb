package com.sap.idm.extension;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by customer task processing to refuse a task. It carries one or more
 * messages for the user, each with optional parameters
 * ({@link java.text.MessageFormat} style). A message starting with "#" is the
 * key of a language translation of the identity store.
 */
public class IdMExtensionException extends Exception {

    private static final long serialVersionUID = 1L;

    private List mMessages = new ArrayList();

    private List mParams = new ArrayList();

    public IdMExtensionException(String aMessage) {
        this(aMessage, null);
    }

    public IdMExtensionException(String aMessage, Object[] aParams) {
        super(aMessage);
        addMessage(aMessage, aParams);
    }

    /**
     * Adds a further message for the user.
     *
     * @param aMessage the message text or translation key
     * @param aParams the parameters of the message, or <code>null</code>
     */
    public void addMessage(String aMessage, Object[] aParams) {
        mMessages.add(aMessage);
        mParams.add(aParams);
    }

    /**
     * @return the messages in the order they were added
     */
    public String[] getMessages() {
        return (String[]) mMessages.toArray(new String[mMessages.size()]);
    }

    /**
     * @param aMessage one of the messages
     * @return the parameters of that message, or <code>null</code>
     */
    public Object[] getMessageParams(String aMessage) {
        int ix = mMessages.indexOf(aMessage);
        return ix < 0 ? null : (Object[]) mParams.get(ix);
    }
}
