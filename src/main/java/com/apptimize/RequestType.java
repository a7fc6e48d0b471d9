/*
 * The upload queue picks a request's send timing from these two constants.
 */
package com.apptimize;

// How soon the upload queue sends a request: at once, or with the next batch.
public enum RequestType {
    IMMEDIATE, QUEUED
}
