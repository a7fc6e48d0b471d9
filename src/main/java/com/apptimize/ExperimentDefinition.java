package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A view-change definition: the view path it applies at and the values it sets there.
public class ExperimentDefinition {
    final List<BatchItem> path;
    final List<ValueEntry> values;

    public ExperimentDefinition(List<? extends ValueEntry> values, List<BatchItem> path) {
        this.values = Collections.unmodifiableList(new ArrayList<ValueEntry>(values));
        this.path = path;
    }

    // The values of all the definitions, in order.
    static List<ValueEntry> collectValues(List<ExperimentDefinition> definitions) {
        List<ValueEntry> all = new ArrayList<>();
        for (ExperimentDefinition definition : definitions) {
            all.addAll(definition.values);
        }
        return all;
    }
}
