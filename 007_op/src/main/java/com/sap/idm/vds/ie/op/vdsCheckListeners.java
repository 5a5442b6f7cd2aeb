/*
 * Sends a listener-check request to a running server found through a .rnd file, and prints the
 * listener states that come back. main checks the argument and takes the config base from the file
 * name. sendCheckListenersCommand then confirms the file is fresh, reads and parses its
 * comma-separated fields, opens a JNDI LDAP connection and deletes a fixed listener entry. The
 * answer is read from the exception text of that delete, not from a normal result.
 */
package com.sap.idm.vds.ie.op;

import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.ldap.InitialLdapContext;

public class vdsCheckListeners {
  
  public static void usage(){
    System.err.println("Usage: java vdsCheckListeners");
    System.exit(1);
  }


  public static void main(String args[]) {
    
    try{
      // usage() calls System.exit(1), so nothing after it runs when the argument is missing or
      // lacks the .rnd suffix.
      if( args.length < 1) usage();

      String rndStr = args[0];
      if(!rndStr.endsWith(".rnd")) usage();

      File rndFile = new File(rndStr);
      if(!rndFile.exists()) throw new Exception(rndStr + " does not exist");
      rndStr = rndFile.getName();
      // The config base is the file name without its path and its four-character ".rnd" suffix,
      // e.g. "/opt/run/myconf.rnd" gives "myconf".
      String configbase = rndStr.substring(0, rndStr.length() - 4);

      sendCheckListenersCommand(rndFile, configbase);
    }catch(Exception e){
      System.err.println("Error: " + e);
      System.exit(1);
    }

  }

  public static void sendCheckListenersCommand(File aRndFile, String aConfigbase){
    // A file last modified more than 30000 ms ago counts as a stopped server: modified 45 s ago,
    // the method returns with no output.
    boolean isrunning= aRndFile.exists() && (aRndFile.lastModified() > (System.currentTimeMillis() - 30000));
    if(!isrunning){
      return;
    }

    String rndContents=readFileContents(aRndFile);
    if(rndContents != null){

      String randomnum="";
      String serverport="";
      String reloadsource = "";
      String securitoption = "";
      String truststorefile = "";
      String truststorepass = "";
      StringTokenizer st = new StringTokenizer(rndContents, ",");

      // The field count picks the layout, and tokens past the fourth are ignored. One token or
      // none, including the empty string from an unreadable file, ends the call with nothing sent.
      if(st.countTokens() >= 4){//0,9891,mic,tls:tsfile$$tspw
        randomnum = st.nextToken();
        serverport = st.nextToken();
        String tmpStr = st.nextToken();
        if(tmpStr.equalsIgnoreCase("file")){
          reloadsource = "file";
        }else if(tmpStr.equalsIgnoreCase("db")){
          reloadsource="db";
        }else if(tmpStr.equalsIgnoreCase("mic")){
          reloadsource="mic";
        }else if(tmpStr.equalsIgnoreCase("http")){
          reloadsource="http";
        }
        securitoption = st.nextToken();
        // The fourth field is split at its first ':'. The left part becomes the security protocol;
        // the right part goes through MVDMic_Util.dcString and is split on "$$". Only an exact
        // two-part result sets the truststore file and password.
        int ix = securitoption.indexOf(':');
        String temp = securitoption.substring(ix + 1);
        securitoption= securitoption.substring(0, ix);
        temp = MVDMic_Util.dcString(temp);
        Vector v = MVDMic_Util.splitString(temp, "$$");
        if(v.size() == 2){
          truststorefile = (String) v.elementAt(0);
          truststorepass = MVDMic_Util.dcString((String) v.elementAt(1));
        }
      }else if(st.countTokens() >= 3){//0,9891,mic|file|db|http
        randomnum = st.nextToken();
        serverport = st.nextToken();
        String tmpStr = st.nextToken();
        if(tmpStr.equalsIgnoreCase("file")){
          reloadsource = "file";
        }else if(tmpStr.equalsIgnoreCase("db")){
          reloadsource="db";
        }else if(tmpStr.equalsIgnoreCase("mic")){
          reloadsource="mic";
        }else if(tmpStr.equalsIgnoreCase("http")){
          reloadsource="http";
        }
        securitoption = null;
      }else if(st.countTokens() == 2){
        randomnum = st.nextToken();
        serverport = st.nextToken();
        reloadsource="file";
        securitoption = null;
      }else{
        return;//INVALID rndfile
      }

      // Example: first field "12345" with config base "myconf" gives
      // "cn=all,ou=listeners,o=12345,c=myconf".
      String dn = "o=" + randomnum +  ",c=" + aConfigbase;
      dn = "cn=all,ou=listeners," + dn;

      try{
        Hashtable env = new Hashtable(5, 0.75f);
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.PROVIDER_URL, "ldap://" + serverport);
        // The first field is both the bind name and the password for simple authentication.
        env.put(Context.SECURITY_PRINCIPAL, randomnum);
        env.put(Context.SECURITY_CREDENTIALS, randomnum);
        if(securitoption != null){
          env.put(Context.SECURITY_PROTOCOL, securitoption);
          // These are JVM-wide system properties, so they stay set for any later SSL connection in
          // the process. A password of "-NOT_NEEDED-" skips the password and keystore settings.
          System.setProperty("javax.net.ssl.trustStore", truststorefile);
          if(!truststorepass.equals("-NOT_NEEDED-")){
            System.setProperty("javax.net.ssl.trustStorePassword", truststorepass);
            System.setProperty("javax.net.ssl.keyStore", truststorefile);
            System.setProperty("javax.net.ssl.keyStorePassword", truststorepass);
          }
        }

        InitialLdapContext ctx = new InitialLdapContext(env, null);
        ctx.destroySubcontext(dn);
        ctx.close();
      }catch(Exception e){
        // the server reports the listener states in the error message
        String s = e.getMessage();
        // Example: a message ending "CHECKLISTENERS=L1 up!L2 down]" loses the ']' and prints "L1
        // up" and "L2 down" on separate lines.
        if(s.endsWith("]")) s = s.substring(0, s.length() - 1);
        int ix = s.indexOf("CHECKLISTENERS=");
        if(ix >= 0){
          s = s.substring(ix + "CHECKLISTENERS=".length());
          Vector v = MVDMic_Util.splitString(s, "!");
          for(ix = 0; ix < v.size(); ix++){
            s  = (String) v.elementAt(ix);
            System.out.println(s);
          }
        }else{
          System.out.println("CHECKLISTENERS failed");
        }
      }
    }
  }




  public static String readFileContents(File f) {
    try{
      BufferedReader reader = new BufferedReader(new FileReader(f));
      String s=reader.readLine();
      String contents="";
      while(s != null){
        // Lines are rejoined with the line.separator property, or "\n" if it is unset. Any read
        // error, a missing file included, returns "" rather than null.
        if(!contents.equals("")) contents = contents + System.getProperty("line.separator", "\n");
        contents = contents + s;
        s = reader.readLine();
      }
      reader.close();
      return contents;
    }catch(Exception fnfex){
      return "";
    }
  }
}
