/*
 * Builds a one-line version string for the server from a properties resource that is loaded once
 * and kept in a static field. getVersionInfo resolves the server class by name on first use and
 * reads that class's version resource through getVersionProperties. It then appends the major and
 * minor version and a revision label chosen from the layout of the stored SVN URL.
 */
package com.sap.idm.vds;

import java.io.InputStream;
import java.util.Properties;

public final class MVDVersion
{

    /**
     * Null until the first getVersionInfo call fills it; later calls reuse the same Properties
     * without reading the resource again.
     */
    public static Properties sVersionProps =null;
    
    
    /*
     * for dynamically loading of class.
     */
    static Class sMVDServerClass;
    
    
    /**
     * 
     * returns the version of the MVDSserver.
     *
     */
    public static String getVersionInfo(){
        if(sVersionProps==null)
        {
            // The server class is looked up once and cached in sMVDServerClass. classForName turns
            // a missing class into NoClassDefFoundError, so that case ends with an error, not a
            // default version.
            sVersionProps = getVersionProperties((sMVDServerClass != null) ? sMVDServerClass : (sMVDServerClass = classForName("com.sap.idm.vds.MVDServer")));
        }
        String info = "MVDServer version: ";
        info+=sVersionProps.getProperty("MajorVersion","1")+"."+sVersionProps.getProperty("MinorVersion","0");
        
        String svnurl = sVersionProps.getProperty("svn.info.url","");
        if((svnurl == null)||(svnurl.length()==0)){
            //no SVN URL: just report internal SVN revision
            info+=" - Internal Rev:"+sVersionProps.getProperty("svn.info.rev","-");
        } else if (svnurl.indexOf("/tags/")>0){
            int ix;
            String tagname="";
            ix = svnurl.indexOf("/tags/");
            // Adding 6 skips the "/tags/" marker itself; for a URL ending in "/tags/v1" the tag
            // name is "v1", and the output reads " - Tag:v1 - Rev:" plus the revision.
            tagname = svnurl.substring(ix+6);
            info+= " - Tag:"+tagname+" - Rev:"+sVersionProps.getProperty("svn.info.rev","-");
        } else if (svnurl.indexOf("/branches/")>0){
            int ix;
            String tagname="";
            ix = svnurl.indexOf("/branches/");
            // Adding 10 skips "/branches/", so ".../branches/dev" yields "dev".
            tagname = svnurl.substring(ix+10);
            info+= " - Branch:"+tagname+" - Rev:"+sVersionProps.getProperty("svn.info.rev","-");
        } else {
            info+=" - Rev:"+sVersionProps.getProperty("svn.info.rev","-");
        }
        
        
        
        info+="Copyright 2007 Example Corp. All rights reserved";
        return info;
    }

    /**
     * The path relative to the class's package is tried first, then the absolute path. If both are
     * missing, load(null) throws NullPointerException, which is swallowed, so an empty Properties
     * comes back and the callers' defaults ("1", "0", "-") apply.
     */
    private static Properties getVersionProperties(Class aClass)
    {
        Properties version=new Properties();
        InputStream is=aClass.getResourceAsStream("resources/version.properties");
              
        if(is==null) //fall back to the absolute resource path
        {
        	is=aClass.getResourceAsStream("/com/sap/idm/vds/resources/version.properties");
        }

        try
        {
            version.load(is);
        }
        catch(Exception e)
        {}

        return version;
    }
    
    
    static Class classForName(String className) {
        try {
            Class newClass = Class.forName(className);
              return newClass;
        } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
