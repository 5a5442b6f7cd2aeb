package com.sap.idm.vds.sldreg.common;

/**
 * 
 * Enumeration for the software component versions needed for registering product version
 * 
 */
public class SoftwareComponentVersion {

	// all constants related to a software component version are grouped together
	
	private static final String SW_COMP_NAME_IC_70_ONLY = "IDENTITYCENTER";

	/**
	 * From 7.1 the Identity Center is split into design-time and runtime components; 7.0 has the
	 * single IDENTITYCENTER component.
	 */
	private static final String SW_COMP_NAME_IC_DT_SINCE_71 = "IDENTITYCENTERDT";
	private static final String SW_COMP_NAME_IC_RT_SINCE_71 = "IDENTITYCENTERRT";
	/**
	 * The same name is used for both VDS versions, so the name alone does not identify a constant;
	 * it needs the version or element type ID as well.
	 */
	private static final String SW_COMP_NAME_VDS = "VIRTDIRSERVER";

	/**
	 * Each software component version points to its product version, which must match the version
	 * string passed beside it.
	 */
	public static final SoftwareComponentVersion IC_70 = new SoftwareComponentVersion (ProductVersion.IDM_70, SW_COMP_NAME_IC_70_ONLY, "7.0", "01200314690200006644");
	public static final SoftwareComponentVersion ICDT_71 = new SoftwareComponentVersion (ProductVersion.IDM_71, SW_COMP_NAME_IC_DT_SINCE_71, "7.1", "01200314690200008122");
	public static final SoftwareComponentVersion ICRT_71 = new SoftwareComponentVersion (ProductVersion.IDM_71, SW_COMP_NAME_IC_RT_SINCE_71, "7.1", "01200314690200008121");
	public static final SoftwareComponentVersion VDS_70 = new SoftwareComponentVersion (ProductVersion.IDM_70, SW_COMP_NAME_VDS, "7.0", "01200314690200006643");
	public static final SoftwareComponentVersion VDS_71 = new SoftwareComponentVersion (ProductVersion.IDM_71, SW_COMP_NAME_VDS, "7.1", "01200314690200008123");

	private ProductVersion _productVersion;
	private String _swCompName;
	private String _version;
	private String _elementTypeID;

	/**
	 * Private, so only the constants above can exist.
	 */
	private SoftwareComponentVersion () {
		super ();
	}

	private SoftwareComponentVersion (ProductVersion productVersion, String swCompName, String version, String elementTypeID) {
		super ();
		_productVersion = productVersion;
		_swCompName = swCompName;
		_version = version;
		_elementTypeID = elementTypeID;
	}

	/**
	 * @return the product version this software component version belongs to
	 */
	public ProductVersion getProductVersion () {
		return _productVersion;
	}

	/**
	 * @return a string ("IDENTITYCENTER", "IDENTITYCENTERDT", "IDENTITYCENTERRT", or "VIRTDIRSERVER" - "IDENTITYCENTERDT" and "IDENTITYCENTERRT" since 7.1)
	 */
	public String getSoftwareComponentName() {
		return _swCompName;
	}

	/**
	 * @return a string containing the software component version - e.g. "7.0"
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * @return the element type ID used for registering the software component version.
	 */
	public String getElementTypeID () {
		return _elementTypeID;
	}
}
