/*
 * Models one LDAP message envelope: a message ID, one protocol operation and optional controls.
 * decode and encode walk those fields in grammar order inside a SEQUENCE, handing the operation to
 * LDAPMessageChoice and the controls to Controls, and print writes an indented dump.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.math.BigInteger;

/**
 * Class LDAPMessage: the envelope of every LDAP request and response.
 * <pre>
 * LDAPMessage ::= SEQUENCE {
 *      messageID       MessageID,
 *      protocolOp      CHOICE { ... },
 *      controls       [0] Controls OPTIONAL }
 * </pre>
 * <tt>controls</tt> is null when the message carries none.
 */

public class LDAPMessage implements LDAPv3 {

    public BigInteger messageID;
    public LDAPMessageChoice protocolOp = new LDAPMessageChoice();
    public Controls controls = null;

    // Constructors

    public LDAPMessage() {
    } // constructor

    /**
     * messageID is a BigInteger, which is immutable, so the reference is shared; protocolOp and
     * controls get new objects, and controls stays null when the source has none.
     */
    public LDAPMessage( LDAPMessage other ) {
        messageID = other.messageID;
        protocolOp = new LDAPMessageChoice( other.protocolOp );
        if ( other.controls != null )
            controls = new Controls( other.controls );
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int seq_nr;

        seq_nr = dec.decodeSequence();
        messageID = dec.decodeInteger();
        protocolOp = new LDAPMessageChoice();
        protocolOp.decode( dec );
        // Reset first so that an object reused for a second decode does not keep controls from the
        // earlier message.
        controls = null;
        // Controls are present only when the next tag is the context [0] tag of the grammar;
        // nextIsImplicit makes Controls accept that tag in place of its own.
        if ( dec.peekTag() == ASN1Decoder.makeTag( 2, 0 )) {
            controls = new Controls();
            dec.nextIsImplicit( ASN1Decoder.makeTag( 2, 0 ));
            controls.decode( dec );
        }
        dec.endOf( seq_nr );
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        int seq_nr;

        seq_nr = enc.encodeSequence();
        enc.encodeInteger( messageID );
        protocolOp.encode( enc );
        // A null controls is simply left out, which the decode side turns back into null.
        if ( controls != null ) {
            enc.nextIsImplicit( ASN1Encoder.makeTag( 2, 0 ));
            controls.encode( enc );
        }
        enc.endOf( seq_nr );
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {
        int i;

        os.println( "{ -- SEQUENCE --" );
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        os.print( "messageID = " );
        os.print( messageID );
        os.println( ',' );
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        os.print( "protocolOp = " );
        protocolOp.print( os, indent + 2 );
        if ( controls != null ) {
            os.println( ',' );
            for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
            os.print( "controls = " );
            controls.print( os, indent + 2 );
        }
        os.println();
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // LDAPMessage
