/*
 * Holds one web service deployment record: an enabled flag, name, description, server, application
 * name and transformation class, set field by field by the configuration reader. Name and
 * description start as empty strings, the other strings as null, and mEnabled as false.
 */
package com.sap.idm.vds.config;

public class MVDWSDeployment
{
    private boolean mEnabled;
    private String mName = "";
    private String mDescription = "";
    private String mDeploymentServer = null;
    /**
     * Must be set for a record to load, since MVDWSDeploymentList rejects a null application name
     * and uses it as the table key.
     */
    private String mApplicationName = null;
    private String mTransformationClass = null;

    public MVDWSDeployment()
    {
    }

    public String getDescription()
    {
        return mDescription;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public String getName()
    {
        return mName;
    }

    public String getDeploymentServer()
    {
        return mDeploymentServer;
    }

    public String getApplicationName()
    {
        return mApplicationName;
    }

    public String getTransformationClass()
    {
        return mTransformationClass;
    }

    //Setters
    public void setEnabled( boolean b )
    {
        mEnabled = b;
    }

    public void setName( String s )
    {
        mName = s;
    }

    public void setDeploymentServer( String s )
    {
        mDeploymentServer = s;
    }

    public void setApplicationName( String s )
    {
        mApplicationName = s;
    }

    public void setTransformationClass( String s )
    {
        mTransformationClass = s;
    }

    public void setDescription( String s )
    {
        mDescription = s;
    }
}
