/*
 * Encodes delete requests into byte arrays and decodes them again to pin down the BER behaviour
 * the LDAP connection depends on. That covers length forms at the short/long boundary,
 * back-to-back messages on one stream, and errors for input cut short, with inconsistent lengths,
 * or stalled on a socket.
 */
package com.sap.idm.vds.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.ldapv3.DelRequest;
import com.sap.idm.vds.ldapv3.LDAPMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * BERDecoder and BEREncoder on the points the LDAP connection relies on:
 * minimal definite lengths, one message per decode without reading ahead,
 * and ASN1Exception for a message cut short and for a read timeout.
 */
public class BERCodecTest {

    /**
     * Builds a delete request with the given id and DN and returns its full BER encoding.
     */
    private static byte[] delRequest(int id, String dn) throws Exception {
        LDAPMessage m = new LDAPMessage();
        m.messageID = BigInteger.valueOf(id);
        // Choice 10 encodes with the application tag 0x4A, as the expected bytes show.
        m.protocolOp.choiceId = 10;
        m.protocolOp.delRequest = new DelRequest(MVDUtil.ToUTF8(dn));
        BEREncoder enc = new BEREncoder();
        enc.init();
        m.encode(enc);
        enc.finish();
        return enc.toByteArray();
    }

    @Test
    public void lengthsAreDefiniteAndMinimal() throws Exception {
        // RFC 4511 delRequest "o=x" with id 5: 30 08 02 01 05 4A 03 'o' '=' 'x'
        assertArrayEquals(new byte[] { 0x30, 8, 2, 1, 5, 0x4A, 3, 'o', '=', 'x' }, delRequest(5, "o=x"));

        String dn127 = new String(new char[127]).replace('\0', 'a');
        byte[] b = delRequest(5, dn127);
        // A 127-byte DN still fits a one-byte length, but the message holds 3 + 2 + 127 = 132
        // bytes, so the outer length needs the long form 0x81 132.
        assertArrayEquals(new byte[] { 0x30, (byte) 0x81, (byte) 132, 2, 1, 5, 0x4A, 127 }, head(b, 8));

        b = delRequest(5, dn127 + "a");
        // At 128 bytes the DN length needs 0x81 0x80, and the message grows to 3 + 3 + 128 = 134.
        assertArrayEquals(new byte[] { 0x30, (byte) 0x81, (byte) 134, 2, 1, 5, 0x4A, (byte) 0x81, (byte) 128 },
            head(b, 9));

        b = delRequest(5, dn127 + dn127 + dn127);
        // 381 bytes = 0x17D needs two length bytes; the message is 3 + 4 + 381 = 388 = 0x184.
        assertArrayEquals(new byte[] { 0x30, (byte) 0x82, 1, (byte) 0x84, 2, 1, 5, 0x4A, (byte) 0x82, 1, 0x7D },
            head(b, 11));
        // Four header bytes (tag, 0x82 and two length bytes) plus the 0x184 content bytes.
        assertEquals(4 + 0x184, b.length);
    }

    private static byte[] head(byte[] b, int n) {
        byte[] h = new byte[n];
        System.arraycopy(b, 0, h, 0, n);
        return h;
    }

    @Test
    public void decodesOneMessagePerCallAndLeavesTheRest() throws Exception {
        byte[] first = delRequest(1, "cn=a");
        byte[] second = delRequest(2, "cn=b");
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);

        InputStream in = new BufferedInputStream(new ByteArrayInputStream(both));
        BERDecoder dec = new BERDecoder(in);
        LDAPMessage m = new LDAPMessage();
        m.decode(dec);
        assertEquals(1, m.messageID.intValue());
        // Exactly the second message is left, so decoding read no further than the end of the
        // first.
        assertEquals(second.length, in.available());

        m = new LDAPMessage();
        m.decode(dec);
        assertEquals(2, m.messageID.intValue());
        assertEquals("cn=b", MVDUtil.FromUTF8(m.protocolOp.delRequest.value));
    }

    @Test
    public void truncatedMessageRaisesASN1Exception() throws Exception {
        byte[] whole = delRequest(7, "cn=somebody,o=test");
        // Cuts cover no bytes, the tag alone, the message id without the operation, and all but
        // the last DN byte.
        int[] cuts = { 0, 1, 5, whole.length - 1 };
        for (int i = 0; i < cuts.length; i++) {
            byte[] part = new byte[cuts[i]];
            System.arraycopy(whole, 0, part, 0, part.length);
            try {
                new LDAPMessage().decode(new BERDecoder(new ByteArrayInputStream(part)));
                fail("decoded " + cuts[i] + " bytes");
            } catch (ASN1Exception e) {
            }
        }

        // outer length claims less than the inner values need
        byte[] inconsistent = (byte[]) whole.clone();
        // A length of 4 ends the sequence after the id and the operation's tag byte.
        inconsistent[1] = 4;
        try {
            new LDAPMessage().decode(new BERDecoder(new ByteArrayInputStream(inconsistent)));
            fail("decoded an inconsistent length");
        } catch (ASN1Exception e) {
        }
    }

    @Test
    public void readTimeoutIsReportedAsInterrupted() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket s = server.accept();
        // A read timeout stops the decoder from waiting forever for the missing bytes.
        s.setSoTimeout(200);
        byte[] whole = delRequest(7, "cn=x");
        // Sends only the tag, length and half of the message id, so the decoder blocks until the
        // timeout.
        client.getOutputStream().write(whole, 0, 4);
        try {
            new LDAPMessage().decode(new BERDecoder(new BufferedInputStream(s.getInputStream())));
            fail("no timeout");
        } catch (ASN1Exception e) {
            // The timeout has to surface as an ASN1Exception carrying this message prefix.
            assertTrue(e.getMessage(), e.getMessage().startsWith(" (VDS interrupted) "));
        } finally {
            client.close();
            s.close();
            server.close();
        }
    }
}
