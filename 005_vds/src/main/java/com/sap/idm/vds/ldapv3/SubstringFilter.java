/*
 * Models a substring filter: an attribute name plus an ordered list of initial, any and final
 * pieces. It can be built from ASN.1 input or from an "attr=pattern" string, and encoded back.
 * fixFilter rewrites the attribute name against mapping tables and may replace it with a marker
 * name. The marker makes toURL, toDBFilter and toIdSFilter return a fixed placeholder, while
 * testFilter evaluates the filter against an in-memory value map. GetResString rebuilds the '*'
 * pattern that the three text renderers share.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.util.MxSPMLv2_Util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

public class SubstringFilter implements LDAPv3 {
   public byte[] type; 
   public SubstringFilterSeqOf substrings = new SubstringFilterSeqOf(); 

   public SubstringFilter () {
   }

// ###############  implementation of the CTOR for cloning starts here ###############
   public SubstringFilter (SubstringFilter arg) {
      type = new byte[arg.type.length];
      System.arraycopy(arg.type, 0, type, 0, arg.type.length);
      substrings = new SubstringFilterSeqOf(arg.substrings);
   }
// ###############  implementation of the CTOR for cloning ends here #################
   public SubstringFilter (String mal) {
      Vector v2 = MVDUtil.splitString(mal,"=");
      byte[] value = MVDUtil.ToUTF8((String) v2.elementAt(0));
      type = new byte[value.length];
      System.arraycopy(value, 0, type, 0, value.length);
      substrings = new SubstringFilterSeqOf((String) v2.elementAt(1));
   }

   /**
    * No implicit tag is set, so the enclosing filter choice has to set any tag before calling
    * this.
    */
   public void decode(ASN1Decoder dec) throws ASN1Exception {
      int seq_nr = dec.decodeSequence();
      type = dec.decodeOctetString();
      substrings.decode(dec); 
      dec.endOf(seq_nr);
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      int seq_nr = enc.encodeSequence();
      enc.encodeOctetString(type);
      substrings.encode(enc); 
      enc.endOf(seq_nr);
   }

   public void print(PrintStream os) {
      print(os, 0);
   }

   public void print(PrintStream os, int indent) {
      os.println("{ -- SEQUENCE --");
      for(int ii = 0; ii < indent + 2; ii ++) { os.print(' '); }
      os.print("type = ");
      try {
         (new HexOutputStream(os)).write(type);
      }
      catch(IOException ex) {
         os.print("( unprintable OCTET STRING value )");
      }
      os.println(',');
      for(int ii = 0; ii < indent + 2; ii ++) { os.print(' '); }
      os.print("substrings = ");
      substrings.print(os, indent + 2);
      os.println();
      for(int ii = 0; ii < indent; ii ++) { os.print(' '); }
      os.print('}');
   }

	/**
	 * Example: type "cn" with initial "ab", any "cd" and final "ef" gives "(cn=ab*cd*ef)", and an
	 * empty substring list gives "(cn=*)".
	 */
	public String toURL() {
	    String resString = "";
		String sss = MVDUtil.FromUTF8(this.type);
		// These names come from fixFilter and short-circuit to fixed placeholder filters.
		if (sss.equalsIgnoreCase("INVALIDATTR")) return "(INVALIDFILTER)";
		if (sss.equalsIgnoreCase("IGNOREDATTR")) return "(IGNOREDFILTER)";
		int ls = this.substrings.size();
		if (ls > 0) {
			resString = this.GetResString(ls, true);
		}
		else {
			resString = "*";
		}
		// Collapses doubled stars, which can arise when a piece value itself ends or starts with
		// '*'.
		resString = MVDUtil.replace(resString, "**", "*");
	    resString = "(" + sss +"=" + resString + ")";
		return resString;
	}

	/**
	 * Builds the pattern in element order: initial is prepended, any is appended as "*x*", and
	 * final is appended. A separating '*' is added only when one is not already present. For
	 * initial "ab" then any "cd": "" becomes "ab*", which becomes "ab*cd*". aURL selects
	 * filter-value escaping for each piece.
	 */
	private String GetResString(int ls, boolean aURL) {
		String resString="";
		SubstringFilterSeqOfChoice sfqHelp;
		for (int x = 0; x < ls; ++x) {
			sfqHelp = (SubstringFilterSeqOfChoice)this.substrings.elementAt(x);
			if (sfqHelp.choiceId == 0) 
				if (resString.startsWith("*"))
					resString=part(sfqHelp.initial, aURL)+resString;
				else
					resString=part(sfqHelp.initial, aURL)+"*"+resString;
			else if (sfqHelp.choiceId == 1)
				if (resString.endsWith("*"))
					resString=resString + part(sfqHelp.any, aURL)+"*";
				else
					resString=resString + "*" + part(sfqHelp.any, aURL)+"*";
			else if (sfqHelp.choiceId == 2)
				if (resString.endsWith("*"))
					resString=resString+part(sfqHelp.final1, aURL);
				else
					resString=resString+"*"+part(sfqHelp.final1, aURL);
		}
		return resString;
	}

	private static String part(byte[] aValue, boolean aURL) {
		return aURL ? MxSPMLv2_Util.escapeFilterValue(MVDUtil.FromUTF8(aValue)) : MVDUtil.FromUTF8(aValue);
	}

		/**
		 * Renders as an SQL LIKE clause, for example cn like 'ab*cd' with a trailing space; the
		 * wildcards stay as '*'.
		 */
		public String toDBFilter(MVDDataSource ds) {
			 String resString="";
		String sss = MVDUtil.FromUTF8(this.type);
		if (sss.equalsIgnoreCase("INVALIDATTR")) return "(INVALIDFILTER)";
		if (sss.equalsIgnoreCase("IGNOREDATTR")) return "(IGNOREDFILTER)";
		int ls = this.substrings.size();
		if (ls > 0) {
			resString = this.GetResString(ls, false);
		}
		else {
			resString = "*";
		}
		String tmpVal="";
		// For case-sensitive sources, the lowercased name is looked up to find the column name
		// spelled with the right case; if there is no entry, the name is kept.
		if (ds.IsCaseSensitive()) {
			java.util.HashMap sensh = ds.CaseSensitivityMap();
			if (sensh != null) {
				tmpVal = (String)ds.CaseSensitivityMap().get(sss.toLowerCase()); 
				if (tmpVal != null)
					sss = tmpVal;
			}
		}
		
		// The column is wrapped in quote characters only when DS_DO_DBQUOTE is "true" and both the
		// left and right quote parameters exist.
		tmpVal=(String)ds.ParamFields().get("DS_DO_DBQUOTE");
		if (tmpVal!=null)	
			if (tmpVal.equalsIgnoreCase("true")) {
				tmpVal=(String)ds.ParamFields().get("DS_LEFT_QUOTECHAR");
				String rq=(String)ds.ParamFields().get("DS_RIGHT_QUOTECHAR");
				if (tmpVal!=null && rq!=null) 
					sss= tmpVal+sss+rq;				
			}

		
		resString = MVDUtil.replace(resString, "**", "*");
		// Doubling single quotes keeps a value such as O'Neil inside the SQL literal as O''Neil.
		resString = MVDUtil.replace(resString, "'", "''");
	    resString = sss +" like '" + resString + "' ";
		return resString;
	}
	
	/**
	 * Produces a subquery selecting entry keys whose identifier attribute of this name has a
	 * search value LIKE the pattern; both the name and the pattern have their single quotes
	 * doubled.
	 */
	public String toIdSFilter() {
		String resString = "";
			String sss = MVDUtil.FromUTF8(this.type);
			if (sss.equalsIgnoreCase("INVALIDATTR")) return "(INVALIDFILTER)";
			if (sss.equalsIgnoreCase("IGNOREDATTR")) return "(IGNOREDFILTER)";
			int ls = this.substrings.size();
			if (ls > 0) {
				resString = this.GetResString(ls, false);
			}
			else {
				resString = "*";
			}
			resString = MVDUtil.replace(resString, "**", "*");
			resString = MVDUtil.replace(resString, "'", "''");
			sss = MVDUtil.replace(sss, "'", "''");
			resString = "mskey in (select mskey from mxiv_entries where attrname='"	+ sss + "' and is_id=1 " + "and searchvalue like '" + resString	+ "')";
			return resString;
	}
   
 	/**
 	 * Lookups use the lowercased name unless hmInMapping renames it; the mapped value is then used
 	 * exactly as stored for the hmIgnored and hmAvailable lookups.
 	 */
 	public void fixFilter(java.util.HashMap hmAvailable,java.util.HashMap hmIgnored,java.util.HashMap hmInMapping) {
	   String sss = MVDUtil.FromUTF8(this.type).toLowerCase();
          
	  if (hmInMapping != null && hmInMapping.containsKey(sss)) {
	  	this.type = MVDUtil.ToUTF8((String)hmInMapping.get(sss));
        sss = MVDUtil.FromUTF8(this.type);
      }   
     
	  if (hmIgnored != null && hmIgnored.containsKey(sss))  {
		  this.type = MVDUtil.ToUTF8("IGNOREDATTR");
		  return;
	  } 
	  
	   
	  // With an availability map, an unknown name becomes INVALIDATTR, a String value replaces the
	  // name, and a Vector value contributes its first element. Other value types leave the name
	  // unchanged. Without this map, the name stays as mapped.
	  if (hmAvailable != null)  {
		 Object sVal = hmAvailable.get(sss);
		 if (sVal == null)
			this.type = MVDUtil.ToUTF8("INVALIDATTR");
		 else if (sVal instanceof String)
			 this.type = MVDUtil.ToUTF8((String)sVal);
		 else if  (sVal instanceof Vector)
			 this.type = MVDUtil.ToUTF8((String)((Vector)sVal).elementAt(0));
		  return;
	  }

  }

   
	/**
	 * Returns defaultNonExisting when the attribute is absent from hmTestOn. Otherwise the
	 * comparison ignores case and every piece must occur in the stored String value, so the order
	 * of pieces is not checked. An empty piece list yields false.
	 */
	public boolean testFilter(java.util.HashMap hmTestOn, boolean defaultNonExisting) {
	   String sss = MVDUtil.FromUTF8(this.type).toLowerCase();
	   boolean retVal=false;
          
	  if (hmTestOn != null && hmTestOn.containsKey(sss)) {
		String sVal = ((String)hmTestOn.get(sss)).toLowerCase();
	  	
		int ls = this.substrings.size();
		String sComp="";
		SubstringFilterSeqOfChoice sfqHelp;
		for (int x = 0; x < ls; ++x) {
			sfqHelp = (SubstringFilterSeqOfChoice)this.substrings.elementAt(x);
			// Initial and final pieces only match where the stored value has '|' directly before
			// or after them. For example, in "|abc|" the initial "ab" is found as "|ab" and the
			// final "bc" as "bc|".
			if (sfqHelp.choiceId == 0) 
				sComp="|"+MVDUtil.FromUTF8(sfqHelp.initial).toLowerCase();
			else if (sfqHelp.choiceId == 1) {
				sComp=MVDUtil.FromUTF8(sfqHelp.any).toLowerCase();
			}
			else if (sfqHelp.choiceId == 2)
				sComp=MVDUtil.FromUTF8(sfqHelp.final1).toLowerCase()+"|";
			if ( sVal.indexOf(sComp)>-1) 
			{
				retVal=true;
			}
			else 
			{
				retVal=false;
				   return retVal;
			}
		}
		return retVal;
	  }
	  else  
       return defaultNonExisting; 
   }
}
