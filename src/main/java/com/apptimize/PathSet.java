/*
 * Holds a list of path entries, each rooted at one batch item, and narrows them step by step to
 * score how well a sequence of items matches. update merges experiment paths into this tree
 * through addPath, which reuses an entry whose item equals the next path element and otherwise
 * adds a new entry; update then drops entries that do not match the current depth. filter keeps
 * the entries whose item matches a given item, adds that match score to any score carried over
 * from the previous step, and sorts them. expand steps down to the children of each entry,
 * carrying the parent's score. The counts map is null in sets made by create, so expand and
 * filterExpanded need a set produced by filter.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathSet {

    private List<PathEntry> paths;

    /**
     * Score for each entry from the previous filter or expand step; it is null for a fresh set, in
     * which case filter starts every score at 0.
     */
    private Map<PathEntry, Integer> counts;

    /**
     * Number of update calls so far; new paths are tagged with this value.
     */
    private int depth;

    public static boolean enabled;

    public static PathSet create() {
        return new PathSet(new ArrayList<PathEntry>());
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    public Integer getTopScore() {
        if(isEmpty()) {
            return null;
        }
        // Reads the first entry, which after filter is the first in ScoreComparator order.
        return PathEntry.getScore(paths.get(0));
    }

    public List<ValueEntry> getMatches() {
        boolean nullFlag = enabled;
        List<ValueEntry> values = new ArrayList<>();

        for (PathEntry p : paths) {
            // Values are concatenated in list order, so a value held by several entries appears
            // once for each entry.
            values.addAll(PathEntry.getValues(p));

            if (nullFlag) {
                break;
            }
        }
        return values;
    }

    private <T extends ValueEntry> List<T> filterByType(Class<T> type) {
        boolean nullFlag = enabled;
        List<T> ofType = new ArrayList<>();

        for (ValueEntry value : getMatches()) {
            // Only matches that are instances of type are kept, in the order getMatches returns
            // them.
            if (type.isInstance(value)) {
                ofType.add(type.cast(value));
            }
            if (nullFlag) {
                break;
            }
        }

        return ofType;
    }

    public List<VariantEntry> getVariantMatches() {
        return filterByType(VariantEntry.class);
    }

    public List<BindingEntry> getBindingMatches() {
        return filterByType(BindingEntry.class);
    }

    final void addPath(List<BatchItem> path, List<ValueEntry> values, int startIndex, int depth) {
        boolean nullFlag = enabled;
        // startIndex must be a valid index into path, or get throws.
        BatchItem base = path.get(startIndex);

        for (PathEntry entry : paths) {
            // An entry with an equal item already exists, so the rest of the path is merged below
            // it instead of becoming a sibling; this keeps shared prefixes in one branch.
            if ((PathEntry.getItem(entry)).equals(base)) {
                entry.addPath(path, values, startIndex + 1, depth);
                return;
            }

            if (nullFlag) {
                break;
            }
        }
        List<BatchItem> entryList = path.subList(startIndex + 1, path.size());
        // No entry matched, so the new entry takes base as its item and the remaining items as its
        // subpath.
        paths.add(PathEntry.create(entryList, values, base, depth));
    }

    private void addPath(List<BatchItem> path, List<ValueEntry> values, int depth) {
        addPath(path, values, 0, depth);
    }

    private boolean retainMatching(int depth) {
        boolean nullFlag = enabled;

        // A new list is built rather than removing entries in place; the return value is true when
        // at least one entry survives.
        List<PathEntry> remainingPaths = new ArrayList<>();
        boolean changed = false;

        for (PathEntry pathEntry : paths) {
            if (pathEntry.matchesAt(depth)) {
                remainingPaths.add(pathEntry);
                changed = true;
            }

            if (nullFlag) {
                break;
            }
        }

        paths = remainingPaths;
        return changed;
    }

    public void update(List<ExperimentDefinition> variants) {
        boolean nullFlag = enabled;

        // Depth is raised before paths are added, so the first update tags its paths with 1. After
        // three updates, new paths carry depth 3 and only entries matching depth 3 survive.
        this.depth += 1;

        for (ExperimentDefinition definition : variants) {
            addPath(definition.path, definition.values, this.depth);

            if (nullFlag) {
                break;
            }
        }
        retainMatching(this.depth);

        if(NamedRunnable.debugFlag) {
            enabled = !nullFlag;
        }
    }

    private PathSet(List<PathEntry> paths, Map<PathEntry, Integer> counts) {
        this.paths = paths;
        this.counts = counts;
        depth = 0;
    }

    private PathSet(List<PathEntry> pathEntries) {
        this(pathEntries, null);
    }

    public PathSet filter(BatchItem suffixItem, MatchContext context) {
        boolean nullFlag = enabled;

        List<PathEntry> filtered = new ArrayList<>();
        Map<PathEntry, Integer> scores = new HashMap<>();

        if (!paths.isEmpty()) {
            for (PathEntry pathentry : paths) {
                int baseScore = 0;

                if (counts != null) {
                    // Unboxing needs a score for every entry; filter and expand both put one in
                    // for each entry they keep.
                    baseScore = counts.get(pathentry).intValue();
                }

                // A negative match score rejects the entry. Otherwise the scores add up: for
                // example, a carried score of 3 and a match score of 2 give 5.
                int suffixScore = PathEntry.getItem(pathentry).match(suffixItem, context);

                if (suffixScore >= 0) {
                    filtered.add(pathentry);
                    scores.put(pathentry, baseScore + suffixScore);
                }

                if (nullFlag) {
                    break;
                }
            }
            // Sorting the kept entries decides which one getTopScore reads later.
            Collections.sort(filtered, new ScoreComparator(this, scores));
        }
        return new PathSet(filtered, scores);
    }

    private PathSet expand() {
        boolean nullFlag = enabled;

        List<PathEntry> children = new ArrayList<>();
        Map<PathEntry, Integer> scores = new HashMap<>();

        if (!paths.isEmpty()) {
            for (PathEntry p : paths) {
                // All entries under each parent's child node are gathered, each starting from the
                // parent's carried score; counts must be non-null here.
                for (PathEntry child : PathEntry.getChildNode(p).paths) {
                    children.add(child);
                    scores.put(child, counts.get(p));

                    if (nullFlag) {
                        break;
                    }
                }
                if (nullFlag) {
                    break;
                }
            }
        }

        return new PathSet(children, scores);
    }

    public PathSet filterExpanded(BatchItem suffixItem, MatchContext context) {
        // Moves one level down the tree and then scores that level against the next item.
        return expand().filter(suffixItem, context);
    }


}
