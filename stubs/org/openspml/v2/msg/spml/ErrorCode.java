// Stand-in for org.openspml.v2.msg.spml.ErrorCode of the OpenSPML v2 toolkit (not served by a registry):
// the error attribute of an SPML v2 response, with the values of the SPML v2 core schema.
package org.openspml.v2.msg.spml;

public enum ErrorCode {

    MALFORMED_REQUEST("malformedRequest"),
    UNSUPPORTED_OPERATION("unsupportedOperation"),
    UNSUPPORTED_IDENTIFIER_TYPE("unsupportedIdentifierType"),
    NO_SUCH_IDENTIFIER("noSuchIdentifier"),
    CUSTOM_ERROR("customError"),
    UNSUPPORTED_EXECUTION_MODE("unsupportedExecutionMode"),
    INVALID_CONTAINMENT("invalidContainment"),
    NO_SUCH_REQUEST("noSuchRequest"),
    UNSUPPORTED_SELECTION_TYPE("unsupportedSelectionType"),
    RESULT_SET_TOO_LARGE("resultSetTooLarge"),
    UNSUPPORTED_PROFILE("unsupportedProfile"),
    INVALID_IDENTIFIER("invalidIdentifier"),
    ALREADY_EXISTS("alreadyExists"),
    CONTAINER_NOT_EMPTY("containerNotEmpty");

    private final String mXmlName;

    ErrorCode(String aXmlName) {
        mXmlName = aXmlName;
    }

    /** The error code whose XML name is given, or null. */
    public static ErrorCode forName(String aXmlName) {
        for (ErrorCode code : values()) {
            if (code.mXmlName.equals(aXmlName)) {
                return code;
            }
        }
        return null;
    }

    public String toString() {
        return mXmlName;
    }
}
