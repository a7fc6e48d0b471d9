/*
 * A HashSet filled with its one entry at construction; like any set, it can still be added to.
 */
package com.apptimize;

import java.util.HashSet;

// The names of the view properties whose values are images, which the image cache loads before a change applies.
// Like every property name here, the one name is empty.
class SchemeSet extends HashSet<String> {
    SchemeSet() {
        add("");
    }
}
