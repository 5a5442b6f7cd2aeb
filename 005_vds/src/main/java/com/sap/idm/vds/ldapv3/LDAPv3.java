package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Type;

import java.io.PrintStream;

/**
 * Interface LDAPv3: implemented by every type of the ASN.1 module
 * Lightweight-Directory-Access-Protocol-V3 (RFC 4511, appendix B).
 */
public interface LDAPv3 extends ASN1Type {

    /** Print an ASN.1 value, nested values indented by <tt>indent</tt>.
     */
    public void print( PrintStream os, int indent );

} // LDAPv3
