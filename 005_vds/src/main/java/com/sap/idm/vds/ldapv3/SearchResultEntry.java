/*
 * Holds one search result entry: the entry name as raw octets plus its partial attribute list.
 * decode and encode read and write the two as one implicitly tagged SEQUENCE, name first, with the
 * attribute list handling its own contents. print writes an indented text dump with the name in
 * hex.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public class SearchResultEntry implements LDAPv3 {
   /**
    * Stays null until decode or direct assignment; the copy constructor needs it non-null in its
    * argument.
    */
   public byte[] objectName; 
   public PartialAttributeList attributes = new PartialAttributeList(); 

   public SearchResultEntry () {
   }

   /**
    * Deep copy: the name bytes are duplicated and the attribute list is rebuilt through its own
    * copy constructor.
    */
   public SearchResultEntry(SearchResultEntry arg) {
      objectName = new byte[arg.objectName.length];
      System.arraycopy(arg.objectName, 0, objectName, 0, arg.objectName.length);
      attributes = new PartialAttributeList(arg.attributes);
   }

   public void decode(ASN1Decoder dec) throws ASN1Exception {
      // The implicit tag must be set before decodeSequence so the sequence header is matched
      // against that tag rather than a plain SEQUENCE tag.
      dec.nextIsImplicit(ASN1Decoder.makeTag(1, 4));
      // seq_nr is the handle that endOf needs to close this sequence once both members are read.
      int seq_nr = dec.decodeSequence();
      objectName = dec.decodeOctetString();
      attributes.decode(dec); 
      dec.endOf(seq_nr);
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      enc.nextIsImplicit(ASN1Encoder.makeTag(1, 4));
      int seq_nr = enc.encodeSequence();
      enc.encodeOctetString(objectName);
      attributes.encode(enc); 
      enc.endOf(seq_nr);
   }

   public void print(PrintStream os) {
      print(os, 0);
   }

   /**
    * indent is the column of the opening line; members are printed two spaces deeper and the
    * closing brace at indent itself.
    */
   public void print(PrintStream os, int indent) {
      os.println("{ -- SEQUENCE --");
      for(int ii = 0; ii < indent + 2; ii ++) { os.print(' '); }
      os.print("objectName = ");
      try {
         (new HexOutputStream(os)).write(objectName);
      }
      catch(IOException ex) {
         os.print("( unprintable OCTET STRING value )");
      }
      os.println(',');
      for(int ii = 0; ii < indent + 2; ii ++) { os.print(' '); }
      os.print("attributes = ");
      attributes.print(os, indent + 2);
      os.println();
      for(int ii = 0; ii < indent; ii ++) { os.print(' '); }
      os.print('}');
   }
}
