/*
 * Holds the ordered substring pieces of a substring filter as a Vector of
 * SubstringFilterSeqOfChoice. They are filled from ASN.1 input, from a '*'-separated pattern, or
 * by copying. encode writes the pieces in Vector order inside a SEQUENCE OF. print dumps each
 * choice by delegating to its own print.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class SubstringFilterSeqOf extends Vector implements LDAPv3 {
   public SubstringFilterSeqOf () {
   }

// ###############  implementation of the CTOR for cloning starts here ###############
   public SubstringFilterSeqOf (SubstringFilterSeqOf arg) {
      int ls = arg.size();
      SubstringFilterSeqOfChoice tmp;
      for (int x = 0; x < ls; ++x) {
         tmp = (SubstringFilterSeqOfChoice) arg.elementAt(x);
         this.addElement(new SubstringFilterSeqOfChoice(tmp));
      }
   }
// ###############  implementation of the CTOR for cloning ends here #################
   public SubstringFilterSeqOf (String mal) {
		Vector v3 = MVDUtil.splitString(mal, "*");
		int ls = v3.size();
		int uselast = ls -1;
		String thePart=(String)v3.elementAt(0);
		if (thePart.length()>0)
			this.addElement((new SubstringFilterSeqOfChoice(thePart+"*")));				  
		for(int x=1;x<ls-1;++x) {
			thePart=(String)v3.elementAt(x);
			if (thePart.length()>0)
				this.addElement((new SubstringFilterSeqOfChoice("*"+thePart+"*")));
		}	
				// Element ls-1 is read again even when it is element 0, as happens for a pattern
				// with no '*'.
				thePart=(String)v3.elementAt(ls-1);
		if (thePart.length()>0)
		this.addElement((new SubstringFilterSeqOfChoice("*"+thePart)));	   
   }



   public void decode(ASN1Decoder dec) throws ASN1Exception {
      int seq_of_nr = dec.decodeSequenceOf();
      // endOf serves as the loop test and is true once the SEQUENCE OF content is consumed;
      // decoded choices are appended after any existing ones.
      while( ! dec.endOf(seq_of_nr) ) {
         SubstringFilterSeqOfChoice tmp = new SubstringFilterSeqOfChoice();
         tmp.decode(dec);
         this.addElement(tmp);
      }
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      int seq_of_nr = enc.encodeSequenceOf();
      int ls = this.size();
      for(int x = 0; x < ls; ++x) {
         ((SubstringFilterSeqOfChoice)this.elementAt(x)).encode(enc);
      }
      enc.endOf(seq_of_nr);
   }

   public void print(PrintStream os) {
      print(os, 0);
   }

   /**
    * Each choice is printed two spaces deeper, with comma-newline separators and a newline only
    * after the last.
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
         ((SubstringFilterSeqOfChoice)e.nextElement()).print(os, indent + 2);
         if(! e.hasMoreElements()) {
            os.println();
         }
      }
      for(int ii = 0; ii < indent; ii ++) { os.print(' '); }
      os.print('}');
   }
}
