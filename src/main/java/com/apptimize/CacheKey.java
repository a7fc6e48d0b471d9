/*
 * Immutable key made of a name, a type, a base type and a rank, with null-tolerant value equality
 * and a matching hash, so it can serve as a key in hash-based collections.
 */
package com.apptimize;

class CacheKey {
    private final String name;
    private final Class<?> type;
    private final Class<?> baseType;
    private final Integer rank;

    public CacheKey(String name, Class<?> type, Class<?> baseType, Integer rank) {
        this.name = name;
        this.type = type;
        this.baseType = baseType;
        this.rank = rank;
    }

    /**
     * Two keys are equal only when all four fields match, and a null field matches only another
     * null in the same position.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CacheKey cacheKey = (CacheKey) o;

        if (name != null ? !name.equals(cacheKey.name) : cacheKey.name != null) {
            return false;
        }

        if (type != null ? !type.equals(cacheKey.type) : cacheKey.type != null) {
            return false;
        }

        if (rank != null ? !rank.equals(cacheKey.rank) : cacheKey.rank != null) {
            return false;
        }

        return baseType != null ? baseType.equals(cacheKey.baseType) : cacheKey.baseType == null;
    }

    /**
     * Folds the four fields using multipliers 31, 37 and 41, counting a null field as 0, so a key
     * with all fields null hashes to 0; equal keys always hash alike.
     */
    @Override
    public int hashCode() {
        boolean flag = ExperimentDefinition.flowFlag;
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 37 * result + (baseType != null ? baseType.hashCode() : 0);
        result = 41 * result + (rank != null ? rank.hashCode() : 0);
        // When ExperimentDefinition.flowFlag is set, each hash computation also flips the shared
        // NamedRunnable.debugFlag, though the returned value does not depend on it.
        if (flag) {
            NamedRunnable.debugFlag = !NamedRunnable.debugFlag;
        }
        return result;
    }
}
