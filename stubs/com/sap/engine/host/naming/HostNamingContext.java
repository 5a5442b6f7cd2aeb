// Stand-in for the naming service of the SAP NetWeaver AS Java host (not to be had): the flat JNDI
// namespace of the host, one per process, in which the host binds its services ("jmx", "timeout",
// "jdbc/IDM_DataSource", ...) and applications bind theirs ("IDM"). A name is its whole string.
package com.sap.engine.host.naming;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class HostNamingContext implements Context
{
    private static final Map mBindings = new HashMap();

    public Object lookup(String aName) throws NamingException
    {
        synchronized (mBindings)
        {
            // An empty name gives NameNotFoundException here unless "" was rebound, whereas the
            // JNDI Context contract returns a new instance of this context for it.
            if (!mBindings.containsKey(aName))
            {
                throw new NameNotFoundException(aName + " is not bound");
            }
            return mBindings.get(aName);
        }
    }

    public Object lookup(Name aName) throws NamingException
    {
        return lookup(aName.toString());
    }

    public void bind(String aName, Object aObject) throws NamingException
    {
        // Every bind fails in this stub, even for a free name, unlike the JNDI Context contract,
        // under which bind adds a new binding and throws NameAlreadyBoundException only for a name
        // already bound; callers must use rebind instead.
        throw new OperationNotSupportedException("The host namespace is bound by rebind");
    }

    public void bind(Name aName, Object aObject) throws NamingException
    {
        bind(aName.toString(), aObject);
    }

    public void rebind(String aName, Object aObject)
    {
        synchronized (mBindings)
        {
            mBindings.put(aName, aObject);
        }
    }

    public void rebind(Name aName, Object aObject)
    {
        rebind(aName.toString(), aObject);
    }

    public void unbind(String aName) throws NamingException
    {
        // Bindings can't be removed in this stub, whereas unbind under the JNDI contract removes
        // the binding and succeeds for a name that is not bound.
        throw new OperationNotSupportedException("The host namespace keeps its bindings");
    }

    public void unbind(Name aName) throws NamingException
    {
        unbind(aName.toString());
    }

    public void rename(String aOldName, String aNewName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace keeps its bindings");
    }

    public void rename(Name aOldName, Name aNewName) throws NamingException
    {
        rename(aOldName.toString(), aNewName.toString());
    }

    public NamingEnumeration<NameClassPair> list(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace is not listed");
    }

    public NamingEnumeration<NameClassPair> list(Name aName) throws NamingException
    {
        return list(aName.toString());
    }

    public NamingEnumeration<Binding> listBindings(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace is not listed");
    }

    public NamingEnumeration<Binding> listBindings(Name aName) throws NamingException
    {
        return listBindings(aName.toString());
    }

    public void destroySubcontext(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no subcontexts");
    }

    public void destroySubcontext(Name aName) throws NamingException
    {
        destroySubcontext(aName.toString());
    }

    public Context createSubcontext(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no subcontexts");
    }

    public Context createSubcontext(Name aName) throws NamingException
    {
        return createSubcontext(aName.toString());
    }

    public Object lookupLink(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no links");
    }

    public Object lookupLink(Name aName) throws NamingException
    {
        return lookupLink(aName.toString());
    }

    public NameParser getNameParser(String aName) throws NamingException
    {
        throw new OperationNotSupportedException("A name of the host namespace is its whole string");
    }

    public NameParser getNameParser(Name aName) throws NamingException
    {
        return getNameParser(aName.toString());
    }

    public String composeName(String aName, String aPrefix) throws NamingException
    {
        throw new OperationNotSupportedException("A name of the host namespace is its whole string");
    }

    public Name composeName(Name aName, Name aPrefix) throws NamingException
    {
        throw new OperationNotSupportedException("A name of the host namespace is its whole string");
    }

    public Object addToEnvironment(String aProperty, Object aValue) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no environment");
    }

    public Object removeFromEnvironment(String aProperty) throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no environment");
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException
    {
        throw new OperationNotSupportedException("The host namespace has no environment");
    }

    public void close()
    {
    }

    public String getNameInNamespace()
    {
        return "";
    }
}
