/*
 * fromString scans values() with an exact, case-sensitive comparison, so "equals" or a null name
 * gives UNKNOWN where valueOf would throw.
 */
package com.apptimize;

// The operator of a targeting condition. Its wire name, read by fromString and written back, is the constant's name.
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX,
    GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
    IS_TRUE, MATCHES_OBJECT, IN_LIST, NOT_IN_LIST, INTERSECTS,
    AND, OR, NOT, IS_UNDEFINED, IS_DEFINED,
    VALUE_IS_NULL, VALUE_IS_NOT_NULL, HAS_VALUE, HAS_NO_VALUE, IS_KNOWN_OPERATOR, IS_UNKNOWN_OPERATOR,
    /**
     * UNKNOWN is itself a valid wire name, so fromString("UNKNOWN") returns it like any other
     * constant.
     */
    UNKNOWN;

    // The operator of that wire name; UNKNOWN for a name it doesn't know.
    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
