/*
 * The JNDI client and the Responder thread share one loopback socket. Each client operation (bind,
 * search, add, modify, unbind) arrives as one decoded LDAPMessage, which the Responder stores and
 * answers with its own message ID. After the client closes, the test joins the thread and rethrows
 * any failure it caught. It then checks the five stored requests field by field. The requests
 * vector and the failure field are read only after the join.
 */
package com.sap.idm.vds.ldapv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.BERDecoder;
import com.sap.idm.vds.asn1.BEREncoder;
import com.sap.idm.vds.protocols.ldap.MxLdapResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.junit.Test;

/**
 * A JNDI client talks to a loopback responder that reads each request with
 * BERDecoder into an LDAPMessage and answers with messages built as
 * MxLdapResponse builds them, encoded with BEREncoder: the requests must
 * decode to what the client sent, and the client must accept the answers.
 */
public class LDAPMessageTest {

    /**
     * The same string goes out in the client's search and is compared with the toURL of the
     * decoded filter.
     */
    private static final String FILTER = "(&(objectClass=person)(|(cn=J*n*s)(sn=Smith)))";

    /** Decodes requests until the unbind, answering each; keeps what it decoded. */
    static class Responder extends Thread {
        final ServerSocket server;
        /**
         * Requests are kept in arrival order, which the test's index checks depend on.
         */
        final Vector requests = new Vector();
        /**
         * Holds whatever ended run abnormally, so the test thread can rethrow it.
         */
        Throwable failure;

        Responder(ServerSocket aServer) {
            server = aServer;
        }

        public void run() {
            try {
                // Only one connection is accepted; the client's context sends every operation over
                // it.
                Socket s = server.accept();
                BERDecoder dec = new BERDecoder(new BufferedInputStream(s.getInputStream()));
                BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
                // One encoder serves every answer; init before each message starts it afresh.
                BEREncoder enc = new BEREncoder();
                while (true) {
                    LDAPMessage request = new LDAPMessage();
                    request.decode(dec);
                    requests.add(request);
                    // The choice ids follow the LDAP protocolOp tags: bind 0, unbind 2, search 3,
                    // modify 6 and add 8. Any other id is answered with id+1, so modify 6 gets
                    // modifyResponse 7 and add 8 gets addResponse 9.
                    int op = request.protocolOp.choiceId;
                    // Unbind gets no response in LDAP, so the loop ends there and the socket is
                    // closed.
                    if (op == 2) {
                        break;
                    }
                    MxLdapResponse builder = new MxLdapResponse(true);
                    Vector answers = new Vector();
                    if (op == 0) {
                        answers.add(builder.CreateBindResponse(0, 0, ""));
                    } else if (op == 3) {
                        // The search gets one entry followed by a done message. cn carries two
                        // values, and mail carries 300 zero bytes, which the client reads as a
                        // byte array because its environment names mail as binary.
                        HashMap attrs = new HashMap();
                        Vector cn = new Vector();
                        cn.add("John Smith");
                        cn.add("Jon Smiths");
                        attrs.put("cn", cn);
                        Vector photo = new Vector();
                        photo.add(new byte[300]);
                        attrs.put("mail", photo);
                        LDAPMessage entry = new LDAPMessage();
                        // Choice 4 is searchResEntry; it is built by hand because the builder is
                        // used here only for bind and done answers.
                        entry.protocolOp.choiceId = 4;
                        entry.protocolOp.searchResEntry = new SearchResultEntry();
                        entry.protocolOp.searchResEntry.objectName = MVDUtil.ToUTF8("cn=John Smith,o=test");
                        entry.protocolOp.searchResEntry.attributes =
                            MxLdapResponse.attributeListFromGeneralEntry(attrs, false);
                        answers.add(entry);
                        // 5 is the searchResDone tag.
                        answers.add(builder.CreateDoneResult(0, "", 5));
                    } else {
                        answers.add(builder.CreateDoneResult(0, "", op + 1));
                    }
                    for (int i = 0; i < answers.size(); i++) {
                        LDAPMessage answer = (LDAPMessage) answers.get(i);
                        // Every answer, the entry and the done of a search alike, carries the
                        // request's ID; the client pairs answers to requests by it.
                        answer.messageID = request.messageID;
                        enc.init();
                        answer.encode(enc);
                        enc.finish();
                        enc.writeTo(out);
                    }
                    // The flush comes after all answers of one request, so the client does not
                    // wait on buffered bytes.
                    out.flush();
                }
                s.close();
            } catch (Throwable t) {
                // Catching Throwable keeps any error for the test thread; otherwise it would die
                // with the thread, and the test would see only a timeout.
                failure = t;
            }
        }
    }

    @Test
    public void jndiRequestsDecodeAndAnswersAreAccepted() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of one, bound to loopback
        // only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Responder responder = new Responder(server);
        responder.start();

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + server.getLocalPort());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin,o=test");
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        env.put("java.naming.ldap.attributes.binary", "mail");
        // The read timeout keeps the client from hanging if the Responder stops answering.
        env.put("com.sun.jndi.ldap.read.timeout", "10000");
        // Creating the context performs the simple bind, which becomes request 0.
        InitialLdapContext ctx = new InitialLdapContext(env, null);

        // Subtree scope, no count or time limit, two requested attributes, and neither objects
        // returned nor links followed.
        SearchControls sc = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0,
            new String[] { "cn", "mail" }, false, false);
        NamingEnumeration results = ctx.search("o=test", FILTER, sc);
        SearchResult entry = (SearchResult) results.next();
        assertFalse(results.hasMore());
        results.close();
        // The name is relative to the search base o=test, so the suffix is removed.
        assertEquals("cn=John Smith", entry.getName());
        Attribute cn = entry.getAttributes().get("cn");
        assertEquals(2, cn.size());
        assertTrue(cn.contains("Jon Smiths"));
        assertEquals(300, ((byte[]) entry.getAttributes().get("mail").get()).length);

        BasicAttributes attrs = new BasicAttributes(true);
        BasicAttribute oc = new BasicAttribute("objectClass");
        oc.add("top");
        oc.add("person");
        attrs.put(oc);
        attrs.put("sn", "New");
        // createSubcontext sends the add request; the context it returns is closed at once.
        ctx.createSubcontext("cn=New,o=test", attrs).close();

        // The replace and the remove go out in one modify request, in this order.
        ctx.modifyAttributes("cn=New,o=test", new ModificationItem[] {
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("sn", "Newer")),
            new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("description")) });
        // Closing sends the unbind that ends the Responder's loop.
        ctx.close();

        // The join waits at most ten seconds.
        responder.join(10000);
        server.close();
        if (responder.failure != null) {
            throw new AssertionError("responder failed", responder.failure);
        }

        Vector requests = responder.requests;
        // Five requests: bind, search, add, modify, unbind.
        assertEquals(5, requests.size());

        BindRequest bind = ((LDAPMessage) requests.get(0)).protocolOp.bindRequest;
        assertEquals(3, bind.version.intValue());
        assertEquals("cn=admin,o=test", MVDUtil.FromUTF8(bind.name));
        assertEquals(AuthenticationChoice.SIMPLE_CID, bind.authentication.choiceId);
        assertEquals("secret", MVDUtil.FromUTF8(bind.authentication.simple));

        LDAPMessage searchMsg = (LDAPMessage) requests.get(1);
        SearchRequest search = searchMsg.protocolOp.searchRequest;
        assertEquals(3, searchMsg.protocolOp.choiceId);
        assertEquals("o=test", MVDUtil.FromUTF8(search.baseObject));
        // Scope 2 is wholeSubtree, matching SUBTREE_SCOPE.
        assertEquals(2, search.scope.value);
        assertEquals(Filter.AND_CID, search.filter.choiceId);
        assertEquals(FILTER, search.filter.toURL());
        assertEquals(2, search.attributes.size());
        // The requested attributes keep the client's order, so mail is second.
        assertEquals("mail", MVDUtil.FromUTF8((byte[]) search.attributes.get(1)));

        AddRequest add = ((LDAPMessage) requests.get(2)).protocolOp.addRequest;
        assertEquals("cn=New,o=test", MVDUtil.FromUTF8(add.entry));
        // The attribute order of the add is not fixed by BasicAttributes, so objectClass is looked
        // up by name.
        AttributeListSeq objectClass = null;
        for (int i = 0; i < add.attributes.size(); i++) {
            AttributeListSeq a = (AttributeListSeq) add.attributes.get(i);
            if (MVDUtil.FromUTF8(a.type).equals("objectClass")) {
                objectClass = a;
            }
        }
        assertEquals(2, objectClass.vals.size());

        LDAPMessage modifyMsg = (LDAPMessage) requests.get(3);
        ModifyRequest modify = modifyMsg.protocolOp.modifyRequest;
        assertEquals(6, modifyMsg.protocolOp.choiceId);
        assertEquals(2, modify.modification.size());
        ModifyRequestSeqOfSeq second = (ModifyRequestSeqOfSeq) modify.modification.get(1);
        // REMOVE_ATTRIBUTE goes over the wire as a delete modification.
        assertEquals(ModifyRequestSeqOfSeqEnum.DELETE, second.operation.value);
        assertEquals("description", MVDUtil.FromUTF8(second.modification.type));

        // The last request is the unbind, choice 2.
        assertEquals(2, ((LDAPMessage) requests.get(4)).protocolOp.choiceId);
        assertNotNull(((LDAPMessage) requests.get(4)).messageID);
    }
}
