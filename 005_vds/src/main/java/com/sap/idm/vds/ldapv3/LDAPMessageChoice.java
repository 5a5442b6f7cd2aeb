/*
 * Holds one LDAP protocol operation, selected by choiceId, and converts it between objects and the
 * wire. decode gets the tag from the decoder, checks its class, stores its number in choiceId and
 * lets a fresh object of the matching type read itself; encode announces choiceId to the encoder
 * and lets the stored object write itself; print looks up the field name and value for choiceId.
 * The copy constructor, decode, encode and print all switch on the same constants, so a new
 * alternative needs a constant, an entry in tag_list, a field and a case in each of the four
 * switches.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

/**
 * Class LDAPMessageChoice: the protocolOp of an LDAPMessage.
 * <p>
 * Every alternative is an [APPLICATION n] type that applies its own tag, and
 * <tt>choiceId</tt> is that tag number n (0 bindRequest ... 23 extendedReq).
 */

public class LDAPMessageChoice implements LDAPv3 {

    /**
     * Each constant equals the [APPLICATION n] tag number of its alternative, which is why decode
     * can store the decoded tag number directly in choiceId; numbers with no constant here, such
     * as 17 or 20, have no case and end in the default branch of each switch.
     */
    public static final int BINDREQUEST_CID      = 0;
    public static final int BINDRESPONSE_CID     = 1;
    public static final int UNBINDREQUEST_CID    = 2;
    public static final int SEARCHREQUEST_CID    = 3;
    public static final int SEARCHRESENTRY_CID   = 4;
    public static final int SEARCHRESDONE_CID    = 5;
    public static final int MODIFYREQUEST_CID    = 6;
    public static final int MODIFYRESPONSE_CID   = 7;
    public static final int ADDREQUEST_CID       = 8;
    public static final int ADDRESPONSE_CID      = 9;
    public static final int DELREQUEST_CID       = 10;
    public static final int DELRESPONSE_CID      = 11;
    public static final int MODDNREQUEST_CID     = 12;
    public static final int MODDNRESPONSE_CID    = 13;
    public static final int COMPAREREQUEST_CID   = 14;
    public static final int COMPARERESPONSE_CID  = 15;
    public static final int ABANDONREQUEST_CID   = 16;
    public static final int SEARCHRESREF_CID     = 19;
    public static final int EXTENDEDREQ_CID      = 23;

    /**
     * The accepted tag numbers, passed to both decodeChoice and encodeChoice so the two sides
     * agree on the alternatives; it has to hold the same values as the constants and the switch
     * cases.
     */
    int[] tag_list = {
        BINDREQUEST_CID, BINDRESPONSE_CID, UNBINDREQUEST_CID, SEARCHREQUEST_CID,
        SEARCHRESENTRY_CID, SEARCHRESDONE_CID, MODIFYREQUEST_CID, MODIFYRESPONSE_CID,
        ADDREQUEST_CID, ADDRESPONSE_CID, DELREQUEST_CID, DELRESPONSE_CID,
        MODDNREQUEST_CID, MODDNRESPONSE_CID, COMPAREREQUEST_CID, COMPARERESPONSE_CID,
        ABANDONREQUEST_CID, SEARCHRESREF_CID, EXTENDEDREQ_CID };

    /**
     * Selects the live alternative; a new instance starts at 0, so a caller building a message
     * must set choiceId and the matching field before encode.
     */
    public int choiceId;
    /**
     * Only the field that matches choiceId is assigned by the copy constructor or decode; the rest
     * keep their current value, which is null on a new object.
     */
    public BindRequest bindRequest = null;
    public BindResponse bindResponse = null;
    public UnbindRequest unbindRequest = null;
    public SearchRequest searchRequest = null;
    public SearchResultEntry searchResEntry = null;
    public SearchResultDone searchResDone = null;
    public ModifyRequest modifyRequest = null;
    public ModifyResponse modifyResponse = null;
    public AddRequest addRequest = null;
    public AddResponse addResponse = null;
    public DelRequest delRequest = null;
    public DelResponse delResponse = null;
    public ModifyDNRequest modDNRequest = null;
    public ModifyDNResponse modDNResponse = null;
    public CompareRequest compareRequest = null;
    public CompareResponse compareResponse = null;
    public AbandonRequest abandonRequest = null;
    public SearchResultReference searchResRef = null;
    public ExtendedRequest extendedReq = null;

    // Constructors

    public LDAPMessageChoice() {
    } // constructor

    /**
     * Only the active alternative is copied, through its type's copy constructor; a choiceId with
     * no case leaves every field null.
     */
    public LDAPMessageChoice( LDAPMessageChoice other ) {
        choiceId = other.choiceId;

        switch( choiceId ) {
            case BINDREQUEST_CID:
                bindRequest = new BindRequest( other.bindRequest );
                break;
            case BINDRESPONSE_CID:
                bindResponse = new BindResponse( other.bindResponse );
                break;
            case UNBINDREQUEST_CID:
                unbindRequest = new UnbindRequest( other.unbindRequest );
                break;
            case SEARCHREQUEST_CID:
                searchRequest = new SearchRequest( other.searchRequest );
                break;
            case SEARCHRESENTRY_CID:
                searchResEntry = new SearchResultEntry( other.searchResEntry );
                break;
            case SEARCHRESDONE_CID:
                searchResDone = new SearchResultDone( other.searchResDone );
                break;
            case MODIFYREQUEST_CID:
                modifyRequest = new ModifyRequest( other.modifyRequest );
                break;
            case MODIFYRESPONSE_CID:
                modifyResponse = new ModifyResponse( other.modifyResponse );
                break;
            case ADDREQUEST_CID:
                addRequest = new AddRequest( other.addRequest );
                break;
            case ADDRESPONSE_CID:
                addResponse = new AddResponse( other.addResponse );
                break;
            case DELREQUEST_CID:
                delRequest = new DelRequest( other.delRequest );
                break;
            case DELRESPONSE_CID:
                delResponse = new DelResponse( other.delResponse );
                break;
            case MODDNREQUEST_CID:
                modDNRequest = new ModifyDNRequest( other.modDNRequest );
                break;
            case MODDNRESPONSE_CID:
                modDNResponse = new ModifyDNResponse( other.modDNResponse );
                break;
            case COMPAREREQUEST_CID:
                compareRequest = new CompareRequest( other.compareRequest );
                break;
            case COMPARERESPONSE_CID:
                compareResponse = new CompareResponse( other.compareResponse );
                break;
            case ABANDONREQUEST_CID:
                abandonRequest = new AbandonRequest( other.abandonRequest );
                break;
            case SEARCHRESREF_CID:
                searchResRef = new SearchResultReference( other.searchResRef );
                break;
            case EXTENDEDREQ_CID:
                extendedReq = new ExtendedRequest( other.extendedReq );
                break;
            default:
                break;
        }
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int tag;

        // decodeChoice is given tag_list and returns the whole tag, class and number, of the
        // alternative that comes next.
        tag = dec.decodeChoice( tag_list );
        // Every alternative is an APPLICATION tag, so a tag of any other class (class 1 is the
        // application class here) is rejected before choiceId is touched.
        if ( ASN1Decoder.tagClass( tag ) != 1 )
            throw new ASN1Exception( "Not an LDAP operation: " + ASN1Decoder.tagToString( tag ));

        // The tag number becomes choiceId directly; for example a search request tagged
        // [APPLICATION 3] gives choiceId 3, which selects the SEARCHREQUEST_CID case and fills
        // searchRequest.
        choiceId = ASN1Decoder.tagNumber( tag );
        // Each case builds a new object and has it decode the alternative, including its own
        // application tag. Only the chosen field is assigned, so on an object decoded twice a
        // field from the earlier message can remain set; readers should go by choiceId.
        switch( choiceId ) {
            case BINDREQUEST_CID:
                bindRequest = new BindRequest();
                bindRequest.decode( dec );
                break;
            case BINDRESPONSE_CID:
                bindResponse = new BindResponse();
                bindResponse.decode( dec );
                break;
            case UNBINDREQUEST_CID:
                unbindRequest = new UnbindRequest();
                unbindRequest.decode( dec );
                break;
            case SEARCHREQUEST_CID:
                searchRequest = new SearchRequest();
                searchRequest.decode( dec );
                break;
            case SEARCHRESENTRY_CID:
                searchResEntry = new SearchResultEntry();
                searchResEntry.decode( dec );
                break;
            case SEARCHRESDONE_CID:
                searchResDone = new SearchResultDone();
                searchResDone.decode( dec );
                break;
            case MODIFYREQUEST_CID:
                modifyRequest = new ModifyRequest();
                modifyRequest.decode( dec );
                break;
            case MODIFYRESPONSE_CID:
                modifyResponse = new ModifyResponse();
                modifyResponse.decode( dec );
                break;
            case ADDREQUEST_CID:
                addRequest = new AddRequest();
                addRequest.decode( dec );
                break;
            case ADDRESPONSE_CID:
                addResponse = new AddResponse();
                addResponse.decode( dec );
                break;
            case DELREQUEST_CID:
                delRequest = new DelRequest();
                delRequest.decode( dec );
                break;
            case DELRESPONSE_CID:
                delResponse = new DelResponse();
                delResponse.decode( dec );
                break;
            case MODDNREQUEST_CID:
                modDNRequest = new ModifyDNRequest();
                modDNRequest.decode( dec );
                break;
            case MODDNRESPONSE_CID:
                modDNResponse = new ModifyDNResponse();
                modDNResponse.decode( dec );
                break;
            case COMPAREREQUEST_CID:
                compareRequest = new CompareRequest();
                compareRequest.decode( dec );
                break;
            case COMPARERESPONSE_CID:
                compareResponse = new CompareResponse();
                compareResponse.decode( dec );
                break;
            case ABANDONREQUEST_CID:
                abandonRequest = new AbandonRequest();
                abandonRequest.decode( dec );
                break;
            case SEARCHRESREF_CID:
                searchResRef = new SearchResultReference();
                searchResRef.decode( dec );
                break;
            case EXTENDEDREQ_CID:
                extendedReq = new ExtendedRequest();
                extendedReq.decode( dec );
                break;
            default:
                // An application tag whose number has no case, such as 17, ends decoding with an
                // exception naming the tag.
                throw new ASN1Exception( "Unsupported LDAP operation " + ASN1Decoder.tagToString( tag ));
        }
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {

        // encodeChoice receives choiceId and tag_list before the alternative writes itself, and
        // the alternative applies its own application tag.
        enc.encodeChoice( choiceId, tag_list );
        // The field for choiceId must be non-null, or the call in its case throws
        // NullPointerException; fields of other alternatives are ignored.
        switch( choiceId ) {
            case BINDREQUEST_CID:
                bindRequest.encode( enc );
                break;
            case BINDRESPONSE_CID:
                bindResponse.encode( enc );
                break;
            case UNBINDREQUEST_CID:
                unbindRequest.encode( enc );
                break;
            case SEARCHREQUEST_CID:
                searchRequest.encode( enc );
                break;
            case SEARCHRESENTRY_CID:
                searchResEntry.encode( enc );
                break;
            case SEARCHRESDONE_CID:
                searchResDone.encode( enc );
                break;
            case MODIFYREQUEST_CID:
                modifyRequest.encode( enc );
                break;
            case MODIFYRESPONSE_CID:
                modifyResponse.encode( enc );
                break;
            case ADDREQUEST_CID:
                addRequest.encode( enc );
                break;
            case ADDRESPONSE_CID:
                addResponse.encode( enc );
                break;
            case DELREQUEST_CID:
                delRequest.encode( enc );
                break;
            case DELRESPONSE_CID:
                delResponse.encode( enc );
                break;
            case MODDNREQUEST_CID:
                modDNRequest.encode( enc );
                break;
            case MODDNRESPONSE_CID:
                modDNResponse.encode( enc );
                break;
            case COMPAREREQUEST_CID:
                compareRequest.encode( enc );
                break;
            case COMPARERESPONSE_CID:
                compareResponse.encode( enc );
                break;
            case ABANDONREQUEST_CID:
                abandonRequest.encode( enc );
                break;
            case SEARCHRESREF_CID:
                searchResRef.encode( enc );
                break;
            case EXTENDEDREQ_CID:
                extendedReq.encode( enc );
                break;
            default:
                // A choiceId with no case raises an exception naming the number instead of writing
                // any contents.
                throw new ASN1Exception( "Cannot encode LDAP operation " + choiceId );
        }
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {
        int i;
        // Both stay null when choiceId has no case, which makes the dump an empty CHOICE.
        LDAPv3 value = null;
        String name = null;

        // Maps choiceId to the printed name and the object to print; each printed name is the name
        // of the field it reads.
        switch( choiceId ) {
            case BINDREQUEST_CID:     name = "bindRequest";     value = bindRequest;     break;
            case BINDRESPONSE_CID:    name = "bindResponse";    value = bindResponse;    break;
            case UNBINDREQUEST_CID:   name = "unbindRequest";   value = unbindRequest;   break;
            case SEARCHREQUEST_CID:   name = "searchRequest";   value = searchRequest;   break;
            case SEARCHRESENTRY_CID:  name = "searchResEntry";  value = searchResEntry;  break;
            case SEARCHRESDONE_CID:   name = "searchResDone";   value = searchResDone;   break;
            case MODIFYREQUEST_CID:   name = "modifyRequest";   value = modifyRequest;   break;
            case MODIFYRESPONSE_CID:  name = "modifyResponse";  value = modifyResponse;  break;
            case ADDREQUEST_CID:      name = "addRequest";      value = addRequest;      break;
            case ADDRESPONSE_CID:     name = "addResponse";     value = addResponse;     break;
            case DELREQUEST_CID:      name = "delRequest";      value = delRequest;      break;
            case DELRESPONSE_CID:     name = "delResponse";     value = delResponse;     break;
            case MODDNREQUEST_CID:    name = "modDNRequest";    value = modDNRequest;    break;
            case MODDNRESPONSE_CID:   name = "modDNResponse";   value = modDNResponse;   break;
            case COMPAREREQUEST_CID:  name = "compareRequest";  value = compareRequest;  break;
            case COMPARERESPONSE_CID: name = "compareResponse"; value = compareResponse; break;
            case ABANDONREQUEST_CID:  name = "abandonRequest";  value = abandonRequest;  break;
            case SEARCHRESREF_CID:    name = "searchResRef";    value = searchResRef;    break;
            case EXTENDEDREQ_CID:     name = "extendedReq";     value = extendedReq;     break;
            default:
        }

        os.println( "{ -- CHOICE --" );
        // A null value, from an unknown choiceId or an unset field, prints just the header and
        // closing brace; otherwise, at indent 0 for a bind request, the dump is the header line,
        // then two spaces, "bindRequest = " and the nested value, a newline and "}".
        if ( value != null ) {
            for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
            os.print( name + " = " );
            value.print( os, indent + 2 );
            os.println();
        }
        // The closing brace is indented to the caller's level and gets no newline, so the
        // enclosing print decides what follows it.
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // LDAPMessageChoice
