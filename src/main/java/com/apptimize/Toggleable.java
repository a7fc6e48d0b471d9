/*
 * Interface that reports two separate flags: enabled and active.
 */
package com.apptimize;

public interface Toggleable {
    boolean isEnabled();
    boolean isActive();
}
