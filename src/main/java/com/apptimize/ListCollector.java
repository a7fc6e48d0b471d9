/*
 * Visitor that appends every visited test definition and settings bundle to the list the caller
 * supplies, in visit order. The raw List holds both types mixed, and each visit returns true.
 */
package com.apptimize;

import java.util.List;

class ListCollector extends BaseVisitor {
    final ResponseParser parser;
    final List variants;

    ListCollector(ResponseParser responseParser, List variants) {
        this.parser = responseParser;
        this.variants = variants;
    }

    @Override
    public boolean visitEntry(TestDefinition entry) {
        this.variants.add(entry);
        return true;
    }

    @Override
    public boolean visitGroup(SettingsBundle group) {
        this.variants.add(group);
        return true;
    }
}
