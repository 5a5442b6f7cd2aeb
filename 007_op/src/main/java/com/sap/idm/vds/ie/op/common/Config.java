/*
 * Wraps a DOM Document that is parsed from a file, URL or stream, or supplied as-is. Both parsing
 * constructors turn off external entities and external DTD loading. The stream and Document
 * constructors also run VerifyMVDConf.execute(doc, true) and print a notice for status -1 or -2;
 * the File constructor skips this check. Failures in the File and stream constructors are only
 * logged, which leaves getDoc returning null.
 */
package com.sap.idm.vds.ie.op.common;

import com.sap.idm.vds.ie.VerifyMVDConf;
import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Config{

  /**
   * Stays null when parsing or reading fails, and callers such as AbstractReader.Read receive that
   * null.
   */
  private Document mDoc=null;
  public Document getDoc(){return(mDoc);}
  private DocumentBuilder dBuilder;
  private File mFile=null;

  /**
   * Delegates to the stream constructor; a failure while opening the URL propagates to the caller.
   */
  public Config(URL url) throws Exception{
    this(url.openStream());
  }

  public Config(File file)
  {
    //Get Document Builder
    if(file.exists()==false) {
    	// A missing file is only logged; the parse below then fails and logs a second error.
    	MVDIELogger.Log("File doesn't exist:"+file,MVDIELogger.LEVEL_ERROR);
    }

    try{
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dBuilder = dbf.newDocumentBuilder();

      mFile=file;
      //Parse all nodes from file
      mDoc = dBuilder.parse(mFile);
    }catch(Exception e) {
    	MVDIELogger.Log("Could not parse xml file : "+file+" : "+e.toString(),MVDIELogger.LEVEL_ERROR);
    }


  }

  public Config(InputStream Stream){
    try {
    	// Reads the whole stream into memory before parsing it.
    	byte[] data = MVDMic_Util.readFile(Stream);
    	ByteArrayInputStream bis = new ByteArrayInputStream(data);
    
        //Get Document Builder
        DocumentBuilderFactory dbf =
            DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dBuilder = dbf.newDocumentBuilder();

        //Build Document
        mDoc = dBuilder.parse(bis);
        
        // The first element of the result is a numeric string status: -1 reports that verification
        // changed the document and -2 reports a newer version; any other value passes silently. A
        // non-numeric status throws NumberFormatException, which the catch below logs.
        Vector vec=VerifyMVDConf.execute(mDoc,true);
        int status = Integer.parseInt((String)vec.elementAt(0));
        if (status == -1) {
        	System.out.println("VERIFY CHANGED THE DOCUMENT!!!");
        }
        else if (status == -2){
        	System.out.println("The version read is NEWER than the one we are prepared for");
        }
    }catch(Exception e) {
    	MVDIELogger.Log("Could not obtain document form stream : "+e.toString(),MVDIELogger.LEVEL_ERROR);
    }
  }

  /**
   * Unlike the other constructors, this one lets exceptions propagate. It keeps the document even
   * when the status is -1 or -2.
   */
  public Config(Document aDocument) throws Exception{
  	Vector vec=VerifyMVDConf.execute(aDocument,true);
  	int status = Integer.parseInt((String)vec.elementAt(0));
    if (status == -1) {
    	System.out.println("VERIFY CHANGED THE DOCUMENT!!!");
    }
    else if (status == -2){
    	System.out.println("The version read is NEWER than the one we are prepared for");
    }
        
    mDoc=aDocument;
  }
}
