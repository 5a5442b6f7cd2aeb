/*
 * Assembles the XML document registered with the SLD from three classpath templates: one fragment
 * for each dispatcher, one for each event agent, and a main template that receives both
 * concatenated fragment strings as IC_DISPATCHERS_XML and IC_EVENTAGENTS_XML. Util.processTemplate
 * fills every template and throws if a placeholder has no value or a supplied key is never used,
 * so the keys set here must match each template's placeholders exactly. The fragments are built
 * first because the main template can only be processed once both strings exist.
 */
package com.sap.idm.jmx.sldreg;

import com.sap.idm.jmx.sldreg.common.ProductVersion;
import com.sap.idm.jmx.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.jmx.sldreg.common.Util;
import com.sap.idm.jmx.sldreg.ic.SLDInfoForICRuntime;
import com.sap.idm.jmx.sldreg.ic.SLDInfoForIdentityCenter;

import java.util.Properties;

public class SLDUtil
{

    /**
     * Used as the class-name template value and also passed twice as the class inputs to
     * getSoftwareElementID, so changing it changes every generated dispatcher and agent element
     * ID.
     */
    private static final String CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS =
        "SAP_StandaloneJavaSystem";
    /**
     * Resource names are resolved through the class loader by Util.readXMLTemplate, so they have
     * no leading slash and must match the package path inside the JAR.
     */
    private static final String TEMPLATE_XML_IC_DISPATCHER =
        "com/sap/idm/jmx/sldreg/ic/template_ic_dispatcher.xml";
    private static final String TEMPLATE_XML_IC_EVENTAGENT =
        "com/sap/idm/jmx/sldreg/ic/template_ic_eventagent.xml";
    private static final String TEMPLATE_XML_IC_MAIN =
        "com/sap/idm/jmx/sldreg/ic/template_ic_main.xml";

    
    /**
     * Throws if a template cannot be read, a placeholder lacks a value, or a key goes unused.
     * Properties rejects null values, so a null database name, runtime name or build number fails
     * with a NullPointerException while the maps are filled.
     */
    protected static String generateXMLForSLD( SLDInfoForIdentityCenter icInfo )
        throws Exception
    {
        // Build XML for dispatchers
        StringBuffer xmlFragmentForDispatchers = new StringBuffer();
        // A null or empty array leaves the fragment empty, and the empty string is still an
        // accepted value for IC_DISPATCHERS_XML in the main template. The template is read once
        // and reused for every dispatcher.
        if (icInfo._dispatchers != null && icInfo._dispatchers.length > 0) {
            String xmlTemplateForDispatcher =
                Util.readXMLTemplate( TEMPLATE_XML_IC_DISPATCHER );
            for (int i = 0; i < icInfo._dispatchers.length; ++i) {
                SLDInfoForICRuntime dispatcherInfo = icInfo._dispatchers[i];
                // Pads the int to three digits, so 2 becomes "002", which getSupportPackageName
                // turns into "SP002".
                String spVersion =
                    Util.getSupportPackageVersion( dispatcherInfo._icrtSupportPackage );
                // Version data comes from each dispatcher's own runtime record, so these product
                // values can differ from the design-time values used in the main template.
                SoftwareComponentVersion swCompVersion =
                    dispatcherInfo._icrtVersion;
                ProductVersion productVersion =
                    swCompVersion.getProductVersion();
                Properties dispatcherVariables = new Properties();
                dispatcherVariables.setProperty( "IDM_PRODUCT_VERSION",
                                                 productVersion.getVersion() );
                dispatcherVariables.setProperty( "IDM_PRODUCT_ID_NUMBER",
                    productVersion.ProductIdentifyingNumber() );
                dispatcherVariables.setProperty( "ICRT_SWCOMP_VERSION",
                                                 swCompVersion.getVersion() );
                dispatcherVariables.setProperty( "ICRT_SWCOMP_NAME",
                    swCompVersion.getSoftwareComponentName() );
                dispatcherVariables.setProperty( "ICRT_SWCOMP_ELEMENT_TYPE_ID",
                    swCompVersion.getElementTypeID() );
                dispatcherVariables.setProperty( "ICRT_SWCOMP_SP_NAME",
                    Util.getSupportPackageName( spVersion ) );
                dispatcherVariables.setProperty( "ICRT_SWCOMP_SP_VERSION",
                                                 spVersion );
                // The database values are repeated in every fragment, so each dispatcher entry
                // carries the database it belongs to.
                dispatcherVariables.setProperty( "DB_NAME", icInfo._dbName );
                dispatcherVariables.setProperty( "DB_HOSTNAME_WITHOUT_DOMAIN",
                    icInfo._dbHost.getHostName() );
                dispatcherVariables.setProperty( "DISPATCHER_NAME",
                    dispatcherInfo._name );
                dispatcherVariables.setProperty(
                    "DISPATCHER_HOSTNAME_WITHOUT_DOMAIN",
                    dispatcherInfo._host.getHostName() );
                dispatcherVariables.setProperty( "DISPATCHER_HOSTNAME_FQDN",
                    dispatcherInfo._host.getCanonicalHostName() );
                dispatcherVariables.setProperty( "DISPATCHER_BUILD_NUMBER",
                    dispatcherInfo._icRTBuildNumber );
                dispatcherVariables.setProperty(
                    "DISPATCHER_CIM_SYSTEM_CLASS_NAME",
                    CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS );
                // Built from the short host name. For database IDM and dispatcher d1 on host h1
                // this gives
                // "ICDispatcherSystem.ApplicationSystemUsingDB.IDM.DispatcherName.d1.SystemHome.h1",
                // and changing any of the three parts yields a different system.
                String cimSystemInstanceName =
                    "ICDispatcherSystem.ApplicationSystemUsingDB."
                        + icInfo._dbName + ".DispatcherName."
                        + dispatcherInfo._name + ".SystemHome."
                        + dispatcherInfo._host.getHostName();
                dispatcherVariables.setProperty(
                    "DISPATCHER_CIM_SYSTEM_INSTANCE_NAME",
                    cimSystemInstanceName );
                // Takes the MD5 of the lowercased class name, the class name again and the
                // instance name, and formats it as 32 hex digits grouped 8-4-4-4-12. The same
                // inputs always give the same ID, so repeated registrations describe the same
                // element.
                String systemSoftwareElementID =
                    Util.getSoftwareElementID(
                        CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS,
                        CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS,
                        cimSystemInstanceName );
                dispatcherVariables.setProperty(
                    "DISPATCHER_SYSTEM_SOFTWARE_ELEMENT_ID",
                    systemSoftwareElementID );
                // Fragments are appended back to back in array order, with no separator.
                xmlFragmentForDispatchers
                    .append( Util.processTemplate( xmlTemplateForDispatcher,
                                                   dispatcherVariables ) );
            }
        }
        
        // Build XML for Event Agents
        StringBuffer xmlFragmentForEventAgents = new StringBuffer();
        // Mirrors the dispatcher loop but uses AGENT_ keys, which must match the event agent
        // template's placeholders.
        if (icInfo._eventAgents != null && icInfo._eventAgents.length > 0) {
            String xmlTemplateForEventAgent =
                Util.readXMLTemplate( TEMPLATE_XML_IC_EVENTAGENT );
            for (int i = 0; i < icInfo._eventAgents.length; ++i) {
                SLDInfoForICRuntime agentInfo = icInfo._eventAgents[i];
                String spVersion =
                    Util.getSupportPackageVersion( agentInfo._icrtSupportPackage );
                SoftwareComponentVersion swCompVersion =
                    agentInfo._icrtVersion;
                ProductVersion productVersion =
                    swCompVersion.getProductVersion();
                Properties agentVariables = new Properties();
                agentVariables.setProperty( "IDM_PRODUCT_VERSION",
                                                 productVersion.getVersion() );
                agentVariables.setProperty( "IDM_PRODUCT_ID_NUMBER",
                    productVersion.ProductIdentifyingNumber() );
                agentVariables.setProperty( "ICRT_SWCOMP_VERSION",
                                                 swCompVersion.getVersion() );
                agentVariables.setProperty( "ICRT_SWCOMP_NAME",
                    swCompVersion.getSoftwareComponentName() );
                agentVariables.setProperty( "ICRT_SWCOMP_ELEMENT_TYPE_ID",
                    swCompVersion.getElementTypeID() );
                agentVariables.setProperty( "ICRT_SWCOMP_SP_NAME",
                    Util.getSupportPackageName( spVersion ) );
                agentVariables.setProperty( "ICRT_SWCOMP_SP_VERSION",
                                                 spVersion );
                agentVariables.setProperty( "DB_NAME", icInfo._dbName );
                agentVariables.setProperty( "DB_HOSTNAME_WITHOUT_DOMAIN",
                    icInfo._dbHost.getHostName() );
                agentVariables.setProperty( "AGENT_NAME",
                    agentInfo._name );
                agentVariables.setProperty(
                    "AGENT_HOSTNAME_WITHOUT_DOMAIN",
                    agentInfo._host.getHostName() );
                agentVariables.setProperty( "AGENT_HOSTNAME_FQDN",
                    agentInfo._host.getCanonicalHostName() );
                agentVariables.setProperty( "AGENT_BUILD_NUMBER",
                    agentInfo._icRTBuildNumber );
                agentVariables.setProperty(
                    "AGENT_CIM_SYSTEM_CLASS_NAME",
                    CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS );
                // The different prefix and the EventAgentName segment keep an agent's instance
                // name, and therefore its element ID, distinct from a dispatcher with the same
                // name on the same host.
                String cimSystemInstanceName =
                    "ICEventAgentSystem.ApplicationSystemUsingDB."
                        + icInfo._dbName + ".EventAgentName."
                        + agentInfo._name + ".SystemHome."
                        + agentInfo._host.getHostName();
                agentVariables.setProperty(
                    "AGENT_CIM_SYSTEM_INSTANCE_NAME",
                    cimSystemInstanceName );
                String systemSoftwareElementID =
                    Util.getSoftwareElementID(
                        CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS,
                        CIM_CLASS_FOR_EVENT_AGENT_AND_DISPATCHER_SYSTEMS,
                        cimSystemInstanceName );
                agentVariables.setProperty(
                    "AGENT_SYSTEM_SOFTWARE_ELEMENT_ID",
                    systemSoftwareElementID );
                xmlFragmentForEventAgents
                    .append( Util.processTemplate( xmlTemplateForEventAgent,
                                                   agentVariables ) );
            }
        }
        
        // Build XML for IC and put together with the XML for dispatchers 
        // and Event Agents
        String xmlForSLD = Util.readXMLTemplate( TEMPLATE_XML_IC_MAIN );
        // The main system uses the design-time (_icdt) version and support package, not any
        // runtime record.
        String spVersion =
            Util.getSupportPackageVersion( icInfo._icdtSupportPackage );
        SoftwareComponentVersion swCompVersion = icInfo._icdtVersion;
        ProductVersion productVersion = swCompVersion.getProductVersion();
        Properties xmlVariables = new Properties();
        xmlVariables.setProperty( "IDM_PRODUCT_VERSION",
                                      productVersion.getVersion() );
        xmlVariables.setProperty( "IDM_PRODUCT_ID_NUMBER",
            productVersion.ProductIdentifyingNumber() );
        xmlVariables.setProperty( "ICDT_SWCOMP_VERSION",
                                      swCompVersion.getVersion() );
        xmlVariables.setProperty( "ICDT_SWCOMP_NAME",
            swCompVersion.getSoftwareComponentName() );
        xmlVariables.setProperty( "ICDT_SWCOMP_ELEMENT_TYPE_ID",
            swCompVersion.getElementTypeID() );
        xmlVariables.setProperty( "ICDT_SWCOMP_SP_NAME",
            Util.getSupportPackageName( spVersion ) );
        xmlVariables.setProperty( "ICDT_SWCOMP_SP_VERSION",
                                      spVersion );
        xmlVariables.setProperty( "DB_NAME", icInfo._dbName );
        // DB_TYPE and DB_HOSTNAME_FQDN are set only here and not in the fragment maps.
        xmlVariables.setProperty( "DB_TYPE", icInfo._dbType );
        xmlVariables.setProperty( "DB_HOSTNAME_WITHOUT_DOMAIN",
            icInfo._dbHost.getHostName() );
        xmlVariables.setProperty( "DB_HOSTNAME_FQDN",
            icInfo._dbHost.getCanonicalHostName() );
        xmlVariables.setProperty( "ICDT_SCHEMA_VERSION",
            icInfo._icDTSchemaVersion );
        xmlVariables.setProperty( "ICDT_PROCEDURES_VERSION",
            icInfo._icDTProceduresVersion );
        // Inserted as plain values. processTemplate scans only the template text, so it does not
        // search the already filled fragments for placeholders again.
        xmlVariables.setProperty( "IC_DISPATCHERS_XML",
            xmlFragmentForDispatchers.toString() );
        xmlVariables.setProperty( "IC_EVENTAGENTS_XML",
            xmlFragmentForEventAgents.toString() );
        // The result is the complete document that callers pass to sendXMLToSLD.
        return Util.processTemplate( xmlForSLD, xmlVariables );
    }

}
