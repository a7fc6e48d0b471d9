/*
 * Goes from DISCONNECTED to CONNECTING to CONNECTED, and back to DISCONNECTED when the connection
 * is lost.
 */
package com.apptimize;

// Where a SocketClient's dashboard connection stands.
enum SocketState {
    DISCONNECTED, CONNECTING, CONNECTED
}
