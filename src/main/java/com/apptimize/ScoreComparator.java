/*
 * Looks up each entry's score in the given map and compares them in reverse, so a sort puts 5
 * before 2.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

// Orders a PathSet's entries by their match scores, the best first.
public class ScoreComparator implements Comparator<PathEntry> {
    private final Map<PathEntry, Integer> scores;

    ScoreComparator(PathSet set, Map<PathEntry, Integer> scores) {
        this.scores = scores;
    }

    @Override
    public int compare(PathEntry a, PathEntry b) {
        // An entry missing from the map gives null, and unboxing that null throws.
        return Integer.compare(scores.get(b), scores.get(a));
    }
}
