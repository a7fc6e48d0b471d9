/*
 * Holds only its owner, which the link reads through the package-visible field.
 */
package com.apptimize;

// The screen side of the visual editor's session link: its owner sends the current screen's view tree.
class ScreenManager {
    final ActivityTracker owner;

    ScreenManager(ActivityTracker owner) {
        this.owner = owner;
    }
}
