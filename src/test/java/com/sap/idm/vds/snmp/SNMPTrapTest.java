/*
 * Sends a trap through the logger to a UDP socket on loopback and decodes the datagram by hand,
 * checking the SNMPv1 message field by field. tlvs splits a byte array into tag and contents
 * pairs, field picks one pair and checks its tag, and integer and oid turn contents into a number
 * or a dotted string. Calling tlvs again on a field's contents walks down from the message through
 * the Trap-PDU to the single variable binding. The SNMP settings are held statically, so traps are
 * switched off again in finally.
 */
package com.sap.idm.vds.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSnmpSettings;
import com.sap.idm.vds.config.MVDSnmpList;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class SNMPTrapTest
{
    /** Splits BER contents into its TLVs: each entry is {Integer tag, byte[] contents}. */
    private static List tlvs(byte[] aBytes)
    {
        List result = new ArrayList();
        int pos = 0;
        while (pos < aBytes.length) {
            // Each tag is taken as a single byte.
            int tag = aBytes[pos++] & 0xff;
            int len = aBytes[pos++] & 0xff;
            // Long form: the low seven bits give how many length bytes follow, read big-endian, so
            // 0x82 0x01 0x00 gives 256; a first byte up to 0x7f is the length itself.
            if (len > 0x80) {
                int n = len & 0x7f;
                len = 0;
                while (n-- > 0) len = (len << 8) | (aBytes[pos++] & 0xff);
            }
            // The contents are copied out, so nested calls parse them from index 0.
            result.add(new Object[] { Integer.valueOf(tag), Arrays.copyOfRange(aBytes, pos, pos + len) });
            pos += len;
        }
        return result;
    }

    private static byte[] field(List aTlvs, int aIndex, int aTag)
    {
        Object[] tlv = (Object[]) aTlvs.get(aIndex);
        assertEquals("tag of element " + aIndex, aTag, ((Integer) tlv[0]).intValue());
        return (byte[]) tlv[1];
    }

    private static long integer(byte[] aContents)
    {
        // The first byte keeps its sign, as BER integers are two's complement: {0xff} gives -1,
        // while {0x00, 0xff} gives 255.
        long v = aContents[0];
        for (int i = 1; i < aContents.length; i++) v = (v << 8) | (aContents[i] & 0xff);
        return v;
    }

    private static String oid(byte[] aContents)
    {
        // The first byte packs the first two arcs as 40*a+b, so 0x2b, which is 43, gives 1.3.
        StringBuffer sb = new StringBuffer((aContents[0] & 0xff) / 40 + "." + (aContents[0] & 0xff) % 40);
        long arc = 0;
        for (int i = 1; i < aContents.length; i++) {
            // Later arcs are base 128, seven bits per byte, with the high bit set on every byte
            // but the last of an arc: 0x82 0x2c gives 2*128+44 = 300.
            arc = (arc << 7) | (aContents[i] & 0x7f);
            if ((aContents[i] & 0x80) == 0) {
                sb.append('.').append(arc);
                arc = 0;
            }
        }
        return sb.toString();
    }

    @Test
    public void configuredTrapIsSentAsSnmpV1TrapPdu() throws Exception
    {
        // Port 0 picks a free port; the five-second timeout makes receive throw instead of
        // blocking forever when no trap arrives.
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        receiver.setSoTimeout(5000);
        try {
            // Trap level 1, with the receiver's port as the target.
            String snmp = "<SNMP><EnableSnmpTraps>true</EnableSnmpTraps><SnmpServer>127.0.0.1</SnmpServer>"
                + "<SnmpPort>" + receiver.getLocalPort() + "</SnmpPort><SnmpTrapLevel>1</SnmpTrapLevel></SNMP>";
            MVDSnmpList.loadConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(snmp.getBytes("UTF-8"))).getDocumentElement());
            // Taken before initSNMP, so the elapsed time bounds any time stamp counted from then
            // on.
            long before = System.currentTimeMillis();
            // as MVDConfig does once the configuration is read
            if (MVDSnmpSettings.EnableSnmpTraps()) {
                MVDLogger.initSNMP(MVDSnmpSettings.SnmpServer(), MVDSnmpSettings.SnmpPort());
            }
            // a warning is above the configured trap level and is not sent; the error is
            assertTrue(MVDLogger.sendTrap(5, "a warning", MVDLogger.SNMPLEVEL_WARNING));
            assertTrue(MVDLogger.sendTrap(4, "Data source down", MVDLogger.SNMPLEVEL_ERROR));
            // TimeTicks count hundredths of a second, so the elapsed milliseconds divided by 10
            // give the largest allowed stamp: 230 ms allows 23 ticks.
            long maxTicks = (System.currentTimeMillis() - before) / 10;

            DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
            // Only the first datagram is read; had the warning been sent, it would be this one and
            // the checks below would fail.
            receiver.receive(p);
            // Cut to the received length, since the buffer holds 1500 bytes.
            List top = tlvs(Arrays.copyOf(p.getData(), p.getLength()));
            assertEquals(1, top.size());
            List message = tlvs(field(top, 0, 0x30));
            assertEquals(3, message.size());
            assertEquals(0, integer(field(message, 0, 0x02)));                       // version-1
            assertEquals("public", new String(field(message, 1, 0x04), "UTF-8"));    // community
            List pdu = tlvs(field(message, 2, 0xa4));                                // Trap-PDU
            assertEquals(6, pdu.size());
            assertEquals("1.3.6.1.4.1.9331", oid(field(pdu, 0, 0x06)));              // enterprise
            // The agent address must be this host's local address in four bytes, that is IPv4.
            assertArrayEquals(InetAddress.getLocalHost().getAddress(), field(pdu, 1, 0x40)); // agent-addr
            assertEquals(4, field(pdu, 1, 0x40).length);
            // Generic trap 6 is enterpriseSpecific in SNMPv1, which is why the specific-trap field
            // carries a value.
            assertEquals(6, integer(field(pdu, 2, 0x02)));                           // generic-trap
            assertEquals(2, integer(field(pdu, 3, 0x02)));                           // specific-trap
            long ticks = integer(field(pdu, 4, 0x43));                               // time-stamp
            assertTrue("ticks " + ticks, ticks >= 0 && ticks <= maxTicks);
            List bindings = tlvs(field(pdu, 5, 0x30));
            assertEquals(1, bindings.size());
            List binding = tlvs(field(bindings, 0, 0x30));
            assertEquals("1.3.6.1.4.1.9331.2.4", oid(field(binding, 0, 0x06)));
            assertEquals("VDS: Data source down", new String(field(binding, 1, 0x04), "UTF-8"));
        } finally {
            // Switched off again because the flag lives on in MVDSnmpSettings for any later test
            // in the same JVM.
            MVDSnmpSettings.SetEnableSnmpTraps(false);
            receiver.close();
        }
    }
}
