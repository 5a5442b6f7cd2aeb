/*
 * Registers a server-deployed VDS with the SLD. It works in two steps that share static fields.
 * doConfigure reads the local host and HTTP(S) ports from a JMX MBean and builds one SPML endpoint
 * record per endpoint string. It then renders the full XML into xmlForSLD and sets mIsConfigured.
 * doPublish uploads that XML only while mIsConfigured is true, so doConfigure must run first.
 */
package com.sap.idm.vds.sldreg;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDVersion;
import com.sap.idm.vds.sldreg.common.SLDInfoUploaderForASJava;
import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.vds.sldreg.common.Util;
import com.sap.idm.vds.sldreg.vds.deployed.SLDInfoForDeployedVDS;
import com.sap.idm.vds.sldreg.vds.deployed.SLDInfoForVDSSPMLEndPoint;

import java.net.InetAddress;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

public class VDSSLDRegDeployed extends VDSSLDReg
{
  ////////////////////////////   XML templates /////////

  private static final String TEMPLATE_XML_VDS_SPML_URL 
      = "com/sap/idm/vds/sldreg/vds/deployed/template_vds_spml_endpoint.xml";

////////// Static data /////////////////////////
  static SLDInfoForDeployedVDS vdsInfo = null; 

  //holds the startup values, to be used later
  static InetAddress mHost = null;

  /**
   * Set from the local instance MBean. It stays null if that lookup has never succeeded, and a
   * failed lookup keeps the earlier value.
   */
  static Integer mHttpPort = null;
  
  static Integer mHttpsPort = null;
  
  //XML for SLD
  static String xmlForSLD = "";
  
  // Store a reference to the endpoints used in the SLD XML
  // in order to detect a modified port the next time
  // doConfigure is called
  static Vector sldReportedEndPoints = null;
	
  //Is SLD configured
  static boolean mIsConfigured = false;
  
  /**
   * True only when the latest doConfigure got through XML generation.
   */
  public static boolean isConfigured()
  {
	  return mIsConfigured;
  }
	
	
public static void doConfigure(Vector endPoints)
  {
	// Cleared first, so a configure that fails or returns early makes doPublish do nothing. This
	// includes the unchanged-endpoints return below.
	mIsConfigured = false;	 
	MVDLogger.Log("SLD doConfigure - endPoints -> " + endPoints, 2);  
    try
    {
      // Check if the endpoint configuration has changed since last call
      // in order to force the recalculation and resubmission of the data
      if (sldReportedEndPoints != null
          && sldReportedEndPoints.size() == endPoints.size()
          && sldReportedEndPoints.containsAll(endPoints)
      )
      {
        // Endpoint configuration unchanged, everything was already published
        // so no need to go any further.
        return;
      }
      
      // Product version information, cut off before the copyright notice
      String verinfo = MVDVersion.getVersionInfo();
      verinfo=verinfo.substring(0,verinfo.indexOf("Copyright"));
      MVDLogger.Log("SLD doConfigure - VersionInfo -> " + verinfo, 2); 
      
      // Must run before the loop, because every endpoint record takes mHost, mHttpPort and
      // mHttpsPort from it.
      obtainNWLocalProperties();
      SLDInfoForVDSSPMLEndPoint[] locEndPoints =
          new SLDInfoForVDSSPMLEndPoint[endPoints.size()];
      // Each element is cast to String. Any other type throws ClassCastException, which the outer
      // catch handles.
      for (int i=0; i<endPoints.size(); i++)
      {
        locEndPoints[i] = new SLDInfoForVDSSPMLEndPoint(
            mHost,
            mHttpPort,
            mHttpsPort,
            (String)endPoints.elementAt(i)
        );
      }
      try
      {
    	  // A failure here is logged but does not return. The XML step then runs with the previous
    	  // vdsInfo, which is null on the first call. In that case it throws and returns.
    	  vdsInfo = new SLDInfoForDeployedVDS(InetAddress.getLocalHost(),
    			  locEndPoints, 
    			  SoftwareComponentVersion.VDS_71, 
    			  CURR_SERVICE_PACK, 
    			  verinfo);
      }
      catch (Exception e)
      {
        MVDLogger.Log("Error while creating SLDInfoForDeployedVDS:" + e, 7);
      }
      
      try {
		  // On failure the method returns with mIsConfigured still false.
		  xmlForSLD = generateXMLForSLD(vdsInfo);
	  } catch (Exception e)
	  {
			MVDLogger.Log("Error while creating data for SLD:" + e, 7);
			return;
	  }
	  
	  mIsConfigured = true;
    }
    catch (Exception exc)
    {
      MVDLogger.Log("Error while creating configuration for SLD:" + exc, 7);
    }
  }

public static void doPublish()
{
	//Publish info
	try{
		// When not configured, nothing is sent and nothing is logged.
		if(mIsConfigured)
		{
			MVDLogger.Log("SLD doPublish", 2);
			SLDInfoUploaderForASJava.getInstance().sendXMLToSLD(xmlForSLD);
		}	
	}
	catch (Exception exc)
	{
	  MVDLogger.Log("Error while publishing SLD info:" + exc, 7);
	  return;
	}
}


  private static String generateXMLForSLD(SLDInfoForDeployedVDS vdsInfo) 
      throws Exception
  {
    // Example: host "vdshost" with lowest port 50000 gives
    // "VDSSystem.SystemHome.vdshost.SAP_ApplicationSystemHTTPServicePort.50000". The same name
    // goes into every endpoint fragment and into the main XML.
    final String cimSystemInstanceName
        = "VDSSystem.SystemHome."
        + vdsInfo._host.getHostName()
        + ".SAP_ApplicationSystemHTTPServicePort."
        + vdsInfo._lowestPort;

    //////////  Generate XML fragment for all required ports/endpoints ///////////

    StringBuffer xmlFragmentForSPMLURLs = new StringBuffer();
    // With no endpoints the fragment stays empty, and the template file is not read.
    if (vdsInfo._spmlEndPoints != null && vdsInfo._spmlEndPoints.length > 0)
    {
      String xmlTemplateForDispatcher
          = Util.readXMLTemplate(TEMPLATE_XML_VDS_SPML_URL);

      for (int i=0; i<vdsInfo._spmlEndPoints.length; i++)
      {
        SLDInfoForVDSSPMLEndPoint spmlEndPoint = vdsInfo._spmlEndPoints[i];
        Properties endPointVariables = new Properties();
        endPointVariables.setProperty("VDS_CIM_SYSTEM_INSTANCE_NAME", cimSystemInstanceName);
        endPointVariables.setProperty("VDS_HOSTNAME_WITHOUT_DOMAIN", vdsInfo._host.getHostName());
        // The zero-based index is what tells the endpoint fragments apart.
        endPointVariables.setProperty("VDS_SPML_ENDPOINT_INDEX", Integer.toString(i));
        endPointVariables.setProperty("VDS_SPML_URL_HTTP", spmlEndPoint._httpURL);
        endPointVariables.setProperty("VDS_SPML_URL_HTTPS", spmlEndPoint._httpsURL);
        xmlFragmentForSPMLURLs.append(Util.processTemplate(xmlTemplateForDispatcher, endPointVariables));
      }
    }

    return generateMainXMLForSLD(vdsInfo,
                                 cimSystemInstanceName,
                                 xmlFragmentForSPMLURLs.toString());
  }
  
  
  
  
  private static void obtainNWLocalProperties()
  {
    try
    {
      InitialContext ctx = new InitialContext();
      MVDLogger.Log("SLD obtainNWLocalProperties - ctx -> " + ctx, 2); 
      // The MBean server is fetched from JNDI under the name "jmx".
      MBeanServer mbs = (MBeanServer) ctx.lookup("jmx");
      MVDLogger.Log("SLD obtainNWLocalProperties - mbs -> " + mbs, 2); 
      // Matches MBeans in any domain whose keys include j2eeType=SAP_J2EEInstance and name=local,
      // plus any other keys.
      ObjectName localInstancePattern = new ObjectName("*:j2eeType=SAP_J2EEInstance,name=local,*");
      MVDLogger.Log("SLD obtainNWLocalProperties - localInstancePattern -> " + localInstancePattern, 2); 
      Set result = mbs.queryNames(localInstancePattern, null);
      MVDLogger.Log("SLD obtainNWLocalProperties - result -> " + result, 2); 
      if (result.isEmpty())
      {
        MVDLogger.Log("Did not find local instance MBean. Cannot determine local hostname and HTTP(S) port numbers.", 2);
        return;
      }

      // If several instances match, only the first one the iterator returns is used.
      ObjectName localInstanceON = (ObjectName) result.iterator().next();
      MVDLogger.Log("SLD obtainNWLocalProperties - localInstanceON -> " + localInstanceON, 2); 
      String hostName = (String) mbs.getAttribute(localInstanceON, "Host");
      // A non-Integer attribute throws here. Fields assigned before the failing step keep their
      // new values, and later ones keep their old values.
      mHttpPort = (Integer)  mbs.getAttribute(localInstanceON, "HttpPort");
      mHttpsPort = (Integer)  mbs.getAttribute(localInstanceON, "HttpsPort");
      mHost = InetAddress.getByName(hostName);
      MVDLogger.Log("SLD obtainNWLocalProperties - hostName -> " + hostName + ", mHttpPort -> " + mHttpPort + ", mHttpsPort -> " + mHttpsPort + ", mHost -> " + mHost, 2); 
    }
    catch (Exception exc)
    {
      // Logged at level 2 rather than the error level 7, and doConfigure carries on with whatever
      // host and port values it already has.
      MVDLogger.Log("Error while obtaining local NW properties: " + exc, 2);
    }
  }

}
