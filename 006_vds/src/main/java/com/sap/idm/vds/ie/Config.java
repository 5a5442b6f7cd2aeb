package com.sap.idm.vds.ie;

import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Holds one parsed DOM document. The File and stream constructors log and swallow failures,
 * leaving getDoc() null, so callers must check it. Only Config(Document) throws.
 */
public class Config
{
	private Document mDoc = null;
	private DocumentBuilder dBuilder;
	private File  mFile=null;

	public Document getDoc()
	{
		return mDoc;
	}

	/**
	 * The constructor that parses the XML read from the specified URL into a Document object
	 * @param url the location of the XML data
	 * @throws Exception in case of I/O error
	 */
	public Config(URL url) throws Exception
	{
		this(url.openStream());
	}
	/**
	 * The constructor that parses the specified file into a Document object
	 * @param file the file
	 */
	public Config(File file)
	{
		// A missing file is only logged. The parse below still runs, fails, and leaves mDoc null.
		if(!file.exists())
		{
			MVDIELogger.Log("File doesn't exist:"+file,MVDIELogger.LEVEL_ERROR);
		}
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are not resolved. These are set on the
			// factory before newDocumentBuilder, because the builder takes its settings from the
			// factory.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilder = dbf.newDocumentBuilder();

			mFile = file;
			mDoc = dBuilder.parse(mFile);
		}
		catch(Exception e)
		{
			MVDIELogger.Log("Could not parse xml file : "+file+" : "+e.toString(),MVDIELogger.LEVEL_ERROR);
		}
	}

	/**
	 * The constructor that parses the specified XML stream into a Document object. In addition,
	 * verifies that the supplied XML conforms to MVDConf schema
	 * @param Stream The specified XML data stream
	 */
	public Config(InputStream Stream)
	{
		try
		{
			// The whole stream is read into memory before parsing.
			byte[] data = MVDMic_Util.readFile(Stream);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilder = dbf.newDocumentBuilder();

			mDoc = dBuilder.parse(bis);

			// Element 0 is a status string ("0", "-1", "-2") or Boolean.FALSE on failure. In the
			// failure case the String cast throws and the catch logs it, though mDoc stays set.
			// This call also resets the global log level to normal.
			Vector vec = VerifyMVDConf.execute(mDoc, true);

			//verify the read InputStream
			int status = Integer.parseInt((String) vec.elementAt(0));
			if(status == -1)
			{
				System.out.println("VERIFY CHANGED THE DOCUMENT!!!");
			}
			else if(status == -2)
			{
				System.out.println("The version read is NEWER than the one we are prepared for");
			}
		}
		catch(Exception e)
		{
			MVDIELogger.Log("Could not obtain document form stream : "+e.toString(),MVDIELogger.LEVEL_ERROR);
		}
	}


	/**
	 * The constructor that wraps the specified Document object. In addition,
	 * verifies that the supplied document conforms to MVDConf schema
	 * @param aDocument The specified document
	 * @throws Exception in case of a verification error
	 */
	public Config(Document aDocument)  throws Exception
	{

		// Same status layout as above. Here a Boolean.FALSE result makes the cast throw out of the
		// constructor, and mDoc is never assigned.
		Vector vec = VerifyMVDConf.execute(aDocument, true);

		int status = Integer.parseInt((String) vec.elementAt(0));
		if (status == -1)
		{
			System.out.println("VERIFY CHANGED THE DOCUMENT!!!");
		}
		else if (status == -2)
		{
			System.out.println("The version read is NEWER than the one we are prepared for");
		}

		mDoc = aDocument;
	}
}
