/*
 * Loads an XML license file, picks the license element whose product child matches a given product
 * name, and caches its customer name and validity dates. verify() accepts the license only if
 * today lies within the date window, the local host appears in the licensed machine list, and an
 * MD5 digest of the serialized license element (with its key attribute set to "null") equals that
 * key in hex. The digest is tried under three serialization layouts, cs then cs2 then cs3, and the
 * first match wins. getInfo() and getTags() turn the same element into readable text or a tag map.
 * All text lookups go through getTextValue, which splits "/" paths and joins repeated values with
 * "!!".
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and checks license information
 */
public class LicenseManager {
    /**
     * Customer name, or the licensed-to value when no customer name tag exists; stays null when no
     * product matched.
     */
    private String mName;
    /**
     * Start date as a ddMMyyyy string, or empty when the license has none.
     */
    private String mValidFrom;
    /**
     * Expiry as a ddMMyyyy string, or NEVER for licenses that do not expire; empty when neither
     * expiry tag is present.
     */
    private String mExpires;
    private DocumentBuilderFactory mDocBuilderFactory;
    private DocumentBuilder mDocBuilder;
    private Document mLicenseDoc;
    /**
     * Stays null when no product matched, and then mName, mValidFrom and mExpires stay null too;
     * getInfo, getTags and getExpiryTime read these without a null check, so callers need
     * gotLicense() to be true first.
     */
    private Element mProductLicense  = null;

    /**
     * Creates a new <code>LicenseManager</code> instance from an XML file.
     *
     * @param aLicenseFile a <code>File</code> XML file which contains
     * the license data.
     * @param aProductName a <code>String</code> name of the product
     * for which to extract the license.
     *
     * @exception Exception if the file cannot be parsed.
     */
    public LicenseManager(File aLicenseFile, String aProductName) throws Exception {
        String verificationDate = null;
        String raw = null;
        String decoded = null;
        NodeList nodelist = null;
        NodeList products = null;

        try {
            mDocBuilderFactory = DocumentBuilderFactory.newInstance();
            mDocBuilderFactory.setValidating(false);
            // Do not resolve external entities from the license file
            try {
                // Parsers that do not support these features throw ParserConfigurationException,
                // which is ignored so parsing still goes ahead.
                mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException pce) {}
            mDocBuilder = mDocBuilderFactory.newDocumentBuilder();
            // Throws on a missing or malformed file; the catch below logs the path and rethrows.
            mLicenseDoc = mDocBuilder.parse(aLicenseFile);

            // Find the product licence node inside the file
            nodelist = mLicenseDoc.getElementsByTagName(LicenseConstants.LICENSE);

            // getElementsByTagName matches descendants at any depth, so nested license elements
            // are scanned as well.
            for (int i=0; i < nodelist.getLength(); i++ ) {
                boolean found;
                String product;
                Element ProductLicense = (Element)nodelist.item(i);

                products = ProductLicense.getElementsByTagName(LicenseConstants.PRODUCT);
                product = "";
                found = false;

                for (int ii=0; ii < products.getLength(); ii++ ) {
                    Element elm = (Element)products.item(ii);
                    // Only the first child is read, so a product element with no children is
                    // skipped and one with mixed content uses only its leading text.
                    Node theAttr = elm.getFirstChild();
                    if (theAttr != null) {
                        product = theAttr.getNodeValue();
                        if (product.equalsIgnoreCase(aProductName)) {
                            mProductLicense = ProductLicense;
                            // This break leaves only the inner loop, so scanning continues and the
                            // last matching license element in document order is the one kept.
                            break;
                        }
                    }
                }
            }

            if (mProductLicense != null)
            {
                // Holds the licensed-to text (default UNKNOWN_USER), which then serves as the
                // fallback for the customer name.
                verificationDate = getTextValue(mProductLicense,LicenseConstants.LICENSED_TO,LicenseConstants.UNKNOWN_USER);
                mName = getTextValue(mProductLicense,LicenseConstants.CUSTOMER_NAME,verificationDate);
                mValidFrom = getTextValue(mProductLicense,LicenseConstants.VALID_FROM, "");

                raw = getTextValue(mProductLicense,LicenseConstants.VALID_TO, "");
                // The expires tag takes precedence and the valid-to tag is the fallback; for
                // example, a license with only a valid-to value of 31122030 gets mExpires
                // "31122030".
                decoded = getTextValue(mProductLicense,LicenseConstants.EXPIRES, raw);
                mExpires = decoded;
                // FOREVER is normalized to NEVER so later checks only test for one marker.
                if (decoded.equalsIgnoreCase(LicenseConstants.FOREVER)) {
                    mExpires = LicenseConstants.NEVER;
                }
            }
        }
        catch (Exception e) {
            System.err.println(LicenseConstants.ERR_PARSE_FAIL +
                               aLicenseFile.getAbsolutePath());
            throw e;
        }
    }


    /**
     * Has a valid license been found for the product.
     *
     * @return a <code>boolean</code> flag.
     */
    public final boolean gotLicense() {
        return mProductLicense != null;
    }


    /**
     * Returns true when expiry is empty or NEVER, and in that case the start date is never
     * examined.
     */
    private boolean isWithinLegalDateRange() {
        Date now;
        Date expires;
        Date from;
        SimpleDateFormat in;

        // Dates parse to local midnight at the start of the given day, so a license expiring
        // 31122030 counts as expired as soon as that day begins.
        now = new Date();
        in = new SimpleDateFormat("ddMMyyyy");

        // The try block is the body of this if, with no braces.
        if (mExpires.length() > 0 &&
            !mExpires.equalsIgnoreCase(LicenseConstants.NEVER))
            try {

                if (mValidFrom.length() > 0) {
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over
                    // instead of failing (32012020 becomes 1 February 2020); only unparseable text
                    // reaches the ParseException branch.
                    from = in.parse(mValidFrom);
                    if (now.compareTo(from) < 0) {
                        return false; // too early
                    }
                }


                expires = in.parse(mExpires);
                if (expires.compareTo(now) < 0) {
                       return false; // expired
                }
            }
            catch (ParseException pe) {
                return false; // invalid date(s)
            }

        return true;
    }

    /**
     * Returns true when the local host cannot be resolved, so a lookup failure never blocks
     * verification.
     */
    private boolean isLegalMachine() {
        String hostName = "localhost";
        String ipAddress = "";

        try {
            InetAddress MyAddress = InetAddress.getLocalHost();
            hostName = MyAddress.getHostName();
            ipAddress = MyAddress.getHostAddress();
        }
        catch (Exception e)
        {
            return true; /* Does not care */
        }

        // Defaults to the local host name, so a license with no host tag always matches this
        // machine.
        String machine = getTextValue(mProductLicense, LicenseConstants.HOST_NAME, hostName);

        char[] delim = {','};
        // Entries are split on commas only and not trimmed, so "srv1, srv2" gives " srv2" with a
        // leading space, and that entry will not match.
        Vector machines = splitString(machine, delim);
        Iterator it = machines.iterator();
        while (it.hasNext()) {
            String oneMachine = (String)it.next();

            String stripped = "";
            // Strips the domain part, so an entry srv1.dept matches a local host name of srv1; idx
            // > 0 leaves entries that start with a dot unchanged.
            int idx = oneMachine.indexOf('.');
            if (idx > 0) {
                stripped = oneMachine.substring(0, idx);
            }

            // Both comparisons ignore case; the IP is compared to the full entry only, never to
            // the stripped one.
            if (oneMachine.equalsIgnoreCase(hostName) ||
                    stripped.equalsIgnoreCase(hostName) ||
                    oneMachine.equalsIgnoreCase(ipAddress)) {
                return true;
            }
        }

        return false; /* No machine matched */
    }

    private boolean cs3() throws IOException, TransformerConfigurationException,
                                                                                               TransformerException {
        String oldKey;
        ByteArrayOutputStream output;
        TransformerFactory tfactory;
        Transformer serializer;
        Properties oprops;

        // getAttribute returns an empty string when the key is absent, and that value is what gets
        // restored afterwards.
        oldKey = mProductLicense.getAttribute(LicenseConstants.KEY);

        // make sure key placeholder is correct (hard-coded string "null").
        mProductLicense.setAttribute(LicenseConstants.KEY, "null");

        // get XML as it would appear if key were removed
        output = new ByteArrayOutputStream();
        tfactory = TransformerFactory.newInstance();
        serializer = tfactory.newTransformer();

        oprops = new Properties();

        oprops.put("method","XML");

        oprops.put("indent","yes");

        serializer.setOutputProperties(oprops);

        // Serializing the element alone still emits an XML declaration unless it is turned off,
        // which is why the "?><" boundary is handled below.
        serializer.transform(new DOMSource(mProductLicense), new StreamResult(output));
        output.close();

        String tmp = output.toString("UTF-8");
        tmp = replace(tmp, "\r\n", "\n");
        tmp = replace(tmp, "\n", "");
        // After every newline is dropped, this puts one back between the declaration and the root
        // element.
        tmp = replace(tmp, "?><", "?>\n<");

        // Surrounding whitespace is trimmed before hashing, so a trailing newline from the
        // serializer does not change the digest.
        byte sBuf[] = tmp.trim().getBytes("UTF-8");

        byte[] out = MVDUtil.getMD5Bytes(sBuf);

        // restore key
        mProductLicense.setAttribute(LicenseConstants.KEY, oldKey);
        // 16 MD5 bytes give 32 lowercase hex characters, with no line break because dumpBytes only
        // breaks every 32 bytes.
        String a = dumpBytes(out);
        if (a.equalsIgnoreCase(oldKey)) {
            return true;
        }

        return a.equalsIgnoreCase(oldKey);

    }

    /**
     * Second layout: XML method with indentation, CRLF turned into LF but the line breaks kept;
     * falls back to cs3 when it does not match.
     */
    private boolean cs2 () throws IOException, TransformerConfigurationException,
                    TransformerException {
        String oldKey;
        ByteArrayOutputStream output;
        TransformerFactory tfactory;
        Transformer serializer;
        Properties oprops;

        // The whole save, replace, hash and restore sequence is repeated here, so each variant
        // serializes from an unchanged key.
        oldKey = mProductLicense.getAttribute(LicenseConstants.KEY);

        // make sure key placeholder is correct (hard-coded string "null").
        mProductLicense.setAttribute(LicenseConstants.KEY, "null");

        // get XML as it would appear if key were removed
        output = new ByteArrayOutputStream();
        tfactory = TransformerFactory.newInstance();
        serializer = tfactory.newTransformer();

        oprops = new Properties();

        oprops.put("method","XML");

        oprops.put("indent","yes");

        serializer.setOutputProperties(oprops);

        serializer.transform(new DOMSource(mProductLicense), new StreamResult(output));
        output.close();

        String tmp = output.toString("UTF-8");
        tmp = replace(tmp, "\r\n", "\n");

        byte sBuf[] = tmp.trim().getBytes("UTF-8");

        byte[] out = MVDUtil.getMD5Bytes(sBuf);

        // restore key
        mProductLicense.setAttribute(LicenseConstants.KEY, oldKey);
        String a = dumpBytes(out);
        if (a.equalsIgnoreCase(oldKey)) {
            return true;
        }

        return cs3();
    }

    /**
     * First layout: default output method with indentation off. Each variant restores the key
     * before comparing, so verify() accepts the license when any one of the three digests matches.
     */
    private boolean cs() throws IOException, TransformerConfigurationException,
                    TransformerException {
        String oldKey;
        ByteArrayOutputStream output;
        TransformerFactory tfactory;
        Transformer serializer;
        Properties oprops;

        oldKey = mProductLicense.getAttribute(LicenseConstants.KEY);

        // make sure key placeholder is correct (hard-coded string "null").
        mProductLicense.setAttribute(LicenseConstants.KEY, "null");

        // get XML as it would appear if key were removed
        output = new ByteArrayOutputStream();
        tfactory = TransformerFactory.newInstance();
        serializer = tfactory.newTransformer();

        oprops = new Properties();

        // No method property is set here, unlike cs2 and cs3, so the transformer's default output
        // method applies.
        oprops.put("indent","no");

        serializer.setOutputProperties(oprops);

        serializer.transform(new DOMSource(mProductLicense), new StreamResult(output));
        output.close();

        String tmp = output.toString("UTF-8");
        tmp = replace(tmp, "\r\n", "\n");

        byte sBuf[] = tmp.trim().getBytes("UTF-8");

        byte[] out = MVDUtil.getMD5Bytes(sBuf);

        // restore key
        mProductLicense.setAttribute(LicenseConstants.KEY, oldKey);
        String a = dumpBytes(out);
        if (a.equalsIgnoreCase(oldKey)) {
            return true;
        }

        return cs2();
    }

    /**
     * Verifies the integrity of the license.
     *
     * @return a <code>boolean</code> flag. <code>true</code> if the
     * license is valid, <code>false</code> if the license does not
     * exist, has expired, is not valid for this machine, or the file
     * has been tampered with.
     */
    public final boolean verify() {
        // Any exception from date parsing, host lookup or serialization is logged and treated as a
        // failed verification.
        try {
            if (mProductLicense == null) {
                return false;
            }

            // Checks run in order: existence, date window, machine, then the more costly checksum,
            // which is skipped when an earlier check fails.
            if (!isWithinLegalDateRange() || !isLegalMachine()) {
                return false;
            }
            if (!cs()) {
                return false;
            }

            return true;
        }
        catch (Exception e) {
            System.err.println(LicenseConstants.ERR_EXCEPTION + e.toString());
            return false;
        }
    }


    /**
     * Obtains license info.
     *
     * @return a <code>String</code> containing the info.
     */
    public final String getInfo() {
        // Starts a multi-line summary; each later section begins with "\n" or a constant that this
        // code appends directly.
        String info = LicenseConstants.STR_LICENSED_TO + mName;

        String email = getTextValue(mProductLicense, LicenseConstants.CUSTOMER_EMAIL, "");
        // Values of two characters or fewer are treated as absent.
        if (email.length() > 2)
        {
            info += "\nEmail: " + email;
        }

        SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy");
        // Five M letters give the full month name, so 31122030 formats as "31. December 2030" in
        // an English locale.
        SimpleDateFormat out = new SimpleDateFormat("d. MMMMM yyyy");

        if (mValidFrom.length() > 0)
            try {
                info +=
                        (LicenseConstants.STR_LIC_VALID_FROM +
                         out.format(in.parse(mValidFrom)));
            }
            catch (Exception e) {
                // A bad date is logged and its line left out, so the summary is still returned.
                System.err.println(LicenseConstants.ERR_PARSE_DATE + mValidFrom + "' - " +
                                   e.toString());
                e.printStackTrace();
            }

        if (mExpires.length() > 0 &&
            !mExpires.equalsIgnoreCase(LicenseConstants.NEVER))
            try {
                info +=
                        (LicenseConstants.STR_LIC_EXPIRES + out.format(in.parse(mExpires)));
            }
            catch (Exception e) {
                System.err.println(LicenseConstants.ERR_PARSE_EXP_DATE + mExpires + "' - " +
                                   e.toString());
                e.printStackTrace();
            }

        // List the licensed machines
        String machine = getTextValue(mProductLicense, LicenseConstants.HOST_NAME, "");
        // Shows the raw comma list from the license, not the result of the machine check.
        if (machine.length() > 2)
        {
            info += LicenseConstants.STR_LIC_VALID_MACHINES + machine;
        }

        // Sorting the keys gives a stable, alphabetical order for the extra tags.
        HashMap hm = getTags();
        if (hm != null && !hm.isEmpty())
        {
            Object[] a = hm.keySet().toArray();
            Arrays.sort(a);
            for (int ii=0; ii<a.length; ii++)
            {
                String tagName = a[ii].toString();
                // Tags already shown above are skipped; any other direct child tag is listed as a
                // name-value line.
                if (!tagName.equalsIgnoreCase(LicenseConstants.PRODUCT)
                    && !tagName.equalsIgnoreCase(LicenseConstants.CUSTOMER_NAME)
                    && !tagName.equalsIgnoreCase(LicenseConstants.VALID_FROM)
                    && !tagName.equalsIgnoreCase(LicenseConstants.VALID_TO)
                    && !tagName.equalsIgnoreCase(LicenseConstants.CUSTOMER_EMAIL)
                    && !tagName.equalsIgnoreCase(LicenseConstants.HOST_NAME)
                    && !tagName.equalsIgnoreCase(LicenseConstants.LICENSED_TO)
                    && !tagName.equalsIgnoreCase(LicenseConstants.EXPIRES))
                {
                    // use display names for some tags
                    if (tagName.equalsIgnoreCase(LicenseConstants.MAX_DATASOURCES))
                    {
                        tagName = LicenseConstants.STR_MAX_DATASOURCES;
                    }
                    else if (tagName.equalsIgnoreCase(LicenseConstants.MAX_SESSIONS))
                    {
                        tagName = LicenseConstants.STR_MAX_SESSIONS;
                    }

                    // getTags joins repeated tags with "!!"; these are shown as "  -  "
                    // separators, for example "a!!b" becomes "a  -  b".
                    info += "\n" + tagName + ": " +
                             replace(hm.get(a[ii]).toString(),"!!","  -  ");
                }
            }
        }

        // Add license verification messages about expired license etc.
        if (!isWithinLegalDateRange())
        {
            info += LicenseConstants.STR_LIC_HAS_EXPIRED;
        }
        if (!isLegalMachine())
        {
            info += LicenseConstants.STR_LIC_NOT_VALID_MACHINE;
        }
        boolean ok;
        try {
            // Unlike verify(), a checksum exception here is caught locally and reported as
            // tampering.
            ok = cs();
        }
        catch (Exception e) {
            ok = false; }
        if (!ok)
        {
            info += LicenseConstants.STR_LIC_TAMPERED;
        }

        return info;
    }


    /*
     * Decodes a Base64 value prefixed with "::", otherwise returns param
     */
    private String decodeValue(String aInput)
    {
        // Values prefixed with "::" are Base64 text read as UTF-8 bytes; on a decode error the
        // input is returned unchanged, prefix included.
        String result = aInput;
        if (result.startsWith("::"))
        {
            try
            {
                byte[] bTemp = Base64.decode(result.substring(2).trim());
                result = new String(bTemp, "UTF-8");
            }
            catch (Exception e) {}
        }
        return result;
    }

    /*
     * getTextValue
     * Used to get the value of an element.
     * The element is identified by a "/"-separated tag path.
     * Values of all matching last tags are joined with "!!".
     */
    private String getTextValue(Element aElm, String aAttrName, String aDefault) {
        // For a path such as "a/b", the first a found at any depth below aElm is used, and then
        // every b below it is read; if an intermediate tag is missing, elm becomes null and the
        // next lookup throws NullPointerException.
        String value = "";
        String result = "";
        NodeList nodelist;
        char[] d = {'/'};
        // The tokenizer drops empty segments, so leading, trailing or doubled slashes are ignored.
        Vector attrNames = splitString(aAttrName, d);
        Element elm = aElm;


        Iterator it = attrNames.iterator();
        while (it.hasNext()) {
            String tagName = (String)it.next();

            if (it.hasNext()) { // This is not the last "/" - get next node
                // Descend to the first matching element on the path
                nodelist = elm.getElementsByTagName(tagName);
                elm = (Element)nodelist.item(0);
            }
            else // This is the last/actual node - get value
            {
                nodelist = elm.getElementsByTagName(tagName);

                // getElementsByTagName returns elements, so each item's first child supplies the
                // text; an element with no children contributes nothing.
                for (int ii=0; ii < nodelist.getLength(); ii++ ) {
                    value = "";
                    elm = (Element)nodelist.item(ii);
                    int typ = elm.getNodeType();
                    if ((typ == Node.TEXT_NODE) || (typ == Node.CDATA_SECTION_NODE)) {
                        // Return the text itself
                        value = elm.getNodeValue();
                    }
                    else if (typ == Node.ELEMENT_NODE)
                    {
                        // Use the value of the first child
                        Node theAttr = elm.getFirstChild();
                        if (theAttr != null) {
                            value = theAttr.getNodeValue();
                        }
                    }

                    if (value.startsWith("::"))
                    {
                        value = decodeValue(value);
                    }
                    // Each value is trimmed and empty ones are skipped, so two host tags holding
                    // "a" and " b " produce "a!!b".
                    value = value.trim();
                    if (value.length() > 0)
                    {
                        if (result.length() > 0)
                        {
                            result += "!!";
                        }
                        result += value;
                    }
                }
            }
        }

        // The default is used only when no matching tag produced any text, including when the path
        // is missing its last element.
        if (result.length() == 0)
        {
            result = aDefault;
        }
        return result;
    }


    /*
     * dumpBytes
     * Used to convert a byte array to a readable hex representation
     */
    private static String dumpBytes(byte[] aBytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < aBytes.length; i++) {
            if (i % 32 == 0 && i != 0) {
                sb.append("\n");
            }

            // Integer.toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab", cut to
            // "ab" below, while 0x05 gives "5", padded to "05".
            String s = Integer.toHexString(aBytes[i]);

            if (s.length() < 2) {
                s = "0" + s;
            }
            if (s.length() > 2) {
                s = s.substring(s.length() - 2);
            }
            sb.append(s);
        }
        return sb.toString();
    }


    /*
     * splitString
     * Splits a string into a vector of its parts separated by
     * a delimiter string. The delimiter is not included!
     */
    private Vector splitString(String aString, String aDelimiter) {
        // Keeps empty pieces: "a--b--" split on "--" gives ["a","b",""]. A null or empty delimiter
        // returns a single-element vector holding the whole string.
        String temp = aString;
        Vector result = new Vector();

        if (aDelimiter != null && aDelimiter.length() > 0) {
            int idx = temp.indexOf(aDelimiter);
            while (idx >= 0) {
                result.add(temp.substring(0, idx));
                temp = temp.substring(idx + aDelimiter.length());

                idx = temp.indexOf(aDelimiter);
            }
        }
        result.add(temp);
        return result;
    }


    /*
     * splitString
     * Splits a string into a vector of its parts separated by
     * delimiter characters. The delimiters are not included!
     */
    private Vector splitString(String aString, char[] aDelimiter) {
        Vector result = new Vector();

        // Every character in the array is a separator and empty tokens are dropped, so "a,,b"
        // gives ["a","b"] and an empty string gives an empty vector.
        StringTokenizer t = new StringTokenizer(aString, new String(aDelimiter));

        while (t.hasMoreTokens()){
          result.add(t.nextToken());
        };

        return result;
    }


    /*
     * joinStrings
     * Joins strings from a vector separated by
     * a delimiter string.
     */
    private String joinStrings(Vector aStrings, String aDelimiter) {
        // An empty vector gives "", and a one-element vector gives that element with no delimiter.
        String result = "";
        boolean first = true;

        Iterator it = aStrings.iterator();
        while (it.hasNext()) {
            if ( first ) {
                result = (String)it.next();
                first = false;
            }
            else {
                result = result + aDelimiter + (String)it.next();
            }
        }

        return result;
    }


    /*
     * replace
     * Replaces all occurrences of a string with another string.
     */
    private String replace(String aSource, String aOldString,
                           String aNewString) {
        // For example, replacing "\r\n" with "\n" in "x\r\ny" splits into ["x","y"] and joins them
        // back as "x\ny".
        return joinStrings(splitString(aSource, aOldString), aNewString);
    }

    /**
     * Maps each direct child element name to its first-child text, decoded if it starts with "::";
     * the key attribute is added first under KEY.
     */
    public HashMap getTags() {
        HashMap hm = new HashMap();
        org.w3c.dom.NodeList nl = mProductLicense.getChildNodes();
        hm.put(LicenseConstants.KEY, mProductLicense.getAttribute(LicenseConstants.KEY));
        for( int i = 0; i < nl.getLength(); i++) {
           try {
              // Whitespace and other non-element children fail this cast, and the empty catch
              // below skips them.
              org.w3c.dom.Element element = (org.w3c.dom.Element) nl.item(i);
              String tagName = element.getTagName();
              // An element with no children keeps the value "unknown".
              String Value = "unknown";
              int typ = element.getNodeType();
              if ((typ == Node.TEXT_NODE) || (typ == Node.CDATA_SECTION_NODE)) {
                  // Return the text itself
                  Value = element.getNodeValue();
              }
              else if (typ == Node.ELEMENT_NODE)
              {
                  // Use the value of the first child
                  Node theAttr = element.getFirstChild();
                  if (theAttr != null) {
                      Value = theAttr.getNodeValue();
                  }
              }
              else
              {
                  Value = getTextValue(mProductLicense, tagName, "Unknown value");
              }

              Value = decodeValue(Value);
              // Repeated tags are joined with "!!", and a child tag named like KEY is appended to
              // the stored key attribute value.
              if (hm.containsKey(tagName)) {
                 String oldVal = (String) hm.get(tagName);
                 Value = oldVal + "!!" + Value;
              }
              hm.put(tagName, Value);
           } catch (Exception e) {}
        }
        return hm;
     }

    /**
     * Returns milliseconds since the epoch for the end of the expiry day, Long.MAX_VALUE for
     * licenses that never expire, or -1 when the expiry is empty or unparseable.
     */
    public long getExpiryTime()
    {
        if (mExpires.equalsIgnoreCase(LicenseConstants.NEVER))
        {
            return Long.MAX_VALUE;
        }
        else
        {
            long oneDay;
            long exp;
            try {
                SimpleDateFormat in = new SimpleDateFormat("ddMMyyyy");
                Date d;
                d = in.parse(mExpires);
                // Moves the result to the next midnight, so 31122030 returns the local start of 1
                // January 2031, that is 31 December plus 86,400,000 ms.
                oneDay = 24*60*60*1000L;
                exp = d.getTime();
                // When adding a day would still give a negative time, the unshifted value is
                // returned.
                if ((exp + oneDay) < 0)
                {
                    return exp;
                }
                else
                {
                    return exp + oneDay;
                }
            }
            catch (Exception e)
            {
                return -1; // error
            }
        }
    }

    /**
     * Parses the file again on each call; when no product matches, the instance call throws
     * NullPointerException because mProductLicense is null.
     */
    public static HashMap getTags(File aLicenseFile, String aProductName)
                       throws Exception {
        LicenseManager lce = new LicenseManager(aLicenseFile, aProductName);
        return lce.getTags();
    }


}
