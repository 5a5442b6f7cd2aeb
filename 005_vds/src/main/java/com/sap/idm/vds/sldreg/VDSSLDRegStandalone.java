package com.sap.idm.vds.sldreg;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDVersion;
import com.sap.idm.vds.sldreg.common.SLDInfoUploaderStandalone;
import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.vds.sldreg.common.Util;
import com.sap.idm.vds.sldreg.vds.standalone.SLDInfoForStandaloneVDS;

import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

/**
 * Registration for a standalone VDS listing its LDAP ports. The SLD URL and credentials given to
 * doConfigure are used at publish time.
 */
public class VDSSLDRegStandalone extends VDSSLDReg
{
  ////////////////////////////   XML templates /////////

  private static final String TEMPLATE_XML_VDS_LDAP_PORT 
      = "com/sap/idm/vds/sldreg/vds/standalone/template_vds_ldap_port.xml";

  ////////// Static data /////////////////////////
  static SLDInfoForStandaloneVDS vdsInfo = null; 
  
  //XML for SLD
  static String xmlForSLD = "";
  
  //DATA For SLD
  static String sldURL = null;
  static String sldUser = null;
  static String sldPassword = null;

  /**
   * Store a reference to the ports used in the SLD XML
   * in order to detect a modified port the next time
   * doConfigure is called.
   */
  static Vector sldReportedPorts = null;
  
  //Only static data members at this time
  private VDSSLDRegStandalone()
  {
	  
  }
	
  //Is SLD configured
  static boolean mIsConfigured = false;
  
  public static boolean isConfigured()
  {
	  return mIsConfigured;
  }
		
	
public static void doConfigure( String url, String uname, String pwd, Vector vPorts )
  {
	mIsConfigured = false;	 
    try
    {
      		
      // Check if the port configuration has changed since last call
      // in order to force the recalculation and resubmission of the data
      if (sldReportedPorts != null
          && sldReportedPorts.size() == vPorts.size()
          && sldReportedPorts.containsAll(vPorts)
      )
      {
        // Port configuration unchanged, everything was already published
        // so no need to go any further.
        return;
      }
      // The URL, user and password are stored only when the ports changed. With unchanged ports
      // the call returns above and the new values are ignored.
      sldURL = url;
      sldUser = uname;
      sldPassword = pwd;
      
      // Product version information, cut off before the copyright notice
      String verinfo = MVDVersion.getVersionInfo();
      verinfo=verinfo.substring(0,verinfo.indexOf("Copyright"));
      
      int [] locPorts = new int[vPorts.size()];
      for (int i=0; i<vPorts.size(); i++)
      {
        // Each port must be a decimal string. A NumberFormatException goes to the outer catch and
        // nothing is stored.
        locPorts[i] = Integer.parseInt((String)vPorts.elementAt(i));
      }
      try
      {
        vdsInfo = new SLDInfoForStandaloneVDS(InetAddress.getLocalHost(),
    			  locPorts, 
    			  SoftwareComponentVersion.VDS_71, 
    			  CURR_SERVICE_PACK, 
    			  verinfo);
        
      }
      catch (Exception e)
      {
        MVDLogger.Log("Error while creating SLDInfoForStandaloneVDS:" + e, 7);
        return;
      }
      
      try {
		  xmlForSLD = generateXMLForSLD(vdsInfo);
	  } catch (Exception e)
	  {
			MVDLogger.Log("Error while creating data for SLD:" + e, 7);
			return;
	  
	  }
	  	  
	  // Recorded only after the XML was built, so a failed attempt is recalculated on the next
	  // call. The caller's Vector itself is kept, not a copy.
	  sldReportedPorts = vPorts;
	  
	  mIsConfigured = true;
    }
    catch (Exception exc)
    {
      MVDLogger.Log("Error while creating configuration for SLD:" + exc, 7);
    }
  }


public static void doPublish()
{
	SLDInfoUploaderStandalone uploader = null;
	//Publish info
	try{
		if(mIsConfigured)
		{
			// A new uploader is created for each publish, using the stored credentials.
			uploader = new SLDInfoUploaderStandalone(sldURL, sldUser, sldPassword);
			uploader.sendXMLToSLD(xmlForSLD);
		}
	}
	catch (Exception exc)
	{
	  MVDLogger.Log("Error while publishing SLD info:" + exc, 7);
	  return;
	}
}


  private static String generateXMLForSLD(SLDInfoForStandaloneVDS vdsInfo) 
      throws Exception
  {
    // Host "vdshost" with lowest port 389 gives
    // "VDSSystem.SystemHome.vdshost.SAP_ApplicationSystemIPServicePort.389".
    final String cimSystemInstanceName
        = "VDSSystem.SystemHome."
        + vdsInfo._host.getHostName()
        + ".SAP_ApplicationSystemIPServicePort."
        + vdsInfo._lowestPort;

    //////////  Generate XML fragment for all required ports/endpoints ///////////

    StringBuffer xmlFragmentForLDAPPorts = new StringBuffer();
    // With no LDAP ports the fragment stays empty and the main XML is still produced.
    if (vdsInfo._ldapPorts != null && vdsInfo._ldapPorts.length > 0)
    {
      String xmlTemplateForDispatcher
          = Util.readXMLTemplate(TEMPLATE_XML_VDS_LDAP_PORT);

      for (int i=0; i<vdsInfo._ldapPorts.length; i++)
      {
        int ldapPort = vdsInfo._ldapPorts[i];
        Properties portVariables = new Properties();
        portVariables.setProperty("VDS_CIM_SYSTEM_INSTANCE_NAME", cimSystemInstanceName);
        portVariables.setProperty("VDS_HOSTNAME_WITHOUT_DOMAIN", vdsInfo._host.getHostName());
        portVariables.setProperty("VDS_LDAP_PORT", Integer.toString(ldapPort));
        xmlFragmentForLDAPPorts.append(Util.processTemplate(xmlTemplateForDispatcher, portVariables));
      }
    }

    return generateMainXMLForSLD(vdsInfo,
                                 cimSystemInstanceName,
                                 xmlFragmentForLDAPPorts.toString());
  }


}
