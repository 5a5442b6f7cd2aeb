/*
 * Builds the top-level XML document that is sent to the SLD. A subclass passes in its collected
 * host and version data, a CIM system instance name and an XML fragment it has already rendered
 * for its ports or endpoints. The shared generateMainXMLForSLD fills one template with these
 * values and returns the finished text.
 */
package com.sap.idm.vds.sldreg;

import com.sap.idm.vds.sldreg.common.ProductVersion;
import com.sap.idm.vds.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.vds.sldreg.common.Util;
import com.sap.idm.vds.sldreg.vds.SLDInfoForVDSBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

public abstract class VDSSLDReg extends HttpServlet
{
	
	

  // service pack number reported to the SLD
  protected static final int CURR_SERVICE_PACK = 2;

////////////////////////////  XML templates /////////

  private static final String TEMPLATE_XML_VDS_MAIN = "com/sap/idm/vds/sldreg/vds/template_vds_main.xml";


////////// XML generation //////////////////////

  protected static String  generateMainXMLForSLD(SLDInfoForVDSBase vdsInfo,
                                   String cimSystemInstanceName,
                                   String xmlFragmentForPorts) 
                               throws UnsupportedEncodingException, IOException,  Exception
  {
    // The template text is read again on every call, and nothing is cached here.
    final String xmlForSLD = Util.readXMLTemplate(TEMPLATE_XML_VDS_MAIN);
    // The numeric support package from vdsInfo becomes one version string, which feeds both the SP
    // name and the SP version placeholders below.
    final String spVersion = Util.getSupportPackageVersion(vdsInfo._vdsSupportPackage);
    final SoftwareComponentVersion swCompVersion = vdsInfo._vdsVersion;
    final ProductVersion productVersion = swCompVersion.getProductVersion();
    
    // Each key names a placeholder that processTemplate replaces in the template.
    // Properties.setProperty throws NullPointerException on a null value, so a null build number
    // or host name aborts the whole generation.
    Properties xmlVariables = new Properties();
    xmlVariables.setProperty("IDM_PRODUCT_VERSION", productVersion.getVersion());
    xmlVariables.setProperty("IDM_PRODUCT_ID_NUMBER", productVersion.ProductIdentifyingNumber());
    xmlVariables.setProperty("VDS_SWCOMP_VERSION", swCompVersion.getVersion());
    xmlVariables.setProperty("VDS_SWCOMP_NAME", swCompVersion.getSoftwareComponentName());
    xmlVariables.setProperty("VDS_SWCOMP_ELEMENT_TYPE_ID", swCompVersion.getElementTypeID());
    xmlVariables.setProperty("VDS_SWCOMP_SP_NAME", Util.getSupportPackageName(spVersion));
    xmlVariables.setProperty("VDS_SWCOMP_SP_VERSION", spVersion);
    xmlVariables.setProperty("VDS_CIM_SYSTEM_INSTANCE_NAME", cimSystemInstanceName);
    // getHostName gives the plain name, while getCanonicalHostName does a lookup to get the fully
    // qualified name, so the two placeholders can differ.
    xmlVariables.setProperty("VDS_HOSTNAME_WITHOUT_DOMAIN", vdsInfo._host.getHostName());
    xmlVariables.setProperty("VDS_HOSTNAME_FQDN", vdsInfo._host.getCanonicalHostName());
    xmlVariables.setProperty("VDS_BUILD_NUMBER", vdsInfo._buildNumber);
    // The ports fragment is already XML and goes in as one value.
    xmlVariables.setProperty("VDS_ALL_PORTS_XML", xmlFragmentForPorts);
    
    return Util.processTemplate(xmlForSLD, xmlVariables);
  }

}
