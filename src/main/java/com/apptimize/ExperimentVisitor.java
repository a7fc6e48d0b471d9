/*
 * Adds a fixed user key and session key to a CollectorVisitor; the constructor passes the wrapped
 * visitor to it and stores both keys.
 */
package com.apptimize;

// The walk of a config for one user and session: the keys that bucket the user are the walk's.
class ExperimentVisitor extends CollectorVisitor {
    final String userKey;
    final String sessionKey;

    ExperimentVisitor(String userKey, String sessionKey, Visitor visitor) {
        super(visitor);
        this.userKey = userKey;
        this.sessionKey = sessionKey;
    }
}
