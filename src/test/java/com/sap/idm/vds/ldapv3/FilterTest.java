/*
 * The tests run the Filter parser on string filters and check that toURL prints them back, that
 * BER encoding and decoding keep the filter tree, and that fixFilter renames or marks attributes.
 * They also check the SQL-like text of toDBFilter and how testFilter matches an attribute map.
 * Each test builds its own Filter objects, so no state is shared between tests.
 */
package com.sap.idm.vds.ldapv3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.BERDecoder;
import com.sap.idm.vds.asn1.BEREncoder;
import com.sap.idm.vds.config.MVDDataSource;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

/**
 * Filter: the string parser (RFC 4515), BER of every alternative, and the
 * conversions with the INVALID/IGNORED markers that fixFilter sets.
 */
public class FilterTest {

    /**
     * Runs init, the filter's own encode and finish on a fresh encoder, then returns the bytes, so
     * no output from another filter can be mixed in.
     */
    private static byte[] encode(Filter f) throws Exception {
        BEREncoder enc = new BEREncoder();
        enc.init();
        f.encode(enc);
        enc.finish();
        return enc.toByteArray();
    }

    @Test
    public void parsesAndPrintsBack() {
        // These strings must come back character for character. Together they cover nested AND/OR,
        // NOT over present, >=, <= and ~=, a substring with a leading wildcard, extensible matches
        // with a rule and with dn, and escaped values in lower-case hex.
        String[] filters = {
            "(&(objectClass=person)(|(cn=J*n*s)(sn=Smith)))",
            "(!(mail=*))",
            "(&(age>=18)(age<=65)(sn~=smyth))",
            "(cn=*ohn)",
            "(cn:caseExactMatch:=Fred)",
            "(:dn:2.4.6.8.10:=Dino)",
            "(cn:=a\\2ab)",
            "(cn=a\\29)",
            "(sn=J\\2a\\28*)" };
        for (int i = 0; i < filters.length; i++) {
            assertEquals(filters[i], new Filter(filters[i]).toURL());
        }

        // Without the outer parentheses and with spaces around it, the string still parses to one
        // equality match. The value keeps its inner space but loses the outer ones.
        Filter f = new Filter(" cn=John Smith ");
        assertEquals(Filter.EQUALITYMATCH_CID, f.choiceId);
        assertEquals("John Smith", MVDUtil.FromUTF8(f.equalityMatch.assertionValue));

        // The escapes c3 and b6 are the UTF-8 bytes of ö. The escaped 2a and 28 become a literal
        // '*' and '(' inside the initial part; only the unescaped '*' ends it.
        f = new Filter("(sn=J\\c3\\b6rg\\2a\\28*)");
        assertEquals(Filter.SUBSTRINGS_CID, f.choiceId);
        SubstringFilterSeqOfChoice initial = (SubstringFilterSeqOfChoice) f.substrings.substrings.get(0);
        assertEquals(SubstringFilterSeqOfChoice.INITIAL_CID, initial.choiceId);
        assertEquals("J\u00f6rg*(", MVDUtil.FromUTF8(initial.initial));

        // Each string must be refused. The cases are an unclosed item, an unclosed AND, no '=' at
        // all, an extra ')', an empty attribute name, and a backslash not followed by two hex
        // digits.
        String[] bad = { "(cn=John", "(&(cn=a)", "cn", "(cn=a))", "(=a)", "(cn=a\\)" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new Filter(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void encodesAndDecodesEveryAlternative() throws Exception {
        // not [2] is explicit around present [7]: A2 04 87 02 'c' 'n'
        assertArrayEquals(new byte[] { (byte) 0xA2, 4, (byte) 0x87, 2, 'c', 'n' },
            encode(new Filter("(!(cn=*))")));

        String s = "(|(&(a>=1)(b<=2)(c~=3))(!(d=*))(e=x*y*z)(f:dn:rule:=v)(g=h))";
        byte[] bytes = encode(new Filter(s));
        Filter decoded = new Filter();
        // The bytes are decoded into an empty Filter. The test then needs both the decoded tree
        // and its copy made by the copy constructor to print the original string.
        decoded.decode(new BERDecoder(new ByteArrayInputStream(bytes)));
        assertEquals(s, decoded.toURL());
        assertEquals(s, new Filter(decoded).toURL());
    }

    @Test
    public void markersCombineThroughTheOperators() {
        // available maps client names to data source names, so cn is renamed to commonName.
        // ignored lists names that mark their item as IGNORED.
        HashMap available = new HashMap();
        available.put("cn", "commonName");
        available.put("sn", "sn");
        HashMap ignored = new HashMap();
        ignored.put("secret", "secret");

        // By the expected string, the IGNORED secret item is dropped from the AND. Inside the OR,
        // the unknown item is dropped, and the OR left with sn=b alone is replaced by that item.
        Filter f = new Filter("(&(cn=a)(secret=x)(|(sn=b)(unknown=c)))");
        f.fixFilter(available, ignored, null);
        assertEquals("(&(commonName=a)(sn=b))", f.toURL());

        // One unknown operand makes the whole AND INVALID, not just that operand.
        f = new Filter("(&(cn=a)(unknown=c))");
        f.fixFilter(available, ignored, null);
        assertEquals("(INVALIDFILTER)", f.toURL());

        // One IGNORED operand makes the whole OR IGNORED, and toIdSFilter prints the same marker.
        f = new Filter("(|(cn=a)(secret=*))");
        f.fixFilter(available, ignored, null);
        assertEquals("(IGNOREDFILTER)", f.toURL());
        assertEquals("(IGNOREDFILTER)", f.toIdSFilter());

        // NOT over an unknown (invalid) item yields IGNORED, not INVALID.
        f = new Filter("(!(unknown=c))");
        f.fixFilter(available, ignored, null);
        assertEquals("(IGNOREDFILTER)", f.toURL());
    }

    @Test
    public void toDBFilterFillsInTheOperators() {
        // Only age has a type entry; in the expected string only age's value stands without
        // quotes.
        final HashMap types = new HashMap();
        types.put("age", "1");
        MVDDataSource ds = new MVDDataSource() {
            public HashMap ParamFields() {
                return new HashMap();
            }

            public boolean IsCaseSensitive() {
                return false;
            }

            public HashMap ConfiguredAvailableFieldsTypes() {
                return types;
            }
        };
        // The expected text shows each conversion: NOT wraps its operand in parentheses, the
        // apostrophe in O'Neil is doubled, and both the substring and the present test become like
        // with '*' kept. Each OR operand is followed by two spaces.
        Filter f = new Filter("(&(age>=18)(!(cn=O'Neil))(|(sn=S*h)(mail=*)))");
        assertEquals("(age>=18 AND NOT (cn='O''Neil') AND (sn like 'S*h'  OR mail like '*' ))",
            f.toDBFilter(ds));
    }

    @Test
    public void testFilterKeepsUnknownAttributesOpenUnderNot() {
        // The node maps a lower-case attribute name to its values, written between bars.
        HashMap node = new HashMap();
        node.put("objectclass", "|person|");

        // cn is not in the node, yet the AND is true. With the true flag, an attribute the node
        // lacks counts as a match, and it still does under NOT. A NOT over a real match is false.
        assertTrue(new Filter("(&(objectClass=person)(cn=x))").testFilter(node, true));
        assertFalse(new Filter("(objectClass=group)").testFilter(node, true));
        assertFalse(new Filter("(!(objectClass=person))").testFilter(node, true));
        assertTrue(new Filter("(!(cn=x))").testFilter(node, true));
        assertTrue(new Filter("(|(objectClass=group)(objectClass=*))").testFilter(node, true));
    }
}
