/*
 * Collects the Record entries under a document's Scripts element into a static list of maps, each
 * keyed by child element name, and then compiles each entry through CompileUtil. init must run
 * before compileMethods, and each init call replaces the records from the previous document. The
 * first record that fails to compile stops the rest.
 */
package com.sap.idm.vds.ie.op.common;

import com.sap.idm.vds.ie.op.common.util.Base64;
import com.sap.idm.vds.ie.op.common.util.CompileUtil;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Method {

  //Repository - stores all script records read from the configuration
  private static  Vector mMethods=new Vector();

  //Populates methods
  public static void init(Document doc) throws Exception{	
	String strVal = "";
	mMethods.clear();	
    // Only the first Scripts element is used, and Record elements are matched at any depth beneath
    // it.
    NodeList nl = doc.getElementsByTagName("Scripts");
	Node node=nl.item(0);
	if(node!=null)
    {     nl = ((Element)node).getElementsByTagName("Record");
    	
      	for (int i=0;i<nl.getLength();i++)
      	{
      		// For example, <Record><ID>3</ID><Name>Foo</Name><Script>...</Script></Record> becomes
      		// the map {ID=3, Name=Foo, Script=...}.
      		HashMap tmpMethodProperties= new HashMap();
            Node methodNode =nl.item(i);
            if (methodNode !=null && methodNode.hasChildNodes()) 
            {
            	NodeList nodeList = methodNode.getChildNodes();
            	for(int x=0; x < nodeList.getLength(); x++)
            	{
            		node = nodeList.item(x);
            		// Empty elements and whitespace text nodes have no children and are skipped.
            		// With duplicate child names, the last one wins.
            		if(node.hasChildNodes())
            		{
            			String nodeStr=node.getNodeName();
            			strVal = node.getFirstChild().getNodeValue();
            			tmpMethodProperties.put(nodeStr, strVal);
            		}            		
    	    	}
            }
            // A Record without children is still added as an empty map; compiling it then fails on
            // the missing ID.
            mMethods.add(tmpMethodProperties);
      	}
    }
  }

  public static void compileMethods(AbstractReader absreader) throws Exception{

    try{
      Vector vc=mMethods;

      // Any exception from a record ends the loop and is rethrown with its message wrapped.
      for(int i=0;i<vc.size();i++) {
      	HashMap  hMap=(HashMap)vc.elementAt(i);
      	String methodID= (String)hMap.get("ID");
		compileMethods(methodID,hMap, absreader );
      }
    }catch(Exception e){
      throw new Exception("Could not compile Methods: "+e.getMessage());
    }

  }


  private static void compileMethods(String methodID, HashMap hMap , AbstractReader absreader) throws Exception{
    try{
    	// The ID must be numeric
    	Integer.parseInt(methodID);
      String classfile=(String)hMap.get("Name");
      String script=(String)hMap.get("Script");

      // A "{B64}" prefix, in any case, marks a Base64-encoded script; it is decoded and turned
      // into a string with the platform default charset.
      if(script!=null && script.length()>=5 && script.substring(0,5).equalsIgnoreCase("{B64}")) {
      	String sTemp=script.substring(5);
      	byte[] bTemp= Base64.decode(sTemp);
      	script=new String(bTemp);
      }

      if(classfile==null){
        throw new Exception("Unable to find classname");
      }

      if(script==null){
        throw new Exception("Unable to find script");
      }

      // Name serves as the class name for the saved source file.
      CompileUtil.compile(classfile,script, absreader);
    }catch(Exception de){
      throw new Exception("Could not compile Script - "+methodID+" : "+de.getMessage());      
    }//compile script method end.
  }//compile method end.
}//Method end
