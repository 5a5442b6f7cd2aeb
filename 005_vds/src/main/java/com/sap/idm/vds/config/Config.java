package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDError;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.ie.VerifyMVDConf;
import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Represents the MVD configuration object read from XML file. 
 */
public class Config 
{
	/** The document */ 
	private Document mDoc = null;

	/** The document builder */ 
	private DocumentBuilder dBuilder;

	/** The configuration as read and the last configuration saved as correct */ 
	private String savedDoc;
	private String lastCorrectDoc;

	private int mProtocol = 0;

	private String mUniqueInstanceID = "";
	
	public String getUniqueInstanceID()
	{
		return mUniqueInstanceID;
	}

	public void setUniqueInstanceID(String aID)
	{
		mUniqueInstanceID = aID;
	}

	public int getProtocol()
	{
		return mProtocol;
	}

	public void setProtocol(int aID)
	{
		mProtocol = aID;
	}

	/** File where the MVD configuration was read from. */
	private File mFile = null;

	/** The last modified date of the MVD configuration file (only for files) */
	private long lastModified;

	/** The URL the configuration is loaded from */
	private URL mUrl;

	/* The work area where the config file and log files are located */ 
	private String mWorkArea;

	/* The logical name of the configuration */ 
	private String mCfgName;

	public Document getDoc()
	{
		return mDoc;
	}

	public String getWorkArea()
	{
		if (mWorkArea == null)
		{
			// Derived on first call from the directory holding the config file, e.g.
			// "/opt/vds/cfg.xml" gives "/opt/vds".
			File tmp = mFile.getAbsoluteFile();
			mWorkArea = tmp.getParentFile().getAbsolutePath();
		}
		return mWorkArea;
	}

	public String getConfigName()
	{
		return mCfgName;
	}

	/** Loading via a URL. */
	public Config(URL aUrl) throws Exception
	{
		mUrl = aUrl;
	}

	/**
	 * Replaces %MX_SERVER_HOME% as text and parses the result. It then expands "%$const.NAME%" in
	 * attributes and text below the root, using the globals of the first Proxy element. Any
	 * failure is reported through MVDError.ConfigError and yields null.
	 */
	private Document fixConstants(byte[] aDocumentData)
	{
		try
		{
			// work on the document as a string for the replacement
			String wholeDocAsString = new String(aDocumentData);

			String homedir  = System.getProperty("MX_SERVER_HOME");

			// Without the system property the placeholder stays in the document as written.
			if (homedir != null)
			{
				StringBuffer buf = new StringBuffer(wholeDocAsString);
				String lookfor = "%MX_SERVER_HOME%";

				int index = buf.indexOf(lookfor);
				while (index >= 0)
				{
					buf.replace(index, index + lookfor.length(), homedir);
					index = buf.indexOf(lookfor);
				}

				wholeDocAsString = buf.toString();
				aDocumentData = wholeDocAsString.getBytes();
			}

			// back to xml parsing of DOM object
			ByteArrayInputStream bis = new ByteArrayInputStream(aDocumentData);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The parser does not load external general or parameter entities.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilder = dbf.newDocumentBuilder();
			Document configAsDOM = dBuilder.parse(bis);

			// In order to properly resolve and verify the constants, step through the proxy params
			Node node = configAsDOM.getElementsByTagName("Proxy").item(0);
			MVDProxyLoggerDebitList.readMVDGlobals(node);
			HashMap globals = MVDProxy.MVDGlobals();
			Set globalkeys = globals.keySet();
			HashMap globalKeyMapping = new HashMap();

			// define all global CSs in all upper-case and map them from uppercase to the 'real' name/contents 
			Iterator iter = globalkeys.iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				// Lets lookups ignore case, e.g. "GLOBAL_HOST" maps to "Global_Host". Of keys
				// differing only in case, the last one iterated is kept.
				globalKeyMapping.put(key.toUpperCase(), key);
			}

			// fix constant in everything else below 
			Element root = configAsDOM.getDocumentElement();
			NodeList childNodes = root.getChildNodes();

			for(int i = 0; i < childNodes.getLength(); i++)
			{
				Node childNode = childNodes.item(i);

				// Only element children of the root are processed; the whitespace text between
				// them is skipped.
				if (childNode.getNodeType() == Node.TEXT_NODE)
				{
					continue; // probably an empty node
				}

				childNode = fixConstantsInAttributes(childNode, globals, globalKeyMapping);
				if (childNode.hasChildNodes())
				{
					childNode = fixConstantsInTextNodes(childNode, globals, globalKeyMapping);
				}
			}
			return configAsDOM;
		}
		catch (Exception e)
		{
			MVDError.ConfigError("Could not parse xml file, " + e.getMessage());
		}
		return null;
	}

	private Node fixConstantsInAttributes(Node aNode, HashMap aGlobals, HashMap aGlobalKeyMapping)
	{
		if (!aNode.hasAttributes())
		{
			return aNode;
		} 
		
		// Nodes with attributes are taken to be elements.
		Element parentNodeAsElement = (Element) aNode;			
		NamedNodeMap attributes = parentNodeAsElement.getAttributes();
						
		for (int attrCounter=0; attrCounter < attributes.getLength(); attrCounter++)
		{
			String attrName = attributes.item(attrCounter).getNodeName();
			String attrValue = attributes.item(attrCounter).getNodeValue();
			
			int indexOfConst = attrValue.indexOf("%$const.");
			
			if (indexOfConst >= 0)
			{
				// returns value or if NOT found the original value
				attrValue = mapConstantToValue(attrValue, aGlobals, aGlobalKeyMapping);
				// Setting an existing attribute replaces its value in place, so the attribute
				// count and the loop index stay valid.
				parentNodeAsElement.setAttribute(attrName, attrValue);
			}			
		}		
		return aNode;
	}

	/** This routine handles all constants from the document. It cannot be done with a simple replacement because of the 
	 * upper-case/lower case behavior of MVD. Non-resolvable constants are left as they are.  */

	private Node fixConstantsInTextNodes(Node aParentNode, HashMap aGlobals, HashMap aGlobalKeyMapping)
	{
		// handle attributes of this node
		aParentNode = fixConstantsInAttributes(aParentNode, aGlobals, aGlobalKeyMapping);
		
		// are there any child nodes?
		if (!aParentNode.hasChildNodes())
		{
			return aParentNode;			
		}
					
		// Walks the subtree recursively. A text node containing the marker is swapped for a new
		// text node holding the expanded value.
		NodeList childNodes = aParentNode.getChildNodes();

		for(int i = 0; i < childNodes.getLength(); i++)
		{
			Node childNode = childNodes.item(i);	
			if (childNode.getNodeType() == Node.TEXT_NODE)
			{
				// Empty text nodes are left alone.
				if ((childNode == null) || !(childNode.getNodeValue().equalsIgnoreCase("")))
				{
					String constant = childNode.getNodeValue();
					int indexOfConst = constant.indexOf("%$const.");
					
					if (indexOfConst != -1)
					{
						// returns value or if NOT found the original value
						constant = mapConstantToValue(constant, aGlobals, aGlobalKeyMapping);
				
						Node valueNode = aParentNode.getOwnerDocument().createTextNode(constant);				
							
						// The new node takes the same index, so i++ still reaches the next
						// sibling.
						aParentNode.replaceChild(valueNode, childNode);
					}		
				}			
			}
			else
			{
				childNode = fixConstantsInTextNodes(childNode, aGlobals, aGlobalKeyMapping);
			}
		}

		return aParentNode;
	}

	/** 
	 * Maps a single constant.
	 */
	public static String mapConstantToValue(String aConstant, HashMap aGlobals, HashMap aGlobalKeyMapping)
	{
		// Expands each "%$const.NAME%" in turn, looking up "GLOBAL_NAME" exactly and then
		// case-insensitively. With GLOBAL_X set to v, "a%$const.X%b" becomes "a" + dcString(v) +
		// "b". Unresolvable constants stay as written.
		String outputString = "";			
		boolean bConstants = false;
		int constlength = ("%$const.").length();
		int lastix = -1;

		// there may be more than one constant in a string hence run more than once
		do
		{
			bConstants = false;
			
			// search for the next constant
			lastix = aConstant.indexOf("%$const.", lastix);
							
			if (lastix >= 0)
			{
				// set this one to true now - then we know if the loop needs to be executed again!
				bConstants = true;
										
				String savedDocLeft = aConstant.substring(0, lastix);
				String comment = "";								
								
				// The next "%" after the opening one closes the constant. Without it, the search
				// moves on by one character.
				int endconst = aConstant.indexOf("%", lastix + 1);
				if (endconst < 0)
				{
					comment += "Something is wrong - no ending %";
					lastix++;
				}
				else
				{								
					String wholeConst = aConstant.substring(lastix, endconst + 1);
					// For "%$const.HOST%" this yields "HOST".
					String varname = wholeConst.substring(constlength, wholeConst.length() - 1);
					String savedDocRight =  aConstant.substring(endconst + 1);
					String isThisConst = (String)(aGlobals.get("GLOBAL_"+varname));
								
					if (isThisConst == null)
					{			
						String key = (String)aGlobalKeyMapping.get("GLOBAL_"+varname.toUpperCase());
						if (key != null)
						{
							isThisConst = (String)aGlobals.get(key);
						}
						
						if (isThisConst == null)
						{
							if (comment.length() > 0)
							{
								comment += "Expanding constant "+varname+" failed";
								outputString += "["+comment+"]";
							}
							lastix++;
							// In a do-while, continue jumps to the condition. bConstants is still
							// true, so the search resumes one character past the unresolved
							// constant.
							continue;
						}
						isThisConst = MVDMic_Util.dcString(isThisConst);
					}
					else
					{
						isThisConst = MVDMic_Util.dcString(isThisConst);	
					}
										
					if (comment.length() > 0)
					{
						outputString += "["+comment+"]";
					}
												
					// lastix is not advanced, so the next search starts where the value was
					// inserted; a value that itself contains "%$const." is expanded in turn.
					aConstant = savedDocLeft + isThisConst + savedDocRight;					 	
				}
			}						 		
		} while (bConstants);
				
		return aConstant;			
	}

	/** Loading from the xmlFileName given as a filepath. */
	public Config(String xmlFileName, String workArea) throws Exception
	{
		File configFile = new File(xmlFileName);
		mFile = configFile;
		mWorkArea = workArea;
		// The name is the file name without directory and extension, e.g. "/a/vds.xml" gives
		// "vds". The path needs a "." after the last separator, otherwise substring throws.
		mCfgName = xmlFileName.substring(xmlFileName.lastIndexOf(File.separatorChar)+1, xmlFileName.lastIndexOf("."));		

		byte[] data = MVDUtil.readFile(mFile);
		// Both copies hold the raw file text, before any constant expansion.
		savedDoc = new String(data);
		lastCorrectDoc = savedDoc;
		createConfig(data, mCfgName, workArea);
	}

	/** Create the config based on the data that has already been read out. */
	public void createConfig(byte[] data, String configName, String workArea)
	{
		try 
		{
			mDoc = fixConstants(data);
	
			// Verification runs unless the system property SKIPVERIFIER is "true".
			boolean skipverifier = Boolean.getBoolean("SKIPVERIFIER");
			if (!skipverifier)
			{
				verifyConfig(mDoc);
			}
		}
		catch (Exception e)
		{
			// On failure the error is only reported, and mDoc may stay null.
			MVDError.ConfigError("Could not parse xml file, " + e.getMessage());
		}
	}

	// given a File object returns a MVD config document
	public Document parseConfig(File aFile)
	{		
		try 
		{
			byte[] data = MVDUtil.readFile(aFile);

			Document doc = fixConstants(data);

			boolean skipverifier = Boolean.getBoolean("SKIPVERIFIER");
			if (!skipverifier)
			{
				verifyConfig(doc);
			}
			return doc;
		}
		catch (Exception e)
		{
			MVDError.ConfigError("Could not parse xml file, " + e.getMessage());
		}
		return null;
	}

	/** Runs the automatic verifier on the config, which can change the config,
	 * and reports the verifier's status.
	 */
	private void verifyConfig(Document aDoc)
		throws Exception
	{
		// The verifier may change aDoc; normalize then merges adjacent text nodes. Element 0 holds
		// the status: -1 means the config was changed and -2 a newer version. Other values print
		// nothing.
		Vector vec = VerifyMVDConf.execute(aDoc, false);
		aDoc.normalize();
		int status = Integer.parseInt((String) vec.elementAt(0));
		if (status == -1)
		{
			if (vec.size() == 4) //log shorter messages in case of -1
			{
				System.out.println(((String)vec.elementAt(2)).trim());
				System.out.println(((String)vec.elementAt(3)).trim());
			}
			else
			{
				System.out.println("Verifier has changed the configuration");
			}				
			System.out.println();
		}
		else if (status == -2)
		{
			System.out.println("The version read is NEWER than the one we are prepared for");
		}
	}

	/** Poll to support dynamic reload.
	* @return null when nothing changed; and the re-read config when the config changed.
	*/
	public Document getNewDoc()
	{
		// URL-loaded configs have no file and are never reloaded.
		if (mFile == null)
		{
			return null;
		}
			
		try
		{
			// Only a strictly newer modification time triggers a reload.
			if (lastModified >= mFile.lastModified())
			{
				return null;
			}
			// lastModified starts at 0. The first poll only records the time, since the
			// constructor has already read the file.
			boolean bwas0 = (lastModified == 0);
								
			// The time is stored before parsing, so a file that fails to parse is not retried
			// until it changes again.
			lastModified = mFile.lastModified();
							
			// startup - actually the doc was already read out.
			if (bwas0 == true)
			{
				return null;
			}
		
			return parseConfig(mFile);
		}
		catch (Exception e)
		{
			// nothing can be logged here
		}
		// Also reached when an exception was swallowed above.
		return null;
	}

	/** Returns the configuration file. In case of URLs NULL is returned.  */
	public File getConfigFile()
	{
		return mFile;
	}

	/** Returns the base for log and trace files. The WorkArea and the logical name
	 */
	public String getUniqueConfigBase()
	{
		return getLogBase(mUniqueInstanceID);
	}

	/** Returns the full name under which a traffic file can be opened. The method 
	 * is needed at the time when the logging objects get initialized */
	public String getTrafficLogFileName()
	{
		return getLogBase(null) + "_traffic.log";
	}

	/** Returns the full name under which a log file can be opened. The method 
	 * is needed at the time when the logging objects get initialized */
	public String getLogFileName()
	{
		return getLogBase(null) + ".log";
	}

	/** Returns the full name under which a statistic file can be opened. The method
	 * is needed at the time when the logging objects get initialized
	 */
	public String getStatisticFileName()
	{
		return getLogBase(mUniqueInstanceID) + "_statistic.log";
	}

	/**
	 * Precedence is config name, then file path, then "VDS". E.g. work area "/w", name "vds" and
	 * ID "7" give "/w/vds_7"; a null ID adds no suffix.
	 */
	public String getLogBase(String aUniqueID)
	{
		String appendUniquepart = "";
		if (aUniqueID != null)
		{
			appendUniquepart = "_"+aUniqueID;
		}

		if (mCfgName != null)
		{
			if (mWorkArea == null)
			{
				return mCfgName + appendUniquepart;
			}
			return mWorkArea + (mWorkArea.endsWith(File.separator) ? "" : File.separator) + mCfgName + appendUniquepart;
		}
		if (mFile != null)
		{
			String logName = mFile.toString();
			if (mWorkArea != null)
			{
				int slashIndex = Math.max(logName.lastIndexOf("\\"),logName.lastIndexOf("/"));
				if (slashIndex >= 0)
				{
					logName = logName.substring(slashIndex);
				}
				logName = mWorkArea + (mWorkArea.endsWith(File.separator) ? "" : File.separator) + logName;
			}
			int x = logName.lastIndexOf(".");
			// A trailing ".xml" is dropped regardless of case; other extensions stay.
			if (x > -1 && logName.toLowerCase().endsWith(".xml"))
			{
				return logName.substring(0, x) + appendUniquepart;
			}
			return logName + appendUniquepart;
		}
		return (mWorkArea == null ? "" : (mWorkArea + File.separator)) + "VDS";
	}

	/** Saves the last correct configuration as a backup file. */
	public boolean saveLastCorrectConfig()
	{
		// Writes the previous correct copy first, then takes the current file as the new one, so
		// the backup lags one call behind.
		String filename = getLogBase(mUniqueInstanceID) + "_lastCorrect.xml";

		try
		{
			FileOutputStream backup = new FileOutputStream(filename);
			backup.write(lastCorrectDoc.getBytes());
			backup.close();

			if (mFile != null)
			{				
				lastCorrectDoc =  new String(MVDUtil.readFile(mFile));
			}
			else
			{
				// With no file, savedDoc is used only when a config name is set.
				if (mCfgName != null)
				{
					lastCorrectDoc =  savedDoc;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			// On any failure lastCorrectDoc keeps its old value.
			MVDLogger.Log("Could not save last correct xml file " + e.getMessage(), 7, e);
			return false;
		}
	}
}
