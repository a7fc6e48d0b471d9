/*
 * Each call makes a new builder whose request context is named after this class.
 */
package com.apptimize;

// The request that tells the server the library has started.
class InitRequest {
    static SimpleRequestBuilder create() {
        return new SimpleRequestBuilder(new RequestContext(InitRequest.class.getSimpleName()));
    }
}
