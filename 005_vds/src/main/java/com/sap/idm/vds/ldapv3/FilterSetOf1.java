package com.sap.idm.vds.ldapv3;

/**
 * Class FilterSetOf1: the SET OF Filter of the or alternative of Filter
 * (which applies its context tag); encoded as FilterSetOf.
 */

public class FilterSetOf1 extends FilterSetOf {

    // Constructors

    public FilterSetOf1() {
    } // constructor

    public FilterSetOf1( FilterSetOf1 other ) {
        super( other );
    } // copy constructor

} // FilterSetOf1
