/*
 * Compiles script sources saved as Java files, by one of two routes. The first runs the javac
 * executable under the JDK home. The second loads com.sun.tools.javac.Main from a tools.jar found
 * in a jdk directory beside the location of the vdsReadHTTP class. The static initializer works
 * out the expanded classpath and both route flags once, at class load. compile saves the source
 * beside the output XML file and tries javac first, then tools.jar; most failures are logged
 * rather than thrown.
 */
package com.sap.idm.vds.ie.op.common.util;

import com.sap.idm.vds.ie.op.common.AbstractReader;
import com.sap.idm.vds.ie.op.common.MVDIELogger;
import com.sap.idm.vds.ie.util.MVDMic_Util;
import com.sap.idm.vds.ie.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CompileUtil {

	private static java.net.URLClassLoader ucl = null; 
	private static boolean bCompileUsingJDK = false;
	private static boolean bCompileUsingTools = false;
	private static String mClassPath="";

	static Class vdsReadHTTPClass;

	static
	{
		mClassPath=System.getProperty("java.class.path");
		// Extends the classpath with the jars named, transitively, in the Class-path manifest
		// attributes of its jar entries.
		Vector classpathentries = MVDMic_Util.splitString(mClassPath,File.pathSeparatorChar);
		mClassPath=mClassPath+File.pathSeparator+CompileUtil.resolveJarFileClasspath(classpathentries);
		System.out.println("Full (expanded) classpath ="+mClassPath);
		
		// Read only here, so a JDK home set after this class loads does not enable the javac
		// route.
		String aJdkHome = AbstractReader.getJdkHome();
		if (aJdkHome!=null && (!aJdkHome.equals(""))) {
			bCompileUsingJDK = true;
			MVDIELogger.Log("JDK_HOME="+aJdkHome,MVDIELogger.LEVEL_NORMAL);
		}


		String JDK_VERSION = System.getProperties().getProperty("java.specification.version");

		String toolsUrl="";		
		URL readhttpurl=null;
		String findThis="com/sap/idm/vds/ie/op/http/vdsReadHTTP.class";
		// Looks the class up once and caches it in vdsReadHTTPClass; a missing class becomes
		// NoClassDefFoundError, which fails initialization of this class.
		ClassLoader r = ((vdsReadHTTPClass != null) ?
                vdsReadHTTPClass : (vdsReadHTTPClass =
                    classForName("com.sap.idm.vds.ie.op.http.vdsReadHTTP"))).getClassLoader();
		// The resource URL of a known class locates the installation directory that tools.jar is
		// searched from.
		readhttpurl = r.getResource(findThis);
		String xxx=readhttpurl.getFile();
		String proto=readhttpurl.getProtocol();
		MVDIELogger.Log("PROTOCOL:FILE="+proto+":"+xxx,MVDIELogger.LEVEL_NORMAL);

		String libpath="";
		// Jar case: the directory holding the jar plus "/jdk". For example, /opt/app/lib/x.jar
		// gives /opt/app/lib/jdk.
		if(proto.equalsIgnoreCase("jar")) {
			try{
				JarURLConnection juc=(JarURLConnection)readhttpurl.openConnection();
				URL jarFile=juc.getJarFileURL();
				libpath=jarFile.getPath();
				int ix=libpath.lastIndexOf("/");
				libpath=libpath.substring(0,ix);
				libpath=libpath+"/jdk";
			MVDIELogger.Log("LIBPATH="+libpath,MVDIELogger.LEVEL_NORMAL);		
			}catch(IOException e1) {
				e1.printStackTrace();
			}
		}
		
		else {
			// Directory case: the class root, with a trailing server/bin/ replaced by lib/jdk. For
			// example, /opt/app/server/bin/ gives /opt/app/lib/jdk, while /opt/classes/ gives
			// /opt/classes/jdk.
			int ix=readhttpurl.getFile().indexOf(findThis);
			libpath=readhttpurl.getFile().substring(0,ix);
			if(libpath.toLowerCase().endsWith("server/bin/")) {
				libpath=libpath.substring(0,libpath.length()-"server/bin/".length());
				libpath +="lib/jdk";
			}
			else {
				libpath+="jdk";
			}
		}
		

		if(JDK_VERSION!=null) {
			toolsUrl="file://"+libpath+JDK_VERSION+"/tools.jar";
		}
		MVDIELogger.Log("TOOLSURL="+toolsUrl,MVDIELogger.LEVEL_NORMAL);

		if (toolsUrl.length()>0) {
			try {
				URL u = new URL(toolsUrl);
				URL[] toolsclasspath = new URL[1];
				toolsclasspath[0]=u;
				// Creating the loader does not check that tools.jar exists, so the flag is set
				// whenever the URL is well formed; isCompileEnabled performs the real class
				// lookup.
				ucl = java.net.URLClassLoader.newInstance(toolsclasspath);
				if (ucl!=null) {
					MVDIELogger.Log("Class loader succesfully created",MVDIELogger.LEVEL_NORMAL);
					bCompileUsingTools = true;
				}
			}
			catch(Exception e){
			}//class loader return null end.
		}//tools.jar check end.
  	}//static end.

    public static String getClassPath(){return mClassPath;}

    //Compiles script by class name
   public static void compile(String classfile,String script,AbstractReader absread) throws Exception{
     try{     
	   // The source is written to the directory of the output XML file. No -d option is passed, so
	   // javac places the class files beside the source.
	   File path = new File(absread.getXmlConfigFileName()).getParentFile();
       File Javafile=Util.saveFile(classfile, script, path );
       if(Javafile==null) {
		   MVDIELogger.Log("Script is NOT compiled - could not save file to:"+path,MVDIELogger.LEVEL_NORMAL);
		   return;
       }
       
	   // The external javac takes precedence whenever a JDK home was known at class load.
	   if (bCompileUsingJDK) {
		  MVDIELogger.Log("Compiling script "+classfile,MVDIELogger.LEVEL_NORMAL);
		  compileJavac(Javafile,path);
		  return;
	   }

	   if (bCompileUsingTools) {
			try {
				MVDIELogger.Log("Compiling script "+classfile,MVDIELogger.LEVEL_NORMAL);
				compileReflect(Javafile, path);
				return;
		   }
		   catch(Exception e) {
				int ix=1;
				return;
			}
	   }
	   // Reached only when neither compile route is available.
	   MVDIELogger.Log("Script is NOT compiled:"+classfile,MVDIELogger.LEVEL_NORMAL);

  	}catch(Exception e){
	   MVDIELogger.Log("Exception when compiling script "+classfile,MVDIELogger.LEVEL_ERROR);
	   e.printStackTrace();
  	}
  }

	/**
	 * Loads Main through the tools.jar loader without initializing it, creates an instance, and
	 * invokes compile(String[]) with the expanded classpath and the source path. Exceptions are
	 * logged here, not thrown.
	 */
	public static void compileReflect(File Javafile,File topath) throws Exception {
		try {
			// Calls com.sun.tools.javac.Main.compile with the classpath and the source file
			Class main = Class.forName("com.sun.tools.javac.Main",false, ucl);
			Object o = main.newInstance();

			Method methods = main.getMethod( "compile", new String[0].getClass());
			methods.invoke(o, new Object[]{new String[]{"-classpath",mClassPath,Javafile.getAbsolutePath()}});

			MVDIELogger.Log("OK",MVDIELogger.LEVEL_NORMAL);
		} catch (Exception e) {
			MVDIELogger.Log("Compiling failed",MVDIELogger.LEVEL_NORMAL);
			MVDIELogger.Log("Unable to compile class: "+Javafile.getAbsolutePath(),MVDIELogger.LEVEL_ERROR);
		}
   }

	public static void compileJavac(File Javafile,File topath) {
		StreamGobler outputGobler = null;
		StreamGobler errorGobler = null;
		try{
			String javac = getJavacExecutableName();
			MVDIELogger.Log("javac:"+javac,MVDIELogger.LEVEL_NORMAL);

			Runtime rt=Runtime.getRuntime();

            // Passed as an argument array, so paths containing spaces stay as single arguments.
            String[] str=new String[]{javac,"-classpath",mClassPath,Javafile.getAbsolutePath()};
            Process p = rt.exec(str);

			// Both pipes are drained on their own threads so the child cannot block on a full
			// output buffer while waitFor waits.
			outputGobler = new StreamGobler(p.getInputStream());
			errorGobler = new StreamGobler(p.getErrorStream());

			errorGobler.start();
			outputGobler.start();

			int ret=p.waitFor();

			// A non-zero exit code means javac reported errors, and it is logged as a compile
			// failure.
			if(ret!=0) {
				MVDIELogger.Log("Unable to compile class: "+Javafile.getAbsolutePath(),MVDIELogger.LEVEL_ERROR);
				return;
			}
      	}catch(Exception e){
      		MVDIELogger.Log("Unable to compile class: "+Javafile.getAbsolutePath()+"/"+e.getMessage(),MVDIELogger.LEVEL_ERROR);
      	}
      	finally{
      		// Captured compiler output is printed whether compilation succeeded, failed or threw.
      		if (outputGobler != null)
      			System.out.println(outputGobler.getStreamContents(false));
      		if (errorGobler != null)
      			System.out.println(errorGobler.getStreamContents(false));
      	}
	}

   /**
    * The javac route counts as enabled without checking that the executable exists, while the
    * tools.jar route is confirmed by actually loading the compiler class.
    */
   public static boolean isCompileEnabled() {
		if (bCompileUsingJDK)
			return true;
		if (bCompileUsingTools) {
			try {
				if(ucl==null) {
					MVDIELogger.Log("Missing Class Loader",MVDIELogger.LEVEL_ERROR);
					return false;
				}
				Class.forName("com.sun.tools.javac.Main",false, ucl);
				return true;
			}
			catch (Exception e) {
				MVDIELogger.Log("A proper tools.jar must be in classpath:"+e.getMessage(),MVDIELogger.LEVEL_ERROR);
				return false;
			}
		}
		return false;
   }

   public static String getJavacExecutableName() {
    String os = System.getProperty("os.name").toLowerCase();
    // Windows and OS/2 need the .exe suffix. For example, JDK home C:\jdk gives
    // C:\jdk\bin\javac.exe.
    boolean dosBased = (os.indexOf("windows") >= 0 || os.indexOf("os/2") >= 0);

	String extension = (dosBased)? ".exe" : "";
	String aJdkHome = AbstractReader.getJdkHome();
	File jExecutable =
		new File(aJdkHome + (aJdkHome.endsWith(File.separator)? "" : File.separator)+
// The javac executable is located in the bin directory of the JDK
             "bin"+ File.separator +"javac" + extension);

	// If the executable is absent, plain "javac" is returned and is resolved through the process
	// PATH.
	if (!jExecutable.exists() || !jExecutable.isFile()) {
	    System.err.println("Could not find javac executable.  java.home is:" + aJdkHome);
	    return "javac";
	}

	return jExecutable.getAbsolutePath();
   }
   
   
   /**
    * Performs a breadth-first walk over Class-path manifest entries, resolving each against the
    * directory of the jar that names it. Entries that are missing or do not end in .jar are
    * skipped. The seen set stops repeats and cycles. Only jars found through manifests are
    * returned, since the starting jars are already on the classpath.
    */
   public static String resolveJarFileClasspath(Vector jarFiles) {
   		LinkedList ll= new LinkedList();
   		HashSet s = new HashSet();
   		ArrayList allJars = new ArrayList();
   		for(int i = 0; i < jarFiles.size(); i++)
   		{
   			try
   			{
				String jarfile = (String) jarFiles.elementAt(i);
				if(jarfile.endsWith(".jar"))
				{
					File ff = new File(jarfile);
					if(ff.exists() == true)
					{
						ll.addLast(new JarFile(jarfile));
	                   	s.add(ff.getAbsolutePath());					
					}else
					{
						System.err.println(jarfile+" Not found");
					}
				}
   			}catch(Exception e){
   				e.printStackTrace();
   			}
		}
		while(ll.size() > 0)
		{
			try
			{
				JarFile jf = (JarFile)ll.removeFirst();
				File f = new File( jf.getName());
				File path = f.getParentFile();
				Manifest mf = jf.getManifest();
				if(mf != null) {
		  			Attributes attrs = mf.getMainAttributes();
		  			String str= attrs.getValue("Class-path");
		  			if (str==null)
		  				continue;
		  			Vector v= MVDMic_Util.splitString(str, ' ');
		  			Iterator iter=v.iterator();
		  		    while(iter.hasNext()) {
		  				String element=(String)iter.next();
		  				// For example, a manifest Class-path of "b.jar c.jar" in /dir/a.jar queues
		  				// /dir/b.jar and /dir/c.jar, and their own manifests are read in turn.
		  				if(element.endsWith(".jar")) {
		  				   File newjarfile = new File(path,element);
		                   if(newjarfile.exists() == true)
		                   {
		                   	String newjarabspath = newjarfile.getAbsolutePath();
		                   	if(s.contains(newjarabspath) == false)
		                   	{
		                   		JarFile jrf = new JarFile(newjarfile);
		                   		ll.addLast(jrf);
		                   		s.add(newjarabspath);
		                   		allJars.add(newjarabspath);
		                   	}
		                   }
		  				}
		  			}

				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Joins the found jars with the platform path separator and returns an empty string when
		// none were found.
		String completePath = "";
		for(Iterator iter = allJars.iterator();iter.hasNext();)
		{
			if(completePath.equals("") == false)
			{
				completePath = completePath+File.pathSeparator;
			}
			String aPath = (String)iter.next();
			completePath = completePath+aPath;			
		}		
		return completePath;   	
   }

    /**
     * Converts the checked ClassNotFoundException into an Error so it can be used inside the
     * static initializer expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}//File end.
