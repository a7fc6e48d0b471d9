/*
 * Each call makes a new builder whose request context is named after this class.
 */
package com.apptimize;

// The request that tells the server the app still runs.
class HeartbeatRequest {
    static SimpleRequestBuilder create() {
        return new SimpleRequestBuilder(new RequestContext(HeartbeatRequest.class.getSimpleName()));
    }
}
