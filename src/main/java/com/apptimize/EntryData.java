/*
 * An immutable record of a test entry. from() stamps the current wall-clock time, while merge()
 * takes id and name from the new definition and keeps the earlier since.
 */
package com.apptimize;

// What the results keep of a test the user is in: its id and name, and since when the user has been in it.
class EntryData {
    final long testId;
    final String name;
    final long since;

    private EntryData(long testId, String name, long since) {
        this.testId = testId;
        this.name = name;
        this.since = since;
    }

    static EntryData from(TestDefinition entry) {
        return new EntryData(entry.getId(), entry.getName(), System.currentTimeMillis());
    }

    // The test as it is now, the user in it since the earlier result said.
    static EntryData merge(TestDefinition entry, EntryData previous) {
        // previous must not be null; a test joined at time 1000 and merged later still has since
        // 1000.
        return new EntryData(entry.getId(), entry.getName(), previous.since);
    }
}
