/*
 * Adds two BoundProperty entries, horizontal first and vertical second, each an INTEGER hook whose
 * values pass through its own NumberConverter.
 */
package com.apptimize;

// Registers the TextView properties the visual editor can change: the two axes of its gravity. Their names are
// empty, as the names of the other widgets' properties are.
public class TextViewBindings {
    public static void register(HookRegistry registry) {
        registry.add(BoundProperty.create("", HookType.INTEGER, new NumberConverter(), GravityProperty.HORIZONTAL));
        registry.add(BoundProperty.create("", HookType.INTEGER, new NumberConverter(), GravityProperty.VERTICAL));
    }
}
