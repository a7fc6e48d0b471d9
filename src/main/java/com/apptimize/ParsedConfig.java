/*
 * Holds a config read from JSON: an id and a name, each with a fallback, plus filter rules,
 * features and an unmodifiable list of batch items. parse builds it, toJson writes it back, and
 * toSpec turns it into an experiment definition with one name/id pair. As a ResultSource it
 * exposes the feature conditions as primary items and the filter conditions as filters. As a
 * TreeNode it is a leaf that hands itself to a visitor. JSON keys and messages come from a string
 * table built once by the static block.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed representation of a config JSON object.
 **/
public class ParsedConfig implements ResultSource, TreeNode {
    /**
     * Every field is final and assigned once in the constructor.
     */
    private final String id;
    private final String name;
    private final RuleSet filters;
    private final Features features;
    private final List<BatchItem> batchItems;
    /**
     * This table is filled once by the static block below: parse reads slots 0 to 5 and toJson
     * reads slots 6 to 8.
     */
    private static final String[] __strings;

    // Decodes the class's string table.
    static {
        // Nine slots are filled in order, index 0 through 8. The next variable picks which switch
        // case runs after each string is finished, and case 7, which stores the ninth string,
        // publishes the array and ends the loop.
        String[] decoded = new String[9];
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
                        // The XOR key cycles every five characters by position modulo 5, and
                        // applying the same key again restores the original.
                        switch (position % 5) {
                            case 0:
                                key = 74;
                                break;
                            case 1:
                                key = 52;
                                break;
                            case 2:
                                key = 66;
                                break;
                            case 3:
                                key = 57;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        // For a buffer that has characters, this breaks after each character, so
                        // transforming and checking for the end alternate until position reaches
                        // end.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                // Once position reaches the end, the transformed text is interned and stored at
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
                            target = decoded;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            next = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            // The static field is assigned only here, after all nine slots are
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
     * Parse a ParsedConfig out of a JSON representation, using a context. 
     *
     * @param json    non-null config JSON object.
     * @param context non-null SdkContext.
     * @return a non-null ParsedConfig instance.
     */
    public static ParsedConfig parse(JSONObject json, SdkContext context) {
        try {
            // org.json's optString yields an empty string for a missing key, so a missing or empty
            // id falls back to table slot 4. The name falls back the same way, to slot 0.
            String id = json.optString(__strings[3]);
            if (id==null || "".equals(id)) {
                id = __strings[4];
            }

            String name = json.optString(__strings[1]);
            if (name==null || "".equals(name)) {
                name = __strings[0];
            }

            // Filters and features are read from the same top-level object as the id and name.
            RuleSet filters = RuleSet.fromJson(json, context);
            Features features = Features.fromJson(json, context);

            JSONArray itemsJson = json.optJSONArray(__strings[5]);
            // The item array is required: without it, parse throws ApptimizeException instead of
            // building a config with no items.
            if (itemsJson==null) {
                throw new ApptimizeException(__strings[2]);
            } else {
                List<BatchItem> items = BatchItem.parseList(itemsJson);
                return new ParsedConfig(id, name, filters, features, items);
            }
        } catch (Throwable thrown) {
            // Any failure, whether the ApptimizeException above or one raised inside the helpers,
            // propagates unchanged and undeclared through rethrow.
            throw rethrow(thrown);
        }
    }

    ParsedConfig(String id, String name, RuleSet filters, Features features, List<BatchItem> items) {
        this.id = id;
        this.name = name;
        this.filters = filters;
        this.features = features;
        // Items are wrapped in an unmodifiable view, so holders of this config cannot change the
        // list through it. Passing a null list throws NullPointerException here.
        this.batchItems = Collections.unmodifiableList(items);
    }

    /**
     * Serialize to a JSON representation. 
     *
     * @return a non-null instance.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            // Filters and features write their fields first. Because put replaces an existing key,
            // id, name and items win on any key they share with those fields.
            filters.writeJson(json);
            features.writeJson(json);

            json.put(__strings[6], id);
            json.put(__strings[7], name);

            // The items array is written only when batchItems is non-null.
            if (batchItems!=null) {
                json.put(__strings[8], BatchItem.toJsonArray(batchItems));
            }

            return json;
        } catch (Throwable thrown) {
            // Failures from the helpers or from put leave undeclared through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds an experiment definition whose metadata is a single pair of this config's name and
     * id, together with this config's item list.
     */
    public ExperimentDefinition toSpec() {
        List<NameIdPair> metadata = new ArrayList<NameIdPair>();
        metadata.add(new NameIdPair(name, id));
        return new ExperimentDefinition(metadata, batchItems);
    }

    @Override
    public List<TargetingCondition> getPrimaryItems() {
        // The primary items are the feature conditions, and getFilters returns the filter-rule
        // conditions.
        return features.getAll();
    }

    @Override
    public List<TargetingCondition> getFilters() {
        return filters.getAll();
    }

    @Override
    public boolean accept(Visitor visitor) {
        // The visitor handles this node directly, and its result is returned unchanged.
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // A config is a leaf node, so it reports an immutable empty list of children.
        return Collections.emptyList();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the throwable is thrown unchanged, and the return
        // type exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
