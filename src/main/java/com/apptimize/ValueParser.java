/*
 * Single-method interface, so a lambda or a method reference can serve as a parser.
 */
package com.apptimize;

// Reads a value of one type from its text.
interface ValueParser<T> {
    T parse(String text);
}
