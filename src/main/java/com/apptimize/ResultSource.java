/*
 * Supplies two lists of targeting conditions: a source's primary items and its filters.
 */
package com.apptimize;

import java.util.List;

public interface ResultSource {
    List<TargetingCondition> getPrimaryItems();
    List<TargetingCondition> getFilters();
}
