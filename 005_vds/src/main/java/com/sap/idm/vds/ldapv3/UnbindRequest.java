/*
 * Represents an unbind request, which carries no data: decode and encode only read or write a NULL
 * under an implicit tag. The value field is not used by decode, encode or print, and the copy
 * constructor leaves it null.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.ASN1Type;

import java.io.PrintStream;

public class UnbindRequest implements LDAPv3 {
   public ASN1Type value = null; 

   public UnbindRequest () {
   }

// ###############  implementation of the CTOR for cloning starts here ###############
   public UnbindRequest (ASN1Type arg) {
      value = arg;
   }

   /**
    * arg's value is not carried over.
    */
   public UnbindRequest (UnbindRequest arg) {
      value = null;
   }
// ###############  implementation of the CTOR for cloning ends here #################

   public void decode(ASN1Decoder dec) throws ASN1Exception {
     // The tag must be set before decodeNull so the NULL is matched under it.
     dec.nextIsImplicit(ASN1Decoder.makeTag(1, 2));
     dec.decodeNull();
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
     enc.nextIsImplicit(ASN1Encoder.makeTag(1, 2));
     enc.encodeNull();
   }

   public void print(PrintStream os) {
      print(os, 0);
   }

   /**
    * indent is ignored because the output is always the single word NULL.
    */
   public void print(PrintStream os, int indent) {
     os.print("NULL");

   }
}
