/*
 * Three constants in lower case; their name() values are exactly enabled, refreshed and forced.
 */
package com.apptimize;

// The config manager's flags: an update is under way, the state was refreshed, the update was forced.
enum ExperimentFlags {
    enabled, refreshed, forced
}
