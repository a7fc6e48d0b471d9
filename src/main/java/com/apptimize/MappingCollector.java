/*
 * Visitor that walks test definitions and their config items to build per-entry results and an
 * index of item names. visitEntry stores each entry's result in currentResults, merged with or
 * rebuilt from the previous result. While a scope entry is set, visitItem records each named event
 * item against that entry, logs and reports repeated names, and gathers the definitions behind
 * reference items. The enabled switch gates both visits and the scope supplies the current entry,
 * so both must be set through the static setters before traversal. ControlFlags.active changes
 * whether merging happens and which of the checks run.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class MappingCollector extends BaseVisitor {
    /**
     * Both result maps are keyed by entry id: previousResults is only read, for merging, and
     * currentResults receives this pass's results.
     */
    private final Map<Long, EntryData> previousResults;
    private final Map<Long, EntryData> currentResults;
    private final Set<Long> knownVariants;
    /**
     * These two maps send an item name to the latest item with that name and to the id of the
     * entry that holds it; checkItem uses them to spot repeated names.
     */
    private final Map<String, BaseEvent> itemsByName;
    private final Map<String, Long> itemEntryIds;
    private final List<ExperimentDefinition> referencedDefinitions;
    private final SdkContext sdkContext;
    private Scope scope;
    private Switch enabled;
    /**
     * This table is filled once by the static block below, and checkItem reads all six slots to
     * build its log messages.
     */
    private static final String[] __strings;

    // Decodes the class's string table.
    static {
        // Six slots are filled in order, index 0 through 5. The next variable picks which switch
        // case runs after each string is finished, and case 4, which stores the sixth string,
        // publishes the array and leaves the loop.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass of this outer loop turns one encoded text into the next table entry.
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int phase;
            // A one-character text goes straight to the transform step; for any other length the
            // end check runs first.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The XOR key repeats every five characters and is picked by position
                        // modulo 5. XOR with the same key restores the original, so the step is
                        // its own inverse.
                        switch (position % 5) {
                            case 0:
                                key = 2;
                                break;
                            case 1:
                                key = 19;
                                break;
                            case 2:
                                key = 26;
                                break;
                            case 3:
                                key = 85;
                                break;
                            default:
                                key = 110;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        // For any buffer that has characters, this breaks after one character, so
                        // the enclosing loop alternates one transform step with one end check
                        // until position reaches end.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                // Once every character has been transformed, the text is interned and stored at
                // the current index.
                if (end <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            // The static field is assigned only here, after all six slots are
                            // filled.
                            __strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * The caller owns these collections and the context, and this visitor fills them in. scope and
     * enabled are not set here and must be set before any visit.
     */
    public MappingCollector(Map<Long, EntryData> previousResults, Map<Long, EntryData> currentResults, Set<Long> knownVariants, Map<String, BaseEvent> itemsByName, Map<String, Long> itemEntryIds, List<ExperimentDefinition> referencedDefinitions, SdkContext sdkContext) {
        this.previousResults = previousResults;
        this.currentResults = currentResults;
        this.knownVariants = knownVariants;
        this.itemsByName = itemsByName;
        this.itemEntryIds = itemEntryIds;
        this.referencedDefinitions = referencedDefinitions;
        this.sdkContext = sdkContext;
    }

    /**
     * A previous result for the same id is merged with the entry. If ControlFlags.active is set,
     * that merge is replaced by a fresh result built from the entry alone, so merging takes effect
     * only while the flag is off.
     */
    private void recordEntry(TestDefinition entry) {
        EntryData previous = this.previousResults.get(entry.getId());
        EntryData result;
        if(previous!=null) {
            result = EntryData.merge(entry, previous);
            if(ControlFlags.active) {
                result = EntryData.from(entry);
            }
        } else {
            result = EntryData.from(entry);
        }
        // A repeated entry id overwrites the earlier result, while knownVariants, being a set,
        // keeps one copy of the id.
        this.currentResults.put(entry.getId(), result);
        this.knownVariants.add(entry.getId());
    }

    @Override
    public boolean visitEntry(TestDefinition entry) {
        if(this.enabled.get()) {
            recordEntry(entry);
        }
        return true;
    }

    /**
     * Only ReferenceItem instances contribute, each adding its experiment definition to
     * referencedDefinitions.
     */
    private void collectReference(TestDefinition entry, BaseConfigEvent item) {
        if(item instanceof ReferenceItem) {
            this.referencedDefinitions.add(((ReferenceItem)item).getExperimentDefinition());
        }
    }

    /**
     * Registers a named event item under its entry and logs name clashes. The ControlFlags.active
     * value read once at the start decides which checks and messages run. For example, with active
     * off, a ScopedItem that shares a name with an earlier item logs one warning, reports
     * DUPLICATE_NAME, overwrites both maps and returns.
     */
    private void checkItem(TestDefinition entry, BaseConfigEvent item) {
        boolean active = ControlFlags.active;
        if(item instanceof BaseEvent) {
            BaseEvent thisItem = (BaseEvent)item;
            String name = thisItem.getName();
            // With active off, a scoped duplicate logs one warning and a plain duplicate logs the
            // other; with active on, a scoped duplicate logs both. In every case the duplicate is
            // reported to the error reporter once.
            checkForDuplicateItem:
            {
                if(this.itemsByName.containsKey(name)) {
                    logDuplicateItem:
                    {
                        if(thisItem instanceof ScopedItem) {
                            Logger.warn(ConfigSyncManager.TAG, __strings[1]+ BaseConfigEvent.describe(name));
                            if(!active) {
                                break logDuplicateItem;
                            }
                        }
                        Logger.warn(ConfigSyncManager.TAG, __strings[2]+ BaseConfigEvent.describe(name));
                    }
                    this.sdkContext.getErrorReporter().report(ErrorType.DUPLICATE_NAME);
                    // With active off, a name already in itemsByName skips the itemEntryIds
                    // messages entirely.
                    if(!active) {
                        break checkForDuplicateItem;
                    }
                }
                // An info message is logged when the name already maps to an entry id. Scoped
                // items get their own message, and they also get the plain message only when
                // active is on.
                if(this.itemEntryIds.containsKey(name)) {
                    if(thisItem instanceof ScopedItem) {
                        Logger.info(ConfigSyncManager.TAG, __strings[4]+ BaseConfigEvent.describe(name) + __strings[5]);
                        if(!active) {
                            break checkForDuplicateItem;
                        }
                    }
                    Logger.info(ConfigSyncManager.TAG, __strings[0]+ BaseConfigEvent.describe(name) + __strings[3]);
                }
            }
            // The newest item and its entry id replace any earlier mapping for the same name, so
            // the last item seen wins.
            this.itemsByName.put(name, thisItem);
            this.itemEntryIds.put(name, entry.getId());
            // With active off, event items stop here and never reach collectReference. Only
            // non-event items always have their references collected.
            if(!active) {
                return;
            }
        }
        this.collectReference(entry, item);
    }

    @Override
    public boolean visitItem(BaseConfigEvent item) {
        // The item is checked only while the scope holds a current entry and enabled reads true.
        // The base class visit still runs afterwards and supplies the return value.
        if (this.scope.get()!=null) {
            if (this.enabled.get()) {
                this.checkItem(this.scope.get(), item);
            }
        }
        return super.visitItem(item);
    }

    /**
     * The static setters return the value passed in, so a caller can assign it and use it in one
     * expression.
     */
    static Scope setScope(MappingCollector collector, Scope scope) {
        collector.scope = scope;
        return scope;
    }

    static Switch setEnabled(MappingCollector collector, Switch enabled) {
        collector.enabled = enabled;
        return enabled;
    }
}
