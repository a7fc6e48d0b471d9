/*
 * Having contains beside getValue lets a caller tell an absent key from one whose value is null.
 */
package com.apptimize;

// Values looked up by key, which the existence operators of a condition test.
public interface ValueProvider {
    boolean contains(String key);

    Object getValue(String key);
}
