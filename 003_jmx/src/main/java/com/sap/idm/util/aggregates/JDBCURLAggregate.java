package com.sap.idm.util.aggregates;

import java.util.regex.Pattern;

/**
 * A JDBC URL. Its display value hides the password, given as a property
 * (<code>;password=</code>, <code>?password=</code>, <code>&amp;pwd=</code>, ...)
 * or in the Oracle form <code>jdbc:oracle:thin:user/password@host</code>.
 */
public class JDBCURLAggregate implements IAggregate {

    static final String HIDDEN = "********";

    private static final Pattern PASSWORD_PROPERTY =
            Pattern.compile("(?i)((?:^|[;?&:])\\s*(?:password|pwd)\\s*=)([^;&]*)");

    private static final Pattern ORACLE_CREDENTIALS =
            Pattern.compile("(?i)^(jdbc:oracle:\\w+:[^/@]*/)([^@]*)(@)");

    private String mValue;

    public JDBCURLAggregate(String aValue) throws AggregationException {
        if (!aValue.trim().toLowerCase().startsWith("jdbc:")) {
            throw new AggregationException("Not a JDBC URL");
        }
        mValue = aValue;
    }

    public String getDisplayAggregateValue() {
        String display = PASSWORD_PROPERTY.matcher(mValue).replaceAll("$1" + HIDDEN);
        return ORACLE_CREDENTIALS.matcher(display).replaceFirst("$1" + HIDDEN + "$3");
    }
}
