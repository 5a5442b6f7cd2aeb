package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDProxy;
import com.sap.idm.vds.ie.util.MVDMic_Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Static helpers of the engine: moving DNs between virtual and real starting
 * points, matching DNs against templates with &lt;name&gt; placeholders,
 * forwarding raw BER requests for transparent authentication, decrypting
 * configuration values and converting between XML text and DOM.
 */
public class MVDUtilities
{
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Replaces the starting point a DN ends with by another one. The
     * comparison is by RDN and ignores case and blanks around ',' and '='.
     *
     * @param aDn the DN
     * @param aNewBase the starting point to put in
     * @param aOldBase the starting point the DN is expected to end with
     * @return the DN below aNewBase, or aDn unchanged if it does not end with aOldBase
     */
    public static String fixStartingPoint(String aDn, String aNewBase, String aOldBase)
    {
        if (aDn == null)
            return null;
        if (aNewBase == null)
            aNewBase = "";
        if (aOldBase == null)
            aOldBase = "";

        Vector dnRdns = splitDN(aDn);
        Vector oldRdns = splitDN(aOldBase);
        int n = dnRdns.size();
        int k = oldRdns.size();
        if (k > n)
            return aDn;
        for (int i = 1; i <= k; i++)
        {
            String a = normalizeRDN((String) dnRdns.elementAt(n - i));
            String b = normalizeRDN((String) oldRdns.elementAt(k - i));
            if (!a.equalsIgnoreCase(b))
                return aDn;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n - k; i++)
        {
            if (sb.length() > 0)
                sb.append(',');
            sb.append((String) dnRdns.elementAt(i));
        }
        String newBase = aNewBase.trim();
        if (newBase.length() > 0)
        {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(newBase);
        }
        return sb.toString();
    }

    /**
     * Tells whether an attribute holds binary values.
     *
     * @param aAttr the attribute name
     * @return true if it is configured as binary or has the ;binary option
     */
    public static boolean IsBinaryAttribute(String aAttr)
    {
        return MVDProxy.IsBinaryAttribute(aAttr);
    }

    /**
     * Decrypts a configuration value written as {CRYPT}... or {DES3}...;
     * other values are returned unchanged.
     *
     * @param aSource the configured value
     * @return the clear value, "" for null
     */
    public static String masterDcString(String aSource)
    {
        return MVDMic_Util.dcString(aSource);
    }

    /**
     * Matches a whole DN against a template whose RDN values may hold
     * &lt;name&gt; placeholders, e.g. "cn=&lt;cn&gt;,ou=people,o=sap".
     *
     * @param aDn the DN
     * @param aTemplate the template
     * @param aOut receives "&lt;name&gt;" (name in lower case) to the value found in the DN;
     *             filled only when the DN matches
     * @return "OK", or the reason why the DN does not match
     */
    public static String matchBracketTemplate(String aDn, String aTemplate, HashMap aOut)
    {
        if (aDn == null || aTemplate == null)
            return "No DN or template";
        Vector dnRdns = splitDN(aDn);
        Vector tRdns = splitDN(aTemplate);
        if (dnRdns.size() != tRdns.size())
            return "DN '" + aDn + "' does not match template '" + aTemplate + "'";
        HashMap found = new HashMap();
        for (int i = 0; i < tRdns.size(); i++)
        {
            if (!matchRDN((String) dnRdns.elementAt(i), (String) tRdns.elementAt(i), found))
                return "DN '" + aDn + "' does not match template '" + aTemplate + "'";
        }
        aOut.putAll(found);
        return "OK";
    }

    /**
     * Matches the part of a DN that lines up with a template, starting from
     * the end (the top of the tree) and stopping at the first RDN that does
     * not match. The DN may be longer or shorter than the template.
     *
     * @param aDn the DN
     * @param aTemplate the template with &lt;name&gt; placeholders
     * @param aOut receives "&lt;name&gt;" (name in lower case) to the values found
     */
    public static void matchBracketTemplatePortion(String aDn, String aTemplate, HashMap aOut)
    {
        if (aDn == null || aTemplate == null)
            return;
        Vector dnRdns = splitDN(aDn);
        Vector tRdns = splitDN(aTemplate);
        int n = dnRdns.size();
        int m = tRdns.size();
        for (int i = 1; i <= n && i <= m; i++)
        {
            if (!matchRDN((String) dnRdns.elementAt(n - i), (String) tRdns.elementAt(m - i), aOut))
                return;
        }
    }

    /**
     * Sends a BER encoded LDAP request unchanged to the transparent
     * authentication server and reads its answer: one message, or for a search
     * all entries and references up to the final result. The connection is
     * kept in the engine data for the following requests of the session.
     *
     * @param aEngData the engine data of the session
     * @param aHost the server
     * @param aPort its port
     * @param aRequest the BER bytes of the request
     * @return "RAW_RESPONSE" to the bytes of the answer (the UTF-8 of
     *         "Not connected" if the server could not be reached), and
     *         "SESSION_CONTINUES" to "CONTINUE", or "STOP" after a failed bind
     *         or a lost connection
     */
    public static HashMap DoDirectServerUsingBER(MVDEngineData aEngData, String aHost, int aPort, byte[] aRequest)
    {
        HashMap result = new HashMap();
        result.put("RAW_RESPONSE", MVDUtil.ToUTF8("Not connected"));
        result.put("SESSION_CONTINUES", "STOP");
        if (aRequest == null)
        {
            MVDLogger.Log("Transparent authentication: no request to forward", 6);
            return result;
        }

        Socket s = aEngData.getTransparentAuthSocket();
        try
        {
            if (s == null || s.isClosed())
            {
                s = new Socket(aHost, aPort);
                s.setTcpNoDelay(true);
                if (MVDProxy.SessionTimeout() > 0)
                    s.setSoTimeout(MVDProxy.SessionTimeout() * 1000);
                aEngData.setTransparentAuthSocket(s);
                MVDLogger.Log("Transparent authentication: connected to " + aHost + ":" + aPort, 2);
            }
            OutputStream os = s.getOutputStream();
            os.write(aRequest);
            os.flush();

            DataInputStream is = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            int opTag;
            int resultCode;
            do
            {
                byte[] msg = readBERMessage(is);
                answer.write(msg);
                int[] op = parseLDAPMessage(msg);
                opTag = op[0];
                resultCode = op[1];
            }
            while (opTag == 0x64 || opTag == 0x73);

            result.put("RAW_RESPONSE", answer.toByteArray());
            if (opTag == 0x61 && resultCode != 0)
                result.put("SESSION_CONTINUES", "STOP");
            else
                result.put("SESSION_CONTINUES", "CONTINUE");
        }
        catch (IOException e)
        {
            MVDLogger.Log("Transparent authentication with " + aHost + ":" + aPort + " failed: " + e.getMessage(), 6);
            result.put("RAW_RESPONSE", MVDUtil.ToUTF8("Not connected"));
            result.put("SESSION_CONTINUES", "STOP");
            try
            {
                if (s != null)
                    s.close();
            }
            catch (IOException ee)
            {
                //nothing more to do
            }
            aEngData.setTransparentAuthSocket(null);
        }
        return result;
    }

    /**
     * Reads one definite length BER element.
     */
    private static byte[] readBERMessage(DataInputStream aIn) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int tag = aIn.read();
        if (tag < 0)
            throw new EOFException("Connection closed by server");
        out.write(tag);
        int b = aIn.readUnsignedByte();
        out.write(b);
        int len = b;
        if ((b & 0x80) != 0)
        {
            int n = b & 0x7f;
            if (n == 0 || n > 4)
                throw new IOException("Unsupported BER length");
            len = 0;
            for (int i = 0; i < n; i++)
            {
                int lb = aIn.readUnsignedByte();
                out.write(lb);
                len = (len << 8) | lb;
            }
        }
        byte[] content = new byte[len];
        aIn.readFully(content);
        out.write(content);
        return out.toByteArray();
    }

    /**
     * Gives the protocol op tag of an LDAP message and, for a result, its
     * result code (-1 if there is none).
     */
    private static int[] parseLDAPMessage(byte[] aMsg) throws IOException
    {
        int[] pos = new int[] { 0 };
        readHeader(aMsg, pos);                  // LDAPMessage SEQUENCE
        int idLen = readHeader(aMsg, pos);      // messageID INTEGER
        pos[0] += idLen;
        if (pos[0] >= aMsg.length)
            throw new IOException("Truncated LDAP message");
        int opTag = aMsg[pos[0]] & 0xff;
        readHeader(aMsg, pos);                  // protocolOp
        int code = -1;
        if ((opTag & 0x20) != 0 && pos[0] < aMsg.length && (aMsg[pos[0]] & 0xff) == 0x0a)
        {
            int codeLen = readHeader(aMsg, pos);
            code = 0;
            for (int i = 0; i < codeLen; i++)
                code = (code << 8) | (aMsg[pos[0] + i] & 0xff);
        }
        return new int[] { opTag, code };
    }

    /**
     * Skips tag and length of the element at pos[0] and returns the length.
     */
    private static int readHeader(byte[] aMsg, int[] aPos) throws IOException
    {
        int p = aPos[0] + 1;
        if (p >= aMsg.length)
            throw new IOException("Truncated LDAP message");
        int b = aMsg[p++] & 0xff;
        int len = b;
        if ((b & 0x80) != 0)
        {
            int n = b & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++)
            {
                if (p >= aMsg.length)
                    throw new IOException("Truncated LDAP message");
                len = (len << 8) | (aMsg[p++] & 0xff);
            }
        }
        aPos[0] = p;
        return len;
    }

    /**
     * Writes a DOM document as XML text with the declaration
     * &lt;?xml version="1.0" encoding="UTF-8"?&gt; in front.
     *
     * @param aDoc the document
     * @return the XML text, or null if it cannot be written
     */
    public static String ConvertFromDOMToString(Document aDoc)
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter sw = new StringWriter();
            t.transform(new DOMSource(aDoc), new StreamResult(sw));
            return XML_DECLARATION + sw.toString();
        }
        catch (Exception e)
        {
            MVDLogger.Log("Could not write XML document: " + e.getMessage(), 6);
            return null;
        }
    }

    /**
     * Parses XML text into a namespace aware DOM document.
     *
     * @param aXml the XML text
     * @return the document
     * @exception Exception if the text is not well-formed XML
     */
    public static Document ConvertFromStringToDOM(String aXml) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(aXml)));
    }

    /**
     * Splits a DN into its RDNs (trimmed); escaped and quoted commas stay in the RDN.
     */
    private static Vector splitDN(String aDn)
    {
        Vector v = new Vector();
        String dn = aDn.trim();
        if (dn.length() == 0)
            return v;
        StringBuffer cur = new StringBuffer();
        boolean escaped = false;
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++)
        {
            char c = dn.charAt(i);
            if (escaped)
            {
                escaped = false;
            }
            else if (c == '\\')
            {
                escaped = true;
            }
            else if (c == '"')
            {
                quoted = !quoted;
            }
            else if (c == ',' && !quoted)
            {
                v.add(cur.toString().trim());
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        v.add(cur.toString().trim());
        return v;
    }

    /**
     * Drops the blanks around the '=' of an RDN.
     */
    private static String normalizeRDN(String aRdn)
    {
        int x = aRdn.indexOf('=');
        if (x < 0)
            return aRdn.trim();
        return aRdn.substring(0, x).trim() + "=" + aRdn.substring(x + 1).trim();
    }

    /**
     * Matches one RDN against one template RDN, ignoring case; the values of
     * the placeholders are put into aOut.
     */
    private static boolean matchRDN(String aRdn, String aTemplateRdn, HashMap aOut)
    {
        String tmpl = normalizeRDN(aTemplateRdn);
        StringBuffer regex = new StringBuffer();
        Vector names = new Vector();
        int p = 0;
        while (p < tmpl.length())
        {
            int open = tmpl.indexOf('<', p);
            int close = (open >= 0) ? tmpl.indexOf('>', open) : -1;
            if (open < 0 || close < 0)
            {
                regex.append(Pattern.quote(tmpl.substring(p)));
                break;
            }
            if (open > p)
                regex.append(Pattern.quote(tmpl.substring(p, open)));
            regex.append("(.+?)");
            names.add(tmpl.substring(open + 1, close).toLowerCase());
            p = close + 1;
        }
        Matcher m = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                           .matcher(normalizeRDN(aRdn));
        if (!m.matches())
            return false;
        for (int i = 0; i < names.size(); i++)
            aOut.put("<" + names.elementAt(i) + ">", m.group(i + 1));
        return true;
    }
}
