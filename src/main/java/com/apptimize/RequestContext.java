/*
 * Holds one final name string that builders in this package read directly.
 */
package com.apptimize;

// What kind of request a builder makes: its name in the request's JSON.
public class RequestContext {
    final String name;

    RequestContext(String name) {
        this.name = name;
    }
}
