/*
 * Adds no behaviour to BaseEvent; its constructor passes every argument up unchanged.
 */
package com.apptimize;

// A named item whose name is its own within its scope; another item of that name is no error.
public abstract class ScopedItem extends BaseEvent {
    protected ScopedItem(String type, boolean createRule, RuleSet ruleSet, Features features) {
        super(type, createRule, ruleSet, features);
    }
}
