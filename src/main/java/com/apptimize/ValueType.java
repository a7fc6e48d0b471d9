/*
 * Plain enum with no fields; its order is the declaration order, which ordinal() and compareTo
 * follow.
 */
package com.apptimize;

// The kind of operand an operator takes, which decides how a condition reads and evaluates it.
public enum ValueType {
    SCALAR, OBJECT, LIST, SET, COMPOUND, EXISTENCE, INVALID
}
