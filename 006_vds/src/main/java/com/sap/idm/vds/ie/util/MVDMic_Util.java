package com.sap.idm.vds.ie.util;

import com.sap.idm.vds.sec.Base64;
import com.sap.idm.vds.sec.IllegalBase64Exception;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**  class of generic helper function
 *
 *
 */
public class MVDMic_Util {

    /**
     * convert a string to make it independent of windows or unix
     * convert all '\' and '/' to file.separator, convert ; and : to the path separator
     * replace variables only if asked for (avoids problems).
     *
     * @param str
     * @param bVars if true replace variables
     * @param bSep if true convert separators
     * @param bFileSep if true convert : or ; to path separator (semicolon may be used even in unix)
     * @return the string in cpu format
     */
    public static String NormalizeForPlatform(String str, boolean bVars, boolean bSep, boolean bFileSep) {
        if (str == null) {
            return null;
        }

        String strRes = str;
        {
            if (bFileSep) {

                // path separators must not be replaced in drives
                strRes = replace(strRes, ";", File.pathSeparator);

                // Drive prefixes such as "C:\" are hidden behind a placeholder, so only the other
                // colons become the path separator. Any literal "$GURBA$" in the input also ends
                // up as ":\". A drive written as "C:/" is not protected.
                strRes = replace(strRes, ":\\", "$GURBA$");
                strRes = replace(strRes, ":", File.pathSeparator);
                strRes = replace(strRes, "$GURBA$", ":\\");
            }

            if (bSep) {
                // must come after because above code needs : sep
                strRes = replace(strRes, "\\", File.separator);
                strRes = replace(strRes, "/", File.separator);
            }

            if (bVars) {
                strRes = Substitute(strRes);
                if ((strRes == null) || (strRes.length() == 0)) {
                    return strRes;
                }
            }
        }
        return strRes;
    }

    /**
     * replaces %key% occurrences by the system property of that name
     */
    private static class Replacer {

        String s1; // the string to process (may be modified)
        String key; // store key for later call

        Replacer(String s) {
            s1 = s;
        }

        /**
         * The key is the text between the next two '%' at or after iStart. The result is the index
         * just past the closing '%', or -1 when no complete pair remains.
         */
        private int getPair(int iStart) {
            if (iStart == s1.length()) {
                return -1;
            }

            // find the next key value pair inside %
            int i1 = s1.indexOf("%", iStart);
            if (i1 < 0) {
                return -1;
            }

            int i2 = s1.indexOf("%", i1 + 1);
            if (i2 < 0) {
                return -1;
            }

            // "%%" yields an empty key, which is never looked up and so is skipped.
            key = s1.substring(i1 + 1, i2);

            return i2 + 1;
        }

        public String Substitute() {
            String val = "";
            // Values are cached per call, so each property is read at most once even when its
            // token repeats.
            HashMap h = new HashMap();

            int lastIndex = 0;
            do {
                // An unresolved key resumes scanning after its closing '%'. In "%A%B%" with A
                // unset, the scan restarts at 'B', so "B" is never treated as a key.
                lastIndex = getPair(lastIndex);
                if (lastIndex == -1) {
                    return s1;
                }

                // look
                val = (String) h.get(key);
                if ((val == null) || (val.length() == 0)) {
                    if (key.length() > 0) {
                        // from system properties
                        val = System.getProperty(key);
                        if ((val != null) && (val.length() != 0)) {
                            h.put(key, val);
                        }
                    }
                }

                if ((val == null) || (val.length() == 0)) {
                    // no value found, skip and continue
                    continue;
                }

                // replace changes every occurrence of this token in the rest of the string, not
                // just the current one.
                s1 = replace(s1, "%" + key + "%", val);
                // Moves the index just past the inserted value, so a value containing '%' is not
                // scanned again. For "x%HOME%y" with HOME="/h": 7 - 4 - 2 + 2 = 3, which is the
                // 'y'.
                lastIndex = lastIndex - key.length() - 2 + val.length();

            } while (true);
        }
    }

    /** look for words between % and replace them by system properties.
     *
     * @param aSource
     * @return
     */
    public static String Substitute(String aSource) {
        Replacer r = new Replacer(aSource);
        return r.Substitute();
    }

    /**
     * method to decrypt a string with Triple DES key
     * 
     * @param aCipherText
     * @return
     */
    private static String decryptString(String aCipherText, String aKeyFile) {

        String algName = "DESede/ECB/PKCS5Padding";

        try {
            int keyix = 0; String inikey = "KEY000";
            String rawkey = "";
            byte[] ciphertext;
            Cipher cp;
            SecretKeyFactory keyFactory;

            try {
                // spelling dependent - remove format scheme name
                if (aCipherText.startsWith("{DES3}")) {
                    aCipherText = aCipherText.substring(6);
                }
    
                // check for a prefix
                int colon = aCipherText.indexOf(':');
                // An "N:" prefix selects KEYnnn padded to three digits: "7:ab" uses KEY007 and
                // 1234 keeps only its last three digits (KEY234). Without a prefix KEY000 is used.
                // A non-numeric prefix throws and the method returns null. A colon at index 0 is
                // not a prefix.
                if (colon > 0) {
                    String ix = aCipherText.substring(0, colon);
                    aCipherText = aCipherText.substring(colon + 1);
                    keyix = Integer.parseInt(ix);
                    // get 3 digit key string
                    String num = "000" + Integer.toString(keyix);
                    num = num.substring(num.length() - 3);
                    inikey = "KEY" + num;
                }
    
                rawkey = IniFile.getKeyValue(aKeyFile, "KEYS", inikey);
                // When the selected key is missing, the entry whose name sorts last as a string is
                // used. An empty KEYS section indexes past the array and the method returns null.
                if ((rawkey == null) || (rawkey.length() < 1)) {
                    Map keys = IniFile.getSectionValues("KEYS", aKeyFile);
                    String[] sortedKeys = new String[keys.size()];
                    sortedKeys = (String[]) keys.keySet().toArray(sortedKeys);
                    Arrays.sort(sortedKeys);
                    rawkey = (String) keys.get(sortedKeys[sortedKeys.length - 1]);
                }
    
                // Decode
                ciphertext = hexToByte(aCipherText);
    
                // A missing algorithm returns null here; every other failure reaches the outer
                // catch and also returns null.
                cp = Cipher.getInstance(algName);
                keyFactory = SecretKeyFactory.getInstance("DESede");
            } catch (NoSuchAlgorithmException nsae) {
                // ignore it
                return null;
            }

            // A null rawkey makes hexToByte throw, which also ends in null.
            byte[] currentKey = hexToByte(rawkey);

            // fixed key used for KEY000
            if (inikey.equals("KEY000")) {
                // KEY000 always uses this key derived from the algorithm name, whatever Keys.ini
                // holds. DESedeKeySpec takes the first 24 bytes and throws if fewer are given.
                currentKey = (Base64.encode(algName.getBytes())).getBytes();
            }

            Key key = keyFactory.generateSecret(new DESedeKeySpec(currentKey));
            cp.init(Cipher.DECRYPT_MODE, key);

            byte[] cleartext = cp.doFinal(ciphertext);

            // Return a String representation of the decrypted data.
            return new String(cleartext);

        } catch (Throwable t) {
            return null;
        }
    }

  
    /**
     * decode a string which was encoded with {CRYPT} or {DES3}
     *
     * @param aSource
     * @return
     */
    public static String dcString(String aSource) {
        // Null and "" both give "".
        if ((aSource == null) || (aSource.equals(""))) {
            return "";
        }

        String result = aSource;

        if (result.startsWith("{CRYPT}")) {

            try {
                // Drops the seven-character "{CRYPT}" marker and the single trailing character
                // that encode appends after the Base64 text. Invalid Base64 leaves the input
                // unchanged.
                String sTemp = result.substring(7, result.length() - 1);
                byte bOldTemp[] = Base64.decode(sTemp);
                // decrypt, drop prefix and postfix
                byte bTemp[] = new byte[bOldTemp.length - 1];
                int iTmp;
                // The first decoded byte holds encode's length marker and is dropped. The index i
                // still matches the position encode used for each byte.
                for (int i = 1; i < bOldTemp.length; i++) {
                    iTmp = bOldTemp[i];
                    // Adds back the (i % 19 - 7) that encode subtracted at the same position; for
                    // example i = 1 adds -6 and i = 7 adds 0. The byte cast wraps in both
                    // directions, so the two steps cancel modulo 256.
                    iTmp = iTmp + ((i) % 19 - 7);
                    bTemp[i - 1] = (byte) iTmp;
                }

                try {
                    result = new String(bTemp, "UTF-8");
                } catch (Exception e) {
                    result = new String(bTemp);
                }
            } catch (IllegalBase64Exception ibe) {
                //ignore it
            }

        } else if (result.startsWith("{DES3}")) {
            // Keys.ini is looked up under MX_SERVER_HOME/impexp, or under the current directory
            // when that property is unset.
            File dsehome = new File(System.getProperty("MX_SERVER_HOME", "."));
            File keys = new File(dsehome, "impexp");
            File keyfile = new File(keys, "Keys.ini");

            // With a key file, any decryption failure makes dcString return null. The other paths
            // return the input unchanged on failure.
            if ((keyfile != null) && (keyfile.exists())) {
                // key file present
                result = decryptString(result, keyfile.getAbsolutePath());
            } else {
                // no key file, use the fixed key
                try {
                    // Without a key file no "N:" prefix is parsed, so such input fails in
                    // hexToByte and is returned unchanged.
                    String sTemp = result.substring(6);
                    byte bTemp[] = hexToByte(sTemp);

                    String algName = "DESede/ECB/PKCS5Padding";

                    // This is the same fixed key that decryptString uses for KEY000.
                    byte[] b = (Base64.encode(algName.getBytes())).getBytes();

                    Cipher cp = Cipher.getInstance(algName);
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

                    //get the key and init decyption
                    Key key = keyFactory.generateSecret(new DESedeKeySpec(b));
                    cp.init(Cipher.DECRYPT_MODE, key);

                    byte[] bText = cp.doFinal(bTemp);

                    result = new String(bText);
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /** put a string at the start of a fixed length string padded with spaces.
     *
     * @param width
     * @param start
     * @return
     */
    public static String padMe(int width, String start) {
        StringBuffer sb = new StringBuffer(width);

        // this thing inserts in front
        for (int x = 0; x < width; x++) {
            sb.replace(0, 0, " ");
        }
        // StringBuffer.replace clamps the end to the length, so a start longer than width comes
        // back whole. padMe(5, "ab") gives "ab   " and padMe(2, "abcd") gives "abcd".
        sb.replace(0, start.length(), start);

        return new String(sb);
    }

    /** like the name says
     *
     * @return the executable name of the java-vm used by this instance (uses system properties)
     */
    public static String getJavaExecutableName() {
        String os = System.getProperty("os.name").toLowerCase();
        boolean dosBased = os.indexOf("windows") >= 0
                || os.indexOf("os/2") >= 0;

        String extension = dosBased ? ".exe" : "";

        // first try $JRE_HOME/../bin/java
        // JRE_HOME (java.home) points to the subdirectory
        // of the JDK - still the same vm can be used
        File jExecutable = new File(System.getProperty("java.home")
                + "/../bin/java" + extension);
        // The JDK's bin directory is tried first, then java.home/bin. If neither exists, the bare
        // "java" relies on the PATH.
        if (jExecutable.exists()) {
            return jExecutable.getAbsolutePath();
        }

        // then try $JAVA_HOME/bin/java
        // (pure JRE installation without bin-dir in java.home)
        jExecutable = new File(System.getProperty("java.home")
                + "/bin/java" + extension);
        if (jExecutable.exists()) {
            return jExecutable.getAbsolutePath();
        }

        // take a guess
        return ("java");
    }

    /** read a binary file
     *
     * @param filename
     * @return
     */
    public static byte[] readFile(String filename) {
        return readFile(new File(filename));
    }

    /** read a binary file
     *
     * @param file
     * @return
     */
    public static byte[] readFile(File file) {
        if ((file == null) || (!file.exists())) {
            return null;
        }

        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            int n;
            // Reads at most the length seen before opening. If the file shrinks, the tail of the
            // array stays zero and the array keeps its original length.
            while ((off < data.length) && ((n = in.read(data, off, data.length - off)) > 0)) {
                off += n;
            }
        } catch (IOException e) {
            // A missing file or any IOException gives null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore it
                }
            }
        }
        return data;
    }

    /**
     * readFile input Stream
     * @param Stream
     * @return
     */
    public static byte[] readFile(InputStream Stream) {
        BufferedInputStream bf = new BufferedInputStream(Stream);
        int i = 1;
        String str = new String();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String tempS;
        byte s[] = new byte[6000];
        // Reads until the stream ends or throws. Bytes read before an IOException are still
        // returned. The stream is not closed, so the caller keeps ownership of it.
        while (i > 0) {
            try {
                i = bf.read(s);
                if (i > 0) {
                    out.write(s, 0, i);
                }
            } catch (IOException ex) {
                break;
            }
        }

        return out.toByteArray();
    }

    /** split a string by a single delimiter character, empty parts are skipped.
     *
     * @param aString
     * @param aDelimiter
     * @return new Vector containing the split string
     */
    public static final Vector splitString(String aString, char aDelimiter) {
        char[] d = new char[1];
        d[0] = aDelimiter;
        return splitString(aString, d);
    }

    /** split a string by a single character
     *
     * @param aString the string to split
     * @param aDelimiter one of the characters which can be used to split the string
     * @return the Vector containing the split string parts
     */
    public static final Vector splitString(String aString, char[] aDelimiter) {
        Vector result = new Vector();

        // get one by one, every given character is a delimiter
        StringTokenizer t = new StringTokenizer(aString, new String(aDelimiter));
        // StringTokenizer skips empty parts, so "a,,b" gives [a, b] and leading or trailing
        // delimiters add nothing.
        while (t.hasMoreTokens()) {
            result.add(t.nextToken());
        }
        return result;
    }

    /**  split a string by a delimiter string
     *
     * @param aString string to split
     * @param aDelimiter string which is removed from the string to split. Can be multiple characters.
     * @return the Vector containing the splitted parts of the string
     */
    public static final Vector splitString(String aString, String aDelimiter) {
        String temp = aString;
        Vector result = new Vector();

        // delimiter empty, return non split string
        if (aDelimiter.length() == 0) {
            result.add(aString);
            return result;
        }

        // iterate as long as something is found
        int idx = temp.indexOf(aDelimiter);
        // Empty parts are kept: "a,,b" gives [a, "", b]. The result always has at least one
        // element, so joining with the same delimiter restores the input. replace relies on this.
        while (idx >= 0) {
            // add upfront to results
            result.add(temp.substring(0, idx));
           
            // prepare for loop
            temp = temp.substring(idx + aDelimiter.length());

            // check next token
            idx = temp.indexOf(aDelimiter);
        }
        // add remainder
        result.add(temp);

        return result;
    }

    /**
     *  split a string by a delimiter string
     *
     * @param aString string to split
     * @param aDelimiter string which is removed from the string to split. Can be multiple characters.
     * @return the Vector containing the splitted parts of the string
     */
    public static final Vector splitStringIgnoreCase(String aString, String aDelimiter) {
        String temp = aString;
        String tempLCase = temp.toLowerCase();
        String delimLCase = aDelimiter.toLowerCase();

        Vector result = new Vector();

        // delimiter empty, return non split string
        if (aDelimiter.length() == 0) {
            result.add(aString);
            return result;
        }

        // iterate as long as something is found
        int idx = tempLCase.indexOf(delimLCase);
        while (idx >= 0) {
            // add upfront to results
            result.add(temp.substring(0, idx));

            // prepare for loop
            tempLCase = tempLCase.substring(idx + delimLCase.length());
            // Positions found in the lower-cased copies are applied to the original. This holds
            // while lower-casing keeps the length of both strings.
            temp = temp.substring(idx + aDelimiter.length());

            // check next token
            idx = tempLCase.indexOf(delimLCase);
        }
        // add remainder
        result.add(temp);

        return result;
    }

    /** concatenate the given parts
     *
     * @param aStrings string array
     * @param aDelimiter string delimiter
     * @return string all strings in one and delimiters inbetween (restores string)
     */
    public static final String joinStrings(String[] aStrings, String aDelimiter) {
        String result = "";
        // An empty array gives "".
        for (int i = 0; i < aStrings.length; i++) {
            if (i == 0) {
                result = aStrings[i];
            } else {
                result = result + aDelimiter + aStrings[i];
            }
        }
        return result;
    }

    /**
     * concatenate the given parts with delimiters inbetween
     *
     * @param aStrings
     * @param aDelimiter
     * @return
     */
    public static final String joinStrings(Vector aStrings, String aDelimiter) {
        String result = "";
        boolean first = true;
        Iterator it = aStrings.iterator();


        while (it.hasNext()) {

            if (first) {
                result = (String) it.next();
                first = false;
            } else {
                result = result + aDelimiter + (String) it.next();
            }
        }
        return result;
    }

    /** replace strings
     *
     * @param aSource the string to be modified
     * @param aOldString find this and...
     * @param aNewString ...replace with this
     * @return the cleaned up string.-
     */
    public static final String replace(String aSource, String aOldString, String aNewString) {
        // Matches are found left to right without overlap: replace("aaa", "aa", "b") gives "ba".
        return joinStrings(splitString(aSource, aOldString), aNewString);
    }

    /** replace strings, ignoring the case of aOldString
     *
     * @param aSource
     * @param aOldString
     * @param aNewString
     * @return
     */
    public static final String replaceIgnoreCase(String aSource, String aOldString, String aNewString) {
        return joinStrings(splitStringIgnoreCase(aSource, aOldString), aNewString);
    }

    /**
     * convert a variety of things to boolean
     *
     * @param aInput string
     * @return the boolean value
     */
    public static boolean StringToBool(String aInput) {
        boolean value = false;
        try {
            // Null throws and ends as false. "true" in any case is true, a positive integer is
            // true, and "0", "-3" or "yes" are false.
            if (aInput.length() == 0) {
                return value;
            }
            if ("true".equalsIgnoreCase(aInput)) {
                return true;
            }
            Integer i = new Integer(aInput);
            if (i.intValue() <= 0) {
                return value;
            } else {
                value = true;
            }
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * @param aByte byte to convert to String
     * @return the string in hex
     */
    public static String byteToHex(byte aByte) {
return new String(byteToHexHelper(aByte));
    }

    /**
     * Method which converts byte array input to hex representation
     *
     * @param aByteArray
     * @return String converted input
     */
    public static String byteToHex(byte[] aByteArray) {
        StringBuffer hex = new StringBuffer(2 * aByteArray.length);

        for (int i = 0; i < aByteArray.length; ++i) {
            hex.append(byteToHexHelper(aByteArray[i]));
        }

        return hex.toString();
    }

    /**
     * helper function to convert a single byte to its hex representation
     *
     * @param aByte
     * @return char array for 0x4b: ['4','B']
     */
    static char[] byteToHexHelper(byte aByte) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hex = new char[2];
        hex[1] = hexDigit[aByte & 0xf];
        // The >>> shift on a byte works on the sign-extended int, but the & 0xf keeps the right
        // nibble: (byte) 0xF0 gives "F0".
        hex[0] = hexDigit[((aByte >>> 4) & 0xf)];

        return hex;
    }

    /**
     * hex to byte array
     *
     * @param aHexString the hex string
     * @return byte array
     * 
     */
    public static byte[] hexToByte(String aHexString) {

        String hex = aHexString.toLowerCase();

        // array of hex characters
        char hexChar[] = hex.toCharArray();
        // array of bytes to be returned
        // if size of hex is not an even number add 1
        byte byt[] =
                hexChar.length % 2 == 0 ? new byte[hexChar.length / 2] : new byte[(hexChar.length / 2) + 1];

        // byt array is initialized with 0s
        for (int i = 0; i < byt.length; i++) {
            byt[i] = 0;
        }
        // An odd-length string puts its last digit in the high nibble: "abc" gives {0xAB, 0xC0}.
        // Upper-case digits are accepted because of toLowerCase, and "" gives an empty array.
        int bytIndex = -1;
        int shift = 4;
        for (int i = 0; i < hexChar.length; i++) {
            // isn't it even position ?
            bytIndex = ((i % 2 == 0) ? ++bytIndex : bytIndex);
            shift = (i % 2 == 0) ? 4 : 0;

            if (hexChar[i] >= '0' & hexChar[i] <= '9') {
                // The compound += narrows back to byte, so high nibbles of 8 or more wrap into
                // negative byte values as intended.
                byt[bytIndex] += (hexChar[i] - '0') << shift;
            } else if (hexChar[i] >= 'a' & hexChar[i] <= 'f') {
                byt[bytIndex] += (hexChar[i] - 'a' + 10) << shift;
            } else {
                throw new IllegalArgumentException("Non hex character found");
            }
        }
        return (byt);
    }

    /**
     * Write a String into the filename passed
     *
     * @param FileName
     * @param strToDump
     */
    public static void WriteStringToFile(String FileName, String strToDump) {
        File f = new File(FileName);
        FileOutputStream writeFile = null;
        try {
            // An existing file is overwritten. The text is written in the platform default charset
            // and IO errors are ignored.
            writeFile = new FileOutputStream(f);
            byte[] bytes = strToDump.getBytes();
            writeFile.write(bytes, 0, bytes.length);
            writeFile.close();
        } catch (java.io.IOException e) {
            //error occurred - was not possible to write a file
        }

    }

    /**
     * Opens a location as URL.
     *
     * @param aLocation as url
     * @return Response as InputStream, null if the location could not be opened
     *
     */
    public static InputStream openFileOrURL(String aLocation) throws FileNotFoundException {
        InputStream result = null;

        try {
            // try as URL
            URL url = new URL(aLocation);
            // Only URLs are opened. A plain path without a scheme is malformed and gives null. The
            // caller must close the stream it gets back.
            result = url.openStream();
        } catch (MalformedURLException mue) {
            // do nothing
            result = null;
        } catch (IOException ioe) {
            // do nothing
            result = null;
        }
        return result;
    }

    /**
     *  like decode, but encode
     *
     * @param aInput
     * @return
     */
    public static String encode(String aInput) {
        try {
         // The extra leading "x" gives byte 0, which is overwritten below and dropped again by
         // dcString. A null input is concatenated as "null", so it encodes "xnull".
         String value = "x" + aInput;
         byte bTemp[] = ToUTF8(value);
         int iTmp;

         for (int i = 0; i < bTemp.length; i++) {
            iTmp = bTemp[i];

            // Subtracts (i % 19 - 7) per byte position; dcString adds the same amount back.
            iTmp = iTmp - ((i) % 19 - 7);
            bTemp[i] = (byte)iTmp;
         }
         // Marker from the character count, not the byte count: "ab" becomes "xab" of length 3,
         // which gives 5. dcString ignores this byte.
         bTemp[0] = (byte) ((value.length() % 123) + 2);
         String s = Base64.encode(bTemp, true);

        // Maps length % 62 to one alphanumeric character: 0..9 give '0'..'9', 10 gives 'A' and 36
        // gives 'a'. dcString strips this character without checking it.
        int mod = (value.length() % 62);
        if (mod > 9) {
           mod = mod + 7;
        }
        if (mod > 42) {
           mod = mod + 6;
        }
        byte[] bb = { (byte) (48 + mod) };
        String t = FromUTF8(bb);
        return "{CRYPT}" + s + t;
      } catch (Throwable t) {
          throw new UnsupportedOperationException(t.toString());
      }
    }

    /**
     * convert a string into a utf8 byte buffer, ignoring errors.
     * Other than in the java api, ZERO (null) is returned in case of problems
     *
     * @param s the string
     * @return the buffer or null in case of error
     */
    private static byte[] ToUTF8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch(NullPointerException p){
           return null;
        } catch (Exception e) {
            // Reached only when UTF-8 is unsupported; the platform default charset is used
            // instead.
            return s.getBytes();
        }
    }

    /**
     * copy for byte ut8, to return string
     *
     * @param bRes the buffer
     * @return the string or null
     */
    private static String FromUTF8(byte[] bRes) {
        try {
            return new String(bRes, "UTF-8");
        } catch(NullPointerException p){
           return null;
        } catch (Exception e){
            return new String(bRes);
        }
    }
}
