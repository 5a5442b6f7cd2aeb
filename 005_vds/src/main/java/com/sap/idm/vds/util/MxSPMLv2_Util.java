package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.filter.MVDFilter;
import com.sap.idm.vds.filter.MVDFilterComplex;
import com.sap.idm.vds.filter.MVDFilterSimple;
import com.sap.idm.vds.filter.MVDFilterSubstring;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.openspml.v2.msg.spml.Request;
import org.openspml.v2.msg.spml.Response;
import org.openspml.v2.profiles.DSMLProfileRegistrar;
import org.openspml.v2.profiles.dsml.And;
import org.openspml.v2.profiles.dsml.ApproxMatch;
import org.openspml.v2.profiles.dsml.DSMLValue;
import org.openspml.v2.profiles.dsml.EqualityMatch;
import org.openspml.v2.profiles.dsml.Filter;
import org.openspml.v2.profiles.dsml.GreaterOrEqual;
import org.openspml.v2.profiles.dsml.LessOrEqual;
import org.openspml.v2.profiles.dsml.Not;
import org.openspml.v2.profiles.dsml.Or;
import org.openspml.v2.profiles.dsml.Present;
import org.openspml.v2.profiles.dsml.Substrings;
import org.openspml.v2.util.xml.ObjectFactory;
import org.openspml.v2.util.xml.ReflectiveDOMXMLUnmarshaller;
import org.openspml.v2.util.xml.ReflectiveXMLMarshaller;
import org.openspml.v2.util.xml.XmlUtil;

/**
 * MxSPMLv2_Util  consists of generic utility methods to support objects
 * related to the org.openspml packages.
 */
public class MxSPMLv2_Util {

    private static String mPatchingMode = "";

    /**
     * Recursive method to analyse and process each filter in a given filter expression.
     */
    public static String getLDAPFilter(Object aFilter, String aPatchingMode) throws Exception {
        mPatchingMode = aPatchingMode;

        String filter = "";

        if (aFilter instanceof Filter) {
            Filter theFilter = (Filter) aFilter;

            //
            // If at a branch, recurse down the tree
            //

            if ((theFilter.getItem() instanceof Or)) {
                Or filterItem = (Or) theFilter.getItem();

                // the loop ends when the index runs past the end of the item array
                try {
                    for (int i = 0; filterItem.getItems()[i] != null; i++) {
                        filter = filter + getLDAPFilter(filterItem.getItems()[i], aPatchingMode);
                    }
                } catch (Exception e) {

                }
                filter = "(|" + filter + ")";
            } else if ((theFilter.getItem() instanceof And)) {
                And filterItem = (And) theFilter.getItem();

                try {
                    for (int i = 0; filterItem.getItems()[i] != null; i++) {
                        filter = filter + getLDAPFilter(filterItem.getItems()[i], aPatchingMode);

                    }
                } catch (Exception e) {
                }
                filter = "(&" + filter + ")";
            } else if ((theFilter.getItem() instanceof Not)) {
                filter = "(" + getLDAPFilterItem((Object) theFilter.getItem()) + ")";
            } else {
                filter = getLDAPFilterItem((Object) theFilter.getItem());
            }
        } else if (aFilter instanceof And || aFilter instanceof Or) {
            Filter nested = new Filter();
            nested.setItem(aFilter instanceof And ? (And) aFilter : (Or) aFilter);
            filter = getLDAPFilter(nested, aPatchingMode);
        } else {
            filter = getLDAPFilterItem(aFilter);
            filter = "(" + filter + ")";
        }
        return filter;
    }


    private static String getLDAPFilterItem(Object aFilter) throws Exception {
        String filter = "";

        if (aFilter instanceof EqualityMatch) {
            EqualityMatch term = (EqualityMatch) aFilter;
            String termName = term.getName();

            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter = termName + '=' + escapeFilterValue(term.getValue().getValue());
        }


        else if (aFilter instanceof ApproxMatch) {
            ApproxMatch term = (ApproxMatch) aFilter;
            String termName = term.getName();

            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter = termName + '=' + escapeFilterValue(String.valueOf(term.getValue()));
        }

        else if (aFilter instanceof Not) {
            Not term = (Not) aFilter;

            filter = "!" + getLDAPFilter(term.getItem(), mPatchingMode);
        }

        else if(aFilter instanceof Present)  {

            Present term = (Present) aFilter;
            String termName = term.getName();
            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter = termName + "=*";
        }


        else if(aFilter instanceof GreaterOrEqual) {

            GreaterOrEqual term = (GreaterOrEqual)aFilter;
            String termName = term.getName();
            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter =  termName +  ">=" + escapeFilterValue(String.valueOf(term.getValue()));
        }
        else if(aFilter instanceof LessOrEqual)  {

            LessOrEqual term = (LessOrEqual) aFilter;
            String termName = term.getName();
            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter = termName + "<=" + escapeFilterValue(String.valueOf(term.getValue()));
        }
        else if(aFilter instanceof Substrings) {
            Substrings term = (Substrings) aFilter;
            String filterVal = "";
            //
            // process all middle substrings present
            //
            DSMLValue[] anyTerms = term.getAny();
            String anyTerm;
            for (int i = 0; i <anyTerms.length; i++) {
                anyTerm = escapeFilterValue(anyTerms[i].getValue());

                filterVal += "*" + anyTerm + '*';
            }

            //
            // process initial substring
            //
            DSMLValue initTerm = term.getInitial();
            if(initTerm!= null)
                filterVal = escapeFilterValue(initTerm.getValue()) + "*" + filterVal;
            //
            // process final substring
            //

            DSMLValue finalTerm = term.getFinal();
            if (finalTerm != null)
                filterVal += '*' + escapeFilterValue(finalTerm.getValue());

            filterVal = MVDUtil.replace(filterVal, "**", "*");
            
            String termName = term.getName();
            if (containsMxDashAttrs(termName)) {
                MVDLogger.Debug("Attribute name before patching " + termName);
                
                termName = MVDUtil.replace(termName, "-", "_");
                termName = MVDUtil.replace(termName, "&#95", "_");
                
                
                MVDLogger.Debug("Attribute name after patching " + termName);
            }
            
            filter = termName + "=" + filterVal;
        }

        return filter;
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP filter value (RFC 4515).
     */
    public static String escapeFilterValue(String aValue) {
        if (aValue == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(aValue.length());
        for (int i = 0; i < aValue.length(); i++) {
            char c = aValue.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Tells whether an attribute name needs its '-' characters replaced by '_',
     * since attribute names in ldap do not contain '-' characters.
     * In "SAP" patching mode only names with an MX prefix qualify,
     * otherwise any name containing a '-'.
     */

    private static boolean containsMxDashAttrs(String aSource) {

        if (aSource == null ) {
                return false;
        }

        if ( mPatchingMode.equalsIgnoreCase( "SAP" ) ) {
                        
                        if (aSource.startsWith("MXREF-") || aSource.startsWith("mxref-"))
                                return true;
                        else if (aSource.startsWith("MXMEMBER-") || aSource.startsWith("mxmember-"))
                                return true;
                        else if (aSource.startsWith("MX-") || aSource.startsWith("mx-"))
                                return true;
                        
        } else {
                        
                        if (aSource.indexOf("-") >= 0)
                                return true;
        }
                return false;
    }



    /**

     * Converts an <code>MVDFilter</code> to an <code>SPMLv2</code> expression that be used in searching.

     *

     * @param aFilter the filter to convert.

     * @return  an <code>Filter</code> corresponding to the input <code>MVDFilter</code>

     */

    public static Filter convertMVDFilterToSPMLv2Filter(MVDFilter aFilter) {

      Filter filter = new Filter();

      try {

        if (aFilter instanceof MVDFilterComplex) {

          MVDFilterComplex complex = (MVDFilterComplex) aFilter;

          Vector elements = complex.getFilters();

          switch (complex.getFilterOpType()){
            case 11: {
                And andTerm = new And();

              Iterator iter = elements.iterator();

              while (iter.hasNext()) {

                MVDFilter el = (MVDFilter) iter.next();

                Filter f = convertMVDFilterToSPMLv2Filter(el);

                andTerm.addItem(f.getItem());

              }

                filter.setItem(andTerm);



              break;

            }

            case 12: {
              Or orTerm = new Or();

              Iterator iter = elements.iterator();

              while (iter.hasNext()) {

                MVDFilter el = (MVDFilter) iter.next();

                Filter  f = convertMVDFilterToSPMLv2Filter(el);

                orTerm.addItem(f.getItem());

              }

                filter.setItem(orTerm);



              break;

            }



            case 13: {
                Not notTerm = null;


              Iterator iter = elements.iterator();

              while (iter.hasNext()) {
                MVDFilter el = (MVDFilter) iter.next();

                Filter f = convertMVDFilterToSPMLv2Filter(el);
                                        notTerm = new Not(f.getItem());

              }

                filter.setItem(notTerm);



              break;

            }



            default: {

              break;

            }

          }

        } else {

          MVDFilterSimple simple = (MVDFilterSimple) aFilter;

          switch (simple.getOpType()){


            case 0:

              filter.setItem(createEqualTerm(simple));

              break;



            case 1:

              filter.setItem(createLessOrEqualTerm(simple));

              break;



            case 2:

              filter.setItem(createGreaterOrEqualTerm(simple));

              break;



            case 3:

              filter.setItem(createPresentTerm(simple));

              break;



            case 4:

              filter.setItem(createSubstrings(simple));

              break;

          }

        }

      }

      catch (Exception e) {

        e.printStackTrace();

      }



      return filter;

    }

    /**

     * Create a <code>EqualityMatch</code> from the given <code>MVDFilterSimple</code>

     *

     * @param aSimpleFilter the filter to convert.

     * @return  an <code>EqualityMatch</code> corresponding to the input <code>MVDFilterSimple</code>

     * @throws <code>Exception</code> for invlid input values

     */

    private static EqualityMatch createEqualTerm(MVDFilterSimple aSimpleFilter)

        throws Exception {

      return new EqualityMatch(aSimpleFilter.getAttrName(),

                           aSimpleFilter.getAttrValue());

    }

    private static Present  createPresentTerm(MVDFilterSimple aSimpleFilter)

        throws Exception {
      return new Present (aSimpleFilter.getAttrName());
    }

    /**

     * Create a <code>GreaterOrEqual</code> from the given <code>MVDFilterSimple</code>

     *

     * @param aSimpleFilter the filter to convert.

     * @return  an <code>GreaterOrEqual</code> corresponding to the input <code>MVDFilterSimple</code>

     * @throws <code>Exception</code> for invlid input values

     */

    private static GreaterOrEqual createGreaterOrEqualTerm(MVDFilterSimple

        aSimpleFilter) throws Exception {

      GreaterOrEqual term = new GreaterOrEqual();

      term.setName(aSimpleFilter.getAttrName());
      term.setValue( new DSMLValue(aSimpleFilter.getAttrValue()));

      return term;

    }



    /**

     * Create a <code>LessOrEqual</code> from the given <code>MVDFilterSimple</code>

     *

     * @param aSimpleFilter the filter to convert.

     * @return  an <code>LessOrEqual</code> corresponding to the input <code>MVDFilterSimple</code>

     * @throws <code>Exception</code> for invlid input values

     */

    private static LessOrEqual createLessOrEqualTerm(MVDFilterSimple aSimpleFilter) throws Exception {

      LessOrEqual term = new LessOrEqual();



      term.setName(aSimpleFilter.getAttrName());
      term.setValue( new DSMLValue(aSimpleFilter.getAttrValue()));

      return term;

    }

   /**

     * Create a <code>Substrings</code> from the given <code>MVDFilterSimple</code>.

     *

     * @param aSimpleFilter the filter to convert.

     * @return  an <code>Substrings</code> corresponding to the input <code>MVDFilterSimple</code>

     * @throws <code>Exception</code> for invlid input values

     */

    private static Substrings createSubstrings(MVDFilterSimple aSimpleFilter) throws Exception {

      Substrings term = new Substrings();

      term.setName(aSimpleFilter.getAttrName());



      Vector givenSubstrings = aSimpleFilter.getSubstrings();

      Iterator iter = givenSubstrings.iterator();

      MVDFilterSubstring sub;

    while (iter.hasNext()) {

        sub= (MVDFilterSubstring) iter.next();

        switch (sub.getSubType()){

      case 7:
                term.addAny(new DSMLValue(sub.getAttrValue()));
        break;

      case 5:
                term.setInitial(new DSMLValue(sub.getAttrValue()));
        break;

      case 6:
                term.setFinal(new DSMLValue(sub.getAttrValue()));
        break;

      default:

        break;

      }

    }

    return term;

  }




    /**
     * For byte arrays, convert the byte array to a base-64 string.
     */


    public static String getValue(Object aRetObject) {

    String value = "";

    try {
          //
          // Deal with the fact that some strings are actually raw byte arrays
          //
          if (aRetObject instanceof String) {

                //
                // If its actually a byte array
                //
                byte[] retArray = ((String)aRetObject).getBytes();
                boolean isActuallyBinary = false;

                for (int i = 0; i < retArray.length; i++) {
                    //
                    // Certain character codes below 32 can occur, 11 is the char for
                    // vertical tab. Likely that there are more than one.
                    //
                    if ((retArray[i] & 0xFF) < 32) {
                          isActuallyBinary = true;
                          break;
                    }
                }

                if (isActuallyBinary) {
                          value = Base64.encode(retArray);
                          return value;
                }
                else {
                        //
                        // Further processing for potential illegal xml characters
                        //
                        value = MapIllegalXMLChars(aRetObject.toString());
                        return value;
                }
          }
          else {

                byte[] retArray = (byte[])aRetObject;
                value = Base64.encode(retArray);

          }

    }
    catch(Exception e) {
              e.printStackTrace();
            MVDLogger.Debug("Error getting value");
    }

    return value;
  }

  private static String MapIllegalXMLChars(String aString) {
      HashMap mappings = new HashMap();
      mappings.put("<", "&lt;");
      mappings.put(">", "&gt;");
      mappings.put("&", "&amp;");
      mappings.put("'", "&apos;");
      mappings.put("\"", "&quot;");

      try {
          int indexCounter = 0;
          char[] mappedStringAsChar;
          do {
              mappedStringAsChar = aString.toCharArray();
              indexCounter = 0;

              while (indexCounter < mappedStringAsChar.length) {
                  if (mappedStringAsChar[indexCounter] == '&') {
                      if (!IsAmpLegal(aString, indexCounter, mappings)) {
                          aString = FormatLegalString(aString, indexCounter, "&", mappings);
                          break;
                      }
                  }
                  indexCounter++;
              }
          }
          while (!IsStringLegal(aString, mappings));

          do {
              mappedStringAsChar = aString.toCharArray();
              indexCounter = 0;

              while (indexCounter < mappedStringAsChar.length) {
                  if (mappedStringAsChar[indexCounter] == '<' ||
                          mappedStringAsChar[indexCounter] == '>' ||
                          ((String.valueOf(mappedStringAsChar[indexCounter])).equalsIgnoreCase("'")) ||
                          (mappedStringAsChar[indexCounter] == '"')) {
                      String key = String.valueOf(mappedStringAsChar[indexCounter]);
                      aString = FormatLegalString(aString, indexCounter, key, mappings);
                      break;
                  }
                  indexCounter++;
              }
          }
          while (!IsStringLegal(aString));
          return aString;
      }
      catch (Exception e) {
          MVDLogger.Debug("Error mapping illegal characters:" + e);
      }
      return aString;
  }

  private static String FormatLegalString(String aString, int aIndex, String aKey, HashMap aMappings) {
      String OutputString = "";
      if(aIndex != 0) {
        OutputString = aString.substring(0, aIndex) +
        aMappings.get(aKey) +
        aString.substring(aIndex + 1, aString.length());
      }
      else {
        OutputString = aMappings.get(aKey) +
                        aString.substring(aIndex + 1, aString.length());
      }
      return OutputString;
      }

  private static boolean IsStringLegal(String aMappedString) {
      if(aMappedString.indexOf('<') < 0)
        if(aMappedString.indexOf('>') < 0)
          if(aMappedString.indexOf("'") < 0)
            if(aMappedString.indexOf('"') < 0)
              return true;
    return false;
  }

  private static boolean IsStringLegal(String aMappedString, HashMap aMappings) {
    try {
    char[] mappedStringAsChar = aMappedString.toCharArray();
    int indexCounter = 0;
    while (indexCounter < mappedStringAsChar.length) {
      if (mappedStringAsChar[indexCounter] == '&') {
        if(!IsAmpLegal(aMappedString, indexCounter, aMappings)) {
          return false;
        }
      }
      indexCounter++;
    }
    return true;
    }
    catch(Exception e) {}
    return true;
  }

  private static boolean IsAmpLegal(String aMappedString, int aIndexReached, HashMap aMappings) {
      try {
          char[] mappedStringAsChar = aMappedString.toCharArray();
          int indexCounter = aIndexReached;
          while (indexCounter < mappedStringAsChar.length) {
              if (mappedStringAsChar[indexCounter] == ';') {
                  String subString = aMappedString.substring(aIndexReached, indexCounter + 1);
                  if (aMappings.containsValue(subString)) {
                      return true;
                  } else {
                      return false;
                  }
              }
              indexCounter++;
          }
      }
      catch(Exception e) {}
      return false;
  }

    /**

     * Parses an XML Document containing a DSMLv2 response into a response object

     *

     * @param aResponse xml document containing the response

     * @return  an <code>Response</code> that can be further interpeted

     * @throws <code>Exception</code> for invlid xml documents

     */

    public static Response unMarshalDSML(String aResponse)

        throws Exception {
        aResponse = XmlUtil.getSoapBodyContents(aResponse);


        ObjectFactory.getInstance().register(new DSMLProfileRegistrar());
        ReflectiveDOMXMLUnmarshaller unMarshaller = new ReflectiveDOMXMLUnmarshaller();
        return (Response) unMarshaller.unmarshall(aResponse);
    }

    /**

     * Marshals the given <code>Request</code> to an xml string.

     *

     * @param aRequest request object containing the values to marshal

     * @return the xml document, or an empty string if marshalling failed

     */
    public static String marshalDSML( Request aRequest)

        throws Exception {
        String response = "";
        ObjectFactory.getInstance().register(new DSMLProfileRegistrar());

        ReflectiveXMLMarshaller xmlMarshaller = new ReflectiveXMLMarshaller();
        try {
            response = aRequest.toXML(xmlMarshaller);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**

     * Returns a <code>Vector</code> containing the sequence of <code>String</code>(s) values held

     * by the <code>DSMLValue</code> array.

     *

     * @param aValues <code>DSMLValue</code> object array.

     * @return <code>Vector</code> containing the sequence of <code>String</code>

     */

    public static Vector toVector( DSMLValue[] aValues )

        throws Exception {

      Vector values = new Vector();

      if(aValues == null || aValues.length == 0)

        return values;



      DSMLValue value;

      for (int i = 0; i < aValues.length; i++) {

                value = aValues[i];

        values.add(value.getValue());

      }

      return values;

    }


}
