/*
 * Two package-visible final fields set once by the constructor, with no accessors.
 */
package com.apptimize;

// A rollout's name and id: the value its definition sets at its view path.
public class NameIdPair extends ValueEntry {
    final String name;
    final String id;

    public NameIdPair(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
