/*
 * Takes the id and name out of a TestDefinition at construction. Later changes to that definition
 * don't show in the listener's copy.
 */
package com.apptimize;

// What the app's listeners are told of a test they are enrolled in or left: its id and name.
public class ApptimizeTestInfo {
    private final long testId;
    private final String testName;

    ApptimizeTestInfo(TestDefinition test) {
        this.testId = test.getTestId();
        this.testName = test.getName();
    }

    public long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }
}
