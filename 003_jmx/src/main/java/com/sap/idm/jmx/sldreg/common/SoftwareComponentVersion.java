/*
 * A fixed catalog of software component versions. Each one ties a ProductVersion to a component
 * name, a version string and an element type ID. The constructors are private, so the public
 * constants are the only instances. SLDUtil reads them through the getters to fill the ICRT_ and
 * ICDT_ template variables and, through getProductVersion, the IDM_PRODUCT_ values.
 */
package com.sap.idm.jmx.sldreg.common;

public class SoftwareComponentVersion
{

    /*
     * Software Component Versions of the components for
     * Identity Center and Virtual Directory Server  
     */
    private static final String SW_COMP_NAME_IC_70_ONLY =
        "IDENTITYCENTER";
    /**
     * The design-time and runtime names are used only by the 7.1 and 7.2 constants. Release 7.0
     * has the single IC_70 entry under its own name.
     */
    private static final String SW_COMP_NAME_IC_DT =
        "IDENTITYCENTERDT";
    private static final String SW_COMP_NAME_IC_RT =
        "IDENTITYCENTERRT";
    private static final String SW_COMP_NAME_VDS =
        "VIRTDIRSERVER";
    /**
     * With no design-time or runtime split in 7.0, this one constant stands for both.
     */
    public static final SoftwareComponentVersion IC_70 =
        new SoftwareComponentVersion( ProductVersion.IDM_70,
            SW_COMP_NAME_IC_70_ONLY, "7.0",
            "01200314690200006644" );
    public static final SoftwareComponentVersion ICDT_71 =
        new SoftwareComponentVersion( ProductVersion.IDM_71,
            SW_COMP_NAME_IC_DT, "7.1",
            "01200314690200008122" );
    public static final SoftwareComponentVersion ICRT_71 =
        new SoftwareComponentVersion( ProductVersion.IDM_71,
            SW_COMP_NAME_IC_RT, "7.1",
            "01200314690200008121" );
    public static final SoftwareComponentVersion ICDT_72 =
        new SoftwareComponentVersion( ProductVersion.IDM_72,
            SW_COMP_NAME_IC_DT, "7.2",
            "01200314690200012317" );
    public static final SoftwareComponentVersion ICRT_72 =
        new SoftwareComponentVersion( ProductVersion.IDM_72,
            SW_COMP_NAME_IC_RT, "7.2",
            "01200314690200012378" );
    /**
     * The VDS constants reuse the same ProductVersion objects as the identity center constants of
     * the same release, so both components report the same product number.
     */
    public static final SoftwareComponentVersion VDS_70 =
        new SoftwareComponentVersion( ProductVersion.IDM_70,
            SW_COMP_NAME_VDS, "7.0",
            "01200314690200006643" );
    public static final SoftwareComponentVersion VDS_71 =
        new SoftwareComponentVersion( ProductVersion.IDM_71,
            SW_COMP_NAME_VDS, "7.1",
            "01200314690200008123" );
    public static final SoftwareComponentVersion VDS_72 =
        new SoftwareComponentVersion( ProductVersion.IDM_72,
            SW_COMP_NAME_VDS, "7.2",
            "01200314690200012380" );

    /**
     * Set only by the four-argument constructor. With no setters, each constant keeps its values
     * for its whole lifetime.
     */
    private ProductVersion _productVersion;
    private String _swCompName;
    private String _version;
    private String _elementTypeID;

    private SoftwareComponentVersion()
    {
        // Empty
    }

    private SoftwareComponentVersion(
            ProductVersion productVersion, String swCompName,
            String version, String elementTypeID )
    {
        _productVersion = productVersion;
        _swCompName = swCompName;
        _version = version;
        _elementTypeID = elementTypeID;
    }

    public ProductVersion getProductVersion()
    {
        return _productVersion;
    }

    public String getSoftwareComponentName()
    {
        return _swCompName;
    }

    public String getVersion()
    {
        return _version;
    }

    public String getElementTypeID()
    {
        return _elementTypeID;
    }

}
