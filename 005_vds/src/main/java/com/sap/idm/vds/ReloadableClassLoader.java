/*
 * Class loader that defines classes itself from .class files found in a work area or in the
 * java.class.path directories. loadDaClass first checks its own cache of classes it has defined,
 * then searches those directories, and defines and caches any match. When no file is found, it
 * falls back to the loader that loaded this class and then to ClassLoader's parent delegation. The
 * plain loadClass, getResource and getResourceAsStream overrides skip all of this and go straight
 * to the loader that loaded this class.
 */
package com.sap.idm.vds;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 * The class that loads classes from the work area and the classpath directories.
 * Delegates to the original classloader that loaded the mvdserver classes
 *
 */
class ReloadableClassLoader extends ClassLoader
{

    private URLClassLoader myURLClassLoader;
    private ClassLoader myClassLoader;

    /**
     * Read once per instance when the field is initialised, before the constructor body tokenizes
     * it.
     */
    private final String CLASSPATH= System.getProperty("java.class.path");

    private File[] CLASSPATH_DIRS;
    private Hashtable classes = new Hashtable();

    ReloadableClassLoader(String aWorkArea, URLClassLoader aURLLoader)
    {
        myURLClassLoader = aURLLoader;
        myClassLoader = this.getClass().getClassLoader();
        StringTokenizer st = new StringTokenizer(CLASSPATH, File.pathSeparator);
        int count = st.countTokens();
        // One extra slot at index 0 holds the work area (or "." when none is given). That slot is
        // searched first, so a class file there shadows copies on the class path.
        CLASSPATH_DIRS = new File[1+count];
        if (aWorkArea != null)
        {
        	CLASSPATH_DIRS[0] = new File(aWorkArea);
        }
        else
        {
            CLASSPATH_DIRS[0] = new File(".");
        }
        for (int i=0; i < count; i++)
        {
            CLASSPATH_DIRS[i+1] = new File(st.nextToken());
        }
    }
    /**
     * A cached class is returned as the same Class object; resolution is repeated on each call
     * that asks for it.
     */
    public Class loadDaClass(String name, boolean resolve) throws ClassNotFoundException
    {
        Object value = classes.get(name);
        if (value != null)
        {
            Class klass = (Class)value;
            if (resolve) resolveClass(klass);
            return klass;
        }

        // When no readable file matches, a null data array sends the lookup to the delegating
        // fallbacks below.
        byte[] data = MVDUtil.readFile(findFile(name));
        if (data != null)
        {
            return load(name, data, resolve);
        }
        else
        {
        	Class c = null;
        	boolean bLoaded = false;
        	try
        	{
        		MVDLogger.Log("Could not load class: " + name + " using VDS Classloader, using system classloader", 0);
        		// Classes found this way are not resolved even when resolve is true; that case is
        		// only logged.
        		c = myClassLoader.loadClass(name);
        		if(c!=null)
        		{
        			MVDLogger.Log("Found class using system classloader", 0);
        		}
				else
				{
					MVDLogger.Log("Could not load class using system classloader", 0);
				}
        		if (resolve)
        		{
        			MVDLogger.Log("Not able to link class" , 0);
        		}        
        	}
        	catch(ClassNotFoundException classexception)
        	{
        		try
        		{
        			// The inherited loadClass delegates to this loader's parent, which is the
        			// system class loader because the no-argument super constructor is used.
        			c = super.loadClass(name);
        			if(c!=null)
        			{
        				MVDLogger.Log("Found class using system classloader", 0);
        			}
        			else
        			{
        				MVDLogger.Log("Could not load class using system classloader", 0);
        			}
        			if (resolve)
        			{
        				MVDLogger.Log("Not able to link class" , 0);
        			}
        		} 
        		catch(ClassNotFoundException classexception1)
        		{
            		MVDLogger.Log("Could not load class: "+classexception.getMessage(), 2);
        			// Repeats the parent lookup with resolve; if it also fails, the
        			// ClassNotFoundException propagates to the caller.
        			c = super.loadClass(name, resolve);
            		MVDLogger.Log("super.loadClass did not throw exception", 2);
        		}   			
        	}

            return c;
        }
    }

    private Class load(String name, byte[] data, boolean resolve)
    {
        // defineClass throws LinkageError if this loader already defined the name, which the cache
        // in loadDaClass prevents for classes loaded through it.
        Class klass = defineClass(name, data, 0, data.length);

        if (resolve) resolveClass(klass);

        classes.put(name, klass);

        return klass;
    }

    private File findFile(String name)
    {
        // For example, "a.b.Foo" becomes "a/b/Foo.class" on a system using '/'. Jar files on the
        // class path never produce a readable file here, so only directory entries can match.
        String className = name.replace('.', File.separatorChar) + ".class";
        for (int i=0; i < CLASSPATH_DIRS.length; i++)
        {
            File file = new File(CLASSPATH_DIRS[i], className);
            if (file.canRead())
            {
                return file;
            }          
        }
        return null;
    }
	public URL getResource(String aName) {
		return myClassLoader.getResource(aName);
	}
	public InputStream getResourceAsStream(String aName) {
		return myClassLoader.getResourceAsStream(aName);
	}
	/**
	 * Neither the cache nor the file search is used here; only loadDaClass reads classes from the
	 * work area.
	 */
	public Class loadClass(String aName) throws ClassNotFoundException {
		return myClassLoader.loadClass(aName);
	}




}
