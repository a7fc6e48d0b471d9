/*
 * Chooses between the library's default and alternate local stores.
 */
package com.apptimize;

// Which of the library's two local stores a caller means.
public enum StorageMode {
    DEFAULT, ALTERNATE
}
