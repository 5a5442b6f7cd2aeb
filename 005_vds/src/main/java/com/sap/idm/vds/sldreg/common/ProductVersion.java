package com.sap.idm.vds.sldreg.common;

/**
 * 
 * Enumeration for the used product version (7.0 or 7.1). Each product version is identified by its
 * proprietary 20 character product identifying number.
 * 
 */
public class ProductVersion {

	// the following constants represent the supported product versions

	public static final ProductVersion IDM_70 = new ProductVersion ("7.0", "01200615320900001504");
	/**
	 * Only these two instances exist because both constructors are private, so callers may compare
	 * versions with ==.
	 */
	public static final ProductVersion IDM_71 = new ProductVersion ("7.1", "01200314690900001014");

	private String _version;
	private String _productIdentifyingNumber;

	/**
	 * Unused no-argument constructor; being private, it blocks creation of unlisted versions from
	 * outside.
	 */
	private ProductVersion () {
		super ();
	}

	private ProductVersion (String version, String productIdentifyingNumber) {
		super ();
		_version = version;
		_productIdentifyingNumber = productIdentifyingNumber;
	}

	/**
	 * @return a string containing the Identity Center version - e.g. "7.0"
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * @return the proprietary product identifying number as a 20 character string
	 */
	public String ProductIdentifyingNumber() {
		return _productIdentifyingNumber;
	}

}
