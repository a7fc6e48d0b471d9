/*
 * Adds to the config event base the one definition it refers to. RolloutCollector and
 * ResponseParser read that definition through getExperimentDefinition.
 */
package com.apptimize;

// An item that refers to a view-change definition: a view path and the values set there.
public abstract class ReferenceItem extends BaseConfigEvent {
    private final ExperimentDefinition definition;

    protected ReferenceItem(RuleSet ruleSet, Features features, ExperimentDefinition definition) {
        super(ruleSet, features);
        this.definition = definition;
    }

    public ExperimentDefinition getExperimentDefinition() {
        return definition;
    }
}
