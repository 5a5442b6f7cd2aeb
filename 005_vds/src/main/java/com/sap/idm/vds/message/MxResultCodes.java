package com.sap.idm.vds.message;

/**
 * LDAP result codes (RFC 4511) as used in Mx responses, their DSML names,
 * and the decision which codes mean that a data source is not reachable.
 */
public final class MxResultCodes
{
    public static final int LDAP_COMPARE_FALSE = 5;
    public static final int LDAP_COMPARE_TRUE = 6;
    public static final int LDAP_BUSY = 51;
    public static final int LDAP_UNAVAILABLE = 52;

    /**
     * Client-side codes of the LDAP C API for a lost or refused connection
     */
    public static final int LDAP_SERVER_DOWN = 81;
    public static final int LDAP_CONNECT_ERROR = 91;

    /**
     * VDS code for a data source whose operation object could not be set up
     */
    public static final int MVD_NOT_CONNECTED = -1044;

    private MxResultCodes()
    {
    }

    /**
     * Tells whether a result code means that the data source could not be
     * reached, so that failover and load balancing try the next server.
     *
     * @param aCode the result code
     * @return true for busy, unavailable, server down, connect error and not connected
     */
    public static boolean isUnavailable(int aCode)
    {
        switch (aCode)
        {
            case LDAP_BUSY:
            case LDAP_UNAVAILABLE:
            case LDAP_SERVER_DOWN:
            case LDAP_CONNECT_ERROR:
            case MVD_NOT_CONNECTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives the DSML v2 name of a result code.
     *
     * @param aCode the result code
     * @return the name, "other" for codes without a name
     */
    public static String toString(int aCode)
    {
        switch (aCode)
        {
            case 0: return "success";
            case 1: return "operationsError";
            case 2: return "protocolError";
            case 3: return "timeLimitExceeded";
            case 4: return "sizeLimitExceeded";
            case 5: return "compareFalse";
            case 6: return "compareTrue";
            case 7: return "authMethodNotSupported";
            case 8: return "strongAuthRequired";
            case 10: return "referral";
            case 11: return "adminLimitExceeded";
            case 12: return "unavailableCriticalExtension";
            case 13: return "confidentialityRequired";
            case 14: return "saslBindInProgress";
            case 16: return "noSuchAttribute";
            case 17: return "undefinedAttributeType";
            case 18: return "inappropriateMatching";
            case 19: return "constraintViolation";
            case 20: return "attributeOrValueExists";
            case 21: return "invalidAttributeSyntax";
            case 32: return "noSuchObject";
            case 33: return "aliasProblem";
            case 34: return "invalidDNSyntax";
            case 36: return "aliasDereferencingProblem";
            case 48: return "inappropriateAuthentication";
            case 49: return "invalidCredentials";
            case 50: return "insufficientAccessRights";
            case 51: return "busy";
            case 52: return "unavailable";
            case 53: return "unwillingToPerform";
            case 54: return "loopDetect";
            case 64: return "namingViolation";
            case 65: return "objectClassViolation";
            case 66: return "notAllowedOnNonLeaf";
            case 67: return "notAllowedOnRDN";
            case 68: return "entryAlreadyExists";
            case 69: return "objectClassModsProhibited";
            case 71: return "affectsMultipleDSAs";
            default: return "other";
        }
    }
}
