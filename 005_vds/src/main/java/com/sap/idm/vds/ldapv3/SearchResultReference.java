/*
 * Holds a search result reference as a Vector of raw octet strings. decode appends each octet
 * string found inside an implicitly tagged SEQUENCE OF. encode writes the elements back in Vector
 * order. print dumps them in hex, one per line. Every element must be a byte[], because encode,
 * print and the copy constructor cast to it.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class SearchResultReference extends Vector implements LDAPv3 {
   public SearchResultReference () {
   }

// ###############  implementation of the CTOR for cloning starts here ###############
   public SearchResultReference (SearchResultReference arg) {
      int ls = arg.size();
      byte[] tmp;
      byte[] newOne;
      for (int x = 0; x < ls; ++x) {
         tmp = (byte[]) arg.elementAt(x);
         newOne = new byte[tmp.length];
         System.arraycopy(tmp, 0, newOne, 0, tmp.length);  
         addElement(newOne);
      }
   }
// ###############  implementation of the CTOR for cloning ends here #################

   public void decode(ASN1Decoder dec) throws ASN1Exception {
      // The tag is set before decodeSequenceOf so the header is read under it.
      dec.nextIsImplicit(ASN1Decoder.makeTag(1, 19));
      int seq_of_nr = dec.decodeSequenceOf();
      // Here endOf is the loop test, true once the SEQUENCE OF content is used up; decoding into a
      // non-empty instance adds to the existing elements.
      while( ! dec.endOf(seq_of_nr) ) {
         byte[] tmp = dec.decodeOctetString();
         this.addElement(tmp);
      }
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      enc.nextIsImplicit(ASN1Encoder.makeTag(1, 19));
      int seq_of_nr = enc.encodeSequenceOf();
      int ls = this.size();
      for(int x = 0; x < ls; ++x) {
         enc.encodeOctetString((byte[])this.elementAt(x));
      }
      // Closes the SEQUENCE OF opened above; the elements must all be written before this call.
      enc.endOf(seq_of_nr);
   }

   public void print(PrintStream os) {
      print(os, 0);
   }

   /**
    * Elements are separated by a comma and newline, and a newline follows only the last one; an
    * empty Vector prints the header line and then the closing brace.
    */
   public void print(PrintStream os, int indent) {
      Enumeration e = this.elements();
      boolean nonePrinted = true;
      os.println("{ -- SEQUENCE OF --");
      while(e.hasMoreElements()) {
         if(! nonePrinted) {
            os.println(',');
         }
         nonePrinted = false;
         for(int ii = 0; ii < indent + 2; ii ++) { os.print(' '); }
         try {
            (new HexOutputStream(os)).write((byte[]) e.nextElement());
         }
         catch(IOException ex) {
            os.print("( unprintable OCTET STRING value )");
         }
         if(! e.hasMoreElements()) {
            os.println();
         }
      }
      for(int ii = 0; ii < indent; ii ++) { os.print(' '); }
      os.print('}');
   }
}
