/*
 * Holds one test's definition: a RuleSet and a Features set of targeting conditions, an id, an
 * optional seed and start time, range and variant indices, a name, type, description and a list of
 * BaseConfigEvent conditions. fromJson reads these fields from one JSONObject, using keys from the
 * string table, and fills defaults for missing values; toJson writes them back and omits absent
 * fields and fields equal to a default. The constructor stamps the test id onto the values of
 * ReferenceItem conditions. The conditions also serve as this node's tree children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDefinition implements SerializableTest, ResultSource, TreeNode
{
    private static final String[] strings;
    
    // Decodes the obfuscated string table.
    static {
        // The 23 slots are filled in order: step -1 takes the default case for slot 0 and steps 0
        // to 20 fill slots 1 to 21. Step 21 fills slot 22, publishes the array to strings and ends
        // the loop.
        final String[] result = new String[23];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            final int currentStep = step;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            int end = length;
            final char[] buffer = chars;
            int ready;
            // A one-character input goes straight to the transform branch; other lengths reach the
            // end check first, and an empty input is stored without any transform.
            if (length == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    // One character at pos is transformed per visit, then pos advances and control
                    // returns to the end check, until pos reaches end.
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        final char ch = work[at];
                        int key;
                        // The key is picked by pos modulo 5 and cycles through the same five
                        // values along the string.
                        switch (pos % 5) {
                            case 0:
                                key = 30;
                                break;
                            case 1:
                                key = 66;
                                break;
                            case 2:
                                key = 89;
                                break;
                            case 3:
                                key = 12;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        ++pos;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    ready = 1;
                    continue;
                }
                if (end <= pos) {
                    // Interning makes equal table entries share one String instance.
                    final String s = new String(buffer).intern();
                    switch (currentStep) {
                        default: {
                            target[index] = s;
                            target = result;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                        }
                        case 0: {
                            target[index] = s;
                            target = result;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        }
                        case 1: {
                            target[index] = s;
                            target = result;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        }
                        case 2: {
                            target[index] = s;
                            target = result;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        }
                        case 3: {
                            target[index] = s;
                            target = result;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        }
                        case 4: {
                            target[index] = s;
                            target = result;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        }
                        case 5: {
                            target[index] = s;
                            target = result;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        }
                        case 6: {
                            target[index] = s;
                            target = result;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        }
                        case 7: {
                            target[index] = s;
                            target = result;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        }
                        case 8: {
                            target[index] = s;
                            target = result;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        }
                        case 9: {
                            target[index] = s;
                            target = result;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        }
                        case 10: {
                            target[index] = s;
                            target = result;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        }
                        case 11: {
                            target[index] = s;
                            target = result;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        }
                        case 12: {
                            target[index] = s;
                            target = result;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        }
                        case 13: {
                            target[index] = s;
                            target = result;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        }
                        case 14: {
                            target[index] = s;
                            target = result;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        }
                        case 15: {
                            target[index] = s;
                            target = result;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        }
                        case 16: {
                            target[index] = s;
                            target = result;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        }
                        case 17: {
                            target[index] = s;
                            target = result;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        }
                        case 18: {
                            target[index] = s;
                            target = result;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        }
                        case 19: {
                            target[index] = s;
                            target = result;
                            index = 21;
                            encoded = "";
                            step = 20;
                            continue outer;
                        }
                        case 20: {
                            target[index] = s;
                            target = result;
                            index = 22;
                            encoded = "";
                            step = 21;
                            continue outer;
                        }
                        case 21: {
                            target[index] = s;
                            strings = result;
                            break outer;
                        }
                    }
                }
                // Characters remain, so the next pass goes back to the transform branch.
                ready = 0;
            }
        }
    }
    
    /**
     * Supplies getFilters and buildRulesJson, and writes its own fields first in toJson.
     */
    private RuleSet metadata;
    /**
     * Supplies getPrimaryItems and buildAudienceJson, and writes its fields right after metadata
     * in toJson.
     */
    private Features audience;
    private final long testId;
    private List<BaseConfigEvent> conditions;
    /**
     * Null when the JSON had no seed or held -1, because fromJson maps the -1 fallback of optLong
     * to null.
     */
    private final Long trafficSeed;
    /**
     * -1 when fromJson found no usable value under its key; toJson writes the value as is,
     * including -1.
     */
    private final int variantIndex;
    private final int rangeIndex;
    private String name;
    private ApptimizeTestType type;
    private String description;
    /**
     * Null when fromJson found no start time or read -1; toJson then omits the key.
     */
    private Long startTime;
    
    public TestDefinition(final RuleSet metadata, final Features audience, final long testId, final Long trafficSeed, final String name, final ApptimizeTestType type, final String description, final List<BaseConfigEvent> conditions, final Long startTime, final int rangeIndex, final int variantIndex) {
        final boolean flag = BaseConfigEvent.controlFlag;
        this.metadata = metadata;
        this.audience = audience;
        this.testId = testId;
        this.trafficSeed = trafficSeed;
        this.name = name;
        this.type = type;
        this.description = description;
        this.conditions = conditions;
        this.startTime = startTime;
        this.rangeIndex = rangeIndex;
        this.variantIndex = variantIndex;
        // conditions must be non-null, or the enhanced for loop throws NullPointerException. Only
        // ReferenceItem conditions are touched: each ValueEntry in the values of their experiment
        // definition gets this test's id.
        for (final BaseConfigEvent baseConfigEvent : conditions) {
            if (baseConfigEvent instanceof ReferenceItem) {
                // values is iterated raw, so each element is cast to ValueEntry; an element of
                // another type would throw ClassCastException.
                final Iterator iterator = ((ReferenceItem) baseConfigEvent).getExperimentDefinition().values.iterator();
                while (iterator.hasNext()) {
                    ((ValueEntry) iterator.next()).setTestId(Long.valueOf(testId));
                    if (flag) {
                        break;
                    }
                }
            }
            if (flag) {
                break;
            }
        }
    }
    
    public static TestDefinition fromJson(final JSONObject jsonObject, final SdkContext sdkContext) throws JSONException {
        final boolean flag = BaseConfigEvent.controlFlag;
        // RuleSet and Features each read their own part of the same top-level object, not a nested
        // one.
        final RuleSet ruleSet = RuleSet.fromJson(jsonObject, sdkContext);
        final Features features = Features.fromJson(jsonObject, sdkContext);
        // The id is required: getLong throws JSONException when the key is missing or its value is
        // not numeric, which aborts the whole parse.
        final long testId = jsonObject.getLong(TestDefinition.strings[11]);
        // optInt gives the -1 fallback when the key is missing or not numeric, so callers of
        // getRangeIndex and getVariantIndex must handle -1.
        final int rangeIndex = jsonObject.optInt(TestDefinition.strings[3], -1);
        final int variantIndex = jsonObject.optInt(TestDefinition.strings[2], -1);
        // A stored seed of -1 cannot be told apart from a missing one; both become null. A seed of
        // 42 stays 42.
        Long trafficSeed = jsonObject.optLong(TestDefinition.strings[9], -1L);
        if (trafficSeed == -1L) {
            trafficSeed = null;
        }
        String name;
        // A missing or empty name is replaced by a table default. toJson later compares the name
        // with strings[15] to decide whether to write it.
        if ((name = jsonObject.optString(TestDefinition.strings[1])) == null || "".equals(name)) {
            name = TestDefinition.strings[10];
        }
        // The type comes from ParseName applied to the optString result, which is used unchanged
        // even when the key is missing.
        final ApptimizeTestType type = ApptimizeTestType.ParseName(jsonObject.optString(TestDefinition.strings[8]));
        String description;
        if ((description = jsonObject.optString(TestDefinition.strings[0])) == null || "".equals(description)) {
            // A missing or empty description gets a table default; toJson compares against
            // strings[19] before writing it.
            description = TestDefinition.strings[7];
        }
        // Conditions from the first key are added before those from the second, so list order is
        // first array, then second array, each in array order.
        final List<BaseConfigEvent> conditions = new ArrayList<BaseConfigEvent>();
        addConditions(conditions, jsonObject, TestDefinition.strings[4], sdkContext);
        addConditions(conditions, jsonObject, TestDefinition.strings[6], sdkContext);
        // Same sentinel rule as the seed: missing or -1 becomes null.
        Long startTime = jsonObject.optLong(TestDefinition.strings[5], -1L);
        if (startTime == -1L) {
            startTime = null;
        }
        final TestDefinition testDefinition = new TestDefinition(ruleSet, features, testId, trafficSeed, name, type, description, conditions, startTime, rangeIndex, variantIndex);
        if (NamedRunnable.debugFlag) {
            BaseConfigEvent.controlFlag = !flag;
        }
        return testDefinition;
    }
    
    private static void addConditions(final List<BaseConfigEvent> conditions, final JSONObject jsonObject, final String key, final SdkContext sdkContext) throws JSONException {
        final boolean flag = BaseConfigEvent.controlFlag;
        // A missing key, or a value that is not an array, adds nothing.
        final JSONArray array = jsonObject.optJSONArray(key);
        if (array != null) {
            int n = 0;
            do {
                // The length check comes before each read, so an empty array returns at once and n
                // never goes past the last index.
                if (n == array.length()) {
                    return;
                }
                // Each element must be a JSONObject; getJSONObject throws JSONException otherwise,
                // and that propagates out of fromJson. Elements that fail inside
                // BaseConfigEvent.fromJson abort the parse the same way.
                conditions.add(BaseConfigEvent.fromJson(array.getJSONObject(n), sdkContext));
                ++n;
            } while (!flag);
        }
    }
    
    public JSONObject toJson() throws JSONException {
        final boolean flag = BaseConfigEvent.controlFlag;
        final JSONObject jsonObject = new JSONObject();
        // metadata and audience write straight into the output object before the fields below, so
        // a later put with the same key would overwrite theirs.
        this.metadata.writeJson(jsonObject);
        this.audience.writeJson(jsonObject);
        // The id and both indices are always written, including a -1 index.
        jsonObject.put(TestDefinition.strings[14], this.testId);
        jsonObject.put(TestDefinition.strings[13], this.rangeIndex);
        jsonObject.put(TestDefinition.strings[21], this.variantIndex);
        // A null seed is left out, so fromJson reads it back as null.
        if (this.trafficSeed != null) {
            jsonObject.put(TestDefinition.strings[22], this.trafficSeed);
        }
        // name must be non-null here or equals throws NullPointerException; fromJson always
        // supplies one, but the constructor accepts null.
        if (!this.name.equals(TestDefinition.strings[15])) {
            jsonObject.put(TestDefinition.strings[20], this.name);
        }
        // The type is written only when it and its type name are both non-null.
        if (this.type != null && this.type.getTypeName() != null) {
            jsonObject.put(TestDefinition.strings[12], this.type.getTypeName());
        }
        // Like name, description must be non-null for this comparison.
        if (!this.description.equals(TestDefinition.strings[19])) {
            jsonObject.put(TestDefinition.strings[16], this.description);
        }
        // An empty list writes no key at all; otherwise every condition's own toJson goes into one
        // array, in list order.
        if (!this.conditions.isEmpty()) {
            final JSONArray jsonArray = new JSONArray();
            for (final BaseConfigEvent baseConfigEvent : this.conditions) {
                jsonArray.put(baseConfigEvent.toJson());
                if (flag) {
                    break;
                }
            }
            jsonObject.put(TestDefinition.strings[18], jsonArray);
        }
        // A null start time is omitted, matching the fromJson rule that a missing key gives null.
        if (this.startTime != null) {
            jsonObject.put(TestDefinition.strings[17], this.startTime);
        }
        return jsonObject;
    }
    
    public String getName() {
        return this.name;
    }
    
    public Long getTrafficSeed() {
        return this.trafficSeed;
    }
    
    public ApptimizeTestType getType() {
        return this.type;
    }
    
    public List<BaseConfigEvent> getConditions() {
        // Returns the live list, so changes made through it also change this test's children and
        // its toJson output.
        return this.conditions;
    }
    
    @Override
    public List<TargetingCondition> getFilters() {
        // Filters come straight from metadata.getAll, in whatever order that returns.
        return this.metadata.getAll();
    }
    
    @Override
    public List<TargetingCondition> getPrimaryItems() {
        // Primary items come from audience.getAll.
        return this.audience.getAll();
    }
    
    @Override
    public Long getTestId() {
        // Boxes the primitive id for the SerializableTest interface; getId returns the same value
        // unboxed.
        return this.testId;
    }
    
    public long getId() {
        return this.testId;
    }
    
    public int getRangeIndex() {
        return this.rangeIndex;
    }
    
    public int getVariantIndex() {
        return this.variantIndex;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public Long getStartTime() {
        return this.startTime;
    }
    
    @Override
    public JSONArray buildRulesJson(final EvaluationContext evaluationContext) throws JSONException {
        // Keeps the filters that TargetingCondition.filterMatching selects for this context, then
        // serializes that subset with the same context.
        return TargetingCondition.toJsonArrayFor(TargetingCondition.filterMatching(this.getFilters(), evaluationContext), evaluationContext);
    }
    
    @Override
    public JSONArray buildAudienceJson(final EvaluationContext evaluationContext) throws JSONException {
        // Uses filterNotMatching on the primary items, the opposite selection from buildRulesJson,
        // and serializes the result for the context.
        return TargetingCondition.toJsonArrayFor(TargetingCondition.filterNotMatching(this.getPrimaryItems(), evaluationContext), evaluationContext);
    }
    
    @Override
    public boolean accept(final Visitor visitor) {
        // Returns whatever the visitor's visit gives for this node.
        return visitor.visit(this);
    }
    
    @Override
    public List<TreeNode> getChildren() {
        // Takes a snapshot of the conditions in an unmodifiable list: later changes to the
        // conditions do not show up, and callers cannot change the returned list.
        return Collections.unmodifiableList(new ArrayList<>(this.getConditions()));
    }
}
