/*
 * A single-method sink that receives each Config to be kept.
 */
package com.apptimize;

// Keeps the Config that the last applied config asked for.
interface ConfigStore {
    void store(Config config);
}
