/*
 * Pairs a product version string with its product identifying number. Both constructors are
 * private, so the three constants below are the only instances, and nothing changes their fields
 * after construction.
 */
package com.sap.idm.jmx.sldreg.common;

public class ProductVersion
{

    /*
     * Product identifying numbers of the IDM versions.
     * VDS and IC have the same product identifying number.
     * 
     */
    public static final ProductVersion IDM_70 =
        new ProductVersion( "7.0", "01200615320900001504" );
    public static final ProductVersion IDM_71 =
        new ProductVersion( "7.1", "01200314690900001014" );
    public static final ProductVersion IDM_72 =
        new ProductVersion( "7.2", "01200314690900002535" );

    private String _version;
    private String _productIdentifyingNumber;

    private ProductVersion()
    {
        // Empty
    }

    private ProductVersion( String version,
            String productIdentifyingNumber )
    {
        _version = version;
        _productIdentifyingNumber = productIdentifyingNumber;
    }
 
    public String getVersion()
    {
        return _version;
    }

    /**
     * Returns the number that SLDUtil writes into the IDM_PRODUCT_ID_NUMBER template variable.
     */
    public String ProductIdentifyingNumber()
    {
        return _productIdentifyingNumber;
    }

}
