/*
 * Abstract base whose only state is a test id; setTestId stores it and getVariable returns it,
 * null until set.
 */
package com.apptimize;

// A value that a config sets at the end of a view path, tagged with the test it belongs to.
public abstract class ValueEntry {
    private Long testId;

    public void setTestId(Long testId) {
        this.testId = testId;
    }

    // What the visual editor records when the value is put on screen: the test it belongs to.
    public Long getVariable() {
        return testId;
    }
}
