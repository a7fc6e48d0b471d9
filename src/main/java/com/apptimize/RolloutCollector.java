/*
 * For each item of the walk, it writes into maps and a list the caller owns and keeps reading
 * after the walk. selector and listener must be set before the walk. Items count only while the
 * selector holds an entry and the listener reports active.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Collects what the rolled-out variant entries set for the user (those the selector picks and the filters let
// in): their named items by name, with the entry's id, and the view-change definitions they refer to.
class RolloutCollector extends BaseVisitor {
    private final Map<String, BaseEvent> items;
    private final Map<String, Long> itemEntryIds;
    private final List<ExperimentDefinition> definitions;
    private final SdkContext sdkContext;
    VariantSelector selector;
    Listener listener;

    RolloutCollector(Map<String, BaseEvent> items, Map<String, Long> itemEntryIds,
                     List<ExperimentDefinition> definitions, SdkContext sdkContext) {
        this.items = items;
        this.itemEntryIds = itemEntryIds;
        this.definitions = definitions;
        this.sdkContext = sdkContext;
    }

    @Override
    public boolean visitItem(BaseConfigEvent item) {
        TestDefinition entry = selector.get();
        if (entry == null || !listener.isActive()) {
            // Every path returns true, including this skip, so an item that is passed over does
            // not end the walk.
            return true;
        }
        if (item instanceof BaseEvent) {
            String name = ((BaseEvent) item).getName();
            // A repeated name is logged and reported, and then the later item and its entry id
            // replace the earlier ones. For example, two entries setting name n leave the second
            // entry's item and id.
            if (items.containsKey(name)) {
                Logger.warn(ConfigSyncManager.TAG, BaseConfigEvent.describe(name));
                sdkContext.getErrorReporter().report(ErrorType.DUPLICATE_NAME);
            }
            items.put(name, (BaseEvent) item);
            itemEntryIds.put(name, entry.getId());
        } else if (item instanceof ReferenceItem) {
            definitions.add(((ReferenceItem) item).getExperimentDefinition());
        }
        return true;
    }
}
